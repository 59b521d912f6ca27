package com.ibm.team.calm.foundation.client.internal;

import com.ibm.team.calm.foundation.common.HttpHeaders;
import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.calm.foundation.common.internal.linking.IHttpAccess;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.TeamServiceException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.transport.client.AuthenticationException;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient.IRawRestClientConnection;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.httpclient.Header;
import org.apache.http.HttpEntity;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Runs REST requests through the repository's raw REST client inside callCancelableService. Only
 * HTTP 200 counts as success; any other status ends in an exception.
 */
public class RESTClient {

    private final IClientLibraryContext fClientContext;
    
    public RESTClient(IClientLibraryContext context) {
        Assert.isNotNull(context);
        fClientContext = context;
    }
    
    public IClientLibraryContext getClientContext() {
        return fClientContext;
    }
    
    public IHttpAccess getHttpAccess() {
        return new IHttpAccess() {
            private boolean fIsModifyingResponse;

            @Override
            public boolean isModifyingResponse() {
                return fIsModifyingResponse;
            }

            @Override
            public void setModifyingResponse(boolean isModifyingReponse) {
                this.fIsModifyingResponse = isModifyingReponse;
            }

            @Override
            public String encodeURL(String url) {
                return encodeURL(url, "UTF-8"); //$NON-NLS-1$
            }

            @Override
            public String encodeURL(String url, String encoding) {
                try {
                    // URLEncoder also encodes '/', ':' and '?', so this suits a single URL
                    // component, not a whole URL. For example, "a b/c" becomes "a+b%2Fc" and then
                    // "a%20b%2Fc".
                    String newStr = URLEncoder.encode(url, encoding);
                    // URLEncoder encodes spaces as '+'; use the generic %20 encoding instead
                    return newStr.replace("+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
                } catch (UnsupportedEncodingException ignored) {
                    // If the encoding is unknown, the input is returned unencoded.
                    return url;
                }
            }

            @Override
            public Response performGet(String url, final String acceptContent) throws TeamRepositoryException {            	            	
               HashMap<String,String> headers = new HashMap<String,String>();
               // acceptContent must not be null, or toString() throws NullPointerException.
               headers.put("Accept", acceptContent.toString()); //$NON-NLS-1$
                         
               return performGet(url, headers);
            }

            @Override
            public Response performGet(String url, Map<String,String> headers) throws TeamRepositoryException {
                try {                    
                    return RESTClient.this.performGET(new URI(url), headers, NLS.bind(Messages.getString("RESTClient_ERROR_ACCESSING"), url), null); //$NON-NLS-1$
                } catch (URISyntaxException e) {
                    throw new TeamRepositoryException(e);
                }
            }

            @Override
            public Response performGetWithExtraParameters(String url, final String content, String contentType, final String acceptContent) throws TeamRepositoryException {
               HashMap<String,String> headers = new HashMap<String,String>();
               headers.put("Accept", acceptContent.toString());       //$NON-NLS-1$     
                              
               // With a body, the query goes out as a POST carrying X-Method-Override: GET, so a
               // body can accompany a logical GET. Null or empty content sends a plain GET and
               // drops contentType.
               if (content != null && content.length() > 0) {
                  headers.put("X-Method-Override", "GET"); //$NON-NLS-1$ //$NON-NLS-2$
            	   return performPost(url, content, contentType, headers);            	   
               }   	   
               else{            	            	   
                  return performGet(url, headers);
               }
            }

            @Override
            public Response performPut(String url, String content, String contentType, Map<String,String> headers) throws TeamRepositoryException {
                try {
                    return RESTClient.this.performPUTorPOST(true, new URI(url), headers, content, contentType, NLS.bind(Messages.getString("RESTClient_ERROR_ACCESSING"), url), null); //$NON-NLS-1$
                } catch (URISyntaxException e) {
                    throw new TeamRepositoryException(e);
                }
            }
            
            
            @Override
            public Response performPost(String url, String content, String contentType, Map<String,String> headers) throws TeamRepositoryException {
                try {
                    return RESTClient.this.performPUTorPOST(false, new URI(url), headers, content, contentType, NLS.bind(Messages.getString("RESTClient_ERROR_ACCESSING"), url), null); //$NON-NLS-1$
                } catch (URISyntaxException e) {
                    throw new TeamRepositoryException(e);
                }
            }
        };
    }
    
    public IHttpClient getHttpClient() {
        return new IHttpClient() {

            @Override
            public boolean isModifyingResponse() {
                // This client never reports that it modifies responses.
                return false;
            }

            @Override
            public IResponse performGet(String url, HttpHeaders headers) throws TeamRepositoryException {
                try {
                    return RESTClient.this.performGET(new URI(url), headers, NLS.bind(Messages.getString("RESTClient_ERROR_ACCESSING"), url), null); //$NON-NLS-1$
                } catch (URISyntaxException e) {
                    throw new TeamRepositoryException(e);
                }
            }

            @Override
            public IResponse performGetWithExtraParameters(String url, String content, String contentType, HttpHeaders headers)
                    throws TeamRepositoryException {
                if (content != null && content.length() > 0) {
                    // The override header is added to the caller's HttpHeaders object, which stays
                    // changed after the call.
                    headers.addHeader("X-Method-Override", "GET"); //$NON-NLS-1$ //$NON-NLS-2$
                    return performPost(url, content, contentType, headers);
                } else{            
                    return performGet(url, headers);
                }                
            }

            @Override
            public IResponse performPut(String url, String content, String contentType, HttpHeaders headers) throws TeamRepositoryException {
                try {
                    return RESTClient.this.performPUTorPOST(true, new URI(url), headers, content, contentType, NLS.bind(Messages.getString("RESTClient_ERROR_ACCESSING"), url), null); //$NON-NLS-1$
                } catch (URISyntaxException e) {
                    throw new TeamRepositoryException(e);
                }
            }

            @Override
            public IResponse performPost(String url, String content, String contentType, HttpHeaders headers) throws TeamRepositoryException {
                try {
                    return RESTClient.this.performPUTorPOST(false, new URI(url), headers, content, contentType, NLS.bind(Messages.getString("RESTClient_ERROR_ACCESSING"), url), null); //$NON-NLS-1$
                } catch (URISyntaxException e) {
                    throw new TeamRepositoryException(e);
                }
            }

            @Override
            public IResponse performPost(String url, HttpEntity entity, HttpHeaders headers) throws TeamRepositoryException {
                throw new UnsupportedOperationException();
            }

            @Override
            public IResponse performDelete(String url, HttpHeaders headers) throws TeamRepositoryException {
                throw new UnsupportedOperationException();
            }
        };
    }

    private IHttpClient.IResponse createResponse(IRawRestClientConnection.Response rawResponse) throws TeamRepositoryException{
        // The raw response stream is handed on unread, and the receiver of the response is left to
        // consume it.
        return new com.ibm.team.calm.foundation.common.internal.Response(rawResponse.getStatusCode(), new HttpHeaders(rawResponse.getAllResponseHeaders()), rawResponse.getResponseStream());
    }

    /**
     * Turns an HTTP error carried by the exception into an ordinary response, so the status check
     * in the caller handles it. Null headers give an empty header set.
     */
    private IHttpClient.IResponse createResponse(TeamServiceException ex) throws TeamRepositoryException{
        Header[] headers = ex.getHeaders();
        HttpHeaders newHeaders = new HttpHeaders();
        
        if (headers != null) {
            for (Header header : headers) {
                newHeaders.addHeader(header.getName(), header.getValue());
            }
        }
        
        return new com.ibm.team.calm.foundation.common.internal.Response(ex.getStatusCode(), newHeaders, ex);
    }

    /**
     * Adds defaults only for headers the caller did not set. It runs after the caller's headers
     * are added, so the caller's values win. Accept-Language follows the JVM default locale.
     */
    private void completeHeaders(IRawRestClientConnection connection, HttpHeaders headers) {
        if (!headers.contains("Accept-Charset")) //$NON-NLS-1$
            connection.addRequestHeader("Accept-Charset", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
        if (!headers.contains("Accept-Language")) //$NON-NLS-1$
            connection.addRequestHeader("Accept-Language", HttpHeaders.getAcceptLanguageHeader(Locale.getDefault())); //$NON-NLS-1$
    }

    /**
     * The Map overload wraps the result for IHttpAccess callers. The String-based error message is
     * used instead of the Warning header.
     */
    public IHttpAccess.Response performGET(final URI resourceUri, final Map<String,String> headers, String errorMessage, IProgressMonitor monitor) throws TeamRepositoryException {
        return new IHttpAccess.Response(performGET(resourceUri, new HttpHeaders(headers), errorMessage, monitor));
    }

    private IHttpClient.IResponse performGET(final URI resourceUri, final HttpHeaders headers, String errorMessage, IProgressMonitor monitor) throws TeamRepositoryException {
		final ITeamRawRestServiceClient rawRestServiceClient = fClientContext.teamRepository().getRawRestServiceClient();
		
		IClientLibraryContext.IServiceRunnable<IHttpClient.IResponse> block = new IClientLibraryContext.IServiceRunnable<IHttpClient.IResponse>() {
		    @Override
		    public IHttpClient.IResponse run(IProgressMonitor monitor) throws TeamRepositoryException {
		        try {
		            IRawRestClientConnection connection = rawRestServiceClient.getConnection(resourceUri);
                    for (Entry<String, String> header : headers.getEntries()) {
                        connection.addRequestHeader(header.getKey(), header.getValue());
                    }
                    completeHeaders(connection, headers);
                    return createResponse(connection.doGet());
		        } catch (TeamServiceException ex) {
                    // A status of -1 is treated as having no HTTP response, so the exception is
                    // rethrown. Any real status becomes a response and is rejected by the 200
                    // check below.
                    if (ex.getStatusCode() != -1)
						return createResponse(ex);
		            
		            throw ex;
		        }
		    }
		};
		
		try {
		    // The monitor may be null; every call in this class passes null.
		    IHttpClient.IResponse response = (IHttpClient.IResponse) fClientContext.callCancelableService(block, monitor);
            // Only 200 is accepted, so 201 or 204 also raise HttpAccessException with the response
            // attached.
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                return response;
            } else {
                if (errorMessage == null) {
                    // With no error message, the server's Warning header becomes the message, and
                    // it may be null.
                    throw new IHttpClient.HttpAccessException(response, response.getResponseHeaders().getValue("Warning")); //$NON-NLS-1$
                } else {
                    throw new IHttpClient.HttpAccessException(response, errorMessage);
                }
		    }
		} catch (AuthenticationException ex) {
		    ITeamRepository repository = fClientContext.teamRepository();
            if (!repository.loggedIn() && repository.getSavePassword()) {
                repository.login(monitor);
            }
            throw new TeamRepositoryException(ex.getLocalizedMessage(), ex);
        }
    }

    public IHttpAccess.Response performPUTorPOST(final boolean isPut, final URI uri,final Map<String,String> headers, final String content, final String contentType, String errorMessage, IProgressMonitor monitor) throws TeamRepositoryException {
        return new IHttpAccess.Response(performPUTorPOST(isPut, uri, new HttpHeaders(headers), content, contentType, errorMessage, monitor));
    }
    
    /**
     * Unlike GET, a failed status throws a plain TeamRepositoryException without the response
     * attached, and AuthenticationException is not handled here.
     */
    private IHttpClient.IResponse performPUTorPOST(final boolean isPut, final URI uri, final HttpHeaders headers, final String content, final String contentType, String errorMessage, IProgressMonitor monitor) throws TeamRepositoryException {
        final ITeamRawRestServiceClient rawRestServiceClient = fClientContext.teamRepository().getRawRestServiceClient();
        
        IClientLibraryContext.IServiceRunnable<IHttpClient.IResponse> block = new IClientLibraryContext.IServiceRunnable<IHttpClient.IResponse>() {
            @Override
            public IHttpClient.IResponse run(IProgressMonitor monitor) throws TeamRepositoryException {
                try {
                    IRawRestClientConnection connection = rawRestServiceClient.getConnection(uri);
                    for (Entry<String, String> header : headers.getEntries()) {
                        connection.addRequestHeader(header.getKey(), header.getValue());
                    }
                    completeHeaders(connection, headers);
                    String encoding = HttpUtil.CharsetEncoding.UTF8.name();
                    // content must not be null. The length sent is the UTF-8 byte count, not the
                    // character count: "é" is one character but two bytes.
                    byte[] bytes = content.getBytes(encoding);
                    ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
                    return createResponse(isPut ? connection.doPut(stream, bytes.length, contentType) : connection.doPost(stream, bytes.length, contentType));
                } catch (TeamServiceException ex) {
                    if (ex.getStatusCode() != -1)
                        return createResponse(ex);
                    
                    throw ex;
                } catch (UnsupportedEncodingException ex) {
                    throw new TeamRepositoryException(ex.getMessage(), ex);
                }
            }
        };

        IHttpClient.IResponse response = (IHttpClient.IResponse)fClientContext.callCancelableService(block, monitor);
        if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
            return response;
        } else if (errorMessage == null) {
            throw new TeamRepositoryException(response.getResponseHeaders().getValue("Warning")); //$NON-NLS-1$
        } else {
            throw new TeamRepositoryException(errorMessage);
        }
    }
    
    /**
     * Shorthand for performPUTorPOST with isPut false.
     */
    public IHttpAccess.Response performPOST(final URI uri, final Map<String,String> headers, final String content, final String contentType, String errorMessage, IProgressMonitor monitor) throws TeamRepositoryException {
    	return new IHttpAccess.Response(performPUTorPOST(false, uri, new HttpHeaders(headers), content, contentType, errorMessage, monitor));
    }
    
}
