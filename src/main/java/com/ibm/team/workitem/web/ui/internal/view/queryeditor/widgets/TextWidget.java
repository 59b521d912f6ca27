/*
 * Text input widget for a query condition value that holds several values as one comma-separated
 * string. The constructor picks a numeric converter from the attribute type (integer, long or
 * float); for any other type the text passes through as strings. postCreate fills the input from
 * the initial selection and adds a number hint tooltip for numeric types. When the attribute has a
 * value set, postCreate also adds a button that opens a single-choice value-set picker, which
 * overwrites the text. doValidate styles the input and toggles the hint, and getValues splits,
 * trims and converts the text into items.
 */
package com.ibm.team.workitem.web.ui.internal.view.queryeditor.widgets;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.HoverPopup;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojo.util.JSUtil;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.IPickerProvider;
import com.ibm.team.workitem.web.ui.internal.view.editor.parts.ValueSetPickerContent;
import com.ibm.team.workitem.web.ui.internal.view.query.Attribute;
import com.ibm.team.workitem.web.ui.internal.view.queryeditor.ConditionSection;
import com.ibm.team.workitem.web.ui.internal.view.queryeditor.Presentation;

public class TextWidget extends _Widget implements _Templated {

	@InitializeInPrototype
	private final String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/view/queryeditor/widgets/templates/TextWidget.html");

	private static final String STYLE_VALID= "validation-ok";
	private static final String STYLE_INVALID = "validation-failed";
	private static final String VALUE_SEPERATOR = ",";

	// Dom Objects
	protected HTMLInputElement _textInput;
	private HTMLElement _button;

	// properties
	private Presentation fPresentation;
	private UIItemDTO[] fSelection;
	private ConditionSection fSection;
	private Attribute fAttribute;
	private IConverter fConverter;

	private HoverPopup fTooltip;

	private ConnectHandle fBtnHandler;
	/**
	 * Tracks whether the tooltip is open so showTooltip does not reopen it; only the popup's close
	 * callback resets it.
	 */
	private boolean fToolTipOpen;

	private Button fAddButton;

	public static class TextWidgetParams extends _Widget._WidgetParameters {
		public Presentation presentation;
		public ConditionSection section;
		public boolean hasSelection;
		public IPickerProvider.IOnCloseCallback errorCallback;
		public UIItemDTO[] selection;
	}

	private interface IConverter extends IJSFunction {
		Object convert(String input);
	}

	public TextWidget(TextWidgetParams params) {
		super(params);
		fPresentation = params.presentation;
		fSelection = params.selection;
		fSection = params.section;
		fAttribute = fPresentation.getAttribute();

		// Types other than these three leave fConverter null, which disables the number tooltip
		// and the numeric checks in getValues and _validateInput.
		String attributeType = fAttribute.getAttributeTypeId();
		if (attributeType.equals("integer")) {
			fConverter = new IConverter() {
				public Object convert(String input) {
					return _convertInt(input);
				}
			};
		} else if (attributeType.equals("long")) {
			fConverter = new IConverter() {
				public Object convert(String input) {
					return _convertLong(input);
				}
			};
		} else if (attributeType.equals("float")) {
			fConverter = new IConverter() {
				public Object convert(String input) {
					return _convertFloat(input);
				}
			};
		}
		fToolTipOpen = false;
	}

	@Override
	public void postCreate() {
		if (fConverter != null)
			_enableTooltip("Please enter a number. <br />Multiple numbers can be separated by comma.");

		if (fSelection != null)
			_setValues(fSelection);

		if (fAttribute.hasValueSet()) {
			Button.ButtonParameters buttonParams = new Button.ButtonParameters();
			buttonParams.title = "Select More Items";
			buttonParams.imgClass = Sprites.cssClassName(ImageSource.fromBundleImage("com.ibm.team.workitem.web", "ui/internal/view/common/images/edit_category.gif"));
			fAddButton = new Button(buttonParams);

			fBtnHandler = connect(fAddButton, "onClick", new IEventHandler<MouseEvent>() {
				public void handle(MouseEvent event) {
					TextWidget.this._openDialog();
				}
			});
			// The button's node goes into the _button element rather than into the section
			// toolbar.
			dojo.place(fAddButton.domNode, _button);
		}
	}

	@Override
	public void destroy(boolean preserveDom) {
		// The click connection is dropped before the button it listens to is destroyed.
		if (fBtnHandler != null)
			disconnect(fBtnHandler);

		if (fAddButton != null) {
			fAddButton.destroy(preserveDom);
			fAddButton = null;
		}
		if (fTooltip != null) {
			fTooltip.destroy(preserveDom);
			fTooltip = null;
		}
		super.destroy(preserveDom);
	}

	/**
	 * Builds one item for each comma-separated part whose converted value is neither null nor, for
	 * numeric types, NaN, and uses that value as both id and label. With an integer attribute, the
	 * text "1, x, 3" yields items for 1 and 3, because x parses to NaN. Empty text gives an empty
	 * array without splitting.
	 */
	public UIItemDTO[] getValues() {
		UIItemDTO[] selection = (UIItemDTO[]) JSArrays.create();
		if (_textInput.value.length() > 0) {
			String[] values = this.getRawValues();
			for (String v : values) {
				Object value = this._convert(v);
				if (value == null || this.fConverter != null && JSNumbers.isNaN(value)) {
					continue;
				} else {
					UIItemDTO dto = new UIItemDTO();
					dto.id = (String) value;
					dto.label = (String) value;
					JSArrays.push(selection, dto, new UIItemDTO[0]);
				}
			}
		}
		return selection;
	}

	private String[] getRawValues() {		
		// Splits on commas and trims each part, so "a , b" gives a and b; empty parts stay as
		// empty strings.
		String[] raw = JSStrings.split(_textInput.value, VALUE_SEPERATOR);	
		for (int i = 0; i < raw.length; i++)
			raw[i] = dojo.trim(raw[i]);
		return raw;
	}

	/**
	 * The change event is published whether or not the input is valid.
	 */
	public void doValidate() {
		if (this._validateInput()) {
			dojo.removeClass(_textInput, STYLE_INVALID);
			dojo.addClass(_textInput, STYLE_VALID);
			hideTooltip();
		} else {
			dojo.removeClass(_textInput, STYLE_VALID);
			dojo.addClass(_textInput, STYLE_INVALID);
			showTooltip();
		}

		_publishChangeEvent();
	}

	public void hideTooltip() {
		if (fTooltip != null)
			fTooltip.close();
	}

	public void showTooltip() {
		// Opening is skipped while the popup is already open; hideTooltip leaves the flag for the
		// popup's close callback to clear.
		if (fTooltip != null && !fToolTipOpen) {
			fToolTipOpen = true;
			fTooltip.open(null);
		}
	}

	protected HTMLInputElement getTextInput() {
		return _textInput;
	}

	protected Presentation getPresentation() {
		return fPresentation;
	}

	/**
	 * Joins each item's label, or its id when the label is falsy, with a comma and a space. Items
	 * labelled A and B give "A, B", and a null or empty selection clears the input.
	 */
	protected void _setValues(UIItemDTO[] selection) {
		com.ibm.team.workitem.web.ui.internal.StringBuilder builder = new com.ibm.team.workitem.web.ui.internal.StringBuilder(0);
		if (selection != null && selection.length > 0)
			for (UIItemDTO uiItemDTO : selection) {
				if (builder.length() > 0)
					builder.appendString(VALUE_SEPERATOR + " ");
				builder.appendString(JSUtil.isTruthy(uiItemDTO.label) ? uiItemDTO.label : uiItemDTO.id);
			}
		_textInput.value = builder.toString();
	}

	private void _openDialog() {
		final ValueSetPickerContent.ValueSetParam pickerParameters = new ValueSetPickerContent.ValueSetParam();
		pickerParameters.workingCopy = null;
		pickerParameters.attributeId = fAttribute.getId();
		pickerParameters.attributeLabel = fAttribute.getLabel();
		// The text at the moment the picker opens is passed as the current value and kept as the
		// fallback result.
		pickerParameters.currentValue = _textInput.value;
		pickerParameters.onCloseCallback = new IPickerProvider.IOnCloseCallback() {
			public void onClose(JSArray<IPickerProvider.ModifiedItem> value) {
				// Only the first picked item's id is used, and it replaces the whole text; a null
				// or empty result restores the text from when the picker opened.
				_onDialogClosed(value != null && value.length > 0 ? value.get(0).itemId : pickerParameters.currentValue);
			}
		};

		new ValueSetPickerContent(pickerParameters);
	}

	private void _onDialogClosed(String value) {
		this._textInput.value = value;
	}

	private Object _convert(String value) {
		if (fConverter != null)
			return fConverter.convert(value);
		else
			return value;
	}

	protected void _enableTooltip(String message) {
		HoverPopup.HoverPopupConstructorParameters hoverParams = new HoverPopup.HoverPopupConstructorParameters();
		hoverParams.around = new Node[] { _textInput };
		hoverParams.html = message;
		hoverParams.programmatic = true;
		// Clearing fToolTipOpen on close lets a later showTooltip open the popup again.
		hoverParams.onClose = new HoverPopup.ICloseCallback() {
			public void invoke(HoverPopup hoverPopup) {
				fToolTipOpen = false;
			}
		};

		fTooltip = new HoverPopup(hoverParams);

	}

	/**
	 * Input is valid when every trimmed part converts to a number whose string form equals the
	 * part itself. For an integer attribute, "12" passes, while "12.0" and "12a" fail because both
	 * convert to 12. Non-numeric attributes always pass.
	 */
	protected boolean _validateInput() {
		if (fConverter != null) {
			String[] values = this.getRawValues();
			for (String value : values) {
				Object converted = this.fConverter.convert(value);
				if (JSNumbers.isNaN(converted) || !value.equals(String.valueOf(converted)))
					return false;
			}
			return true;
		} else {
			return true;
		}
	}

	protected void _publishChangeEvent() {
		// Editor parts and condition sections publish to different topics, each with no arguments.
		if (fSection.isEditorPart())
			dojo.publish("query/editorChanged", new Object[0]);
		else
			dojo.publish("query/conditionSectionChanged", new Object[0]);
	}

	// converter
	private Object _convertInt(String value) {
		int parsed = JSNumbers.parseInt(value);
		return parsed >= Integer.MIN_VALUE && parsed <= Integer.MAX_VALUE ? (Object) parsed : (Object) 0.0;
	}

	private Object _convertLong(String value) {
		long parsed = JSNumbers.parseInt(value);
		return parsed >= -9223372036854775807L && parsed <= Long.MAX_VALUE ? (Object) parsed : (Object) 0.0;
	}

	private Object _convertFloat(String value) {
		return JSNumbers.parseFloat(value);
	}

}
