package com.ibm.team.git.web.ui.internal.page.view;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Text;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.git.web.ui.internal.Messages;

/**
 * A jdojo widget which shows a message and certain buttons the user can press to take
 * action. 
 * 
 */
public class ConfirmDialog extends _Widget implements _Templated {

	
	/**
	 * A Callback function to be invoked after the appropriate button is clicked by the user. This method
	 * is to be implemented by the caller of the ConfirmDialog to take the appropriate further action
	 */
	public interface IConfirmDialogCallback extends IJSFunction {
		void invoke();
	}

	/**
	 * The parameters that is accepted by the ConfirmDialog.
	 *
	 */
	public static class ConfirmDialogParams extends _WidgetParameters {
		public String title;
		public String confirmationMessage;
		// function to be called on click of "Yes" button
		public IConfirmDialogCallback yesCallBack;
		// function to be called on click of "No" button
		public IConfirmDialogCallback noCallBack;
		public HTMLElement contentDomNode;
	}
	/**
	 * Typed variable of the template file  
	 */
	@InitializeInPrototype
	private String templatePath = dojo.moduleUrl("com.ibm.team.git.web", "ui/internal/page/view/templates/ConfirmDialog.html"); //$NON-NLS-1$
	/**
	 * Typed variable to get messages from message bundle
	 */
	@InitializeInPrototype
		private final Class<Messages> _messages = Messages.class;
	// Dojo HTML Elements
	private HTMLElement 		_confirmationMessageNode;
	private HTMLElement 		_yesButton;
	private HTMLElement         _noButton;
	
	/**
	 * The dialog that shows the message and the buttons
	 */
	private Dialog _dialog;
	
	/**
	 * Array of all the connect handles 
	 */
	private JSArray<ConnectHandle> _connectHandlers = new JSArray<ConnectHandle>();
	
	/**
	 * The parameters
	 */
	private String _title;
	private String _confirmationMessage;
	private IConfirmDialogCallback _yesCallback;
	private IConfirmDialogCallback _noCallback;

	/**
	 * Copies the parameters into fields so postCreate and show can use them. Either callback may
	 * be null.
	 */
	public ConfirmDialog(ConfirmDialogParams params) {
		super(params);
		_title = params.title;
		_confirmationMessage = params.confirmationMessage;
		_yesCallback = params.yesCallBack;
		_noCallback = params.noCallBack;
	}
	
	/**
	 * Post Create
	 */
	public void postCreate() {
		super.postCreate();
		// The title is also passed to the Dialog as its primary title when show runs.
		this.title = _title;
		// The message goes in as a text node, so any markup in it is displayed as literal text and
		// not parsed.
		Text textNode = dojo.doc.createTextNode(_confirmationMessage);
		dojo.place(textNode,_confirmationMessageNode);
		
		// The handles are kept so destroy can disconnect both click listeners.
		_connectHandlers.push(dojo.connect(_yesButton, MouseEventType.CLICK,
				new IEventHandler<MouseEvent>() {
					public void handle(MouseEvent event) {
						dojo.stopEvent(event);
						// The callback is optional and runs before the dialog closes. With none,
						// the click only closes the dialog.
						if (_yesCallback != null)
							_yesCallback.invoke();
						_dialog.close(null);
					}
				}));
		_connectHandlers.push(dojo.connect(_noButton, MouseEventType.CLICK,
				new IEventHandler<MouseEvent>() {
					public void handle(MouseEvent event) {
						dojo.stopEvent(event);
						if (_noCallback != null)
							_noCallback.invoke();	
						_dialog.close(null);
					}
				}));
	}
	
	/**
	 * Creates the dialog with parameters and 
	 * shows the dialog
	 */
	public void show() {
		Dialog.DialogParameters args = new Dialog.DialogParameters();
		args.contentNode = this.domNode;
		// With closable false, the Yes and No buttons are the ways to dismiss the dialog.
		args.closable= false;
		args.width = "400px"; //$NON-NLS-1$
		args.primaryTitle = _title;
		// Each call builds a new Dialog around this widget's domNode and replaces _dialog.
		_dialog = new Dialog(args);
	}
	
	/**
	 * overriding destroy to delete all the handlers and the dialog. 
	 * 
	 * @param preserveDom
	 */
	public void destroy(boolean preserveDom){
		// _dialog is set only once show has run, so the null check covers a dialog that was never
		// shown.
		if (_dialog != null)
			_dialog.destroy(preserveDom);
		for (ConnectHandle connectHandle : _connectHandlers.toArray()) {
			if (connectHandle != null)
				dojo.disconnect(connectHandle);
		}
		// Own teardown happens first, then the widget itself is destroyed.
		super.destroy(preserveDom);
	}
}
