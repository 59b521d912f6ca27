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
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.rtc.foundation.web.ui.widgets.CheckBox;
import com.ibm.team.workitem.web.process.ui.internal.OperationBehaviorMessages;

/**
 * Widget whose template content is moved into a Dialog by show(). The template must supply the
 * label node, list node and OK and Cancel button attach points used here.
 */
public class CheckBoxSelectionDialog extends _Widget implements _Templated {
	/**
	 * Template html path string
	 */
	@InitializeInPrototype
	protected String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web.process", //$NON-NLS-1$
			"ui/internal/operationbehavior/templates/CheckBoxSelectionDialog.html"); //$NON-NLS-1$

	/**
	 * Class stores message objects for externalized strings
	 */
	private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;

	/**
	 * Static class to store the parameters for CheckBoxSelectionDialog constructor
	 */
	public static class CheckBoxSelectionDialogParams extends _WidgetParameters {
		/**
		 * Array of attributes that have been selected already
		 */
		public CheckBoxItemWrapper[] selectedAttributes;

		/**
		 * Array of attributes that can be selected in the dialog
		 */
		public CheckBoxItemWrapper[] supportedAttributes;

		/**
		 * Title of the dialog
		 */
		public String title;

		/**
		 * Label that is displayed in the dialog above the list of checkboxes.
		 */
		public String selectAttributesLabel;

		/**
		 * Callback function for OK button click
		 */
		public ICheckBoxSelectionDialogCallback okCallBack;
	}

	/**
	 * Dialog result info
	 */
	public static class CheckBoxSelectionInfo {
		/**
		 * Selected entries in the list at the moment the OK button was clicked
		 */
		public String[] selectedAttributes;

		/**
		 * True if anything has been changed in the dialog before it was submitted by the OK button
		 */
		public boolean changesPending;
	}

	/**
	 * Type definition for handlers
	 */
	public interface ICheckBoxSelectionDialogCallback extends IJSFunction {
		/**
		 * Pass the selected result into this JS callback function
		 */
		void invoke(CheckBoxSelectionInfo result);
	}

	private static class AttributesCheckBoxParameters extends CheckBox.CheckBoxParameters {
		public DisplayCheckBoxItemWrapper attribute;
	}

	private static class DisplayCheckBoxItemWrapper {
		public boolean checked;
		public CheckBoxItemWrapper checkBoxItem;
	}

	public static class CheckBoxItemWrapper extends DojoObject {
		private String _itemId;
		private String _displayLabel;

		/***************************************************************************
		 * Constructor
		 **************************************************************************/
		public CheckBoxItemWrapper(String id, String label) {
			_itemId = id;
			_displayLabel = label;
		}

		public String getLabel() {
			return _displayLabel;
		}

		public String getIdentifier() {
			return _itemId;
		}
	}

	private static class AttributesCheckBox extends CheckBox {

		private DisplayCheckBoxItemWrapper _checkBoxItem;

		public AttributesCheckBox(AttributesCheckBoxParameters params) {
			super(params);
			_checkBoxItem = params.attribute;
		}

		public CheckBoxItemWrapper getAttribute() {
			return _checkBoxItem.checkBoxItem;
		}
	}

	/**
	 * Associated DOM node
	 */
	private HTMLElement _selectAttributesLabelNode;
	private HTMLElement _attributesListNode;
	private HTMLElement _okButton;
	private HTMLElement _cancelButton;
	private JSArray<AttributesCheckBox> _attributesCheckBoxArr = new JSArray<AttributesCheckBox>();
	private JSArray<ConnectHandle> _connectHandlers = new JSArray<ConnectHandle>();

	private Dialog _dialog;

	/**
	 * Labels and strings for localization
	 */
	private String _title;
	private String _selectAttributesLabel;

	protected CheckBoxItemWrapper[] _selectedCheckBoxItems;
	protected CheckBoxItemWrapper[] _supportedCheckBoxItems;

	/**
	 * Callback function invoked when OK button is clicked
	 */
	private ICheckBoxSelectionDialogCallback _okCallback;

	/**
	 * Flag to keep track of dirty state
	 */
	protected boolean _changesPending;

	/**
	 * Only stores the parameters. The template nodes exist only after postCreate, so the
	 * checkboxes are built there.
	 */
	public CheckBoxSelectionDialog(CheckBoxSelectionDialogParams params) {
		_title = params.title;
		_selectAttributesLabel = params.selectAttributesLabel;

		_selectedCheckBoxItems = params.selectedAttributes;
		_supportedCheckBoxItems = params.supportedAttributes;

		_okCallback = params.okCallBack;
	}

	/**
	 * @see _Widget#postCreate()
	 */
	@Override
	public void postCreate() {
		super.postCreate();
		// Runs after the template nodes are attached, because _addControls places content into
		// them.
		_addControls();
	}

	/**
	 * Method to show the dialog
	 */
	public void show() {
		// The button handlers close _dialog, so show() must run before either button can be
		// clicked.
		Dialog.DialogParameters args = new Dialog.DialogParameters();
		args.contentNode = this.domNode;
		args.primaryTitle = this._title;
		args.width = "25%";
		_dialog = new Dialog(args);
	}

	/**
	 * @see dijit._Widget#destroy(boolean)
	 */
	@Override
	public void destroy(boolean preserveDom) {
		// show() may never have been called, so the dialog can be absent.
		if (_dialog != null) {
			_dialog.destroy(preserveDom);
		}

		for (CheckBox checkBox : _attributesCheckBoxArr.toArray()) {
			if (checkBox != null) {
				checkBox.destroy(preserveDom);
			}
		}

		// Disconnects the OK and Cancel handlers so they stop firing once the widget is gone.
		for (ConnectHandle connectHandle : _connectHandlers.toArray()) {
			if (connectHandle != null) {
				dojo.disconnect(connectHandle);
			}
		}

		super.destroy(preserveDom);
	}

	/**
	 * Set the dirty state for this dialog
	 */
	public void markDirty() {
		// This class never sets the flag to true itself. Callers mark changes, and rebuilding the
		// list resets the flag to false.
		_changesPending = true;
	}

	protected void _addControls() {
		if (_selectAttributesLabel != null) {
			dojo.place(dojo.doc.createTextNode(_selectAttributesLabel), this._selectAttributesLabelNode);
		}

		_addSupportedAttributes();

		// Cancel closes the dialog without invoking the callback.
		_connectHandlers.push(dojo.connect(_cancelButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent e) {
				dojo.stopEvent(e);
				_dialog.close(null);
			}
		}));

		_connectHandlers.push(dojo.connect(_okButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent e) {
				dojo.stopEvent(e);
				// The result is compiled before closing, while the checkboxes still hold the
				// user's choices.
				_okCallback.invoke(_getResult());
				_dialog.close(null);
			}
		}));

		// A freshly built list counts as unchanged.
		_changesPending = false;
	}

	protected void _refreshSupportedAttributes(CheckBoxItemWrapper[] selectedAttributes,
			CheckBoxItemWrapper[] supportedAttributes) {
		this._supportedCheckBoxItems = supportedAttributes;
		this._selectedCheckBoxItems = selectedAttributes;

		for (CheckBox checkBox : _attributesCheckBoxArr.toArray()) {
			if (checkBox != null) {
				// Detaches the old checkbox nodes so the rebuilt list does not show them twice.
				_attributesListNode.removeChild(checkBox.domNode);
			}
		}
		// A new array, so results and destroy() see only the rebuilt checkboxes.
		_attributesCheckBoxArr = new JSArray<AttributesCheckBox>();

		_addSupportedAttributes();

		_changesPending = false;
	}

	/**
	 * Compiles the result of the dialog
	 *
	 * @return result
	 */
	protected CheckBoxSelectionInfo _getResult() {
		CheckBoxSelectionInfo result = new CheckBoxSelectionInfo();
		result.changesPending = this._changesPending;
		result.selectedAttributes = _getSelectedAttributes();
		return result;
	}

	/**
	 * Return the identifiers of the selected checkboxes
	 */
	protected String[] _getSelectedAttributes() {
		JSArray<String> selectedAttributes = new JSArray<String>();

		for (AttributesCheckBox checkBox : _attributesCheckBoxArr.toArray()) {
			if (checkBox.isChecked()) {
				// Results carry identifiers, not labels, in the order the checkboxes are listed.
				selectedAttributes.push(checkBox.getAttribute()._itemId);
			}
		}

		return selectedAttributes.toArray();
	}

	/**
	 * Adds a checkbox for each supported attribute, checked if the attribute is selected
	 *
	 * @private
	 */
	private void _addSupportedAttributes() {

		// Each matched id is spliced out, so a duplicate supported id is checked only once. For
		// example, selected [a] and supported [a, a] give the first checked and the second
		// unchecked.
		JSArray<String> selectedAttributeIds = new JSArray<String>();
		if (_selectedCheckBoxItems != null) {
			for (CheckBoxItemWrapper selectedAttribute : _selectedCheckBoxItems) {
				if (selectedAttribute != null && selectedAttribute.getIdentifier() != null) {
					selectedAttributeIds.push(selectedAttribute.getIdentifier());
				}
			}
		}

		// Order follows supportedAttributes, and items lacking an identifier or label get no
		// checkbox. Selected ids with no supported item are dropped and never reach the result.
		JSArray<DisplayCheckBoxItemWrapper> displayAttributes = new JSArray<DisplayCheckBoxItemWrapper>();
		if (_supportedCheckBoxItems != null) {
			for (CheckBoxItemWrapper supportedAttribute : _supportedCheckBoxItems) {
				if (supportedAttribute != null && supportedAttribute.getIdentifier() != null) {
					if (supportedAttribute != null && supportedAttribute.getLabel() != null) {
						DisplayCheckBoxItemWrapper displayAttribute = new DisplayCheckBoxItemWrapper();
						displayAttribute.checked = false;
						displayAttribute.checkBoxItem = supportedAttribute;
						int index = selectedAttributeIds.indexOf(supportedAttribute.getIdentifier());
						if (index >= 0) {
							displayAttribute.checked = true;
							selectedAttributeIds.splice(index, 1);
						}

						displayAttributes.push(displayAttribute);
					}
				}
			}
		}

		for (final DisplayCheckBoxItemWrapper displayAttribute : displayAttributes.toArray()) {
			_addCheckBox(displayAttribute);
		}
	}

	/**
	 * Adds a checkbox for the given attribute to the list
	 *
	 * @param displayAttribute
	 *            - The attribute to be added
	 *
	 * @private
	 */
	private void _addCheckBox(DisplayCheckBoxItemWrapper displayAttribute) {
		if (displayAttribute == null || displayAttribute.checkBoxItem == null) {

			return;
		}

		AttributesCheckBoxParameters params = new AttributesCheckBoxParameters();
		CheckBoxItemWrapper attribute = displayAttribute.checkBoxItem;
		params.label = attribute.getLabel();
		params.checked = displayAttribute.checked;
		params.attribute = displayAttribute;
		AttributesCheckBox checkBox = new AttributesCheckBox(params);
		// CSS class hook for styling each checkbox row.
		dojo.addClass(checkBox.domNode, "attributeCheckbox");

		_attributesCheckBoxArr.push(checkBox);
		dojo.place(checkBox.domNode, this._attributesListNode);
	}

}
