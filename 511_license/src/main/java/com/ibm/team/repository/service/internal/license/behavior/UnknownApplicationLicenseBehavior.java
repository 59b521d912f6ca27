package com.ibm.team.repository.service.internal.license.behavior;

/**
 * An ICompatibleApplicationLicenseBehavior implementation that can be used when 
 * there is no information about the contributing application -- such as when a certain
 * product has been removed from the system.
 * 
 */
public class UnknownApplicationLicenseBehavior extends CompatibleLicenseBehavior {

	public UnknownApplicationLicenseBehavior() {
		// A null behavior becomes the empty string. This matches only policies listing no
		// behaviors, or a glob that matches at the start of an empty string.
		super("<UNKNOWN>", null);
	}
}
