package com.ibm.team.rtc.foundation.web.ui.gridviewer;

/**
 * Supplies CSS class names that apply only to a node and its descendants.
 */
public interface IVisualStyle {
	/*
	 * return an array of node style classes as they are CSS Class. 
	 * They should & can only be used to indicate styles of a node and its descendants.
	 */
	public String[] getStyleClasses();
}
