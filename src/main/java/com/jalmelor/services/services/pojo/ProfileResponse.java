package com.jalmelor.services.services.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * The account profile. new ProfileResponse() is the "no profile yet" object: its status and all
 * numbers are null, so callers check getStatus() before reading them.
 */
public class ProfileResponse extends BaseResponse {
    /**
     * 1 for a trial account.
     */
    private Integer trial;
    /**
     * 0 for pay-as-you-go; other values are subscriptions.
     */
    private Integer account_type;
    private Double left_days;
    private String tariff_name;
    /**
     * Compared with "HSN" by callers.
     */
    private String threattrack_account_type;
    /**
     * 0 means no limit.
     */
    private Integer user_device_limit;
    private Integer existing_device_count;
    /**
     * Data left, for example "1.50GB".
     */
    private String quotalabel;
    private String initial_quotalabel;
    /**
     * End of the paid or trial period as "yyyy-MM-dd HH:mm:ss".
     */
    private String not_after;
    private boolean has_password;
    /**
     * Starts empty, so the list can be walked when a reply has no "devlist".
     */
    private List<Device> devlist = new ArrayList<>();

    public Integer getAccount_type() {
        return account_type;
    }

    public List<Device> getDevlist() {
        return devlist;
    }

    public Integer getExisting_device_count() {
        return existing_device_count;
    }

    public boolean getHas_password() {
        return has_password;
    }

    public String getInitial_quotalabel() {
        return initial_quotalabel;
    }

    public Double getLeft_days() {
        return left_days;
    }

    public String getNot_after() {
        return not_after;
    }

    public String getQuotalabel() {
        return quotalabel;
    }

    public String getTariff_name() {
        return tariff_name;
    }

    public String getThreattrack_account_type() {
        return threattrack_account_type;
    }

    public Integer getTrial() {
        return trial;
    }

    public Integer getUser_device_limit() {
        return user_device_limit;
    }

    /**
     * One device registered on the account.
     */
    public static class Device {
        private String devId;
        private String deviceName;

        public String getDevId() {
            return devId;
        }

        public String getDeviceName() {
            return deviceName;
        }
    }
}
