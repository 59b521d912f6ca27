package com.ibm.team.enterprise.internal.build.preprocess.service;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.IBuildActivityId;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinitionInstance;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetService;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetParser;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.WorkItemPublisher;
import com.ibm.team.enterprise.internal.buildablesubset.service.WorkItemHelper;
import com.ibm.team.enterprise.services.common.utils.AcceptReport;
import com.ibm.team.enterprise.services.common.utils.SourceControlUtility;
import com.ibm.team.enterprise.services.common.utils.Utils;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.util.NLS;

/**
 * Accepts incoming changes into the build workspace, snapshots it and
 * publishes the related reports to the build result.
 */
public class FileAgentAcceptOperations {
	
	private static final String JAZZ_USER = "JAZZ_USER";
				
	protected static final String ENV_HOME = "${HOME}";
	
	private IRepositoryItemService repositoryItemService;
	private IScmService scmService;
	private IContentService contentService;
	private IInternalTeamBuildService internalTeamBuildService;
	private ILinkService linkService;
	private IBuildableSubsetService subsetService;
	private IWorkItemServer workItemService;
	private IBuildRequest buildRequest;
	private String buildActivityId;
	private Map<String, String> buildProperties;
	private PrintWriter buildLog;
	private AcceptReport fAcceptReport;
	
	
	/**
	 * Constructor for passing in data/services from preBuild participant
	 * @param repositoryItemService
	 * @param scmService
	 * @param contentService
	 * @param internalTeamBuildService 
	 * @param linkService
	 * @param buildRequest
	 * @param buildActivityId
	 * @param buildProperties
	 * @param buildLog
	 * @param subsetService 
	 * @param workItemService
	 */
	public FileAgentAcceptOperations(IRepositoryItemService repositoryItemService,
										IScmService scmService,
										IContentService contentService,
										IInternalTeamBuildService internalTeamBuildService,
										ILinkService linkService,
										IBuildRequest buildRequest,
										String buildActivityId,
										Map<String, String> buildProperties,
										PrintWriter buildLog, 
										IBuildableSubsetService subsetService, 
										IWorkItemServer workItemService) {
		this.repositoryItemService = repositoryItemService;
		this.scmService = scmService;
		this.contentService = contentService;
		this.internalTeamBuildService = internalTeamBuildService;
		this.linkService = linkService;
		this.buildRequest = buildRequest;
		this.buildActivityId = buildActivityId;
		this.buildProperties = buildProperties;
		this.buildLog = buildLog;
		this.subsetService = subsetService; 
		this.workItemService = workItemService;
	}
	

	/**
	 * Accepts incoming changes into the build workspace when the build definition requests it.
	 * @return always true
	 */
	public boolean preBuild() throws Exception {
		
	    /*
	     * Check that the agent-level parameter is set and emit a warning if it is not.
	     */
		String jazzUser = buildProperties.get(JAZZ_USER);
	    // A missing JAZZ_USER only logs a warning, and the build carries on.
	    if (jazzUser==null)
	        buildLog.println(Messages.FileAgentJazzScmPreBuildAgentParticipant_JAZZ_USER_NOT_SPECIFIED);

	    // Retrieve the build result.
	    IBuildResultHandle resultHandle = buildRequest.getBuildResult();
	    // Only the personal-build flag is needed from the result; personal builds never accept
	    // changes, so their build workspace is left as it is.
	    IBuildResult result = (IBuildResult)repositoryItemService.fetchItem(resultHandle, new String[] {
	        IBuildResult.PROPERTY_PERSONAL_BUILD,
	        IBuildResult.PROPERTY_BUILD_REQUESTS
	    });
	    IBuildConfigurationElement element;

	    element = buildRequest.getBuildDefinitionInstance().getConfigurationElement(
	        "com.ibm.team.enterprise.build.common.IFileAgentJazzScmConfigurationElement"); //$NON-NLS-1$

	    
	    // Without the file agent SCM configuration element nothing is accepted, and the method
	    // still returns true.
	    if (element != null)
	    {
	         
	        // Nothing to do when no build workspace is configured.
	        String workspaceUuid = getWorkspaceUuid(buildRequest.getBuildDefinitionInstance());
	        // A missing or empty workspaceUUID property comes back as null here.
	        if(null == workspaceUuid){
	        	return true;
	        }
	       
	        
	        IWorkspace workspace = getWorkspace(workspaceUuid, repositoryItemService);
	        // Boolean.parseBoolean gives false when the property is missing. A preview build swaps
	        // the workspace for its stream and never accepts or snapshots.
	        boolean isPreviewBuild = Boolean.parseBoolean((String) buildRequest.getBuildDefinitionProperties().get("team.enterprise.build.dependency.previewBuild")); //$NON-NLS-1$
			if (isPreviewBuild) {
				workspace = Utils.getWorkspaceStream(workspace, repositoryItemService);
			} else {
				boolean isAcceptRequested = getAcceptBeforeFetch(buildRequest.getBuildDefinitionInstance());
				// An accept runs only when all of these hold: the build is not personal, the build
				// is not a preview, and acceptBeforeFetch is "true".
				if (!result.isPersonalBuild() && isAcceptRequested) {
					// Accept incoming changes first
					buildLog.println(NLS.bind(Messages.FileAgentJazzScmPreBuildAgentParticipant_ACCEPTING,
							workspace.getName()));

					String acceptActivityBuildId = startActivity(Messages.ACTIVITY_LABEL_AcceptingChanges,
							buildActivityId);
					// The snapshot name joins the build definition id and the build label with an
					// underscore, for example "nightly" and "42" give "nightly_42". The same
					// string is later stored as the snapshotId build property.
					String snapshotUUID = buildRequest.getBuildDefinitionInstance().getBuildDefinitionId() + "_" //$NON-NLS-1$
							+ buildProperties.get("buildLabel"); //$NON-NLS-1$

					performAccept(workspace, snapshotUUID, resultHandle, repositoryItemService,
							scmService, contentService, internalTeamBuildService, linkService);

					completeActivity(acceptActivityBuildId);

					/*
					 * store the snapshot name as a build property
					 */
					buildProperties.put("team.enterprise.scm.snapshotId", //$NON-NLS-1$
							snapshotUUID);
				}
			}
		}
	    return true;
	}
		
	
	/**
	 * Check if there are any incoming changes for the scm build workspace 
	 * @return
	 * @throws Exception
	 */
	public boolean buildWorkpaceHasIncomingChanges() throws Exception {
		IBuildProperty buildProperty = buildRequest.getBuildDefinitionInstance()
				.getProperty("team.enterprise.scm.workspaceUUID"); //$NON-NLS-1$
		// With no workspace configured this answers true, so callers treat the build as having
		// work to do.
		if (buildProperty != null && buildProperty.getValue().length() > 0) {
			IWorkspace workspace = getWorkspace(buildProperty.getValue(), repositoryItemService);
			AcceptReport report = SourceControlUtility.checkForIncoming(repositoryItemService, scmService, workspace, null);
			
			// Any accepted or discarded change set, or any component added or removed, counts as
			// an incoming change.
			int incomingChanges = report.getAcceptChangeSets().length; 
			incomingChanges += report.getDiscardChangeSets().length;
			incomingChanges += report.getComponentAdds().length; 
			incomingChanges += report.getComponentRemovals().length; 
			
			if(incomingChanges > 0)
				return true;
			else 
				return false;
		}
		
		return true; //by default return true

	}


	/**
	 * Accepts all incoming changes, snapshot the workspace and attach a work item report to the build result
	 * @param workspace
	 * @param snapshotUUID
	 * @param resultHandle
	 * @param repositoryItemService
	 * @param scmService
	 * @param contentService
	 * @param internalTeamBuildService
	 * @param linkService
	 * @throws Exception 
	 */
	private void performAccept(IWorkspace workspace, String snapshotUUID,
			IBuildResultHandle resultHandle, IRepositoryItemService repositoryItemService,
			IScmService scmService, IContentService contentService, IInternalTeamBuildService internalTeamBuildService, 
			ILinkService linkService) throws Exception {

		// Keeps the report so getAcceptReport can return it. The report stays null until an accept
		// has run.
		fAcceptReport = SourceControlUtility.acceptAllIncoming(repositoryItemService, scmService, workspace, snapshotUUID, null);
		IChangeSetHandle [] changeSetHandles = fAcceptReport.getAcceptChangeSets();		
		
		IBaselineSet snapshot = fAcceptReport.getSnapshot();
		// A snapshot contribution is added to the build result only when the accept produced a
		// snapshot.
		if (snapshot != null) {
			addSnapshotContribution(snapshot, resultHandle, internalTeamBuildService);
		}
		
		// Publish CheckIn and WorkItem reports 
		IWorkItemHandle[] workItemHandles = new IWorkItemHandle[0];
		IBuildableSubset subset = retrieveSubsetFromBuild();
		if(subset != null){
			String description = subset.getDescription();
			if(description != null){
				// The set drops duplicate work item ids before they are looked up.
				Set<Integer> workItemIds = new HashSet<Integer>();
				WorkItemHelper.parseWorkItemsFromDescription(description, workItemIds); 
				if(workItemIds.size() > 0 ) {
					List<IWorkItemHandle> workItemHandleList = workItemService.findWorkItemsById(new ArrayList<Integer>(workItemIds), null); 
					if(workItemHandleList.size() > 0) {
						workItemHandles = workItemHandleList.toArray(new IWorkItemHandle[workItemHandleList.size()]); 
					}
				}
			}
		}
		
		// The value passed as buildResultUUID is the build definition id.
		String buildResultUUID = buildRequest.getBuildDefinitionInstance().getBuildDefinitionId();
		WorkItemPublisher workItemPublisher = new WorkItemPublisher();
		// This is empty when there is no subset, no description, no parsed ids, or no matching
		// work items.
		if(workItemHandles == null || workItemHandles.length == 0) {
			workItemPublisher.publish(resultHandle, buildResultUUID, changeSetHandles, repositoryItemService, contentService, internalTeamBuildService, linkService);
		} else {
			workItemPublisher.publish(resultHandle, buildResultUUID, workItemHandles, repositoryItemService, contentService, internalTeamBuildService, linkService);
		}

	}
	
	/**
	 * Get the report of the last accept
	 * @return
	 */
	public AcceptReport getAcceptReport() {
		return fAcceptReport; 
	}
		
		
	/**
	 * Retrieves the specified workspace, or throw a descriptive TeamBuildException otherwise.
	 * @param uuid String uuid
	 * @param repositoryItemService IRepositoryItemService
	 * @return workspace specified
	 * @throws TeamRepositoryException
	 */
	private IWorkspace getWorkspace(String uuid, IRepositoryItemService repositoryItemService) throws TeamRepositoryException {
		IItem item = null;
		try {
			// The full workspace item is fetched, so callers can read its name and pass it to the
			// accept.
			item = repositoryItemService.fetchItem((IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null), IRepositoryItemService.COMPLETE);
		} catch (ItemNotFoundException e) {
			// An unknown uuid and missing read access are both reported as TeamBuildException,
			// with the definition id and uuid in the message.
			throw new TeamBuildException(NLS.bind(Messages.FileAgentAcceptOperations_NO_WORKSPACE_FOUND, new String[] { buildRequest.getBuildDefinitionInstance().getBuildDefinitionId() , uuid }), e);
		} catch (PermissionDeniedException e) {
			throw new TeamBuildException(NLS.bind(Messages.FileAgentAcceptOperations_USER_LACKS_READ_ACCESS, new String[] { uuid, buildRequest.getBuildDefinitionInstance().getBuildDefinitionId() }));
		} 
		// This guards the cast below.
		if (!(item instanceof IWorkspaceHandle)) {
			throw new TeamBuildException(NLS.bind(Messages.FileAgentAcceptOperations_ITEM_NOT_A_WORKSPACE, new String[] { buildRequest.getBuildDefinitionInstance().getBuildDefinitionId() , uuid, item.getItemType().getName() }));
		}
		
		return (IWorkspace) item;
	}

	private boolean getAcceptBeforeFetch(IBuildDefinitionInstance buildDefinitionInstance) {
		IBuildProperty buildProperty = buildDefinitionInstance.getProperty("team.enterprise.scm.acceptBeforeFetch"); //$NON-NLS-1$
		if (buildProperty != null && buildProperty.getValue().length() > 0) {
			// Any value other than "true", ignoring case, gives false.
			return Boolean.valueOf(buildProperty.getValue());
		}
		return false;
	}
	
	private void addSnapshotContribution(IBaselineSet snapshot, IBuildResultHandle workflowResultHandle,
			IInternalTeamBuildService internalTeamBuildService) throws IllegalArgumentException, TeamRepositoryException {
		IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
		contribution.setExtendedContributionTypeId("buildSnapshot"); //$NON-NLS-1$
		// The snapshot entry is informational and does not affect the primary build result status.
		contribution.setImpactsPrimaryResult(false);
		contribution.setLabel(NLS.bind(Messages.FileAgentJazzScmPreBuildAgentParticipant_SNAPSHOT_LABEL, snapshot.getName()));
		contribution.setExtendedContribution(snapshot);
		internalTeamBuildService.addBuildResultContributionsWithoutProcess(workflowResultHandle, 
																new IBuildResultContribution[] { contribution }, 
																IBuildResult.PROPERTIES_REQUIRED);
	}
	
	/**
	 * Get the workspace UUID from the SCM properties tab
	 * @param buildDefinitionInstance
	 * @return
	 */
	private String getWorkspaceUuid(IBuildDefinitionInstance buildDefinitionInstance) {
		IBuildProperty buildProperty = buildDefinitionInstance.getProperty("team.enterprise.scm.workspaceUUID"); //$NON-NLS-1$
		if (buildProperty != null && buildProperty.getValue().length() > 0) {
			return buildProperty.getValue();
		}
		return null;
	}
	

	/**
	 * Hook for adjusting path separators; returns the value unchanged.
	 * @param value
	 * @return the input value
	 */
	protected final String convertToPlatformSeparator(String value) {
		return value;
	}
	
	//Returns the fetch destination from the build definition, or ${HOME} when none is set
	protected String getFetchDestination(IBuildDefinitionInstance buildDefinitionInstance)
			throws IOException {
					
		IBuildProperty buildProperty = buildDefinitionInstance
				.getProperty("team.enterprise.scm.fetchDestination"); //$NON-NLS-1$
		if (buildProperty != null && buildProperty.getValue().length() > 0) {
			return convertToPlatformSeparator(buildProperty.getValue());
		}
		// The literal "${HOME}" placeholder is returned here without being expanded.
		return ENV_HOME;
	}

	
	/**
	 * Start an activity with the given label
	 * @param activityLabel
	 * @param parentActivityId
	 * @return
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	private final String startActivity(String activityLabel, String parentActivityId) throws IllegalArgumentException, TeamRepositoryException {

		// Stays null when there is no build service. completeActivity then does nothing with it.
		String buildActivityId = null;

		if (internalTeamBuildService != null) {
			IBuildActivityId activityId = internalTeamBuildService.startBuildActivityWithoutProcess(
					buildRequest.getBuildResult(), activityLabel, parentActivityId, false);
			buildActivityId = activityId.getId();
		}
		
		return buildActivityId;
	}



	/**
	 * Complete the specified activity.  Nothing is done if no activityId is given.
	 * 
	 * @param buildActivityId Activity to be completed
	 * @throws TeamRepositoryException 
	 * @throws IllegalArgumentException 
	 */
	private void completeActivity(String buildActivityId) throws IllegalArgumentException, TeamRepositoryException 
	{
		if (internalTeamBuildService!=null && buildActivityId!=null) {
			internalTeamBuildService.completeBuildActivityWithoutProcess(
					buildRequest.getBuildResult(), buildActivityId);
		}
	}
	
	
	/**
	 * Retrieves the buildable subset the given build is running with
	 * @return the buildable subset of the build or null if the build does not use one.
	 * @throws Exception thrown if there is some problem with retrieving the buildable subset.
	 */
	private IBuildableSubset retrieveSubsetFromBuild() throws Exception {
		String buildableSubsetName = buildProperties.get("team.enterprise.build.ant.buildableSubset"); //$NON-NLS-1$
		// An empty subset name is treated the same as having no subset.
		if(buildableSubsetName != null && !"".equals(buildableSubsetName)) { //$NON-NLS-1$
			// The full build result is fetched to reach the build definition UUID, which the
			// subset slug needs.
			IBuildResult resultInWorkingCopy= (IBuildResult) repositoryItemService.fetchItem(buildRequest.getBuildResult(), IBuildResult.PROPERTIES_COMPLETE);
			String xmlString = subsetService.getBuildableSubset(BuildableSubsetUtil.getSlug(buildableSubsetName, resultInWorkingCopy.getBuildDefinition().getItemId().getUuidValue()));
			// A missing or empty subset document means the build has no subset.
			if( xmlString != null && !"".equals(xmlString) ) //$NON-NLS-1$
				return new BuildableSubsetParser().parse(xmlString, true);
			else 
				return null;
		}
	
		return null;
	}

}
