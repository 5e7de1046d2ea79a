/*
 * Maps a profile reply with Gson: the top object holds a Data block, which pairs one LicenseInfo
 * with an untyped user list. @SerializedName links the snake_case keys license_info and total_days
 * to their fields. The accessors only read and replace fields, with no checks or conversion.
 */
package com.jalmelor.services.services.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ProfileResponseV2 extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        @SerializedName("license_info")
        private LicenseInfo licenseInfo;

        /**
         * Starts empty, so a reply without a user key leaves an empty list when the object is
         * built through its no-arg constructor. Elements stay as Gson's untyped values: maps,
         * lists, strings, doubles or booleans.
         */
        private List<Object> user = new ArrayList<>();

        public LicenseInfo getLicenseInfo() {
            return licenseInfo;
        }

        public List<Object> getUser() {
            return user;
        }

        public void setLicenseInfo(LicenseInfo licenseInfo) {
            this.licenseInfo = licenseInfo;
        }

        public void setUser(List<Object> user) {
            this.user = user;
        }
    }

    public static class LicenseInfo {
        private String code;
        private String ends;
        private String name;
        private String starts;
        private String status;

        @SerializedName("total_days")
        private Double totalDays;

        public String getCode() {
            return code;
        }

        public String getEnds() {
            return ends;
        }

        public String getName() {
            return name;
        }

        public String getStarts() {
            return starts;
        }

        public String getStatus() {
            return status;
        }

        public Double getTotalDays() {
            return totalDays;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setEnds(String ends) {
            this.ends = ends;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStarts(String starts) {
            this.starts = starts;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTotalDays(Double totalDays) {
            this.totalDays = totalDays;
        }
    }
}
