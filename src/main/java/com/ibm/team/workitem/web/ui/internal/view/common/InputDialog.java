/*
 * Declares a dialog that asks for one line of text. InputDialogParams carries the message,
 * description, width, validator and OK callback into the constructor, and contentWidget exposes
 * the templated widget's content node, input node and OK button.
 */
package com.ibm.team.workitem.web.ui.internal.view.common;

import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub()
public class InputDialog extends DojoObject {

	public interface IOkCallback extends IJSFunction {
		
		void call(String content);
		
	}
	
	public interface IInputDialogCallback extends IJSFunction {
		
		String invoke(String input);
		
	}
	
	/**
	 * It has no constructor or setters, so callers fill the public fields directly before passing
	 * the object to the InputDialog constructor.
	 */
	public static class InputDialogParams {
		
		public String message;
		
		public String description;
		
		public IInputDialogCallback fnValidate;
		
		public String width;
		
		public IOkCallback onOk;
		
	}
	
	public static class InputDialogContent extends _Widget implements _Templated {
		
		public HTMLInputElement _contentNode;
		
		public HTMLInputElement _inputNode;
		
		public HTMLButtonElement _okCmd;
	}
	
	public InputDialogContent contentWidget;
	
	public InputDialog(InputDialogParams params) {
		
	}
	
}
