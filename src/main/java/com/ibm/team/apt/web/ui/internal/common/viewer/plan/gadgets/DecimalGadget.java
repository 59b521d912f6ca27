/*
 * Number gadget for decimal attributes that formats values with at most four fraction digits and
 * parses in-place edits with the same formatter.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.team.apt.web.ui.internal.editor.InPlaceLabelEditor;
import com.ibm.team.workitem.shared.common.BigDecimal;
import com.ibm.team.workitem.web.ui.internal.DecimalFormat;

public class DecimalGadget extends NumberGadget<BigDecimal> {
	private com.ibm.team.workitem.web.ui.internal.DecimalFormat _formatter;

	public DecimalGadget(AttributeGadgetParameters args) {
		super(args);
		_formatter = new com.ibm.team.workitem.web.ui.internal.DecimalFormat();
		_formatter.setMaximumFractionDigits(4);
	}

	@Override
	public InPlaceLabelEditor.IInPlaceInputChanged createInPlaceInputChangedHandler() {
		return new InPlaceLabelEditor.IInPlaceInputChanged() {
			public String textChanged(String newValue, String oldValue) {
				String stringValue = dojo.trim(newValue);
				// Valid input is normalised through getLabelTextValue before the comparison, so
				// text that formats to the same label as before makes no model change. Invalid
				// text and unchanged labels both return null.
				if (_formatter.isValid(stringValue)) {
					BigDecimal decimal = _formatter.parse(stringValue);
					stringValue = getLabelTextValue(decimal);
					if (stringValue != oldValue) {
						_setModelValue(decimal);
						_setGadgetValue(decimal);
						return stringValue;
					}
				}
				return null;
			}
		};
	}

	@Override
	protected DecimalFormat getNumberFormat() {
		return _formatter;
	}

	protected String getLabelTextValue(BigDecimal value) {
		if (value == null) {
			return getDefaultLabel();
		}
		return getNumberFormat().format(value);
	}
}
