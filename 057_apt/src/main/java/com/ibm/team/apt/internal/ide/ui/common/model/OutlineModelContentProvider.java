/*
 * Adapts an OutlineModel to a JFace tree viewer, showing only entries whose isVisible is true.
 * inputChanged stores the model, and each query then runs inside the model's readModel with a read
 * function, so the tree is read through the model's reader. Top-level elements are the visible
 * children of the model's content-domain root, and deeper levels use the same visibility filter.
 * dispose clears the stored model, as a null input does.
 */
package com.ibm.team.apt.internal.ide.ui.common.model;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree content provider which exposes the visible entries of an {@link OutlineModel}.
 */
public class OutlineModelContentProvider implements ITreeContentProvider {
	/**
	 * Shared empty result returned when the model has no content root.
	 */
	private final static Object[] NO_ENTRIES = new Object[0];
	
	private OutlineModel fOutlineModel; 
	
	/**
	 * {@inheritDoc}
	 * The new input must be <tt>null</tt> or an {@link OutlineModel}.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// A null input clears the stored model, just as dispose does.
		Assert.isLegal( (newInput == null) || (newInput instanceof OutlineModel));
		fOutlineModel = (OutlineModel) newInput;
	}

	/**
	 * @see #inputChanged(Viewer, Object, Object)
	 */
	@Override
	public void dispose() {
		fOutlineModel = null;
	}

	/**
	 * Implementation of {@link ITreeContentProvider#getElements(Object)}.<br>
	 * Returns the visible children of the model's content root entry, or an empty array
	 * if there is no root entry.
	 */
	@Override
	public Object[] getElements(Object inputElement) {
		// inputElement is only type-checked; the top-level entries always come from the stored
		// model's content root.
		Assert.isLegal(inputElement instanceof OutlineModel);
		return fOutlineModel.readModel(new IViewModelReadFunction<Object[], RuntimeException>() {
			@Override
			public Object[] run(IViewModelReader readAccessor) {
				IViewEntry<?> rootEntry = readAccessor.getRootEntry(IViewModel.Domain.Content);
				return rootEntry != null ? 
						getVisibleChildren(rootEntry, readAccessor).toArray() :
						NO_ENTRIES;
			}});
	}

	public Object[] getChildren(final Object parentElement) {
		Assert.isLegal(parentElement instanceof OutlineEntry<?>);
		return fOutlineModel.readModel(new IViewModelReadFunction<Object[], RuntimeException>() {
			@Override
			public Object[] run(IViewModelReader readAccessor) {
				// The type check above guarantees parentElement is an OutlineEntry.
				return getVisibleChildren((OutlineEntry<?>) parentElement, readAccessor).toArray(); 
			}});
	}

	/**
	 * Returns an element's parent, or <tt>null</tt> if the entry has been disposed.
	 */
	public Object getParent(final Object element) {
		Assert.isLegal(element instanceof OutlineEntry<?>);
		return fOutlineModel.readModel(new IViewModelReadFunction<Object, RuntimeException>() {
			@Override
			public Object run(IViewModelReader readAccessor) {
				OutlineEntry<?> entry = (OutlineEntry<?>) element;
				// A disposed entry reports no parent instead of the one it was detached from.
				return !entry.isDisposed() ? entry.getParent() : null;
			}});
	}

	@Override
	public boolean hasChildren(final Object element) {
		Assert.isLegal(element instanceof OutlineEntry<?>);
		return fOutlineModel.readModel(new IViewModelReadFunction<Boolean, RuntimeException>() {
			@Override
			public Boolean run(IViewModelReader readAccessor) {
				// Uses the same visibility filter as getChildren, so a node whose children are all
				// hidden reports false.
				return getVisibleChildren((OutlineEntry<?>) element, readAccessor).size() > 0;
			}});
	}
	
	/**
	 * Keeps the reader's child order and drops the entries whose isVisible is false.
	 */
	private List<IViewEntry<?>> getVisibleChildren(IViewEntry<?> entry, IViewModelReader readAccessor) {
		List<IViewEntry<?>> children = readAccessor.getChildren(entry);
		List<IViewEntry<?>> result = new ArrayList<IViewEntry<?>>(children.size());
		for (IViewEntry<?> child : children) {
			if (child.isVisible()) {
				result.add(child);
			}
		}
		return result;
	}
	
	/**
	 * A live entry is returned as is; for a disposed one, the entries of the same element are
	 * searched for one that equals it, and the source itself is returned when none matches.
	 */
	private <T> IViewEntry<T> ensureCurrentEntry(IViewEntry<T> source, IViewModelReader readAccessor) {
		if (!source.isDisposed()) {
			return source;
		}
		for (IViewEntry<?> candidateEntry : readAccessor.getElementEntries(source.getElement())) {
			if (source.equals(candidateEntry)) {
				@SuppressWarnings("unchecked")
				IViewEntry<T> result = (IViewEntry<T>) candidateEntry; // types should be identical
				return result;
			}
		}
		return source;
	}
}
