/*
 * PwfException subtype whose message is the description passed in, unchanged.
 */
package com.jalmelor.services.exception;

public class VpnConnectionFailed extends PwfException{
        public VpnConnectionFailed(String description){
            super(description);
        }
}
