package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Checks whether a trial license is valid against a trial manager.
 */
public interface ILicensePolicyValidator {

	/**
	 * Validator that accepts every trial key.
	 */
	public static final ILicensePolicyValidator DEFAULT_VALIDATOR = new ILicensePolicyValidator() {
		@Override
		public boolean isValidTrialKey(AbstractTrialLicense license,
				TrialLicenseManager tlManager) throws TeamRepositoryException {
			// Accepts every license whatever the manager, so this validator rejects nothing.
			return true;
		}
	};

	/**
	 * Determine whether the given license is a valid trial.
	 * 
	 * @param licenseData a license key or a trial key (depending on which of these classes implements this interface).
	 * @param tlManager
	 * @return true if the data is a valid trial key
	 * @throws TeamRepositoryException
	 */
	public abstract boolean isValidTrialKey(AbstractTrialLicense licenseData,
			TrialLicenseManager tlManager) throws TeamRepositoryException;

}
