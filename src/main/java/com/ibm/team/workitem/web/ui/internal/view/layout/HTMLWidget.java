package com.ibm.team.workitem.web.ui.internal.view.layout;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.Stub;

/**
 * 
 * Widget that delivers a pure HTML section to the layout
 */
@Stub
public class HTMLWidget extends _Widget {
	/**
	 * Takes a CSS class name and returns the general HTMLElement type, not a span type.
	 */
	public native HTMLElement _getReadOnlySpan(String className);
}
