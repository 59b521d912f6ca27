package com.ibm.team.enterprise.metadata.client.scanner;

import com.ibm.team.enterprise.metadata.common.scanner.IFileMetadataScanner;
import com.ibm.team.enterprise.metadata.scanner.common.service.IMetadataScannerService;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The metadata scanner client library
 * 
 */

public interface IMetadataScannerClientLibrary {
    /**
     * Gets metadata scanners by their names
     * 
     * @param names list of names
     * @return an array of scanners
     * @throws TeamRepositoryException
     */
    public IFileMetadataScanner[] getMetadataScanner(String[] names) throws TeamRepositoryException;
    
    /**
     * Gets metadata scanner by the name
     * 
     * @param name scanner name
     * @return a scanner
     * @throws TeamRepositoryException
     */
    public IFileMetadataScanner getMetadataScanner(String name) throws TeamRepositoryException;
    
    /**
     * Gets all metadata scanners known to the server
     * 
     * @return the metadata scanner descriptors
     * @throws TeamRepositoryException
     */
    public IFileMetadataScanner[] getAllMetadataScanners() throws TeamRepositoryException;
    
    /**
     * Gets metadata scannsers by categories
     * 
     * @param categories Categories
     * @return scanners
     * @throws TeamRepositoryException
     */
    public IFileMetadataScanner[] getMetadataScannerByCategories(String[] categories) throws TeamRepositoryException;
    
    /**
     * Gets a default metadata scanners by platforms
     * 
     * @param platforms Platforms
     * @return a default scanner
     * @throws TeamRepositoryException
     */
    public IFileMetadataScanner getDefaultMetadataScanner(IMetadataScannerService.Platform platforms) throws TeamRepositoryException;
   
    /**
     * Gets a default metadata scanner that does not depend on the platform
     * 
     * @return an default metadata scanner
     * @throws TeamRepositoryException
     */
    public IFileMetadataScanner getDefaultMetadataScanner() throws TeamRepositoryException;
}
