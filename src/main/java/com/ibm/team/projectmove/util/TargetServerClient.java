/*
 * Sends GET and POST requests to a remote server through an authenticating client service and
 * returns the parsed result held by a response processor. Each public overload builds an Apache
 * HttpCore request object, with no body, a stream body, a producer-written body or a byte body. It
 * then hands that request to a shared private sender, which copies the headers on, takes the
 * target host from the path, sends the request and maps the provider status to a result or an
 * exception. URI and I/O failures are rethrown as InternalRepositoryException. The
 * doNotModifyResponse flag is instance state passed to every send, and static helpers
 * percent-encode strings for use in paths.
 */
package com.ibm.team.projectmove.util;

import com.ibm.team.serversplit.util.ServerResponse;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;

public class TargetServerClient{
    private final IAuthenticatingClientService clientService;
    /**
     * The initializer gives false, but the constructor always sets true, so every new client
     * starts with true until the setter changes it.
     */
    private boolean doNotModifyResponse = false;
    
    public TargetServerClient(IAuthenticatingClientService service) {
        this.clientService = service;
        this.doNotModifyResponse = true;
    }
        
    public ServerResponse performGet(final String path, final String acceptContent) throws TeamRepositoryException {
        return performGet(path, acceptContent, null);
    }
    
    /**
     * acceptContent must not be null, since calling toString on it throws NullPointerException,
     * and the response is requested as UTF-8.
     */
    public ServerResponse performGet(final String path, final String acceptContent, final ProjectMoveResponseProcessor processor) throws TeamRepositoryException {
        final Map<String,String> headers = new HashMap<String,String>();
        headers.put("Accept", acceptContent.toString());
        headers.put("Accept-Charset", "UTF-8");
        return performGet(path, headers, processor);
    }
    
    public ServerResponse performGet(final String path, final Map<String,String> headers) throws TeamRepositoryException {
        return performGet(path, headers, null);
    }
    
    /**
     * path must be an absolute URI, because the full string becomes the request line and is also
     * parsed to find the host. A null processor is replaced by a fresh one further down.
     */
    public ServerResponse performGet(final String path, final Map<String,String> headers, final ProjectMoveResponseProcessor processor) throws TeamRepositoryException {
        try {
            final HttpRequest outgoingRequest = new BasicHttpRequest("GET", path.toString());
            
            return performHttpMethod(path, outgoingRequest, headers, processor);
        } catch (URISyntaxException e) {
            throw new InternalRepositoryException("Error sending request", e);
        } catch (IOException e) {
            throw new InternalRepositoryException("Error sending request", e);
        }
    }
    
    public ServerResponse performPost(final String path, final InputStream content, final String contentType, final Map<String,String> headers) throws TeamRepositoryException {
        try {
            // A length of -1 marks the stream's size as unknown, so the entity is read until the
            // stream ends.
            InputStreamEntity requestEntity = new InputStreamEntity(content, -1);
            requestEntity.setContentType(contentType);

            BasicHttpEntityEnclosingRequest postMethod = new BasicHttpEntityEnclosingRequest("POST", path.toString());
            
            postMethod.setEntity(requestEntity);
            
            return performHttpMethod(path, postMethod, headers);
        } catch (URISyntaxException e) {
            throw new InternalRepositoryException("Error sending request", e);
        } catch (IOException e) {
            throw new InternalRepositoryException("Error sending request", e);
        }
    }
    
    public ServerResponse performPost(final String path, final ContentProducer contentProducer, final String contentType, final Map<String,String> headers) throws TeamRepositoryException {
        try {
            // The producer writes the body straight to the connection at send time rather than
            // from a buffer.
            HttpEntity myEntity = new EntityTemplate(contentProducer);
            BasicHttpEntityEnclosingRequest postMethod = new BasicHttpEntityEnclosingRequest("POST", path.toString());
            
            postMethod.setEntity(myEntity);
            
            return performHttpMethod(path, postMethod, headers);
        } catch (URISyntaxException e) {
            throw new InternalRepositoryException("Error sending request", e);
        } catch (IOException e) {
            throw new InternalRepositoryException("Error sending request", e);
        }
    }
    
    public ServerResponse performPost(final String path, final byte[] content, final String contentType, final Map<String,String> headers) throws TeamRepositoryException {
        try {
            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(content);
            byteArrayEntity.setContentType(contentType);

            BasicHttpEntityEnclosingRequest postMethod = new BasicHttpEntityEnclosingRequest("POST", path.toString());

            postMethod.setEntity(byteArrayEntity);

            return performHttpMethod(path, postMethod, headers);
        } catch (URISyntaxException e) {
            throw new InternalRepositoryException("Error sending request", e);
        } catch (IOException e) {
            throw new InternalRepositoryException("Error sending request", e);
        }
    }
    
    /**
     * Sends a POST with no body, so only the headers and the path carry data.
     */
    public ServerResponse performPost(final String path, final Map<String,String> headers) throws TeamRepositoryException {
        try {
            final HttpRequest outgoingRequest = new BasicHttpRequest("POST", path.toString());

            return performHttpMethod(path, outgoingRequest, headers);
        } catch (URISyntaxException e) {
            throw new InternalRepositoryException("Error sending request", e);
        } catch (IOException e) {
            throw new InternalRepositoryException("Error sending request", e);
        }
    }
  
    private ServerResponse performHttpMethod(final String path, final HttpRequest outgoingRequest, 
            final Map<String,String> headers) throws TeamRepositoryException, IOException, URISyntaxException {
        // Callers of this overload cannot read the processor, so a fresh one is made for each
        // request and only its result comes back.
        final ProjectMoveResponseProcessor responseProcessor = new ProjectMoveResponseProcessor();
        return performHttpMethod(path, outgoingRequest, headers, responseProcessor);
    }
    
    private ServerResponse performHttpMethod(final String path, final HttpRequest outgoingRequest, 
            final Map<String,String> headers, ProjectMoveResponseProcessor responseProcessor) throws TeamRepositoryException, IOException, URISyntaxException {
        // headers must not be null. Each entry is added rather than set, so it sits alongside any
        // header the request already has.
        for(Map.Entry<String, String> header : headers.entrySet()) {
            outgoingRequest.addHeader(header.getKey(), header.getValue());
        }

        URI uri = new URI(path);
        // For a path with scheme https, host h and port 9443, the HttpHost is h, 9443, https. With
        // no port in the path, getPort gives -1, and a relative path gives a null host.
        HttpHost providerHost = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());

        // The public GET overloads may pass null, so a default processor is made here so that
        // getResult can still be called.
        if(responseProcessor == null) {
            responseProcessor = new ProjectMoveResponseProcessor();
        }
        
        try {
            IAuthenticatingClientService.ProviderStatus status =  clientService.send(
                    providerHost, outgoingRequest, doNotModifyResponse, responseProcessor);

            // Only PROVIDER_RESPONDED yields a result. PROVIDER_REQUIRES_AUTH becomes
            // NotLoggedInException, and every other status falls through to
            // PermissionDeniedException.
            if(IAuthenticatingClientService.ProviderStatus.PROVIDER_RESPONDED == status) {
               return responseProcessor.getResult();
           } 

           if(IAuthenticatingClientService.ProviderStatus.PROVIDER_REQUIRES_AUTH == status) {
               throw new NotLoggedInException();
           }

           throw new PermissionDeniedException("Permission Denied");
        } catch (IllegalArgumentException e) {
            throw new InternalRepositoryException("Check path "+path.toString(), e);
        }
    }
    
   
    private static final String URL_ENCODE_ENCODING = "UTF-8";
    public static String urlEncode(String str) {
        return urlEncode(str, URL_ENCODE_ENCODING);
    }
    
    public static String urlEncode(String str, String encoding) {
        try {
            final String newStr = URLEncoder.encode(str, encoding);
            // URLEncoder uses form encoding, which turns spaces into '+' and a literal plus into
            // %2B. For example, "a b+c" becomes "a+b%2Bc" and then "a%20b%2Bc", so only the space
            // is changed.
            return newStr.replace("+", "%20"); // Convert space to %20
        } catch(UnsupportedEncodingException e) {
            // If the encoding name is unknown, the input comes back unencoded rather than failing.
            return str;
        }
    }
    
    /**
     * The value is stored as given and passed to every later send call; new clients start with
     * true.
     */
    public void setModifingResponse(final boolean doNotModifyResponse){
        this.doNotModifyResponse = doNotModifyResponse;
    }


    public boolean isModifingResponse(){
        return doNotModifyResponse;
    }
}
