package com.ibm.team.build.common.model;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A handle to an item of the build system (a definition, engine, request, result, folder or the like).
 */
public interface IBuildItemHandle extends IAuditableHandle {

	/**
	 * Fetches all the properties of an item (null: no subset).
	 */
	String[] PROPERTIES_COMPLETE = null;
}
