package com.ibm.team.build.ant.task;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.ant.AntMessages;
import com.ibm.team.build.internal.scm.SourceControlUtility;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;

import java.util.Arrays;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Publish a Snapshot contribution into a build result.
 * <p>
 * This task can be configured with these attributes:
 * <ul>
 * <li>{@link #SNAPSHOT_UUID snapshotUUID} - the UUID of the snapshot (required)</li>
 * <li>{@link AbstractPublisherTask#BUILD_RESULT_UUID buildResultUUID} - the UUID of the build result (either this or {@link #BUILD_REQUEST_UUID BUILD_REQUEST_UUID} must be set)</li>
 * <li>{@link AbstractPublisherTask#BUILD_REQUEST_UUID buildRequestUUID} Obtain the build result instance from the specified build request UUID</li>
 * </ul>
 * </p>
 * <p>
 * Sample invocation:
 * <pre>
 *    &lt;taskdef name=&quot;buildSnapshot&quot; classname=&quot;com.ibm.team.build.ant.task.SnapshotPublisherTask&quot;/&gt;
 *    &lt;target name=&quot;test&quot;&gt;
 *      &lt;buildSnapshot repositoryAddress=&quot;https://203.0.113.10:9443/jazz&quot; userId=&quot;builduser&quot; password=&quot;pwd&quot; snapshotUUID=&quot;theSnapshotId&quot; /&gt;
 *    &lt;/target&gt;
 * </pre>
 * </p>
 */
public final class SnapshotPublisherTask extends AbstractPublisherTask {
    /**
     * The UUID of the snapshot
     */
	public static final String SNAPSHOT_UUID = "snapshotUUID"; //$NON-NLS-1$
		
    /**
     * The custom iteration reference path (optional).
     * This property is optional, and is used to publish the snapshot to the
     * given custom iteration reference path.
     */
	public static final String CUSTOM_ITERATION_PROPERTY = "customIteration"; //$NON-NLS-1$
 
    /**
     * The UUID of the snapshot
     */
	private String fSnapshotUUID = null;

	/**
	 * This is passed unchanged to associateIterationToSnapshot and stays null when the attribute
	 * is not given.
	 */
	private String fCustomIteration = null;

	/* (non-Javadoc)
	 * @see com.ibm.team.build.ant.task.AbstractTeamBuildTask#collectAntAttributes(java.util.List)
	 */
	protected void collectAntAttributes(List antAttributes) {
		// This keeps the attributes declared by AbstractPublisherTask alongside the two added
		// here.
		super.collectAntAttributes(antAttributes);
		// Only the snapshot UUID is passed true, matching the class doc that marks it required.
		antAttributes.add(new UUIDAntAttribute(  SNAPSHOT_UUID, fSnapshotUUID, true ));
		antAttributes.add(new AntAttribute(  CUSTOM_ITERATION_PROPERTY, fCustomIteration, false ));
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.build.ant.task.AbstractPublisherTask#updateBuildResult()
	 */
	protected void updateBuildResult()
			throws Exception {
		// Get the build result instance
		getBuildResult(IBuildResult.PROPERTIES_REQUIRED);

		// Log Snapshot info
		if (isVerbose()) {
			log(NLS.bind(AntMessages.SnapshotPublisherTask_UPDATING_TO_SNAPSHOT_UUID, fSnapshotUUID));
		}

		// Add the snapshot to the build result
		updateSnapshot();
	}

	public void setSnapshotUUID(String snapshotUUID) {
		fSnapshotUUID = snapshotUUID;
	}
	
    /**
     * Add the snapshot contribution to the build result
     */	
	private void updateSnapshot()
			throws TeamRepositoryException {
		IProgressMonitor progMon = getProgressMonitor();
		ITeamRepository teamRepository = getTeamRepository();
		IBuildResultHandle buildResultHandle = getBuildResultHandle();
		IBaselineSet newSnapshot = getSnapshot();
		ITeamBuildClient teamBuildClient = getTeamBuildClient();

		// The list is read before the new contribution is added. It therefore holds only earlier
		// snapshot contributions, and the delete below never removes the one just added.
		IBuildResultContribution[] oldContributions = teamBuildClient.getBuildResultContributions(buildResultHandle,
				"buildSnapshot", progMon); //$NON-NLS-1$

		// Add the snapshot to the contributions
		IBuildResultContribution newContribution = BuildItemFactory.createBuildResultContribution();
		// This must match the type ID used in the lookup above, or a later run will not find this
		// contribution to replace it.
		newContribution.setExtendedContributionTypeId("buildSnapshot"); //$NON-NLS-1$
		newContribution.setImpactsPrimaryResult(false);

			// Generate a label for the snapshot
		newContribution.setLabel(NLS.bind(AntMessages.SnapshotPublisherTask_CONTRIBUTION_LABEL, newSnapshot.getName()));			
		newContribution.setExtendedContribution(newSnapshot);
			teamBuildClient.addBuildResultContribution(buildResultHandle, newContribution, progMon);

    	// Both links are made after the contribution is stored, using the new snapshot and the
    	// same result handle.
    	SourceControlUtility.associateBuildResultToSnapshot(teamRepository, newSnapshot, buildResultHandle,  null, progMon);
    	SourceControlUtility.associateIterationToSnapshot(teamRepository, newSnapshot, buildResultHandle, fCustomIteration,  null, progMon);
			//Remove any existing contributions.
			if (oldContributions.length > 0) {
		// All old contributions are deleted, but only the first one's snapshot has its association
		// removed.
		IItemHandle oldSnapshot = oldContributions[0].getExtendedContribution();
		teamBuildClient.deleteBuildResultContributions(buildResultHandle, oldContributions, progMon);
				// The extended contribution may be another kind of item. Only a snapshot handle
				// has an association to undo.
				if (oldSnapshot instanceof IBaselineSetHandle) {
			SourceControlUtility.removeSnapshotToBuildResultAssociation(
					(IBaselineSetHandle) oldSnapshot, buildResultHandle, null, progMon);
		}
    }
	}

	private IBaselineSet getSnapshot() throws BuildException {
		try {
			IBaselineSetHandle handle = (IBaselineSetHandle) IBaselineSet.ITEM_TYPE.createItemHandle(
					UUID.valueOf(fSnapshotUUID),
				null);
			// Only the name is fetched because the label is the only thing that needs it. REFRESH
			// reads it from the repository.
			IBaselineSet snapshot = (IBaselineSet) getTeamRepository().itemManager().fetchPartialItem(handle, 
					 IItemManager.REFRESH, 
					 Arrays.asList(IBaselineSet.NAME_PROPERTY), 
					 getProgressMonitor());
			return snapshot;
		} catch (ItemNotFoundException e) {
			// This catch must stay ahead of the one for its superclass TeamRepositoryException, or
			// Java rejects it as unreachable. Both are rethrown as BuildException so Ant reports
			// them.
			throw new BuildException(NLS.bind(AntMessages.SnapshotPublisherTask_SNAPSHOT_UUID_NOT_FOUND, fSnapshotUUID), e);
		} catch (TeamRepositoryException e) {
			throw new BuildException(e);
		}
	}

	/**
	 * Ant matches setter names to attributes case-insensitively, so this setter still serves the
	 * customIteration attribute.
	 */
	public void setcustomIteration(String customIteration) {
		this.fCustomIteration = customIteration;
	}
}
