package com.ibm.team.repository.common.transport;

import com.ibm.team.repository.common.ContentNotFound;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LoginFailureException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.PermissionNotGrantedException;
import com.ibm.team.repository.common.QueryExpiredException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.serialize.ISerializer2;
import com.ibm.team.repository.common.transport.internal.nls.Messages;
import com.ibm.team.repository.common.utils.DateUtils;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.LogFactory;

/**
 * Servlet-side static helpers built on HttpUtil for caching headers, etags, content negotiation,
 * status mapping and error responses. The caching settings are fixed when the class loads.
 */
public class ServerHttpUtil extends HttpUtil {

	private final static boolean _proxyCachingEnabled;
	private static int _maxageDefault;

	static {
		// Read once when the class loads, so later changes to these properties are not seen here.
		RepositoryServiceProperties props = RepositoryServiceProperties.INSTANCE;
		
		_proxyCachingEnabled = props.getBooleanProperty("com.ibm.team.repository.service.internal.enableProxyCaching");
		
		// -1 when the property is absent.
		_maxageDefault = props.getIntegerProperty("com.ibm.team.repository.service.internal.proxyCaching.maxage.default", -1);
	}
	
	/**
	 * Convenience value
	 * 
	 * @return true if the build-in proxy caching support is enabled and false otherwise
	 */
	public static boolean proxyCachingEnabled() {
		return _proxyCachingEnabled;
	}
	
	/**
	 * Convenience value
	 * 
	 * @return the default max-age for caching headers
	 */
	public static int maxAgeDefault() {
		return _maxageDefault;
	}
	
	/**
	 * Set the response headers for caching using the built-in proxy support.
	 * 
	 * @param response must not be null
	 * @param item must not be null
	 */
	public static void setCacheResponseHeaders(HttpServletResponse response, IItem item) {
		setCacheResponseHeaders(response, item, false);
	}
	
	/**
	 * As {@link #setCacheResponseHeaders(HttpServletResponse, IItem)} but allows the caller to instruct
	 * that the resource never expires which is typically done for immutable resources.
	 * 
	 * @param response must not be null
	 * @param item must not be null
	 * @param neverExpires
	 */
	public static void setCacheResponseHeaders(HttpServletResponse response, IItem item, boolean neverExpires) {
		
		if (response == null) { throw new IllegalArgumentException("response must not be null"); }
		if (item == null) { throw new IllegalArgumentException("item must not be null"); }

		setETagHeader(response, TransportUtil.eTagFor(item));
		
		setLastModified(response, item);
		
		String cacheValue = null;
		if (neverExpires) {
			cacheValue = neverExpiresCacheControlValue();
		} else {
			cacheValue = cacheControlValue(item.getItemType());
		}
		
		// An empty configured value leaves any Cache-Control header already on the response
		// untouched.
		if (cacheValue != null && cacheValue.length() != 0) {
			response.setHeader("Cache-Control", cacheValue);
		}
	}
	
	public static void setCacheResponseHeaders(HttpServletResponse response, IVirtual item) {
		if (response == null) { throw new IllegalArgumentException("response must not be null"); }
		if (item == null) { throw new IllegalArgumentException("item must not be null"); }

		// Unlike the IItem variant, no Last-Modified header is set and there is no never-expires
		// option.
		setETagHeader(response, item.getEtag());
		
		String cacheValue = cacheControlValue(item.getVirtualType());
		if (cacheValue != null && cacheValue.length() != 0) {
			response.setHeader("Cache-Control", cacheValue);
		}
	}
	
	public static void setLastModified(HttpServletResponse response, IItem item) {
		
		if (response == null) { throw new IllegalArgumentException("response must not be null"); }
		if (item == null) { throw new IllegalArgumentException("item must not be null"); }
		
		response.setHeader("Last-Modified", DateUtils.formatTimeRFC822(item.modified()));
	}
	
	public static void setETagHeader(HttpServletResponse response, String etag) {
		if (response == null) { throw new IllegalArgumentException("response must not be null"); }
		// A null etag leaves any existing ETag header in place.
		if (etag == null) { return; }
		
		// Stripping before re-quoting keeps an already quoted etag from being quoted twice: "abc"
		// and "\"abc\"" both give the header "\"abc\"". A bare pair of quotes comes back null and
		// is written as an empty quoted etag.
		etag = stripQuotes(etag);
		if (etag == null) { etag = new String(); }
		
		response.setHeader("ETag", String.format("\"%s\"", etag));
		
	}
	
	/**
	 * Instruct caches to keep the response for a long period, typically used for immutable items.
	 * 
	 * @param response must not be null
	 */
	public static void cacheNeverExpires(HttpServletResponse response) {
		if (response == null) { throw new IllegalArgumentException("response must not be null"); }
		cacheNeverExpires(response, false);
	}
	
	/**
	 * Instruct caches to keep the response for a long period, typically used for immutable items.
	 * 
	 * @param response must not be null
	 * @param cachePrivate true to mark the response as private instead of public
	 */
	public static void cacheNeverExpires(HttpServletResponse response, boolean cachePrivate) {
		if (response == null) { throw new IllegalArgumentException("response must not be null"); }
		
		response.setHeader("Cache-Control", neverExpiresCacheControlValue(cachePrivate));
	}

	/**
	 * Instruct the client not to cache the resource.
	 * 
	 * @param response
	 */
	public static void noCache(HttpServletResponse response) {
		// setHeader replaces any Cache-Control already set, including one written by
		// setCacheResponseHeaders.
		response.setHeader("Cache-Control", "no-cache");
	}
	
	/**
	 * Instruct the client that the resource may only be cached privately and not for other users. 
	 * 
	 * @param response
	 */
	public static void privateCache(HttpServletResponse response) {
		response.setHeader("Cache-Control", "private");
	}
	
	
	private static String cacheControlValue(IType type) {
		if (type == null) { throw new IllegalArgumentException("item must not be null"); }
		
		// A configured property, even an empty one, replaces the computed value. An empty value
		// leads callers to set no Cache-Control at all.
		String result = cacheControlProperty(type);
		if (result != null) { return result; }

		// Example: with a default max-age of 600 this gives "public, proxy-revalidate,
		// s-maxage=600".
		result = String.format("%s, %s, %s=%d", "public", "proxy-revalidate", "s-maxage", _maxageDefault);		
		
		return result;
	}
	
	
	public static String neverExpiresCacheControlValue() {
		
		return neverExpiresCacheControlValue(false);
	}
	
	public static String neverExpiresCacheControlValue(boolean cachePrivate) {
		
		String result;

		// 360 days in seconds: 360 * 86,400 = 31,104,000, well within int range. The result is
		// "public, proxy-revalidate, s-maxage=31104000", or the same starting with "private" when
		// cachePrivate is set.
		final int threeHundredSixtyDays  = 360 * 24 * 60 * 60; 
				
		result = String.format("%s, %s, %s=%d",
			cachePrivate ?  "private" : "public", 
			"proxy-revalidate",
			"s-maxage", 
			threeHundredSixtyDays);		
		
		return result;
	}
	
	/**
	 * Return the external property value that can be used to default the Cache-Control header for a 
	 * specific item, or null if no value was specified. The type parameter <code>type</code>
	 * is used to search for the external property value using the following order:  <br>
	 * <ul>
     * <li>com.ibm.team.repository.service.internal.cache-control.&lt;the value returned by ItemUtil.typeToName() for
     *     <code>type</code>&gt;
     * <li>com.ibm.team.repository.service.internal.cache-control.&lt;the value returned by IType.getName()&gt;
	 * <li>com.ibm.team.repository.service.internal.cache-control.default
	 * </ul>
	 * <br>
	 * The first property key encountered that has an external value is used to default the value of the HTTP 
	 * response Cache-Control.
	 * 
	 * @param type must not be <code>null</code>.
	 * @return the default external property value for <code>type</code> or null if
	 * no value was defined.
	 */
	private static String cacheControlProperty(IType type) {
		if (type == null) { throw new IllegalArgumentException("type must not be null"); }

		String result;
		String prop;
		
		// Keys are tried from most to least specific, and the first non-null value wins, even an
		// empty string.
		prop = "com.ibm.team.repository.service.internal.cache-control." + ItemUtil.typeToName(type);
		result = RepositoryServiceProperties.INSTANCE.getProperty(prop);
		if (result != null) { return result; } 

		prop = "com.ibm.team.repository.service.internal.cache-control." + type.getName();
		result = RepositoryServiceProperties.INSTANCE.getProperty(prop);
		if (result != null) { return result; } 
		
		// Get the default value as defined using the external properties
		prop = "com.ibm.team.repository.service.internal.cache-control.default";
		result = RepositoryServiceProperties.INSTANCE.getProperty(prop);
		if (result != null) { return result; } 		
		
		return null;
	}
	
	/**
	 * Return the Cache-Control header value for the provide period of time
	 * @param maxage the number of seconds the client should cache the result, or
	 * -1 if the result should not be cached by the client.
	 * @return the header value, or null if <code>maxage</code> is -1
	 */
	public static String cacheControlHeaderValue(int maxage) {
		if (maxage == -1) { return null; }
		
		String defaultValue = String.format("%s, %s, %s=%d", "public", "proxy-revalidate", "s-maxage", maxage);
		
		// A configured default Cache-Control property takes precedence over maxage. The computed
		// value is used only when that property is absent.
		String result = RepositoryServiceProperties.INSTANCE.getProperty(
				"com.ibm.team.repository.service.internal.cache-control.default",
				defaultValue
				);
		
		return result;
	}
	
	/**
	 * @param handle identifies the result item. If null, then false is returned.
	 * @param etag may be null 
	 * @return true if the etag matches the etag for <code>handle<code>. For an etag to match it must be
	 * lexicly equal to the etag for <code>handle</code>.  
	 */
	public static boolean eTagsMatch(IItemHandle handle, String etag) {
		if ((handle == null) || (etag == null)) { return false; }
		// Both sides are stripped, so quoted and unquoted forms of the same etag match.
		return eTagsMatch(stripQuotes(TransportUtil.eTagFor(handle)), stripQuotes(etag));
	}

	/**
	 * Compare two etags for equality. The etags must match exactly, and neither can be null. 
	 * If <code>lhs</code> or <code>rhs</code> is null then false is returned.
	 * 
	 * @param lhs
	 * @param rhs
	 * @return true if etags exactly match
	 */
	public static boolean eTagsMatch(String lhs, String rhs) {
		if (lhs == null) { return false; }
		if (rhs == null) { return false; }
		
		// Exact, case-sensitive comparison of the already stripped values.
		return lhs.equals(rhs);
	}
	
	/**
	 * Compare the etag in the HTTP header <code>request.etagHeader</code> provided to a transformed server-side etag 
	 * <code>serverEtag</code>. The <code>sever-etag</code> will be stripped of quotes before being compared to the etag
	 * from the <code>request</code>.
	 * 
	 * @param request provides the etag header from the client
	 * @param etagHeader indicates which etag header to use from <code>request</code>
	 * @param serverEtag server-side etag to be compared with the etag from the <code>request</code>. 
	 * @return true if a match
	 */
	public static boolean eTagsMatch(HttpServletRequest request, String etagHeader, String serverEtag) {
		// getETag has already stripped the client value. A missing header yields null and
		// therefore no match.
		return eTagsMatch(getETag(request, etagHeader), stripQuotes(serverEtag));
	}
	
	/**
	 * @param request provides access to the HTTP headers
	 * @param etagHeader indicates which etag header to retrieve from <code>request</code>
	 * @return the etag as returned by the client, otherwise null 
	 */
	public static String getETag(HttpServletRequest request, String etagHeader) {
		// Etag headers are quoted, so the quotes are stripped
		String etag = request.getHeader(etagHeader);	
		return stripQuotes(etag);
	}

	/**
	 * Removes one surrounding pair of double quotes. "\"abc\"" becomes "abc", an unquoted value is
	 * returned as is, and a bare pair of quotes becomes null rather than an empty string.
	 */
	private static String stripQuotes(String value) {
		if (value == null) { return null; }
		
		if ((value.startsWith("\"")) && (value.endsWith("\""))) {
			if (value.length() == 2) { return null; }
			value = value.substring(1, value.length() - 1);
		}
		
		return value;
	}
	
	
	/**
	 * @param e may be null
	 * @return the HTTP status code that matches the exception <code>e</code>.
	 */
	public static int toHttpStatusCode(TeamRepositoryException e) {
		// A null e matches none of the checks below and yields 400.
		int statCode = 400; // catch all codes - bad request
		
		if (e instanceof ContentNotFound) {			
			statCode = 404;
		} else if (e instanceof InternalRepositoryException) {
			statCode = 500;
		} else if (e instanceof ItemNotFoundException) {
			statCode = 404;
		} else if (e instanceof LoginFailureException) {
			statCode = 401;	
		} else if (e instanceof NotLoggedInException) {
			statCode = 401; // cause the client to login
		} else if (e instanceof PermissionDeniedException) {
			statCode = 401;
		} else if (e instanceof PermissionNotGrantedException) {
			statCode = 401;
		} else if (e instanceof QueryExpiredException) {
			statCode = 410;
		} else if (e instanceof StaleDataException) {
			statCode = 409;
		}

		return statCode; 
	}

	/**
	 * @param e must not be null
	 * @return the HTTP status code that matches the exception <code>e</code>.
	 */
	public static int toHttpStatusCode(Throwable e) {
		
		if (e instanceof TeamRepositoryException) {
			return toHttpStatusCode((TeamRepositoryException) e);
		}
		
		// Use the wrapped exception, if any
		Throwable cause = e.getCause();
		// Only one level of cause is examined. A TeamRepositoryException found as the cause is not
		// passed to the overload above, so it goes through the checks below instead.
		if (cause != null) { e = cause; }
		

		int statCode = 500; // catch all codes - server error
		if (e instanceof UnsupportedOperationException) {
			statCode = 501;
		} else if (e instanceof IllegalArgumentException) {
			statCode = 400;			
		} else if (e instanceof URISyntaxException) {
			statCode = 400;			
		} else if (e instanceof UnacceptableMediaException) {
			statCode = 406;
		} else if (e instanceof BadRequestException) {
			statCode = 400;
		}

		return statCode; 
	}
	
	/**
	 * Creates a copy of <code>exception</code>.
	 * <p>
	 * The copy is made up by first searching for a constructor accepting <code>String</code> and
	 * <code>Throwable</code> and if found then it is invoked using <code>msg</code> and the cause of
	 * <code>exception</code>. If a constructor could not be found then a search is made for a single argument
	 * constructor that accepts <code>String</code>. If found it is invoked using
	 * the parameter <code>msg</code>.
	 * 
	 * <br>
	 * <br>
	 * Note: The returned exception is created with the same stack trace.
	 * <br>
	 * 
	 * @param exception must not be null.
	 * @param msg may be null
	 * @return a copy of <code>exception</code> with its message set to <code>msg</code>, or
	 * <code>exception</code> itself if no copy could be made.
	 */	
	public static Exception cloneException(Exception exception, String msg) {
		
		if (exception == null) { throw new IllegalArgumentException("exception must not be null"); }
		if (msg == null) { msg = new String(); }
		
		Class exceptionClass = exception.getClass();

		Constructor exceptionConstructor = null;
		Object[] exceptionArgs = null;
		
		// Search for a two argument constructor first
		try {
			// getConstructor finds only public constructors. The copy receives the original's
			// cause rather than the original itself, so the cause chain keeps the same length.
			exceptionConstructor = exceptionClass.getConstructor(new Class[] { String.class, Throwable.class });
			exceptionArgs = new Object[] { (Object) msg, exception.getCause() };
		} catch (NoSuchMethodException e) {}
		
		// Now search for single-arg strings
		if (exceptionConstructor == null) {
			try {
				// No cause is passed here, so the copy carries only msg.
				exceptionConstructor = exceptionClass.getConstructor(new Class[] { String.class });
				exceptionArgs = new Object[] { msg };
			} catch (NoSuchMethodException e) {}
		}
		
		// When neither public constructor shape exists, the original is returned unchanged, so
		// callers cannot assume they got a new instance.
		if (exceptionConstructor == null) { 
			return exception; 
		}
		
		Exception throwable = null;
		try {
			
			throwable = (Exception) exceptionConstructor.newInstance(exceptionArgs);
			// Copying the stack trace makes the copy report the original throw site rather than
			// this method.
			throwable.setStackTrace(exception.getStackTrace());
			
		}	catch (IllegalArgumentException  e) {
			// this should never occur
			return exception;
		}	catch (InstantiationException e) {
			// this should never occur
			return exception;
		}	catch (IllegalAccessException e) {
			// this should never occur
			return exception;
		}	catch (InvocationTargetException e) {
			// this should never occur
			return exception;
		}
		
		return throwable;
	}
	
	/**
	 * @param request identifies the headers to search for content type information, must not be null
	 * @return the requested representation by the client by searching the {_mediaType} query parameter and if not found
	 * the <code>Accept</code> request header. If no <code>Accept</code> header is present ANY is returned.
	 * 
	 * @throws IllegalArgumentException if request is null
	 */
	public static HttpUtil.MediaType getRequestedRepresentation(HttpServletRequest request) {
		
		if (request == null) { throw new IllegalArgumentException("request must not be null"); }
		
		// The ability to override content type and charset via query parameters enables browser access to 
		// tag based resources for testing
		Map<String, String[]> queryParms = (Map<String, String[]>) request.getParameterMap();
		if (queryParms != null) {
			// Get the requested MIME types
			String[] headers = queryParms.get("_mediaType");
			// Only the first _mediaType value is read, split on whitespace. If it names no known
			// type, the Accept header decides instead.
			if ((headers != null) && headers.length != 0) {
				StringTokenizer st = new StringTokenizer(headers[0]);
				MediaType mtype = getMediaType(st);
				if (mtype != MediaType.UNKNOWN) {
					return mtype;
				}
			}
		}

		Enumeration headers = request.getHeaders("Accept");
		if (!headers.hasMoreElements()) {
			return MediaType.ANY;
		} else {
			return getMediaType(headers);
		}
	}

	
	public static MediaType getEntityContentType(HttpServletRequest request) {
		if (request == null) { throw new IllegalArgumentException("request must not be null");	}
		
		Enumeration headers = request.getHeaders("Content-Type"); 
		if (!headers.hasMoreElements()) { return MediaType.ANY; }

		return getMediaType(headers);
	}
	
	/**
	 * Set the content type for the response
	 * @param mType representation type to return in the response. Must not be null.
	 * @param charSet character set encoding to use in the response. Must not be null.
	 * @param response must not be null.
	 * @throws IOException
	 * @throws IllegalArgumentException if <code>mType</code>, <code>charSet</code> or <code>response</code> is null.
	 */
	public static void setContentType(MediaType mimeType, 
			CharsetEncoding charset, 
			HttpServletResponse response) 
		throws IOException {

		if (mimeType == null) { throw new IllegalArgumentException("mType must not be null"); }
		if (charset == null) { throw new IllegalArgumentException("charSet must not be null"); }
		if (response == null) { throw new IllegalArgumentException("response must not be null"); }
		if (mimeType == MediaType.UNKNOWN) { 			
			throw new UnacceptableMediaException(
					Messages.getServerString("ServerHttpUtil.UnsupportedMediaTypeSpecifiedInRequest")); 
		}
		
		String contentType = HttpUtil.contentTypeHeader(mimeType.toString(), charset.toString());
		response.setContentType(contentType);		
	}
	
	/**
	 * Sets the content type for the response based on the request parameters and headers as follows:
	 * <ul>
	 * <li> if {_asText}
	 * 		<br>
	 * 		then set the content type to text regardless of the actual returned type
	 * </li>
	 * <li> if the {_mediaType} query parameter is specified then the value is used
	 * </li>
	 * <li> otherwise determine the content type by searching the <code>Accept</code> request headers
	 * </li>
	 * </ul>
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public static void setContentType(
			HttpServletRequest request,
			HttpServletResponse response
			) throws IOException {
		
		setContentType(request, response, null);
	}
	
	/**
	 * As {@link #setContentType(HttpServletRequest, HttpServletResponse)}, except that if the content type
	 * can't be determined from the request then the default content type is used.
	 * 
	 * @param request
	 * @param response
	 * @param defaultMediaType the mime type to used if the content type isn't otherwise obvious from the request.
	 * If null, and content type is not otherwise obvious from the request then an
	 * UnacceptableMediaException is thrown.
	 * 
	 * @throws IOException
	 * @throws UnacceptableMediaException
	 */ 
	public static void setContentType(
			HttpServletRequest request,
			HttpServletResponse response,
			MediaType defaultMediaType
			) throws IOException {
		
		MediaType mimeType = null;

		// Force text/plain when requested
		Map<String, String[]> queryParms = (Map<String, String[]>) request.getParameterMap();
		if (queryParms != null) {
			String headers[] = queryParms.get("_asText");
			// _asText only has to be present. Its value is ignored, and the Accept header is not
			// consulted.
			if ((headers != null) && (headers.length != 0)) {
				mimeType = MediaType.TEXT_PLAIN;
			}
		}
		
		if (mimeType == null) {

			mimeType = getRequestedRepresentation(request);
			// getRequestedRepresentation returns ANY when no Accept header is sent. The default
			// therefore applies only when the client sent types and none of them is known.
			if (mimeType == MediaType.UNKNOWN) {
				if ((defaultMediaType == null) || (defaultMediaType == MediaType.UNKNOWN)) {
					throw new UnacceptableMediaException(
							Messages.getServerString("ServerHttpUtil.UnsupportedMediaTypeSpecifiedInRequest")); 
				}
				mimeType = defaultMediaType;
			}
		}
		
		CharsetEncoding charset = getCharset(request);
		setContentType(mimeType, charset, response);
	}
	
	/**
	 * Determines the content type requested by the client using the header values referenced by the
	 * arguments. If more than one content type is referenced within the headers then the best choice
	 * is returned using the following choices in  following order:
	 * <ol>
	 * <br><li>MediaType.JSON
	 * <br><li>MediaType.APP
	 * <br><li>MediaType.XML
	 * <br><li>MediaType.TEXT
	 * <br><li>MediaType.TEXT_PLAIN
	 * <br><li>MediaType.ANY</li>
	 * </ol>
	 * 
	 * If none of these content types is referenced within the headers then MediaType.UNKNOWN is returned.
	 * 
	 * @param headers  identifies the headers to search for content type information, must not be null
	 * or empty.
	 * @return the MediaType or MediaType.UNKNOWN
	 * @throws IllegalArgumentException if headers is null or empty
	 */
	public static MediaType getMediaType(Enumeration headers) {
		
		if (headers == null) { throw new IllegalArgumentException("headers must not be null"); }
		if (!headers.hasMoreElements()) { throw new IllegalArgumentException("headers must not be empty"); }
		
		// Flags collect every type seen across all headers. The result is then chosen by the fixed
		// precedence below, JSON first, whatever order the client listed the types in.
		boolean isJson = false;
		boolean isApp = false;
		boolean isXml   = false;
		boolean isText  = false;
		boolean isTextPlain = false;
		boolean isAny  = false;

		// Values are matched by prefix, so trailing text such as parameters does not block a
		// match. Each value sets only the first flag it matches, so the order of these checks
		// matters when one type string is a prefix of another.
		while (headers.hasMoreElements()) {

			String header = (String) headers.nextElement();
			List<String> values = splitHashRuleHeader(header);

			for(String value : values) {
				if (value.startsWith(HttpUtil.MediaType.JSON.toString())) {
					isJson = true;
				} else if (value.startsWith(HttpUtil.MediaType.APP.toString())) {
					isApp = true;
				} else if (value.startsWith(HttpUtil.MediaType.XML.toString())) {
					isXml = true;
				} else if (value.startsWith(HttpUtil.MediaType.TEXT.toString())) {
					isText = true;	
				} else if (value.startsWith(HttpUtil.MediaType.TEXT_PLAIN.toString())) {
					isTextPlain = true;	
				} else if (value.startsWith(HttpUtil.MediaType.ANY.toString())) {
					isAny = true;
				}
			}
		}
		
		// Send back the "most likely" representation
		if (isJson) { return MediaType.JSON; }
		if (isApp) { return MediaType.APP; }
		if (isXml) { return MediaType.XML; }		
		if (isText) { return MediaType.TEXT; }		
		if (isTextPlain) { return MediaType.TEXT_PLAIN; }
		if (isAny) { return MediaType.ANY; }
		
		return MediaType.UNKNOWN;
	}
	
	/**
	 * Searches the headers of the request for acceptable encoding types, and if found
	 * returns the 'best'. If not found UTF-8 is returned. The result will never be  
	 * {@link com.ibm.team.repository.common.transport.HttpUtil.CharsetEncoding#ANY}
	 * 
	 * @param request must not be null.
	 * @return the charset encoding, ANY is replaced by UTF8
	 */
	public static CharsetEncoding getCharset(HttpServletRequest request) {
		if (request == null) { throw new IllegalArgumentException("request must not be null"); }

		// The ability to override content type and charset via query parameters enables browser access to 
		// tag based resources for testing
		Map<String, String[]> queryParms = (Map<String, String[]>) request.getParameterMap();
		if (queryParms != null) {
			// Get the requested character encoding
			String[] headers = queryParms.get("_charEncoding");
			// Only the first _charEncoding value is read, split on whitespace. Unlike _mediaType,
			// an unrecognised value here does not fall back to Accept-Charset; it yields ISO8859.
			if ((headers != null) && headers.length != 0) {
				StringTokenizer st = new StringTokenizer(headers[0]);
				CharsetEncoding encoding = getBestEncoding(st);
				// Callers are promised a concrete encoding, so ANY becomes UTF8.
				if (encoding == CharsetEncoding.ANY) { encoding = CharsetEncoding.UTF8; }
				return encoding;
			}
		}

		Enumeration headers = request.getHeaders("Accept-Charset");
		// No Accept-Charset header at all means UTF8.
		if (!headers.hasMoreElements()) return CharsetEncoding.UTF8;

		CharsetEncoding encoding = getBestEncoding(headers);
		if (encoding == CharsetEncoding.ANY) { encoding = CharsetEncoding.UTF8; }
		return encoding;
	}
	
	/**
	 * The stream to write a response body to, gzip-compressed when the request accepts it, as
	 * {@link net.galbenia.ajax.internal.util.ServletUtil#negotiateOutputStream(HttpServletRequest, HttpServletResponse)}
	 * gives it. The caller closes it, which finishes a compressed body.
	 */
	public static OutputStream negotiateOutputStream(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		return net.galbenia.ajax.internal.util.ServletUtil.negotiateOutputStream(request, response);
	}

	/**
	 * Searches the request headers for the character encoding.
	 * 
	 * @param request must not be null.
	 * @return encoding or null if no encoding was found. 
	 */
	public static String getContentEncoding(HttpServletRequest request) {
		if (request == null) { throw new IllegalArgumentException("request must not be null"); }
		
		return getContentEncoding(request.getHeader("Content-Type"));
	}

	/**
	 * Reads the character encoding from the value of a Content-Type header.
	 * 
	 * @param header the header's value, or null
	 * @return encoding or null if no encoding was found. 
	 */
	public static String getContentEncoding(String header) {
		if (header == null) { return null; } // no args
 
		// Search for the 'charset=' header parameter
		int ndx = header.indexOf("charset=");
		if (ndx == -1) { return null; } // no charset
		 
		// Nothing follows 'charset='
		int encodingNdx = ndx + "charset".length() + 1;
		if (encodingNdx == header.length()) { return null; }
		
		return header.substring(encodingNdx);
	}
	
	/**
	 * Serialize the error identified by the exception <code>ex</code> into an error response via
	 * the HttpServletResponse <code>response<code>.
	 * <p>
	 * The caller should not use <code>response</code> to write to the the output stream after
	 * this method has been called.
	 *  
	 * @param repoUri resolves relative URIs, must not be null
	 * @param throwable the exception to write as an error response
	 * @param request the client's request
	 * @param response the response to write
	 * @throws IOException
	 */
	public static void serializeError(
			HttpServletRequest request,
			HttpServletResponse response,
			String repoUri,
			Throwable throwable
			) throws IOException {
		serializeError(request, response, repoUri, throwable, null);
	}
	
	
	/**
	 * Serialize the error identified by the exception <code>ex</code> into an error response via
	 * the HttpServletResponse <code>response<code>.
	 * <p>
	 * The caller should not use <code>response</code> to write to the the output stream after
	 * this method has been called.
	 *  
	 * @param repoUri resolves relative URIs, may not be null
	 * @param status the specific status to set in the response
	 * @param msg for the exception report
	 * @param request the client's request
	 * @param response the response to write
	 * @throws IOException
	 */
	public static void serializeError(
			HttpServletRequest request,
			HttpServletResponse response,
			String repoUri,
			int status,
			String msg
			
			) throws IOException  {
		
		serializeError(request, response, repoUri, new Exception(msg), status);
	}
	
	
	/**
	 * Serialize the error identified by the exception <code>ex</code> into an error response via
	 * the HttpServletResponse <code>response<code>.
	 * <p>
	 * This method handles the special-case of a broken connection (a SocketException in the cause chain)
	 * that can occur if a client severs their connection instead of normally completing a transaction. This
	 * exception is ignored and no logging or error status is sent. 
	 * <p>
	 * The caller should not use <code>response</code> to write to the the output stream after
	 * this method has been called.
	 *  
	 * @param repoUri resolves relative URIs, may not be null
	 * @param status if not null then this status is set in the response, otherwise the
	 * status ultimately obtained from the exception is reported.
	 * @param ex the exception to write as an error response
	 * @param request the client's request
	 * @param response the response to write
	 * @throws IOException
	 */
	public static void serializeError(
			HttpServletRequest request,
			HttpServletResponse response,
			String repoUri,
			Throwable ex,
			Integer status
			
			) throws IOException  {		
		
		if (request == null) { throw new IllegalArgumentException("request must not be null"); }
		if (response == null) { throw new IllegalArgumentException("response must not be null"); }
		if (repoUri == null) { throw new IllegalArgumentException("repoUri must not be null"); }
		if (ex == null) { throw new IllegalArgumentException("ex must not be null"); }

		// Fall back to text if the MIME request can't be satisfied
		setContentType(request, response, MediaType.TEXT_PLAIN) ;
		
		// setContentType above used TEXT_PLAIN only as a fallback, so an unrecognised Accept
		// header does not throw. The client's own choice is read again here to pick the
		// serializer.
		MediaType mimeType = getRequestedRepresentation(request);
		CharsetEncoding charset = getCharset(request);
		// An explicit status wins over the one mapped from the exception. The same code goes into
		// both the response status and the serialized body.
		Integer errorCode = (status != null) ? status : Integer.valueOf(toHttpStatusCode(ex));

		response.setStatus(errorCode);
		OutputStream oStream = new BufferedOutputStream(response.getOutputStream());
		
		try {
			
			// JSON, simple text and ANY are all serialized as JSON
			if ((mimeType == MediaType.JSON) || (mimeType == MediaType.TEXT_PLAIN)
					|| (mimeType == MediaType.ANY)) {
				// For an ANY request the content type set above would stay ANY, so it is replaced
				// by JSON. TEXT_PLAIN keeps its text/plain content type even though the body is
				// still JSON.
				if (mimeType == MediaType.ANY) {
					setContentType(MediaType.JSON, charset, response);
				}
				mimeType = MediaType.JSON;
			}

			boolean prettyPrint = prettyPrintRequested(request);			
			ISerializer2 serializer = ISerializer2.FACTORY.newInstance(mimeType, repoUri, prettyPrint, null);
			Writer writer = createWriter(oStream, charset);
			serializer.serializeException(ex, errorCode, writer);
			writer.close();
		} catch (Throwable e1) {

			boolean wasCausedBySocketException = false;
			
			// be aware of exceptions that are caused by a client severing their connection
			Throwable top = e1;
			// Walk the whole cause chain, not just the top exception, because a severed client
			// connection usually arrives wrapped. top keeps the original exception so the log
			// entry shows it. When a SocketException is found, nothing is logged and no error is
			// sent.
			while (e1 != null) {

				if (e1 instanceof SocketException) {
					wasCausedBySocketException = true;
					break;
				}
				
				e1 = e1.getCause();
			}
			
			if (!wasCausedBySocketException) {
				
				// UnsupportedOperationException is not logged
				if (!(top instanceof UnsupportedOperationException)) {
					LogFactory.getLog(ServerHttpUtil.class).warn(
							Messages.getServerString("ServerHttpUtil.ExceptionMarshallingError"), 
							top);				
				}				
								
				// Once the response is committed, the status and headers have already been sent
				// and sendError cannot be used, so the partial body stands.
				if (!response.isCommitted()) {
					response.sendError(errorCode.intValue(), ex.getMessage());	
				}
			}
		}
		
		oStream.flush();
		oStream.close();
		response.flushBuffer();
	}

	/**
	 * Answers the request with an error status and message (the container writes its error page),
	 * unless the response is already committed: then the status line has gone out, and the
	 * partial body stands.
	 */
	public static void sendError(HttpServletResponse response, int status, String message) throws IOException {
		if (!response.isCommitted()) {
			response.sendError(status, message);
		}
	}

	/**
	 * Answers the request with an error status, unless the response is already committed.
	 */
	public static void sendError(HttpServletResponse response, int status) throws IOException {
		if (!response.isCommitted()) {
			response.sendError(status);
		}
	}

	public static boolean prettyPrintRequested(HttpServletRequest request) {
		if (request == null) { throw new IllegalArgumentException("request must not be null"); }

		boolean prettyPrint = false;
			
		Map<String, String[]> queryParms = (Map<String, String[]>) request.getParameterMap();
		if (queryParms != null && !queryParms.isEmpty()) {
			String qValues[];

			qValues= queryParms.get("_prettyPrint");
			// Presence alone turns pretty printing on; a value such as "false" still enables it.
			if (qValues != null) {
				prettyPrint = true;
			}
		}
		return prettyPrint;
	}

	/* Return ANY if specified, otherwise UTF8 if specified, otherwise ISO-8859-1
	 */
	private static CharsetEncoding getBestEncoding(Enumeration<Object> headers) {
		// Matching is a case-insensitive prefix test, so a value in other letter case or with
		// trailing parameters still counts. ANY beats UTF8; any other value, or none at all, gives
		// ISO8859.
		boolean isUtf8 = false;
		boolean isAny  = false;

		String utf8 = CharsetEncoding.UTF8.toString(); 
		String any  = CharsetEncoding.ANY.toString();
		
		while (headers.hasMoreElements()) {
			
			String header = (String) headers.nextElement();
			List<String> values = splitHashRuleHeader(header);
			
			for(String value : values) {

				if (value.regionMatches(true, 0, utf8, 0, utf8.length())) {
					isUtf8 = true;
				} else if (value.regionMatches(true, 0, any, 0, any.length())) {
					isAny = true;
				}
			}
		}		
		
		if (isAny) { return CharsetEncoding.ANY; }
		if (isUtf8) { return CharsetEncoding.UTF8; }
		return CharsetEncoding.ISO8859;
	}
	
}
