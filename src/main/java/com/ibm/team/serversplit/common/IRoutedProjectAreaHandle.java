package com.ibm.team.serversplit.common;

import com.ibm.team.repository.common.ISimpleItemHandle;

/**
 * RoutedProjectArea
 *
 */
public interface IRoutedProjectAreaHandle extends ISimpleItemHandle {                              
}
