/*
 * Builds a confirmation box from a template: the constructor copies title, secondary title,
 * message and OK callback out of the parameters, postCreate writes the message into the message
 * element, and show wraps this widget's root node in a 35em-wide Dialog. The OK handler runs the
 * callback before closing, while cancel only closes; both close the dialog that show created, so
 * show must be called first.
 */
package com.ibm.team.scm.web.ui.internal.process.attributedefinition;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.jazz.ui.Dialog.DialogParameters;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.team.scm.web.client.internal.nls.Messages;
import com.ibm.team.scm.web.client.utilNative;

/**
 * Create a confirmation dialog.
 */
public class ScmExtendedAttributeConfirmationDialog extends _Widget implements _Templated {
	/* title of the dialog */
	private String _title;
	
	/* secondary title of the dialog */
	private String _secondaryTitle;
	
	
	/* Dialog message */
	private String _message;
	
	/* The callback for the OK button */
	private IExtAttrConfirmDlgCallback _okCallback;
	
	
	/**
	 * This callback will be called when the OK button is clicked
	 */
	public interface IExtAttrConfirmDlgCallback extends IJSFunction {
		public void invoke();
	}
	
	public static class ScmExtendedAttributeConfirmDlgParams extends DialogParameters {
		public String title;
		public String secondaryTitle;
		
		
		/* Dialog message */
		public String message;
		
		/* The callback for the OK button */
		public IExtAttrConfirmDlgCallback okCallback;
	}
	
	/**
	 * Resolved inside the com.ibm.team.scm.web module and set on the prototype, so every instance
	 * shares the same path.
	 */
	@InitializeInPrototype 
	protected String templatePath = (String)dojo.moduleUrl("com.ibm.team.scm.web", "ui/internal/process/attributedefinition/templates/ScmExtendedAttributeConfirmationDialog.html");
	
	/* Localized messages for Source Control Management support. */
	@InitializeInPrototype private Messages _messages = utilNative.messages;

	/**
	 * Never assigned in this class; postCreate needs it set by the time it runs.
	 */
	private HTMLElement _messageContainer;
	
	private Dialog _dialog;
	
	public ScmExtendedAttributeConfirmationDialog(ScmExtendedAttributeConfirmDlgParams params) {
		super(params);
		
		_title = params.title;
		_secondaryTitle = params.secondaryTitle;
		_message = params.message;
		_okCallback = params.okCallback;
	}
	
	@Override
	public void postCreate()
	{
		super.postCreate();
		
		// The message is assigned as markup, so any tags in it are rendered rather than shown as
		// text.
		_messageContainer.innerHTML = _message;
	}
	
	private void cancel( MouseEvent event ) {
		this._dialog.close(null);
	}
	
	private void ok( MouseEvent event ) {
		/* Notify our callback */
		if( this._okCallback != null )
			this._okCallback.invoke();
		this._dialog.close(null);
	}
	
	public void show(){
		DialogParameters args = new Dialog.DialogParameters();
		args.contentNode = this.domNode;
		args.primaryTitle = this._title;
		args.destroyContents = true;
		
		args.width = "35em";
		args.secondaryTitle = _secondaryTitle;
		
		this._dialog = new Dialog(args);		
	}

	
	@Override
	public void destroy(boolean preserveDom) {
		// Null until show runs, and reset after destroying so that a second destroy call skips
		// this step.
		if(this._dialog != null) {
			this._dialog.destroy(preserveDom);
			this._dialog = null;
		}
		
		super.destroy(preserveDom);
	}
}
