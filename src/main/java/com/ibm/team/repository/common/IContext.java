package com.ibm.team.repository.common;

/**
 * The contexts an item can belong to, by the id of the context. Besides the project and team
 * areas, two contexts are fixed: the public one, whose items everyone may read, and the one of
 * items whose access the application manages itself.
 */
public interface IContext {

	/** the context of items everyone may read */
	UUID PUBLIC = UUID.valueOf("_PUBLIC_CONTEXT_______w"); //$NON-NLS-1$

	/** the context of items whose access the application manages itself */
	UUID APPLICATION_MANAGED = UUID.valueOf("_APPLICATION_MANAGED__w"); //$NON-NLS-1$
}
