package com.ibm.team.repository.common;

import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;

/**
 * Gives the adapter manager that the repository's objects are adapted through: where adapter
 * factories are registered, and adapters asked for.
 */
public final class AdapterManagerFactory {

	private AdapterManagerFactory() {
		// static methods only
	}

	/**
	 * @return the adapter manager of this runtime (the platform's, which also works outside a
	 *         running platform)
	 */
	public static IAdapterManager getAdapterManager() {
		return Platform.getAdapterManager();
	}
}
