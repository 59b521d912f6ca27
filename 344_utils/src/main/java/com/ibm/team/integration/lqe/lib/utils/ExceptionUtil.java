/*
 * Turns a throwable into either a JSON error record with description, errorId and timestamp
 * fields, or plain text, and lists the class names along its cause chain. In every converter, an
 * AuthenticatorException is described by its server explanation string instead of its stack trace
 * or message.
 */
package com.ibm.team.integration.lqe.lib.utils;

import com.ibm.team.integration.auth.sdk.AuthenticatorException;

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

    public static final int DEFAULT_MAX_ERROR_STRING_LEN_FOR_METRICS = 5*1024;
    
    /**
     * The description is the full stack trace, cut to maxLen characters when truncation is on and
     * maxLen is not -1. A JSONException from the JSON library is rethrown as
     * IllegalArgumentException.
     */
    public static JSONObject toJsonObject(Throwable th, int errorId, boolean truncateDescription, int maxLen) {
        if (th == null) {
            throw new IllegalArgumentException("Argument throwable must not be null");
        }
        JSONObject json = new JSONObject();
        try {
            String description = null;
            if(th instanceof AuthenticatorException){
            	AuthenticatorException ae = (AuthenticatorException)th;
            	description = ae.getIMessage().getServerStringExplanation();
            } else {
            	StringWriter stack = new StringWriter();
            	th.printStackTrace(new PrintWriter(stack));
            	description = stack.toString();
            
            	if(truncateDescription && description.length() > 0){	// truncate and add '...' if requested
            		// The kept prefix plus "..." totals exactly maxLen, e.g. a 6000-char trace
            		// with maxLen 5120 keeps 5117 chars and adds "...".
            		description = maxLen != -1 && description.length() > maxLen ? description.substring(0, maxLen-3)+"..." : description;
            	}
            }
        	json.put(DESCRIPTION, description);
            json.put(ERROR_ID, errorId);
            json.put(TIMESTAMP, System.currentTimeMillis());
            
            return json;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }   

    /**
     * Short form that gives the canonical class name and message instead of a stack trace.
     */
    public static JSONObject toJsonObject(Throwable th, int errorId) {
        if (th == null) {
            throw new IllegalArgumentException("Argument throwable must not be null");
        }
        JSONObject json = new JSONObject();
        try {
        	// A null message is appended as the text "null", e.g. "java.io.IOException: null".
        	String m = new StringBuilder()
			.append(th.getClass().getCanonicalName())
			.append(": ")
			.append(th.getMessage())
			.toString();
        	if(th instanceof AuthenticatorException){
        		AuthenticatorException ae = (AuthenticatorException)th;
        		m = ae.getIMessage().getServerStringExplanation();
        	}
            json.put(DESCRIPTION, m);
            json.put(ERROR_ID, errorId);
            json.put(TIMESTAMP, System.currentTimeMillis());
            
            return json;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The message, when present, goes on its own line above the printed stack trace.
     */
    public static String exceptionToMessage(Throwable th) {
    	if(th instanceof AuthenticatorException){
    		AuthenticatorException ae = (AuthenticatorException)th;
    		return ae.getIMessage().getServerStringExplanation();
    	}
    	StringBuilder builder = new StringBuilder();

        if (th.getMessage() != null) {
            builder.append(th.getMessage());
            builder.append("\n");
        }
        
        Writer w = new StringWriter();
        PrintWriter p = new PrintWriter(w);
        th.printStackTrace(p);     

        builder.append(w.toString());

        return builder.toString();
    }
    
    /**
     * Records each throwable that has a cause, so the root cause is left out. For A caused by B
     * caused by C the result is [A, B], and a throwable without a cause gives an empty list.
     */
    public static List<String> errorChain(Throwable th) {
    	List<String> chain = new ArrayList<String>();
    	Throwable t = th;
    	while (t.getCause() != null) {
    		chain.add(t.getClass().getName());
    		t = t.getCause();
    	}
    	return chain;
    }
}
