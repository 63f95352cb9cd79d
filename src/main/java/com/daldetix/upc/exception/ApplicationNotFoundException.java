/*
 * Checked exception for a failed application lookup, holding only its message.
 */
package com.daldetix.upc.exception;

public class ApplicationNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;
    
    public ApplicationNotFoundException(String message) {
        super(message);
    }
}
