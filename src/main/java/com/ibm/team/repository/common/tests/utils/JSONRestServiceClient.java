/*
 * Sends GET, POST and PUT requests through a raw REST client and reads values out of JSON
 * responses. Each call joins the root URI and a relative path, fills %-style placeholders with
 * query-encoded arguments through bindValues, asks for JSON, and passes the response through
 * checkResponse, which accepts only status 200. getJSONValue then parses a response and walks a
 * key path under a fixed envelope, and waitFor polls a condition for tests that wait on
 * server-side work.
 */
package com.ibm.team.repository.common.tests.utils;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient.IRawRestClientConnection;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;

public class JSONRestServiceClient {

    private final ITeamRawRestServiceClient restClient;

    private static final long DEFAULT_INTERVAL = 1000; // 1 second

    private static final long DEFAULT_TIMEOUT = 15 * 60 * 1000; // 15 minutes;

    public static interface IWaitCondition {

        public boolean isDone() throws URISyntaxException, TeamRepositoryException, IOException;

    }

    protected final String rootUri;

    public JSONRestServiceClient(ITeamRawRestServiceClient client, String serverRootUri) {
        this.restClient = client;
        // One trailing slash is removed here and getURI adds a leading slash when missing, so root
        // 'x/' with relative 'y' and root 'x' with '/y' both give 'x/y'.
        this.rootUri = noTrailingSlash(serverRootUri);
    }

    public ITeamRawRestServiceClient getRestClient() {
        return restClient;
    }

    public IRawRestClientConnection.Response get(String relativeUri, String ... arguments) throws URISyntaxException, TeamRepositoryException,
            URIException {
        // Only the arguments are encoded; the pattern goes to String.format as is, so a literal
        // percent sign in it must be written as %%.
        final String uri = getURI(bindValues(relativeUri, arguments));
        IRawRestClientConnection connection = restClient.getConnection(new URI(uri));
        connection.addRequestHeader("Accept", "text/json");
        return checkResponse(connection.doGet(), uri);
    }

    public IRawRestClientConnection.Response post(String relativeUri, String bindValues, String ... values) throws URISyntaxException, IOException, TeamRepositoryException {
        final String uri = getURI(relativeUri);
        IRawRestClientConnection connection = restClient.getConnection(new URI(uri));
        connection.addRequestHeader("Accept", "text/json");
        // This marker header is sent on POST and PUT but not on GET.
        connection.addRequestHeader("x-com-ibm-team-test", "true");
        // Here bindValues is the body pattern: when present the form body is its UTF-8 bytes with
        // their count as the length; when null an empty body is sent.
        if (bindValues != null) {
            String postBody = bindValues(bindValues, values);
            byte bytes[] = postBody.getBytes("UTF-8");
            return checkResponse(connection.doPost(new ByteArrayInputStream(bytes), bytes.length, "application/x-www-form-urlencoded"), uri);
        }
        else {
            return checkResponse(connection.doPost(new ByteArrayInputStream(new byte[0]), 0, "application/unknown"), uri);
        }
    }

    public IRawRestClientConnection.Response put(String relativeUri, String bindValues, String ... values) throws URISyntaxException, IOException, TeamRepositoryException {
        final String uri = getURI(relativeUri);
        IRawRestClientConnection connection = restClient.getConnection(new URI(uri));
        connection.addRequestHeader("Accept", "text/json");
        connection.addRequestHeader("x-com-ibm-team-test", "true");
        if (bindValues != null) {
            String putBody = bindValues(bindValues, values);
            byte bytes[] = putBody.getBytes("UTF-8");
            return checkResponse(connection.doPut(new ByteArrayInputStream(bytes), bytes.length, "application/x-www-form-urlencoded"), uri);
        }
        else {
            return checkResponse(connection.doPut(new ByteArrayInputStream(new byte[0]), 0, "application/unknown"), uri);
        }
    }

    public static String bindValues(String pattern, String ... arguments) throws URIException {

        Object[] escaped = new Object[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            escaped[i] = URIUtil.encodeWithinQuery(arguments[i]);
        }
        // Example: pattern 'name=%s' with one argument gives 'name=' followed by the encoded
        // argument; extra arguments are ignored by String.format, while too few make it throw.
        return String.format(pattern, escaped);

    }

    protected void waitFor(IWaitCondition waitCondition) throws URISyntaxException, TeamRepositoryException, InterruptedException, IOException {
        waitFor(waitCondition, DEFAULT_INTERVAL, DEFAULT_TIMEOUT);
    }

    /**
     * Sleeps one interval before the first check and tests the deadline only after a failed check,
     * so with the defaults the wait can run a little past 15 minutes before
     * TeamRepositoryException is thrown.
     */
    protected void waitFor(IWaitCondition waitCondition, long checkInterval, long timeout) throws URISyntaxException, TeamRepositoryException, InterruptedException, IOException {

        final long end = System.currentTimeMillis() + timeout;
        Thread.sleep(checkInterval);
        while (waitCondition.isDone() == false) {
            if (System.currentTimeMillis() > end) {
                throw new TeamRepositoryException("Timeout reached");
            }
            Thread.sleep(checkInterval);
        }
    }

    public Object getJSONValue(IRawRestClientConnection.Response response, String ... path) throws UnsupportedEncodingException, IOException {
        InputStream responseStream = response.getResponseStream();
        try {
            // The payload is taken from soapenv:Body, response, returnValue before path is
            // applied; the stream is closed even when parsing or the walk fails.
            JSONObject jsonObject = (JSONObject)JSONObject.parse(new InputStreamReader(responseStream, "UTF-8"));
            jsonObject = (JSONObject)getJSONValue(jsonObject, "soapenv:Body", "response", "returnValue");
            return getJSONValue(jsonObject, path);
        }
        finally {
            responseStream.close();
        }
    }

    /**
     * An empty path returns the object itself; each step must start from a JSONObject, so a
     * non-object intermediate value, including null, throws IllegalArgumentException, while the
     * last value may be of any type.
     */
    protected Object getJSONValue(JSONObject object, String ... path) {
        Object child = object;
        for (String segment : path) {
            if (child instanceof JSONObject == false) {
                throw new IllegalArgumentException("Invalid path");
            }
            child = ((JSONObject)child).get(segment);
        }
        return child;
    }

    protected IRawRestClientConnection.Response checkResponse(IRawRestClientConnection.Response response, String uri) throws TeamRepositoryException {

        // Any other code, including other 2xx codes such as 201 or 204, throws with the code and
        // full URI in the message.
        if (response.getStatusCode() != HttpStatus.SC_OK) {
            throw new TeamRepositoryException(NLS.bind("Unexpected status code {0} for {1}", response.getStatusCode(), uri));
        }
        return response;
    }

    private String getURI(String relativeUrl) {
        return rootUri + leadingSlash(relativeUrl);
    }

    /**
     * An empty value becomes '/'.
     */
    protected static String leadingSlash(String value) {
        if (value.length() > 0 && value.charAt(0) == '/') {
            return value;
        }
        else {
            return "/" + value;
        }
    }

    /**
     * Only one slash is removed, and an empty value stays empty.
     */
    protected static String noTrailingSlash(String value) {
        if (value.length() > 0 && value.charAt(value.length() - 1) == '/') {
            return value.substring(0, value.length() - 1);
        }
        else {
            return value;
        }
    }

    public String getRootUri() {
        return rootUri;
    }

}
