/*
 * Builds what the client shows about scheduled backups from an IBackupConfig and, for status, an
 * IBackupState. getBackupConfig produces a JSON status and schedule object. getBackupTime and
 * getBackupDays format the schedule as localized text using message patterns resolved for the
 * request. The three methods share no state and can be called in any order.
 */
package com.ibm.team.jis.lqe.web;

import com.ibm.team.jis.lqe.config.IBackupConfig;
import com.ibm.team.jis.lqe.config.IBackupState;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resource.json.JSONObject;

import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility methods for backup configuration. 
 */
public class BackupUtil {
    
    /**
     * Creates a backup config JSON object from a specified backup configuration. 
     */
    static public JSONObject getBackupConfig(IBackupConfig backupConfig, IBackupState backupState) {
        JSONObject jsonObject = new JSONObject();
    
        // If either argument is null, an empty JSON object is returned with no keys at all.
        if (backupConfig != null && backupState != null) {
            // This means that a scheduled backup or manual backups is running.
            boolean running = false;
            // "running" is true when the state reports a run, or when a non-empty backup-now
            // directory path is set while nothing is running.
            if (!backupState.isRunning()) {
                // A scheduled backup takes precedence so check only if nothing is running.
                String dir = backupConfig.getBackupNowDirectoryPath();
                if (dir != null && !dir.equals(""))
                    running = true;
            } else {
                running = true;
            }
            jsonObject.put("running", running);
            jsonObject.put("enabled", backupConfig.isEnabled());
            jsonObject.put("compress", backupConfig.isCompressed());
            jsonObject.put("preparing", backupState.isPreparing());
            // Schedule fields and the directory are added only for an enabled schedule, so clients
            // must not expect "hour" or the day flags otherwise.
            if (backupConfig.isEnabled()) {
                jsonObject.put("hour", backupConfig.getHour());
                jsonObject.put("minute", backupConfig.getMinute());
                jsonObject.put("isSunday", backupConfig.isSunday());
                jsonObject.put("isMonday", backupConfig.isMonday());
                jsonObject.put("isTuesday", backupConfig.isTuesday());
                jsonObject.put("isWednesday", backupConfig.isWednesday());
                jsonObject.put("isThursday", backupConfig.isThursday());
                jsonObject.put("isFriday", backupConfig.isFriday());
                jsonObject.put("isSaturday", backupConfig.isSaturday());
                jsonObject.put("dir", backupConfig.getBackupDirectoryPath());
            }
        }
    
        return jsonObject;
    }

    /**
     * Generates a String representation of the backup scheduled time, i.e. h:mm.
     */
    static public String getBackupTime(IBackupConfig config, HttpServletRequest req) {
        int minute = config.getMinute();
        String backupTime = null;
        // Minutes below 10 select the "hours_minutes_lt10" pattern, so minute 5 uses it while
        // minute 10 uses "hours_minutes". Both patterns receive hour as argument 0 and minute as
        // argument 1.
        if (minute < 10) {
            String pattern = Messages.getClientString("hours_minutes_lt10", req);
            backupTime = MessageFormat.format(pattern, config.getHour(), config.getMinute());
        } else {
            String pattern = Messages.getClientString("hours_minutes", req);
            backupTime = MessageFormat.format(pattern, config.getHour(), config.getMinute());
        }
        return backupTime;
    }
    
    /**
     * Generates a String representation of the days on which backups are scheduled.
     */
    static public String getBackupDays(IBackupConfig config, HttpServletRequest req) {
        String empty = "";
        String backupDays = empty;
        // Each selected day formats the shared pattern with the localized day name and an empty
        // second argument, and the pieces are concatenated in Sunday-to-Saturday order.
        if (config.isEnabled() && config.isSunday()) {
            String pattern = Messages.getClientString("pattern.comma.separated", req);
            String day = Messages.getClientString("day.sunday", req);
            backupDays = MessageFormat.format(pattern, day, empty);
        }
        if (config.isMonday()) {
            String pattern = Messages.getClientString("pattern.comma.separated", req);
            String day = Messages.getClientString("day.monday", req);
            backupDays = backupDays + MessageFormat.format(pattern, day, empty);
        }
        if (config.isTuesday()) {
            String pattern = Messages.getClientString("pattern.comma.separated", req);
            String day = Messages.getClientString("day.tuesday", req);
            backupDays = backupDays + MessageFormat.format(pattern, day, empty);
        }
        if (config.isWednesday()) {
            String pattern = Messages.getClientString("pattern.comma.separated", req);
            String day = Messages.getClientString("day.wednesday", req);
            backupDays = backupDays + MessageFormat.format(pattern, day, empty);
        }
        if (config.isThursday()) {
            String pattern = Messages.getClientString("pattern.comma.separated", req);
            String day = Messages.getClientString("day.thursday", req);
            backupDays = backupDays + MessageFormat.format(pattern, day, empty);
        }
        if (config.isFriday()) {
            String pattern = Messages.getClientString("pattern.comma.separated", req);
            String day = Messages.getClientString("day.friday", req);
            backupDays = backupDays + MessageFormat.format(pattern, day, empty);
        }
        if (config.isSaturday()) {
            String pattern = Messages.getClientString("pattern.comma.separated", req);
            String day = Messages.getClientString("day.saturday", req);
            backupDays = backupDays + MessageFormat.format(pattern, day, empty);
        }
    
        // Trailing and leading ", " are removed once each. If each piece ends in that separator,
        // "Monday, Friday, " becomes "Monday, Friday". With no day selected the result stays the
        // empty string.
        if (backupDays.endsWith(", "))
            backupDays = backupDays.substring(0, backupDays.length() - 2);
        if (backupDays.startsWith(", "))
            backupDays = backupDays.substring(2);
    
        return backupDays;
    }

}
