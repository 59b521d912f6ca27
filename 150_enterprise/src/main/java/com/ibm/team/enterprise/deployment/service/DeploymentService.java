/*
 * Requests deployment builds on the server under process control. deploy first rejects a
 * deployment whose package definition points at an old-style dependency build. It then wraps the
 * real work in an advisable operation, so process advice for the operation id runs before
 * doDeployWithoutProcess. That method fetches the definition, optionally creates a summary work
 * item, adds package-location and work-item properties, and submits the build request. The
 * IObjectsResponse is created in deploy, filled inside the operation's run and returned
 * afterwards. runDeploymentFollowUps reuses the same operation id with an empty body, so only
 * process configuration reacts to it.
 */
package com.ibm.team.enterprise.deployment.service;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.internal.common.ITeamBuildRequestService;
import com.ibm.team.enterprise.automation.common.helper.ValidationHelper;
import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.build.common.Messages;
import com.ibm.team.enterprise.deployment.common.DeployRequestParams;
import com.ibm.team.enterprise.deployment.common.IDeployRequestParams;
import com.ibm.team.enterprise.deployment.common.IDeploymentService;
import com.ibm.team.enterprise.deployment.common.process.IProcessConstants;
import com.ibm.team.enterprise.internal.packaging.common.jfs.PackageJFSParser;
import com.ibm.team.enterprise.packaging.common.jfs.IPackage;
import com.ibm.team.enterprise.packaging.common.jfs.IPackageJFSService;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * @see com.ibm.team.enterprise.deployment.common.IDeploymentService
 */
@SuppressWarnings("nls")
public class DeploymentService extends AbstractService implements IDeploymentService {

    /**
	 * {@inheritDoc}
	 */
	public IObjectsResponse deploy(final IBuildDefinitionHandle deploymentBuildDefinitionHandle, final IBuildProperty[] newAndModifiedBuildProperties) throws TeamRepositoryException {
		
	    // Runs before the null check below; checkForDeprecatedTemplate skips a null handle, so a
	    // null still reaches validateNotNull and fails there.
	    checkForDeprecatedTemplate(deploymentBuildDefinitionHandle);
		// Created outside the operation so the anonymous run can fill it through
		// doDeployWithoutProcess; it holds no client objects unless run is reached.
		final IObjectsResponse response = ProcessCommon.createObjectsResponse();
			
		ValidationHelper.validateNotNull("deploymentBuildDefinitionHandle",deploymentBuildDefinitionHandle);
		final IProjectArea projectArea = this.getProjectArea(deploymentBuildDefinitionHandle);
		IProcessServerService processService = (IProcessServerService)getService(IProcessServerService.class);
		IServerProcess serverProcess = processService.getServerProcess(projectArea); 
		// The two boolean flags are the reverse of those built in runDeploymentFollowUps, which
		// uses the same operation id, so this is what lets process configuration tell the two
		// calls apart.
		AdvisableOperation operation = new AdvisableOperation("com.ibm.teamz.deployment.requestDeploy", new DeployRequestParams(deploymentBuildDefinitionHandle,newAndModifiedBuildProperties,true,false),
				getProcessArea(deploymentBuildDefinitionHandle)) {
			public String[] getActions() {
				return IProcessConstants.REQUEST_DEPLOY_OPERATION_ACTION; 
			}

			// The returned request is discarded and the report is null; the caller's only result
			// is what doDeployWithoutProcess stores in the shared response.
			public IOperationReport run(IBehaviorConfiguration config, IProgressMonitor monitor) throws TeamRepositoryException {
				doDeployWithoutProcess(deploymentBuildDefinitionHandle, newAndModifiedBuildProperties, response);
				return null;
			}			
		};
		// The build is requested only when process execution reaches run; the result is read from
		// response, not from this call.
		serverProcess.adviseAndExecute(operation);
		return response;
		
	}
	
	/**
	 * Follows deployment definition, then package definition, then source build definition, and
	 * asks IBuildUtility whether the source is an old dependency build. Any
	 * TeamRepositoryException during this lookup is swallowed and leaves foundDeprecated false, so
	 * lookup failures never block a deploy; only a positive detection throws.
	 */
	private void checkForDeprecatedTemplate(IBuildDefinitionHandle deploymentDefinitionHandle) throws TeamRepositoryException {
	    if (deploymentDefinitionHandle != null) {
	        boolean foundDeprecated = false;
	        try {
	            // Grab the deployment definition for the deployment result
	            IRepositoryItemService repositoryItemSvc = (IRepositoryItemService)this.getService(IRepositoryItemService.class);
	            IBuildDefinition deploymentDefinition = (IBuildDefinition)repositoryItemSvc.fetchItem(deploymentDefinitionHandle, new String[] { IBuildDefinition.PROPERTY_PROPERTIES });
	            
	            // Grab the package definition uuid from the deployment definition
                IBuildProperty packageDefinitionUUID = deploymentDefinition.getProperty("team.deploy.common.packagedefinitionUUID");
	            
	            // A missing or empty package definition UUID means there is no package to trace,
	            // so no check is made.
	            if (packageDefinitionUUID != null && packageDefinitionUUID.getValue() != null && !packageDefinitionUUID.getValue().isEmpty()) {
	                // Grab the source build definition uuid from the package definition
                    IBuildDefinitionHandle packageDefinitionHandle = (IBuildDefinitionHandle)IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(packageDefinitionUUID.getValue()), null);
	                IBuildDefinition packageDefinition = (IBuildDefinition)repositoryItemSvc.fetchItem(packageDefinitionHandle, new String[] { IBuildDefinition.PROPERTY_PROPERTIES });
	                if (packageDefinition != null) {
	                    IBuildProperty buildUUID = packageDefinition.getProperty("team.package.zos.buildDefinition.uuid");
	                    // The z/OS-specific key is preferred, and the common key is used only when
	                    // the z/OS property is absent altogether.
	                    if (buildUUID == null) {
	                        buildUUID = packageDefinition.getProperty("team.package.common.buildDefinition.uuid");
	                    }
	                    if (buildUUID != null && buildUUID.getValue() != null && !buildUUID.getValue().isEmpty()) {
	                        // Build a handle to the source build definition
	                        IBuildDefinitionHandle sourceBuildDefinitionHandle = (IBuildDefinitionHandle)IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(buildUUID.getValue()), null);
	
	                        // Now fetch the source build definition and look for the old dependency build attribute
	                        IBuildDefinition sourceBuildDefinition = (IBuildDefinition)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(sourceBuildDefinitionHandle, new String[] { IBuildDefinition.PROPERTY_CONFIGURATION_ELEMENTS });
	                        // Only configuration elements were fetched, which is what
	                        // isOldDependencyBuild is given to inspect.
	                        foundDeprecated = sourceBuildDefinition != null && IBuildUtility.isOldDependencyBuild(sourceBuildDefinition);
	                    }
	                }
	            }
	        } catch (TeamRepositoryException e) {
	            // We tried, no need to warn/error if anything fails.
	        }
	        
	        // Thrown outside the try block so the catch above cannot swallow the rejection.
	        if (foundDeprecated) {
	            // Throw an error if we are dealing with an old build
                throw new TeamRepositoryException(Messages.DEPRECATED_TEMPLATE_NOT_SUPPORTED);
	        }
	    }
	}
	
    /**
     * Performs the deployment itself: submits the build request, reports to the optional summary
     * work item, and sets the response's client objects. Call order matters, because outputs can
     * only be reported after the request exists.
     */
    private IBuildRequest doDeployWithoutProcess(final IBuildDefinitionHandle deploymentBuildDefinitionHandle, final IBuildProperty[] newAndModifiedBuildProperties, final IObjectsResponse response) throws TeamRepositoryException {
    	IRepositoryItemService repositoryItemService = (IRepositoryItemService)this.getService(IRepositoryItemService.class);
    	// A COMPLETE fetch, since the whole definition is handed to reportInputs and to the build
    	// request service.
    	IBuildDefinition deploymentBuildDefinition = (IBuildDefinition)repositoryItemService.fetchItem(deploymentBuildDefinitionHandle, IRepositoryItemService.COMPLETE);    	
    	
		
		// The fetched definition also serves as the handle here. The report is null when the
		// project's result-work-item configuration disables it.
		WorkItemReport workItemReport=createWorkItemReport(getProjectArea(deploymentBuildDefinition));
		if (workItemReport!=null)
			workItemReport.reportInputs(deploymentBuildDefinition);
		
		
		List<IBuildProperty> additionalProperties = new ArrayList<IBuildProperty>();
		// Copied into a mutable list because further properties are appended; the caller's array
		// itself is left unchanged.
		Collections.addAll( additionalProperties, newAndModifiedBuildProperties);
		
		// Must run after the copy, since it looks up the package result UUID among the caller's
		// properties.
		setPackageLocationProperty(deploymentBuildDefinition, additionalProperties);
		
		// make the work item known to the deployment build request so the other bridges can interact with the summary work item
		if (workItemReport!=null)
		{
			// The numeric id is turned into text by concatenation, so id 42 is stored as "42".
			additionalProperties.add(BuildItemFactory.createBuildProperty("team.enterprise.deployment.summaryWorkItemId", workItemReport.getResultWorkItem().getId()+""));
			additionalProperties.add(BuildItemFactory.createBuildProperty("team.enterprise.deployment.summaryWorkItemUUID", workItemReport.getResultWorkItem().getItemId().getUuidValue()));
		}
		
		IBuildRequest request = requestBuild(deploymentBuildDefinition, additionalProperties.toArray(new IBuildProperty[additionalProperties.size()]));
		// A null request means the build request service returned no client item.
		if(request == null) throw new TeamRepositoryException(com.ibm.team.enterprise.internal.deployment.service.nls.Messages.DeploymentService_Message_50E);
		final IWorkItem summaryWorkItem;
		if (workItemReport!=null)
		{
			// The build result is only reachable from the request, so outputs are reported after
			// it is created.
			workItemReport.reportOutputs(request.getBuildResult());
			summaryWorkItem= workItemReport.getResultWorkItem();
		}	
		else
			summaryWorkItem=null;
		// Client objects are positional: the request first, then the summary work item only when
		// one exists.
		if (summaryWorkItem!=null)
			response.setClientObjects(new Object[]{request, summaryWorkItem});
		else
			response.setClientObjects(new Object[]{request});
		return request; 
   }
    
	/**
	 * Submits through the team build request service and returns its first client item cast to
	 * IBuildRequest, which may be null.
	 */
	private IBuildRequest requestBuild(final IBuildDefinition buildDefinition, final IBuildProperty[] newAndModifiedBuildProperties) throws TeamRepositoryException {
		ITeamBuildRequestService teamBuildRequestService = (ITeamBuildRequestService)getService(ITeamBuildRequestService.class);
		IItemsResponse requestResponse = teamBuildRequestService.requestBuild(buildDefinition, newAndModifiedBuildProperties, null, true, false);    
		return (IBuildRequest)requestResponse.getFirstClientItem();
	}

	
    /**
    * Gets the project area in which the <code>buildDefinitionHandle</code> is defined.
    * 
   	* @param buildDefinitionHandle IBuildDefinitionHandle of a build definition
   	* @return project area containing the build definition
   	* @throws IllegalArgumentException
   	* @throws TeamRepositoryException 
   	*/
	protected IProjectArea getProjectArea(IBuildDefinitionHandle buildDefinitionHandle) throws IllegalArgumentException, TeamRepositoryException {
		ValidationHelper.validateNotNull("buildDefinitionHandle",buildDefinitionHandle);
		IRepositoryItemService repoService = (IRepositoryItemService)getService(IRepositoryItemService.class);
		IBuildDefinition buildDef = (IBuildDefinition) repoService.fetchItem(buildDefinitionHandle,new String[] {IBuildDefinition.PROPERTY_PROCESS_AREA});
		// Two hops: a definition's process area may be a team area, so its owning project area is
		// fetched next, then fetched again completely; a team-area definition resolves to the
		// project area above it.
		IProcessArea processArea = (IProcessArea) repoService.fetchItem(buildDef.getProcessArea(),new String[] { "projectArea" });
		return (IProjectArea) repoService.fetchItem(processArea.getProjectArea(), IRepositoryItemService.COMPLETE);		
	}
	
	/**
	 * Returns null only when a resultWorkItem element sets disable to true; with no configuration
	 * a report is built with null type and filed-against. When several resultWorkItem elements
	 * exist, the last one wins.
	 */
	private WorkItemReport createWorkItemReport(IProjectArea projectArea) throws TeamRepositoryException
	{
		WorkItemReport report=null;
		boolean disable=false;
		String resultWorkItemType=null;
		String resultWorkItemFiledAgainst=null;
		
		IProcessServerService service=(IProcessServerService) getService(IProcessServerService.class);
		IServerProcess serverProcess=service.getServerProcess(projectArea);
		IProcessConfigurationData data=serverProcess.getProjectConfigurationData("com.ibm.team.enterprise.process.configuration.deployment.resultWorkItem");
		if (data!=null)
		{
			IProcessConfigurationElement[] elements=data.getElements();
			for (int i=0;i<elements.length;i++)
			{
				IProcessConfigurationElement element= elements[i];
				if ("resultWorkItem".equals(element.getName()))
				{
					// parseBoolean gives false for a missing attribute, and true only for "true"
					// in any letter case.
					disable=Boolean.parseBoolean(element.getAttribute("disable"));
					resultWorkItemType=element.getAttribute("workItemTypeId");
					resultWorkItemFiledAgainst=element.getAttribute("workItemFiledAgainst");
				}	
			}
				
		}
		if (!disable)
		{
			report=new WorkItemReport(projectArea, (IWorkItemServer)getService(IWorkItemServer.class),(ILinkService)getService(ILinkService.class),(IRepositoryItemService)getService(IRepositoryItemService.class),
					resultWorkItemType, resultWorkItemFiledAgainst );
		}
		return report;
	}
	
	
	
	/**
	 * Adds the remote package directory property only when the request properties carry a package
	 * result UUID and the definition carries a package definition UUID. The package is fetched as
	 * RDF/XML from the JFS service and parsed.
	 */
	private void setPackageLocationProperty(IBuildDefinition buildDefinition,List<IBuildProperty> buildProperties) throws TeamRepositoryException {
		String packageResultUUIDValue = getPropertyValue("team.deploy.common.packageResultUUID", buildProperties);
		// A null default makes an absent definition property skip the lookup below.
		String packageDefinitionUUIDValue = buildDefinition.getPropertyValue("team.deploy.common.packagedefinitionUUID",null);
		if (packageResultUUIDValue==null|| packageDefinitionUUIDValue==null)
			return;
		IPackageJFSService packageJFSService = (IPackageJFSService)getService(IPackageJFSService.class);
		String rdfXml = packageJFSService.getPackage(packageResultUUIDValue, packageDefinitionUUIDValue);
		IPackage pkg = (IPackage)new PackageJFSParser().toJFSResource(rdfXml);
		// If parsing yields no package, the properties are left unchanged.
		if (pkg!=null)
		{
			String packageLocation=pkg.getLocation();
			buildProperties.add(BuildItemFactory.createBuildProperty("team.deploy.common.remotePackage.dir", packageLocation));
		}
	}
	
	
	
	 /**
	  * Linear scan returning the value of the first property whose name matches, so later
	  * duplicates are ignored. It returns null both when no name matches and when the match has a
	  * null value.
	  */
	 private String getPropertyValue(String name,List<IBuildProperty> buildProperties)
	 {
	        Iterator iterator = buildProperties.iterator();
	        IBuildProperty buildProperty;
	        // hasNext is tested before each next, so an empty list returns null at once.
	        do
	        {
	            if(!iterator.hasNext())
	                return null;
	            buildProperty = (IBuildProperty)iterator.next();
	        } while(!buildProperty.getName().equals(name));
	        return buildProperty.getValue();
	}


	   /**
		 * Gets the process area in which the <code>buildDefinitionHandle</code> is defined.
		 *
		 * @param buildDefinitionHandle IBuildDefinitionHandle of a build definition
		 * @return process area containing the build definition
		 * @throws IllegalArgumentException
		 * @throws TeamRepositoryException
		 */
		protected IProcessArea getProcessArea(IBuildDefinitionHandle buildDefinitionHandle)throws IllegalArgumentException, TeamRepositoryException {
			// Unlike getProjectArea this stops at the definition's own process area, which may be
			// a team area; deploy attaches this area to the operation.
			ValidationHelper.validateNotNull("buildDefinitionHandle", buildDefinitionHandle);
			IRepositoryItemService repoService = (IRepositoryItemService)getService(IRepositoryItemService.class);
			IBuildDefinition buildDefinition = (IBuildDefinition) repoService.fetchItem(buildDefinitionHandle,new String[] { IBuildDefinition.PROPERTY_PROCESS_AREA });
			return  (IProcessArea) repoService.fetchItem(buildDefinition.getProcessArea(), IRepositoryItemService.COMPLETE);		
		}

		/**
		 * @param packagingBuildDefinitionHandle IBuildDefinitionHandle of the build
		 * @param newAndModifiedBuildProperties new or modified build property values
		 * @throws TeamRepositoryException 
		 * @see IDeploymentService#runDeploymentFollowUps(IBuildDefinitionHandle, IBuildProperty[])
		 */
		@Override
		public void runDeploymentFollowUps(IBuildDefinitionHandle packagingBuildDefinitionHandle,IBuildProperty[] newAndModifiedBuildProperties) throws TeamRepositoryException {
			IProjectArea projectArea = getProjectArea(packagingBuildDefinitionHandle);
			IProcessServerService processService = (IProcessServerService)getService(IProcessServerService.class);
			IServerProcess serverProcess = processService.getServerProcess(projectArea); 
			// The flags here are the reverse of deploy's, for the same operation id.
			IDeployRequestParams data = new DeployRequestParams(packagingBuildDefinitionHandle,newAndModifiedBuildProperties,false,true);
			// An empty action array is passed, so advice is not tied to the request-deploy
			// actions.
			runNoOpAdviseAndExecute(serverProcess, data, getProcessArea(packagingBuildDefinitionHandle), new String[0]);
		}
		
		/**
		 * The operation's run does nothing and reports nothing, so adviseAndExecute only triggers
		 * whatever the process configuration attaches to this operation id for the given actions.
		 */
		private void runNoOpAdviseAndExecute(IServerProcess serverProcess,IDeployRequestParams data, IProcessArea processArea,final String[] actions) throws TeamRepositoryException {
			AdvisableOperation operation = new AdvisableOperation("com.ibm.teamz.deployment.requestDeploy", data,processArea) {
				public String[] getActions() {
					return actions; 
				}
				public IOperationReport run(IBehaviorConfiguration config, IProgressMonitor monitor) throws TeamRepositoryException {
					return null;
				}			
			};
			serverProcess.adviseAndExecute(operation);
		}
}
