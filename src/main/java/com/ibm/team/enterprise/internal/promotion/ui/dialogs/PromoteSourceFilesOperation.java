/*
 * Promotes source by finding the baselines recorded in the source build result's "buildSnapshot"
 * contribution and handing them, with the stream behind the target build definition's workspace,
 * to the promotion client. The isAlreadyComplete path resolves the same baselines and stream but
 * only asks whether the stream already holds them, while execute logs both items and then performs
 * the update. Both paths fetch everything afresh on each call, and each repository comes from the
 * origin of the handle involved.
 */
package com.ibm.team.enterprise.internal.promotion.ui.dialogs;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.model.dto.BuildResultRecord;
import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;
import com.ibm.team.enterprise.promotion.client.ClientFactory;
import com.ibm.team.enterprise.promotion.client.IPromotionClient;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class PromoteSourceFilesOperation extends AbstractPromoteOperation {

	public PromoteSourceFilesOperation(BuildResultRecord buildResultRecord) {
		super(Messages.PromoteSourceFilesOperation_Label, buildResultRecord);
	}
	
	/**
	 * Re-fetches the target definition and source result, so no lookup is cached for the later
	 * execute call.
	 */
	protected boolean isAlreadyComplete(IProgressMonitor monitor) throws TeamRepositoryException  {
		IBuildDefinition targetBuildDefinition = getTargetBuildDefinition(monitor);
		IBuildResult sourceBuildResult = getSourceBuildResult(monitor);
		return isTargetStreamUpdated(sourceBuildResult, targetBuildDefinition, monitor);
	}

	protected void execute(IProgressMonitor monitor) throws TeamRepositoryException {
		
		IBuildDefinition targetBuildDefinition = getTargetBuildDefinition(monitor);
		IBuildResult sourceBuildResult = getSourceBuildResult(monitor);
		
		// Log build results info for diagnostic purposes
		log(Messages.PromoteLog_SourceBuildResultInfo, sourceBuildResult);
		// Logs before the update so the diagnostic records exist even if the update throws.
		log(Messages.PromoteLog_TargetBuildDefinitionInfo, targetBuildDefinition);
		
		doUpdateTargetStream(sourceBuildResult, targetBuildDefinition, monitor);
	}

	/**
	 * Shares its lookup steps with isTargetStreamUpdated and differs only in the promotion client
	 * call made at the end.
	 */
	private void doUpdateTargetStream(IBuildResultHandle sourceBuildResultHandle, IBuildDefinitionHandle targetBuildDefinitionHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		List<IBaselineHandle> baselineHandles = getBaselineHandles(sourceBuildResultHandle);
		IWorkspaceHandle targetStreamHandle = getTargetStreamHandle(targetBuildDefinitionHandle, monitor);
		// The promotion client is taken from the source result's repository, and the target stream
		// handle is passed to that same client.
		IPromotionClient promotionClient = ClientFactory.getPromotionClient((ITeamRepository)sourceBuildResultHandle.getOrigin());
		// The list is copied into an array sized exactly to its length, keeping the snapshot's
		// baseline order.
		promotionClient.updateTargetStream(targetStreamHandle, baselineHandles.toArray(new IBaselineHandle[baselineHandles.size()]), monitor);		
	}

	private List<IBaselineHandle> getBaselineHandles(IBuildResultHandle sourceBuildResultHandle) throws TeamRepositoryException {
		ITeamRepository repository = (ITeamRepository)sourceBuildResultHandle.getOrigin();
		ITeamBuildClient client = (ITeamBuildClient)repository.getClientLibrary(ITeamBuildClient.class);
		// Only contributions of type "buildSnapshot" are requested, and getSnapshot picks the
		// snapshot handle out of them.
		IBuildResultContribution[] contributions = client.getBuildResultContributions(sourceBuildResultHandle, new String[] {"buildSnapshot"}, null); //$NON-NLS-1$
		IBaselineSetHandle buildSnapshotHandle = getSnapshot(contributions);
		// A source build with no snapshot cannot be promoted, so this fails instead of updating
		// the stream with nothing.
		if (buildSnapshotHandle == null) {
			throw new TeamRepositoryException(Messages.PromoteError_ContainNoSnapshot);
		}
		// Fetches the complete baseline set so that getBaselines is populated instead of holding a
		// bare handle.
		IBaselineSet baselineSet = (IBaselineSet) repository.itemManager().fetchCompleteItem(buildSnapshotHandle, 1, null);
		return baselineSet.getBaselines();
	}
	
	private IWorkspaceHandle getTargetStreamHandle(IBuildDefinitionHandle targetBuildDefinitionHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository repository = (ITeamRepository)targetBuildDefinitionHandle.getOrigin();
		IBuildDefinition bd = (IBuildDefinition)repository.itemManager().fetchCompleteItem(targetBuildDefinitionHandle, 1, null);

		List<IBuildProperty> buildProperties = bd.getProperties();
		// Flattens the properties into a name-to-value map, so a name that appears twice keeps
		// only the value that comes later in the list.
		Map<String,String> targetBuildDefinitionProperties = new HashMap<String,String>();
		for (IBuildProperty p : buildProperties) {
			targetBuildDefinitionProperties.put(p.getName(), p.getValue());
		}
		
		// The workspace UUID is read from the "teamz.scm.workspaceUUID" property, and
		// getWorkspaceStream then maps that workspace to the stream that gets updated.
		IWorkspaceHandle targetWorkspaceHandle = (IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(targetBuildDefinitionProperties.get("teamz.scm.workspaceUUID")), null); //$NON-NLS-1$
		return getWorkspaceStream(targetWorkspaceHandle, monitor);
	}

	/**
	 * Returns the promotion client's answer on whether the target stream already holds every
	 * baseline from the source snapshot.
	 */
	private boolean isTargetStreamUpdated(IBuildResultHandle sourceBuildResultHandle, IBuildDefinitionHandle targetBuildDefinitionHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		List<IBaselineHandle> baselineHandles = getBaselineHandles(sourceBuildResultHandle);
		IWorkspaceHandle targetStreamHandle = getTargetStreamHandle(targetBuildDefinitionHandle, monitor);
		IPromotionClient promotionClient = ClientFactory.getPromotionClient((ITeamRepository)sourceBuildResultHandle.getOrigin());
		return promotionClient.isTargetStreamUpdated(targetStreamHandle, baselineHandles.toArray(new IBaselineHandle[baselineHandles.size()]), monitor);				
	}
	
}
