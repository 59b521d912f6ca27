/*
 * Action item that can be switched between normal and alternate modes.
 */
package com.ibm.team.rtc.foundation.web.ui.actions;

import com.ibm.team.rtc.foundation.api.ui.actions.IActionItem;

public interface IAltActionItem extends IActionItem {

	void setAltMode(boolean inAltMode);

}
