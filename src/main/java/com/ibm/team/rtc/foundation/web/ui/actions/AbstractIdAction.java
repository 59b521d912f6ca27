/*
 * Adds an id and style, fixed in the constructor, so subclasses only need to supply handle.
 */
package com.ibm.team.rtc.foundation.web.ui.actions;

public abstract class AbstractIdAction extends AbstractAction {

	private final String fId;
	private final int fStyle;

	public AbstractIdAction(String id, int style) {
		fId = id;
		fStyle = style;
	}

	@Override
	public String getId() {
		return fId;
	}

	@Override
	public int getStyle() {
		return fStyle;
	}
}
