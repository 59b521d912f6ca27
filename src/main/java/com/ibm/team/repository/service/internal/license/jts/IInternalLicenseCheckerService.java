/*
 * Adds no members to ILicenseChecker; JtsLicenseCheckerService looks it up by this type in core
 * mode.
 */
package com.ibm.team.repository.service.internal.license.jts;

import com.ibm.team.repository.service.ILicenseChecker;

public interface IInternalLicenseCheckerService extends ILicenseChecker {
}
