/*
 * Turns throwables into diagnostic data: a JSON object holding a description, an error id and the
 * current time in milliseconds, a plain message-plus-stack-trace string, or the list of class
 * names along a cause chain. Both JSON forms use the same three key constants, so readers find the
 * same fields in either. Both reject a null throwable and rethrow any JSONException as
 * IllegalArgumentException.
 */
package com.ibm.team.integration.lqe.lib.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class ExceptionUtil {

    public static final String DESCRIPTION = "description";

    public static final String ERROR_ID = "errorId";

    public static final String TIMESTAMP = "timestamp";

    /**
     * Equals 5 * 1024 = 5120 characters.
     */
    public static final int DEFAULT_MAX_ERROR_STRING_LEN_FOR_METRICS = 5 * 1024;

    public static JSONObject toJsonObject(Throwable throwable, int errorId, boolean truncate, int maxLen) {
        if (null == throwable) {
            throw new IllegalArgumentException("Argument throwable must not be null");
        }
        JSONObject jso = new JSONObject();
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            String description = sw.toString();

            // The description is the full printed stack trace. A maxLen of -1 keeps it whole;
            // otherwise a longer text is cut to exactly maxLen characters, counting the trailing
            // dots. For example, maxLen 10 on a 25-character trace keeps the first 7 characters
            // plus "...".
            if (truncate && description.length() > 0) {
                if (maxLen == -1 || description.length() <= maxLen) {
                    // no truncation is required
                } else {
                    description = description.substring(0, maxLen - 3) + "...";
                }
            }
            jso.put(DESCRIPTION, description);
            jso.put(ERROR_ID, errorId);
            jso.put(TIMESTAMP, System.currentTimeMillis());
        } catch (JSONException je) {
            throw new IllegalArgumentException(je);
        }
        return jso;
    }

    /**
     * A lighter form with no stack trace: the description is the canonical class name, a colon and
     * the message, so a null message appears as the text "null".
     */
    public static JSONObject toJsonObject(Throwable throwable, int errorId) {
        if (null == throwable) {
            throw new IllegalArgumentException("Argument throwable must not be null");
        }
        JSONObject jso = new JSONObject();
        try {
            jso.put(DESCRIPTION, throwable.getClass().getCanonicalName() + ": " + throwable.getMessage());
            jso.put(ERROR_ID, errorId);
            jso.put(TIMESTAMP, System.currentTimeMillis());
        } catch (JSONException je) {
            throw new IllegalArgumentException(je);
        }
        return jso;
    }

    /**
     * The message, when not null, comes first on its own line, followed by the printed stack
     * trace.
     */
    public static String exceptionToMessage(Throwable t) {
        StringBuilder builder = new StringBuilder();
        if (t.getMessage() != null) {
            builder.append(t.getMessage());
            builder.append("\n");
        }
        Writer w = new StringWriter();
        PrintWriter p = new PrintWriter(w);
        t.printStackTrace(p);
        builder.append(w.toString());
        return builder.toString();
    }

    /**
     * Construct list of chained exceptions for additional error details.
     * 
     * @param error
     *            the exception to construct chain of cause(s) for
     * @return list of error class names
     */
    public static List<String> errorChain(Throwable error) {
        List<String> chain = new ArrayList<String>();
        Throwable current = error;
        // Only throwables that have a cause are added, outermost first. So the innermost cause's
        // name is never in the list, and a throwable without a cause gives an empty list.
        while (current.getCause() != null) {
            chain.add(current.getClass().getName());
            current = current.getCause();
        }
        return chain;
    }

}
