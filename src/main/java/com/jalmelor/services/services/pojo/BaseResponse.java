package com.jalmelor.services.services.pojo;

import com.google.gson.JsonArray;

/**
 * Fields every server reply carries. The status is "success" or "fail"; the client also sets
 * "canceled" and its own 99xx codes on responses it builds itself.
 */
public class BaseResponse {
    private String status;
    private String code;
    private String message;
    private String statusmsg;
    /**
     * A JSON array of {title, type, value}. It is kept as JSON so that a response turned back
     * into JSON for ErrorDialogFragment still carries it as an array.
     */
    private JsonArray dialog;

    public String getCode() {
        return code;
    }

    public JsonArray getDialog() {
        return dialog;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusmsg() {
        return statusmsg;
    }

    /**
     * True for the status "success" in any case.
     */
    public boolean isOk() {
        return "success".equalsIgnoreCase(status);
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDialog(JsonArray dialog) {
        this.dialog = dialog;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusmsg(String statusmsg) {
        this.statusmsg = statusmsg;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "status='" + status + '\'' +
                ", code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", statusmsg='" + statusmsg + '\'' +
                ", dialog=" + dialog +
                '}';
    }
}
