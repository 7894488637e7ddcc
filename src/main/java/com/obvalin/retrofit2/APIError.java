/*
 * Holds the status code and message of a failed request, as ResponseResolver builds them for
 * failure; both are fixed at construction.
 */
package com.obvalin.retrofit2;

/**
 * A failed request: the server's status (Codes.StatusCode) and message.
 */
public class APIError {

    private final int statusCode;
    private final String message;

    public APIError(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
