package com.ibm.team.jfs.resource.service.http.internal.util;

import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.HttpPreconditionFailedException;
import com.ibm.team.jfs.app.http.HttpServiceUnavailableException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.jfs.common.http.internal.nls.Messages;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jfs.resource.service.internal.util.ResourceUtil;
import com.ibm.team.jfs.sdk.common.ServiceUnavailableException;
import com.ibm.team.jfs.sdk.storage.IResource;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IServerDescriptionService;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Static helpers that write ETag and Last-Modified headers for a resource and evaluate the
 * conditional request headers against it.
 */
public final class HttpResourceUtil {

	/**
	 * Throws an exception if the public URL is not set.
	 */
	public static void assertPublicUrlIsSet(IServerDescriptionService serverDescriptionService) throws HttpServiceUnavailableException {
		try {
			ResourceUtil.assertPublicUrlIsSet(serverDescriptionService);
		} catch (ServiceUnavailableException e) {
			throw new HttpServiceUnavailableException(Messages.getClientString("HttpResourceUtil.PublicUrlNotSpecified")); //$NON-NLS-1$
		}
	}

	/*
	 * Joins the resource ETag and the mappings ETag into one quoted value.
	 */
	private static String getCombinedETag(IResource item, String mappingsEtag) {
		// Example: revision ETag "r1" and mappings ETag "m2" give "r1m2" in one pair of quotes.
		// Without a mappings ETag the plain resource ETag is used, which must match what
		// validateConditionalHeaders compares.
		return mappingsEtag == null ? getETag(item) : "\"" + trimQuotes(getETag(item)) + trimQuotes(mappingsEtag) + "\""; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String getETag(IResource item) {
		// A null item yields an empty string, not a quoted value.
		return item != null ? getETag(item.getRevisionId()) : ""; //$NON-NLS-1$
	}

	public static String getETag(String stateId) {
		// String concatenation turns a null id into "null" inside the quotes.
		return '"' + stateId + '"';
	}

	public static String getInvalidIfMatchMessage(String ifMatchList, String eTag) {
		return NLS.bind(Messages.getClientString("HttpResourceUtil.InvalidIfMatch"), ifMatchList, new Object[] { eTag });
	}

	/**
	 * Returns the URI of the resource with its revision id appended as the
	 * <code>revision</code> query parameter.
	 * 
	 * @param resource
	 * @return
	 */
	public static String getRevisionURI(IResource resource) {
		// Example: URI "/r/1" with revision "5" gives "/r/1?revision=5". The "?" is added even if
		// the URI already has a query.
		return resource.getUri() + "?revision=" + resource.getRevisionId(); //$NON-NLS-1$
	}

	private static boolean isGetOrHead(HttpServletRequest request) {
		Http.Method method = Http.Method.valueOf(request.getMethod());
		if (method == Http.Method.GET || method == Http.Method.HEAD) {
			return true;
		} else {
			return false;
		}
	}

	public static void setError(HttpServletResponse response, JfsHttpException e) throws IOException {
		// The content type is set before the error body is written.
		response.setContentType(e.getResponseContentType());
		Http.setError(response, e.getStatusCode(), e.getResponseContent());
	}

	public static void setETag(HttpServletResponse response, IResource item) {
		setETag(response, item, null);
	}

	public static void setETag(HttpServletResponse response, IResource item, String mappingsEtag) {
		response.setHeader("ETag", getCombinedETag(item, mappingsEtag)); //$NON-NLS-1$
	}

	public static void setLastModified(HttpServletResponse response, IResource item) {
		Http.setLastModified(response, item.getModified());
	}

	public static void setStandardHeaders(HttpServletResponse response, IResource resource) {
		setETag(response, resource);
		setLastModified(response, resource);
	}
	
	/**
	 * Handles the special case of <code>"*"</code>. In the special case, 
	 * <code>"*"</code> is added to the list of ETags and returned.
	 * <br>Otherwise, takes care of the general use-case of multiple ETags
	 * 
	 * @param header ETag field
	 * @return A list of ETags if >0 ETags were found or <b>NULL</b> if 0 ETags were found
	 * @throws IllegalArgumentException If the general case is being handled and the <code>header</code> was in an illegal format.
	 */
	private static List<String> splitETagHeader(String header) throws IllegalArgumentException {

		List<String> etags = new ArrayList<String>();
		if (header != null) {
			if (header.equals("*")) { //$NON-NLS-1$
				etags.add("*"); //$NON-NLS-1$
			} else if (header.matches("(\\\"[^\\\"]+\\\",?\\s*)+")) { //$NON-NLS-1$
				Pattern etagPattern = Pattern.compile("(\\\"[^\\\"]+\\\")"); //$NON-NLS-1$
				Matcher etagMatcher = etagPattern.matcher(header);
				while (etagMatcher.find()) {
					etags.add(etagMatcher.group());
				}
			} else {
				// Bad header format
				throw new IllegalArgumentException("Invalid value specified for etag, value: " + header); //$NON-NLS-1$
			}
		}
		// The pattern needs at least one tag, so null means only that the header was absent.
		return etags.size() > 0 ? etags : null;
	}

	private static String trimQuotes(String str) {

		// Only a surrounding pair of quotes is removed; anything else is returned unchanged.
		if (str.length() > 0 && str.charAt(0) == '"' && str.charAt(str.length() - 1) == '"') {
			str = str.substring(1, str.length() - 1);
		}
		return str;
	}

	public static Http.ValidationResponse validateConditionalHeaders(HttpServletRequest request, IResource resource, boolean someHeaderRequired)
			throws JfsHttpException {
		return validateConditionalHeaders(request, resource, someHeaderRequired, null);
	}

	/**
	 * Returns Valid or NotModified, or throws 400 for malformed or contradictory headers and 412
	 * for failed preconditions.
	 */
	public static Http.ValidationResponse validateConditionalHeaders(HttpServletRequest request, IResource resource, boolean someHeaderRequired,
			String mappingsEtag) throws JfsHttpException {
		
		String ifModified = request.getHeader("If-Modified-Since"); //$NON-NLS-1$
		String ifUnmodified = request.getHeader("If-Unmodified-Since"); //$NON-NLS-1$
		boolean isGetOrHead = isGetOrHead(request);

		List<String> ifMatchList = null;
		try {
			ifMatchList = splitETagHeader(request.getHeader("If-Match")); //$NON-NLS-1$
		} catch (IllegalArgumentException e1) {
			throw new HttpBadRequestException(Messages.getClientString("HttpResourceUtil.ETagForIfMatchNotLegallyFormed2"), e1); //$NON-NLS-1$
		}

		List<String> ifNoneMatchList = null;
		try {
			ifNoneMatchList = splitETagHeader(request.getHeader("If-None-Match")); //$NON-NLS-1$
		} catch (IllegalArgumentException e1) {
			throw new HttpBadRequestException(Messages.getClientString("HttpResourceUtil.ETagForIfNoneMatchNotLegallyFormed2"), e1); //$NON-NLS-1$
		}

		if (someHeaderRequired && ifMatchList == null && ifNoneMatchList == null && ifModified == null && ifUnmodified == null) {
			throw new HttpBadRequestException(Messages.getClientString("HttpResourceUtil.NoConditionnalHeaders2")); //$NON-NLS-1$
		}

		// List equality depends on order, so the same tags in a different order are not rejected.
		if (ifMatchList != null && ifNoneMatchList != null && ifMatchList.equals(ifNoneMatchList)) {
			throw new HttpBadRequestException(Messages.getClientString("HttpResourceUtil.ETagsForIfMatchAndIfNoneMatchMustNotBeEqual2")); //$NON-NLS-1$
		}

		// ******************
		// Validate item
		// ******************
		Http.ValidationResponse lastModValid = Http.ValidationResponse.Valid();
		// With no resource, only If-None-Match: * without If-Match is accepted.
		if (resource == null) {
			// The resource does not exist; only If-None-Match:* without If-Match is accepted
			if (ifMatchList == null && ifNoneMatchList != null && ifNoneMatchList.contains("*")) { //$NON-NLS-1$
				return lastModValid;
			} else {
				// The resource to which this ETag is being applied does not exist
				throw new HttpBadRequestException(Messages.getClientString("HttpResourceUtil.NoETagWasSpecified"));	 //$NON-NLS-1$
			}
		} else {
			// An existing resource to modify
			// *
			// * Handle if modified
			// *
			if ((ifModified != null || ifUnmodified != null)) {
				Date modified = null;
				try {
					// The modification time is formatted and parsed back so it has the same
					// precision as the header dates it is compared with.
					modified = DateFormatterUtil.parseTimeRFC822(DateFormatterUtil.formatTimeRFC822(resource.getModified()));
				} catch (ParseException e) {
					// The resource's modified date could not be round-tripped; log and continue
					String msg = "An error occurred while trying to get the modified date of a resource!"; //$NON-NLS-1$
					if(resource.getModified() == null) {
						msg += " resource.modified() was null!!"; //$NON-NLS-1$
					} else {
						msg += " resource.modified() = "+resource.getModified(); //$NON-NLS-1$
					}
					msg += " ParserException.getMessage() = " + e.getMessage(); //$NON-NLS-1$
					// A failed round trip is only logged and validation continues.
					System.err.println(msg);
				}

				Date ifModifiedDate = null;
				if (ifModified != null) {
					// The raw strings are compared as text, so one instant written two different
					// ways is not caught here.
					if (ifUnmodified != null && ifModified.equals(ifUnmodified)) {
						throw new HttpBadRequestException(Messages.getClientString("HttpResourceUtil.DatesForIfModifiedSinceAndIfUnmodifiedSinceMustNotBeEqual2")); //$NON-NLS-1$
					}
					try {
						ifModifiedDate = DateFormatterUtil.parseTimeRFC822(ifModified);
					} catch (ParseException e1) {
						throw new HttpBadRequestException(NLS.bind(Messages.getClientString("HttpResourceUtil.InvalidDateValueForIfModifiedSince1"), ifModified), e1); //$NON-NLS-1$
					}
				}

				Date ifUnmodifiedDate = null;
				if (ifUnmodified != null) {
					try {
						ifUnmodifiedDate = DateFormatterUtil.parseTimeRFC822(ifUnmodified);
					} catch (ParseException e) {
						throw new HttpBadRequestException(NLS.bind(Messages.getClientString("HttpResourceUtil.InvalidDateValueForIfUnmodifiedSince2"), ifUnmodified), e); //$NON-NLS-1$
					}
				}

				// A window that opens after it closes is rejected as a bad request.
				if (ifModifiedDate != null && ifUnmodifiedDate != null && ifModifiedDate.after(ifUnmodifiedDate)) {
					throw new HttpBadRequestException(Messages.getClientString("HttpResourceUtil.GreaterDateValueForIfModifiedSince2")); //$NON-NLS-1$
				}

				if (ifModified != null) {
					// For GET or HEAD, only a strictly later modification counts as changed; an
					// equal time gives NotModified.
					if (isGetOrHead(request)) {
						if (ifModifiedDate.before(modified)) {
							lastModValid = Http.ValidationResponse.Valid();
						} else {
							lastModValid = Http.ValidationResponse.NotModified();
						}
					} else {
						if (ifModifiedDate.before(modified) || ifModifiedDate.equals(modified)) {
							lastModValid = Http.ValidationResponse.NotModified();
						} else {
							throw new HttpPreconditionFailedException(Messages.getClientString("HttpResourceUtil.GreaterDateValueForIfModifiedSince3")); //$NON-NLS-1$
						}
					}
				}

				if (ifUnmodified != null) {
					// The boundary is inclusive. A pass here sets Valid only when
					// If-Modified-Since is absent, so that header's result is kept.
					if (ifUnmodifiedDate.after(modified) || ifUnmodifiedDate.equals(modified)) {
						if (ifModified == null) {
							// Only If-Unmodified-Since was given and it passed
							lastModValid = Http.ValidationResponse.Valid();
						}
					} else {
						throw new HttpPreconditionFailedException(NLS.bind(Messages.getClientString("HttpResourceUtil.LesserDateValueForIfUnmodifiedSince"), ifUnmodifiedDate, modified)); //$NON-NLS-1$
					}
				}
			}

			// ******************
			// Validate ETag
			// ******************
			// If no etags were set, the result of the date checks (if any) is returned.
			String eTag = null;
			if (ifMatchList != null || ifNoneMatchList != null) {
				// The combined form is the same one setETag sends, so a client echoing the header
				// value gets a match.
				eTag = getCombinedETag(resource, mappingsEtag);

				if (ifMatchList != null) {
					// "*" matches any existing resource.
					if (ifMatchList.contains(eTag) || ifMatchList.contains("*")) { //$NON-NLS-1$
						lastModValid = Http.ValidationResponse.NotModified();
					} else {
						throw new HttpPreconditionFailedException(NLS.bind(Messages.getClientString("HttpResourceUtil.InvalidIfMatch"), ifMatchList, eTag)); //$NON-NLS-1$
					}
				}

				if (ifNoneMatchList != null) {
					if (ifNoneMatchList.contains(eTag) || ifNoneMatchList.contains("*")) { //$NON-NLS-1$
						// For GET or HEAD a match returns at once, so the Valid assignment below
						// is skipped.
						if (isGetOrHead) {

							// * When date headers were given, their result decides the response;
							// * otherwise the resource is reported as not modified.

							if (ifModified == null && ifUnmodified == null) {
								return Http.ValidationResponse.NotModified();
							} else {
								// return the result of the date checks
								return lastModValid;
							}
						}
						throw new HttpPreconditionFailedException(NLS.bind(Messages.getClientString("HttpResourceUtil.InvalidIfNotMatch"), ifNoneMatchList, eTag)); //$NON-NLS-1$
					}
					// No If-None-Match hit sets Valid, replacing the If-Match and date results.
					lastModValid = Http.ValidationResponse.Valid();
				}
			}
			return lastModValid;
		}
	}
}
