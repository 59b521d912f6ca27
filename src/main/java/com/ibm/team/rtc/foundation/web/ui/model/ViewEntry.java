/*
 * Represents one node of a view-model tree: it wraps a model element, holds its child entries,
 * reference-counted tags and a pending EntryState. Mutators such as add, move, remove, update and
 * the tag methods replace the state through setState, which registers the entry with the model
 * when it first gains updates. Later, collectUpdates turns the state into viewer functions and
 * processUpdate settles it. Sort requests accumulate in fSortRequest and are registered with the
 * model until doPendingSort applies them and renumbers the children. Children can also be resolved
 * lazily through a resolver callback and two futures, with optional filter-driven loading of
 * grandchildren.
 */
package com.ibm.team.rtc.foundation.web.ui.model;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMath;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryTag;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryVisitor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.items.model.Future;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for all observed or calculated entries in the ViewModel.
 * 
 * @param <T> the type of the model element
 */
public class ViewEntry<T extends IMappable> extends DojoObject implements IViewEntry<T> {

	private final T fElement;

	private final boolean fIsRootEntry;

	private final ViewModel fModel;

	private final ViewEntry<?> fParent;

	/**
	 * Position of this entry in the parent's fChildren, or -1 once removed or disposed; add, move,
	 * remove and doPendingSort keep it in step with the list.
	 */
	private int fOwnIndex = -1;

	/**
	 * Each holder pairs a tag with the number of times it was set; dispose sets the array to null.
	 */
	private TagHolder[] fTags = new TagHolder[0];

	/**
	 * Created by the first add; null means no child was ever added.
	 */
	private List<ViewEntry<?>> fChildren = null;

	/**
	 * Children removed since the last processUpdate, kept so accept can still visit them and
	 * disposed in doProcessUpdate.
	 */
	private List<ViewEntry<?>> fRemovedChildren = null;

	/**
	 * Number of children currently hidden, adjusted by updateTwistieState.
	 */
	private int fHiddenChildrenCount;

	/**
	 * True only while doPendingSort runs, so the getOwnIndex assertion tolerates indexes that are
	 * stale mid-sort.
	 */
	private boolean fIsSorting;

	private boolean fDisposed = false;

	private SortRequest fSortRequest = SortRequest.None;

	/**
	 * How often this entry was added as an inner node; together with fAddedAsLeafCount it keeps
	 * the entry alive until both reach zero.
	 */
	private int fAddedAsNodeCount = 0;

	private int fAddedAsLeafCount = 0;

	private EntryState fState = EntryState.INITIAL();

	private Object fUnfilteredState = null;

	/**
	 * Computed lazily by getIdentifier from the parent's child counter.
	 */
	private String fIdentifier = null;

	private int fNextChildId = 0;

	/**
	 * Returned by getChildren when fChildren is null.
	 */
	private final List<IViewEntry<?>> NO_CHILDREN = new ArrayList<IViewEntry<?>>();

	protected ViewEntry(ViewModel model, T modelElement, ViewEntry<?> parent, boolean isRootEntry) {
		fModel = model;
		fElement = modelElement;
		fParent = parent;
		fIsRootEntry = isRootEntry;
		// A root entry must wrap an IViewModel.Domain element.
		assert (!isRootEntry || (modelElement instanceof IViewModel.Domain));
	}

	public String getIdentifier() {
		// Example: the root gets "", its children "0" and "1", and the children of "1" get "1-0",
		// "1-1"; numbers follow the order of first getIdentifier calls, not of insertion.
		if (fIdentifier == null) {
			fIdentifier = (fParent != null ? fParent.generateChildTreeId() : ""); // does not return null!
		}
		return fIdentifier;
	}

	public IViewModel getModel() {
		return fModel;
	}

	public boolean isRootEntry() {
		return fIsRootEntry;
	}

	public boolean isVisible() {
		return fState.isVisible();
	}

	public boolean isDisposed() {
		return fDisposed;
	}

	public T getElement() {
		return fElement;
	}

	/**
	 * Adds as a node alone do not count; at least one leaf add is required.
	 */
	public boolean isAddedExplicitly() {
		if (fAddedAsLeafCount > 0) {
			return true;
		}
		return false;
	}

	public boolean hasTag(IViewEntryTag<?> tag) {
		TagHolder entry = getTagEntry(tag);
		if (entry != null) {
			return true;
		}
		return false;
	}

	/**
	 * Guards against fTags being null after dispose.
	 */
	public boolean hasTagOfType(Class<?> tagClass) {
		for (int i = 0; fTags != null && i < fTags.length; i++) {
			if (Types.isInstance(fTags[i].tag, tagClass)) {
				return true;
			}
		}
		return false;
	}

	public boolean isMyParent(IViewEntry<?> parent) {
		if (parent == fParent) {
			return true;
		}
		return false;
	}

	public boolean isMyAncestor(IViewEntry<?> ancestor) {
		if (isMyParent(ancestor)) {
			return true;
		}
		if (fParent != null && fParent.isMyAncestor(ancestor)) {
			return true;
		}
		return false;
	}

	public <S extends IViewEntryTag<?>> List<S> getTags(Class<S> tagClass) {
		List<S> result = new ArrayList<S>();
		for (int i = 0; fTags != null && i < fTags.length; i++) {
			if (Types.isInstance(fTags[i].tag, tagClass)) {
				result.add(Types.cast(fTags[i].tag, tagClass));
			}
		}
		return result;
	}

	public int getOwnIndex() {
		// Outside a sort, the recorded index must point back at this entry in the parent's list.
		assert (fParent == null || fOwnIndex == -1 || fParent.fIsSorting || fParent.fChildren.get(fOwnIndex) == this);
		return fOwnIndex;
	}

	/**
	 * Recurses to the root first, so the path runs root to this entry and includes the root
	 * element's identifier.
	 */
	protected String[] getTreePath() {
		String[] result;
		if (fParent == null) {
			result = new String[] {};
		} else {
			result = fParent.getTreePath();
		}
		JSArrays.push(result, fElement.getIdentifier());
		return result;
	}

	protected void added(boolean asLeaf) {
		if (asLeaf) {
			fAddedAsLeafCount += 1;
		} else {
			fAddedAsNodeCount += 1;
		}
	}

	/**
	 * Pairs a copied entry with the source entry's leaf add count, which the copy itself starts
	 * without.
	 */
	protected static class CopyResult {
		ViewEntry<? extends IMappable> entry;

		int count;

		public CopyResult(ViewEntry<? extends IMappable> entry, int count) {
			this.entry = entry;
			this.count = count;
		}
	}

	protected CopyResult copy(ViewEntry<?> newParent) {
		return new CopyResult(createCopy(this, newParent), fAddedAsLeafCount);
	}

	/**
	 * Undoes one added call; when both counts reach zero the entry detaches itself.
	 */
	protected void removed(boolean asLeaf) {
		if (asLeaf) {
			fAddedAsLeafCount -= 1;
		} else {
			fAddedAsNodeCount -= 1;
		}
		assert (fAddedAsLeafCount >= 0 && fAddedAsNodeCount >= 0);

		if (fAddedAsLeafCount == 0 && fAddedAsNodeCount == 0) {
			if (fChildren != null && fChildren.size() > 0) {
				// remaining children are column entries, remove them
				ViewEntry<?>[] entries = JSArrays.concat(new ViewEntry<?>[] {}, (ViewEntry<?>[]) fChildren.toArray(), new ViewEntry<?>[][] {});
				for (ViewEntry<?> childEntry : entries) {
					assert (childEntry.getElement() instanceof EntryColumn);
					childEntry.setState(childEntry.fState.remove());
					this.remove(childEntry);
					fModel.unregisterEntry(childEntry);
				}
			}
			// An EntryColumn entry is only removed through its owner's loop above, not here.
			if (!(fElement instanceof EntryColumn)) {
				setState(fState.remove());
				fParent.remove(this);
				fModel.unregisterEntry(this);
			}
		}
	}

	/**
	 * Disposes the whole subtree, including removed children still awaiting processing.
	 */
	protected void dispose() {
		if (fChildren != null) {
			for (int i = 0; i < fChildren.size(); i++) {
				fChildren.get(i).dispose();
			}
			fChildren = null;
		}
		if (fRemovedChildren != null) {
			for (int i = 0; i < fRemovedChildren.size(); i++) {
				fRemovedChildren.get(i).dispose();
			}
			fRemovedChildren = null;
		}
		if (fTags != null) {
			fTags = null;
		}
		fOwnIndex = -1;
		fDisposed = true;
	}

	protected void setUnfilteredState(Object state) {
		fUnfilteredState = state;
	}

	protected Object getUnfilteredState() {
		return fUnfilteredState;
	}

	protected boolean hasUpdates() {
		return fState.hasUpdates();
	}

	boolean isAdd() {
		return fState.isAdd();
	}

	boolean isRemove() {
		return fState.isRemove();
	}

	/**
	 * Returns true when the caller must still collect updates for the children, i.e. when this
	 * state does not already cover them.
	 */
	protected boolean collectUpdates(IViewModelViewer viewer, List<IViewModelFunction> viewerUpdates) {
		fState.collectUpdates(viewer, this, viewerUpdates);
		return !fState.includesChildUpdates(this);
	}

	protected void processUpdate() {
		doProcessUpdate(fState.includesChildUpdates(this));
	}

	/**
	 * Children are processed only when this entry's update includes them; removed children are
	 * disposed here because the viewer has now dropped them.
	 */
	void doProcessUpdate(boolean updateChildren) {
		if (updateChildren && fChildren != null) {
			for (int i = 0; i < fChildren.size(); i++) {
				fChildren.get(i).doProcessUpdate(updateChildren);
			}
		}
		if (fRemovedChildren != null) {
			for (int i = 0; i < fRemovedChildren.size(); i++) {
				fRemovedChildren.get(i).dispose();
			}
			fRemovedChildren = null;
		}
		setState(fState.getUpdatedState());
	}

	protected ViewEntry<?> getParent() {
		return fParent;
	}

	//Delayed Childloading
	boolean fChildrenResolverCallbackFutureIsSet;

	/**
	 * The resolver future is cleared in its success callback, so this turns false once the
	 * children have been resolved.
	 */
	public boolean hasUnloadedChildren() {
		if (fChildrenResolverCallbackFuture != null) {
			return true;
		}
		return false;
	}

	/**
	 * Set by setResolver and consumed at most once by retrieveUnloadedChildren.
	 */
	Future.ICallback<Future<Void>> fChildResolverFunction;

	Future<Void> fChildrenResolverCallbackFuture;

	Future<ViewEntry<?>> fGetUnresolvedChildrenClientCallbackFuture;

	/**
	 * When children are already loaded the callback runs synchronously with this entry; otherwise
	 * it waits on the client future.
	 */
	public void getUnloadedChildren(Future.ICallback<ViewEntry<?>> callback) {
		if (hasUnloadedChildren()) {
			// the callback is invoked once the unloaded children have been resolved
			fGetUnresolvedChildrenClientCallbackFuture.onSuccess(callback);
			retrieveUnloadedChildren();
		} else {
			callback.call(this);
		}
	}

	private void retrieveUnloadedChildren() {
		if (fChildResolverFunction != null) {
			// The resolver is cleared before it is called, so repeated requests while loading only
			// queue callbacks instead of resolving twice.
			Future.ICallback<Future<Void>> childResolverFunction = fChildResolverFunction;
			fChildResolverFunction = null;
			fModel.getViewer().setLoadingState(this, true);
			childResolverFunction.call(fChildrenResolverCallbackFuture);
		}
	}

	/**
	 * Creates the two futures: the resolver completes fChildrenResolverCallbackFuture, whose
	 * success either starts filter-driven loading or directly completes the client future and
	 * clears the loading indicator.
	 */
	public void setChildrenResolver(Object callback) {
		if (!fChildrenResolverCallbackFutureIsSet) { // can only be set once
			fChildrenResolverCallbackFutureIsSet = true;

			this.fGetUnresolvedChildrenClientCallbackFuture = Future.defaultFuture();
			this.fChildrenResolverCallbackFuture = Future.defaultFuture();
			final Future<ViewEntry<?>> clientCallbackFuture = fGetUnresolvedChildrenClientCallbackFuture;
			final ViewEntry<?> entry = this;
			Future.ICallback<Void> onSuccessCall = new Future.ICallback<Void>() {
				public void call(Void item) {
					fChildrenResolverCallbackFuture = null;
					if (fModel.isDelayedChildrenLoadingEnabled()) {
						loadFilteredChildren();
					} else {
						fModel.getViewer().setLoadingState(entry, false);
						clientCallbackFuture.success(entry);
					}

				}
			};
			fChildrenResolverCallbackFuture.onSuccess(onSuccessCall);
			setResolver(callback);
		}
	}

	/**
	 * Continuation used after a child's children have loaded: it counts that child as checked and
	 * resumes the scan.
	 */
	final Future.ICallback<ViewEntry<?>> fChildrenLoadingFeature = new Future.ICallback<ViewEntry<?>>() {
		public void call(ViewEntry<?> item) {
			fTotalFilterCheckedChildren += 1;
			loadFilteredChildren();
		}
	};

	int fTotalFilterCheckedChildren = 0;

	/**
	 * Scans children from fTotalFilterCheckedChildren; a child that is filtered out but still has
	 * unloaded children is loaded first and the scan returns. Example: for A (loaded), B
	 * (unloaded, filtered) and C, the counter reaches 1 at A, B's loading starts, on completion
	 * the counter becomes 2, C makes it 3 and the client future succeeds.
	 */
	private void loadFilteredChildren() {
		final Future<ViewEntry<?>> clientCallbackFuture = fGetUnresolvedChildrenClientCallbackFuture;
		final ViewEntry<?> entry = this;
		// filtering all resolved ones
		if (fChildren != null) {
			while (fTotalFilterCheckedChildren < fChildren.size()) {
				final ViewEntry<?> childEntry = fChildren.get(fTotalFilterCheckedChildren);
				if (!isChildFilteredWithUnloadedChildren(childEntry)) {
					fTotalFilterCheckedChildren++;
				} else {// load the child's children, then continue with the next child
					childEntry.getUnloadedChildren(fChildrenLoadingFeature);
					return;
				}
			}
		}
		// all children checked
		if (fChildren == null || fTotalFilterCheckedChildren == fChildren.size()) {
			fModel.getViewer().setLoadingState(entry, false);
			clientCallbackFuture.success(entry);
		}
	}

	/**
	 * The filter state is read under the model's read access; true means the child is filtered
	 * out.
	 */
	private boolean isChildFilteredWithUnloadedChildren(final ViewEntry<?> childEntry) {
		if (!childEntry.hasUnloadedChildren()) {
			return false;
		}
		return fModel.<Boolean, RuntimeException> readModel(new IViewModelReadFunction<Boolean, RuntimeException>() {
			public Boolean run(IViewModelReader readAccessor) throws RuntimeException {
				return !fModel.calculateFilterState(childEntry, readAccessor);
			}
		});
	}

	/**
	 * Inlined as a direct JavaScript field assignment.
	 */
	@Inline(value = "this.fChildResolverFunction= ${value}")
	public native void setResolver(Object value);

	protected List<IViewEntry<?>> getChildren() {
		// A copy is returned, so changes by the caller do not affect fChildren.
		return fChildren != null ? new ArrayList<IViewEntry<?>>(fChildren) : NO_CHILDREN;
	}

	protected void add(ViewEntry<?> childEntry, IViewModelUpdater updateAccessor) {
		assert (childEntry.fParent == this);
		if (fChildren == null) {
			fChildren = new ArrayList<ViewEntry<?>>();
		}
		fChildren.add(childEntry);
		// The new child is appended, so its index is the last slot until the requested sort
		// reorders it.
		childEntry.fOwnIndex = fChildren.size() - 1;
		requestSortChildren(updateAccessor, false);
	}

	protected void show(IViewModelUpdater updateAccessor) {
		setState(fState.show());
		fParent.updateTwistieState(true);
	}

	protected void hide(IViewModelUpdater updateAccessor) {
		// With delayed loading enabled, an entry that still has unloaded children is not hidden;
		// its children are loaded instead with a no-op callback.
		if (hasUnloadedChildren() && fModel.isDelayedChildrenLoadingEnabled()) {
			getUnloadedChildren(new Future.ICallback<ViewEntry<?>>() {
				public void call(ViewEntry<?> item) {
					/*empty*/ }
			});
		} else {
			setState(fState.hide());
			fParent.updateTwistieState(false);
		}
	}

	/**
	 * Refreshes the parent only when the "all children hidden" condition flips. Example: with 3
	 * children, going from 2 to 3 hidden refreshes, going from 1 to 2 does not.
	 */
	protected void updateTwistieState(boolean visible) {
		int childrenCount = fChildren.size();
		int oldHiddenChildrenCount = fHiddenChildrenCount;
		fHiddenChildrenCount += (visible ? -1 : 1);
		if ((oldHiddenChildrenCount == childrenCount) ^ (fHiddenChildrenCount == childrenCount)) {
			setState(fState.refresh());
		}
	}

	protected void update(String[] properties, IViewModelUpdater updateAccessor) {
		setState(fState.update(properties));
		if (fParent != null) {
			// A null property list means everything changed, so the parent always resorts;
			// otherwise only sorter properties force it.
			boolean needsResort = properties == null;
			for (int i = 0; !needsResort && i < properties.length; i++) {
				needsResort = fModel.isSorterProperty(properties[i]);
			}
			if (needsResort) {
				fParent.requestSortChildren(updateAccessor, true);
			}
		}
	}

	protected void setTag(IViewEntryTag<?> tag) {
		TagHolder tagEntry = getTagEntry(tag);
		if (tagEntry != null) {
			tagEntry.refCount++;
		} else {
			JSArrays.push(fTags, new TagHolder(tag, 1));
			// The empty property list marks the entry changed without naming a property.
			setState(fState.update(new String[] {}));
		}
	}

	protected void clearTag(IViewEntryTag<?> tag) {
		TagHolder tagEntry = getTagEntry(tag);
		if (tagEntry != null) {
			// The holder is dropped only when its last reference is cleared.
			if (--tagEntry.refCount == 0) {
				JSArrays.splice(fTags, JSArrays.indexOf(fTags, tagEntry), 1);
				setState(fState.update(new String[] {}));
			}
		}
	}

	protected void move(ViewEntry<?> childEntry, int newIndex, IViewModelUpdater updateAccessor) {
		assert (childEntry.getParent() == this);
		assert (fChildren != null);
		assert (newIndex >= 0 && newIndex <= fChildren.size());
		int oldIndex = childEntry.getOwnIndex();
		assert (oldIndex >= 0 && oldIndex < fChildren.size());
		assert (fChildren.get(oldIndex) == childEntry);
		if (oldIndex == newIndex) {
			// noop
		} else {
			fChildren.remove(oldIndex);
			// newIndex counts positions before removal, so a forward move shifts by one. Example:
			// [A,B,C,D] moving A from 0 to 3 removes A, then inserts at 2, giving [B,C,A,D].
			int insertIndex = (newIndex < oldIndex) ? newIndex : newIndex - 1;
			fChildren.add(insertIndex, childEntry);
			// Only indexes from the smaller of both positions onward can have changed.
			for (int i = JSMath.min(insertIndex, oldIndex); i < fChildren.size(); i++) {
				fChildren.get(i).fOwnIndex = i;
			}
			// A child that is still being added gets no resort; the viewer will place it on add.
			if (!childEntry.fState.isAdd()) {
				setState(fState.resort());
			}
			requestSortChildren(updateAccessor, false);
		}
	}

	protected void refresh(IViewModelUpdater updateAccessor) {
		setState(fState.refresh());
	}

	/**
	 * None and Normal escalate to Full when a forced resort is requested; Full stays until
	 * doPendingSort resets to None.
	 */
	private enum SortRequest {
		None {
			public SortRequest requestSort(boolean forceResort) {
				return forceResort ? Full : Normal;
			}
		},
		Normal {
			public SortRequest requestSort(boolean forceResort) {
				return forceResort ? Full : Normal;
			}
		},
		Full {
			public SortRequest requestSort(boolean forceResort) {
				return Full;
			}
		};

		public abstract SortRequest requestSort(boolean forceResort);
	}

	protected void requestSortChildren(IViewModelUpdater updateAccessor, boolean forceResort) {
		fSortRequest = fSortRequest.requestSort(forceResort);
		fModel.registerEntrySortRequest(this);
	}

	boolean hasPendingSort() {
		return fSortRequest != SortRequest.None;
	}

	protected void doPendingSort(IViewModelUpdater updateAccessor) {
		if (fSortRequest != SortRequest.None) {
			if (fChildren != null) {
				fIsSorting = true;
				try {
					fModel.sort(fChildren, updateAccessor, fSortRequest == SortRequest.Full);
					boolean hasChanges = false;
					int indexDelta = 0;
					// Children still being added shift later indexes, which indexDelta absorbs.
					// Example: [A0,B1] plus new N2 sorted to [A,N,B]: N mismatches and is an add,
					// so delta becomes 1, and B's 1+1 equals 2, so no resort is reported.
					for (int i = 0; i < fChildren.size(); i++) {
						ViewEntry<?> childEntry = fChildren.get(i);
						if (childEntry.fOwnIndex + indexDelta != i) {
							if (childEntry.fState.isAdd()) {
								indexDelta += 1;
							} else {
								hasChanges = true;
							}
						}
						childEntry.fOwnIndex = i;
					}
					if (hasChanges) {
						setState(fState.resort());
					}
				} finally {
					fIsSorting = false;
				}
			}
			fSortRequest = SortRequest.None;
		}
	}

	private TagHolder getTagEntry(IViewEntryTag<?> tag) {
		for (int i = 0; i < fTags.length; i++) {
			// Tags are matched by equals, not identity.
			if (fTags[i].tag.equals(tag)) {
				return fTags[i];
			}
		}
		return null;
	}

	private void remove(ViewEntry<?> childEntry) {
		assert (childEntry.fParent == this);
		assert (fChildren != null);
		if (fRemovedChildren == null) {
			fRemovedChildren = new ArrayList<ViewEntry<?>>();
		}
		fRemovedChildren.add(childEntry);
		// Entries after the removed slot move up by one and are renumbered.
		int oldIndex = childEntry.fOwnIndex;
		childEntry.fOwnIndex = -1;
		assert (fChildren.get(oldIndex) == childEntry);
		fChildren.remove(oldIndex);
		for (int i = oldIndex; i < fChildren.size(); i++) {
			fChildren.get(i).fOwnIndex = i;
		}
	}

	/**
	 * Pre-order walk; a visitor returning false skips the subtree, and removed children come
	 * before current ones when visitDeleted is set.
	 */
	protected void accept(IViewEntryVisitor visitor, boolean visitDeleted) {
		if (visitor.visit(this)) {
			if (visitDeleted && fRemovedChildren != null) {
				for (int i = 0; i < fRemovedChildren.size(); i++) {
					fRemovedChildren.get(i).accept(visitor, visitDeleted);
				}
			}
			if (fChildren != null) {
				for (int i = 0; i < fChildren.size(); i++) {
					fChildren.get(i).accept(visitor, visitDeleted);
				}
			}
		}
	}

	private void setState(EntryState newState) {
		EntryState oldState;
		assert (newState != null);
		oldState = fState;
		fState = newState;
		// The model is notified only on the transition to having updates, so one modification
		// cycle registers the entry once.
		if (newState.hasUpdates() && !oldState.hasUpdates()) {
			fModel.registerEntryModification(this);
		}
	}

	private String generateChildTreeId() {
		String result = this.getIdentifier();
		// The root's empty identifier gets no separator, so its children are plain numbers.
		if (result != "") {
			result = result + "-";
		}
		return result + (fNextChildId++);
	}

	private static class TagHolder {
		IViewEntryTag<?> tag;

		int refCount;

		public TagHolder(IViewEntryTag<?> tag, int refCount) {
			this.tag = tag;
			this.refCount = refCount;
		}
	}

	/**
	 * The copy hangs under the new parent and starts with no children, zero add counts, an initial
	 * state and a fresh identifier; dojo.clone deep-copies the tag holders so reference counts
	 * change independently.
	 */
	protected static <V extends IMappable> ViewEntry<V> createCopy(ViewEntry<V> other, ViewEntry<?> parent) {
		assert (!other.fDisposed); // entry must not be disposed during copy
		ViewEntry<V> result = new ViewEntry<V>(other.fModel, other.fElement, parent, // NOT
																						// other.fParent
				other.fIsRootEntry);
		result.fSortRequest = other.fSortRequest;
		result.fTags = (TagHolder[]) dojo.clone(other.fTags);
		result.fUnfilteredState = other.fUnfilteredState;
		return result;
	}

}
