package com.ibm.team.serversplit.common;

import com.ibm.team.repository.common.ISimpleItemHandle;

/**
 * ServerSplitTask
 *
 */
public interface IServerSplitTaskHandle extends ISimpleItemHandle {                              
}
