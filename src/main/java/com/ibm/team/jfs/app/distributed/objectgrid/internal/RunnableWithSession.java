/*
 * Callback for work run against an ObjectGrid Session, returning E and letting grid and
 * distributed-operation checked exceptions reach the caller.
 */
package com.ibm.team.jfs.app.distributed.objectgrid.internal;

import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.Session;

interface RunnableWithSession<E> {
	E runWithSession(Session session) throws ObjectGridException, DistributedOperationException;
}
