/*
 * Mutable holder for one timer's row, matching TimerDao's columns one to one. The clock id, begin
 * time and message are fixed at construction. State, stop time and the four millisecond stamps
 * have setters, so receivers and screens change a loaded record and then pass it to
 * TimerDao.update.
 */
package com.lordavia.timerhelper.model;

/**
 * One timer. timerState: 0 idle, 1 running, 2 paused, 3 snoozed, 4 finished.
 */
public class TimerRecord {

    /**
     * Has no setter: it is the key that TimerDao.update and deleteByClockId match on.
     */
    private int clockId;
    private int timerState;
    /**
     * A duration text such as "15min ", as the tests store it.
     */
    private String beginTime;
    private String stopTime;
    private String msg;
    private long startMillis;
    private long pauseMillis;
    private long continueMillis;
    /**
     * In the tests this matches the current time when the alarm screen rings, and
     * TimeUtil.formatTimeWithOffset adds five minutes to it for display.
     */
    private long afterMillis;

    public TimerRecord(int clockId, int timerState, String beginTime, String stopTime, String msg,
                       long startMillis, long pauseMillis, long continueMillis, long afterMillis) {
        this.clockId = clockId;
        this.timerState = timerState;
        this.beginTime = beginTime;
        this.stopTime = stopTime;
        this.msg = msg;
        this.startMillis = startMillis;
        this.pauseMillis = pauseMillis;
        this.continueMillis = continueMillis;
        this.afterMillis = afterMillis;
    }

    public int getClockId() {
        return clockId;
    }

    public int getTimerState() {
        return timerState;
    }

    public void setTimerState(int timerState) {
        this.timerState = timerState;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getStopTime() {
        return stopTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public String getMsg() {
        return msg;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public void setStartMillis(long startMillis) {
        this.startMillis = startMillis;
    }

    public long getPauseMillis() {
        return pauseMillis;
    }

    public void setPauseMillis(long pauseMillis) {
        this.pauseMillis = pauseMillis;
    }

    public long getContinueMillis() {
        return continueMillis;
    }

    public void setContinueMillis(long continueMillis) {
        this.continueMillis = continueMillis;
    }

    public long getAfterMillis() {
        return afterMillis;
    }

    public void setAfterMillis(long afterMillis) {
        this.afterMillis = afterMillis;
    }
}
