package com.ibm.team.enterprise.packaging.common.jfs;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Package JFS service. This service is used to add, 
 * remove, and otherwise manipulate packages. It uses JFS
 * to persist packages across service calls.
 * 
 * 
 *
 */
public interface IPackageJFSService {

	/**
	 * Retrieve specified package as an XML string
	 * @param label the unique build result label
	 * @param location the path the the directory
	 * @return an XML String representation of the package 
	 * @throws TeamRepositoryException
	 */
	public String getPackage(String label, String location) throws TeamRepositoryException;
	
	
	/**
	 * Persist a new package. 
	 * @param packageXML a valid XML representation 
	 * of the package
	 * @throws TeamRepositoryException
	 */
	public void saveNewPackage(String packageXML) throws TeamRepositoryException;
	
	/**
	 * Modify the specified package.
	 * @param packageXML a valid XML representation of the modified package
	 * @throws TeamRepositoryException
	 */
	public void modifyPackage(String packageXML) throws TeamRepositoryException;
	
	/**
	 * Delete the specified package. 
	 * @param uniquePackageIdentifier unique identifier for the package
	 * @param location the name of the package directory
	 * @throws TeamRepositoryException
	 */
	public void deletePackage(String uniquePackageIdentifier, String location) throws TeamRepositoryException;
	
	/**
	 * Marks specified package for deletion
	 * @param uniquePackageIdentifier unique 
	 * identifier for the package
	 * @param location the name of the package directory
	 * @throws TeamRepositoryException
	 */
	public void markedForDeletion(String uniquePackageIdentifier, String location) throws TeamRepositoryException;

	/**
	 * Runs specified query and returns 
	 * matching packages as XML
	 * @param query valid query
	 * @return an XML String representation of the matching packages 
	 * @throws TeamRepositoryException
	 */
	public String runQuery(String query) throws TeamRepositoryException;
	

}
