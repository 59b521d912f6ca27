package com.ibm.team.jis.lqe.maintenance;

import com.ibm.team.jis.lqe.config.IBackupConfig;

/**
 * Wraps a stored IBackupConfig. Day, hour and minute getters and setters are forwarded to it, so
 * schedule changes write through to the wrapped object. Two values are fixed: the backup always
 * reports enabled, and it always uses the directory given to the constructor. Changing either of
 * those throws UnsupportedOperationException.
 */
final class ManualBackupConfig implements IBackupConfig {
    private final String backupDirectory;
    private final IBackupConfig config;

    /**
     * Both arguments are required. A null for either throws IllegalArgumentException, with no
     * message, before any field is set.
     */
    ManualBackupConfig(String backupDirectory, IBackupConfig storedConfig) {
        if (backupDirectory == null || storedConfig == null) {
            throw new IllegalArgumentException();
        }
        this.backupDirectory = backupDirectory;
        this.config = storedConfig;
    }

    @Override
    public boolean isSunday() {
        return config.isSunday();
    }

    @Override
    public void setSunday(boolean sunday) {
        config.setSunday(sunday);
    }

    @Override
    public boolean isMonday() {
        return config.isMonday();
    }

    @Override
    public void setMonday(boolean monday) {
        config.setMonday(monday);
    }

    @Override
    public boolean isTuesday() {
        return config.isTuesday();
    }

    @Override
    public void setTuesday(boolean tuesday) {
        config.setTuesday(tuesday);
    }

    @Override
    public boolean isWednesday() {
        return config.isWednesday();
    }

    @Override
    public void setWednesday(boolean wednesday) {
        config.setWednesday(wednesday);
    }

    @Override
    public boolean isThursday() {
        return config.isThursday();
    }

    @Override
    public void setThursday(boolean thursday) {
        config.setThursday(thursday);
    }

    @Override
    public boolean isFriday() {
        return config.isFriday();
    }

    @Override
    public void setFriday(boolean friday) {
        config.setFriday(friday);
    }

    @Override
    public boolean isSaturday() {
        return config.isSaturday();
    }

    @Override
    public void setSaturday(boolean saturday) {
        config.setSaturday(saturday);
    }

    @Override
    public int getHour() {
        return config.getHour();
    }

    @Override
    public void setHour(int hourOfDay) {
        config.setHour(hourOfDay);
    }

    @Override
    public int getMinute() {
        return config.getMinute();
    }

    @Override
    public void setMinute(int minute) {
        config.setMinute(minute);
    }

    /**
     * Returns true whatever the stored config's own enabled flag says.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Always throws, so callers such as ConfigTestUtils.setConfigWithCalendar, which calls
        // setEnabled(true), cannot be used on this class.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getBackupDirectoryPath() {
        // Returns the constructor argument, never the stored config's directory.
        return backupDirectory;
    }

    @Override
    public void setBackupDirectoryPath(String path) {
        throw new UnsupportedOperationException();
    }
}
