/*
 * A dialog that places a content widget above OK and Cancel buttons. On OK it asks the content
 * widget for its values through an optional getValues function and passes them to validate. Only
 * when validate calls back are the values handed to onOK and the dialog closed. Cancel just
 * closes, and destroy tears down the content widget before the dialog.
 */
package com.ibm.team.workitem.web.process.ui.internal.view.common;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Properties;

public class ButtonDialog extends Dialog {

	private final _Widget dialogContent;
	
	@Inline("dojo.hitch(${obj}, ${key})()")
	public native Object executeFunction(Object obj, String key);
	
	public String primaryTitle;
	
	public HTMLElement contentNode;

	public static class ButtonDialogParameters extends DialogParameters {
		
		public _Widget dialogContent;
		
	}
	
	public ButtonDialog(ButtonDialogParameters args) {
		super(args);
		this.primaryTitle = args.primaryTitle; 
		this.dialogContent = args.dialogContent;
	}

	private boolean _okClicked;
	
	@Override
	public void postCreate() {
		// This is reset so a new dialog accepts an OK click; it becomes true only after an OK has
		// passed validation.
		_okClicked = false;
		dojo.addClass(domNode, "com-ibm-team-workitem-process com-ibm-team-workitem-process-ButtonDialog");
		
		HTMLElement contentNode = this.contentNode; 
		if(contentNode == null) {
			
			// The div is created with no parent, so when no contentNode was supplied the layout is
			// built in a detached div kept in this.contentNode.
			contentNode = (HTMLElement) dojo.create(HTMLTags.DIV, null);
			
			this.contentNode = contentNode;
		}
		
		
		
		final HTMLElement contentDiv = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("dialogButtonContent"), contentNode, null);
		
		final _Widget _dialogContent = this.dialogContent;
		
		// A content widget without a domNode is skipped, which leaves the content area empty.
		if(_dialogContent != null && _dialogContent.domNode != null) {
			
			contentDiv.appendChild(_dialogContent.domNode);
			
		}
		
		final HTMLElement buttonDiv = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("dialogButtonContainer"), contentNode, null);
		
		
		final HTMLElement _okBtn = (HTMLElement) dojo.create(HTMLTags.BUTTON, new HTMLElement.HTMLElementAttrs().innerHTML("OK"), buttonDiv, null);
		
		{
			
			connect(_okBtn, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
				
				public void handle(MouseEvent a) {
					
					final Event event = a;
					
					// Once an OK has passed validation, later clicks are ignored so that onOK does
					// not run again.
					if(_okClicked) {
						
						return;
						
					}
					
					_onOK(event);
					
				}
				
			});
			
		}
		
		final HTMLElement _cancelBtn = (HTMLElement) dojo.create(HTMLTags.BUTTON, new HTMLElement.HTMLElementAttrs().innerHTML("Cancel"), buttonDiv, null);
		
		{
			
			connect(_cancelBtn, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
				
				public void handle(MouseEvent a) {
					
					final Event event = a;
					
					onCancel(event);
					
				}
				
			});
			
		}
		
		super.postCreate();
	}

	/**
	 * Returns null when there is no content widget or it has no getValues function. Otherwise it
	 * returns whatever that function gives, run with the widget bound as this.
	 */
	private Object _getValues() {
		
		Object values = null;
		
		final _Widget dialogContent = this.dialogContent;
		
		if(dialogContent != null) {
			
			final String funcName = "getValues";
			
			final Object func = Properties.getProperty(dialogContent, funcName);
			
			if(func != null && dojo.isFunction(func)) {

				// Make sure the function is executed within the context
				// of the proper constructor. Use hitch to copy function
				// to new context.
				values = executeFunction(dialogContent, funcName);
				
			}
			
		}
		
		return values;
		
	}
	
	public static interface IValidationCallback extends IJSFunction {
		
		public void invoke();
		
	}
	
	/**
	 * The default accepts at once. An override that never invokes the callback keeps the dialog
	 * open and onOK uncalled.
	 */
	public void validate(Object values, IValidationCallback callback) {
		
		callback.invoke();
		
	}
	
	private void _onOK(final Event event) {
		
		/* Create closure */
		final Object values = _getValues();
		
		validate(values, new IValidationCallback() {
			
			public void invoke() {
				
				// onOK runs before the flag is set and before close, so if it throws, the flag
				// stays false and the dialog stays open.
				onOK(values);
				_okClicked = true;
				close(event);
				
			}
			
		});
		
	}

	public void onOK(Object values) {
		
		// Override me
		
	}
	
	public void onCancel(Event e) {
		
		close(e);
		
	}
	
	@Override
	public void destroy(boolean preserveDom) {
		
		final _Widget dialogContent = this.dialogContent;
		
		// A content widget with a DOM node is destroyed together with its descendants; one without
		// a DOM node is destroyed alone. The dialog itself is destroyed after that.
		if(dialogContent != null) {
			
			if(dialogContent.domNode != null) {
				
				dialogContent.destroyRecursive(preserveDom);
				
			}
			
			else {
				
				dialogContent.destroy(preserveDom);
				
			}
			
		}
		
		super.destroy(preserveDom);
		
	}
	
}
