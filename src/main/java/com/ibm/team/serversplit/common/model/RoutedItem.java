/*
 * Declares the model for a routed item: a string item identifier and a handle to a routed project
 * area, each with get, set, unset and is-set operations.
 */
package com.ibm.team.serversplit.common.model;

import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.serversplit.common.IRoutedItem;
import com.ibm.team.serversplit.common.IRoutedProjectAreaHandle;

public interface RoutedItem extends SimpleItem, RoutedItemHandle, IRoutedItem {

    /**
     * isSetItemIdentifier reports whether the identifier currently holds a set value, which
     * unsetItemIdentifier clears.
     */
    String getItemIdentifier();
    void setItemIdentifier(String newValue);
    void unsetItemIdentifier();
    boolean isSetItemIdentifier();

    /**
     * @see com.ibm.team.serversplit.common.IRoutedItem#getProjectArea()
     */
    IRoutedProjectAreaHandle getProjectArea();
    /**
     * @see com.ibm.team.serversplit.common.IRoutedItem#setProjectArea(com.ibm.team.serversplit.common.IRoutedProjectAreaHandle)
     */
    void setProjectArea(IRoutedProjectAreaHandle newValue);
    void unsetProjectArea();
    boolean isSetProjectArea();
}
