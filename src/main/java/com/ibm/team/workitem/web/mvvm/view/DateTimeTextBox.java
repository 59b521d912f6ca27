/*
 * Date text box widget with a custom date-time popup: the constructor loads that popup's module,
 * and prototype defaults switch off the width flags and set the selector to both.
 */
package com.ibm.team.workitem.web.mvvm.view;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.form.DateTextBox;
import com.ibm.jdojo.dijit.form._DateTimeTextBox;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSDate;

public class DateTimeTextBox extends DateTextBox {

	@InitializeInPrototype boolean forceWidth = false;
	
	@InitializeInPrototype boolean autoWidth = false;
	
	/**
	 * The popup is named only by a string, so the constructor's dojo.require call loads the module
	 * this name refers to.
	 */
	@InitializeInPrototype private String popupClass = "com.ibm.team.workitem.web.mvvm.view.DateTimePopup";
	
	@InitializeInPrototype private String _selector = "both";
	
	@InitializeInPrototype private JSDate value = new JSDate("");
		
	public String message;

	public DateTimeTextBox(_DateTimeTextBox.DateTimeTextBoxParameters params, HTMLElement element) {
		super(params, element);
		dojo.require("com.ibm.team.workitem.web.mvvm.view.DateTimePopup");
	}
}
