/*
 * Decides through select whether an entry passes, and which property changes affect that decision.
 */
package com.ibm.team.rtc.foundation.api.ui.model;

public interface IViewEntryFilter {

	public boolean isFilterProperty(IViewEntry<?> entry, String propertyId);
	
	public boolean select(IViewEntry<?> entry, IViewModelReader currentModel);
}
