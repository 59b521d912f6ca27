package com.ibm.team.enterprise.buildmap.service.internal;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.query.IBaseBuildDefinitionQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildDefinitionQueryModel;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.buildmap.common.BuildMapQueries;
import com.ibm.team.enterprise.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.buildmap.common.IInput;
import com.ibm.team.enterprise.buildmap.common.IInternalBuildMapService;
import com.ibm.team.enterprise.buildmap.service.internal.nls.Messages;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.IQueryResults;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.services.common.migration.AbstractMigrationTask;
import com.ibm.team.enterprise.services.common.migration.IMigrationTask;
import com.ibm.team.enterprise.services.common.utils.Utils;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.IMigrationStatusInfo;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.ISystemDefinitionMigrationService;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;
import com.ibm.team.scm.common.internal.IScmQueryService;
import com.ibm.team.scm.common.internal.dto.ItemQueryResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.osgi.util.NLS;

/**
 * Migration task for setting the BuildFile component UUID and name in the
 * buildmaps of dependency build definitions.
 * 
 * See the field "setBuildMapComponentUUID" in <code>MigrationStatusInfo</code>
 * for tracking whether the migration has completed.
 * <p>
 * Notes:<br>
 * 1.In this task, for the dependency build definitions of the repository, set
 * the BuildFile component UUID and name for all buildable files in buildmaps
 * that carry a component name;
 * 2.A component is trusted when it has a single state, or when all of its
 * states have the same component name.
 * 
 */
@SuppressWarnings("restriction")
public class SetBuildMapComponentUUIDTask extends AbstractMigrationTask implements
        IMigrationTask {
    /**
     * A comparator for IComponents that sorts them in descending order based on their timestamps.
     *
     */
    class ComponentSorterBasedOnTimestamp implements Comparator<IComponent> {
        /**
         * Newer states sort first. Collections.sort is stable, so states with equal timestamps
         * keep their fetched order.
         */
        public int compare(IComponent state1, IComponent state2) {
            long timestamp1 = state1.modified().getTime();
            long timestamp2 = state2.modified().getTime();

            if (timestamp1 > timestamp2) {
                return -1;
            } else if (timestamp1 < timestamp2) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    private static final Log LOGGER = LogFactory.getLog(SetBuildMapComponentUUIDTask.class);

    /**
     * Build map service
     */
    private IInternalBuildMapService buildMapService = null;

    /**
     * SCM service
     */
    private IScmService scmService = null;

    /**
     * SCM query service
     */
    private IScmQueryService scmQueryService = null;

    /**
     * Repository item service
     */
    private IRepositoryItemService repositoryItemService = null;

    /**
     * Display progress for migrating the buildmaps per every 10%.
     */
    private final int displayCount = 10;

    /**
     * @see com.ibm.team.enterprise.services.common.migration.IMigrationTask#migrate()
     */
    public boolean migrate() throws TeamRepositoryException {
        buildMapService = (IInternalBuildMapService) getService(IInternalBuildMapService.class);
        scmService = (IScmService) getService(IScmService.class);
        scmQueryService = (IScmQueryService) getService(IScmQueryService.class);
        repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);

        boolean migratedResult = true;
        try {
            IBuildDefinition[] buildDefinitions = retrieveAllDependencyBuildDefinitions();
            LOGGER.info(NLS.bind(Messages.getServerString("SetBuildMapComponentUUIDTask_BUILD_DEF_NUMBER"), Integer.toString(buildDefinitions.length))); //$NON-NLS-1$
            int definitionNumber = 0;
            // key: component name; value: component state
            Map<String, IComponent> trustedComponentMap = null;
            for (IBuildDefinition buildDefinition : buildDefinitions) {
                definitionNumber++;

                // check whether the build maps need to be migrated in this buildDefinition
                Boolean needMigrated = Boolean.valueOf(buildDefinition.getPropertyValue(
                        "team.enterprise.build.buildmaps.needMigrateComponent", //$NON-NLS-1$
                        "true")); //$NON-NLS-1$
                LOGGER.debug("Found build definition " + buildDefinition.getId() + ".  Does the buildmaps in this build definition need to be processed: " + needMigrated); //$NON-NLS-1$   //$NON-NLS-2$ 
                if (!needMigrated) {
                    continue;
                } else {
                    try {
                        LOGGER.info(NLS.bind(Messages.getServerString("SetBuildMapComponentUUIDTask_BUILD_DEF_PROGRESS"), new String[] { buildDefinition.getId(), Integer.toString(definitionNumber), Integer.toString(buildDefinitions.length) })); //$NON-NLS-1$
                        // The repository-wide trusted map is built lazily, only once some
                        // definition needs migration. It is then shared by all later definitions.
                        if (trustedComponentMap == null) {
                            trustedComponentMap = initTrustedComponents();
                        }
                        // The needMigrateComponent flag is cleared only after a fully successful
                        // pass. A definition that returns false keeps the flag, so a later run
                        // processes it again.
                        if (migrateBuildDefinition(buildDefinition, trustedComponentMap)) {
                            // update the flag value
                            setBuildDefinitonMigrated(buildDefinition);
                        } else {
                            migratedResult = false;
                        }
                    } catch (Exception e) {
                        // A TeamRepositoryException fails only this definition, and the loop moves
                        // on to the next one. Any other exception is wrapped and ends the whole
                        // migration through the outer catch.
                        if (e instanceof TeamRepositoryException) {
                            LOGGER.error(NLS.bind(Messages.getServerString("SetBuildMapComponentUUIDTask_FAILED_MIGRATED_BUILDDEFINITION"), buildDefinition.getId(), e.getLocalizedMessage()), e); //$NON-NLS-1$
                            migratedResult = false;
                            // Don't stop the migration
                            continue;
                        }
                        throw new TeamRepositoryException(e);
                    }
                }
            }
        } catch (Exception e) {
            migratedResult = false;
            throw new TeamRepositoryException(e);
        }
        return migratedResult;
    }

    /**
     * Migrate the build definition by processing each buildmap's component UUID
     * and name.
     * 
     * @param buildDefinition
     * @param trustedComponentMap
     * @return if migrated successfully
     * @throws TeamRepositoryException
     */
    private boolean migrateBuildDefinition(IBuildDefinition buildDefinition,
            Map<String, IComponent> trustedComponentMap) throws TeamRepositoryException {
        // retrieve all buildmap slugs per buildDefinition
        IQueryResults buildMapSlugResult = buildMapService
                .runQueryThrowingException(BuildMapQueries
                        .getAllBuildableFilesForBuildDefinitionQuery(buildDefinition.getItemId()
                                .getUuidValue()), null, -1);
        int totalBuildMaps = buildMapSlugResult.size();
        LOGGER.info(NLS.bind(Messages.getServerString("SetBuildMapComponentUUIDTask_TOTAL_MIGRATED_BUILDMAPS"), totalBuildMaps, buildDefinition.getId())); //$NON-NLS-1$
        // A definition with no buildable files counts as migrated, so its flag is still cleared.
        if (0 >= totalBuildMaps) {
            return true;
        }
        int migratedTotal = 0;
        // how often to log the progress
        int baseLogCount = totalBuildMaps / displayCount;
        if (0 >= baseLogCount) {
            baseLogCount = baseLogCount + 1;
        }
        int lastMigratedDisplay = migratedTotal;

        boolean migratedResult = true;

        // cache snapshot data, component states and component snapshots
        // key: component name; value: component state
        Map<String, IComponent> componentMap = new HashMap<String, IComponent>();
        // key: snapshot name; value: component handles
        Map<String, List<IComponentHandle>> snapshotComponentMap = new HashMap<String, List<IComponentHandle>>();
        // key: snapshot name; value: snapshot create timestamp
        Map<String, Long> snapshotCreateTimeMap = new HashMap<String, Long>();
        // key: component uuid; value: component states
        Map<String, List<IComponent>> componentStateMap = new HashMap<String, List<IComponent>>();
        // components that are not found in the build definition workspace
        Set<String> notFoundComponents = new HashSet<String>();

        // workspace UUID
        UUID uuid = null;
        // current buildmap
        IBuildMap buildMap = null;

        Iterator<SelectResult> resultIt = buildMapSlugResult.iterator();
        while (resultIt.hasNext()) {
            SelectResult result = resultIt.next();
            String buildMapSlug = getBuildMapSlug(result, buildDefinition.getItemId().getUuidValue());
            buildMap = buildMapService.getUnserializedBuildMapForSlug(buildMapSlug);
            if (buildMap == null) {
                LOGGER.error(NLS.bind(Messages.getServerString("SetBuildMapComponentUUIDTask_FAILED_FIND_BUILDMAP"), buildMapSlug, buildDefinition.getId())); //$NON-NLS-1$
                continue;
            }

            boolean need2SaveBuildMap = false;
            IBuildFile buildFile = null;
            // component name & state map based on trusted snapshot
            Map<String, IComponent> trustedComponentStates = null;
            Set<IInput> inputs = buildMap.getInputs();
            for (IInput input : inputs) {
                try {
                    // found a buildable file
                    buildFile = (IBuildFile) input.getArtifact();
                    String componentName = buildFile.getComponentName();
                    if (componentName != null && componentName.length() != 0) {
                        // Names that failed the workspace lookup are remembered for the rest of
                        // this build definition, so later inputs with that name are left unchanged
                        // without querying again.
                        if (notFoundComponents.contains(componentName)) {
                            // this component is already known to be missing from the workspace
                            continue;
                        }

                        // get component state from cache
                        IComponent foundComponent = trustedComponentMap.get(componentName);
                        if (foundComponent == null) {
                            // Not among the trusted components of the repository.
                            // Check the component states trusted by the buildmap's snapshot.
                            if (trustedComponentStates == null) {
                                // The lookup runs at most once per buildmap while it returns a
                                // map. A null result, meaning the snapshot was not found, leaves
                                // the variable null, so the lookup runs again for the next input
                                // of the same buildmap.
                                trustedComponentStates = findTrustedComponentStates(
                                        buildMap, snapshotComponentMap, snapshotCreateTimeMap,
                                        componentStateMap, buildDefinition.getId());
                            }
                            if (trustedComponentStates != null) {
                                foundComponent = trustedComponentStates.get(componentName);
                            }
                        }

                        // check again
                        if (foundComponent == null) {
                            // retrieve component from build definition's workspace
                            IBuildProperty workspaceProperty = buildDefinition.getProperty("team.enterprise.scm.workspaceUUID"); //$NON-NLS-1$
                            String workspaceUUID = null;
                            if (workspaceProperty != null) {
                                workspaceUUID = workspaceProperty.getValue();
                            }
                            // A missing workspace property stops the whole definition with false.
                            // Buildmaps already saved earlier in this loop stay saved.
                            if (workspaceUUID == null) {
                                LOGGER.error(NLS.bind(Messages.getServerString("SetBuildMapComponentUUIDTask_FAILED_FIND_WORKSPACE_UUID"), buildDefinition.getId())); //$NON-NLS-1$
                                migratedResult = false;
                                return migratedResult;
                            }

                            uuid = UUID.valueOf(workspaceUUID);
                            IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(uuid, null);
                            // Without a workspace handle, the definition cannot be resolved and is
                            // reported as failed.
                            if (workspaceHandle != null) {
                                foundComponent = getComponentFromWorkspace(workspaceHandle,
                                        componentName, componentMap, buildMap, buildDefinition);
                                if (foundComponent == null) {
                                    String workspaceName = getWorkspaceName(workspaceHandle);
                                    LOGGER.error(NLS.bind(Messages.getServerString("SetBuildMapComponentUUIDTask_FAILED_FIND_COMPONENT_1"), new String[] {  //$NON-NLS-1$
                                            workspaceName,
                                            buildMap.getUri(),
                                            buildDefinition.getId(),
                                            componentName }));
                                    // The input keeps its original values, and later inputs with
                                    // this name are skipped.
                                    notFoundComponents.add(componentName);
                                    continue;
                                }
                            }
                            else {
                                LOGGER.error(NLS.bind(Messages.getServerString("SetBuildMapComponentUUIDTask_FAILED_FIND_WORKSPACE_UUID"), buildDefinition.getId())); //$NON-NLS-1$
                                migratedResult = false;
                                return migratedResult;
                            }
                        } 

                        // set the componentUUID for the found componentName
                        buildFile.setComponentUUID(foundComponent.getItemId().getUuidValue());
                        buildFile.setComponentName(foundComponent.getName());
                        need2SaveBuildMap = true;
                    }
                } catch (Exception e) {
                    // Any failure on one input aborts the definition and is rethrown. Buildmaps
                    // saved before this point keep their changes.
                    LOGGER.error(NLS.bind(Messages.getServerString("SetBuildMapComponentUUIDTask_FAILED_MIGRATED_BUILDMAP"), buildMapSlug, buildDefinition.getId()), e); //$NON-NLS-1$
                    migratedResult = false;
                    throw new TeamRepositoryException(e);
                }
            }

            // save the buildmap
            if (need2SaveBuildMap) {
                // A buildmap is written back only when at least one of its inputs was updated.
                buildMapService.saveBuildMapByObject(buildMap);
            }

            // Unchanged buildmaps count toward progress. Buildmaps whose slug did not resolve,
            // skipped above, do not.
            migratedTotal++;

            if (0 == (migratedTotal % baseLogCount)) {
                logMigratedProgress(migratedTotal, totalBuildMaps);
                lastMigratedDisplay = migratedTotal;
            }
        }

        // This logs the final count when it did not fall on a multiple of the interval. For
        // example, with 25 maps and an interval of 2, the last periodic line is 24 and this one
        // reports 25.
        if (lastMigratedDisplay < migratedTotal) {
            logMigratedProgress(migratedTotal, totalBuildMaps);
        }

        return migratedResult;
    }

    /**
     * Find trusted component states which correspond to the trusted versions of
     * the components mentioned in the snapshot.
     * 
     * @param buildMap
     *            the BuildMap containing the snapshot that the trusted component
     *            states should be looked up from.
     * @param snapshotComponentMap
     *            maps snapshot names to component handles set for the snapshot.
     *            Used as a local cache of snapshot components.
     * @param snapshotCreateTimeMap
     *            the timestamp of when a snapshot was created.
     * @param componentStateMap
     *            maps component handle uuids to lists of all of their states
     * @param buildDefinitionId
     *            the build definition id associated with the buildmap
     * @return <code>Map</code> from component name (<code>String</code>) to
     *         component state (<code>IComponent</code>) object.
     * @throws TeamRepositoryException
     */
    private Map<String, IComponent> findTrustedComponentStates(IBuildMap buildMap, Map<String, List<IComponentHandle>> snapshotComponentMap, Map<String, Long> snapshotCreateTimeMap, Map<String, List<IComponent>> componentStateMap, String buildDefinitionId) throws TeamRepositoryException {
        String snapshotName = buildMap.getSnapshot();
        List<IComponentHandle> componentHandles = snapshotComponentMap.get(snapshotName);
        // Use a Map<String, IComponent> mapping component names to component instances because there will be at most one trusted state per component name
        Map<String, IComponent> trustedComponentStates = null;

        Long tempSnapshotTime = snapshotCreateTimeMap.get(snapshotName);
        // 0 is only a placeholder. When the snapshot is not cached, the time is replaced below
        // from the baseline set. The handles and the time are always cached together.
        Long snapshotTimestamp = tempSnapshotTime == null ? 0L : tempSnapshotTime.longValue();

        // fetch components for the snapshot
        if (componentHandles == null) {
            componentHandles = new ArrayList<IComponentHandle>();
            IBaselineSetHandle baselineSetHandle = getBaselineSetFromWorkspaceAndName(
                    buildMap.getWorkspaceUUID(), snapshotName);
            IBaselineSet baselineSet = null;
            if (baselineSetHandle != null) {
                baselineSet = (IBaselineSet) repositoryItemService.fetchItem(baselineSetHandle,
                        IRepositoryItemService.COMPLETE);
            }
            if (baselineSet == null) {
                LOGGER.debug("The snapshot " + snapshotName + " of the build map " + buildMap.getSlug() + " in the build definition " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
                        buildDefinitionId + " can not be found."); //$NON-NLS-1$
                // Null tells the caller that the snapshot could not be resolved. Nothing is
                // cached, so a later buildmap with the same snapshot name tries again.
                return trustedComponentStates;
            }

            snapshotTimestamp = baselineSet.getCreationDate().getTime();
            snapshotCreateTimeMap.put(snapshotName, snapshotTimestamp);

            // instead of fetching them separately, fetch all baselines into array and then retrieve their components
            List<IBaselineHandle> baselineHandles = baselineSet.getBaselines();
            // All baselines of the snapshot are fetched in one call, and then each contributes the
            // component it belongs to.
            IBaseline[] baselines = fetchBaselines(baselineHandles.toArray(new IBaselineHandle[baselineHandles.size()]));
            for (IBaseline baseline  : baselines) {
                componentHandles.add(baseline.getComponent());
            }
            snapshotComponentMap.put(snapshotName, componentHandles);
        }

        trustedComponentStates = new HashMap<String, IComponent>();

        for (IComponentHandle componentHandle : componentHandles) {
            List<IComponent> componentStates = componentStateMap.get(componentHandle.getItemId().getUuidValue());
            if (componentStates == null) {
                // Fetch the component history to get all states
                IComponentHandle[] componentStateHandles = fetchComponentStates(componentHandle);

                // Create a list of states sorted newest first for searching
                IComponent[] componentStatesArray = fetchComponents(componentStateHandles);
                // Sorting the fixed-size list returned by Arrays.asList works in place. Each
                // component's history is fetched and sorted once per build definition and then
                // reused through componentStateMap.
                componentStates = Arrays.asList(componentStatesArray);
                Collections.sort(componentStates, new ComponentSorterBasedOnTimestamp());
                componentStateMap.put(componentHandle.getItemId().getUuidValue(), componentStates);
            }

            IComponent trustedComponentState = null;
            for (IComponent componentState : componentStates) {
                // The states are sorted newest first, so the first state modified at or before the
                // snapshot's creation time is the state the component had when the snapshot was
                // taken. For example, with states modified at 300, 200 and 100 and a snapshot
                // created at 250, the state from 200 is chosen. When every state is newer than the
                // snapshot, no state is trusted for this component.
                if (componentState.modified().getTime() <= snapshotTimestamp) {
                    trustedComponentState = componentState;
                    break;
                }
            }

            if (trustedComponentState != null) {
                // The key is the component's name as of the snapshot, not its current name. Two
                // components that shared a name then collapse to the last one processed.
                trustedComponentStates.put(trustedComponentState.getName(), trustedComponentState);
            }
        }
        return trustedComponentStates;
    }

    private IBaselineSetHandle getBaselineSetFromWorkspaceAndName(String workspaceUUID, String snapshotName) throws TeamRepositoryException {
        UUID uuid = UUID.valueOf(workspaceUUID);
        IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(uuid, null);

        // use the SCM query service to find the baseline set handle
        IBaselineSetSearchCriteria criteria = IBaselineSetSearchCriteria.FACTORY.newInstance();
        // Only snapshots owned by the given workspace with exactly this name match. The first
        // handle returned wins, and null means none was found.
        criteria.setOwnerWorkspaceOptional(workspaceHandle);
        criteria.setExactName(snapshotName);

        // Integer.MAX_VALUE leaves the number of results unbounded.
        ItemQueryResult results = scmQueryService.findBaselineSets(criteria,
                Integer.MAX_VALUE,
                null);
        List<IBaselineSetHandle> baselineSetHandles;
        IBaselineSetHandle baselineSetHandle = null;

        if (results != null) {
            baselineSetHandles = results.getItemHandles();

            if (baselineSetHandles != null && baselineSetHandles.size() > 0) {
                baselineSetHandle = baselineSetHandles.get(0);
            }
        }

        return baselineSetHandle;
    }

    private void logMigratedProgress(int migratedTotal, int totalBuildMaps) {
        LOGGER.info(NLS.bind(Messages.getServerString("SetBuildMapComponentUUIDTask_MIGRATED_BUILDMAPS"), migratedTotal, totalBuildMaps)); //$NON-NLS-1$
    }

    private void setBuildDefinitonMigrated(final IBuildDefinition buildDef)
            throws TeamRepositoryException {

        // The property is set on a working copy and saved, leaving the fetched definition
        // untouched.
        IBuildDefinition buildDefCopy = (IBuildDefinition) buildDef.getWorkingCopy();
        buildDefCopy.setProperty(
                "team.enterprise.build.buildmaps.needMigrateComponent", //$NON-NLS-1$
                Boolean.FALSE.toString());
        saveBuildDefinition(buildDefCopy);

        LOGGER.info(NLS.bind(Messages.getServerString("SetBuildMapComponentUUIDTask_MIGRATED_BUILDDEFINITION"), buildDef.getId())); //$NON-NLS-1$
    }

    /**
     * Save buildDefinition
     * 
     * @param buildDefCopy
     * @throws TeamRepositoryException
     */
    private void saveBuildDefinition(final IBuildDefinition buildDefCopy)
            throws TeamRepositoryException {

        IInternalTeamBuildService teamBuildService = (IInternalTeamBuildService) getService(IInternalTeamBuildService.class);
        IBuildDefinition response = (IBuildDefinition) teamBuildService.saveWithoutProcess(buildDefCopy);
        // A null response is reported as a TeamRepositoryException. migrate logs it and marks that
        // definition as failed without stopping the others.
        if (null == response) {
            throw new TeamRepositoryException(NLS.bind(Messages.getServerString("SetBuildMapComponentUUIDTask_FAILED_UPDATE_BUILDDEFINITION"), buildDefCopy.getId())); //$NON-NLS-1$
        }
    }

    /**
     * Find component state in the workspace of workspaceHandle
     * 
     * @param workspaceHandle
     * 
     * @param componentName
     * @param componentMap
     * @param buildMap
     * @param buildDefinition
     * @return component
     * @throws TeamRepositoryException
     */
    private IComponent getComponentFromWorkspace(IWorkspaceHandle workspaceHandle,
            String componentName, Map<String, IComponent> componentMap, IBuildMap buildMap, IBuildDefinition buildDefinition)
            throws TeamRepositoryException {

        IComponent foundComponent = null;
        // The result is cached per name, including null. A repeated name therefore never refetches
        // the workspace's components within this definition.
        if (!componentMap.containsKey(componentName)) {
            IComponentHandle[] componentHandles = null;
            try {
                componentHandles = scmService.getComponentsForWorkspace(workspaceHandle, null);
            } catch (Exception e) {
                LOGGER.error(NLS.bind(Messages.getServerString("SetBuildMapComponentUUIDTask_FAILED_FIND_WORKSPACEHANDLE"), new String[]{e.toString()})); //$NON-NLS-1$
                return foundComponent;
            }
            if (componentHandles == null || 0 == componentHandles.length) {
                return foundComponent;
            }

            StringBuilder componentUuidValuesBuilder = new StringBuilder();
            boolean found = false;
            IComponent firstComponent = null;
            IComponent[] components = fetchComponents(componentHandles);
            for (int i = 0; i < components.length; i++) {
                IComponent component = components[i];
                if (component != null) {
                    if (componentName.equals(component.getName())) {
                        // found the component in active workspace
                        foundComponent = component;
                        found = true;
                        break;
                    }

                    if (firstComponent == null) {
                        // remember the first component as a fallback
                        firstComponent = component;
                    }
                } else {
                    // fetchComponents keeps handle order, so index i identifies the handle whose
                    // item came back null. Those UUIDs are collected for the error message.
                    componentUuidValuesBuilder.append(componentHandles[i].getItemId().getUuidValue()).append(',');
                }
            }

            if (!found) {
                // if the componentName is not found, return firstComponent
                foundComponent = firstComponent;
            }
            // Cached so other buildmaps in this definition reuse the result.
            componentMap.put(componentName, foundComponent);
            if (foundComponent == null) {
                String componentUuidValues = componentUuidValuesBuilder.toString();
                // This drops the trailing comma added after the last UUID, so "a,b," becomes
                // "a,b".
                if (componentUuidValues.endsWith(",")) { //$NON-NLS-1$
                    componentUuidValues = componentUuidValues.substring(0, componentUuidValues.length() - 1);
                }

                String workspaceName = getWorkspaceName(workspaceHandle);

                LOGGER.error(NLS.bind(Messages.getServerString("SetBuildMapComponentUUIDTask_FAILED_FIND_COMPONENT_2"), new String[] { //$NON-NLS-1$
                                buildMap.getUri(),
                                buildDefinition.getId(),
                                componentName,
                                componentUuidValues,
                                workspaceName }));
            }
        } else {
            foundComponent = componentMap.get(componentName);
        }

        return foundComponent;
    }

    /**
     * Get workspace name based on workspace handle
     * 
     * @param workspaceHandle
     * @return workspace name
     */
    private String getWorkspaceName(IWorkspaceHandle workspaceHandle) {
        String workspaceName;
        try {
            IWorkspace resolvedWorkspace = (IWorkspace) repositoryItemService.fetchItem(workspaceHandle, IRepositoryItemService.COMPLETE);
            workspaceName = resolvedWorkspace.getName();
        } catch (Exception e) {
            LOGGER.error(NLS.bind(Messages.getServerString("SetBuildMapComponentUUIDTask_FAILED_FIND_WORKSPACENAME"), workspaceHandle.getItemId(), e)); //$NON-NLS-1$
            // When the workspace cannot be fetched, messages show its UUID in place of its name.
            workspaceName = workspaceHandle.getItemId().getUuidValue();
        }
        return workspaceName;
    }

    /**
     * Gets the components that correspond to the IComponentHandles passed in
     * @param componentHandles
     * @return IComponent[] an array of components fetched from the handles that were
     *          passed in, in the same order as the handles
     * @throws TeamRepositoryException
     */
    private IComponent[] fetchComponents(IComponentHandle[] componentHandles) throws TeamRepositoryException {
        IItem[] items = Utils.getItemsFromRepository(repositoryItemService,
                componentHandles,
                IRepositoryItemService.COMPLETE);
        IComponent[] components = new IComponent[items.length];
        // Copying into an IComponent array needs every non-null item to be an IComponent.
        // Otherwise System.arraycopy throws ArrayStoreException. Null items are copied as null.
        System.arraycopy(items, 0, components, 0, items.length);
        return components;
    }

    private IComponentHandle[] fetchComponentStates(IComponentHandle componentHandle) throws TeamRepositoryException {
        IAuditableHandle[] items = repositoryItemService.fetchAllStates(componentHandle);
        IComponentHandle[] components = new IComponentHandle[items.length];
        // The state handles are copied into an array typed for components. The same element rule
        // as in fetchComponents applies.
        System.arraycopy(items, 0, components, 0, items.length);
        return components;
    }

    private IBaseline[] fetchBaselines(IBaselineHandle[] baselineHandles) throws TeamRepositoryException {
        IItem[] items = Utils.getItemsFromRepository(repositoryItemService,
                baselineHandles,
                IRepositoryItemService.COMPLETE);
        IBaseline[] baselines = new IBaseline[items.length];
        System.arraycopy(items, 0, baselines, 0, items.length);
        return baselines;
    }

    /**
     * Get buildmap slug from query result
     * 
     * @param selectResult
     * @param buildDefinitionUuid
     * @return buildmap slug
     */
    private String getBuildMapSlug(SelectResult selectResult, String buildDefinitionUuid) {
        String buildableFileUuid = null;
        Binding[] bindings = selectResult.getBindings();
        for (Binding binding : bindings) {
            // Only the binding named buildableFileUUID is used. If more than one is present, the
            // last one wins.
            if ("buildableFileUUID".equals(binding.getName())) { //$NON-NLS-1$
                buildableFileUuid = binding.getValue();
            }
        }
        // A result without that binding yields a null slug.
        if (null == buildableFileUuid) {
            return null;
        }
        return BuildMapService.generateSlug(buildableFileUuid, buildDefinitionUuid);
    }

    /**
     * Retrieve all dependency build definitions
     * 
     * @return build definition items
     * @throws Exception
     */
    private IBuildDefinition[] retrieveAllDependencyBuildDefinitions() throws Exception {
        IBuildDefinition[] result = null;
        List<IBuildDefinitionHandle> buildDefList = new ArrayList<IBuildDefinitionHandle>();
        // query for dependency build definition
        BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel defQueryModel = (BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel) IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(defQueryModel);
        // A definition qualifies when it carries either of these two dependency-build
        // configuration elements.
        IPredicate one = defQueryModel.configurationElements().elementId()._eq("com.ibm.team.enterprise.zos.build.common.IZosDependencyBuildConfigurationElement"); //$NON-NLS-1$
        IPredicate two = defQueryModel.configurationElements().elementId()._eq("com.ibm.team.enterprise.ibmi.build.common.IIBMiDependencyBuildConfigurationElement"); //$NON-NLS-1$
        query.filter(one._or(two));
        IQueryService queryService = (IQueryService) getService(IQueryService.class);
        // Handles are read 512 at a time. Further pages are fetched while hasNext reports more,
        // and all handles are gathered before one bulk fetch.
        IItemQueryPage queryPage = queryService.queryItems(query, new IBuildDefinitionHandle[0], 512);
        if (queryPage != null && queryPage.getSize() > 0) {
            IItemHandle[] buildDefs = queryPage.handlesAsArray();
            for (IItemHandle buildDef : buildDefs) {
                buildDefList.add((IBuildDefinitionHandle) buildDef);
            }
            while (queryPage.hasNext()) {
                queryPage = (IItemQueryPage) ((IQueryService) getService(IQueryService.class)).fetchPage(
                        queryPage.getToken(), queryPage.getNextStartPosition(),
                        512);
                buildDefs = queryPage.handlesAsArray();
                for (IItemHandle buildDef : buildDefs) {
                    buildDefList.add((IBuildDefinitionHandle) buildDef);
                }
            }
        }

        if (buildDefList.size() > 0) {
            IItem[] items = Utils.getItemsFromRepository(repositoryItemService,
                    buildDefList.toArray(new IBuildDefinitionHandle[buildDefList.size()]), IRepositoryItemService.COMPLETE);
            IBuildDefinition[] buildDefinitions = new IBuildDefinition[items.length];
            System.arraycopy(items, 0, buildDefinitions, 0, items.length);
            result = buildDefinitions;
        } else {
            result = new IBuildDefinition[0];
        }
        return result;
    }

    /**
     * @see com.ibm.team.enterprise.services.common.migration.IMigrationTask#completeMigration()
     */
    public void completeMigration() throws TeamRepositoryException {
        // Marks the task as done in the shared migration status, which hasMigrationCompleted
        // reads.
        IMigrationStatusInfo status = ((ISystemDefinitionMigrationService) getService(ISystemDefinitionMigrationService.class)).getMigrationStatusInfo();
        status.setSetBuildMapComponentUUID(true);
        ((ISystemDefinitionMigrationService) getService(ISystemDefinitionMigrationService.class)).saveMigrationStatusInfo(status);
    }

    /**
     * @see com.ibm.team.enterprise.services.common.migration.IMigrationTask#hasMigrationCompleted()
     */
    public boolean hasMigrationCompleted() {
        try {
            return ((ISystemDefinitionMigrationService) getService(ISystemDefinitionMigrationService.class))
                        .getMigrationStatusInfo()
                        .isSetBuildMapComponentUUIDCompleted();
        } catch (Exception e) {
            // Any failure reading the status reports the task as not completed, so it stays
            // pending.
            return false;
        }
    }

    /**
     * Initialize trusted component map for all components in the repository.
     * A component is trusted when it has a single state or when all of its
     * states have the same name.
     * 
     * @return trustedComponentMap
     * @throws TeamRepositoryException
     */
    private Map<String, IComponent> initTrustedComponents() throws TeamRepositoryException {
        // find all components in the repository
        IComponentSearchCriteria criteria = IComponentSearchCriteria.FACTORY.newInstance();
        ItemQueryResult queryResult = scmQueryService.findComponents(criteria, Integer.MAX_VALUE,
                null);

        List<IComponentHandle> componentHandles = queryResult.getItemHandles();
        List<IComponentHandle> trustedComponentHandles = new ArrayList<IComponentHandle>();
        for (IComponentHandle componentHandle : componentHandles) {
            // first step - a component with only one state is trusted
            IAuditableHandle[] componentStateHandles = repositoryItemService.fetchAllStates(componentHandle);
            // A component with exactly one state has never changed, so that state is trusted as
            // is.
            if (1 == componentStateHandles.length) {
                // reasonably trust this state
                trustedComponentHandles.add(componentHandle);
                continue;
            }

            // second step - all the different component states should have the same name
            boolean isTrusted = true;
            // Every state's name is compared with the first state's name. One mismatch makes the
            // component untrusted.
            IAuditable[] componentStates = repositoryItemService.fetchStates(componentStateHandles, IRepositoryItemService.COMPLETE);
            String previousComponentName = null;
            for (IAuditable auditableState : componentStates) {
                IComponent componentState = (IComponent) auditableState;
                if (previousComponentName == null) {
                    // first loop
                    previousComponentName = componentState.getName();
                } else {
                    // check component name
                    if (!previousComponentName.equals(componentState.getName())) {
                        // could not trust
                        isTrusted = false;
                        LOGGER.debug("could not trust component <" + componentState.getName() + ">"); //$NON-NLS-1$ //$NON-NLS-2$
                        break;
                    }
                }
            }
            if (isTrusted) {
                trustedComponentHandles.add(componentHandle);
            }
        }

        IItem[] trustedComponents = Utils.getItemsFromRepository(repositoryItemService,
                trustedComponentHandles.toArray(new IComponentHandle[trustedComponentHandles.size()]),
                IRepositoryItemService.COMPLETE);
        Map<String, IComponent> trustedComponentMap = new HashMap<String, IComponent>();
        for (int i=0; i<trustedComponents.length; i++) {
            IComponent trustedComponent = (IComponent) trustedComponents[i];
            LOGGER.debug("added trusted component <" + trustedComponent.getName() + ">"); //$NON-NLS-1$ //$NON-NLS-2$ 
            // The key is the component's current name. If two trusted components share a name, the
            // later one replaces the earlier.
            trustedComponentMap.put(trustedComponent.getName(), trustedComponent);
        }
        return trustedComponentMap;
    }

}
