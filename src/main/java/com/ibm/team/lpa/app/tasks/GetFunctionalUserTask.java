/*
 * Finds the user that a server reports as the current user for an outbound request, and stores
 * that user's URI and trailing id in the task output. runTask loads the root-services document
 * named by the input. Only when that load reports OK does getFunctionalUser read the current-user
 * service URL and GET it through the authenticating client service. The plain-text response body
 * is taken as the user URI. The context given to the constructor supplies only the locales for
 * error messages; the execution context passed to runTask supplies the input and output.
 */
package com.ibm.team.lpa.app.tasks;

import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.lpa.app.tasks.io.GetFunctionalUserTaskInput;
import com.ibm.team.lpa.app.tasks.io.GetFunctionalUserTaskOutput;
import com.ibm.team.lpa.automation.ClientExecutionContext;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.protocol.HttpContext;
import org.eclipse.osgi.util.NLS;

public class GetFunctionalUserTask extends AbstractTask implements ITask {
	
	/**
	 * Used only to pick the locale of the error messages built in getFunctionalUser.
	 */
	private final ClientExecutionContext fContext;
	
	public GetFunctionalUserTask(ClientExecutionContext context) {
		fContext = context;
	}

	public void runTask(IExecutionContext context) throws TaskException {
		GetFunctionalUserTaskInput input = new GetFunctionalUserTaskInput(context);

        HttpContext adminContext = input.getHttpContext();
        URI rootservicesUri = input.getRootServicesUri();
        
        RootServicesUtil rsu = RootServicesUtil.instance(rootservicesUri.toString());
        RootServicesUtil.IStatus rsuStatus = rsu.initRootServicesDoc();
        
        // If the root-services document does not load, no request is sent and no exception is
        // thrown, so the output stays unset.
        if (rsuStatus.isOK()) {
        	getFunctionalUser(rsu.getCurrentUserService(), adminContext, context);
        }
    }
	
	private void getFunctionalUser(final String currentUserService, final HttpContext adminContext, final IExecutionContext context) throws TaskException{
    	URI curUserUri = URI.create(currentUserService);
    	HttpHost curUserHost = new HttpHost(curUserUri.getHost(), curUserUri.getPort(), curUserUri.getScheme());
    	// The request line carries the absolute URI, while host, port and scheme are passed to
    	// send separately as the target host.
    	HttpRequest curUserRequest = new BasicHttpRequest(HttpConstants.HttpMethod.GET.toString(), curUserUri.toString(), HttpVersion.HTTP_1_1);
    	
    	final IExecutionContext ctx = context;
    	LPAServiceContext serviceContext = LPAServiceContext.getCurrent();
    	IAuthenticatingClientService authenticatingClientService = serviceContext.getAuthenticatingClientService();
    	try {
	    	authenticatingClientService.send(curUserHost, curUserRequest, false, new IResponseProcessor() {
				
				@Override
				public void processResponse(HttpResponse response) throws IOException,
						TeamRepositoryException {
					try {
						InputStreamReader reader = null;
						// A non-200 status becomes a TaskException carrying the status code and
						// service URL. The catch below turns it into a TeamRepositoryException,
						// and the outer catch wraps that again with the FUNCTIONAL_USER_ERROR
						// message, so this text ends up as a nested cause.
						if (response.getStatusLine().getStatusCode() != 200) {
							throw new TaskException(NLS.bind(Messages.getClientString("ValidationTask.FUNCTIONAL_USER_UNEXPECTED", fContext.getLocales()),
									Integer.valueOf(response.getStatusLine().getStatusCode()), currentUserService));
						}
						// No charset is given, so the body is decoded with the platform default
						// charset.
						reader = new InputStreamReader(response.getEntity().getContent());
		                StringBuilder str = new StringBuilder();
		                int len = 0;
		                char buf[] = new char[1000];
		                // Reads the whole body in 1000-char chunks until read returns -1 at end of
		                // stream.
		                while ((len = reader.read(buf)) != -1) {
		                	str.append(buf, 0, len);
		                }
		                if (str.length() != 0 && ! str.toString().endsWith("/")) {
		                	GetFunctionalUserTaskOutput output = new GetFunctionalUserTaskOutput(ctx);
		                	output.setUserUri(URI.create(str.toString()));
		                	output.setUserId(str.substring(str.lastIndexOf("/")+1));
		                }
					} catch (Exception e) {
						throw new TeamRepositoryException(e);
					} 
				}
	    	});
    	} catch (Exception e) {
	       	// Any failure from send or from the callback is reported as one TaskException naming
	       	// the current-user service URL, with the original exception kept as its cause.
	       	throw new TaskException(NLS.bind(Messages.getClientString("ValidationTask.FUNCTIONAL_USER_ERROR", fContext.getLocales()), currentUserService),
	       			e);
    	}
	}
	

    
	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return new GetFunctionalUserTaskInput(context);
	}
	
	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {		
		return new GetFunctionalUserTaskOutput(context);
	}
}
