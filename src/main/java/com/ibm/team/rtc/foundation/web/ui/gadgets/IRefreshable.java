package com.ibm.team.rtc.foundation.web.ui.gadgets;

/**
 * Implemented by gadgets whose contents can be rebuilt on demand.
 */
public interface IRefreshable {
	/**
	 * Refresh the contents of this gadget
	 * 
	 * NOTE: Among other things, if the contents of this gadget is populated
	 * lazily, one should clear out the contents of this gadget when refreshing.
	 */
	public void refreshGadget();
}
