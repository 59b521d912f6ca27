/*
 * Central view model: an input and a transformer feed entries into it, comparators and filters
 * shape their order and visibility, and it also holds selection, expansion and reveal state. Reads
 * and changes go through readModel and updateModel, which pass a reader or updater to a callback
 * and return that callback's value. The column, entry and tag methods elsewhere take such a reader
 * or updater as a parameter. Post-update runnables and selection listeners are registered here and
 * removed through the handle or listener they were registered with.
 */
package com.ibm.team.rtc.foundation.api.ui.model;

import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy;

import java.util.List;

public interface IViewModel {
	
	/**
	 * Opaque token returned by addPostUpdateRunnable and passed back to removePostUpdateRunnable
	 * to unregister.
	 */
	public static interface IPostUpdateRunnerHandle { }
	
	public static enum Domain implements IMappable {
		Root,
		Content,
		Connection
		;

		/**
		 * Each domain maps under its constant name, so Content gives "Content".
		 */
		@Override
		public String getIdentifier() {
			return this.name();
		}
	}
	
	public static interface ISelectionChangeListener extends IJSFunction {
		public void selectionChanged(List<IViewEntry<?>> reOrderedselection);
	}
	
	public void setInput(Object input);
	public Object getInput();
	
	public void setModelTransformer(IViewModelTransformer transformer);
	public IViewModelTransformer getModelTransformer();
	
	public IModificationPolicy getModificationPolicy();
	
	@Deprecated
	public void setSorter(IViewEntrySorter sorter);
	@Deprecated
	public IViewEntrySorter getSorter();
	
	public void addComparator(IViewEntryComparator comparator);
	public void removeComparator(IViewEntryComparator comparator);
	
	public void addFilter(IViewEntryFilter filter);
	public void addParentVisibilityFilter(IViewEntryFilter filter);
	
	public void removeFilter(IViewEntryFilter filter);
	public void removeParentVisibilityFilter(IViewEntryFilter filter);

	public void refresh();
	public void refreshSortOrder();
	public void refreshFilters();
	public void viewerPreservingRefresh();
	
	public void setDelayedChildrenLoadingMode(boolean enabled);
	public boolean isDelayedChildrenLoadingEnabled();
	
	/**
	 * runOnlyOnce chooses between a single run and repeated runs after updates. The runnable
	 * receives an updater, and the returned handle is the only way to remove it.
	 */
	public IPostUpdateRunnerHandle addPostUpdateRunnable(IViewModelUpdateFunction<Void, ? extends RuntimeException> runnable, boolean runOnlyOnce);
	public void removePostUpdateRunnable(IPostUpdateRunnerHandle runnable);
	
	/**
	 * The callback's return value and checked exception pass straight through, so E lets callers
	 * keep precise throws clauses instead of catching Exception.
	 */
	public <V, E extends Exception> V readModel(final IViewModelReadFunction<V, E> modelReadFunc) throws E;
	public <V, E extends Exception> V updateModel(final IViewModelUpdateFunction<V, E> modelUpdateFunc) throws E;
	
	public <V, E extends Exception> V executeUnlocked(final IUnlockedViewModelFunction<V, E> func) throws E;

	public List<IViewEntry<?>> getSelectedEntries();
	public boolean isSelected(IViewEntry<?> entry);
	public List<?> getSelectedElements();
	public void setSelectedEntries(List<? extends IViewEntry<?>> reOrderedselection);
	public void setSelected(IViewEntry<?> entry, boolean selected);
	public void clearSelection();
	
	public void addSelectionListener(ISelectionChangeListener listener);
	public void removeSelectionListener(ISelectionChangeListener listener);
	
	public List<IViewEntry<?>> getOrderedEntries(List<IViewEntry<?>> entries);
	public List<IViewEntry<?>> getOrderedSelectedEntries();

	public void expandEntries(List<? extends IViewEntry<?>> entries);
	public <T> void setEntryExpandState(IViewEntry<T> entry, boolean expanded);
	
	public <T> void revealEntry(IViewEntry<T> e);

	public IExpansionHull getExpansionHull(IViewEntry<?> entry);
	public void setExpansionHull(IViewEntry<?> entry, IExpansionHull hull);
	
	public void createEntryInModel(final IMappable element, final IViewEntry<?> parentEntry, final IViewModelUpdater viewModelUpdater);
}
