/*
 * Base for widget sets that show a single transport property, optionally beneath a parent
 * property. The constructor assigns every field before it calls createWidgets, initializeWidgets
 * and validateWidgets in turn, so subclass hooks can read property and toolkit. Those hooks still
 * run before the subclass's own field initializers.
 */
package com.ibm.team.enterprise.metadata.ui.collection.utils;

import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class AbstractWidgetSet extends AbstractCommonWidgetSet implements IWidgetSet {
    
    private TransportProperty parentProperty;
    protected TransportProperty property;
    protected FormToolkit toolkit;
    protected Composite parentComposite;
    protected String EMPTY_STRING = "";
    
    public AbstractWidgetSet(FormToolkit toolkit, Composite parent, TransportProperty property, TransportProperty parentProperty) {
        super();
        
        // assign fields
        parentComposite = parent;
    	// May be null for a top-level property, as the generator's shorter overload passes.
    	this.parentProperty = parentProperty;
    	this.property = property;
        this.toolkit =  toolkit;
        
        // create, initialize and validate the widgets
        createWidgets();
        initializeWidgets();
        validateWidgets();
    }

    @Override
    public TransportProperty getProperty() {
        return property;
        
    }
    
    public TransportProperty getParentProperty() {
    	return parentProperty;
    }
    
    @Override
    public boolean isUserAdded() {
        // Delegates to the single wrapped property.
        return property.isUserAdded();
    }
}
