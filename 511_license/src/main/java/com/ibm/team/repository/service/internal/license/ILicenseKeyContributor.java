package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A class contributed through an extension point that know how to find keys and validate them.
 */
public interface ILicenseKeyContributor extends ILicensePolicyValidator {

    /**
     * Key bytes together with the place they were found. The id is derived from the bytes when it
     * is not supplied.
     */
    static class ContributedKey {
        private final String sourceURL;
        private final byte[] keyBytes;
        /**
         * Volatile so an id computed by one thread is seen by the others. Concurrent first calls
         * may each compute it.
         */
        private volatile String id;

        public ContributedKey(String sourceURL, byte[] keyBytes) {
            // With a null id, the id is computed on the first getId call.
            this(sourceURL, keyBytes, null);
        }

        public ContributedKey(String sourceURL, byte[] keyBytes, String id) {
            this.sourceURL = sourceURL;
            this.keyBytes = keyBytes;
            this.id = id;
        }
        
        
        public String getSourceURL() {
            return sourceURL;
        }
        
        /**
         * Returns the stored array itself, so changes to it reach this key and any id not yet
         * computed.
         */
        public byte[] getKeyBytes() {
            return keyBytes;
        }

        public String getId() {
            if (this.id != null)
                return this.id;
            // Once set, the id is never recomputed, even if the bytes change later.
            this.id = LicenseUtils.computeIdForBytes(this.keyBytes);
            return this.id;
        }
    }
    
	/**
	 * @return all of the keys found by the handler. If there were errors, this
	 * list may not be consistent. Implementors should avoid caching keys.
	 */
	public ContributedKey[] getContributedKeys();

	/**
	 * @return a description of the state of this contributor - useful for logging. 
	 */
	public String getState();

	/**
	 * @return a description of the state of this contributor - useful for logging. If verbose, then
     *         include a list of keys that were found, otherwise just provide the names of any
     *         sources that are unavailable.
	 */
	public String getState(boolean verbose);

	/**
	 * Determine whether the given license is a valid trial.
	 * 
	 * @param license
	 * @param tlManager 
	 * @return true if there exists a license key within all the trial keys of all the contributors that
	 * is compatible with the given license.
	 * @throws TeamRepositoryException
	 * @see ILicensePolicyValidator#isValidTrialKey(AbstractTrialLicense, TrialLicenseManager)
	 */
	@Override
	public boolean isValidTrialKey(AbstractTrialLicense license, TrialLicenseManager tlManager) throws TeamRepositoryException;
}
