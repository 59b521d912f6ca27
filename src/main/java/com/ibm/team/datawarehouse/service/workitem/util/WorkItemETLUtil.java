/*
 * Converts work-item dates to and from one fixed text pattern, turns millisecond effort values
 * into whole seconds, and builds a query fragment that excludes given types.
 */
package com.ibm.team.datawarehouse.service.workitem.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

public class WorkItemETLUtil {

    /**
     * Both date methods share this pattern, so text from dateToString parses back with
     * stringToDate; it keeps milliseconds and a numeric zone offset.
     */
    private static final SimpleDateFormat DATE_FORMATTER =
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ"); //$NON-NLS-1$
    
    // Durations are in milliseconds; -1 means unknown. Values above this
    // threshold (one working year) are treated as suspect and ignored.
    private static final long ONE_YEAR_MIILIS = 7488000000l;

    public static final String dateToString(Date date) {
        return DATE_FORMATTER.format(date);
    }

    public static final Date stringToDate(String date) throws ParseException {
        return DATE_FORMATTER.parse(date);
    }
    
    /**
     * A set corrected estimate wins over duration; the chosen milliseconds are truncated to
     * seconds, e.g. 5400500 becomes 5400.
     */
    public static int calculatePlannedWork(long duration, long correctedEstimate) {
        if ((duration == -1) && (correctedEstimate == -1)) {
            return 0;
        }

        long value;
        if (correctedEstimate == -1) {
            value = duration;
        } else {
            value = correctedEstimate;
        }

        if (value > ONE_YEAR_MIILIS) {
            return 0;
        }
        
        return (int) (value / 1000l);
    }
    
    /**
     * Same rule as planned work for one value: -1 or anything over the threshold gives 0.
     */
    public static int calculateActualWork (long timeSpent) {
        if (timeSpent == -1)
            return 0;

        long value = timeSpent;
        if (value > ONE_YEAR_MIILIS)
            return 0;
            
        return (int)(value/1000l);
    }

    public static String getExcludedTypeExpression(String typeAttribute,
            Set<String> excludedTypes) {
        if (excludedTypes.isEmpty()) {
            return "";
        }
        
        StringBuffer expr = new StringBuffer();
        
        // Each clause starts with " and " so the result can follow an existing condition; "type"
        // with {"Task"} gives " and type != 'Task'".
        for (String type : excludedTypes) {
            expr.append(" and ");
            expr.append(typeAttribute);
            expr.append(" != ");
            expr.append("'"); //$NON-NLS-1$
            // quotes inside the literal are doubled so they cannot end it
            expr.append(type == null ? null : type.replace("'", "''"));
            expr.append("'"); //$NON-NLS-1$
        }

        return expr.toString();
    }
    
}
