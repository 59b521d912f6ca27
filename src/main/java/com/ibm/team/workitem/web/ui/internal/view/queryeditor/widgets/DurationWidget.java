/*
 * Provides a text input for a duration query value, validated by a pattern taken from the widget's
 * presentation properties. postCreate compiles that pattern into fRegEx, so it must run before
 * _validateInput or getValues is called. Valid, non-empty trimmed text becomes one UIItemDTO whose
 * id and label are both the raw text. Empty text counts as valid but yields no item.
 */
package com.ibm.team.workitem.web.ui.internal.view.queryeditor.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.team.workitem.web.client.dtos.query.Property;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;

public class DurationWidget extends TextWidget {

	// RegEx to validate the duration format
	private JSRegExp fRegEx;

	public DurationWidget(TextWidgetParams params) {
		super(params);
	}

	public void postCreate() {
		super.postCreate();

		_enableTooltip("Use an abbreviated time unit format such as: '2h' or '1d'"); //$NON-NLS-1$
		_enableFormatAssistance("Enter a duration (e.g. '1w 2d 3h 4m', default is 'h')"); //$NON-NLS-1$

		String regEx = null;
		// The first property keyed "regularExpression" wins. If none exists, regEx stays null and
		// is handed to JSRegExp as is.
		for (Property property : getPresentation().getProperties()) {
			if (property.key.equals("regularExpression")) { //$NON-NLS-1$
				regEx = property.value;
				break;
			}
		}
		fRegEx = new JSRegExp(regEx);

		_textInput.setAttribute("aria-label", "Enter a duration (e.g. '1w 2d 3h 4m', default is 'h')"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public UIItemDTO[] getValues() {

		JSArray<UIItemDTO> selection = new JSArray<UIItemDTO>();
		if (_validateInput()) {
			String value = _getValue();
			if (value != null && value.length() > 0) {
				UIItemDTO dto = new UIItemDTO();
				dto.id = value;
				dto.label = value;

				selection.push(dto);
			}
		}

		return (UIItemDTO[]) selection.toArray();
	}

	protected boolean _validateInput() {
		String value = _getValue();

		if (value.length() == 0) {
			return true; // empty string is allowed
		}

		// Input is not normalized. For example, "1w 2d" is sent exactly as typed whenever the
		// configured pattern matches it.
		return fRegEx.test(value);
	}

	/*
	 * Sets a value into the text widget
	 */
	protected void _setValues(UIItemDTO[] selection) {
		if (selection != null && selection.length > 0) {
			getTextInput().value = selection[0].label;
		}
	}

	private String _getValue() {
		return dojo.trim(getTextInput().value);
	}

	private void _enableFormatAssistance(String message) {
		// Add placeholder info where the input supports it
		if (_textInput != null && Properties.getProperty(_textInput, "placeholder") != null) { //$NON-NLS-1$
			_textInput.setAttribute("placeholder", message); //$NON-NLS-1$
		}

	}
}
