/*
 * Converts failures into resource error records and serializes those records to JSON. toError
 * builds a BasicResourceError from a throwable and stamps it with the current time; it carries an
 * HTTP status code only when the throwable is an HttpResponseException. toJsonObject writes such a
 * record as a JSON object under the key constants declared here, optionally shortening the
 * description.
 */
package com.ibm.team.integration.lqe.lib.indexer.util;

import com.ibm.team.integration.lqe.lib.indexer.BasicResourceError;
import com.ibm.team.integration.lqe.lib.indexer.IResourceError;
import com.ibm.team.integration.lqe.lib.utils.ExceptionUtil;

import org.apache.http.client.HttpResponseException;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class IndexerExceptionUtil {
    /**
     * Key names used in the JSON produced by toJsonObject.
     */
    public final static String URL = "url";
    public final static String DESCRIPTION = "description";
    public final static String ERROR_ID = "errorId";
    public final static String AFTER_RETRIES = "afterRetries";
    public final static String TIMESTAMP = "timestamp";
    
    public static IResourceError toError(final Throwable t, final int errorId, final String resourceUri, final Integer afterRetries){
        final String desc = ExceptionUtil.exceptionToMessage (t);
    	Integer statusCode = null;
    	// Any other throwable leaves the status code null, so the record carries no HTTP status.
    	if(t instanceof HttpResponseException) {
    		statusCode= new Integer(((HttpResponseException)t).getStatusCode());
    	}
    	final BasicResourceError err = new BasicResourceError(resourceUri, statusCode, desc);
        err.setErrorId(errorId);
        err.setAfterRetries(afterRetries);
        err.setTimestamp(System.currentTimeMillis());
        return err;
    }
    
    public static JSONObject toJsonObject(final IResourceError resourceError, final boolean abbreviateDescription, final int trucate){
        if(resourceError == null) {
            throw new IllegalArgumentException("Argument error must not be null");
        }
        
        final JSONObject errorJ = new JSONObject();
        try {
            // URL and description are written only when present; errorId, timestamp and
            // afterRetries are written on every call.
            if(resourceError.getUrl() != null) {
                errorJ.put(URL, resourceError.getUrl());
            }
            if(resourceError.getDescription() != null) {
                String desc = resourceError.getDescription();
                // Shortening applies only when requested and the description is non-empty; a limit
                // of -1 means no limit.
                if(abbreviateDescription && desc.length() > 0) {
                    if(trucate != -1 && desc.length() > trucate) {
                        // Keeps the first limit-3 characters and appends three dots, so the result
                        // is exactly the limit long; for example, a limit of 10 on a 20-character
                        // text keeps 7 characters plus "...".
                        desc = desc.substring(0, trucate - 3) + "...";
                    }
                }
                errorJ.put(DESCRIPTION, desc);
            }
            errorJ.put(ERROR_ID, resourceError.getErrorId());
            errorJ.put(TIMESTAMP, resourceError.getTimestamp());
            errorJ.put(AFTER_RETRIES, resourceError.getAfterRetries());
            return errorJ;
        }
        catch(JSONException e) {
            // JSON errors are rethrown unchecked so callers need not handle JSONException.
            throw new IllegalArgumentException(e);
        }
        
    }
}
