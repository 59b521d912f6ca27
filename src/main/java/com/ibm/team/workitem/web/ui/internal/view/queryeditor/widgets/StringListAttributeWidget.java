/*
 * Query-editor list widget for free-form string values, kept as options of a select element in
 * ascending id order. Values arrive in two ways: through a value-set picker, offered only when the
 * attribute has a value set, or through a New... toolbar button that opens a single-text-input
 * dialog. Both turn each string into an item whose id and label are that string, insert it through
 * _addValues, then publish a change event. The button, its click connection and the dialog are
 * kept in fields so destroy can release them before the base widget.
 */
package com.ibm.team.workitem.web.ui.internal.view.queryeditor.widgets;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.dom.HTMLOptionElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.NodeList;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.ui.internal.view.common.ButtonDialog;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.IPickerProvider;
import com.ibm.team.workitem.web.ui.internal.view.editor.parts.SingleStringInputContent;
import com.ibm.team.workitem.web.ui.internal.view.editor.parts.ValueSetPickerContent;
import com.ibm.team.workitem.web.ui.internal.view.query.Attribute;

public class StringListAttributeWidget extends AbstractListAttributeWidget {

	private Button _newButton;
	private ConnectHandle _newButtonHandler;
	private ButtonDialog _dialog;

	public StringListAttributeWidget(AbstractListAttributeWidgetParams params) {
		super(params);
	}

	@Override
	public void postCreate() {
		super.postCreate();
		this._createNewValueButton();
	}

	@Override
	public void destroy(boolean preserveDom) {
		if (_newButtonHandler != null) {
			this.disconnect(_newButtonHandler);
			_newButtonHandler = null;
		}
		if (_newButton != null) {
			_newButton.destroy(preserveDom);
			_newButton = null;
		}
		if (_dialog != null) {
			_dialog.destroy(preserveDom);
			_dialog = null;
		}
		super.destroy(preserveDom);
	}

	@Override
	protected boolean _hasValueSet() {
		return false;
	}

	@Override
	protected boolean _showAddMoreItemsButton() {
		// The picker button is offered only when the attribute defines a value set, because
		// _openAddDialog draws its choices from that set.
		return this._getPresentation().getAttribute().hasValueSet();
	}

	@Override
	protected void _openAddDialog() {
		Attribute attribute = this._getPresentation().getAttribute();
		ValueSetPickerContent.ValueSetParam pickerParameters = new ValueSetPickerContent.ValueSetParam();
		pickerParameters.workingCopy = null;
		pickerParameters.attributeId = attribute.getId();
		pickerParameters.attributeLabel = attribute.getLabel();
		pickerParameters.currentValue = null;
		pickerParameters.allowMultipleSelections = true;
		pickerParameters.onCloseCallback = new IPickerProvider.IOnCloseCallback() {
			public void onClose(JSArray<IPickerProvider.ModifiedItem> items) {
				// A null list means the picker was cancelled, so nothing is added and no change
				// event is published.
				if (items != null) {
					JSArray<UIItemDTO> uiItems = JSArray.create();
					for (IPickerProvider.ModifiedItem item : items.toArray()) {
						// Each picked item's id becomes both id and label, matching values typed
						// into the New... dialog.
						UIItemDTO uiItem = StringListAttributeWidget.this.createUIItem(item.itemId);
						uiItems.push(uiItem);
					}
					StringListAttributeWidget.this._addValues((UIItemDTO[]) uiItems.toArray(), true);
					StringListAttributeWidget.this._publishChangeEvent();
				}
			}
		};
		new ValueSetPickerContent(pickerParameters);
	}

	private void _openNewValueDialog() {
		// Each click builds a fresh dialog and overwrites _dialog, so the input handler and
		// destroy act on the newest one.
		ButtonDialog.ButtonDialogParameters dialogParams = this._createDialogParameters("");
		_dialog = new ButtonDialog(dialogParams);
	}

	private UIItemDTO createUIItem(String name) {
	
		UIItemDTO uiItem = new UIItemDTO();
		uiItem.id = name;
		uiItem.label = name;
		
		return uiItem;
	}
	

	private ButtonDialog.ButtonDialogParameters _createDialogParameters(final String defaultValue) {
		Attribute attribute = this._getPresentation().getAttribute();
		ButtonDialog.ButtonDialogParameters dialogParams = ButtonDialog.createParameters();
		SingleStringInputContent.SingleStringInputContentParameters inputParams = new SingleStringInputContent.SingleStringInputContentParameters();
	
		String title = "New Value For ${0}";
		// The attribute label fills the ${0} placeholder, so a label of Tags gives the title New
		// Value For Tags.
		dialogParams.primaryTitle = JSStrings.substitute(title, new Object[] { attribute.getLabel() });
		inputParams.title = "";
		inputParams.label = "Value:";
		inputParams.value = defaultValue;
		// Each edit re-runs the dialog's validator; the null check covers input events that arrive
		// before the constructed dialog is stored in _dialog.
		inputParams.onInputChanged = new SingleStringInputContent.IInputChangeHandler() {
			public void handle() {
				if (_dialog != null) {
					_dialog.validate();
				}
			}
		};
		final SingleStringInputContent _dialogContent = new SingleStringInputContent(inputParams);
		dialogParams.dialogContent = _dialogContent;
		dialogParams.onOk = new ButtonDialog.IOKHandler() {
			public void handle() {
				String input = _dialogContent.getInput();
				// A null or empty input is ignored on OK, so no blank value is added.
				if(input != null && input.length() > 0) {
					StringListAttributeWidget.this._addValues(new UIItemDTO[] {StringListAttributeWidget.this.createUIItem(input)}, true);
					StringListAttributeWidget.this._publishChangeEvent();
				}
			}
		};
		dialogParams.validator = new ButtonDialog.IValidationCallback() {
			public boolean isValid() {
				String input = _dialogContent.getInput();
				if(defaultValue != input) {
					return true;
				} else {
					return false;
				}
			}
		};

		return dialogParams;
	}
	
	/**
	 * Orders options by id using string comparison, so the list is lexicographic: for example,
	 * "10" sorts before "9".
	 */
	private JSArray.IComparator<HTMLOptionElement> fComparator = new JSArray.IComparator<HTMLOptionElement>() {
		public int compare(HTMLOptionElement left, HTMLOptionElement right) {
			return left.id.compareTo(right.id);
		}
	};
	
	@Override
	protected void _addValues(UIItemDTO[] values, boolean select) {
		HTMLSelectElement selectElement = _getSelectElement();
		// Nothing is added before the select element exists, or for a null or empty array.
		if (selectElement == null) {
			return;
		}
		if (values == null || values.length == 0) {
			return;
		}

		for (int i = 0; i < values.length; i++) {
			this._addValue(values[i], select);
		}
	}

	/**
	 * Inserts one option in ascending id order and assumes the existing options are already
	 * sorted. The scan moves forward while the current id is not greater than the new id. If an
	 * equal id is found, the value is already listed, so only its selected state is set. With
	 * existing ids a and c, adding b stops at c and inserts before it. Adding d runs past the end,
	 * so current becomes null and the option is appended.
	 */
	private void _addValue(UIItemDTO value, boolean select) {
		NodeList children = _getSelectElement().childNodes;
		HTMLOptionElement newElement = _createOption(value);
		HTMLOptionElement current = null;
		if (children != null && children.length > 0) {
			current = (HTMLOptionElement) children.item(0);
			int i = 1;
			while (fComparator.compare(current, newElement) <= 0) {
				if (current.id.equals(newElement.id)) {
					current.selected = select;
					return;
				}
				if (i >= children.length) {
					current = null;
					break;
				}
				current = (HTMLOptionElement) children.item(i++);
			}
		}

		_getSelectElement().add(newElement, current);
		// In a bulk operation part, an option not explicitly selected is still selected when its
		// id equals the current selection.
		if (!select && this._getPresentation().isBulkOperationPart()) {
			select = this._getCurrentSelection() == value.id;
		}
		newElement.selected = select;
	}

	private void _createNewValueButton() {
		Button.ButtonParameters params = new Button.ButtonParameters();
		params.imgClass = Sprites.cssClassName(ImageSource.fromBundleImage("com.ibm.team.workitem.web", "ui/internal/view/common/images/edit_category.gif"));
		params.title = "New...";
		_newButton = new Button(params);
		_newButtonHandler = connect(_newButton, "onClick", new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				StringListAttributeWidget.this._openNewValueDialog();
			}
		});

		this._getSection().addToolbar(_newButton);
		
	}

}
