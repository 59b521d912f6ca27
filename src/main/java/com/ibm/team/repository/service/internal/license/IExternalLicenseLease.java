/*
 * Adds the ID of the provider that issued an external checkout result.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.service.IExternalLicenseCheckoutResult;

public interface IExternalLicenseLease extends
		IExternalLicenseCheckoutResult {
	
	String getProviderId();
}
