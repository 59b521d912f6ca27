/*
 * Keyboard navigation with a lifecycle, begin/end calls for preserving focus and for edit
 * sessions, and access to the focused view entry, which can be cleared.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

public interface IKeyboardNavigationHandler {
	public void initialize();
	public void dispose();
	public void beginPreserveFocus();
	public void endPreserveFocus();
	public void onBeginEditSession();
	public void onEndEditSession(boolean restoreFocus);
	
	public IViewEntry<? extends IMappable> getFocusedViewEntry();
	public void clearFocusedViewEntry();
}
