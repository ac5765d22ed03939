/*
 * Abstract base for results that report only whether they succeeded.
 */
package com.igaworks.v2.core.result;

public abstract class ApiResult {
    public abstract boolean isSuccess();
}
