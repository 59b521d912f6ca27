package com.ibm.team.repository.service.internal.license.jts;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.ILicenseAdminService2;
import com.ibm.team.repository.common.ILicenseService;

/**
 * Combines the public license and admin interfaces so one lookup covers every call
 * JtsLicenseService delegates.
 */
public interface IInternalLicenseService extends ILicenseService, ILicenseAdminService, ILicenseAdminService2 {

	/**
	 * Supplies a contributor's user id and accepts the matching contributor handle.
	 */
	interface UserIdProvider {

		/**
		 * Returns the userId of the contributor.
		 * 
		 * @return the userId
		 */
		String getUserId();
		
		/**
		 * For setting the IContributorHandle
		 * @param contributorHandle
		 */
		void setContributorHandle(IContributorHandle contributorHandle);
	}
}
