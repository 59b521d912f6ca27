package com.ibm.team.workitem.service.internal.util;

import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.transport.TransportUtil;
import com.ibm.team.workitem.common.model.IAttachment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Static helpers for servlet responses: Content-Disposition values, URL and entity encoding,
 * conditional GET checks on Last-Modified and ETag, and media type query parameters.
 */
public class HttpUtils {

    public static final String PARAM_METHOD_OVERRIDE = "_method";
    public static final String SELECTOR = "_selector";
    public static final String USER_AGENT = "user-agent";
    
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String PATCH = "PATCH";
	public static final String GET = "GET";
	public static final String DELETE = "DELETE";

    public static final String CONTENT_DISPOSITION = "Content-Disposition";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_LENGTH = "Content-Length";

    
	public static enum ContentDisposition {
		ATTACHMENT("attachment"), INLINE("inline");

		private final String type;

		private ContentDisposition(String cd) {
			this.type = cd;
		}

		@Override
		public String toString() {
			return type;
		}
	}


    /**
     * Returns the shared unmodifiable map, so callers cannot add or remove entries.
     */
    public static final Map<String, String> getEntityEncodingMap() {
		return ENTITY_ENCODING_CONSTANTS;
	}

	public static String createContentDisposition(ContentDisposition disposition, String fileName) {
		String encoded = urlEncode(fileName);
		// Uses the extended filename* form with UTF-8 percent-encoding, so any name survives. For
		// example "a b.txt" gives "attachment; filename*=utf-8''a%20b.txt".
		return String.format("%s; filename*=utf-8''%s", disposition.type, encoded); //$NON-NLS-1$
	}

    public static String createContentDispositionForAttachment(IAttachment attachment) {
        return createContentDispositionForAttachment(attachment.getName());
    }

    public static String createContentDispositionForAttachment(String fileName) {
        return createContentDisposition(ContentDisposition.ATTACHMENT, fileName);
    }

    /**
     * Creates the attachment header; with the simple header form the attachment id
     * serves as ASCII fallback name.
     */
	public static String createContentDispositionForAttachment(IAttachment attachment, boolean useSimpleHeader) {
		return createContentDispositionForAttachment(attachment.getName(), String.valueOf(attachment.getId()), useSimpleHeader);
	}

    public static String createContentDispositionForAttachment(String fileName, String asciiFallbackName, boolean useSimpleHeader) {
        
        // Encodes before the semicolon replacement below, so the same replacement has to be
        // applied to both strings to keep them comparable.
        String encoded = urlEncode(fileName);

		if(useSimpleHeader) {
		    
        	// A bare semicolon would end the unquoted filename parameter, so it becomes "_" in
        	// both the name and its encoding.
        	fileName = fileName.replace(";", "_");
            encoded = encoded.replace("%3B", "_");
                
            //places where URL encode is generating something undesirable
            encoded = encoded.replace("%7E", "~");
            encoded = encoded.replace("%60", "`");
            encoded = encoded.replace("%21", "!");
            encoded = encoded.replace("%40", "@");
            encoded = encoded.replace("%23", "#");
            encoded = encoded.replace("%24", "$");
            encoded = encoded.replace("%25", "%");
            encoded = encoded.replace("%26", "&");
            encoded = encoded.replace("%5E", "^");
            encoded = encoded.replace("%28", "(");
            encoded = encoded.replace("%29", ")");
            encoded = encoded.replace("%27", "'");
            encoded = encoded.replace("%2B", "+");
            encoded = encoded.replace("%3D", "=");
            encoded = encoded.replace("%2C", ",");
            encoded = encoded.replace("%5D", "]");
            encoded = encoded.replace("%5B", "[");
            encoded = encoded.replace("%7B", "{");
            encoded = encoded.replace("%7D", "}");
            
        	encoded = encoded.replace("%20", " ");
        	
        	// An equal result means the raw name can be sent as a plain unquoted filename.
        	if(fileName.equals(encoded)) {
        		return String.format("%s; filename=%s", ContentDisposition.ATTACHMENT.type, encoded); //$NON-NLS-1$
        	}
        	
        	if (fileName.contains(" ")) {
        	    String newFileName = fileName.replace(" ", "_");
        	    String newEncoded = urlEncode(newFileName);
                if (newFileName.equals(newEncoded)) {
                    return String.format("%s; filename=%s", ContentDisposition.ATTACHMENT.type, fileName); //$NON-NLS-1$
                }
        	}
        	
        	// get the file extension
        	int lastIndexOfDot = fileName.lastIndexOf('.');
        	// Only a dot after the first character counts as an extension. A name like ".project",
        	// or one with no dot, falls through to the extended form.
        	if(lastIndexOfDot > 0) {
        		
        		if(asciiFallbackName == null || asciiFallbackName.length() == 0) { 
        			// With no usable fallback, a name such as "résumé.pdf" is sent as "data.pdf".
        			// With attachment id 42 it is sent as "42.pdf".
        			asciiFallbackName = "data";
        		}
        			
        		// keep the file extension behind the ASCII fallback name
            	String fileExt = fileName.substring(lastIndexOfDot);
    			return String.format("%s; filename=%s", ContentDisposition.ATTACHMENT.type, asciiFallbackName + fileExt); //$NON-NLS-1$
        	}
        	
		}
		
       	// Reached without simple headers, or with simple headers and no extension. In the second
       	// case the encoding already has the restorations above applied.
       	return String.format("%s; filename*=utf-8''%s", ContentDisposition.ATTACHMENT.type, encoded); //$NON-NLS-1$
    }
    
    /**
     * A plain substring test on User-Agent. A missing header always gives false.
     */
    public static boolean useSimpleHeaders(HttpServletRequest request) {
        String header = request.getHeader("User-Agent");
        if (header != null) {
            if (header.contains("MSIE") || header.contains("Safari") || header.contains("Chrome")) {
                return true;
            }
        }
      
        return false;
    }

	/**
	 * @return the UTF-8 encoded string (ignoring exceptions)
	 */
    public static String urlEncode(String str) {
        return urlEncode(str, "UTF-8");
    }

	/**
	 * @return the encoded string (ignoring exceptions), but converts + to %20
	 */
    public static String urlEncode(String str, String encoding) {
        // URLEncoder does form encoding and turns spaces into "+". A literal "+" is already "%2B",
        // so swapping in "%20" is unambiguous. For example "a b+c" becomes "a%20b%2Bc".
        try {
            String newStr = URLEncoder.encode(str, encoding);
            return newStr.replace("+", "%20");
        }
        catch (UnsupportedEncodingException e) {
            // With an unknown charset the input comes back unencoded. UTF-8 must be supported by
            // every Java platform, so the one-argument form never takes this path.
            return str;
        }
    }
    
	/**
	 * Replaces the characters of the entity encoding map with their HTML entities.
	 * <p>
	 * NOTE: The result of this method is _NOT_ a valid URI part -- this method
	 * should not be used to encode entire URI's.
	 */
    public static String entityEncode(String string) {
		String result = string;
		// Keys are regex patterns and values are replacement strings. New entries must escape
		// regex metacharacters in keys and "$" or "\" in values.
		for (Map.Entry<String, String> entry : getEntityEncodingMap().entrySet())
			result = result.replaceAll(entry.getKey(), entry.getValue());
		return result;
    }

    public static String entityDecode(String string) {
        String result = string;
        for (Map.Entry<String, String> entry : getEntityEncodingMap().entrySet())
        	result = result.replaceAll(entry.getValue(), entry.getKey());
        return result;
    }
    
    private static final Map<String, String> ENTITY_ENCODING_CONSTANTS;
    static {
    	Map<String, String> map = new HashMap<>();
		map.put("<", "&lt;");
		map.put(">", "&gt;");
		map.put("&", "&amp;");
		map.put("¢", "&cent;");
		map.put("£", "&pound;");
		map.put("¥", "&yen;");
		map.put("€", "&euro;");
		map.put("©", "&copy;");
		map.put("®", "&reg;");
		ENTITY_ENCODING_CONSTANTS = Collections.unmodifiableMap(map);
	}

    public static String createMaxAgeHeader(int seconds) {
        // For example 60 gives "public, max-age=60".
        return String.format("public, max-age=%d", seconds);
    }

    /**
     * @param lastModifiedMillis The last modified time
     * @param request The request
     * @param response The response
     * @return true if the last modified time is not later than the If-Modified-Since, 
     *   and thus no further work to write the response should be performed. 
     *   The response will be set to a 304 status in this case
     */
    public static boolean handleLastModified(long lastModifiedMillis, HttpServletRequest request, HttpServletResponse response) {
        // HTTP dates carry whole seconds, so the time is rounded to seconds before being compared
        // with the header.
        long lastModified = HttpUtil.roundToSeconds(lastModifiedMillis);
        // The servlet API returns -1 when the header is absent and throws IllegalArgumentException
        // when it cannot be parsed as a date.
        long ifModifiedSince = request.getDateHeader("If-Modified-Since");
        // A lastModified of 0 or less counts as unknown. It never yields a 304 and sets no
        // Last-Modified header.
        if (ifModifiedSince > -1 && lastModified > 0 && lastModified <= ifModifiedSince) {
            response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
            return true;
        }
        
        if(lastModified > 0) {
            response.setDateHeader("Last-Modified", lastModified);
        }
        
        return false;
        
    }
    
	/**
	 * Compares both timestamps rounded down to whole seconds; a missing
	 * timestamp counts as modified.
	 */
    public static boolean isModifiedSince(Timestamp lastModified, Timestamp ifModifiedSince) {
    	if(lastModified == null || ifModifiedSince == null)
    		return true;
		// Truncates both values to whole seconds. For example 12:00:00.900 compared with
		// 12:00:00.100 counts as not modified.
		long lastModifiedSeconds = (lastModified.getTime() / 1000L) * 1000L;
		long ifModifiedSinceSeconds = (ifModifiedSince.getTime() / 1000L) * 1000L;
		
		if(lastModifiedSeconds > ifModifiedSinceSeconds)
			return true;

		return false;
	}
    
	/**
	 * Default max age in seconds
	 */
	public static int maxAgeDefault() { return 0; }

	/**
	 * Compares ETags by stripping quotes from the inputs first.
	 */
	public static boolean eTagsMatch(String etag, String match) {
		// some etag inputs have surrounding quotes, strip them.
		etag = stripQuotes(etag);
		// With quotes stripped, "\"abc\"" matches "abc".
		match = stripQuotes(match);
		
	    // A wildcard matches any etag
	    if ("*".equals(match))
	    	return true;
		
		// Reject tests that have empty etag and match inputs
		if("".equals(etag) && "".equals(match))
			return false;
		
		return ServerHttpUtil.eTagsMatch(etag, match);
	}
	
	/**
	 * Strips surrounding quotes from a String
	 */
	public static String stripQuotes(String value) {
		return strip(value, "\""); 
	}

	/**
	 * Strips the given surrounding string from both ends of a String
	 */
	public static String strip(String value, String surrounding) {
		if(value == null)
			return null;
		// The length test keeps a single quote character from counting as both ends.
		if((value.length() > 1) && value.startsWith(surrounding) && value.endsWith(surrounding)) {
			// An exact pair of quotes gives the empty string.
			if(value.length() == 2)
				return "";
			value = value.substring(surrounding.length(), value.length() - surrounding.length());
		}
		return value;
	}
    
    /**
	 * @param item The item to "get the etag" for
	 * @param request Request object for setting the status code during failures
	 * @param response Response object for setting the status code during failures
	 * @return true if the processing in the servlet can stop
	 */
	public static boolean handleETag(IItemHandle item, HttpServletRequest request, HttpServletResponse response) {
		// set etag header
		String etag = TransportUtil.eTagFor(item);
		// Set before the precondition checks, so the ETag also appears on 412 and 304 responses.
		response.setHeader("ETag", etag);
		
		// check if-match header
		// Ignore if-match header if "*"
		String ifMatch = request.getHeader("If-Match");
		// If-Match "*" matches any existing item and is skipped. The list elements are compared
		// with the ETag by exact string equality, with no quote stripping.
		if (ifMatch != null && !ifMatch.equals("*") )
		{
			List<String> tags = HttpUtil.splitHashRuleHeader(ifMatch, 1, Integer.MAX_VALUE);
			if (!tags.contains(etag))
			{
				// If-Match is checked first, so a failed If-Match wins over If-None-Match.
				response.setStatus(HttpServletResponse.SC_PRECONDITION_FAILED);
				return true; // stop processing within the servlet
			}
		}
		
		// check if-none-match header
		String ifNoneMatch = request.getHeader("If-None-Match");
		if (ifNoneMatch != null)
		{
			List<String> tags = HttpUtil.splitHashRuleHeader(ifNoneMatch, 1, Integer.MAX_VALUE);
			// If-None-Match "*" gives 304 for every item.
			if (tags.contains(etag) || ifNoneMatch.equals("*"))
			{
				response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
				return true; // stop processing within the servlet
			}
		}

		return false; // OK to continue processing within the servlet
	}


    public static String appendMimeType(String href, ContentType type) {
        
        // For example "/r?a=1" with text/html and no selector gives
        // "/r?a=1&_mediaType=text%2Fhtml".
        String delimiter = href.contains("?") ? "&" : "?";
        
        String mediaType = HttpUtils.urlEncode(type.getMimeType());
        if (type.getSelector().length() == 0) {
            // no selector specified
            return String.format("%s%s%s=%s", href, delimiter, "_mediaType", mediaType);
        }
        String selector = HttpUtils.urlEncode(type.getSelector());
        return String.format("%s%s%s=%s&%s=%s", href, delimiter, "_mediaType", mediaType, SELECTOR, selector);
        
    }
    
    public static String getContentType(Enumeration<?> headers) {
        // Returns the first element found, without its parameters, so "text/html; charset=UTF-8"
        // gives "text/html". Headers with no elements are skipped. The result is null when there
        // are no headers or none has an element.
        while(headers.hasMoreElements()) {
            String header = headers.nextElement().toString();
            List<String> values = HttpUtil.splitHashRuleHeader(header);
            for(String value : values) {
                int delimiter = value.indexOf(';');
                if(delimiter > -1) {
                    value = value.substring(0, delimiter);
                }
                return value.trim();
            }
        }
        return null;
    }
	
	/**
     * Transforms the given string into an XML compatible string.
     * 
     * @param content
     *            the content be transformed
     * @return the content in XML compatible string format
     */
    public static String toXmlString(String content) {
        // A null input gives an empty string instead of an exception.
        if (content == null)
            return "";
        return XMLString.createFromPlainText(content).getXMLText();
    }

}
