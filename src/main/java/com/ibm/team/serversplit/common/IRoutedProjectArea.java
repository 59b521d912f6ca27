/*
 * Describes a routed project area item: its id, name and target server URL, each a plain string
 * with a getter and setter.
 */
package com.ibm.team.serversplit.common;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.serversplit.common.model.ServersplitPackage;

/**
 * RoutedProjectArea
 *
 */
public interface IRoutedProjectArea extends IRoutedProjectAreaHandle, ISimpleItem {
    /**
     * Resolved once, when the interface is loaded, from the shared registry by model class name
     * and namespace string.
     */
    public final static IItemType ITEM_TYPE= IItemType.IRegistry.INSTANCE.getItemType(ServersplitPackage.eINSTANCE.getRoutedProjectArea().getName(),
    														"com.ibm.team.serversplit");

    String getProjectAreaId();
    void setProjectAreaId(String itemId);

    String getProjectAreaName();
    void setProjectAreaName(String projectAreaName);

	String getTargetServerURL();
	void setTargetServerURL(String targetURL);
}
