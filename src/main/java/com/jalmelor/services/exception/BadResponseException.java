/*
 * Checked exception that wraps its description, so "timeout" becomes "Bad response: [timeout]".
 */
package com.jalmelor.services.exception;

public class BadResponseException extends PwfException {
    public BadResponseException(String description){
        super("Bad response: [" + description +"]");
    }
}
