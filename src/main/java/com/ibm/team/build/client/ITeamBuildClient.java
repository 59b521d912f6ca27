package com.ibm.team.build.client;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildFolderHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.model.dto.IBuildItemNamePair;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Timestamp;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The ITeamBuildClient interface extends the ITeamBuildBaseClient to provide
 * more detailed access.
 */
public interface ITeamBuildClient extends ITeamBuildBaseClient {
    /**
     * These host and port keys are the JDK's standard networking proxy properties, so setting them
     * also affects the JVM's own URL connections, not just this client. ProxyHelper reads the
     * https keys only when the repository address starts with "https:". Any other address,
     * including one with no scheme, reads the http keys.
     */
    public static final String BUILD_CLIENT_HTTP_PROXY_HOST_PROPERTY = "http.proxyHost"; //$NON-NLS-1$
    public static final String BUILD_CLIENT_HTTP_PROXY_PORT_PROPERTY = "http.proxyPort"; //$NON-NLS-1$
    /**
     * The default is kept as a String because it is passed as the default to System.getProperty
     * and then parsed by ProxyHelper.getProxyPort. Used only when http.proxyPort is unset.
     */
    public static final String BUILD_CLIENT_HTTP_PROXY_PORT_DEFAULT = "80"; //$NON-NLS-1$
    public static final String BUILD_CLIENT_HTTPS_PROXY_HOST_PROPERTY = "https.proxyHost"; //$NON-NLS-1$
    public static final String BUILD_CLIENT_HTTPS_PROXY_PORT_PROPERTY = "https.proxyPort"; //$NON-NLS-1$
    /**
     * Applies only when https.proxyPort is unset and the address starts with "https:". A set but
     * non-numeric property does not fall back to this value; ProxyHelper.getProxyPort returns 0 in
     * that case.
     */
    public static final String BUILD_CLIENT_HTTPS_PROXY_PORT_DEFAULT = "443"; //$NON-NLS-1$

    /**
     * When this property is set, ProxyHelper.getProxyUser returns it in place of any user name
     * passed by the caller. The caller's value is only a default. An empty value is returned as
     * null.
     */
    public static final String BUILD_CLIENT_HTTP_PROXY_USER_PROPERTY = "http.proxyUser"; //$NON-NLS-1$
    /**
     * Same precedence as the user key: the system property wins over the caller's value, and an
     * empty value is returned as null.
     */
    public static final String BUILD_CLIENT_HTTP_PROXY_PASSWORD_PROPERTY = "http.proxyPassword"; //$NON-NLS-1$
    /**
     * ProxyHelper reads the https user and password keys for every address that does not start
     * with "http:". This includes addresses with no scheme, which read the http host and port keys
     * instead.
     */
    public static final String BUILD_CLIENT_HTTPS_PROXY_USER_PROPERTY = "https.proxyUser"; //$NON-NLS-1$
    public static final String BUILD_CLIENT_HTTPS_PROXY_PASSWORD_PROPERTY = "https.proxyPassword"; //$NON-NLS-1$

    /**
     * Gets the last (most recent) build result for the specified build definition handle and matching
     * the specified state identifiers and with the specified list of requested properties.
     *
     * @param buildDef - the build definition handle
     * @param states - array of build states that we want to match
     * @param requestedProperties - array of URL fragments to identify what properties the caller wishes populated
     * @param monitor - progress monitor
     * @return an IBuildResult that matches those parameters
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    public IBuildResult getLastBuildResult(final IBuildDefinitionHandle buildDef,
            final BuildState[] states, final String[] requestedProperties, final IProgressMonitor monitor)
            throws TeamRepositoryException, IllegalArgumentException;

    /**
     * Gets an IBuildEngine for the given build engine name
     *
     * @param buildEngineId - the id or name of the build engine
     * @param monitor
     * @return IBuildEngine representing the build engine or null if not found
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    public IBuildEngine getBuildEngine(String buildEngineId, IProgressMonitor monitor)
            throws TeamRepositoryException, IllegalArgumentException;

    /**
     * Gets an IBuildDefinition for the given build definition full identifier
     *
     * @param buildDefinitionId - the id of the build definition
     * @param monitor
     * @return IBuildDefinition representing the build definition or null if not found
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    public IBuildDefinition getBuildDefinition(String buildDefinitionId, IProgressMonitor monitor)
			throws TeamRepositoryException, IllegalArgumentException;

    /**
     * Gets the last contact time for the given build engine handle
     *
     * @param buildEngine - build engine handle
     * @param monitor
     * @return Timestamp representing the last contact time
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    public Timestamp getLastContactTime(IBuildEngineHandle buildEngine, IProgressMonitor monitor)
            throws TeamRepositoryException, IllegalArgumentException;

    /**
     * Gets the time since the last contact time (in milliseconds) for the
     * given build engine handle
     *
     * @param buildEngine - build engine handle
     * @param monitor
     * @return long representing time since last contact (in milliseconds) or -1 if the engine has never contacted the
     *  server.
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    public long getTimeSinceLastContact(IBuildEngineHandle buildEngine, IProgressMonitor monitor)
            throws TeamRepositoryException, IllegalArgumentException;

    /**
     * Sets the last contact time for the given build engine handle
     *
     * @param buildEngine - build engine handle
     * @param contactTime - the contact time; if null, then sets the last contact time to now as reported by the server
     * @param monitor
     * @return IBuildEngine representing the build engine after updating last contact time
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    public IBuildEngine setLastContactTime(IBuildEngineHandle buildEngine, Timestamp contactTime, IProgressMonitor monitor)
            throws TeamRepositoryException, IllegalArgumentException;
    
    /**
     * Gets the IBuildResultContributions from the specified build result handle matching the specified type.
     *
     * @param buildResult - the build result handle
     * @param type - build result contribution type
     * @param monitor
     * @return an IBuildResultContribution[] of the build result contributions matching this build result and contribution type
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    public IBuildResultContribution[] getBuildResultContributions(IBuildResultHandle buildResult, String type, IProgressMonitor monitor)
            throws TeamRepositoryException, IllegalArgumentException;
    
    /**
     * Gets the IBuildResultContributions from the specified build result handle matching the specified type(s).
     * If no IBuildResultContribution types are specified then all of the build result contributions are returned.
     *
     * @param buildResult - the build result handle
     * @param types - array of build result contribution types
     * @param monitor
     * @return an IBuildResultContribution[] of the build result contributions matching this build result and contribution type
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    public IBuildResultContribution[] getBuildResultContributions(IBuildResultHandle buildResult, String[] types, IProgressMonitor monitor)
            throws TeamRepositoryException, IllegalArgumentException;
    
    /**
     * Adds the IBuildResultContributions to the specified build result handle,
     * returning a build result containing the requested properties.
     *
     * @param buildResult - the build result handle
     * @param results - array of build result contributions to be added
     * @param requestedProperties - properties to populate in the returned build result
     * @param monitor
     * @return an IBuildResult containing updated IBuildResultContribution[] that contain a list of successful and failed uploads
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    public IBuildResult addBuildResultContributions(IBuildResultHandle buildResult, IBuildResultContribution[] results, String[] requestedProperties, IProgressMonitor monitor)
            throws TeamRepositoryException, IllegalArgumentException;
    
    /**
     * Adds the IBuildResultContribution to the specified build result handle,
     * returning a build result containing the requested properties.
     *
     * @param buildResult - the build result handle
     * @param contribution - build result contribution to be added
     * @param requestedProperties - properties to populate in the returned build result
     * @param monitor
     * @return an IBuildResult containing the updated IBuildResultContribution that contains a list of successful and failed uploads
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    public IBuildResult addBuildResultContribution(IBuildResultHandle buildResult, IBuildResultContribution contribution, String[] requestedProperties, IProgressMonitor monitor)
            throws TeamRepositoryException, IllegalArgumentException;

    /**
     * Adds the IBuildResultContributions to the specified build result.
     *
     * @param buildResult - the build result handle
     * @param contribution - array of IBuildResultContributions to be added
     * @param monitor
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    public void addBuildResultContributions(IBuildResultHandle buildResult, IBuildResultContribution[] contribution, IProgressMonitor monitor) 
        throws TeamRepositoryException, IllegalArgumentException; 
    
    /**
     * Adds the IBuildResultContribution to the specified build result.
     *
     * @param buildResult - the build result handle
     * @param contribution - IBuildResultContribution to be added
     * @param monitor
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    public void addBuildResultContribution(IBuildResultHandle buildResult, IBuildResultContribution contribution, IProgressMonitor monitor) 
        throws TeamRepositoryException, IllegalArgumentException;

    /**
     * Deletes the IBuildResultContributions from the specified build result.
     *
     * @param buildResult - the build result handle
     * @param types - array of IBuildResultContributions to be deleted
     * @param monitor
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    public void deleteBuildResultContributions(IBuildResultHandle buildResult, IBuildResultContribution[] types, IProgressMonitor monitor)
            throws TeamRepositoryException, IllegalArgumentException;

    /**
     * Starts a build activity with the specified name.
     * @param buildResult - the build result handle
     * @param activityName - the name of the activity
     * @param parentActivityId - optional id of the parent activity
     * @param forceBreak - break the current activity to start this activity
     * @param monitor
     * @return the id of the newly started activity
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    public String startBuildActivity(IBuildResultHandle buildResult, 
                                     String activityName, String parentActivityId, boolean forceBreak,
                                     IProgressMonitor monitor)
        throws TeamRepositoryException, IllegalArgumentException;

    /**
     * Completes a build activity for this build.
     * @param buildResult - the build result handle
     * @param activityId - id of the build activity
     * @param monitor
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    public void completeBuildActivity(IBuildResultHandle buildResult,
									  String activityId,
									  IProgressMonitor monitor)
	    throws TeamRepositoryException, IllegalArgumentException;

    /**
     * Gets all build activities for this build.
     *
     * @param buildResult
     * @param monitor
     * @return an IBuildActivity[] with all the build activities if any
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    public IBuildActivity[] getBuildActivities(IBuildResultHandle buildResult, IProgressMonitor monitor)
            throws TeamRepositoryException, IllegalArgumentException;

    /**
     * Gets the current active label for this build's activity status
     *
     * @param buildResult - the build result handle
     * @param monitor
     * @return a String with the current active label for this build's activity status
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    public String getInProgressActivityLabel(IBuildResultHandle buildResult, IProgressMonitor monitor)
            throws TeamRepositoryException, IllegalArgumentException;

    /**
     * Gets the current percent complete for this build in reference to what its build definition estimates it will take based upon past builds.
     *
     * @param buildResult - the build result handle
     * @param monitor
     * @return an integer from between 0 - 100 representing the % of the build complete
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    public int getPercentComplete(IBuildResultHandle buildResult, IProgressMonitor monitor)
            throws TeamRepositoryException, IllegalArgumentException;

    /**
     *
     * Gets the tags for the given project areas. If any of the project areas are null,
     * this will return the default tags to be added to the build results.
     *
     * @param buildResultProcessAreas
     * @param monitor
     * @return a String[] containing tags
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    public String[] getTags(IProjectAreaHandle[] buildResultProcessAreas, IProgressMonitor monitor)
            throws TeamRepositoryException, IllegalArgumentException;

    /**
     * Gets the tags for the given build definitions.
     *
     * @param buildDefinitions
     * @param monitor
     * @return a String[] containing tags for the build definitions
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    public String[] getTags(IBuildDefinitionHandle[] buildDefinitions, IProgressMonitor monitor)
            throws TeamRepositoryException, IllegalArgumentException;

    /**
     * Gets if there are any responsive build engines available for the given build definition handle.
     *
     * @param buildDefinition
     * @param monitor
     * @return true if there are any responsive build engines available for the build definition, false otherwise
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    public boolean anyResponsiveBuildEngines(IBuildDefinitionHandle buildDefinition, IProgressMonitor monitor)
            throws TeamRepositoryException, IllegalArgumentException;

    /**
     * Gets if any of the build engines for this build definition have request processing enabled
     *
     * @param buildDefinition
     * @param monitor
     * @return true if any of the build engines for this build definition have request processing enabled
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    public boolean anyBuildEnginesWithRequestProcessingEnabled(IBuildDefinitionHandle buildDefinition, IProgressMonitor monitor)
            throws TeamRepositoryException, IllegalArgumentException;
    
    /**
     * Moves the given items to the given folder.
     * 
     * @param items - the items to move to the specified folder
     * @param buildItemFolder - the folder to move the items to
     * @param monitor
     */
    public void moveItemsToFolder(IItemHandle[] items, 
            IBuildFolderHandle buildItemFolder, 
            IProgressMonitor monitor)
            throws TeamRepositoryException, IllegalArgumentException;

    /**
     * Get all the children of the specified folder, excluding folders
     * located in project areas other than the given projectAreas 
     * 
     * @param folder
     * @param projectAreas - optional project areas to filter on
     * @param monitor
     * @return IBuildItemNamePair[] of child items in the folder
     * @throws TeamRepositoryException
     */
    public IBuildItemNamePair[] getChildrenOfFolder(IBuildFolderHandle folder, IProcessAreaHandle[] projectAreas, IProgressMonitor monitor)
            throws TeamRepositoryException;
    
    /**
     * Return owning folders in the current hierarchy of this build definition.
     * 
     * @param definition - The given build definition, configuration, or engine.
     * @param monitor - How progress and cancellation are reported.
     * @return IBuildItemNamePair[] of the ancestor folders
     * @throws TeamRepositoryException - When retrieving of the return data fails.
     */
    public IBuildItemNamePair[] getAncestorFolders(IItemHandle definition, IProgressMonitor monitor)
        throws TeamRepositoryException;

}
