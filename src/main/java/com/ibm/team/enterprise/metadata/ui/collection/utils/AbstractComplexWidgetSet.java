/*
 * Base for widget sets that present a list of transport properties together, such as the sets the
 * nested-schema generator builds from several properties at once. The constructor stores the
 * toolkit, parent composite, list and flag, then runs createWidgets, initializeWidgets and
 * validateWidgets in that order. These subclass hooks run before any subclass field initializers,
 * which then overwrite what the hooks assigned.
 */
package com.ibm.team.enterprise.metadata.ui.collection.utils;

import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class AbstractComplexWidgetSet extends AbstractCommonWidgetSet implements
        IComplexWidgetSet {

    private boolean booleanFlag;
    protected List<TransportProperty> property;
    protected FormToolkit toolkit;
    protected Composite parentComposite;
    protected String EMPTY_STRING = "";
    
    public AbstractComplexWidgetSet(FormToolkit toolkit, Composite parent, List<TransportProperty> propertyList) {
        // The shorter form passes false for the flag.
        this(toolkit, parent, propertyList, false);
    } 
    
    public AbstractComplexWidgetSet(FormToolkit toolkit, Composite parent, List<TransportProperty> propertyList, boolean booleanFlag) {
        super();
        
        // assign fields
        parentComposite = parent;
    	property = propertyList;
        this.toolkit =  toolkit;
        this.booleanFlag = booleanFlag;
        
        // create, initialize and validate the widgets
        createWidgets();
        initializeWidgets();
        validateWidgets();
    }

    @Override
    public List<TransportProperty> getProperty() {
        return property;        
    }

    protected boolean getBooleanFlag() {
        return booleanFlag;        
    }
    
    @Override
    public boolean isUserAdded() {
        // Returns true as soon as any property in the list is user-added; an empty list gives
        // false.
        for (TransportProperty currProp : property) {
            if (currProp.isUserAdded()) {
                return true;
            }
        }
        return false;
    }
}
