/*
 * Declares the Java-side shape of an input dialog: its parameters (width, description, message, an
 * OK callback that receives a string and a validation callback that returns one) and a content
 * widget exposing its content, input and OK button nodes. The constructor does not use its
 * argument here.
 */
package com.ibm.team.apt.web.ui.internal.view.plan.dialogs;

import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class InputDialog extends DojoObject {

	public interface IInputDialogCallback extends IJSFunction {
		String invoke(String callParam);
	}

	public static class InputDialogParams {
		public String width;
		public String description;
		public String message;
		public IOkCallback onOk;
		public IInputDialogCallback fnValidate;
	}

	public static class InputDialogContent extends _Widget implements _Templated {
		public HTMLInputElement _contentNode;
		public HTMLInputElement _inputNode;
		public HTMLButtonElement _okCmd;
	}

	public interface IOkCallback extends IJSFunction {
		void call(String callParam);
	}

	public InputDialogContent contentWidget;

	public InputDialog(InputDialogParams args) {
		super();
	}
}
