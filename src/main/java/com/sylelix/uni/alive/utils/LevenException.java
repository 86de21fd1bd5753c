package com.sylelix.uni.alive.utils;

/**
 * A failure the module reports to JS with its message, under the code DEFAULT_ERROR.
 */
public class LevenException extends Exception {
    private final int code;

    public LevenException(String message) {
        super(message);
        this.code = ErrorEnum.DEFAULT_ERROR;
    }

    public int getCode() {
        return code;
    }
}
