/*
 * Holds one usage record in memory. Lombok generates getters for every field and setters for all
 * but mId, stripping the m prefix, so mTraffic gets getTraffic and setTraffic. The constructors
 * set the core values, clone gives a field-by-field copy, and toString shows the date both raw and
 * as a Date.
 */
package com.jalmelor.services.services.pojo;

import java.util.Date;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.SneakyThrows;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(prefix = "m")
public class UsageSession implements Cloneable {

    @Setter(AccessLevel.NONE)
    private long mId;
    private long mDate;
    private double mTraffic;
    private long mDuration;
    private String mSerial;
    private int mActive;
    private double mSavings;
    private int mAdBlocked;

    public UsageSession() {
        this(0, 0, 0, 0, "", 0);
    }

    /**
     * mSavings and mAdBlocked stay at 0 here; no constructor sets mAdBlocked, so only its setter
     * can change it.
     */
    public UsageSession(long id, long date, double traffic, long duration, String serial, int active) {
        mId = id;
        mDate = date;
        mTraffic = traffic;
        mDuration = duration;
        mSerial = serial;
        mActive = active;
    }

    public UsageSession(long id, long date, double traffic, long duration, String serial, int active, double savings) {
        mId = id;
        mDate = date;
        mTraffic = traffic;
        mDuration = duration;
        mSerial = serial;
        mActive = active;
        mSavings = savings;
    }

    @Override
    @SneakyThrows
    public Object clone() {
        // Object.clone makes a shallow copy. The class implements Cloneable, so the checked
        // exception hidden by @SneakyThrows does not arise here.
        return super.clone();
    }

    @Override
    public String toString() {
        return "UsageSession{" +
                "mId=" + mId +
                ", mDate=" + mDate +
                ", Date=" + new Date(mDate) +
                ", mTraffic=" + mTraffic +
                ", mDuration=" + mDuration +
                ", mSerial='" + mSerial + '\'' +
                ", mActive=" + mActive +
                ", mSavings=" + mSavings +
                ", mAdBlocked=" + mAdBlocked +
                '}';
    }
}
