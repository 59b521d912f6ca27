package com.ibm.team.calm.foundation.common.internal;

import com.ibm.team.calm.foundation.common.HttpHeaders;
import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.calm.foundation.common.UnsupportedVersionException;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription;
import com.ibm.team.calm.foundation.common.oslc.Version;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.NLS;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * OSLCResource represents an OSLC resource on the server.
 * <br>
 * Use instances of this class to read and edit the resource.
 */
public class OSLCResource {
    
    /**
     * Extra request headers given at load time, kept by reference. They are sent again on every
     * PUT and searched by hasOSLCCoreVersionHeader.
     */
    private final Map<String, String> fExtraHeaders;

    /**
     * ETag from the latest GET or PUT. It is sent as If-Match on write so the server can refuse
     * the write when its copy has changed. Null means no If-Match is sent.
     */
    private String fLastETag;
    
    private final String fResourceUrl;
    
    private final String fContentType;

    private final OSLCResourceDescription fResourceType;
    
    private final String fResourceVersion;
    
    private String fContent;
    
    /**
     * Loads a new OSLC resource from the server using a GET request.  This is a convenience method for
     * {@link #loadResource(IHttpClient, String, String, String, Map, OSLCResourceDescription, String)}.
     * 
     * @param client The HTTP client to communicate with
     * @param resourceUrl The resource URL to load
     * @param parameters Query parameters to add to the request URL
     * @param resourceVersion the version to load as
     * @return a new OSLCResource instance
     * @throws TeamRepositoryException if any exceptions occur during the access
     * @throws UnsupportedVersionException if the specified resourceVersion is unabailable at the given resourceUrl
     */
    public static OSLCResource loadResource(IHttpClient client, String resourceUrl, String parameters, OSLCResourceDescription.AbstractResourceVersion resourceVersion)
        throws TeamRepositoryException, UnsupportedVersionException {
        // Content type, headers, resource description and version are all taken from
        // resourceVersion.
        return loadResource(client, resourceUrl, parameters, resourceVersion.getContentType(), resourceVersion.getHttpHeaders(), resourceVersion.getOslcResource(), resourceVersion.getVersion());
    }

    /**
     * Loads a new OSLC resource from the server using a GET request.
     * 
     * @param client client The HTTP client to communicate with
     * @param resourceUrl The resource URL to load
     * @param parameters Query parameters to add to the request URL
     * @param contentType The desired response Content-Type, will be enforced and validated against the server response
     * @param extraHeaders optional additional HTTP headers required for request
     * @param resourceType the OSLCResourceDescription describing the resource that is loaded
     * @param resourceVersion a string identifying the version of the resource that is loaded
     * @return a new OSLCResource instance
     * @throws TeamRepositoryException if any exceptions occur during the access
     * @throws UnsupportedVersionException if the specified contentType is unabailable at the given resourceUrl, or
     * if an OSLC header is specified and the response Content-Type or OSLC-Core-Version header does not match the request
     */
    public static OSLCResource loadResource(IHttpClient client, String resourceUrl, String parameters, String contentType, Map<String, String> extraHeaders, OSLCResourceDescription resourceType, String resourceVersion) throws TeamRepositoryException, UnsupportedVersionException {
        try {
            String requestUrl = getRequestUrl(resourceUrl, parameters);
            HttpHeaders headers = createGetHttpHeaders(contentType, extraHeaders);

            IHttpClient.IResponse response = client.performGet(requestUrl, headers);
            HttpHeaders responseHeaders = response.getResponseHeaders();

            int status = response.getStatusCode();
            // Any status other than 200 fails, including other 2xx codes. The response's exception
            // becomes the cause.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new TeamRepositoryException(NLS.bind(Messages.getString("OSLCResourceAccess.ERROR_FAILED_TO_LOAD_RESOURCE_FROM_SERVER"), status), response.getException());
            }

            // Prefix match, so parameters after the media type such as "; charset=UTF-8" are
            // accepted. The check is skipped when contentType is null or empty.
            if (isValidString(contentType)) {
                String responseContentType = responseHeaders.getValue("Content-Type"); //$NON-NLS-1$
                if(responseContentType==null || !responseContentType.startsWith(contentType)) {
                    throw new UnsupportedVersionException(contentType);
                }
            }
            
            // A request version can only come from extraHeaders. When one was sent, the server
            // must echo exactly the same value, otherwise the resource counts as unavailable in
            // that version.
            String requestVersion = headers.getValue("OSLC-Core-Version"); //$NON-NLS-1$
            String responseVersion = responseHeaders.getValue("OSLC-Core-Version"); //$NON-NLS-1$
            if(isValidString(requestVersion) && !requestVersion.equals(responseVersion)) {
                throw new UnsupportedVersionException(contentType);
            }
            
            String responseContent = response.getContent();
            
            // May be null, in which case the first write sends no If-Match.
            String eTag = responseHeaders.getValue("ETag"); //$NON-NLS-1$
            return new OSLCResource(responseContent, eTag, resourceUrl, contentType, extraHeaders, resourceType, resourceVersion);
            
        } catch (NotLoggedInException e) {
            throw e;
        } catch (IHttpClient.HttpAccessException ex) {
            int response = ex.getResponse().getStatusCode();
            // 406 Not Acceptable, 415 Unsupported Media Type and 302 become
            // UnsupportedVersionException. Every other status is rethrown unchanged.
            if(response == HttpURLConnection.HTTP_NOT_ACCEPTABLE 
                    || response == HttpURLConnection.HTTP_UNSUPPORTED_TYPE 
                    || response == HttpURLConnection.HTTP_MOVED_TEMP) {
                throw new UnsupportedVersionException(contentType);
            } else {
                throw ex;
            }
        }
    }
    
    private OSLCResource(String content, String lastETag, String resourceURL, String contentType, Map<String, String> extraHeaders, OSLCResourceDescription resourceType, String version) {
        fContent = content;
        fLastETag = lastETag;
        this.fResourceUrl = resourceURL;
        this.fContentType = contentType;
        this.fExtraHeaders = extraHeaders;
        this.fResourceType = resourceType;
        this.fResourceVersion = version;
    }
    
    /**
     * @return the resource URL
     */
    public String getURL() {
        return this.fResourceUrl;
    }
    
    /**
     * @return the resource content from the server
     */
    public String getContent() {
        return fContent;
    }
    
    /**
     * @return the resource content-type
     */
    public String getContentType() {
        return fContentType;
    }
    
    /**
     * @return a new {@link InputStream} of the resource content.  It is the responsibility of the caller to
     * close the stream when done reading it.  Returns <code>null</code> if the content type encoding is unsupported.
     */
    public InputStream getContentStream() {
        try {
            // Always encoded as UTF-8, whatever charset the server used. Each call returns a fresh
            // stream over the whole content.
            ByteArrayInputStream in = new ByteArrayInputStream(fContent.getBytes(HttpUtil.CharsetEncoding.UTF8.toString()));
            return new BufferedInputStream(in);
        } catch (UnsupportedEncodingException e) {
            // return null and forget about it
            return null;
        }
    }
    
    /**
     * @return a string describing the current resource state.  At the moment this is just the last ETag that was
     * received from the server.  
     */
    public String getState() {
        // Changes after every successful write.
        return this.fLastETag;
    }
    
    /**
     * @return the resource type
     */
    public OSLCResourceDescription getResourceType() {
        return this.fResourceType;
    }

    /**
     * @return the resource version
     */
    public String getVersion() {
        return this.fResourceVersion;
    }
    
    /**
     * @param version the OSLC core version to look for
     * @return true if the extra headers of this resource carry the given version as OSLC-Core-Version header.
     */
    public boolean hasOSLCCoreVersionHeader(Version version) {
        if (this.fExtraHeaders != null) 
            if (version.getIdentifier().equals(this.fExtraHeaders.get("OSLC-Core-Version"))) { //$NON-NLS-1$
                return true;
            }
        return false;
    }
    
    /**
     * Attempts to overwrite the resource on the server with the given content and the content-type this
     * resource was loaded as.  The resource is updated locally if the write is successful.
     * @param client communication client
     * @param content the content to write to the server
     * @param params query parameters to add to the request URL
     * @throws TeamRepositoryException if any problems occur while writing the resource
     */
    public void write(IHttpClient client, String content, String params) throws TeamRepositoryException {
        
        try {
            HttpHeaders headers = getPutHeaders();
            
            // There is no status check here. Any response the client returns without throwing
            // counts as success and replaces the local state.
            IHttpClient.IResponse response = client.performPut(getRequestUrl(fResourceUrl, params), content, this.fContentType, headers);
            
            // update our state
            fContent = content;
            // Replaced even when the response carries no ETag, so the next write then goes out
            // without If-Match.
            fLastETag = response.getResponseHeaders().getValue("ETag"); //$NON-NLS-1$

        } catch (NotLoggedInException e) {
            throw e;
        } catch (TeamRepositoryException e) {
            throw e;
        }
    }
    
    private HttpHeaders getPutHeaders() {
        // 2 is only a capacity hint; extra headers may add more.
        HttpHeaders headers = new HttpHeaders(2);
        // The PUT asks for the same content type the resource was loaded as.
        headers.addHeader("Accept", this.fContentType); //$NON-NLS-1$
        
        if (this.fLastETag != null) {
            headers.addHeader("If-Match", this.fLastETag); //$NON-NLS-1$
        }
        
        if (this.fExtraHeaders != null) {
            for (Map.Entry<String, String> entry : this.fExtraHeaders.entrySet()) {
                headers.addHeader(entry.getKey(), entry.getValue());
            }
        }
        
        return headers;
    }
    
    private static String getRequestUrl(String resourceURL, String params) {
        if (params == null || params.length() == 0) {
            return resourceURL;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(resourceURL);
        sb.append(resourceURL.indexOf('?') == -1 ? '?' : '&');
        sb.append(params);
        String requestUrl = sb.toString();
        return requestUrl;
    }

    private static HttpHeaders createGetHttpHeaders(String contentType, Map<String, String> extraHeaders) {
        HttpHeaders headers = new HttpHeaders(2);
        // Added unconditionally, with contentType as given.
        headers.addHeader("Accept", contentType); //$NON-NLS-1$
        
        // optional extra headers
        if (extraHeaders != null) {
            for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
                headers.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return headers;
    }

    private static boolean isValidString(String str) {
        if(str!=null && str.length()>0) {
            return true;
        }
        return false;
    }
}
