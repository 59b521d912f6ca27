/*
 * Formats a backup schedule in the requester's locale, stamps and reads a backup's creation time
 * in a properties file, and works out when the next scheduled backup is due. The schedule comes
 * from IBackupConfig as seven weekday flags plus an hour and minute. computeNextRun walks forward
 * from a reference instant to the first enabled weekday at that time, asking shouldRun about each
 * day. reviewBackupStateAtStartup uses computeNextRun to spot a scheduled run that passed without
 * starting, and also clears a running flag left set; either case records a diagnostic metric.
 * createProperties writes the time stamp under the same key that getBackupDate reads from a
 * backup's metadata/backup.properties.
 */
package com.ibm.team.jis.lqe.maintenance;

import com.ibm.team.jis.lqe.config.IBackupConfig;
import com.ibm.team.jis.lqe.config.IBackupState;
import com.ibm.team.jis.lqe.metrics.IMetricsStore;
import com.ibm.team.jis.lqe.nls.ClientMessages;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helper class to create and manage backups
 */
public final class BackupUtils {

    private static final Log logger = LogFactory.getLog(BackupUtils.class);

    public static final String META_DIR = "metadata";
    
    public static final String PROP_FILE_NAME = "backup.properties";
    
    public static final String MANIFEST_FILE_NAME = "config_manifest.json";
    public static final String METRICS_MANIFEST_FILE_NAME = "metrics_manifest.json";
    
    /**
     * Key for the creation time, stored as epoch milliseconds in decimal text.
     */
    private static final String BACKUP_PROP = "backup.time";
    
    /**
     * Adds the short weekday name for each enabled day in Sunday-to-Saturday order, localized to
     * the first locale the request yields, and joins them with commas. No enabled day gives an
     * empty string; Monday and Friday in an English locale give "Mon,Fri".
     */
    public static final String toDaysString(IBackupConfig config, HttpServletRequest request) {

        final List<String> days = new ArrayList<String>(7);

        final DateFormatSymbols symbols = new DateFormatSymbols((Locale) ClientMessages.getLocales(request).nextElement());
        
        // getShortWeekdays is indexed by the Calendar day constants, SUNDAY = 1 through SATURDAY =
        // 7, with index 0 unused, so the lookups below use 1 to 7.
        final String[] names = symbols.getShortWeekdays();
        
        if (config.isSunday()) {
            days.add(names[1]);
        }
        if (config.isMonday()) {
            days.add(names[2]);
        }
        if (config.isTuesday()) {
            days.add(names[3]);
        }
        if (config.isWednesday()) {
            days.add(names[4]);
        }
        if (config.isThursday()) {
            days.add(names[5]);
        }
        if (config.isFriday()) {
            days.add(names[6]);
        }
        if (config.isSaturday()) {
            days.add(names[7]);
        }

        return StringUtils.join(days, ",");
    }

    public static final String toTimeString(IBackupConfig config, HttpServletRequest request) {

        // Each part gets at least two digits, so hour 7 and minute 5 give "07:05".
        final NumberFormat nf = NumberFormat.getIntegerInstance((Locale) ClientMessages.getLocales(request).nextElement());
        nf.setMinimumIntegerDigits(2);

        return nf.format(config.getHour()) + ":" + nf.format(config.getMinute());
    }
    

    /**
     * Returns null when the file is absent, lacks the key, or cannot be read or parsed; a failure
     * is only logged. Only a null directory throws.
     */
    public static final Date getBackupDate(File backupDir) {
    	if(backupDir == null){
    		throw new IllegalArgumentException("backup dir must not be null");
    	}

        File metaDataDir = new File(backupDir, META_DIR);
        File file = new File(metaDataDir, PROP_FILE_NAME);
        if ( !file.exists() ) {
            return null;
        }

        FileReader in = null;
        try {
            final Properties props = new Properties();
            in = new FileReader(file);
            props.load(in);
            final String time = props.getProperty(BACKUP_PROP);
            // A non-numeric value makes parseLong throw NumberFormatException, which the catch
            // below turns into a null result.
            return (time == null) ? null : new Date(Long.parseLong(time));
        } catch (Exception e) {
        	logger.error("An Exception occurred while opening the backup properties file", e);
        	return null;
        } finally {
            if ( in != null ) {
                try {
                    in.close();
                } catch (IOException e) {
                	logger.warn("An Exception occurred while closing the backup properties file", e);
                }
            }
        }
    }

	/**
	 * An existing file fails with PROP_EXISTS, so a time stamp is never overwritten. Any
	 * IOException while writing becomes PROP_CREATE; a failure while closing is only logged and
	 * does not fail the call.
	 */
	static final void createProperties(File propertiesFile) throws BackupException {
	    if ( propertiesFile.exists() ) {
	        throw new BackupException(BackupException.Reason.PROP_EXISTS);
	    }
	    
	    Properties props = new Properties();
	    props.put(BACKUP_PROP, Long.toString(System.currentTimeMillis()));
	    
	    FileOutputStream out = null;
	    try {
	        out = new FileOutputStream(propertiesFile);
	        props.store(out, "");
	    } catch (IOException e) {
	        logger.error(e);
	        throw new BackupException(BackupException.Reason.PROP_CREATE);
	    } finally {
	        if ( out != null ) {
	            try {
	                out.close();
	            } catch (IOException e) {
	                logger.error(e);
	            }
	        }
	    }
	}

	/*
	 * Check the given state in case some problems are transient and need to be
	 * cleared.
	 */
    public static void reviewBackupStateAtStartup(IBackupState backupState,	IBackupConfig config, IMetricsStore metrics){
    	
    	/* If backup is still running then it must have been interrupted */
    	if ( backupState.isRunning() ){
    		
    		// A state still marked running at startup means the last backup stopped mid-way; an
    		// "interrupt" metric records its start time and location, and both running and
    		// preparing are cleared so the state no longer reports a backup in progress.
    		logger.warn(Messages.getServerString("BackupUtils.interruped"));
    		BackupProblemMetric metric = new BackupProblemMetric(backupState.getLastStartTime(), backupState.getLastLocation(), "interrupt");
    		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
    		params.put("type", "diagnostic");
    		metrics.add("metric", params, System.currentTimeMillis(), metric.toString(false));
    		backupState.setRunning(false);
    		backupState.setPreparing(false);
    		
    	}else{
    		
        	// A last start time of 0 or less is taken as no backup having started, so no missed
        	// run is looked for.
        	long lastRun = backupState.getLastStartTime();

        	if ( lastRun > 0 ){
            	long nextRun = computeNextRun(lastRun, config);
            	// -1 means no weekday is enabled. Example: last start Monday 02:00:05, schedule
            	// Monday and Wednesday at 02:00; the next run is Wednesday 02:00, and if startup
            	// happens on Thursday a "missing" metric is recorded for that time.
            	if ( nextRun != -1 && nextRun < System.currentTimeMillis() ){
            		
            		DateFormat df = SimpleDateFormat.getDateTimeInstance();
            		logger.warn(MessageFormat.format(Messages.getServerString("BackupUtils.missed"), df.format(nextRun)));
            		
            		// The missing metric carries the missed due time and an empty location, since
            		// no backup ran.
            		BackupProblemMetric metric = new BackupProblemMetric(nextRun, "", "missing");
            		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            		params.put("type", "diagnostic");
            		metrics.add("metric", params, System.currentTimeMillis(), metric.toString(false));
            	}
        	}
    	}
    }

	/*
	 * Compute the next time backup is due
	 */
    public static final long computeNextRun(long lastRunTime, IBackupConfig config) {

    	// Despite its name, this holds the reference instant passed in, not the current time.
    	Calendar now = Calendar.getInstance();
    	now.setTimeInMillis(lastRunTime);
    	
        /*
         * Find the next configured day to run, within one week
         */
        Calendar run = Calendar.getInstance();
        run.setTimeInMillis(lastRunTime);
        
        // Puts the configured time on the reference instant's day; if that falls before the
        // reference, the search starts the next day, so the result is never earlier than
        // lastRunTime and can equal it.
        run.set(Calendar.HOUR_OF_DAY, config.getHour());
        run.set(Calendar.MINUTE,  config.getMinute());
        run.set(Calendar.SECOND, 0);
        run.set(Calendar.MILLISECOND,  0);
        if ( run.before(now) ){
        	run.add(Calendar.DAY_OF_YEAR, 1);
        }
        
        // Seven steps visit each weekday once, so -1 is returned only when no weekday is enabled.
        // Example: reference Friday 23:00, Fridays only at 22:00; Friday 22:00 is before the
        // reference, so the search starts Saturday and matches the next Friday at i = 6.
        for ( int i = 0; i < 7; i++ ) {
    		int dayOfWeek = run.get(Calendar.DAY_OF_WEEK);
    		if ( shouldRun(config, dayOfWeek) ) {
                return run.getTimeInMillis();
            }
            run.add(Calendar.DAY_OF_YEAR, 1);
        }
        
        return -1;
    }

    /**
     * Maps a Calendar day constant to its config flag; any other value counts as not scheduled.
     */
    private static final boolean shouldRun(IBackupConfig config, int dayOfWeek) {
        switch (dayOfWeek) {
        case Calendar.SUNDAY:
            return config.isSunday();
        case Calendar.MONDAY:
            return config.isMonday();
        case Calendar.TUESDAY:
            return config.isTuesday();
        case Calendar.WEDNESDAY:
            return config.isWednesday();
        case Calendar.THURSDAY:
            return config.isThursday();
        case Calendar.FRIDAY:
            return config.isFriday();
        case Calendar.SATURDAY:
            return config.isSaturday();
        default:
            return false;
        }
    }
}
