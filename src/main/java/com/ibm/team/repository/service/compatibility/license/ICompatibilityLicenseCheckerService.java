/*
 * Adds no members; it gives the license checker contract its own type.
 */
package com.ibm.team.repository.service.compatibility.license;

import com.ibm.team.repository.service.ILicenseChecker;

public interface ICompatibilityLicenseCheckerService extends
		ILicenseChecker {
	// empty
}
