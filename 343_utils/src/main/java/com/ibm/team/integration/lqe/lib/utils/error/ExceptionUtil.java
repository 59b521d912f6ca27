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
 * Utility class to build custom {@link JSONObject}s containing error
 * descriptions. The generated JSON format for an exception looks like this:
 * 
 * <pre>
 * { 
 *  "description" : "some description", 
 *  "errorId" : number, 
 *  "timestamp" : epochtime 
 * }
 * </pre>
 */
public class ExceptionUtil {
  /**
   * Field name.
   */
  public static final String DESCRIPTION = "description";

  /**
   * Field name.
   */
  public static final String ERROR_ID = "errorId";

  /**
   * Field name.
   */
  public static final String TIMESTAMP = "timestamp";

  /**
   * Default maximum length of an error description used for metrics.
   */
  public static final int DEFAULT_MAX_ERROR_STRING_LEN_FOR_METRICS = 5 * 1024;

  /**
   * Creates a {@link JSONObject}representation of the given {@link Throwable}
   * using the given error id.
   * 
   * @param throwable
   *          Throwable instance
   * @param errorId
   *          Numeric id of the error
   * @param allowTruncate
   *          truncate the description
   * @param maxErrorStringLen
   *          max len of error string
   * @return Json object
   */
  public static JSONObject toJsonObject(Throwable throwable, int errorId, boolean allowTruncate, int maxErrorStringLen) {

    // A null throwable is rejected here rather than failing later inside the try block.
    if (throwable == null)
      throw new IllegalArgumentException("Argument throwable must not be null"); //$NON-NLS-1$

    JSONObject json = new JSONObject();
    try {
      String strStackTrace = null;
      // Authenticator exceptions use the server explanation text instead of a stack trace, and
      // that text is never truncated.
      if (throwable instanceof AuthenticatorException) {
        AuthenticatorException ae = (AuthenticatorException) throwable;
        strStackTrace = ae.getIMessage().getServerStringExplanation();
      } else {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        strStackTrace = trace.toString();

        if (allowTruncate) {
          if (strStackTrace.length() > 0) {
            // A limit of -1 means no limit. With the default 5120, a longer trace keeps its first
            // 5117 characters plus "...", exactly 5120 in total.
            if (maxErrorStringLen != -1 && strStackTrace.length() > maxErrorStringLen) {
              strStackTrace = strStackTrace.substring(0, maxErrorStringLen - 3) + "..."; //$NON-NLS-1$
            }
          }
        }
      }
      // Any JSONException from these puts is rethrown as an IllegalArgumentException.
      json.put(DESCRIPTION, strStackTrace);
      json.put(ERROR_ID, errorId);
      json.put(TIMESTAMP, System.currentTimeMillis());
    } catch (JSONException e) {
      // should never happen
      throw new IllegalArgumentException(e);
    }
    return json;
  }

  /**
   * Creates a {@link JSONObject}representation of the given {@link Throwable}
   * using the given error id.
   * 
   * @param throwable
   *          Throwable instance
   * @param errorId
   *          Numeric id of the error
   * @return Json object
   */
  public static JSONObject toJsonObject(Throwable throwable, int errorId) {
    if (throwable == null)
      throw new IllegalArgumentException("Argument throwable must not be null"); //$NON-NLS-1$

    JSONObject json = new JSONObject();
    try {
      // This is the short form, without a stack trace. A null message shows as the text "null",
      // and so does the class name of a class with no canonical name, such as an anonymous one.
      String strStackTrace = throwable.getClass().getCanonicalName() + ": " + throwable.getMessage(); //$NON-NLS-1$
      if (throwable instanceof AuthenticatorException) {
        AuthenticatorException ae = (AuthenticatorException) throwable;
        strStackTrace = ae.getIMessage().getServerStringExplanation();
      }
      json.put(DESCRIPTION, strStackTrace);
      json.put(ERROR_ID, errorId);
      json.put(TIMESTAMP, System.currentTimeMillis());
    } catch (JSONException e) {
      // should never happen
      throw new IllegalArgumentException(e);
    }
    return json;
  }

  /**
   * Builds a readable message from the given throwable: the server explanation for
   * authenticator exceptions, otherwise the message followed by the stack trace.
   * 
   * @param th
   *          Throwable instance
   * @return message text
   */
  public static String exceptionToMessage(Throwable th) {
    String strExtra = null;
    if (th instanceof AuthenticatorException) {
      AuthenticatorException ae = (AuthenticatorException) th;
      strExtra = ae.getIMessage().getServerStringExplanation();
    } else {
      StringBuilder strMsg = new StringBuilder();
      // A null message is left out, so the text starts directly with the stack trace.
      if (th.getMessage() != null) {
        strMsg.append(th.getMessage());
        strMsg.append("\n"); //$NON-NLS-1$
      }
      Writer w = new StringWriter();
      PrintWriter p = new PrintWriter(w);
      th.printStackTrace(p);
      strMsg.append(w.toString());
      strExtra = strMsg.toString();
    }
    return strExtra;
  }

  /**
   * Collects the class names along the cause chain, excluding the innermost cause.
   * 
   * @param th
   *          Throwable instance
   * @return list of class names
   */
  public static List<String> errorChain(Throwable th) {
    List<String> ret = new ArrayList<String>();
    Throwable tmp = th;
    // Only throwables that have a cause are listed. A throwable with no cause gives an empty list,
    // and a chain A caused by B caused by C gives [A, B].
    while (tmp.getCause() != null) {
      ret.add(tmp.getClass().getName());
      tmp = tmp.getCause();
    }
    return ret;

  }
}
