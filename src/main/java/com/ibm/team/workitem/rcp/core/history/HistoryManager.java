/*
 * Keeps the client model's list of recently opened work items, newest first and capped at
 * MAX_ENTRIES, and tells registered listeners of each entry added or dropped. addToHistory moves
 * an existing entry for the same item to the front, or creates one. It then schedules a system job
 * that stores the client model five minutes later; further additions before the job has run do not
 * schedule it again. getHistoryEntries drops entries whose repository the platform no longer
 * knows, and reattaches the live repository to each remaining handle.
 */
package com.ibm.team.workitem.rcp.core.history;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.core.ClientModel;
import com.ibm.team.workitem.rcp.core.CoreFactory;
import com.ibm.team.workitem.rcp.core.WorkItemEditorHistoryEntry;
import com.ibm.team.workitem.rcp.core.internal.WorkItemRCPCorePlugin;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class HistoryManager {

	/**
	 * After each insert, entries from index 100 onward are cut off, so a list that grows to 101
	 * loses its oldest entry.
	 */
	private final static int MAX_ENTRIES= 100;

	private WorkItemRCPCorePlugin fClientModelPlugin;
	/**
	 * Raw list of IHistoryListener; addHistoryListener keeps duplicates out of it.
	 */
	private List fListeners= new ArrayList();

	public HistoryManager(WorkItemRCPCorePlugin clientModelPlugin) {
		fClientModelPlugin= clientModelPlugin;
	}

	public void addHistoryListener(IHistoryListener listener) {
		if (!fListeners.contains(listener)) {
			fListeners.add(listener);
		}
	}

	public void removeHistoryListener(IHistoryListener listener) {
		fListeners.remove(listener);
	}

	private void fireChange(HistoryChangeEvent event) {
		// Loops over a snapshot, so a listener can add or remove listeners during its callback
		// without disturbing the iteration.
		IHistoryListener[] listeners= (IHistoryListener[]) fListeners.toArray(new IHistoryListener[fListeners.size()]);
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].historyChanged(event);
		}
	}

	public void addToHistory(IWorkItemHandle workItemHandle, String description) {
		if (workItemHandle == null)
			return;

		WorkItemEditorHistoryEntry entry = null;

		// Edits the model's list in place. Entries with no repository are dropped, and an entry
		// for the same item is taken out so it can go back in at index 0 with a fresh date,
		// keeping its old description.
		List internalContents= fClientModelPlugin.getModelRoot().getWorkItemEditorHistory().getInternalContents();
		Iterator iter= internalContents.iterator();
		while (iter.hasNext()) {
			WorkItemEditorHistoryEntry w= (WorkItemEditorHistoryEntry) iter.next();
			if (w.getRepository() == null) {
				iter.remove();
			} else if (workItemHandle.sameItemId(w.getWorkItem())) {
				iter.remove();
				entry= w;
			}
		}

		if (entry == null) {
			// The origin is cast to ITeamRepository; its URI is what getHistoryEntries later
			// matches to reconnect the handle.
			ITeamRepository teamRepository= (ITeamRepository) workItemHandle.getOrigin();

			// A full IWorkItem is reduced to its item handle, so the entry stores only the handle.
			if (workItemHandle instanceof IWorkItem)
				workItemHandle= (IWorkItemHandle) ((IWorkItem)workItemHandle).getItemHandle();

			CoreFactory factory= CoreFactory.eINSTANCE;
			entry= factory.createWorkItemEditorHistoryEntry();

			entry.setRepository(teamRepository.getRepositoryURI());
			entry.setWorkItem(workItemHandle);
			entry.setDescription(description);
		}

		entry.setDate(new Date());
		internalContents.add(0, entry);

		// Removals are announced before the ENTRY_ADDED event for the new front entry.
		while (internalContents.size() > MAX_ENTRIES) {
			WorkItemEditorHistoryEntry toremove= (WorkItemEditorHistoryEntry) internalContents.remove(MAX_ENTRIES);
			fireChange(new HistoryChangeEvent(HistoryChangeEvent.ENTRY_REMOVED, toremove));
		}

		fireChange(new HistoryChangeEvent(HistoryChangeEvent.ENTRY_ADDED, entry));

		deferredStore();
	}

	public WorkItemEditorHistoryEntry[] getHistoryEntries() {
		List<WorkItemEditorHistoryEntry> contentsList = fClientModelPlugin.getModelRoot().getWorkItemEditorHistory().getInternalContents();
		WorkItemEditorHistoryEntry[] contents= contentsList.toArray(new WorkItemEditorHistoryEntry[contentsList.size()]);

		for (int i = 0; i < contents.length; i++) {
			// An entry is removed from the model list if its repository URI is null, if no
			// repository in the platform has that URI, or if its work item is null; every other
			// entry gets the live repository as its origin.
			String repository= contents[i].getRepository();
			if (repository != null) {
				ITeamRepository teamRepository= getTeamRepository(contents[i].getRepository());
				if (teamRepository != null) {
					IWorkItemHandle workItem= contents[i].getWorkItem();
					if (workItem != null) {
						((ItemHandle) workItem).setOrigin(teamRepository);
						continue;
					}
				}
			}

			// Removing from contentsList is allowed here because the loop runs over the array
			// copy, not the list.
			contentsList.remove(contents[i]);
		}

	    return contentsList.toArray(new WorkItemEditorHistoryEntry[contentsList.size()]);
	}

	private ITeamRepository getTeamRepository(String uri) {
		ITeamRepository[] all = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for (int i= 0; i < all.length; i++) {
			if (all[i].getRepositoryURI().equals(uri)) {
				return all[i];
			}
		}
		return null;
	}

	/**
	 * Sends a null event, so historyChanged must accept null.
	 */
	public void wipe() {
		fireChange(null);
	}

	
	/**
	 * Set under fDeferredStoreMutex when the job is scheduled and cleared by the job once the
	 * store has run, so repeated additions share one pending store.
	 */
	private boolean fIsStoreScheduled= false;
	private Object fDeferredStoreMutex= new Object();

	/**
	 * Delay in milliseconds for Job.schedule: 300000 ms is five minutes.
	 */
	private final static int DEFERRED_STORE_DELAY= 300000;

	private Job fDeferredStoreJob= new FoundationJob(Messages.HistoryManager_DEFERRED_STORE_WORKITEM_HISTORY) {
		protected IStatus runProtected(IProgressMonitor monitor) {
			// A cancelled run returns without storing.
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			ClientModel.store();
			fIsStoreScheduled= false;

			return Status.OK_STATUS;
		}
	};

	private void deferredStore() {
		synchronized (fDeferredStoreMutex) {
			if (!fIsStoreScheduled) {
				fIsStoreScheduled= true;
				// A system job is kept out of the user's progress views.
				if (!fDeferredStoreJob.isSystem()) {
					fDeferredStoreJob.setSystem(true);
				}
				fDeferredStoreJob.schedule(DEFERRED_STORE_DELAY);
			}
		}
	}
}
