/*
 * Declares a routed project area item holding three strings, a project area id, a project area
 * name and a target server URL, each with get, set, unset and is-set operations.
 */
package com.ibm.team.serversplit.common.model;

import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.serversplit.common.IRoutedProjectArea;

public interface RoutedProjectArea extends SimpleItem, RoutedProjectAreaHandle, IRoutedProjectArea {

    String getProjectAreaId();
    void setProjectAreaId(String newValue);
    void unsetProjectAreaId();
    boolean isSetProjectAreaId();

    String getProjectAreaName();
    void setProjectAreaName(String newValue);
    void unsetProjectAreaName();
    boolean isSetProjectAreaName();

    String getTargetServerURL();
    void setTargetServerURL(String newValue);
    void unsetTargetServerURL();
    boolean isSetTargetServerURL();

}
