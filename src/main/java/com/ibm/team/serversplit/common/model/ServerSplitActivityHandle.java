/*
 * Merges the simple item handle and server split activity handle types without adding members.
 */
package com.ibm.team.serversplit.common.model;

import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.serversplit.common.IServerSplitActivityHandle;

public interface ServerSplitActivityHandle extends SimpleItemHandle, IServerSplitActivityHandle {

}
