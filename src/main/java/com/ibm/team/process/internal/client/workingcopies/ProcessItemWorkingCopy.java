/*
 * Keeps an editable copy of a process item: a read-only snapshot of the item, editable documents
 * for name, summary and description details that are created on first request, and a dirty state
 * that combines an explicit flag with the state of registered property working copies. Property
 * working copies report their changes through an inner listener, which raises this object's dirty
 * state and sends "dirtyState" events to registered listeners. Repository change events replace
 * the snapshot and refresh open documents, but only while nothing is dirty. save builds a mutable
 * copy, applies dirty properties and subclass hooks, saves through the service and reloads from
 * the result. The snapshot is replaced under a shared mutex in save, refresh and change handling,
 * and dispose sets it to null, which is what isDisposed checks.
 */
package com.ibm.team.process.internal.client.workingcopies;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.client.workingcopies.IProcessItemWorkingCopy;
import com.ibm.team.process.client.workingcopies.IUpdateContext;
import com.ibm.team.process.client.workingcopies.IWorkingCopyListener;
import com.ibm.team.process.client.workingcopies.IWorkingCopyManager;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.text.IDocument;

/**
 * Subclasses pass the item types they watch and may override doSavePropertyWorkingCopies,
 * doCleanupProcessItem and doReinitializeFromProcessItem to handle their own properties.
 */
public abstract class ProcessItemWorkingCopy implements IProcessItemWorkingCopy {
	
	/**
	 * A single instance is added to every property working copy, so the same object can later be
	 * removed in removePropertyWorkingCopy and dispose.
	 */
	private class WorkingCopyListener implements IWorkingCopyListener {

		public void workingCopyChanged(WorkingCopyChangeEvent event) {
			handleWorkingCopyChanged(event);
		}
		
	}
	
	/**
	 * Passes each event in the batch, in order, to handleSharedItemChanged; one instance is
	 * registered for the item and for every type of interest, and it is purged in dispose.
	 */
	private class SharedItemChangeListener implements ISharedItemChangeListener {

		public void itemsChanged(List events) {
			for (Iterator iterator = events.iterator(); iterator.hasNext();) {
				ISharedItemChangeEvent event = (ISharedItemChangeEvent) iterator.next();
				handleSharedItemChanged(event);						
			}
		}
		
	}

	/**
	 * Taken from the item's origin in the constructor, so the item must originate from a client
	 * team repository, otherwise the cast fails.
	 */
	protected ITeamRepository fCachedTeamRepository;
	protected IProcessItemService fCachedService;
	/**
	 * Immutable snapshot that all getters read from; null means disposed.
	 */
	private IProcessItem fProcessItemState;
	
	private StringWorkingCopy fName;
	private StringWorkingCopy fSummary;
	private ContentWorkingCopy fDescription;
	/**
	 * Nesting count of requestUpdateContext calls minus releaseUpdateContext calls;
	 * getUpdateContext hands out a context only while it is positive.
	 */
	private int fUpdateContextRequested;

	/**
	 * Set only by markDirty; fDerivedIsDirty tracks property working copies, and isDirty reports
	 * true if either flag is set.
	 */
	private boolean fIsDirty= false;
	private boolean fDerivedIsDirty= false;
	private ListenerList fListenerList= new ListenerList();
	private WorkingCopyListener fWorkingCopyListener= new WorkingCopyListener();
	/**
	 * Every IPropertyWorkingCopy registered through addPropertyWorkingCopy, including name,
	 * summary and description once they are created.
	 */
	private Set fPropertyWorkingCopies= new HashSet();
	
	private SharedItemChangeListener fSharedItemChangeListener;
	/**
	 * Serializes saving, refreshing and change handling so that only one of them replaces
	 * fProcessItemState and reinitializes documents at a time.
	 */
	private Object fSaveMutex;

	protected ProcessItemWorkingCopy(IProcessItem processItem, IItemType[] typeInterest) {
		super();
		if (processItem == null)
			throw new IllegalArgumentException(Messages.getString("ProcessItemWorkingCopy.0")); //$NON-NLS-1$
		if (processItem.isWorkingCopy())
			throw new IllegalArgumentException(Messages.getString("ProcessItemWorkingCopy.1")); //$NON-NLS-1$
		fSharedItemChangeListener= new SharedItemChangeListener();
		fSaveMutex= new Object();
		fCachedTeamRepository= (ITeamRepository) processItem.getOrigin();
		fCachedService= (IProcessItemService) fCachedTeamRepository.getClientLibrary(IProcessItemService.class);
		final IItemManager itemManager= fCachedTeamRepository.itemManager();
		// When the item manager has no shared state, the passed item itself becomes the snapshot
		// and no change listeners are registered, so this copy then receives no repository
		// updates.
		fProcessItemState= (IProcessItem) itemManager.getImmutableState(processItem);
		if (fProcessItemState != null) {
			itemManager.addItemChangeListener(processItem, fSharedItemChangeListener);
			if (typeInterest != null) {
				for (int i= 0; i < typeInterest.length; i++) {
					itemManager.addItemChangeListener(typeInterest[i], fSharedItemChangeListener);
				}
			}
		} else
			fProcessItemState= processItem;
	}

	/**
	 * Calls should be paired with releaseUpdateContext; for example, two requests followed by one
	 * release leave the count at 1, so a context is still returned.
	 */
	public final void requestUpdateContext() {
		++fUpdateContextRequested;
	}

	public final void releaseUpdateContext() {
		--fUpdateContextRequested;
	}
	
	protected final IUpdateContext getUpdateContext() {
		if (fUpdateContextRequested > 0) {
			final IWorkingCopyManager manager= fCachedService.getWorkingCopyManager();
			return manager.getUpdateContext();
		}
		return null;
	}

	public final void addWorkingCopyListener(IWorkingCopyListener listener) {
		fListenerList.add(listener);
	}

	public final void removeWorkingCopyListener(IWorkingCopyListener listener) {
		fListenerList.remove(listener);
	}

	public final IProcessItem getUnderlyingProcessItem() {
		return fProcessItemState;
	}
	
	/**
	 * A null collection means all properties; only "descriptionDetails" triggers work here,
	 * creating the description document early so its content starts loading.
	 */
	public void asyncInitialize(Collection propertyIds) {
		if (propertyIds == null || propertyIds.contains("descriptionDetails")) //$NON-NLS-1$
			getDescription();
	}

	public IDocument getName() {
		if (isDisposed())
			return null;
		// The check is repeated inside the lock so two threads cannot both create and register a
		// name document; the copy is registered before the field is published.
		if (fName == null) {
			synchronized (this) {
				if (fName == null) {
					final StringWorkingCopy name= new StringWorkingCopy(fProcessItemState.getName());
					addPropertyWorkingCopy(name);
					fName= name;
				}
			}
		}
		return fName == null ? null : fName.getDocument();
	}

	public IDocument getSummary() {
		if (isDisposed())
			return null;
		if (fSummary == null) {
			synchronized (this) {
				if (fSummary == null) {
					final StringWorkingCopy summary= new StringWorkingCopy(fProcessItemState.getDescription().getSummary());
					addPropertyWorkingCopy(summary);
					fSummary= summary;
				}
			}
		}
		return fSummary == null ? null : fSummary.getDocument();
	}

	public IDocument getDescription() {
		if (isDisposed()) {
			return null;
		}
		if (fDescription == null) {
			synchronized (this) {
				if (fDescription == null) {
					// The document starts empty of item content; asyncUpdate fills it from the
					// snapshot's details with flags 1, using the update context only while one is
					// requested.
					final ContentWorkingCopy description= new ContentWorkingCopy(fCachedTeamRepository, "text/xml", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
					addPropertyWorkingCopy(description);
					description.asyncUpdate(fProcessItemState.getDescription().getDetails(), 1, getUpdateContext(), null);
					fDescription= description;
				}
			}
		}
		return fDescription == null ? null : fDescription.getDocument();
	}

	public final boolean isDirty() {
		// A disposed copy always reports false, even if flags were set before disposal.
		if (!isDisposed())
			return fDerivedIsDirty || fIsDirty;
		return false;
	}

	/**
	 * Fires the false-to-true event only on the transition from clean, so repeated dirty reports
	 * from properties produce one event.
	 */
	private final void handlePropertyMarkedAsDirty() {
		if (!isDirty()) {
			fDerivedIsDirty= true;
			fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, "dirtyState", Boolean.FALSE, Boolean.TRUE)); //$NON-NLS-1$
		} else
			fDerivedIsDirty= true;
	}
	
	/**
	 * Passing true also sets the derived flag, which makes save walk the name, summary,
	 * description and subclass properties.
	 */
	protected final void markDirty(boolean markDrivedIsDirty) {
		if (!isDirty()) {
			fIsDirty= true;
			if (markDrivedIsDirty)
				fDerivedIsDirty= true;
			fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, "dirtyState", Boolean.FALSE, Boolean.TRUE)); //$NON-NLS-1$
		} else {
			fIsDirty= true;
			if (markDrivedIsDirty)
				fDerivedIsDirty= true;
		}
	}
	
	/**
	 * Besides clearing both flags, resets each property working copy so that a later
	 * computeDerivedDirtyState does not mark the copy dirty again; the true-to-false event fires
	 * once.
	 */
	private final void markNotDirty() {
		if (isDirty()) {
			fIsDirty= false;
			if (fDerivedIsDirty) {
				for (final Iterator iterator= fPropertyWorkingCopies.iterator(); iterator.hasNext();) {
					final IPropertyWorkingCopy wc= (IPropertyWorkingCopy) iterator.next();
					wc.setDirty(false);
				}
				fDerivedIsDirty= false;
			}
			fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, "dirtyState", Boolean.TRUE, Boolean.FALSE)); //$NON-NLS-1$
		}
	}

	/**
	 * Recomputes the derived flag from the property working copies and fires an event only if the
	 * combined state changed; for example, with fIsDirty true, a derived change from false to true
	 * fires nothing.
	 */
	protected final void updateDirtyState() {
		final boolean wasDirty= isDirty();
		fDerivedIsDirty= computeDerivedDirtyState();
		final boolean isDirty= isDirty();
		if (wasDirty != isDirty)
			fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, "dirtyState", wasDirty, isDirty)); //$NON-NLS-1$
	}

	private boolean computeDerivedDirtyState() {
		for (final Iterator iterator= fPropertyWorkingCopies.iterator(); iterator.hasNext();) {
			final IPropertyWorkingCopy wc= (IPropertyWorkingCopy) iterator.next();
			if (wc.isDirty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Purges the shared item listener, detaches and disposes every property working copy, then
	 * nulls the snapshot, after which the getters return null and isDirty returns false.
	 */
	public void dispose() {
		synchronized (this) {
			fCachedTeamRepository.itemManager().purgeItemChangeListener(fSharedItemChangeListener);
			for (final Iterator iterator= fPropertyWorkingCopies.iterator(); iterator.hasNext();) {
				final IPropertyWorkingCopy wc= (IPropertyWorkingCopy) iterator.next();
				wc.removeWorkingCopyListener(fWorkingCopyListener);
				wc.dispose();
				iterator.remove();
			}
			fProcessItemState= null;
		}
	}

	public final boolean isDisposed() {
		return fProcessItemState == null;
	}

	protected final void fireWorkingCopyChanged(final WorkingCopyChangeEvent event) {
		// Notification iterates the array returned by getListeners, so listeners added or removed
		// during notification do not disturb the loop.
		final Object[] listeners= fListenerList.getListeners();
		for (int i= 0; i < listeners.length; i++) {
			final IWorkingCopyListener listener= (IWorkingCopyListener) listeners[i];
			listener.workingCopyChanged(event);
		}
	}
	
	/**
	 * Subclasses register their own property working copies here so that their dirty reports reach
	 * handleWorkingCopyChanged and markNotDirty resets them.
	 */
	protected final void addPropertyWorkingCopy(IPropertyWorkingCopy workingCopy) {
		fPropertyWorkingCopies.add(workingCopy);
		workingCopy.addWorkingCopyListener(fWorkingCopyListener);
	}

	protected final void removePropertyWorkingCopy(IPropertyWorkingCopy workingCopy) {
		// The listener is detached only when the copy was actually registered.
		if (fPropertyWorkingCopies.remove(workingCopy))
			workingCopy.removeWorkingCopyListener(fWorkingCopyListener);
	}

	public final void save(IProgressMonitor monitor) throws TeamRepositoryException {
		if (!isDirty())
			return;

		monitor= getProgressMonitor(monitor);
		// The budget of 1200 units on the derived-dirty path is split as 100 for the description,
		// 600 for subclass properties, 200 for cleanup and 400 for the server save.
		monitor.beginTask(Messages.getString("ProcessItemWorkingCopy.4"), 1200); //$NON-NLS-1$
		try {
			boolean saveProcessItem= false;
			// Edits go onto a mutable copy of the snapshot; the snapshot itself stays untouched
			// until the save succeeds.
			final IProcessItem mutableProcessItem= (IProcessItem) fCachedService.getMutableCopy(fProcessItemState);
			final List itemsToSave= new ArrayList();

			// With only the explicit flag set, no property values are copied, but the item is
			// still saved below because fIsDirty is true.
			if (fDerivedIsDirty) {
				if (fName != null && fName.isDirty()) {
					mutableProcessItem.setName(fName.getDocument().get());
					saveProcessItem= true;
				}
				if (fSummary != null && fSummary.isDirty()) {
					mutableProcessItem.getDescription().setSummary(fSummary.getDocument().get());
					saveProcessItem= true;
				}
				if (fDescription != null && fDescription.isDirty()) {
					final IProgressMonitor sub= new SubProgressMonitor(monitor, 100);
					// The description content is saved first so that the returned IContent can be
					// stored as the item's details.
					final IContent content= fDescription.syncSave(sub);
					mutableProcessItem.getDescription().setDetails(content); 
					saveProcessItem= true;
					sub.done();
				} else
					monitor.worked(100);
				// The hook may modify the item and append further items to itemsToSave; returning
				// true forces the main item to be saved as well.
				if (doSavePropertyWorkingCopies(mutableProcessItem, itemsToSave, new SubProgressMonitor(monitor, 600))) 
					saveProcessItem= true;
			} else
				monitor.worked(600);

			if (doCleanupProcessItem(mutableProcessItem, new SubProgressMonitor(monitor, 200)))
				saveProcessItem= true;

			// The main item is appended after any items collected by the subclass hook.
			if (saveProcessItem || fIsDirty)
				itemsToSave.add(mutableProcessItem);
			// Collects the saved items from inside the request, since execute returns nothing.
			final List savedItemTrap= new ArrayList();
			synchronized (fSaveMutex) {
				if (!itemsToSave.isEmpty()) {
					final IServerRequest saveRequest= new ServerRequest(Messages.getString("ProcessItemWorkingCopy.5")) { //$NON-NLS-1$
						public void execute(IProgressMonitor monitor) throws TeamRepositoryException {
							// One item goes through the single-item save; several are saved
							// together through the array overload.
							if (itemsToSave.size() == 1) {
								final IProcessItem savedItem= fCachedService.save((IProcessItem) itemsToSave.get(0), monitor);
								savedItemTrap.add(savedItem);
							} else {
								final IProcessItem[] savedItems= fCachedService.save((IProcessItem[]) itemsToSave.toArray(new IProcessItem[itemsToSave.size()]), monitor);
								savedItemTrap.addAll(Arrays.asList(savedItems));
							}
						}
					};
					ExecUtil.syncExec(saveRequest, new SubProgressMonitor(monitor, 400));
				} else {
					monitor.worked(400);
				}
				// Looks for the saved copy of the main item by item id, adopts the item manager's
				// immutable state for it and pushes its values into open documents; if only
				// subclass items were saved, the snapshot stays as it was.
				for (final Iterator iterator = savedItemTrap.iterator(); iterator.hasNext();) {
					final IProcessItem processItem = (IProcessItem) iterator.next();
					if (mutableProcessItem.sameItemId(processItem)) {
						fProcessItemState= (IProcessItem) fCachedTeamRepository.itemManager().getImmutableState(processItem);
						reinitializeFromProcessItem(fProcessItemState, 0);
						break;
					}
				}
				// Reached only when saving did not throw, so a failed save leaves the dirty flags
				// set.
				markNotDirty();
			}
			savedItemTrap.clear();
		} finally {
			monitor.done();
		}
	}

	/**
	 * The default saves no extra properties and does not force a save of the item.
	 */
	protected boolean doSavePropertyWorkingCopies(IProcessItem mutableProcessItem, List processItemsToSaveCollector, IProgressMonitor monitor) throws TeamRepositoryException {
		return false;
	}

	/**
	 * The default makes no cleanup changes and returns false.
	 */
	protected boolean doCleanupProcessItem(IProcessItem mutableProcessItem, IProgressMonitor monitor) throws TeamRepositoryException {
		return false;
	}

	/**
	 * Only transitions of a property to dirty are handled; a property becoming clean does not
	 * clear the derived flag here, since only markNotDirty and updateDirtyState do that.
	 */
	protected void handleWorkingCopyChanged(WorkingCopyChangeEvent event) {
		if ("dirtyState".equals(event.getProperty())) { //$NON-NLS-1$
			final Boolean newValue= (Boolean) event.getNewValue();
			if (newValue)
				handlePropertyMarkedAsDirty();
		}
	}

	/**
	 * Events for non-process items are ignored, and after-states that do not yet have the required
	 * properties are skipped as incomplete.
	 */
	protected void handleSharedItemChanged(ISharedItemChangeEvent event) {
		final IItem sharedItem= event.getSharedItem();
		if (sharedItem instanceof IProcessItem) {
			final IProcessItem before= (IProcessItem) event.getBeforeState();
			final IProcessItem after= (IProcessItem) event.getAfterState();
			if (after != null && !ProcessCommon.requiredPropertiesSet(after, 0))
				return; // no full state set yet
			final IProcessItem shared= (IProcessItem) event.getSharedItem();
			handleProcessItemChanged(before, after, shared);
		}
	}

	private void handleProcessItemChanged(IProcessItem before, IProcessItem after, IProcessItem shared) {
		// A null after-state means the item is gone; listeners get an "underlyingObject" event
		// from the before-state to null, and the snapshot is kept.
		if (after == null) {
			fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, "underlyingObject", before, null)); //$NON-NLS-1$
			return;
		}
		
		// While dirty, the snapshot is left alone so that unsaved edits are not overwritten; the
		// state id comparison avoids reinitializing for a state already held.
		if (!isDirty()) {
			synchronized (fSaveMutex) {
				final IProcessItem current= (IProcessItem) fCachedTeamRepository.itemManager().getImmutableState(shared);
				if (!fProcessItemState.sameStateId(current)) {
					fProcessItemState= current;
					reinitializeFromProcessItem(fProcessItemState, 0);
				}
			}
		}
	}

	/**
	 * Only documents that have already been created are updated; flags go to the description and
	 * the subclass hook, while name and summary updates take none.
	 */
	private void reinitializeFromProcessItem(final IProcessItem processItem, int flags) {
		if (fName != null)
			fName.asyncUpdate(processItem.getName(), getUpdateContext());
		if (fSummary != null)
			fSummary.asyncUpdate(processItem.getDescription().getSummary(), getUpdateContext());
		if (fDescription != null)
			fDescription.asyncUpdate(processItem.getDescription().getDetails(), flags, getUpdateContext(), null);
		doReinitializeFromProcessItem(processItem, flags);
	}

	protected void doReinitializeFromProcessItem(IProcessItem processItem, int flags) {
		// may be overridden by subclasses
	}

	/**
	 * Fetches the complete item in the background with flag 1, replaces the snapshot and discards
	 * the dirty state before reloading documents, so unsaved edits are dropped.
	 */
	public void asyncRefresh() {
		final IUpdateRequest request= new UpdateRequest(Messages.getString("ProcessItemWorkingCopy.6")) { //$NON-NLS-1$
			public IStatus execute(IUpdateContext context, IProgressMonitor monitor) {
				try {
					final IItemManager itemManager= fCachedTeamRepository.itemManager();
					final IProcessItem fetchedItem= (IProcessItem) itemManager.fetchCompleteItem(getUnderlyingProcessItem(), 1, monitor);
					synchronized (fSaveMutex) {
						fProcessItemState= (IProcessItem) fCachedTeamRepository.itemManager().getImmutableState(fetchedItem);
						markNotDirty();
						reinitializeFromProcessItem(fProcessItemState, 1);
					}
					return Status.OK_STATUS;
				} catch (TeamRepositoryException x) {
					// A fetch failure after disposal is reported as OK; otherwise it becomes an
					// error status carrying the exception.
					if (isDisposed())
						return Status.OK_STATUS;
					return new Status(IStatus.ERROR, "com.ibm.team.process.client", 0, x.getMessage(), x); //$NON-NLS-1$
				}
			}
		};
		ExecUtil.asyncExec(request, getUpdateContext(), null);
	}
	
	//---- Utility methods ----------------------------------------------------------------------------------------------
	
	private IProgressMonitor getProgressMonitor(IProgressMonitor monitor) {
		// A null monitor is replaced by a NullProgressMonitor so that save can report progress
		// without null checks.
		Object o= monitor;
		if (o == null)
			o= new NullProgressMonitor();
		return (IProgressMonitor) o;
	}
}
