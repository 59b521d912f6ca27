/*
 * A LicensePolicy subtype for server policies that adds nothing beyond the id.
 */
package com.ibm.team.repository.service.internal.license;

public class ServerLicensePolicy extends LicensePolicy {
	public ServerLicensePolicy(String id) {
		super(id);
	}
}
