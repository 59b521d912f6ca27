package com.ibm.team.enterprise.smpe.common;

import com.ibm.team.repository.common.query.IItemQuery;

/**
 * Repeated interface for creating a temporary query instances.
 * 
 */
public interface IPackagingQueryItemQuery {

	/**
	 * Returns a new temporary query on each call, so no query instance is shared between uses.
	 */
	public IItemQuery create();
	
}
