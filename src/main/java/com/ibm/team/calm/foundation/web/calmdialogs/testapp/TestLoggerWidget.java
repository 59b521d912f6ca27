/*
 * Implements the test log as a templated Dojo widget holding an append-only text area and a Clear
 * button. The template's attach point binds the textarea to _logText, and its attach event routes
 * button clicks to onClearLogButton. Errors are logged as indented JSON.
 */
package com.ibm.team.calm.foundation.web.calmdialogs.testapp;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLTextAreaElement;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;

public class TestLoggerWidget extends _Widget implements ITestLog, _Templated {

	@InitializeInPrototype public String templateString = //$NON-NLS-1$
		        "<div><textarea dojoAttachPoint=\"_logText\" class=\"body\"></textarea>"
                + "<button dojoAttachEvent='onclick: onClearLogButton'>Clear</button>"
                + "</div>";
	
	private HTMLTextAreaElement _logText;
	
	@Override
	public void handleError(Object object) {
		log(dojo.toJson(object, true));
	}
	
	@Override
	public void log(String str) {
		// Appends rather than replaces, ending each entry with its own newline.
		_logText.value = _logText.value + str + '\n';
	}
	
	protected void onClearLogButton() {
		_logText.value = "";
	}


}
