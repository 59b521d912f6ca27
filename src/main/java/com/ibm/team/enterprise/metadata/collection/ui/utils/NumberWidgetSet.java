/*
 * Shows one numeric property as a label plus a text field and reads the field back as a Double.
 * createWidgets creates valueText, so initializeWidgets and the register methods only work after
 * it has run. StringWidgetSet reuses these widgets. getPropertyValue turns empty, disposed or
 * unparsable text into 0.
 */
package com.ibm.team.enterprise.metadata.collection.ui.utils;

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

	private boolean dirtyFlag = false;
	private String propertyName;
	
	protected Label widgetLabel;
	protected Text valueText;

	public NumberWidgetSet(FormToolkit toolkit, Composite parent,
			TransportProperty property, TransportProperty parentProperty) {
		super(toolkit, parent, property, parentProperty);
	}

	@Override
	protected void createWidgets() {
		// The label takes one column and the text spans two, filling one row of a three-column
		// grid such as the one ListWidgetSet creates.
		widgetLabel = toolkit.createLabel(parentComposite, getPropertyName()+":");
		GridData textData = new GridData(GridData.FILL_HORIZONTAL);
		textData.horizontalSpan = 2;
		valueText = toolkit.createText(parentComposite, EMPTY_STRING);
		valueText.setLayoutData(textData);
	}

	@Override
	protected void initializeWidgets() {
		Number value = property.getValue().getNumberValue();
		// Shows the number's toString form; for example, a Double 3.0 appears as "3.0".
		valueText.setText(value.toString());
	}

	@Override
	protected void validateWidgets() {
	}

	@Override
	public boolean isDirty() {
		return dirtyFlag;
	}

	@Override
	public void registerModifyListener(ModifyListener modifyListener) {
		valueText.addModifyListener(modifyListener);

	}

	@Override
	public void registerSelectionListener(SelectionListener selectionListener) {
		// Not implemented
	}

	@Override
	public void registerFocusListener(FocusListener focusListener) {
		valueText.addFocusListener(focusListener);
		// Attaching this set to the text lets a focus listener get back to the widget set from the
		// event's widget.
		valueText.setData(this);
	}

	@Override
	public void registerCellEditorListener(ICellEditorListener cellEditorListener) {
		// Not implemented
	}

	@Override
	public String getPropertyName() {
		if (propertyName == null) {
			propertyName = property.getLocalName();
		}
		return propertyName;
	}

	@Override
	public TransportPropertyValue getPropertyValue() {
		
		Double numberValue = new Double(0);
		String valueTextString = null;
		// A disposed or empty field leaves the string null, so the value stays 0.
		if (!valueText.isDisposed() && !valueText.getText().equalsIgnoreCase("")) {
			valueTextString = valueText.getText();

		}
		
		try {
			if (valueTextString != null) {
				// Example: "12.5" gives 12.5 and "1e3" gives 1000.0, while "abc" falls into the
				// catch and gives 0.0.
				numberValue = Double.parseDouble(valueTextString);
			}
		} catch (NumberFormatException e) {
			numberValue = Double.valueOf("0");
		}
		
		
		return new TransportPropertyValue(numberValue);
	}

}
