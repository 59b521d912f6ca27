/*
 * Asks a server to populate process templates by POSTing, with no body, to the process
 * configuration REST service. runTask reads the input and chooses between the predefined templates
 * and a named templates folder, then adds that choice as a query parameter. It sends the request
 * through the injected client with the input's HttpContext. Only 200 counts as success; other
 * statuses and I/O failures end in a TaskException.
 */
package com.ibm.team.lpa.common.tasks;

import java.io.IOException;

import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.DeployPredefinedProcessTemplatesTaskInput;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HttpContext;

/**
 * Deploys either predefined process templates internal to the jar
 * or by adding custom process templates in the populatedProcessFilesFolder
 *
 */
public class DeployPredefinedProcessTemplatesTask extends AbstractTask  {

    /**
     * Client passed in by the caller; used for the single POST of each run.
     */
    private HttpClient fHttpClient;

    /**
     * Constructor
     */
    public DeployPredefinedProcessTemplatesTask(HttpClient httpClient) {
        super();
        fHttpClient = httpClient;
    }

    /**
     * Task execution
     * @throws TaskException
     */
    @Override
    public void runTask(IExecutionContext context) throws TaskException {
        final DeployPredefinedProcessTemplatesTaskInput templatesTaskInput = (DeployPredefinedProcessTemplatesTaskInput) getTaskInput(context);
        final HttpContext httpContext = templatesTaskInput.getHttpContext();
        final HttpHost host = new HttpHost(templatesTaskInput.getHostname(), templatesTaskInput.getPort());
        // The path is appended with no leading slash, so the input URL is expected to end with
        // one.
        final StringBuilder location = new StringBuilder(templatesTaskInput.getUrl()).
                append("service/com.ibm.team.process.internal.service.IProcessConfigurationRestService/populateProcessTemplates"); //$NON-NLS-1$
                String locationWithParams;
        // Exactly one query parameter is added. When the default folder is used it is
        // populatePredefinedTemplates=true; otherwise the folder value is appended as is, with no
        // URL encoding, so "/opt/t" gives "?templatesFolder=/opt/t".
        if(templatesTaskInput.usePopulatedProcessDefaultFolder()){
             locationWithParams = location.append("?populatePredefinedTemplates=true").toString(); //$NON-NLS-1$
        }else{
             locationWithParams = location.append("?templatesFolder=").append(templatesTaskInput.getPopulatedProcessFilesFolder()).toString(); //$NON-NLS-1$
        }
        final HttpPost method = new HttpPost(locationWithParams);
        final HttpEntityEnclosingRequest request = (HttpEntityEnclosingRequest)method;
        method.addHeader(Constants.CONTENT_TYPE_HEADER_NAME, Constants.JSON_CONTENT_TYPE);
        // The Expect header is set through the entity-enclosing view of the same request object.
        request.setHeader("Expect", "100-continue");


        context.log(Constants.CREATING_PROCESS_TEMPLATES);
        HttpResponse response;
        try {
            response = fHttpClient.execute(host, method, httpContext);
        } catch (final IOException e) {
            // Transport failures carry code -1 because no HTTP status was received.
            throw new TaskException(this, -1, e);
        }
        int statusCode = response.getStatusLine().getStatusCode();
        // Only 200 is accepted; any other status throws with the response text.
        if(statusCode == HttpStatus.SC_OK){
            context.log(Constants.SUCCESS);
        }else{
            String responseString = HttpResponseUtil.getResponseText(response);
            throw new TaskException(this, statusCode, responseString);
        }
    }
    


    /**
     * Returns DeployPredefinedProcessTemplatesTaskInput
     * @return DeployPredefinedProcessTemplatesTaskInput
     */
    @Override
    public AbstractTaskIO getTaskInput(IExecutionContext context) {
        // Every call builds a fresh DeployPredefinedProcessTemplatesTaskInput from the given
        // context.
        return new DeployPredefinedProcessTemplatesTaskInput(context);
    }

    /**
     * Returns null.
     * @return null
     */
    @Override
	public AbstractTaskIO getTaskOutput(IExecutionContext context) {
        // The task produces no output object.
        return null;
    }


}
