/*
 * Base for promotion operations that act on one build result record. run wraps a subclass's
 * execute with start and end log entries and turns a TeamRepositoryException into an
 * InvocationTargetException. Most helpers reach the repository through the record's build result
 * origin. They fetch build definitions by handle or UUID string, read the target definition from a
 * configuration property, find the source build result through a parsed "build.properties"
 * artifact, and map a workspace to a stream through its default accept flow. The log overloads
 * write definitions, results and workspaces through the logger held by each instance.
 */
package com.ibm.team.enterprise.internal.promotion.ui.dialogs;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.model.dto.BuildResultRecord;
import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;
import com.ibm.team.enterprise.internal.promotion.ui.utils.PublishingLogger;
import com.ibm.team.enterprise.promotion.client.ClientFactory;
import com.ibm.team.enterprise.promotion.client.IPromotionClient;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.Workspace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Subclasses supply only execute, and callers drive it through run. run is final, so logging and
 * exception wrapping stay in one place.
 */
public abstract class AbstractPromoteOperation {

	protected String operationLabel;
	
	/**
	 * Supplies the repository, through its build result's origin, and the configuration property
	 * that names the target definition.
	 */
	protected BuildResultRecord buildResultRecord;

	protected PublishingLogger logger;
	
	public AbstractPromoteOperation(String operationLabel, BuildResultRecord buildResultRecord) {
		super();
		this.buildResultRecord = buildResultRecord;
		this.operationLabel = operationLabel;
		
		// Obtained once at construction. Every log call in this class goes through this logger.
		this.logger = PublishingLogger.getPublishingLogger();
	}
	
	/**
	 * Logs and runs the operation.
	 * Subclasses need to implement the <code>execute(IProgressMonitor)</code> method.
	 * 
	 * @param monitor
	 * @throws InvocationTargetException
	 * @throws InterruptedException
	 */
	public final void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		logger.log(Messages.bind(Messages.PromoteLog_StartOperation, getOperationLabel()));
		
		// A null monitor is accepted here; only the task name is skipped, and execute still
		// receives null.
		if (monitor != null) {
			monitor.setTaskName(getOperationLabel());
		}
		
		try {
			execute(monitor);
		}
		catch (TeamRepositoryException e) {
			logger.log(Messages.bind(Messages.PromoteLog_ErrorRunningOperation, getOperationLabel()), e);
			throw new InvocationTargetException(e);
		}
		
		logger.log(Messages.bind(Messages.PromoteLog_EndOperation, getOperationLabel()));
		logger.newLine();
	}
	
	public String getOperationLabel() {
		return operationLabel;
	}
	
	protected IBaselineSetHandle getSnapshot(IBuildResultContribution[] contributions) {
		// Only the first contribution is used, and its extended contribution is cast to a baseline
		// set handle. An empty array gives null.
		if (contributions.length > 0) {
			return ((IBaselineSetHandle) contributions[0].getExtendedContribution());
		}

		// if we didn't find a snapshot linked to this build, return null
		return null;
	}

	protected IWorkspaceHandle getBuildWorkspace(IBuildDefinition buildDefinition) {
		// Passing null as the default makes a missing property come back as null, which the check
		// below turns into a null handle.
		String workspaceUUID = buildDefinition.getPropertyValue("teamz.scm.workspaceUUID", null); //$NON-NLS-1$
		if (workspaceUUID == null) {
			// not found
			return null;
		}

		// The handle is built from the UUID with a null state id. A caller must fetch the item to
		// read its contents.
		return (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(workspaceUUID), null);
	}
	
	protected IBuildDefinition getBuildDefinition(String buildDefinitionUUID, IProgressMonitor monitor) throws TeamRepositoryException {
		IBuildDefinitionHandle buildDefinitionHandle = (IBuildDefinitionHandle)
				IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(buildDefinitionUUID), null);
		return getBuildDefinition(buildDefinitionHandle, monitor);
	}
	
	protected IBuildDefinition getBuildDefinition(IBuildDefinitionHandle buildDefinitionHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		return (IBuildDefinition) getTeamRepository().itemManager().fetchCompleteItem(buildDefinitionHandle, 1, monitor);
	}
	
	protected IPromotionClient getPromotionClient() {
		return ClientFactory.getPromotionClient(getTeamRepository());
	}
	
	protected ITeamRepository getTeamRepository() {
		// The origin of the record's build result is taken as the repository for every fetch and
		// client lookup that uses this method.
		return (ITeamRepository) buildResultRecord.getBuildResult().getOrigin();
	}
	
	protected IBuildResult getSourceBuildResult(IProgressMonitor monitor) throws TeamRepositoryException {
		
		IBuildResult recordResult = buildResultRecord.getBuildResult();
		
		// Contributions and their content are read through the repository of the result's
		// definition. The final fetch below uses getTeamRepository instead.
		ITeamRepository teamRepo = (ITeamRepository) recordResult.getBuildDefinition().getOrigin();
		Map<String, String> buildProperties = new HashMap<String, String>();
		ITeamBuildClient teamBuildClient = com.ibm.team.build.client.ClientFactory.getTeamBuildClient(teamRepo);
		
		// Only artifact extended contributions are requested. Progress for this query is not
		// reported to the caller's monitor.
		IBuildResultContribution[] contributions = teamBuildClient.getBuildResultContributions(recordResult,
				new String[] {IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID}, new NullProgressMonitor());
		
		if (contributions.length > 0) {
			for (IBuildResultContribution contribution : contributions) {
				String fileName = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
				// The first artifact whose file name is exactly build.properties is read; the
				// break below stops the scan after it, and other artifacts are ignored.
				if (fileName.equals("build.properties")) { //$NON-NLS-1$
					IContent content = contribution.getExtendedContributionData();
					
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream(8192);
					
					teamRepo.contentManager().retrieveContent(content, outputStream, monitor);

					// UTF-8 is used when the stored content declares no character encoding.
					String encoding = content.getCharacterEncoding();
					if (encoding == null) {
						encoding = "UTF-8"; //$NON-NLS-1$
					}
					String buildPropertiesContent = ""; //$NON-NLS-1$
					try {
						buildPropertiesContent = outputStream.toString(encoding);
						// Empty content is skipped, which leaves the map empty.
						if (!buildPropertiesContent.equals("")) { //$NON-NLS-1$
							try {
								Properties p = new Properties();
								// The text is parsed as Java properties and each name is copied
								// into the map. A parse error is only printed, and the map keeps
								// whatever was copied before it.
								p.load(new ByteArrayInputStream(buildPropertiesContent.getBytes()));
								Enumeration e = p.propertyNames();
								while (e.hasMoreElements()) {
									String key = (String) e.nextElement();
									String value = p.getProperty(key);
									buildProperties.put(key, value);
								}
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
		
		// The source build result's UUID is read from this property of the parsed file.
		String sourceBuildResultUUID = buildProperties.get("team.enterprise.promotion.sourceBuildResult"); //$NON-NLS-1$
		IBuildResultHandle buildResultHandle = (IBuildResultHandle)IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(sourceBuildResultUUID), null);
		IBuildResult sourceBuildResult = (IBuildResult) getTeamRepository().itemManager().fetchCompleteItem(buildResultHandle, 0, monitor);
		return sourceBuildResult;
	}
	
	protected IBuildDefinition getTargetBuildDefinition(IProgressMonitor monitor) throws TeamRepositoryException {
		// The UUID is read from a property of the record's definition configuration element. When
		// it is absent, this method throws a NullPointerException that carries the variable name,
		// where getBuildWorkspace returns null.
		String buildDefinitionUUID = buildResultRecord.getBuildDefinition().getConfigurationPropertyValue("com.ibm.team.enterprise.promotion.build", "team.enterprise.promotion.targetDefinition", null); //$NON-NLS-1$ //$NON-NLS-2$
		if (buildDefinitionUUID == null) {
			throw new NullPointerException("buildDefinitionUUID"); //$NON-NLS-1$
		}
		return getBuildDefinition(buildDefinitionUUID, monitor);
	}
	
	/**
	 * Executes this operation.
	 * 
	 * @param monitor
	 * @throws TeamRepositoryException
	 */
	protected abstract void execute(IProgressMonitor monitor) throws TeamRepositoryException;
	
	protected IWorkspace getWorkspaceStream(IWorkspaceHandle workspaceHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkspace workspace = (IWorkspace) getTeamRepository().itemManager().fetchCompleteItem(workspaceHandle, 0, monitor);
		// A workspace that is already a stream is returned as it is.
		if (workspace.isStream()) {
			return workspace;
		}

		IWorkspace stream = null;
		
		// try to find a stream
		Workspace ws = (Workspace) workspace;
		CurrentFlows flows = ws.getCurrentFlows();
		if (flows != null) {
			UUID defaultFlow = flows.getDefaultAcceptFlow();
			if (defaultFlow != null) {
				IWorkspaceHandle flowTargetHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(defaultFlow, null);
				if (flowTargetHandle != null) {
					IWorkspace flowTarget = (IWorkspace) getTeamRepository().itemManager().fetchCompleteItem(flowTargetHandle, 0, monitor);
					if (flowTarget.isStream()) {
						stream = flowTarget;
					}
				}
			}
		}
		return stream;
	}
	
	protected String getBuildResultURL(IBuildResult buildResult) {
		ITeamRepository repository = (ITeamRepository) buildResult.getBuildDefinition().getOrigin();
		// The URL is the repository URI followed by the BuildResult item-OID resource path and the
		// result's UUID string.
		return repository.getRepositoryURI() + "/resource/itemOid/com.ibm.team.build.BuildResult/" + buildResult.getItemId().getUuidValue(); //$NON-NLS-1$
	}
	
	protected void log(String messageLabel, IBuildDefinition buildDefinition) {
		logger.log(messageLabel);
		logger.logIndent(Messages.bind(Messages.PromoteLog_ID, buildDefinition.getId()));
	}
	
	protected void log(String messageLabel, IBuildResult buildResult) {
		logger.log(messageLabel);
		
		logger.logIndent(Messages.bind(Messages.PromoteLog_Label, buildResult.getLabel()));
		// The status is written through its toString form.
		logger.logIndent(Messages.bind(Messages.PromoteLog_Status, buildResult.getStatus().toString()));
		logger.logIndent(Messages.bind(Messages.PromoteLog_URL, getBuildResultURL(buildResult)));
	}
	
	protected void log(String messageLabel, IWorkspaceHandle workspaceHandle) {
		logger.log(messageLabel);
		
		// A handle that is already a fetched workspace is logged by name. A bare handle is logged
		// only by its item id.
		if (workspaceHandle instanceof IWorkspace) {
			IWorkspace workspace = (IWorkspace) workspaceHandle;
			logger.logIndent(Messages.bind(Messages.PromoteLog_Name, workspace.getName()));
		}
		else {
			logger.logIndent(Messages.bind(Messages.PromoteLog_ID, workspaceHandle.getItemId().toString()));
		}
	}
	
}
