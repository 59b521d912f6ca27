/*
 * Checked exception built from an HTTP error response: the constructor copies the status code,
 * reason phrase and headers, reads the body into text along with its content type and byte length,
 * and consumes the entity afterwards whether or not reading succeeded. toString renders the
 * status, reason and body as one text.
 */
package com.ibm.team.rmm.client.common.exceptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class JfsCommonException extends Exception {
	private static final long serialVersionUID = 2961287508172770455L;
	protected final String message;
	protected final int status;
    protected final String bodyContent;
    protected final Header[] headers;
    protected final String contentType;
    protected final String contentLength;
    protected final HttpRequest request;
    
    public JfsCommonException(HttpRequest request, HttpResponse response) {
        super(response.getStatusLine().getReasonPhrase());
        this.request = request;
        status = response.getStatusLine().getStatusCode();
        message=response.getStatusLine().getReasonPhrase();
        headers=response.getAllHeaders();
        try {
            if (response.getEntity()!=null) {
                // The body is read line by line, so line endings become '\n' and a final newline
                // is added; contentLength counts UTF-8 bytes of this text, so "a\r\nb" becomes
                // "a\nb\n" with length 4.
                bodyContent=convertStreamToStringPerLine(response.getEntity().getContent());
                Header contentTypeHeader = response.getFirstHeader("Content-Type");
                if (contentTypeHeader != null) {
                    contentType=contentTypeHeader.getValue();
                } else {
                    contentType="text/plain";
                }
                contentLength = String.valueOf(bodyContent.getBytes("UTF-8").length);
            } else {
                bodyContent=null;
                contentType=null;
                contentLength=null;
            }
        } catch (IllegalStateException e) {
            // Read failures are rethrown wrapped in RmpxRuntimeException; the constructor declares
            // no checked exceptions, so callers only see this unchecked wrapper.
            throw new RmpxRuntimeException(e);
        } catch (IOException e) {
            throw new RmpxRuntimeException(e);
        } finally {
            try {
                // Runs on success and on failure so the response entity is released; an error
                // while consuming is dropped so it cannot replace an exception already being
                // thrown.
                EntityUtils.consume(response.getEntity());
            } catch (IOException e) {
                // ignored
            }
        }
    }
    
	
	public int getStatusCode() {
		return status;
	}
	
	public HttpRequest getRequest() {
	  return request;
	}

	private String convertStreamToStringPerLine(InputStream is)
	        throws IOException {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            sb.append(line);
	            // add eoln like sysout will
	            sb.append('\n');
	        }
	    } finally {
	        is.close();
	    }
	    return sb.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		// Output is "<status>: <reason>" on the first line, then the body; a null body is appended
		// as the text null.
		sb.append(new StringBuilder(String.valueOf(status)).append(": ").append(message).append("\n").toString());
		sb.append(this.bodyContent);

		return sb.toString();
	}

}
