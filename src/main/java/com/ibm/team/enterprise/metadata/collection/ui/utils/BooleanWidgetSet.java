/*
 * Shows one boolean property as a label followed by a true/false radio pair. The superclass
 * constructor builds the controls, selects the button that matches the stored value and skips
 * validation. Listeners registered afterwards are attached to both buttons, and getPropertyValue
 * reads the current selection back into a new value object.
 */
package com.ibm.team.enterprise.metadata.collection.ui.utils;

import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportPropertyValue;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class BooleanWidgetSet extends AbstractWidgetSet {
	private boolean dirtyFlag = false;
	
	//utilities
	private String propertyName;
	
	//widgets
	private Composite buttonComposite;
	private Button trueButton;
	private Button falseButton;

	public BooleanWidgetSet(FormToolkit toolkit, Composite parent, TransportProperty property, TransportProperty parentProperty){		
		super(toolkit, parent, property, parentProperty);
	}

	@Override
	protected void createWidgets() {
		//main label
		toolkit.createLabel(parentComposite, getPropertyName() + ":"); //$NON-NLS-1$
		
		//buttons composite
		buttonComposite = toolkit.createComposite(parentComposite);
		// The button row spans two grid columns to the right of the label created just above.
		GridDataFactory.swtDefaults()
		.grab(true, false)
		.span(2, 0)
		.applyTo(buttonComposite);
		// With two columns the radio buttons sit side by side, and zero margins keep them aligned
		// with the label.
		GridLayoutFactory.swtDefaults()
		.numColumns(2)
		.margins(0, 0)
		.applyTo(buttonComposite);
		
		//true/false buttons
		trueButton = toolkit.createButton(buttonComposite, Boolean.toString(true), SWT.RADIO);
		falseButton = toolkit.createButton(buttonComposite, Boolean.toString(false), SWT.RADIO);
	}

	@Override
	protected void initializeWidgets() {
		// Exactly one radio is selected. A stored true selects trueButton, and false selects
		// falseButton.
		final Boolean value = property.getValue().getBooleanValue();
		trueButton.setSelection(value);
		falseButton.setSelection(!value);
	}

	@Override
	protected void validateWidgets() {
		//boolean value is always valid
	}

	@Override
	public boolean isDirty() {
		return dirtyFlag;
	}

	@Override
	public void registerCellEditorListener(ICellEditorListener celEdLiSe) {
		// there are no cell editors in this widget set		
	}

	@Override
	public void registerModifyListener(ModifyListener modLiSe) {
		// there are no modify events in this widget set
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.metadata.collection.ui.utils.IWidgetSet#registerSelectionListener(org.eclipse.swt.events.SelectionListener)
	 */
	public void registerSelectionListener(SelectionListener selLiSe) {
		trueButton.addSelectionListener(selLiSe);
		falseButton.addSelectionListener(selLiSe);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.metadata.collection.ui.utils.IWidgetSet#registerFocusListener(org.eclipse.swt.events.FocusListener)
	 */
	public void registerFocusListener(FocusListener fl) {
		trueButton.addFocusListener(fl);
		falseButton.addFocusListener(fl);

		// link ourselves to the buttons
		trueButton.setData(this);
		falseButton.setData(this);

	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.metadata.collection.ui.utils.IWidgetSet#getPropertyName()
	 */
	public String getPropertyName() {
		// This is first called from createWidgets while the superclass constructor is still
		// running. propertyName has no field initializer, so the cached name is not reset after
		// super returns.
		if (propertyName == null) {
			propertyName = property.getLocalName();
		}
		return propertyName;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.metadata.collection.ui.utils.IWidgetSet#getPropertyValue()
	 */
	public TransportPropertyValue getPropertyValue() {
		Boolean booleanValue = false;
		
		// If either button is disposed, the value falls back to false. For example, with
		// trueButton selected and both alive, this returns a TransportPropertyValue holding true.
		if (!trueButton.isDisposed() && !falseButton.isDisposed() && trueButton.getSelection()) {
			booleanValue = true;
		}

		return new TransportPropertyValue(booleanValue);
	}
}
