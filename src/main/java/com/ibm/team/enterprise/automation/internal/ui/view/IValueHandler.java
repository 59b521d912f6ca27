/*
 * Extension object from the valueHandler attribute; converts a binding selection to a string.
 */
package com.ibm.team.enterprise.automation.internal.ui.view;

public interface IValueHandler {
    
    public String convertValue(IBindingSelection selection);
    
}
