/*
 * Maps a password-check reply to a date string and a passwdtime number; a missing passwdtime reads
 * as 0.
 */
package com.jalmelor.services.services.pojo;

public class VerifyPasswordResponse extends BaseResponse {
    private String date;
    private long passwdtime;

    public String getDate() {
        return date;
    }

    public long getPasswdtime() {
        return passwdtime;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPasswdtime(long passwdtime) {
        this.passwdtime = passwdtime;
    }
}
