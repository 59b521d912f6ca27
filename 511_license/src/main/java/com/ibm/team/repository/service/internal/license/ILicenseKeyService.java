package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.LicenseKey;
import com.ibm.team.repository.common.model.LicenseKeyHandle;
import com.ibm.team.repository.service.internal.license.contents.ILicenseContents;

import java.util.List;

/**
 * Stores and looks up license keys. Queries for an operation return an empty list, not null, when
 * nothing matches.
 */
public interface ILicenseKeyService {

    /**
	 * Get the list of local licenses that provide the given operation.
	 * 
	 * @param operationId
	 *            the ID of an operation.
	 * @return list of license keys that allow the operation. Empty if none found.
	 */
	List<LicenseKey> queryLicenseKeys(String operationId) throws TeamRepositoryException;

	/**
	 * Fetch the raw content for the named license, if it exists.
	 * 
	 * @param licenseName
	 * @return
	 * @throws TeamRepositoryException
	 */
	byte[] fetchContent(LicenseKey licenseName) throws TeamRepositoryException;

    boolean licenseExists(String licenseId) throws TeamRepositoryException;

    /**
     * Saves raw key bytes, while saveLicenseKeyWithContent saves already parsed contents.
     */
    void saveLicenseKey(String licenseId, String shortName, byte[] content) throws TeamRepositoryException;
    
    void saveLicenseKeyWithContent(String licenseId, String shortName, ILicenseContents keyContent) throws TeamRepositoryException;

    void removeLicense(String licenseName) throws TeamRepositoryException;

    /**
     * Finds the key to remove by its content instead of its name.
     */
    void removeLicenseUsingBytes(byte[] content) throws TeamRepositoryException;

    /**
     * Handle lookup. The handle can then be passed to fetchLicenseKey or fetchContentByHandle.
     */
    public LicenseKeyHandle queryLicenseKey(String licenseId) throws TeamRepositoryException;

    public byte[] fetchContentByHandle(LicenseKeyHandle key) throws TeamRepositoryException;

    public LicenseKey fetchLicenseKey(LicenseKeyHandle handle) throws TeamRepositoryException;

	List<LicenseKey> queryAllLicenseKeys() throws TeamRepositoryException;
}
