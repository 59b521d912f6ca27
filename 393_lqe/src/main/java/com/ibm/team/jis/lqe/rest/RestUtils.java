/*
 * Static helpers shared by the JSON servlets. They cover weak-ETag building and parsing, the 304
 * conditional response, reading a request body as JSON, Accept and Content-Type checks against
 * JSON, and masking a field's value.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.utils.DateUtil;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jfs.app.http.util.MediaRange;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class RestUtils {
    /**
     * True for any If-None-Match header, even an empty one. Only its absence gives false.
     */
    public static boolean checkIfNoneMatchExists(HttpServletRequest req) {
        String ifNoneMatch = req.getHeader("If-None-Match");
        if (ifNoneMatch != null)
            return true;

        return false;
    }

    /**
     * Version 7 with "application/json" gives W/"7:application/json".
     */
    public static String constructEtag(long version, String mediaType) {
        return new StringBuilder("W/\"").append(new Long(version).toString()).append(":").append(mediaType).append("\"").toString();
    }

    /**
     * Group 1 captures everything before the first colon inside a weak ETag.
     * W/"7:application/json; charset=UTF-8" yields 7. A strong ETag, or a non-numeric prefix,
     * raises IOException.
     */
    public static long extractVersionFromEtag(String etag) throws IOException {
        Pattern p = Pattern.compile("^W/\"([^:]+):.*\"$");
        Matcher m = p.matcher(etag);
        if (!m.matches() || (m.groupCount() == 0))
            throw new IOException(new StringBuilder("Unexpected etag pattern: ").append(etag).toString());

        try {
            return Long.parseLong(m.group(1));
        } catch (NumberFormatException e) {
            throw new IOException(new StringBuilder("Unexpected etag pattern: ").append(etag).toString(), e);
        }
    }

    /**
     * Logs the parse failure and rethrows it so the caller can choose the HTTP status.
     */
    protected static JSONObject readJsonFromRequest(final HttpServletRequest req, Log _logger) throws JSONException, IOException {
        try {
            return new JSONObject(req.getInputStream());
        } catch (JSONException e) {
            _logger.error(Messages.getServerString("RestUtils.error.convertToJSONObject"), e);
            throw e;
        }
    }

    /**
     * This is a plain substring test, so a header listing several ETags matches if any of them
     * equals this one exactly. On a match it sets 304, ETag and Last-Modified, and returns true so
     * the caller can skip the body.
     */
    protected static boolean setEtagIfMatchFound(String ifNoneMatch, HttpServletResponse resp, Timestamp timestamp, String etag) {
        if (ifNoneMatch.contains(etag)) {
            resp.setStatus(304);
            resp.setHeader("ETag", etag);
            resp.addHeader("Last-Modified", DateUtil.formatTimeRFC822(timestamp));
            return true;
        }
        return false;
    }

    public static boolean verifyAcceptsJson(final HttpServletRequest req) throws IOException {
        MediaRange[] accepts = null;
        try {
            accepts = MediaRange.parse(HttpParseUtil.getHeaderValue("Accept", req));
        } catch (Exception e) {
            return false;
        }
        if (accepts == null || accepts.length == 0) {
            accepts = MediaRange.parse("*/*"); //$NON-NLS-1$
        }

        MediaRange[] offers = MediaRange.parse(ContentType.APPLICATION_JSON.toString());
        MediaRange match = MediaRange.match(accepts, offers);

        if (match == null) {
            return false;
        }
        return true;
    }
    
    /**
     * Returns false unless the request's Content-Type media range matches application/json.
     */
    public static boolean verifyContentType(final HttpServletRequest req) throws IOException {
        MediaRange[] contentType = MediaRange.parse(HttpParseUtil.getHeaderValue("Content-Type", req));
        if(MediaRange.match(contentType, MediaRange.parse(ContentType.APPLICATION_JSON.getMimeType())) == null) {
            return false;
        }
        return true;
    }
    
    /**
     * Only a key already present is masked. Absent keys are not added.
     */
    public static void hideField(final String key, JSONObject json) throws JSONException {
        if(json.containsKey(key)) {
            json.put(key, "********");
        }
    }
}
