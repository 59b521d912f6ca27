/*
 * When preparing the text filter fails, disables the quick filter box so no filter text can be
 * typed, and logs the error to the console.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.lang.Console;
import com.ibm.team.apt.api.client.internal.IFuture;

class FilterErrorCallback implements IFuture.IResultCallback<Object> {

	final PlanModesWidget.QuickQueryTextField owner;

	FilterErrorCallback(PlanModesWidget.QuickQueryTextField field) {
		this.owner = field;
	}

	public void call(Object error) {
		owner.fTextField.disabled = true;
		Console.error(error);
	}

}
