package com.ibm.team.vvc.server.common.util;

import com.hp.hpl.jena.rdf.arp.JenaReader;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFReader;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.oauth.OAuthProviderProperties;
import com.ibm.team.jfs.app.resource.format.ILiteralJPIConverter;
import com.ibm.team.jfs.app.util.oauth.OAuthCookieNames;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.resource.format.IRdfJPIMappingService;
import com.ibm.team.vvc.server.common.services.ConfigService;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpMessage;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.nio.entity.NByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Utility class with HTTP helper methods
 */
public final class HttpUtils {

    public static final String JFS_INDEXER_CONTENT_TYPE = "application/net.galbenia.foundation.indexer+xml";
    
    public static final String JAF_REQUESTED = "X-Requested-With";
    public static final String XML_HTTP_REQUEST = "XMLHttpRequest";
    
    public static final String DISABLE_GZIP = "X-Jfs-AppContainerServlet-DisableGzip"; //$NON-NLS-1$

    public static final String X_IBM_INTERNAL_HEADER = "X-ibm-internal"; //$NON-NLS-1$

    public static final String OSLC_VERSION_HEADER = "OSLC-Core-Version";
    
    private static final JsonFactory FACTORY = new JsonFactory();
    
    /**
     * Keys are in Locale.toString() form, e.g. "en_US" or "en". A lookup matches only a token
     * spelled exactly that way. The map is filled once at class load and only read afterwards.
     */
    private static final Map<String, Locale> availableAcceptLanguages = new HashMap<String, Locale>();

    private static final boolean ConvertRdfPredicates = true;

    static {
    	Locale[] availableLocales = Locale.getAvailableLocales();
    	for (Locale availableLocal : availableLocales) {
    		availableAcceptLanguages.put(availableLocal.toString(), availableLocal);
		}
    }
    

    static {
        // The codec lets writeObject serialise maps, lists and beans through the ObjectMapper.
        // Without it, the generator accepts only simple values.
        FACTORY.setCodec(new ObjectMapper(FACTORY)); //Enable object mapping to JSON
    }

    private HttpUtils() {

    }
    
    /**
     * Serialises obj to UTF-8 JSON in memory and returns it as a fixed byte entity. An IOException
     * becomes a ServerRuntimeException.
     */
    public static final HttpEntity genJSONEntity(final Object obj) {
        JsonGenerator g;
        
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            g = FACTORY.createJsonGenerator(os, JsonEncoding.UTF8);
            g.writeObject(obj);
            g.flush();
            g.close();
        } catch (IOException e) {
            throw new ServerRuntimeException(e);
        }
        
        NByteArrayEntity entity = new NByteArrayEntity(os.toByteArray());
        entity.setContentType("application/json");
        return entity;
    }
    
    /**
     * Check for the "Accept" header if it is present.  If the header is present it should have one of the media types indicated by the acceptedContentTypesGroups.
     * If the header is missing, the default content type is returned.  An error is not returned if the header is missing.
     * 
     * @param request The request to check 
     * @param defaultContentType The default content type to use pf the accept header is not present.
     * @param acceptedContentTypesGroups Described groups of at least one acceptable content types that is acceptable.  If the client provides one of the content types, the first content type in the group is returned.
     * @return the first element in the content type group that matches the accept header; the defaultContentType if the header is missing; or the first type of the first group if "*&#47;*" is accepted
     * @throws ServerRuntimeException with statues code 406 (NOT ACCEPTABLE) if the accept header has content types that are not acceptable 
     */
    public static String checkAcceptHeader(HttpRequest request, String defaultContentType, String[]... acceptedContentTypesGroups) {
        return checkAcceptHeader(true, request, defaultContentType, acceptedContentTypesGroups);
    }
    
    /**
     * Check for the "Accept" header if it is present.  If the header is present it should have one of the media types indicated by some elements in acceptedContentTypesGroups.
     * If the header is missing, the default content type is returned.  An error is not returned if the header is missing.
     * 
     * @param errorOnIncompatible Not used; an accept header with only incompatible content types always results in an error.
     * @param request The request to check 
     * @param defaultContentType The default content type to use pf the accept header is not present.
     * @param acceptedContentTypesGroups Described groups of at least one acceptable content types that is acceptable.  If the client provides one of the content types, the first content type in the group is returned.
     * @return the first element in the content type group that matches the accept header; the defaultContentType if the header is missing; or the first type of the first group if "*&#47;*" is accepted
     * @throws ServerRuntimeException with statues code 406 (NOT ACCEPTABLE) if the accept header has content types that are not acceptable 
     */
    public static String checkAcceptHeader(final boolean errorOnIncompatible, HttpRequest request, final String defaultContentType, final String[]... acceptedContentTypeGroups) {
        // With no groups, the default is returned even when an Accept header is present.
        if (acceptedContentTypeGroups == null || acceptedContentTypeGroups.length == 0)
            return defaultContentType;
        
        // Accept: text/x-json, application/json, application/javascript, text/javascript, text/x-javascript, text/x-json, text/plain
        Header acceptHeader = request.getFirstHeader("Accept"); //$NON-NLS-1$
        if (acceptHeader == null)            
            return defaultContentType;
        else {
            // Elements are tried in header order and q-values are ignored. The first element
            // matching any group decides the result.
            for (HeaderElement acceptHeaderElement : acceptHeader.getElements()) {
                final String acceptType = acceptHeaderElement.getName().trim();
                if (acceptType.equals("*/*")) { //$NON-NLS-1$
                    //Any type is ok so return the first type in the first group
                    return acceptedContentTypeGroups[0][0];
                }
            
                for (final String[] acceptedContentTypeGroup : acceptedContentTypeGroups) {
                    for (final String acceptContentType : acceptedContentTypeGroup) {
                        // This is a prefix match. With the JenaUtils groups, "Accept: text/turtle"
                        // returns "application/x-turtle", and "application/json;x" still matches
                        // "application/json".
                        if (acceptType.startsWith(acceptContentType))
                            return acceptedContentTypeGroup[0];// send back the first content type is the group
                    }
                }
            }
        }
        // Reached only when the header is present and no element matched. A present but empty
        // Accept value also ends here with 406.
        throw new ServerRuntimeException(406, "Invalid accept header: " + acceptHeader.getValue()); //$NON-NLS-1$
    }
    
    public static boolean isCompactRenderingRequest(HttpRequest request) {
    	    	boolean isCompactRendering = false;
    	    	Header header = request.getFirstHeader("Accept"); //$NON-NLS-1$
    	    	if (header == null) {
    	    		return isCompactRendering;
    	    	}
    	    	String headerValue = header.getValue();
    	    	if (headerValue==null) {
    	    		return isCompactRendering;
    	    	}
    	    	// Parts are compared untrimmed and exactly. A type preceded by a space after a
    	    	// comma or semicolon does not count. The break leaves only the inner loop, but the
    	    	// result stays true.
    	    	for (String value: headerValue.split(",")) {
    	    		for (String part: value.split(";")) {
    	    			if ("application/x-jazz-compact-rendering".equals(part) || "application/x-oslc-compact+xml".equals(part)) {
    	    				isCompactRendering = true;
        	    	    	break;
    	    			}
    	    		}
    	    	}
    	    	return isCompactRendering;
    }
    
    public static boolean isOslcRequest(HttpRequest request) {
    	boolean isOslcReq = false;
    	Header oslcVersionHeader = request.getFirstHeader(OSLC_VERSION_HEADER);
    	// Only the presence of the header counts; its value is not checked.
    	if (oslcVersionHeader != null) {
    		isOslcReq = true;
    	}
    	return isOslcReq;
    }
    
    /**
     * Check to see if the request may be handled naked or not.
     * 
     * If this returns <b>true</b> then error codes may be returned to the client.
     * 
     * If this returns <b>false</b> then the error codes returned to the client must reflect the application error code.
     * 
     * @param request
     * @return true if the request may get an error code; false otherwise
     */
    public static boolean isNakedRequest(HttpRequest request) {
        // This defaults to true. Only the exact, case-sensitive value "XMLHttpRequest" marks the
        // request as not naked. shouldRedirect, by contrast, trims and ignores case.
        boolean nakedBrowserRequest = true;
        
        //Checking if a browser request and then adjusting the error codes appropriately
        final Header jafRequestedHeader = request.getFirstHeader(JAF_REQUESTED);
        if(jafRequestedHeader != null) {
            if (XML_HTTP_REQUEST.equals(jafRequestedHeader.getValue()))
                nakedBrowserRequest = false;
        }
        
        return nakedBrowserRequest;
    }
    
    public static OAuthCookieNames getOAuthCookieNames(HttpRequest request, HttpResponse response, ConfigService config) {
        // The context path comes from a request parameter under this key and is null when none was
        // stored.
        String contextPath = (String)request.getParams().getParameter("com.ibm.team.jfs.request.context.path");
        return new OAuthCookieNames(request, config.getJazzFriend(), contextPath, null);
    }
    
    public static void checkForInternalRestCall(HttpRequest request) {
        Header header = request.getFirstHeader(HttpUtils.X_IBM_INTERNAL_HEADER);
        // Any value of the header passes; only its absence is rejected, with 403.
        if (header == null) {
            throw new ServerRuntimeException(403, ServerRuntimeException.ServerErrorCodes.INTERNAL_CALL_VIOLATION, "The request " + request.getRequestLine().getUri() + " is product internal");
        }
    }

    public static String getStringForRequest(HttpRequest request) {
        StringBuilder sb = new StringBuilder();
        sb.append("Request Line:\n"); //$NON-NLS-1$
        sb.append("  "); //$NON-NLS-1$
        sb.append(request.getRequestLine().toString());
        sb.append("\n"); //$NON-NLS-1$
        sb.append("Request Headers:\n"); //$NON-NLS-1$
        for (Header header : request.getAllHeaders()) {
            sb.append("  "); //$NON-NLS-1$
            sb.append(header.toString());
            sb.append("\n"); //$NON-NLS-1$
        }
        return sb.toString();
    }
    
	@SuppressWarnings("unchecked")
	public static Map<String, String[]> extractRequestParameters(HttpRequest request) {
        Map<String, String[]> requestParameters = (Map<String, String[]>) request.getParams().getParameter("com.ibm.team.jfs.request.parameter.map"); //$NON-NLS-1$
        // Callers never get null; without a stored map they get an empty, unmodifiable map.
        if (requestParameters == null)
            requestParameters = Collections.emptyMap();
        return requestParameters;
	}

    public static void respondMethodNotAllowed(HttpRequest request) throws ServerRuntimeException {
        String message = request.getRequestLine().getMethod() + " not supported on " + getApplicationRelativeRequestPath(request);
        throw new ServerRuntimeException(405, message);
    }

    public static void checkForJfsAdminUser(RequestContext context) {
    	assertRole(context, "JazzAdmins"); //$NON-NLS-1$
    }

    /**
     * The role check is delegated to the repository service. Any ServerRuntimeException from that
     * call, whatever its cause, is reported as 403.
     */
    public static void assertRole(RequestContext context, String role) {
        String uri = null;
  
        uri = context.getConfigService().getAppFrontSideUrl() + "/service/com.ibm.team.repository.service.internal.IRoleAssertingService/assertRole?roleName=" + role;

        HttpResponse response = null;        

        try {
            response = context.getHttpService().getResource(uri, null, null);
        } catch (ServerRuntimeException e) {
            throw new ServerRuntimeException(403, "Only " + role + " users are allowed to perform the operation", e);
        } finally {
            // This runs whether or not getResource returned. The response is still null when it
            // threw.
            context.getHttpService().cleanup(response);
        }
    }

    
    /**
     * Extract the first value associated a request parameter in the request
     * @param request
     * @param parameterName
     * @return the associated parameter value; null if the parameter is not set or has no value
     */
    public static String getFirstParameter(HttpRequest request, final String parameterName) {
        Map<String, String[]> requestParameters = extractRequestParameters(request);   
        String[] values = requestParameters.get(parameterName);
        String value = null;
        if (values != null && values.length != 0)
            value = values[0];
        return value;
    }
    
    
    public static String getLastServiceSegment(HttpRequest request) {
        String[] segs = getServiceSegments(request);
        return segs.length > 0 ? segs[segs.length - 1] : ""; //$NON-NLS-1$
    }

    
    /**
     * The array size is the number of '/' plus one. "a/b/c" gives ["a","b","c"], "a//b" gives
     * ["a","","b"], and an empty path gives [""].
     */
    public static String[] getServiceSegments(HttpRequest request) {
        String p = getApplicationRelativeRequestPath(request); // strip the context path and type
        // The first pass counts slashes so that the second pass can fill an exactly sized array.
        int count = 1;
        int i = 0;
        while ((i = p.indexOf('/', i) + 1) > 0)
            ++ count;
        String[] r = new String[count];
        count = 0;
        i = 0;
        int next;
        while ((next = p.indexOf('/', i)) >= 0) {
            r[count] = p.substring(i, next);
            i = next + 1;
            ++ count;
        }
        r[count] = p.substring(i);
        return r;
    }

    /**
     * Drops leading and trailing slashes and the first segment. "/ctx/service/x/y/?q=1" gives
     * "service/x/y". A single segment or an all-slash path gives "". The query never appears,
     * because only getPath() is used.
     */
    public static String getApplicationRelativeRequestPath(HttpRequest request) {
        String requestURI = request.getRequestLine().getUri();
        String p = URI.create(requestURI).getPath();
        int i = 0;
        int n = p.length();
        while (i != n && p.charAt(i) == '/') 
            ++ i;
        if (i == n)
            return ""; //$NON-NLS-1$
        // This stops, because the loop above proved that at least one character is not '/'.
        while (p.charAt(--n) == '/') 
            ;
        
        // n is now the index of the last character that is not a '/'.
        // Skip the first segment.
        i = p.indexOf('/', i) + 1;
        return i > 0 ? p.substring(i, n + 1) : ""; //$NON-NLS-1$
    }

    /**
     * Get the URI of the scheme://host:port for the configured application.
     * @return non-null
     */
    public static HttpHost getAppHost(ConfigService config) {
        return getHost(config.getAppFrontSideUrl());
    }
    
    /**
     * Get the URI of the scheme://host:port for the passed URI.
     * @param uri arbitrary non-null URI, e.g., http://h/other/url
     * @return not-null URI
     */
    public static HttpHost getHost(String uri) {
        URI appUri = URI.create(uri);
        // A URI without a port gives -1, which HttpHost treats as the scheme's default port.
        return new HttpHost(appUri.getHost(), appUri.getPort(), appUri.getScheme());
    }
    
    /**
     * Create an entity based on a string using UTF-8 encoding
     * @param content the content
     * @return the created entity
     * @throws ServerRuntimeException 
     */
    public static StringEntity createStringEntity(String content) throws ServerRuntimeException {
        StringEntity entity = null;
        try
        { 
            // Every JVM supports UTF-8, so the catch is not expected to run.
            entity = new StringEntity(content, "UTF-8");  //$NON-NLS-1$
        } catch (UnsupportedCharsetException e) {
            throw new ServerRuntimeException(e);
        }
        
        return entity;
    }
    
    public static void authorizeUser(HttpRequest request, HttpResponse response, ConfigService config) 
    {
        try 
        {
            //
            // Make sure the user is authorized
            //
            OAuthProviderProperties provider = config.getOAuthProviderProperties();
            OAuthConsumerProperties consumer = config.getOAuthConsumerProperties();
            boolean redirect = shouldRedirect(request, config);
            // The request URI is passed as the return target only when a redirect is chosen.
            OAuthHelper.updateResponseForAuthentication(consumer, provider, request, response, redirect ? request.getRequestLine().getUri() : null, redirect);
        } catch (Exception e)  
        {
            throw new ServerRuntimeException(e);
        }
    }

    
    private static boolean shouldRedirect(HttpRequest request, ConfigService config) {

        Header header = null;
        if ((header = request.getFirstHeader("User-Agent")) != null && "JazzHttpClient".equals(header.getValue()))  //$NON-NLS-1$
            return false;
        if ((header = request.getFirstHeader("Referer")) != null) {
            String referer = header.getValue();
            if (referer != null) {
                // A referer starting with any registered application URL counts as an
                // application-to-application call.
                for (String jtsApplication : config.getRegisteredJtsApplications())
                    if (referer.startsWith(jtsApplication))
                        return false;
            }
        }
        if ((header = request.getFirstHeader(JAF_REQUESTED)) != null) {
            final String headerValue = header.getValue();
            if (headerValue != null && headerValue.trim().equalsIgnoreCase(XML_HTTP_REQUEST))
                return false;
        }
        if ((header = request.getFirstHeader("Accept")) != null) { //$NON-NLS-1$
            final String headerValue = header.getValue();
            if (headerValue != null && (headerValue.contains("text/html") || headerValue.contains("*/*"))) //$NON-NLS-1$ //$NON-NLS-2$
                return true;
        }
        return false;
    }
    
    public static HttpResponse cloneResponse(HttpResponse response) {
        HttpResponse duplicatedResponse = new BasicHttpResponse(response.getStatusLine());
        cloneResponse(response, duplicatedResponse);
        return duplicatedResponse;
    }
    
    /**
     * The entity body is read fully into memory. Afterwards the source entity's stream is used up
     * unless it is repeatable. All headers are replaced by the source's. The same params object is
     * passed, not a copy.
     */
    public static void cloneResponse(HttpResponse response, HttpResponse duplicatedResponse) {
        ByteArrayEntity duplicatedEntity = null;
        
        HttpEntity entity = response.getEntity();        
        if(entity!= null) {
            try {
                byte[] byteArray = EntityUtils.toByteArray(entity);
                // The encoding and type are copied below because the new ByteArrayEntity carries
                // neither by itself.
                duplicatedEntity = new ByteArrayEntity(byteArray);
            } catch(IOException e) {
                throw new ServerRuntimeException(e);
            }
            
            Header contentEncodingHeader = entity.getContentEncoding();
            if(contentEncodingHeader != null) {
                duplicatedEntity.setContentEncoding(contentEncodingHeader);                
            }
            
            Header contentTypeHeader = entity.getContentType();
            if(contentTypeHeader != null) {
                duplicatedEntity.setContentType(contentTypeHeader);
            }
            
            duplicatedResponse.setEntity(duplicatedEntity);
        }
        
        duplicatedResponse.setHeaders(response.getAllHeaders());
        
        duplicatedResponse.setLocale(response.getLocale());
        duplicatedResponse.setStatusLine(response.getStatusLine());
        
        duplicatedResponse.setParams(response.getParams());       
    }
    
    public static String getIdFromUri(final String uri) {
    	int qm = uri.indexOf('?');
    	if (qm < 0) {
    		qm = uri.length();
    	}
        // The '?' bound only stops slashes inside the query from being chosen. The query itself
        // stays in the result: "/a/b/123?p=c/d" gives "123?p=c/d".
        return uri.substring(1 + uri.lastIndexOf('/', qm - 1));
    }
    
    /**
     * Determine the content type of an RDF request or response
     * 
     * The content type may be provided directly by the HttpEntity interface or in the Content-Type header
     * 
     * @param message HTTP message (either request or response) that contains the rdf
     * @param rdf HttpEntity that contains the rdf
     * @return JENA recognized content language or null if it cannot be determined
     */
    private static String getRdfContentLanguage(final HttpMessage message, final HttpEntity rdf) {
    	//Get the content (language) from the entity or the request/response message
    	
    	if (rdf == null) {
    		return null;
    	}
    	
    	// The entity's own content type takes precedence over the message's Content-Type header.
    	Header header = rdf.getContentType();
    	
    	if (header == null) {
    		header = message.getFirstHeader("Content-Type"); //$NON-NLS-1$
    	}
    	
    	if (header == null) {
    		//We don't know the content type
    		return null;
    	}
    	
    	String value = header.getValue();
    	if (value == null) {
    		//Content type isn't set
    		return null;
    	}
    	
    	//Remove the charset from the content-type header
    	int posSemiColon = value.indexOf(';');
    	// "application/rdf+xml; charset=UTF-8" becomes "application/rdf+xml". The value is not
    	// trimmed, so it must match a map key exactly.
    	if (posSemiColon > 0) {
    		value = value.substring(0, posSemiColon);
    	}
    	
    	// A type missing from the map gives null, and callers then leave the entity untouched.
    	return ConverterUtil.rdfContentTypeToLanguageMap.get(value);    	
    }
    
    /**
     * Convert the Repository URLs and constant URLs in an HTTP request to JPI URLs and constant URLs.
     * 
     * @param request
     */
    public static void convertRequestContent(final HttpEntityEnclosingRequestBase request) {
    	HttpEntity entity = request.getEntity();
    	String language = getRdfContentLanguage(request, entity);
    	
    	if (language == null) {
    		return;
    	}
    	
    	// The mapping service comes from the system context, not from the caller's request
    	// context.
    	RequestContext context = RequestContext.SYSTEM_CONTEXT;
    	ConfigService configService = context.getConfigService();
    	
    	IRdfJPIMappingService rdfMap = configService.getRdfMappingService();
    	if (rdfMap == null) {
    		//Don't attempt convert RDF to JPI if rdfMap is null
    		return;
    	}
    	
        // convertRdfEntity consumes the original entity, so the request must take the new one.
        request.setEntity(convertRdfEntity(entity, language, rdfMap, com.ibm.team.jfs.app.resource.format.IRdfJPIMappingService.MappingDirection.TO_JPI));
    }
    
    public static void convertResponseContent(final String requestUrl, final HttpResponse response) {
    	HttpEntity entity = response.getEntity();
    	String language = getRdfContentLanguage(response, entity);
    	
    	if (language == null) {
    		return;
    	}
    	
    	RequestContext context = RequestContext.SYSTEM_CONTEXT;
    	ConfigService configService = context.getConfigService();
    	
    	IRdfJPIMappingService rdfMap = configService.getRdfMappingService();
    	if (rdfMap == null) {
    		//Don't attempt to convert the RDF if rdfMap is null
    		return;
    	}
    	
        // Direction TO_URL is the reverse of the request conversion (TO_JPI).
        response.setEntity(convertRdfEntity(entity, language, rdfMap, com.ibm.team.jfs.app.resource.format.IRdfJPIMappingService.MappingDirection.TO_URL));
    }

	/**
	 * Parses the whole entity into a Jena model, maps its URLs in the given direction and
	 * reserialises it in the same language. The original entity is consumed in every case,
	 * including failure.
	 */
	private static HttpEntity convertRdfEntity(HttpEntity entity, String language, 
            IRdfJPIMappingService rdfMap,
            com.ibm.team.jfs.app.resource.format.IRdfJPIMappingService.MappingDirection direction
            ) {
		//Read the model and convert its URLs in the given direction
    	Model model = ModelFactory.createDefaultModel();
		try {
			RDFReader reader = model.getReader(language);
			if (reader instanceof JenaReader) {
				// The model is read against an empty base URI, so relative references would
				// otherwise log a warning.
				reader.setProperty("WARN_RESOLVING_URI_AGAINST_EMPTY_BASE","EM_IGNORE");
			}
			reader.read(model, entity.getContent(), ""); //$NON-NLS-1$

			ILiteralJPIConverter converter = null;
			
			if (ConvertRdfPredicates) {
				rdfMap.convertRdfModel(model, direction, converter, true);
			}
			
	    	//Output the model
	    	RDFWriter writer = model.getWriter(language);
	    	// allowBadURIs is set only for the abbreviated RDF/XML writer. Other languages write
	    	// with defaults.
	    	if (language.equals("RDF/XML-ABBREV")) { //$NON-NLS-1$
	            //This will allow Jena to output bad URIs as is without complaining
	    		writer.setProperty("allowBadURIs",Boolean.TRUE);  //$NON-NLS-1$
	    	}
	    	ByteArrayOutputStream ostr = new ByteArrayOutputStream();
	    	writer.write(model, ostr, ""); //$NON-NLS-1$
	    	byte[] bytes = ostr.toByteArray();
	    	
	    	NByteArrayEntity newEntity = new NByteArrayEntity(bytes);
	    	// The original Content-Type header is kept, so the caller sees the same media type as
	    	// before conversion.
	    	newEntity.setContentType(entity.getContentType());
	    	return newEntity;
		} catch (IllegalStateException e) {
			throw new ServerRuntimeException(e);
		} catch (IOException e) {
			throw new ServerRuntimeException(e);
		} catch (TeamRepositoryException e) {
			throw new ServerRuntimeException(e);
		} finally {
			try {
	    		//Consume the original entity
				EntityUtils.consume(entity);
			} catch (IOException e) {
				new ServerRuntimeException(e);
			}
		}
	}
    
    public static Locale getLocaleOfRequest(HttpRequest request) {
    	Header header = request.getFirstHeader("Accept-Language"); //$NON-NLS-1$
    	if (header != null) {
    		// The first listed tag that names an installed locale wins, regardless of q-values. If
    		// none does, the JVM default locale is returned.
    		for (HeaderElement acceptHeaderElement: header.getElements()) {
                final String choice = acceptHeaderElement.getName().trim();
                final int indexOfSemicolon = choice.indexOf(';');
                
                String localeToken = choice;
                if (indexOfSemicolon >= 0)
                	localeToken = choice.substring(0, indexOfSemicolon);
                
                final Locale requestLocale =  availableAcceptLanguages.get(localeToken);
                if (requestLocale != null) {
                	return requestLocale;
                }
    		}
    	}
    	
    	Locale defaultLocale = Locale.getDefault();
    	return defaultLocale;
    }
    
    public static String removeCRLF (String value) {
    	if (value == null) {
    		return null;
    	}
        // Strips every CR and LF, e.g. "a\r\nb" becomes "ab". A null value passes through as null.
        String cleanedValue = value.replaceAll("[\\n\\r]", "");
        return cleanedValue;
    }

}
