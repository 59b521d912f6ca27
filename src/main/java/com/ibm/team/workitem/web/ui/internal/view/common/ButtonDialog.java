package com.ibm.team.workitem.web.ui.internal.view.common;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.team.rtc.foundation.web.ui.util.DialogDefaults;
import com.ibm.team.workitem.web.ui.internal.ModuleMessages;

/**
 * Dialog showing the standard dialog buttons (OK, Cancel) and a content area.
 */
@SuppressWarnings("all")
public class ButtonDialog extends Dialog implements _Templated {

	/**
	 * Fields are read once, in the ButtonDialog constructor, so changing them after construction
	 * has no effect.
	 */
	public static class ButtonDialogParameters extends DialogParameters {
		/**
		 * The widget to be rendered in the dialog's content area.
		 */
		public _Widget dialogContent;
		/**
		 * The handler to call when the dialog's OK button is clicked.
		 */
		public IOKHandler onOk;
		
		/**
		 * This function is called by a ButtonDialog to determine if the OK button shall be disabled. This function should return whether the dialog is ready to be used
		 * or not. It is called by the ButtonDialog when it is created and when it is validated. The caller is responsible to call the ButtonDialog's validate method
		 * when its content changes. 
		 */
		public IValidationCallback validator;

		/**
		 * Private, so instances come only from createParameters and always carry the default
		 * dialog settings.
		 */
		private ButtonDialogParameters() {
		}
	}
	
	public static interface IOKHandler extends IJSFunction {
		public void handle();
	}

	/**
	 * Callback used to validate the state of the dialog.
	 */
	public static interface IValidationCallback extends IJSFunction {
		public boolean isValid();
	}
	
	/**
	 * Creates the parameters with the default dialog settings and a width of 32em. Use this to instantiate the
	 * ButtonDialogParameters passed to ButtonDialog's constructor.
	 */
	public static ButtonDialogParameters createParameters() {
		// The width set here replaces whatever width the defaults supplied.
		return (ButtonDialogParameters) DialogDefaults.setDefaultDialogParameters(new ButtonDialogParameters()).width("32em");
	}

	/**
	 * Template widget holding the content container and the OK and Cancel buttons.
	 */
	private static class ButtonDialogContent extends _Widget implements _Templated {
		@InitializeInPrototype
		private final String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/view/common/templates/ButtonDialog.html");
		// attach points filled in from the template
		private final HTMLElement _dialogContentContainer = null;
		private final HTMLButtonElement _okButton = null;
		private final HTMLButtonElement _cancelButton = null;
		// messages referenced by the template
		protected Class<ModuleMessages> ModuleMessages = ModuleMessages.class;
	}

	protected Node contentNode;
	private final _Widget _dialogContent;
	private ButtonDialogContent _content;
	private final IOKHandler _onOk;
	private final IValidationCallback _validator;
	private boolean _okClicked;

	/**
	 * The template widget is built before postCreate so its DOM node is already the dialog's
	 * content node.
	 */
	public ButtonDialog(ButtonDialogParameters args) {
		super(args);
		this._dialogContent = args.dialogContent;
		this._onOk = args.onOk;
		this._validator = args.validator;
		this._content = new ButtonDialogContent();
		this.contentNode = this._content.domNode;
	}

	@Override
	public void postCreate() {
		super.postCreate();
		// Reset on every postCreate so a newly created dialog accepts one OK again.
		this._okClicked = false;
		
		// Content without a DOM node is neither placed nor started, but destroy still releases it.
		if (this._dialogContent != null && this._dialogContent.domNode != null) {
			this._dialogContent.placeAt(this._content._dialogContentContainer);
			this._dialogContent.startup();
		}
		
		connect(this._content._okButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				// After the first accepted OK, further clicks are ignored.
				if (ButtonDialog.this._okClicked) return;
				ButtonDialog.this._onOK(event);
			}
		});
		connect(this._content._cancelButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				ButtonDialog.this._onCancel(event);
			}
		});
		
		// Enter anywhere in the dialog takes the same path as OK, so the validator still applies
		// even when the button is disabled.
		connect(this._content.domNode, KeyboardEventType.KEY_DOWN, new IEventHandler<KeyboardEvent>() {
			public void handle(KeyboardEvent event) {
				if (event.keyCode == event.DOM_VK_RETURN) {
					event.preventDefault();
					ButtonDialog.this._onOK(event);
				}
			}
		});
		validate();
	}

	public HTMLButtonElement getOkButton() {
		return this._content._okButton;
	}

	public HTMLButtonElement getCancelButton() {
		return this._content._cancelButton;
	}

	private void _onOK(Event event) {
		// Rejected OKs leave _okClicked false, so a later valid attempt still goes through.
		if (!_isValid()) { return; }
		this._okClicked = true;
		// The dialog is closed before the handler runs, so the handler sees it already closed.
		close(event);
		if (this._onOk != null) {
			this._onOk.handle();
		}
	}

	/**
	 * If the validator returns false, the dialog's OK button is disabled.
	 */
	private boolean _isValid() {
		// A null validator means the dialog is always valid.
		if (this._validator != null && !this._validator.isValid()) {
			return false;
		}
		return true;
	}

	private void _onCancel(Event event) {
		close(event);
	}

	/**
	 * Validates the content of the dialog. Disables the OK button if the provided callback returns false.
	 */
	public void validate() {
		// An empty string enables the button, and any non-empty value disables it.
		getOkButton().disabled = _isValid() ? "" : "disabled";
	}

	/**
	 * Children go first: the caller's content, then the template widget, then the dialog itself.
	 */
	@Override
	public void destroy(boolean preserveDom) {
		_Widget widget = this._dialogContent;
		if (widget != null && widget.domNode != null) {
			widget.destroyRecursive(preserveDom);
		} else if (widget != null) {
			widget.destroy(preserveDom);
		}
		this._content.destroy(preserveDom);
		super.destroy(preserveDom);
	}
}
