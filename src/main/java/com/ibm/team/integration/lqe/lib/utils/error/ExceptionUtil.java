package com.ibm.team.integration.lqe.lib.utils.error;

import com.ibm.team.integration.auth.sdk.AuthenticatorException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * <i>NOT FOR EXTERNAL USE</i><br>
 * 
 * 
 * Exception Utility
 */
public class ExceptionUtil {
    public static final String DESCRIPTION = "description";
    public static final String ERROR_ID = "errorId";
    public static final String TIMESTAMP = "timestamp";

    /**
     * Default cap of 5 * 1024 = 5120 characters for descriptions passed to the truncating
     * toJsonObject.
     */
    public static final int DEFAULT_MAX_ERROR_STRING_LEN_FOR_METRICS = 5 * 1024;

    /**
     * Returns a JSONObject composed of details from the throwable. This method
     * can be used to store stack traces or simply the error message in a
     * JSONObject
     * 
     * @param th
     *            Throwable to store stack trace into a JSONObject
     * @param errorId
     *            Error id stored in the object
     * @param truncateerrorDescription
     *            True if the error description should be truncated; false
     *            otherwise
     * @param maxErrorDescLen
     *            Maximum length of the error description until it is truncated
     * @return A JSONObject to represent the stack trace or simply the error
     *         message. It will have the form: <code>
     *        Json object is the form:
     *        {"description":"error message", 
     *                 "errorId":ERROR_ID_ID, "timestamp"=123456]}
     *        e.g. {"description":"...","errorId":6,"timestamp":1313784238352}</code>
     */
    public static JSONObject toJsonObject(Throwable th, int errorId,
            boolean truncateerrorDescription, int maxErrorDescLen) {
        if (th == null) {
            throw new IllegalArgumentException(
                    "Argument throwable must not be null"); //$NON-NLS-1$
        }
        JSONObject json = new JSONObject();
        String description = null;
        try {
            if (th instanceof AuthenticatorException) {
                AuthenticatorException ae = (AuthenticatorException) th;
                description = ae.getIMessage().getServerStringExplanation();
            } else {
                StringWriter stack = new StringWriter();
                th.printStackTrace(new PrintWriter(stack));
                description = stack.toString();
                // Truncation applies only to the stack-trace path; the server explanation from an
                // AuthenticatorException is stored whole. A limit of -1 turns the cap off.
                if (truncateerrorDescription && (description.length() > 0)) {
                    // The cut text keeps exactly maxErrorDescLen characters including the
                    // ellipsis. For example, a 6000-character trace with the default limit becomes
                    // 5117 characters plus "...", 5120 in all.
                    description = ((maxErrorDescLen != -1) && (description
                            .length() > maxErrorDescLen)) ? description
                            .substring(0, maxErrorDescLen - 3) + "..." //$NON-NLS-1$
                            : description;
                }
            }
            json.put(DESCRIPTION, description);
            json.put(ERROR_ID, errorId);
            json.put(TIMESTAMP, System.currentTimeMillis());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /**
     * Returns a JSONObject composed of details from the throwable. This method
     * can be used to store stack traces or simply the error message in a
     * JSONObject
     * 
     * @param th
     *            Throwable to store stack trace into a JSONObject
     * @param errorId
     *            Error id stored in the object
     * @return A JSONObejct to represent the stack trace or simply the error
     *         message. It will have the form: <code>
     *        Json object is the form:
     *        {"description":"error message", 
     *                 "errorId":ERROR_ID_ID, "timestamp"=123456]}
     *        e.g. {"description":"...","errorId":6,"timestamp":1313784238352}</code>
     */
    public static JSONObject toJsonObject(Throwable th, int errorId) {
        if (th == null) {
            throw new IllegalArgumentException(
                    "Argument throwable must not be null"); //$NON-NLS-1$
        }
        JSONObject json = new JSONObject();
        try {
            // This holds the class name and message only, with no stack trace. An anonymous class
            // has no canonical name, and a missing message prints as "null".
            String description = th.getClass().getCanonicalName()
                    + ": " + th.getMessage(); //$NON-NLS-1$
            if (th instanceof AuthenticatorException) {
                AuthenticatorException ae = (AuthenticatorException) th;
                description = ae.getIMessage().getServerStringExplanation();
            }
            json.put(DESCRIPTION, description);
            json.put(ERROR_ID, errorId);
            json.put(TIMESTAMP, System.currentTimeMillis());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /**
     * Returns error string *with* stack trace from throwable
     * 
     * @param th
     *            Throwable to turn into error text
     * @return String representing detailed error information
     */
    public static String exceptionToMessage(Throwable th) {
        // th must not be null; unlike toJsonObject there is no explicit check, so null fails at
        // getMessage.
        if (th instanceof AuthenticatorException) {
            AuthenticatorException ae = (AuthenticatorException) th;
            return ae.getIMessage().getServerStringExplanation();
        } else {
            StringBuilder builder = new StringBuilder();
            if (th.getMessage() != null) {
                builder.append(th.getMessage());
                builder.append("\n"); //$NON-NLS-1$
            }
            Writer w = new StringWriter();
            PrintWriter p = new PrintWriter(w);
            th.printStackTrace(p);
            builder.append(w.toString());
            return builder.toString();
        }
    }

    public static List<String> errorChain(Throwable th) {
        List<String> chain = new ArrayList<String>();

        Throwable t = th;
        // Walks the cause chain from th downwards, recording class names. The last throwable, the
        // one with no cause, is never added, so a throwable without a cause yields an empty list.
        // th must not be null.
        while (t.getCause() != null) {
            chain.add(t.getClass().getName());
            t = t.getCause();
        }

        return chain;
    }

}
