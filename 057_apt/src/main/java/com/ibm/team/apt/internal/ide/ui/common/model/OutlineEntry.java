/*
 * Represents one node of an outline tree: a model element with its parent, its ordered children
 * and reference-counted tags. Callers pair added and removed with the same leaf or node flag, and
 * once both counts reach zero the entry detaches into its parent's removed list. Changes such as
 * show, hide, update, refresh and resort build up in the EntryState, and sort requests build up in
 * fSortRequest. doPendingSort applies the model's sorter and renumbers the children,
 * collectUpdates gathers viewer functions, and processUpdate then advances the states and disposes
 * removed subtrees. copy makes a childless copy for the next viewer state, and when the trace
 * debug option is on, calls such as add, remove and setTag record a stack-capturing exception.
 */
package com.ibm.team.apt.internal.ide.ui.common.model;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupElement;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntrySorter;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryTag;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryVisitor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.Platform;
import org.mozilla.javascript.EvaluatorException;

public class OutlineEntry<T> implements IViewEntry<T> {
	/**
	 * Read once when the class loads; if the debug option is unset, Boolean.valueOf(null) gives
	 * false and tracing stays off.
	 */
	static final boolean TRACE_OUTLINE_ENTRIES = 
		Boolean.valueOf(Platform.getDebugOption("com.ibm.team.apt.ide.ui/traceOutlineEntries")).booleanValue(); //$NON-NLS-1$

	/**
	 * Holds one exception per traced call so its stack trace shows the caller; it is null when
	 * tracing is off, and each call to recordInvocation sits behind a TRACE_OUTLINE_ENTRIES check.
	 */
	private final List<Exception> DEBUGInvocationLocations =
			TRACE_OUTLINE_ENTRIES ? new ArrayList<Exception>() : null;

	private boolean fDisposed = false;
	
	private final OutlineModel fModel;
	private final boolean fIsRootEntry;
	
	private final T fElement;
	/**
	 * Built from this object's identity hash rather than from the element, so it labels the entry
	 * object itself; toString prints the same hash as eight hex digits.
	 */
	private final String fEntryId = Integer.toHexString(System.identityHashCode(this));
	private final OutlineEntry<?> fParent;
	/**
	 * Position in the parent's fChildren, kept in step by add, move, remove and doPendingSort; it
	 * is -1 before attaching, after removal and after dispose.
	 */
	private int fOwnIndex = -1;
	
	/**
	 * Created on the first add; null means no child was ever added.
	 */
	private List<OutlineEntry<?>> fChildren;
	/**
	 * Children detached by remove, which stay reachable through accept with visitDeleted until
	 * processUpdate or dispose disposes them.
	 */
	private List<OutlineEntry<?>> fRemovedChildren;
	
	private SortRequest fSortRequest = SortRequest.NONE;

	/**
	 * Maps each tag to how many times it is set, and also serves as the lock for every tag read
	 * and write.
	 */
	private Map<IViewEntryTag<?>, OutlineEntry<T>.TagRefCount> fTags = new HashMap<IViewEntryTag<?>, OutlineEntry<T>.TagRefCount>(); 
	
	private int fAddedAsNodeCount = 0;
	/**
	 * Only the leaf count decides isAddedExplicitly and is handed back by copy.
	 */
	private int fAddedAsLeafCount = 0;
	
	private EntryState fState = EntryState.INITIAL;
	private UnfilteredState fUnfilteredState = null;
	
	/**
	 * getSortRequest merges a new request into the current one. A forced request always yields
	 * FULLSORT and nothing lowers FULLSORT, e.g. NONE with false gives NORMAL, then true gives
	 * FULLSORT, then false keeps FULLSORT; only doPendingSort resets to NONE.
	 */
	private enum SortRequest {
		NONE {
			@Override
			public SortRequest getSortRequest(boolean forceResort) {
				return forceResort ? FULLSORT : NORMAL; 
			}
		},
		NORMAL {
			@Override
			public SortRequest getSortRequest(boolean forceResort) {
				return forceResort ? FULLSORT : NORMAL; 
			}
		},
		FULLSORT {
			@Override
			public SortRequest getSortRequest(boolean forceResort) {
				return FULLSORT;
			}
		},
	;	
		public abstract SortRequest getSortRequest(boolean forceResort);
	}
	
	/**
	 * Utility class that keeps a positive <tt>int</tt> reference count for a tag.
	 */
	private class TagRefCount {
		/**
		 * Stays at 1 or more while the tag is in fTags; the tag is removed when the count would
		 * reach 0.
		 */
		private int fReferenceCount;
		
		/**
		 * Lets the copy constructor give a copy its own counter, so clearTag on one entry leaves
		 * the other's count intact.
		 */
		public TagRefCount(OutlineEntry<T>.TagRefCount other) {
			fReferenceCount = other.fReferenceCount;
		}
		
		public TagRefCount() {
			fReferenceCount = 1;
		}
		
		public void incReference() {
			Assert.isTrue(fReferenceCount > 0);
			++fReferenceCount;
		}
		
		/**
		 * Returns true exactly when this drop reaches zero, which tells clearTag to remove the
		 * tag.
		 */
		public boolean decReference() {
			Assert.isTrue(fReferenceCount > 0);
			if (--fReferenceCount == 0) {
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Starts with no children, no tags, state INITIAL and index -1; the parent is final, so an
	 * entry can never be moved under another parent.
	 */
	protected OutlineEntry(T modelElement, OutlineEntry<?> parent, OutlineModel model, boolean isRootEntry) {
		fModel = model;
		fElement = modelElement;
		fParent = parent;
		fIsRootEntry = isRootEntry;
	}
	
	public void setChildrenResolver(Object resolver) {
		/* nothing */
	}
	
	/**
	 * Copy constructor used to keep changes pending.
	 * 
	 * @param parent copy's parent.
	 */
	private OutlineEntry(OutlineEntry<T> other, OutlineEntry<?> parent) {
		// A disposed entry cannot be copied, since dispose has cleared its tags and children.
		Assert.isTrue(!other.fDisposed);
		fModel = other.fModel;
		fElement = other.fElement;
		fIsRootEntry = other.fIsRootEntry;
		fParent = parent;
		fSortRequest = other.fSortRequest;
		for (Map.Entry<IViewEntryTag<?>,OutlineEntry<T>.TagRefCount> entry : other.fTags.entrySet()) {
			fTags.put(entry.getKey(), new TagRefCount(entry.getValue()));
		}
		// The filter state is shared by reference with the original, not cloned.
		fUnfilteredState = other.fUnfilteredState;
		/* Children and the entry state are not copied; the copy starts in the initial state. */
		if (TRACE_OUTLINE_ENTRIES) {
			recordInvocation(String.format("OutlineEntry(other:%s, parent:%s)", other.toString(), parent.toString())); //$NON-NLS-1$
		}
	}
	
	@Override
	public OutlineModel getModel() {
		return fModel;
	}
	
	@Override
	public boolean isRootEntry() {
		return fIsRootEntry;
	}
	
	@Override
	public boolean isVisible() {
		return fState.isVisible();
	}
	
	@Override
	public boolean isDisposed() {
		return fDisposed;
	}
	
	@Override
	public T getElement() {
		return fElement;
	}
	
	@Override
	public boolean isAddedExplicitly() {
		// Node references alone do not count; at least one leaf reference is needed.
		if (fAddedAsLeafCount > 0) {
			return true;
		}
		return false;
	}
	
	@Override
	public int getOwnIndex() {
		// While attached, the stored index must point back at this entry; entries without a
		// parent, or not attached, skip the check.
		if ( (fParent != null) && (fOwnIndex != -1)) {
			Assert.isTrue(fParent.fChildren.get(fOwnIndex) == this);
		}
		return fOwnIndex;
	}
	
	@Override
	public boolean hasTag(IViewEntryTag<?> tag) {
		synchronized (fTags) {
			return fTags.containsKey(tag);
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public <S  extends IViewEntryTag<?>> List<S> getTags(Class<S> tagClass) {
		// Matches by runtime class, so tags whose class is a subclass of tagClass are included;
		// the result is a new list that the caller may change without touching the entry.
		synchronized (fTags) {
			List<S> result = new ArrayList<S>();
			for (IViewEntryTag<?> tag : fTags.keySet()) {
				if (tagClass.isAssignableFrom(tag.getClass())) {
					result.add((S) tag);
				}
			}
			return result;
		}
	}
	
	@Override
	public boolean hasUnloadedChildren() {
		return false;
	}

	public String getIdentifier() {
		return fEntryId;
	}
	
	public boolean isMyParent(IViewEntry<?> parent) {
		// Compares by reference, not with equals.
		if (parent == fParent) {
			return true;
		}
		return false;
	}
	
	/**
	 * Walks up the parent chain recursively; an entry is never its own ancestor.
	 */
	public boolean isMyAncestor(IViewEntry<?> ancestor) {
		if (isMyParent(ancestor)) {
			return true;
		}
		if ( (fParent != null) && fParent.isMyAncestor(ancestor)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Each call must later be matched by removed with the same asLeaf flag.
	 */
	void added(boolean asLeaf) {
		if (asLeaf) {
			++fAddedAsLeafCount;
		} else {
			++fAddedAsNodeCount;
		}
		if (TRACE_OUTLINE_ENTRIES) {
			recordInvocation(String.format("added(asLeaf:%b) -> nLeaf:%d, nNode:%d", Boolean.valueOf(asLeaf), Integer.valueOf(fAddedAsLeafCount), Integer.valueOf(fAddedAsNodeCount))); //$NON-NLS-1$
		}
	}
	
	/**
	 * Returns a copy of this entry (sans children) for creating the next viewer 
	 * state.
	 * 
	 * @param newParent new elements parent.
	 * @return the copy together with the leaf reference count.
	 */
	CopyResult<T> copy(OutlineEntry<?> newParent) {
		if (TRACE_OUTLINE_ENTRIES) {
			recordInvocation(String.format("copy(newParent)")); //$NON-NLS-1$
		}
		// The copy's own add counters start at zero, so the leaf count is returned alongside it.
		OutlineEntry<T> result = new OutlineEntry<T>(this, newParent);
		return new CopyResult<T>(result, fAddedAsLeafCount);
	}
	
	/**
	 * Drops one leaf or node reference.
	 * 
	 * @param asLeaf true if a leaf reference is dropped.
	 * @return true if the last reference was dropped and the entry was removed from its parent.
	 */
	boolean removed(boolean asLeaf) {
		if (asLeaf) {
			--fAddedAsLeafCount;
		} else {
			--fAddedAsNodeCount;
		}
		if (TRACE_OUTLINE_ENTRIES) {
			recordInvocation(String.format("removed(asLeaf:%b) -> nLeaf:%d, nNode:%d", Boolean.valueOf(asLeaf), Integer.valueOf(fAddedAsLeafCount), Integer.valueOf(fAddedAsNodeCount))); //$NON-NLS-1$
		}
		// An unmatched removed call would push a count below zero and fail here.
		Assert.isTrue( (fAddedAsLeafCount >= 0) && (fAddedAsNodeCount >= 0) );
		// For example, added(true), added(false), removed(true) returns false; a following
		// removed(false) reaches zero and detaches.
		if ( (fAddedAsLeafCount == 0) && (fAddedAsNodeCount == 0)) {
			// Children must already be gone before the entry itself is detached.
			Assert.isTrue( (fChildren == null) || fChildren.isEmpty());
			fState = fState.remove();
			// The parent parks this entry in its removed list; disposal waits for the parent's
			// next processUpdate.
			fParent.remove(this);
			return true;
		}
		return false;
	}

	/**
	 * Disposes this entry and its whole subtree.
	 */
	void dispose() {
		if (TRACE_OUTLINE_ENTRIES) {
			recordInvocation("dispose()"); //$NON-NLS-1$
		}
		// Disposes the live and the removed subtrees depth first, then empties both lists.
		if (fChildren != null) {
			for (OutlineEntry<?> childEntry : fChildren) {
				childEntry.dispose();
			}
			fChildren.clear();
		}
		if (fRemovedChildren != null) {
			for (OutlineEntry<?> childEntry : fRemovedChildren) {
				childEntry.dispose();
			}
			fRemovedChildren.clear();
		}
		if (fTags != null) {
			fTags.clear();
		}
		fOwnIndex = -1;
		fDisposed = true;
	}
	
	/**
	 * Sets the entry's filter state.
	 */
	void setUnfilteredState(UnfilteredState state) {
		fUnfilteredState = state;
	}
	
	/**
	 * Returns the entry's current filter state if available (null otherwise).
	 */
	UnfilteredState getUnfiltered() {
		return fUnfilteredState;
	}

	boolean doStartUpdate() {
		return true; /* updates which bubble up from sub-entries require us to do stuff even without ourselves changing */
	}
	
	boolean hasUpdates() {
		return fState.hasUpdates();
	}
	
	/**
	 * Collects the viewer updates of this entry.
	 *
	 * @return <tt>false</tt> if the state's updates include the children's updates, <tt>true</tt> if the
	 *          children need to be visited separately.
	 */
	boolean collectUpdates(OutlineModelViewer viewer, List<IViewModelFunction> viewerUpdates) {
		// The state appends its viewer functions; the returned flag tells the caller whether it
		// must still descend into the children.
		fState.collectUpdates(viewer, this, viewerUpdates);
		return !fState.includesChildUpdates(this);
	}
	
	/**
	 * After {@link #collectUpdates(OutlineModelViewer, List)} has been called, the state is updated
	 * accordingly and removed children are disposed. 
	 */
	void processUpdate() {
		// The same state check decides whether the children's states advance in this pass.
		processUpdate(fState.includesChildUpdates(this));
	}
	
	private void processUpdate(boolean updateChildren) {
		if (TRACE_OUTLINE_ENTRIES) {
			recordInvocation(String.format("processUpdate(updateChildren:%b)", Boolean.valueOf(updateChildren))); //$NON-NLS-1$
		}
		if (updateChildren) {
			if (fChildren != null) {
				for (OutlineEntry<?> child : fChildren) {
					child.processUpdate(updateChildren);
				}
			}
		}
		// Removed children are disposed only here, after collectUpdates has run, so they stay
		// visitable until then.
		if (fRemovedChildren != null) {
			for (OutlineEntry<?> removedChild : fRemovedChildren) {
				removedChild.dispose(); // free subtrees for real. 
			}
			fRemovedChildren.clear();
		}
		fState = fState.getUpdatedState();
	}
	
	IViewEntry<?> getParent() {
		return fParent;
	}
	
	List<IViewEntry<?>> getChildren() {
		// Read-only view of the live list, so later adds and moves show through; with no list yet,
		// the shared empty list is returned.
		return fChildren != null ? Collections.<IViewEntry<?>>unmodifiableList(fChildren) : Collections.EMPTY_LIST;
	}

	void add(OutlineEntry<?> childEntry, IViewModelUpdater updateAccessor) {
		if (TRACE_OUTLINE_ENTRIES) {
			recordInvocation(String.format("add(childEntry:%s, IOMU)", childEntry)); //$NON-NLS-1$
		}
		// The child must have been built with this entry as parent.
		Assert.isLegal(childEntry.fParent == this);
		if (fChildren == null) {
			fChildren = new ArrayList<OutlineEntry<?>>();
		}
		fChildren.add(childEntry);
		// The child is appended at the end; its final place is left to the pending sort.
		childEntry.fOwnIndex = fChildren.size() - 1;
		requestSortChildren (updateAccessor, false);
	}
	
	void show(IViewModelUpdater updateAccessor) {
		if (TRACE_OUTLINE_ENTRIES) {
			recordInvocation(String.format("show()")); //$NON-NLS-1$
		}
		fState = fState.show();	
	}
	
	void hide(IViewModelUpdater updateAccessor) {
		if (TRACE_OUTLINE_ENTRIES) {
			recordInvocation(String.format("hide()")); //$NON-NLS-1$
		}
		fState = fState.hide();
	}
	
	void update(String[] properties, IViewModelUpdater updateAccessor) {
		if (TRACE_OUTLINE_ENTRIES) {
			recordInvocation(String.format("update(%s)", Arrays.toString(properties))); //$NON-NLS-1$
		}
		fState = fState.update(properties);
		IViewEntrySorter sorter = fModel.getSorter();
		if ( (fParent != null) && (sorter != null) ) {
			// A null property list counts as an undetailed change and always asks the parent for a
			// resort; with {"x"} and a sorter that does not use "x", no resort is requested.
			boolean needsResort = (properties == null); // true for non-detailed updates such as set-label.
			for (int i=0; !needsResort && i<properties.length; ++i) {
				needsResort = sorter.isSorterProperty(properties[i]);
			}
			if (needsResort) {
				// The parent is asked because this entry's sort key may have changed among its
				// siblings.
				fParent.requestSortChildren(updateAccessor, false);
			}
		}
	}
	
	void setTag(IViewEntryTag<?> tag) {
		if (TRACE_OUTLINE_ENTRIES) {
			recordInvocation(String.format("setTag(%s)", tag.toString())); //$NON-NLS-1$
		}
		synchronized (fTags) {
				OutlineEntry<T>.TagRefCount tagRefCount = fTags.get(tag);
			// Only the first set of a tag marks the state as updated; repeated sets just raise the
			// count, so the viewer is not told twice.
			if (tagRefCount == null) {
				tagRefCount =  new TagRefCount();
				fTags.put(tag, tagRefCount);
				fState = fState.update(null /* empty detail for undetailed tag change */);
			} else {
				tagRefCount.incReference();
			}
		}
	}
	
	void clearTag(IViewEntryTag<?> tag) {
		if (TRACE_OUTLINE_ENTRIES) {
			recordInvocation(String.format("clearTag(%s)", tag.toString())); //$NON-NLS-1$
		}
		synchronized (fTags) {
			OutlineEntry<T>.TagRefCount tagRefCount = fTags.get(tag);
			if (tagRefCount != null) {
				// Only the clear that drops the last reference removes the tag and marks an
				// update.
				if (tagRefCount.decReference()) {
					fTags.remove(tag);
					fState = fState.update(null /* empty detail for undetailed tag clear */);
				}
			}
		}
	}
	
	void move(OutlineEntry<?> childEntry, int newIndex, IViewModelUpdater updateAccessor) {
		if (TRACE_OUTLINE_ENTRIES) {
			recordInvocation(String.format("move(%s, %d)", childEntry.toString(), Integer.valueOf(newIndex))); //$NON-NLS-1$
		}
		Assert.isLegal(childEntry.getParent() == this);
		Assert.isTrue(fChildren != null);
		// newIndex may equal the list size, which means moving to the end.
		Assert.isLegal( (newIndex >= 0) && (newIndex <= fChildren.size()));
		
		int oldIndex = childEntry.getOwnIndex();
		Assert.isLegal( (oldIndex >= 0) && (oldIndex < fChildren.size()));
		Assert.isLegal(fChildren.get(oldIndex) == childEntry);
		
		if (oldIndex == newIndex) {
			return;
		}
		 
		// Worked case: [A,B,C,D] with A moved from 0 to 4 gives [B,C,D] after removal, insertIndex
		// 3, then [B,C,D,A]; newIndex counts positions in the list before the removal.
		fChildren.remove(oldIndex);
		

		// when moving towards the end, the removal has shifted the target position by one.
		int insertIndex = (newIndex < oldIndex) ? newIndex : newIndex - 1;

		fChildren.add(insertIndex, childEntry);
		
		// Entries in front of both positions keep their indices, so renumbering starts at the
		// lower one.
		for (int i = Math.min(insertIndex,  oldIndex); i < fChildren.size(); ++i) {
			fChildren.get(i).fOwnIndex = i;
		}
		if ( !childEntry.fState.isAdd()) { // new elements don't reorder explicitly...
			fState = fState.resort();
		}
		requestSortChildren (updateAccessor, false);
	}
	
	void refresh(IViewModelUpdater updateAccessor) {
		if (TRACE_OUTLINE_ENTRIES) {
			recordInvocation(String.format("refresh()")); //$NON-NLS-1$
		}
		fState = fState.refresh();
	}
	
	void requestSortChildren(IViewModelUpdater updateAccessor, boolean forceResort) {
		if (TRACE_OUTLINE_ENTRIES) {
			recordInvocation(String.format("requestSortChildren(...)")); //$NON-NLS-1$
		}
		// Only records the request; the sort itself runs in doPendingSort.
		fSortRequest = fSortRequest.getSortRequest(forceResort);
	}
	
	void doPendingSort(IViewModelUpdater updateAccessor) {
		if (TRACE_OUTLINE_ENTRIES) {
			recordInvocation(String.format("doPendingSort(...)")); //$NON-NLS-1$
		}
		if (fSortRequest != SortRequest.NONE) {
			IViewEntrySorter sorter = fModel.getSorter();
			if ( (sorter != null) && (fChildren != null) ) {
				// The last argument is true only when a forced resort was requested.
				sorter.sort(fChildren, updateAccessor, fSortRequest == SortRequest.FULLSORT);
				boolean hasChanges = false;
				// indexDelta counts children ahead whose state reports isAdd; an older child whose
				// earlier index plus that delta equals its new index has kept its relative order.
				// For example, [A0,B1] sorted to [N,A,B] with N reporting isAdd gives delta 1, A
				// 0+1=1, B 1+1=2, so no resort is flagged.
				int indexDelta = 0;
				for (int i=0; i<fChildren.size(); ++i) {
					OutlineEntry<?> childEntry = fChildren.get(i);
					if (childEntry.fState.isAdd()) {
						++indexDelta; 
					} else if (childEntry.fOwnIndex + indexDelta != i) {
						hasChanges = true;
					}
					childEntry.fOwnIndex = i;
				}
				if (hasChanges) {
					fState = fState.resort();
				}
			}
			// The request is cleared even when there is no sorter or no child list, so it is
			// dropped rather than retried.
			fSortRequest = SortRequest.NONE;
		}
	}
	
	private void remove(OutlineEntry<?> childEntry) {
		if (TRACE_OUTLINE_ENTRIES) {
			recordInvocation(String.format("remove(childEntry:%s)", childEntry)); //$NON-NLS-1$
		}
		Assert.isLegal(childEntry.fParent == this);
		Assert.isTrue(fChildren != null);
		if (fRemovedChildren == null) {
			fRemovedChildren = new ArrayList<OutlineEntry<?>>();
		}
		// The detached child stays in fRemovedChildren until processUpdate or dispose disposes it.
		fRemovedChildren.add(childEntry);
		
		int oldIndex = childEntry.fOwnIndex;
		childEntry.fOwnIndex = -1;
		Assert.isTrue(fChildren.get(oldIndex) == childEntry);
		fChildren.remove(oldIndex);
		
		// Only the children after the removed slot shift down by one.
		for (int i = oldIndex; i < fChildren.size(); ++i) {
			fChildren.get(i).fOwnIndex = i;
		}
	}
	
	/**
	 * Visits the subtree starting from this entry:
	 * - removed (not yet disposed) children are visited first if <tt>visitDeleted</tt> is set,
	 * - then the entry itself is visited; if {@link IViewEntryVisitor#visit(IViewEntry)} returns <tt>true</tt>,
	 *   its children are recursively visited leftmost first.
	 * 
	 * @param visitor the visitor.
	 * @param visitDeleted <tt>true</tt> to visit deleted (but not yet cleaned up) elements.
	 */
	void accept(IViewEntryVisitor visitor, boolean visitDeleted) {
		// Removed children are visited first and regardless of what the visitor returns for this
		// entry.
		if (visitDeleted && (fRemovedChildren != null)) {
			for (OutlineEntry<?> entry : fRemovedChildren) {
				entry.accept(visitor, visitDeleted);
			}
		}
		if (visitor.visit(this)) {
			if (fChildren != null) {
				for (OutlineEntry<?> entry : fChildren) {
					entry.accept(visitor, visitDeleted);
				}
			}
		}
	}

	private void recordInvocation(String reason) {
		synchronized (DEBUGInvocationLocations) {
			// The exception is created only to capture the calling stack, with the reason as its
			// message.
			Exception exception = new EvaluatorException(reason);
			exception.getStackTrace();
			DEBUGInvocationLocations.add(exception);
		}
		
	}
	
	@Override
	public String toString() {
		String entryInfo = "?"; //$NON-NLS-1$
		// The label shows the id for a PlanItem, the label for a GroupElement, and "?" otherwise.
		if (fElement instanceof PlanItem) {
			entryInfo = Integer.valueOf(((PlanItem) fElement).getId()).toString();
		} else if (fElement instanceof GroupElement) {
			entryInfo = ((GroupElement) fElement).getLabel();
		}
		return String.format(
		        "%08x: OutlineEntry<%s (%s)>%s tags:%s state:%s nNode:%d nLeaf:%d children:%d deleted:%d", //$NON-NLS-1$
			  	Integer.valueOf(System.identityHashCode(this)), fElement.getClass().getSimpleName(), entryInfo, isDisposed() ? "**DISPOSED** " : "",
		  		fTags != null ? Arrays.toString(fTags.values().toArray()) : "", //$NON-NLS-1$
		  		fState.getClass().getSimpleName(),
				Integer.valueOf(fAddedAsNodeCount), Integer.valueOf(fAddedAsLeafCount),
				Integer.valueOf(fChildren != null ? fChildren.size() : 0), 
				Integer.valueOf(fRemovedChildren != null ? fRemovedChildren.size() : 0));
	}
}
