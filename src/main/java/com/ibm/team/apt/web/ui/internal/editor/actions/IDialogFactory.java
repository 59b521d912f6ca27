package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.lang.IJSFunction;

/**
 * Creational interface for creating dialogs that interact with work items directly.
 * 
 *
 */
public interface IDialogFactory extends IJSFunction {

	/**
	 * Builds and returns the dialog. The implementations here create a new Dialog on every call.
	 */
	public Dialog openWorkItemCreationDialog();
}
