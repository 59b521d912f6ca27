package com.ibm.team.filesystem.ui.changes;

import com.ibm.team.filesystem.client.internal.snapshot.BaselineId;
import com.ibm.team.filesystem.client.internal.snapshot.BaselineSetId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.snapshot.WorkspaceId;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangeSetInput;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Collections;
import java.util.List;

import org.eclipse.ui.IWorkbenchPage;

/**
 * Opens the change explorer view for change sets or for a comparison of two workspaces, snapshots
 * or baselines.
 */
public class ChangesViewUtil {

    /** changeset view id */
    private static final String CHANGESET_VIEW_ID = "com.ibm.team.filesystem.ui.changes.views.ChangeExplorerView"; //$NON-NLS-1$
    
    /**
     * @return the change set view id
     */
    public static String getChangeSetView() {
        return CHANGESET_VIEW_ID;
    }
    
    /**
     * @return the id for the change explorer view views.
     */
    public static String getWorkspaceCompareView() {
        return CHANGESET_VIEW_ID;
    }
    
    /**
     * Shows a list of change sets in the change set view
     * 
     * @param page page to open the view in
     * @param repository team repository
     * @param changeSets list of change sets
     */
    public static void openChangeSets(IWorkbenchPage page, ITeamRepository repository, List<IChangeSetHandle> changeSets) {
        // The input is paired with an empty snapshot id for the given repository, not with a real
        // workspace or snapshot.
        ChangesViewConverter.openChangeExplorer(page, new ChangeSetInput(SnapshotId.createEmptyId(repository), changeSets));
	}

    /**
	 * Shows a single change set in the change set view
	 * 
	 * @param page page to open the view in
	 * @param repository team repository
	 * @param changeSet the change set
	 */
	public static void openChangeSet(IWorkbenchPage page, ITeamRepository repository, IChangeSetHandle changeSet) {
		// Same as openChangeSets with a one-element list.
		ChangesViewConverter.openChangeExplorer(page, new ChangeSetInput(SnapshotId.createEmptyId(repository), Collections.singletonList(changeSet)));
	}

	/**
     * Compare two snapshots
     * 
     * @param page the page to open the compare with
     * @param teamRepository team repository for both snapshots
     * @param snapshot1
     * @param snapshot2
     */
    public static void compareSnapshotWithSnapshot(IWorkbenchPage page, ITeamRepository teamRepository, IBaselineSetHandle snapshot1, IBaselineSetHandle snapshot2) {
        // Both ids are built against the one repository, so both snapshots must belong to it.
        ChangesViewConverter.compare(page, BaselineSetId.create(teamRepository, snapshot1), BaselineSetId.create(teamRepository, snapshot2));
    }
    
    /**
     * Compare a snapshot and workspace
     * 
     * @param page the page to open the compare with
     * @param teamRepository team repository for snapshot
     * @param snapshotHandle snapshot
     * @param workspaceHandle workspace
     */
    public static void compareSnapshotWithWorkspace(IWorkbenchPage page, ITeamRepository teamRepository, IBaselineSetHandle snapshotHandle, IWorkspaceHandle workspaceHandle) {
        ChangesViewConverter.compare(page, BaselineSetId.create(teamRepository, snapshotHandle), WorkspaceId.create(teamRepository, workspaceHandle));
    }
    
    /**
     * Compare a snapshot and baseline
     * 
     * @param page the page to open the compare with
     * @param teamRepository team repository for the snapshot
     * @param snapshotHandle
     * @param baseline
     */
	public static void compareSnapshotWithBaseline(IWorkbenchPage page, ITeamRepository teamRepository, IBaselineSetHandle snapshotHandle, IBaselineHandle baseline) {
		ChangesViewConverter.compare(page, BaselineSetId.create(teamRepository, snapshotHandle), BaselineId.create(teamRepository, baseline));
	}
	
    /**
     * Compare a workspace and snapshot
     * 
     * @param page the page to open the compare with
     * @param teamRepository team repository for the snapshot
     * @param workspace
     * @param snapshotHandle
     */
    public static void compareWorkspaceWithSnapshot(IWorkbenchPage page, ITeamRepository teamRepository, IWorkspaceHandle workspace, IBaselineSetHandle snapshotHandle) {
        // Argument order matters: the workspace is passed first here, while
        // compareSnapshotWithWorkspace passes the snapshot first.
        ChangesViewConverter.compare(page, WorkspaceId.create(teamRepository, workspace), BaselineSetId.create(teamRepository, snapshotHandle));
    }
    
	/**
	 * Compare two workspaces
	 * 
	 * @param page
	 * @param teamRepository1 team repository for first workspace
	 * @param workspace1
	 * @param teamRepository2 team repository for second workspace
	 * @param workspace2
	 */
	public static void compareWorkspaceWithWorkspace(IWorkbenchPage page, ITeamRepository teamRepository1, IWorkspaceHandle workspace1, ITeamRepository teamRepository2, IWorkspaceHandle workspace2) {
		// Only this method takes a repository per side, so the two workspaces may belong to
		// different repositories.
		ChangesViewConverter.compare(page, WorkspaceId.create(teamRepository1, workspace1), WorkspaceId.create(teamRepository2, workspace2));
	}

	/**
	 * Compare a workspace and baseline
	 * 
	 * @param page the page to open the compare with
	 * @param teamRepository team repository for the workspace and baseline
	 * @param workspace
	 * @param baseline
	 */
	public static void compareWorkspaceWithBaseline(IWorkbenchPage page, ITeamRepository teamRepository, IWorkspaceHandle workspace, IBaselineHandle baseline) {
		ChangesViewConverter.compare(page, WorkspaceId.create(teamRepository, workspace), BaselineId.create(teamRepository, baseline));
	}
	
    /**
     * Compare a baseline and a snapshot
     * 
     * @param page the page to open the compare with
     * @param teamRepository team repository for the baseline
     * @param baseline
     * @param snapshot
     */
	public static void compareBaselineWithSnapshot(IWorkbenchPage page, ITeamRepository teamRepository, IBaselineHandle baseline, IBaselineSetHandle snapshot) {
		ChangesViewConverter.compare(page, BaselineId.create(teamRepository, baseline), BaselineSetId.create(teamRepository, snapshot));
	}
	
	/**
    * Compare a baseline and a workspace
    * 
    * @param page the page to open the compare with
    * @param teamRepository team repository for the workspace
    * @param baseline
    * @param workspace
    */
	public static void compareBaselineWithWorkspace(IWorkbenchPage page, ITeamRepository teamRepository, IBaselineHandle baseline, IWorkspaceHandle workspace) {
		ChangesViewConverter.compare(page, BaselineId.create(teamRepository, baseline), WorkspaceId.create(teamRepository, workspace));
	}

	/**
	 * Compare two baselines
	 * 
	 * @param page the page to open the compare with
	 * @param teamRepository team repository for both baselines
	 * @param baseline1 first baseline for comparison
	 * @param baseline2 second baseline for comparison
	 */
	public static void compareBaselineWithBaseline(IWorkbenchPage page, ITeamRepository teamRepository, IBaselineHandle baseline1, IBaselineHandle baseline2) {
		ChangesViewConverter.compare(page, BaselineId.create(teamRepository, baseline1), BaselineId.create(teamRepository, baseline2));
	}

}
