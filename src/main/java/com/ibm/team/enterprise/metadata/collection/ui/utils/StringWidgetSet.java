/*
 * Reuses NumberWidgetSet's label and text field for a string property. The field is filled from
 * the string value, and its raw text is returned unparsed.
 */
package com.ibm.team.enterprise.metadata.collection.ui.utils;

import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportPropertyValue;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class StringWidgetSet extends NumberWidgetSet {

	public StringWidgetSet(FormToolkit toolkit, Composite parent,
			TransportProperty property, TransportProperty parentProperty) {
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
		// A disposed field yields an empty string. Empty text is returned as it is, where the
		// number set would turn it into 0.
		if (!valueText.isDisposed()) {
			stringValue = valueText.getText();
		}
		return new TransportPropertyValue(stringValue);
	}

}
