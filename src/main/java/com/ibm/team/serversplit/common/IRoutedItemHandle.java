/*
 * Marker handle type for routed items, declaring no members.
 */
package com.ibm.team.serversplit.common;

import com.ibm.team.repository.common.ISimpleItemHandle;

public interface IRoutedItemHandle extends ISimpleItemHandle {
}
