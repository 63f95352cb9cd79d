package com.daldetix.upc.configuration.exception;

/**
 * Thrown when a configuration cannot be accepted.
 */
public class InvalidConfigurationException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Message only, no cause: the reason must be in the text.
     */
    public InvalidConfigurationException(String message) {
        super(message);
    }
}
