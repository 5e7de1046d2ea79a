package com.jalmelor.services.services.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * The encrypted form of a password. The client stores it and sends it back instead of the
 * password.
 */
public class EncryptPasswordResponse extends BaseResponse {
    @SerializedName("encrypted_password")
    private String encryptedPassword;

    public String getEncryptedPassword() {
        return encryptedPassword;
    }
}
