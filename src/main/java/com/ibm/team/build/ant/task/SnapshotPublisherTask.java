/*
 * An Ant task that attaches a snapshot, named by the UUID given in its snapshotUUID attribute, to
 * a build result as a "buildSnapshot" contribution. When the result is updated, updateSnapshot
 * fetches the snapshot's name for the label, adds the new contribution and then deletes every
 * "buildSnapshot" contribution that was there before. The new entry therefore replaces any earlier
 * snapshot contributions.
 */
package com.ibm.team.build.ant.task;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.ant.AntMessages;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;

import java.util.Arrays;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.eclipse.osgi.util.NLS;

/**
 * Publishes a snapshot as a build result contribution.
 * @see IBuildResult
 * @see com.ibm.team.build.common.model.IBuildResultContribution
 * 
 */
public final class SnapshotPublisherTask extends AbstractPublisherTask {

    /**
     * Attribute name that Ant maps to setSnapshotUUID and that collectAntAttributes registers.
     */
    public static final String SNAPSHOT_UUID = "snapshotUUID"; //$NON-NLS-1$

    private String fSnapshotUUID = null;

    @Override
    protected void collectAntAttributes(List antAttributes) {
        super.collectAntAttributes(antAttributes);
        // Registers the snapshot UUID as a UUID-typed Ant attribute alongside those the superclass
        // collects.
        antAttributes.add(new AbstractTeamBuildTask.UUIDAntAttribute(SNAPSHOT_UUID, fSnapshotUUID, true));
    }

    @Override
    protected void updateBuildResult() throws Exception {
        getBuildResult(IBuildResult.PROPERTIES_REQUIRED);
        if (isVerbose()) {
            log(NLS.bind(AntMessages.SnapshotPublisherTask_UPDATING_TO_SNAPSHOT_UUID, fSnapshotUUID));
        }

        updateSnapshot();
    }

    /**
     * Sets the value for the snapshot UUID.
     * @param snapshotUUID
     */
    public void setSnapshotUUID(String snapshotUUID) {
        fSnapshotUUID = snapshotUUID;
    }

    private void updateSnapshot() throws TeamRepositoryException {
        IBaselineSet snapshot = getSnapshot();
        // Existing contributions are read before the new one is added, so the later delete removes
        // only older entries and never the one just added.
        IBuildResultContribution[] existingContributions = getTeamBuildClient().getBuildResultContributions(getBuildResultHandle(),
                "buildSnapshot", getProgressMonitor()); //$NON-NLS-1$
        IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
        contribution.setExtendedContributionTypeId("buildSnapshot"); //$NON-NLS-1$
        // The snapshot is informational and does not affect the build's primary result status.
        contribution.setImpactsPrimaryResult(false);
        contribution.setLabel(NLS.bind(AntMessages.SnapshotPublisherTask_CONTRIBUTION_LABEL, snapshot.getName()));
        contribution.setExtendedContribution(snapshot);
        // Adding before deleting means that if the add throws, the old snapshot contributions stay
        // in place.
        getTeamBuildClient().addBuildResultContribution(getBuildResultHandle(), contribution, getProgressMonitor());
        // delete the old snapshot(s)
        if (existingContributions.length > 0) {
            getTeamBuildClient().deleteBuildResultContributions(getBuildResultHandle(), existingContributions, getProgressMonitor());
        }
    }

    private IBaselineSet getSnapshot() throws BuildException {
        try {
            IBaselineSetHandle snapshotHandle = (IBaselineSetHandle) IBaselineSet.ITEM_TYPE.createItemHandle(UUID.valueOf(fSnapshotUUID),
                    null);
            // Fetches only the name property, which is all the contribution label needs.
            IBaselineSet snapshot = (IBaselineSet)getTeamRepository().itemManager().fetchPartialItem(snapshotHandle, 1,
                    Arrays.asList(new String[] { IBaselineSet.NAME_PROPERTY}), getProgressMonitor());
            return snapshot;
        } catch (ItemNotFoundException e) {
            throw new BuildException(
                    NLS.bind(
                            AntMessages.SnapshotPublisherTask_SNAPSHOT_UUID_NOT_FOUND,
                            fSnapshotUUID), e);
        } catch (TeamRepositoryException e) {
            throw new BuildException(e);
        }
    }
}
