/*
 * Orders sibling entries. The model can hold several comparators through addComparator, each with
 * a priority, and compare receives a reader plus whether a property change triggered the
 * comparison.
 */
package com.ibm.team.rtc.foundation.api.ui.model;

public interface IViewEntryComparator {

	public int getPriority();
	
	public void inputChanged(IViewModel viewModel, Object newInput);
	
	public boolean isComparatorProperty(String propertyId);
	
	public int compare(IViewEntry<?> entry1, IViewEntry<?> entry2, IViewModelReader currentModel, boolean propertyChanged);
}
