/*
 * Builds a label and a one-line text field for one transport property, fills the field from the
 * property's number value, and turns the typed text back into a TransportPropertyValue holding a
 * Double. The toolkit, parentComposite and property come from AbstractWidgetSet. createWidgets has
 * to run before initializeWidgets and the register methods, because they all use valueText. Modify
 * and focus listeners go on the text field; selection and cell-editor listeners are ignored.
 */
package com.ibm.team.enterprise.metadata.ui.collection.utils;

import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportPropertyValue;

import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class NumberWidgetSet extends AbstractWidgetSet {

	private final boolean dirtyFlag = false;
	private String propertyName;
	
	protected Label widgetLabel;
	protected Text valueText;

	public NumberWidgetSet(FormToolkit toolkit, Composite parent, TransportProperty property, TransportProperty parentProperty) {
		super(toolkit, parent, property, parentProperty);
	}

	@Override
	protected void createWidgets() {
		widgetLabel = toolkit.createLabel(parentComposite, getPropertyName() + ":");
		GridData textData = new GridData(GridData.FILL_HORIZONTAL);
		// The text field spans two grid columns, so together with the label it takes up three
		// cells of the parent's GridLayout row.
		textData.horizontalSpan = 2;
		valueText = toolkit.createText(parentComposite, EMPTY_STRING);
		valueText.setLayoutData(textData);
	}

	@Override
	protected void initializeWidgets() {
		// Convert to String
		Number value = property.getValue().getNumberValue();
		valueText.setText(value.toString());
	}

	@Override
	protected void validateWidgets() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public void registerModifyListener(ModifyListener listener) {
		valueText.addModifyListener(listener);
	}

	@Override
	public void registerSelectionListener(SelectionListener listener) {
	}

	@Override
	public void registerFocusListener(FocusListener listener) {
		valueText.addFocusListener(listener);
		// Stores this widget set as the Text's data, so a focus listener can get back to the
		// owning set from the event's widget.
		valueText.setData(this);
	}

	@Override
	public void registerCellEditorListener(ICellEditorListener listener) {
	}

	@Override
	public String getPropertyName() {
		// The local name is read once and cached, so later calls return the first value.
		if (propertyName == null) {
			propertyName = property.getLocalName();
		}
		return propertyName;
	}

	@Override
	public TransportPropertyValue getPropertyValue() {
		Double numberValue = new Double(0.0);
		String valueTextString = null;
		// A disposed or empty field leaves the string null, which keeps the result at 0.0.
		if (!valueText.isDisposed() && !(valueText.getText()).equalsIgnoreCase("")) {
		    valueTextString = valueText.getText();
		}
		
		try {		
			if (valueTextString != null) {
			    // For example, "12.5" gives 12.5, while "abc" throws and falls back to 0.
			    numberValue = Double.parseDouble(valueTextString);
			}
		} catch (NumberFormatException e) {
			// TODO output error messages on gui
			numberValue = Double.valueOf("0");
		}
		return new TransportPropertyValue(numberValue);
	}

}
