/*
 * Computes which change sets a BlameCalculator attributes to one file state by walking the file's
 * change histories, following each history's previous link or a cross-component link. Either
 * constructor resolves a starting change history handle, from the component entry of a workspace
 * and component or from a baseline, and keeps it for getBlame. getBlame creates a calculator and
 * walks history era by era through internalGetBlameInEra. For each change set touching the file,
 * that method gathers the after state and the before states (previous plus merged) and hands them
 * to internalGetBlameForChange, which loads their text and feeds the calculator until it reports
 * done.
 */
package com.ibm.team.filesystem.service.internal.operations;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.service.internal.Messages;
import com.ibm.team.filesystem.service.internal.ServiceHelper;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.Baseline;
import com.ibm.team.scm.common.internal.ChangeHistory;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.ComponentEntryHandle;
import com.ibm.team.scm.common.internal.dto.ItemHistoryResult;
import com.ibm.team.scm.common.internal.query.BaseComponentEntryQueryModel;
import com.ibm.team.scm.service.IScmItemService;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BlameOperation {

	private ServiceHelper services;
	/**
	 * Set once by a constructor and null if the fetched component entry or baseline has no
	 * history; getBlame then logs and throws IllegalStateException instead of walking.
	 */
	private ChangeHistoryHandle historyHandle;
	
	public BlameOperation(IWorkspaceHandle workspaceHandle, IComponentHandle componentHandle, ServiceHelper services) throws TeamRepositoryException {
		this.services = services;
		
		// Throws TeamRepositoryException when no component entry matches the workspace and
		// component pair.
		historyHandle = getHistory(workspaceHandle, componentHandle);
	}
	
	public BlameOperation(IBaselineHandle baselineHandle, ServiceHelper services) throws TeamRepositoryException {
		this.services = services;
		
		// The complete baseline is fetched so its history reference can be read.
		Baseline baseline = (Baseline) services.getRepoItemService().fetchItem(baselineHandle, IRepositoryItemService.COMPLETE);
		historyHandle = (ChangeHistoryHandle)baseline.getHistory();
	}
	
	public IChangeSetHandle[] getBlame(IFileItemHandle fileItemHandle, IChangeSetHandle changeSetHandle, IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		if (historyHandle == null) {
			IllegalStateException ise = new IllegalStateException();
			services.getLog().error("CRRTC5009", ise);
			throw ise;
		}
		
		// A new calculator per call, and the walk below reassigns only its own parameter, so one
		// BlameOperation can serve several getBlame calls from the same starting history.
		BlameCalculator blame = new BlameCalculator(services);
		
		internalGetBlameInEra(historyHandle, fileItemHandle, changeSetHandle, blame, monitor);
		
		if (!blame.initialized()) {
			// couldn't locate the requested change set
			throw new TeamRepositoryException(Messages.getString("BlameOperation.0")); //$NON-NLS-1$
		} else if (!blame.done()) {
			// shouldn't happen
			throw new TeamRepositoryException(Messages.getString("BlameOperation.1")); //$NON-NLS-1$
		}
		
		IChangeSet[] changeSets = blame.getBlame();
		
		// Each fetched change set is turned back into a handle with its item id and state id, in
		// the order the calculator returned them.
		IChangeSetHandle[] result = new IChangeSetHandle[changeSets.length];
		for (int i = 0; i < changeSets.length; i++) {
			result[i] = (IChangeSetHandle)IChangeSet.ITEM_TYPE.createItemHandle(changeSets[i].getItemId(), changeSets[i].getStateId());
		}
		
		return result;
	}
	
	private void internalGetBlameInEra(ChangeHistoryHandle historyHandle,
									   IFileItemHandle fileItemHandle,
									   IChangeSetHandle changeSetHandle,
									   BlameCalculator blame,
									   IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		// A null changeSetHandle starts blaming at the first change set listed; otherwise change
		// sets are skipped until one with the same item id appears, and every one after it is
		// processed, even in later eras.
		boolean foundChangeSet = (changeSetHandle == null);
		// The requested file state: the first after state handed to the calculator must equal it,
		// or may be any state when it is null.
		UUID state = fileItemHandle.getStateId();
		UUID itemId = fileItemHandle.getItemId();
		// The carry holds the last touching change set of an era that has a cross-component link,
		// with its after state, so it is blamed against before states found in the linked history.
		IFileItemHandle carriedAfterState = null;
		IChangeSet carriedChangeSet = null;
		
		do {
			ChangeHistory changeHistory = (ChangeHistory)services.getRepoItemService().fetchItem(historyHandle, IRepositoryItemService.COMPLETE);
			services.checkCancelled(monitor);
			// Integer.MAX_VALUE requests every change set for the file in this history in one
			// call.
			ItemHistoryResult itemHistory = services.getScmFsService().getHistoryChangeSets(fileItemHandle, changeHistory, Integer.MAX_VALUE);
			IChangeSetHandle[] history = itemHistory.getChangeSets().toArray(new IChangeSetHandle[itemHistory.getChangeSets().size()]);

			for (int i = 0; i < history.length; i++) {
				IChangeSetHandle csh = history[i];
				
				// we're good to go if we already found our change set, or if this change set is the one we're looking for
				if (foundChangeSet || changeSetHandle.getItemId().equals(csh.getItemId())) {
					foundChangeSet = true;
					
					// Cancellation is checked every 32 change sets, since i & 0x1f is zero only
					// for i = 0, 32, 64 and so on.
					if (((i & 0x1f) == 0)) {
						services.checkCancelled(monitor);
					}
					
					IChangeSet changeSet = (IChangeSet)services.getRepoItemService().fetchItem(csh, IRepositoryItemService.COMPLETE);

					// While a carry is pending, the last change set of an era with a
					// cross-component link is passed over, so the pending carry survives into the
					// next era.
					if (carriedChangeSet == null || i != history.length - 1 || itemHistory.getCrossComponentLink() == null) {
						IChange chg = null;
						// Matching on item id rather than state id lets a change to any version of
						// the file match.
						Iterator iChanges = changeSet.changes().iterator();
						while (iChanges.hasNext()) {
							IChange c = (IChange)iChanges.next();
							if (c.item().getItemId().equals(itemId)) {
								chg = c;
								break;
							}
						}
						
						if (chg == null) {
							// this change set doesn't touch the file
							continue;
						}
						
						// The last change set before a cross-component link is carried forward
						// and blamed together with the matching change in the linked history.
						if (itemHistory.getCrossComponentLink() != null && i == history.length - 1) {
							if (carriedChangeSet == null) {
								carriedChangeSet = changeSet;
								carriedAfterState = (IFileItemHandle)chg.afterState();
							}
							continue;
						}
						
						// before states are the previous state and any merged states
						List<IFileItemHandle> beforeStates = new ArrayList<IFileItemHandle>(chg.mergeStates().size() + 1);
						beforeStates.add((IFileItemHandle)chg.beforeState());
						for (IFileItemHandle fh : chg.mergeStates()) {
							beforeStates.add(fh);
						}
						IChangeSet cs;
						IFileItemHandle after;
						// A carried change set is blamed with its own after state but with this
						// change's before states; clearing the carry makes sure it is used once.
						if (carriedChangeSet != null) {
							cs = carriedChangeSet;
							after = carriedAfterState;
							carriedChangeSet = null;
							carriedAfterState = null;
						} else {
							cs = changeSet;
							after = (IFileItemHandle)chg.afterState();
						}
						internalGetBlameForChange(cs, after, beforeStates, blame, state);
						
						if (blame.done()) {
							// we set the blame - we're done
							return;
						}
					}
				}
			}
			
			// The walk ends when the next handle is null, either with no previous history or no
			// link.
			if (itemHistory.getCrossComponentLink() == null) {
				historyHandle = changeHistory.getPrevious();
			} else {
				historyHandle = itemHistory.getCrossComponentLink();
			}
		} while (historyHandle != null);
	}
	
	/**
	 * Queries for the component entry of the workspace and component pair in pages of 512,
	 * skipping empty pages while more exist, and returns the change history of the first entry
	 * found; throws when none is found.
	 */
	private ChangeHistoryHandle getHistory(IWorkspaceHandle workspace, IComponentHandle component) throws TeamRepositoryException {
		BaseComponentEntryQueryModel.ComponentEntryQueryModel ce = BaseComponentEntryQueryModel.ComponentEntryQueryModel.ROOT;
		IItemQuery q = IItemQuery.FACTORY.newInstance(ce);
		
		Object[] params = new Object[] { workspace, component };

		IItemHandleInputArg wsArg = q.newItemHandleArg();
		IItemHandleInputArg cmpArg = q.newItemHandleArg();
		
		q.filter(ce.workspace()._eq(wsArg)._and(ce.component()._eq(cmpArg)));

		IQueryService querySvc = services.getQueryService();
		IItemQueryPage page = querySvc.queryItems(q, params, 512);
		while (page.getSize() == 0 && page.hasNext()) {
			page = (IItemQueryPage)querySvc.fetchPage(page.getToken(), page.getNextStartPosition(), 512);
		}
		if (page.getSize() == 0) {
			// no component entry?
			throw new TeamRepositoryException(Messages.getString("BlameOperation.2")); //$NON-NLS-1$
		}
		ComponentEntryHandle ceh = (ComponentEntryHandle)page.getItemHandles().get(0);
		ComponentEntry entry = (ComponentEntry)services.getRepoItemService().fetchItem(ceh, IRepositoryItemService.COMPLETE);
		return (ChangeHistoryHandle)entry.getChangehistory();
	}
	
	private void internalGetBlameForChange(IChangeSet cs, IFileItemHandle afterState, List<IFileItemHandle> beforeStates,
										   BlameCalculator blame, UUID state) throws TeamRepositoryException {
		// A null after state gives a null id: before initialization that is an error, afterwards
		// the change is ignored.
		UUID id;
		if (afterState == null) {
			id = null;
		} else {
			id = afterState.getStateId();
		}
		
		String content = null;
		final boolean initialized = blame.initialized();
		// Only a change whose after state equals the requested state, or any state when state is
		// null, may start the calculator, and only that first change loads the after content;
		// later calls pass content as null.
		if (!initialized) {
			// no processing has been done - make sure we have a state that matches
			if (state == null || state.equals(id)) {
				// state has not been determined.  this is our state - blame us!
				if (id != null) {
					content = internalGetFileContent(afterState);
				} else {
					throw new TeamRepositoryException(Messages.getString("BlameOperation.3")); //$NON-NLS-1$
				}
			} else {
				// state has not been determined, but this is not it
				return;
			}
		} else {
			if (id == null) {
				return;
			}
		}
		
		if (!blame.isInteresting(id)) {
			// already processed this one - do nothing
			return;
		}

		// A before state equal to the after state means the content did not change: after
		// initialization the change is skipped, and as the starting change it is compared against
		// itself instead of its before states.
		boolean canBeBlamed = true;
		for (IFileItemHandle fh : beforeStates) {
			if (fh != null && fh.getStateId().equals(id)) {
				if (initialized) {
					// the info has already been calculated - don't care about duplicates
					return;
				} else {
					canBeBlamed = false;
					break;
				}
			}
		}
			
		List<String> previousContentList;
		List<UUID> previousIdsList;
		
		int size;
		if (canBeBlamed) {
			// size is only an initial capacity; null before states are left out, so the arrays can
			// be shorter than beforeStates.
			size = beforeStates.size();
		} else {
			size = 1;
		}
		
		previousContentList = new ArrayList<String>(size);
		previousIdsList = new ArrayList<UUID>(size);
		if (canBeBlamed) {
			for (IFileItemHandle fh : beforeStates) {
				if (fh != null) {
					previousContentList.add(internalGetFileContent(fh));
					previousIdsList.add(fh.getStateId());
				}
			}
		} else {
			// a before state matches the after state - compare against the after state itself
			previousContentList.add(content);
			previousIdsList.add(id);
		}
			
		String[] previousContent = new String[previousContentList.size()];
		UUID[] previousIds = new UUID[previousIdsList.size()];
		
		previousContentList.toArray(previousContent);
		previousIdsList.toArray(previousIds);

		// previousContent and previousIds stay index-aligned because each non-null before state
		// adds one entry to both lists.
		blame.processChange(cs, previousContent, previousIds, content, id);
	}
	
	/**
	 * Fetches the complete file state, copies its content into memory and decodes it with the
	 * stored character encoding, or the platform default when none is stored.
	 */
	private String internalGetFileContent(IFileItemHandle fh) throws TeamRepositoryException {
		IFileItem fi = (IFileItem)services.getScmItemService().fetchState(fh, IScmItemService.COMPLETE);

		IContent content = fi.getContent();
		ByteArrayOutputStream out;
		
		// The buffer is presized to the raw length; a length at or above Integer.MAX_VALUE is
		// capped because the capacity is an int.
		if (content.getRawLength() < Integer.MAX_VALUE) {
			out = new ByteArrayOutputStream((int)content.getRawLength());
		} else {
			out = new ByteArrayOutputStream(Integer.MAX_VALUE);
		}
		
		services.getContentService().retrieveContent(content, out);
		
		if (content.getCharacterEncoding() != null) {
			try {
				return out.toString(content.getCharacterEncoding());
			} catch (UnsupportedEncodingException e) {
				// An encoding name the JVM does not support becomes a TeamRepositoryException
				// naming the encoding and keeping the cause.
				throw new TeamRepositoryException(NLS.bind(Messages.getString("BlameOperation.4"), new Object[] { content.getCharacterEncoding() }), e); //$NON-NLS-1$
			}
		} else {
			// no encoding known - use the platform default
			return out.toString();
		}
	}
}
