/*
 * Marker interface that adds no members to the license assignment service it extends.
 */
package com.ibm.team.repository.service.compatibility.license;

import com.ibm.team.repository.service.internal.ILicenseAssignmentService;

public interface ICompatibilityLicenseAssignmentService extends ILicenseAssignmentService {
	// empty
}
