/*
 * Deprecated whole-list ordering that is set through setSorter. It sorts a passed list of entries
 * with a reader, where IViewEntryComparator works pairwise instead.
 */
package com.ibm.team.rtc.foundation.api.ui.model;

import java.util.List;

@Deprecated
public interface IViewEntrySorter {

	public void inputChanged(IViewModel viewModel, Object newInput);
	
	public boolean isSorterProperty(String propertyId);
	
	public void sort(List<? extends IViewEntry<?>> entries, IViewModelReader currentModel, boolean propertyChanged);
}
