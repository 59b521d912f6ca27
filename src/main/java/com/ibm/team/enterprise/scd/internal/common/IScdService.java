package com.ibm.team.enterprise.scd.internal.common;

import com.ibm.team.enterprise.scd.common.api.IScdPropertyFile;
import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.common.model.IScanResult;
import com.ibm.team.enterprise.scd.common.model.IScanResultHandle;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

/**
 * <IScdService>
 * 
 *     
 */
public interface IScdService
{
    /**
     * Create a default scan configuration for the given stream.
     * 
     * @return IScanConfiguration
     * 
     * @throws TeamRepositoryException
     */
    public IScanConfiguration createDefaultScanConfiguration(IWorkspaceHandle stream) throws TeamRepositoryException;

    /**
     * Method saveScanConfiguration
     * @param scanConfiguration
     * @return
     * @throws TeamRepositoryException
     */
	public IScanConfiguration saveScanConfiguration(IScanConfiguration scanConfiguration) throws TeamRepositoryException;

	/**
	 * Queries for all SCD implementation specific info associated with the specified scan configuration
	 * and delete those entities.
	 *
	 * @param scanConfiguration The scan configuration.
	 *
	 * @throws TeamRepositoryException
	 */
	public void deleteScanConfiguration(IScanConfiguration scanConfiguration)  throws TeamRepositoryException;

	/**
	 * Query all instances of components, baselines, specified by the path and delete those instances as well as associated contributions from build definitions.
	 *
	 * @param pathSlugs, the des path descriptions of artifacts to be deleted.
	 */
	public void deleteScdResourcesBySlug(String[] pathSlugs);
	
	/**
	 * Create a Scd baseline for a build and associate it with the build definition.
	 * 
	 * @param workspace is a workspace used for DES build
	 * @param buildLabel, the label of the build
	 * @param buildDef, the build definition that the build may create multiple Scd baselines for
	 * 
	 * @throws TeamRepositoryException
	 */
	public abstract String [] createScdBaselineForBuild(IWorkspaceHandle workspace, String buildLabel, String buildDef) throws TeamRepositoryException;

	/**
	 * Delete the scan results.
	 * 
	 * @param scanResultHandles
	 * 
	 * @throws TeamRepositoryException
	 */

	public void deleteScanResults(IScanResultHandle[] scanResultHandles) throws TeamRepositoryException;

	/**
	 * Cancel the scan result.
	 * 
	 * @param scanResultHandle
	 * @return IScanResult
	 * 
	 * @throws TeamRepositoryException
	 */

	public IScanResult cancelScanResult(IScanResultHandle scanResultHandle) throws TeamRepositoryException;
	
	/**
	 * update a stream component associations to a baseline, if no baseline is given, backdrop&apos;s default baseline is implied.
	 * 
	 * @param streamId
	 * @param baselineId (may be null)
	 * @param componentIds
	 * 
	 * @throws TeamRepositoryException
	 */
   	public String[] updateStreamComponentsFromBaseline(String streamId, String baselineId, String[] componentIds) throws TeamRepositoryException;

   	/**
   	 * Update the metadata workspace(s).
   	 * 
   	 * @param componentsInMap
   	 * @throws TeamRepositoryException
   	 */
   	public void updateMetadataWorkspaces(IWorkspaceHandle workspaceContext, IBaselineHandle[] componentsInMap) throws TeamRepositoryException;

   	/**
     * Get source code data
     * 
     * @param fileId
     * @param namespace
     * @param name
     * 
     * @return String
     * 
     * @throws TeamRepositoryException
     */

    public String getSourceCodeData(String fileId, String namespace, String name) throws TeamRepositoryException;

	/**
	 * Set source code data
	 * 
	 * @param fileId
	 * @param namespace
	 * @param name
	 * @param scdValue
	 * 
	 * @throws TeamRepositoryException
	 */

    public void setSourceCodeData(String fileId, String namespace, String name, String scdValue) throws TeamRepositoryException;

		/*
	 * This is method used to add metadata for multiple files. The metadata should be formatted in the input String of setSourceCodeDataAPI as defined as SCD bulk operation.
* 
 */

public void setSourceCodeDataAPI(IWorkspaceHandle stream, String data, int metadataReturnType)throws TeamRepositoryException;

   
	/**
	 * Takes the new properties as IScdPropertyFile objects, one per IFileItemHandle, instead of
	 * the bulk-operation XML string that setSourceCodeDataAPI takes with its file AltIds. The int
	 * sits where the string form has metadataReturnType but is named apiMode, so treat its
	 * accepted values as its own. Build the files with IScdPropertyFactory.createPropertyFile,
	 * which validates the file handle before creating the file.
	 */
	public void setSourceCodeDataServerSideAPI(IWorkspaceHandle stream, IScdPropertyFile[] propertyFiles, int apiMode) throws TeamRepositoryException;

		/*
	 * This is method used to retrive metadata for multiple files. The structure of returned String from getSourceCodeDataAPI is as defined as SCD bulk operation.
* 
 */
public String getSourceCodeDataAPI(IWorkspaceHandle stream, IFileItemHandle[] files)throws TeamRepositoryException;

	/**
	 * Returns stored properties per file as IScdPropertyFile objects rather than the
	 * bulk-operation string of getSourceCodeDataAPI, so callers can use getProperty and
	 * getAllProperties directly. ScdPropertyFile.getAllProperties(false) leaves out properties in
	 * the scm namespace, so pass true when every stored property is needed.
	 */
	public IScdPropertyFile[] getSourceCodeDataServerSideAPI(IWorkspaceHandle stream, IFileItemHandle[] files) throws TeamRepositoryException;

		/*
	 * This is method used to delete scan and non-scan properties, or all properties, for source files whose file handles are provided. 
*/
public void deleteSourceCodeDataAPI(IWorkspaceHandle stream, IFileItemHandle[] files, boolean deleteAll, int metadataReturnType)throws TeamRepositoryException;
	   
	/**
	 * Appends new scan or non-scan properties to the properties currently in SCD for the files contained in the input XML. 
	 * 
	 * The input XML contains a list of file items with each consisting of file AltId, logicalPath and property list. 
	 * For each file item entry in the XML, this API finds the associated file version in the current stream, then it finds the current property file within the SCD project for that file version, and finally the new scan or non-scan
	 * property list are appended to the file existing properties. The new file properties are then set into the SCD project property file replacing the current property file. 
	 * <p>
	 * Property Appending supports Scan and Non-Scan properties. Each file item entry in the XML may contain multiple scan and/or non-scan properties to append to the file. 
	 * Duplicate properties are not allowed in this API. If duplicate properties are detected, an exception will be threw with information including the dependency(s) causing the duplicate properties. 
	 * If the API caller wants to replace any duplicated property with new property instead of appending it, the API caller needs to use the API {@code replaceSourceCodeDataAPI}. 
	 * </p>
	 * 
	 * <p>
	 * Also this API provides the flexibility to return the updated scan metadata for files which is specified by the "metadataReturnType" parameter. 
	 * </p>
	 * 
	 * @param stream - the stream where includes the SCD project and the target files with the AltId specified in the "data" parameter.
	 * @param data - the input XML String as defined as SCD bulk operation where includes the files AltIds, and the SCD project name as stated above.
	 * @param metadataReturnType - The desired return output type, must be one of {@code IScdConstants.REQUEST_EMPTY_METADATA_RETURN}, {@code IScdConstants.REQUEST_SCAN_METADATA_RETURN} or {@code IScdConstants.REQUEST_NON_SCAN_METADATA_RETURN}.
	 * @param replaceDuplicate - If {@code true}, then any existing duplicate property in file property list will be replaced with the input new property; otherwise, either a duplication exception to be threw or a new property is added into array for a property list.
	 *
	 * @throws TeamRepositoryException
	 */
	public void appendSourceCodeDataAPI(IWorkspaceHandle stream, String data, int metadataReturnType, boolean replaceDuplicate) throws TeamRepositoryException;

	/**
	 * Object form of appendSourceCodeDataAPI: the properties to append arrive already grouped per
	 * file handle, and replaceDuplicate has the meaning documented above. ScdProperty.isDuplicate
	 * counts two properties as duplicates when namespace and name match, whatever their values or
	 * scan flags, so two entries with different values for the same name still count as
	 * duplicates.
	 */
	public void appendSourceCodeDataServerSideAPI(IWorkspaceHandle stream, IScdPropertyFile[] propertyFiles, int apiMode, boolean replaceDuplicate) throws TeamRepositoryException;

    /**
         * Replaces scan or non-scan properties with new scan or non-scan properties.
            *
         * The SCD project properties for existing files will be replaced but any new SCD project properties will be added.
         *
         * @param stream - the stream where stream includes the SCD project and the target files with the AltId specified in the "data" parameter
         * @param data - the input XML String as defined as a SCD bulk operation
            * @param metadataReturnType - desired return output type
            *
         * @throws TeamRepositoryException
         */
      void replaceSourceCodeDataAPI(IWorkspaceHandle stream, String data, int metadataReturnType, boolean replaceDuplicate) throws TeamRepositoryException;

      /**
       * Object form of replaceSourceCodeDataAPI. It has no public keyword, but interface members
       * are implicitly public, so it is exactly as visible as its neighbours. Its parameter list
       * matches appendSourceCodeDataServerSideAPI, so a call meant for one compiles against the
       * other without complaint; check the method name at call sites.
       */
      void replaceSourceCodeDataServerSideAPI(IWorkspaceHandle stream, IScdPropertyFile[] propertyFiles, int apiMode, boolean replaceDuplicate) throws TeamRepositoryException;
	/**
	 * 
	 * @param files
	 * @param stream
	 * @param updatePreviousScanBuildState
	 * @return IScanResult
	 * @throws TeamRepositoryException
	 */
	public IScanResult scanFiles(IVersionableHandle[] files, IWorkspaceHandle stream, boolean updatePreviousScanBuildState) throws TeamRepositoryException;
	/**
	 * createScanConfigurationForPreviousScanningStreams
	 * @param stream
	 * @param enableBackgroundScanning
	 * @throws TeamRepositoryException
	 */
	public void createScanConfigurationForPreviousScanningStreams(IWorkspaceHandle[] stream, boolean enableBackgroundScanning) throws TeamRepositoryException;	
}
