/*
 * Checked exception for a missing channel element, holding only its message.
 */
package com.daldetix.upc.exception;

public class ChannelElementNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;
    
    public ChannelElementNotFoundException(String message) {
        super(message);
    }
}
