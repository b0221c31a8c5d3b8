/*
 * Holds one cached text value along with the time it was stored and a stale flag, and passes
 * between Android components as a Parcelable. CacheHelper builds these objects and sets the flag
 * from the store's update time. timeout(long) instead works out staleness again against the
 * current clock.
 */
package com.obvovik.news.libs.cache;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivonia.proguarded.KeepClass;

public class Cache implements Parcelable, KeepClass {

    private String cache;
    private long cachetime;
    private boolean timeout;

    public Cache(String text, long cacheTime, boolean timeout) {
        this.cache = text;
        this.cachetime = cacheTime;
        this.timeout = timeout;
    }

    public boolean isTimeout() {
        return timeout;
    }

    public String getCache() {
        return cache;
    }

    public long getCachetime() {
        return cachetime;
    }

    public void setCachetime(long cachetime) {
        this.cachetime = cachetime;
    }

    public void setCache(String cache) {
        this.cache = cache;
    }

    public void setTimeout(boolean timeout) {
        this.timeout = timeout;
    }

    /**
     * The value is stale once at least maxMillis have passed since cachetime. For example,
     * cachetime 1000, now 6000 and maxMillis 5000 give 5000 >= 5000, so it returns true.
     */
    public boolean timeout(long maxMillis) {

        return System.currentTimeMillis() - cachetime >= maxMillis;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as flag, time, then text, and the Parcel constructor must read them
        // back in this same order or the values shift.
        dest.writeByte(this.timeout ? (byte) 1 : (byte) 0);
        dest.writeLong(this.cachetime);
        dest.writeString(this.cache);
    }

    public Cache() {
    }

    protected Cache(Parcel in) {
        this.timeout = in.readByte() != 0;
        this.cachetime = in.readLong();
        this.cache = in.readString();
    }

    public static final Parcelable.Creator<Cache> CREATOR = new Parcelable.Creator<Cache>() {
        @Override
        public Cache createFromParcel(Parcel source) {
            return new Cache(source);
        }

        @Override
        public Cache[] newArray(int size) {
            return new Cache[size];
        }
    };
}
