/*
 * Action whose handle runs one of two hooks, chosen by a flag set through setAltMode; both hooks
 * do nothing unless a subclass overrides them.
 */
package com.ibm.team.rtc.foundation.web.ui.actions;

public abstract class AltActionItem extends AbstractAction implements IAltActionItem  {
	
	protected boolean fInAltMode;

	@Override
	public void handle() {
		if (fInAltMode) {
			handleAlt();
		} else {
			handleNormal();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.ui.actions.IAltActionItem#setAltMode(boolean)
	 */
	@Override
	public void setAltMode(boolean inAltMode) {
		fInAltMode = inAltMode;
	}
	
	protected void handleNormal() {
		// subclasses override
	}
	
	protected void handleAlt() {
		// subclasses override
	}

}
