/*
 * Merges the simple item handle and routed item handle types without adding members.
 */
package com.ibm.team.serversplit.common.model;

import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.serversplit.common.IRoutedItemHandle;

public interface RoutedItemHandle extends SimpleItemHandle, IRoutedItemHandle {

}
