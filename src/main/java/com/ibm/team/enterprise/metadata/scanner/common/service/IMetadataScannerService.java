/*
 * Declares a service for looking up file metadata scanners by id, by several ids, by filter or by
 * category, or as the dependency, general or default groups. It also returns scanner information
 * as strings, keyed in the same ways. Every method can throw TeamRepositoryException. The Platform
 * enum sits alongside, while getDefaultMetadataScannerInfo2 takes its platform as a plain String.
 */
package com.ibm.team.enterprise.metadata.scanner.common.service;

import com.ibm.team.enterprise.metadata.common.scanner.IFileMetadataScanner;
import com.ibm.team.enterprise.metadata.common.scanner.IFileMetadataScannerFilter;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IMetadataScannerService {

	public IFileMetadataScanner[] getFilterMetadataScanners(IFileMetadataScannerFilter filter)	throws TeamRepositoryException;

	public IFileMetadataScanner getMetadataScanner(String scannerId) throws TeamRepositoryException;

	/**
	 * Takes several scanner ids in one call, unlike getMetadataScanner.
	 */
	public IFileMetadataScanner[] getMetadataScanners(String[] scannerIds)	throws TeamRepositoryException;

	public IFileMetadataScanner[] getDependencyMetadataScanners()
			throws TeamRepositoryException;

	public IFileMetadataScanner[] getGeneralMetadataScanners()
			throws TeamRepositoryException;

	public IFileMetadataScanner getDefaultMetadataScanner()
			throws TeamRepositoryException;

	/**
	 * Given a list of one or more categories, retrieve the matching scanners.
	 */
	public IFileMetadataScanner[] getMetadataScannerByCategories(String[] categories)
	  throws TeamRepositoryException;

	/**
	 * Given a list of one or more categories, retrieve information on the
	 * matching scanners.
	 */
	public String getMetadataScannerInfoByCategories(String[] categories)	throws TeamRepositoryException;

	/**
	 * The information methods return a single String rather than scanner objects.
	 */
	public String getDefaultMetadataScannerInfo() throws TeamRepositoryException;

	public String getDefaultMetadataScannerInfo2(String platform) throws TeamRepositoryException;

	public String getAllMetadataScannerInfos() throws TeamRepositoryException;

	public String getMetadataScannerInfo(String scannerId) throws TeamRepositoryException;

	public String getMetadataScannerInfos(String[] scannerIds) throws TeamRepositoryException;

	/**
	 * Nested enum whose constants are ibmi, zos and aix.
	 */
	public enum Platform {ibmi, zos, aix};

}
