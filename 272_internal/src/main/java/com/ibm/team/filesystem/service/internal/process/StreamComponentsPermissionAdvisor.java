/*
 * Decides whether a deliver into a stream may go ahead for the current user, based on
 * per-component permissions read from the advisor's process configuration. run turns the operation
 * data into a DataProvider holding the source workspace, the destination workspace and the
 * affected components. The operation data may be either deliver data with baselines and change
 * sets, or a delta source of change-history deltas. It then parses a Model from the configuration
 * and hands everything to addProblems. addProblems acts only when the destination is a stream
 * whose name matches the configured stream. For each component with configured permissions, it
 * checks the owner, role and source-workspace rules and reports denied components as at most two
 * problems in the collector.
 */
package com.ibm.team.filesystem.service.internal.process;

import com.ibm.team.filesystem.service.internal.Messages;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.IScmQueryService;
import com.ibm.team.scm.common.process.DeliverOperationData;
import com.ibm.team.scm.common.process.IChangeHistoryOperandDelta;
import com.ibm.team.scm.common.process.IScmDeltaSource;
import com.ibm.team.scm.common.providers.ItemProvider;
import com.ibm.team.scm.common.providers.ProcessProvider;
import com.ibm.team.scm.common.providers.ProviderFactory;
import com.ibm.team.scm.service.internal.AbstractScmService;
import com.ibm.team.scm.service.internal.utils.ServerProviderFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Checks that the components delivered to a configured stream may be delivered by the requesting user,
 * according to the configured component permissions.
 * <ul>
 * <li>Only delivers from accessible workspaces (itemId) are allowed</li>
 * </ul>
 */
public class StreamComponentsPermissionAdvisor extends AbstractScmService implements IOperationAdvisor {

    //------------------------------------------------------------------------
    //-- Component permissions configuration ids

    static final String TAG_COMPONENTS = "components";

    /**
     * Element and attribute names read from the configuration, nested as stream (name) >
     * components > component (name) > permissions > roleAssignment (processarea) > role (id), with
     * componentOwner and sourceWorkspace (itemId) also directly under permissions.
     */
    static final String TAG_PERMISSIONS = "permissions";

    static final String TAG_COMPONENT = "component";

    static final String ATTR_NAME = "name";

    static final String TAG_STREAM = "stream";

    static final String TAG_ROLEASSIGNMENT = "roleAssignment";

    static final String TAG_ROLE = "role";

    static final String TAG_COMPONENTOWNER = "componentOwner";

    static final String ATTR_ID = "id";

    static final String ATTR_USER_ID = "userId";

    //------------------------------------------------------------------------
    //-- Component permission problem
    public static final String ID_COMPONENT_PERMISSIONS_PROBLEM = "com.ibm.team.process.internal.definitions.componentPermissionsProblem"; //$NON-NLS-1$

    //------------------------------------------------------------------------
    static final String ATTR_PROCESSAREA = "processarea";

    //------------------------------------------------------------------------
    static final String TAG_SOURCEWORKSPACE = "sourceWorkspace";

    /**
     * Attribute of a sourceWorkspace element; its text is compared with the string form of the
     * source workspace's item id UUID.
     */
    static final String ATTR_ITEMID = "itemId";

    public StreamComponentsPermissionAdvisor() {
    }

    /**
     * Parses a new Model from the configuration each time run gets this far; nothing parsed is
     * kept between calls.
     */
    private Model initialize(IProcessConfigurationElement advisorConfiguration) {
        final Model model = new Model();
        model.readFrom(advisorConfiguration);
        return model;
    }

    //------------------------------------------------------------------------
    //-- IOperationAdvisor implementation

    public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration, IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
        // 100 work units in total: 10 go to fetching the process area below and 90 to addProblems.
        monitor.beginTask(Messages.getString("StreamComponentsPermissionAdvisor.4"), 100);
        try {
            // don't fiddle with configuration here but only if we have something to do.
            Object operationData = operation.getOperationData();
            // Stays null for any other kind of operation data, which makes run return before the
            // configuration is read.
            DataProvider source = null;
            IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
            if (operationData instanceof DeliverOperationData) {
                DeliverOperationData data = (DeliverOperationData)operationData;
                // Components come from both the baselines and the change sets of the deliver,
                // merged by item id in getScopedComponents.
                List<IComponent> components = getScopedComponents(data.getBaselines(), data.getChangeSetHandles(), itemService);
                source = new DataProvider(data.getSourceWorkspace(), data.getDestWorkspace(), components);
            } else if (operationData instanceof IScmDeltaSource) {
                IScmDeltaSource deltaSrc = (IScmDeltaSource)operationData;
                IWorkspace sourceWs = null;
                IWorkspace targetWs = null;
                // Keyed by item id so a component named by several deltas is checked once; a later
                // delta's handle replaces an earlier one for the same id.
                Map<com.ibm.team.repository.common.UUID, IComponentHandle> components = new HashMap<com.ibm.team.repository.common.UUID, IComponentHandle>();
                for (IChangeHistoryOperandDelta delta : deltaSrc.getDeltas(IChangeHistoryOperandDelta.class)) {
                    // Source and target are taken from the first delta that names each one;
                    // workspaces named by later deltas are ignored, and either stays null if no
                    // delta names it.
                    if (sourceWs == null && delta.getSourceWorkspace() != null)
                        sourceWs = (IWorkspace)itemService.fetchItem(delta.getSourceWorkspace(), null);
                    if (targetWs == null && delta.getTargetWorkspace() != null)
                        targetWs = (IWorkspace)itemService.fetchItem(delta.getTargetWorkspace(), null);
                    for (IComponentHandle ch : delta.getComponents())
                       components.put(ch.getItemId(), ch);
                }
                source = new DataProvider(sourceWs, targetWs, components.values());
            }
            // The finally block below still calls monitor.done on this early return.
            if (source == null)
                return;
                
            // create providers
            IProcessArea processArea = operation.getProcessArea();
            // The item provider fetches the full process area here, and the process provider is
            // used later to look up the contributor's roles.
            ProviderFactory provider = new ServerProviderFactory(this, (IRepositoryItemService)getService(IRepositoryItemService.class));
            ItemProvider itemProvider = provider.getItemProvider();
            ProcessProvider processProvider = provider.getProcessProvider();

            // A full item is needed because addProblems reads its project area through
            // getProjectArea.
            IProcessArea processAreaItem = (IProcessArea)itemProvider.fetchItem(processArea, new SubProgressMonitor(monitor, 10));
            Model model = initialize(advisorConfiguration);

            // Repository failures during the check are reported as an exception info on the
            // collector instead of being thrown out of run.
            try {
                addProblems(model, source, advisorConfiguration, collector, itemProvider, processProvider, processAreaItem, new SubProgressMonitor(monitor, 90));
            } catch (TeamRepositoryException e) {
                collector.addInfo(collector.createExceptionInfo(
                        Messages.getString("OldRequiredContentAdvisor.8"), e));
            }
        } finally {
            monitor.done();
        }
    }
    
    /**
     * Carries the same inputs to addProblems whichever kind of operation data produced them; the
     * component collection is copied into a list of its own at construction.
     */
    private class DataProvider {
        private IWorkspace fSourceWorkspace;
        private IWorkspace fDestWorkspace;
        private List<? extends IComponentHandle> components;
        
        public DataProvider(IWorkspace sourceWs, IWorkspace destWs, Collection<? extends IComponentHandle> components) {
            fSourceWorkspace = sourceWs;
            fDestWorkspace = destWs;
            this.components = new ArrayList<IComponentHandle>(components);
        } 
        
        public IWorkspace getSourceWorkspace() {
            return fSourceWorkspace;
        }
        
        public IWorkspace getDestWorkspace() {
            return fDestWorkspace;
        }
        
        public List<? extends IComponentHandle> getComponents() {
            return components;
        }
    }

    /**
     * Fetches the components and their owners, applies the per-component checks and adds one
     * problem per kind of denial; it returns early without adding anything when the target or the
     * component list makes no check apply.
     */
    private void addProblems(Model model, DataProvider dataProvider, IProcessConfigurationElement advisorConfiguration,
                             IAdvisorInfoCollector collector, ItemProvider itemProvider, ProcessProvider processProvider, IProcessArea processArea, IProgressMonitor monitor)
            throws TeamRepositoryException {

        // Work is split as 10 units for the owner query, then reset to one unit per component.
        SubMonitor progress = SubMonitor.convert(monitor, "StreamComponentsPermissionAdvisor.4", 100);
        try {
            // check if model applies and if any permission configured
            IWorkspace stream = dataProvider.getDestWorkspace();
            // A configuration without a stream element leaves the model's stream name null, and
            // equals against null is false, so such a configuration never applies.
            if (!stream.isStream() || !model.hasPermissions(stream)) {
                return;
            }
            IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);

            // find all components to be delivered
            List<? extends IComponentHandle> componentHandles = dataProvider.getComponents();
            if (componentHandles.isEmpty()) {
                return;
            }
            // fetch components
            IComponentHandle[] comps = componentHandles.toArray(new IComponentHandle[componentHandles.size()]);
            // Full components are needed because Model.getPermissions looks permissions up by
            // component name.
            IItem[] fetchItems = itemService.fetchItems(comps, null);

            List<IComponent> components = new ArrayList<IComponent>(fetchItems.length);
            for (IItem item : fetchItems) {
                components.add((IComponent)item);
            }

            // find all component owners
            IScmQueryService scmQueryService = (IScmQueryService)getService(IScmQueryService.class);
            // The loop below reads this array by position, relying on one owner entry per
            // component in the same order as the array passed in.
            IAuditableHandle[] componentOwners = scmQueryService.findComponentOwners(components.toArray(new IComponentHandle[components.size()]), IRepositoryProgressMonitor.ITEM_FACTORY.createItem(progress
                    .newChild(10)));

            // Components without configured permissions consume none of these units.
            progress.setWorkRemaining(components.size());

            // test component permission for the authenticated contributor
            getAuthenticatedContributor();
            // The project area of the operation's process area is the root from which configured
            // process area paths are resolved.
            IProjectArea projectArea = getProjectArea(processArea, itemService);

            // Advanced for every component, skipped ones included, to stay aligned with
            // componentOwners; with components [A without permissions, B], B reads
            // componentOwners[1].
            int ownerIndex = 0;

            List<IComponent> componentPermissionsDenied = new ArrayList<IComponent>();
            List<IComponent> componentSourceWorkspaceDenied = new ArrayList<IComponent>();

            // Each component is tested on its own, and a component can end up in both denial
            // lists.
            for (IComponent component : components) {
                PersistedPermissions permissions = model.getPermissions(component);
                // A component whose name has no permissions entry in the model is not restricted.
                if (permissions == null) {
                    // owners are indexed like components
                    ownerIndex++;
                    continue;
                }
                IAuditableHandle componentOwner = componentOwners[ownerIndex];
                if (!checkPermissions(permissions, component, componentOwner, itemService, processProvider, projectArea, progress.newChild(1))) {
                    componentPermissionsDenied.add(component);
                }
                // Uses the same permissions entry; this check is independent of the owner and role
                // result.
                if (!checkPermissionsSourceWorkspaces(permissions, component, dataProvider.getSourceWorkspace())) {
                    componentSourceWorkspaceDenied.add(component);
                }

                ownerIndex++;
            }

            // All components denied by owner or role rules are reported together in one problem
            // naming the stream and the sorted component names.
            if (!componentPermissionsDenied.isEmpty()) {
                String names = toComponentNames(componentPermissionsDenied);
                // create problem
                IAdvisorInfo info = collector.createProblemInfo(Messages.getString("StreamComponentsPermissionAdvisor.0"), NLS.bind(Messages
                        .getString("StreamComponentsPermissionAdvisor.1"), stream.getName(), names), ID_COMPONENT_PERMISSIONS_PROBLEM); //$NON-NLS-1$
                collector.addInfo(info);

            }
            // The source workspace is non-null here because checkPermissionsSourceWorkspaces
            // passes whenever it is null; the message says whether the source is a stream or a
            // workspace.
            if (!componentSourceWorkspaceDenied.isEmpty()) {
                String names = toComponentNames(componentSourceWorkspaceDenied);
                IWorkspace sourceWs = dataProvider.getSourceWorkspace();
                // create problem
                IAdvisorInfo info = collector.createProblemInfo(
                        Messages.getString("StreamComponentsPermissionAdvisor.0"), 
                        NLS.bind(Messages.getString("StreamComponentsPermissionAdvisor.SOURCE_WORKSPACE"), new String[] {
                            sourceWs.isStream() ? Messages.getString("StreamComponentsPermissionAdvisor.STREAM") : Messages.getString("StreamComponentsPermissionAdvisor.WORKSPACE"), sourceWs.getName(), stream.getName(), names}), 
                        ID_COMPONENT_PERMISSIONS_PROBLEM); //$NON-NLS-1$
                collector.addInfo(info);
            }

        } finally {
            monitor.done();
        }
    }

    /**
     * Sorts the names in natural String order, starts from a localized prefix, and appends each
     * name followed by a localized separator; trim then removes leading and trailing whitespace
     * from the result, so names [b, a] are rendered in the order a then b.
     */
    private static String toComponentNames(List<IComponent> components) {
        List<String> names = new ArrayList<String>();
        for (IComponent component : components) {
            names.add(component.getName());
        }
        Collections.sort(names);
        // comma separated is a bit trickier than it should
        String result = Messages.getString("StreamComponentsPermissionAdvisor.2");
        for (String name : names) {
            result += name + Messages.getString("StreamComponentsPermissionAdvisor.3");
        }
        return result.trim();
    }

    /**
     * 
     * @param permissions
     * @param component
     * @param componentOwner
     * @param itemService
     * @param processProvider
     * @param projectArea
     * @param monitor
     * @return true if any configured permission is met by the requesting user, or if no permission is checkable
     * @throws TeamRepositoryException
     */
    private boolean checkPermissions(PersistedPermissions permissions, IComponent component, IAuditableHandle componentOwner, IRepositoryItemService itemService, ProcessProvider processProvider,
            IProjectArea projectArea, IProgressMonitor monitor) throws TeamRepositoryException {

        // The owner rule is tried first; TRUE short-circuits, so contributor roles are not queried
        // when the user owns the component.
        Boolean check1 = checkPermissionsComponentOwner(permissions, component, componentOwner, itemService);
        if (check1 == Boolean.TRUE) {
            return true;
        }
        // Role rule: TRUE if the user holds a configured role in any configured process area.
        Boolean check2 = checkPermissionsComponentRoles(permissions, component, projectArea, itemService, processProvider, monitor);
        if (check2 == Boolean.TRUE) {
            return true;
        }
        // Default OK if no permissions are checkable for the requesting user. This can happen in nested processes.
        if (check1 == null && check2 == null) {
            // Both null means neither rule applies to this component, or a configured process area
            // path could not be resolved, so the deliver is allowed; any other mix without a TRUE,
            // such as FALSE with null, denies.
            return true;
        }
        // no approval possible
        return false;
    }

    /**
     * 
     * @param permissions
     * @param component
     * @param componentOwner
     * @param itemService
     * @return
     *         <ul>
     *         <li>null if not configured => no constraint imposed</li>
     *         <li>Boolean.TRUE if authenticated contributor is the owner</li>
     *         <li>Boolean.FALSE if authenticated contributor is not the owner</li>
     *         </ul>
     */
    private Boolean checkPermissionsComponentOwner(PersistedPermissions permissions, IComponent component, IAuditableHandle componentOwner, IRepositoryItemService itemService) {
        // The flag is set only when the permissions element has a componentOwner child.
        if (!permissions.componentOwner) {
            // no constraint imposed
            return null;
        }
        IContributorHandle authenticatedContributor = getAuthenticatedContributor();
        // Autoboxing yields the canonical Boolean.TRUE or Boolean.FALSE, which is why
        // checkPermissions can compare with == Boolean.TRUE.
        return authenticatedContributor.sameItemId(componentOwner);
    }

    /**
     * 
     * @param permissions
     * @param component
     * @param projectArea
     * @param itemService
     * @param processProvider
     * @param monitor
     * @return
     *         <ul>
     *         <li>Boolean.TRUE if any requesting user / role combination are found for any configured processarea-role combinations</li>
     *         <li>Boolean.FALSE if no requesting user / role combination are found for configured processarea-role combinations.</li>
     *         <li>null if not configured => no constraint imposed, or if a configured processarea can't be resolved</li>
     *         </ul>
     * @throws TeamRepositoryException
     */
    private Boolean checkPermissionsComponentRoles(PersistedPermissions permissions, IComponent component, IProjectArea projectArea, IRepositoryItemService itemService,
            ProcessProvider processProvider, IProgressMonitor monitor) throws TeamRepositoryException {

        // No roleAssignment elements were configured for this component.
        if (permissions.getProcessAreaPath2RoleIds().isEmpty()) {
            // no constraint imposed
            return null;
        }

        // check permissions using OR combination of processarea-roleId
        SubMonitor progress = SubMonitor.convert(monitor, permissions.getProcessAreaPath2RoleIds().size());
        // Fetched once and reused for every configured process area.
        IContributorHandle authenticatedContributor = getAuthenticatedContributor();
        // Entries are visited in HashMap order, and the first matching role returns TRUE.
        for (Map.Entry<String, Set<String>> entry : permissions.getProcessAreaPath2RoleIds().entrySet()) {
            ProcessAreaPath processAreaPath = new ProcessAreaPath(entry.getKey());
            IProcessArea processArea = processAreaPath.resolve(projectArea, itemService);
            // Returns null at once, so entries not yet visited are not checked.
            if (processArea == null) {
                // couldn't resolve processarea path
                return null;
            }
            Set<String> roleIds = entry.getValue();
            // One work unit per configured process area path.
            IRole[] contributorRoles = processProvider.getContributorRoles(authenticatedContributor, processArea, progress.newChild(1));
            for (IRole contributorRole : contributorRoles) {
                // Roles match by id against the ids configured for this process area path.
                if (roleIds.contains(contributorRole.getId())) {
                    return true;
                }
            }
        }
        // Every visited path resolved and none gave the user a configured role.
        return false;
    }

    private boolean checkPermissionsSourceWorkspaces(PersistedPermissions permissions, IComponent component, IWorkspace sourceWorkspace) {
        // No source workspace ids configured, or no source workspace known for the operation, both
        // leave the deliver allowed.
        if (permissions.getSourceWorkspaceItemIds().isEmpty() || sourceWorkspace == null) {
            // no constraint imposed
            return true;
        }
        // test if delivery is from an allowed source. 
        String sourceWorkspaceItemId = sourceWorkspace.getItemId().getUuidValue();
        // Exact, case-sensitive string comparison against each configured id in configuration
        // order.
        for (String workspaceItemId : permissions.getSourceWorkspaceItemIds()) {
            if (workspaceItemId.equals(sourceWorkspaceItemId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches the full project area that the given process area refers to through getProjectArea.
     */
    IProjectArea getProjectArea(IProcessArea processArea, IRepositoryItemService itemService) throws TeamRepositoryException {
        IProjectAreaHandle projectAreaHandle = processArea.getProjectArea();
        return (IProjectArea)itemService.fetchItem(projectAreaHandle, IRepositoryItemService.COMPLETE);
    }

    /**
     * Returns the fully fetched team areas listed by the project area; the project area itself is
     * not in the result.
     */
    List<IProcessArea> getProcessAreas(IProjectArea projectArea, IRepositoryItemService itemService) throws TeamRepositoryException {
        List<ITeamAreaHandle> teamAreasHandles = projectArea.getTeamAreas();
        IItem[] teamAreas = itemService.fetchItems(teamAreasHandles.toArray(new ITeamAreaHandle[teamAreasHandles.size()]), IRepositoryItemService.COMPLETE);
        List<IProcessArea> result = new ArrayList<IProcessArea>();
        for (IItem item : teamAreas) {
            result.add((ITeamArea)item);
        }
        return result;
    }

    /**
     * Collects the component of each baseline and each change set, merges them by item id, and
     * fetches the full components; for example, one baseline and two change sets all in component
     * X yield a single X.
     */
    private List<IComponent> getScopedComponents(List<IBaselineHandle> baselines, List<IChangeSetHandle> changeSets, IRepositoryItemService itemService) throws TeamRepositoryException {
        HashMap<com.ibm.team.repository.common.UUID, IComponentHandle> componentHandlesList = new HashMap<com.ibm.team.repository.common.UUID, IComponentHandle>();

        IBaselineHandle[] baselineHandles = baselines.toArray(new IBaselineHandle[baselines.size()]);
        IChangeSetHandle[] changeSetHandles = changeSets.toArray(new IChangeSetHandle[changeSets.size()]);

        IItem[] items = itemService.fetchItems(baselineHandles, IRepositoryItemService.COMPLETE);
        for (IItem item : items) {
            IBaseline baseline = (IBaseline)item;
            IComponentHandle component = baseline.getComponent();
            componentHandlesList.put(component.getItemId(), component);
        }
        items = itemService.fetchItems(changeSetHandles, IRepositoryItemService.COMPLETE);
        for (IItem item : items) {
            IChangeSet changeSet = (IChangeSet)item;
            IComponentHandle component = changeSet.getComponent();
            // A change set in the same component as an earlier baseline or change set replaces
            // that entry; both handles share the item id.
            componentHandlesList.put(component.getItemId(), component);
        }

        IComponentHandle[] componentHandles = componentHandlesList.values().toArray(new IComponentHandle[componentHandlesList.size()]);
        // The result follows the iteration order of the map's values.
        items = itemService.fetchItems(componentHandles, IRepositoryItemService.COMPLETE);

        List<IComponent> result = new ArrayList<IComponent>();
        for (IItem item : items) {
            IComponent component = (IComponent)item;
            result.add(component);
        }
        return result;

    }

    //------------------------------------------------------------------------
    //-- Objects to reflect persisted configuration

    public static class PersistedPermissions {

        /** Persisted map of process area path (term project/teamArea ...) to role ids */
        Map<String, Set<String>> processAreaPath2RoleIds = new HashMap<String, Set<String>>();

        /** We use this information only if the permission should be restricted. */
        boolean componentOwner;

        /** Persisted list of source workspace item ids */
        List<String> sourceWorkspaceItemIds = new ArrayList<String>();

        //------------------------------------------------------------------------
        //-- Getters / setters

        public Map<String, Set<String>> getProcessAreaPath2RoleIds() {
            // Returns the live map; changes made through it affect this object.
            return processAreaPath2RoleIds;
        }

        public void setComponentOwner(boolean componentOwner) {
            this.componentOwner = componentOwner;
        }

        public boolean getComponentOwner() {
            return componentOwner;
        }

        public List<String> getSourceWorkspaceItemIds() {
            return sourceWorkspaceItemIds;
        }

        /**
         * Expects the component element, not its permissions element, and reads from its first
         * permissions child; a component without one gets no role or owner rule.
         */
        public void readFrom(IProcessConfigurationElement pce) {
            // Only the role map and the owner flag are reset before reading.
            processAreaPath2RoleIds.clear();
            componentOwner = false;

            IProcessConfigurationElement child = getChild(pce, TAG_PERMISSIONS);
            if (child == null) {
                return;
            }

            for (IProcessConfigurationElement roleAssignment : getChildren(child, TAG_ROLEASSIGNMENT)) {
                String processArea = roleAssignment.getAttribute(ATTR_PROCESSAREA);
                // Several roleAssignment elements with the same processarea value are merged; two
                // elements for P with roles r1 and r2 give P mapped to {r1, r2}.
                Set<String> roleIds = processAreaPath2RoleIds.get(processArea);
                if (roleIds == null) {
                    roleIds = new HashSet<String>();
                    processAreaPath2RoleIds.put(processArea, roleIds);
                }

                // read roles
                for (IProcessConfigurationElement role : getChildren(roleAssignment, TAG_ROLE)) {
                    String roleId = role.getAttribute(ATTR_ID);
                    roleIds.add(roleId);
                }
            }

            // Only the presence of a componentOwner element matters, not its content.
            componentOwner = getChild(child, TAG_COMPONENTOWNER) != null;

            // read source workspace itemIds
            for (IProcessConfigurationElement sourceWorkspace : getChildren(child, TAG_SOURCEWORKSPACE)) {
                String workspaceItemId = sourceWorkspace.getAttribute(ATTR_ITEMID);
                // Ids are added in document order, and duplicates are kept.
                sourceWorkspaceItemIds.add(workspaceItemId);
            }
        }

    }

    /**
     * Utility method: returns a collection rendering of strings.
     * 
     * @param elements
     *            strings to be rendered as a string of comma-separated elements
     * @param sorted
     *            if true, the elements are sorted prior to rendering.
     * @return a string representing a comma-separated list
     */
    static String commaSeparated(Collection<String> elements, boolean sorted) {
        // Joins with ", " only between elements; [b, a] sorted gives "a, b", and an empty
        // collection gives "".
        StringBuffer result = new StringBuffer();
        // Sorting works on a copy, so the caller's collection is left in its order.
        List<String> sortedList = new ArrayList<String>(elements);
        if (sorted) {
            Collections.sort(sortedList);
        }
        int i = 0;
        for (String elt : sortedList) {
            result.append(elt);
            i++;
            if (i < sortedList.size()) {
                result.append(", "); //$NON-NLS-1$
            }
        }
        return result.toString();

    }

    /**
     * Looks only at direct children and returns the first one with the given name, or null if none
     * matches.
     */
    static IProcessConfigurationElement getChild(IProcessConfigurationElement pce, String name) {
        for (IProcessConfigurationElement child : pce.getChildren()) {
            if (child.getName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Returns all direct children with the given name in document order, and an empty list rather
     * than null when none match, so callers can loop without a check.
     */
    static List<IProcessConfigurationElement> getChildren(IProcessConfigurationElement pce, String name) {
        List<IProcessConfigurationElement> result = new ArrayList<IProcessConfigurationElement>();
        for (IProcessConfigurationElement child : pce.getChildren()) {
            if (child.getName().equals(name)) {
                result.add(child);
            }
        }
        return result;
    }

    /**
     * True only for a non-null string with at least one non-whitespace character; "  " gives
     * false.
     */
    private static boolean isNotNull(String string) {
        if (string != null && string.trim().length() > 0) {
            return true;
        }
        return false;
    }

    public static class Model {
        /**
         * Null until readFrom finds a stream element; hasPermissions compares the target stream's
         * name against it.
         */
        String streamName = null;

        /**
         * Keyed by component name; a later component element with the same name replaces the
         * earlier entry.
         */
        Map<String, PersistedPermissions> componentNamesWithPermissions = new HashMap<String, PersistedPermissions>();

        public void readFrom(IProcessConfigurationElement memento) {
            // Both fields are reset first, so readFrom can be called again on the same Model.
            streamName = null;
            componentNamesWithPermissions.clear();

            // Only the first stream element is read; further stream elements are ignored.
            IProcessConfigurationElement streamMemento = getChild(memento, TAG_STREAM);
            if (streamMemento != null) {
                streamName = streamMemento.getAttribute(ATTR_NAME);

                readComponentsWithPermissions(streamMemento);
            }
        }

        public void readComponentsWithPermissions(IProcessConfigurationElement memento) {
            IProcessConfigurationElement componentsMemento = getChild(memento, TAG_COMPONENTS);
            if (componentsMemento == null) {
                return;
            }
            for (IProcessConfigurationElement componentMemento : getChildren(componentsMemento, TAG_COMPONENT)) {
                String componentName = componentMemento.getAttribute(ATTR_NAME);
                IProcessConfigurationElement permissionsMemento = getChild(componentMemento, TAG_PERMISSIONS);

                // Components without a non-blank name or without a permissions element are left
                // out, so getPermissions returns null for them and they are unrestricted.
                if (isNotNull(componentName) && permissionsMemento != null) {
                    PersistedPermissions permissions = new PersistedPermissions();
                    // Passes the component element because PersistedPermissions.readFrom looks up
                    // the permissions child itself.
                    permissions.readFrom(componentMemento);

                    componentNamesWithPermissions.put(componentName, permissions);
                }
            }

        }

        public boolean hasPermissions(IWorkspace stream) {
            // Exact, case-sensitive comparison of the target's name with the configured stream
            // name.
            return stream.getName().equals(streamName);
        }

        PersistedPermissions getPermissions(IComponent component) {
            // Looked up by name, not by item id, so two components with the same name share one
            // permissions entry.
            return componentNamesWithPermissions.get(component.getName());
        }

    }

}
