package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Holds the locked-in public URL and the policy for changing it. compareAndSetPublicUrl is the
 * atomic way to change the URL, while setPublicUrl overwrites it unconditionally.
 */
public interface IInternalPrefixUrlLockService {

	/**
	 * @return prefixUrl locked in
	 * @throws TeamRepositoryException
	 */
	public String getPublicUrl() throws TeamRepositoryException;

	/**
     * Atomic action to set the public URL to the new value.
     * 
	 * @param publicUrl to be locked
	 * @return prefixUrl locked in
	 * @throws TeamRepositoryException
	 */
    public String compareAndSetPublicUrl(String publicUrl) throws TeamRepositoryException;

	/**
     * Explicitly set the public URL to the new value.  Note that it is preferable 
     * to use compareAndSetPublicURL() instead.
     * 
	 * @param publicUrl to be locked
	 * @throws TeamRepositoryException
	 */
    public void setPublicUrl(String publicUrl) throws TeamRepositoryException;

    /**
	 * @param policy the PUBLIC_URL_POLICY to be set
	 */
    public void setPublicUrlPolicy(PUBLIC_URL_POLICY policy) throws TeamRepositoryException;

    /**
     * @return current PUBLIC_URL_POLICY
	 */
    public PUBLIC_URL_POLICY getPublicUrlPolicy() throws TeamRepositoryException;

    /**
     * The only two policies; they are read and written through getPublicUrlPolicy and
     * setPublicUrlPolicy.
     */
    public static enum PUBLIC_URL_POLICY {
        POLICY_ALLOW_PUBLIC_URL_CHANGES,
        POLICY_DISALLOW_PUBLIC_URL_CHANGES
    }
}
