package com.ibm.team.jfs.internal.app.servlet.util;

import com.ibm.team.jfs.app.http.util.HttpParseUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpMessage;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.ContentLengthStrategy;
import org.apache.http.impl.entity.LaxContentLengthStrategy;
import org.apache.http.protocol.RequestContent;
import org.apache.http.protocol.ResponseContent;

public class EntitySerializationUtil {
    // Determines the entity length from the message headers, using a lax strategy.
    private static final ContentLengthStrategy _strategy = new LaxContentLengthStrategy();
    
    /**
     * probably most useful for server side code that has some sort of InputStream
     * which contains the body of either the request or response and wants to deserialize
     * it into an HttpEntity.
     * 
     * @param message the HttpMessage from which headers are read
     * @param content the stream from which the entity's content is read
     * @throws HttpException thrown when the length of the entity cannot be determined from the headers
     */
    public static HttpEntity deserializeEntity(HttpMessage message, InputStream content)
        throws HttpException {
        if (message == null) {
            throw new IllegalArgumentException("message must not be null");
        }
        
        BasicHttpEntity entity = new BasicHttpEntity();
        long contentLength = _strategy.determineLength(message);
        
        if (contentLength == ContentLengthStrategy.CHUNKED) {
            entity.setChunked(true);
            entity.setContentLength(-1);
        } else if (contentLength == ContentLengthStrategy.IDENTITY) {
            entity.setChunked(false);
            entity.setContentLength(-1);
        } else {
            entity.setChunked(false);
            entity.setContentLength(contentLength);
        }
        
        entity.setContent(content);
        
        String contentEncoding = HttpParseUtil.getHeaderValue("Content-Encoding", message);
        
        if (contentEncoding.length() > 0) {
            entity.setContentEncoding(contentEncoding);
        }

        Header contentType = message.getFirstHeader("Content-Type");
        
        if (contentType != null) {
            entity.setContentType(contentType);
        }
        
        return entity;
    }
    
    /**
     * probably most useful for client side code which may have an
     * HttpRequest upon which it wants to set its entity and serialize
     * the entity, headers and body to some stream; sending the request
     * to some destination. The request will have media/content
     * type header set as well as the content length and stream.
     * 
     * @param request the request to serialize
     */
    public static void serializeEntity(HttpRequest request)
        throws HttpException, IOException {
        if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }
        
        preventEntitySerializationExceptions(request);
        new RequestContent().process(request, null);
    }
    
    /**
     * probably most useful for server side code that has a handled an HttpRequest, set the entity with content to return
     * something and want to serialize and return the response to the client.
     * 
     * @param response the response to serialize
     */
    public static void serializeEntity(HttpResponse response)
        throws HttpException, IOException {
        if (response == null) {
            throw new IllegalArgumentException("response must not be null");
        }
        
        if (response.getEntity() == null) {
            int status = response.getStatusLine().getStatusCode();
            if (!response.containsHeader("Content-Length") && status != 204 && status != 304 && status != 205) {
                response.addHeader("Content-Length", "0");
            }
        } else {
            preventEntitySerializationExceptions(response);
            new ResponseContent().process(response, null);
        }
    }
    
    /**
     * Removes Content-Length and Transfer-Encoding headers from the message.
     */
    public static void preventEntitySerializationExceptions(HttpMessage message) {
        if (message == null) {
            throw new IllegalArgumentException("message must not be null");
        }
        
        message.removeHeaders("Content-Length");
        message.removeHeaders("Transfer-Encoding");
    }
}
