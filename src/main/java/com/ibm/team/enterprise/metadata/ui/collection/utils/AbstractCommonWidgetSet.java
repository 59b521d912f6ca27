package com.ibm.team.enterprise.metadata.ui.collection.utils;

import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;

/**
 * Common base for property widget sets. Subclasses decide which widgets get each listener and how
 * dirtiness is tracked.
 */
public abstract class AbstractCommonWidgetSet implements IAbstractWidgetSet {
    
    public AbstractCommonWidgetSet(){    
    }
    
    /**
     * Registers the focus listener to the appropriate widget
     * @param focusListener
     */
    @Override
    public abstract void registerFocusListener(FocusListener focusListener);
    
    /**
     * Registers the modification listener to the appropriate widget
     * @param modifyListener
     */
    @Override
    public abstract void registerModifyListener(ModifyListener modifyListener);
    
    /**
     * Registers the selection listener to the appropriate widget
     * @param selectionListener
     */
    @Override
    public abstract void registerSelectionListener(SelectionListener selectionListener);

    /**
     * The subclass constructors call these three in this order: create, initialize, validate.
     * Initialization therefore sees widgets that already exist.
     */
    protected abstract void createWidgets();
    protected abstract void initializeWidgets();
    protected abstract void validateWidgets();

    /**
     * Returns true if a particular widget set contains dirty information that's yet to be
     * saved.
     * @return
     */
    @Override
    public abstract boolean isDirty();
    
}
