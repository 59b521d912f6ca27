package com.ibm.team.lpa.app.tasks;

import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.lpa.app.tasks.io.ValidationTaskInput;
import com.ibm.team.lpa.automation.ClientExecutionContext;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.http.clients.IHttpClient;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.eclipse.osgi.util.NLS;

/**
 * Validates that user running the automation is a JTS admin or a project admin
 *
 */
public class ValidationTask extends AbstractTask implements ITask {
	/**
	 * Supplies the locales for this task's error messages.
	 */
	private final ClientExecutionContext fContext;
	
	public ValidationTask(ClientExecutionContext context)
	{
		super();
		fContext=context;
	}
	//Check whether the current functional user has JTS admin or project admin rights
	@Override
	public void runTask(IExecutionContext context) throws TaskException {		
		ValidationTaskInput input=new ValidationTaskInput(context);	
		URI rootservicesUri=input.getRootServicesUri();
		RootServicesUtil rsu = RootServicesUtil.instance(rootservicesUri.toString());
		// The current-user service URL comes from the root services document, so the task fails
		// with the root services URI if that document cannot be loaded.
		RootServicesUtil.IStatus rsuStatus = rsu.initRootServicesDoc();
		if (rsuStatus.isOK()) {					
			validateUser(rsu.getCurrentUserService());
		}
		else
		{	
			throw new TaskException(NLS.bind(Messages.getClientString("ValidationTask.ROOT_SERVICES_ERROR",fContext.getLocales()),rootservicesUri.toString())); //$NON-NLS-1$
		}
	}	
	//Checks that the functional user is in fact a valid user and has JTS Admin or ProjectArea Admin rights
	private void validateUser(String currentUserService) throws TaskException
	{		
		LPAServiceContext serviceContext=LPAServiceContext.getCurrent();
		//Check that the current user can get access to the current user service
		URI curUserUri=URI.create(currentUserService);
		HttpHost curUserHost=new HttpHost(curUserUri.getHost(),curUserUri.getPort(),curUserUri.getScheme());
		HttpGet curUserRequest=createGetRequest(curUserUri.toString());
		//some test servers use a different (internal) URI than the one used for HTTP communications
		//IHttpClient can only make requests to the JTS server. IAuthenticatingClient (used below) can be used with external servers.
		//TODO this is a horrible hack!
		if (currentUserService.startsWith(serviceContext.getServerDescriptionService().getJazzTeamServerURI()))
		{
			IHttpClient httpClient=serviceContext.getInternalHttpClient();
			HttpResponse curUserResponse=null;
			try
			{
				curUserResponse=httpClient.send(curUserRequest);
			}
			catch (Exception e)
			{				
				throw new TaskException(NLS.bind(Messages.getClientString("ValidationTask.FUNCTIONAL_USER_ERROR",fContext.getLocales()),currentUserService), e); //$NON-NLS-1$
			}
			finally
			{
				// The response is released here, before the status check below.
				HttpResponseUtil.finalize(curUserResponse);
			}
			if (curUserResponse.getStatusLine().getStatusCode()!=200)
			{
				throw new TaskException(NLS.bind(Messages.getClientString("ValidationTask.FUNCTIONAL_USER_UNEXPECTED",fContext.getLocales()),curUserResponse.getStatusLine().getStatusCode(), currentUserService)); //$NON-NLS-1$
			}
		}
		else
		{
			IAuthenticatingClientService authenticatingClientService=serviceContext.getAuthenticatingClientService();
			IAuthenticatingClientService.ProviderStatus result;
			try {
				// A status other than 200 is turned into a TeamRepositoryException so it can leave
				// processResponse; it comes back out as a TaskException.
				result=authenticatingClientService.send(curUserHost, curUserRequest, false, new IResponseProcessor() {
					@Override
					public void processResponse(HttpResponse response) throws IOException, TeamRepositoryException {
						try{
							if (response.getStatusLine().getStatusCode()!=200)
							{
								throw new TaskException (NLS.bind(Messages.getClientString("ValidationTask.FUNCTIONAL_USER_UNEXPECTED",fContext.getLocales()),response.getStatusLine().getStatusCode(), curUserUri)); //$NON-NLS-1$
							}
						}
						catch (Exception e)
						{
							throw new TeamRepositoryException(e);
						}						
					}				
				});
			} catch (Exception e) {
				throw new TaskException(e);
			}		
			//string used in not correct here since we don't know exactly what went wrong
			if (result!=IAuthenticatingClientService.ProviderStatus.PROVIDER_RESPONDED)
			{
				throw new TaskException(NLS.bind(Messages.getClientString("ValidationTask.FUNCTIONAL_USER_ERROR",fContext.getLocales()),currentUserService)); //$NON-NLS-1$
			}
		}
		// The role check runs only after the current-user request has succeeded. Either JTS admin
		// or project admin rights are enough.
		if (serviceContext.isAdmin() || serviceContext.isProjectAdmin() )
		{
			//pass checks
		}
		else
		{
			//functional user is not an admin so fail the task
			throw new TaskException(Messages.getClientString("ValidationTask.INSUFFICIENT_ROLES",fContext.getLocales())); //$NON-NLS-1$
		}
	}

	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return new ValidationTaskInput(context);
	}

	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		return null;
	}


}
