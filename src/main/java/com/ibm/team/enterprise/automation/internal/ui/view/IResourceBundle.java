/*
 * Extension object from the resourceBundle attribute; maps a binding selection to a label.
 */
package com.ibm.team.enterprise.automation.internal.ui.view;

public interface IResourceBundle {

    public String getLabel(IBindingSelection selection);

}
