package com.ibm.team.build.internal.service;

import com.ibm.team.build.common.TeamBuildStateException;
import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.common.model.IBuildActivityId;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Internal API of the TeamBuildService. Several of its methods have a
 * WithoutProcess version, which is protected by an item lock.
 */
public interface IInternalTeamBuildService {

    /**
     * Returns the activities recorded for the given build result.
     */
    @SuppressWarnings("javadoc")
    public IBuildActivity[] getBuildActivities(IBuildResultHandle buildResultHandle)
        throws TeamRepositoryException, IllegalArgumentException;

    /**
     * The implementation checks that the handle and the array are non-null and the array has no
     * null elements. It then deletes while holding the item lock on the build result, inside a
     * transaction.
     */
    @SuppressWarnings("javadoc")
    public void deleteBuildResultContributionsWithoutProcess(IBuildResultHandle buildResultHandle, IBuildResultContribution[] buildResultContributions)
        throws TeamRepositoryException, IllegalArgumentException;

    @SuppressWarnings("javadoc")
    public IBuildResultContribution[] getBuildResultContributions(IBuildResultHandle buildResultHandle, String[] extendedContributionTypeIds)
        throws TeamRepositoryException, IllegalArgumentException;

    /**
     * Saves the item with no process checks. The return type matches the type of the item passed
     * in.
     */
    @SuppressWarnings("javadoc")
    public <T extends IManagedItem> T saveWithoutProcess(T managedItem) throws TeamRepositoryException, IllegalArgumentException;
    
    /**
     * The implementation requires a non-empty label and runs under the build result's item lock
     * and a transaction. The parentId and autoComplete values are passed through unchecked.
     */
    @SuppressWarnings("javadoc")
    public IBuildActivityId startBuildActivityWithoutProcess(IBuildResultHandle buildResultHandle, String label, String parentId, boolean autoComplete)
        throws TeamRepositoryException;

    /**
     * The implementation requires a non-empty activity id and uses the same lock and transaction
     * as starting an activity.
     */
    @SuppressWarnings("javadoc")
    public void completeBuildActivityWithoutProcess(IBuildResultHandle buildResultHandle, String id) throws TeamRepositoryException;
    
    @SuppressWarnings("javadoc")
    public IBuildResult addBuildResultContributionsWithoutProcess(IBuildResultHandle buildResultHandle, IBuildResultContribution[] buildResultContributions, String[] flags) throws TeamRepositoryException;
    
    /**
     * The implementation fetches the full result before deleting it, so delete events can still be
     * created after the item is gone.
     */
    @SuppressWarnings("javadoc")
    public void deleteWithoutProcess(IBuildResultHandle buildResultHandle) throws TeamRepositoryException, TeamBuildStateException;
    
    /**
     * Used by the Build Scheduler to schedule builds.
     * 
     * @return a list of IBuildRequest
     * @throws TeamRepositoryException if an error occurs
     */
    public IBuildRequest[] scheduleBuilds() throws TeamRepositoryException;
        
    /**
     * Prunes completed Build Results, Build Requests, Build Activities, and
     * Build Result Contributions that match the Build Results.
     * 
     * @param prunerConfiguration the configuration for the pruners
     * @return the number of Build Results pruned, or 0 if the pruner was cancelled
     * @throws TeamRepositoryException if an error occurred
     */
    public int pruneBuildResults(PrunerConfiguration prunerConfiguration) throws TeamRepositoryException;
    
    /**
     * Get the secret stored on the server.
     * 
     * @param associatedItemHandle
     *            the item handle the secret is associated with
     * @param type the type of the secret
     * @return the secret value 
     * @throws TeamRepositoryException if an error occurs
     */
    public String getSecret(IItemHandle associatedItemHandle, String type) throws TeamRepositoryException;
    
    /**
     * Set the secret stored on the server.
     * 
     * @param associatedItemHandle
     *            the item handle the secret is associated with
     * @param type the type of the secret
     * @param secret the secret value to set
     * @throws TeamRepositoryException if an error occurs
     */
    public void setSecret(IItemHandle associatedItemHandle, String type, String secret) throws TeamRepositoryException;
    
    /**
     * Delete all secrets associated to the specified item.
     * 
     * @param associatedItemHandle
     *            the item handle the secrets are associated with
     * @throws TeamRepositoryException if an error occurs
     */
    public void deleteSecrets(IItemHandle associatedItemHandle) throws TeamRepositoryException;
}
