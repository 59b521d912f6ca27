package com.ibm.team.lpa.common.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.internal.nls.Messages;
import com.ibm.team.lpa.common.util.NLS;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.util.EntityUtils;

/**
 * This class should be sub-classed for simple tasks. If more than one step is necessary to achieve the desired goal,
 * {@link AbstractCompositeTask} should be used/extended instead.
 * 
 * @see AbstractCompositeTask
 *
 */
public abstract class AbstractTask implements ITask {

    protected abstract void runTask(IExecutionContext context) throws TaskException;

    protected abstract AbstractTaskIO getTaskInput(IExecutionContext context);

    protected abstract AbstractTaskIO getTaskOutput(IExecutionContext context);

    /**
     * Output attributes are cleared before runTask so results from an earlier run cannot be read
     * as new ones. Input attributes are cleared only after runTask returns normally; if it throws,
     * the inputs stay in the context.
     */
    public void run(IExecutionContext context) throws TaskException {

        AbstractTaskIO output = getTaskOutput(context);
        if (output != null) {
            output.clear();
        }

        runTask(context);

        AbstractTaskIO input = getTaskInput(context);
        if (input != null) {
            input.clear();
        }

    }

    // Adds the header the server checks on modifying requests to prevent CSRF.
    protected void addPreventCSRFHeader(HttpRequest req) {
        req.addHeader("x-com-ibm-team-lpa", "true");
    }

    /**
     * Creates a request with the specified method and url
     * 
     * 
     * @param method
     *            the request method
     * @param url
     *            the url of the request
     * @return the created request
     */
    protected HttpRequest createRequest(String method, String url) {
        HttpRequest req = new BasicHttpRequest(method, url, HttpVersion.HTTP_1_1);
        return req;
    }
    
    protected HttpGet createGetRequest(String url) {
        HttpGet req = new HttpGet(url);
        return req;
    }

    protected HttpPost createPostRequest(String url) {
        HttpPost req = new HttpPost(url);
        return req;
    }

    /**
     * Creates an entity enclosing request with the specified method and url
     * 
     * 
     * @param method
     *            the request method
     * @param url
     *            the url of the request
     * @return the created request
     */
    protected HttpEntityEnclosingRequest createEntityEnclosingRequest(String method, String url,
            IExecutionContext executionContext) {
        HttpEntityEnclosingRequest req = new BasicHttpEntityEnclosingRequest(method, url,
                HttpVersion.HTTP_1_1);
        return req;
    }

    /**
     * Creates an entity enclosing request with the specified method and url
     * 
     * 
     * @param method
     *            the request method
     * @param url
     *            the url of the request
     * @return the created request
     */
    protected HttpEntityEnclosingRequest createEntityEnclosingRequest(String method, String url) {
        HttpEntityEnclosingRequest req = new BasicHttpEntityEnclosingRequest(method, url,
                HttpVersion.HTTP_1_1);
        return req;
    }

    protected HttpEntity createEntity(Map<String, String> postParams, String contentType)
            throws UnsupportedEncodingException {
        // The body text is encoded as UTF-8, so the content type passed in should declare that
        // charset.
        StringEntity entity = new StringEntity(getQueryString(postParams), "UTF-8");
        entity.setContentType(contentType);
        return entity;
    }
    
    /**
     * Joins the pairs in the map's iteration order with "&". Only values are URL-encoded as UTF-8
     * and keys are used as given. For example, {a="x y"} gives a=x+y, and an empty map gives an
     * empty string.
     */
    protected String getQueryString(Map<String, String> queryParams)
            throws UnsupportedEncodingException {
        String queryString = new String();

        for (String key : queryParams.keySet()) {
            if (queryString.length() > 0) {
                queryString += "&";
            }
            queryString += key + "=" + URLEncoder.encode(queryParams.get(key), "UTF-8");
        }

        return queryString;
    }

    /**
     * This method always throws. A 403 reports only the request URI. Any other status also reports
     * the status line and attaches the response body, when it can be read, through setResponse.
     */
    protected void handleError(HttpRequest request, HttpResponse response, IExecutionContext context)
            throws TaskException {
        if (response.getStatusLine().getStatusCode() == 403) {
            throw new TaskException(NLS.bind(
                    Messages.getServerString("LpaTask.ForbiddenResponseCode"), //$NON-NLS-1$
                    request.getRequestLine().getUri()));
        }
        TaskException e = new TaskException(NLS.bind(
                Messages.getServerString("LpaTask.UnexpectedResponseCode"), //$NON-NLS-1$
                request.getRequestLine().getUri(), response.getStatusLine()));
        e.setResponse(extractResponseMsg(response));
        throw e;
    }

    /**
     * Returns null when there is no response, no entity, or the body cannot be read, so building
     * an error report never fails on the body itself.
     */
    protected String extractResponseMsg(HttpResponse response) {
        if (response == null) {
            return null;
        }
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            return null;
        }

        try {
            return EntityUtils.toString(entity);
        } catch (Exception e) {
            return null;
        }
    }

}
