/*
 * Monitoring resource for the pool of repository data mediators; all of its behavior comes from
 * PoolResource.
 */
package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.rdb.AbstractPool;
import com.ibm.team.repository.service.internal.rdb.RdbMediatorPool;
import com.ibm.team.server.monitoring.annotations.CacheDescriptor;
import com.ibm.team.server.monitoring.resources.IRdbPoolResource;

@CacheDescriptor(allow=false)
public class RdbPoolResource 
extends PoolResource<IRdbRepositoryDataMediator> 
implements 	IRdbPoolResource {

	private static final long serialVersionUID = 1L;

	RdbPoolResource(
				RdbMediatorPool pool) {
		// Casting through Object lets the compiler accept the conversion of RdbMediatorPool to the
		// raw AbstractPool that the superclass takes.
		super((AbstractPool) (Object) pool);
	}

}
