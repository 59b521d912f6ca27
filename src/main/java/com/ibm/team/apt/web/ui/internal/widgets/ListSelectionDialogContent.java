/*
 * Selection dialog content that shows a flat list of items. The item array is the view model's
 * input. ListTransformer turns each array element into one top-level content entry, wrapped in
 * MappableUIItem and tagged with the column tag. The gadget factory draws entries with the given
 * label decorator. Items passed in the parameters are added in postCreate, and add, replace and
 * clear all work by setting a new input.
 */
package com.ibm.team.apt.web.ui.internal.widgets;

import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.web.ui.internal.util.MappableUIItem;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;

public class ListSelectionDialogContent extends AbstractSelectionDialogContent {
	
	public static class ListSelectionDialogContentParameters extends AbstractSelectionDialogContent.AbstractSelectionDialogContentParameters {
		
		public IUIItem[] fItems;

		public FutureLabel.IDecorator<IUIItem> fLabelDecorator;
		
	}
	
	private IUIItem[] fItems;
	protected final FutureLabel.IDecorator<IUIItem> fLabelDecorator;
	
	public ListSelectionDialogContent(ListSelectionDialogContentParameters params) {
		super(params);
		
		fItems = params.fItems;
		fLabelDecorator = params.fLabelDecorator;
	}

	/**
	 * Adds items to the list, keeping the items already shown.
	 */
	public void add(IUIItem[] items) {
		
		// Joins the current input with the given items through JSArrays.pushArray, then sets the
		// given array as the new input. With no current input, the given array is used as is.
		IUIItem[] oldItems = (IUIItem[]) fViewModel.getInput();
		if (oldItems != null) {
			JSArrays.pushArray(items, oldItems);
		}

		fViewModel.setInput(items);
	}

	/**
	 * Replaces the entire list with another set of items. Can be used to provide
	 * fewer items than before.
	 */
	public void replace(IUIItem[] items) {
		fViewModel.setInput(items);
	}
	
	/**
	 * Removes all items from the list.
	 */
	public void clear() {
		// Sets an empty array rather than null, so the transformer still gets an array and adds no
		// entries.
		fViewModel.setInput(new IUIItem[0]);
	}

	@Override
	public void postCreate() {
		super.postCreate();
		
		// With no initial items, no input is set and the list starts empty.
		if (fItems != null) {
			add(fItems);
		}
	}
	
	@Override
	protected IGridGadgetFactory createGadgetFactory() {
		return new GagdetFactory(this, false, fLabelDecorator);
	}
	
	@Override
	protected IViewModelTransformer createModelTransformer() {
		return new ListTransformer();
	}

	protected static class ListTransformer extends AbstractTransformer {
		
		/**
		 * An empty path puts every entry at the top level, which keeps the list flat.
		 */
		private static final Object[] PATH = new Object[0];

		private IUIItem[] fInput;
		
		@Override
		public void inputChanged(IViewModel oldModel, Object newInput) {
			fInput = (IUIItem[]) newInput;
		}
		
		@Override
		public void refreshModel(IViewModelUpdater updater) {
			super.refreshModel(updater);
			// Before any input arrives, or after null input, the refresh adds no entries.
			if (fInput != null) {
				for (IUIItem item : fInput) {
					updater.setTag(updater.addEntry(IViewModel.Domain.Content, PATH, new MappableUIItem<IUIItem>(item)), fColumnTag);
				}
			}
		}
	
	}

}
