/*
 * A query-editor widget that holds one value from an attribute's value set as text in an input.
 * The constructor takes the attribute id and label from the presentation and keeps the initial
 * selection. postCreate writes the first selected item's id into the input. _openDialog opens a
 * ValueSetPickerContent seeded with the input text, and its close callback writes the picked id
 * back through _setValue. getValues wraps the current text as a single DTO.
 */
package com.ibm.team.workitem.web.ui.internal.view.queryeditor.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.IPickerProvider;
import com.ibm.team.workitem.web.ui.internal.view.editor.parts.ValueSetPickerContent;
import com.ibm.team.workitem.web.ui.internal.view.queryeditor.Presentation;

/**
 * General Text Widget used to represent an Item with attribute value set.
 * 
 * allow user to select a single value from the value set
 */
public class ValueSetWidget extends _Widget implements _Templated {
	@InitializeInPrototype 
	private final String templatePath = dojo.moduleUrl(
			"com.ibm.team.workitem.web", //$NON-NLS-1$
			"ui/internal/view/queryeditor/widgets/templates/ValueSetWidget.html"); //$NON-NLS-1$

	/** The text input of this widget. */
	private HTMLInputElement _textInput;
	
	/**
	 * postCreate sets attributes on this image without a null check, so it must be set by then.
	 */
	private HTMLImageElement _selectImage;
	
	private Presentation presentation;
	
	/**
	 * Only the id of the first element is ever shown.
	 */
	private UIItemDTO[] selection;
	
	private String attributeId;
	private String attributeLabel;
	private String projectAreaItemId;

	private String _selectImageSrc;

	public static class ValueSetWidgetParameters extends _WidgetParameters {
		public Presentation presentation;
		public UIItemDTO[] selection;
		public String projectAreaItemId;
	}

	public ValueSetWidget(ValueSetWidgetParameters params) {
		this.presentation = params.presentation;
		this.selection = params.selection;
		this.attributeId = params.presentation.getAttribute().getId();
		this.attributeLabel = params.presentation.getAttribute().getLabel();
		this._selectImageSrc = String.valueOf(dojo.moduleUrl("com.ibm.team.workitem.web.ui", //$NON-NLS-1$
						"internal/view/common/images/row-edit.gif")); //$NON-NLS-1$
	}

	/**
	 * Handle post creation.
	 */
	public void postCreate() {
		// Both element fields are dereferenced after this call.
		super.postCreate();
		if (selection != null) {
			_setValues(selection);
		}
		_selectImage.setAttribute("alt", "Select a value from a list");
		_selectImage.setAttribute("title" , "Select a value from a list");
	}

	/**
	 * Return the Item DTOs shown in this widget.
	 */
	public UIItemDTO[] getValues() {
		// An empty array is returned only when the value is null; an empty string still yields one
		// DTO with an empty id.
		if (_textInput.value == null) {			
			return new UIItemDTO[0];
		}
		
		// For example, input "High" gives [{id: "High", label: "High"}].
		UIItemDTO result = new UIItemDTO();
		result.id = _textInput.value;
		result.label = _textInput.value;
		return new UIItemDTO[]{ result };
	}

	
	private void _openDialog() {
		// The close callback reaches the widget through this captured reference.
		final ValueSetWidget self = this;
		ValueSetPickerContent.ValueSetParam pickerParameters = new ValueSetPickerContent.ValueSetParam();

		pickerParameters.workingCopy = null;

		pickerParameters.attributeId = attributeId;
		pickerParameters.attributeLabel = attributeLabel;
		pickerParameters.currentValue = _textInput.value;
		pickerParameters.projectAreaItemId = projectAreaItemId;
		
		pickerParameters.onCloseCallback = new IPickerProvider.IOnCloseCallback() {
			public void onClose(JSArray<IPickerProvider.ModifiedItem> value) {
				// When the picker closes with null the input is set to empty; otherwise only the
				// first item's id is kept.
				String idValue = "";
				if (value != null) {
					idValue = value.get(0).itemId;
				}
				self._setValue(idValue);
			}
		};
		
		// Creating the content is all that starts the picker; its result comes back only through
		// onCloseCallback.
		new ValueSetPickerContent(pickerParameters);
	}

	private void _setValues (UIItemDTO[] values) {
		// A null or empty array leaves the input unchanged.
		if (values == null || values.length <= 0) {
			return;
		}
		_setValue (values[0].id);
		
	}

	private void _setValue(String newValue) {
		// Returns early when the new value equals the current text, or when both are null.
		if ((newValue == null && _textInput.value == null)
				|| newValue.equals(_textInput.value))
			return;

		this._textInput.value = newValue;

	}

}
