/*
 * Maps the numeric status of server answers to named cases that callers can compare, with a
 * fallback so no number gives null.
 */
package com.obvalin.appdata;

/**
 * Numeric codes shared by the app and the server.
 */
public class Codes {

    /**
     * The "status" of every server answer. NETWORK_ERROR is made on the client when no answer came
     * back at all.
     */
    public enum StatusCode {
        NETWORK_ERROR(0),
        PARAMETER_MISSING(100),
        INVALID_ACCESS_TOKEN(101),
        ACTION_COMPLETE(143),
        SUCCESS(200),
        SHOW_ERROR_MESSAGE(201),
        TASK_DELETED(404),
        SERVER_ERROR(500);

        /**
         * The number as it appears in the answer's status.
         */
        private final int statusCode;

        StatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }

        /**
         * An unknown code is a plain failure whose message is meant for the user.
         */
        public static StatusCode get(int statusCode) {
            // A linear search over the eight cases: get(404) gives TASK_DELETED, get(302) matches
            // none and falls through.
            for (StatusCode code : values()) {
                if (code.statusCode == statusCode) {
                    return code;
                }
            }
            return SHOW_ERROR_MESSAGE;
        }
    }
}
