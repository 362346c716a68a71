package com.pelmerio.commons.json;

/**
 * Error while reading, writing or accessing JSON values.
 */
public class JsonException extends Exception {

    private static final long serialVersionUID = 1L;

    public JsonException(String message) {
        super(message);
    }

    public JsonException(Throwable cause) {
        super(cause);
    }
}
