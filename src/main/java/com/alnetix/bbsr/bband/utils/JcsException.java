/*
 * Checked exception that carries a server error message for display.
 */
package com.alnetix.bbsr.bband.utils;

public class JcsException extends Exception {

    public JcsException(String message) {
        super(message);
    }

}
