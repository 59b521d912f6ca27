/*
 * Schedules a metamodel refresh on one shared background thread: it runs first at a configured
 * time of day and then every configured number of minutes. It may also start a one-off refresh at
 * once. Each run creates a MetamodelService and calls refreshMetamodelInBackground; shutdown stops
 * the static scheduler.
 */
package com.ibm.team.integration.reporting.metamodel.internal.model;

import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.metamodel.internal.MetamodelService;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class MetamodelAutoRefresh {

	private static Logger logger = Logger.getLogger(MetamodelAutoRefresh.class.getName());
	private static ScheduledExecutorService scheduler;
	/**
	 * Exceptions are logged and not rethrown, because a scheduled periodic task that throws has
	 * its later runs suppressed.
	 */
	private final class RefreshMetamodelTask implements Runnable {
		
		RefreshMetamodelTask() {
		}
		
		@Override
		public void run() {
			try {
				MetamodelService rmMetamodelService = new MetamodelService();
				rmMetamodelService.refreshMetamodelInBackground();				
			} catch (Exception e) {
				logger.error(e.getMessage(),e);
			}
		}

	}
	
	public void scheduleMetamodelRefreshTask() {
		boolean runInitialRefresh = false;
		
		Runnable refreshTask = new RefreshMetamodelTask();
		
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());

		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);
		
		/* Compute current time passed since 12 AM, in minutes */
		int minutesPassed12AM = 60 * hour + minutes;
		
		// The value is read as hours, a colon, minutes and a two-letter AM/PM suffix, so "2:30PM"
		// gives 2 hours and 30 minutes. With no value, nothing is scheduled and only the one-off
		// refresh runs.
		String strRefreshTime = AppConfiguration.getInstance().getMetaModelAutoRefreshTime(); //$NON-NLS-1$
		if(strRefreshTime == null) {
			logger.warn(SGSMessages.getClientString( SGSMessages.MetamodelRefresh_noTimeProp , Locale.getDefault(), new Object[]{"metamodel.autorefresh.time"})); //$NON-NLS-1$
			runInitialRefresh = true;
		} else {
			int refreshTime_Hours = 0;
			int refreshTime_Minutes = 0;
			boolean isInPM = strRefreshTime.endsWith("PM");
			// If parsing fails, whatever parts already parsed are kept, and the other parts stay
			// 0.
			try {
				refreshTime_Hours = Integer.parseInt(strRefreshTime.substring(0, strRefreshTime.indexOf(":")));
				refreshTime_Minutes = Integer.parseInt( strRefreshTime.substring(strRefreshTime.indexOf(":")+1, strRefreshTime.length() - 2));
			} catch(Exception e) {
				logger.warn(SGSMessages.getClientString( SGSMessages.MetamodelRefresh_invalidTimeProp ,Locale.getDefault(), new Object[]{"metamodel.autorefresh.time"})); //$NON-NLS-1$
			}
			
			// 12 AM and 12 PM are hour 0 of their half of the day
			int minutesAtScheduledTime = (refreshTime_Hours % 12) * 60 + refreshTime_Minutes;
			
			if(isInPM) {
				minutesAtScheduledTime += (60 * 12);
			}
			
			// This is the number of minutes until the scheduled time next comes round. For 2:30PM
			// (870) at 10:00 (600) the delay is 270. At 16:00 (960) it wraps round to 1440 - 90 =
			// 1350.
			long initialDelay = ((minutesPassed12AM <= minutesAtScheduledTime) ? (minutesAtScheduledTime - minutesPassed12AM) :
											(60 * 24 - (minutesPassed12AM - minutesAtScheduledTime)));
			
			String strDelayBetweenRuns = AppConfiguration.getInstance().getMetaModelAutoRefreshRepeatInMinutes();
			// A missing value also falls back to this default, because Integer.parseInt throws
			// NumberFormatException on null. A value of zero or less makes scheduleAtFixedRate
			// throw IllegalArgumentException.
			long delayBetweenRuns = 12 * 60; // default refresh every 12 hours
			
			try{
				delayBetweenRuns = Integer.parseInt(strDelayBetweenRuns);
			}catch ( NumberFormatException e ) {
				logger.warn(SGSMessages.getClientString( SGSMessages.MetamodelRefresh_invalidPeriodProp ,Locale.getDefault(), new Object[]{"metamodel.autorefresh.repeat.inminutes"})); //$NON-NLS-1$
			}
					
			scheduler = Executors.newScheduledThreadPool(1);
			scheduler.scheduleAtFixedRate(refreshTask, initialDelay, delayBetweenRuns, TimeUnit.MINUTES);
			// A delay above zero means the first scheduled run is still pending, so a refresh is
			// started at once. At zero, the scheduler itself runs the task immediately.
			runInitialRefresh = initialDelay > 0 ? true : false;
		}
		
		if(runInitialRefresh) {
			Thread initialRefreshThread = new Thread(refreshTask, "Initial MetaModel Loading"); //$NON-NLS-1$
			initialRefreshThread.start();
		} 
	}
	
	public static void shutdown() {
		if(scheduler != null) {
			scheduler.shutdownNow();
		}
	}
	
}
