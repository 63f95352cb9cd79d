package com.daldetix.upc.exception;

/**
 * Thrown when the database cannot be read; the message carries the details.
 */
public class DataBaseException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * No cause is kept: the message is the only detail left.
     */
    public DataBaseException(String message) {
        super(message);
    }
}
