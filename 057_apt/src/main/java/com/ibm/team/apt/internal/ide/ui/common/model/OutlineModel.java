/*
 * Keeps a tree of outline entries built from an input object and mirrors its changes into an
 * outline viewer. Every structural change goes through updateModel, which takes the model lock and
 * hands the caller an update accessor. When the outermost update ends, it runs post-update
 * callbacks, filters and sorts the Content domain, and gathers per-entry viewer changes. Those
 * changes, plus any executeAfterUpdate functions, then run on the viewer's UI thread under the
 * lock, and are skipped if a newer update has started meanwhile. The transformer fills the tree
 * during refresh, a reverse map finds every entry for an element, and a selection manager
 * re-publishes viewer selections as lists of entries.
 */
package com.ibm.team.apt.internal.ide.ui.common.model;

import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.common.structure.RowElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.UnfilteredChildrenTag;
import com.ibm.team.apt.internal.ide.ui.util.RefreshRunnable;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Outline;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IExpansionHull;
import com.ibm.team.rtc.foundation.api.ui.model.IUnlockedViewModelFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryComparator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryFilter;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntrySorter;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryTag;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryVisitor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.jobs.ILock;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;

/**
 * The {@link OutlineModelViewer} view model implementation.
 * 
 */
public class OutlineModel implements IViewModel {

	/**
	 * Shared empty hull that getExpansionHull returns when there is no viewer or the viewer yields
	 * no list.
	 */
	private static final ExpansionHull EMPTY_EXPANSION_HULL = new ExpansionHull(Collections.<OutlineModelViewer.ExpansionHullEntry> emptyList());

	/**
	 * Wraps the viewer's hull list without exposing it; only setExpansionHull reads it back, by
	 * casting the IExpansionHull it receives to this class.
	 */
	public static class ExpansionHull implements IExpansionHull {
		private final List<OutlineModelViewer.ExpansionHullEntry> fExpansionHull;


		private ExpansionHull(List<OutlineModelViewer.ExpansionHullEntry> expansionHull) {
			fExpansionHull = expansionHull;
		}

	}

	private OutlineModelViewer fViewer;
	private Object fInput;

	private IViewModelTransformer fModelTransformer;
	private List<IViewEntryFilter> fFilters = new ArrayList<IViewEntryFilter>();
	private IViewEntrySorter fSorter;
	private OutlineEntry<Domain> fRootEntry;
	private Map<Domain, OutlineEntry<Domain>> fDomainRootEntries = new HashMap<Domain, OutlineEntry<Domain>>();
	/**
	 * Finds all entries that show an element. Keys are held weakly and matched by equals and
	 * hashCode. The values are identity sets because one element may have several entries, for
	 * example while doReparentEntry holds both the old and the new copy.
	 */
	private final Map<Object /* element */, Set<OutlineEntry<?>>> fReverseItemMap = new WeakHashMap<Object, Set<OutlineEntry<?>>>();
	private final Map<Object, Object> fOptions = new HashMap<Object, Object>();
	/**
	 * Incremented by every updateModel call, nested ones included; the UI-side runnable compares
	 * it against the value it captured to tell whether a newer update has begun.
	 */
	private int fGenerationCounter = 0;
	/**
	 * Depth of nested updateModel calls; only going from 0 to 1 starts an update and only going
	 * from 1 back to 0 ends it.
	 */
	private int fNestedUpdates = 0;
	/**
	 * Non-null only between doStartUpdate and doEndUpdate, which is why executeAfterUpdate asserts
	 * it before adding.
	 */
	private List<IViewModelFunction> fEndUpdateRunnables;
	/**
	 * Both the read and the write helpers acquire this one lock, so readers and writers exclude
	 * each other; an Eclipse ILock is reentrant, which lets nested calls on the same thread
	 * proceed, such as refresh inside setInput.
	 */
	private final ILock fModelLock = Job.getJobManager().newLock();
	/**
	 * Identity lists: each list holds a given function object at most once, however often it is
	 * added.
	 */
	private final ListenerList fPostUpdateBeforeFilterRunnables = new ListenerList(ListenerList.IDENTITY);
	private final ListenerList fPostUpdateAfterFilterRunnables = new ListenerList(ListenerList.IDENTITY);
	private final ModelSelectionManager fSelectionManager = new ModelSelectionManager();

	public void setOption(Object key, Object value) {
		fOptions.put(key, value);
	}

	public Object getOption(Object key) {
		return fOptions.get(key);
	}

	/**
	 * Moves the selection listener from the old viewer to the new one, points the new viewer at
	 * this model and rebuilds, so the viewer starts from a complete tree.
	 */
	public void setViewer(OutlineModelViewer newViewer) {
		aquireWriteLock();
		try {
			OutlineModelViewer oldViewer = fViewer;
			fViewer = newViewer;
			fSelectionManager.viewerChanges(oldViewer, newViewer);
			fViewer.setInput(this);
			refresh();
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * The transformer and the sorter are told about the new input before refresh, so the rebuild
	 * already works from it.
	 */
	public void setInput(Object input) {
		aquireWriteLock();
		try {
			fInput = input;
			if (fModelTransformer != null) {
				fModelTransformer.inputChanged(this, fInput);
			}
			if (fSorter != null) {
				fSorter.inputChanged(this, fInput);
			}
			refresh();
		} finally {
			releaseWriteLock();
		}
	}

	public Object getInput() {
		aquireReadLock();
		try {
			return fInput;
		} finally {
			releaseReadLock();
		}
	}

	public IViewModelTransformer getModelTransformer() {
		return fModelTransformer;
	}

	/**
	 * The outgoing transformer receives inputChanged(null, null) to detach it, and the incoming
	 * one receives the current input; getInput re-enters the lock this thread already holds.
	 */
	public void setModelTransformer(IViewModelTransformer transformer) {
		aquireWriteLock();
		try {
			if (fModelTransformer != null) {
				fModelTransformer.inputChanged(null, null);
			}
			fModelTransformer = transformer;
			if (fModelTransformer != null) {
				fModelTransformer.inputChanged(OutlineModel.this, getInput());
			}
			refresh();
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * Records the selection, vertical scroll offset and expansion hull, rebuilds, then restores
	 * all three. Runs at once on the display thread and otherwise posts itself with asyncExec;
	 * without a viewer or canvas it does a plain refresh.
	 */
	public void viewerPreservingRefresh() {
		final OutlineModelViewer modelViewer = getViewer();
		final Outline modelCanvas = modelViewer != null ? modelViewer.getOutline() : null;
		if (modelCanvas != null && modelViewer != null) {
			Runnable refreshRunnable = new Runnable() {
				public void run() {
					// Painting is suspended so that the rebuild and the restore appear as one
					// change; the finally block re-enables it even if refresh throws.
					modelCanvas.setRedraw(false);
					try {
						final ISelection selection = modelViewer.getSelection();
						final int scrollY = modelCanvas.getTransformation().getY();
						final List<OutlineModelViewer.ExpansionHullEntry> expansionHull = modelViewer.getExpansionHull(null);
		
						refresh();
		
						// This second update exists only to queue the restore with
						// executeAfterUpdate, which appends it after this update's entry changes
						// so that it runs once they reach the viewer.
						updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
							public Void run(IViewModelUpdater modifier) {
								modifier.executeAfterUpdate(new IViewModelFunction() {
									public void run() {
										if (!modelCanvas.isDisposed()) {
											modelViewer.setExpansionHull(null, expansionHull);
											modelViewer.setSelection(selection);
		
											int newY = modelCanvas.getTransformation().getY();
											// Scrolls by the old offset minus the new one: 120
											// before and 40 after the rebuild gives scroll(0, 80).
											modelCanvas.scroll(0, scrollY - newY);
										}
									}
								});
								return null;
							}
						});
					} finally {
						modelCanvas.setRedraw(true);
					}
				}
			};
	
			if (!modelCanvas.isDisposed()) {
				Display display = modelCanvas.getDisplay();
				if (display.getThread() == Thread.currentThread()) {
					refreshRunnable.run();
				} else {
					UI.asyncExec(modelCanvas, refreshRunnable);
				}
			}
		} else {
			refresh();
		}
	}
	
	/**
	 * Throws away the whole entry tree and lets the transformer build a new one inside a single
	 * update, so the viewer gets one batch of changes.
	 */
	public void refresh() {
		updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
			public Void run(IViewModelUpdater updateAccessor) {
				if (fRootEntry != null) {
					fRootEntry.dispose();
					fRootEntry = null;
				}

				// Cleared before rebuilding so that no element still maps to entries of the
				// disposed tree; when nothing is rebuilt, the map stays empty.
				fReverseItemMap.clear();

				// Without a transformer or input, fRootEntry stays null, and doEndUpdate then
				// queues a full viewer refresh instead of per-entry changes.
				if (fModelTransformer != null && fInput != null) {
					createRootEntries(updateAccessor);
					fModelTransformer.refreshModel(updateAccessor);
					// resort runs as a nested update here, so it only records sort requests; the
					// end of this outer update carries them out.
					resort();
				}

				return null;
			}
		});
	}

	public void addComparator(IViewEntryComparator comparator) {
		throw new UnsupportedOperationException(); 
	}

	public void removeComparator(IViewEntryComparator comparator) {
		throw new UnsupportedOperationException(); 
	}

	/**
	 * Detaches the old sorter and attaches the new one to the current input, as
	 * setModelTransformer does, but then only re-sorts instead of rebuilding.
	 */
	public void setSorter(IViewEntrySorter sorter) {
		aquireWriteLock();
		try {
			if (fSorter != null) {
				fSorter.inputChanged(null, null);
			}
			fSorter = sorter;
			if (fSorter != null) {
				fSorter.inputChanged(this, getInput());
			}
			resort();
		} finally {
			releaseWriteLock();
		}
	}

	public IViewEntrySorter getSorter() {
		return fSorter;
	}

	public void refreshSortOrder() {
		aquireWriteLock();
		try {
			resort();
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * A filter that is already present is not added again; refilter applies the change at once.
	 */
	public void addFilter(IViewEntryFilter filter) {
		aquireWriteLock();
		try {
			if (!fFilters.contains(filter)) {
				fFilters.add(filter);
			}
			refilter();
		} finally {
			releaseWriteLock();
		}
	}

	public void addParentVisibilityFilter(IViewEntryFilter filter) {
		throw new UnsupportedOperationException();
	}

	public void setDelayedChildrenLoadingMode(boolean enableDelayedChildrenLoading) {
		throw new UnsupportedOperationException(); 
	}


	public boolean isDelayedChildrenLoadingEnabled() {
		throw new UnsupportedOperationException(); 
	}

	public void removeFilter(IViewEntryFilter filter) {
		aquireWriteLock();
		try {
			fFilters.remove(filter);
			refilter();
		} finally {
			releaseWriteLock();
		}
	}

	public void removeParentVisibilityFilter(IViewEntryFilter filter) {
		throw new UnsupportedOperationException();
	}

	public void refreshFilters() {
		aquireWriteLock();
		try {
			refilter();
		} finally {
			releaseWriteLock();
		}
	}

	public OutlineModelViewer getViewer() {
		return fViewer;
	}

	/**
	 * Records which of the two lists the function went into, so that removePostUpdateRunnable
	 * takes it out of the right one.
	 */
	private static class PostUpdateRunnerHandle implements IPostUpdateRunnerHandle {
		public final IViewModelUpdateFunction<Void, ? extends RuntimeException> fCode;
		public final boolean fRunsBeforeFiltering;

		public PostUpdateRunnerHandle(IViewModelUpdateFunction<Void, ? extends RuntimeException> code, boolean runsBeforeFiltering) {
			fCode = code;
			fRunsBeforeFiltering = runsBeforeFiltering;
		}
	}


	/*
	 * @return An handle you can use to remove the runnable with IViewModel.removePostUpdateRunnable
	 */
	public IPostUpdateRunnerHandle addPostUpdateRunnable(IViewModelUpdateFunction<Void, ? extends RuntimeException> code, boolean runsBeforeFiltering) {
		aquireWriteLock();
		try {
			getPostUpdateRunnables(runsBeforeFiltering).add(code);
			return new PostUpdateRunnerHandle(code, runsBeforeFiltering);
		} finally {
			releaseWriteLock();
		}
	}

	public void removePostUpdateRunnable(IPostUpdateRunnerHandle handle) {
		aquireWriteLock();
		try {
			Assert.isLegal(handle instanceof PostUpdateRunnerHandle);
			// Assert.isLegal rejects handles not made by addPostUpdateRunnable, since only those
			// carry the function and its list choice.
			getPostUpdateRunnables(((PostUpdateRunnerHandle) handle).fRunsBeforeFiltering).remove(((PostUpdateRunnerHandle) handle).fCode);
		} finally {
			releaseWriteLock();
		}
	}

	@SuppressWarnings("unchecked")
	public <V, E extends Exception> V readModel(IViewModelReadFunction<V, E> code) throws E {

		// The accessor is revoked in the finally block, so code that keeps it beyond this call
		// gets IllegalStateException on later use.
		aquireReadLock();
		try {
			ModelReadAccessor accessor = createReadAccessor();
			try {
				return code.run(accessor);
			} finally {
				accessor.revokeAccess();
			}
		} finally {
			releaseReadLock();
		}
	}

	/**
	 * Run code without holding any locks on this model.
	 */
	public <V, E extends Exception> V executeUnlocked(final IUnlockedViewModelFunction<V, E> code) throws E {
		// updateModel will assert a write lock, which we will not downgrade.
		return updateModel(new IViewModelUpdateFunction<V, E>() {
			public V run(IViewModelUpdater updateAccessor) throws E {
				return updateAccessor.executeUnlocked(code);
			}
		});
	}

	/**
	 * Runs code with the write lock held and a fresh update accessor. The outermost call also
	 * brackets it with doStartUpdate and doEndUpdate, then applies the collected viewer changes on
	 * the UI thread after the lock has been released.
	 */
	public <V, E extends Exception> V updateModel(IViewModelUpdateFunction<V, E> code) throws E {
		V result;
		List<IViewModelFunction> viewerUpdates = null;
		try {
			aquireWriteLock();
			++fGenerationCounter;
			ModelUpdateAccessor accessor = createUpdateAccessor();
			try {
				try {
					// Example: refresh calls resort inside its own function; the inner updateModel
					// raises the depth to 2 and drops it back to 1, so only refresh's call runs
					// doStartUpdate and doEndUpdate.
					if (++fNestedUpdates == 1) {
						doStartUpdate();
					}
					result = code.run(accessor);

				} finally {
					if (--fNestedUpdates == 0) {
						viewerUpdates = doEndUpdate(accessor);
					}
				}
			} finally {
				// Revoked only after doEndUpdate, which still uses this accessor for filtering,
				// sorting and post-update callbacks.
				accessor.revokeAccess();
			}
		} finally {
			releaseWriteLock();
		}
		// Only the outermost call receives a list, so nested updates never push anything to the
		// viewer themselves.
		if (viewerUpdates != null && viewerUpdates.size() > 0) {
			Assert.isNotNull(fViewer);
			final int finalGenerationCount = fGenerationCounter;
			final List<IViewModelFunction> finalUpdateList = viewerUpdates;
			// TODO Transfer state of calling thread
			UI.syncExec(fViewer.getControl(), new Runnable() {
				public void run() {
					// If another updateModel has run since this batch was collected, the batch is
					// skipped.
					if (finalGenerationCount == fGenerationCounter) {
						try {
							aquireReadLock();
							for (IViewModelFunction runnable : finalUpdateList) {
								runnable.run();
							}
						} finally {
							releaseReadLock();
						}
					}
				}
			});
		}
		return result;
	}

	public ISelectionProvider getSelectionProvider() {
		return fSelectionManager;
	}

	public List<IViewEntry<?>> getSelectedEntries() {
		// The one-element array lets the anonymous doRun hand its result back; with no viewer or
		// no result, an empty list is returned.
		final List<IViewEntry<?>>[] result = new List[1];
		if (fViewer != null) {
			new OutlineModelViewerRunnable(fViewer) {
				@Override
				protected void doRun() {
					result[0] = ((IStructuredSelection) fViewer.getSelection()).toList();
				}
			}.syncExec();
		}
		return result[0] != null ? result[0] : Collections.<IViewEntry<?>> emptyList();
	}

	public List<IViewEntry<?>> getOrderedEntries(List<IViewEntry<?>> entries) {
		throw new UnsupportedOperationException();
	}

	
	/**
	 * Sorts the selected entries in place with the current sorter and a new read accessor, passing
	 * true as the third argument.
	 */
	@Deprecated
	public List<IViewEntry<?>> getOrderedSelectedEntries() {
		List<IViewEntry<?>> entries = getSelectedEntries();
		getSorter().sort(entries, createReadAccessor(), true);
		return entries;
	}

	public List<?> getSelectedElements() {
		// Maps each selected entry to its element, keeping the selection's order.
		Collection<IViewEntry<?>> entries = getSelectedEntries();
		List<Object> result = new ArrayList<Object>(entries.size());
		for (IViewEntry<?> outlineEntry : entries) {
			result.add(outlineEntry.getElement());
		}
		return result;
	}

	public IModificationPolicy getModificationPolicy() {
		// TODO Do we need a modification policy yet?
		return null;
	}

	public boolean isSelected(IViewEntry<?> toSelect) {
		// TODO Do we need "isSelected" method on model?
		return false;
	}

	public void setSelected(IViewEntry<?> toSelect, boolean setSelected) {
		// TODO Do we need to set elements selected (no, use the selection provider)

	}

	public void addSelectionListener(ISelectionChangeListener listener) {
		// TODO Do we need to listen to selection changes on the view model?  (no)

	}

	public void removeSelectionListener(ISelectionChangeListener listener) {
		// TODO Do we need to listen to selection changes on the view model?  (no)

	}

	public void clearSelection() {
		// TODO Do we need to clear elements selected (no, use the selection provider)

	}

	public <T> void setSelectedEntry(final IViewEntry<T> toSelect) {
		// TODO Transfer state of calling thread; this is one way to set the selection, whereas setSelect(boolean Selected) is another way
		final IStructuredSelection selection = new StructuredSelection(toSelect);
		if (fViewer != null) {
			new OutlineModelViewerRunnable(fViewer) {
				@Override
				protected void doRun() {
					fViewer.setSelection(selection);
				}
			}.syncExec();
		}
	}

	public void setSelectedEntries(List<? extends IViewEntry<?>> toSelect) {
		// Same as setSelectedEntry, with the whole list turned into one structured selection.
		final IStructuredSelection selection = new StructuredSelection(toSelect.toArray());
		if (fViewer != null) {
			new OutlineModelViewerRunnable(fViewer) {
				@Override
				protected void doRun() {
					fViewer.setSelection(selection);
				}
			}.syncExec();
		}
	}

	/**
	 * Hands all entries to the viewer as a single array of expanded elements; without a viewer
	 * this does nothing, as do setEntryExpandState and revealEntry below.
	 */
	public void expandEntries(final List<? extends IViewEntry<?>> toExpand) {
		if (fViewer != null) {
			new OutlineModelViewerRunnable(fViewer) {
				@Override
				protected void doRun() {
					fViewer.setExpandedElements(toExpand.toArray());
				}
			}.syncExec();
		}
	}

	public <T> void setEntryExpandState(final IViewEntry<T> entry, final boolean expanded) {
		if (fViewer != null) {
			new OutlineModelViewerRunnable(fViewer) {
				@Override
				protected void doRun() {
					fViewer.setExpandedState(entry, expanded);
				}
			}.syncExec();
		}
	}

	public <T> void revealEntry(final IViewEntry<T> toReveal) {
		if (fViewer != null) {
			new OutlineModelViewerRunnable(fViewer) {
				@Override
				protected void doRun() {
					fViewer.reveal(toReveal);
				}
			}.syncExec();
		}
	}

	public IExpansionHull getExpansionHull(final IViewEntry<?> rootEntry) {
		// Same result-holder pattern as getSelectedEntries; the viewer's list is wrapped in an
		// ExpansionHull.
		final List<OutlineModelViewer.ExpansionHullEntry>[] result = new List[1];
		if (fViewer != null) {
			new OutlineModelViewerRunnable(fViewer) {
				@Override
				protected void doRun() {
					result[0] = fViewer.getExpansionHull(rootEntry);
				}
			}.syncExec();
		}
		return result[0] != null ? new ExpansionHull(result[0]) : EMPTY_EXPANSION_HULL;
	}

	/**
	 * The given hull is cast to this class's ExpansionHull, so hulls must come from
	 * getExpansionHull.
	 */
	public void setExpansionHull(final IViewEntry<?> rootEntry, final IExpansionHull expansionHull) {
		final List<OutlineModelViewer.ExpansionHullEntry>[] result = new List[1];
		if (fViewer != null) {
			new OutlineModelViewerRunnable(fViewer) {
				@Override
				protected void doRun() {
					result[0] = fViewer.setExpansionHull(rootEntry, ((ExpansionHull) expansionHull).fExpansionHull);
				}
			}.syncExec();
		}
	}

	/**
	 * An entry passes if its element is a dirty PlanItem, or if every registered filter selects
	 * it; with no filters, every entry passes. One rejecting filter is enough to fail.
	 */
	boolean calculateFilterState(OutlineEntry<?> entry, IViewModelReader readAccessor) {

		Object element = entry.getElement();
		if (element instanceof PlanItem) {
			PlanItem planItem = (PlanItem) element;
			if (planItem.isDirty()) {
				// Make sure we don't filter stuff that the user is editing
				return true;
			}
		}
		for (IViewEntryFilter filter : fFilters) {
			if (!filter.select(entry, readAccessor)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Lets every entry in the current tree begin a new update cycle; the assertion holds because
	 * only the outermost update reaches here.
	 */
	private void doStartUpdate() {
		if (fRootEntry != null) {
			fRootEntry.accept(new StartUpdateVisitor(), false);
		}
		Assert.isTrue(fEndUpdateRunnables == null);
		fEndUpdateRunnables = new ArrayList<IViewModelFunction>();
	}

	/**
	 * Ordering is fixed: before-filter callbacks, filtering of the Content children, pending
	 * sorts, after-filter callbacks, then collection of per-entry viewer changes. Sorting
	 * therefore sees final visibility, and the after-filter callbacks see sorted children.
	 */
	private List<IViewModelFunction> doEndUpdate(IViewModelUpdater updateAccessor) {
		List<IViewModelFunction> viewerUpdates = new ArrayList<IViewModelFunction>();
		if (fRootEntry != null) {
			runPostUpdateRunnables(updateAccessor, true);
			// UGLY Should filter only the selected domain.
			// We filter and fade out only entries under the content domain, such
			// that root and connection entries don't get in the way.
			for (IViewEntry<?> child : fDomainRootEntries.get(Domain.Content).getChildren()) {
				filterRecursive((OutlineEntry<?>) child, updateAccessor);
			}
			executePendingSortRequests(fDomainRootEntries.get(Domain.Content), updateAccessor);
			runPostUpdateRunnables(updateAccessor, false);
			if (fViewer != null) {
				// Changes are collected only when a viewer will consume them.
				fRootEntry.accept(new CollectUpdatesVisitor(fViewer, viewerUpdates), true);
			}
		} else if (fViewer != null) {
			viewerUpdates.add(new IViewModelFunction() {
				public void run() {
					new RefreshRunnable(fViewer, this).run();
				}
			});
		}
		Assert.isNotNull(fEndUpdateRunnables);
		if (fViewer != null) {
			// executeAfterUpdate functions come after the entry changes, so they act on an
			// up-to-date viewer; without a viewer they are discarded.
			viewerUpdates.addAll(fEndUpdateRunnables);
		}
		fEndUpdateRunnables = null;
		return viewerUpdates;
	}

	/**
	 * Each callback runs through SafeRunnable, so an exception is logged and the remaining
	 * callbacks still run.
	 */
	private void runPostUpdateRunnables(final IViewModelUpdater updateAccessor, boolean isBeforeFiltering) {
		for (Object runnable : getPostUpdateRunnables(isBeforeFiltering).getListeners()) {
			final Object finalRunnable = runnable;
			SafeRunnable.run(new ISafeRunnable() {
				@SuppressWarnings("unchecked")
				public void run() throws Exception {
					((IViewModelUpdateFunction<Void, RuntimeException>) finalRunnable).run(updateAccessor);
				}

				public void handleException(Throwable exception) {
					PlanningUIPlugin.log(exception);
				}
			});
		}
	}

	private ListenerList getPostUpdateRunnables(boolean beforeFiltering) {
		return beforeFiltering ? fPostUpdateBeforeFilterRunnables : fPostUpdateAfterFilterRunnables;
	}

	/**
	 * Post-order pass that decides visibility and returns true when the entry ends up filtered.
	 * RowElement entries take the row rules in filterRow. Any other entry stays visible if it
	 * passes calculateFilterState or still has a visible descendant.
	 */
	private boolean filterRecursive(OutlineEntry<?> entry, IViewModelUpdater updateAccessor) {
		if (entry.getElement() instanceof RowElement) {
			return filterRow(entry, updateAccessor, (RowElement) entry.getElement());
		} else {

			boolean hasUnfilteredChildren = false;
			for (IViewEntry<?> child : entry.getChildren()) {
				// Uses |= instead of a short-circuit test so every child is visited and gets its
				// own visibility updated.
				hasUnfilteredChildren |= !filterRecursive((OutlineEntry<?>) child, updateAccessor);
			}

			boolean isFiltered = !calculateFilterState(entry, updateAccessor);
			// Example: an entry that fails the filters but has one passing child stays shown, gets
			// UnfilteredChildrenTag and returns false; if no child passes, it is hidden and
			// returns true.
			if (isFiltered && !hasUnfilteredChildren && entry.isVisible()) {
				entry.hide(updateAccessor);
			} else if ((!isFiltered || hasUnfilteredChildren) && !entry.isVisible()) {
				entry.show(updateAccessor);
			}

			// The tag marks entries that are shown only because of their descendants; it is set or
			// cleared only when its state actually changes.
			if (isFiltered && hasUnfilteredChildren) {
				if (!entry.hasTag(UnfilteredChildrenTag.INSTANCE)) {
					updateAccessor.setTag(entry, UnfilteredChildrenTag.INSTANCE);
				}
			} else {
				if (entry.hasTag(UnfilteredChildrenTag.INSTANCE)) {
					updateAccessor.clearTag(entry, UnfilteredChildrenTag.INSTANCE);
				}
			}

			if (isFiltered && !hasUnfilteredChildren) {
				return true;
			} else {
				return false;
			}
		}

	}

	/**
	 * Filters "filled" rows if there are no more filled rows in the column.
	 * Filters all rows if there are no more filled rows in the category.
	 */
	private boolean filterRow(OutlineEntry<?> entry, IViewModelUpdater updateAccessor, RowElement rowElement) {
		boolean show;
		if (rowElement.isHeader()) {
			// headers must be removed if category is empty
			show = hasUnfilteredSiblings(entry, updateAccessor);
		} else {
			// Filled rows must be removed if column is empty
			show = hasUnfilteredChildren(entry.getChildren(), updateAccessor);
		}
		if (show) {
			if (!entry.isVisible()) {
				entry.show(updateAccessor);
			}
		} else {
			if (entry.isVisible()) {
				entry.hide(updateAccessor);
			}
		}
		// Returns true when the row was hidden, the same convention as filterRecursive, so callers
		// count a hidden row as filtered.
		return !show;
	}

	/**
	 * Scans the other rows under the header's parent and stops at the first one whose columns
	 * still hold a visible item. Because it goes through hasUnfilteredChildren, it also applies
	 * filterRecursive to those rows' items.
	 */
	private boolean hasUnfilteredSiblings(OutlineEntry<?> header, IViewModelUpdater updateAccessor) {
		List<IViewEntry<?>> rows = ((OutlineEntry<?>) header.getParent()).getChildren();
		for (IViewEntry<?> row : rows) {
			if (row == header) continue;
			if (hasUnfilteredChildren(((OutlineEntry<?>) row).getChildren(), updateAccessor)) return true;
		}
		return false;
	}

	/**
	 * Walks each column's children with filterRecursive, using |= so that all of them are visited;
	 * with no columns or no children, the result is false and the row gets hidden.
	 */
	private boolean hasUnfilteredChildren(List<IViewEntry<?>> columns, IViewModelUpdater updateAccessor) {
		boolean hasUnfilteredChildren = false;
		for (IViewEntry<?> column : columns) {
			List<IViewEntry<?>> children = ((OutlineEntry<?>) column).getChildren();
			for (IViewEntry<?> child : children) {
				hasUnfilteredChildren |= !filterRecursive((OutlineEntry<?>) child, updateAccessor);
			}
		}
		return hasUnfilteredChildren;
	}

	/**
	 * Post-order, so children are sorted before their parent sorts them.
	 */
	private void executePendingSortRequests(OutlineEntry<?> entry, IViewModelUpdater updateAccessor) {
		for (IViewEntry<?> child : entry.getChildren()) {
			executePendingSortRequests((OutlineEntry<?>) child, updateAccessor);
		}
		entry.doPendingSort(updateAccessor);
	}

	/**
	 * Passes each entry's doStartUpdate result back to the traversal.
	 */
	private static class StartUpdateVisitor implements IViewEntryVisitor {

		public boolean visit(IViewEntry<? extends Object> entry) {
			return ((OutlineEntry<?>) entry).doStartUpdate();
		}
	}

	/**
	 * Each entry appends its pending viewer changes to the shared list, which doEndUpdate returns
	 * to updateModel.
	 */
	private static class CollectUpdatesVisitor implements IViewEntryVisitor {

		private final List<IViewModelFunction> fViewerUpdates;
		private final OutlineModelViewer fViewer;

		public CollectUpdatesVisitor(OutlineModelViewer viewer, List<IViewModelFunction> viewerUpdates) {
			fViewer = viewer;
			fViewerUpdates = viewerUpdates;
		}

		public boolean visit(IViewEntry<? extends Object> entry) {
			return ((OutlineEntry<?>) entry).collectUpdates(fViewer, fViewerUpdates);
		}
	}

	/**
	 * Marks every entry under the Content domain for a forced sort; the sort itself happens in
	 * executePendingSortRequests at the end of the outermost update. Does nothing while there is
	 * no tree.
	 */
	protected void resort() {
		updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
			public Void run(final IViewModelUpdater modifier) {
				if (fRootEntry != null) {
					fDomainRootEntries.get(Domain.Content).accept(new IViewEntryVisitor() {
						public boolean visit(IViewEntry<? extends Object> entry) {
							((OutlineEntry<?>) entry).requestSortChildren(modifier, true);
							return true;
						}
					}, false);
				}
				return null;
			}
		});
	}

	/**
	 * The function is empty on purpose: running any update makes doEndUpdate re-filter the Content
	 * domain, so this is enough to apply the changed filters.
	 */
	protected void refilter() {
		updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
			public Void run(final IViewModelUpdater modifier) {
				return null;
			}
		});
	}

	/**
	 * Copies the identity set into a new list; an element with no entries gives an empty list.
	 */
	private <T> List<IViewEntry<T>> doGetElementEntries(T element) {
		Set<OutlineEntry<?>> entries = fReverseItemMap.get(element);
		if (entries == null) return Collections.<IViewEntry<T>> emptyList();
		List<IViewEntry<T>> result = new ArrayList<IViewEntry<T>>(entries.size());
		for (OutlineEntry<?> entry : entries) {
			result.add((IViewEntry<T>) entry);
		}
		return result;
	}

	/**
	 * The Root entry is created first so that Content and Connection can be added under it; the
	 * assertion relies on refresh having disposed and cleared the old root.
	 */
	private void createRootEntries(IViewModelUpdater updateAccessor) {
		Assert.isTrue(fRootEntry == null);
		fDomainRootEntries.clear();

		fRootEntry = createRootEntry(Domain.Root, updateAccessor);
		createRootEntry(Domain.Content, updateAccessor);
		createRootEntry(Domain.Connection, updateAccessor);
	}

	private OutlineEntry<Domain> createRootEntry(Domain domain, IViewModelUpdater updateAccessor) {
		// For the Root domain, fRootEntry is still null here, so that entry gets no parent and is
		// not added anywhere.
		OutlineEntry<Domain> domainRootEntry = new OutlineEntry<Domain>(domain, fRootEntry, OutlineModel.this, true);
		fDomainRootEntries.put(domain, domainRootEntry);
		registerEntry(domainRootEntry, updateAccessor);
		if (fRootEntry != null) {
			fRootEntry.add(domainRootEntry, updateAccessor);
		}
		return domainRootEntry;
	}

	/**
	 * With the Root domain, the first path element picks the domain: a path of Content, a, b adds
	 * under the Content root with the path a, b.
	 */
	private <T> OutlineEntry<T> doAddEntry(Domain domain, Object[] path, T newElement, IViewModelUpdater updateAccessor) {
		if (Domain.Root == domain) {
			Assert.isLegal(path.length >= 1 && path[0] instanceof Domain);
			domain = (Domain) path[0];
			Object[] newPath = new Object[path.length - 1];
			System.arraycopy(path, 1, newPath, 0, path.length - 1);
			path = newPath;
		}
		return doAddEntryToDomain(domain, path, newElement, updateAccessor);
	}

	private <T> OutlineEntry<T> doAddEntryToDomain(Domain domain, Object[] path, T newElement, IViewModelUpdater updateAccessor) {
		// Throws IllegalStateException when the domain has no root entry, as happens after a
		// refresh that built no tree.
		OutlineEntry<?> parent = fDomainRootEntries.get(domain);
		if (parent == null) {
			throw new IllegalStateException();
		}

		// Reuses an equal child at each path level or creates one, and reports each level with
		// added(false).
		for (Object currentElement : path) {
			OutlineEntry<?> currentEntry = getExistingEntry(parent, currentElement);
			if (currentEntry == null) {
				currentEntry = createEntry(currentElement, parent, updateAccessor);
			}
			currentEntry.added(false);
			parent = currentEntry;
		}
		Assert.isNotNull(parent);
		// Adding an element that is already under the same parent reuses that entry, yet still
		// reports added(true) on it.
		OutlineEntry<T> newEntry = getExistingEntry(parent, newElement);
		if (newEntry == null) {
			newEntry = createEntry(newElement, parent, updateAccessor);
		}
		// A non-forced sort request; it is carried out at the end of the outermost update.
		parent.requestSortChildren(updateAccessor, false);
		newEntry.added(true);

		return newEntry;
	}

	/**
	 * Linear scan by equals over the parent's direct children; a null element throws
	 * NullPointerException.
	 */
	private <T> OutlineEntry<T> getExistingEntry(OutlineEntry<?> parent, T element) {
		for (IViewEntry<?> candidate : parent.getChildren()) {
			if (element.equals(candidate.getElement())) {
				@SuppressWarnings("unchecked")
				OutlineEntry<T> result = (OutlineEntry<T>) candidate;
				return result;
			}
		}
		return null;
	}

	/**
	 * Reports removed(true) on the entry and removed(false) on each ancestor up to, but not
	 * including, the first root entry, unregistering any of them whose removed call returns true.
	 */
	private void doRemoveEntry(OutlineEntry<?> entry, IViewModelUpdater updateAccessor) {
		Assert.isLegal(entry != null);
		if (entry.removed(true)) {
			unregisterEntry(entry, updateAccessor);
		}

		OutlineEntry<?> parent = (OutlineEntry<?>) entry.getParent();
		while (parent != null && !parent.isRootEntry()) {
			if (parent.removed(false)) {
				unregisterEntry(parent, updateAccessor);
			}
			parent = (OutlineEntry<?>) parent.getParent();
		}
	}

	/**
	 * Climbs from the entry to its enclosing root entry, then follows the path through children
	 * that must already exist, as the assertion checks.
	 */
	private <T> OutlineEntry<T> doReparentEntry(OutlineEntry<T> entry, Object[] path, IViewModelUpdater updateAccessor) {
		OutlineEntry<?> parent = entry;
		while (!parent.isRootEntry()) {
			parent = (OutlineEntry<?>) parent.getParent();
		}

		for (Object currentElement : path) {
			parent = getExistingEntry(parent, currentElement);
			Assert.isNotNull(parent);
		}

		return doReparentEntry(entry, parent, updateAccessor);
	}

	/**
	 * Copies the entry under the new parent and registers it, then calls added on the new entry
	 * and on each of its ancestors count times, with true only for the new entry itself. Children
	 * are reparented recursively under the copy, and the old entry is removed count times.
	 */
	private <T> OutlineEntry<T> doReparentEntry(OutlineEntry<T> entry, OutlineEntry<?> parent, IViewModelUpdater updateAccessor) {

		CopyResult<T> newEntry = entry.copy(parent);
		registerEntry(newEntry.entry, updateAccessor);
		parent.add(newEntry.entry, updateAccessor);
		for (OutlineEntry<?> candidate = newEntry.entry; candidate != null; candidate = (OutlineEntry<?>) candidate.getParent()) {
			for (int i = 0; i < newEntry.count; ++i) {
				candidate.added(newEntry.entry == candidate);
			}
		}

		// Iterates over a snapshot because reparenting and removal change the old entry's
		// children.
		List<IViewEntry<?>> children = new ArrayList<IViewEntry<?>>(entry.getChildren());
		for (IViewEntry<?> child : children) {
			doReparentEntry((OutlineEntry<?>) child, newEntry.entry, updateAccessor);
		}

		// Mirrors the added calls: with count 2, each ancestor got two added calls above and the
		// old entry gets two removals here.
		for (int i = 0; i < newEntry.count; ++i) {
			doRemoveEntry(entry, updateAccessor);
		}

		return newEntry.entry;
	}

	/**
	 * Registers the new entry in the reverse map before adding it to its parent.
	 */
	private <T> OutlineEntry<T> createEntry(T element, OutlineEntry<?> parent, IViewModelUpdater updateAccessor) {
		OutlineEntry<T> childEntry = new OutlineEntry<T>(element, parent, this, false);
		registerEntry(childEntry, updateAccessor);
		if (parent != null) {
			parent.add(childEntry, updateAccessor);
		}
		return childEntry;
	}

	/**
	 * Creates the identity set on first use, so two distinct entries for equal elements are both
	 * kept.
	 */
	private void registerEntry(OutlineEntry<?> entry, IViewModelUpdater updateAccessor) {
		Object key = entry.getElement();
		Set<OutlineEntry<?>> entrySet = fReverseItemMap.get(key);
		if (entrySet == null) {
			entrySet = new IdentityHashSet<OutlineEntry<?>>();
			fReverseItemMap.put(key, entrySet);
		}
		entrySet.add(entry);
	}

	/**
	 * Removes just this entry while others remain, or drops the whole key when the set has one
	 * member; an unknown element fails the assertion.
	 */
	private void unregisterEntry(OutlineEntry<?> entry, IViewModelUpdater updateAccessor) {
		Object key = entry.getElement();
		Set<OutlineEntry<?>> entrySet = fReverseItemMap.get(key);
		Assert.isNotNull(entrySet);
		if (entrySet.size() > 1) {
			entrySet.remove(entry);
		} else {
			fReverseItemMap.remove(key);
		}
	}

	/**
	 * Resolves each element through the visible-only navigator under the read lock, keeping the
	 * input order.
	 */
	public <T> List<IViewEntry<T>> getPrimaryEntries(final Collection<T> elements) {
		return readModel(new IViewModelReadFunction<List<IViewEntry<T>>, RuntimeException>() {
			public List<IViewEntry<T>> run(IViewModelReader readAccessor) throws RuntimeException {
				List<IViewEntry<T>> result = new ArrayList<IViewEntry<T>>(elements.size());
				for (T toSelect : elements) {
					result.add(readAccessor.getEntryNavigator(true).findPrimaryEntry(toSelect));
				}
				return result;
			}
		});
	}

	public void createEntryInModel(IMappable element, IViewEntry<?> parent, IViewModelUpdater updateAccessor) {
	}

	private void aquireReadLock() {
		fModelLock.acquire();
	}

	private void releaseReadLock() {
		fModelLock.release();
	}

	private void aquireWriteLock() {
		fModelLock.acquire();
	}

	private void releaseWriteLock() {
		fModelLock.release();
	}

	protected ModelReadAccessor createReadAccessor() {
		return new ModelReadAccessor();
	}

	protected ModelUpdateAccessor createUpdateAccessor() {
		return new ModelUpdateAccessor();
	}

	/**
	 * Base of the accessors handed to model code. Access is granted on creation and revoked when
	 * the owning readModel or updateModel call finishes.
	 */
	protected abstract class LimitedModelAccessor {
		private boolean fIsAccessGranted = true;

		public final void revokeAccess() {
			this.fIsAccessGranted = false;
		}

		protected final void checkAccess() {
			if (!fIsAccessGranted) throw new IllegalStateException("The model access has been revoked");
		}

		protected final void checkAccess(IViewEntry<?> entry) {
			checkAccess();
			// Also rejects entries that belong to another OutlineModel.
			if (OutlineModel.this != entry.getModel()) throw new IllegalArgumentException("ModelAccessor can't grant access to this OutlineEntry");
		}
		
		/**
		 * Releases the lock while code runs and revokes access for that time, so the accessor
		 * cannot touch the model unlocked; access and the lock come back even if code throws.
		 */
		public <V, E extends Exception> V executeUnlocked(IUnlockedViewModelFunction<V, E> code) throws E {
			checkAccess();
			fIsAccessGranted = false;
			unlock();
			try {
				return code.run();
			} finally {
				lock();
				fIsAccessGranted = true;
			}
		}
		
		protected abstract void unlock();

		protected abstract void lock();
	}

	protected class ModelReadAccessor extends LimitedModelAccessor implements IViewModelReader {

		private EntryNavigator fVisibleEntryNavigator;
		private EntryNavigator fAllEntryNavigator;

		protected ModelReadAccessor() {
		}

		/**
		 * Caches one navigator for visible entries and one for all entries per accessor; the
		 * visible one uses fInvisibleFilter.
		 */
		public EntryNavigator getEntryNavigator(boolean navigateVisibleOnly) {
			checkAccess();
			EntryNavigator result = navigateVisibleOnly ? fVisibleEntryNavigator : fAllEntryNavigator;
			if (result == null) {
				result = new EntryNavigator(this, navigateVisibleOnly ? fInvisibleFilter : null);
				if (navigateVisibleOnly) {
					fVisibleEntryNavigator = result;
				} else {
					fAllEntryNavigator = result;
				}
			}
			return result;
		}

		public EntryNavigator getFilterEntryNavigator(IViewModelNavigator.IViewModelNavigatorFilter filter) {
			checkAccess();
			return new EntryNavigator(this, filter);
		}

		public final OutlineModel getModel() {
			checkAccess();
			return OutlineModel.this;
		}

		/**
		 * Without a start entry, traversal begins at the Content domain root, and does nothing
		 * while no tree exists.
		 */
		public final void accept(IViewEntryVisitor visitor, IViewEntry<?> startEntry) {
			if (startEntry != null) {
				checkAccess(startEntry);
				((OutlineEntry<?>) startEntry).accept(visitor, false);
			} else {
				checkAccess();
				if (fRootEntry != null) {
					fDomainRootEntries.get(Domain.Content).accept(visitor, false);
				}
			}
		}

		/**
		 * A null domain means Content; null is returned while the domain roots do not exist.
		 */
		public final OutlineEntry<?> getRootEntry(Domain domain) {
			checkAccess();
			if (domain == null) {
				domain = Domain.Content;
			}
			return fDomainRootEntries.get(domain);
		}

		public IEntryColumn getRootColumn() {
			return null;
		}

		/**
		 * Uses the reverse map's equals-based lookup, so an equal but distinct element also
		 * counts.
		 */
		public final boolean containsElement(Object element) {
			checkAccess();
			return fReverseItemMap.containsKey(element);
		}

		public final <T> List<IViewEntry<T>> getElementEntries(T element) {
			checkAccess();
			return doGetElementEntries(element);
		}

		public <T> IViewEntry<T> getElementEntry(Domain domain, Object[] path, T element) {
			checkAccess();
			throw new UnsupportedOperationException();
		}

		public final List<IViewEntry<?>> getChildren(IViewEntry<?> entry) {
			checkAccess(entry);
			return ((OutlineEntry<?>) entry).getChildren();
		}

		public final IViewEntry<?> getParent(IViewEntry<?> entry) {
			checkAccess(entry);
			return ((OutlineEntry<?>) entry).getParent();
		}

		@Override
		protected void unlock() {
			releaseReadLock();
		}

		@Override
		protected void lock() {
			aquireReadLock();
		}
	}

	public class ModelUpdateAccessor extends ModelReadAccessor implements IViewModelUpdater {

		protected ModelUpdateAccessor() {
		}

		/**
		 * A null domain means Content; the path elements become intermediate entries, created as
		 * needed.
		 */
		public <T> OutlineEntry<T> addEntry(Domain domain, Object[] path, T element) {
			checkAccess();
			if (domain == null) {
				domain = Domain.Content;
			}
			return doAddEntry(domain, path, element, this);
		}

		public boolean removeElement(Domain domain, Object[] path, Object element) {
			throw new UnsupportedOperationException();
		}

		public <T> OutlineEntry<T> reparentEntry(IViewEntry<T> entry, Object[] path) {
			checkAccess();
			return doReparentEntry((OutlineEntry<T>) entry, path, this);
		}

		public void update(IViewEntry<?> entry, String[] properties) {
			checkAccess(entry);
			((OutlineEntry<?>) entry).update(properties, this);
		}

		public void setTag(IViewEntry<?> entry, IViewEntryTag<?> tag) {
			checkAccess(entry);
			((OutlineEntry<?>) entry).setTag(tag);
		}

		public void clearTag(IViewEntry<?> entry, IViewEntryTag<?> tag) {
			checkAccess(entry);
			((OutlineEntry<?>) entry).clearTag(tag);
		}

		public void move(IViewEntry<?> entry, int index) {
			checkAccess(entry);
			// The entry is moved within its parent's children by the parent, so root entries,
			// which may have none, are rejected.
			if (entry.isRootEntry()) throw new IllegalArgumentException("Can't move root item");
			((OutlineEntry<?>) ((OutlineEntry<?>) entry).getParent()).move((OutlineEntry<?>) entry, index, this);
		}

		public void requestChildrenSort(IViewEntry<?> entry, boolean forceResort) {
			checkAccess(entry);
			((OutlineEntry<?>) entry).requestSortChildren(this, forceResort);
		}

		public final void removeEntry(IViewEntry<?> entry) {
			checkAccess(entry);
			doRemoveEntry((OutlineEntry<?>) entry, this);
		}

		public boolean isModified(IViewEntry<?> entry) {
			return ((OutlineEntry<?>) entry).hasUpdates();
		}

		@Override
		protected void unlock() {
			releaseWriteLock();
		}

		@Override
		protected void lock() {
			aquireWriteLock();
		}

		/**
		 * Valid only inside an update; the function runs on the UI thread after this update's
		 * entry changes reach the viewer.
		 */
		public void executeAfterUpdate(IViewModelFunction code) {
			checkAccess();
			Assert.isNotNull(fEndUpdateRunnables);
			fEndUpdateRunnables.add(code);
		}

		public void acceptModified(IViewEntryVisitor visitor, IViewEntry<?> startEntry) {
			/* UGLY Let's do the simple thing first. */
			accept(visitor, startEntry);
		}

	}

	/**
	 * Despite its name, it selects the entries that are visible, so the navigators using it skip
	 * hidden ones.
	 */
	private static final IViewModelNavigator.IViewModelNavigatorFilter fInvisibleFilter = new IViewModelNavigator.IViewModelNavigatorFilter() {
		public boolean select(IViewEntry<?> entry) {
			return entry.isVisible();
		}
	};

	/**
	 * A set that compares by identity, backed by an IdentityHashMap with a dummy value; add
	 * returns true only for a new member, and remove returns true only when one was present.
	 */
	private static final class IdentityHashSet<E> extends AbstractSet<E> implements Set<E> {
		private static final Object DUMMY = new Object();
		private transient IdentityHashMap<E, Object> fMap;


		public IdentityHashSet() {
			this.fMap = new IdentityHashMap<E, Object>();
		}

		public Iterator<E> iterator() {
			return fMap.keySet().iterator();
		}

		public int size() {
			return fMap.size();
		}

		public boolean isEmpty() {
			return fMap.isEmpty();
		}

		public boolean contains(Object o) {
			return fMap.containsKey(o);
		}

		public boolean add(E o) {
			if (fMap.put(o, DUMMY) == null) {
				return true;
			} else {
				return false;
			}
		}

		public boolean remove(Object o) {
			if (fMap.remove(o) == DUMMY) {
				return true;
			} else {
				return false;
			}
		}

		public void clear() {
			fMap.clear();
		}
	}

	/**
	 * Connects the viewer's selection to the model's own listeners. It listens on the current
	 * viewer and re-fires its changes with this object as the source, carrying only OutlineEntry
	 * items.
	 */
	private class ModelSelectionManager implements ISelectionProvider, ISelectionChangedListener {

		private final ListenerList fSelectionListeners = new ListenerList();

		/**
		 * Moves this listener from the old viewer to the new one; either viewer may be null.
		 */
		public void viewerChanges(OutlineModelViewer oldViewer, OutlineModelViewer newViewer) {
			if (oldViewer != null) {
				oldViewer.removeSelectionChangedListener(this);
			}
			if (newViewer != null) {
				newViewer.addSelectionChangedListener(this);
			}
		}

		public void addSelectionChangedListener(ISelectionChangedListener listener) {
			fSelectionListeners.add(listener);
		}

		public void removeSelectionChangedListener(ISelectionChangedListener listener) {
			fSelectionListeners.remove(listener);
		}

		public ISelection getSelection() {
			return convertToSelection(getSelectedEntries());
		}

		public void setSelection(ISelection selection) {
			setSelectedEntries(convertToEntryList(selection));
		}

		/**
		 * Builds the converted event only when someone is listening; each listener runs through
		 * SafeRunnable, so one failing listener is logged and does not stop the rest.
		 */
		public void selectionChanged(final SelectionChangedEvent viewerEvent) {
			Object[] listeners = fSelectionListeners.getListeners();
			if (listeners.length > 0) {
				ISelection newSelection = new StructuredSelection(convertToEntryList(viewerEvent.getSelection()));
				final SelectionChangedEvent modelEvent = new SelectionChangedEvent(this, newSelection);
				for (Object listener : listeners) {
					final Object finalListener = listener;
					SafeRunnable.run(new ISafeRunnable() {
						public void run() throws Exception {
							((ISelectionChangedListener) finalListener).selectionChanged(modelEvent);
						}

						public void handleException(Throwable exception) {
							PlanningUIPlugin.log(exception);
						}
					});
				}
			}
		}

		private IStructuredSelection convertToSelection(List<IViewEntry<?>> entries) {
			return new StructuredSelection(entries.toArray());
		}

		/**
		 * Keeps only the OutlineEntry objects of a structured selection; any other selection type
		 * gives an empty list.
		 */
		private List<OutlineEntry<?>> convertToEntryList(ISelection selection) {
			ArrayList<OutlineEntry<?>> result = new ArrayList<OutlineEntry<?>>();
			if (selection instanceof IStructuredSelection) {
				Object[] selectedObjects = ((IStructuredSelection) selection).toArray();
				result.ensureCapacity(selectedObjects.length);
				for (Object object : selectedObjects) {
					if (object instanceof OutlineEntry<?>) {
						result.add(((OutlineEntry<?>) object));
					}
				}
			}
			return result;
		}
	}
}
