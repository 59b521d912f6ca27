package com.ibm.team.repository.service;

/**
 * Use this service to access general security option information like which
 * options are enforced by an administrator in admin options.
 *
 */
public interface ISecurityOptionsService {
	/**
	 * Determines if project area name security is enforced. If name security is
	 * enforced then project areas will use names internally even if they are
	 * returned to the user as UUID. Any names provided by the user or attempted
	 * to be returned to the user will always be resolved with
	 * {@link IProjectArea#getName()}.
	 *
	 * @return <code>true</code> if name security is enforced,
	 *         <code>false</code> otherwise
	 */
	boolean isProjectAreaNameSecurityEnforced();
}
