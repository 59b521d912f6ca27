/*
 * Implements the team build client calls by checking arguments on the client, then running each
 * request through callCancelableService with the caller's progress monitor and forwarding it to
 * the ITeamBuildService looked up from the library context. Calls that change build data, such as
 * contact time, contributions, activities and folder moves, are wrapped in runnables handed to the
 * process client service under a named operation, and any result is read back from the runnable
 * after execute returns. Returned definitions, engines and saved build results pass through
 * addToItemManager first. Convenience overloads wrap a single element into an array or supply
 * IBuildResult.PROPERTIES_REQUIRED, then delegate to the array form. Build activities arrive as a
 * flat list and are rebuilt here into a tree under their root activities.
 */
package com.ibm.team.build.internal.client;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.common.model.IBuildActivityId;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildFolderHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.model.dto.IBuildItemChangeResponse;
import com.ibm.team.build.internal.common.model.dto.IBuildItemNamePair;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.client.util.IClientLibraryContext.IServiceRunnable;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;

import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * 
 * See ITeamBuildClient
 * 
 */
public class TeamBuildClient extends AbstractTeamBuildClient implements ITeamBuildClient {

    /**
     * The library context goes to the superclass, which exposes it through getContext and
     * getRepository for every call below.
     */
    public TeamBuildClient(IClientLibraryContext context) {
        super(context);
    }

    /**
     * The service proxy is looked up from the context on each call rather than cached, so every
     * request uses whatever ITeamBuildService the context currently provides.
     */
    final ITeamBuildService getService() {
        return (ITeamBuildService)getContext().getServiceInterface(ITeamBuildService.class);
    }

    public IBuildDefinition getBuildDefinition(final String buildDefinitionId, IProgressMonitor progressMonitor)
        throws TeamRepositoryException
    {
        // The id is checked before any remote work starts, so a null id fails on the client
        // without contacting the service.
        ValidationHelper.validateNotNull("buildDefinitionId", buildDefinitionId);

        return (IBuildDefinition)callCancelableService(progressMonitor, new IServiceRunnable() {

            public Object run(IProgressMonitor progressMonitor) throws TeamRepositoryException
            {
                // The definition returned by the service is passed through addToItemManager, and
                // that call's result is what the caller receives.
                return addToItemManager(getService().getBuildDefinition(buildDefinitionId));
            }
        });
    }

    public Timestamp getLastContactTime(final IBuildEngineHandle buildEngineHandle, IProgressMonitor progressMonitor)
        throws TeamRepositoryException, IllegalArgumentException
    {
        // The service returns the timestamp directly, and it goes back to the caller without
        // passing through addToItemManager.
        return (Timestamp)callCancelableService(progressMonitor, new IServiceRunnable() {

            public Object run(IProgressMonitor progressMonitor) throws TeamRepositoryException
            {
                return getService().getLastContactTime(buildEngineHandle);
            }
        });
    }

    public long getTimeSinceLastContact(final IBuildEngineHandle buildEngineHandle, IProgressMonitor progressMonitor)
        throws TeamRepositoryException, IllegalArgumentException
    {

        ValidationHelper.validateNotNull("buildEngineHandle", buildEngineHandle);

        // The runnable can only return an Object, so the service's long comes back boxed as a Long
        // and is unboxed here with longValue.
        return ((Long)callCancelableService(progressMonitor, new IServiceRunnable() {

            public Object run(IProgressMonitor progressMonitor) throws TeamRepositoryException
            {
                return getService().getTimeSinceLastContact(buildEngineHandle);
            }
        })).longValue();
    }

    /**
     * Updating the contact time is a change to the engine, so it runs as a process operation
     * rather than a plain service call, and the updated engine is returned.
     */
    public IBuildEngine setLastContactTime(final IBuildEngineHandle buildEngineHandle,
        final Timestamp lastContactTime, IProgressMonitor progressMonitor)
        throws TeamRepositoryException, IllegalArgumentException
    {

        ValidationHelper.validateNotNull("buildEngineHandle", buildEngineHandle);

        return (IBuildEngine)callCancelableService(progressMonitor, new IServiceRunnable() {

            public Object run(IProgressMonitor monitor) throws TeamRepositoryException
            {
                // The runnable carries the engine handle and timestamp into the process operation
                // and holds the updated engine in fBuildEngine once execute completes.
                LastContactRunnable runnable = new LastContactRunnable(buildEngineHandle, lastContactTime);
                IProcessClientService processService = (IProcessClientService)getRepository()
                    .getClientLibrary(IProcessClientService.class);
                processService.execute(runnable, Messages.TeamBuildClient_SET_LAST_CONTACT_TIME_OPERATION_NAME,
                    progressMonitor);

                // fBuildEngine is read only after processService.execute has returned, so it holds
                // whatever engine the runnable stored during the operation.
                return addToItemManager(runnable.fBuildEngine);
            }
        });
    }

    public IBuildEngine getBuildEngine(final String id, IProgressMonitor progressMonitor)
        throws TeamRepositoryException
    {
        ValidationHelper.validateNotNull("id", id);

        return (IBuildEngine)callCancelableService(progressMonitor, new IServiceRunnable() {

            public Object run(IProgressMonitor progressMonitor) throws TeamRepositoryException
            {
                return addToItemManager(getService().getBuildEngine(id));
            }
        });
    }

    public IBuildResultContribution[] getBuildResultContributions(final IBuildResultHandle buildResultHandle,
        String extendedContributionTypeId, IProgressMonitor progressMonitor)
        throws TeamRepositoryException, IllegalArgumentException
    {
        // The single type id is wrapped into a one-element array so the same validation and
        // service call as the array overload apply to it.
        return getBuildResultContributions(buildResultHandle, new String[] { extendedContributionTypeId },
            progressMonitor);
    }

    public IBuildResultContribution[] getBuildResultContributions(final IBuildResultHandle buildResultHandle,
        final String[] extendedContributionTypeIds, IProgressMonitor progressMonitor)
        throws TeamRepositoryException, IllegalArgumentException
    {

        ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
        // Only the elements are checked here; the handle must be non-null, while each type id in
        // the array must also be non-null.
        ValidationHelper.validateNotNullElements("extendedContributionTypeIds", extendedContributionTypeIds); //$NON-NLS-1$

        return (IBuildResultContribution[])callCancelableService(progressMonitor, new IServiceRunnable() {

            public Object run(IProgressMonitor progressMonitor) throws TeamRepositoryException
            {
                return getService().getBuildResultContributions(buildResultHandle, extendedContributionTypeIds);
            }
        });
    }

    public void deleteBuildResultContributions(final IBuildResultHandle buildResultHandle,
        final IBuildResultContribution[] buildResultContributions, IProgressMonitor progressMonitor)
        throws TeamRepositoryException, IllegalArgumentException
    {

        ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("buildResultContributions", buildResultContributions); //$NON-NLS-1$

        // The callCancelableService result is ignored because deletion yields nothing to return;
        // failures surface as TeamRepositoryException.
        callCancelableService(progressMonitor, new IServiceRunnable() {

            public Object run(IProgressMonitor cancelableMonitor) throws TeamRepositoryException
            {

                IProcessClientService processService = (IProcessClientService)getRepository().getClientLibrary(
                    IProcessClientService.class);
                // The deletion runs as a process operation named as a build result save, and the
                // service's operation report becomes the value returned from the process runnable.
                processService.execute(new ProcessRunnable() {

                    public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException
                    {
                        return getService().deleteBuildResultContributions(buildResultHandle,
                            buildResultContributions);
                    }
                }, Messages.AbstractTeamBuildClient_SAVE_BUILD_RESULT_OPERATION_NAME, progressMonitor);

                // The outer runnable returns null because the method is void and the operation
                // report stays inside the process service.
                return null;
            }
        });

    }

    public IBuildResult addBuildResultContributions(final IBuildResultHandle buildResultHandle,
        final IBuildResultContribution[] buildResultContributions, final String[] properties,
        IProgressMonitor progressMonitor)
        throws TeamRepositoryException, IllegalArgumentException
    {

        ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("buildResultContributions", buildResultContributions); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("properties", properties); //$NON-NLS-1$

        // The handle, the contributions and the requested properties are all checked before the
        // runnable is built, so nothing is sent when any of them is null.
        return (IBuildResult)callCancelableService(progressMonitor, new IServiceRunnable() {

            public Object run(IProgressMonitor monitor) throws TeamRepositoryException
            {
                AddContributionsRunnable runnable = new AddContributionsRunnable(buildResultHandle,
                    buildResultContributions, properties);

                IProcessClientService processService = (IProcessClientService)getRepository().getClientLibrary(
                    IProcessClientService.class);
                processService.execute(runnable, Messages.AbstractTeamBuildClient_SAVE_BUILD_RESULT_OPERATION_NAME,
                    progressMonitor);

                // The runnable holds the updated build result in fBuildResult after execute,
                // fetched with the requested properties, and it is passed through addToItemManager
                // before being returned.
                return addToItemManager(runnable.fBuildResult);
            }
        });

    }

    public IBuildResult addBuildResultContribution(IBuildResultHandle buildResultHandle,
        IBuildResultContribution buildResultContribution, String[] properties, IProgressMonitor progressMonitor)
        throws TeamRepositoryException, IllegalArgumentException
    {
        // The single contribution is wrapped into a one-element array, so it goes through the same
        // element check and process operation as the array form.
        return addBuildResultContributions(buildResultHandle, new IBuildResultContribution[] { buildResultContribution },
            properties, progressMonitor);
    }

    public void addBuildResultContributions(IBuildResultHandle buildResultHandle,
        IBuildResultContribution[] buildResultContributions, IProgressMonitor progressMonitor)
        throws TeamRepositoryException, IllegalArgumentException
    {
        // This overload fixes the properties to IBuildResult.PROPERTIES_REQUIRED and discards the
        // returned build result, since the method is void.
        addBuildResultContributions(buildResultHandle, buildResultContributions, IBuildResult.PROPERTIES_REQUIRED,
            progressMonitor);
    }

    public void addBuildResultContribution(IBuildResultHandle buildResultHandle,
        IBuildResultContribution buildResultContribution, IProgressMonitor progressMonitor)
        throws TeamRepositoryException, IllegalArgumentException
    {
        // Combines both shortcuts: one contribution wrapped in an array, properties fixed to
        // PROPERTIES_REQUIRED, and the result discarded.
        addBuildResultContributions(buildResultHandle, new IBuildResultContribution[] { buildResultContribution },
            IBuildResult.PROPERTIES_REQUIRED, progressMonitor);
    }

    public String startBuildActivity(final IBuildResultHandle buildResultHandle, final String label,
        final String parentId, final boolean autoComplete, IProgressMonitor progressMonitor)
        throws TeamRepositoryException, IllegalArgumentException
    {

        ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
        ValidationHelper.validateNotEmpty("label", label); //$NON-NLS-1$

        // The label must be non-empty, while parentId and autoComplete are passed to the runnable
        // unchecked, leaving their meaning to the service.
        return (String)callCancelableService(progressMonitor, new IServiceRunnable() {

            public Object run(IProgressMonitor monitor) throws TeamRepositoryException
            {
                StartBuildActivityRunnable runnable = new StartBuildActivityRunnable(buildResultHandle, label,
                    parentId, autoComplete);

                IProcessClientService processService = (IProcessClientService)getRepository().getClientLibrary(
                    IProcessClientService.class);
                processService.execute(runnable, Messages.AbstractTeamBuildClient_START_BUILD_ACTIVITY_OPERATION_NAME,
                    monitor);
                // The new activity's id is read from the runnable after execute returns and is the
                // value callers later pass to completeBuildActivity.
                return runnable.fActivityId;
            }
        });

    }

    public void completeBuildActivity(final IBuildResultHandle buildResultHandle, final String activityId,
        IProgressMonitor progressMonitor)
        throws TeamRepositoryException, IllegalArgumentException
    {
        ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
        ValidationHelper.validateNotEmpty("activityId", activityId); //$NON-NLS-1$

        callCancelableService(progressMonitor, new IServiceRunnable() {

            public Object run(IProgressMonitor monitor) throws TeamRepositoryException
            {
                // Completing an activity needs the same build result handle plus the id that
                // startBuildActivity returned; an empty id is rejected before this point.
                EndBuildActivityRunnable runnable = new EndBuildActivityRunnable(buildResultHandle, activityId);

                IProcessClientService processService = (IProcessClientService)getRepository().getClientLibrary(
                    IProcessClientService.class);
                processService.execute(runnable,
                    Messages.AbstractTeamBuildClient_END_BUILD_ACTIVITY_OPERATION_NAME, monitor);
                return null;
            }
        });

    }

    public IBuildActivity[] getBuildActivities(final IBuildResultHandle buildResultHandle,
        IProgressMonitor progressMonitor)
        throws TeamRepositoryException, IllegalArgumentException
    {

        ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$

        return (IBuildActivity[])callCancelableService(progressMonitor, new IServiceRunnable() {

            public Object run(IProgressMonitor monitor) throws TeamRepositoryException
            {
                // get all the build activities from the repository
                IBuildActivity[] allActivities = getService().getBuildActivities(buildResultHandle);

                // build up a map of activity id to activity
                Map<String, IBuildActivity> activityMap = new Hashtable<String, IBuildActivity>();
                // If two activities share a unique id, the later put replaces the earlier one in
                // the map, so lookups by id find only the last.
                for (IBuildActivity activity : allActivities) {
                    activityMap.put(activity.getUniqueId(), activity);
                }

                // determine which are the root activities by locating ones that aren't child activities
                List<String> childActivityIds = new LinkedList<String>();
                // Every id that appears as a child anywhere is collected; an activity listed under
                // two parents adds its id twice, which does not change the root test.
                for (IBuildActivity activity : allActivities) {
                    for (IBuildActivityId childId : activity.getChildActivityIds()) {
                        childActivityIds.add(childId.getId());
                    }
                }

                List<IBuildActivity> rootActivityList = new LinkedList<IBuildActivity>();
                for (IBuildActivity activity : allActivities) {
                    // An activity is a root only when no other activity names it as a child; for A
                    // with child B and B with child C, the child ids are B and C, so only A is a
                    // root.
                    if (!childActivityIds.contains(activity.getUniqueId())) {
                        rootActivityList.add(activity);
                    }
                }

                // populate the children for each root activity
                for (IBuildActivity activity : rootActivityList) {
                    // Children are attached starting from each root, so after this loop the tree
                    // hangs under the returned roots and non-root activities are reachable only
                    // through their parents.
                    populateChildActivities(activity, activityMap);
                }

                // Only root activities are returned; with the A, B, C example the array holds just
                // A, with B attached to A and C attached to B.
                return rootActivityList.toArray(new IBuildActivity[rootActivityList.size()]);
            }
        });
    }

    /**
     * Recursively attaches each listed child, looked up by id in the map, to its parent, depth
     * first, so the whole subtree below the starting activity is filled in.
     */
    private void populateChildActivities(IBuildActivity parentActivity, Map<String, IBuildActivity> allActivities)
    {
        for (IBuildActivityId childActivityId : parentActivity.getChildActivityIds()) {
            IBuildActivity childActivity = allActivities.get(childActivityId.getId());
            // An activity listed as a child of two parents is added under each of them, since the
            // map hands out the same object for both lookups.
            parentActivity.addChildActivity(childActivity);
            // Recursion continues into the child immediately, so grandchildren are attached before
            // the parent's next sibling is handled.
            populateChildActivities(childActivity, allActivities);
        }
    }

    public String[] getTags(final IProjectAreaHandle[] projectAreaHandles, IProgressMonitor progressMonitor)
        throws TeamRepositoryException, IllegalArgumentException
    {
        // Both the array and each of its elements must be non-null before the service is asked for
        // the tags of these project areas.
        ValidationHelper.validateNotNull("projectAreaHandles", projectAreaHandles);
        ValidationHelper.validateNotNullElements("projectAreaHandles", projectAreaHandles);

        return (String[])callCancelableService(progressMonitor, new IServiceRunnable() {

            public Object run(IProgressMonitor monitor) throws TeamRepositoryException
            {
                return getService().getTags(projectAreaHandles);
            }
        });
    }

    public String[] getTags(final IBuildDefinitionHandle[] definitionHandles, IProgressMonitor progressMonitor)
        throws TeamRepositoryException, IllegalArgumentException
    {
        // This overload checks only that the elements are non-null, then asks the service for tags
        // using the definition-specific call.
        ValidationHelper.validateNotNullElements("definitionHandles", definitionHandles);

        return (String[])callCancelableService(progressMonitor, new IServiceRunnable() {

            public Object run(IProgressMonitor monitor) throws TeamRepositoryException
            {
                return getService().getTagsForBuildDefinitions(definitionHandles);
            }
        });
    }

    public String getInProgressActivityLabel(IBuildResultHandle buildResultHandle, IProgressMonitor progressMonitor)
        throws TeamRepositoryException, IllegalArgumentException
    {
        // The label comes from the full build result record fetched through
        // ITeamBuildRecordClient, with no argument check made in this method.
        ITeamBuildRecordClient recordClient = (ITeamBuildRecordClient)getRepository().getClientLibrary(
            ITeamBuildRecordClient.class);
        return recordClient.getBuildResultRecord(buildResultHandle, IBuildResult.PROPERTIES_COMPLETE, progressMonitor)
            .getCurrentActivityLabel();
    }

    public int getPercentComplete(IBuildResultHandle buildResultHandle, IProgressMonitor progressMonitor)
        throws TeamRepositoryException, IllegalArgumentException
    {
        ITeamBuildRecordClient recordClient = (ITeamBuildRecordClient)getRepository().getClientLibrary(
            ITeamBuildRecordClient.class);
        // Uses the same full-record fetch as the activity label, reading the percent complete from
        // it, so each call fetches the complete record again.
        return recordClient.getBuildResultRecord(buildResultHandle, IBuildResult.PROPERTIES_COMPLETE, progressMonitor)
            .getPercentComplete();
    }

    public IBuildResult getLastBuildResult(final IBuildDefinitionHandle buildDefinitionHandle,
        final BuildState[] buildStates, final String[] properties, IProgressMonitor progressMonitor)
        throws TeamRepositoryException, IllegalArgumentException
    {
        ValidationHelper.validateNotNull("buildDefinitionHandle", buildDefinitionHandle);
        ValidationHelper.validateNotNull("buildStates", buildStates);
        ValidationHelper.validateNotNullElements("properties", properties);

        // The query picks the most recently started result of one definition whose state is in the
        // given set, by filtering, sorting by start time descending and keeping one row.
        final IBaseBuildResultQueryModel.IBuildResultQueryModel buildResultQueryModel = (IBaseBuildResultQueryModel.IBuildResultQueryModel)IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;
        IItemQuery buildResultQuery = IItemQuery.FACTORY.newInstance(buildResultQueryModel);

        // The definition is bound as a query argument rather than inlined, and the matching value
        // is supplied as the first element of the argument array in queryItems.
        IPredicate q1 = buildResultQueryModel.buildDefinition()._eq(buildResultQuery.newItemHandleArg());
        // States are matched by their enum constant names, so the state filter compares strings
        // produced by getStateNames.
        IPredicate q2 = buildResultQueryModel.buildState()._in(getStateNames(buildStates));
        buildResultQuery.filter(q1._and(q2));
        buildResultQuery.orderByDsc(buildResultQueryModel.buildStartTime());
        // Together with the descending order on buildStartTime, a limit of one leaves at most the
        // single latest matching result.
        buildResultQuery.setResultLimit(1);

        IItemQueryPage queryPage = (IItemQueryPage)callCancelableService(progressMonitor, new IServiceRunnable() {

            public Object run(IProgressMonitor monitor) throws TeamRepositoryException
            {
                // The one-element argument array supplies the definition handle for the
                // item-handle argument created in the filter, and the page size of 1 matches the
                // result limit.
                return queryItems(buildResultQuery, new Object[] { buildDefinitionHandle }, 1, progressMonitor);

            }

        });
        IBuildResult buildResult = null;
        // An empty page means no result of that definition is in any of the given states, and the
        // method then returns null.
        if (queryPage.getSize() > 0) {
            IItemHandle buildResultHandle = queryPage.handlesAsArray()[0];
            // This is an identity comparison: only the exact PROPERTIES_COMPLETE array triggers a
            // complete fetch, while an equal but distinct array takes the partial-fetch branch.
            if (properties == IBuildResult.PROPERTIES_COMPLETE) {
                buildResult = (IBuildResult)getRepository().itemManager().fetchCompleteItem(buildResultHandle,
                    0, progressMonitor);
            } else {
                // For a partial fetch the property names are converted with toCollection and only
                // those properties are loaded for the handle.
                buildResult = (IBuildResult)getRepository().itemManager().fetchPartialItem(buildResultHandle,
                    0, toCollection(properties), progressMonitor);
            }
        }
        return buildResult;
    }

    public boolean anyResponsiveBuildEngines(final IBuildDefinitionHandle buildDefinitionHandle,
        IProgressMonitor progressMonitor)
        throws TeamRepositoryException, IllegalArgumentException
    {
        ValidationHelper.validateNotNull("buildDefinitionHandle", buildDefinitionHandle);

        Object result = callCancelableService(progressMonitor, new IServiceRunnable() {

            public Object run(IProgressMonitor monitor) throws TeamRepositoryException
            {
                // The service's boolean is boxed in a Boolean because the runnable must return an
                // Object; it is unboxed again after the call.
                return new Boolean(getService().anyResponsiveBuildEngines(buildDefinitionHandle));
            }
        });
        return ((Boolean)result).booleanValue();
    }

    private String[] getStateNames(BuildState[] buildStates)
    {
        // The result array has the same length and order as the input, each entry holding name()
        // of the matching enum constant; an empty input gives an empty array.
        String[] buildStateNames = new String[buildStates.length];
        for (int i = 0; i < buildStates.length; i++) {
            buildStateNames[i] = buildStates[i].name();
        }

        return buildStateNames;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ibm.team.build.client.ITeamBuildClient#anyBuildEnginesWithRequestProcessingEnabled(com.ibm.team.build.common.
     * model.IBuildDefinitionHandle, org.eclipse.core.runtime.IProgressMonitor)
     */
    public boolean anyBuildEnginesWithRequestProcessingEnabled(final IBuildDefinitionHandle buildDefinitionHandle,
        IProgressMonitor progressMonitor)
        throws TeamRepositoryException, IllegalArgumentException
    {
        ValidationHelper.validateNotNull("buildDefinitionHandle", buildDefinitionHandle);

        Object result = callCancelableService(progressMonitor, new IServiceRunnable() {

            public Object run(IProgressMonitor monitor) throws TeamRepositoryException
            {
                return new Boolean(getService().anyBuildEnginesWithRequestProcessingEnabled(buildDefinitionHandle));
            }
        });
        return ((Boolean)result).booleanValue();
    }

    public void moveItemsToFolder(final IItemHandle[] itemHandles, final IBuildFolderHandle folderHandle,
        IProgressMonitor progressMonitor)
        throws TeamRepositoryException, IllegalArgumentException
    {
        // Every handle to be moved must be either a build folder handle or a build definition
        // handle; any other item type is rejected before the service is called.
        ValidationHelper.validateElementsAreOneOfTypes("itemHandles", itemHandles, new Class[] { // $NON-NLS-1$
                IBuildFolderHandle.class, IBuildDefinitionHandle.class });

        callCancelableService(progressMonitor, new IServiceRunnable() {

            public Object run(IProgressMonitor cancelableMonitor) throws TeamRepositoryException
            {
                IProcessClientService processService = (IProcessClientService)getRepository().getClientLibrary(
                    IProcessClientService.class);
                return processService.execute(new ProcessRunnable() {
                    public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException
                    {
                        // The service returns a response listing deleted, added and updated items,
                        // which the following steps apply to the local item manager.
                        IBuildItemChangeResponse response = getService().moveBuildItemsToFolder(itemHandles, folderHandle);
                        // Deleted items are first added to the item manager and then removed from
                        // it, after which added and updated items are stored, in that order.
                        addToItemManager(response.getDeletedItems(), progressMonitor);
                        deleteFromItemManager(response.getDeletedItems());
                        addToItemManager(response.getAddedItems(), progressMonitor);
                        addToItemManager(response.getUpdatedItems(), progressMonitor);
                        // The process runnable reports no operation result, so execute and the
                        // outer runnable both pass back the value execute returns for it.
                        return null;
                    }
                }, Messages.AbstractTeamBuildClient_MOVE_BUILD_ITEMS_TO_FOLDER_OPERATION_NAME, progressMonitor);

            }
        });

    }

    public IBuildItemNamePair[] getChildrenOfFolder(final IBuildFolderHandle buildViewFolderHandle,
        final IProcessAreaHandle[] processAreaHandles, IProgressMonitor progressMonitor)
        throws TeamRepositoryException
    {
        // Only the process area array is checked; the folder handle is passed to the service as
        // given.
        ValidationHelper.validateNotNull("processAreaHandles", processAreaHandles); // $NON-NLS-1$

        return (IBuildItemNamePair[])callCancelableService(progressMonitor, new IServiceRunnable() {

            public Object run(IProgressMonitor progressMonitor) throws TeamRepositoryException
            {
                IBuildItemNamePair[] buildItems = getService().getChildrenOfBuildFolder(buildViewFolderHandle,
                    processAreaHandles);
                return buildItems;
            }
        });
    }

    public IBuildItemNamePair[] getAncestorFolders(final IItemHandle itemHandle, IProgressMonitor progressMonitor)
        throws TeamRepositoryException
    {
        ValidationHelper.validateNotNull("itemHandle", itemHandle); // $NON-NLS-1$

        // The service returns the ancestor folders as name pairs, and they go back to the caller
        // unchanged, without passing through the item manager.
        return (IBuildItemNamePair[])callCancelableService(progressMonitor, new IServiceRunnable<IBuildItemNamePair[]>() {
            public IBuildItemNamePair[] run(IProgressMonitor progressMonitor) throws TeamRepositoryException
            {
                return getService().getAncestorFolders(itemHandle);
            }
        });
    }

}
