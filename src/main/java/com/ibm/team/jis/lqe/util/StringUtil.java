package com.ibm.team.jis.lqe.util;

import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

public class StringUtil {

	public static final String EMPTY = ""; //$NON-NLS-1$

	/**
	 *
	 * @param token String to split
	 * @return String array representing the token split up in to array
	 * @throws IllegalArgumentException if token is not in name/value format
	 */
	public static String[] splitAcceptPairAllowingSingleAsterisk(String token) {
		if(token.equals("*")) { //$NON-NLS-1$
			// All valid formats that indicate everything (such as */*)
			return new String [] { "*", "*" }; //$NON-NLS-1$ //$NON-NLS-2$
		}

		return splitPair(token, '/');
	}

    public static String[] splitPair(String token, char ch) {
        return splitPair(token, ch, true);
    }

	/**
	 *
	 * @param token String to split
	 * @param ch The separator character
	 * @param mustExist True if the char must exist within the token, otherwise false
	 * @return String array representing the token split up in to array
	 * @throws IllegalArgumentException if token is not in the expected format
	 */
	public static String[] splitPair(String token, char ch, boolean mustExist) {
		// Splits at the first separator only and trims both halves, so "text/html/x" with '/'
		// gives {"text", "html/x"}.
		int ndx = token.indexOf(ch);
		if(ndx == -1) {
			if(mustExist) {
				throw new IllegalArgumentException(String.format("token is expected to be in 'name%svalue' format", new Character(ch).toString())); //$NON-NLS-1$
			} else {
				// Without the separator, the whole token is the name and the value is empty.
				return new String[] { token.trim(), EMPTY };
			}
		}

		String [] retVal = new String[2];

		retVal[0] = token.substring(0, ndx).trim();
		retVal[1] = token.substring(ndx + 1).trim();

		return retVal;
	}

	private StringUtil() { // Utility class will not be instantiated.
		throw new UnsupportedOperationException("Instance creation is not supported."); //$NON-NLS-1$
	}

	public static String toString(ByteArrayInputStream bais) throws IOException {
		if(bais == null) {
			throw new IllegalArgumentException("bais must not be null"); //$NON-NLS-1$
		}

		// Reads all remaining bytes and decodes them as UTF-8.
		return new String(IOUtils.toByteArray(bais), Charset.forName("UTF-8")); //$NON-NLS-1$
	}

    public static String getDurationDisplay(long millis, List<Locale> locales) {
        // Zero or negative durations return null.
        if(millis > 0) {
            // Strip the milliseconds
            double totalSeconds = Math.round(millis/1000);

            double days = 0;
            double hours = 0;
            double minutes = 0;
            double seconds = 0;

            String textTime = null;

            // Example: 90061000 ms is 90061 s, shown as 1 day, 1 hour, 1 minute and 1 second.
            // Minutes and hours are floored only after the larger units are derived from them.
            if(totalSeconds >= 86400) { // 24 hours
                seconds = totalSeconds % 60;
                minutes = totalSeconds / 60;
                hours = minutes / 60;
                days = Math.floor(hours / 24);
                hours = Math.floor(hours % 24);
                minutes = Math.floor(minutes % 60);

                textTime = MessageFormat.format(Messages.getClientString("Stringutil.duration.daysHoursMinutesSeconds", locales), //$NON-NLS-1$
                                                Double.valueOf(days),
                                                Double.valueOf(hours),
                                                Double.valueOf(minutes),
                                                Double.valueOf(seconds));
            } else if (totalSeconds >= 3600) {
                seconds = totalSeconds % 60;
                minutes = totalSeconds / 60;
                hours = Math.floor(minutes / 60) ;
                minutes = Math.floor(minutes % 60);
                textTime = MessageFormat.format(Messages.getClientString("Stringutil.duration.hoursMinutesSeconds", locales), //$NON-NLS-1$
                                                Double.valueOf(hours),
                                                Double.valueOf(minutes),
                                                Double.valueOf(seconds));
            } else if (totalSeconds >= 60) {
                seconds = totalSeconds % 60;
                minutes = Math.floor(totalSeconds / 60);

                textTime = MessageFormat.format(Messages.getClientString("Stringutil.duration.minutesSeconds", locales), //$NON-NLS-1$
                                                Double.valueOf(minutes),
                                                Double.valueOf(seconds));
            } else {
                seconds = totalSeconds % 60;

                // Under one second the raw millisecond count is shown instead.
                if(seconds > 0) {
                    textTime = MessageFormat.format(Messages.getClientString("Stringutil.duration.seconds", locales), //$NON-NLS-1$
                                                    Double.valueOf(seconds));

                } else {
                    textTime = MessageFormat.format(Messages.getClientString("Stringutil.duration.milliseconds", locales), //$NON-NLS-1$
                                                    Long.valueOf(millis));
                }
            }

            return textTime;
        }

        return null;
    }

    /*
     * Convenience method for matching a url to comma separated domains 
     */
    public static boolean urlMatchesDomains(String url, String domains) {
        if (url == null) {
            throw new IllegalArgumentException("Parameter 'url' must not be null");
        }

        if (domains == null || domains.length() <= 0) {
            return false;
        }

        // A comma and any whitespace around it form the separator.
        String [] domainsArray = domains.split("\\s*,\\s*");

        for (String domain : domainsArray) {
            if (domain.endsWith("/")) {
                if (url.startsWith(domain)) {
                    // Paths should always have separators between them
                    return true;
                }
            } else {
                if (url.equals(domain) || url.startsWith(domain + "/")) {
                    return true;
                }
            }
        }

        return false;
    }
}
