/*
 * Sends GET and POST requests to the repository on behalf of one simulated user, and returns or
 * discards the response body. The constructor takes the RTC user state from the base state's
 * object map. The HTTP client is created from that state's repository URI and credentials on first
 * use. setCurrentTask must be called before any request, because every request logs through the
 * task.
 */
package com.ibm.team.performance.rtc.tasks.base;

import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.base.BaseUserState;
import com.ibm.team.performance.rpp.base.base.IHttpClientHandler;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.utils.HttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.eclipse.core.runtime.IProgressMonitor;

public class RTCHttpClientHandler implements IHttpClientHandler {

    private BaseUserState baseUserState = null;

    private RTCUserState userState = null;

    private BaseTask task = null;

    public RTCHttpClientHandler(BaseUserState state) {
        baseUserState = state;
        userState = (RTCUserState) baseUserState.objectMap.get("RtcBaseTask.state");
    }

    public void setCurrentTask(BaseTask task) {
        this.task = task;
    }

    public String httpGet(String path, String queryParams) throws IOException {
        return callHttp(HttpClient.Methods.GET, path, queryParams, null);
    }

    /**
     * The body is discarded, but a non-200 status still raises an IOException.
     */
    public void httpPost(String path, String queryParams) throws IOException {
        callHttp(HttpClient.Methods.POST, path, queryParams, null);
    }

    private String callHttp(HttpClient.Methods method, String path, String queryParams, IProgressMonitor monitor) throws IOException {
        StringBuffer result = new StringBuffer();

        // The client is stored on the shared user state, so later calls for the same user reuse
        // it.
        if (userState.httpClient == null) {
            //
            // Not created yet, create now
            //
            userState.httpClient = new HttpClient(userState.teamRepository.getRepositoryURI(), "", userState.details.username, userState.details.password);
        }

        HttpURLConnection connection = userState.httpClient.connect(method, path, queryParams, null);
        int code = connection.getResponseCode();
        task.infoLog(LogLevel.FINER, String.format("%s %s [%d]", method.name(), path, code));
        //
        // Get the content
        //
        InputStream inputStream = connection.getInputStream();
        try {
            int c;
            // Each byte becomes one char, so byte 0x41 appends 'A'.
            while ((c = inputStream.read()) != -1) {
                result.append((char) c);
            }
            result.append("\n");
        }
        finally {
            inputStream.close();
        }
        task.infoLog(LogLevel.FINEST, result.toString());
        // Only 200 passes. A 201 or 204 still throws here, after its body has been logged.
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("Error response code received: " + code);
        }

        return result.toString();
    }

}
