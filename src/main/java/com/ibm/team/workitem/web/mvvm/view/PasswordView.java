/*
 * Text view whose input uses the password type, so typed characters are masked.
 */
package com.ibm.team.workitem.web.mvvm.view;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.team.rtc.foundation.web.ui.views.TextView;

public class PasswordView extends TextView {

	public static class PasswordViewParams extends TextViewParams {}

	public PasswordView(PasswordViewParams params, HTMLElement domNode) {
		super(params, domNode);
	}

	/**
	 * Returned in place of the inherited input type.
	 */
	protected String _getInputType() {
		return "password";
	}
}
