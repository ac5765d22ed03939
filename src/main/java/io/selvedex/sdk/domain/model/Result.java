/*
 * Base type of Success and Error, with no members of its own.
 */
package io.selvedex.sdk.domain.model;

public abstract class Result<T> {
}
