package com.talderex.artery.scope.api;

/**
 * The API server answered with an error status.
 */
public class ApiError extends Exception {

    public ApiError(int status, String body) {
        // The message is the status code, a space, then the raw response body.
        super(status + " " + body);
    }
}
