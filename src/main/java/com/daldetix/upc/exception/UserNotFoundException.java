/*
 * Checked exception for a failed user lookup, holding only its message.
 */
package com.daldetix.upc.exception;

public class UserNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    public UserNotFoundException(String message) {
        super(message);
    }
}
