/*
 * Holds an HTTP response code and the URL it came from.
 */
package io.selvedex.sdk.domain.model;

public class Response {
    public final int code;
    public final String url;

    public Response(int code, String url) {
        this.code = code;
        this.url = url;
    }
}
