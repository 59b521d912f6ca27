/*
 * Answers Eclipse adapter requests for search result entries, turning an entry into the wrapper,
 * work item, change set or item handle that it holds. getAdapter tests the requested class against
 * each entry subtype in a fixed order and returns from the first pair that matches. Anything
 * unmatched yields null, including objects that are not LcsSearchResultEntry instances. No state
 * is kept between calls.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.adapters;

import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultAbstractWorkspaceEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultBaselineEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultChangeSetEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultRepositoryWorkspaceEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultSnapshotEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultStreamEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultWorkItemEntry;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.filesystem.ui.wrapper.TeamPlaceWrapper;
import com.ibm.team.repository.rcp.ui.internal.utils.EclipseAdapterFactory;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import org.eclipse.core.runtime.IAdapterFactory;

public class LcsSearchResultEntryAdapter extends EclipseAdapterFactory implements IAdapterFactory {

	/**
	 * Each test compares adapterType with ==, so a branch matches only the exact class it names.
	 * For example, a request for AbstractPlaceWrapper never takes the TeamPlaceWrapper branch. It
	 * is served only if the entry is an LcsSearchResultAbstractWorkspaceEntry.
	 */
	public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType) {
		// Objects other than search result entries skip every branch and reach the final null
		// return.
		if (adaptableObject instanceof LcsSearchResultEntry) {
			LcsSearchResultEntry searchResultEntry = (LcsSearchResultEntry)adaptableObject;
			if (adapterType == TeamPlaceWrapper.class && (searchResultEntry instanceof LcsSearchResultStreamEntry)) {
				LcsSearchResultStreamEntry streamEntry = (LcsSearchResultStreamEntry)searchResultEntry;
				// A stream entry with no wrapper falls through here. No later branch accepts
				// TeamPlaceWrapper, so the call then ends in null.
				if (streamEntry.getStreamWrapper() != null) {
					return streamEntry.getStreamWrapper();
				}
			}
			if (adapterType == ContributorPlaceWrapper.class && (searchResultEntry instanceof LcsSearchResultRepositoryWorkspaceEntry)) {
				LcsSearchResultRepositoryWorkspaceEntry contributorEntry = (LcsSearchResultRepositoryWorkspaceEntry)searchResultEntry;
				// Likewise, a repository workspace entry without a wrapper falls through to the
				// null return.
				if (contributorEntry.getRepositoryWorkspaceWrapper() != null) {
					return contributorEntry.getRepositoryWorkspaceWrapper();
				}
			}
			if (adapterType == AbstractPlaceWrapper.class && (searchResultEntry instanceof LcsSearchResultAbstractWorkspaceEntry)) {
				LcsSearchResultAbstractWorkspaceEntry workspaceEntry = (LcsSearchResultAbstractWorkspaceEntry)searchResultEntry;
				// Unlike the two branches above, this one has no null check, so whatever
				// getWrapper returns is the answer.
				return workspaceEntry.getWrapper();
			}
			if (adapterType == RawSnapshotWrapper.class && (searchResultEntry instanceof LcsSearchResultSnapshotEntry)) {
				LcsSearchResultSnapshotEntry snapshotEntry = (LcsSearchResultSnapshotEntry)searchResultEntry;
				return snapshotEntry.getWrapper();
			}
			if (adapterType == BaselineWrapper.class && (searchResultEntry instanceof LcsSearchResultBaselineEntry)) {
				LcsSearchResultBaselineEntry baselineEntry = (LcsSearchResultBaselineEntry)searchResultEntry;
				return baselineEntry.getWrapper();
			}
			// IWorkItem and IWorkItemHandle need separate branches because of the exact-class
			// match.
			if (adapterType == IWorkItem.class && (searchResultEntry instanceof LcsSearchResultWorkItemEntry)) {
				LcsSearchResultWorkItemEntry workItemEntry = (LcsSearchResultWorkItemEntry)searchResultEntry;
				return workItemEntry.getWorkItem();
			}
			if (adapterType == IWorkItemHandle.class && (searchResultEntry instanceof LcsSearchResultWorkItemEntry)) {
				LcsSearchResultWorkItemEntry workItemEntry = (LcsSearchResultWorkItemEntry)searchResultEntry;
				// The handle is derived from the held work item through getItemHandle, so this
				// branch needs getWorkItem() to be non-null.
				return (IWorkItemHandle)workItemEntry.getWorkItem().getItemHandle();
			}
			// A change set entry answers three exact types: its stored ChangeSetWrapper, its
			// IChangeSet, or that change set's item handle.
			if (adapterType == ChangeSetWrapper.class && (searchResultEntry instanceof LcsSearchResultChangeSetEntry)) {
				LcsSearchResultChangeSetEntry changeSetEntry = (LcsSearchResultChangeSetEntry)searchResultEntry;
				return changeSetEntry.getChangeSetWrapper();
			}
			if (adapterType == IChangeSet.class && (searchResultEntry instanceof LcsSearchResultChangeSetEntry)) {
				LcsSearchResultChangeSetEntry changeSetEntry = (LcsSearchResultChangeSetEntry)searchResultEntry;
				return changeSetEntry.getChangeSet();
			}
			if (adapterType == IChangeSetHandle.class && (searchResultEntry instanceof LcsSearchResultChangeSetEntry)) {
				LcsSearchResultChangeSetEntry changeSetEntry = (LcsSearchResultChangeSetEntry)searchResultEntry;
				// As with work items, the handle comes from the held change set, which must be
				// non-null here.
				return (IChangeSetHandle)changeSetEntry.getChangeSet().getItemHandle();
			}
		}
		return null;
	}
	
}
