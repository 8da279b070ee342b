package com.dordavik.gynbus.api;

/**
 * Body of a failed answer (non-2xx) from the accounts API, read by Gson:
 * {"error": {"code": "...", "message": "..."}}. The HTTP status is not in the body; Repository
 * sets it after reading.
 */
public class ApiResponseError {

    private transient int statusCode;
    private Error error;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Error getError() {
        return error;
    }

    public static class Error {
        private String code;
        private String message;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
