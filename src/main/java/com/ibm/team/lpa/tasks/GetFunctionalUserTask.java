/*
 * Looks up a user URI through the current-user service named in a root services document. runTask
 * loads the root services document at the input's URI. If that load succeeds, getFunctionalUser
 * sends a plain GET to the current-user service with the input's HTTP context. The response body
 * is read as text and, unless it is empty or ends in "/", is stored as the user URI, with its last
 * path segment stored as the user id. The execution context given to the constructor supplies only
 * the locales for error messages.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.ClientExecutionContext;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.internal.nls.Messages;
import com.ibm.team.lpa.tasks.io.GetFunctionalUserTaskInput;
import com.ibm.team.lpa.tasks.io.GetFunctionalUserTaskOutput;

import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.protocol.HttpContext;
import org.eclipse.osgi.util.NLS;

/**
 * This task fetches the functional user uri via the project's jfs root services
 */
public class GetFunctionalUserTask extends AbstractTask implements ITask {
    private final HttpClient fHttpClient;
    /**
     * Used only for getLocales when building error messages; the context passed to runTask is the
     * one used for input and output.
     */
    private final ClientExecutionContext fContext;

    public GetFunctionalUserTask(HttpClient httpClient, ClientExecutionContext context) {
        fHttpClient = httpClient;
        fContext = context;
    }

    /**
     * @see com.ibm.team.lpa.automation.ITask#runTask(IExecutionContext)
     */
    public void runTask(IExecutionContext context) throws TaskException{

        GetFunctionalUserTaskInput input = new GetFunctionalUserTaskInput(context);
        HttpContext adminContext = input.getHttpContext();
        URI rootservicesUri = input.getRootServicesUri();
        RootServicesUtil rsu = RootServicesUtil.instance(rootservicesUri.toString());
        RootServicesUtil.IStatus rsuStatus = rsu.initRootServicesDoc();
        // If the root services document cannot be initialized, the task returns quietly with no
        // output and no exception.
        if (rsuStatus.isOK()) {
            getFunctionalUser(rsu.getCurrentUserService(), adminContext, context);
        }

    }

    /**
     * Reads the whole body and finalizes the response, then throws if the status was not 200. Any
     * exception while executing or reading is rethrown as TaskException naming the service URL.
     */
    private void getFunctionalUser(String currentUserService, HttpContext adminContext, IExecutionContext context) throws TaskException { 
        /* create the request */
        URI curUserUri = URI.create(currentUserService);
        HttpHost curUserHost = new HttpHost(curUserUri.getHost(), curUserUri.getPort(), curUserUri.getScheme());
        // The request is built directly, and no CSRF or Accept header is set on it.
        HttpRequest curUserRequest = new BasicHttpRequest(HttpConstants.HttpMethod.GET.toString(),
                                                          curUserUri.toString(), HttpVersion.HTTP_1_1);

        /* execute the request */
        HttpResponse curUserResponse = null;
        InputStreamReader reader = null;
        try {
            curUserResponse = fHttpClient.execute(curUserHost, curUserRequest, adminContext);
            /* extract the user's URI */
            reader = new InputStreamReader(curUserResponse.getEntity().getContent());
            StringBuilder uriText = new StringBuilder();
            int len = 0;
            // Reads in chunks of up to 1000 chars until end of stream, appending only the count
            // actually read each time.
            char[] buf = new char[1000];
            while ((len = reader.read(buf)) != -1) {
                uriText.append(buf, 0, len);
            }
            // Example: a body ending in .../users/u1 gives the user id "u1", the text after the
            // last "/". A body with no "/" makes lastIndexOf return -1, so +1 is 0 and the whole
            // text becomes the id.
            if (uriText.length() != 0 && !uriText.toString().endsWith("/")) {
                GetFunctionalUserTaskOutput output = new GetFunctionalUserTaskOutput(context);
                output.setUserUri(URI.create(uriText.toString()));
                output.setUserId(uriText.substring(uriText.lastIndexOf("/")+1));
            }
        } catch (Exception e) {
            // This catch wraps every exception from the try, including an IllegalArgumentException
            // if the body is not a valid URI.
            throw new TaskException(NLS.bind(Messages.getClientString("ValidationTask.FUNCTIONAL_USER_ERROR", fContext.getLocales()), currentUserService), e);
        } finally {
            if (reader != null) {
                try {
                    // Close failures are swallowed so they cannot replace the outcome of the try
                    // block.
                    reader.close();
                } catch (Exception e) {
                }
            }
            HttpResponseUtil.finalize(curUserResponse);
        }

        // This is reached only when the try completed without an exception, so curUserResponse is
        // set here.
        if (curUserResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            // something went wrong
            throw new TaskException(NLS.bind(Messages.getClientString("ValidationTask.FUNCTIONAL_USER_UNEXPECTED", fContext.getLocales()),
                                             Integer.valueOf(curUserResponse.getStatusLine().getStatusCode()),
                                             currentUserService));
        }
    }

    /**
     * 
     * @see com.ibm.team.lpa.common.tasks.AbstractTask#getTaskInput(com.ibm.team.lpa.automation.IExecutionContext)
     */
    protected AbstractTaskIO getTaskInput(IExecutionContext context) {
        return new GetFunctionalUserTaskInput(context);
    }

    /**
     * 
     * @see com.ibm.team.lpa.common.tasks.AbstractTask#getTaskOutput(com.ibm.team.lpa.automation.IExecutionContext)
     */
    protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
        return new GetFunctionalUserTaskOutput(context);
    }
}
