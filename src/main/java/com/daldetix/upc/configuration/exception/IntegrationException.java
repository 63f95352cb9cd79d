package com.daldetix.upc.configuration.exception;

/**
 * Thrown when a call to an outside server fails; the cause is kept.
 */
public class IntegrationException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * The cause goes to Exception, so it shows in the stack trace.
     */
    public IntegrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
