/*
 * Static helpers that link the pending-changes model to the file system client. They map selected
 * model nodes (activities, change summaries, folders, sources, conflicts, work items) back to
 * their owning component sync context, workspace context and repository, and decide whether
 * check-in, deliver and accept actions are enabled. getContext(Object) walks each node kind up to
 * its IComponentSyncContext, and filter(Collection, Class[]) sorts a mixed selection into per-type
 * buckets; the selection-based enable checks are built from these two. Other helpers find local
 * shareables for remote items across the registered sandboxes, match change sets to remote
 * activities, and read two platform preferences that change how contexts are filtered and whether
 * twin contexts block actions.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.client.internal.utils.ConnectionFacade;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.ISymbolicLinkHandle;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.LocalFolderNode;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.INameItemPair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Holds static methods only and declares no fields, so each method works from its arguments, the
 * shared component sync model and platform preferences.
 */
public class ComponentSyncUtil {
    
    /**
     * Collects the incoming or outgoing remote activities of every component context that owns one
     * of the given resources, and returns them in result slots. Slot 0 holds all activities found.
     * Slot 1 holds those that touch a selected item, either directly or through an ancestor folder
     * in a change's path hint. Slot 2 holds those that the owning context reports as in conflict
     * or unresolved. Outgoing requests add slot 3, which holds contexts, not activities, that have
     * local changes. Incoming results have only three slots, so callers must index by the
     * direction they asked for.
     */
    public static Collection[] getRemoteActivities(Collection resources, boolean isIncoming, IProgressMonitor monitor) {
        // All four accumulators are sets, so an activity reached through several contexts or
        // several baseline groups is counted once.
        Collection allActivities = new HashSet();
        Collection associatedActivities = new HashSet();
        Collection contextWithConflictActivities = new HashSet();
        Collection containsContextWithLocalChanges = new HashSet();

        // Versionable handles of the resolved resources. They are compared by item id later, so
        // repeats only cost extra comparisons.
        List selectedItems = new ArrayList();
        // A set, so ten resources in one component yield a single context, and that context's
        // activities are gathered only once.
        Set selectedContexts = new HashSet();

        for (Iterator iResources = resources.iterator(); iResources.hasNext();) {
            Object resource = iResources.next();
            // Each resource is adapted to IShareable directly first, then through its IResource
            // adapter; elements that adapt to neither are ignored.
            IShareable shareable = (IShareable) Adapters.getAdapter(resource, IShareable.class);
            if (shareable == null) {
                IResource actualResource = (IResource) Adapters.getAdapter(resource, IResource.class);
                if (actualResource != null) {
                    shareable = (IShareable) actualResource.getAdapter(IShareable.class);
                }
            }

            if (shareable != null) {
                try {
                    // If this lookup throws FileSystemException, the catch below leaves the
                    // resource out of both selectedItems and selectedContexts, and the loop goes
                    // on with the remaining resources.
                    IVersionableHandle item = shareable.getVersionable(monitor);
                    // A shareable with no versionable contributes neither an item nor a context.
                    if (item != null) {
                        selectedItems.add(item);

                        // get context associated with resource
                        IComponentSyncContext sc = getContext(shareable);
                        if (sc != null) {
                            selectedContexts.add(sc);
                        }
                    }
                } catch (FileSystemException e) {
                }
            }
        }

        // for each context, get all outgoing and incoming baselines and activities
        for (Iterator iContexts = selectedContexts.iterator(); iContexts.hasNext();) {
            IComponentSyncContext context = (IComponentSyncContext) iContexts.next();

            // A fresh set for each context, so the conflict check below asks each context only
            // about the activities it produced itself.
            Collection activities = new HashSet();
            if (isIncoming) {

                // get incoming activities not in a baseline
                activities.addAll(context.getIncomingActivitySource().getActivities());

                // get incoming activities in baseline groups
                List inBaselineGroups = context.getIncomingActivitySource().getBaselines();
                // Activities grouped under baselines are not part of getActivities(), so they are
                // merged in separately.
                Collection inBaselineGroupActivities = getActivitiesInBaseline(inBaselineGroups);
                if (!inBaselineGroupActivities.isEmpty()) {
                    activities.addAll(inBaselineGroupActivities);
                }
            } else {

                // get outgoing activities not in a baseline
                activities.addAll(context.getOutgoingActivitySource().getActivities());

                // get outgoing activities in baseline groups
                List outBaselineGroups = context.getOutgoingActivitySource().getBaselines();
                Collection outBaselineGroupActivities = getActivitiesInBaseline(outBaselineGroups);
                if (!outBaselineGroupActivities.isEmpty()) {
                    activities.addAll(outBaselineGroupActivities);
                }

                // Local changes are checked only in the outgoing branch, which is why only
                // outgoing results carry the fourth slot.
                if (!context.getLocalChangeSource().getLocalChanges().isEmpty()) {
                    containsContextWithLocalChanges.add(context);
                }
            }

            // check for activities in conflict/unresolved
            allActivities.addAll(activities);
            // hasConflict and isUnresolved are asked of the context that produced the activity,
            // never of another selected context.
            for (Iterator iActivities = activities.iterator(); iActivities.hasNext();) {
                IRemoteActivity activity = (IRemoteActivity) iActivities.next();
                if (context.hasConflict(activity) || context.isUnresolved(activity)) {
                    contextWithConflictActivities.add(activity);
                }
            }
        }

        // check associated activities
        for (Iterator iActivities = allActivities.iterator(); iActivities.hasNext();) {
            // An activity is associated with the selection when one of its change summaries names
            // a selected item, either as the changed item or as a folder on the summary's ancestor
            // path hint. Example: with folder F selected, an activity that changes F/a/b.txt, and
            // whose path hint lists F, is marked as associated.
            IRemoteActivity activity = (IRemoteActivity) iActivities.next();

            List changes = activity.getChanges();
            // exit carries a match out of the inner loops, so the scan moves on to the next
            // activity as soon as one change has matched.
            boolean exit = false;
            for (Iterator iChanges = changes.iterator(); iChanges.hasNext();) {
                IRemoteChangeSummary change = (IRemoteChangeSummary) iChanges.next();
                IChangeSummary summary = change.getChangeSummary();
                for (Iterator iResources = selectedItems.iterator(); iResources.hasNext();) {
                    IVersionableHandle item = (IVersionableHandle) iResources.next();
                    if (item.sameItemId(summary.item())) {
                        associatedActivities.add(activity);
                        exit = true; // go to next activity
                        break;
                    }

                    List<INameItemPair> ancestorPathHint = summary.getAncestorPathHint();
                    for (Iterator iterator = ancestorPathHint.iterator(); iterator.hasNext();) {
                        INameItemPair nameItemPair = (INameItemPair) iterator.next();
                        if (nameItemPair.getItem().sameItemId(item)) {
                            associatedActivities.add(activity);
                            exit = true;
                            break;
                        }
                    }
                }
                if (exit) {
                    break; // go to next activity
                }
            }
        }

        // Incoming callers get three slots. containsContextWithLocalChanges would be empty for
        // them anyway, since only the outgoing branch fills it.
        if (isIncoming) {
            return new Collection[] {allActivities, associatedActivities, contextWithConflictActivities};
        }
        return new Collection[] {allActivities, associatedActivities, contextWithConflictActivities, containsContextWithLocalChanges};
    }

    /**
     * Returns all the activities under the given baselines
     */
    private static Collection<IRemoteActivity> getActivitiesInBaseline(List<IBaselineGroup> baselines) {
        // A HashSet, so an activity listed in two baseline groups appears once. An empty list of
        // baselines yields an empty set rather than null.
        Collection<IRemoteActivity> activities = new HashSet<IRemoteActivity>();
        for (Iterator iterator = baselines.iterator(); iterator.hasNext();) {
            IBaselineGroup baseline = (IBaselineGroup) iterator.next();
            List<IRemoteActivity> inBaselineGroupActivities = baseline.getActivities();
            if (!inBaselineGroupActivities.isEmpty()) {
                activities.addAll(inBaselineGroupActivities);
            }
        }
        return activities;
    }

    //
    // Get/Find methods
    //
    public static IComponentSyncContext getContext(IResource resource) {
        // Resolves a workbench resource to its component sync context through its IShareable
        // adapter; a resource with no such adapter gives null.
        IShareable shareable = (IShareable) resource.getAdapter(IShareable.class);
        if (shareable == null) {
            return null;
        }
        return getContext(shareable);
    }

    /**
     * Finds the local component sync context a shareable is loaded from, by matching both the
     * component of its share and the workspace or baseline the share is connected to. Returns null
     * for a null shareable, an unshared one, or when no local context matches. A
     * FileSystemException from the share lookup is handed to TempHelper.throwEx and the result is
     * thrown, so callers see no checked exception.
     */
    public static IComponentSyncContext getContext(IShareable shareable) {
        if (shareable == null) {
            return null;
        }

        IShare share;
        try {
            share = shareable.getShare(TempHelper.MONITOR);
        } catch (FileSystemException e) {
            throw TempHelper.throwEx(e);
        }
        if (share == null) {
            return null;
        }
        // The sharing descriptor supplies the two keys the search needs: the component and the
        // handle of the connection the share was loaded from.
        ISharingDescriptor sharingDescriptor = share.getSharingDescriptor();
        IComponentHandle component = sharingDescriptor.getComponent();
        IContextHandle workspace = sharingDescriptor.getConnectionHandle();

        IComponentSyncModel model = FileSystemResourcesPlugin.getComponentSyncModel();
        IComponentSyncContext[] contexts = model.getComponentSyncContexts();
        IComponentSyncContext target = null;
        // Scans every context in the model in order. The first local context whose component and
        // resolved outgoing connection both match wins, so two local contexts for the same pair
        // resolve to the one that comes earlier in the array.
        for (int i = 0; i < contexts.length; i++) {
            if (contexts[i].isLocal()) {
                // If the current loop context has the
                // same component as the component that
                // to which the current project is shared to
                if (contexts[i].getComponent().sameItemId(component)) {
                    IConnection connection = contexts[i].getOutgoingConnection();
                    // The outgoing connection is tested as a workspace connection and as a
                    // baseline connection; its resolved handle is what the share's connection
                    // handle is compared with.
                    IContextHandle itemId = null;
                    if (connection instanceof IWorkspaceConnection) {
                        itemId = ((IWorkspaceConnection) connection).getResolvedWorkspace();
                    }
                    if (connection instanceof IBaselineConnection) {
                        itemId = ((IBaselineConnection) connection).getResolvedBaseline();
                    }
                    if (workspace.sameItemId(itemId)) {
                        target = contexts[i];
                        break;
                    }
                }
            }
        }
        return target;
    }

    /**
     * Takes the root contexts of a workspace context and narrows them with the same rules as
     * filterComponentSyncContexts.
     */
    public static IComponentSyncContext[] getRootComponentSyncContexts(IWorkspaceSyncContext context, boolean excludeDisconnected, boolean excludeNoChanges,
        int consideredChanges, boolean excludeAddedRemoved) {
        IComponentSyncContext[] contexts = context.getRootComponentSyncContexts();
        return filterComponentSyncContexts(contexts, excludeDisconnected, excludeNoChanges, consideredChanges, excludeAddedRemoved);
    }

    /**
     * Same as the root variant, but starts from all component contexts of the workspace context
     * instead of only the roots.
     */
    public static IComponentSyncContext[] getComponentSyncContexts(IWorkspaceSyncContext context, boolean excludeDisconnected, boolean excludeNoChanges,
        int consideredChanges, boolean excludeAddedRemoved) {
        IComponentSyncContext[] contexts = context.getComponentSyncContexts();
        return filterComponentSyncContexts(contexts, excludeDisconnected, excludeNoChanges, consideredChanges, excludeAddedRemoved);
    }

    /**
     * Drops the contexts for which isExcluded returns true and returns a new array in the original
     * order. When none of the three exclude flags is set, the input array itself is returned,
     * because consideredChanges is read only by the no-changes and added-or-removed rules.
     */
    public static IComponentSyncContext[] filterComponentSyncContexts(IComponentSyncContext[] contexts, boolean excludeDisconnected, boolean excludeNoChanges,
        int consideredChanges, boolean excludeAddedRemoved) {

        if (!excludeDisconnected && !excludeNoChanges && !excludeAddedRemoved) {
            return contexts;
        }

        List<IComponentSyncContext> result = new ArrayList<IComponentSyncContext>();
        for (int i = 0; i < contexts.length; i++) {
            if (isExcluded(contexts[i], excludeDisconnected, excludeNoChanges, consideredChanges, excludeAddedRemoved)) {
                continue;
            }
            result.add(contexts[i]);
        }
        return result.toArray(new IComponentSyncContext[result.size()]);
    }

    /**
     * List counterpart of the array overload, with the same rules. With all three exclude flags
     * off it returns the very list it was given, otherwise a new ArrayList, so callers cannot rely
     * on receiving a copy.
     */
    public static List<IComponentSyncContext> filterComponentSyncContexts(List<IComponentSyncContext> contexts, boolean excludeDisconnected,
        boolean excludeNoChanges, int consideredChanges, boolean excludeAddedRemoved) {

        if (!excludeDisconnected && !excludeNoChanges && !excludeAddedRemoved) {
            return contexts;
        }

        List result = new ArrayList();
        Iterator it = contexts.iterator();
        while (it.hasNext()) {
            IComponentSyncContext context = (IComponentSyncContext) it.next();
            if (isExcluded(context, excludeDisconnected, excludeNoChanges, consideredChanges, excludeAddedRemoved)) {
                continue;
            }
            result.add(context);
        }
        return result;
    }

    /**
     * Decides whether a context is hidden in the pending-changes tree. The disconnected rule runs
     * first, then either the no-changes rule or, if that flag is off, the added-or-removed rule;
     * with no flags set nothing is excluded. The show-components-in-hierarchy preference widens
     * each rule, so a parent stays visible through connected descendants or inherited changes.
     * consideredSources goes straight to hasChanges and hasInheritedChanges and selects which
     * change sources count.
     */
    public static boolean isExcluded(IComponentSyncContext context, boolean excludeDisconnected, boolean excludeNoChanges, int consideredSources,
        boolean excludeAddedRemoved) {

        if (excludeDisconnected) {
            // In hierarchy mode a disconnected context is kept when any descendant is connected,
            // so connected children still have a visible parent. In flat mode only the context's
            // own state counts.
            if (shouldShowComponentHierarchies()) {
                boolean isVisible = isConnected(context) || hasConnectedDescendants(context);
                if (!isVisible) {
                    return true;
                }
            } else {
                if (isDisconnected(context)) {
                    return true;
                }
            }
        }
        if (excludeNoChanges) {
            boolean hasChanges = context.hasChanges(consideredSources);
            // A null unresolved source counts as having no conflicts.
            boolean hasConflicts = context.getUnresolvedSource() != null && context.getUnresolvedSource().containsConflict();
            boolean isAddedOrRemoved = false;
            // A context of any of the type codes 16, 32, 64 or 128, the codes the deliver and
            // accept checks single out, counts here as added or removed.
            isAddedOrRemoved = context.isOfType(16) || context.isOfType(32)
                || context.isOfType(64) || context.isOfType(128);
            boolean hasInheritedChanges = context.hasInheritedChanges(consideredSources);
            if (shouldShowComponentHierarchies()) {
                // With excludeAddedRemoved also set, being added or removed no longer keeps a
                // context visible; only its own changes, conflicts or inherited changes do.
                if (excludeAddedRemoved) {
                    if (hasChanges || hasConflicts || hasInheritedChanges) {
                        return false;
                    }
                    return true;
                } else {
                    // Add/Removes always show
                    if (hasChanges || hasConflicts || hasInheritedChanges || isAddedOrRemoved) {
                        return false;
                    }
                    return true;
                }
            } else {
                // Flat mode ignores inherited changes. Example: with excludeNoChanges set and
                // excludeAddedRemoved clear, a context of type 64 that has no changes and no
                // conflicts returns false and stays visible.
                if (excludeAddedRemoved) {
                    if (hasChanges || hasConflicts) {
                        return false;
                    }
                    return true;
                } else {
                    // Add/Removes always show
                    if (hasChanges || hasConflicts || isAddedOrRemoved) {
                        return false;
                    }
                    return true;
                }
            }
        } else if (excludeAddedRemoved) {
            boolean hasChanges = context.hasChanges(consideredSources);
            boolean isAddedOrRemoved = context.isOfType(16) || context.isOfType(32)
                || context.isOfType(64) || context.isOfType(128);
            boolean hasInheritedChanges = context.hasInheritedChanges(consideredSources);
            if (shouldShowComponentHierarchies()) {
                if (hasChanges || !isAddedOrRemoved || hasInheritedChanges) {
                    return false;
                }
                return true;
            } else {
                if (hasChanges || !isAddedOrRemoved) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first walk over getChildren. It returns true on the first connected descendant at any
     * depth and false for a leaf. Each visited node costs one isDisconnected check.
     */
    public static boolean hasConnectedDescendants(IComponentSyncContext context) {
        for (Iterator iterator = context.getChildren().iterator(); iterator.hasNext();) {
            IComponentSyncContext child = (IComponentSyncContext) iterator.next();
            if (isConnected(child) || hasConnectedDescendants(child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads show_components_in_hierarchy from the com.ibm.team.filesystem.rcp.core preference node
     * and defaults to true when unset; the null scope list lets the preferences service use its
     * default lookup order.
     */
    public static boolean shouldShowComponentHierarchies() {
        return Platform.getPreferencesService().getBoolean("com.ibm.team.filesystem.rcp.core", "show_components_in_hierarchy",
            true, null);
    }

    /**
     * Reads show_all_flow_targets from the same node and defaults to false. When it is true, the
     * enable checks refuse a selection that holds twin contexts (see hasComponentContextTwins).
     */
    public static boolean shouldShowAllFlowTargets() {
        return Platform.getPreferencesService().getBoolean("com.ibm.team.filesystem.rcp.core", "show_all_flow_targets", false,
            null);
    }

    public static boolean isConnected(IComponentSyncContext context) {
        return !isDisconnected(context);
    }

    /**
     * A context counts as disconnected when it has no outgoing team place, when that place has no
     * resolved workspace, or when the local synchronization manager reports the component as not
     * shared in that workspace. Only the last case consults the sharing state; the first two
     * answer true at once.
     */
    public static boolean isDisconnected(IComponentSyncContext context) {
        IComponentSyncModel model = context.getComponentSyncModel();
        IWorkspaceHandle workspace = null;
        if (context.getOutgoingTeamPlace() != null) {
            workspace = context.getOutgoingTeamPlace().getResolvedWorkspace();
        }
        if (workspace == null) {
            return true;
        }
        return !model.getLocalSynchronizationManager().isShared(workspace, context.getComponent());
    }

    //
    // Test methods
    //
    /**
     * See if a deliver can be performed on the selected PendingChangesItems or
     * its descendants (if shown, see {@link #shouldShowComponentHierarchies()}).
     * This should be used in place of {@link #enableDeliver(Collection)} whenever
     * possible (as when the selection is processed as changes, the Deliver commands
     * performs a deliver of all selected changes and their children).
     * 
     * @return true if a deliver with the ancestors hierarchy could be performed
     */
    public static boolean enableDeliverHierarchy(Collection selection) {
        // The deliver variant passes true here, where the accept variant passes false. The
        // selection is then added to the returned children, so enableDeliver checks both the
        // chosen nodes and everything below them.
        Collection allChildren = WorkspaceUpdateUtil.getComponentHierarchyChildren(selection, true, null, null);
        allChildren.addAll(selection);
        return enableDeliver(allChildren);

    }

    /**
     * Decides whether Deliver is enabled for a selection. The owning contexts are checked in set
     * order: a twin clash (when all flow targets are shown) or a context whose outgoing repository
     * is not logged in disables it, while a context of type 16 or 32, or one for which
     * isReplaceOutgoing holds, enables it at once. Otherwise at least one non-private context is
     * required, no context may have outgoing conflict items, and the expanded selection must be
     * only outgoing activities or only outgoing baseline groups.
     */
    public static boolean enableDeliver(Collection selection) {

        Set contexts = getContexts(selection);

        if (shouldShowAllFlowTargets() && hasComponentContextTwins(contexts)) {
            return false;
        }

        // Stays true until a context whose outgoing collaboration is not private is seen. An empty
        // selection leaves it true, so the method returns false below.
        boolean onlyPrivateAllowed = true;
        for (Iterator iContexts = contexts.iterator(); iContexts.hasNext();) {
            IComponentSyncContext context = (IComponentSyncContext) iContexts.next();

            ITeamRepository outgoingRepository = context.getRemoteOutgoingTeamRepository();
            if (!RepositoryUtils.isRepositoryLoggedIn(outgoingRepository)) {
                return false;
            }

            // We can deliver against a changed added component only
            if (context.isOfType(16)) {
                return true;
            }
            // We can deliver against an incoming changed added component only
            if (context.isOfType(32)) {
                return true;
            }
            // We can deliver against a replacement component only
            if (isReplaceOutgoing(context)) {
                return true;
            }
            // Must always have at least one context that is not private.
            if (!context.getComponentSyncInfo().isPrivateOutgoingCollaboration()) {
                onlyPrivateAllowed = false;
            }
        }

        // For a true, we must have at least one non-private allowed context
        if (onlyPrivateAllowed) {
            return false;
        }

        // Second pass over the same contexts: a conflict item on any outgoing activity source
        // blocks the deliver for the whole selection, even when the other contexts are clean.
        for (Iterator iContexts = contexts.iterator(); iContexts.hasNext();) {
            IComponentSyncContext context = (IComponentSyncContext) iContexts.next();

            IOutgoingActivitySource unresolvedSource = context.getOutgoingActivitySource();
            if (unresolvedSource.getConflictItems().isEmpty()) {
                continue;
            }
            // block deliver when merge conflict is unresolved
            return false;
        }

        // filter puts each element into the first of the two buckets that claims it, and
        // Object.class takes the rest, so an empty second bucket means every element is, or
        // expands to, an outgoing activity. Example: two outgoing activities give {both
        // activities} and {}, which enables deliver; adding a local change puts that change in the
        // second bucket and this test fails.
        Set[] result = filter(selection, new Class[] {IOutgoingRemoteActivity.class, Object.class});
        if (!result[0].isEmpty() && result[1].isEmpty()) {
            return true;
        }

        // Same test for outgoing baseline groups. A selection that mixes activities and baseline
        // groups fails both tests and leaves deliver disabled.
        result = filter(selection, new Class[] {IOutgoingBaselineGroup.class, Object.class});
        if (!result[0].isEmpty() && result[1].isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * Decides whether Check-in and Deliver is enabled. Every context found must have a remote
     * outgoing team place that is a stream. At least one context must be non-private. No context
     * may be distributed, meaning its local repository differs from its remote outgoing one.
     */
    public static boolean enableCheckinAndDeliver(Collection selection) {
        List convertedSelection = new ArrayList();

        // convert ILocalChange to IUnresolvedFolder
        for (Iterator it = selection.iterator(); it.hasNext();) {
            Object object = it.next();
            if (object instanceof ILocalChange) {
                ILocalChange localChange = (ILocalChange) object;
                // A selected local change is replaced by the unresolved folder that holds it,
                // which getContext can map to a context. A change with no such folder becomes
                // null, and getContexts skips null because getContext(null) returns null.
                IUnresolvedFolder parent = findParent(localChange);
                convertedSelection.add(parent);
            } else {
                convertedSelection.add(object);
            }
        }

        Set contexts = getContexts(convertedSelection);
        boolean onlyPrivateAllowed = true;
        boolean isDistributed = false; // True if there is at least one distributed context
        for (Iterator iContexts = contexts.iterator(); iContexts.hasNext();) {
            IComponentSyncContext context = (IComponentSyncContext) iContexts.next();

            ComponentSyncInfo info = context.getComponentSyncInfo();
            // Must always have at least one context that is not private.
            if (!context.getComponentSyncInfo().isPrivateOutgoingCollaboration()) {
                onlyPrivateAllowed = false;
            }
            try {
                // Compares the repository of the local workspace with the repository of the remote
                // outgoing connection. If reading them throws TeamRepositoryException, the context
                // is treated as not distributed.
                if (!info.getLocal().teamRepository().equals(info.getRemoteOutgoing().getTeamRepository())) {
                    isDistributed = true;
                }
            } catch (TeamRepositoryException e) {// Ignore
            }
            // Runs last in each iteration, so a context without a stream target disables the
            // action whatever the earlier flags hold.
            if (context.getRemoteOutgoingTeamPlace() == null || !context.getRemoteOutgoingTeamPlace().isStream()) {
                return false;
            }
        }

        return !onlyPrivateAllowed && !isDistributed;
    }

    /**
     * Enabled as soon as one local, connected context has at least one local change. Contexts that
     * are not local, or that are disconnected, are passed over; an empty model gives false.
     */
    public static boolean enableCheckin(IComponentSyncModel model) {
        IComponentSyncContext[] contexts = model.getComponentSyncContexts();
        for (int i = 0; i < contexts.length; i++) {
            // only act on local contexts
            if (!contexts[i].isLocal()) {
                continue;
            }

            // skip disconnected contexts
            if (isDisconnected(contexts[i])) {
                continue;
            }

            // return true when just one context has local changes
            if (contexts[i].getLocalChangeSource().size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks Accept for the whole model. Twin contexts block it when all flow targets are shown.
     * Otherwise it is enabled by the first considered context that is of type 64 or 128, or that
     * has an incoming activity or incoming baseline group. Unlike the model-wide deliver check,
     * there is no login or conflict test.
     */
    public static boolean enableAccept(IComponentSyncModel model, boolean excludeDisconnected) {
        IComponentSyncContext[] contexts = model.getComponentSyncContexts();

        // excludeDisconnected also goes to the twin check, so disconnected twins do not block the
        // action when the caller hides them.
        if (shouldShowAllFlowTargets() && hasComponentContextTwins(Arrays.asList(contexts), excludeDisconnected)) {
            return false;
        }

        for (int i = 0; i < contexts.length; i++) {
            final IComponentSyncContext context = contexts[i];

            // skip disconnected contexts if necessary
            if (excludeDisconnected && isDisconnected(context)) {
                continue;
            }

            // We can accept from changed removed component
            if (context.isOfType(64)) {
                return true;
            }
            // We can accept from changed removed incoming component
            if (context.isOfType(128)) {
                return true;
            }

            final IIncomingActivitySource from = context.getIncomingActivitySource();
            if (!from.getActivities().isEmpty() || !from.getBaselines().isEmpty()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks Deliver for the whole model. The result is set by a context of type 16 or 32, or by
     * any outgoing activity or baseline group. A conflict or unresolved state on any considered
     * context returns false at once, so one conflicted context disables deliver even when others
     * could deliver.
     */
    public static boolean enableDeliver(IComponentSyncModel model, boolean excludeDisconnected) {
        boolean result = false;

        IComponentSyncContext[] contexts = model.getComponentSyncContexts();
        if (shouldShowAllFlowTargets() && hasComponentContextTwins(Arrays.asList(contexts), excludeDisconnected)) {
            return false;
        }

        for (int i = 0; i < contexts.length; i++) {
            final IComponentSyncContext context = contexts[i];

            // This login test runs before the private and disconnected skips, so every context in
            // the model, including private or disconnected ones, must have its outgoing repository
            // logged in.
            ITeamRepository outgoingRepository = context.getRemoteOutgoingTeamRepository();
            if (!RepositoryUtils.isRepositoryLoggedIn(outgoingRepository)) {
                return false;
            }

            // exclude private contexts
            if (context.getComponentSyncInfo().isPrivateOutgoingCollaboration()) {
                continue;
            }

            // skip disconnected contexts if necessary
            if (excludeDisconnected && isDisconnected(context)) {
                continue;
            }

            // We can deliver against a changed added component
            if (context.isOfType(16)) {
                result = true;
            }
            // We can deliver against an incoming changed added component
            if (context.isOfType(32)) {
                result = true;
            }

            IOutgoingActivitySource unresolvedSource = context.getOutgoingActivitySource();
            // there is at least one outgoing activity from a connected component
            if (!unresolvedSource.getActivities().isEmpty() || !unresolvedSource.getBaselines().isEmpty()) {
                result = true;
            }

            // hasConflict and isUnresolved are given the whole outgoing activity source here,
            // whereas getRemoteActivities passes single activities.
            if (context.hasConflict(unresolvedSource) || context.isUnresolved(unresolvedSource)) {
                // block deliver when merge conflict or unresolved conflict exist
                return false;
            }

        }
        return result;
    }

    /**
     * Collects the component contexts that track the given component. Contexts whose local side is
     * a stream are skipped. checkLocal keeps only local contexts; checkShared keeps only those
     * whose component the local synchronization manager reports as shared in the local workspace.
     * The model is cast to ComponentSyncModel, so it must be that implementation.
     */
    public static Collection<IComponentSyncContext> getTrackedContexts(IComponentHandle component, boolean checkLocal, boolean checkShared) {
        List result = new ArrayList();

        ComponentSyncModel model = (ComponentSyncModel) FileSystemResourcesPlugin.getComponentSyncModel();
        IComponentSyncContext[] contexts = model.getComponentSyncContexts();
        for (int i = 0; i < contexts.length; i++) {
            IComponentSyncContext context = contexts[i];
            if (context.getWorkspaceSyncContext().getLocal().getResolvedWorkspace().isStream()) {
                continue;
            }
            IComponent c = context.getComponent();

            if (component.sameItemId(c)) {
                if (!checkLocal || context.isLocal()) {
                    if (checkShared) {
                        boolean isShared = model.getLocalSynchronizationManager().isShared(context.getWorkspaceSyncContext().getLocal().getResolvedWorkspace(),
                            c);
                        if (!isShared) {
                            continue;
                        }
                    }
                    result.add(context);
                }
            }
        }

        return result;
    }

    /**
     * See if an accept can be performed on the selected PendingChangesItems or
     * its descendants (if shown, see {@link #shouldShowComponentHierarchies()}).
     * This should be used in place of {@link #enableAccept(Collection)} whenever
     * possible (as when the selection is processed as changes, the Accept commands
     * performs an accept of all selected changes and their children).
     * 
     * @return true if an accept with the ancestors hierarchy could be performed
     */
    public static boolean enableAcceptHierarchy(Collection selection) {
        // Same construction as enableDeliverHierarchy, with false as the second argument to
        // getComponentHierarchyChildren.
        Collection allChildren = WorkspaceUpdateUtil.getComponentHierarchyChildren(selection, false, null, null);
        allChildren.addAll(selection);
        return enableAccept(allChildren);
    }

    /**
     * Decides whether Accept is enabled for a selection. Contexts are checked in set order: a twin
     * clash (when all flow targets are shown) or a context whose incoming repository is not logged
     * in disables it, while type 64 or 128, or isReplaceIncoming, enables it at once. Otherwise it
     * is enabled when the selection yields at least one incoming baseline group or incoming
     * activity. Unlike deliver, other kinds of element in the selection do not block it.
     */
    public static boolean enableAccept(Collection selection) {

        Set contexts = getContexts(selection);

        if (shouldShowAllFlowTargets() && hasComponentContextTwins(contexts)) {
            return false;
        }

        for (Iterator iContexts = contexts.iterator(); iContexts.hasNext();) {
            IComponentSyncContext context = (IComponentSyncContext) iContexts.next();

            ITeamRepository incomingRepository = context.getRemoteIncomingTeamRepository();
            if (!RepositoryUtils.isRepositoryLoggedIn(incomingRepository)) {
                return false;
            }

            // We can accept from a changed removed component
            if (context.isOfType(64)) {
                return true;
            }
            // We can accept from a changed removed incoming component
            if (context.isOfType(128)) {
                return true;
            }
            // We can accept from a replacement
            if (isReplaceIncoming(context)) {
                return true;
            }
        }

        // Only the first bucket is read, so filter is given a single type, and elements it does
        // not claim are dropped rather than collected.
        Set[] result = filter(selection, new Class[] {IIncomingBaselineGroup.class});
        if (!result[0].isEmpty()) {
            return true;
        }

        result = filter(selection, new Class[] {IIncomingRemoteActivity.class});
        if (!result[0].isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * True when every context reports itself logged in; an empty collection gives true.
     */
    public static boolean allLoggedIn(Collection componentSyncContexts) {
        for (java.util.Iterator iter = componentSyncContexts.iterator(); iter.hasNext();) {
            IComponentSyncContext component = (IComponentSyncContext) iter.next();
            if (!component.getLoggedIn())
                return false;
        }
        return true;
    }

    /**
     * True only if every context is local; an empty collection gives true.
     */
    public static boolean allLocal(Collection<IComponentSyncContext> contexts) {
        for (Iterator iterator = contexts.iterator(); iterator.hasNext();) {
            IComponentSyncContext context = (IComponentSyncContext) iterator.next();
            if (!context.isLocal()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when each context is of the given type code; an empty collection gives true.
     */
    public static boolean allType(Collection<IComponentSyncContext> contexts, int type) {
        for (Iterator iterator = contexts.iterator(); iterator.hasNext();) {
            IComponentSyncContext context = (IComponentSyncContext) iterator.next();
            if (!context.isOfType(type)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each context must match at least one of the given type codes. Example: types {16, 32} with
     * contexts of types 16 and 64 give false, because the second context matches neither. An empty
     * types collection makes any non-empty collection of contexts fail.
     */
    public static boolean allAnyType(Collection<IComponentSyncContext> contexts, Collection<Integer> types) {
        for (Iterator iterator = contexts.iterator(); iterator.hasNext();) {
            IComponentSyncContext context = (IComponentSyncContext) iterator.next();
            Boolean foundMatch = false;
            for (Iterator iterator2 = types.iterator(); iterator2.hasNext();) {
                int type = (Integer) iterator2.next();
                if (context.isOfType(type)) {
                    foundMatch = true;
                    break;
                }
            }
            if (!foundMatch) {
                return false;
            }
        }
        return true;
    }

    /**
     * Finds the outgoing activity for a change set by item id. Only the activities from
     * getActivities() are searched, not those inside outgoing baseline groups; null means no
     * match.
     */
    public static IOutgoingRemoteActivity find(IComponentSyncContext context, IChangeSetHandle changeSet) {
        for (Iterator i = context.getOutgoingActivitySource().getActivities().iterator(); i.hasNext();) {
            IRemoteActivity activity = (IRemoteActivity) i.next();
            if (activity.getChangeSetHandle().sameItemId(changeSet)) {
                return (IOutgoingRemoteActivity) activity;
            }
        }
        return null;
    }

    /**
     * Retrieve the IShareable corresponding to the IRemoteChangeSummary
     * 
     * @param change the RemoteChange to test
     * @param monitor the progress monitor
     * @return the matching IShareable, or null if there is none
     */
    public static IShareable findShareable(IRemoteChangeSummary change, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
        // Resolves a remote change summary to a local shareable. It goes from the change to its
        // activity, the activity's source and the owning context, then searches the context's
        // outgoing workspace for the changed item.
        IRemoteActivity activity = change.getActivity();
        IComponentSyncContext context = activity.getActivitySource().getModel();
        IComponentHandle component = context.getComponent();
        return findShareable(context.getOutgoingTeamPlace().getResolvedWorkspace(), component, change, monitor);
    }

    /**
     * Narrows the remote change to its versionable handle before the sandbox search.
     */
    private static IShareable findShareable(IWorkspaceHandle ws, IComponentHandle component, IRemoteChangeSummary change, IProgressMonitor monitor)
        throws FileSystemException {
        IVersionableHandle item = change.getItem();
        return findShareable(ws, component, item, monitor);
    }

    /**
     * Single-result form of findShareables. Returns null when nothing matches and the only match
     * when there is one. When several sandboxes hold the item, it returns the first match that
     * adapts to IResource and falls back to the first match. Example: an item loaded both in a
     * workspace project and in a plain sandbox folder gives the project's shareable.
     */
    public static IShareable findShareable(IContextHandle workspace, IComponentHandle component, IVersionableHandle item, IProgressMonitor monitor)
        throws FileSystemException {
        List<IShareable> result = findShareables(workspace, component, item, monitor);
        if (result.isEmpty()) {
            return null;
        }
        if (result.size() == 1) {
            return (IShareable) result.get(0);
        }

        // prefer one that can be represented as an IResource
        for (Iterator iterator = result.iterator(); iterator.hasNext();) {
            IShareable shareable = (IShareable) iterator.next();
            IResource resource = (IResource) shareable.getAdapter(IResource.class);
            if (resource != null) {
                return shareable;
            }
        }
        return (IShareable) result.get(0);
    }

    /**
     * Asks each registered sandbox in turn and keeps every non-null answer, in the order the
     * sharing manager returns the sandboxes; an item loaded nowhere gives an empty list.
     */
    public static List<IShareable> findShareables(IContextHandle workspace, IComponentHandle component, IVersionableHandle item, IProgressMonitor monitor)
        throws FileSystemException {
        ISharingManager sharingManager = FileSystemCore.getSharingManager();
        Collection<ISandbox> sandboxes = sharingManager.getRegisteredSandboxes();
        List<IShareable> result = new ArrayList<IShareable>(2);
        for (ISandbox sandbox : sandboxes) {
            IShareable shareable = sandbox.findShareable(workspace, component, item, monitor);
            if (shareable != null) {
                result.add(shareable);
            }
        }
        return result;
    }

    /**
     * Finds the local file for a conflict. It first looks up the conflicted item itself in the
     * context's outgoing workspace, then, if includeEvilTwin is set, searches for an evil twin at
     * the item's path. The monitor is split into two halves of 50. A FileSystemException is logged
     * against the conflict and null is returned.
     */
    public static IShareable findShareable(IAbstractConflictItem conflict, boolean includeEvilTwin, IProgressMonitor monitor) {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        try {
            IComponentSyncContext context = conflict.getComponentSyncContext();
            IShareable shareable = ComponentSyncUtil.findShareable(context.getOutgoingTeamPlace().getResolvedWorkspace(), context.getComponent(), conflict
                .getItem(), progress.newChild(50));
            if (shareable != null) {
                return shareable;
            }

            if (!includeEvilTwin) {
                return null;
            }

            return internalFindEvilTwin(conflict, progress.newChild(50));
        } catch (FileSystemException e) {
            StatusUtil.log(conflict, e);
            return null;
        } finally {
            monitor.done();
        }
    }

    /**
     * Searches every registered sandbox for an existing resource at the path given by the
     * conflict's ancestor path hint. Local conflict items give null at once. Each sandbox gets 10
     * progress units: 9 for resolving the path and 1 for the existence test.
     */
    private static IShareable internalFindEvilTwin(IAbstractConflictItem conflict, IProgressMonitor monitor) throws FileSystemException {
        // Only IConflictItem's can be evil twins
        if (conflict instanceof ILocalConflictItem) {
            return null;
        }

        IConflictItem remoteConflict = (IConflictItem) conflict;
        IComponentSyncContext context = conflict.getComponentSyncContext();
        IComponentHandle component = context.getComponent();
        IWorkspaceHandle workspace = context.getOutgoingTeamPlace().getResolvedWorkspace();

        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ISharingManager sharingManager = FileSystemCore.getSharingManager();
        Collection<ISandbox> sandboxes = sharingManager.getRegisteredSandboxes();
        progress.setWorkRemaining(sandboxes.size() * 10);
        for (ISandbox sandbox : sandboxes) {
            // getPathRelativeToShares takes a list of path hints and returns one location per
            // hint. Only one hint is passed, so element 0 is this sandbox's answer, or null when
            // it cannot place the path.
            IRelativeLocation fullName = (IRelativeLocation) sandbox.getPathRelativeToShares(workspace, component, Collections.singletonList(remoteConflict
                .getAncestorPathHint()), progress.newChild(9)).get(0);
            if (fullName != null) {
                // The lookup uses the remote item's resource type, and a hit counts only when
                // exists() returns true for it.
                IShareable shareable = sandbox.findShareable(fullName, ResourceType.getResourceType(conflict.getItem()));
                if (shareable.exists(progress.newChild(1))) {
                    // Found the evil twin
                    return shareable;
                }
            }
        }

        return null;
    }

    /**
     * Returns a local resource that sits at the conflict's path but is not the conflicted item
     * itself. If the item is already found in a sandbox there is no evil twin and null is
     * returned; otherwise the path search of internalFindEvilTwin decides. Errors are logged and
     * give null.
     */
    public static IShareable findEvilTwin(IConflictItem conflict, IProgressMonitor monitor) {
        try {
            SubMonitor progress = SubMonitor.convert(monitor, 100);

            IComponentSyncContext context = conflict.getOutgoingActivitySource().getModel();
            IShareable shareable = ComponentSyncUtil.findShareable(context.getOutgoingTeamPlace().getResolvedWorkspace(), context.getComponent(), conflict
                .getItem(), progress.newChild(50));
            if (shareable != null) {
                // We already have one.
                return null;
            }

            return internalFindEvilTwin(conflict, progress.newChild(50));
        } catch (FileSystemException e) {
            StatusUtil.log(conflict, e);
            return null;
        } finally {
            monitor.done();
        }
    }

    /**
     * Maps an ancestor path hint to a location relative to the shares of the first registered
     * sandbox that can place it. It uses one progress unit per sandbox and returns null when no
     * sandbox can place the path.
     */
    public static IRelativeLocation findRelativePath(IContextHandle contextHandle, IComponentHandle component, List<INameItemPair> item, IProgressMonitor monitor)
        throws FileSystemException {
        ISharingManager sm = FileSystemCore.getSharingManager();
        Collection<ISandbox> sandboxes = sm.getRegisteredSandboxes();

        SubMonitor progress = SubMonitor.convert(monitor, sandboxes.size());

        for (ISandbox sandbox : sandboxes) {
            IRelativeLocation relativePath = (IRelativeLocation) sandbox.getPathRelativeToShares(contextHandle, component, Collections.singletonList(item),
                progress.newChild(1)).get(0);

            if (relativePath != null) {
                return relativePath;
            }

        }
        return null;
    }

    /**
     * Checks whether the remote content of a local change can be reached. Five conditions must all
     * hold: the change has a shareable; that shareable is a file or symbolic link; the target is a
     * file or symlink item; the shareable belongs to a share with a sharing descriptor; and that
     * descriptor's repository id maps to a known team repository.
     */
    public static boolean isRemoteContentAccessible(ILocalChange change) {
        IShareable shareable = change.getShareable();
        if (shareable == null) {
            return false;
        }

        // REVIEW: use the item handle only
        {

            ResourceType type;
            try {
                // A FileSystemException is handed to TempHelper.throwEx and the result is thrown,
                // as in getContext(IShareable).
                type = shareable.getResourceType(TempHelper.MONITOR);
            } catch (FileSystemException e) {
                throw TempHelper.throwEx(e);
            }
            if (type == null) {
                return false;
            }
            if (type == ResourceType.FILE || type == ResourceType.SYMBOLIC_LINK) {
                // OK
            } else {
                // No content for a folder; we won't get here for a link
                return false;
            }
            // Both the local shareable and the remote target must carry content, so a local file
            // whose target is a folder handle fails here even though the local type passed.
            IVersionableHandle target = change.getTarget();
            if (!(target instanceof IFileItemHandle || target instanceof ISymbolicLinkHandle)) {
                // Does not have a content
                return false;
            }
        }

        IShare share;
        try {
            share = shareable.getShare(TempHelper.MONITOR);
        } catch (FileSystemException e) {
            throw TempHelper.throwEx(e);
        }
        if (share == null) {
            return false;
        }
        ISharingDescriptor descriptor = share.getSharingDescriptor();
        if (descriptor == null) {
            return false;
        }
        // Only the repository lookup is required; whether that repository is logged in is not
        // checked.
        ITeamRepository repo = RepositoryUtils.getTeamRepositoryById(descriptor.getRepositoryId());
        if (repo == null) {
            return false;
        }

        return true;
    }

    /**
     * Removes duplicate component contexts that share the same outgoing workspace and component,
     * keeping the first in selection order. The key joins the two UUID strings, the workspace's
     * first. Component contexts without an outgoing team place are dropped, and any other element
     * passes through in place.
     */
    public static List filterComponentContextTwins(Collection selection) {
        List result = new ArrayList();
        HashSet filter = new HashSet();
        for (Object elt : selection) {
            if (elt instanceof IComponentSyncContext) {
                IComponentSyncContext context = (IComponentSyncContext) elt;
                IWorkspaceConnection wc = context.getOutgoingTeamPlace();
                if (wc != null) {
                    String key = wc.getResolvedWorkspace().getItemId().getUuidValue() + context.getComponent().getItemId().getUuidValue();
                    if (filter.contains(key)) {
                        continue;
                    }
                    filter.add(key);
                    result.add(elt);
                }
            } else {
                result.add(elt);
            }
        }
        return result;
    }

    /**
     * Detects twin contexts: two contexts for the same component that share the identical outgoing
     * connection but differ in their remote incoming or remote outgoing connection. The map keeps
     * the last context seen for each component id, so each context is compared only with the
     * previous one for its component. Non-context elements are ignored, and disconnected contexts
     * are skipped when asked.
     */
    public static boolean hasComponentContextTwins(Collection selection, boolean excludeDisconnected) {
        Map<UUID, IComponentSyncContext> syncContexts = new HashMap<UUID, IComponentSyncContext>();
        for (Object elt : selection) {
            if (elt instanceof IComponentSyncContext) {
                IComponentSyncContext context1 = (IComponentSyncContext) elt;
                if (excludeDisconnected && isDisconnected(context1)) {
                    continue;
                }
                IComponentSyncContext context2 = syncContexts.get(context1.getComponent().getItemId());
                boolean match = context2 != null;
                if (match) {
                    // The outgoing connections are compared by identity, so both contexts must
                    // hold the same instance; the remote connections are compared with equals.
                    if (context1.getOutgoingConnection() == context2.getOutgoingConnection()) {
                        if (!context1.getRemoteIncomingConnection().equals(context2.getRemoteIncomingConnection())
                            || !context1.getRemoteOutgoingConnection().equals(context2.getRemoteOutgoingConnection())) {
                            return true;
                        }
                    }
                }
                syncContexts.put(context1.getComponent().getItemId(), context1);
            }
        }
        return false;
    }

    /**
     * Twin check that also counts disconnected contexts.
     */
    public static boolean hasComponentContextTwins(Collection selection) {
        return hasComponentContextTwins(selection, false);
    }

    /**
     * Collects the parts of a selection that belong to one component context. An element whose
     * getContext result is this context is added itself. A workspace context that contains the
     * context adds the context object instead of itself. An empty selection returns the immutable
     * Collections.EMPTY_SET.
     */
    public static Set filter(Collection selection, IComponentSyncContext context) {
        if (selection.isEmpty()) {
            return Collections.EMPTY_SET;
        }
        Set result = new HashSet();
        for (Iterator iter = selection.iterator(); iter.hasNext();) {
            Object element = iter.next();
            if (hasContext(element, context)) {
                result.add(context);
                continue;
            }
            IComponentSyncContext c = getContext(element);
            if (c == context) {
                result.add(element);
                continue;
            }
        }
        return result;
    }

    /**
     * True when the element is a workspace sync context that lists this exact component context
     * instance among its component contexts.
     */
    static boolean hasContext(Object element, IComponentSyncContext context) {
        if (element instanceof IWorkspaceSyncContext) {
            IComponentSyncContext[] sc = ((IWorkspaceSyncContext) element).getComponentSyncContexts();
            for (int i = 0; i < sc.length; i++) {
                if (sc[i] == context) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps the elements whose owning component context belongs to the given workspace context,
     * compared by identity. An empty selection gives the immutable empty set.
     */
    public static Set filter(Collection selection, IWorkspaceSyncContext context) {
        if (selection.isEmpty()) {
            return Collections.EMPTY_SET;
        }
        Set result = new HashSet();
        for (Iterator iter = selection.iterator(); iter.hasNext();) {
            Object element = iter.next();

            IComponentSyncContext c = getContext(element);
            if (c != null && c.getWorkspaceSyncContext() == context) {
                result.add(element);
                continue;
            }
        }
        return result;
    }

    /**
     * Sorts a selection into one set per requested type, expanding container nodes into the
     * members of that type they hold. Types are tried in the order given; most branches add and
     * break, so an element lands in the first bucket that claims it, and Object.class placed last
     * collects the rest. Example: types {IOutgoingRemoteActivity, Object} with an outgoing
     * activity source and a local change yield {the source's activities, baseline-group ones
     * included} and {the local change}.
     */
    public static Set[] filter(Collection selection, Class[] types) {
        Set[] result = new Set[types.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = new HashSet();
        }
        for (Iterator iSelection = selection.iterator(); iSelection.hasNext();) {
            Object element = iSelection.next();
            for (int i = 0; i < types.length; i++) {
                // A workspace context is kept as is only when the caller asked for
                // IWorkspaceSyncContext in this slot.
                if (types[i] == IWorkspaceSyncContext.class && element instanceof IWorkspaceSyncContext) {
                    result[i].add(element);
                    break;
                }
                // Otherwise a workspace context is expanded into its component contexts, which are
                // filtered recursively against this one type. The results go into this bucket only
                // when every component context was claimed; if not, the next type is tried.
                // Example: a workspace with two component contexts, asked for
                // IOutgoingRemoteActivity, contributes the outgoing activities of both.
                if (element instanceof IWorkspaceSyncContext) {
                    IWorkspaceSyncContext workspaceContext = (IWorkspaceSyncContext) element;
                    IComponentSyncContext[] contexts = workspaceContext.getComponentSyncContexts();
                    Set[] tmp = filter(Arrays.asList(contexts), new Class[] {types[i], Object.class});
                    if (tmp[1].isEmpty()) {
                        result[i].addAll(tmp[0]);
                        break;
                    }
                }
                // Component contexts are requested either directly or by lifting an activity
                // source to the context that owns it.
                if (types[i] == IComponentSyncContext.class) {
                    if (element instanceof IComponentSyncContext) {
                        result[i].add(element);
                        break;
                    }

                    if (element instanceof IActivitySource) {
                        result[i].add(((IActivitySource) element).getModel());
                        break;
                    }
                }
                if (types[i] == IOutgoingActivitySource.class) {
                    if (element instanceof IOutgoingActivitySource) {
                        result[i].add(element);
                        break;
                    }
                    if (element instanceof IComponentSyncContext) {
                        IComponentSyncContext context = (IComponentSyncContext) element;
                        result[i].add(context.getOutgoingActivitySource());
                        break;
                    }
                }
                if (types[i] == IIncomingActivitySource.class) {
                    if (element instanceof IIncomingActivitySource) {
                        result[i].add(element);
                        break;
                    }
                    if (element instanceof IComponentSyncContext) {
                        IComponentSyncContext context = (IComponentSyncContext) element;
                        result[i].add(context.getIncomingActivitySource());
                        break;
                    }
                }
                if (types[i] == IActivitySource.class) {
                    if (element instanceof IActivitySource) {
                        result[i].add(element);
                        break;
                    }
                    if (element instanceof IComponentSyncContext) {
                        IComponentSyncContext context = (IComponentSyncContext) element;
                        result[i].addAll(context.getActivitySources());
                        break;
                    }
                }
                if (types[i] == IOutgoingRemoteActivity.class) {
                    if (element instanceof IOutgoingRemoteActivity) {
                        result[i].add(element);
                        break;
                    }
                    // An outgoing source contributes its loose activities plus those inside its
                    // baseline groups, through getActivities. A component context, below,
                    // contributes only its source's loose activities.
                    if (element instanceof IOutgoingActivitySource) {
                        IActivitySource source = (IActivitySource) element;
                        result[i].addAll(getActivities(source));
                        break;
                    }
                    if (element instanceof IComponentSyncContext) {
                        IComponentSyncContext context = (IComponentSyncContext) element;
                        result[i].addAll(context.getOutgoingActivitySource().getActivities());
                        break;
                    }
                }
                if (types[i] == IIncomingRemoteActivity.class) {
                    if (element instanceof IIncomingRemoteActivity) {
                        result[i].add(element);
                        break;
                    }
                    if (element instanceof IIncomingActivitySource) {
                        IActivitySource source = (IActivitySource) element;
                        result[i].addAll(getActivities(source));
                        break;
                    }
                    if (element instanceof IComponentSyncContext) {
                        IComponentSyncContext context = (IComponentSyncContext) element;
                        result[i].addAll(context.getIncomingActivitySource().getActivities());
                        break;
                    }
                }
                // Suspended sources are expanded with their own getActivities(), not with
                // getActivities(IActivitySource), so their baseline groups are not consulted.
                if (types[i] == ISuspendedRemoteActivity.class) {
                    if (element instanceof ISuspendedRemoteActivity) {
                        result[i].add(element);
                        break;
                    }
                    if (element instanceof ISuspendedActivitySource) {
                        ISuspendedActivitySource source = (ISuspendedActivitySource) element;
                        result[i].addAll(source.getActivities());
                        break;
                    }
                    if (element instanceof IComponentSyncContext) {
                        IComponentSyncContext context = (IComponentSyncContext) element;
                        result[i].addAll(context.getSuspendedActivitySource().getActivities());
                        break;
                    }
                }
                // The generic activity type accepts any activity and any activity source.
                // Component contexts are not expanded for it and go on to the later types.
                if (types[i] == IRemoteActivity.class) {
                    if (element instanceof IRemoteActivity) {
                        result[i].add(element);
                        break;
                    }
                    if (element instanceof IActivitySource) {
                        IActivitySource source = (IActivitySource) element;
                        result[i].addAll(getActivities(source));
                        break;
                    }
                }
                // Change summaries are gathered from an activity, from an activity folder, or from
                // every activity of a source, baseline-group activities included.
                if (types[i] == IOutgoingRemoteChangeSummary.class) {
                    if (element instanceof IOutgoingRemoteChangeSummary) {
                        result[i].add(element);
                        break;
                    }
                    if (element instanceof IOutgoingRemoteActivity) {
                        IOutgoingRemoteActivity activity = (IOutgoingRemoteActivity) element;
                        result[i].addAll(activity.getChanges());
                        break;
                    }
                    if (element instanceof IOutgoingActivityFolder) {
                        IOutgoingActivityFolder folder = (IOutgoingActivityFolder) element;
                        result[i].addAll(folder.getChanges());
                        break;
                    }
                    if (element instanceof IOutgoingActivitySource) {
                        IOutgoingActivitySource source = (IOutgoingActivitySource) element;
                        Collection<IRemoteActivity> activities = getActivities(source);
                        for (IRemoteActivity activity : activities) {
                            result[i].addAll(activity.getChanges());
                        }
                        break;
                    }
                }
                if (types[i] == IIncomingRemoteChangeSummary.class) {
                    if (element instanceof IIncomingRemoteChangeSummary) {
                        result[i].add(element);
                        break;
                    }
                    if (element instanceof IIncomingRemoteActivity) {
                        IIncomingRemoteActivity activity = (IIncomingRemoteActivity) element;
                        result[i].addAll(activity.getChanges());
                        break;
                    }
                    if (element instanceof IIncomingActivityFolder) {
                        IIncomingActivityFolder folder = (IIncomingActivityFolder) element;
                        result[i].addAll(folder.getChanges());
                        break;
                    }
                    if (element instanceof IIncomingActivitySource) {
                        IIncomingActivitySource source = (IIncomingActivitySource) element;
                        Collection<IRemoteActivity> activities = getActivities(source);
                        for (IRemoteActivity activity : activities) {
                            result[i].addAll(activity.getChanges());
                        }
                        break;
                    }
                }
                if (types[i] == ISuspendedRemoteChangeSummary.class) {
                    if (element instanceof ISuspendedRemoteChangeSummary) {
                        result[i].add(element);
                        break;
                    }
                    if (element instanceof ISuspendedRemoteActivity) {
                        ISuspendedRemoteActivity activity = (ISuspendedRemoteActivity) element;
                        result[i].addAll(activity.getChanges());
                        break;
                    }
                    if (element instanceof ISuspendedActivityFolder) {
                        ISuspendedActivityFolder folder = (ISuspendedActivityFolder) element;
                        result[i].addAll(folder.getChanges());
                        break;
                    }
                    if (element instanceof ISuspendedActivitySource) {
                        ISuspendedActivitySource source = (ISuspendedActivitySource) element;
                        List activities = source.getActivities();
                        for (Iterator iActivities = activities.iterator(); iActivities.hasNext();) {
                            IRemoteActivity activity = (IRemoteActivity) iActivities.next();
                            result[i].addAll(activity.getChanges());
                        }
                        break;
                    }
                }
                if (types[i] == IRemoteChangeSummary.class) {
                    if (element instanceof IRemoteChangeSummary) {
                        result[i].add(element);
                        break;
                    }
                    if (element instanceof IRemoteActivity) {
                        IRemoteActivity activity = (IRemoteActivity) element;
                        result[i].addAll(activity.getChanges());
                        break;
                    }
                    if (element instanceof IActivityFolder) {
                        IActivityFolder folder = (IActivityFolder) element;
                        result[i].addAll(folder.getChanges());
                        break;
                    }
                    if (element instanceof IActivitySource) {
                        IActivitySource source = (IActivitySource) element;
                        Collection<IRemoteActivity> activities = getActivities(source);
                        for (IRemoteActivity activity : activities) {
                            result[i].addAll(activity.getChanges());
                        }
                        break;
                    }
                }
                // Work items come from a single activity or from every activity of a source.
                if (types[i] == IFileSystemWorkItem.class) {
                    if (element instanceof IFileSystemWorkItem) {
                        result[i].add(element);
                        break;
                    }
                    if (element instanceof IRemoteActivity) {
                        result[i].addAll(((IRemoteActivity) element).getWorkItems());
                        break;
                    }
                    if (element instanceof IActivitySource) {
                        IActivitySource source = (IActivitySource) element;
                        Collection<IRemoteActivity> activities = getActivities(source);
                        for (IRemoteActivity activity : activities) {
                            result[i].addAll(activity.getWorkItems());
                        }
                        break;
                    }
                }
                // Each activity contributes both its source change set and its original source
                // change set. Either may be null, and a null is then stored in the set too.
                if (types[i] == ISourceChangeSet.class) {
                    if (element instanceof ISourceChangeSet) {
                        result[i].add(element);
                        break;
                    }
                    if (element instanceof IRemoteActivity) {
                        result[i].add(((IRemoteActivity) element).getSourceChangeSet());
                        result[i].add(((IRemoteActivity) element).getOriginalSourceChangeSet());
                        break;
                    }
                    if (element instanceof IActivitySource) {
                        IActivitySource source = (IActivitySource) element;
                        Collection<IRemoteActivity> activities = getActivities(source);
                        for (IRemoteActivity activity : activities) {
                            result[i].add(activity.getSourceChangeSet());
                            result[i].add(activity.getOriginalSourceChangeSet());
                        }
                        break;
                    }
                }
                // Local changes are drawn from a local folder (only that folder's changes), a
                // whole local change source, an unresolved folder, or an unresolved source, which
                // uses the local change source of its owning context.
                if (types[i] == ILocalChange.class) {
                    if (element instanceof ILocalChange) {
                        result[i].add(element);
                        break;
                    }
                    if (element instanceof ILocalFolder) {
                        ILocalFolder folder = (ILocalFolder) element;
                        result[i].addAll(folder.getLocalChangeSource().getLocalChanges(folder));
                        break;
                    }
                    if (element instanceof ILocalChangeSource) {
                        ILocalChangeSource source = (ILocalChangeSource) element;
                        result[i].addAll(source.getLocalChanges());
                        break;
                    }
                    if (element instanceof IUnresolvedFolder) {
                        IUnresolvedFolder folder = (IUnresolvedFolder) element;
                        result[i].addAll(folder.getLocalChanges());
                        break;
                    }
                    if (element instanceof IUnresolvedSource) {
                        IUnresolvedSource source = (IUnresolvedSource) element;
                        result[i].addAll(source.getModel().getLocalChangeSource().getLocalChanges());
                        break;
                    }
                }
                // Conflict items come from an unresolved source (its context's outgoing conflicts
                // plus those of each of its folders), from an unresolved folder, or from a local
                // change source, which contributes its context's outgoing conflict items.
                if (types[i] == IConflictItem.class) {
                    if (element instanceof IConflictItem) {
                        result[i].add(element);
                        break;
                    }
                    if (element instanceof IUnresolvedSource) {
                        IUnresolvedSource source = (IUnresolvedSource) element;
                        result[i].addAll(source.getModel().getOutgoingActivitySource().getConflictItems());
                        for (IUnresolvedFolder folder : source.getFolders()) {
                            result[i].addAll(folder.getConflictItems());
                        }
                    }
                    if (element instanceof IUnresolvedFolder) {
                        IUnresolvedFolder folder = (IUnresolvedFolder) element;
                        result[i].addAll(folder.getConflictItems());
                    }
                    if (element instanceof ILocalChangeSource) {
                        ILocalChangeSource source = (ILocalChangeSource) element;
                        IComponentSyncContext context = source.getModel();
                        result[i].addAll(context.getOutgoingActivitySource().getConflictItems());
                    }
                }
                // Local conflict items are gathered folder by folder from an unresolved source, an
                // unresolved folder, or a component context's unresolved source.
                if (types[i] == ILocalConflictItem.class) {
                    if (element instanceof ILocalConflictItem) {
                        result[i].add(element);
                        break;
                    }
                    if (element instanceof IUnresolvedSource) {
                        IUnresolvedSource unresolved = (IUnresolvedSource) element;
                        for (IUnresolvedFolder folder : unresolved.getFolders()) {
                            result[i].addAll(folder.getLocalConflictItems());
                        }
                    }
                    if (element instanceof IUnresolvedFolder) {
                        IUnresolvedFolder folder = (IUnresolvedFolder) element;
                        result[i].addAll(folder.getLocalConflictItems());
                    }
                    if (element instanceof IComponentSyncContext) {
                        IComponentSyncContext context = (IComponentSyncContext) element;
                        for (IUnresolvedFolder folder : context.getUnresolvedSource().getFolders()) {
                            result[i].addAll(folder.getLocalConflictItems());
                        }
                    }
                }
                // Baseline groups are requested per direction: the incoming type reads incoming
                // sources and a context's incoming source, and the outgoing type reads the
                // outgoing ones. The generic type below takes both directions from a context.
                if (types[i] == IIncomingBaselineGroup.class) {
                    if (element instanceof IIncomingBaselineGroup) {
                        result[i].add(element);
                        break;
                    }
                    if (element instanceof IIncomingActivitySource) {
                        IActivitySource source = (IActivitySource) element;
                        result[i].addAll(source.getBaselines());
                        break;
                    }
                    if (element instanceof IComponentSyncContext) {
                        IComponentSyncContext context = (IComponentSyncContext) element;
                        result[i].addAll(context.getIncomingActivitySource().getBaselines());
                        break;
                    }
                }
                if (types[i] == IOutgoingBaselineGroup.class) {
                    if (element instanceof IOutgoingBaselineGroup) {
                        result[i].add(element);
                        break;
                    }
                    if (element instanceof IOutgoingActivitySource) {
                        IActivitySource source = (IActivitySource) element;
                        result[i].addAll(source.getBaselines());
                        break;
                    }
                    if (element instanceof IComponentSyncContext) {
                        IComponentSyncContext context = (IComponentSyncContext) element;
                        result[i].addAll(context.getOutgoingActivitySource().getBaselines());
                        break;
                    }
                }
                if (types[i] == IBaselineGroup.class) {
                    if (element instanceof IBaselineGroup) {
                        result[i].add(element);
                        break;
                    }
                    if (element instanceof IActivitySource) {
                        IActivitySource source = (IActivitySource) element;
                        result[i].addAll(source.getBaselines());
                        break;
                    }
                    if (element instanceof IComponentSyncContext) {
                        IComponentSyncContext context = (IComponentSyncContext) element;
                        result[i].addAll(context.getIncomingActivitySource().getBaselines());
                        result[i].addAll(context.getOutgoingActivitySource().getBaselines());
                        break;
                    }
                }
                // Object.class claims every element that reaches it, so it belongs last in the
                // types array or later types are never tried.
                if (types[i] == Object.class) {
                    result[i].add(element);
                    break;
                }
                // Fallback for any other requested type: a plain instanceof test with no
                // expansion.
                if (types[i].isInstance(element)) {
                    result[i].add(element);
                    break;
                }
            }
        }
        return result;
    }

    //
    // Type => ITeamRepository methods
    //
    public static Set<ITeamRepository> getTeamRepositories(Collection selection) {
        // Repositories behind a selection, found with getTeamRepository for each element. Elements
        // with no known repository are skipped, and elements from one repository collapse into a
        // single entry.
        Set<ITeamRepository> result = new HashSet<ITeamRepository>();
        for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
            Object element = iterator.next();
            ITeamRepository repo = getTeamRepository(element);
            if (repo != null) {
                result.add(repo);
            }
        }
        return result;
    }

    /**
     * Repository for one element. An item handle uses its origin when that is a repository. A
     * local change uses the local repository of the context found by component and connection.
     * Anything else uses the repository of its workspace context. Returns null when none applies.
     */
    public static ITeamRepository getTeamRepository(Object element) {
        if (element instanceof IItemHandle) {
            Object origin = ((IItemHandle) element).getOrigin();
            return (origin instanceof ITeamRepository) ? (ITeamRepository) origin : null;
        }
        if (element instanceof ILocalChange) {
            IComponentSyncContext context = getContext(FileSystemResourcesPlugin.getComponentSyncModel(), (ILocalChange) element);
            return (context != null) ? context.localTeamRepository() : null;
        }
        IWorkspaceSyncContext wsc = getWorkspaceContext(element);
        return (wsc != null) ? wsc.teamRepository() : null;
    }

    /**
     * Distinct workspace contexts reached from the selection; elements that reach none are
     * skipped.
     */
    public static Set<IWorkspaceSyncContext> getWorkspaceContexts(Collection selection) {
        Set result = new HashSet();
        for (Iterator iSelection = selection.iterator(); iSelection.hasNext();) {
            Object element = iSelection.next();
            IWorkspaceSyncContext context = getWorkspaceContext(element);
            if (context != null) {
                result.add(context);
            }
        }

        return result;
    }

    /**
     * A workspace context maps to itself; any other element goes through its component context.
     */
    public static IWorkspaceSyncContext getWorkspaceContext(Object element) {
        if (element instanceof IWorkspaceSyncContext) {
            return (IWorkspaceSyncContext) element;
        }
        IComponentSyncContext context = getContext(element);
        return (context != null) ? context.getWorkspaceSyncContext() : null;
    }

    /**
     * Component contexts of a selection. A workspace context contributes all of its component
     * contexts, and any other element the single context getContext finds. Unmapped elements, null
     * among them, are skipped, and the set removes repeats.
     */
    public static Set<IComponentSyncContext> getContexts(Collection selection) {
        Set result = new HashSet();
        for (Iterator iSelection = selection.iterator(); iSelection.hasNext();) {
            Object element = iSelection.next();
            if (element instanceof IWorkspaceSyncContext) {
                IComponentSyncContext[] contexts = ((IWorkspaceSyncContext) element).getComponentSyncContexts();
                result.addAll(Arrays.asList(contexts));
            } else {
                IComponentSyncContext context = getContext(element);
                if (context != null) {
                    result.add(context);
                }
            }
        }
        return result;
    }

    /**
     * Walks a model node up to the component context that owns it, going through the node's
     * activity and activity source where it hangs under one. Checks run in order, and the first
     * matching type decides. An element of none of these types, null included, gives null.
     */
    public static IComponentSyncContext getContext(Object element) {
        if (element instanceof IComponentSyncContext) {
            return (IComponentSyncContext) element;
        }

        if (element instanceof IActivitySource) {
            return ((IActivitySource) element).getModel();
        }
        if (element instanceof IUnresolvedSource) {
            return ((IUnresolvedSource) element).getModel();
        }
        if (element instanceof ILocalChangeSource) {
            return ((ILocalChangeSource) element).getModel();
        }
        if (element instanceof IRemoteActivity) {
            return ((IRemoteActivity) element).getActivitySource().getModel();
        }
        if (element instanceof IRemoteChangeSummary) {
            return ((IRemoteChangeSummary) element).getActivity().getActivitySource().getModel();
        }
        if (element instanceof IFileSystemWorkItem) {
            return ((IFileSystemWorkItem) element).getActivity().getActivitySource().getModel();
        }
        if (element instanceof ISourceChangeSet) {
            return ((ISourceChangeSet) element).getRemoteActivity().getActivitySource().getModel();
        }
        if (element instanceof ISubcomponentChange) {
            return ((ISubcomponentChange) element).getRemoteActivity().getActivitySource().getModel();
        }
        if (element instanceof IActivityFolder) {
            return ((IActivityFolder) element).getModel();
        }
        if (element instanceof IAbstractConflictItem) {
            return ((IAbstractConflictItem) element).getComponentSyncContext();
        }
        if (element instanceof IUnresolvedFolder) {
            return ((IUnresolvedFolder) element).getModel();
        }
        if (element instanceof IBaselineGroup) {
            return ((IBaselineGroup) element).getActivitySource().getModel();
        }
        return null;
    }

    //
    // Computed values
    //
    public static boolean hasMergeStates(IChange change) {
        // True when the change carries at least one merge state; a null change gives false.
        if (change != null) { // TODO: check for rename/move as well
            if (!change.mergeStates().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Folders keep their own merge count, so no walk over changes is needed.
     */
    public static int countItemsMerged(IActivityFolder folder) {
        return folder.getMergeCount();
    }

    /**
     * Counts the changes in the activity's change set that have merge states. An activity with no
     * change set counts 0. Example: a change set of five changes, two of them with merge states,
     * gives 2.
     */
    public static int countItemsMerged(IRemoteActivity activity) {
        int count = 0;
        IChangeSet changeSet = activity.getChangeSet();
        if (changeSet != null) {
            Collection changes = changeSet.changes();
            for (Iterator iterator = changes.iterator(); iterator.hasNext();) {
                IChange change = (IChange) iterator.next();
                if (hasMergeStates(change)) {
                    count++;
                }
            }
            return count;
        }
        return count;
    }

    /**
     * Sum over all activities; an empty collection gives 0.
     */
    public static int countItemsMerged(Collection<IRemoteActivity> activities) {
        int count = 0;
        for (Iterator iterator = activities.iterator(); iterator.hasNext();) {
            IRemoteActivity activity = (IRemoteActivity) iterator.next();
            count += countItemsMerged(activity);
        }
        return count;
    }

    /**
     * True when every element whose repository can be determined comes from the given repository,
     * compared by identity. Item handles use their origin; other elements use the local repository
     * of their component context. Elements with neither are accepted, so a selection of only such
     * elements is compatible.
     */
    public static boolean isCompatibleRepository(Object[] selection, ITeamRepository repository) {
        for (int i = 0; i < selection.length; i++) {
            Object element = selection[i];

            Object origin = null;
            if (element instanceof IItemHandle) {
                origin = ((IItemHandle) element).getOrigin();
            } else {
                IComponentSyncContext context = getContext(element);
                origin = (context != null) ? context.localTeamRepository() : null;
            }
            if (origin == null) {
                // don't know; accept it
            } else {
                if (origin == repository) {
                    continue;
                }
                return false;
            }
        }
        return true;
    }

    //
    // ChangeModel utilities
    //
    public static Collection unreachables(Collection roots, Collection elements) {
        // Returns the elements that hang under none of the given roots. An element is reachable
        // when a root is the element itself or one of its ancestors: its activity, its activity
        // source or its owning context. Elements of other types never match and always end up in
        // the result. Example: roots {context C} and elements {a change in an activity of C, a
        // local change} return {the local change}.
        Set set = new HashSet();
        for (Iterator iElements = elements.iterator(); iElements.hasNext();) {
            Object element = iElements.next();

            boolean reachable = false;
            for (Iterator iRoots = roots.iterator(); iRoots.hasNext();) {
                Object root = iRoots.next();
                if (element instanceof IRemoteChangeSummary) {
                    IRemoteChangeSummary change = (IRemoteChangeSummary) element;
                    if (change == root || change.getActivity() == root || change.getActivity().getActivitySource() == root
                        || change.getActivity().getActivitySource().getModel() == root) {
                        reachable = true;
                        break;
                    }
                }
                if (element instanceof IFileSystemWorkItem) {
                    IFileSystemWorkItem workItem = (IFileSystemWorkItem) element;
                    if (workItem == root || workItem.getActivity() == root || workItem.getActivity().getActivitySource() == root
                        || workItem.getActivity().getActivitySource().getModel() == root) {
                        reachable = true;
                        break;
                    }
                }
                if (element instanceof IRemoteActivity) {
                    IRemoteActivity activity = (IRemoteActivity) element;
                    if (activity == root || activity.getActivitySource() == root || activity.getActivitySource().getModel() == root) {
                        reachable = true;
                        break;
                    }
                }
                if (element instanceof IActivitySource) {
                    IActivitySource source = (IActivitySource) element;
                    if (source == root || source.getModel() == root) {
                        reachable = true;
                        break;
                    }
                }
            }
            if (reachable) {
                continue;
            }
            set.add(element);
        }
        return set;
    }

    /**
     * First folder of the change's activity that contains the change, or null.
     */
    public static IActivityFolder findFolder(IRemoteChangeSummary change) {
        IRemoteActivity activity = change.getActivity();
        List folders = activity.getFolders();
        for (Iterator iFolders = folders.iterator(); iFolders.hasNext();) {
            IActivityFolder folder = (IActivityFolder) iFolders.next();
            if (folder.contains(change)) {
                return folder;
            }
        }
        return null;
    }

    /**
     * Finds the local folder node that holds a local change, within the local change source of its
     * context; the context is found by component and connection. Returns null when there is no
     * such context or folder. Each folder is cast to LocalFolderNode, so the source must hold only
     * that implementation.
     */
    public static ILocalFolder findLocalFolder(ILocalChange localChange) {
        IComponentSyncContext context = getContext(FileSystemResourcesPlugin.getComponentSyncModel(), localChange);
        if (context == null) {
            return null;
        }
        ILocalChangeSource source = context.getLocalChangeSource();
        Collection folders = source.getFolders();
        for (Iterator iterator = folders.iterator(); iterator.hasNext();) {
            LocalFolderNode folder = (LocalFolderNode) iterator.next();
            if (folder.contains(localChange)) {
                return folder;
            }
        }
        return null;
    }

    /**
     * Same search among the unresolved folders of the context's unresolved source.
     * enableCheckinAndDeliver uses it to turn a local change into a node that getContext
     * understands.
     */
    public static IUnresolvedFolder findParent(ILocalChange localChange) {
        IComponentSyncContext context = getContext(FileSystemResourcesPlugin.getComponentSyncModel(), localChange);
        if (context == null) {
            return null;
        }
        IUnresolvedSource source = context.getUnresolvedSource();
        Collection folders = source.getFolders();
        for (Iterator iterator = folders.iterator(); iterator.hasNext();) {
            IUnresolvedFolder folder = (IUnresolvedFolder) iterator.next();
            if (folder.contains(localChange)) {
                return folder;
            }
        }
        return null;
    }

    /**
     * Unresolved folder that holds a conflict item, reached through the item's outgoing activity
     * source and its owning context; null when no folder contains it.
     */
    public static IUnresolvedFolder findParent(IConflictItem conflictItem) {
        IUnresolvedSource source = conflictItem.getOutgoingActivitySource().getModel().getUnresolvedSource();
        Collection folders = source.getFolders();
        for (Iterator iterator = folders.iterator(); iterator.hasNext();) {
            IUnresolvedFolder folder = (IUnresolvedFolder) iterator.next();
            if (folder.contains(conflictItem)) {
                return folder;
            }
        }
        return null;
    }

    /**
     * Keeps, in order and in a new list, the activities their own context reports as active.
     */
    public static List getActiveActivities(List activities) {
        List result = new ArrayList();
        for (Iterator iActivities = activities.iterator(); iActivities.hasNext();) {
            IRemoteActivity activity = (IRemoteActivity) iActivities.next();
            if (activity.getActivitySource().getModel().isActive(activity)) {
                result.add(activity);
            }
        }
        return result;
    }

    /**
     * Baseline groups of a source whose resolved flag equals isResolved, in source order.
     */
    public static Collection<IBaselineGroup> getBaselineGroups(IActivitySource source, boolean isResolved) {
        List<IBaselineGroup> result = new ArrayList<IBaselineGroup>();
        List<IBaselineGroup> list = source.getBaselines();
        for (IBaselineGroup bg : list) {
            if (bg.isResolved() == isResolved) {
                result.add(bg);
            }
        }
        return result;
    }

    /**
     * Loose activities of a source plus the activities inside its baseline groups. With no
     * baseline groups the source's own list is returned, not a copy, so callers must not modify
     * it. Otherwise a new list is built with the loose activities first.
     */
    public static Collection<IRemoteActivity> getActivities(IActivitySource source) {
        List<IBaselineGroup> baselines = source.getBaselines();
        if (baselines.isEmpty()) {
            return source.getActivities();
        }

        List<IRemoteActivity> activities = new ArrayList<IRemoteActivity>();
        activities.addAll(source.getActivities());
        for (IBaselineGroup bg : baselines) {
            activities.addAll(bg.getActivities());
        }
        return activities;
    }

    //
    // Model Settings
    //
    public static void setAutoSave(IComponentSyncModel model, boolean enable) {
        // Applies the auto check-in mode to the local change source of every context in the model.
        IComponentSyncContext[] contexts = model.getComponentSyncContexts();
        for (int i = 0; i < contexts.length; i++) {
            ILocalChangeSource source = contexts[i].getLocalChangeSource();
            source.setAutoCheckinMode(enable);
        }
    }

    /**
     * Auto-complete is switched on only for contexts of type 1; all others are switched off, even
     * when enable is true.
     */
    public static void setAutoComplete(IComponentSyncModel model, boolean enable) {
        IComponentSyncContext[] contexts = model.getComponentSyncContexts();
        for (int i = 0; i < contexts.length; i++) {
            ILocalChangeSource source = contexts[i].getLocalChangeSource();
            source.setAutoComplete(enable && contexts[i].isOfType(1));
        }
    }

    //
    // Global utilities
    //
    public static List getCheckInActivities(IComponentSyncModel model, Collection localChanges) {
        // Active outgoing activities that a check-in of the given local changes could target. All
        // elements must be local changes of one component, and the context is taken from the first
        // change. An empty collection, mixed components, or no matching context give the immutable
        // empty list.
        if (localChanges.isEmpty() || !sameComponent(localChanges)) {
            return Collections.EMPTY_LIST;
        }
        ILocalChange localChange = (ILocalChange) localChanges.iterator().next();
        IComponentSyncContext context = getContext(model, localChange);
        return (context != null) ? getActiveActivities(context.getOutgoingActivitySource().getActivities()) : Collections.EMPTY_LIST;
    }

    /**
     * Active outgoing activities of a context, minus the activities that own the given summaries,
     * offered as move targets. getActiveActivities builds a fresh list, so removing from it leaves
     * the source untouched. Every element of changes must be an outgoing remote change summary.
     */
    public static List getMoveToActivities(IComponentSyncContext context, Collection changes) {
        List activeActivities = getActiveActivities(context.getOutgoingActivitySource().getActivities());
        for (Iterator iChanges = changes.iterator(); iChanges.hasNext();) {
            IOutgoingRemoteChangeSummary summary = (IOutgoingRemoteChangeSummary) iChanges.next();
            activeActivities.remove(summary.getActivity());
        }
        return activeActivities;
    }

    /**
     * Finds the context of a local change: the component must match, and the change's connection
     * must be the resolved workspace or baseline of the context's outgoing connection. Unlike
     * getContext(IShareable), it does not require the context to be local.
     */
    public static IComponentSyncContext getContext(IComponentSyncModel model, ILocalChange localChange) {
        IComponentSyncContext[] contexts = model.getComponentSyncContexts();
        for (int i = 0; i < contexts.length; i++) {
            if (localChange.getComponent().sameItemId(contexts[i].getComponent())) {
                IContextHandle itemId = null;
                IConnection connection = contexts[i].getOutgoingConnection();
                if (connection instanceof IWorkspaceConnection) {
                    itemId = ((IWorkspaceConnection) connection).getResolvedWorkspace();
                }
                if (connection instanceof IBaselineConnection) {
                    itemId = ((IBaselineConnection) connection).getResolvedBaseline();
                }
                if (localChange.getConnection().sameItemId(itemId)) {
                    return contexts[i];
                }
            }
        }
        return null;
    }

    /**
     * True when every element is a local change and all have the same component as the first one.
     * An empty collection gives true; any other element type gives false.
     */
    public static boolean sameComponent(Collection localChanges) {
        IComponentHandle component = null;
        for (Iterator iLocalChanges = localChanges.iterator(); iLocalChanges.hasNext();) {
            Object element = iLocalChanges.next();
            if (!(element instanceof ILocalChange)) {
                return false;
            }
            ILocalChange localChange = (ILocalChange) element;
            IComponentHandle current = localChange.getComponent();
            if (component == null || component.sameItemId(current)) {
                component = current;
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * True when every element is a local change of the given component; empty input gives true.
     */
    public static boolean sameComponent(Collection localChanges, IComponentHandle component) {
        for (Iterator iLocalChanges = localChanges.iterator(); iLocalChanges.hasNext();) {
            Object element = iLocalChanges.next();
            if (!(element instanceof ILocalChange)) {
                return false;
            }
            ILocalChange localChange = (ILocalChange) element;
            IComponentHandle current = localChange.getComponent();
            if (component.sameItemId(current)) {
                component = current;
                continue;
            }
            return false;
        }
        return true;
    }

    //
    // Conversion utilities
    //
    public static Collection getComponentHandles(Collection changeSets) {
        // Distinct components of the change sets, keyed by item id so two handles for one
        // component collapse into one; the later handle is kept.
        Map components = new HashMap();
        for (Iterator iChangeSets = changeSets.iterator(); iChangeSets.hasNext();) {
            IChangeSet changeSet = (IChangeSet) iChangeSets.next();
            IComponentHandle handle = changeSet.getComponent();
            components.put(handle.getItemId(), handle);
        }
        return components.values();
    }

    /**
     * Change set handles for activities and source change sets, in input order; elements of other
     * kinds are skipped without notice.
     */
    public static List<IChangeSetHandle> getChangeSetHandles(Collection activities) {
        List<IChangeSetHandle> result = new ArrayList<IChangeSetHandle>(activities.size());
        for (Iterator iter = activities.iterator(); iter.hasNext();) {
            Object next = iter.next();
            if (next instanceof IRemoteActivity) {
                IRemoteActivity elt = (IRemoteActivity) next;
                result.add(elt.getChangeSetHandle());
            } else if (next instanceof ISourceChangeSet) {
                ISourceChangeSet elt = (ISourceChangeSet) next;
                result.add(elt.getChangeSet());
            } else {
                // TODO: put a log here
            }
        }
        return result;
    }

    /**
     * Groups the change set handles of activities by repository, using getTeamRepository2 so
     * incoming activities are filed under their incoming repository. Every element must be an
     * IRemoteActivity, and activities without a repository are dropped. Example: three activities,
     * two from repository A and one from B, give {A: [h1, h2], B: [h3]}.
     */
    public static Map<ITeamRepository, List<IChangeSetHandle>> getChangeSetHandles2(Collection activities) {
        Map<ITeamRepository, List<IChangeSetHandle>> map = new HashMap<ITeamRepository, List<IChangeSetHandle>>();
        for (Iterator iter = activities.iterator(); iter.hasNext();) {
            IRemoteActivity elt = (IRemoteActivity) iter.next();
            ITeamRepository repo = getTeamRepository2(elt);
            if (repo != null) {
                List<IChangeSetHandle> list = map.get(repo);
                if (list == null) {
                    list = new ArrayList<IChangeSetHandle>();
                    map.put(repo, list);
                }
                list.add(elt.getChangeSetHandle());
            }
        }
        return map;
    }

    /**
     * Work item handles in input order; every element must be an IFileSystemWorkItem.
     */
    public static List<IAuditableHandle> getWorkItemHandles(Collection workItems) {
        List result = new ArrayList(workItems.size());
        for (Iterator iter = workItems.iterator(); iter.hasNext();) {
            IFileSystemWorkItem elt = (IFileSystemWorkItem) iter.next();
            result.add(elt.getWorkItemHandle());
        }
        return result;
    }

    /**
     * Uses the shared component sync model of the plugin.
     */
    public static List<IRemoteActivity> getOutgoingActivitiesFor(List changeSets, IWorkspaceConnection source) {
        return getOutgoingActivitiesFor(FileSystemResourcesPlugin.getComponentSyncModel(), changeSets, source);
    }

    /**
     * Finds, in the workspace context of the given connection, the outgoing activities (loose or
     * inside baseline groups) whose change set matches one of the handles. The order follows
     * contexts, then activities. A connection the model does not know gives the immutable empty
     * list.
     */
    public static List<IRemoteActivity> getOutgoingActivitiesFor(IComponentSyncModel model, List changeSets, IWorkspaceConnection source) {
        IWorkspaceSyncContext workspaceContext = model.getWorkspaceSyncContext(source);
        if (workspaceContext == null) {
            return Collections.EMPTY_LIST;
        }

        List<IRemoteActivity> activities = new ArrayList<IRemoteActivity>();
        IComponentSyncContext[] contexts = workspaceContext.getComponentSyncContexts();
        for (int i = 0; i < contexts.length; i++) {
            IComponentSyncContext context = contexts[i];

            List<IRemoteActivity> outgoingActivities = new ArrayList<IRemoteActivity>();
            outgoingActivities.addAll(context.getOutgoingActivitySource().getActivities());

            // add activities from baseline groups
            List<IBaselineGroup> baselines = context.getOutgoingActivitySource().getBaselines();
            for (IBaselineGroup bg : baselines) {
                outgoingActivities.addAll(bg.getActivities());
            }

            for (IRemoteActivity activity : outgoingActivities) {
                IChangeSetHandle handle = activity.getChangeSetHandle();
                for (Iterator i2 = changeSets.iterator(); i2.hasNext();) {
                    IChangeSetHandle changeSet = (IChangeSetHandle) i2.next();
                    if (changeSet.sameItemId(handle)) {
                        activities.add(activity);
                    }
                }
            }
        }
        return activities;
    }

    /**
     * Looks for one workspace context whose outgoing activities cover all the given change sets
     * and returns the activities found there. The first workspace whose match count equals the
     * number of handles wins. Example: with two handles, where workspace A matches one and
     * workspace B matches both, B's two activities are returned. When no workspace covers them
     * all, an empty list comes back.
     */
    public static List<IRemoteActivity> getOutgoingActivitiesWithinOneWorkspace(IComponentSyncModel model, List changeSets) {

        IWorkspaceSyncContext[] wsContexts = model.getWorkspaceSyncContexts();
        for (IWorkspaceSyncContext workspaceContext : wsContexts) {
            List<IRemoteActivity> activities = new ArrayList<IRemoteActivity>();
            IComponentSyncContext[] componentContexts = workspaceContext.getComponentSyncContexts();
            for (int i = 0; i < componentContexts.length; i++) {
                IComponentSyncContext context = componentContexts[i];

                List<IRemoteActivity> outgoingActivities = new ArrayList<IRemoteActivity>();
                outgoingActivities.addAll(context.getOutgoingActivitySource().getActivities());

                // add activities from baseline groups
                List<IBaselineGroup> baselines = context.getOutgoingActivitySource().getBaselines();
                for (IBaselineGroup bg : baselines) {
                    outgoingActivities.addAll(bg.getActivities());
                }

                for (IRemoteActivity activity : outgoingActivities) {
                    IChangeSetHandle handle = activity.getChangeSetHandle();
                    for (Iterator i2 = changeSets.iterator(); i2.hasNext();) {
                        IChangeSetHandle changeSet = (IChangeSetHandle) i2.next();
                        if (changeSet.sameItemId(handle)) {
                            activities.add(activity);
                        }
                    }
                }
            }
            if (activities.size() == changeSets.size()) {
                return activities;
            }
        }
        return Collections.emptyList();
    }

    /**
     * Collects, across every context of the model, the activities related to any given change set:
     * outgoing, incoming and suspended loose activities, plus outgoing and incoming baseline-group
     * activities. An activity matches when its own change set, its source change set or its
     * original source change set equals a handle.
     */
    public static List<IRemoteActivity> getAllRelatedActivitiesFor(IComponentSyncModel model, List<IChangeSetHandle> changeSets) {
        List<IRemoteActivity> activities = new ArrayList<IRemoteActivity>();
        IComponentSyncContext[] contexts = model.getComponentSyncContexts();
        for (int i = 0; i < contexts.length; i++) {
            IComponentSyncContext context = contexts[i];

            List<IRemoteActivity> outgoingActivities = new ArrayList<IRemoteActivity>();
            outgoingActivities.addAll(context.getOutgoingActivitySource().getActivities());
            outgoingActivities.addAll(context.getIncomingActivitySource().getActivities());
            outgoingActivities.addAll(context.getSuspendedActivitySource().getActivities());

            // add activities from baseline groups
            List<IBaselineGroup> baselines = context.getOutgoingActivitySource().getBaselines();
            for (IBaselineGroup bg : baselines) {
                outgoingActivities.addAll(bg.getActivities());
            }
            baselines = context.getIncomingActivitySource().getBaselines();
            for (IBaselineGroup bg : baselines) {
                outgoingActivities.addAll(bg.getActivities());
            }

            for (IRemoteActivity activity : outgoingActivities) {
                IChangeSetHandle handle = activity.getChangeSetHandle();
                ISourceChangeSet sourceChangeSet = activity.getSourceChangeSet();
                ISourceChangeSet originalSourceChangeSet = activity.getOriginalSourceChangeSet();

                for (Iterator iterator = changeSets.iterator(); iterator.hasNext();) {
                    IChangeSetHandle changeSet = (IChangeSetHandle) iterator.next();
                    // match change set
                    if (changeSet.sameItemId(handle)) {
                        activities.add(activity);
                        break;
                    }

                    // match change set of change set
                    if (sourceChangeSet != null && changeSet.sameItemId(sourceChangeSet.getChangeSet())) {
                        activities.add(activity);
                        break;
                    }

                    // match change set of original change set
                    if (originalSourceChangeSet != null && changeSet.sameItemId(originalSourceChangeSet.getChangeSet())) {
                        activities.add(activity);
                        break;
                    }
                }
            }
        }
        return activities;
    }

    /**
     * Decides whether local changes in a context would be overridden by the given remote
     * activities. Without a local change source, or with no local changes, the answer is false. A
     * qualifying local folder change answers true before any activity is read. Then each remote
     * change is tested in turn, and the first that qualifies returns true.
     */
    public static boolean isLocalChangesOverride(IComponentSyncContext context, Collection<? extends IRemoteActivity> activities) {
        ILocalChangeSource localSource = context.getLocalChangeSource();
        if (localSource == null || localSource.size() == 0) {
            return false;
        }

        List<ILocalChange> localChanges = localSource.getLocalChanges();

        // REVISIT: assumes that if there is one local change (there is),
        // one remote change summary is pointing to that target
        for (Iterator iterator = localChanges.iterator(); iterator.hasNext();) {
            ILocalChange localChange = (ILocalChange) iterator.next();
            // a local folder change not of type 2 overrides
            if (localChange.getTarget() instanceof IFolderHandle && !localChange.isType(2)) {
                return true;
            }
        }

        // for matching compare pairs of change summaries
        for (Iterator activityIterator = activities.iterator(); activityIterator.hasNext();) {
            IRemoteActivity activity = (IRemoteActivity) activityIterator.next();
            List changes = activity.getChanges();
            for (Iterator iChanges = changes.iterator(); iChanges.hasNext();) {
                IRemoteChangeSummary change = (IRemoteChangeSummary) iChanges.next();
                IChangeSummary changeSummary = change.getChangeSummary();
                // a remote folder change not of type 1 overrides
                if (changeSummary.item() instanceof IFolderHandle && !changeSummary.isChangeType(1)) {
                    return true;
                }

                // if equivalent to a local change
                if (match(change, localChanges)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Baseline group of the activity's source that contains the activity, or null when it is a
     * loose activity.
     */
    public static IBaselineGroup getBaselineGroup(IRemoteActivity activity) {
        IActivitySource source = activity.getActivitySource();
        List baselines = source.getBaselines();
        for (Iterator iterator = baselines.iterator(); iterator.hasNext();) {
            IBaselineGroup bg = (IBaselineGroup) iterator.next();
            if (bg.getActivities().contains(activity)) {
                return bg;
            }
        }
        return null;
    }

    /**
     * A remote change matches a local change when the remote item has the local change's target
     * id. For local changes not of type 4, it also matches when the local resulting path, printed
     * as a string, equals the remote after-path. One matching local change is enough.
     */
    public static boolean match(IRemoteChangeSummary change, Collection localChanges) {
        for (Iterator iLocalChanges = localChanges.iterator(); iLocalChanges.hasNext();) {
            ILocalChange localChange = (ILocalChange) iLocalChanges.next();

            // first try target
            IChangeSummary changeSummary = change.getChangeSummary();
            if (changeSummary.item().sameItemId(localChange.getTarget())) {
                return true;
            }

            // secondly try the resulting path, except for local changes of type 4
            if (localChange.isType(4)) {
                continue;
            }
            if (localChange.getResultingPath().toString().equals(change.getAfterPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins path segments with a slash before each one. Example: {"a","b","c"} gives "/a/b/c", or
     * "/a/b" with ignoreLast. An empty array gives "" either way, since a length of -1 just skips
     * the loop.
     */
    public static String toString(String[] path, boolean ignoreLast) {
        StringBuffer buffer = new StringBuffer();
        int length = path.length;
        if (ignoreLast) {
            length--;
        }
        for (int i = 0; i < length; i++) {
            buffer.append('/').append(path[i]);
        }
        return buffer.toString();
    }

    //
    // Replace stream
    //
    public static boolean isReplaceIncoming(IComponentSyncContext context) {
        // True only when the context is of both type 2 and type 4 and its incoming change history
        // report lists the context's component among the incoming replaced components. Without a
        // report the answer is false.
        if (!context.isOfType(2) || !context.isOfType(4)) {
            return false;
        }
        IChangeHistorySyncReport report = context.getIncomingChangeHistorySyncReport();
        if (report != null) {
            IComponent component = context.getComponent();
            for (Iterator iterator = report.getIncomingReplacedComponents().iterator(); iterator.hasNext();) {
                IComponentHandle replaced = (IComponentHandle) iterator.next();
                if (component.sameItemId(replaced)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Outgoing counterpart: requires types 2 and 8 and reads the outgoing replaced components,
     * which it takes from the same incoming change history sync report.
     */
    public static boolean isReplaceOutgoing(IComponentSyncContext context) {
        if (!context.isOfType(2) || !context.isOfType(8)) {
            return false;
        }
        IChangeHistorySyncReport report = context.getIncomingChangeHistorySyncReport();
        if (report != null) {
            IComponent component = context.getComponent();
            for (Iterator iterator = report.getOutgoingReplacedComponents().iterator(); iterator.hasNext();) {
                IComponentHandle replaced = (IComponentHandle) iterator.next();
                if (component.sameItemId(replaced)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    //
    // Different version
    //
    public static ITeamRepository getTeamRepository2(Object element) {
        // Repository lookup used when grouping change sets. Elements of the incoming kinds listed
        // below use the repository of their activity source. Any other element uses the local
        // repository of its context. Elements with no component context give null.
        IComponentSyncContext context = getContext(element);
        if (context == null) {
            return null;
        }
        ITeamRepository repository = null;

        // FIXME: What if we add more Incoming wrapper... how shall we handle it?
        // We instance case the type of element and figure out the kind of Incoming
        // we are inspecting (source, folder, etc..)
        if (element instanceof IIncomingActivitySource) {
            repository = ((IActivitySource) element).getTeamRepository();
        } else if (element instanceof IIncomingRemoteActivity) {
            repository = ((IIncomingRemoteActivity) element).getActivitySource().getTeamRepository();
        } else if (element instanceof IIncomingActivityFolder) {
            repository = ((IIncomingActivityFolder) element).getActivity().getActivitySource().getTeamRepository();
        } else if (element instanceof IIncomingBaselineGroup) {
            repository = ((IIncomingBaselineGroup) element).getActivitySource().getTeamRepository();
        } else if (element instanceof IIncomingRemoteChangeSummary) {
            repository = ((IIncomingRemoteChangeSummary) element).getActivity().getActivitySource().getTeamRepository();
        } else if (element instanceof IIncomingWorkItem) {
            repository = ((IIncomingWorkItem) element).getActivity().getActivitySource().getTeamRepository();
        } else {
            repository = context.localTeamRepository();
        }
        return repository;
    }

    //
    // Baseline fixes
    //
    public static List<IActivityFolder> getAccessibleFolders(IRemoteActivity activity) {
        // Copies the activity's folder list and removes each folder that holds at least one change
        // of change type 32. Working on a copy leaves the activity's own list as it was. Example:
        // folder F1 with changes of types {1, 32} and folder F2 with {1} keep only F2.
        List<IActivityFolder> folders = new ArrayList<IActivityFolder>(activity.getFolders());
        for (Iterator<IActivityFolder> iterator = folders.iterator(); iterator.hasNext();) {
            IActivityFolder folder = iterator.next();
            List<IRemoteChangeSummary> changes = activity.getChanges(folder);
            for (Iterator iterator2 = changes.iterator(); iterator2.hasNext();) {
                IRemoteChangeSummary change = (IRemoteChangeSummary) iterator2.next();
                IChangeSummary changeSummary = change.getChangeSummary();
                if (changeSummary.isChangeType(32)) {
                    iterator.remove();
                    break;
                }
            }
        }
        return folders;
    }

    /**
     * Chooses a context handle in the given repository for the given components. Contexts are
     * scanned in model order, and for each matching component its local outgoing, remote incoming
     * and remote outgoing places are tried in that order. The first place in the repository that
     * is a stream is returned at once. Otherwise the first matching non-stream workspace is
     * returned, or null if nothing matched.
     */
    public static IContextHandle getDefaultChangeSummaryContext(ITeamRepository repo, List<IComponentHandle> components) {
        // FIXME: specify if we want workspace or context. OR return the one that has outgoing activities first.
        Set<UUID> interestingComponents = new HashSet<UUID>(components.size());
        for (IComponentHandle component : components) {
            interestingComponents.add(component.getItemId());
        }

        IComponentSyncModel model = FileSystemResourcesPlugin.getComponentSyncModel();
        IComponentSyncContext[] contexts = model.getComponentSyncContexts();
        IContextHandle workspace = null;
        for (int i = 0; i < contexts.length; i++) {
            IComponentSyncContext csc = contexts[i];
            IComponent component = csc.getComponent();
            if (component != null && interestingComponents.contains(component.getItemId())) {
                IWorkspaceConnection wcSource = contexts[i].getOutgoingTeamPlace();
                if (wcSource != null) {
                    // Repositories are compared by id rather than by object identity.
                    if (contexts[i].isLocal() && repo.getId().equals(wcSource.teamRepository().getId())) {
                        if (wcSource.isStream()) {
                            return (IContextHandle) wcSource.getResolvedWorkspace().getItemHandle();
                        }
                        if (workspace == null) {
                            workspace = (IContextHandle) wcSource.getResolvedWorkspace().getItemHandle();
                        }
                    }
                }
                IWorkspaceConnection wcTarget = contexts[i].getRemoteIncomingTeamPlace();
                if (wcTarget != null) {
                    if (contexts[i].isRemoteIncoming() && repo.getId().equals(wcTarget.teamRepository().getId())) {
                        if (wcTarget.isStream()) {
                            return (IContextHandle) wcTarget.getResolvedWorkspace().getItemHandle();
                        }
                        if (workspace == null) {
                            workspace = (IContextHandle) wcTarget.getResolvedWorkspace().getItemHandle();
                        }
                    }
                }
                wcTarget = contexts[i].getRemoteOutgoingTeamPlace();
                if (wcTarget != null) {
                    if (contexts[i].isRemoteOutgoing() && repo.getId().equals(wcTarget.teamRepository().getId())) {
                        if (wcTarget.isStream()) {
                            return (IContextHandle) wcTarget.getResolvedWorkspace().getItemHandle();
                        }
                        if (workspace == null) {
                            workspace = (IContextHandle) wcTarget.getResolvedWorkspace().getItemHandle();
                        }
                    }
                }
            }
        }
        return workspace;
    }

    /**
     * Compares the remote connection of a component context with that of its workspace context,
     * for the chosen direction, using ConnectionFacade equality.
     */
    private static boolean isComponentTargetSameAsWorkspaceTarget(IComponentSyncContext context, boolean incoming) {

        IWorkspaceSyncContext workspaceContext = context.getWorkspaceSyncContext();

        ConnectionFacade workspaceConnectionDesc = incoming ? workspaceContext.getRemoteIncomingConnectionDescriptor() : workspaceContext
            .getRemoteOutgoingConnectionDescriptor();

        ComponentSyncInfo info = context.getComponentSyncInfo();
        ConnectionFacade componentConnectionDesc = incoming ? info.getRemoteIncoming() : info.getRemoteOutgoing();

        return componentConnectionDesc.equals(workspaceConnectionDesc);

    }

    /**
     * Incoming-direction form of the target comparison.
     */
    public static boolean isComponentIncomingTargetSameAsWorksapceTarget(IComponentSyncContext context) {
        return isComponentTargetSameAsWorkspaceTarget(context, true);
    }

    /**
     * Outgoing-direction form of the target comparison.
     */
    public static boolean isComponentOutgoingTargetSameAsWorksapceTarget(IComponentSyncContext context) {
        return isComponentTargetSameAsWorkspaceTarget(context, false);
    }

    /**
     * True only when both the incoming and the outgoing targets equal the workspace's.
     */
    public static boolean isComponentTargetSameAsWorkspaceTarget(IComponentSyncContext context) {
        if (isComponentIncomingTargetSameAsWorksapceTarget(context) && isComponentOutgoingTargetSameAsWorksapceTarget(context)) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the current accept or deliver flow of the context's outgoing workspace covers
     * the component. A missing current flow, or a flow with no component scopes, counts as
     * covering every component; otherwise the component must be among the scopes.
     */
    private static boolean hasComponentFlow(IComponentSyncContext csc, boolean incoming) {

        IFlowTable flowTable = csc.getOutgoingTeamPlace().getFlowTable();

        IFlowEntry flowEntry = incoming ? flowTable.getCurrentAcceptFlow() : flowTable.getCurrentDeliverFlow();
        Collection<IComponentHandle> componentScopes = null;

        if (flowEntry != null) {
            componentScopes = flowTable.getComponentScopes(flowEntry.getFlowNode());
        }
        // Example: a deliver flow scoped to components A and B gives true for A and false for C,
        // while an unscoped flow gives true for all three.
        if (componentScopes == null || componentScopes.size() == 0) {
            return true;
        }

        for (Iterator iterator = componentScopes.iterator(); iterator.hasNext();) {
            IComponentHandle componentHandle = (IComponentHandle) iterator.next();
            if (csc.getComponent().sameItemId(componentHandle)) {
                return true;
            }
        }

        return false;

    }

    /**
     * Accept-flow form of the scope check.
     */
    public static boolean hasComponentIncomingFlow(IComponentSyncContext csc) {
        return hasComponentFlow(csc, true);

    }

    /**
     * Deliver-flow form of the scope check.
     */
    public static boolean hasComponentOutgoingFlow(IComponentSyncContext csc) {
        return hasComponentFlow(csc, false);
    }

    /**
     * True only when both the accept flow and the deliver flow cover the component.
     */
    public static boolean hasComponentFlow(IComponentSyncContext csc) {
        if (hasComponentIncomingFlow(csc) && hasComponentOutgoingFlow(csc)) {
            return true;
        }
        return false;
    }

    /**
     * Like getAccessibleFolders, but removes a folder only when every one of its changes has
     * change type 32. A folder with no changes gives 0 of 0, so it is removed too. Example: F1
     * with {32, 32} is removed and F2 with {32, 1} is kept.
     */
    public static List<IActivityFolder> removeFoldersWithAllInaccessibleFile(IRemoteActivity activity) {
        List<IActivityFolder> folders = new ArrayList<IActivityFolder>(activity.getFolders());
        for (Iterator<IActivityFolder> iterator = folders.iterator(); iterator.hasNext();) {
            IActivityFolder folder = iterator.next();
            List<IRemoteChangeSummary> changes = activity.getChanges(folder);
            int restricted = 0;
            for (Iterator iterator2 = changes.iterator(); iterator2.hasNext();) {
                IRemoteChangeSummary change = (IRemoteChangeSummary) iterator2.next();
                IChangeSummary changeSummary = change.getChangeSummary();
                if (changeSummary.isChangeType(32)) {
                    restricted++;
                }
            }
            if (restricted == changes.size()) {
                iterator.remove();
            }
        }
        return folders;
    }

}
