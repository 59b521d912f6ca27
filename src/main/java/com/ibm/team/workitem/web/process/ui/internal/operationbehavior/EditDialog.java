/*
 * Renders a templated widget holding a caller-supplied content node plus OK and Cancel buttons,
 * and shows it inside a jazz Dialog. The constructor copies the title, OK callback and content
 * node from the parameters; postCreate moves the content into the template and wires both button
 * clicks; show wraps the widget's DOM node in a new Dialog. Both click handlers close that Dialog,
 * so show must run before a button is clicked, and destroy tears down the Dialog and every click
 * connection.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.workitem.web.process.ui.internal.OperationBehaviorMessages;

public class EditDialog extends _Widget implements _Templated {
	//  summary:
	//      Implement a widget that is used to render a dialog which has action buttons and a content area
	@InitializeInPrototype
	protected String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web.process",
			"ui/internal/operationbehavior/templates/EditDialog.html");
	private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;
	
	private HTMLElement _contentNode; //PATH com.ibm.team.workitem.web.process:ui/internal/operationbehavior/templates/EditDialog.html#dijitContent
	private HTMLElement  _okButton; //PATH com.ibm.team.workitem.web.process:ui/internal/operationbehavior/templates/EditDialog.html#okButton
	private HTMLElement  _cancelButton; //PATH com.ibm.team.workitem.web.process:ui/internal/operationbehavior/templates/EditDialog.html#cancelButton

	//
	//Private data attributes
	//
	private Dialog _dialog;
	/**
	 * Handles returned by dojo.connect, kept so destroy can disconnect the button listeners.
	 */
	private JSArray<ConnectHandle> _connectHandlers;
	private String _title;
	private IEditDialogCallback _okCallback;
	/**
	 * Node supplied by the caller; postCreate places it into _contentNode when it is not null.
	 */
	private HTMLElement _contentDomNode;
	
	public EditDialog(EditDialogParams properties){
		super(properties);
		_connectHandlers = new JSArray<ConnectHandle>();
		this._title = properties.title;
		this._okCallback = properties.okCallBack;
		this._contentDomNode =properties.contentDomNode;
	}

	@Override
	public void postCreate() {
		super.postCreate();
		if (this._contentDomNode != null) {
			// Skipped when no content node was given, which leaves the content area empty.
			dojo.place(this._contentDomNode, this._contentNode);
		}
		
		
		this._connectHandlers.push(dojo.connect(this._cancelButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
            	// stopEvent cancels the click's default action and stops it from bubbling before
            	// the dialog closes.
            	dojo.stopEvent(event);
            	_dialog.close(null);

            }
        }));
		
		this._connectHandlers.push(dojo.connect(this._okButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
            	dojo.stopEvent(event);
            	// The OK callback is optional and runs before the dialog closes.
            	if(_okCallback != null){
            		_okCallback.invoke();
            	}//else no need to invoke callback
            	_dialog.close(null);
            }
        }));
		
		
	}
	
	public void show() {
		Dialog.DialogParameters args = new Dialog.DialogParameters();
		// Each call creates a new Dialog whose content is this widget's own root node, so the
		// buttons wired in postCreate come with it.
		args.contentNode = this.domNode;
		args.primaryTitle = _title;
		args.width = "25%";
		_dialog = new Dialog(args);
	}
	@Override
	public void destroy(boolean preserveDom) {
		if(_dialog!=null){
			_dialog.destroy(preserveDom);
		}		
		// Null handles are skipped; each other handle is disconnected so no listener outlives the
		// widget.
		for (ConnectHandle connectHandle : _connectHandlers.toArray()) {
			if (null != connectHandle) {
				dojo.disconnect(connectHandle);
			}
		}
		
		super.destroy(preserveDom);
	}
	
	/**
	 * okCallBack and contentDomNode may be left null, since both are checked before use.
	 */
	public static class EditDialogParams extends _WidgetParameters{
		public String title;
		public IEditDialogCallback okCallBack;
		public HTMLElement contentDomNode;
	}
	
	public static interface IEditDialogCallback extends IJSFunction{
		public void invoke();
	}

}
