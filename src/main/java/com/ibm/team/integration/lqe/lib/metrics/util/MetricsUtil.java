/*
 * Turns a duration in milliseconds into a localized text by picking the coarsest unit set that
 * fits (days, hours, minutes, seconds, or milliseconds) and filling the matching message pattern
 * from Messages with the parts. The parts are computed from whole seconds held as doubles and cut
 * down with floor and remainder.
 */
package com.ibm.team.integration.lqe.lib.metrics.util;

import com.ibm.team.integration.lqe.lib.metrics.nls.Messages;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

/**
 * The util class for the metrics reporting
 * 
 *
 */
public class MetricsUtil {
	/**
	 * Returns the duration as a localized display string.
	 * Durations below one second are shown in milliseconds.
	 * @param milliseconds the duration in milliseconds
	 * @param locales the locales used to look up the display messages
	 * @return null string if milliseconds is <= 0
	 */
	public static String getDurationDisplay(long milliseconds, List<Locale> locales ) {
	  double secondsOnly = 0d;
	  long millisecondsTotal = milliseconds;
	  if (millisecondsTotal > 0) {
		  // The long division drops any fraction before rounding, so 1999 ms becomes 1 second.
		  secondsOnly = Math.round(millisecondsTotal/1000l);
          double hoursOnly = 0d;
          double minutesOnly = 0d;
          double dayOnly = 0d;

          // Example: 90061 seconds is at least 86400, giving 1501.02 minutes, 1 second, 25.02
          // hours, then floor gives 1 day, 1 hour and 1 minute.
          if (secondsOnly >= 60 * 60 * 24) {
	          minutesOnly = (secondsOnly / 60);
	          secondsOnly = secondsOnly % 60;
	          hoursOnly = minutesOnly / 60;
	              dayOnly = Math.floor(hoursOnly / 24);
	          hoursOnly = Math.floor(hoursOnly % 24);                   
	          minutesOnly = Math.floor(minutesOnly % 60);
                
	          return MessageFormat.format(
	                  Messages.getClientString("MetricsUtil.duration.daysHoursMinutesSeconds", locales), //$NON-NLS-1$
	                  dayOnly, hoursOnly, minutesOnly, secondsOnly);      
	      } else if (secondsOnly >= 60 * 60) {
	          minutesOnly = (secondsOnly / 60);
	          secondsOnly = secondsOnly % 60;
	          hoursOnly = Math.floor(minutesOnly / 60);
	          minutesOnly = Math.floor(minutesOnly % 60);
                
	          return MessageFormat.format(
	                  Messages.getClientString("MetricsUtil.duration.hoursMinutesSeconds", locales), //$NON-NLS-1$
	                  hoursOnly, minutesOnly, secondsOnly);      
	      } else if (secondsOnly >= 60) { 
	          minutesOnly = Math.floor((secondsOnly / 60));
	          secondsOnly = secondsOnly % 60;
                
	          return MessageFormat.format(
	                  Messages.getClientString("MetricsUtil.duration.minutesSeconds", locales), //$NON-NLS-1$
	                  minutesOnly, secondsOnly);
	      } else {
	          // Any input under 1000 ms gives 0 seconds here, so it falls through to the
	          // millisecond message.
	          secondsOnly = secondsOnly % 60;
	          if (secondsOnly > 0) {
	              return MessageFormat.format(
	                      Messages.getClientString("MetricsUtil.duration.seconds", locales), //$NON-NLS-1$
	                      secondsOnly);
	          } else {
	              // The original milliseconds are passed, so 750 ms is shown as 750.
	              return MessageFormat.format(Messages.getClientString("MetricsUtil.duration.milliseconds", locales), //$NON-NLS-1$
	                      milliseconds);
	          }
	      }
	  }
	  // Reached only for zero or negative input.
	  return null;
	}

}
