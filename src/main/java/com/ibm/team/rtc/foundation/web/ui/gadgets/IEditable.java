/*
 * Switches an object between display and edit mode, and read-only state.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets;

public interface IEditable {
	public boolean isReadOnly();
	public void setReadOnly(boolean readOnly);
	public void startEditing();
	public void stopEditing();
	public boolean isEditing();
}
