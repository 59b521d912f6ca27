/*
 * Answers Eclipse adapter requests for two families of editor nodes: change set and work item
 * entries (LcsEditorEntry), and search target entries (SearchTargetEntry). Search targets cover
 * streams, repository workspaces, snapshots, baselines, project and team areas, and contributors.
 * getAdapter tries the first family, then the second. Within each family it compares the requested
 * class against entry subtypes in order and returns from the first match. Objects of neither
 * family, and requests matched by no branch, get null. Results are objects the entries already
 * hold or their item handles, except for a ChangeSetWrapper that is built on each request.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.adapters;

import com.ibm.team.filesystem.client.workitems.internal.LocateChangeSetsUtil.LcsEditorChangeSetEntry;
import com.ibm.team.filesystem.client.workitems.internal.LocateChangeSetsUtil.LcsEditorEntry;
import com.ibm.team.filesystem.client.workitems.internal.LocateChangeSetsUtil.LcsEditorWorkItemEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.AbstractSearchTargetWorkspaceEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetBaselineEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetContributorEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetProjectAreaEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetRepositoryWorkspaceEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetSnapshotEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetStreamEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetTeamAreaEntry;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.filesystem.ui.wrapper.TeamPlaceWrapper;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.rcp.ui.internal.utils.EclipseAdapterFactory;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import org.eclipse.core.runtime.IAdapterFactory;

public class LocateChangeSetsEditorNodeAdapter extends EclipseAdapterFactory implements IAdapterFactory {

	/**
	 * Class tests use ==, so a request succeeds only where a branch names that exact class. This
	 * is why IProcessArea and IProcessAreaHandle have their own branches below, even though
	 * project and team area entries already answer their specific interfaces.
	 */
	@SuppressWarnings("deprecation")
	public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType) {
		// Editor entries are tried first. An object this block does not answer still goes on to
		// the search target checks.
		if (adaptableObject instanceof LcsEditorEntry) {
			LcsEditorEntry changeSetsSectionEntry = (LcsEditorEntry)adaptableObject;
			if (adapterType == IWorkItem.class && (changeSetsSectionEntry instanceof LcsEditorWorkItemEntry)) {
				LcsEditorWorkItemEntry workItemEntry = (LcsEditorWorkItemEntry)changeSetsSectionEntry;
				return workItemEntry.getWorkItem();
			}
			if (adapterType == IWorkItemHandle.class && (changeSetsSectionEntry instanceof LcsEditorWorkItemEntry)) {
				LcsEditorWorkItemEntry workItemEntry = (LcsEditorWorkItemEntry)changeSetsSectionEntry;
				// The handle is taken from the held work item, so getWorkItem() must be non-null
				// for this branch.
				return (IWorkItemHandle)workItemEntry.getWorkItem().getItemHandle();
			}
			if (adapterType == ChangeSetWrapper.class && (changeSetsSectionEntry instanceof LcsEditorChangeSetEntry)) {
				LcsEditorChangeSetEntry changeSetEntry = (LcsEditorChangeSetEntry)changeSetsSectionEntry;
				// Unlike the search result adapter, this builds a new ChangeSetWrapper from the
				// entry's repository and change set on every request. Two calls therefore return
				// two distinct wrapper objects.
				return new ChangeSetWrapper(changeSetEntry.getRepository(), changeSetEntry.getChangeSet());
			}
			if (adapterType == IChangeSet.class && (changeSetsSectionEntry instanceof LcsEditorChangeSetEntry)) {
				LcsEditorChangeSetEntry changeSetEntry = (LcsEditorChangeSetEntry)changeSetsSectionEntry;
				return changeSetEntry.getChangeSet();
			}
			if (adapterType == IChangeSetHandle.class && (changeSetsSectionEntry instanceof LcsEditorChangeSetEntry)) {
				LcsEditorChangeSetEntry changeSetEntry = (LcsEditorChangeSetEntry)changeSetsSectionEntry;
				// The handle comes from the held change set via getItemHandle and is cast to the
				// requested handle type.
				return (IChangeSetHandle)changeSetEntry.getChangeSet().getItemHandle();
			}
		}
		// The place, snapshot and baseline branches mirror LcsSearchResultEntryAdapter. The
		// branches after them answer for project areas, team areas and contributors.
		if (adaptableObject instanceof SearchTargetEntry) {
			SearchTargetEntry searchTargetsSectionEntry = (SearchTargetEntry)adaptableObject;
			if (adapterType == TeamPlaceWrapper.class && (searchTargetsSectionEntry instanceof SearchTargetStreamEntry)) {
				SearchTargetStreamEntry streamEntry = (SearchTargetStreamEntry)searchTargetsSectionEntry;
				// A stream entry without a wrapper falls through. No later branch accepts
				// TeamPlaceWrapper, so the result is null.
				if (streamEntry.getStreamWrapper() != null) {
					return streamEntry.getStreamWrapper();
				}
			}
			if (adapterType == ContributorPlaceWrapper.class && (searchTargetsSectionEntry instanceof SearchTargetRepositoryWorkspaceEntry)) {
				SearchTargetRepositoryWorkspaceEntry contributorEntry = (SearchTargetRepositoryWorkspaceEntry)searchTargetsSectionEntry;
				// A repository workspace entry with no wrapper likewise falls through to the null
				// return.
				if (contributorEntry.getRepositoryWorkspaceWrapper() != null) {
					return contributorEntry.getRepositoryWorkspaceWrapper();
				}
			}
			if (adapterType == AbstractPlaceWrapper.class && (searchTargetsSectionEntry instanceof AbstractSearchTargetWorkspaceEntry)) {
				AbstractSearchTargetWorkspaceEntry workspaceEntry = (AbstractSearchTargetWorkspaceEntry)searchTargetsSectionEntry;
				// This branch has no null check, so a null wrapper is returned as is.
				return workspaceEntry.getWrapper();
			}
			if (adapterType == RawSnapshotWrapper.class && (searchTargetsSectionEntry instanceof SearchTargetSnapshotEntry)) {
				SearchTargetSnapshotEntry snapshotEntry = (SearchTargetSnapshotEntry)searchTargetsSectionEntry;
				return snapshotEntry.getWrapper();
			}
			if (adapterType == BaselineWrapper.class && (searchTargetsSectionEntry instanceof SearchTargetBaselineEntry)) {
				SearchTargetBaselineEntry baselineEntry = (SearchTargetBaselineEntry)searchTargetsSectionEntry;
				return baselineEntry.getWrapper();
			}
			// Project area entries answer IProjectArea with the held area and IProjectAreaHandle
			// with its item handle.
			if (adapterType == IProjectArea.class && (searchTargetsSectionEntry instanceof SearchTargetProjectAreaEntry)) {
				SearchTargetProjectAreaEntry projectAreaEntry = (SearchTargetProjectAreaEntry)searchTargetsSectionEntry;
				return projectAreaEntry.getProjectArea();
			}
			if (adapterType == IProjectAreaHandle.class && (searchTargetsSectionEntry instanceof SearchTargetProjectAreaEntry)) {
				SearchTargetProjectAreaEntry projectAreaEntry = (SearchTargetProjectAreaEntry)searchTargetsSectionEntry;
				return (IProjectAreaHandle)projectAreaEntry.getProjectArea().getItemHandle();
			}
			// Team area entries follow the same pattern with ITeamArea and ITeamAreaHandle.
			if (adapterType == ITeamArea.class && (searchTargetsSectionEntry instanceof SearchTargetTeamAreaEntry)) {
				SearchTargetTeamAreaEntry teamAreaEntry = (SearchTargetTeamAreaEntry)searchTargetsSectionEntry;
				return teamAreaEntry.getTeamArea();
			}
			if (adapterType == ITeamAreaHandle.class && (searchTargetsSectionEntry instanceof SearchTargetTeamAreaEntry)) {
				SearchTargetTeamAreaEntry teamAreaEntry = (SearchTargetTeamAreaEntry)searchTargetsSectionEntry;
				return (ITeamAreaHandle)teamAreaEntry.getTeamArea().getItemHandle();
			}
			// Both project and team area entries answer IProcessArea, returning the same held
			// objects as the area-specific branches. Any other entry type skips both tests, and
			// since no later branch accepts IProcessArea, the call ends in null.
			if (adapterType == IProcessArea.class) {
				if (searchTargetsSectionEntry instanceof SearchTargetProjectAreaEntry) {
					SearchTargetProjectAreaEntry projectAreaEntry = (SearchTargetProjectAreaEntry)searchTargetsSectionEntry;
					return projectAreaEntry.getProjectArea();
				}
				if (searchTargetsSectionEntry instanceof SearchTargetTeamAreaEntry) {
					SearchTargetTeamAreaEntry teamAreaEntry = (SearchTargetTeamAreaEntry)searchTargetsSectionEntry;
					return teamAreaEntry.getTeamArea();
				}
			}
			// The same split applies to handles. Each area's getItemHandle result is cast to
			// IProcessAreaHandle, just as the area-specific handle branches cast it to their own
			// types.
			if (adapterType == IProcessAreaHandle.class) {
				if (searchTargetsSectionEntry instanceof SearchTargetProjectAreaEntry) {
					SearchTargetProjectAreaEntry projectAreaEntry = (SearchTargetProjectAreaEntry)searchTargetsSectionEntry;
					return (IProcessAreaHandle)projectAreaEntry.getProjectArea().getItemHandle();
				}
				if (searchTargetsSectionEntry instanceof SearchTargetTeamAreaEntry) {
					SearchTargetTeamAreaEntry teamAreaEntry = (SearchTargetTeamAreaEntry)searchTargetsSectionEntry;
					return (IProcessAreaHandle)teamAreaEntry.getTeamArea().getItemHandle();
				}
			}
			// Contributor entries answer IContributor with the held contributor and
			// IContributorHandle with its item handle. The handle branch needs getContributor() to
			// be non-null.
			if (adapterType == IContributor.class && (searchTargetsSectionEntry instanceof SearchTargetContributorEntry)) {
				SearchTargetContributorEntry contributorEntry = (SearchTargetContributorEntry)searchTargetsSectionEntry;
				return contributorEntry.getContributor();
			}
			if (adapterType == IContributorHandle.class && (searchTargetsSectionEntry instanceof SearchTargetContributorEntry)) {
				SearchTargetContributorEntry contributorEntry = (SearchTargetContributorEntry)searchTargetsSectionEntry;
				return (IContributorHandle)contributorEntry.getContributor().getItemHandle();
			}
		}
		// Reached when neither family matched, or when a matching entry had no branch for the
		// requested class.
		return null;
	}

}
