/*
 * Lets a drop target be scrolled into view and focused.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

public interface IDropRevealer {
	void scrollIntoView();
	void focusFromDrop();
}
