/*
 * Templated heading widget whose text comes from a label parameter. setLabel is also reached
 * through the "label" attribute setter; it records the label and appends it as a text node to the
 * _heading element bound from the template.
 */
package com.ibm.team.scm.web.ui.internal.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;

public class SectionHeading extends _Widget implements _Templated {
	
	@InitializeInPrototype
	private String templatePath = dojo.moduleUrl("com.ibm.team.scm.web","ui/internal/widgets/templates/SectionHeading.html");
	
	public static class SectionHeadingParams extends _WidgetParameters {
		public String label;
	}
	
	private HTMLElement _heading;
	
	@InitializeInPrototype
	private String label = "";
	
	public SectionHeading(SectionHeadingParams params){
		// Null params leave the prototype default of an empty label.
		if (params != null){
			this.label = params.label;
		}
	}
	
	/**
	 * Attribute setter for "label"; delegates to {@link #setLabel(String)}.
	 * 
	 * @param label
	 */
	public void _setLabelAttr(String label) {
		setLabel(label);
	}
	
	public void setLabel(String label) {
		this.label = label;
		// Appends rather than replaces, so setting "A" then "B" shows "AB".
		_heading.appendChild(BrowserEnvironment.window.document.createTextNode(this.label));
	}
	
	public HTMLElement getHeading () {
		return this._heading;
	}
	

}
