package com.ibm.team.enterprise.build.client.buildablesubset;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.Criteria;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.Visibility;
import com.ibm.team.enterprise.buildablesubset.common.model.ICriteria;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetCriteria;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Build System Toolkit Buildable Subset client interface
 */
public interface IBuildableSubsetClient {

    /**
     * This method fetches all buildable subsets for the given build definition.
     *
     * @param buildDef the build definition handle
     * @return List <ISubset> of all buildable subsets
     * @throws TeamRepositoryException exception occured during a repository operation
     */
    public abstract List<ISubset> getAllBuildableSubsets(IBuildDefinitionHandle buildDef) throws TeamRepositoryException;

    /**
     * This method fetches all buildable subsets for specified build definition.
     *
     * @param buildDef the build definition handle
     * @param query the query on subsets
     * @return List <ISubset> of all buildable subsets
     * @throws TeamRepositoryException exception occured during a repository operation
     */
    public abstract List<ISubset> getAllBuildableSubsets(IBuildDefinitionHandle buildDef, String query) throws TeamRepositoryException;

    /**
     * This method fetches all buildable subsets Item for specified build definition.
     *
     * @param buildDefinitionHandle the build definition handle
     * @param projectArea project area pattern
     * @param query the query on subsets
     * @return List of all buildable subsets
     * @throws TeamRepositoryException exception occured during a repository operation
     */
    public List<ISubset> getAllBuildableSubsets(IBuildDefinitionHandle buildDefinitionHandle, String projectArea, String query) throws TeamRepositoryException;

    /**
     * This method fetches buildable subsets for specified build definition that are owned by calling user.
     *
     * @param buildDef the build definition that you want to retrieve buildable subsets for
     * @return List of buildable subsets
     * @throws TeamRepositoryException exception occured during a repository operation
     */
    public abstract List<ISubset> getMyBuildableSubsets(IBuildDefinitionHandle buildDef) throws TeamRepositoryException;

    /**
     * This method fetches buildable subsets for specified build definition, owned by calling user.
     *
     * @param buildDef the build definition handle
     * @param query query on the type of buildable subset
     * @return List of buildable subsets for the specified build definition
     * @throws TeamRepositoryException exception occured during a repository operation
     */
    public abstract List<ISubset> getMyBuildableSubsets(IBuildDefinitionHandle buildDef, String query) throws TeamRepositoryException;

    /**
     * This method fetches all shared buildable subsets for specified build definition.
     *
     * @param buildDef the build definition that you want to retrieve buildable subsets for
     * @return List <ISubset> of buildable subsets
     * @throws TeamRepositoryException exception occured during a repository operation
     */
    public abstract List<ISubset> getMySharedBuildableSubsets(IBuildDefinitionHandle buildDef) throws TeamRepositoryException;

    /**
     * This method fetches all shared buildable subsets for specified build definition.
     *
     * @param buildDef the build definition handle
     * @param query query on the type of buildable subset
     * @return List of buildable subsets for the specified build definition
     * @throws TeamRepositoryException exception occured during a repository operation
     */
    public abstract List<ISubset> getMySharedBuildableSubsets(IBuildDefinitionHandle buildDef, String query) throws TeamRepositoryException;

    /**
     * This method fetches all buildable subsets by searching the repository for owner id.
     * @param projectAreaHandle the project
     * @param owners buildable subset owners
     * @param buildDefinition buildDefinition id
     * @return List of buildable subset
     * @throws TeamRepositoryException
     */
    public List<ISubset> searchBuildableSubsetsByOwner(IProjectAreaHandle projectAreaHandle, IContributorHandle[] owners,
            String buildDefinition) throws TeamRepositoryException;

    /**
     * This method fetches a particular subset from the repository.
     *
     * @param subset ISubsetHandle which needs to be fetched
     * @param teamRepository repository object
     * @return returns fetched ISubset
     * @throws TeamRepositoryException exception occured during a repository operation
     */
    public ISubset getSubsetItem(ISubsetHandle subset, ITeamRepository teamRepository) throws TeamRepositoryException;

    /**
    * This method fetches a particular subset from the repository
    *
    * @param subsetUUID the uuid for subset item that needs to be fetched
    * @return the buildable subset
    * @throws com.ibm.team.repository.common.TeamRepositoryException exception occured during a repository operation
    */
    public abstract ISubset getSubsetItem(String subsetUUID) throws TeamRepositoryException;

    /**
    * This method is used to process a buildable subsets rule
    *
    * @param buildSubsetRule the build subset rule that will be processed
    * @param buildDef the build definition handle for build definition that needs
    * to look at the buildable subset.
    * @param projectArea The project area for buildable subset.
    * @return returns an ISubset object for the buildSubsetRule.
    * @throws TeamRepositoryException exception occured during a repository operation
    */
    public abstract ISubset processRule(IBuildSubsetRule buildSubsetRule, IBuildDefinitionHandle buildDef, ISubset projectArea)
            throws TeamRepositoryException;

    /**
    * This method is used to process a buildable subsets rule.
    *
    * @param buildSubsetRule the build subset rule that will be processed
    * @param buildDef the build definition handle for build definition that needs
    * to look at the buildable subset.
    * @param projectArea The project area for buildable subset
    * @param recomputeRule option to recompute a rule
    * @return returns an ISubset object for the buildSubsetRule.
    * @throws TeamRepositoryException exception occured during a repository operation
    */
    public abstract ISubset processRule(IBuildSubsetRule buildSubsetRule, IBuildDefinitionHandle buildDef, ISubset projectArea,
            boolean recomputeRule) throws TeamRepositoryException;

    /**
     * This method returns the referenced criterion .
     *
     * @param fileDesc the file desc which has referenced criterion
     * @param fileDescCriteria the collection which has all criterion which declared
     * @param repo The repo connection
     * @return the list of referenced criterion
     * @throws com.ibm.team.repository.common.TeamRepositoryException exception occured during a repository operation
     */
    public abstract List<Object> getReferencedCriterion(ISubsetFileDesc fileDesc, List<ISubsetCriteria> fileDescCriteria, ITeamRepository repo)
            throws TeamRepositoryException;

    /**
    * This method fetches work item numbers based on UUID
    *
    * @param workItemHandles the workitems to get numbers from
    * @param repository the repository
    * @return Map of work item number based on UUID as the key
    * @throws com.ibm.team.repository.common.TeamRepositoryException exception occured during a repository operation
    */
    public Map<UUID, Integer> getWorkItemNumbers(List<IWorkItemHandle> workItemHandles, ITeamRepository repository) throws TeamRepositoryException;

    /**
    * This method save the subset
    *
    * @param subsetItem subsetItem needs to save
    * @param subsetItemBeforeUserChanges the item before user changes are made
    * @return key value of subset item
    * @throws com.ibm.team.repository.common.TeamRepositoryException exception occured during a repository operation
    */
    public abstract String saveSubset(ISubset subsetItem, ISubset subsetItemBeforeUserChanges) throws TeamRepositoryException;

    /**
    * This method to evaluate subsets
    *
    * @param validateAgainst validate Against needs to validate
    * @return the subset that was validated
    * @throws com.ibm.team.repository.common.TeamRepositoryException exception occurred during a repository operation
    */
    public abstract ISubset evaluateSubset(ISubset validateAgainst) throws TeamRepositoryException;

    /**
    * This method delete the subset
    *
    * @param subsetItem the subset item needs to delete
    * @return the result of the delete
    * @throws com.ibm.team.repository.common.TeamRepositoryException exception occured during a repository operation
    */
    public String deleteBuildableSubset(ISubset subsetItem) throws TeamRepositoryException;

    /**
    * This method creates new subset
    *
    * @return newly created subset object
    * @throws com.ibm.team.repository.common.TeamRepositoryException exception occured during a repository operation
    */
    public abstract ISubset createNewSubset() throws TeamRepositoryException;

    /**
     * This method creates new criteria
     *
     * @param fileDescCriteria the file desc criteria
     * @return Criteria object
     * @throws com.ibm.team.repository.common.TeamRepositoryException exception occured during a repository operation
     */
    public abstract Criteria createNewCriteria(List<ISubsetCriteria> fileDescCriteria) throws TeamRepositoryException;

    /**
     * This method update the criteria with latest file desc collection objects
     *
     * @param iCriteria the criteria which needs to be updated
     * @param fileDescCriteria the current collection of criteria from all fileDesc
     * @return ICriteria the updated criteria
     * @throws com.ibm.team.repository.common.TeamRepositoryException exception occured during a repository operation
     */
    public abstract ICriteria updateCriteria(ICriteria iCriteria, List<ISubsetCriteria> fileDescCriteria) throws TeamRepositoryException;

    /**
    * This method is used to check if a build definition exists for the given buildDefinitionLabel
    */
    public abstract boolean exists(String buildDefinitionLabel) throws TeamRepositoryException;

    /**
     * This method creates a Subset from the given owner, work items, subset visibility and build definition.
     *
     * @param name the name has to be displayed for this Subset
     * @param ownerId contributor (i.e owner)
     * @param subsetVisibility the scope of the subset, can be public or private
     * @param label build definition handle
     * @param workItemHandles array of workItem
     * @param ignoreWarnings true if warnings are to be ignored
     * @param considerLines true if lines are to be considered
     * @param monitor progress monitor
     * @return a newly created Subset item.
     * @throws com.ibm.team.repository.common.TeamRepositoryException exception occured during a repository operation
     */
    public abstract ISubset createSubsetFromWorkItems(String name, IContributorHandle ownerId,
            Visibility subsetVisibility, IBuildDefinitionHandle label, IWorkItemHandle[] workItemHandles, boolean ignoreWarnings,
            boolean considerLines, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * This method creates a Subset from the given owner, added and removed work items, subset visibility and build
     * definition.
     *
     * @param subsetName the name has to be displayed for this Subset
     * @param owner contributor (i.e owner)
     * @param subsetVisibility the scope of the subset, can be public or private
     * @param buildDefHandle build definition handle
     * @param addedWorkItems array of added workItems
     * @param removedWorkItems array of removed workItems
     * @param isIgnoreWarning true if warnings are to be ignored
     * @param isConsiderLineLevel true if lines are to be considered
     * @param monitor progress monitor
     * @return a newly created Subset item.
     * @throws com.ibm.team.repository.common.TeamRepositoryException exception occured during a repository operation
     */
    public abstract ISubset createSubsetFromWorkItems(String subsetName, IContributorHandle owner,
            Visibility subsetVisibility, IBuildDefinitionHandle buildDefHandle, IWorkItemHandle[] addedWorkItems,
            IWorkItemHandle[] removedWorkItems, boolean isIgnoreWarning, boolean isConsiderLineLevel, IProgressMonitor monitor)
            throws TeamRepositoryException;

}
