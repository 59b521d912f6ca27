/*
 * Shows a boolean transport property as a name label followed by a pair of true/false radio
 * buttons in a nested two-column composite. The base constructor calls createWidgets and then
 * initializeWidgets, so both buttons exist before the stored value selects one of them. Listeners
 * are attached later through the register methods, and getPropertyValue reads the current
 * selection back into a new value.
 */
package com.ibm.team.enterprise.metadata.ui.collection.utils;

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

	/**
	 * This initializer runs only after the base constructor has finished the widget hooks.
	 */
	private boolean dirtyFlag = false;
    /**
     * Filled by the first getPropertyName call, which createWidgets makes when building the label.
     */
    private String propertyName;
    private Composite buttonComposite;
    private Button trueButton; 
    private Button falseButton;
    
    public BooleanWidgetSet(FormToolkit toolkit, Composite parent, TransportProperty property, 
    		TransportProperty parentProperty) {
        super(toolkit, parent, property, parentProperty);
    }
    
    @Override
    protected void createWidgets() {
        //create main property name label
    	toolkit.createLabel(parentComposite, getPropertyName() + ":");
    	
    	//create button composite
    	buttonComposite = toolkit.createComposite(parentComposite);
		// Spans two columns of the parent grid beside the label and grabs spare width but not
		// height.
		GridDataFactory.swtDefaults().grab(true, false).span(2, 0).applyTo(buttonComposite);
		// Uses two columns with zero margins, so the buttons sit side by side in line with the
		// label.
		GridLayoutFactory.swtDefaults().numColumns(2).margins(0, 0).applyTo(buttonComposite);
		
		//create the true and false radio buttons
		trueButton = toolkit.createButton(buttonComposite, Boolean.toString(true), SWT.RADIO);
		falseButton = toolkit.createButton(buttonComposite, Boolean.toString(false), SWT.RADIO);
    }
    
    @Override
    protected void initializeWidgets() {
    	// The Boolean is unboxed for setSelection, so one button receives the value and the other
    	// its negation.
    	Boolean value = property.getValue().getBooleanValue();
        trueButton.setSelection(value);
        falseButton.setSelection(!value);
        
    }

    // no validation necessary
    @Override
    protected void validateWidgets() {
    	
    }

    @Override
	public boolean isDirty() {
		return dirtyFlag;
	}        
    
    @Override
    public void registerCellEditorListener(ICellEditorListener cellEditorListener) {
		
	}
    
    @Override
    public void registerModifyListener(ModifyListener modifyListener) {
    }
    
    @Override
    public void registerSelectionListener(SelectionListener selectionListener) {
        // The same listener goes on both buttons; switching the choice deselects one radio and
        // selects the other, so the listener can hear from both.
        trueButton.addSelectionListener(selectionListener);     
        falseButton.addSelectionListener(selectionListener);     
    }
    
    @Override
    public void registerFocusListener(FocusListener focusListener) {
        trueButton.addFocusListener(focusListener);
        falseButton.addFocusListener(focusListener);
        
        // set the data to this - used to differentiate buttons during listener events
        trueButton.setData(this);
        // Stores this set as each button's data so a focus handler can map the event's widget back
        // to its widget set; each call to this method adds the listener again.
        falseButton.setData(this);
    }

    @Override
    public String getPropertyName() {
        // Computed once, so later changes to the property's local name are not shown.
        if (propertyName == null) {
            propertyName = property.getLocalName();
        }
        return propertyName;
    }
    
    @Override
    public TransportPropertyValue getPropertyValue() {
    	// defaults to false if neither is selected
    	Boolean booleanValue = false;

    	// check for disposed state before checking true selection
    	if (!trueButton.isDisposed() && !falseButton.isDisposed() &&
    			trueButton.getSelection()) {
    		// For example, true selected gives true, while false selected or either button
    		// disposed gives false.
    		booleanValue = true;
    	}
    	
        // Each call builds a fresh value and leaves the wrapped property unchanged.
        return new TransportPropertyValue(booleanValue);
    }
    
}
