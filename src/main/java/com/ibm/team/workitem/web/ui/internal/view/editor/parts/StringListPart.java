/*
 * Shows a multi-valued string attribute as a list sorted by content, and lets the user add
 * strings, pick them from the value set, edit one in place or remove one. The inner
 * StringListModel reads and writes the values as ContentDTO arrays through the part's getValue and
 * setValue, and fires list events so the widget redraws. The widget receives that model wrapped in
 * a SortedListModel. Add and edit share one dialog builder, which stores the dialog and its input
 * in fields that destroy later releases. Attribute and value-set changes only make the model fire
 * an empty refresh event.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.parts;

import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.jazz.ui.ListBox;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.workitem.web.client.dtos.ContentDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.internal.IAttributeListener;
import com.ibm.team.workitem.web.ui.internal.view.common.ButtonDialog;
import com.ibm.team.workitem.web.ui.internal.view.common.ImagePool;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.IPickerProvider;
import com.ibm.team.workitem.web.ui.internal.view.layout.ListWidget;
import com.ibm.team.workitem.web.ui.internal.view.layout.SortedListModel;

/**
 * Used to display list attributes of type String
 */
public class StringListPart extends MultiValueSetPickerPart {
	
	private StringListModel _model = new StringListModel(this);
    /** Model that sorts the values by their content. */
    private SortedListModel<ContentDTO> _sortedModel = new SortedListModel<ContentDTO>(_model,
            new JSArray.IComparator<ContentDTO>() {
        // Sorts by String.compareTo on each entry's content; a null entry compares equal to
        // anything.
        public int compare(ContentDTO left, ContentDTO right) {
			if (left == null || right == null) {
                return 0;
            }
			else {
				return left.content.compareTo(right.content);
			}
        }
    });
    /** Content in the dialog. */    
    private SingleStringInputContent _dialogContent;
    /** Container for the dialog content. */    
    private ButtonDialog _dialog;

	public StringListPart(MultiValueSetPickerParams args) {
		super(args);
	}
	
	/**
	 * Adds an Edit action beside the inherited ones. It opens the add/edit dialog prefilled with
	 * the chosen item's content, and readOnlyFilter controls on which items it is offered.
	 */
	protected void setupActions(ListWidget.ListWidgetParameters args) {
		super.setupActions(args);
		
		ListWidget.Action editAction = new ListWidget.Action("Edit", "Edit this item", ImagePool.EDIT_LARGE.toUri());
		editAction.onTrigger = new IEventHandler<ListWidget.ActionEvent>() {
			public void handle(ListWidget.ActionEvent event) {
				String curValue = ((ContentDTO)event.itemValue).content;
				ButtonDialog.ButtonDialogParameters params = _createDialogParameters(curValue, true);
				_dialog = new ButtonDialog(params);
			}
		};
		editAction.filter = this.readOnlyFilter();
		
		args.actions.push(editAction);
	}

	/**
	 * Creates the value-set picker for this attribute on a copy of the work item, with multiple
	 * selection and no sorting; the chosen entries come back through _onDialogClosed.
	 */
	private void _openChooseDialog() {
		ValueSetPickerContent.ValueSetParam pickerParameters = new ValueSetPickerContent.ValueSetParam();
		pickerParameters.workingCopy = getWorkItemCopy();
		pickerParameters.attributeId = this._attributeId;
		pickerParameters.attributeLabel = this.getAttribtueLabel();
		pickerParameters.allowMultipleSelections = true;
		pickerParameters.sortOrder = ListBox.SortOrder.NONE;
		pickerParameters.onCloseCallback = new IPickerProvider.IOnCloseCallback() {
			public void onClose(JSArray<IPickerProvider.ModifiedItem> value) {
				_onDialogClosed(value);
			}			
		};
		new ValueSetPickerContent(pickerParameters);
	}
    

	/**
	 * Takes each selected item's itemId as a string value and adds them all in one batch, which
	 * skips strings already present; a null or empty selection changes nothing.
	 */
	private void _onDialogClosed(JSArray<IPickerProvider.ModifiedItem> selectedValues) {
		if(selectedValues == null || selectedValues.length == 0) {
			return;
		}
		JSArray<String> strings = new JSArray<String>();
		for (int i = 0; i < selectedValues.length; i++) {
			IPickerProvider.ModifiedItem modifiedItem = selectedValues.get(i);
			if(modifiedItem != null) {
				strings.push(modifiedItem.itemId);
			}
		}
		this._model._addItems(strings);
	}
    
	protected void pick() {
    	this._openChooseDialog();
	}
	protected void addNew() {
		ButtonDialog.ButtonDialogParameters dialogParams = _createDialogParameters("", false);
		_dialog = new ButtonDialog(dialogParams);
	}

	/**
	 * Builds the dialog for both adding (isEdit false, empty start) and editing (isEdit true,
	 * starting from the current content). The title has the attribute label substituted for ${0},
	 * giving "Edit Value For " or "New Value For " followed by that label.
	 */
	private ButtonDialog.ButtonDialogParameters _createDialogParameters(final String defaultValue, final boolean isEdit) {
		ButtonDialog.ButtonDialogParameters dialogParams = ButtonDialog.createParameters();
        
        SingleStringInputContent.SingleStringInputContentParameters inputParams = new SingleStringInputContent.SingleStringInputContentParameters();
        String title = isEdit ? "Edit Value For ${0}" : "New Value For ${0}";
		dialogParams.primaryTitle = JSStrings.substitute(title, new Object[] { this.getAttribtueLabel() });
		inputParams.title = "";
        inputParams.label = "Value:";
        inputParams.value = defaultValue;
        // Each keystroke revalidates the stored dialog, so the OK state follows the validator.
        inputParams.onInputChanged = new SingleStringInputContent.IInputChangeHandler() {
            public void handle() {
                if (_dialog != null) {
                    _dialog.validate();
                }
            }
        };
        // Stored in a field so the OK handler and validator read the live input, and so destroy
        // can release it.
        this._dialogContent = new SingleStringInputContent(inputParams);
        
        dialogParams.dialogContent = this._dialogContent;
        // Empty input is ignored. Editing renames entries whose content equals the starting value,
        // while adding appends the text unless it is already present.
        dialogParams.onOk = new ButtonDialog.IOKHandler() {
            public void handle() {
                String input = _dialogContent.getInput();
                if(input != null && input.length()>0) {
                    if(isEdit) {
                    	_model._renameItem(defaultValue, input);
                    } else {
                    	_model._addItems(new JSArray<String>(input));
                    }
                }
            }
        };
        
        dialogParams.validator = new ButtonDialog.IValidationCallback() {
            public boolean isValid() {
                String input = _dialogContent.getInput();
                if (defaultValue != input) {
                    return true;
                }
                return false;
            }
        };
		return dialogParams;
	}

	protected void remove(int index, Object value) {
        // The entry is matched by its content, so the index argument is not used.
        _model._removeItem(((ContentDTO)value).content);
		
	}

	protected ListWidget.ListModel getModel() {
		return _sortedModel;
	}

	protected void handleAttributeValueChanged(IAttributeListener.AttributeChangeEvent event) {
        // Only a redraw is needed, because the model re-reads the values from the part on every
        // query.
        _model.refresh();
	}

	protected void handleAttributeDependencyChanged(IAttributeListener.AttributeChangeEvent event) {
        _model.refresh();
		
	}

	protected void handleValueSetChanged(UIItemDTO[] values) {
        _model.refresh();
		
	}
	
	/**
	 * Tears down the last dialog and its input before the base widget, and clears the fields so
	 * handlers that check them for null skip them afterwards.
	 */
	public void destroy(boolean preserveDom) {
		if(this._dialog != null) {
			this._dialog.destroy(preserveDom);
			this._dialog=null;
		}
		if(this._dialogContent != null) {
			this._dialogContent.destroy(preserveDom);
			this._dialogContent = null;
		}
		super.destroy(preserveDom);
	}
	
	private static class StringListModel extends ListWidget.AbstractListModel implements ListWidget.ListModel {

		private final StringListPart _pickerPart;
	
		public StringListModel(StringListPart pickerPart) {
			_pickerPart=pickerPart;
		}		
		
		/**
		 * A null attribute value counts as an empty list.
		 */
		public int size() {
			JSArray<ContentDTO> values = this._getValues();
			return values != null ? values.length : 0;
		}
		
		private JSArray<ContentDTO> _getValues() {
			return (JSArray<ContentDTO>)this._pickerPart.getValue();
		}
		
		private void _setValues(JSArray<ContentDTO> values) {
			this._pickerPart.setValue(values);
		}
		
		public Object getValueAt(int index) {
			int size = this.size();
			assert(size > 0);
			assert(index >= 0 && index < size);
			JSArray<ContentDTO> values = this._getValues();
			return values.get(index);
		}
		
		public Node getLabelAt(int index) {
			int size = this.size();
			assert(size > 0);
			assert(index >= 0 && index < size);
			JSArray<ContentDTO> values = this._getValues();
            // Content is placed as a text node, so it is shown literally; the isHTML flag is not
            // consulted here.
            return BrowserEnvironment.window.document.createTextNode(values.get(index).content);
		}
		
		/**
		 * Adds each string not already present by content, wrapping it as a non-HTML ContentDTO.
		 * New entries join the same array, so a string repeated within one batch is added once. A
		 * null value starts a new array, and setValues and the event happen only if something was
		 * added.
		 */
		private void _addItems(JSArray<String> strings) {
			JSArray<ContentDTO> values = this._getValues();
            ListEvent listEvent = new ListEvent(new JSArray<Object>(), new JSArray<Object>());
            if(values == null) {
            	values = new JSArray<ContentDTO>();
            }
            for (int i = 0; i < strings.length; i++) {
            	String str = strings.get(i);
            	boolean found = false;
	            for (int j = 0; j < values.length; j++) {
	            	ContentDTO val = values.get(j);
					if(val != null && val.content == str) {
						found = true;
						break;
					}
				}
	            if(!found) {
					ContentDTO newDto = new ContentDTO();
					newDto.content = str;
					newDto.isHTML = false;
					values.push(newDto);
					listEvent.itemsAdded.push(newDto);
				}
			}
            if(listEvent.itemsAdded.length > 0) {
				this._setValues(values);
				this.fireChangeEvent(listEvent);
            }
		}

		/**
		 * Removes entries matching by content, then writes the array back and fires an event
		 * listing them, only when any matched.
		 */
		private void _removeItem(String str) {
			JSArray<ContentDTO> values = this._getValues();
            ListEvent event = new ListEvent(new JSArray<Object>(), new JSArray<Object>());
			for (int i = 0; i < values.length; i++) {
            	ContentDTO val = values.get(i);
				if(val != null && val.content == str) {
					values.splice(i, 1);
					event.itemsRemoved.push(val);
				}
			}
            if(event.itemsRemoved.length > 0) {
            	this._setValues(values);
                this.fireChangeEvent(event);
            }
		}
		
		/**
		 * Rewrites matching entries' content in place, then writes the array back and fires an
		 * empty event in every case, so the sorted view reorders.
		 */
		private void _renameItem(String oldValue, String newValue) {
			JSArray<ContentDTO> values = this._getValues();
            ListEvent event = new ListEvent(new JSArray<Object>(), new JSArray<Object>());
			for (int i = 0; i < values.length; i++) {
				ContentDTO val = values.get(i);
				if(val != null && val.content == oldValue) {
					val.content = newValue;
				}
			}
        	this._setValues(values);
            this.fireChangeEvent(event);
		}
		
		/**
		 * Fires an empty event so the widget re-reads every value.
		 */
		private void refresh() {
			ListEvent event = new ListEvent(new JSArray<Object>(), new JSArray<Object>());
            this.fireChangeEvent(event);
		}
	}

}
