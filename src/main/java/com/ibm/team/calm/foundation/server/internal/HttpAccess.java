/*
 * Sends HTTP GET, POST and PUT requests to other servers on behalf of a repository service and
 * returns the status, headers and body as an IHttpAccess.Response. Each public perform method
 * builds an Apache HttpCore request and routes it through performHttpMethod. That method adds the
 * caller's headers and then the defaults, sends the request through the service's
 * IAuthenticatingClientService, and lets a FriendsProcessor turn the raw response into the result.
 * Send failures become InternalRepositoryException, provider statuses become login or permission
 * exceptions, and error HTTP statuses become HttpAccessException thrown from the processor. The
 * modifying-response flag is shared state that every send reads.
 */
package com.ibm.team.calm.foundation.server.internal;

import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.calm.foundation.common.internal.linking.IHttpAccess;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ClientMessages;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.util.EntityUtils;

public class HttpAccess implements IHttpAccess {

    /**
     * Supplies both the public repository URL and the authenticating client service used for every
     * send.
     */
    private final AbstractService fService;
    /**
     * Passed to the authenticating client service on each send; true unless setModifyingResponse
     * changes it.
     */
    private boolean fIsModifyingResponse;
    
    public HttpAccess(AbstractService service) {
        fService = service;
        
        // modify responses by default
        fIsModifyingResponse = true;
    }
    
    public String getPublicRepositoryURL() {
        return fService.getPublicRepositoryURL();
    }
    
    public String encodeURL(String url) {
        return encodeURL(url, "UTF-8");
    }
    
    /**
     * URLEncoder uses form encoding, which writes spaces as "+"; these become "%20". For example,
     * "a b/c" turns into "a+b%2Fc" and then "a%20b%2Fc". A literal "+" in the input is already
     * "%2B" before the replace, so it is untouched. An unsupported encoding name returns the input
     * unencoded.
     */
    public String encodeURL(String url, String encoding) {
        try {
            String newStr = URLEncoder.encode(url, encoding);
            return newStr.replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // nothing to do
        }
        return url;
    }
    
    public void setModifyingResponse(boolean isModifyingResponse) {
        fIsModifyingResponse = isModifyingResponse;
    }
    
    public boolean isModifyingResponse() {
        return fIsModifyingResponse;
    }
    
    /**
     * With non-empty content, the request goes out as a POST carrying "X-Method-Override: GET" so
     * a body can go with a read; with null or empty content, a plain GET is sent and contentType
     * is unused.
     */
    public IHttpAccess.Response performGetWithExtraParameters(String url, String content, String contentType, String acceptContent) throws TeamRepositoryException {
    	 HashMap<String, String> headers = new HashMap<String, String>();
         headers.put("Accept", acceptContent.toString()); //$NON-NLS-1$
         if (content != null && content.length() > 0) {
             // send the content with a POST that the server treats as a GET
             headers.put("X-Method-Override", "GET"); //$NON-NLS-1$ //$NON-NLS-2$
             return performPost(url, content, contentType, headers);
         }
         return performGet(url, headers);
    }
    
    public IHttpAccess.Response performGet(String url, String acceptContent) throws TeamRepositoryException {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", acceptContent); //$NON-NLS-1$
        return performGet(url, headers);
    }

    /**
     * The url is both the request-line target and, parsed again in performHttpMethod, the source
     * of host, port and scheme; a malformed url or an I/O failure surfaces as
     * InternalRepositoryException with the send-error message.
     */
    public IHttpAccess.Response performGet(String url, Map<String, String> headers) throws TeamRepositoryException {
        try {
            HttpRequest outgoingRequest = null;
            outgoingRequest = new BasicHttpRequest("GET", url.toString()); //$NON-NLS-1$
            return performHttpMethod(url, outgoingRequest, headers);
        } catch (URISyntaxException e) {
            throw new InternalRepositoryException(NLS.bind(Messages.getClientString("HttpAccess.ERROR_SEND"), url.toString()), e); //$NON-NLS-1$
        } catch (IOException e) {
            throw new InternalRepositoryException(NLS.bind(Messages.getClientString("HttpAccess.ERROR_SEND"), url.toString()), e); //$NON-NLS-1$
        }
    }
    
    public IHttpAccess.Response performPost(String url, String content, String contentType, Map<String, String> headers) throws TeamRepositoryException {
        try {
            BasicHttpEntityEnclosingRequest postMethod = null;
            postMethod = new BasicHttpEntityEnclosingRequest("POST", url.toString()); //$NON-NLS-1$
            // The body is always encoded as UTF-8, whatever charset contentType names; the content
            // type header itself comes from the argument.
            StringEntity entity = new StringEntity(content, "UTF-8"); //$NON-NLS-1$
            entity.setContentType(contentType);
            postMethod.setEntity(entity);
            return performHttpMethod(url, postMethod, headers);
        } catch (URISyntaxException e) {
            throw new InternalRepositoryException(NLS.bind(Messages.getClientString("HttpAccess.ERROR_SEND"), url.toString()), e); //$NON-NLS-1$
        } catch (IOException e) {
            throw new InternalRepositoryException(NLS.bind(Messages.getClientString("HttpAccess.ERROR_SEND"), url.toString()), e); //$NON-NLS-1$
        }        
    }

    public IHttpAccess.Response performPut(String url, String content, String contentType, Map<String, String> headers) throws TeamRepositoryException {
        try {
            BasicHttpEntityEnclosingRequest putMethod = null;
            putMethod = new BasicHttpEntityEnclosingRequest("PUT", url.toString()); //$NON-NLS-1$
            StringEntity entity = new StringEntity(content, "UTF-8"); //$NON-NLS-1$
            entity.setContentType(contentType);
            putMethod.setEntity(entity);
            return performHttpMethod(url, putMethod, headers);
        } catch (URISyntaxException e) {
            throw new InternalRepositoryException(NLS.bind(Messages.getClientString("HttpAccess.ERROR_SEND"), url.toString()), e); //$NON-NLS-1$
        } catch (IOException e) {
            throw new InternalRepositoryException(NLS.bind(Messages.getClientString("HttpAccess.ERROR_SEND"), url.toString()), e); //$NON-NLS-1$
        }
    }
    
    /**
     * Each default is added only when the caller's map lacks that exact key, so a lowercase
     * "accept-charset" does not suppress it. Accept-Language uses only the first locale from
     * ClientMessages and is omitted when there are none.
     */
    private void completeHeaders(HttpRequest outgoingRequest, Map<String, String> headers) {
        if (!headers.containsKey("Accept-Charset")) { //$NON-NLS-1$
            outgoingRequest.addHeader("Accept-Charset", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (!headers.containsKey("Accept-Language")) { //$NON-NLS-1$
            Enumeration<Locale> locales = ClientMessages.getLocales();
            if (locales.hasMoreElements()) {
                outgoingRequest.addHeader("Accept-Language", IHttpAccess.HttpAccessUtil.getAcceptLanguageHeader(locales.nextElement())); //$NON-NLS-1$
            }
        }
    }

    private IHttpAccess.Response performHttpMethod(String url, HttpRequest outgoingRequest, Map<String, String> headers)
            throws TeamRepositoryException, IOException, URISyntaxException {
        // add custom headers
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // Caller headers go on first; completeHeaders then checks the caller's map rather than
            // the request, so caller values win over defaults.
            outgoingRequest.addHeader(header.getKey(), header.getValue());
        }

        // add default headers if necessary
        completeHeaders(outgoingRequest, headers);

        URI uri = (new URI(url));
        // URI.getPort gives -1 when the url has no explicit port, and that value is passed to
        // HttpHost as is.
        HttpHost providerHost = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
        // The processor receives the response during send and holds the result returned below.
        FriendsProcessor friendsProcessor = new FriendsProcessor(uri);
        
        // remotely send the http-method
        try {
            IAuthenticatingClientService authenticatingClientService =  (IAuthenticatingClientService)fService.getService(IAuthenticatingClientService.class);
            IAuthenticatingClientService.ProviderStatus status = authenticatingClientService.send(providerHost, (HttpRequest) outgoingRequest, fIsModifyingResponse, (IResponseProcessor) friendsProcessor);
            // Any status other than PROVIDER_RESPONDED is an error: PROVIDER_REQUIRES_AUTH raises
            // NotLoggedInException, and every other status raises PermissionDeniedException.
            if (status != IAuthenticatingClientService.ProviderStatus.PROVIDER_RESPONDED) {
                if (status == IAuthenticatingClientService.ProviderStatus.PROVIDER_REQUIRES_AUTH) {
                    throw new NotLoggedInException();
                }
                throw new PermissionDeniedException(Messages.getClientString(MessageFormat.format("HttpAccess.PREDEFINED_PERMISSION_MSG", //$NON-NLS-1$
                        new Object[] { url })));
            }
            return friendsProcessor.fResponse;
        } catch (IllegalArgumentException e) {
            // Only an IllegalArgumentException raised inside this try, during the service lookup
            // or send, is wrapped here.
            throw new InternalRepositoryException(NLS.bind(Messages.getClientString("HttpAccess.ERROR_SEND"), url.toString()), e); //$NON-NLS-1$
        }
    }
    
    /**
     * Collects the response during send; processResponse stores the result before checking the
     * status, so both the returned value and any HttpAccessException carry the full response.
     */
    public static class FriendsProcessor implements IResponseProcessor
    {
        private IHttpAccess.Response fResponse;
        private final URI fRequestUri;
        
        public FriendsProcessor(URI uri) {
            fRequestUri = uri;
         }
        
        public void setResponse(IHttpAccess.Response response) {
            fResponse = response;
        }
        
        public void processResponse(HttpResponse response) throws IOException, TeamRepositoryException {
            // convert headers
            Header[] headers = response.getAllHeaders();
            // Repeated header names keep only the last value; for example, two Set-Cookie headers
            // leave a single entry.
            HashMap <String, String> headersMap = new HashMap <String, String> ();
            for (Header header : headers) {
                  headersMap.put(header.getName(), header.getValue());
            }
            
            // get status
            int status = response.getStatusLine().getStatusCode();
            
            // get content
            String content = response.getEntity() != null ? EntityUtils.toString(response.getEntity(), "UTF-8") : ""; //$NON-NLS-1$ //$NON-NLS-2$
            
            fResponse = new IHttpAccess.Response(status, headersMap, content);
            // Only 200 and 201 count as success, so 204 or 302 also throw. The message comes from
            // a non-empty JSON "message" string, else the lock marker text when the body is not
            // JSON, else a generic message with the reason phrase and raw body.
            if (status != 200 && status != 201) {
                // extract error message from ContentType application/json
                try {
                    JSONObject errorObject = JSONObject.parse(new InputStreamReader(new ByteArrayInputStream(content.getBytes())));
                    Object errorMessage = errorObject.get("message"); //$NON-NLS-1$
                    // When the JSON parses but "message" is missing, not a string or empty,
                    // control falls through to the generic exception below.
                    if (errorMessage instanceof String && ((String) errorMessage).length() > 0) {
                        throw new IHttpClient.HttpAccessException(fResponse, NLS.bind(Messages.getClientString("HttpAccess.ERROR_ACCESSING_RESOURCE"), fRequestUri.toString(), response.getStatusLine().getStatusCode(), errorMessage)); //$NON-NLS-1$
                    }
                } catch (IOException e) {
                    // content is no JSON; detect a lock exception reported by the REST API
                    if (content.indexOf("com.ibm.rqm.integration.common.LockException") > -1) { //$NON-NLS-1$
                        throw new IHttpClient.HttpAccessException(fResponse, NLS.bind(Messages.getClientString("HttpAccess.ERROR_LOCKED_RESOURCE_CANNOT_BE_MODIFIED"), fRequestUri.toString())); //$NON-NLS-1$
                    }
                }
                
                throw new IHttpClient.HttpAccessException(fResponse, NLS.bind(Messages.getClientString("HttpAccess.ERROR_ACCESSING_RESOURCE"), fRequestUri.toString(), response.getStatusLine().getReasonPhrase(), content)); //$NON-NLS-1$
            }
        }
    }

}
