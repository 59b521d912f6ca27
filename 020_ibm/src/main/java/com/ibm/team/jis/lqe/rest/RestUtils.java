package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.utils.DateUtil;
import com.ibm.team.integration.lqe.lib.utils.LqeJsonObject;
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
	 * Matches any string that contains one of * " / : ? < > |. The leading and trailing .* let
	 * matches() test for containment.
	 */
	public static final Pattern SPECIAL_CHAR_PATTERN = 
			Pattern.compile(".*[*\"/\\:?<>|].*");

	/**
	 * Checks if an If-None-Match clause exists and returns true if it does. Can be used by a calling method to determine if the GET request is 
	 * for the entire record or just the etag and if it can set the If-None-Match header in the response.
	 * 		
	 * @param req
	 * @return If the If-None-Match header exists, will return true, otherwise false.
	 */
	public static boolean checkIfNoneMatchExists(HttpServletRequest req) {
		String ifNoneMatch = req.getHeader("If-None-Match"); //$NON-NLS-1$
		if (ifNoneMatch != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Create the etag to be returned to the client
	 * @param version
	 * @param mediaType
	 */
	public static String constructEtag(long version, String mediaType) {
		// Weak ETag of the form W/"<version>:<mediaType>". For example, version 7 with
		// application/json gives W/"7:application/json".
		return new StringBuilder("W/\"").append(new Long(version).toString()).append(":").append(mediaType).append("\"").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Inverse of constructEtag: W/"7:application/json" yields 7. The version is everything before
	 * the first colon. A strong tag, a tag with no colon, or a non-numeric version throws
	 * IOException.
	 */
	public static long extractVersionFromEtag(String etag) throws IOException {
		String regex = "^W/\"([^:]+):.*\"$"; //$NON-NLS-1$
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(etag);
		if (!m.matches() || m.groupCount() == 0) {
			throw new IOException(new StringBuilder("Unexpected etag pattern: ").append(etag).toString()); //$NON-NLS-1$
		}		
		try {
			return Long.parseLong(m.group(1));
		} catch (NumberFormatException e) {
			throw new IOException(new StringBuilder("Unexpected etag pattern: ").append(etag).toString(), e); //$NON-NLS-1$ 
		}
	}
	
	/**
	 * Read json from request.
	 * @param req
	 * @param logger
	 * @return JSONObject
	 * @throws JSONException
	 * @throws IOException
	 */
	protected static JSONObject readJsonFromRequest(HttpServletRequest req, final Log logger) throws JSONException, IOException {
		JSONObject jo;
		try {
			// Reads the request body stream, which can be consumed only once per request. A parse
			// failure is logged and rethrown.
			jo = new LqeJsonObject(req.getInputStream());
		} catch (final JSONException e) {
			logger.error(Messages.getServerString("RestUtils.error.convertToJSONObject"),e);
			throw e;
		}
		return jo;
	}

	/**
	 * ifNoneMatch must not be null. It is a substring test on the raw header, so "W/\"3:a\",
	 * W/\"7:b\"" matches etag W/"7:b", but "*" matches nothing.
	 */
	protected static boolean setEtagIfMatchFound(String ifNoneMatch, HttpServletResponse resp, Timestamp timestamp, 
			String etag) {
		if (ifNoneMatch.contains(etag)) {
			// If-None-Match contains the ETag, so return 304 Not Modified, set the ETag, and return.
			resp.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
			resp.setHeader("ETag", etag); //$NON-NLS-1$
			resp.addHeader("Last-Modified", DateUtil.formatTimeRFC822(timestamp)); //$NON-NLS-1$
			return true;
		}
		return false;
	}

	/**
	 * Determine if the client accepts JSON (<code>application/json</code>).
	 *
	 * @param req the HTTP request
	 * @return <code>true</code> if the <code>Accept</code> header contains a range that
	 * matches <code>application/json</code> or no specific range.
	 * @throws IOException 
	 */
	public static boolean verifyAcceptsJson(HttpServletRequest req)
			throws IOException {
		MediaRange[] accepts = null;
		try {
			accepts = MediaRange.parse(HttpParseUtil.getHeaderValue("Accept", req)); //$NON-NLS-1$
		} catch (Exception e) {
			// An Accept header that cannot be parsed counts as not accepting JSON rather than
			// raising an error.
			return false;
		}
		if (accepts == null || accepts.length == 0) {
			// Accept header is missing or blank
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
	 * Determine if the client supplied json content type
	 *
	 * @param req the HTTP request
	 * @return <code>true</code> if the <code>Content-Type</code> header contains a value that
	 * matches <code>application/json</code>.
	 * @throws IOException 
	 */
	public static boolean verifyContentType(HttpServletRequest req)
			throws IOException {
		MediaRange[] contentType = MediaRange.parse(HttpParseUtil.
				getHeaderValue("Content-Type", req)); //$NON-NLS-1$
		// Compared against the bare mime type, with no charset parameter.
		if (MediaRange.match(contentType, MediaRange.parse(ContentType.APPLICATION_JSON
				.getMimeType())) == null) {
			return false;
		}
		return true;
	}

    /**
     * Replace the value of attribute key in the JSONObject with '********'
     * @param key attribute key
     * @param json top-level JSONObject to replace value in
     * @throws JSONException
     */
	public static void hideField(String key, JSONObject json) throws JSONException {
		// Only masks a key that is already present; an absent key is not added.
		if (json.containsKey(key)) {
			json.put(key, "********");
		}
	}

	/**
	 * Determine if a given string contains any special characters
	 *	 
	 * @param str
	 * @return true if str contains special characters; false otherwise
	 */
	public static boolean containsSpecialChars(String str) {
		return SPECIAL_CHAR_PATTERN.matcher(str).matches();
	}

}
