package com.ibm.team.jfs.app.http.util;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpMessage;
import org.apache.http.HttpRequest;

import com.ibm.team.jfs.app.RequestParams;
import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.HttpNotModifiedException;
import com.ibm.team.jfs.app.http.HttpPreconditionFailedException;
import com.ibm.team.jfs.app.http.JfsHttpException;

/**
 * Reads the parameters of the requests that the application container hands to a service, and
 * checks their conditional headers.
 */
public class HttpRequestUtil {

	private HttpRequestUtil() {
		// static methods only
	}

	/**
	 * @return the request's parameters (those of its query and of a form it posts), as the
	 *         container read them from the servlet request; an empty map when it stored none
	 */
	public static Map<String, String[]> getRequestParameterMap(HttpRequest request) {
		return RequestParams.getParameterMap(request.getParams());
	}

	/**
	 * @return the first value of the parameter that is not null; null when the parameter has
	 *         none
	 */
	public static String getFirstNonNullParamValue(Map<String, String[]> params, String key) {
		String[] values = params.get(key);
		if (values != null) {
			for (String value : values) {
				if (value != null) {
					return value;
				}
			}
		}
		return null;
	}

	/**
	 * Has the request sent with the host of the given absolute URI in its Host header, as
	 * {@link com.ibm.team.jis.lqe.http.HttpRequestUtil#addVirtualHostParm(HttpMessage, String)} does.
	 */
	public static void addVirtualHostParm(HttpMessage msg, String uri) {
		com.ibm.team.jis.lqe.http.HttpRequestUtil.addVirtualHostParm(msg, uri);
	}

	/**
	 * Checks the conditional headers of a request (If-Match, If-None-Match, If-Unmodified-Since,
	 * If-Modified-Since, in the order of RFC 7232) against the resource's entity tag and last
	 * modification. A date that cannot be parsed, or a resource without a last modification, leaves
	 * the date headers out of account.
	 *
	 * @param headers the request's headers
	 * @param isGetOrHead whether the request is a GET or HEAD, the only ones a 304 answers
	 * @param exists whether the resource exists
	 * @param eTag the resource's entity tag, without quotes, or null when it has none
	 * @param lastModified when the resource last changed, or null when that is not known
	 * @return the answer the request gets instead of being served (not modified, precondition
	 *         failed), or null when it is to be served
	 * @throws HttpBadRequestException when an entity tag header is ill formed
	 */
	public static JfsHttpException checkConditionalExecution(Header[] headers, boolean isGetOrHead, boolean exists,
			String eTag, Date lastModified) throws HttpBadRequestException {
		String ifMatch = HttpParseUtil.getHeaderValue(getHeaders(headers, "If-Match")); //$NON-NLS-1$
		if (ifMatch.trim().length() != 0) {
			if (!matches(ifMatch, "If-Match", exists, eTag, false)) { //$NON-NLS-1$
				return new HttpPreconditionFailedException(MessageFormat.format(
						"The resource does not match the entity tag of If-Match: {0}", ifMatch)); //$NON-NLS-1$
			}
		} else {
			Date unmodifiedSince = parseDate(getHeaders(headers, "If-Unmodified-Since")); //$NON-NLS-1$
			if (unmodifiedSince != null && exists && lastModified != null && isAfter(lastModified, unmodifiedSince)) {
				return new HttpPreconditionFailedException(MessageFormat.format(
						"The resource was modified since {0}", DateFormatterUtil.formatTimeRFC822(unmodifiedSince))); //$NON-NLS-1$
			}
		}

		String ifNoneMatch = HttpParseUtil.getHeaderValue(getHeaders(headers, "If-None-Match")); //$NON-NLS-1$
		if (ifNoneMatch.trim().length() != 0) {
			if (matches(ifNoneMatch, "If-None-Match", exists, eTag, true)) { //$NON-NLS-1$
				if (isGetOrHead) {
					return new HttpNotModifiedException();
				}
				return new HttpPreconditionFailedException(MessageFormat.format(
						"The resource matches the entity tag of If-None-Match: {0}", ifNoneMatch)); //$NON-NLS-1$
			}
		} else if (isGetOrHead && exists && lastModified != null) {
			Date modifiedSince = parseDate(getHeaders(headers, "If-Modified-Since")); //$NON-NLS-1$
			if (modifiedSince != null && !isAfter(lastModified, modifiedSince)) {
				return new HttpNotModifiedException();
			}
		}
		return null;
	}

	/**
	 * @return whether the header's value, "*" or a list of quoted entity tags, matches the
	 *         resource; weak tags match only where weak is true (If-None-Match)
	 */
	private static boolean matches(String value, String headerName, boolean exists, String eTag, boolean weak)
			throws HttpBadRequestException {
		String[] tokens = value.split(","); //$NON-NLS-1$
		if (value.trim().equals("*")) { //$NON-NLS-1$
			return exists;
		}
		boolean match = false;
		for (String token : tokens) {
			String tag = token.trim();
			boolean isWeak = tag.startsWith("W/"); //$NON-NLS-1$
			if (isWeak) {
				tag = tag.substring(2);
			}
			if (tag.length() < 2 || tag.charAt(0) != '"' || tag.charAt(tag.length() - 1) != '"') {
				throw new HttpBadRequestException(MessageFormat.format(
						"The entity tag {0} of the {1} header is not a quoted string", token.trim(), headerName)); //$NON-NLS-1$
			}
			tag = tag.substring(1, tag.length() - 1);
			if (exists && eTag != null && (weak || !isWeak) && tag.equals(eTag)) {
				match = true;
			}
		}
		return match;
	}

	/**
	 * @return the HTTP date of the headers, or null when there is none or it cannot be parsed
	 */
	private static Date parseDate(Header[] headers) {
		String value = HttpParseUtil.getHeaderValue(headers).trim();
		if (value.length() == 0) {
			return null;
		}
		try {
			return DateFormatterUtil.parseTimeRFC822(value);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * HTTP dates have whole seconds, so the milliseconds of the modification are left out.
	 */
	private static boolean isAfter(Date lastModified, Date date) {
		return lastModified.getTime() / 1000 > date.getTime() / 1000;
	}

	private static Header[] getHeaders(Header[] headers, String name) {
		List<Header> found = new ArrayList<Header>();
		for (Header header : headers) {
			if (header.getName().equalsIgnoreCase(name)) {
				found.add(header);
			}
		}
		return found.toArray(new Header[found.size()]);
	}
}
