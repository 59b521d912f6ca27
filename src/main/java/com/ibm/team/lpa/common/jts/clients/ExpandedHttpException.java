/*
 * Converts a failed HttpResponse into an exception whose code is the response status; a response
 * with status 200 returns without its entity being read.
 */
package com.ibm.team.lpa.common.jts.clients;

import com.ibm.team.jfs.app.http.JfsHttpException;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Http exception whose message is the body of a failed response, or its reason
 * phrase when the response has no body.
 */
public class ExpandedHttpException extends JfsHttpException {
    private static final long serialVersionUID = 1771386281734535722L;

    public ExpandedHttpException(int code, String msg) {
        super(code, msg);
    }

    public static void validate(HttpResponse httpResponse) throws ExpandedHttpException, IOException {
        int statusCode = httpResponse.getStatusLine().getStatusCode();

        HttpEntity entity = httpResponse.getEntity();
        // Only exactly 200 passes, so a 201 or 204 also throws. Reading the body with toString
        // consumes the entity, leaving a later finalize nothing to read.
        if (statusCode != 200) {
            ExpandedHttpException rxhe;
            if (entity != null) {
                String theString = EntityUtils.toString(entity, "UTF-8");
                rxhe = new ExpandedHttpException(statusCode, theString);
            } else {
                String msg = httpResponse.getStatusLine().getReasonPhrase();
                rxhe = new ExpandedHttpException(statusCode, msg);
            }
            throw rxhe;
        }

    }

}
