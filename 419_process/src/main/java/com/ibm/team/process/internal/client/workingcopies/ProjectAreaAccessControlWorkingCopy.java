/*
 * Holds unsaved access-control edits for a project area. These are three visibility flags read
 * from the underlying ProjectArea and two sets of contributors to add to or remove from its read
 * access list. Setters and add/remove methods mark the copy dirty and fire change events. syncSave
 * writes the flags onto a mutable area and, only when a set is non-empty, fetches or creates the
 * read access list and queues it for saving. When the copy turns clean, the set sizes are kept as
 * last-added/last-removed counts and the sets are emptied. The counts are zeroed when the owning
 * working copy sends a "dirtyState" event with new value true.
 */
package com.ibm.team.process.internal.client.workingcopies;

import com.ibm.team.process.client.workingcopies.IUpdateContext;
import com.ibm.team.process.client.workingcopies.IWorkingCopyListener;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IReadAccessList;
import com.ibm.team.process.common.IReadAccessListHandle;
import com.ibm.team.process.internal.common.ItemHandleAwareHashSet;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class ProjectAreaAccessControlWorkingCopy extends PropertyWorkingCopy {

	public static String ACCESS_CONTROL_EVENT_PROPERTY= "ProjectAreaAccessControl"; //$NON-NLS-1$
	public static String IS_PUBLIC_EVENT_PROPERTY= "ProjectAreaIsPublic"; //$NON-NLS-1$
	public static String IS_VISIBLE_TO_MEMBERS_PROPERTY= "ProjectAreaIsVisibleToMembers"; //$NON-NLS-1$
	public static String IS_VISIBLE_TO_ACCESS_LIST_PROPERTY= "ProjectAreaIsVisibleToAccessList"; //$NON-NLS-1$
	public static String ACCESS_LIST_PROPERTY= "ProjectAreaAccessList"; //$NON-NLS-1$
	
	/**
	 * Boxed so that null can mark a disposed copy; isDisposed checks only the first two of these
	 * flags.
	 */
	private Boolean fIsVisibleToEveryone;
	private Boolean fIsVisibleToMembers;
	private Boolean fIsVisibleToAccessList;
	
	/**
	 * Pending changes to the read access list. Each add or remove method also takes the
	 * contributor out of the other set, so through these methods a contributor is pending in at
	 * most one of them.
	 */
	private final ItemHandleAwareHashSet fContributorsToAdd= new ItemHandleAwareHashSet();
	private final ItemHandleAwareHashSet fContributorsToRemove= new ItemHandleAwareHashSet();
	/**
	 * Set sizes captured when the copy last became clean, exposed through getLastAdded and
	 * getLastRemoved; zero when nothing was pending.
	 */
	private int fLastAdded;
	private int fLastRemoved;
	
	private ProjectAreaWorkingCopy fProjectAreaWorkingCopy;

	/**
	 * Registered on the owning project area copy, so the last-save counts describe only the latest
	 * save until the next edit. The cast assumes "dirtyState" events carry a Boolean new value, as
	 * PropertyWorkingCopy's do.
	 */
	private IWorkingCopyListener fWorkingCopyListener= new IWorkingCopyListener() {
		public void workingCopyChanged(WorkingCopyChangeEvent event) {
			if ("dirtyState".equals(event.getProperty()) && ((Boolean) event.getNewValue()).booleanValue()) { //$NON-NLS-1$
				clearLastSaveData();
			}
		}
	};
	
	/**
	 * Registers the listener on the owning copy; dispose must run to remove it again.
	 */
	public ProjectAreaAccessControlWorkingCopy(ProjectAreaWorkingCopy workingCopy) {
		super();
		fProjectAreaWorkingCopy= workingCopy; 
		fProjectAreaWorkingCopy.addWorkingCopyListener(fWorkingCopyListener);
		ProjectArea projectArea= (ProjectArea) fProjectAreaWorkingCopy.getUnderlyingProcessArea();
		fIsVisibleToEveryone= projectArea.isInternalPublic();
		fIsVisibleToMembers= projectArea.isInternalVisibleToMembers();
		fIsVisibleToAccessList= projectArea.isInternalVisibleToAccessList();
	}
	
	/**
	 * Drops every pending edit and reloads the flags from the changed area, then fires one
	 * ACCESS_CONTROL event with null values. The dirty flag is not touched here.
	 */
	public void syncUpdate(IProjectArea changedProjectArea, IUpdateContext updateContext) {
		ProjectArea projectArea= (ProjectArea) changedProjectArea;
		fIsVisibleToEveryone= projectArea.isInternalPublic();
		fIsVisibleToMembers= projectArea.isInternalVisibleToMembers();
		fIsVisibleToAccessList= projectArea.isInternalVisibleToAccessList();
		fContributorsToAdd.clear();
		fContributorsToRemove.clear();
		fLastAdded=0;
		fLastRemoved=0;
		fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, ACCESS_CONTROL_EVENT_PROPERTY, null, null));
	}
	
	public void clearLastSaveData() {
		// Fires only when a count was non-zero, so repeated calls send no redundant events.
		if(fLastAdded > 0 || fLastRemoved > 0) {
			fLastAdded=0;
			fLastRemoved=0;
			fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, ACCESS_LIST_PROPERTY, null, null));
		}
	}
	
	public void syncSave(IProjectArea mutableProjectArea, List itemsToSave, IProgressMonitor monitor) throws TeamRepositoryException {
		ProjectArea area= (ProjectArea) mutableProjectArea;
		// The flags are always written, changed or not.
		area.setInternalPublic(fIsVisibleToEveryone.booleanValue());
		area.setInternalVisibleToMembers(fIsVisibleToMembers.booleanValue());
		area.setInternalVisibleToAccessList(fIsVisibleToAccessList.booleanValue());
		// The read access list is fetched or created only when contributors are pending; a
		// flag-only edit saves no list.
		if (fContributorsToAdd.size() > 0 || fContributorsToRemove.size() > 0) {			
			IReadAccessList readAccessList;
			IReadAccessListHandle readAccessListHandle= mutableProjectArea.getReadAccessList();
			// An existing list is fetched complete and edited as a working copy. Otherwise a new
			// one is created and linked both ways: list to area and area to list.
			if (readAccessListHandle != null) {
				ITeamRepository repo= (ITeamRepository) mutableProjectArea.getOrigin();
				readAccessList= (IReadAccessList) repo.itemManager().fetchCompleteItem(readAccessListHandle, 0, monitor).getWorkingCopy();
			}
			else {
				readAccessList= (IReadAccessList) IReadAccessList.ITEM_TYPE.createItem();
				readAccessList.setProjectArea(mutableProjectArea);
				area.setReadAccessList(readAccessList);
			}
			readAccessList.addContributors((IContributor[]) fContributorsToAdd.toArray(new IContributor[fContributorsToAdd.size()]));
			readAccessList.removeContributors((IContributor[]) fContributorsToRemove.toArray(new IContributor[fContributorsToRemove.size()]));
			// The caller saves the collected list. The pending sets are cleared later, when
			// setDirty(false) runs.
			itemsToSave.add(readAccessList);			
		}
	}
	
	/**
	 * The clean branch runs on every call with false, even when the copy was already clean. By
	 * then the sets are empty, so a repeated call records zero counts. Example: a save with 3
	 * additions leaves fLastAdded at 3, and a second setDirty(false) sets it to 0.
	 */
	protected void setDirty(boolean isDirty, boolean fireEvent) {
		super.setDirty(isDirty, fireEvent);
		if (!isDirty) {
			fLastAdded=fContributorsToAdd.size();
			fLastRemoved=fContributorsToRemove.size();
			fContributorsToAdd.clear();
			fContributorsToRemove.clear();
			fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, ACCESS_LIST_PROPERTY, null, null));
		}
	}
	
	public int getLastAdded() {
		return fLastAdded;
	}
	
	public int getLastRemoved() {
		return fLastRemoved;
	}
	
	public boolean isVisibleToEveryone() {
		return fIsVisibleToEveryone.booleanValue();
	}
	
	public void setVisibleToEveryone(boolean visible) {
		// No-op when unchanged. Otherwise the dirty event is fired before the property-specific
		// event.
		if (visible != fIsVisibleToEveryone.booleanValue()) {
			fIsVisibleToEveryone= Boolean.valueOf(visible);
			setDirty(true, true);
			fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, IS_PUBLIC_EVENT_PROPERTY, null, null));
		}
	}
	
	public boolean isVisibleToMembers() {
		return fIsVisibleToMembers.booleanValue();
	}
	
	public void setVisibleToMembers(boolean visible) {
		if (visible != fIsVisibleToMembers.booleanValue()) {
			fIsVisibleToMembers= Boolean.valueOf(visible);
			setDirty(true, true);
			fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, IS_VISIBLE_TO_MEMBERS_PROPERTY, null, null));
		}
	}
	
	public boolean isVisibleToAccessList() {
		return fIsVisibleToAccessList.booleanValue();
	}
	
	public void setVisibleToAccessList(boolean visible) {
		if (visible != isVisibleToAccessList()) {
			fIsVisibleToAccessList= Boolean.valueOf(visible);
			setDirty(true, true);
			fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, IS_VISIBLE_TO_ACCESS_LIST_PROPERTY, null, null));
		}
	}
	
	public IContributor[] getAddedContributors() {
		// Returns a new array, so callers cannot change the pending set through it.
		return (IContributor[]) fContributorsToAdd.toArray(new IContributor[fContributorsToAdd.size()]);
	}

	/**
	 * Adding cancels a pending removal. Example: removeContributor(c) then addContributor(c)
	 * leaves c only in the add set.
	 */
	public void addContributor(IContributor contributor) {
		fContributorsToAdd.add(contributor);
		fContributorsToRemove.remove(contributor);
		setDirty(true, true);
		fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, ACCESS_LIST_PROPERTY, null, null));
	}
	
	public void addContributors(IContributor[] contributors) {
		// A null array is ignored. An empty array still marks the copy dirty and fires an event.
		if (contributors != null) {
			for (int i = 0; i < contributors.length; i++) {
				IContributor contributor= contributors[i];
				fContributorsToAdd.add(contributor);
				fContributorsToRemove.remove(contributor);
			}
			setDirty(true, true);
			fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, ACCESS_LIST_PROPERTY, null, null));
		}
	}
	
	/**
	 * This method is for undoing changes to the contributorsToAdd and contributorsToRemove
	 * collections. It does not change the dirty state.
	 * @param contributor
	 */
	public void undoContributorChanges(IContributor contributor) {
		// A null contributor is ignored. The event fires even if the contributor was not pending.
		if (contributor != null) {
			fContributorsToAdd.remove(contributor);
			fContributorsToRemove.remove(contributor);
			fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, ACCESS_LIST_PROPERTY, null, null));
		}
	}
	
	/**
	 * This method is for undoing changes to the contributorsToAdd and contributorsToRemove
	 * collections. It does not change the dirty state.
	 * @param contributors
	 */	
	public void undoContributorChanges(IContributor[] contributors) {
		// Null or empty input does nothing and fires no event.
		if (contributors != null && contributors.length > 0) {
			for (int i = 0; i < contributors.length; i++) {
				IContributor contributor= contributors[i];
				fContributorsToAdd.remove(contributor);
				fContributorsToRemove.remove(contributor);
			}
			fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, ACCESS_LIST_PROPERTY, null, null));
		}
	}
	
	public IContributor[] getRemovedContributors() {
		return (IContributor[]) fContributorsToRemove.toArray(new IContributor[fContributorsToRemove.size()]);
	}
	
	/**
	 * Removing cancels a pending addition of the same contributor.
	 */
	public void removeContributor(IContributor contributor) {
		if (contributor != null) {
			fContributorsToRemove.add(contributor);
			fContributorsToAdd.remove(contributor);
			setDirty(true, true);
			fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, ACCESS_LIST_PROPERTY, null, null));
		}
	}
	
	public void removeContributors(IContributor[] contributors) {
		if (contributors != null && contributors.length > 0) {
			for (int i = 0; i < contributors.length; i++) {
				IContributor contributor= contributors[i];
				fContributorsToRemove.add(contributor);
				fContributorsToAdd.remove(contributor);
			}
			setDirty(true, true);
			fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, ACCESS_LIST_PROPERTY, null, null));
		}
	}
	
	public boolean isDisposed() {
		return (fIsVisibleToEveryone == null || fIsVisibleToMembers == null);
	}
	
	/**
	 * Removing the listener stops the owning copy from calling into this disposed object.
	 * super.dispose runs last and clears this copy's own listeners.
	 */
	public void dispose() {
		fIsVisibleToEveryone= null;
		fIsVisibleToMembers= null;
		fContributorsToAdd.clear();
		fContributorsToRemove.clear();
		fProjectAreaWorkingCopy.removeWorkingCopyListener(fWorkingCopyListener);
		super.dispose();
	}
		
}
