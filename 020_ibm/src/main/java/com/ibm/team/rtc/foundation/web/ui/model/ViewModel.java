/*
 * Holds a tree of view entries built from an input object by a pluggable transformer, filters and
 * sorts that tree, tracks which entries are selected, and pushes the resulting changes to an
 * attached viewer. Every structural change goes through updateModel, which hands out an update
 * accessor and records modified entries and sort requests. At the end of the outermost update it
 * runs post-update runnables, filtering, pending sorts, column validation and link maintenance,
 * then collects viewer updates. Reads go through readModel and a shared read accessor that holds
 * access only while readers are active. Selection changes are bracketed by a nesting counter so
 * listeners hear at most one event per outermost change, and entries are indexed by element and by
 * link endpoint so they can be found again.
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
import com.ibm.team.rtc.foundation.web.ui.util.ListenerList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings({"hiding", "unchecked", "nls"})
public class ViewModel extends DojoObject implements IViewModel {
    
    // Column tag used when the transformer returns no column info; once it is set the entry has a
    // ColumnTag, so validateColumnInfo does not ask the transformer again for that entry.
    private static final ColumnTag COLUMNS_NONE = new ColumnTag(null, null);

    private IViewModelViewer fViewer;
    
    private Object fInput;
    
    private IViewModelTransformer fModelTransformer;

    // Entries rejected by fFilters are recorded in fFilteredItems, and these filters may also
    // supply modification handlers and popup actions; the view filters in fViewFilters only hide
    // entries.
    private IViewEntryFilter[] fFilters = new IViewEntryFilter[0];
    private IViewEntryFilter[] fViewFilters = new IViewEntryFilter[0];

    // Kept sorted by descending priority; the first comparator that gives a non-zero answer
    // decides the order of two entries.
    private IViewEntryComparator[] fComparators = new IViewEntryComparator[0];
    
    private ModificationPolicy fModificationPolicy = new ModificationPolicy(this);
    // Both handlers are built lazily from the modification handler providers and reset to null
    // whenever the transformer, comparators or filters change, so the next getter call rebuilds
    // them.
    private IMoveHandler fMoveHandler;
    private ICreateHandler fCreateHandler;
    
    // Used as a set: each selected entry maps to itself.
    private TypedJSMap<IViewEntry<?>, IViewEntry<?>> fSelectedEntries = new TypedJSMap<IViewEntry<?>, IViewEntry<?>>();
    
    // Top of the tree, created for Domain.Root; its children are the Content and Connection domain
    // roots kept in fDomainRootEntries. It is null when there is no transformer or no input.
    private ViewEntry<Domain> fRootEntry;
    private TypedJSMap<Domain, ViewEntry<Domain>> fDomainRootEntries = new TypedJSMap<Domain, ViewEntry<Domain>>();
    // Maps a link endpoint element, source or target, to every link-element entry that refers to
    // it, so a change to that element can find the links to rebuild.
    private TypedJSMap<IMappable, ViewEntry<LinkElement>[]> fLinksMap;
    // Maps each link-element entry to the LinkEntry objects produced for it by the link provider.
    private TypedJSMap<ViewEntry<LinkElement>, LinkEntry[]> fLinksEntries;
    private EntryColumn fRootColumn;
    
    // Number of registered entries, domain roots included; it sets the limit beyond which
    // individual modifications are no longer tracked.
    private int fTotalEntryCount = 0;
    // Maps an element to every entry showing it, since one element can appear at several places in
    // the tree.
    private TypedJSMap<IMappable, ViewEntry<?>[]> fReverseItemMap;

    private int fGenerationCounter;
    // Depth of nested updateModel calls; only the outermost call starts and ends the update.
    private int fNestedUpdates;
    // These three collections are non-null only during an outermost update. fModifiedEntries is
    // also set to null mid-update once too many entries change, which switches visiting to a full
    // tree walk.
    private List<IViewModelFunction> fEndUpdateRunnables;
    private TypedJSMap<ViewEntry<?>, ViewEntry<?>> fModifiedEntries;
    private int fModifiedEntryCount = 0;
    private TypedJSMap<ViewEntry<?>, ViewEntry<?>> fSortRequestEntries;
    
    // Depth of nested selection changes; fInitialSelectedEntries snapshots the selection at depth
    // zero so the end of the outermost change can tell whether anything differs.
    private int fNestedSelectionChanges;
    private TypedJSMap<IViewEntry<?>, IViewEntry<?>> fInitialSelectedEntries = new TypedJSMap<IViewEntry<?>, IViewEntry<?>>();
    private ListenerList<ISelectionChangeListener> fSelectionListeners = new ListenerList<ISelectionChangeListener>();
    
    // Runnables run at the end of each outermost update that has a tree, either before or after
    // the filtering pass.
    private ListenerList<IViewModelUpdateFunction<Void, ? extends RuntimeException>> fPostUpdateBeforeFilterRunnables = new ListenerList<IViewModelUpdateFunction<Void, ? extends RuntimeException>>();
    private ListenerList<IViewModelUpdateFunction<Void, ? extends RuntimeException>> fPostUpdateAfterFilterRunnables = new ListenerList<IViewModelUpdateFunction<Void, ? extends RuntimeException>>();
    
    
    private ReadAccessor fReadAccessor;
    // Number of active readModel calls; the shared read accessor is revoked only when this returns
    // to zero.
    private int fReadersCount = 0;
    // Entries rejected by a model filter during the last filtering pass, keyed by entry
    // identifier; cleared before each pass.
    private JSMap<IViewEntry<?>> fFilteredItems = new JSMap<IViewEntry<?>>();
    
    
    public ViewModel() {
        fReadAccessor = new ReadAccessor(this);
    }
    
    // Hands this model to the viewer as its input and then rebuilds the tree, so the viewer
    // receives a complete set of updates.
    public void setViewer(IViewModelViewer newViewer) {
        fViewer= newViewer;
        fViewer.setInput(this);
        refresh();
    }
    
    public IViewModelViewer getViewer() {
        return fViewer;
    }
    
    // The first update disposes the current tree before the new input is stored; after the
    // transformer and every comparator are told about the input, refresh builds the tree again.
    public void setInput(final Object input) {
        updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
            @Override
            public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
                if (fRootEntry != null) {
                    fRootEntry.dispose();
                    fRootEntry = null;
                }
                fRootColumn = null;
                fReverseItemMap = new TypedJSMap<IMappable, ViewEntry<?>[]>();
                fTotalEntryCount = 0;
                return null;
            }
        });
        
        fInput = input;
        if (fModelTransformer != null) {
            fModelTransformer.inputChanged(this, input);
        }
        for (IViewEntryComparator comparator : fComparators) {
            comparator.inputChanged(this, input);
        }
        refresh();
    }
    
    public Object getInput() {
        return fInput;
    }

    // The old transformer is detached with a null model and input, and the cached move and create
    // handlers are dropped because the transformer may be one of their providers.
    public void setModelTransformer(IViewModelTransformer transformer) {
        if (fModelTransformer != null) {
            fModelTransformer.inputChanged(null, null);
        }
        fModelTransformer = transformer;
        fMoveHandler = null;
        fCreateHandler = null;
        if (fModelTransformer != null) {
            fModelTransformer.inputChanged(this, getInput());
        }
        refresh();
    }
    
    public IViewModelTransformer getModelTransformer() {
        return fModelTransformer;
    }
    
    public IModificationPolicy getModificationPolicy() {
        return fModificationPolicy;
    }
    
    public void setSorter(IViewEntrySorter sorter) {
        assert(false) : "deprecated - not implemented";
    }
    
    public IViewEntrySorter getSorter() {
        assert(false) : "deprecated - not implemented";
        return null;
    }

    // The comparator is added at most once. Inside the update it is inserted, the list is
    // re-sorted by descending priority, the handler caches are dropped and resort requests a
    // forced sort of every entry's children.
    public void addComparator(final IViewEntryComparator comparator) {
        final IViewModel viewModel = this;
        updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
            @Override
            public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
                if (JSArrays.indexOf(fComparators, comparator) == -1) {
                    JSArrays.push(fComparators, comparator);
                    // Negating the difference puts higher priorities first: priorities 5 and 10
                    // give -(5 - 10) = 5, so the priority-10 comparator sorts ahead.
                    JSArrays.sort(fComparators, new JSArrays.IComparator<IViewEntryComparator>() {
                        @Override
                        public int compare(IViewEntryComparator left, IViewEntryComparator right) {
                            return -(left.getPriority() - right.getPriority());
                        }
                    });
                    fMoveHandler = null;
                    fCreateHandler = null;
                    comparator.inputChanged(viewModel, getInput());
                    resort();
                }
                return null;
            }
        });
    }

    // Mirrors addComparator: the comparator is detached with a null model and input, and every
    // entry's children are sorted again.
    public void removeComparator(final IViewEntryComparator comparator) {
        updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
            @Override
            public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
                int comparatorIndex = JSArrays.indexOf(fComparators, comparator);
                if (comparatorIndex != -1) {
                    JSArrays.splice(fComparators, comparatorIndex, 1);
                    fMoveHandler = null;
                    fCreateHandler = null;
                    comparator.inputChanged(null, null);
                    resort();
                }
                return null;
            }
        });
    }

    // Adding the same filter twice keeps one copy; refilter runs in either case, so filtering is
    // recomputed at the end of that update.
    public void addFilter(IViewEntryFilter filter) {
        if (JSArrays.indexOf(fFilters, filter) == -1) {
            JSArrays.push(fFilters, filter);
            fMoveHandler = null;
            fCreateHandler = null;
        }
        refilter();
    }

    public void addViewFilter(IViewEntryFilter filter) {
        if (JSArrays.indexOf(fViewFilters, filter) == -1) {
            JSArrays.push(fViewFilters, filter);
            fMoveHandler = null;
            fCreateHandler = null;
        }
        refilter();
    }

    public void removeFilter(IViewEntryFilter filter) {
        int filterIndex = JSArrays.indexOf(fFilters, filter);
        if (filterIndex != -1) {
            JSArrays.splice(fFilters, filterIndex, 1);
            fMoveHandler = null;
            fCreateHandler = null;
        }
        refilter();
    }

    // Selection is cleared first, in its own selection change, because every entry is about to be
    // disposed. The update then throws away the tree, the reverse map and the entry count before
    // rebuilding.
    public void refresh() {
        clearSelection();

        updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
            @Override
            public Void run(IViewModelUpdater updateAccessor) {
                if (fRootEntry != null) {
                    fRootEntry.dispose();
                    fRootEntry = null;
                }
                fRootColumn = null;
                fReverseItemMap = new TypedJSMap<IMappable, ViewEntry<?>[]>();
                fTotalEntryCount = 0;
                
                // Without both a transformer and an input the model stays empty, and doEndUpdate
                // then asks the viewer for a full refresh instead.
                if (fModelTransformer != null && fInput != null) {
                    createRootEntries(updateAccessor);
                    fModelTransformer.refreshModel(updateAccessor);
                    resort();
                }
                return null;
            }
        });
    }

    public void refreshSortOrder() {
        resort();
    }
    
    public void refreshFilters() {
        refilter();
    }
    
    // TODO: Use explicit scrolling using the reveal API instead?
    public void viewerPreservingRefresh() {
        ((GridViewer) fViewer).refresh(null);
    }

    // Remembers which of the two runnable lists holds the code, so removePostUpdateRunnable can
    // take it out of the right one.
    private static class PostUpdateRunnerHandle implements IPostUpdateRunnerHandle {
        public final IViewModelUpdateFunction<Void, ? extends RuntimeException> code;
        public final boolean runsBeforeFiltering;
        
        public PostUpdateRunnerHandle(IViewModelUpdateFunction<Void, ? extends RuntimeException> code, boolean runsBeforeFiltering) {
            this.code = code;
            this.runsBeforeFiltering = runsBeforeFiltering;
        }
    }
    
    // The returned handle is the only way to remove the runnable again.
    public IPostUpdateRunnerHandle addPostUpdateRunnable(IViewModelUpdateFunction<Void, ? extends RuntimeException> code, boolean runsBeforeFiltering) {
        ListenerList<IViewModelUpdateFunction<Void, ? extends RuntimeException>> listenerList = getPostUpdateListenerList(runsBeforeFiltering);
        listenerList.addListener(code);
        return new PostUpdateRunnerHandle(code, runsBeforeFiltering);
    }
    
    public void removePostUpdateRunnable(IPostUpdateRunnerHandle handle) {
        assert(handle != null);
        ListenerList<IViewModelUpdateFunction<Void, ? extends RuntimeException>> listenerList = getPostUpdateListenerList(((PostUpdateRunnerHandle) handle).runsBeforeFiltering);
        listenerList.removeListener(((PostUpdateRunnerHandle) handle).code);
    }
    
    // The single read accessor is re-granted on each call and revoked only when the outermost
    // reader finishes, so nested reads share it; the finally block keeps the count right when code
    // throws.
    public <V, E extends Exception> V readModel(IViewModelReadFunction<V, E> code) throws E {
        fReadAccessor.grantAccess();
        fReadersCount++;
        try {
            return code.run(fReadAccessor);
        } finally {
            fReadersCount--;
            if (fReadersCount == 0) {
                fReadAccessor.revokeAccess();
            }
        }
    }
    
    // Each call makes a new update accessor and drops cached navigators, since the tree may
    // change. Only the outermost call starts the update and, in its finally, finishes it by
    // computing viewer updates; nested calls just run their code. The accessor is revoked
    // afterwards so it cannot be used once the update is over. If code throws, the end-of-update
    // work still runs, but the exception skips the viewer step.
    public <V, E extends Exception> V updateModel(IViewModelUpdateFunction<V, E> code) throws E {
        V runnableResult = null;
        
        fReadAccessor.clearEntryNavigators();
        
        List<IViewModelFunction> viewerUpdates = null;
        
        fGenerationCounter++;
        UpdateAccessor updateAccessor = createUpdateAccessor();
        try {
            try {
                fNestedUpdates++;
                if (fNestedUpdates==1) {
                    doStartUpdate();
                }
                runnableResult = code.run(updateAccessor);
            } finally {
                fNestedUpdates--;
                if (fNestedUpdates==0) {
                    viewerUpdates = doEndUpdate(updateAccessor);
                }
            }
        } finally {
            updateAccessor.revokeAccess();
        }
        // viewerUpdates stays null for nested calls, so only the outermost update touches the
        // viewer, and all its changes are applied between one beginUpdate and endUpdate pair.
        if (viewerUpdates != null) {
            assert(fViewer != null);
            fViewer.beginUpdate();
            try {
                for (int i = 0; i < viewerUpdates.size(); i++) {
                    viewerUpdates.get(i).run();
                }
            } finally {
                fViewer.endUpdate();
            }
        }
        return runnableResult;
    }
    
    // The code runs inside an update, but with the update accessor's access switched off for its
    // duration, so model calls through that accessor fail their assertions until it returns.
    public <V, E extends Exception> V executeUnlocked(final IUnlockedViewModelFunction<V, E> code) throws E {
        return updateModel(new IViewModelUpdateFunction<V, E>() {

            @Override
            public V run(IViewModelUpdater updateAccessor)
                    throws E {
                return updateAccessor.executeUnlocked(code);
            }
        });
    }
    
    public TypedJSMap<IViewEntry<?>, IViewEntry<?>> getSelectedEntriesMap() {
        return fSelectedEntries;
    }
    
    // Builds a new list on each call, in the key order of the selection map rather than tree
    // order.
    public List<IViewEntry<?>> getSelectedEntries() {
        List<IViewEntry<?>> result = new ArrayList<IViewEntry<?>>();
        for (String key : fSelectedEntries.keys()) {
            result.add(fSelectedEntries.get(key));
        }
        return result;
    }
    
    // Each selected entry's element is cast to IMappable.
    public List<?> getSelectedElements() {
        List<IMappable> result = new ArrayList<IMappable>();
        List<IViewEntry<?>> entries = getSelectedEntries();
        for (int i = 0; i < entries.size(); i++) {
            result.add((IMappable) entries.get(i).getElement());
        }
        return result;
    }
    
    // Passes a copy of the selection to sort with a fresh accessor and forced resort, so the
    // comparators and then the entries' own indices decide the order.
    public List<IViewEntry<?>> getOrderedSelectedEntries() {
        List<IViewEntry<?>> result = getSelectedEntries();
        sort(result, createUpdateAccessor(), true);
        return result;
    }
    
    public boolean isSelected(IViewEntry<?> toSelect) {
        return fSelectedEntries.contains(toSelect);
    }
    
    // Does nothing when the entry already has the requested state; otherwise updates the set and
    // the viewer inside a selection change, so a listener event fires only if the whole selection
    // differs at the end.
    public void setSelected(IViewEntry<?> toSelect, boolean setSelected) {
        if (isSelected(toSelect) != setSelected) {
            beginSelectionChange();
            try {
                if (setSelected) {
                    fSelectedEntries.put(toSelect, toSelect);
                } else {
                    fSelectedEntries.remove(toSelect);
                }
                fViewer.setSelectionState(toSelect, setSelected);
            } finally {
                endSelectionChange();
            }
        }
    }

    // Starts from a copy of the current selection as candidates to deselect: entries in toSelect
    // that are already selected are struck from it, the rest are selected, and what remains is
    // deselected. Example: selected {A, B} and toSelect [B, C] selects C and deselects A, with one
    // listener event for the whole change.
    public void setSelectedEntries(final List<? extends IViewEntry<?>> toSelect) {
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
            for (String key : toDeselect.keys()) {
                setSelected(toDeselect.get(key), false);
            }
        } finally {
            endSelectionChange();
        }
    }
    
    // keys() yields an array, so deselecting entries while looping does not disturb the iteration.
    public void clearSelection() {
        beginSelectionChange();
        try {
            for (String key : fSelectedEntries.keys()) {
                setSelected(fSelectedEntries.get(key), false);
            }
        } finally {
            endSelectionChange();
        }
    }
    
    // Expansion state lives only in the viewer; the model does not record it.
    public void expandEntries(final List<? extends IViewEntry<?>> toExpand) {
        for (IViewEntry<?> entry : toExpand) {
            fViewer.setExpandedState(entry, true);
        }
    }
    
    public <T> void setEntryExpandState(IViewEntry<T> entry, boolean expanded) {
        fViewer.setExpandedState(entry, expanded);
    }
    
    // Only the outermost begin takes a snapshot; nested calls only raise the depth.
    private void beginSelectionChange() {
        if (fNestedSelectionChanges == 0) {
            fInitialSelectedEntries = new TypedJSMap<IViewEntry<?>, IViewEntry<?>>(fSelectedEntries);
        }
        fNestedSelectionChanges++;
    }

    // At depth zero the sorted key lists of the snapshot and the current selection are compared
    // element by element, and different lengths count as a change at once. Example: initial {a, b}
    // and current {b, a} sort to the same list, so no event fires. On a change every listener gets
    // the same list of currently selected entries.
    private void endSelectionChange() {
        fNestedSelectionChanges--;
        if (fNestedSelectionChanges == 0) {
            
            
            String[] initialKeys = fInitialSelectedEntries.keys();
            String[] currentKeys = fSelectedEntries.keys();
            JSArrays.sort(initialKeys);
            JSArrays.sort(currentKeys);
            
            boolean hasChange = initialKeys.length != currentKeys.length;
            for (int i = 0; !hasChange && i < initialKeys.length; i++) {
                hasChange = initialKeys[i] != currentKeys[i];
            }
            
            if (hasChange) {
                List<IViewEntry<?>> selectedEntries = getSelectedEntries();
                ISelectionChangeListener[] listeners = fSelectionListeners.getListeners();
                for (ISelectionChangeListener selectionListener : listeners) {
                    selectionListener.selectionChanged(selectedEntries);
                }
            }
        }
    }

    public void addSelectionListener(ISelectionChangeListener listener) {
        fSelectionListeners.addListener(listener);
    }

    public void removeSelectionListener(ISelectionChangeListener listener) {
        fSelectionListeners.removeListener(listener);
    }
    
    public <T> void revealEntry(IViewEntry<T> toReveal) {
        fViewer.reveal(toReveal);
    }

    public IExpansionHull getExpansionHull(IViewEntry<?> rootEntry) {
        return fViewer.getExpansionHull(rootEntry);
    }

    // The hull is cast to the viewer's own hull type, so it must come from getExpansionHull.
    public void setExpansionHull(IViewEntry<?> rootEntry, IExpansionHull expansionHull) {
        fViewer.setExpansionHull(rootEntry, (IViewModelViewer.ViewerExpansionHull)expansionHull);
    }
    
    // Root entries always pass. Otherwise the model filters run first; the first that rejects the
    // entry records it in fFilteredItems under its identifier and ends the check. View filters run
    // only if all model filters accept, and their rejections are not recorded. An entry passes
    // only if every filter accepts it.
    protected boolean calculateFilterState(IViewEntry<?> entry, IViewModelReader readAccessor) {
        if (!entry.isRootEntry()) {
            for (int i = 0; i < fFilters.length; i++) {
                if (!fFilters[i].select(entry, readAccessor)) {
                    if (!fFilteredItems.contains(entry.getIdentifier())) {
                        fFilteredItems.put(entry.getIdentifier(), entry);
                    }
                    return false;
                }
            }
            for (int i = 0; i < fViewFilters.length; i++) {
                if (!fViewFilters[i].select(entry, readAccessor)) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    // True as soon as any comparator reports sorting on the property.
    boolean isSorterProperty(String property) {
        for (IViewEntryComparator comparator : fComparators) {
            if (comparator.isComparatorProperty(property)) {
                return true;
            }
        }
        return false;
    }
    
    // Only active while fModifiedEntries exists. Each new entry raises the count, and once the
    // count exceeds a quarter of the total entry count the map is dropped for the rest of the
    // update. Example: with 100 entries the limit is 100 / 4 = 25, so the 26th distinct
    // modification sets the map to null and later visits walk the whole tree instead.
    void registerEntryModification(ViewEntry<?> entry) {
        if (fModifiedEntries != null) {
            // Skip entries that are already registered.
            if (fModifiedEntries.contains(entry)) {
                return;
            }
            
            fModifiedEntryCount++;
            
            // Check if we've hit the trigger point to abort further list entry management
            if (fModifiedEntryCount > fTotalEntryCount/4) {
                fModifiedEntries = null;
                return;
            }

            fModifiedEntries.put(entry, entry);
        }
    }
    
    // Only valid during an outermost update, when the request map exists; repeated requests
    // collapse because the entry is its own key.
    void registerEntrySortRequest(ViewEntry<?> entry) {
        assert(fSortRequestEntries != null);
        fSortRequestEntries.put(entry, entry);
    }
    
    // Comparators are tried in priority order, and a result that is undefined or zero passes to
    // the next one. When none decides, the entries' own indices decide, so ties keep their current
    // positions.
    void sort(List<? extends IViewEntry<?>> entries, final IViewModelReader readAccessor, final boolean forceResort) {
        JSArrays.sort((IViewEntry<?>[]) entries.toArray(JSArrays.<IViewEntry<?>>create()), new JSArrays.IComparator<IViewEntry<?>>() {
            @Override
            public int compare(IViewEntry<?> left, IViewEntry<?> right) {
                for (IViewEntryComparator comparator : fComparators) {
                    int result = comparator.compare(left, right, readAccessor, forceResort);
                    if (result != Undefined.INT() && result != 0) {
                        return result;
                    }
                }
                return left.getOwnIndex() - right.getOwnIndex();
            }
        });
    }

    // Built on first use. With zero or several providers the result is a composite of all their
    // move handlers; with exactly one provider its handler is used directly, or an empty composite
    // if it has none.
    IMoveHandler getMoveHandler() {
        if (fMoveHandler == null) {
            List<IModificationHandlerProvider> modificationHandlers = getModificationHandlers();
            if (modificationHandlers.size() != 1) {
                CompositeMoveHandler handler = new CompositeMoveHandler();
                for (IModificationHandlerProvider handlerProvider : modificationHandlers) {
                    handler.add(handlerProvider.getMoveHandler());
                }
                fMoveHandler = handler;
            } else {
                fMoveHandler = modificationHandlers.get(0).getMoveHandler();
                if (fMoveHandler == null) {
                    fMoveHandler = new CompositeMoveHandler();
                }
            }
        }
        return fMoveHandler;
    }

    // Follows the same rules as getMoveHandler, using each provider's create handler.
    ICreateHandler getCreateHandler() {
        if (fCreateHandler == null) {
            List<IModificationHandlerProvider> modificationHandlers = getModificationHandlers();
            if (modificationHandlers.size() != 1) {
                CompositeCreateHandler handler = new CompositeCreateHandler();
                for (IModificationHandlerProvider handlerProvider : modificationHandlers) {
                    handler.add(handlerProvider.getCreateHandler());
                }
                fCreateHandler = handler;
            } else {
                fCreateHandler = modificationHandlers.get(0).getCreateHandler();
                if (fCreateHandler == null) {
                    fCreateHandler = new CompositeCreateHandler();
                }
            }
        }
        return fCreateHandler;
    }
    
    // Contributors run in the order getActionContributors returns them.
    void contributePopupActions(IPopupMenuManager manager, IViewEntry<?> entry) {
        List<IActionContributor> actionContributors = getActionContributors();
        for (IActionContributor contributor : actionContributors) {
            contributor.contributePopupActions(manager, entry);
        }
    }
    
    // Removes the link entry from the first list that holds it; a list holding only that entry is
    // removed from the map entirely.
    void doRemoveLinkEntry(LinkEntry linkEntry) {
        for (String linkKey : fLinksEntries.keys()) {
            LinkEntry[] linkEntries = fLinksEntries.get(linkKey);
            int index = JSArrays.indexOf(linkEntries, linkEntry);
            if (index != -1) {
                if (linkEntries.length == 1) {
                    fLinksEntries.remove(linkKey);
                } else {
                    JSArrays.splice(linkEntries, index, 1);
                }
                break;
            }
        }
        
    }
    
    // Providers are gathered from the transformer, then the comparators in priority order, then
    // the model filters; view filters are not consulted.
    private java.util.List<IModificationHandlerProvider> getModificationHandlers() {
        List<IModificationHandlerProvider> result = new ArrayList<IModificationHandlerProvider>();
        if (fModelTransformer instanceof IModificationHandlerProvider) {
            result.add((IModificationHandlerProvider) fModelTransformer);
        }
        for (IViewEntryComparator comparator : fComparators) {
            if (comparator instanceof IModificationHandlerProvider) {
                result.add((IModificationHandlerProvider) comparator);
            }
        }
        for (IViewEntryFilter filer : fFilters) {
            if (filer instanceof IModificationHandlerProvider) {
                result.add((IModificationHandlerProvider) filer);
            }
        }
        return result;
    }

    // Order is transformer, comparators, model filters, then property descriptors found in the
    // column tree, which is read inside readModel.
    private List<IActionContributor> getActionContributors() {
        final List<IActionContributor> result = new ArrayList<IActionContributor>();
        if (fModelTransformer instanceof IActionContributor) {
            result.add((IActionContributor) fModelTransformer);
        }
        for (IViewEntryComparator comparator : fComparators) {
            if (comparator instanceof IActionContributor) {
                result.add((IActionContributor) comparator);
            }
        }
        for (IViewEntryFilter filer : fFilters) {
            if (filer instanceof IActionContributor) {
                result.add((IActionContributor) filer);
            }
        }
        readModel(new IViewModelReadFunction<Void, RuntimeException>() {
            @Override
            public Void run(IViewModelReader readAccessor) throws RuntimeException {
                IEntryColumn rootColumn = readAccessor.getRootColumn();
                processEntryColumn(result, rootColumn, readAccessor);
                return null;
            }
        });
        
        return result;
    }
    
    // Collects action-contributing property descriptors from this column's property columns, then
    // recurses into every nested entry column.
    private void processEntryColumn(List<IActionContributor> result, IEntryColumn entryColumn, IViewModelReader readAccessor) {
        for (IPropertyColumnList propertyColumnList : entryColumn.getPropertyColumnsLists(readAccessor)) {
            for (IPropertyColumn column : propertyColumnList.getColumns(readAccessor)) {
                Object descriptor = column.getPropertyDescriptor();
                if (descriptor instanceof IActionContributor) {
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

    // Assertions only: the accessor must belong to this model and still hold access.
    void checkAccess(IViewModelReader accessor) {
        assert(accessor instanceof LimitedModelAccessor);
        assert(((LimitedModelAccessor) accessor).fIsAccessGranted) : "The model access has been revoked";
        assert(this == ((LimitedModelAccessor) accessor).fViewModel) : "ModelAccessor can't grant access to this ViewModel";
    }

    // Deselects the entry, takes it out of its element's bucket in the reverse map, dropping the
    // bucket when it was the last one, lowers the entry count and, for link elements, drops it
    // from both endpoint lists.
    void unregisterEntry(ViewEntry<?> entry) {
        IMappable element = entry.getElement();
        setSelected(entry, false);
        ViewEntry<?>[] entrySet = fReverseItemMap.get(element);
        assert(entrySet != null);
        if (entrySet.length > 1) {
            int entryIndex = JSArrays.indexOf(entrySet, entry);
            assert(entryIndex != -1);
            JSArrays.splice(entrySet, entryIndex, 1);
        } else {
            fReverseItemMap.remove(element);
        }
        fTotalEntryCount--;
        if (element instanceof LinkElement) {
            unregisterLinkEntry(((LinkElement)element).fSource, (ViewEntry<LinkElement>) entry);
            unregisterLinkEntry(((LinkElement)element).fTarget, (ViewEntry<LinkElement>) entry);
        }
    }
    
    // Same bucket removal as for the reverse map, applied to the endpoint index of links.
    private void unregisterLinkEntry(IMappable element, ViewEntry<LinkElement> entry) {
        ViewEntry<LinkElement>[] entrySet = fLinksMap.get(element);
        assert(entrySet != null);
        if (entrySet.length > 1) {
            int entryIndex = JSArrays.indexOf(entrySet, entry);
            assert(entryIndex != -1);
            JSArrays.splice(entrySet, entryIndex, 1);
        } else {
            fLinksMap.remove(element);
        }
    }
    
    // Asserts no update is already open, then creates the per-update collections that
    // registerEntry, registerEntrySortRequest and executeAfterUpdate fill.
    private void doStartUpdate() {
        assert(fEndUpdateRunnables == null);
        fEndUpdateRunnables = new ArrayList<IViewModelFunction>();
        fModifiedEntries = new TypedJSMap<ViewEntry<?>, ViewEntry<?>>();
        fSortRequestEntries = new TypedJSMap<ViewEntry<?>, ViewEntry<?>>();
    }
    
    // Runs once per outermost update. With a tree, all work is bracketed by a selection change
    // because hiding filtered entries removes them from the selection; without a tree the viewer
    // only gets a full refresh. The steps run in a fixed order: pre-filter runnables, filtering,
    // pending sorts, post-filter runnables, column info and links, and only then viewer updates
    // from modified entries and link entries. The per-update collections are cleared at the end
    // either way.
    private List<IViewModelFunction> doEndUpdate(final IViewModelUpdater updateAccessor) {
        // First collect the viewer specific updates
        final List<IViewModelFunction> viewerUpdates = new ArrayList<IViewModelFunction>();
        if (fRootEntry != null) {
            beginSelectionChange();
            try {
                final ViewEntry<Domain> contentRoot = fDomainRootEntries.get(Domain.Content);
                final ViewEntry<Domain> connectionRoot = fDomainRootEntries.get(Domain.Connection);

                // Run the post update runnables if the need to run before the filtering.

                runPostUpdateRunnables(updateAccessor, true);

                // Only the content domain is filtered; the connection domain is left as it is.
                fFilteredItems.clear();                
                filterRecursive(contentRoot, updateAccessor);

                // Now carry out pending sort operations.

                executePendingSortRequests(updateAccessor);

                // Run the post update runnables if the need to run after the filtering.

                runPostUpdateRunnables(updateAccessor, false);

                validateColumnInfo(contentRoot, updateAccessor);
                
                // Once we've reached this point we have handled any modifications in the model
                
                updateLinks(updateAccessor);
                
                // Viewer updates are collected from modified content entries, removed ones
                // included, and from every link entry; the connection root is then processed
                // directly.
                if (fViewer != null) {
                    doAcceptModified(new IViewEntryVisitor() {
                        public boolean visit(IViewEntry<?> entry) {
                            return ((ViewEntry<?>) entry).collectUpdates(fViewer, viewerUpdates);
                        }
                    }, contentRoot, true);
                    for (LinkEntry[] links : fLinksEntries.values()) {
                        for (LinkEntry linkEntry : links) {
                            linkEntry.collectUpdates(fViewer, viewerUpdates);
                        }
                    }
                    connectionRoot.doProcessUpdate(true);
                }
                
            } finally {
                endSelectionChange();
            }
        } else {
            if (fViewer != null) {
                viewerUpdates.add(ViewerUpdater.getRefreshRunnable(fViewer));
            }
        }
        
        // Finish off with the arbitrary runnables
        assert(fEndUpdateRunnables != null);
        // Runnables queued through executeAfterUpdate run after the entry updates, and are dropped
        // when no viewer is attached.
        if (fViewer != null) {
            viewerUpdates.addAll(fEndUpdateRunnables);
        }
        fEndUpdateRunnables = null;
        fModifiedEntries = null;
        fSortRequestEntries = null;
        
        return viewerUpdates;
    }

    /**
     * @return the set of items that are filtered out during an update.
     */
    public JSMap<IViewEntry<?>> getFilteredSet() {
        return fFilteredItems;
    }

    // Only runs when the transformer is also a link provider. The first pass handles link
    // elements: an added one gets fresh LinkEntry objects from the provider, a removed one removes
    // its existing ones. The second pass handles modified content entries: for each link element
    // naming the entry as source or target it asks the provider again, keeps link entries whose
    // source, target and column match by identity, creates the missing ones and removes the rest.
    private void updateLinks(final IViewModelUpdater updateAccessor) {
        if (!(fModelTransformer instanceof IViewModelLinkProvider)) {
            return;
        }
        final IViewModelLinkProvider linkProvider = (IViewModelLinkProvider) fModelTransformer;
        final ViewModel model = this;
        doAcceptModified(new IViewEntryVisitor() {
            public boolean visit(IViewEntry<?> entry) {
                Object element = entry.getElement();
                if (element instanceof LinkElement) {
                    if (((ViewEntry<?>)entry).isAdd()) {
                        List<IViewModelLinkProvider.LinkDescriptor> linkDescriptors = linkProvider.getLinkEntries((LinkElement)element, updateAccessor);
                        LinkEntry[] linkEntries = new LinkEntry[0];
                        for (IViewModelLinkProvider.LinkDescriptor linkDescriptor : linkDescriptors) {
                            JSArrays.push(linkEntries, new LinkEntry((ViewEntry<?>)linkDescriptor.source, (ViewEntry<?>)linkDescriptor.target, linkDescriptor.column, (LinkElement)element, model), new LinkEntry[0]);
                        }
                        fLinksEntries.put((ViewEntry<LinkElement>) entry, linkEntries);
                        return true;
                    } else if (((ViewEntry<?>)entry).isRemove()) {
                        LinkEntry[] existingEntries = fLinksEntries.get((ViewEntry<LinkElement>) entry);
                        if (existingEntries != null) {
                            for (LinkEntry linkEntry : existingEntries) {
                                linkEntry.remove();
                            }
                            return true;
                        }
                    }
                }
                return true;
            }
        }, fDomainRootEntries.get(Domain.Connection), true);
        doAcceptModified(new IViewEntryVisitor() {
            public boolean visit(IViewEntry<?> entry) {
                Object element = entry.getElement();
                ViewEntry<LinkElement>[] affectedLinkElements = fLinksMap.get((IMappable) element);
                if (affectedLinkElements != null) {
                    for (ViewEntry<LinkElement> affectedLinkElement : affectedLinkElements) {
                        LinkEntry[] currentEntries = fLinksEntries.get(affectedLinkElement);
                        // Every current link entry starts out marked obsolete; each one matched by
                        // a descriptor is struck off, and what is left is removed after the loop.
                        TypedJSMap<LinkEntry, LinkEntry> obsoleteLinks = new TypedJSMap<LinkEntry, LinkEntry>();
                        if (currentEntries != null) {
                            for (LinkEntry currentEntry : currentEntries) {
                                obsoleteLinks.put(currentEntry, currentEntry);
                            }
                        }
                        List<IViewModelLinkProvider.LinkDescriptor> linkDescriptors = linkProvider.getLinkEntries((LinkElement)affectedLinkElement.getElement(), updateAccessor);
                        for (IViewModelLinkProvider.LinkDescriptor linkDescriptor : linkDescriptors) {
                            LinkEntry existingEntry = null;
                            if (currentEntries != null) {
                                for (LinkEntry linkEntry : currentEntries) {
                                    boolean sameSource = linkDescriptor.source == linkEntry.getSource();
                                    boolean sameTarget = linkDescriptor.target == linkEntry.getTarget();
                                    boolean sameColumn = linkDescriptor.column == linkEntry.getColumn();
                                    if (sameSource && sameTarget && sameColumn) {
                                        existingEntry = linkEntry;
                                        break;
                                    }
                                }
                            }
                            if (existingEntry == null) {
                                // A link element without a list yet gets a new one registered in
                                // fLinksEntries before the first push.
                                if (currentEntries == null) {
                                    currentEntries = JSArrays.<LinkEntry>create();
                                    fLinksEntries.put(affectedLinkElement, currentEntries);
                                }
                                JSArrays.push(currentEntries, new LinkEntry((ViewEntry<?>)linkDescriptor.source, (ViewEntry<?>)linkDescriptor.target, linkDescriptor.column, (LinkElement)affectedLinkElement.getElement(), model), new LinkEntry[0]);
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
                return true;
            }
        }, fDomainRootEntries.get(Domain.Content), true);
    }
    
    // A runnable that throws is logged and skipped, so the rest still run and the update carries
    // on.
    private void runPostUpdateRunnables(IViewModelUpdater updateAccessor, boolean isBeforeFiltering) {
        @SuppressWarnings("unchecked")
        IViewModelUpdateFunction<Void, ? extends RuntimeException>[] listeners = getPostUpdateListenerList(isBeforeFiltering).getListeners();
        for (IViewModelUpdateFunction<Void, ? extends RuntimeException> listener : listeners) {
            try {
                listener.run(updateAccessor);
            } catch (Exception e) {
                Console.log("postUpdateRunnable failed!");
                Console.error(e);
            }
        }
    }
    
    private ListenerList<IViewModelUpdateFunction<Void, ? extends RuntimeException>> getPostUpdateListenerList(boolean beforeFiltering) {
        return beforeFiltering ? fPostUpdateBeforeFilterRunnables : fPostUpdateAfterFilterRunnables;
    }
    
    // Returns true if the entry is filtered.
    private boolean filterRecursive(ViewEntry<?> entry, IViewModelUpdater updateAccessor) {
        // Works bottom-up: children are filtered first, and an entry stays visible if it passes
        // itself or has any child that stays. Example: a parent rejected by a filter with one
        // accepted child is shown, tagged with UnfilteredChildrenTag and reported as not filtered,
        // so its own parent stays too. An entry that gets hidden is also removed from the
        // selection map.
        boolean hasUnfilteredChildren = false;
        for (IViewEntry<?> child : entry.getChildren()) {
            hasUnfilteredChildren |= !filterRecursive((ViewEntry<?>) child, updateAccessor);
        }
        
        boolean isFiltered = !calculateFilterState(entry, updateAccessor);

        if (isFiltered && !hasUnfilteredChildren && entry.isVisible()) {
            entry.hide(updateAccessor);
            fSelectedEntries.remove(entry);
        } else if ((!isFiltered || hasUnfilteredChildren) && !entry.isVisible()) {
            entry.show(updateAccessor);
        }
        
        // The tag marks entries shown only because of their children, and is set or cleared only
        // when that state changes.
        if (isFiltered && hasUnfilteredChildren) {
            if (!entry.hasTag(UnfilteredChildrenTag.INSTANCE)) {
                updateAccessor.setTag(entry, UnfilteredChildrenTag.INSTANCE);
            }
        } else if (entry.hasTag(UnfilteredChildrenTag.INSTANCE)) {
            updateAccessor.clearTag(entry, UnfilteredChildrenTag.INSTANCE);
        }

        if (isFiltered && !hasUnfilteredChildren) {
            return true;
        } else {
            return false;
        }
    }
    
    // Each requested entry is sorted once, however many requests it received.
    private void executePendingSortRequests(IViewModelUpdater updateAccessor) {
        for (ViewEntry<?> toSort : fSortRequestEntries.values()) {
            toSort.doPendingSort(updateAccessor);
        }
    }

    // For every modified, non-removed entry at or below entry, assigns a ColumnTag when missing
    // and asserts that entry-column children come first and share one column list.
    private void validateColumnInfo(ViewEntry<?> entry, final IViewModelUpdater updateAccessor) {
        doAcceptModified(new IViewEntryVisitor() {
            public boolean visit(IViewEntry<?> entry) {
                if (!((ViewEntry<?>) entry).hasTagOfType(ColumnTag.class)) {
                    ColumnTag columnInfo = fModelTransformer.provideColumnInfo(entry, updateAccessor);
                    ((ViewEntry<?>) entry).setTag((columnInfo != null ? columnInfo : COLUMNS_NONE));
                }
                
                // Column entries must lead the children and all belong to the same entry column list.
                
                IEntryColumnList columnList = null;
                List<IViewEntry<?>> children = ((ViewEntry<?>) entry).getChildren();
                for (int i = 0; i < children.size(); i++) {
                    IViewEntry<?> child = children.get(i);
                    Object element = child.getElement();
                    // Once the first child is an EntryColumn, every later child that is not
                    // IMappable must be an EntryColumn of the same list; an EntryColumn anywhere
                    // but first fails the assertion.
                    if (columnList != null) {
                        if (!(element instanceof IMappable)) {
                            assert(element instanceof EntryColumn);
                            assert(((EntryColumn) element).getColumnList() == columnList);
                        }
                    } else {
                        if (element instanceof EntryColumn) {
                            assert(i == 0);
                            columnList = ((EntryColumn) element).getColumnList();
                        }
                    }
                }

                return true;                
            }
        }, entry, false);
    }

    // Requests a forced sort of the children of every entry, removed entries included, through the
    // update accessor of a single update.
    protected void resort() {
        updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
            @Override
            public Void run(final IViewModelUpdater updateAccessor)
                    throws RuntimeException {
                if (fRootEntry != null) {
                    fRootEntry.accept(new IViewEntryVisitor() {
                        public boolean visit(IViewEntry<?> entry) {
                            ((ViewEntry<?>) entry).requestSortChildren(updateAccessor, true);
                            return true;
                        }
                    }, true);
                }
                
                return null;
            }
        });
    }
    

    // An empty update is enough, since doEndUpdate filters the whole content tree on every
    // outermost update that has a tree.
    protected void refilter() {
        updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
            @Override
            public Void run(IViewModelUpdater updateAccessor)
                    throws RuntimeException {
                // Nothing to do here, the filtering calculations will be performed at the end of the update.                
                return null;
            }
        });

    }
    
    
    /** Access methods **/
    
    protected <T> List<IViewEntry<T>> doGetElementEntries(T element) {
        // Returns a new list, empty when the element has no entries.
        List<IViewEntry<T>> result = new ArrayList<IViewEntry<T>>();
        assert(element instanceof IMappable);
        ViewEntry<?>[] entries = fReverseItemMap.get((IMappable)element);
        if (entries != null) {
            for (ViewEntry<?> entry : entries) {
                result.add((IViewEntry<T>) entry);
            }
            return result;
        }
        return result;
    }
    
    // The Root entry must be created first so that the Content and Connection roots get it as
    // parent. The link maps and the root column are created fresh with each tree.
    private void createRootEntries(IViewModelUpdater updateAccessor) {
        assert(fRootEntry == null);
        assert(fRootColumn == null);
        fDomainRootEntries = new TypedJSMap<Domain, ViewEntry<Domain>>();
        
        fRootEntry = createRootEntry(Domain.Root, updateAccessor);
        
        createRootEntry(Domain.Content, updateAccessor);
        createRootEntry(Domain.Connection, updateAccessor);
        
        fLinksMap = new TypedJSMap<IMappable, ViewEntry<LinkElement>[]>();
        fLinksEntries = new TypedJSMap<ViewEntry<LinkElement>, LinkEntry[]>();
        fRootColumn = new EntryColumn("rtc.viewmodel.root", null, null, null, false, null, this);
    }
    
    // While Root itself is being created fRootEntry is still null, so Root gets no parent and is
    // not added anywhere.
    private ViewEntry<Domain> createRootEntry(Domain domain, IViewModelUpdater updateAccessor) {
        ViewEntry<Domain> domainRootEntry = new ViewEntry<Domain>(this, domain, fRootEntry, true);
        fDomainRootEntries.put(domain, domainRootEntry);
        registerEntry(domainRootEntry, updateAccessor);
        if (fRootEntry != null) {
            fRootEntry.add(domainRootEntry, updateAccessor);
        }
        return domainRootEntry;
    }
    
    // For Domain.Root the first path element names the real domain; it is shifted off for the call
    // and put back in the finally block, so the caller's array ends unchanged.
    protected ViewEntry<?> doAddEntry(Domain domain, IMappable[] path, IMappable newElement, IViewModelUpdater updateAccessor) {
        if (Domain.Root == domain) {
            assert(path.length >= 1 && path[0] instanceof Domain);
            Domain pathDomain = (Domain) JSArrays.shift(path);
            try {
                return doAddEntryToDomain(pathDomain, path, newElement, updateAccessor);
            } finally {
                JSArrays.unshift(path, pathDomain);
            }
        } else {
            return doAddEntryToDomain(domain, path, newElement, updateAccessor);
        }
    }
    
    // The new element is pushed onto the path, and the path is searched from its deepest element
    // upward for an existing entry at that position. Found ancestors are marked added again up to
    // the root, and missing levels below the match are created. Example: path [A, B] plus new C,
    // with only A present: A is found at index 0 and re-marked, then B is created with
    // added(false) and C is created and finally marked added(true).
    protected ViewEntry<?> doAddEntryToDomain(Domain domain, IMappable[] path, IMappable newElement, IViewModelUpdater updateAccessor) {
        int parentCount = path.length;
        JSArrays.push(path, newElement);
        try {
            ViewEntry<?> currentEntry = null;
            int pathIndex;
            for (pathIndex = path.length-1; pathIndex >= 0; pathIndex--) {
                currentEntry = doGetElementEntry(domain, path, pathIndex, path[pathIndex]);
                if (currentEntry != null) {
                    break;
                }
            }
            if (currentEntry != null) {
                // Found existing entry, undelete the path entries
                ViewEntry<?> existingPathEntry = (pathIndex == parentCount) ? currentEntry.getParent() : currentEntry;
                while (!existingPathEntry.isRootEntry()) {
                    existingPathEntry.added(false);
                    existingPathEntry = existingPathEntry.getParent();
                }
            } else {
                // Nothing matched, so creation starts directly under the domain root with
                // pathIndex at -1.
                assert(pathIndex == -1);
                currentEntry = fDomainRootEntries.get(domain);
            }
            
            pathIndex++;
            // Create the new entries:
            for (; pathIndex < path.length; pathIndex++) {
                // An EntryColumn in the path creates an entry for every column of its list, then
                // the walk continues from the child whose identifier matches the path element.
                if (path[pathIndex] instanceof EntryColumn) {
                    IEntryColumn[] columns = ((EntryColumn) path[pathIndex]).getColumnList().getColumns(updateAccessor);
                    for (IEntryColumn entryColumn : columns) {
                        createEntry(entryColumn, currentEntry, updateAccessor);
                    }
                    currentEntry = getExistingEntry(currentEntry, path[pathIndex]);
                } else {
                    currentEntry = createEntry(path[pathIndex], currentEntry, updateAccessor);
                }
                if (pathIndex < parentCount) {
                    // We need to flag this entry as undeleted
                    currentEntry.added(false);
                }
                // Each entry created along the path gets a non-forced request to sort its
                // children.
                currentEntry.requestSortChildren(updateAccessor, false);
            }
            currentEntry.added(true);
            return currentEntry;
        } finally {
            JSArrays.pop(path);
        }
    }
    
    // pathEnd limits how much of path is compared: a negative value means the whole path,
    // otherwise path[0] to path[pathEnd - 1]. A candidate matches when its ancestors' identifiers
    // equal those elements level by level and the next ancestor up is the root entry of domain,
    // directly below Root.
    protected <T extends IMappable> ViewEntry<T> doGetElementEntry(Domain domain, Object[] path, int pathEnd, T element) {
        assert(pathEnd <= path.length);
        List<IViewEntry<T>> candidateEntries = doGetElementEntries(element);
        for (IViewEntry<T> candidateEntry : candidateEntries) {
            boolean pathEqual = true;
            // Validate the path of candidateEntry against the domain
            ViewEntry<?> chainEntry = ((ViewEntry<?>)candidateEntry).getParent();
            // Example: path [A, B], pathEnd -1, candidate C under B under A under the Content
            // root. Level starts at 1; B and then A match, level ends at -1 with the chain at the
            // Content root, whose parent is Root, so for domain Content the candidate is returned.
            int level = (pathEnd < 0 ? path.length : pathEnd) - 1;
            while (pathEqual && level >= 0 && chainEntry != null) {
                pathEqual &= (((IMappable)(path[level--])).getIdentifier() == chainEntry.getElement().getIdentifier()); 
                chainEntry = chainEntry.getParent();
            }
            if (pathEqual && (level == -1 && chainEntry.getParent().isRootEntry() && domain == chainEntry.getElement())) {
                return (ViewEntry<T>)candidateEntry;
            }
        }
        return null;
    }
    
    // The whole path is matched; returns false when no entry matches.
    protected boolean doRemoveElement(Domain domain, Object[] path, Object element, IViewModelUpdater updateAccessor) {
        ViewEntry<?> entry = doGetElementEntry(domain, path, -1, (IMappable) element);
        if (entry != null) {
            doRemoveEntry(entry, updateAccessor);
            return true;
        }
        return false;
    }
    
    // Marks the entry removed and then each ancestor below the first root entry, passing true only
    // for the entry itself; the selection bracket yields at most one listener event.
    protected void doRemoveEntry(ViewEntry<?> entry, IViewModelUpdater updateAccessor) {
        assert(entry != null);
        beginSelectionChange();
        try {
            ViewEntry<?> toRemove = entry;
            while (toRemove != null && !toRemove.isRootEntry()) {
                toRemove.removed(toRemove == entry);
                toRemove = toRemove.getParent();
            }
        } finally {
            endSelectionChange();
        }
    }
    
    // Path is the new path to the parent of the entry
    protected <T extends IMappable> ViewEntry<T> doReparentEntry(ViewEntry<T> entry, Object[] path, IViewModelUpdater updateAccessor) {
        // Validate the new parent entry
        ViewEntry<?> parent = entry;
        // Path resolution starts at the top root, so path must begin with the domain element under
        // Root and is matched by identifier level by level.
        while (!parent.isRootEntry()) {
            parent = parent.getParent();
        }
        for (int i = 0; i < path.length; i++) {
            parent = getExistingEntry(parent, path[i]);
            assert(parent != null);
        }
        return doReparentEntryImpl(entry, parent, updateAccessor);
    }
    
    // The entry is copied under the new parent and registered. The count from CopyResult is
    // applied both ways: the copy and each of its ancestors get that many added calls, and after
    // the children are moved recursively the old entry gets that many doRemoveEntry calls.
    private <T extends IMappable> ViewEntry<T> doReparentEntryImpl(ViewEntry<T> entry, ViewEntry<?> parent, IViewModelUpdater updateAccessor) {
        ViewEntry.CopyResult newEntry = entry.copy(parent);
        registerEntry(newEntry.entry, updateAccessor);
        parent.add(newEntry.entry, updateAccessor);
        ViewEntry<?> candidate = newEntry.entry;
        while (candidate != null) {
            // added must be called as many times as there are remove calls associated with the entry to keep the refCount consistent
            for (int i = 0; i < newEntry.count; i++) {
                candidate.added(newEntry.entry == candidate);
            }
            candidate = candidate.getParent();
        }
        
        // Reparent the children:
        List<IViewEntry<?>> children = entry.getChildren();
        for (int i = 0; i < children.size(); i++) {
            doReparentEntryImpl((ViewEntry) children.get(i), newEntry.entry, updateAccessor);
        }
        
        // Remove the old entry
        for (int i = 0; i < newEntry.count; i++) {
            doRemoveEntry(entry, updateAccessor);
        }
        
        return newEntry.entry;
    }
    
    // Linear scan comparing identifiers; returns null when no child matches.
    private ViewEntry<?> getExistingEntry(ViewEntry<?> parent, Object element) { // TODO: Optimise into an API on the ViewEntry
        List<IViewEntry<?>> children = parent.getChildren();
        for (int i = 0; i < children.size(); i++) {
            if (((IMappable)element).getIdentifier() == ((IMappable)children.get(i).getElement()).getIdentifier()) {
                return (ViewEntry<?>) children.get(i);
            }
        }
        return null;
    }
    
    @Override
    public void createEntryInModel(IMappable element,
            IViewEntry<?> parent,
            IViewModelUpdater updateAccessor) {
        createEntry(element, (ViewEntry<?>)parent, updateAccessor);
    }
    
    // A new non-root entry is registered even without a parent, and only attached when a parent is
    // given.
    private ViewEntry<?> createEntry(IMappable element, ViewEntry<?> parent, IViewModelUpdater updateAccessor) {
        ViewEntry<?> childEntry = new ViewEntry<IMappable>(this, element, parent, false);
        registerEntry(childEntry, updateAccessor);
        if (parent != null) {
            parent.add(childEntry, updateAccessor);
        }
        return childEntry;
    }
    
    // Records the entry as modified and, if it has a pending sort, as a sort request, adds it to
    // its element's bucket and counts it. Link elements are also indexed under their source and
    // target.
    private void registerEntry(ViewEntry<?> entry, IViewModelUpdater updateAccessor) {
        IMappable element = entry.getElement();
        ViewEntry<?>[] entrySet = fReverseItemMap.get(element);
        // The lookup comes first, so entrySet is the existing bucket when there is one and is
        // replaced only for a new element.
        if (!fReverseItemMap.contains(element)) {
            entrySet = new ViewEntry<?>[0];
            fReverseItemMap.put(element, entrySet);
        }
        registerEntryModification(entry);
        if (entry.hasPendingSort()) {
            registerEntrySortRequest(entry);
        }
        assert(entrySet != null);
        JSArrays.push(entrySet, entry, new ViewEntry<?>[0]);
        fTotalEntryCount++;

        if (element instanceof LinkElement) {
            registerLinkEntry(((LinkElement)element).fSource, (ViewEntry<LinkElement>) entry);
            registerLinkEntry(((LinkElement)element).fTarget, (ViewEntry<LinkElement>) entry);
        }
    }
    
    // Creates the endpoint's list on first use.
    private void registerLinkEntry(IMappable element, ViewEntry<LinkElement> entry) {
        ViewEntry<LinkElement>[] entrySet = fLinksMap.get(element);
        if (entrySet == null) {
            entrySet = JSArrays.<ViewEntry<LinkElement>>create();
            fLinksMap.put(element, entrySet);
        }
        JSArrays.push(entrySet, entry, new ViewEntry<?>[0]);
    }
    
    // While modification tracking is on, only tracked entries are visited, in tree order, and
    // startEntry is not consulted; a visitor returning false skips that entry's tracked
    // descendants. Otherwise the subtree of startEntry is walked and the visitor sees only entries
    // with updates.
    private void doAcceptModified(final IViewEntryVisitor visitor, ViewEntry<?> startEntry, final boolean visitDeleted) {
        if (fModifiedEntries != null) {
            ViewEntry<?>[] modifiedEntries = fModifiedEntries.values();
            final TypedJSMap<ViewEntry<?>, JSArray<Integer>> sortKeys = new TypedJSMap<ViewEntry<?>, JSArray<Integer>>();
            for (ViewEntry<?> modifiedEntry : modifiedEntries) {
                // The key is the chain of own indices from the top root down to the entry.
                JSArray<Integer> sortKey = new JSArray<Integer>();
                ViewEntry<?> keyEntry = modifiedEntry;
                while (keyEntry != null) {
                    sortKey.push(keyEntry.getOwnIndex());
                    keyEntry = keyEntry.getParent();
                }
                sortKeys.put(modifiedEntry, sortKey.reverse());
            }
            // Keys compare index by index and a prefix sorts first, so every parent precedes its
            // descendants. Example: [0, 1] comes before [0, 1, 2], since equal prefixes leave 2 -
            // 3 = -1; [0, 2] comes after [0, 1, 5], since 2 - 1 = 1.
            JSArrays.sort(modifiedEntries, new JSArrays.IComparator<ViewEntry<?>>() {
                @Override
                public int compare(ViewEntry<?> left, ViewEntry<?> right) {
                    JSArray<Integer> leftKey = sortKeys.get(left);
                    JSArray<Integer> rightKey = sortKeys.get(right);
                    for (int i = 0, leftLength = leftKey.length, rightLength = rightKey.length; i < leftLength && i < rightLength; i++) {
                        int leftValue = leftKey.get(i);
                        int rightValue = rightKey.get(i);
                        if (leftValue != rightValue) {
                            return leftValue - rightValue;
                        }
                    }
                    return leftKey.length - rightKey.length;
                }
            });
            // Because descendants directly follow their ancestor in this order, remembering only
            // the last pruned entry is enough to skip its whole subtree; the first entry outside
            // it resets prun.
            ViewEntry<?> prun = null;
            for (ViewEntry<?> modifiedEntry : modifiedEntries) {
                // Disposed entries are skipped, and removed ones too unless visitDeleted is set.
                if (!modifiedEntry.isDisposed() && (visitDeleted || !modifiedEntry.isRemove())) {
                    if (prun != null) {
                        // Check if this modifiedEntry is contained in the prun entry
                        boolean prunit = false;
                        ViewEntry<?> privateAncestor = modifiedEntry;
                        while (privateAncestor != null) {
                            if (privateAncestor == prun) {
                                prunit = true;
                                break;
                            }
                            privateAncestor = privateAncestor.getParent();
                        }
                        if (prunit) {
                            continue;
                        }
                        prun = null;
                    }
                    if (!visitor.visit(modifiedEntry)) {
                        prun = modifiedEntry;
                    }
                }
            }
            return;
        }
        // Fallback walk, used when tracking was dropped or no update is open.
        startEntry.accept(new IViewEntryVisitor() {
            public boolean visit(IViewEntry<?> entry) {
                if (((ViewEntry<?>) entry).hasUpdates()) {
                    return visitor.visit(entry);
                } else {
                    return true;
                }
            }
        }, visitDeleted);
    }
    
    private UpdateAccessor createUpdateAccessor() {
        return new UpdateAccessor(this);
    }

    /**
     * Base class for the model accessors.
     *
     */
    protected static abstract class LimitedModelAccessor extends DojoObject {
        /**
         * Access starts granted; updateModel revokes an update accessor when its update ends, and
         * readModel revokes the shared read accessor when the last reader leaves.
         */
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
        
        /**
         * Assertion checks only: access must be granted, and a given entry must belong to the same
         * model.
         */
        protected final void checkAccess(IViewEntry<?> entry) {
            assert(fIsAccessGranted) : "The model access has been revoked";
            assert(entry == null || fViewModel == entry.getModel()) : "ModelAccessor can't grant access to this ViewEntry";
        }

        /**
         * Access is off while code runs and restored afterwards even if it throws; the initial
         * check makes the call fail on an already revoked accessor.
         */
        public <V, E extends Exception> V executeUnlocked(final IUnlockedViewModelFunction<V, E> code) throws E {
            checkAccess(null);
            fIsAccessGranted = false;
            try {
                return code.run();
            } finally {
                fIsAccessGranted = true;
            }
        }
    }
    
    /**
     * Implements limited access to the model.
     *
     */
    private static class ReadAccessor extends LimitedModelAccessor implements IViewModelReader {
        /**
         * Filter navigator filter that filters out non-visible entries.
         */
        private static final IViewModelNavigator.IViewModelNavigatorFilter fInvisibleFilter = new IViewModelNavigator.IViewModelNavigatorFilter() {
            @Override
            public boolean select(IViewEntry<?> entry) {
                return entry.isVisible();
            }
        };
        
        /**
         * Cached per kind and dropped by clearEntryNavigators at the start of each updateModel.
         */
        private EntryNavigator fVisibleEntryNavigator;
        private EntryNavigator fAllEntryNavigator;

        public ReadAccessor(ViewModel viewModel) {
            super(viewModel);
        }
        
        public void clearEntryNavigators() {
            fVisibleEntryNavigator = null;
            fAllEntryNavigator = null;
        }
        
        /**
         * Builds the visible-only or the unfiltered navigator on first request and reuses it until
         * cleared.
         */
        @Override
        public IViewModelNavigator getEntryNavigator(boolean navigateVisibleOnly) {
            checkAccess(null);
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
        
        /**
         * Navigators with a custom filter are never cached.
         */
        @Override
        public IViewModelNavigator getFilterEntryNavigator(IViewModelNavigator.IViewModelNavigatorFilter filter) {
            return new EntryNavigator(this, filter);
        }
        
        
        /**
         * A null start walks the whole tree from Root and does nothing when there is none; both
         * cases walk with the deleted flag off.
         */
        public void accept(IViewEntryVisitor visitor, IViewEntry<?> startEntry) {
            if (startEntry != null) {
                checkAccess(startEntry);
                ((ViewEntry<?>) startEntry).accept(visitor, false);
            } else {
                checkAccess(null);
                if (fViewModel.fRootEntry != null) {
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
         * Checks the reverse map only, so an entry for the element anywhere in the tree counts.
         */
        public boolean containsElement(Object element) {
            checkAccess(null);
            assert(element instanceof IMappable);
            return fViewModel.fReverseItemMap.contains((IMappable)element);
        }

        public <T> List<IViewEntry<T>> getElementEntries(T element) {
            checkAccess(null);
            assert(element instanceof IMappable);
            return fViewModel.doGetElementEntries(element);
        }

        /**
         * The whole path is matched against the candidate's ancestors.
         */
        public <T> IViewEntry<T> getElementEntry(Domain domain, Object[] path, T element) {
            checkAccess(null);
            assert(element instanceof IMappable);
            return (IViewEntry<T>) fViewModel.doGetElementEntry(domain, path, -1, (IMappable)element);
        }
        
        public  IViewEntry<?> getParent(IViewEntry<?> entry) {
            checkAccess(entry);
            return ((ViewEntry<?>)entry).getParent();
        }

        public  List<IViewEntry<?>> getChildren(IViewEntry<?> entry) {
            checkAccess(entry);
            return ((ViewEntry<?>)entry).getChildren();

        }
    }

    /**
     * Implements update access to the model.
     *
     */
    private static class UpdateAccessor extends ReadAccessor implements IViewModelUpdater {

        public UpdateAccessor(ViewModel viewModel) {
            super(viewModel);
        }

        /**
         * The path array is cast to IMappable[], so its elements must be IMappable.
         */
        @Override
        public <T> IViewEntry<T> addEntry(Domain domain, Object[] path, T element) {
            checkAccess(null);
            assert(element instanceof IMappable);
            // TODO: Validate the path
            return (IViewEntry<T>) fViewModel.doAddEntry(domain, (IMappable[])path, (IMappable)element, this);
        }
        
        /**
         * path is resolved from the top root, as described at doReparentEntry.
         */
        public <T> IViewEntry<T> reparentEntry(IViewEntry<T> entry, Object[] path) {
            checkAccess(null);
            assert(entry.getElement() instanceof IMappable);
            // TODO: Validate the path
            return fViewModel.doReparentEntry((ViewEntry) entry, path, this);
        }

        public void update(IViewEntry<?> entry, String[] properties) {
            checkAccess(entry);
            ((ViewEntry<?>)entry).update(properties, this);
        }
        
        public void setTag(IViewEntry<?> entry, IViewEntryTag<?> tag) {
            checkAccess(entry);
            ((ViewEntry<?>)entry).setTag(tag);
        }

        public void clearTag(IViewEntry<?> entry, IViewEntryTag<?> tag) {
            checkAccess(entry);
            ((ViewEntry<?>)entry).clearTag(tag);
        }

        /**
         * The move is delegated to the entry's parent.
         */
        public void move(IViewEntry<?> entry, int index) {
            checkAccess(entry);
            assert(!entry.isRootEntry()) : "Can't move root item";
            ((ViewEntry<?>)entry).getParent().move(((ViewEntry<?>)entry), index, this);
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
         * A null start means the whole model and does nothing when there is no tree; removed
         * entries are not visited.
         */
        public void acceptModified(IViewEntryVisitor visitor, IViewEntry<?> startEntry) {
            if (startEntry == null) {
                if (fViewModel.fRootEntry == null) {
                    return;
                }
                startEntry = fViewModel.fRootEntry;
            }
            checkAccess(startEntry);
            fViewModel.doAcceptModified(visitor, (ViewEntry<?>) startEntry, false);
        }

        /**
         * The code is queued and runs after the viewer updates of the outermost update; it may
         * only be queued while an update is open.
         */
        @Override
        public void executeAfterUpdate(IViewModelFunction code) {
            checkAccess(null);
            assert(fViewModel.fEndUpdateRunnables != null);
            fViewModel.fEndUpdateRunnables.add(code);
        }
    }
}
