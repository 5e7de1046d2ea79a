/*
 * Carries usage statistics as four lists of Session records, each holding activity, an ad-hit
 * count, a usage date, a duration, savings and traffic in MB. The underscored field names match
 * the JSON keys as written under Gson's default naming, so no @SerializedName is needed. The
 * getters return the stored lists themselves, not copies.
 */
package com.jalmelor.services.services.pojo;

import java.util.ArrayList;
import java.util.List;

public class UsageResponse extends BaseResponse {
    /**
     * Each list starts empty, so a key missing from the reply yields an empty list when the object
     * comes from the no-arg constructor. An explicit JSON null, or a setter called with null,
     * still leaves the field null.
     */
    private List<Session> sessions = new ArrayList<>();
    private List<Session> all_sessions = new ArrayList<>();
    private List<Session> aggregated_sessions = new ArrayList<>();
    private List<Session> aggregated_all_sessions = new ArrayList<>();

    public List<Session> getAggregated_all_sessions() {
        return aggregated_all_sessions;
    }

    public List<Session> getAggregated_sessions() {
        return aggregated_sessions;
    }

    public List<Session> getAll_sessions() {
        return all_sessions;
    }

    public List<Session> getSessions() {
        return sessions;
    }

    public void setAggregated_all_sessions(List<Session> aggregated_all_sessions) {
        this.aggregated_all_sessions = aggregated_all_sessions;
    }

    public void setAggregated_sessions(List<Session> aggregated_sessions) {
        this.aggregated_sessions = aggregated_sessions;
    }

    public void setAll_sessions(List<Session> all_sessions) {
        this.all_sessions = all_sessions;
    }

    public void setSessions(List<Session> sessions) {
        this.sessions = sessions;
    }

    /**
     * Gson fills these fields by name. date_of_usage and duration stay as raw strings, so parsing
     * them is up to the reader of this object.
     */
    public static class Session {
        /**
         * Primitive fields default to 0 or 0.0 when their keys are absent, so a missing value
         * cannot be told apart from a real zero.
         */
        private int active;
        private int ad_hit;
        private String date_of_usage;
        private String duration;
        private double savings;
        private double traffic_mb;

        public int getActive() {
            return active;
        }

        public int getAd_hit() {
            return ad_hit;
        }

        public String getDate_of_usage() {
            return date_of_usage;
        }

        public String getDuration() {
            return duration;
        }

        public double getSavings() {
            return savings;
        }

        public double getTraffic_mb() {
            return traffic_mb;
        }

        public void setActive(int active) {
            this.active = active;
        }

        public void setAd_hit(int ad_hit) {
            this.ad_hit = ad_hit;
        }

        public void setDate_of_usage(String date_of_usage) {
            this.date_of_usage = date_of_usage;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setSavings(double savings) {
            this.savings = savings;
        }

        public void setTraffic_mb(double traffic_mb) {
            this.traffic_mb = traffic_mb;
        }

    }
}
