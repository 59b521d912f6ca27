package com.ibm.team.enterprise.buildablesubset.common;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableFileDesc2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubset2;
import com.ibm.team.enterprise.buildablesubset.common.dto.Visibility;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

/**
 * Deprecated client API built on build definitions and IBuildableSubset2. Subsets are addressed by
 * a UUID slug together with a build definition. Transitory file lists are addressed by their
 * transitory id alone. Transitory lists remain until deleteTransitoryFileList removes one or
 * deleteExpiredTransitoryFileLists collects the expired ones.
 */
@Deprecated
public interface IBuildableSubsetServiceAPI {
	
	/**
	 * This method will create a new buildable subset containing the set of files
	 * related to the specified work items. The method supports a means to ensure the resulting
	 * set of files can be built by adding any workitems related to the ones specified in the
	 * argument.
	 * 
	 * @param name		The name of the subset
	 * @param owner	The owner of the subset
	 * @param visibility The visibility of the subset
	 * @param buildDefinition The IBuildDefinition instance for which this subset applies
	 * @param workItems	Set of IWorkItem instances to build
	 * @param addLinkedWorkItems	If true, include linked work items to the input set.
	 * @param addParentWorkItems	If true, include parent work items (if any), to the input set
	 * 
	 * @return IBuildableSubset2 instance that was created 
	 */
	public IBuildableSubset2 createBuildableSubsetFromWorkItems(String name, IContributorHandle owner, Visibility visibility, IBuildDefinitionHandle buildDefinition, IWorkItemHandle[] workItems, boolean addLinkedWorkItems, boolean addParentWorkItems)  throws TeamRepositoryException;
	
	
	/**
	 * This method will create a new buildable subset containing the set of files
	 * related to the specified work items. The method supports a means to ensure the resulting
	 * set of files can be built by adding any workitems related to the ones specified in the
	 * argument. It also allows for excluding a set of work items from the final set.
	 * 
	 * @param name		The name of the subset
	 * @param owner	The owner of the subset
	 * @param visibility The visibility of the subset
	 * @param buildDefinition The IBuildDefinition instance for which this subset applies
	 * @param include	Set of IWorkItem instances to build
	 * @param exclude	Set of IWorkItem instances to exclude
	 * @param addLinkedWorkItems	If true, include linked work items to the input set
	 * @param addParentWorkItems	If true, include parent work items (if any), to the input set
	 * 
	 * @return IBuildableSubset2 instance that was created   
	 */
	public IBuildableSubset2 createBuildableSubsetFromWorkItems2(String name, IContributorHandle owner, Visibility visibility, IBuildDefinitionHandle buildDefinition, IWorkItemHandle[] include, IWorkItemHandle[] exclude, boolean addLinkedWorkItems, boolean addParentWorkItems)  throws TeamRepositoryException;

	/**
	 * This method will create a new buildable subset containing the set of files specified. 
	 * 
	 * @param name		Name of the subset. Must be unique per build definition.
	 * @param owner	The owner of the subset.
	 * @param visibility The visibilty of the subset (public, private)
	 * @param buildDefinition	The IBuildDefinition for which this subset applies
	 * @param fileDescs	List of IFileBuildDesc instances to build
	 * 
	 * @return IBuildableSubset2 instance that was created
	 */
	
	public IBuildableSubset2 createBuildableSubset(String name, IContributorHandle owner, Visibility visibility, IBuildDefinitionHandle buildDefinition, IBuildableFileDesc2[] fileDescs) throws TeamRepositoryException;

	

	/**
	 * This method will return an IBuildableSubset2 instance that corresponds to the input arguments
	 * 
	 * @param subsetUUID	The UUID slug to fetch 
	 * @param buildDefinition The build definition for which this subset applies
	 * 
	 * @return	IBuildableSubset2 instance that corresponds to the subset, if one exists. Otherwise -- null
	 * 
	 * @throws TeamRepositoryException
	 */
	public IBuildableSubset2 getBuildableSubset(String subsetUUID, IBuildDefinitionHandle buildDefinition) throws TeamRepositoryException;

	/**
	 * Takes the same arguments as getBuildableSubset plus includeDetails, the flag
	 * getBuildableSubset lacks.
	 */
	public IBuildableSubset2 getBuildableSubset2(String subsetUUID, IBuildDefinitionHandle buildDefinition, boolean includeDetails) throws TeamRepositoryException;

	/**
	 * This method will delete a subset in the specified build definition context.
	 * 
	 * @param subsetUUID
	 * @param buildDefinition
	 * @return String response from the server. Should be ignored.
	 * 
	 * @throws TeamRepositoryException
	 */
	public String deleteBuildableSubset(String subsetUUID, IBuildDefinitionHandle buildDefinition) throws TeamRepositoryException;

	/**
	 * This method will check if a buildable subset exists.
	 * 
	 * @param subsetUUID The UUID slug to check.
	 * @param buildDefinition the build definition that the subset is valid for
	 * 
	 * @return Return true if the subset exists.
	 * 
	 * @throws TeamRepositoryException
	 */
	public boolean exists(String subsetUUID, IBuildDefinitionHandle buildDefinition) throws TeamRepositoryException;
	

	/**
	 * This method will modify a buildable subset.
	 * 
	 * @param buildableSubset	The updated buildable subset instance
	 * @param subsetUUID		
	 * @param buildDefinition
	 * @return String response from the server
	 * @throws TeamRepositoryException
	 */
	public String modifyBuildableSubset(IBuildableSubset2 buildableSubset, String subsetUUID, IBuildDefinitionHandle buildDefinition) throws TeamRepositoryException;

	/**
	 * This method will save the buildable subset as a transitory TFS using the UUID specified.
	 * 
	 * @param buildableSubset
	 * @param transitoryId
	 * @return Return a String status
	 * 
	 * @throws TeamRepositoryException
	 */
	public String saveTransitoryFileList(IBuildableSubset2 buildableSubset, String transitoryId) throws TeamRepositoryException;

	/**
	 * This method will delete the transitory file list specified by the transitory id.
	 * 
	 * @param transitoryId
	 * @return String - response status. should be ignored.
	 * 
	 * @throws TeamRepositoryException
	 */
	public String deleteTransitoryFileList(String transitoryId) throws TeamRepositoryException;



	/**
	 * This method will return a transitory file list designated by the transitory id
	 * 
	 * @param transitoryId - TFS identifier
	 * @return	IBuildableSubset2 instance with additional properties
	 * @throws TeamRepositoryException
	 */
	public IBuildableSubset2 getTransitoryFileList(String transitoryId) throws TeamRepositoryException;

	/**
	 * This method will return the XML for a transitory file list 
	 * @param transitoryId
	 * @param includeDetails - TRUE to get the details, FALSE to get just the header.
	 * @return String - JAXB encoded XML
	 * 
	 * @throws TeamRepositoryException
	 */
	public String getTransitoryFileListXML(String transitoryId, boolean includeDetails) throws TeamRepositoryException;

	/**
	 * This method is provided to the build connectors -- before they run their build 
	 * request they can invoke this method on the server to allow the server to 
	 * garbage collect any transitory file lists that have expired.
	 * 
	 * @throws TeamRepositoryException
	 */
	public void deleteExpiredTransitoryFileLists() throws TeamRepositoryException;	

	/**
	 * This is the ESR Workspace UUID or Backing Stream UUID referenced from the Subset CLOB in EMF.
	 * The Raw Storage does not need to be accessed.
	 * 
	 * @param subsetRevision
	 * @return String - Revision handle to Snapshot that presided at Date time when Build was run
	 * @throws TeamRepositoryException
	 */
	public String getBuildableSubsetRevision(String subsetRevision) throws TeamRepositoryException;	
}
