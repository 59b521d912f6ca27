/*
 * Sends GET and POST requests to a server through an IOAuthConsumerService and returns the reply
 * as a ServerResponse. Each public perform method builds an Apache HttpCore request whose request
 * line is the full path string, attaches an entity for POST bodies, and funnels into
 * performHttpMethod. That method copies the headers, derives the target host from the path, and
 * maps the service's ProviderStatus to a result or an exception. URI syntax and I/O failures are
 * rewrapped as InternalRepositoryException.
 */
package com.ibm.team.projectmove.util;

import com.ibm.team.serversplit.util.ServerResponse;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.oauth.IOAuthConsumerService;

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

/**
 * A TargetServerAccessor invokes the IOAuthConsumerService to provide a GET or
 * POST request to the target Jazz server.
 * 
 */
public class TargetServerAccessor {

    private final IOAuthConsumerService consumeService;

    /**
     * Starts true and is forwarded unchanged to every consumeService.send call; only
     * setModifingResponse changes it.
     */
    private boolean doNotModifyResponse;

    /**
     * Create a TargetServerAccessor with the IOAuthConsumerService that
     * provides the access to the Jazz Target server.
     * 
     * @param consumer
     */
    public TargetServerAccessor(IOAuthConsumerService consumer) {
        consumeService = consumer;
        
        doNotModifyResponse = true;
    }

    /**
     * Performs an HTTP GET on the target server
     * 
     * @param path
     * @param acceptContent
     * @return
     * @throws TeamRepositoryException 
     */
    public ServerResponse performGet(String path, String acceptContent) throws TeamRepositoryException {
        // Delegates with a null processor, which performHttpMethod replaces with a default
        // ProjectMoveResponseProcessor, so any non-200 status throws.
        return performGet(path, acceptContent, null);
    }

   
    /**
     * Performs an HTTP GET on the target server
     * @param path
     * @param acceptContent
     * @param processor
     * @return
     * @throws TeamRepositoryException 
     */
    public ServerResponse performGet(String path, String acceptContent, ProjectMoveResponseProcessor processor) throws TeamRepositoryException {
        
        HashMap<String,String> headers = new HashMap<String,String>();
        // acceptContent must be non-null; it becomes the Accept header, and the charset is fixed
        // to UTF-8.
        headers.put("Accept", acceptContent.toString());
        headers.put("Accept-Charset", "UTF-8");
        
        return performGet(path, headers, processor);
    }

    /**
     * Performs an HTTP GET on the target server
     * 
     * @param path
     * @param headers
     * @return
     * @throws TeamRepositoryException 
     */ 
    public ServerResponse performGet(String path, Map<String, String> headers) throws TeamRepositoryException {
        // With no processor given, the default one is used and any non-200 status ends in an
        // HttpAccessException.
        return performGet(path, headers, null);
    }

   
    /**
     * Performs an HTTP GET on the target server
     * 
     * @param path
     * @param headers
     * @param processor
     * @return
     * @throws TeamRepositoryException 
     */
    public ServerResponse performGet(String path, Map<String, String> headers, ProjectMoveResponseProcessor processor) throws TeamRepositoryException {
        try {
            // The request line carries the whole path, so path must be an absolute URI;
            // performHttpMethod parses the same string to find host, port and scheme.
            HttpRequest outgoingRequest = new BasicHttpRequest("GET", path.toString());
            // The caller's processor decides which statuses throw; ItemGetResponseProcessor, for
            // example, lets a 404 come back as a result.
            return performHttpMethod(path, outgoingRequest, headers, processor);
        } catch (URISyntaxException e) {
            throw new InternalRepositoryException("Error sending request", e);
        } catch (IOException e) {
            throw new InternalRepositoryException("Error sending request", e);
        }  
    }
    
    
    /**
     * Perform an HTTP post on the target server
     * 
     * @param path
     * @return
     * @throws TeamRepositoryException 
     */
    public ServerResponse performPost(String path, InputStream content, String contentType, Map<String,String>headers) throws TeamRepositoryException { 
        try {
            // A length of -1 marks the size as unknown, so no Content-Length is preset; the entity
            // reads the stream directly and is not repeatable.
            InputStreamEntity requestEntity = new InputStreamEntity(content, -1);
            requestEntity.setContentType(contentType);
            BasicHttpEntityEnclosingRequest postMethod = new BasicHttpEntityEnclosingRequest("POST", path.toString());
            postMethod.setEntity(requestEntity);
            return performHttpMethod(path, postMethod, headers);
        } catch(URISyntaxException e) {
            throw new InternalRepositoryException("Error sending request", e);
        } catch (IOException e) {
            throw new InternalRepositoryException("Error sending request", e);
        }
    }

    /**
     * Perform an HTTP post on the target server
     * 
     * @param path
     * @return
     * @throws TeamRepositoryException 
     */
    public ServerResponse performPost(String path, ContentProducer contentProducer, String contentType, Map<String,String>headers) throws TeamRepositoryException { 
        try {
            // The producer writes the body on demand when the entity is written out, so nothing is
            // buffered here.
            HttpEntity myEntity = new EntityTemplate(contentProducer);
            BasicHttpEntityEnclosingRequest postMethod = new BasicHttpEntityEnclosingRequest("POST", path.toString());
            postMethod.setEntity(myEntity);
            return performHttpMethod(path, postMethod, headers);
        } catch(URISyntaxException e) {
            throw new InternalRepositoryException("Error sending request", e);
        } catch (IOException e) {
            throw new InternalRepositoryException("Error sending request", e);
        }
    }

    
    /**
     * Perform an HTTP post on the target server
     * 
     * @param path
     * @return
     * @throws TeamRepositoryException 
     */
    public ServerResponse performPost(String path, byte[] content, String contentType, Map<String,String>headers) throws TeamRepositoryException { 
        try {
            // The whole body is already in memory, so its length is known before sending.
            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(content);
            byteArrayEntity.setContentType(contentType);
            BasicHttpEntityEnclosingRequest postMethod = new BasicHttpEntityEnclosingRequest("POST", path.toString());
            postMethod.setEntity(byteArrayEntity);
            return performHttpMethod(path, postMethod, headers);
        } catch(URISyntaxException e) {
            throw new InternalRepositoryException("Error sending request", e);
        } catch (IOException e) {
            throw new InternalRepositoryException("Error sending request", e);
        }
    }
    
    /**
     * Perform an HTTP post on the target server
     * 
     * @param path
     * @return
     * @throws TeamRepositoryException 
     */
    public ServerResponse performPost(String path, Map<String, String> headers) throws TeamRepositoryException {
        try {
            // A POST with no body; only the supplied headers go out.
            HttpRequest outgoingRequest = new BasicHttpRequest("POST", path.toString());
            return performHttpMethod(path, outgoingRequest, headers);
            
        } catch (URISyntaxException e) {
            throw new InternalRepositoryException("Error sending request", e);
        } catch (IOException e) {
            throw new InternalRepositoryException("Error sending request", e);
        }
    }
    
 
    
    private ServerResponse performHttpMethod(String path, HttpRequest outgoingRequest, Map<String, String> headers) throws TeamRepositoryException, IOException, URISyntaxException {
        
        // Each call gets a fresh processor, because a processor keeps its result in a field and
        // sharing one would mix up replies.
        ProjectMoveResponseProcessor responseProcessor = new ProjectMoveResponseProcessor();
        return performHttpMethod(path, outgoingRequest, headers, responseProcessor);
    }
    
    private ServerResponse performHttpMethod(
            String path, HttpRequest outgoingRequest, Map<String, String> headers,
            ProjectMoveResponseProcessor responseProcessor)
            throws TeamRepositoryException, IOException, URISyntaxException
    {

        // headers must be non-null; an empty map adds nothing to the request.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            outgoingRequest.addHeader(header.getKey(), header.getValue());
        }
        
        URI uri = new URI(path);
        HttpHost providerHost = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());

        // Use a default response processor if none is provided.
        if (responseProcessor == null) {
            responseProcessor = new ProjectMoveResponseProcessor();
        } 
        try {
            // Only PROVIDER_RESPONDED yields a result, read back from the processor that handled
            // the reply; an authentication demand becomes NotLoggedInException.
            IOAuthConsumerService.ProviderStatus status = consumeService.send(providerHost, outgoingRequest, doNotModifyResponse, responseProcessor);
            if (status == IOAuthConsumerService.ProviderStatus.PROVIDER_RESPONDED) {
                return responseProcessor.getResult();
    
            } else if (status == IOAuthConsumerService.ProviderStatus.PROVIDER_REQUIRES_AUTH) {
                    throw new NotLoggedInException();
            } else {
                // every other provider status is reported as Permission Denied
                throw new PermissionDeniedException("Permission Denied");
            }
        } catch (IllegalArgumentException e) {
            // Rewrapped with the path in the message, since a malformed path is a likely cause of
            // this exception from send.
            throw new InternalRepositoryException("Check path " + path.toString(), e);
        } 
    }
 
    public static String urlEncode(String str) {
        // Uses UTF-8, so the same non-ASCII input always produces the same percent-encoded bytes.
        return urlEncode(str, "UTF-8");
    }
    
    public static String urlEncode(String str, String encoding) {
        try {
            String newStr = URLEncoder.encode(str, encoding);
            // URLEncoder uses form encoding, which turns spaces into '+', so they are rewritten as
            // %20; e.g. "a b+c" encodes to "a+b%2Bc" and then becomes "a%20b%2Bc". A literal plus
            // sign is already encoded as %2B, so this step leaves it intact.
            return newStr.replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // unknown encoding: return the string unencoded
        }
        return str;
    }

    /**
     * Affects only requests sent after the call, since the flag is read each time
     * performHttpMethod sends.
     */
    public void setModifingResponse(boolean doNotModifyResponse) {
        this.doNotModifyResponse = doNotModifyResponse;
    }

    public boolean isModifingResponse() {
        return doNotModifyResponse;
    }
}
