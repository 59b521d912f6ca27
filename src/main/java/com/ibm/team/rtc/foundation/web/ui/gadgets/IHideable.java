/*
 * Lets an object be queried for and switched between hidden and shown.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets;

public interface IHideable {
	public boolean isHidden();
	public void setHidden(boolean isHidden);
}
