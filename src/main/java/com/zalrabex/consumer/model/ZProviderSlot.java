/*
 * Holds three values from a provider slot response, two time values as longs and a count of slot
 * days as an int, each set and read through plain accessors with no checks.
 */
package com.zalrabex.consumer.model;

public class ZProviderSlot {

    private long nowServerUTCTime;
    private long disabledServerUTCTime;
    private int totalServiceSlotDays;

    public long getNowServerUTCTime() {
        return nowServerUTCTime;
    }

    public void setNowServerUTCTime(long nowServerUTCTime) {
        this.nowServerUTCTime = nowServerUTCTime;
    }

    public long getDisabledServerUTCTime() {
        return disabledServerUTCTime;
    }

    public void setDisabledServerUTCTime(long disabledServerUTCTime) {
        this.disabledServerUTCTime = disabledServerUTCTime;
    }

    public int getTotalServiceSlotDays() {
        return totalServiceSlotDays;
    }

    public void setTotalServiceSlotDays(int totalServiceSlotDays) {
        this.totalServiceSlotDays = totalServiceSlotDays;
    }

}
