package com.ibm.team.calm.foundation.common;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.InputStream;
import java.io.Reader;

import org.apache.http.HttpEntity;

/**
 * An {@link IHttpClient} performs HTTP gets and modify actions (i.e. PUT, POST, DELETE).
 */
public interface IHttpClient {
    /**
     * Whether any modifying action has been performed on this client.
     * @return <code>true</code> if a modifying action has been performed
     */
    public boolean isModifyingResponse();
    
    /**
     * HTTP GET on the given <code>uri</code> as an HTTP intermediary.
     * @param url Web location of the content the associated client should retrieve
     * @param headers from the client that might alter the logic of responding to the call (i.e. headers set by client)
     * @return {@link IResponse} containing a return code, HTTP response header information and content (i.e. HTTP body) of the HTTP response.
     * @throws TeamRepositoryException possible "403: Forbidden" or "404: Not found" responses
     */
    public IResponse performGet(String url, HttpHeaders headers) throws TeamRepositoryException;

    /**
     * HTTP GET on the given <code>uri</code> as an HTTP intermediary.
     * @param url Web location of the content the associated client should retrieve
     * @param extraParameters Extra parameters to append to the url.
     * @param extraParameterValues Values of the extra parameters.
     * @param headers from the client that might alter the logic of responding to the call (i.e. headers set by client)
     * @return {@link IResponse} containing a return code, HTTP response header information and content (i.e. HTTP body) of the HTTP response.
     * @throws TeamRepositoryException possible "403: Forbidden" or "404: Not found" responses
     */  
    
    public IResponse performGetWithExtraParameters(String url, String extraParameters, String extraParameterValues, HttpHeaders headers) throws TeamRepositoryException;

    /**
     * HTTP PUT on the Web location <code>uriOfExistingResource</code> as an HTTP intermediary.
     * 
     * @param uriOfExistingResource web location of the resource to update
     * @param contentType
     * @param content
     *            the content of the modification
     * @param headers HTTP headers from client that might alter execution of this request
     * @return {@link IResponse} containing a return code, HTTP response header information and content (i.e. HTTP body) of the HTTP response.
     * @throws TeamRepositoryException possible "403: Forbidden" or "404: Not found" responses
     */
   public IResponse performPut(String uriOfExistingResource, String contentType, String content, HttpHeaders headers) throws TeamRepositoryException;
   


    /**
     * HTTP POST on the Web location <code>uriOfCollection</code> as an HTTP intermediary.
     * 
     * @param uriOfCollection the web location of the collection to which this POST should add a new member which can be possibly a LDP container (non <code>null</code>).
     * @param contentType of the request in order to select the right kind of form (e.g. application/x-www-form-urlencoded);
     * @param body the content of the request in order to capture the form submission
     * @param headers HTTP headers from client that might alter execution of this request
     * @return {@link IResponse} containing a return code, HTTP response header information and content (i.e. HTTP body) of the HTTP response.
     * @throws TeamRepositoryException possible "403: Forbidden" or "404: Not found" responses
     */
    IResponse performPost(String uriOfCollection, String contentType, String body, HttpHeaders headers) throws TeamRepositoryException;

    /**
     * HTTP POST on the Web location <code>uriOfCollection</code> as an HTTP intermediary.
     * 
     * @param uriOfCollection the web location of the collection to which this POST should add a new member which can be possibly a LDP container (non <code>null</code>).
     * @param requestContent is a content object modeling the form request content
     * @param headers HTTP headers from client that might alter execution of this request
     * @return {@link IResponse} containing a return code, HTTP response header information and content (i.e. HTTP body) of the HTTP response.
     * @throws TeamRepositoryException possible "403: Forbidden" or "404: Not found" responses
     */
    public IResponse performPost(String uriOfCollection, HttpEntity requestContent, HttpHeaders headers) throws TeamRepositoryException;

    /**
     * HTTP DELETE on the Web location <code>uriOfExistingResource</code> as an HTTP intermediary.
     * 
     * @param uriOfExistingResource should have delete permission (is potentially an existing resource)
     * @param headers HTTP headers from client that might alter execution of this request
     * @return {@link IResponse} containing a return code, HTTP response header information and content (i.e. HTTP body) of the HTTP response.
     * @throws TeamRepositoryException possible "403: Forbidden" or "404: Not found" responses
     */
    public IResponse performDelete(String uriOfExistingResource, HttpHeaders headers) throws TeamRepositoryException;
    
    /**
     * Exception during an HTTP action.
     */
    public static class HttpAccessException extends InternalRepositoryException {
        /**
         * Fixed version for the serialized form of this exception.
         */
        private static final long serialVersionUID = 1L;
        /**
         * Reference to the API-specific HTTP response wrapper for parametrizing this exception
         */
        private final IResponse fResponse;
        
        /** 
         * @param response {@link IResponse} whose exception becomes the cause of this exception
         * @param message the detail message of this exception
         */
        public HttpAccessException(IResponse response, String message){
            // A null response throws NullPointerException here. The response's exception becomes
            // the cause, and if it is null the exception has no cause.
            super(message, response.getException());
            // Kept so that a handler can read the status code, headers and body of the failed
            // action.
            fResponse = response;
        }

        /** 
         * @return the response of the failed HTTP action
         */
        public IResponse getResponse() {
            // Returns the instance given to the constructor.
            return fResponse;
        }
    }

    /**
     * Model for an HTTP response.
     */
    public interface IResponse {
        /**
         * @return The HTTP response code.
         */
        int getStatusCode();

        /**
         * @return The headers of the HTTP response
         */
        HttpHeaders getResponseHeaders();

        /**
         * @return The HTTP response's body byte stream.
         */
        InputStream getResponseStream();
        
        /**
         * Retrieves a character stream reader for this response.
         * @return <code>Reader</code> on the response body
         * @throws TeamRepositoryException
         */
        Reader getResponseReader() throws TeamRepositoryException;
 
        /**
         * Retrieves the whole content as a string.
         * @return response body as a <code>String</code>
         * @throws TeamRepositoryException
         */
        String getContent() throws TeamRepositoryException;

        /**
         * @return An exception that may have occurred while performing a particular HTTP action
         */
        Throwable getException();       
    }
}
