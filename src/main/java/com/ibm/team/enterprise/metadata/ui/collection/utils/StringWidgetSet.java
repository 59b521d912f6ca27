/*
 * Reuses NumberWidgetSet's label and text-field layout for a string-valued property, changing only
 * how the field is filled and read back, so the text passes through unparsed.
 */
package com.ibm.team.enterprise.metadata.ui.collection.utils;

import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportPropertyValue;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class StringWidgetSet extends NumberWidgetSet {

	public StringWidgetSet(FormToolkit toolkit, Composite parent, TransportProperty property, TransportProperty parentProperty) {
		super(toolkit, parent, property, parentProperty);
	}

	@Override
	protected void initializeWidgets() {
		String value = property.getValue().getStringValue();
		valueText.setText(value);
	}

	@Override
	protected void validateWidgets() {
	}

	@Override
	public TransportPropertyValue getPropertyValue() {
		String stringValue = "";
		// A disposed field gives an empty string; otherwise any text, including an empty field, is
		// returned as it is.
		if (!valueText.isDisposed()) {
		    stringValue = valueText.getText();
		}
		return new TransportPropertyValue(stringValue);
	}

}
