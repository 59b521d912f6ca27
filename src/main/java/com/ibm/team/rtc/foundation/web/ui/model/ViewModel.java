/*
 * Keeps a tree of view entries, built by a model transformer, filtered, sorted, linked and in step
 * with a viewer. Every change goes through updateModel, whose outermost call opens per-update
 * tracking and, on exit, filters the content tree, runs queued sorts, fills column tags,
 * reconciles link entries and applies the collected viewer changes in one batch. Reads share one
 * ReadAccessor; each update gets a fresh UpdateAccessor that is revoked afterwards. A root entry
 * holds the Content and Connection domain roots. Selection listeners hear once per outermost
 * selection change, and only if the selected set differs.
 */
package com.ibm.team.rtc.foundation.web.ui.model;

import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.essentials.IActionContributor;
import com.ibm.team.rtc.foundation.api.ui.essentials.ICreateHandler;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationHandlerProvider;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy;
import com.ibm.team.rtc.foundation.api.ui.essentials.IMoveHandler;
import com.ibm.team.rtc.foundation.api.ui.internal.util.CompositeCreateHandler;
import com.ibm.team.rtc.foundation.api.ui.internal.util.CompositeMoveHandler;
import com.ibm.team.rtc.foundation.api.ui.model.ColumnTag;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IExpansionHull;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IUnlockedViewModelFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryComparator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryFilter;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntrySorter;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryTag;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryVisitor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelLinkProvider;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.api.ui.model.LinkElement;
import com.ibm.team.rtc.foundation.api.ui.tags.UnfilteredChildrenTag;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.util.DefaultVisibilityAdjuster;
import com.ibm.team.rtc.foundation.web.ui.util.IVisibilityAdjuster;
import com.ibm.team.rtc.foundation.web.ui.util.ListenerList;

import java.util.ArrayList;
import java.util.List;

public class ViewModel extends DojoObject implements IViewModel {
	// Used for marking entries that have no list of columns
	private static final ColumnTag COLUMNS_NONE = new ColumnTag(null, null);

    /**
     * Receives the batched changes at the end of each outermost update, as well as the selection,
     * expansion and reveal calls.
     */
    private IViewModelViewer fViewer;

    /**
     * Passed to the transformer and to every comparator whenever it changes.
     */
    private Object fInput;
    private IViewModelTransformer fModelTransformer;

    /**
     * Content filters: an entry rejected by any of them is hidden and its identifier recorded, so
     * isFiltered reports it.
     */
    private IViewEntryFilter[] fFilters = new IViewEntryFilter[0];
    /**
     * View filters also hide rejected entries, but they do not mark them as filtered for
     * isFiltered.
     */
    private IViewEntryFilter[] fViewFilters = new IViewEntryFilter[0];
    /**
     * When non-empty, a visible child forces its parent visible only if at least one of these
     * selects the child; when empty, every visible child does.
     */
    private IViewEntryFilter[] fParentVisibilityFilters = new IViewEntryFilter[0];
    /**
     * Kept in descending priority order, which is the order sort consults them in.
     */
    private IViewEntryComparator[] fComparators = new IViewEntryComparator[] {};
    
    // Modification System
    private ModificationPolicy fModificationPolicy = new ModificationPolicy(this);
    /**
     * Cached handlers, built lazily and reset to null whenever the transformer, a comparator or a
     * filter changes.
     */
    private IMoveHandler fMoveHandler;
    private ICreateHandler fCreateHandler;
    
    /**
     * Selection, keyed and valued by the entry itself.
     */
    private TypedJSMap<IViewEntry<?>, IViewEntry<?>> fSelectedEntries = new TypedJSMap<IViewEntry<?>, IViewEntry<?>>();
    
    /**
     * Top of the tree. It is null before the first refresh that has both a transformer and an
     * input, and doEndUpdate treats that as an empty model.
     */
    private ViewEntry<Domain> fRootEntry;
    /**
     * Maps each Domain, including Root, to its root entry.
     */
    private TypedJSMap<Domain, ViewEntry<Domain>> fDomainRootEntries = new TypedJSMap<Domain, ViewEntry<Domain>>();
    /**
     * Maps a content element to the link entries that name it as source or target.
     */
    @SuppressWarnings("unchecked")
    private TypedJSMap<IMappable, ViewEntry<LinkElement>[]> fLinksMap;
    /**
     * The LinkEntry objects drawn for each link entry of the Connection domain.
     */
    private TypedJSMap<ViewEntry<LinkElement>, LinkEntry[]> fLinksEntries;
    private EntryColumn fRootColumn;
    /**
     * Number of registered entries; registerEntryModification compares against it to decide when
     * to stop tracking.
     */
    private int fTotalEntryCount = 0;

    /**
     * Maps an element to all entries showing it, since one element may appear at several places in
     * the tree.
     */
    @SuppressWarnings("unchecked")
    private TypedJSMap<IMappable, ViewEntry<?>[]> fReverseItemMap;
    
    private int fGenerationCounter = 0;
    /**
     * Depth of nested updateModel calls; start and end processing happen only at depth 1.
     */
    private int fNestedUpdates;
    /**
     * This field, fModifiedEntries and fSortRequestEntries are non-null only during an outermost
     * update. fModifiedEntries is also set to null once too many entries change.
     */
    private List<IViewModelFunction> fEndUpdateRunnables;
    @SuppressWarnings("unchecked")
    private TypedJSMap<ViewEntry<?>, ViewEntry<?>> fModifiedEntries;
    private int fModifiedEntryCount = 0;
    @SuppressWarnings("unchecked")
    private TypedJSMap<ViewEntry<?>, ViewEntry<?>> fSortRequestEntries;
    
    /**
     * Depth of nested selection changes; fInitialSelectedEntries holds the selection snapshot
     * taken at the outermost start.
     */
    private int fNestedSelectionChanges = 0;
    private TypedJSMap<IViewEntry<?>, IViewEntry<?>> fInitialSelectedEntries = new TypedJSMap<IViewEntry<?>, IViewEntry<?>>();
    private ListenerList<ISelectionChangeListener> fSelectionListeners = new ListenerList<ISelectionChangeListener>();
    @SuppressWarnings("rawtypes")
    private ListenerList<IViewModelUpdateFunction<Void, ? extends RuntimeException>> fPostUpdateBeforeFilterRunnables = new ListenerList<IViewModelUpdateFunction<Void, ? extends RuntimeException>>();
    @SuppressWarnings("rawtypes")
    private ListenerList<IViewModelUpdateFunction<Void, ? extends RuntimeException>> fPostUpdateAfterFilterRunnables = new ListenerList<IViewModelUpdateFunction<Void, ? extends RuntimeException>>();
        
    private ReadAccessor fReadAccessor;
    /**
     * Number of readModel calls in progress, nested ones included.
     */
    private int fReadersCount = 0;

    private boolean fDelayedChildrenLoading;
    
    /**
     * Identifiers of entries rejected by a content filter in the latest filter pass.
     */
    private JSMap<IViewEntry<?>> fFilteredItems = new JSMap<IViewEntry<?>>();
	private IVisibilityAdjuster fVisibilityAdjuster = new DefaultVisibilityAdjuster();
    
    public ViewModel() {
        fReadAccessor = new ReadAccessor(this);
    }

    /**
     * Hands the viewer this model and rebuilds the tree, so the viewer is filled from a fresh
     * refresh. The argument must not be null, because setInput is called on it immediately.
     */
    public void setViewer(IViewModelViewer newViewer) {
        fViewer = newViewer;
        fViewer.setInput(this);
        refresh();
    }

    public IViewModelViewer getViewer() {
        return fViewer;
    }

    public IVisibilityAdjuster getVisibilityAdjuster() {
		return fVisibilityAdjuster;
	}

	public void setVisibilityAdjuster(IVisibilityAdjuster visibilityAdjuster) {
		fVisibilityAdjuster = visibilityAdjuster;
	}

	/**
	 * Tears down the old tree inside its own update before storing the new input. Since fRootEntry
	 * is then null, that update's end queues a plain viewer refresh when a viewer is set. The
	 * transformer and every comparator are told of the new input before refresh rebuilds the tree
	 * from it.
	 */
	public void setInput(final Object input) {
    	updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
			public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
		        if(fRootEntry!=null) { fRootEntry.dispose(); fRootEntry = null; }
		        fRootColumn = null;
		        fReverseItemMap = new TypedJSMap<IMappable, ViewEntry<?>[]>();
		        fTotalEntryCount = 0;
		        return null;
    		}
    	});
    	
        // The input is stored only after the teardown update, so nothing in that update sees the
        // new input.
        fInput = input;
        if(fModelTransformer!=null) { fModelTransformer.inputChanged(this, input); }
        for(IViewEntryComparator comparator : fComparators) { comparator.inputChanged(this, input); }
    
        refresh();
    }

    public Object getInput() {
        return fInput;
    }

    /**
     * The old transformer is detached with a null model and input before being replaced. Both
     * cached modification handlers are dropped because the transformer may itself provide them.
     * The rebuilt tree comes from the new transformer's refreshModel.
     */
    public void setModelTransformer(IViewModelTransformer transformer) {
        if(fModelTransformer!=null) { fModelTransformer.inputChanged(null, null); }
        fModelTransformer = transformer;
        fMoveHandler = null;
        fCreateHandler = null;
        if(fModelTransformer!=null) { fModelTransformer.inputChanged(this, getInput()); }
        refresh();
    }

    public IViewModelTransformer getModelTransformer() {
        return fModelTransformer;
    }

    public IModificationPolicy getModificationPolicy() {
        return fModificationPolicy;
    }

    public void setSorter(IViewEntrySorter sorter) {
        assert false : "deprecated - not implemented";
    }

    public IViewEntrySorter getSorter() {
        assert false : "deprecated - not implemented";
        return null;
    }

    public void setDelayedChildrenLoadingMode(boolean enableDelayedChildrenLoading) {
        fDelayedChildrenLoading = enableDelayedChildrenLoading;
    }
    
    public boolean isDelayedChildrenLoadingEnabled() {
        return fDelayedChildrenLoading;
    }
    
    /**
     * Adding a comparator that is already present does nothing. Otherwise the list is kept in
     * descending priority: the comparison returns -(left - right), so for priorities 5 and 10 it
     * yields 5 and the priority-10 comparator comes first. Cached handlers are dropped, the
     * comparator is bound to this model's input, and every entry is marked for a forced resort
     * that is carried out when the surrounding update ends.
     */
    public void addComparator(final IViewEntryComparator comparator) {
    	final IViewModel viewModel = this;
        updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
            public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
                if(JSArrays.indexOf(fComparators, comparator) == -1) {
                    JSArrays.push(fComparators, comparator);
                    JSArrays.sort(fComparators, new JSArrays.IComparator<IViewEntryComparator>() {
                        public int compare(IViewEntryComparator left, IViewEntryComparator right) {
                            return -(left.getPriority() - right.getPriority());
                        }});
                    fMoveHandler = null;
                    fCreateHandler = null;
                    comparator.inputChanged(viewModel, getInput());
                    resort();
                }
                return null;
            }});
    }

    /**
     * Removing an absent comparator is a no-op. A removed one is detached with inputChanged(null,
     * null), and the whole tree is resorted without it.
     */
    public void removeComparator(final IViewEntryComparator comparator) {
        updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
            public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
                int comparatorIndex = JSArrays.indexOf(fComparators, comparator);
                if(comparatorIndex != -1) {
                    JSArrays.splice(fComparators, comparatorIndex, 1);
                    fMoveHandler = null;
                    fCreateHandler = null;
                    comparator.inputChanged(null, null);
                    resort();
                }
                return null;
            }});
    }

    public void addFilter(IViewEntryFilter filter) {
        doAddFilter(filter, fFilters);
    }
    
    public void addViewFilter(IViewEntryFilter filter) {
        doAddFilter(filter, fViewFilters);
    }
    
    public void addParentVisibilityFilter(IViewEntryFilter filter) {
        doAddFilter(filter, fParentVisibilityFilters);
    }
    
    /**
     * Pushes into the given array in place, so target must be one of the three filter field
     * arrays. Duplicates are ignored, but a refilter still runs. Cached handlers are reset because
     * filters can be modification handler providers.
     */
    public void doAddFilter(final IViewEntryFilter filter, IViewEntryFilter[] target) {
        if(JSArrays.indexOf(target, filter) == -1) {
            JSArrays.push(target, filter);
            fMoveHandler = null;
            fCreateHandler = null;
        }
        refilter();
    }

    /**
     * Returns a new array holding content filters followed by view filters; parent visibility
     * filters are not included.
     */
    public IViewEntryFilter[] getFilters() {
        JSArray<IViewEntryFilter> filters = new JSArray<IViewEntryFilter>();
        filters.pushArray(fFilters);
        filters.pushArray(fViewFilters);
        return (IViewEntryFilter[]) filters.toArray();
    }

    public void removeFilter(IViewEntryFilter filter) {
        doRemoveFilter(filter, fFilters);
    }

    public void removeViewFilter(IViewEntryFilter filter) {
        doRemoveFilter(filter, fViewFilters);
    }
    
    public void removeParentVisibilityFilter(IViewEntryFilter filter) {
        doRemoveFilter(filter, fParentVisibilityFilters);
    }
    
    /**
     * Mirror of doAddFilter: removes the first match if present, resets the cached handlers, and
     * always refilters.
     */
    public void doRemoveFilter(IViewEntryFilter filter, IViewEntryFilter[] target) {
        int filterIndex = JSArrays.indexOf(target, filter);
        if(filterIndex != -1) { 
            JSArrays.splice(target, filterIndex, 1);
            fMoveHandler = null;
            fCreateHandler = null;
        }
        refilter();
    }
    
    /**
     * Clears the selection first, so listeners see it emptied before the old entries are disposed.
     * Inside one update the old tree is dropped. When both a transformer and an input are set, the
     * three root entries are recreated, the transformer repopulates them, and a forced resort of
     * all entries is queued.
     */
    @Override
    public void refresh() {
    	clearSelection();
    	
        updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
            public Void run(IViewModelUpdater updateAccessor) {
            	if(fRootEntry!=null) { fRootEntry.dispose(); fRootEntry = null; }
		        fRootColumn = null;
                fReverseItemMap = new TypedJSMap<IMappable, ViewEntry<?>[]>();
		        fTotalEntryCount = 0;
                
		        // Returning here leaves fRootEntry null, the state in which doEndUpdate queues a
		        // full viewer refresh instead of per-entry changes.
		        if(fModelTransformer==null || fInput==null) { return null; }
		        
            	createRootEntries(updateAccessor);
                fModelTransformer.refreshModel(updateAccessor);
                resort();
                return null;
            }
        });
    }

    @Override
    public void refreshSortOrder() {
        resort();
    }

    /**
     * Filtering happens whenever an update ends, so this only runs an empty update.
     */
    public void refreshFilters() { 
        refilter(); 
    }
    
    /**
     * Refreshes the viewer directly, outside the update cycle; the viewer must be a GridViewer,
     * since it is cast to one.
     */
    public void viewerPreservingRefresh() {
    	((GridViewer) fViewer).refresh(null);
    }
    
    /**
     * Remembers which of the two post-update lists the code was added to, so removal targets the
     * same list.
     */
    private static class PostUpdateRunnerHandle implements IPostUpdateRunnerHandle {
    	@SuppressWarnings("rawtypes")
		public final IViewModelUpdateFunction<Void, ? extends RuntimeException> code;
		public final boolean runsBeforeFiltering;
		@SuppressWarnings("rawtypes")
		public PostUpdateRunnerHandle(IViewModelUpdateFunction<Void, ? extends RuntimeException> code, boolean runsBeforeFiltering) {
			this.code = code;
			this.runsBeforeFiltering = runsBeforeFiltering;
		}
	};
    
	/**
	 * Registers code to run with the update accessor at the end of every outermost update that has
	 * a tree. It runs before filtering when isBeforeFiltering is true, otherwise after filtering
	 * and pending sorts. Keep the returned handle to remove it later.
	 */
	@SuppressWarnings("rawtypes")
	public IPostUpdateRunnerHandle addPostUpdateRunnable(IViewModelUpdateFunction<Void,? extends RuntimeException> code, boolean isBeforeFiltering) {
		ListenerList<IViewModelUpdateFunction<Void, ? extends RuntimeException>> listenerList = getPostUpdateListenerList(isBeforeFiltering);
		
		listenerList.addListener(code);
		return new PostUpdateRunnerHandle(code, isBeforeFiltering);
    }
    
    /**
     * The handle must come from addPostUpdateRunnable, since it is cast to PostUpdateRunnerHandle.
     */
    @SuppressWarnings("rawtypes")
	public void removePostUpdateRunnable(IPostUpdateRunnerHandle handle) {
		assert handle != null;
		ListenerList<IViewModelUpdateFunction<Void, ? extends RuntimeException>> listenerList = getPostUpdateListenerList(((PostUpdateRunnerHandle)handle).runsBeforeFiltering);
		
		listenerList.removeListener(((PostUpdateRunnerHandle) handle).code);
	}

    /**
     * All readers share the single ReadAccessor. Each call grants access and raises the counter;
     * access is revoked only when the outermost read returns, so nested reads keep working. An
     * exception from code propagates after the counter is restored.
     */
    public <V, E extends Exception> V readModel(IViewModelReadFunction<V, E> code) throws E {
        fReadAccessor.grantAccess();
        ++fReadersCount;
        try {
            return code.run(fReadAccessor);
        } finally {
            --fReadersCount;
            if(fReadersCount == 0) { fReadAccessor.revokeAccess(); }
        }
    }
    
	/**
	 * Nested calls join the outermost update: doStartUpdate runs when the depth goes from 0 to 1,
	 * and doEndUpdate runs only when it returns to 0. The accessor passed to code is fresh for
	 * each call and is revoked once that call finishes. Collected viewer changes run afterwards in
	 * one beginUpdate/endUpdate batch. If code throws, doEndUpdate still runs, but the collected
	 * viewer changes are not applied.
	 */
	public <V, E extends Exception> V updateModel(IViewModelUpdateFunction<V, E> code) throws E {
	        // Cached navigators may describe the tree as it was before this update, so they are
	        // discarded.
	        fReadAccessor.clearEntryNavigators();
            List<IViewModelFunction> viewerUpdates = null;
            // Counts every update call, nested ones included.
            ++fGenerationCounter;
            UpdateAccessor updateAccessor = createUpdateAccessor();
            V runnableResult;
            try {
                try {
                    if(++fNestedUpdates==1) {
                        doStartUpdate();
                    }
                    runnableResult = code.run(updateAccessor);
                } finally {
                    if(--fNestedUpdates==0) {
                        viewerUpdates = doEndUpdate(updateAccessor);
                    }
                }
            } finally {
                updateAccessor.revokeAccess();
            }
                
            // Runs the collected changes in order inside one viewer batch; endUpdate runs even if
            // one of them throws.
            if(viewerUpdates!=null) { 
                assert fViewer!=null;
                fViewer.beginUpdate();
                try {
                    for(int i=0; i<viewerUpdates.size(); i++) {
                        viewerUpdates.get(i).run();
                    }
                } finally {
                    fViewer.endUpdate();
                }
            }
            return runnableResult;
	}
	
	/**
	 * Runs code inside an update while the update accessor is marked revoked, so code cannot use
	 * it until it returns. The normal end-of-update processing still follows.
	 */
	public <V, E extends Exception> V executeUnlocked(final IUnlockedViewModelFunction<V, E> code) throws E {
		return updateModel(new IViewModelUpdateFunction<V, E>() {
			public V run(IViewModelUpdater updateAccessor) throws E {
				return updateAccessor.executeUnlocked(code);
			}
		});
	}
    
	/**
	 * Returns the live map, not a copy; changing it directly bypasses the viewer and the selection
	 * listeners.
	 */
	public TypedJSMap<IViewEntry<?>, IViewEntry<?>> getSelectedEntriesMap(){
		return fSelectedEntries;
	}
	
	/**
	 * The order follows the key order of the selection map, not comparator order;
	 * getOrderedSelectedEntries applies the comparators.
	 */
	public List<IViewEntry<?>> getSelectedEntries() {
		List<IViewEntry<?>> result = new ArrayList<IViewEntry<?>>();
		for (String key : fSelectedEntries.keys()){
			result.add(fSelectedEntries.get(key));
		}
		return result;
	}
	
    /**
     * Each selected entry's element is cast to IMappable, so every selected element must be one.
     */
    public List<?> getSelectedElements() {
        List<IMappable> result = new ArrayList<IMappable>();
        List<IViewEntry<?>> entries = getSelectedEntries();
        for (int i = 0; i < entries.size(); i++) {
	        result.add((IMappable) entries.get(i).getElement());
        }
        return result;
	}

    /**
     * Copies the list and sorts the copy with the full comparator chain, forcing a resort, using
     * an accessor that belongs to no update.
     */
    @SuppressWarnings("unchecked")
    public List<IViewEntry<?>> getOrderedEntries(final List<IViewEntry<?>> entries) {
    	List<IViewEntry<?>> result = new ArrayList<IViewEntry<?>>(entries); 
    	sort(result, createUpdateAccessor(), true);
		return result;
	}

	public List<IViewEntry<?>> getOrderedSelectedEntries() {
		List<IViewEntry<?>> result = getSelectedEntries();
		sort(result, createUpdateAccessor(), true);
		return result;
	}
	
	public boolean isSelected(IViewEntry<?> toSelect) {
		return fSelectedEntries.contains(toSelect);
	}
	
	/**
	 * Does nothing when the state already matches. Otherwise the map and the viewer are updated
	 * inside a selection change, so listeners are told at once when this is the outermost change.
	 * Inside another selection change, the notification waits until that one ends.
	 */
	public void setSelected(IViewEntry<?> toSelect, boolean setSelected) {
		if(isSelected(toSelect) != setSelected) {
			beginSelectionChange();
			try {
				if(setSelected) {
					fSelectedEntries.put(toSelect, toSelect);
				} else {
					fSelectedEntries.remove(toSelect);
				}
				fViewer.setSelectionState((IViewEntry<? extends IMappable>) toSelect, setSelected);
			} finally {
				endSelectionChange();
			}
		}
	}
	
	/**
	 * Starts from a copy of the current selection as the set to deselect. Entries in toSelect that
	 * are already selected are removed from that set, the rest are selected, and whatever remains
	 * is deselected. For a selection {A, B} and toSelect [B, C], C is selected and A deselected,
	 * and listeners get one notification for the whole change.
	 */
	public void setSelectedEntries(List<? extends IViewEntry<?>> toSelect) {
		beginSelectionChange();
		try {
			TypedJSMap<IViewEntry<?>, IViewEntry<?>> toDeselect = new TypedJSMap<IViewEntry<?>, IViewEntry<?>>(fSelectedEntries);

			for (IViewEntry<?> viewEntry : toSelect) {
				if (isSelected(viewEntry)) {
					toDeselect.remove(viewEntry);
				} else {
					setSelected(viewEntry, true);
				}
			}
			for(String key : toDeselect.keys()){
				setSelected(toDeselect.get(key), false);
			}
		} finally {
			endSelectionChange();
		}
	}

	/**
	 * Wrapped in one selection change so listeners are told once, not once per entry.
	 */
	public void clearSelection() {
		beginSelectionChange();
		try {
			for(String key : fSelectedEntries.keys()){
				setSelected(fSelectedEntries.get(key), false);
			}
		} finally { 
			endSelectionChange();
		}
	}
	
	public void expandEntries(List<? extends IViewEntry<?>> toExpand) {
		for (IViewEntry<?> entry : toExpand) {
			fViewer.setExpandedState((IViewEntry<? extends IMappable>) entry, true);
		}
    }

    public <T> void setEntryExpandState(IViewEntry<T> entry, boolean expanded) {
        fViewer.setExpandedState((IViewEntry<? extends IMappable>) entry, expanded);
    }
    
	/**
	 * At the outermost level, snapshots the selection so endSelectionChange can tell whether
	 * anything changed.
	 */
	@SuppressWarnings("unchecked")
	private void beginSelectionChange() {
		if(fNestedSelectionChanges==0) {
			fInitialSelectedEntries = new TypedJSMap<IViewEntry<?>, IViewEntry<?>>(fSelectedEntries);
		}
		fNestedSelectionChanges++;
	}
	
	/**
	 * When the outermost change ends, the snapshot keys and current keys are sorted and compared
	 * by length, then element by element. Listeners receive the current selection only if they
	 * differ, so selecting and then deselecting the same entry within one change fires nothing.
	 */
	private void endSelectionChange() {
		fNestedSelectionChanges--;
		if(fNestedSelectionChanges==0) {
			// Actually changed?
		    String[] initialKeys = fInitialSelectedEntries.keys();
		    String[] currentKeys = fSelectedEntries.keys();
		    
		    JSArrays.sort(initialKeys);
		    JSArrays.sort(currentKeys);
		    boolean hasChange = initialKeys.length != currentKeys.length;
		    for(int i=0; !hasChange && i<initialKeys.length; i++) {
		    	hasChange |= initialKeys[i] != currentKeys[i];
		    }
			if(hasChange) {
				List<IViewEntry<?>> selectedEntries = getSelectedEntries();
				
				for (ISelectionChangeListener selectionListener : fSelectionListeners.getListeners()) {
					selectionListener.selectionChanged(selectedEntries);
                }
			}
		}
	}

	public void addSelectionListener(ISelectionChangeListener listener) {
		fSelectionListeners.addListener(listener);
		
	}
	
	public void removeSelectionListener(ISelectionChangeListener listener){
		fSelectionListeners.removeListener(listener);
	}
	

    public <T> void revealEntry(IViewEntry<T> toReveal) {
        fViewer.reveal((IViewEntry<? extends IMappable>) toReveal);
    }

	public IExpansionHull getExpansionHull(IViewEntry<?> rootEntry) {
	    return fViewer.getExpansionHull((IViewEntry<? extends IMappable>) rootEntry);
	}

	public void setExpansionHull(IViewEntry<?> rootEntry, IExpansionHull expansionHull) {
		fViewer.setExpansionHull((IViewEntry<? extends IMappable>) rootEntry, (IViewModelViewer.ViewerExpansionHull) expansionHull);
	}
	
	/**
	 * Root entries always pass. A non-root entry fails at the first content filter that rejects
	 * it, and that rejection is recorded by identifier in fFilteredItems. View filters are tried
	 * only after all content filters pass, and their rejections are not recorded.
	 */
	public boolean calculateFilterState(IViewEntry<?> entry, IViewModelReader readAccessor) {
	    if(!entry.isRootEntry()) {
    		for (int i = 0; i < fFilters.length; i++)	{
    			if (!fFilters[i].select(entry, readAccessor)) {
    			    if(!fFilteredItems.contains(entry.getIdentifier()))
    			        fFilteredItems.put(entry.getIdentifier(), entry);
    			    return false;
    			}
    		}
    		for (int i = 0; i < fViewFilters.length; i++) {
                if(!fViewFilters[i].select(entry, readAccessor)) { return false; }
            }
    		return true;
	    }
		return true;
	}
    
    /**
     * With no parent visibility filters any child qualifies; otherwise a child qualifies if at
     * least one of them selects it.
     */
    private boolean coercesParentVisibility(IViewEntry<?> entry, IViewModelReader readAccessor) {
		if(fParentVisibilityFilters.length==0) { return true; }
        for (int i = 0; i < fParentVisibilityFilters.length; i++) {
            if(fParentVisibilityFilters[i].select(entry, readAccessor)) { return true; }
        }
        return false;
    }
    
	/**
	 * True if any comparator sorts by the given property, so callers can tell whether a change to
	 * that property may affect ordering.
	 */
	boolean isSorterProperty(String property) {
		for (IViewEntryComparator comparator : fComparators)	{
			if (comparator.isComparatorProperty(property)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Tracks modified entries only while an update is open, since fModifiedEntries is null
	 * otherwise. Once the running count exceeds a quarter of fTotalEntryCount, tracking stops and
	 * the map is set to null, which makes doAcceptModified walk whole subtrees instead. With 100
	 * entries that happens when the count passes 25; with 3 entries, 3/4 is 0, so the first
	 * registration stops tracking. An entry already tracked is not counted again.
	 */
	void registerEntryModification(ViewEntry<?> entry) {
		if(fModifiedEntries!=null) {
			if(fModifiedEntries.contains(entry)) { return; }
			fModifiedEntryCount++;
			if(fModifiedEntryCount>fTotalEntryCount/4) {
				fModifiedEntries = null; 
			} else {
				fModifiedEntries.put(entry, entry);
			}
		}
	}

    /**
     * Must be called during an update; the entry's pending sort runs when the update ends.
     */
    void registerEntrySortRequest(ViewEntry<?> entry) {
        assert fSortRequestEntries!=null;
        fSortRequestEntries.put(entry, entry);
    }
    
	/**
	 * Orders entries by the comparator chain. Each comparator is asked in priority order, and the
	 * first result that is neither Undefined.INT() nor 0 decides. If all abstain, the entries' own
	 * indexes decide, so ties keep their current relative order. forceResort is passed on to every
	 * comparator.
	 */
	@SuppressWarnings("cast")
    void sort(final List<? extends IViewEntry<?>> entries, final IViewModelReader readAccessor, final boolean forceResort) {
        JSArrays.sort(entries.toArray((IViewEntry[])JSArrays.create()), new JSArrays.IComparator<IViewEntry<?>>() {
            public int compare(IViewEntry<?> left, IViewEntry<?> right) {
                for (IViewEntryComparator comparator : fComparators) {
                    int result = comparator.compare(left, right, readAccessor, forceResort);
                    if(result!=Undefined.INT() && result!=0) { return result; }
                }
                return left.getOwnIndex() - right.getOwnIndex();
            }});
	}
	
    /**
     * Built lazily and cached until a comparator, filter or transformer change clears it. With
     * exactly one provider, its handler is used directly, or an empty CompositeMoveHandler if that
     * handler is null. With zero or several providers, a composite of all their handlers is used.
     */
    IMoveHandler getMoveHandler() {
        if(fMoveHandler==null) {
            List<IModificationHandlerProvider> modificationHandlers = getModificationHandlers();
            if(modificationHandlers.size()!=1) {
                CompositeMoveHandler handler = new CompositeMoveHandler();
                for (IModificationHandlerProvider handlerProvider : modificationHandlers) {
                    handler.add(handlerProvider.getMoveHandler());
                }
                fMoveHandler = handler;
            } else {
                fMoveHandler = modificationHandlers.get(0).getMoveHandler();
                if(fMoveHandler==null) { fMoveHandler = new CompositeMoveHandler(); }
            }
        }
        return fMoveHandler;
    }
    
    /**
     * Same caching and selection rule as getMoveHandler, applied to create handlers.
     */
    ICreateHandler getCreateHandler() {
        if(fCreateHandler ==null) {
            List<IModificationHandlerProvider> modificationHandlers = getModificationHandlers();
            if(modificationHandlers.size()!=1) {
            	CompositeCreateHandler handler = new CompositeCreateHandler();
                for (IModificationHandlerProvider handlerProvider : modificationHandlers) {
                    handler.add(handlerProvider.getCreateHandler());
                }
                fCreateHandler = handler;
            } else {
                fCreateHandler = modificationHandlers.get(0).getCreateHandler();
                if(fCreateHandler ==null) { fCreateHandler = new CompositeCreateHandler(); }
            }
        }
        return fCreateHandler;
    }
    
    /**
     * Offers the menu to every action contributor found for this model, in the order
     * getActionContributors lists them.
     */
    void contributePopupActions(IPopupMenuManager manager, IViewEntry<?> entry) {
        List<IActionContributor> actionContributors = getActionContributors();
        for (IActionContributor contributor : actionContributors) {
            contributor.contributePopupActions(manager, entry);
        }
    }    

    /**
     * Scans the link lists for the first one holding linkEntry. A list of length 1 is removed from
     * the map instead of spliced, and at most one occurrence is removed.
     */
    void doRemoveLinkEntry(LinkEntry linkEntry) {
        for(String linkKey : fLinksEntries.keys()) {
            LinkEntry[] linkEntries = fLinksEntries.get(linkKey);
            int index = JSArrays.indexOf(linkEntries, linkEntry);
            if(index==-1) { continue; }
            
            if(linkEntries.length==1) {
                fLinksEntries.remove(linkKey);
            } else {
            	JSArrays.splice(linkEntries, index, 1);
            }
            break;
        }
    }

    /**
     * Providers are collected in a fixed order: the transformer, then comparators by priority,
     * then content filters. View and parent visibility filters are not consulted.
     */
    private List<IModificationHandlerProvider> getModificationHandlers() {
        List<IModificationHandlerProvider> result = new ArrayList<IModificationHandlerProvider>();
        if(fModelTransformer instanceof IModificationHandlerProvider) { result.add((IModificationHandlerProvider) fModelTransformer); }
        for (IViewEntryComparator comparator : fComparators) {
            if(comparator instanceof IModificationHandlerProvider) { result.add((IModificationHandlerProvider) comparator); }
        }
        for (IViewEntryFilter filter : fFilters) {
            if(filter instanceof IModificationHandlerProvider) { result.add((IModificationHandlerProvider) filter); }
        }
        return result;
    }
    
    /**
     * After the transformer, comparators and content filters, adds every column property
     * descriptor that is an action contributor. These are found by walking the column tree from
     * the root column inside readModel.
     */
    private List<IActionContributor> getActionContributors() {
        final List<IActionContributor> result = new ArrayList<IActionContributor>();
        if(fModelTransformer instanceof IActionContributor) { 
            result.add((IActionContributor) fModelTransformer); 
        }
        for (IViewEntryComparator comparator : fComparators) {
            if(comparator instanceof IActionContributor) { result.add((IActionContributor) comparator); }
        }
        for (IViewEntryFilter filter : fFilters) {
            if(filter instanceof IActionContributor) { result.add((IActionContributor) filter); }
        }
        
        readModel(new IViewModelReadFunction<Void, RuntimeException>() {
            public Void run(IViewModelReader readAccessor) throws RuntimeException {
                IEntryColumn rootColumn = readAccessor.getRootColumn();
                processEntryColumn(result, rootColumn, readAccessor);
                return null;
            }});
        return result;
    }
    
	/**
	 * Depth-first: a column's own property columns are collected before recursing into its child
	 * entry columns.
	 */
	private void processEntryColumn(
			final List<IActionContributor> result,
			IEntryColumn entryColumn, IViewModelReader readAccessor) {
		for (IPropertyColumnList propertyColumnList : entryColumn.getPropertyColumnsLists(readAccessor)) {
		    for (IPropertyColumn column : propertyColumnList.getColumns(readAccessor)) {
		        Object descriptor = column.getPropertyDescriptor();
		        if(descriptor instanceof IActionContributor) {
		            result.add((IActionContributor) descriptor);                    
		        }
		    }
		}
		for (IEntryColumnList entryColumnList : entryColumn.getEntryColumnsLists(readAccessor)) {
		    for (IEntryColumn column : entryColumnList.getColumns(readAccessor)) {
		        processEntryColumn(result, column, readAccessor);
		    }
		}
	}
    
    /**
     * Assertions only: the accessor must be a LimitedModelAccessor of this model whose access has
     * not been revoked.
     */
    void checkAccess(IViewModelReader accessor) {
        assert accessor instanceof LimitedModelAccessor;
        assert ((LimitedModelAccessor) accessor).fIsAccessGranted: "The model access has been revoked";
        assert this == ((LimitedModelAccessor) accessor).fViewModel: "ModelAccessor can't grant access to this ViewModel";
    }

	/**
	 * Undoes registerEntry. The entry is deselected and taken out of its element's entry array,
	 * which is dropped when it held only this entry. The count is then lowered, and a link
	 * element's entry is removed from the arrays of both its source and target. The element must
	 * have been registered, as the assertions require.
	 */
	void unregisterEntry(ViewEntry<?> entry) {
	    IMappable element = entry.getElement();
	    ViewEntry<?>[] entrySet;
	    
	    setSelected(entry, false);
	    
	    entrySet= fReverseItemMap.get(element);
	    assert entrySet!=null;
	    
	    if(entrySet.length>1) {
	        int entryIndex = JSArrays.indexOf(entrySet, entry);
	        assert entryIndex!=-1;
            JSArrays.splice(entrySet, entryIndex, 1);
	    } else {
	        fReverseItemMap.remove(element);
	    }
	    
	    fTotalEntryCount--;
        if(element instanceof LinkElement) {
            unregisterLinkEntry(((LinkElement)element).fSource, (ViewEntry<LinkElement>) entry);
            unregisterLinkEntry(((LinkElement)element).fTarget, (ViewEntry<LinkElement>) entry);
        }
	}
	
    /**
     * Same splice-or-remove pattern as in unregisterEntry, applied to the links map.
     */
    private void unregisterLinkEntry(IMappable element, ViewEntry<LinkElement> entry) {
	    ViewEntry<LinkElement>[] entrySet;
	    
	    entrySet= fLinksMap.get(element);
	    assert entrySet!=null;
	    
	    if(entrySet.length>1) {
	        int entryIndex = JSArrays.indexOf(entrySet, entry);
	        assert entryIndex!=-1;
	        JSArrays.splice(entrySet, entryIndex, 1);
	    } else {
	        fLinksMap.remove(element);
	    }
	}
	
	/**
	 * Opens per-update tracking at the outermost update: after-update functions, modified entries
	 * and entries with pending sorts. The queue must not already exist, as the assertion requires.
	 */
	@SuppressWarnings("unchecked")
	private void doStartUpdate() {
	    assert fEndUpdateRunnables==null;
	    fEndUpdateRunnables = new ArrayList<IViewModelFunction>();
	    fModifiedEntries = new TypedJSMap<ViewEntry<?>, ViewEntry<?>>();
		fSortRequestEntries = new TypedJSMap<ViewEntry<?>, ViewEntry<?>>();
	}
	
	/**
	 * Closes the outermost update and returns the viewer changes to apply. With a tree, it runs
	 * the before-filter runnables, refilters the whole Content domain and executes queued sorts.
	 * It then runs the after-filter runnables, fills missing column tags, reconciles links and,
	 * when a viewer is set, collects entry and link changes. Without a tree it queues a single
	 * full viewer refresh. Functions queued through executeAfterUpdate are appended last, and
	 * dropped when there is no viewer.
	 */
	@SuppressWarnings("unchecked")
	private List<IViewModelFunction> doEndUpdate(final IViewModelUpdater updateAccessor) {
	    
	    final List<IViewModelFunction> viewerUpdates = new ArrayList<IViewModelFunction>();
	    
	    if(fRootEntry!=null) {
	        
	        // Hiding an entry during filtering drops it from the selection, so the whole phase is
	        // one selection change and listeners hear of it once.
	        beginSelectionChange();
	        try {
	            final ViewEntry<Domain> contentRoot = fDomainRootEntries.get(Domain.Content);
                final ViewEntry<Domain> connectionRoot = fDomainRootEntries.get(Domain.Connection);
	            
	            runPostUpdateRunnables(updateAccessor, true);
	            // Cleared before filtering so that isFiltered reflects only this pass.
	            fFilteredItems.clear();
	            filterRecursive(contentRoot, updateAccessor);
	            // Queued sorts run after filtering, and the after-filter runnables see the sorted
	            // result.
	            executePendingSortRequests(updateAccessor);
                runPostUpdateRunnables(updateAccessor, false);
	            
	            validateColumnInfo(contentRoot, updateAccessor);
	            
	            updateLinks(updateAccessor);

	            if(fViewer!=null) {
	                // Each modified Content entry adds its own viewer changes to the list.
	                this.doAcceptModified(new IViewEntryVisitor() {
						public boolean visit(IViewEntry<?> entry) {
							return ((ViewEntry<?>)entry).collectUpdates(fViewer, viewerUpdates);
						}
					}, contentRoot, true);
	                
	                // Link changes are appended after all entry changes.
	                for (LinkEntry[] links : fLinksEntries.values()) {
	                    for (LinkEntry linkEntry : links) {
	                        linkEntry.collectUpdates(fViewer, viewerUpdates);
	                    }
	                }
	                
	                // The Connection domain is not sent to the viewer entry by entry; only its
	                // root processes its updates.
	                connectionRoot.doProcessUpdate(true);
	            }
	        } finally {
	            endSelectionChange();
	        }
	        
	    } else {
	        if(fViewer!=null) { 
	            viewerUpdates.add(ViewerUpdater.getRefreshRunnable(fViewer));
	        }
	    }
	    
        // Resetting these fields marks the update closed, which doStartUpdate asserts on the next
        // outermost update.
        assert fEndUpdateRunnables!=null;
        
        if(fViewer!=null) { 
        	viewerUpdates.addAll(fEndUpdateRunnables);
        }
        fEndUpdateRunnables = null;
        fModifiedEntries = null;
		fSortRequestEntries = null;
        return viewerUpdates;
	}
	
	/**
	 * True only for entries rejected by a content filter in the latest end-of-update pass, even
	 * when a child keeps such an entry visible.
	 */
	public boolean isFiltered(IViewEntry<?> entry) {
	    return fFilteredItems.contains(entry.getIdentifier());
	}
	
	/**
	 * Runs only when the transformer also provides links. The first pass walks modified Connection
	 * entries, deleted ones included. An added link element gets fresh LinkEntry objects built
	 * from the provider's descriptors, and a removed one has its existing LinkEntry objects
	 * removed. The second pass walks modified Content entries and, for each link element that
	 * names that entry's element, reconciles its LinkEntry objects against the provider's current
	 * descriptors.
	 */
	@SuppressWarnings("unchecked")
    private void updateLinks(final IViewModelUpdater updateAccessor) {
	    if(!(fModelTransformer instanceof IViewModelLinkProvider)) { return; }
	    final IViewModelLinkProvider linkProvider = (IViewModelLinkProvider) fModelTransformer;
	    final ViewModel viewModel = this;
        // Disposes removed and adds added
        this.doAcceptModified(new IViewEntryVisitor() {
            @Override public boolean visit(IViewEntry<?> entry) {
                Object element = entry.getElement();
                if(element instanceof LinkElement) {
                    if(((ViewEntry<?>)entry).isAdd()) {
                        List<IViewModelLinkProvider.LinkDescriptor> linkDescriptors = linkProvider.getLinkEntries((LinkElement) element, updateAccessor);
                        LinkEntry[] linkEntries = new LinkEntry[0];
                        for (IViewModelLinkProvider.LinkDescriptor linkDescriptor : linkDescriptors) {
                            JSArrays.push(linkEntries, 
                                new LinkEntry((ViewEntry<?>)linkDescriptor.source, 
                                (ViewEntry<?>)linkDescriptor.target, 
                                linkDescriptor.column, 
                                (LinkElement) element, viewModel));
                        }
                        fLinksEntries.put((ViewEntry<LinkElement>)entry, linkEntries);
                        return true;
                    }
                    if(((ViewEntry<?>)entry).isRemove()) {
                        LinkEntry[] existingEntries = fLinksEntries.get((ViewEntry<LinkElement>)entry);
                        if(existingEntries==null) { return true; }
                        for (LinkEntry linkEntry : existingEntries) {
                            linkEntry.remove();
                        }
                        return true;
                    }
                }
                return true;
            }
        }, fDomainRootEntries.get(Domain.Connection), true);

        
        
        // Updates which links belong to which items.
        this.doAcceptModified(new IViewEntryVisitor() {
            public boolean visit(IViewEntry<?> entry) {
                Object element = entry.getElement();
                
                // An element that no link names as source or target has no array here and is
                // passed over.
                ViewEntry<LinkElement>[] affectedLinkElements = fLinksMap.get((IMappable) element);
                if(affectedLinkElements==null) { return true; }
                
                for (ViewEntry<LinkElement> affectedLinkElement : affectedLinkElements) {
                    LinkEntry[] currentEntries = fLinksEntries.get(affectedLinkElement);
    
                    // Starts by treating all current links as obsolete. Each descriptor that
                    // matches one by identical source, target and column takes it out of this set,
                    // and whatever is left is removed at the end.
                    TypedJSMap<LinkEntry, LinkEntry> obsoleteLinks = new TypedJSMap<LinkEntry, LinkEntry>();
                    if(currentEntries!=null) {
                        for (LinkEntry currentEntry : currentEntries) {
                            obsoleteLinks.put(currentEntry, currentEntry);
                        }
                    }
                    
                    List<IViewModelLinkProvider.LinkDescriptor> linkDescriptors = linkProvider.getLinkEntries(affectedLinkElement.getElement(), updateAccessor);
                    for (IViewModelLinkProvider.LinkDescriptor linkDescriptor : linkDescriptors) {
                        LinkEntry existingEntry = null;
                        if(currentEntries!=null) {
                            for (LinkEntry linkEntry : currentEntries) {
                                boolean sameSource = linkDescriptor.source==linkEntry.getSource();
                                boolean sameTarget = linkDescriptor.target==linkEntry.getTarget();
                                boolean sameColumn = linkDescriptor.column==linkEntry.getColumn();
                                if(sameSource && 
                                   sameTarget &&
                                   sameColumn) {
                                    existingEntry = linkEntry;
                                    break;
                                }
                            }
                        }
                        // With no match a new LinkEntry is created, and the list is created and
                        // stored first if the link had none.
                        if(existingEntry==null) {
                            if(currentEntries==null) {
                                currentEntries = JSArrays.create();
                                fLinksEntries.put(affectedLinkElement, currentEntries);
                            }
                            JSArrays.push(currentEntries, 
                                new LinkEntry((ViewEntry<?>)linkDescriptor.source, 
                                (ViewEntry<?>)linkDescriptor.target, 
                                linkDescriptor.column, 
                                (LinkElement) element, viewModel));
                        } else {
                            obsoleteLinks.remove(existingEntry);
                        }
                    }
                    
                    for (String obsoleteKey : obsoleteLinks.keys()) {
                        obsoleteLinks.get(obsoleteKey).remove();
                    }
                }
                return true;
            }
        }, fDomainRootEntries.get(Domain.Content), true);
    }

    /**
     * A runnable that throws is logged and the rest still run, so one failure cannot abort the end
     * of an update.
     */
    private void runPostUpdateRunnables(IViewModelUpdater updateAccessor, boolean isBeforeFiltering) {
        for (IViewModelUpdateFunction<Void, ? extends RuntimeException> listener : getPostUpdateListenerList(isBeforeFiltering).getListeners()) {
            try {
                listener.run(updateAccessor);
            } catch(Exception e) {
                Console.log("postUpdateRunnable failed!");
                Console.error(e);
            }
        }
    }

    @SuppressWarnings("rawtypes")
	private ListenerList<IViewModelUpdateFunction<Void, ? extends RuntimeException>> getPostUpdateListenerList(boolean beforeFiltering) {
		return beforeFiltering?fPostUpdateBeforeFilterRunnables:fPostUpdateAfterFilterRunnables;
	}

	/**
	 * Filters bottom-up, so children are decided first and can force this entry visible. An entry
	 * is hidden only if it fails filtering and no child forces it visible. A child forces its
	 * parent when the child is visible and passes the parent visibility rule, or when it was
	 * itself forced by its own children. For a parent rejected by a content filter with one
	 * visible child and no parent visibility filters, the parent stays visible and receives the
	 * UnfilteredChildrenTag.
	 */
	private FilterResult filterRecursive(ViewEntry<?> entry, IViewModelUpdater updateAccessor) {
	    FilterResult result = new FilterResult();
	    
		boolean isForcedVisible = false;
		for(IViewEntry<?> child : entry.getChildren()) {
			FilterResult childResult = filterRecursive((ViewEntry<?>) child, updateAccessor);
			isForcedVisible |= !childResult.isHidden && coercesParentVisibility(child, updateAccessor);
			isForcedVisible |= childResult.coercesParentVisibility;
		}
		boolean isFiltered = !calculateFilterState(entry, updateAccessor);
		
		result.coercesParentVisibility = isForcedVisible;
        result.isHidden = isFiltered && !isForcedVisible;
		
		// Update visibility flags
        doUpdateEntryVisibility(entry, updateAccessor, result.isHidden);
        
        // Update filtered flag
        doUpdateFilterTags(entry, updateAccessor, isFiltered, isForcedVisible);
        
		return result;
	}
	
	/**
	 * Changes visibility only when it differs. A newly hidden entry is dropped from the selection
	 * map directly, and the surrounding selection change reports it.
	 */
	private void doUpdateEntryVisibility(ViewEntry<?> entry, IViewModelUpdater updateAccessor, boolean shouldBeHidden) {
	    if(entry.isVisible() && shouldBeHidden) { 
	        entry.hide(updateAccessor);
	        fSelectedEntries.remove(entry);
	    } else if(!entry.isVisible() && !shouldBeHidden) { 
	        entry.show(updateAccessor);
	    }
	}
	
	/**
	 * The tag marks an entry that fails filtering but is kept for its descendants. It is set or
	 * cleared only when its presence differs from the wanted state.
	 */
	private void doUpdateFilterTags(ViewEntry<?> entry, IViewModelUpdater updateAccessor, boolean isFiltered, boolean hasUnfilteredInplaceDescendants) {
	    if(isFiltered && hasUnfilteredInplaceDescendants) {
	        if(!entry.hasTag(UnfilteredChildrenTag.INSTANCE)) {
	            updateAccessor.setTag(entry, UnfilteredChildrenTag.INSTANCE);
	        }
	    } else {
	        if(entry.hasTag(UnfilteredChildrenTag.INSTANCE)) {
                updateAccessor.clearTag(entry, UnfilteredChildrenTag.INSTANCE);
            }
	    }
	}

	/**
	 * Runs each requesting entry's deferred child sort once per update, since the map holds each
	 * entry once however often it asked.
	 */
	@SuppressWarnings("unchecked")
    private void executePendingSortRequests(final IViewModelUpdater updateAccessor) {
		for (ViewEntry<?> toSort : fSortRequestEntries.values()) {
            toSort.doPendingSort(updateAccessor);
		}
	}

    /**
     * For each modified entry below entry, excluding removed ones, an entry with no ColumnTag gets
     * the transformer's column info, or COLUMNS_NONE when that is null, so it is not asked again.
     * When the children are loaded, assertions check two things: an EntryColumn child may only
     * come first, and later non-IMappable children must be EntryColumns of the same column list.
     */
    private void validateColumnInfo(ViewEntry<?> entry, final IViewModelUpdater updateAccessor) {
        doAcceptModified(new IViewEntryVisitor() {
            public boolean visit(IViewEntry<?> entry) {
                if(!((ViewEntry<?>)entry).hasTagOfType(ColumnTag.class)) {
                    ColumnTag columnInfo = fModelTransformer.provideColumnInfo(entry, updateAccessor);
					((ViewEntry<?>)entry).setTag(columnInfo!=null ? columnInfo : COLUMNS_NONE);
                }
                
                IEntryColumnList columnList = null;
                if(!entry.hasUnloadedChildren()) {
                    List<IViewEntry<?>> children = ((ViewEntry<?>)entry).getChildren();
                    for (int i = 0; i < children.size(); i++) {
                        IViewEntry<?> child = children.get(i);
                        Object element = child.getElement();
                        if(columnList!=null) {
                            // Ensure all child are on one column set
                            if(!(element instanceof IMappable)) {
                                assert element instanceof EntryColumn;
                                assert ((EntryColumn)element).getColumnList()==columnList;
                            }
                        } else {
                            // Remember the first column child's column list
                            if(element instanceof EntryColumn) {
                                assert i==0;
                                columnList = ((EntryColumn)element).getColumnList();
                            }
                        }
                    }
                }
                return true;
        	}
        }, entry, false);
    }

	/**
	 * Marks entries for a forced child sort. The sorts themselves run in
	 * executePendingSortRequests when the outermost update ends, so calling this inside an update
	 * only adds requests.
	 */
	protected void resort() {
        updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
            public Void run(final IViewModelUpdater updateAccessor) throws RuntimeException {
                if(fRootEntry!=null) {
	                fRootEntry.accept(new IViewEntryVisitor() {
	                    public boolean visit(IViewEntry<?> entry) {
            				((ViewEntry<?>)entry).requestSortChildren(updateAccessor, true);
            				return true;
	                    }
	                }, true);
	            }
                return null;
            }
        });
	}
	
	/**
	 * The body is empty because every update's end refilters the whole Content tree, so opening
	 * and closing one is enough.
	 */
	protected void refilter() {
	    updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
	        public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
	            return null;
	        }});
	}

	/**
	 * Returns a new list of every entry showing element, in registration order, or an empty list
	 * when there is none; it never returns null.
	 */
	@SuppressWarnings("unchecked")
	protected <T> List<IViewEntry<T>> doGetElementEntries(T element) {
		List<IViewEntry<T>> result = new ArrayList<IViewEntry<T>>();
		assert element instanceof IMappable;
		ViewEntry<?>[] entries =  fReverseItemMap.get((IMappable) element);
		if(entries!=null) {
			for (ViewEntry<?> entry : entries) {
				result.add((IViewEntry<T>) entry);
			}
			return result;
		}
        return result;
	}
	
	/**
	 * Creates a domain root under fRootEntry. When Domain.Root itself is built, fRootEntry is
	 * still null, so that entry gets no parent and is not added anywhere.
	 */
	private ViewEntry<Domain> createRootEntry(Domain domain  , IViewModelUpdater updateAccessor) {
		ViewEntry<Domain> domainRootEntry = new ViewEntry<Domain>(this, domain, fRootEntry, true);
		fDomainRootEntries.put(domain, domainRootEntry);
		registerEntry(domainRootEntry, updateAccessor);
		if(fRootEntry!=null) { fRootEntry.add(domainRootEntry, updateAccessor); }
		return domainRootEntry;
	}


	/**
	 * Must run on an empty model, as asserted. Root is created first so that Content and
	 * Connection become its children, and the link maps and root column are recreated with them.
	 */
	private void createRootEntries(IViewModelUpdater updateAccessor) {
		assert fRootEntry==null;
		assert fRootColumn==null;

		fDomainRootEntries = new TypedJSMap<Domain, ViewEntry<Domain>>();
		fRootEntry = createRootEntry(Domain.Root, updateAccessor);
		createRootEntry(Domain.Content, updateAccessor);
        createRootEntry(Domain.Connection, updateAccessor);

        fLinksMap = new TypedJSMap<IMappable, ViewEntry<LinkElement>[]>();
        fLinksEntries = new TypedJSMap<ViewEntry<LinkElement>, LinkEntry[]>();
		fRootColumn = new EntryColumn("rtc.viewmodel.root", null, null, null, false, null, ViewModel.this);
		
	}

	/**
	 * For Domain.Root, the first path element names the real domain. It is shifted off, the entry
	 * is added to that domain with the remaining path, and the element is put back in finally, so
	 * the caller's array ends up unchanged even on failure.
	 */
	protected ViewEntry<?> doAddEntry(final Domain domain, IMappable[] path, IMappable newElement, IViewModelUpdater updateAccessor) {
		if(Domain.Root== domain) {
			assert path.length>=1 && path[0] instanceof Domain;
			Domain pathDomain = (Domain) JSArrays.shift(path);
			try {
				return doAddEntryToDomain(pathDomain, path, newElement, updateAccessor);
			} finally {
				JSArrays.unshift(path, pathDomain, new IMappable[0]);
			}
			
		} else {
			return doAddEntryToDomain(domain, path, newElement, updateAccessor);
		}
	}
	
	/**
	 * Adds newElement below path in domain, reusing whatever part of the chain already exists. The
	 * element is pushed onto path so the search can treat it as the deepest step, and it is popped
	 * in finally. Existing ancestors and newly created intermediate entries are marked
	 * added(false), and the final entry added(true). For path [A, B] and new C where only A
	 * exists, the search stops at A, then B and C are created and C is returned.
	 */
	protected ViewEntry<?> doAddEntryToDomain(final Domain domain, IMappable[] path, IMappable newElement, IViewModelUpdater updateAccessor) {
	    
	    int parentCount = path.length;
	    // Path is used as a scratch buffer here, restore it after use
	    JSArrays.push(path, newElement);
	    try {
    	    // Step 1: Find out how much from the provided path already exists
    	    ViewEntry<?> currentEntry = null;
    	    int pathIndex;
    	    for(
    	        pathIndex = path.length-1; pathIndex>=0;
    	        pathIndex--
    	    ) {
    	        // Searches from the deepest step upwards, so the first hit is the longest existing
    	        // prefix; pathIndex ends at that step, or at -1 when nothing exists.
    	        currentEntry = doGetElementEntry(domain, path, pathIndex, path[pathIndex]);
    	        if(currentEntry!=null) { break; }
    	    }
    	    // Mark the already existing part of the path as added
    	    if(currentEntry!=null) {
    	        // When newElement itself already exists, it is marked added(true) further down, so
    	        // marking starts at its parent instead. Marking stops at the first root entry.
    	        for(ViewEntry<?> existingPathEntry = pathIndex==parentCount ? currentEntry.getParent() : currentEntry; 
    	            !existingPathEntry.isRootEntry(); 
    	            existingPathEntry = existingPathEntry.getParent()
    	        ) { 
                    existingPathEntry.added(false);
                }
    	    } else {
    	        assert pathIndex==-1;
    	        // Nothing exists yet, so the search starts from the domain root; pathIndex is -1
    	        // here and becomes 0 below.
    	        currentEntry = fDomainRootEntries.get(domain);
    	    }
    	    pathIndex++;
    	    
    	    // Step 2: Add nodes beginning from the first non-existent one
    	    for(; pathIndex<path.length; pathIndex++) {
    	        // A column step creates an entry for every column in its list, then continues from
    	        // the child whose identifier matches the step.
    	        if(path[pathIndex] instanceof EntryColumn) {
    	            IEntryColumn[] columns = ((EntryColumn)path[pathIndex]).getColumnList().getColumns(updateAccessor);
    	            for (IEntryColumn entryColumn : columns) {
              	        createEntry(entryColumn, currentEntry, updateAccessor);	            		
    				}
    	            currentEntry = getExistingEntry(currentEntry, path[pathIndex]);
                } else {
        	        currentEntry = createEntry(path[pathIndex], currentEntry, updateAccessor);
                }
    	        
    	        // Steps before the original path length are ancestors of the new element, so they
    	        // count as added without being the target.
    	        if(pathIndex<parentCount) {
    	            currentEntry.added(false);
    	        }
    	        // The sort is only requested, not forced; it runs when the update ends.
    	        currentEntry.requestSortChildren(updateAccessor, false);
    	    }
    	    
    	    currentEntry.added(true);
    	    
    	    return currentEntry;
	    } finally {
	        JSArrays.pop(path);
	    }
	}
	
	/**
	 * Finds the entry for element whose ancestors match path[0..pathEnd-1] by identifier, nearest
	 * first. The chain must then reach the root entry of domain, which sits directly under a root
	 * entry. A pathEnd below 0 uses the whole path. For path [A, B], element C and the Content
	 * domain, a candidate matches if its parent is B, its grandparent A, and A's parent the
	 * Content root. Returns null when no candidate matches.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends IMappable> ViewEntry<T> doGetElementEntry(Domain domain, Object[] path, int pathEnd, T element) {
		assert pathEnd<=path.length;
		for(IViewEntry<T> candidateEntry : doGetElementEntries(element)) {
		    boolean pathEqual = true;
		    ViewEntry<?> chainEntry = ((ViewEntry<?>)candidateEntry).getParent();
		    int level = (pathEnd<0 ? path.length : pathEnd) - 1;
		    for(; 
		        pathEqual && level>=0 && chainEntry!=null; 
		        chainEntry = chainEntry.getParent()
		    ) {
		        pathEqual &= ((IMappable)path[level--]).getIdentifier()==chainEntry.getElement().getIdentifier();
		    }
			if(pathEqual && level==-1 && chainEntry.getParent().isRootEntry() && domain == chainEntry.getElement()) { return (ViewEntry<T>) candidateEntry; }
		}
		return null;
	}
	
	/**
	 * Removes the entry found along the full path; it returns false and changes nothing when there
	 * is no such entry.
	 */
	protected boolean doRemoveElement(Domain domain, Object[] path, Object element, IViewModelUpdater updateAccessor) {
	    ViewEntry<?> entry = doGetElementEntry(domain, path, -1, (IMappable) element);
	    if(entry!=null) { 
	        doRemoveEntry(entry, updateAccessor); 
	        return true; 
	    }
	    return false;
	}

	/**
	 * Calls removed(true) on entry and removed(false) on each ancestor up to the first root entry.
	 * This happens inside one selection change, so any resulting deselection is reported once.
	 */
	protected void doRemoveEntry(ViewEntry<?> entry, IViewModelUpdater updateAccessor) {
	    assert entry!=null;
	    
	    beginSelectionChange();
	    
	    ViewEntry<?> toRemove =  (ViewEntry<?>) entry;
	    try {
		    while(toRemove!=null && !((ViewEntry<?>) toRemove).isRootEntry()) {
	    	    toRemove.removed(toRemove==entry);
	    	    toRemove = toRemove.getParent(); 
		    }
	    } finally {
	        endSelectionChange();
	    }
	}

	/**
	 * Finds the new parent by climbing from entry to its root entry, then descending path step by
	 * step by identifier. Every step must exist, as asserted.
	 */
	protected <T extends IMappable> ViewEntry<T> doReparentEntry(ViewEntry<T> entry, Object[] path, IViewModelUpdater updateAccessor) {
	    ViewEntry<?> parent = entry;
	    for(;!parent.isRootEntry(); parent = parent.getParent());
	    for (int i = 0; i < path.length; i++) {
            parent = getExistingEntry(parent, path[i]);
            assert parent!=null;
        }
	    ViewEntry<T> result = (ViewEntry<T>) doReparentEntryImpl(entry, parent, updateAccessor);
	    return result;
	}
	
    /**
     * The entry is copied under the new parent, registered and attached. The copy and each of its
     * ancestors are marked added once per count reported by the copy, and the old entry is then
     * removed the same number of times.
     */
    private <T extends IMappable> ViewEntry<T> doReparentEntryImpl(ViewEntry<T> entry, ViewEntry<?> parent, IViewModelUpdater updateAccessor) {
        ViewEntry.CopyResult newEntry = entry.copy(parent);
        registerEntry(newEntry.entry, updateAccessor);
        parent.add(newEntry.entry, updateAccessor);
        
        for(ViewEntry<?> candidate = newEntry.entry; candidate!=null; candidate = candidate.getParent()) {
            for(int i=0; i<newEntry.count; i++) { candidate.added(newEntry.entry==candidate); }
        }
        
        List<IViewEntry<?>> children = parent.getChildren();
        for (int i = 0; i < children.size(); i++) {
            doReparentEntryImpl((ViewEntry<?>) children.get(i), newEntry.entry, updateAccessor);
        }
        for(int i=0; i<newEntry.count; i++) { 
            doRemoveEntry(entry, updateAccessor); 
        }
        return (ViewEntry<T>) newEntry.entry;
    }
    
	/**
	 * Linear scan of parent's children by element identifier; returns null when no child matches.
	 */
	private ViewEntry<?> getExistingEntry(ViewEntry<?> parent, Object element) {
	    List<IViewEntry<?>> children = parent.getChildren();
        for (int i = 0; i < children.size(); i++) {
            if(((IMappable)element).getIdentifier()==((IMappable)children.get(i).getElement()).getIdentifier()) { 
                return (ViewEntry<?>) children.get(i); 
            }
        }
        return null;
	}

	/**
	 * The entry is registered before being attached; a null parent leaves it registered but
	 * detached.
	 */
	private ViewEntry<?> createEntry(IMappable element, ViewEntry<?> parent, IViewModelUpdater updateAccessor) {
        ViewEntry<?> childEntry = new ViewEntry<IMappable>(this, element, parent, false);

        registerEntry(childEntry, updateAccessor);

        if(parent != null) {
            parent.add(childEntry, updateAccessor);
        }
        return childEntry;
	}

	/**
	 * Adds entry to its element's entry array, creating the array on first use. It also records
	 * the entry as modified, queues its sort if one is pending, and raises the total count. A link
	 * element is indexed under its source and its target as well, so updateLinks can find the link
	 * from changes to those content elements.
	 */
	private void registerEntry(ViewEntry<?> entry, IViewModelUpdater updateAccessor) {
		IMappable element = entry.getElement();
		
		ViewEntry<?>[] entrySet = fReverseItemMap.get(element);
		if(!fReverseItemMap.contains(element)) { 
			entrySet = new ViewEntry<?>[0];
			fReverseItemMap.put(element, entrySet);
		}
        registerEntryModification(entry);
		if(entry.hasPendingSort()) { registerEntrySortRequest(entry); }
		assert entrySet!=null;
		JSArrays.push(entrySet, entry);
		fTotalEntryCount++;
        if(element instanceof LinkElement) {
            registerLinkEntry(((LinkElement)element).fSource, (ViewEntry<?>) entry);
            registerLinkEntry(((LinkElement)element).fTarget, (ViewEntry<?>) entry);
        }
	}
    
	/**
	 * Creates the endpoint's array on first use; each call pushes the entry once.
	 */
	@SuppressWarnings("unchecked")
	private void registerLinkEntry(IMappable element, ViewEntry<?> entry) {
        ViewEntry<?>[] entrySet = fLinksMap.get(element);
        if(entrySet==null) { 
            entrySet = JSArrays.create();
            fLinksMap.put(element, (ViewEntry<LinkElement>[]) entrySet);
        }
        JSArrays.push(entrySet, entry);
	}
	
    /**
     * Visits the modified entries in tree order, or, when modifications are no longer
     * tracked, every entry below startEntry that has updates.
     */
    @SuppressWarnings("unchecked")
	private void doAcceptModified(final IViewEntryVisitor visitor, final ViewEntry<?> startEntry, final boolean visitDeleted) {
	    // Without tracking, the whole subtree is walked and only entries that have updates reach
	    // the visitor.
	    if(fModifiedEntries==null) { 
	    	startEntry.accept(new IViewEntryVisitor() {
        		public boolean visit(IViewEntry<?> entry) {
                	if(((ViewEntry<?>)entry).hasUpdates()) {
                		return visitor.visit(entry);
                	}
                	return true;
        		}
        	}, visitDeleted);
	    	return; 
	    }
	    
        final ViewEntry<?>[] modifiedEntries = (ViewEntry<?>[]) fModifiedEntries.values();
        final TypedJSMap<ViewEntry<?>, JSArray<Integer>> sortKeys = new TypedJSMap<ViewEntry<?>, JSArray<Integer>>();
        
        // Each sort key is the chain of own indexes from the top entry down to the entry itself,
        // built bottom-up and then reversed.
        for (ViewEntry<?> modifiedEntry : modifiedEntries) {
            JSArray<Integer> sortKey = new JSArray<Integer>();
            for(ViewEntry<?> keyEntry = modifiedEntry; keyEntry!=null; keyEntry = keyEntry.getParent()) {
                sortKey.push(Integer.valueOf(keyEntry.getOwnIndex()));
            }
            sortKeys.put(modifiedEntry, sortKey.reverse());
        }
        
        // Keys compare element by element, and a shorter key that is a prefix sorts first, so a
        // parent precedes its descendants: [0, 2] < [0, 2, 1] < [0, 3].
        JSArrays.sort(modifiedEntries, new JSArrays.IComparator<ViewEntry<?>>() {
            public int compare(ViewEntry<?> left, ViewEntry<?> right) {
                JSArray<Integer> leftKey = sortKeys.get(left);
                JSArray<Integer> rightKey = sortKeys.get(right);
                int leftLength = leftKey.length;
                int rightLength = rightKey.length;
                for(int i=0; i<leftLength && i<rightLength; i++) {
                    int leftValue = leftKey.get(i).intValue();
                    int rightValue = rightKey.get(i).intValue();
                    if(leftValue != rightValue) { return leftValue - rightValue; }
                }
                return leftLength - rightLength;
            }});

        ViewEntry<?> skipEntry = null;
        // Descendants of an entry whose visit returned false are skipped
        for (ViewEntry<?> modifiedEntry : modifiedEntries) {
            // Disposed entries are never visited; removed ones are visited only when visitDeleted
            // is set.
            if(modifiedEntry.isDisposed()) { continue; }
            if(!visitDeleted && modifiedEntry.isRemove()) { continue; }
            // Descendants follow their ancestor directly in sorted order, so the first entry
            // outside the skipped subtree ends the skipping.
            if(skipEntry!=null) {
                boolean shouldSkip = false;
                for(ViewEntry<?> candidate = modifiedEntry; candidate!=null; candidate = candidate.getParent()) {
                    if(candidate==skipEntry) { shouldSkip = true; break; }
                }
                if(shouldSkip) { continue; }
                skipEntry = null;
            }
            if(!visitor.visit(modifiedEntry)) { skipEntry = modifiedEntry; }
        }
	}

    private UpdateAccessor createUpdateAccessor() {
        return new UpdateAccessor(this);
    }
    
    /**
     * isHidden is the entry's own final visibility; coercesParentVisibility tells the parent that
     * something in this subtree forces it visible.
     */
    private static class FilterResult extends DojoObject {
        public boolean isHidden;
        public boolean coercesParentVisibility;
    }

    /**
     * Access starts granted. grantAccess and revokeAccess flip the flag that checkAccess asserts
     * on, so use after revocation fails only when assertions are enabled.
     */
    protected static abstract class LimitedModelAccessor extends DojoObject { 
        protected final ViewModel fViewModel;
        private boolean fIsAccessGranted = true;
        public LimitedModelAccessor(ViewModel viewModel) {
            fViewModel = viewModel;
        }
        protected final void grantAccess() {
            fIsAccessGranted = true;
        }
        public final void revokeAccess() {
            fIsAccessGranted = false;
        }
        protected final void checkAccess(IViewEntry<?> entry) {
            assert fIsAccessGranted: "The model access has been revoked";
            assert entry==null || fViewModel==entry.getModel(): "ModelAccessor can't grant access to this ViewEntry";
        }
        /**
         * Revokes access while code runs and grants it again in finally, even if code throws; it
         * must be called while access is granted.
         */
        public <V, E extends Exception> V executeUnlocked(final IUnlockedViewModelFunction<V, E> code) throws E {
    		checkAccess(null);
    		fIsAccessGranted = false;;
    		try {
    			return code.run();
    		} finally {
    			fIsAccessGranted = true;
    		}
    	}
    };
    
    /**
     * One instance serves all reads of a model. The visible-only and all-entry navigators are
     * built on demand and cached until updateModel clears them.
     */
    private static class ReadAccessor extends LimitedModelAccessor implements IViewModelReader {
        
        /**
         * Selects visible entries only; used as the filter for visible-only navigators.
         */
        private static final IViewModelNavigator.IViewModelNavigatorFilter fInvisibleFilter = new IViewModelNavigator.IViewModelNavigatorFilter() {
            public boolean select(IViewEntry<?> entry) { return entry.isVisible(); }
        };
        
        private EntryNavigator fVisibleEntryNavigator;
        private EntryNavigator fAllEntryNavigator;
        
        public ReadAccessor(ViewModel viewModel) {
            super(viewModel);
        }
        
        public void clearEntryNavigators() {
            fVisibleEntryNavigator = null;
            fAllEntryNavigator = null;
        }

        public IViewModelNavigator getEntryNavigator(boolean navigateVisibleOnly) {
            checkAccess(null);
    		
            EntryNavigator result = navigateVisibleOnly ? fVisibleEntryNavigator : fAllEntryNavigator;
            if(result==null) {
                result = new EntryNavigator(this, navigateVisibleOnly ? fInvisibleFilter : null);
                if(navigateVisibleOnly) {
                    fVisibleEntryNavigator = result;
                } else {
                    fAllEntryNavigator = result;
                }
            }
            return result;
        }
    	/**
    	 * Not cached: each call builds a new navigator for the given filter.
    	 */
    	public IViewModelNavigator getFilterEntryNavigator(final IViewModelNavigator.IViewModelNavigatorFilter filter) {
    		return new EntryNavigator(this, filter);
    	}
    	
    	/**
    	 * A null start walks the whole tree from the root entry, or nothing when there is no tree.
    	 * The false argument leaves deleted entries out, as doAcceptModified's visitDeleted does.
    	 */
    	public void accept(final IViewEntryVisitor visitor, IViewEntry<?> startEntry) {
    		if(startEntry!=null) {
    			checkAccess(startEntry);
    			((ViewEntry<?>) startEntry).accept(visitor, false);
    		} else {
    			checkAccess(null);
    			if(fViewModel.fRootEntry!=null) {
    				fViewModel.fRootEntry.accept(visitor, false);
    			}
    		}
    	}
        
        public IViewEntry<?> getRootEntry(Domain domain) {
            checkAccess(null);
            return fViewModel.fDomainRootEntries.get(domain);
        }

        public IEntryColumn getRootColumn() {
	        checkAccess(null);
	        return fViewModel.fRootColumn;
        }

        /**
         * True when at least one entry shows element, according to the reverse map.
         */
        public boolean containsElement(Object element) {
            checkAccess(null);
            assert element instanceof IMappable;
            return fViewModel.fReverseItemMap.contains((IMappable) element);
        }

        public <T> List<IViewEntry<T>> getElementEntries(T element) {
            checkAccess(null);
            assert element instanceof IMappable;
	        return fViewModel.doGetElementEntries(element);
        }

        public <T> IViewEntry<T> getElementEntry(Domain domain, Object[] path, T element) {
            checkAccess(null);
            assert element instanceof IMappable;
            return (IViewEntry<T>) fViewModel.doGetElementEntry(domain, path, -1, (IMappable) element);
        }
        
        public IViewEntry<?> getParent(IViewEntry<?> entry) {
            checkAccess(entry);
            return ((ViewEntry<?>) entry).getParent();
        }

        public List<IViewEntry<?>> getChildren(IViewEntry<?> entry) {
            checkAccess(entry);
            return ((ViewEntry<?>) entry).getChildren();
        }

    }

    /**
     * A new one is made for each updateModel call and revoked when that call returns. It adds the
     * mutating operations, each forwarded to the model or to the entry concerned.
     */
    private static class UpdateAccessor extends ReadAccessor implements IViewModelUpdater {
        public UpdateAccessor(ViewModel viewModel) {
            super(viewModel);
        }
        
        /**
         * path must be an IMappable array, since it is cast to one before use.
         */
        public <T> IViewEntry<T> addEntry(Domain domain, Object[] path, T element) {
            checkAccess(null);
            assert element instanceof IMappable;
            return (IViewEntry<T>) fViewModel.doAddEntry(domain, (IMappable[]) path, (IMappable) element, this);
        }
        
        @SuppressWarnings({ "unchecked", "rawtypes" })
        public <T> IViewEntry<T> reparentEntry(IViewEntry<T> entry, Object[] path) {
            checkAccess(null);
            assert entry.getElement() instanceof IMappable;
            return fViewModel.doReparentEntry((ViewEntry) entry, path, this);
        }
        
        public void update(IViewEntry<?> entry, String[] properties) {
            checkAccess(entry);
            ((ViewEntry<?>) entry).update(properties, this);
        }
        
        public void setTag(IViewEntry<?> entry, IViewEntryTag<?> tag) {
            checkAccess(entry);
            ((ViewEntry<?>) entry).setTag(tag);
        }
    
        public void clearTag(IViewEntry<?> entry, IViewEntryTag<?> tag) {
            checkAccess(entry);
            ((ViewEntry<?>) entry).clearTag(tag);
        }

        /**
         * The entry is moved within its current parent to index.
         */
        public void move(IViewEntry<?> entry, int index) {
            checkAccess(entry);
            assert !entry.isRootEntry(): "Can't move root item";
            ((ViewEntry<?>) entry).getParent().move((ViewEntry<?>) entry, index, this);
        }

        public void requestChildrenSort(IViewEntry<?> entry, boolean forceResort) {
            checkAccess(entry);
            ((ViewEntry<?>) entry).requestSortChildren(this, forceResort);
        }

        public boolean removeElement(Domain domain, Object[] path, Object element) {
            checkAccess(null);
	        return fViewModel.doRemoveElement(domain, path, element, this);
        }
        
        public final void removeEntry(IViewEntry<?> entry) {
            checkAccess(entry);
            fViewModel.doRemoveEntry((ViewEntry<?>) entry, this);
        }

        public boolean isModified(IViewEntry<?> entry) {
            return ((ViewEntry<?>) entry).hasUpdates();
        }

        /**
         * A null start means the root entry, and nothing happens on an empty model; removed
         * entries are skipped.
         */
        public void acceptModified(IViewEntryVisitor visitor, IViewEntry<?> startEntry) {
            if(startEntry==null) {
                if(fViewModel.fRootEntry==null) { return; }
                startEntry = fViewModel.fRootEntry;
            }
            checkAccess(startEntry);
            fViewModel.doAcceptModified(visitor, (ViewEntry<?>) startEntry, false);
        }
        
        /**
         * Queued code runs after the outermost update, following the viewer changes inside the
         * same viewer batch. It is dropped when no viewer is set.
         */
        public void executeAfterUpdate(IViewModelFunction code) {
            checkAccess(null);
            assert fViewModel.fEndUpdateRunnables!=null;
            fViewModel.fEndUpdateRunnables.add(code);
        }
    }

	/**
	 * Public entry point to createEntry; parent must be a ViewEntry, since it is cast to one.
	 */
	public void createEntryInModel(IMappable element, IViewEntry<?> parent,
			IViewModelUpdater updateAccessor) {
		createEntry(element, (ViewEntry<?>) parent, updateAccessor);
		
	}
}
