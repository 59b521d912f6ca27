package com.ibm.team.enterprise.packaging.common;

import com.ibm.team.enterprise.packaging.common.model.IPackage;
import com.ibm.team.enterprise.packaging.common.model.IPackageHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

/**
 * Repository access for packages within a project area. Lookups, deletion and the listing calls
 * take the project area UUID. saveNewPackage and modifyPackage take only the value object and
 * return the persisted handle. Marking and deleting are separate calls: markedForDeletion flags a
 * package, getPackagesMarkedForDeletion lists the flagged ones, and deletePackage removes one.
 * getResultsQueryingForPackage returns a single handle rather than an array, unlike the other
 * query methods. Every method may throw TeamRepositoryException.
 */
public interface IPackageEMFService {

	/**
	 * Returns the package for the given package UUID.
	 * 
	 * @param projectAreaUuid
	 *            the project area UUID
	 * @param packageUuid
	 *            the package UUID
	 * @return the package
	 * @throws TeamRepositoryException
	 */
	public IPackage getPackage(UUID projectAreaUuid, UUID packageUuid) throws TeamRepositoryException;

	/**
	 * saves a new Package.
	 * 
	 * @param packageVO
	 *            the package value object
	 * @return the persisted Package handle
	 * @throws TeamRepositoryException
	 */
	public IPackageHandle saveNewPackage(IPackage packageVO) throws TeamRepositoryException;

	/**
	 * modifies an existing Package.
	 * 
	 * @param packageVO
	 *            the package value object
	 * @return the modified Package handle
	 * @throws TeamRepositoryException
	 */
	public IPackageHandle modifyPackage(IPackage packageVO) throws TeamRepositoryException;

	/**
	 * Deletes the package for the given package UUID.
	 * 
	 * @param projectAreaUuid
	 *            the project area UUID
	 * @param packageUuid
	 *            the package UUID
	 * @throws TeamRepositoryException
	 */
	public void deletePackage(UUID projectAreaUuid, UUID packageUuid) throws TeamRepositoryException;

	/**
	 * Flags the package as marked for deletion.
	 * @param projectAreaUuid the project area UUID.
	 * @param packageUuid The package UUID to mark for deletion.
	 * @throws TeamRepositoryException
	 */
	public void markedForDeletion (UUID projectAreaUuid, UUID packageUuid) throws TeamRepositoryException;
	
	/** 
	 * @param projectAreaUuid
	 *            the project area UUID
	 * @return An array of all the package handles from a repository.
	 * @throws TeamRepositoryException
	 */
	public IPackageHandle[] getAllPackageHandles(UUID projectAreaUuid) throws TeamRepositoryException;
	
	/**
	 * @param projectAreaUuid
	 *            the project area UUID
	 * @return An array of the last five package created from the repository.
	 * @throws TeamRepositoryException
	 */
	public IPackageHandle[] getLastFivePackageHandles(UUID projectAreaUuid) throws TeamRepositoryException;

	/**
	 * @param projectAreaUuid
	 *            the project area UUID
	 * @return An array of all packages to be deleted.
	 * @throws TeamRepositoryException
	 */
	public IPackageHandle[] getPackagesMarkedForDeletion(UUID projectAreaUuid) throws TeamRepositoryException;
	
	/**
	 * @param query
	 *            The search string to query in the packages repository for matched packages.
	 * @param projectAreaUuid
	 *            the project area UUID
	 * @return A package handle.
	 * @throws TeamRepositoryException
	 */
	public IPackageHandle getResultsQueryingForPackage(String query, UUID projectAreaUuid) throws TeamRepositoryException;
}
