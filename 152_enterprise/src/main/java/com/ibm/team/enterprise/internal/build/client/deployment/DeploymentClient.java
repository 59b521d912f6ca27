/*
 * Requests deployments through the deployment service and returns the work item handle that the
 * service reports, if any. Each of the three deploy variants wraps its work in a cancelable
 * service runnable taken from the client library context. Inside that runnable, a local
 * ProcessRunnable calls the matching service method, and the process client service runs it under
 * one shared operation name so it can handle the returned operation report. The ProcessRunnable
 * stores the second client object of the response in a field. The outer code reads that field
 * after execute returns and casts it to IWorkItemHandle.
 */
package com.ibm.team.enterprise.internal.build.client.deployment;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestParams;
import com.ibm.team.enterprise.build.client.deployment.IDeploymentClient;
import com.ibm.team.enterprise.deployment.common.IDeploymentService;
import com.ibm.team.enterprise.internal.build.client.deployment.nls.Messages;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import org.eclipse.core.runtime.IProgressMonitor;

public class DeploymentClient extends EventSource implements IDeploymentClient {
	/**
	 * Context supplied at construction; the repository, every deployment service lookup and every
	 * cancelable call go through it.
	 */
	private final IClientLibraryContext fContext;

	public DeploymentClient(IClientLibraryContext context) {
		fContext = context;
	}

	protected IClientLibraryContext getContext() {
		return fContext;
	}

	protected ITeamRepository getRepository() {
		return fContext.teamRepository();
	}

	/**
	 * Unchecked cast: whatever the context returns for the interface is typed as T by the class
	 * argument.
	 */
	protected <T> T getService(Class<T> clazz) {
		return (T) getContext().getServiceInterface(clazz);
	}
	
	public IWorkItemHandle deploy(
			final IBuildDefinitionHandle deploymentBuildDefinitionHandle,
			final IBuildProperty[] newAndModifiedBuildProperties,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// The cast applies to reportData from the runnable, which is null when the service
		// response held only one client object, so deploy then returns null; a second object that
		// is not an IWorkItemHandle makes this cast throw ClassCastException.
		return (IWorkItemHandle)callCancelableService(monitor, new IClientLibraryContext.IServiceRunnable() {
			@Override
			public Object run(IProgressMonitor monitor)
					throws TeamRepositoryException {

				class DeployRunnable extends ProcessRunnable {

					private IBuildRequest buildRequest;
					/**
					 * Written only inside run and public so the enclosing method can read it after
					 * the process service has executed the runnable.
					 */
					public Object reportData;
					private final DeploymentClient client;
					private final IBuildDefinitionHandle deploymentBuildDefinitionHandle;
					private final IBuildProperty[] newAndModifiedBuildProperties;
					
					
					DeployRunnable(DeploymentClient client,
							IBuildDefinitionHandle deploymentBuildDefinitionHandle,
							IBuildProperty[] newAndModifiedBuildProperties) {
						this.client = client;
						this.deploymentBuildDefinitionHandle = deploymentBuildDefinitionHandle;
						this.newAndModifiedBuildProperties = newAndModifiedBuildProperties;
					}


					@Override
					public IOperationReport run(IProgressMonitor monitor)
							throws TeamRepositoryException {
						IObjectsResponse response = client.getService(IDeploymentService.class).deploy(deploymentBuildDefinitionHandle, newAndModifiedBuildProperties);
						// The response must hold at least one client object, because index 0 is
						// read without a length check; it is cast to IBuildRequest, so another
						// type there throws ClassCastException.
						buildRequest = (IBuildRequest) response.getClientObjects()[0];
						// A second object, when present, becomes the deploy result: a response of
						// [request, workItem] yields workItem, while [request] alone leaves
						// reportData null.
						if (response.getClientObjects().length > 1) {
							reportData = response.getClientObjects()[1];
						}
						// The server's operation report is handed back so the process service that
						// executes this runnable receives it.
						return response.getOperationReport();
					}
				}

				DeployRunnable runnable = new DeployRunnable(DeploymentClient.this, deploymentBuildDefinitionHandle, newAndModifiedBuildProperties);
				// Fetched from the repository's client libraries, unlike the deployment service,
				// which comes from the context.
				IProcessClientService processService = (IProcessClientService) DeploymentClient.this
						.getRepository().getClientLibrary(
								IProcessClientService.class);
				processService.execute(
						runnable,
						Messages.DeploymentClient_REQUEST_DEPLOY_OPERATION_NAME,
						monitor);

				// Read only after execute returns, so it holds whatever run stored, or null.
				return runnable.reportData;
			}
		});
	}

	/**
	 * Same flow as deploy, but the properties to delete are also sent, to the service's deploy2
	 * operation.
	 */
	public IWorkItemHandle deploy2(
			final IBuildDefinitionHandle deploymentBuildDefinitionHandle,
			final IBuildProperty[] newAndModifiedBuildProperties,
			final IBuildProperty[] deletedBuildProperties,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return (IWorkItemHandle)callCancelableService(monitor, new IClientLibraryContext.IServiceRunnable() {
			@Override
			public Object run(IProgressMonitor monitor)
					throws TeamRepositoryException {

				class Deploy2Runnable extends ProcessRunnable {

					private IBuildRequest buildRequest;
					public Object reportData;
					private final DeploymentClient client;
					private final IBuildDefinitionHandle deploymentBuildDefinitionHandle;
					private final IBuildProperty[] newAndModifiedBuildProperties;
					private final IBuildProperty[] deletedBuildProperties;

					Deploy2Runnable(DeploymentClient client,
							IBuildDefinitionHandle deploymentBuildDefinitionHandle,
							IBuildProperty[] newAndModifiedBuildProperties,
							IBuildProperty[] deletedBuildProperties) {
						this.client = client;
						this.deploymentBuildDefinitionHandle = deploymentBuildDefinitionHandle;
						this.newAndModifiedBuildProperties = newAndModifiedBuildProperties;
						this.deletedBuildProperties = deletedBuildProperties;
					}

					@Override
					public IOperationReport run(IProgressMonitor monitor)
							throws TeamRepositoryException {
						IObjectsResponse response = client
								.getService(IDeploymentService.class)
								.deploy2(
										deploymentBuildDefinitionHandle,
										newAndModifiedBuildProperties,
										deletedBuildProperties);
						// Same rules as in deploy: index 0 must exist and be an IBuildRequest, and
						// only a second object sets the result.
						buildRequest = (IBuildRequest) response.getClientObjects()[0];
						if (response.getClientObjects().length > 1) {
							reportData = response.getClientObjects()[1];
						}
						return response.getOperationReport();
					}
				}

				Deploy2Runnable runnable = new Deploy2Runnable(
						DeploymentClient.this,
						deploymentBuildDefinitionHandle,
						newAndModifiedBuildProperties,
						deletedBuildProperties);
				IProcessClientService processService = (IProcessClientService) DeploymentClient.this
						.getRepository().getClientLibrary(
								IProcessClientService.class);
				processService.execute(
						runnable,
						Messages.DeploymentClient_REQUEST_DEPLOY_OPERATION_NAME,
						monitor);

				return runnable.reportData;
			}
		});
	}

	/**
	 * Same flow again, with all request inputs carried by one IBuildRequestParams object passed to
	 * deploy3.
	 */
	public IWorkItemHandle deploy3(
			final IBuildRequestParams params,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return (IWorkItemHandle)callCancelableService(monitor, new IClientLibraryContext.IServiceRunnable() {
			@Override
			public Object run(IProgressMonitor monitor)
					throws TeamRepositoryException {

				class Deploy3Runnable extends ProcessRunnable {

					private IBuildRequest buildRequest;
					public Object reportData;
					private final DeploymentClient client;
					private final IBuildRequestParams params;

					Deploy3Runnable(DeploymentClient client,
							IBuildRequestParams params) {
						this.client = client;
						this.params = params;
					}

					@Override
					public IOperationReport run(IProgressMonitor monitor)
							throws TeamRepositoryException {
						IObjectsResponse response = client
								.getService(IDeploymentService.class)
								.deploy3(params);
						// Same rules as in deploy: index 0 must exist and be an IBuildRequest, and
						// only a second object sets the result.
						buildRequest = (IBuildRequest) response.getClientObjects()[0];
						if (response.getClientObjects().length > 1) {
							reportData = response.getClientObjects()[1];
						}
						return response.getOperationReport();
					}
				}

				Deploy3Runnable runnable = new Deploy3Runnable(
						DeploymentClient.this,
						params);
				IProcessClientService processService = (IProcessClientService) DeploymentClient.this
						.getRepository().getClientLibrary(
								IProcessClientService.class);
				processService.execute(
						runnable,
						Messages.DeploymentClient_REQUEST_DEPLOY_OPERATION_NAME,
						monitor);

				return runnable.reportData;
			}
		});
	}

	/**
	 * Delegates to the context, which takes the runnable first and the monitor second; the
	 * runnable's return value is passed back unchanged.
	 */
	protected Object callCancelableService(IProgressMonitor progressMonitor,
			IClientLibraryContext.IServiceRunnable serviceRunnable)
			throws TeamRepositoryException {
		return getContext().callCancelableService(serviceRunnable,
				progressMonitor);
	}
}
