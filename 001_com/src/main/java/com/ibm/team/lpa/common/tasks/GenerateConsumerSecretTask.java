/*
 * Asks the server to generate a new OAuth secret for one consumer key and records the result.
 * runTask reads its input and authenticates. It then sends a GET with the URL-encoded key on the
 * admin HTTP context. On a 200 reply the body text, decoded as UTF-8, becomes the secret in the
 * task output and in the process variable DownstreamCompositeTask.SOURCE_SECRET. Any other status,
 * and any exception along the way, ends as a TaskException.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants.HttpMethod;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.GenerateConsumerSecretTaskInput;
import com.ibm.team.lpa.common.tasks.io.GenerateConsumerSecretTaskOutput;

import java.net.URLEncoder;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class GenerateConsumerSecretTask extends AbstractTask implements
        ITask {

    /**
     * This is the client for the single request this task sends. It comes from the constructor and
     * is used as given.
     */
    private HttpClient fHttpClient;

    public GenerateConsumerSecretTask(HttpClient httpClient) {
       super();
       fHttpClient = httpClient;
    }

    @Override
    public void runTask(IExecutionContext context) throws TaskException {
        GenerateConsumerSecretTaskInput taskInput = (GenerateConsumerSecretTaskInput)getIO(context, true); 

        try {
            // ensure auth
            authenticate(taskInput, context);

            GenerateConsumerSecretTaskOutput taskOutput = (GenerateConsumerSecretTaskOutput)getIO(context, false);

            String taskPath = "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/generateNewSecret";

            HttpHost host = new HttpHost(taskInput.getHost(), taskInput.getPort(), taskInput.getScheme());
            HttpContext httpContext = taskInput.getAdminHttpContext(context);

            // The key passes through String.valueOf before encoding, so a null key is sent as the
            // text null instead of throwing. A key such as a b is sent as ?key=a+b.
            HttpRequest httpRequest = new BasicHttpRequest(HttpMethod.GET.toString(), String.format("%s?key=%s",
                    taskPath, URLEncoder.encode(String.valueOf(taskInput.getConsumerKey()), HTTP.UTF_8)));

            HttpResponse httpResponse = fHttpClient.execute(host, httpRequest, httpContext);

            // Only status 200 counts as success. A missing status line, or any other code
            // including other 2xx codes, goes to the error branch.
            if (httpResponse.getStatusLine() != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                String secret = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                taskOutput.setConsumerSecret(secret);
                setProcessVar(context, DownstreamCompositeTask.SOURCE_SECRET, secret);                
            } else {
                throw new TaskException(HttpResponseUtil.getErrorText(host, httpRequest, httpResponse, "Error executing generateNewSecret"));
            }

        } catch (Exception e) {
            // This catch also rewraps the TaskException from the else branch, keeping its message
            // and passing it on as the cause.
            throw new TaskException(e.getMessage(),e);
        }
    }

    @Override
    public AbstractTaskIO getTaskInput(IExecutionContext context) {
        return new GenerateConsumerSecretTaskInput(context);
    }

    @Override
    public AbstractTaskIO getTaskOutput(IExecutionContext context) {
        return new GenerateConsumerSecretTaskOutput(context);
    }

}
