/*
 * Builds a templated dialog widget for adding or editing one extended attribute definition. The
 * constructor copies the labels, the entry being edited and an OK callback out of the params.
 * postCreate writes the labels into the template nodes and loads the entry's name, default value
 * and initial-value choice into the inputs. show must run after creation, because it wraps domNode
 * in the Dialog that cancel, ok and destroy later use. On OK the form values are written back into
 * the same entry object, and the callback fires only when something differs from what the entry
 * held before.
 */
package com.ibm.team.scm.web.ui.internal.process.attributedefinition;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLLabelElement;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.team.scm.web.client.internal.nls.Messages;
import com.ibm.team.scm.web.client.utilNative;

public class ScmAddEditExtendedAttributeDlg extends _Widget implements _Templated {

	/**
	 * The entry must be non-null, since postCreate and ok read its fields directly.
	 */
	public  static class ScmAddEditExtendedAttributeDlgParams extends Dialog.DialogParameters {
		public String title;
		public String attrNameLabel;
		public String attrTypeLabel;
		public String attrModifiableLabel;
		public String attrInitialValueLabel;
		public String attrDefaultValueLabel;
		public String okButtonLabel;
		public String cancelButtonLabel;
		public ScmExtendedAttributePage.ExtendedAttributeDefinition entry;
		public ScmAddEditExtendedAttributeDlg.IAddEditExtAttrDlgCallback okCallback;

	}

    private String title;
	private String attrNameLabel;
	private String attrTypeLabel;
	private String attrModifiableLabel;
	private String attrInitialValueLabel;
	private String attrDefaultValueLabel;
	private String okButtonLabel;
	private String cancelButtonLabel;
	/**
	 * ok edits this object in place and cancel sets it to null, so a caller reading it after the
	 * dialog closes can tell a cancel from an OK.
	 */
	private ScmExtendedAttributePage.ExtendedAttributeDefinition entry = null;
	private IAddEditExtAttrDlgCallback okCallback;
	
	// Extended attribute type and initial value constants
	public static class ExtendedAttrConstants extends DojoObject {
		public static String STRINGTYPE="String";
		public static String TEXTTYPE="Text";
		public static String BOOLEANTYPE="Boolean";
		public static String INTEGERTYPE="Integer";
		public static String DECIMALTYPE="Decimal";
		/**
		 * postCreate compares entry._initialValue against these three strings to decide which
		 * radio button starts checked.
		 */
		public static String DO_NOT_CREATE = "DO_NOT_CREATE";
		public static String COPY_FROM_PREVIOUS_VERSION = "COPY_FROM_PREVIOUS_VERSION";
		public static String USE_DEFAULT_VALUE = "USE_DEFAULT_VALUE";		
			
	}

    /**
     * Receives the same entry object the dialog was given, already updated with the form values.
     */
    public interface IAddEditExtAttrDlgCallback extends IJSFunction {
    	void invoke(ScmExtendedAttributePage.ExtendedAttributeDefinition entry);
    }

	/**
	 * Returns the edited entry rather than the params object, and returns null after a cancel.
	 */
	public  ScmExtendedAttributePage.ExtendedAttributeDefinition getScmAddEditExtendedAttributeDlgParams(){
		return entry;
	}
	
	@InitializeInPrototype
	protected String templatePath = dojo.moduleUrl("com.ibm.team.scm.web",
			"ui/internal/process/attributedefinition/templates/ScmAddEditExtendedAttributeDlg.html");

	@InitializeInPrototype
	private Messages _messages = utilNative.messages;
	
	private HTMLButtonElement _okButton;
	
	private HTMLButtonElement _cancelButton;
	
	private HTMLInputElement _attrNameInput;
	private HTMLLabelElement _attrTypeLabelValue;
	
	private HTMLInputElement _attrInitialValueInputNoCreate;
	private HTMLInputElement _attrInitialValueInputCopy;
	private HTMLInputElement _attrInitialValueInputUseDefault;
	private HTMLInputElement _attrDefValueInput;

	private HTMLLabelElement _attrNameLabel;
	private HTMLLabelElement _attrModifiableLabel;
	private HTMLLabelElement _attrTypeLabel;
	private HTMLLabelElement _attrInitialValueLabel;
	private HTMLLabelElement _attrDefaultValueLabel;

	
    private Dialog      _dialog;

	public ScmAddEditExtendedAttributeDlg(ScmAddEditExtendedAttributeDlgParams params) {
		super(params);
        title = params.title;
    	attrNameLabel = params.attrNameLabel;
		attrTypeLabel = params.attrTypeLabel;
		attrModifiableLabel = params.attrModifiableLabel;
		attrInitialValueLabel = params.attrInitialValueLabel;
		attrDefaultValueLabel = params.attrDefaultValueLabel;
        okButtonLabel = params.okButtonLabel;
        cancelButtonLabel = params.cancelButtonLabel;
        entry = params.entry;
        okCallback = params.okCallback;
	}
	
	@Override
	public void postCreate() {

		super.postCreate();
		
		_attrNameLabel.textContent = attrNameLabel;
		_attrTypeLabel.textContent = attrTypeLabel;
		_attrModifiableLabel.textContent = attrModifiableLabel;
		_attrInitialValueLabel.textContent = attrInitialValueLabel;
		_attrDefaultValueLabel.textContent = attrDefaultValueLabel;
		_okButton.textContent = okButtonLabel;
		_cancelButton.textContent = cancelButtonLabel;

		// The handler is bound by its method name, so renaming _textChangeHandler breaks the
		// binding.
		connect(_attrNameInput, "onkeyup","_textChangeHandler");

		_attrNameInput.value = entry._name;
		
		// Enables OK at load time when the entry already has a name, as when editing; after that
		// the keyup handler keeps it in step with typing.
		if (entry._name.length() > 0) {
			_okButton.removeAttribute("disabled");
		}
		
		// The type is always shown as String whatever entry._type holds, and ok also stores
		// STRINGTYPE.
		_attrTypeLabelValue.textContent = ExtendedAttrConstants.STRINGTYPE;

		_attrDefValueInput.value = entry._defValue;
		
		// A null or empty initial value leaves every radio button as the template sets it.
		if (entry._initialValue != null && entry._initialValue.length() > 0) {
			if (entry._initialValue.compareTo(ExtendedAttrConstants.DO_NOT_CREATE) == 0) {
				_attrInitialValueInputNoCreate.checked = true;
			}
			if (entry._initialValue.compareTo(ExtendedAttrConstants.COPY_FROM_PREVIOUS_VERSION) == 0) {
				_attrInitialValueInputCopy.checked = true;
			}
			if (entry._initialValue.compareTo(ExtendedAttrConstants.USE_DEFAULT_VALUE) == 0) {
				_attrInitialValueInputUseDefault.checked = true;
				// Only the use-default choice enables the default-value field;
				// _useDefaultChangeHandler keeps it in step when the radios change later.
				_attrDefValueInput.disabled = false;
			}
		}
	}

	/**
	 * For example, clearing the name to "" disables OK, and typing "a" enables it again.
	 */
	public void _textChangeHandler() {
		if (_attrNameInput.value.length() > 0) {
			_okButton.removeAttribute("disabled");
		} else {
			_okButton.setAttribute("disabled","true");
		}
	}

	public void _useDefaultChangeHandler() {
		if (_attrInitialValueInputUseDefault.checked) {
			_attrDefValueInput.disabled = false;
		} else {
			_attrDefValueInput.disabled = true;
		}
	}
	
	/**
	 * The callback is not invoked, and clearing entry is the only sign of the cancel.
	 */
	private void cancel(MouseEvent evt) {
		entry = null;
        _dialog.close(null);
    }
    
    /**
     * Each form value is compared with the entry before being written, so dataChanged records
     * whether anything actually differs.
     */
    private void ok(MouseEvent evt) {
    	boolean dataChanged = false; 
		if (entry._name.compareTo(_attrNameInput.value) != 0)
			dataChanged = true;

		entry._name = _attrNameInput.value;
		entry._type = ExtendedAttrConstants.STRINGTYPE;
		// Type and modifiable are overwritten but never counted as changes.
		entry._isModifiable = "true";

		// A changed default counts only while its input is enabled. For example, old "a" and new
		// "b" with the field disabled stores "b" but leaves dataChanged false.
		if ((entry._defValue.compareTo(_attrDefValueInput.value) != 0) && !_attrDefValueInput.disabled) {
			dataChanged = true;
		}
		entry._defValue =  _attrDefValueInput.value;

		// Each radio's value attribute becomes the stored initial value; if none is checked,
		// _initialValue stays as it was.
		if (_attrInitialValueInputNoCreate.checked) {
			if (entry._initialValue.compareTo(_attrInitialValueInputNoCreate.value) != 0)
				dataChanged = true;
			entry._initialValue = _attrInitialValueInputNoCreate.value;
		}
		if (_attrInitialValueInputCopy.checked) {
			if (entry._initialValue.compareTo(_attrInitialValueInputCopy.value) != 0)
				dataChanged = true;
			entry._initialValue = _attrInitialValueInputCopy.value;
		}
		if (_attrInitialValueInputUseDefault.checked) {
			if (entry._initialValue.compareTo(_attrInitialValueInputUseDefault.value) != 0)
				dataChanged = true;
			entry._initialValue = _attrInitialValueInputUseDefault.value;
		}
		// With no difference, or with no callback, the dialog just closes.
		if (dataChanged && okCallback != null) {
			okCallback.invoke(entry);
		}
        _dialog.close(null);
    }
    
    public void show() {

        Dialog.DialogParameters args = new Dialog.DialogParameters();
        args.contentNode = this.domNode;
        args.primaryTitle = title;
        args.destroyContents = true;
        args.width = "40em";
        
        this._dialog = new Dialog(args);
        
        // Focus is set after the Dialog wraps domNode, so the name input is focused inside the
        // dialog.
        _attrNameInput.focus();
    }
    
    @Override
    public void destroy(boolean preserveDom) {
    
        // _dialog is still null when show was never called, and it is cleared so a second destroy
        // skips it.
        if (_dialog != null) {
            _dialog.destroy(preserveDom);
            _dialog = null;
        }
    
        super.destroy(preserveDom);
    }

}
