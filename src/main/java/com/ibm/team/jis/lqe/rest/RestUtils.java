package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.utils.DateUtil;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jfs.app.http.util.MediaRange;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.IOException;
import java.sql.Timestamp;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Static helpers for ETags, conditional requests and JSON media-type checks shared by the REST
 * servlets.
 */
public class RestUtils {

	/**
	 * Only the header's presence is checked. Its value isn't parsed here.
	 */
	public static boolean checkIfNoneMatchExists(HttpServletRequest req) {
		String ifNoneMatch = req.getHeader("If-None-Match");
		if (ifNoneMatch != null) {
			return true;
		}
		return false;
	}

	/**
	 * Weak ETag combining version and media type. Version 7 with "application/json" gives
	 * W/"7:application/json".
	 */
	public static String constructEtag(long version, String mediaType) {
		return new StringBuilder("W/\"").append(new Long(version).toString()).append(":").append(mediaType).append("\"").toString();
	}
	
	/**
	 * Parse errors are logged and rethrown unchanged. I/O errors pass straight through.
	 */
	protected static JSONObject readJsonFromRequest(HttpServletRequest req, Log logger) throws JSONException, IOException {
		try {
			return new JSONObject(req.getInputStream());
		} catch (JSONException e) {
			logger.error(Messages.getServerString("RestUtils.error.convertToJSONObject"), e);
			throw e;
		}
	}
	
	/**
	 * The header value must be non-null. It is matched by substring, and the leading quote keeps
	 * W/"7:…" from matching inside W/"17:…". On a match the response is 304 with ETag and
	 * Last-Modified.
	 */
	protected static boolean setEtagIfMatchFound(String ifNoneMatch, HttpServletResponse resp, Timestamp timestamp, String etag) {
		if (ifNoneMatch.contains(etag)) {
			resp.setStatus(HttpStatus.SC_NOT_MODIFIED);
			resp.setHeader("ETag", etag);
			resp.addHeader("Last-Modified", DateUtil.formatTimeRFC822(timestamp));
			return true;
		}
		return false;
	}
	
	
	/**
	 * See if the request header contains an Accept header where JSON is an acceptable type -
	 *  i.e. if an Accept header is present and JSON is not present, returns false 
	 */
	public static boolean verifyAcceptsJson(HttpServletRequest req) throws IOException {
		MediaRange[] accepts = MediaRange.parse(HttpParseUtil.getHeaderValue("Accept", req));
		if (accepts == null || accepts.length == 0) {
			accepts = MediaRange.parse("*/*");
		}
		MediaRange[] offers = MediaRange.parse(ContentType.APPLICATION_JSON.toString());
		MediaRange match = MediaRange.match(accepts, offers);
		if (match == null) {
			return false;
		}
		return true;
	}
	
	public static boolean verifyContentType(HttpServletRequest req) throws IOException {
		// The match is against the bare mime type, so a charset parameter in the request doesn't
		// affect it.
		MediaRange[] contentType = MediaRange.parse(HttpParseUtil.getHeaderValue("Content-Type", req));
		if (MediaRange.match(contentType, MediaRange.parse(ContentType.APPLICATION_JSON.getMimeType())) == null) {
			return false;
		}
		return true;
	}

    /**
     * Replace the value of attribute key in the JSONObject with '********'. Only a key that is
     * present is masked; an absent key is not added.
     * @param key attribute key
     * @param json top-level JSONObject to replace value in
     * @throws JSONException
     */
	public static void hideField(String key, JSONObject json) throws JSONException {
		if (json.containsKey(key)) {
			json.put(key, "********");
		}
	}
}
