package com.ibm.team.repository.service.internal.license.contents;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Abstract interface for getting at the content of a license and for storing it
 * (if allowed).
 */
public interface ILicenseContents {

	/**
	 * Returns the bytes associated with license
	 * 
	 * @return the bytes representing the content of the license key
	 * @throws TeamRepositoryException
	 */
	public byte[] getBytes() throws TeamRepositoryException;

	/**
	 * Places the license in persistent storage and returns an identifier to be
	 * used when manipulating the storage.
	 * 
	 * @return the identifier for the licensed stored. The identifier type is
	 *         dependent on the implementation.
	 * @throws TeamRepositoryException
	 */
	public IContent store() throws TeamRepositoryException;

	/**
	 * Returns true if this implementation allows the license to be stored in
	 * persisted storage
	 * 
	 * @return true, if the license is allowed to be stored
	 */
	public boolean canStore();

	/**
	 * Returns the global id of the license contents
	 * 
	 * @return the global id of the license contents
	 */
	public String getId();
}
