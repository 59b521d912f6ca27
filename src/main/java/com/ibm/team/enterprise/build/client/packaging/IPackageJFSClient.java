package com.ibm.team.enterprise.build.client.packaging;

import com.ibm.team.enterprise.packaging.common.jfs.IPackage;
import com.ibm.team.enterprise.packaging.common.jfs.IPackageHandle;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.List;

/**
 * Client library for the packages stored in the Jazz File System. A package is addressed by the
 * UUIDs of its build result and its build definition.
 */
public interface IPackageJFSClient {

	void deletePackage(UUID buildResultUUID, UUID buildDefinitionUUID) throws TeamRepositoryException;

	/**
	 * @return the package, or null when there is none
	 */
	IPackage getPackage(UUID buildResultUUID, UUID buildDefinitionUUID) throws TeamRepositoryException;

	void saveNewPackage(IPackage pkg) throws TeamRepositoryException;

	/**
	 * Marks the package for deletion.
	 */
	void markedForDeletion(UUID buildResultUUID, UUID buildDefinitionUUID) throws TeamRepositoryException;

	/**
	 * @return the packages of the build definition (UUID text) that are marked for deletion
	 */
	List<SelectResult> getPackagesMarkedForDeletion(String buildDefinitionUUID) throws TeamRepositoryException;

	/**
	 * @return all packages of the build definition
	 */
	List<SelectResult> queryAllPackages(UUID buildDefinitionUUID) throws TeamRepositoryException;

	List<IPackageHandle> getAllPackageHandles(UUID buildDefinitionUUID) throws TeamRepositoryException;

	/**
	 * @return the handles of the five newest packages of the build definition
	 */
	List<IPackageHandle> getLastFivePackageHandles(UUID buildDefinitionUUID) throws TeamRepositoryException;
}
