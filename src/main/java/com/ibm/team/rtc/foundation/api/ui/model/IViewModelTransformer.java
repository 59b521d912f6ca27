/*
 * Builds the model from the input: refreshModel fills it through an updater, provideColumnInfo
 * supplies each entry's ColumnTag, and it names the entries to expand initially.
 */
package com.ibm.team.rtc.foundation.api.ui.model;

import java.util.List;

public interface IViewModelTransformer {

	public void inputChanged(IViewModel viewModel, Object newInput);
	public void refreshModel(IViewModelUpdater viewModelReader);
	
	public ColumnTag provideColumnInfo(IViewEntry<?> entry, IViewModelReader modelReader);
	
	
	
	public List<IViewEntry<?>> getElementsToExpandInitially();
}
