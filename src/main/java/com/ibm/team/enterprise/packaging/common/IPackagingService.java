package com.ibm.team.enterprise.packaging.common;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.enterprise.packaging.common.util.Output;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Packaging Service primarily consists of base services used to create Packages (aka. Package Builds) from a set of modified workitems (rather than the typical 
 * changeset-based approach used in a typical Build Definition).  Packages can then be deployed or promoted to later stages.
 */
public interface IPackagingService {

    /**
     * Initiates a Package request by specifying IWorkItems as input to generate the Package request for the given Build Definition.
     * If the flag <i>includeChildren</i> is <i>true</i>, the request includes both the provided IWorkItem and their children.
     * It is the responsibility of the caller to ensure that the provided IWorkItems are suitable to generate the Package request.
     * <p>
     * 
     * @param workItems
     *            the provided IWorkItems specified for this package build
     * @param buildDefinition
     *            package build definition that is used for the Package request.  It must NOT be a "traditional" build definition.
     * @param includeChildren
     *            if true, then includes children of the provided work items.
     * @param label
     *            label applied to this package
     * @param location
     *            location of the package
     * @param summaryWorkItemUUID
     *            workItemUUID of the summary workItem that is one of the 'child' work items of the <code>workItems</code> specified.
     * @param markForDeletion
     *            if package is marked for deletion
     * @param personalBuild
     *            indicate personal build or standard build
     * @return a handle to the BuildRequest object, or BuildException if an error occurs.
     * 
     * @throws TeamRepositoryException
     *             if any problems occur when creating the package request.
     */
    public IObjectsResponse createPackageFromWorkItems2(IWorkItemHandle[] workItems,
                                        IBuildDefinitionHandle buildDefinition,
                                        boolean includeChildren, String label,
                                        String location, String summaryWorkItemUUID,
                                        boolean markForDeletion, String personalBuild)
        throws TeamRepositoryException;

    /**
     * Initiates a Package request by specifying IWorkItems as input to generate the Package request for the given Build Definition.
     * <p>
     * 
     * @param workItems
     *            the provided IWorkItems specified for this package build
     * @param buildDefinition
     *            package build definition that is used for the Package request.  It must NOT be a "traditional" build definition.
     * @param includeChildren
     *            if true, then includes children of the provided work items.
     * @return a handle to the BuildRequest object, or BuildException if an error occurs.
     * 
     * @throws TeamRepositoryException
     *             if any problems occur when creating the package request.
     */
    public IObjectsResponse createPackageFromWorkItems(IWorkItemHandle[] workItems,
                                       IBuildDefinitionHandle buildDefinition,
                                       boolean includeChildren)
        throws TeamRepositoryException;
    
    /**
     * Initiates a Package request by specifying IWorkItems as input to generate the Package request for the given Build Definition.
     * The Build Properties on the generated requests will correspond to the build properties provided.
     *  
     * @param workItems
     *            the provided IWorkItems specified for this package build
     * @param buildDefinition
     *            package build definition that is used for the Package request.  It must NOT be a "traditional" build definition.
     * @param requiredBuildProperties
     *            the required build properties that must be set prior to starting the build
     * @param optionalBuildProperties
     *            the optional build properties, if they are specified they are set prior to starting the build. If <code>null</code>
     *             then no optional build properties.
     * @param outputBuildProperties
     *            the output build properties, these should not be set by the build consumer
     * @return an IObjectsResponse that contains an encompassing response (containing the status of running the request 
     * and a collection of IBuildRequest handles on success).
     * 
     * @throws TeamRepositoryException
     *             if any problems occur when creating the package request.
     */
  public IObjectsResponse createPackageFromWorkItems3(IWorkItemHandle[] workItems,
				IBuildDefinitionHandle buildDefinition,
				IBuildProperty[] requiredBuildProperties,
				IBuildProperty[] optionalBuildProperties,
				IBuildProperty[] outputBuildProperties)
		throws TeamRepositoryException;


	/**
	 * Creates a package request for the given build definition using the
	 * provided build properties.
	 * 
	 * @param buildDefinition
	 *            package build definition that is used for the Package request.  It must NOT be a "traditional" build definition.
	 * @param properties
	 *            the array of IBuildProperty's that are to be specified to the build request.
	 * 
	 * @return an IObjectsResponse that contains an encompassing response (containing the status of running the request 
     * 		and a collection of IBuildRequest handles on success).
	 * @throws
	 *             TeamRepositoryException
	 *             if any problems occur when creating the package request.
	 */
	public IObjectsResponse createPackage(IBuildDefinitionHandle buildDefinition,
											IBuildProperty[] properties
			) throws TeamRepositoryException;

    /**
     * <b>INTERNAL USE - provided for UI only</b>
     * Generates a summary of the work items packaging information as a JSONObject string.
     * 
     * @param workItems the handles of the work items to be processed
     * @param includeChildren if the children of the current result composed of the provided work items handles are to be included in the search
     * @param packageBuildDefinition the build definition that is used for the Package request.  It must NOT be a "traditional" build definition.
     * @return a JSONObject string that holds summary of the work items packaging information.
     * @throws TeamRepositoryException for any problems during processing
     */
    public String getWorkItemPackagingSummary(IWorkItemHandle[] workItems, boolean includeChildren, IBuildDefinition packageBuildDefinition) throws TeamRepositoryException;

 
    /**
     * <b>INTERNAL USE - provided for UI only</b>
     * Generates a summary of the work items packaging information as a JSONObject string.
     * 
     * @param workItems the handles of the work items to be processed
     * @param selectedFields A string array of the field names the client wants
     * @param packageBuildDefinition the build definition that is used for the Package request.  It must NOT be a "traditional" build definition.
     * @return a JSONObject string that holds summary of the work items packaging information.
     * @throws TeamRepositoryException for any problems during processing
     */
    public String getWorkItemPackagingSummary2(IWorkItemHandle[] workItems, String[] selectedFields, IBuildDefinition packageBuildDefinition) throws TeamRepositoryException;

  /**
     * For each work item in state that defines it as a follow-up make package
     * requests.
     * 
     * @param checkedInWorkItems
     *            the {@link IWorkItemHandle}s to be processed
     * @param buildDefinition
     *            package build definition used for the requests
     * @param contributor
     *            information about the user to be associated with collected
     *            work items.
     * @throws TeamRepositoryException
     *             for any problems during processing
     */
	void runWorkItemPackagingFollowUps(IWorkItemHandle[] checkedInWorkItems,
			IBuildDefinitionHandle buildDefinition,
			IContributorHandle contributor) throws TeamRepositoryException;

    
    /**
	 * Obtains to the linked artifacts of the provided list of IWorkItems, and 
	 * returns the flattened list of links as a set of artifacts modeled by 
	 * Output objects. 
	 * The list can be limited to valid collectable items by checking the 
	 * includeAll flag.
	 * 
	 * @param workItems the provided IWorkItems specified for this package build
	 * @param label the label of the build snapshot
	 * @param includeChildren include children of the provided work items
	 * @param includeLinks include IChangeSet and IVersionable items linked to the IWorkItems specified
	 * @param includeAll include all items found on the linked artifacts list
	 * @return a Set&lt;Output&gt; of the collected outputs
	 * @throws TeamRepositoryException if any problems occur when collecting outputs
	 * @deprecated use
	 *             {@link #getChangeSetAndLinkedOutputs2(List, String, boolean, boolean, boolean, IWorkspace, IBuildDefinition, IBuildRequest)}
	 *             instead.
	 */
    @Deprecated
    public Set<Output> getOutputs(List<IWorkItem> workItems, String label, boolean includeChildren, boolean includeLinks, boolean includeAll) throws TeamRepositoryException;
    
	/**
	 * Obtains the buildable outputs of the specified Map, and 
	 * returns the collected outputs.
	 * 
	 * @param  containerName the name of the container
	 * @param workspace workspace to be used
	 * @param items list of work item handles any returned work items must be in this set
	 * @param  outputMap the Map to store the collected outputs
	 * @return a Map&lt;String, List&lt;Output&gt;&gt; holding collected outputs
	 * @throws TeamRepositoryException if any problems occur when collecting outputs
	 * @deprecated use
	 *             {@link #getChangeSetAndLinkedOutputs2(List, String, boolean, boolean, boolean, IWorkspace, IBuildDefinition, IBuildRequest)}
	 *             instead.
	 */
	@Deprecated
	public Map<String, List<Output>> collectBuildableFileOutputs(String containerName, IWorkspace workspace, IWorkItemHandle[] items,  Map<String, List<Output>> outputMap) throws TeamRepositoryException;
 
	/**
	 * Obtains to the linked artifacts of the provided list of IWorkItems, and returns the flattened
	 * list of links as a map of Output objects. 
	 * The list can be limited to valid collectable items by checking the includeAll flag.
	 * 
	 * @param workItems the provided IWorkItems specified for this package build
	 * @param label the label of the build snapshot
	 * @param includeChildren include children of the provided work items
	 * @param includeLinks include IChangeSet and IVersionable items linked to the IWorkItems specified
	 * @param includeAll include all items found on the linked artifacts list
	 * @param workspace workspace to be used
	 * @param buildDefinition the build definition to be used
	 * @return a Map&lt;String,List&lt;Output&gt;&gt; of collected outputs
	 * @throws TeamRepositoryException if any problems occur when collecting outputs
	 * @deprecated use
	 *             {@link #getChangeSetAndLinkedOutputs2(List, String, boolean, boolean, boolean, IWorkspace, IBuildDefinition, IBuildRequest)}
	 *             instead.
	 */
	@Deprecated
	public Map<String, List<Output>> getChangeSetAndLinkedOutputs(List<IWorkItem> workItems, String label, boolean includeChildren, boolean includeLinks, boolean includeAll, IWorkspace workspace, IBuildDefinition buildDefinition) throws TeamRepositoryException;

	/**
	 * Obtains to the linked artifacts of the provided list of IWorkItems, and returns the flattened
	 * list of links as a map of Output objects. 
	 * The list can be limited to valid collectable items by checking the includeAll flag.
	 * 
	 * @param workItems the provided IWorkItems specified for this package build
	 * @param label the label of the build snapshot
	 * @param includeChildren include children of the provided work items
	 * @param includeLinks include IChangeSet and IVersionable items linked to the IWorkItems specified
	 * @param includeAll include all items found on the linked artifacts list
	 * @param workspace workspace to be used
	 * @param buildDefinition the build definition to be used
	 * @param buildRequest the build request to be used
	 * @return a Map&lt;String,List&lt;Output&gt;&gt; of collected outputs
	 * @throws TeamRepositoryException if any problems occur when collecting outputs
	 */
	public Map<String, List<Output>> getChangeSetAndLinkedOutputs2(List<IWorkItem> workItems, String label, boolean includeChildren, boolean includeLinks, boolean includeAll, IWorkspace workspace, IBuildDefinition buildDefinition, IBuildRequest buildRequest) throws TeamRepositoryException;

        
   /**
	 * Return the children of the provided list for work items as comma separated strings.
	 * 
	 * @param workItems arrays of work item handles for which children are also required
	 * @return a comma separated string of work items and their children.
	 * @throws TeamRepositoryException if any problems occur when collecting outputs
	 */
	public String getChildrenWorkItems(IWorkItemHandle[] workItems) throws TeamRepositoryException;
	
}
