/*
 * Holds a backup schedule (enabled flag, directory path, seven day flags, hour and minute) in
 * plain fields with no storage behind them, so values last only as long as the object. Unset
 * fields read as false, 0 or null. Hour and minute accept any int because the setters check no
 * range.
 */
package com.ibm.team.jis.lqe.config.impl;

import com.ibm.team.jis.lqe.config.IBackupConfig;

public class BasicBackupConfig implements IBackupConfig {

    /**
     * Backs isEnabled and setEnabled.
     */
    private boolean isConfigured;
    private String backupDirectoryPath;

    private boolean sunday;
    private boolean monday;
    private boolean tuesday;
    private boolean wednesday;
    private boolean thursday;
    private boolean friday;
    private boolean saturday;

    private int hour;
    private int minute;

    @Override
    public boolean isEnabled() {
        return isConfigured;
    }

    @Override
    public void setEnabled(boolean isConfigured) {
        this.isConfigured = isConfigured;
    }

    @Override
    public String getBackupDirectoryPath() {
        return backupDirectoryPath;
    }

    @Override
    public void setBackupDirectoryPath(String path) {
        this.backupDirectoryPath = path;
    }

    /**
     * The day, hour and minute accessors are final, so a subclass can override only the
     * enabled-flag and path accessors.
     */
    @Override
    public final boolean isSunday() {
        return sunday;
    }

    @Override
    public final void setSunday(boolean sunday) {
        this.sunday = sunday;
    }

    @Override
    public final boolean isMonday() {
        return monday;
    }

    @Override
    public final void setMonday(boolean monday) {
        this.monday = monday;
    }

    @Override
    public final boolean isTuesday() {
        return tuesday;
    }

    @Override
    public final void setTuesday(boolean tuesday) {
        this.tuesday = tuesday;
    }

    @Override
    public final boolean isWednesday() {
        return wednesday;
    }

    @Override
    public final void setWednesday(boolean wednesday) {
        this.wednesday = wednesday;
    }

    @Override
    public final boolean isThursday() {
        return thursday;
    }

    @Override
    public final void setThursday(boolean thursday) {
        this.thursday = thursday;
    }

    @Override
    public final boolean isFriday() {
        return friday;
    }

    @Override
    public final void setFriday(boolean friday) {
        this.friday = friday;
    }

    @Override
    public final boolean isSaturday() {
        return saturday;
    }

    @Override
    public final void setSaturday(boolean saturday) {
        this.saturday = saturday;
    }

    @Override
    public final int getHour() {
        return hour;
    }

    @Override
    public final void setHour(int hour) {
        this.hour = hour;
    }

    @Override
    public final int getMinute() {
        return minute;
    }

    @Override
    public final void setMinute(int minute) {
        this.minute = minute;
    }

}
