package com.ibm.team.rtc.foundation.api.common.model;

/**
 * A handle represents an item but doesn't provide the item data. A handle is
 * enough to issue commands for the item however.
 */
public interface IItemHandle {

	/**
	 * @return The item url-id of the item represented by the item. Does not parse or generally
	 * manipulate.
	 */
	String getItemId();
	
	/**
	 * @return The resource state id. Is not expected to be parsed or manipulated, but compared. Note that version control resources may optionally have
	 * a null state id, so don't depend/assume on this method giving meaningful results for version control.
	 */
	String/*UUID*/ getStateId();

	/**
	 * @param handle
	 * @return true if the handle represents the same resource (as determined by item id), false otherwise.
	 */
	boolean sameItemId(IItemHandle handle);
	
}
