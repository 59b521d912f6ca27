package com.ibm.team.serversplit.common;

import com.ibm.team.repository.common.ISimpleItemHandle;

/**
 * ServerSplitActivity
 *
 */
public interface IServerSplitActivityHandle extends ISimpleItemHandle {                              
}
