/*
 * Holds one HTTP response for IHttpClient callers: a status code, headers, and either a body
 * stream or an exception. The body is read lazily: the first getContent call drains and closes the
 * stream and caches the decoded text, so getResponseStream and getResponseReader are only useful
 * before that call. The charset comes from the Content-Type charset parameter, falling back to
 * UTF-8.
 */
package com.ibm.team.calm.foundation.common.internal;

import com.ibm.team.calm.foundation.common.HttpHeaders;
import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeaderValueParser;

public class Response implements IHttpClient.IResponse {
    
    private final int fStatusCode;
    
    private String fContent;

    private final HttpHeaders fHeaders;
    
    private final Throwable fException;
    
    private InputStream fStream;

    public Response(int statusCode, HttpHeaders headers, InputStream stream) {
        // Null headers become an empty HttpHeaders so getEncoding and callers can query headers
        // without null checks.
        if (headers == null) {
            headers = new HttpHeaders();
        }
        fStatusCode = statusCode;
        fHeaders = headers;
        fStream = stream;
        fContent = null;
        fException = null;
    }
    
    /**
     * Used when the request failed; no stream is kept, so getContent yields an empty string.
     */
    public Response(int statusCode, HttpHeaders headers, Throwable exception) {
        if (headers == null) {
            headers = new HttpHeaders();
        }
        fStatusCode = statusCode;
        fHeaders = headers;
        fStream = null;
        fContent = null;
        fException = exception;
    }

    @Override
    public int getStatusCode() {
        return fStatusCode;
    }
    
    @Override
    public String getContent() throws TeamRepositoryException {
        // Caches the body; after the first read the stream is closed, so later calls reuse
        // fContent instead of reading again.
        if (fContent == null) {
            fContent = readResponse();
        }
        return fContent;
    }

    @Override
    public HttpHeaders getResponseHeaders() {
        return fHeaders;
    }
    
    @Override 
    public InputStream getResponseStream() {
    	return fStream;
    }
    
    @Override
	public Reader getResponseReader() throws TeamRepositoryException {
		try {
	    	if (fStream != null) {
	    		// Wraps the raw stream without caching; reading it consumes the body that
	    		// getContent would otherwise read.
	    		return new InputStreamReader(fStream, getEncoding("UTF-8")); //$NON-NLS-1$
	    	} else {
	    		return null;
	    	}
		} catch (IOException ex) {
			throw new TeamRepositoryException(ex.getMessage(), ex);
		}
	}
    
    @Override
    public Throwable getException() {
        return fException;
    }
    
    private String readResponse() throws TeamRepositoryException {
        try {
            if (fStream != null) {
                
                ByteArrayOutputStream buffer = new ByteArrayOutputStream(8192);
                
                byte[] bytes = new byte[8192];
                try {
                    int c = fStream.read(bytes);
                    while (c != -1) {
                        buffer.write(bytes, 0, c);
                        c = fStream.read(bytes);
                    }
                } finally {
                    // The stream is closed even if a read fails, and the IOException still
                    // surfaces as TeamRepositoryException.
                    if (fStream != null) {
                        // Close the stream
                        fStream.close();
                    }
                }
                
                return buffer.toString(getEncoding("UTF-8")); //$NON-NLS-1$
                
            } else {
                return new String();
            }
        } catch (IOException ex) {
            throw new TeamRepositoryException(ex.getMessage(), ex);
        }
    }
    
    private String getEncoding(String defaultCharset) {
        String contextTypeHeaderValue = getResponseHeaders().getValue("Content-Type"); //$NON-NLS-1$
        if (contextTypeHeaderValue != null) {
            // Example: "text/xml; charset=ISO-8859-1" parses to one element whose charset
            // parameter gives ISO-8859-1; without that parameter the default is returned.
            HeaderElement[] headers = BasicHeaderValueParser.parseElements(contextTypeHeaderValue, null);
            if (headers.length > 0) {
                NameValuePair charSetParam = headers[0].getParameterByName("charset");
                if (charSetParam != null) {
                    return charSetParam.getValue();
                }
            }
        }
        return defaultCharset;
    }

}
