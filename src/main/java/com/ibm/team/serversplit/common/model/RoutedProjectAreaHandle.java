/*
 * Merges the simple item handle and routed project area handle types without adding members.
 */
package com.ibm.team.serversplit.common.model;

import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.serversplit.common.IRoutedProjectAreaHandle;

public interface RoutedProjectAreaHandle extends SimpleItemHandle, IRoutedProjectAreaHandle {

}
