/*
 * Adapts net.oauth's HttpClient interface to an Apache HttpClient. execute converts the OAuth
 * library's message into a POST, PUT, DELETE or GET request, copies its headers, sends it with
 * redirects turned off and returns an HttpMethodResponse. Along the way it stores the status line
 * and the whole body as a string in instance fields, which getResponseStatus and getResponseResult
 * return afterwards. Those fields hold only the most recent call, so one instance serves one
 * request at a time.
 */
package com.ibm.team.git.auth.internal;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import net.oauth.client.ExcerptInputStream;
import net.oauth.client.httpclient4.HttpMethodResponse;
import net.oauth.http.HttpClient;
import net.oauth.http.HttpMessage;
import net.oauth.http.HttpResponseMessage;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.InputStreamEntity;

/**
 * <p>
 * net.oauth HttpClient backed by an Apache HttpClient. The status line and
 * body of the last response are kept for later reading.
 * </p>
 */
public class GitAuthHttpClient implements HttpClient {
    
    public GitAuthHttpClient(org.apache.http.client.HttpClient httpClient) {
        client = httpClient;
        httpResponse = null;
    }

    
    @Override
    public HttpResponseMessage execute(HttpMessage request) throws IOException {
        String method = request.method;
        String url = request.url.toExternalForm();
        InputStream body = request.getBody();
        // Method names are compared ignoring case; any method other than POST, PUT or DELETE, such
        // as HEAD, is sent as a GET.
        boolean isDelete = "DELETE".equalsIgnoreCase(method);
        boolean isPost = "POST".equalsIgnoreCase(method);
        boolean isPut = "PUT".equalsIgnoreCase(method);
        
        HttpRequestBase httpRequest;
        byte[] excerpt = null;
        
        if (isPost || isPut) {
            HttpEntityEnclosingRequestBase entityRequest;
            if (isPost)
                entityRequest = new HttpPost(url);
            else
                entityRequest = new HttpPut(url);
            if (body != null) {
                ExcerptInputStream excerptStream = new ExcerptInputStream(body);
                excerpt = excerptStream.getExcerpt();
                // The Content-Length header is taken out of the message so the loop below does not
                // copy it again; its value becomes the entity length, or -1 (unknown length) when
                // absent.
                String contentLengthHeader = request.removeHeaders("Content-Length");
                entityRequest.setEntity(new InputStreamEntity(
                        excerptStream,
                        contentLengthHeader == null ? -1 : Long.parseLong(contentLengthHeader)));
            }
            httpRequest = entityRequest;
        } else if (isDelete) {
            httpRequest = new HttpDelete(url);
        } else {
            httpRequest = new HttpGet(url);
        }
        for (Map.Entry<String, String> header : request.headers) {
            httpRequest.addHeader(header.getKey(), header.getValue());
        }
        
        // Redirects are switched off on the wrapped client's parameters, so a 302 reaches the
        // caller unchanged; the setting stays on that client for later requests too.
        client.getParams().setBooleanParameter("http.protocol.handle-redirects", false);        
        httpResponse = client.execute((HttpUriRequest) httpRequest);
        httpResponse.getStatusLine();
        
        status = httpResponse.getStatusLine();

        if (httpResponse.getEntity() != null) {
            // The whole body is read into a string here so getResponseResult can return it after
            // the call.
            result = HttpTransformUtil.readAll(httpResponse.getEntity().getContent());
        }
        
        return new HttpMethodResponse(httpRequest, httpResponse, excerpt, request.getContentCharset());
    }
    
    public StatusLine getResponseStatus() {
        return status;
    }
    
    public String getResponseResult() {
        // A null result, as before any response with a body, is reported as the empty string.
        return result == null ? "" : result;
    }

    HttpResponse httpResponse;
    private org.apache.http.client.HttpClient client = null;
    private StatusLine status;
    private String result;
}
