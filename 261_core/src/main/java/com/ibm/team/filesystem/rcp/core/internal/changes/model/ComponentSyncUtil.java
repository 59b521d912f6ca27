/*
 * Static helpers over the component sync model. They map UI selection elements (resources,
 * activities, change summaries, sources, folders, conflict and unresolved items, baseline groups)
 * back to their component or workspace sync contexts, decide whether the accept, deliver and
 * check-in actions are enabled, and run the accept, patch-accept, deliver and save-then-check-in
 * operations. Most lookups start from the plugin-wide model returned by
 * FileSystemResourcesPlugin.getComponentSyncModel(). They match a context by component item id
 * together with the workspace or baseline that its outgoing connection resolves to.
 * filter(Collection, Class[]) expands each selected element into the requested kind of content,
 * and the enablement checks pair it with an Object.class catch-all slot to reject mixed
 * selections. The class holds no state of its own; everything it reads or changes lives in the
 * model and its contexts.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.utils.IRunnableWithProgress;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.client.operations.AcceptDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.DeliverDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IAcceptOperation;
import com.ibm.team.filesystem.client.operations.IDeliverOperation;
import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.rcp.core.IEclipseFileSystemManager;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.LocalFolderNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ModelUtil;
import com.ibm.team.filesystem.rcp.core.operations.UnshareProjectsOperation;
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
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.lang.reflect.InvocationTargetException;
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

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Declares no fields; every method is static and works either on the objects passed in or on the
 * plugin's shared component sync model.
 */
public class ComponentSyncUtil {
    
    /**
     * Returns an array of sets. Index 0 holds every incoming or outgoing activity of the contexts
     * owning the given resources. Index 1 holds those activities with at least one change at or
     * below a selected resource path. Index 2 holds those activities that are in conflict or
     * unresolved. For outgoing only, index 3 holds the contexts that have local changes. Hash sets
     * collapse duplicates when several resources share a context or an activity.
     */
    public static Collection[] getRemoteActivities(Collection resources, boolean isIncoming) {
        Collection<IRemoteActivity> all = new HashSet<IRemoteActivity>();
        Collection<IRemoteActivity> in = new HashSet<IRemoteActivity>();
        Collection<IRemoteActivity> out = new HashSet<IRemoteActivity>();
        Collection<IComponentSyncContext> contextsWithChanges = new HashSet<IComponentSyncContext>();
        List <IPath> paths = new ArrayList <IPath>();
        Set<IComponentSyncContext> contexts = new HashSet<IComponentSyncContext>();
        
        // Elements that cannot be adapted to an IResource are skipped entirely. A resource whose
        // share has no matching context still adds its path, but it brings in no activities, so
        // that path can only match activities found through other resources.
        for (Iterator i = resources.iterator(); i.hasNext();) {
            Object obj = i.next();
            IResource resource = (IResource) Adapters.getAdapter(obj, IResource.class);
            if (resource != null) {
                paths.add(resource.getFullPath());
                IComponentSyncContext context = getContext(resource);
                if (context != null) {
                    contexts.add(context);
                }
            }
        }
        for (Iterator i = contexts.iterator(); i.hasNext();) {
            IComponentSyncContext context = (IComponentSyncContext) i.next();
            List<IRemoteActivity> activities; 
            if (isIncoming) {
                // Which source is read depends only on isIncoming, so one call never mixes
                // incoming and outgoing activities.
                activities = context.getIncomingActivitySource().getActivities();
            } else {
                activities = context.getOutgoingActivitySource().getActivities();
                // Contexts with pending local changes are gathered only on the outgoing side; they
                // become the fourth element of the returned array.
                if (!context.getLocalChangeSource().getLocalChanges().isEmpty()) {
                    contextsWithChanges.add(context);
                }
            }
            all.addAll(activities);
            
            for (Iterator j = activities.iterator(); j.hasNext();) {
                IRemoteActivity activity = (IRemoteActivity) j.next();
                // An activity lands in index 2 when its context reports a conflict or an
                // unresolved state for it, whether or not its paths match the selection.
                if (context.hasConflict(activity) || context.isUnresolved(activity)) {
                    out.add(activity);
                }
            }
        }
        
        for (Iterator i = all.iterator(); i.hasNext();) {
            IRemoteActivity activity = (IRemoteActivity) i.next();
            List changes = activity.getChanges();
            loop:
            for (Iterator j = changes.iterator(); j.hasNext();) {
                IRemoteChangeSummary change = (IRemoteChangeSummary) j.next();
                IPath path;
                // Incoming changes are matched by their path before the change and outgoing
                // changes by their path after it, so a move is located where it sits on the side
                // the user is looking at.
                if (isIncoming) {
                    path = new Path(change.getBeforePath());
                } else {
                    path = new Path(change.getAfterPath());
                }
                for (Iterator iter = paths.iterator(); iter.hasNext();) {
                    IPath target = (IPath) iter.next();
                    // Keeps only targets that are a prefix of the change path. For example, target
                    // /P/src has 2 segments, and /P/src/A.java shares its first 2 segments, so it
                    // matches; /P/srcX/A.java shares only 1, so it is skipped.
                    if (target.segmentCount() != path.matchingFirstSegments(target)) continue;
                    in.add(activity);
                    // Once one change of the activity matches, the activity is recorded and its
                    // remaining changes are not examined.
                    continue loop;
                }
                
            }
        }
        // Callers must index by direction: the incoming result has three elements and the outgoing
        // result has four.
        if (isIncoming) {
            return new Collection[] {all, in, out};
        } 
        return new Collection[] {all, in, out, contextsWithChanges};
    }
    
    /**
     * Returns null when the resource cannot be adapted to an IShareable; otherwise the shareable
     * lookup decides.
     */
    public static IComponentSyncContext getContext(IResource resource) {
        IShareable shareable = (IShareable) resource.getAdapter(IShareable.class);
        if (shareable == null) return null;
        return getContext(shareable);
    }

    /**
     * Finds the first local context whose component has the share's component id and whose
     * outgoing connection resolves to the share's connection handle. Returns null when the
     * shareable is not shared or when no context matches.
     */
    public static IComponentSyncContext getContext(IShareable shareable) {
        IShare share = shareable.getShare();
        if (share == null) return null;
        ISharingDescriptor sharingDescriptor = share.getSharingDescriptor();
        IComponentHandle component = sharingDescriptor.getComponent();
        IContextHandle workspace = sharingDescriptor.getConnectionHandle();
        
        IComponentSyncModel model = FileSystemResourcesPlugin.getComponentSyncModel();
        IComponentSyncContext[] contexts = model.getComponentSyncContexts();
        IComponentSyncContext context = null;
        for (int i = 0; i < contexts.length; i++) {
            // Only local contexts are considered here, unlike getContext(IComponentSyncModel,
            // ILocalChange), which checks every context.
            if (contexts[i].isLocal() && contexts[i].getComponent().sameItemId(component)) {
                 IConnection connection = contexts[i].getOutgoingConnection();
                 IContextHandle itemId = null;
                 // A workspace connection contributes its resolved workspace and a baseline
                 // connection its resolved baseline; for any other connection, itemId stays null.
                 if (connection instanceof IWorkspaceConnection) {
                     itemId = ((IWorkspaceConnection)connection).getResolvedWorkspace();
                 }
                 if (connection instanceof IBaselineConnection) {
                     itemId = ((IBaselineConnection)connection).getResolvedBaseline();
                 }
                 if (workspace.sameItemId(itemId)) {
                     context = contexts[i];
                     // The first matching context in model order wins, even if others match as
                     // well.
                     break;
                 }
            }
        }
        return context;
    }
    

    /**
     * Returns the component contexts of a workspace context, optionally dropping disconnected
     * contexts and contexts without changes, while keeping their original order.
     */
    public static IComponentSyncContext[] getComponentSyncContexts(IWorkspaceSyncContext context, boolean excludeDisconnected, boolean excludeNoChanges) {
        IComponentSyncContext[] contexts = context.getComponentSyncContexts();
        // With neither exclusion requested, the array obtained from the workspace context is
        // returned itself, with no new array built.
        if (excludeDisconnected == false && excludeNoChanges == false) return contexts;
        List result = new ArrayList();
        for (int i = 0; i < contexts.length; i++) {
            IComponentSyncContext compContext = contexts[i];
            if (excludeDisconnected && isDisconnected(compContext)) continue;
            if (excludeNoChanges && !compContext.hasChanges()) continue;
            result.add(contexts[i]);
        }
        // Builds a new array sized to the survivors; it is empty when every context was excluded.
        return (IComponentSyncContext[]) result.toArray(new IComponentSyncContext[result.size()]);
    }
    
    /**
     * A context is disconnected if it has no outgoing workspace or its component is not shared locally.
     * @return <code>true</code> iff the provided <code>context</code> is disconnected
     */
    public static boolean isDisconnected(IComponentSyncContext context) {
        // The model is taken from the context itself rather than from the plugin, so the shared
        // check uses that context's own local synchronization manager.
        IComponentSyncModel model = context.getComponentSyncModel();
        IWorkspaceHandle workspace = null;
        if (context.getOutgoingTeamPlace() != null) {
            workspace = context.getOutgoingTeamPlace().getResolvedWorkspace();
        }
        if (workspace == null) return true;
        // The component counts as connected only when that manager reports it as shared in the
        // outgoing team place's resolved workspace.
        return !model.getLocalSynchronizationManager().isShared(workspace, context.getComponent());
    }

    /**
     * Decides whether deliver is enabled for a UI selection. The checks run in this order:
     * conflicting twins disable it; any context of type 3 or 4 enables it; a selection whose
     * contexts are all of type 1, including one with no contexts at all, disables it; conflict
     * items on any outgoing source disable it. Otherwise the selection must consist purely of
     * outgoing activities or purely of outgoing baseline groups.
     */
    public static boolean enableDeliver(Collection selection) {
        Set<IComponentSyncContext> contexts = ComponentSyncUtil.getContexts(selection);
        
        if (hasComponentContextTwins(contexts)) return false;
        
        boolean allPrivate = true;
        for (Iterator i = contexts.iterator(); i.hasNext();) {
            IComponentSyncContext context = (IComponentSyncContext) i.next();
            // Types 3 and 4 enable deliver at once, before the conflict-item check below is
            // reached.
            if (context.getType() == 3 || context.getType() == 4) return true;
            if (context.getType() != 1) allPrivate = false;
        }
        // allPrivate starts true, so an empty context set also returns false here.
        if (allPrivate) return false;
        
        for (Iterator i = contexts.iterator(); i.hasNext();) {
            IComponentSyncContext context = (IComponentSyncContext) i.next();
            IOutgoingActivitySource source = context.getOutgoingActivitySource();
            if (!source.getConflictItems().isEmpty()) return false;
        }
        
        // The Object.class slot catches every element that does not expand to outgoing activities.
        // For example, {outgoing activity A, local change L} puts A in slot 0 and L in slot 1, so
        // this check fails; {A} alone passes.
        Set[] result = filter(selection, new Class[] {IOutgoingRemoteActivity.class, Object.class});
        if (!result[0].isEmpty() && result[1].isEmpty()) return true;

        // The same purity test is repeated for outgoing baseline groups, so a selection mixing
        // activities and baseline groups passes neither test.
        result = filter(selection, new Class[] {IOutgoingBaselineGroup.class, Object.class});
        if (!result[0].isEmpty() && result[1].isEmpty()) return true;
        
        return false;
    }
    
    /**
     * Enables combined check-in and deliver only when every context reached by the selection has a
     * stream as its incoming team place and at least one of them is not of type 1.
     */
    public static boolean enableCheckinAndDeliver(Collection selection) {
        List list2 = new ArrayList ();
        for (Iterator i = selection.iterator(); i.hasNext(); ) {
            Object element = i.next();
            if (element instanceof ILocalChange) {
                // Local changes are replaced by the unresolved item that contains them. A change
                // with no unresolved item yields null, which getContext(Object) maps to no
                // context, so it adds nothing to the context set.
                list2.add(ComponentSyncUtil.findUnresolvedItem((ILocalChange) element));
            } else {
                list2.add(element);
            }
        }
        
        Set<IComponentSyncContext> contexts = ComponentSyncUtil.getContexts(list2);
        boolean allPrivate = true;
        for (Iterator i = contexts.iterator(); i.hasNext();) {
            IComponentSyncContext context = (IComponentSyncContext) i.next();
            if (context.getType() != 1) {
                allPrivate = false;
            }
            // A single context with a non-stream incoming team place disables the action, whatever
            // the other contexts are.
            if (!context.getIncomingTeamPlace().isStream()) {
                return false;
            }
        }
        // An empty context set leaves allPrivate true, so the result is false.
        return !allPrivate;
    }

    /**
     * True as soon as one local, connected context has at least one local change. Remote-only and
     * disconnected contexts never enable check-in.
     */
    public static boolean enableCheckin(IComponentSyncModel model) {
        IComponentSyncContext[] contexts = model.getComponentSyncContexts();
        for (int i = 0; i < contexts.length; i++) {
            if (contexts[i].isLocal()) {
                if (!isDisconnected(contexts[i])) {
                    if (contexts[i].getLocalChangeSource().size() > 0) return true; 
                }
            }
        }
        return false;
    }
    
    /**
     * Model-wide accept enablement. With exclude set, disconnected contexts are ignored in both
     * the twin check and the content check.
     */
    public static boolean enableAccept(IComponentSyncModel model, boolean exclude) {
        IComponentSyncContext[] contexts = model.getComponentSyncContexts();

        // disable accept if the same component appears twice with the same outgoing
        // but a different incoming connection
        for (IComponentSyncContext context: contexts) {
            if (exclude && isDisconnected(context)) continue;
            for (IComponentSyncContext other: contexts) {
                if (exclude && isDisconnected(other)) continue;
                // Connections are compared by object identity, not by item id, so two contexts
                // count as twins only when they share the very same outgoing connection object but
                // hold different incoming connection objects.
                if (context != other &&
                        context.getComponent().sameItemId(other.getComponent()) &&
                        context.getOutgoingConnection() == other.getOutgoingConnection() &&
                        context.getIncomingConnection() != other.getIncomingConnection()) {
                    return false;
                }
            }
        }
        
        for (IComponentSyncContext context: contexts) {
            if (!exclude || !isDisconnected(context)) {
                // Types 5 and 6 enable accept even when the incoming source has no activities or
                // baselines.
                if (context.getType() == 5 || context.getType() == 6) return true;
                IIncomingActivitySource source = context.getIncomingActivitySource();
                if (!source.getActivities().isEmpty() || !source.getBaselines().isEmpty()) return true;
            }
        }
        
        return false;
    }

    /**
     * Model-wide deliver enablement. Contexts of type 1 are skipped, as are disconnected ones when
     * exclude is set. Any remaining context with a conflict or unresolved state blocks deliver
     * outright.
     */
    public static boolean enableDeliver(IComponentSyncModel model, boolean exclude) {
        
        IComponentSyncContext[] contexts = model.getComponentSyncContexts();
        
        // disable deliver if the same component appears twice with the same outgoing
        // but a different incoming connection
        for (IComponentSyncContext context: contexts) {
            if (exclude && isDisconnected(context)) continue;
            for (IComponentSyncContext other: contexts) {
                if (exclude && isDisconnected(other)) continue;
                if (context != other &&
                        context.getComponent().sameItemId(other.getComponent()) &&
                        context.getOutgoingConnection() == other.getOutgoingConnection() &&
                        context.getIncomingConnection() != other.getIncomingConnection()) {
                    return false;
                }
            }
        }
        
        boolean result = false;
        
        for (int i = 0; i < contexts.length; i++) {
            // Type 1 contexts are skipped before anything else, so they can neither enable deliver
            // nor block it through a conflict.
            if (contexts[i].getType() != 1 && (!exclude || !isDisconnected(contexts[i]))) {
                if (contexts[i].getType() == 3 || contexts[i].getType() == 4) result = true;
                IOutgoingActivitySource source = contexts[i].getOutgoingActivitySource();
                if (!source.getActivities().isEmpty() || !source.getBaselines().isEmpty()) 
                    result = true;
                // This return ends the scan even after result became true. For example, context A
                // of type 3 sets result to true, and a later context B with a conflicted outgoing
                // source still makes the method return false.
                if (contexts[i].hasConflict(source) || contexts[i].isUnresolved(source)) 
                    return false;
            }
        }
        return result;
    }


    /**
     * Accepts the selected incoming content. It builds one AcceptEvent for each selected context
     * of type 2, 5 or 6 and announces the events to the model. It then prepares change-set
     * accepts, unshares removed components, loads added components per workspace, and finally runs
     * the single accept operation. The accepted event is always sent, even when a step throws.
     */
    public static void accept(Collection selection, IComponentLoader loader, AcceptDilemmaHandler acceptProblemHandler , IProgressMonitor monitor) 
        throws FileSystemClientException, TeamRepositoryException {
        final SubMonitor sub = SubMonitor.convert(monitor, Messages.ComponentSyncUtil_AcceptJobName, 100);
        sub.setTaskName(Messages.ComponentSyncUtil_AcceptJobName);
        try {
            
            Set<IComponentSyncContext> components = getContexts(selection);
            // A selection with no contexts returns here; the outer finally still calls
            // monitor.done().
            if (components.isEmpty()) return;
            
            // create an accept event for each component to accept
            List<AcceptEvent> events = new ArrayList<AcceptEvent>();
            for (Iterator i = components.iterator(); i.hasNext();) {
                IComponentSyncContext context = (IComponentSyncContext) i.next();
                int type = context.getType();
                // Contexts of any other type produce no event and are left untouched by this
                // accept.
                if (type != 2 && type != 5 && type != 6) continue;
                AcceptEvent event = new AcceptEvent();
                event.type = context.getType();
                event.context = context;
                event.combined = false;
                event.activities = null;
                if (context.getType() == 2) {
                    // For type 2, only the selected elements that belong to this context are used.
                    // If the context was reached through its workspace context, the context itself
                    // is in the set, and it expands to all of its incoming activities.
                    Set elements = ComponentSyncUtil.filter(selection, context);
                    // Slot 0 receives the incoming activities reached from those elements;
                    // elements that expand to nothing else are dropped, because no catch-all slot
                    // is given.
                    Set[] activities = filter(elements, new Class[] {IIncomingRemoteActivity.class});
                    event.activities = activities[0];
                }
                event.doit = true;
                events.add(event);
            }
            // A handler that also implements IWarnAcceptUser receives the event list, so it can
            // relate failures to the events being accepted.
            if (acceptProblemHandler instanceof IWarnAcceptUser) {
                IWarnAcceptUser warnUser = (IWarnAcceptUser)acceptProblemHandler;
                warnUser.setEventsForFailures(events);
            }

            ComponentSyncModel model = (ComponentSyncModel) FileSystemResourcesPlugin.getComponentSyncModel();
            // The accepting event is sent before any repository work. The accepted event in the
            // inner finally is its counterpart.
            model.sendAcceptingEvent(events);
            
            sub.worked(5);
            
            // workspace connections and the components to add or remove, by workspace id
            final Map<UUID, IWorkspaceConnection> workspaces = new HashMap<UUID, IWorkspaceConnection>();
            final Map<UUID, List<IComponent>> connectToComponentsAdded = new HashMap<UUID, List<IComponent>>();
            final Map<UUID, List<IComponent>> connectToComponentsRemoved = new HashMap<UUID, List<IComponent>>();

            try {
                sub.subTask(Messages.ComponentSyncUtil_AcceptChangeSetsJobName);
                // Allots two units per event. Type 2 and type 6 events use one unit each and type
                // 5 events use two; the unshare and the final accept take further children, which
                // the SubMonitor fits into what remains.
                sub.setWorkRemaining(events.size() * 2);
                
                IAcceptOperation acceptOp =  IEclipseFileSystemManager.instance.getAcceptOperation(acceptProblemHandler );
                int changeSets = 0;
                for (Iterator i = events.iterator(); i.hasNext();) {
                    AcceptEvent event = (AcceptEvent) i.next();
                    // Every event was created with doit set to true, so an event is skipped only
                    // if one of the parties that received the list, the warn handler or the
                    // accepting-event listeners, cleared it.
                    if (!event.doit) continue;
                    ComponentSyncContext context = (ComponentSyncContext) event.context;
                    IWorkspaceConnection connection = context.getOutgoingTeamPlace();
                    // Workspaces are keyed by the item id of the resolved outgoing workspace.
                    // Contexts sharing a workspace share one entry, and the connection of the last
                    // such context is the one kept.
                    UUID uuid = connection.getResolvedWorkspace().getItemId();
                    workspaces.put(uuid, connection);
                    // The switch reads the context's current type, not the event.type copy. The
                    // default branch throws for any type other than 2, 5 or 6.
                    switch (context.getType()) {
                    case 2 : 
                        changeSets++;
                        // Type 2 only registers its activities with the shared accept operation;
                        // nothing is accepted until acceptOp.run below.
                        context.prepareAcceptOperation(acceptOp, event.activities, sub.newChild(1));
                        break;
                    case 5 :
                        // Type 5 and type 6 contexts are accepted at once through
                        // ComponentFlowUtil and recorded per workspace, so the matching load or
                        // unshare can happen afterwards.
                        ComponentFlowUtil.acceptComponent(context, sub.newChild(2));
                        List<IComponent> components1 = connectToComponentsAdded.get(uuid);
                        if (components1 == null) {
                            components1 = new ArrayList<IComponent>();
                            connectToComponentsAdded.put(uuid, components1);
                        }
                        components1.add(context.getComponent());
                        break;
                    case 6 :
                        ComponentFlowUtil.acceptComponent(context, sub.newChild(1));
                        List<IComponent> components2 = connectToComponentsRemoved.get(uuid);
                        if (components2 == null) {
                            components2 = new ArrayList<IComponent>();
                            connectToComponentsRemoved.put(uuid, components2);
                        }
                        components2.add(context.getComponent());
                        break;
                    default :
                        throw new IllegalStateException("Internal Error: Unexpected component flow type " + context.getType()); //$NON-NLS-1$
                    } 
                }
                
                for (Map.Entry<UUID, IWorkspaceConnection> entry: workspaces.entrySet()) {
                    UUID key = entry.getKey();
                    IWorkspaceConnection connection = entry.getValue();
                    
                    // Remove components first
                    List<IComponent> components2 = connectToComponentsRemoved.get(key);
                    if (components2 != null && !components2.isEmpty()) {
                        // Unsharing takes one progress unit per removed component. The true
                        // argument is passed to UnshareProjectsOperation as given.
                        new UnshareProjectsOperation(connection, components2, true).run(sub.newChild(components2.size()));
                    }
                    
                    // Add components
                    List<IComponent> components1 = connectToComponentsAdded.get(key);
                    if (components1 != null && !components1.isEmpty()) {
                        // The loader receives the connection and every component added to that
                        // workspace in a single call.
                        loader.load(connection, components1);
                    }
                }
                
                // Runs once for all type 2 events, with progress weighted by their count. It also
                // runs when no type 2 event was prepared.
                acceptOp.run(sub.newChild(changeSets));
            } finally {
                // Sent in a finally block, so listeners that saw the accepting event also see the
                // accepted event after a failure.
                model.sendAcceptedEvent(events);
            }
        } finally {
            // Ends the caller's monitor when one was passed in, including after the early return
            // for an empty selection.
            if (monitor != null) monitor.done();
        }
    }
    
    /**
     * Lists the model's contexts for the given component, optionally keeping only local contexts
     * and only those where the component is shared. Order follows the model's context array.
     */
    public static Collection<IComponentSyncContext> getLoadedContexts(IComponentHandle component, boolean restrictToLocal, boolean restrictToShared) {
        List result = new ArrayList();
        ComponentSyncModel model = (ComponentSyncModel) FileSystemResourcesPlugin.getComponentSyncModel();
        IComponentSyncContext[] contexts = model.getComponentSyncContexts();
        for (int i = 0; i < contexts.length; i++) {
            IComponentSyncContext context = contexts[i];
            IComponent c = context.getComponent();
            if (!component.sameItemId(c)) continue;
            if (restrictToLocal && !context.isLocal()) continue;
            if (restrictToShared) {
                // The shared test uses the resolved workspace of the workspace context's local
                // side, not the context's outgoing team place as isDisconnected does.
                boolean isShared = model.getLocalSynchronizationManager().isShared(context.getWorkspaceSyncContext().getLocal().getResolvedWorkspace(), c);
                if (!isShared) continue;
            }
            result.add(context);
        }
        return result;
    }

    /**
     * Returns the local contexts of the given <code>component</code>, preferring those in which it is shared.
     */
    public static Collection<IComponentSyncContext> getBestContextsForAccept(IComponentHandle component) {
        // First tries local contexts where the component is shared, then falls back to every local
        // context. The result can still be empty.
        Collection<IComponentSyncContext> result = getLoadedContexts(component, true, true);
        if (result.isEmpty()) {
            result = getLoadedContexts(component, true, false);
        }
        return result;
    }
    

    /**
     * Accepts each change set as a patch into a context where its component is shared, one change
     * set at a time. It stops with an IllegalStateException at the first change set that has no
     * such context; change sets handled before that point stay accepted.
     */
    public static void acceptPatch(List changeSets, AcceptDilemmaHandler problemHandler, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        monitor = ModelUtil.monitorFor(monitor);
        try {
            monitor.beginTask(Messages.ComponentSyncUtil_AcceptPatchJobName, changeSets.size());
            ComponentSyncModel model = (ComponentSyncModel) FileSystemResourcesPlugin.getComponentSyncModel();
            for (Iterator i = changeSets.iterator(); i.hasNext();) {
                IChangeSet changeSet = (IChangeSet) i.next();
                IComponentHandle component = changeSet.getComponent();
                
                // only accept patches into components which are shared, because a context
                // is needed for the mapping.
                IComponentSyncContext[] contexts = model.getComponentSyncContexts();
                IComponentSyncContext context = null;
                for (int j = 0; j < contexts.length; j++) {
                    IComponentSyncContext componentSyncContext = contexts[j];
                    IComponent comp = componentSyncContext.getComponent();
                    // The shared state is computed for every context before the component
                    // comparison, so each change set triggers a shared lookup for every context in
                    // the model.
                    boolean isShared = componentSyncContext.getComponentSyncModel().getLocalSynchronizationManager().isShared(componentSyncContext.getWorkspaceSyncContext().getLocal().getResolvedWorkspace(), comp);
                    if (comp.sameItemId(component) && isShared) {
                        // The loop does not break, so when several shared contexts hold the
                        // component, the last one in model order is used.
                        context = componentSyncContext;
                    }
                }
                if (context == null) throw new IllegalStateException(Messages.ComponentSyncUtil_ErrorMessage);
                
                // Each call carries a one-element list and a null monitor, so progress comes only
                // from the outer beginTask and monitor.done.
                context.acceptPatch(Collections.singletonList(changeSet), problemHandler, null);
            }
        } finally {
            monitor.done();
        }
    }

    /**
     * Decides whether accept is enabled for a UI selection. Conflicting twins disable it. Any
     * context of type 5 or 6, or any replaced context, enables it. Otherwise the selection must
     * consist only of incoming activities or only of incoming baseline groups.
     */
    public static boolean enableAccept(Collection selection) {
        Set<IComponentSyncContext> contexts = ComponentSyncUtil.getContexts(selection);
        
        if (hasComponentContextTwins(contexts)) return false;
        
        for (Iterator i = contexts.iterator(); i.hasNext();) {
            IComponentSyncContext context = (IComponentSyncContext) i.next();
            if (context.getType() == 5 || context.getType() == 6) return true;
            // isReplaced returns true only for type 2 contexts whose component appears among the
            // report's replaced components.
            if (isReplaced(context)) return true;
        }
        
        // Same purity test as in enableDeliver, on the incoming side: at least one incoming
        // activity must be found and no element may be left over in the Object slot.
        Set[] result = filter(selection, new Class[] {IIncomingRemoteActivity.class, Object.class});
        if (!result[0].isEmpty() && result[1].isEmpty()) return true;

        result = filter(selection, new Class[] {IIncomingBaselineGroup.class, Object.class});
        if (!result[0].isEmpty() && result[1].isEmpty()) return true;

        return false;
    }

    /**
     * True for an empty collection; every element must be an IComponentSyncContext that reports
     * being logged in.
     */
    public static boolean allLoggedIn(Collection componentSyncContexts) {
        for (Iterator iter = componentSyncContexts.iterator(); iter.hasNext();) {
            IComponentSyncContext component = (IComponentSyncContext) iter.next();
            if (!component.getLoggedIn()) return false;
        }
        return true;
    }
    
    /**
     * True for an empty collection; false at the first context that is not local.
     */
    public static boolean allLocal(Collection<IComponentSyncContext> contexts) {
        for (Iterator i = contexts.iterator(); i.hasNext();) {
            IComponentSyncContext context = (IComponentSyncContext)i.next();
            if (!context.isLocal()) return false;
        }
        return true;
    }
    
    /**
     * True for an empty collection; false at the first context whose type differs from the given
     * one.
     */
    public static boolean allType(Collection<IComponentSyncContext> contexts, int type) {
        for (Iterator i = contexts.iterator(); i.hasNext();) {
            IComponentSyncContext context = (IComponentSyncContext)i.next();
            if (context.getType() != type) return false;
        }
        return true;
    }

    /**
     * Searches only the top-level outgoing activities of the context, not those inside baseline
     * groups, and returns the first one whose change set has the same item id, or null.
     */
    public static IOutgoingRemoteActivity find(IComponentSyncContext context, IChangeSetHandle changeSet) {
        for (Iterator i = context.getOutgoingActivitySource().getActivities().iterator(); i.hasNext();) {
            IRemoteActivity activity = (IRemoteActivity)i.next();
            if (activity.getChangeSetHandle().sameItemId(changeSet)) {
                return (IOutgoingRemoteActivity) activity;
            }
        }
        return null;
    }

    /**
     * Looks for the local shareable of a remote change. It checks every context of the model that
     * shares the change's component, not only the change's own context, and asks the sharing
     * manager in each context's resolved outgoing workspace. The first non-null shareable wins.
     */
    public static IShareable findShareable(IRemoteChangeSummary change, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        IRemoteActivity activity = change.getActivity();
        IActivitySource source = activity.getActivitySource();
        IComponentSyncContext context = (IComponentSyncContext) source.getModel();
        IComponentHandle component = context.getComponent();
        IShareable shareable = null;
        IComponentSyncModel model = FileSystemResourcesPlugin.getComponentSyncModel();
        IComponentSyncContext[] contexts = model.getComponentSyncContexts();
        final SubMonitor progress = SubMonitor.convert(monitor, 100);
        for (int i = 0; i < contexts.length; i++) {
            if (contexts[i].getComponent().sameItemId(component)) {
                // Each match resets the remaining work to the contexts left and hands one unit to
                // the lookup. For example, with 4 contexts and a match at index 1, three units
                // remain and this lookup gets one of them.
                progress.setWorkRemaining(contexts.length - i);
                // Every matching context is expected to have an outgoing team place.
                shareable = findShareable(contexts[i].getOutgoingTeamPlace().getResolvedWorkspace(), component, change, progress.newChild(1));
                if (shareable != null) break;
            }
        }
        progress.done();
        return shareable;
    }
    
    /**
     * The lookup is made under the sharing manager's default CFA root, for the change's item in
     * the given component and workspace.
     */
    private static IShareable findShareable(IWorkspaceHandle ws, IComponentHandle component, IRemoteChangeSummary change, IProgressMonitor monitor) throws FileSystemClientException {
        ISharingManager sharingManager = FileSystemCore.getSharingManager();
        IPath cfaRoot = sharingManager.getDefaultCFARoot();
        return sharingManager.findShareable(cfaRoot, change.getItem(), component, ws, monitor);
    }

    /**
     * Finds the shareable of a conflict item in its outgoing workspace. When that fails and
     * checkEvilTwin is set, it instead returns whatever resource sits at the conflict's ancestor
     * path hint. A FileSystemClientException is logged against the conflict, and the shareable
     * found so far is returned.
     */
    public static IShareable findShareable(IConflictItem conflict, boolean checkEvilTwin, IProgressMonitor progress) {
        IShareable shareable = null;
        IActivitySource source = conflict.getOutgoingActivitySource();
        IComponentSyncContext context = (IComponentSyncContext) source.getModel();
        IVersionableHandle item = conflict.getItem();
        
        IComponentHandle component = context.getComponent();
        IWorkspaceHandle workspace = context.getOutgoingTeamPlace().getResolvedWorkspace();
        try {
            ISharingManager sharingManager = FileSystemCore.getSharingManager();
            IPath cfaRoot = sharingManager.getDefaultCFARoot();
            // The direct lookup passes no monitor; only the path lookup below reports progress.
            shareable = sharingManager.findShareable(cfaRoot, item, component, workspace, null);
            if(shareable == null && checkEvilTwin) {
                // One path hint is passed, so the returned list is expected to hold one entry, and
                // that entry is null when the hint cannot be placed under a share.
                List<IPath> path = sharingManager.getPathRelativeToShares(cfaRoot, workspace, component, Collections.singletonList(conflict.getLogicalChange().getAncestorPathHint()), progress);
                IPath fullName = path.get(0);
                if(fullName != null) {
                    // The path is resolved against the Eclipse workspace root; a path with no
                    // existing resource leaves the shareable null.
                    IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(fullName);
                    if(resource != null) {
                        shareable = (IShareable) resource.getAdapter(IShareable.class);
                    }
                }
            }
        } catch (FileSystemClientException e) {
            StatusUtil.log(conflict, e);
        }
        return shareable;
    }
    

    /**
     * Returns a shareable only when the conflict item itself has no shareable but some resource
     * exists at the conflict's ancestor path hint. In every other case, and after a logged
     * FileSystemClientException, it returns null.
     */
    public static IShareable findEvilTwin(IConflictItem conflict, IProgressMonitor progress) {
        IShareable shareable = null;
        IActivitySource source = conflict.getOutgoingActivitySource();
        IComponentSyncContext context = (IComponentSyncContext) source.getModel();
        IVersionableHandle item = conflict.getItem();
        
        IComponentHandle component = context.getComponent();
        IWorkspaceHandle workspace = context.getOutgoingTeamPlace().getResolvedWorkspace();
        try {
            ISharingManager sharingManager = FileSystemCore.getSharingManager();
            IPath cfaRoot = sharingManager.getDefaultCFARoot();
            shareable = sharingManager.findShareable(cfaRoot, item, component, workspace, null);
            // A shareable found for the item itself means there is nothing to report, so null is
            // returned rather than that shareable.
            if(shareable != null) return null;
            List<IPath> path = sharingManager.getPathRelativeToShares(cfaRoot, workspace, component, Collections.singletonList(conflict.getLogicalChange().getAncestorPathHint()), progress);
            IPath fullName = path.get(0);
            if(fullName == null) return null;
            IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(fullName);
            if(resource == null) return null;
            shareable = (IShareable) resource.getAdapter(IShareable.class);
        } catch (FileSystemClientException e) {
            StatusUtil.log(conflict, e);
            return null;
        }
        return shareable;
    }


    /**
     * True only for a shared file whose descriptor names a repository known to RepositoryUtils and
     * currently logged in. Folders and other resources always give false.
     */
    public static boolean isRemoteContentAccessible(IShareable shareable) {
        IResource resource = (IResource)shareable.getAdapter(IResource.class);
        if (!(resource instanceof IFile)) return false;
        
        IShare share = shareable.getShare();
        if (share == null) return false;
        
        ISharingDescriptor descriptor = share.getSharingDescriptor();
        if (descriptor == null) return false;
        
        ITeamRepository repo = RepositoryUtils.getTeamRepository(descriptor.getRepositoryUri(), descriptor.getRepositoryId());
        if (repo == null) return false;
        
        return repo.loggedIn();
    }
    
    /**
     * Applies the same file, share, descriptor and repository checks to the shareable of a local
     * change. Unlike the IShareable overload, finding the repository is enough; its login state is
     * not checked. A FileSystemClientException from getShareable is logged and yields false.
     */
    public static boolean isRemoteContentAccessible(ILocalChange change) {
        IShareable shareable;
        try {
            shareable = change.getShareable();
        } catch (FileSystemClientException e) {
            FileSystemResourcesPlugin.log(e);
            return false;
        }
        if (shareable == null) return false;
        IResource resource = (IResource)shareable.getAdapter(IResource.class);
        if (!(resource instanceof IFile)) return false;
        
        IShare share = shareable.getShare();
        if (share == null) return false;
        
        ISharingDescriptor descriptor = share.getSharingDescriptor();
        if (descriptor == null) return false;
        
        ITeamRepository repo = RepositoryUtils.getTeamRepository(descriptor.getRepositoryUri(), descriptor.getRepositoryId());
        if (repo != null) return true;
        
        return false;
    }

    /**
     * Keeps the first context for each pair of outgoing resolved workspace and component, in
     * selection order. Contexts with no outgoing team place are left out of the result. Every
     * element that is not a component sync context is kept as it is.
     */
    public static List filterComponentContextTwins(Collection selection) {
        List result = new ArrayList();
        HashSet<String> filter = new HashSet<String>();
        for (Iterator i = selection.iterator(); i.hasNext();) {
            Object elt =  i.next();
            if (elt instanceof IComponentSyncContext) {
                IComponentSyncContext context = (IComponentSyncContext)elt;
                IWorkspaceConnection wc = context.getOutgoingTeamPlace();
                if (wc != null) {
                    // The key is the workspace UUID string followed directly by the component UUID
                    // string, so two contexts collide only when both ids match.
                    String key = wc.getResolvedWorkspace().getItemId().getUuidValue() + context.getComponent().getItemId().getUuidValue();
                    if (filter.contains(key)) continue;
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
     * True when two distinct contexts in the selection share a component id and the same outgoing
     * connection object but hold different incoming connection objects. It uses the same identity
     * test as the twin checks in enableAccept and enableDeliver. Elements that are not contexts
     * are ignored, and every pair is compared.
     */
    public static boolean hasComponentContextTwins(Collection selection) {
        for (Iterator i = selection.iterator(); i.hasNext();) {
            Object elt1 =  i.next();
            if (!(elt1 instanceof IComponentSyncContext)) continue;
            IComponentSyncContext context1 = (IComponentSyncContext)elt1;
            for (Iterator j = selection.iterator(); j.hasNext();) {
                Object elt2 =  j.next();
                if (!(elt2 instanceof IComponentSyncContext)) continue;
                IComponentSyncContext context2 = (IComponentSyncContext)elt2;
                if (context1 == context2) continue;
                if (context1.getComponent().sameItemId(context2.getComponent()) &&
                        context1.getOutgoingConnection() == context2.getOutgoingConnection() &&
                        context1.getIncomingConnection() != context2.getIncomingConnection()) {
                    return true;
                }
            }
        }
        return false;
    }
    

    /**
     * Keeps the selection elements that belong to the given component context, compared by
     * identity. A selected workspace context that contains the given context contributes the
     * context itself. An empty selection returns the shared immutable empty set.
     */
    public static Set filter(Collection selection, IComponentSyncContext context) {
        if (selection.isEmpty()) return Collections.EMPTY_SET;
        Set result = new HashSet();
        for (Iterator iter = selection.iterator(); iter.hasNext();) {
            Object element = iter.next();
            if (hasContext(element, context)) {
                result.add((IComponentSyncContext)context);
            } else if (getContext(element) == context) {
                result.add(element);
            }
        }
        return result;
    }
    
    /**
     * True only for a workspace sync context whose component contexts include the given context by
     * identity; false for every other element.
     */
    static boolean hasContext(Object element, IComponentSyncContext context) {
        if (element instanceof IWorkspaceSyncContext) {
            IWorkspaceSyncContext wContext = (IWorkspaceSyncContext)element;
            IComponentSyncContext[] contexts = wContext.getComponentSyncContexts();
            for (int i = 0; i < contexts.length; i++) {
                if (contexts[i] == context) return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Keeps the selection elements whose component context belongs to the given workspace context.
     * Workspace contexts are never kept themselves, because getContext(Object) returns null for
     * them.
     */
    public static Set filter(Collection selection, IWorkspaceSyncContext context) {
        if (selection.isEmpty()) return Collections.EMPTY_SET;
        Set result = new HashSet();
        for (Iterator iter = selection.iterator(); iter.hasNext();) {
            Object element = iter.next();
            IComponentSyncContext c = getContext(element);
            if (c != null && c.getWorkspaceSyncContext() == context) {
                result.add(element);
            }
        }
        return result;
    }
    
    /**
     * Splits a selection into one set per requested type. Each element goes to the first index
     * whose rule matches; the inner break then stops further indexes for that element. Containers
     * expand into their contents, for example a component context into its activities. Elements
     * matched by no rule are dropped, which is why callers add Object.class as a last catch-all
     * slot.
     */
    public static Set[] filter(Collection selection, Class[] types) {
        Set[] result = new Set[types.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = new HashSet();
        }
        for (Iterator iter = selection.iterator(); iter.hasNext();) {
            Object element = iter.next();
            for (int i = 0; i < types.length; i++) {
                
                // A workspace context is kept whole only when IWorkspaceSyncContext itself is
                // requested at this index.
                if (types[i] == IWorkspaceSyncContext.class && element instanceof IWorkspaceSyncContext) {
                    result[i].add(element);
                    break;
                }
                // For any other type, a workspace context is expanded only if every one of its
                // component contexts expands fully to that type. For example, with an incoming
                // activity type, each component context yields its incoming activities and leaves
                // nothing over, so all of them land in this slot. With Object.class, the workspace
                // context is replaced by its component contexts. A workspace context with no
                // component contexts lands in no slot at all.
                if (element instanceof IWorkspaceSyncContext) {
                    IWorkspaceSyncContext workspaceContext = (IWorkspaceSyncContext)element;
                    IComponentSyncContext[] contexts = workspaceContext.getComponentSyncContexts();
                    Set[] tmp = ComponentSyncUtil.filter(Arrays.asList(contexts), new Class[] {types[i], Object.class});
                    // If any component context fell into the catch-all slot, nothing is added here
                    // and the remaining rules for this index are still tried on the workspace
                    // context.
                    if (tmp[1].isEmpty()) {
                        result[i].addAll(tmp[0]);
                        break;
                    }
                }

                // A component context is kept whole only when that exact type is requested; other
                // types expand it into its content below.
                if (types[i] == IComponentSyncContext.class && element instanceof IComponentSyncContext) {
                    result[i].add(element);
                    break;
                }
                if (types[i] == IOutgoingActivitySource.class) {
                    if (element instanceof IOutgoingActivitySource) {
                        result[i].add(element);
                        break;
                    }
                    if (element instanceof IComponentSyncContext) {
                        IComponentSyncContext context = (IComponentSyncContext)element;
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
                        IComponentSyncContext context = (IComponentSyncContext)element;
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
                        IComponentSyncContext context = (IComponentSyncContext)element;
                        result[i].addAll(context.getActivitySources());
                        break;
                    }
                }
                if (types[i] == IOutgoingRemoteActivity.class) {
                    if (element instanceof IOutgoingRemoteActivity) {
                        result[i].add(element);
                        break;
                    }
                    if (element instanceof IOutgoingActivitySource) {
                        IActivitySource source = (IActivitySource)element;
                        // An outgoing source expands through getActivities, which includes the
                        // activities inside its baseline groups, whereas a component context below
                        // contributes only its source's top-level activities.
                        result[i].addAll(getActivities(source));
                        break;
                    }
                    if (element instanceof IComponentSyncContext) {
                        IComponentSyncContext context = (IComponentSyncContext)element;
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
                        IActivitySource source = (IActivitySource)element;
                        result[i].addAll(getActivities(source));
                        break;
                    }
                    if (element instanceof IComponentSyncContext) {
                        IComponentSyncContext context = (IComponentSyncContext)element;
                        result[i].addAll(context.getIncomingActivitySource().getActivities());
                        break;
                    }
                }
                if (types[i] == ISuspendedRemoteActivity.class) {
                    if (element instanceof ISuspendedRemoteActivity) {
                        result[i].add(element);
                        break;
                    }
                    if (element instanceof ISuspendedActivitySource) {
                        ISuspendedActivitySource source = (ISuspendedActivitySource) element;
                        // A suspended source contributes only its own activity list; baseline
                        // groups are not consulted for suspended content.
                        result[i].addAll(source.getActivities());
                        break;
                    }
                    if (element instanceof IComponentSyncContext) {
                        IComponentSyncContext context = (IComponentSyncContext)element;
                        result[i].addAll(context.getSuspendedActivitySource().getActivities());
                        break;
                    }
                }
                // A component context has no rule under IRemoteActivity, so in that slot it stays
                // unmatched and moves on to later indexes.
                if (types[i] == IRemoteActivity.class) {
                    if (element instanceof IRemoteActivity) {
                        result[i].add(element);
                        break;
                    }
                    if (element instanceof IActivitySource) {
                        IActivitySource source = (IActivitySource)element;
                        result[i].addAll(getActivities(source));
                        break;
                    }
                }
                if (types[i] == IOutgoingRemoteChangeSummary.class) {
                    if (element instanceof IOutgoingRemoteChangeSummary) {
                        result[i].add(element);
                        break;
                    }
                    if (element instanceof IOutgoingRemoteActivity) {
                        IOutgoingRemoteActivity activity = (IOutgoingRemoteActivity)element;
                        result[i].addAll(activity.getChanges());
                        break;
                    }
                    if (element instanceof IOutgoingActivityFolder) {
                        IOutgoingActivityFolder folder = (IOutgoingActivityFolder)element;
                        // An activity folder contributes only the changes of its activity that
                        // fall in that folder.
                        result[i].addAll(folder.getActivity().getChanges(folder));
                        break;
                    }
                    if (element instanceof IOutgoingActivitySource) {
                        IOutgoingActivitySource source = (IOutgoingActivitySource)element;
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
                        IIncomingRemoteActivity activity = (IIncomingRemoteActivity)element;
                        result[i].addAll(activity.getChanges());
                        break;
                    }
                    if (element instanceof IIncomingActivityFolder) {
                        IIncomingActivityFolder folder = (IIncomingActivityFolder)element;
                        result[i].addAll(folder.getActivity().getChanges(folder));
                        break;
                    }
                    if (element instanceof IIncomingActivitySource) {
                        IIncomingActivitySource source = (IIncomingActivitySource)element;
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
                        ISuspendedRemoteActivity activity = (ISuspendedRemoteActivity)element;
                        result[i].addAll(activity.getChanges());
                        break;
                    }
                    if (element instanceof ISuspendedActivityFolder) {
                        ISuspendedActivityFolder folder = (ISuspendedActivityFolder)element;
                        result[i].addAll(folder.getActivity().getChanges(folder));
                        break;
                    }
                    if (element instanceof ISuspendedActivitySource) {
                        ISuspendedActivitySource source = (ISuspendedActivitySource)element;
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
                        IRemoteActivity activity = (IRemoteActivity)element;
                        result[i].addAll(activity.getChanges());
                        break;
                    }
                    if (element instanceof IActivityFolder) {
                        IActivityFolder folder = (IActivityFolder)element;
                        result[i].addAll(folder.getActivity().getChanges(folder));
                        break;
                    }
                    if (element instanceof IActivitySource) {
                        IActivitySource source = (IActivitySource)element;
                        Collection<IRemoteActivity> activities = getActivities(source);
                        for (IRemoteActivity activity : activities) {
                            result[i].addAll(activity.getChanges());
                        }
                        break;
                    }
                }
                // Work items are gathered from a single activity or from every activity of a
                // source, including those in baseline groups.
                if (types[i] == IFileSystemWorkItem.class) {
                    if (element instanceof IFileSystemWorkItem) {
                        result[i].add(element);
                        break;
                    }
                    if (element instanceof IRemoteActivity) {
                        result[i].addAll(((IRemoteActivity)element).getWorkItems());
                        break;
                    }
                    if (element instanceof IActivitySource) {
                        IActivitySource source = (IActivitySource)element;
                        Collection<IRemoteActivity> activities = getActivities(source);
                        for (IRemoteActivity activity : activities) {
                            result[i].addAll(activity.getWorkItems());
                        }
                        break;
                    }
                }

                if (types[i] == ILocalChange.class) {
                    if (element instanceof ILocalChange) {
                        result[i].add(element);
                        break;
                    }
                    if (element instanceof ILocalFolder) {
                        ILocalFolder folder = (ILocalFolder)element;
                        // A local folder contributes the local changes its source files under that
                        // folder.
                        result[i].addAll(folder.getLocalChangeSource().getLocalChanges(folder));
                        break;
                    }
                    if (element instanceof ILocalChangeSource) {
                        ILocalChangeSource source = (ILocalChangeSource)element;
                        result[i].addAll(source.getLocalChanges());
                        break;
                    }
                    if (element instanceof IUnresolvedItem) {
                        IUnresolvedItem item = (IUnresolvedItem)element;
                        result[i].addAll(item.getLocalChanges());
                        break;
                    }
                    if (element instanceof IUnresolvedFolder) {
                        IUnresolvedFolder folder = (IUnresolvedFolder)element;
                        for (IUnresolvedItem item : folder.getItems()) {
                            result[i].addAll(item.getLocalChanges());
                        }
                        break;
                    }
                    if (element instanceof IUnresolvedSource) {
                        IUnresolvedSource source = (IUnresolvedSource)element;
                        // An unresolved source contributes every local change of its context, not
                        // only the changes attached to unresolved items.
                        result[i].addAll(source.getModel().getLocalChangeSource().getLocalChanges());
                        break;
                    }
                }
                if (types[i] == IConflictItem.class) {
                    if (element instanceof IConflictItem) {
                        result[i].add(element);
                        break;
                    }
                    if (element instanceof ILocalChangeSource) {
                        ILocalChangeSource source = (ILocalChangeSource)element;
                        // A local change source contributes the conflict items of the outgoing
                        // source of the same context.
                        result[i].addAll(source.getModel().getOutgoingActivitySource().getConflictItems());
                        break;
                    }
                }
                if (types[i] == IIncomingBaselineGroup.class) {
                    if (element instanceof IIncomingBaselineGroup) {
                        result[i].add(element);
                        break;
                    }
                    if (element instanceof IIncomingActivitySource) {
                        IActivitySource source = (IActivitySource)element;
                        result[i].addAll(source.getBaselines());
                        break;
                    }
                    if (element instanceof IComponentSyncContext) {
                        IComponentSyncContext context = (IComponentSyncContext)element;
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
                        IActivitySource source = (IActivitySource)element;
                        result[i].addAll(source.getBaselines());
                        break;
                    }
                    if (element instanceof IComponentSyncContext) {
                        IComponentSyncContext context = (IComponentSyncContext)element;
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
                        IActivitySource source = (IActivitySource)element;
                        result[i].addAll(source.getBaselines());
                        break;
                    }
                    // A component context contributes both its incoming and its outgoing baseline
                    // groups when the general baseline type is requested.
                    if (element instanceof IComponentSyncContext) {
                        IComponentSyncContext context = (IComponentSyncContext)element;
                        result[i].addAll(context.getIncomingActivitySource().getBaselines());
                        result[i].addAll(context.getOutgoingActivitySource().getBaselines());
                        break;
                    }
                }
                
                
                if (types[i] == IUnresolvedItem.class) {
                    if (element instanceof IUnresolvedItem) {
                        result[i].add(element);
                        break;
                    }
                    if (element instanceof IUnresolvedFolder) {
                        IUnresolvedFolder folder = (IUnresolvedFolder)element;
                        result[i].addAll(folder.getItems());
                        break;
                    }
                    if (element instanceof IUnresolvedSource) {
                        IUnresolvedSource source = (IUnresolvedSource)element;
                        // Unresolved items are collected folder by folder; an unresolved source
                        // with no folders contributes nothing.
                        for (IUnresolvedFolder folder : source.getFolders()) {
                            result[i].addAll(folder.getItems());
                        }
                        break;
                    }
                    if (element instanceof IComponentSyncContext) {
                        IComponentSyncContext context = (IComponentSyncContext)element;
                        for (IUnresolvedFolder folder : context.getUnresolvedSource().getFolders()) {
                            result[i].addAll(folder.getItems());
                        }
                        break;
                    }
                }

                // Object.class matches any element still unclaimed at this index, so placing it
                // last collects everything the earlier types did not take.
                if (types[i] == Object.class) {
                    result[i].add(element);
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * Collects the distinct repositories reached from the selection; elements with no repository
     * are skipped.
     */
    public static Set<ITeamRepository> getTeamRepositories(Collection selection) {
        Set<ITeamRepository> result = new HashSet<ITeamRepository>();
        for (Iterator i = selection.iterator(); i.hasNext();) {
            Object element = i.next();
            ITeamRepository repo = getTeamRepository(element);
            if (repo != null) result.add(repo);
        }
        return result;
    }

    /**
     * An item handle answers through its origin, which is used only when it is an ITeamRepository.
     * A local change is first mapped to its context through the plugin model. Every other element
     * goes through its workspace context. Any element that cannot be resolved yields null.
     */
    public static ITeamRepository getTeamRepository(Object element) {
        if (element instanceof IItemHandle) {
            Object origin = ((IItemHandle)element).getOrigin();
            return origin instanceof ITeamRepository ? (ITeamRepository)origin : null;
        }
        if (element instanceof ILocalChange) {
            IComponentSyncContext context = getContext(FileSystemResourcesPlugin.getComponentSyncModel(), (ILocalChange)element);
            return context != null ? context.teamRepository() : null;
        }
        IWorkspaceSyncContext wsc = getWorkspaceContext(element);
        return wsc != null ? wsc.teamRepository() : null;
    }

    /**
     * Collects the distinct workspace contexts of the selection; elements that map to none are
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

    public static IWorkspaceSyncContext getWorkspaceContext(Object element) {
        // A workspace context is returned as it is; anything else goes through its component
        // context.
        if (element instanceof IWorkspaceSyncContext) return (IWorkspaceSyncContext)element;
        IComponentSyncContext context = getContext(element);
        return context != null ? context.getWorkspaceSyncContext() : null;
    }
    
    /**
     * A workspace context contributes all of its component contexts; every other element
     * contributes the one context getContext(Object) finds, if any.
     */
    public static Set<IComponentSyncContext> getContexts(Collection selection) {
        Set result = new HashSet();
        for (Iterator iSelection = selection.iterator(); iSelection.hasNext();) {
            Object element = iSelection.next();
            if (element instanceof IWorkspaceSyncContext) {
                IComponentSyncContext[] contexts = ((IWorkspaceSyncContext)element).getComponentSyncContexts();
                result.addAll(Arrays.asList(contexts));
                continue;
            }
            IComponentSyncContext context = getContext(element);
            if (context != null) {
                result.add(context);
            }
        }
        return result;
    }

    /**
     * Resolves a selection element to its component context by walking up through its activity,
     * activity source or unresolved source to the model. The first matching instanceof test wins.
     * Null, workspace contexts, local changes and any other type give null. Because Java picks
     * overloads from the static type, a call made with an Object argument lands here, even for a
     * resource or shareable.
     */
    public static IComponentSyncContext getContext(Object element) {
        if (element instanceof IComponentSyncContext) return (IComponentSyncContext)element;
        if (element instanceof IActivitySource) return (IComponentSyncContext)((IActivitySource)element).getModel();
        if (element instanceof IUnresolvedSource) return ((IUnresolvedSource)element).getModel();
        if (element instanceof ILocalChangeSource) return ((ILocalChangeSource)element).getModel();
        if (element instanceof IRemoteActivity) return ((IComponentSyncContext)((IRemoteActivity)element).getActivitySource().getModel());
        if (element instanceof IRemoteChangeSummary) return (IComponentSyncContext)((IRemoteChangeSummary)element).getActivity().getActivitySource().getModel();
        if (element instanceof IFileSystemWorkItem) return (IComponentSyncContext)((IFileSystemWorkItem)element).getActivity().getActivitySource().getModel();
        if (element instanceof IActivityFolder) return (IComponentSyncContext)((IActivityFolder)element).getActivity().getActivitySource().getModel();
        if (element instanceof IConflictItem) return (IComponentSyncContext)((IConflictItem)element).getOutgoingActivitySource().getModel();
        if (element instanceof IUnresolvedFolder) return ((IUnresolvedFolder)element).getUnresolvedSource().getModel();
        if (element instanceof IUnresolvedItem) return ((IUnresolvedItem)element).getFolder().getUnresolvedSource().getModel();
        if (element instanceof IBaselineGroup) return (IComponentSyncContext)((IBaselineGroup)element).getActivitySource().getModel();
        return null;
    }

    
    /**
     * Keeps the items of the folder that have at least one conflict item or at least one patch;
     * items with local changes only are left out.
     */
    public static Collection<IUnresolvedItem> getConflictedItems(IUnresolvedFolder folder) {
        List<IUnresolvedItem> result = new ArrayList<IUnresolvedItem>();
        for (IUnresolvedItem item : folder.getItems()) {
            if (item.getConflictItems().isEmpty() && item.getPatches().isEmpty()) continue;
            result.add(item);
        }
        return result;
    }

    /**
     * Keeps the folders that contain at least one conflicted item.
     */
    public static Collection<IUnresolvedFolder> getConflictedFolders(IUnresolvedSource source) {
        List<IUnresolvedFolder> result = new ArrayList<IUnresolvedFolder>();
        for (IUnresolvedFolder folder : source.getFolders()) {
            if (!getConflictedItems(folder).isEmpty()) {
                result.add(folder);
            }
        }
        return result;
    }
    
    public static boolean isConflicted(IUnresolvedSource source) {
        return !getConflictedFolders(source).isEmpty();
    }
    
    /**
     * False for a null change or for one with no merge states.
     */
    public static boolean hasMergeStates(IChange change) {
        if (change == null) return false;
        if (!change.mergeStates().isEmpty()) return true;
        return false;
    }
    
    /**
     * Counts the changes in this folder of the activity whose underlying IChange has merge states;
     * summaries without an IChange count as unmerged.
     */
    public static int countItemsMerged(IActivityFolder folder) {
        int count = 0;
        List changes = folder.getActivity().getChanges(folder);
        for (Iterator i = changes.iterator(); i.hasNext();) {
            IRemoteChangeSummary c = (IRemoteChangeSummary)i.next();
            IChange change = c.getChange();
            if (hasMergeStates(change)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts the changes of the activity's change set that have merge states; an activity with no
     * fetched change set counts 0.
     */
    public static int countItemsMerged(IRemoteActivity activity) {
        int count = 0;
        IChangeSet changeSet = activity.getChangeSet();
        if (changeSet == null) return count;
        for (Iterator i = changeSet.changes().iterator(); i.hasNext();) {
            IChange change = (IChange)i.next();
            if (hasMergeStates(change)) {
                count++;
            }
        }
        return count;
    }
    
    /**
     * Sums the per-activity counts; an empty collection gives 0.
     */
    public static int countItemsMerged(Collection<IRemoteActivity> activities) {
        int count = 0;
        for (Iterator i = activities.iterator(); i.hasNext();) {
            IRemoteActivity activity = (IRemoteActivity)i.next();
            count += countItemsMerged(activity);
        }
        return count;
    }
    
    public static boolean sameRepository(Collection selection, ITeamRepository repository) {
        return sameRepository(selection.toArray(), repository);
    }
    
    /**
     * True when every element comes from exactly the given repository object, compared by
     * identity. An element with no repository has a null origin, so it passes only when repository
     * is null. An empty selection is always true.
     */
    public static boolean sameRepository(Object[] selection, ITeamRepository repository) {
        for (int i = 0; i < selection.length; i++) {
            Object element = selection[i];
            Object origin = null;
            if (element instanceof IItemHandle) {
                origin = ((IItemHandle)element).getOrigin();
            } else {
                IComponentSyncContext context = getContext(element);
                origin = context != null ? context.teamRepository() : null;
            }
            if (origin != repository) return false;
        }
        return true;
    }

    /**
     * Returns the elements not reachable from any root. An element is reachable when some root is
     * the element itself or one of its ancestors, along the chain change or work item, then
     * activity, then source, then model. Element types not listed, such as local changes, are
     * never reachable and so are always returned. With no roots, every element is returned once.
     */
    public static Collection unreachables(Collection roots, Collection elements) {
        Set set = new HashSet();
        for (Iterator iElements = elements.iterator(); iElements.hasNext();) {
            Object element = iElements.next();
            boolean reachable = false;
            for (Iterator iRoots = roots.iterator(); iRoots.hasNext();) {
                Object root = iRoots.next();
                
                if (element instanceof IRemoteChangeSummary) {
                    IRemoteChangeSummary change = (IRemoteChangeSummary) element;
                    if (change == root || change.getActivity() == root || change.getActivity().getActivitySource() == root || change.getActivity().getActivitySource().getModel() == root) {
                        reachable = true;
                        break;
                    }
                }
                if (element instanceof IFileSystemWorkItem) {
                    IFileSystemWorkItem workItem = (IFileSystemWorkItem) element;
                    if (workItem == root || workItem.getActivity() == root || workItem.getActivity().getActivitySource() == root || workItem.getActivity().getActivitySource().getModel() == root) {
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
            if (!reachable) {
                set.add(element);
            }
        }
        return set;
    }
    

    /**
     * Returns the first folder of the change's activity that contains the change, or null.
     */
    public static IActivityFolder findFolder(IRemoteChangeSummary change) {
        IRemoteActivity activity = change.getActivity();
        List folders = activity.getFolders();
        for (Iterator iFolders = folders.iterator(); iFolders.hasNext();) {
            IActivityFolder folder = (IActivityFolder)iFolders.next();
            if (folder.contains(change)) return folder;
        }
        return null;
    }
    
    /**
     * Finds the local folder that holds the change within its context's local change source. It
     * returns null when the change has no context or no folder contains it. Folders are expected
     * to be LocalFolderNode instances.
     */
    public static ILocalFolder findLocalFolder(ILocalChange localChange) {
        IComponentSyncContext context = getContext(FileSystemResourcesPlugin.getComponentSyncModel(), localChange);
        if (context == null) return null;
        ILocalChangeSource source = context.getLocalChangeSource();
        for (Iterator iterator = source.getFolders().iterator(); iterator.hasNext();) {
            LocalFolderNode folder = (LocalFolderNode) iterator.next();
            if (folder.contains(localChange)) return folder;
        }
        return null;
    }
    
    /**
     * Scans every unresolved folder of the change's context and returns the first item whose local
     * changes contain the change, or null.
     */
    public static IUnresolvedItem findUnresolvedItem(ILocalChange localChange) {
        IComponentSyncContext context = getContext(FileSystemResourcesPlugin.getComponentSyncModel(), localChange);
        if (context == null) return null;
        IUnresolvedSource source = context.getUnresolvedSource();
        for (Iterator iterator = source.getFolders().iterator(); iterator.hasNext();) {
            IUnresolvedFolder folder = (IUnresolvedFolder) iterator.next();
            for (Iterator iterator1 = folder.getItems().iterator(); iterator1.hasNext();) {
                IUnresolvedItem item = (IUnresolvedItem) iterator1.next();
                if (item.getLocalChanges().contains(localChange)) return item;
            }
        }
        return null;
    }

    /**
     * Same scan as for local changes, but matching on the item's conflict items within the
     * conflict's own context.
     */
    public static IUnresolvedItem findUnresolvedItem(IConflictItem conflictItem) {
        IActivitySource source = conflictItem.getOutgoingActivitySource();
        IComponentSyncContext model = source.getModel();
        IUnresolvedSource uSource = model.getUnresolvedSource();
        for (Iterator iterator = uSource.getFolders().iterator(); iterator.hasNext();) {
            IUnresolvedFolder folder = (IUnresolvedFolder) iterator.next();
            for (Iterator iterator1 = folder.getItems().iterator(); iterator1.hasNext();) {
                IUnresolvedItem item = (IUnresolvedItem) iterator1.next();
                if (item.getConflictItems().contains(conflictItem)) return item;
            }
        }
        return null;
    }

    /**
     * Returns a new list, in input order, of the activities that their context reports as active.
     */
    public static List getActiveActivities(List activities) {
        List result = new ArrayList();
        for (Iterator iActivities = activities.iterator(); iActivities.hasNext();) {
            IRemoteActivity activity = (IRemoteActivity)iActivities.next();
            if (activity.getActivitySource().getModel().isActive(activity)) {
                result.add(activity);
            }
        }
        return result;
    }
    
    /**
     * Keeps the source's baseline groups whose resolved flag equals the argument.
     */
    public static Collection<IBaselineGroup> getBaselineGroups(IActivitySource source, boolean resolved) {
        List<IBaselineGroup> result = new ArrayList<IBaselineGroup>();
        for (Iterator i = source.getBaselines().iterator(); i.hasNext();) {
            IBaselineGroup bg = (IBaselineGroup) i.next();
            if (bg.isResolved() == resolved) {
                result.add(bg);
            }
        }
        return result;
    }

    /**
     * Returns the source's top-level activities followed by those of each baseline group in order.
     * With no baseline groups, it returns the list the source gave, not a new one.
     */
    public static Collection<IRemoteActivity> getActivities(IActivitySource source) {
        
        List<IBaselineGroup> baselines = source.getBaselines();
        if (baselines.isEmpty()) return source.getActivities();
        
        List<IRemoteActivity> activities = new ArrayList();
        activities.addAll(source.getActivities());
        for (IBaselineGroup bg: baselines) {
            activities.addAll(bg.getActivities());
        }
        return activities;
    }

    /**
     * Applies the auto check-in mode to every context's local change source, whatever the context
     * type.
     */
    public static void setAutoSave(IComponentSyncModel model, boolean enable) {
        IComponentSyncContext[] contexts = model.getComponentSyncContexts();
        for (int i = 0; i < contexts.length; i++) {
            contexts[i].getLocalChangeSource().setAutoCheckinMode(enable);
        }
    }

    /**
     * Only type 1 contexts can have auto-complete turned on; every other context is set to false,
     * even when enable is true.
     */
    public static void setAutoComplete(IComponentSyncModel model, boolean enable) {
        IComponentSyncContext[] contexts = model.getComponentSyncContexts();
        for (int i = 0; i < contexts.length; i++) {
            contexts[i].getLocalChangeSource().setAutoComplete(enable && contexts[i].getType() == 1);
        }
    }

    /**
     * Lists the active outgoing activities that the given local changes could be checked into. It
     * returns the shared immutable empty list when there are no changes, when they span components
     * or include an element that is not a local change, or when no context matches.
     */
    public static List getCheckInActivities(IComponentSyncModel model, Collection localChanges) {
        if (localChanges.isEmpty()) return Collections.EMPTY_LIST;

        if (!sameComponent(localChanges)) return Collections.EMPTY_LIST;
        
        // All changes share a component, so the first change chooses the context, which also fixes
        // the connection used for the lookup.
        ILocalChange localChange = (ILocalChange)localChanges.iterator().next();
        IComponentSyncContext context = getContext(model, localChange);
        if (context == null) return Collections.EMPTY_LIST;
        return getActiveActivities(context.getOutgoingActivitySource().getActivities());
    }

    /**
     * Returns the active outgoing activities that do not already own one of the given changes.
     * Each change must be an IOutgoingRemoteChangeSummary, and each removal drops the first
     * matching occurrence.
     */
    public static List getMoveToActivities(IComponentSyncContext context, Collection changes) {
        List activeActivities = getActiveActivities(context.getOutgoingActivitySource().getActivities());
        for (Iterator iChanges = changes.iterator(); iChanges.hasNext();) {
            IOutgoingRemoteChangeSummary summary = (IOutgoingRemoteChangeSummary)iChanges.next();
            activeActivities.remove(summary.getActivity());
        }
        return activeActivities;
    }

    /**
     * Returns the first context, in model order, whose component matches the local change's
     * component and whose outgoing connection resolves to the local change's connection. Unlike
     * the shareable lookup, non-local contexts are also accepted.
     */
    public static IComponentSyncContext getContext(IComponentSyncModel model, ILocalChange localChange) {
        IComponentSyncContext[] contexts = model.getComponentSyncContexts();
        for (int i = 0; i < contexts.length; i++) {
            if (localChange.getComponent().sameItemId(contexts[i].getComponent())) {
                IContextHandle itemId = null;
                IConnection connection = contexts[i].getOutgoingConnection();
                if (connection instanceof IWorkspaceConnection) itemId = ((IWorkspaceConnection)connection).getResolvedWorkspace();
                if (connection instanceof IBaselineConnection) itemId = ((IBaselineConnection)connection).getResolvedBaseline();
                if (localChange.getConnection().sameItemId(itemId)) {
                    return contexts[i];
                }
            }
        }
        return null;
    }

    /**
     * Returns the selected contributor, proposed contributor and common ancestor states, in that
     * order, from the context's conflict report for this change. It returns null when there is no
     * report or the report has no entry for the change. The context must be a
     * ComponentSyncContext.
     */
    public static IFileItemHandle[] getUpdateStates(IRemoteChangeSummary change) {
        ComponentSyncContext context = (ComponentSyncContext)change.getActivity().getActivitySource().getModel();
        IUpdateReport report = context.getConflictReport();
        if (report == null) return null;
        
        IItemConflictReport itemReport = ModelUtil.getItemConflictReport(report, change.getChangeSummary());
        if (itemReport == null) return null;
        return new IFileItemHandle[] {
                (IFileItemHandle)itemReport.getSelectedContributorState(),  
                (IFileItemHandle)itemReport.getProposedContributorState(),
                (IFileItemHandle)itemReport.getCommonAncestorState()};
    }

    /**
     * True when every element is a local change and all share one component id. An empty
     * collection gives true, and any element that is not a local change gives false.
     */
    public static boolean sameComponent(Collection localChanges) {
        IComponentHandle component = null;
        for (Iterator iLocalChanges = localChanges.iterator(); iLocalChanges.hasNext();) {
            Object element = iLocalChanges.next();
            if (!(element instanceof ILocalChange)) return false;
            ILocalChange localChange = (ILocalChange)element;
            IComponentHandle current = localChange.getComponent();
            if (component != null && !component.sameItemId(current)) return false;
            component = current;
        }
        return true;
    }
    
    /**
     * True when every element is a local change of the given component; an empty collection gives
     * true.
     */
    public static boolean sameComponent(Collection localChanges, IComponentHandle component) {
        for (Iterator iLocalChanges = localChanges.iterator(); iLocalChanges.hasNext();) {
            Object element = iLocalChanges.next();
            if (!(element instanceof ILocalChange)) return false;
            ILocalChange localChange = (ILocalChange)element;
            IComponentHandle current = localChange.getComponent();
            if (!component.sameItemId(current)) return false;
            component = current;
        }
        return true;
    }
    
    /**
     * Collects one component handle per component item id; a later change set's handle replaces an
     * earlier one with the same id. The map's values view is returned, in no set order.
     */
    public static Collection getComponentHandles(Collection changeSets) {
        Map components = new HashMap();
        for (Iterator iChangeSets = changeSets.iterator(); iChangeSets.hasNext();) {
            IChangeSet changeSet = (IChangeSet)iChangeSets.next();
            IComponentHandle handle = changeSet.getComponent();
            components.put(handle.getItemId(), handle);
        }
        return components.values();
    }
    
    /**
     * Maps each activity to its change set handle in input order; every element must be an
     * IRemoteActivity.
     */
    public static List<IChangeSetHandle> getChangeSetHandles(Collection activities) {
        List result = new ArrayList(activities.size());
        for (Iterator iter = activities.iterator(); iter.hasNext();) {
            IRemoteActivity elt =  (IRemoteActivity) iter.next();
            result.add(elt.getChangeSetHandle());
        }
        return result;
    }

    /**
     * Maps each element to its work item handle in input order; every element must be an
     * IFileSystemWorkItem.
     */
    public static List<IAuditableHandle> getWorkItemHandles(Collection workItems) {
        List result = new ArrayList(workItems.size());
        for (Iterator iter = workItems.iterator(); iter.hasNext();) {
            IFileSystemWorkItem elt =  (IFileSystemWorkItem) iter.next();
            result.add(elt.getWorkItemHandle());
        }
        return result;
    }

    public static List<IRemoteActivity> getOutgoingActivitiesFor(List changeSets, IWorkspaceConnection source) {
        return getOutgoingActivitiesFor(FileSystemResourcesPlugin.getComponentSyncModel(), changeSets, source);
    }

    /**
     * Finds, within the workspace context of the given connection, the outgoing activities,
     * including those in baseline groups, whose change set matches one of the handles. It returns
     * the shared immutable empty list when the model has no context for that connection.
     */
    public static List<IRemoteActivity> getOutgoingActivitiesFor(IComponentSyncModel model, List changeSets, IWorkspaceConnection source) {
        IWorkspaceSyncContext workspaceContext = model.getWorkspaceSyncContext(source);
        if (workspaceContext == null) return Collections.EMPTY_LIST;
        List<IRemoteActivity> activities = new ArrayList<IRemoteActivity>();
        IComponentSyncContext[] contexts = workspaceContext.getComponentSyncContexts();
        for (int i = 0; i < contexts.length; i++) {
            IComponentSyncContext context = contexts[i];
            List<IRemoteActivity> outgoingActivities = new ArrayList<IRemoteActivity>();
            outgoingActivities.addAll(context.getOutgoingActivitySource().getActivities());
            for ( IBaselineGroup bg: (List<IBaselineGroup>)context.getOutgoingActivitySource().getBaselines()) {
                outgoingActivities.addAll(bg.getActivities());
            }
            
            for (IRemoteActivity activity:outgoingActivities) {
                IChangeSetHandle handle = activity.getChangeSetHandle();
                // An activity is added once for every matching handle, so a handle repeated in
                // changeSets adds its activity that many times.
                for (IChangeSetHandle changeSet:(List<IChangeSetHandle>)changeSets) {
                    if (changeSet.sameItemId(handle)) {
                        activities.add(activity);
                    }
                }
            }
        }
        
        return activities;
        
    }

    /**
     * Same matching as getOutgoingActivitiesFor, but across every context of the model and over
     * outgoing, incoming and suspended activities plus the activities in outgoing and incoming
     * baseline groups.
     */
    public static List<IRemoteActivity> getAllActivitiesFor(IComponentSyncModel model, List<IChangeSetHandle> changeSets) {
        List<IRemoteActivity> activities = new ArrayList<IRemoteActivity>();
        IComponentSyncContext[] contexts = model.getComponentSyncContexts();
        for (int i = 0; i < contexts.length; i++) {
            IComponentSyncContext context = contexts[i];
            List<IRemoteActivity> outgoingActivities = new ArrayList<IRemoteActivity>();
            outgoingActivities.addAll(context.getOutgoingActivitySource().getActivities());
            outgoingActivities.addAll(context.getIncomingActivitySource().getActivities());
            outgoingActivities.addAll(context.getSuspendedActivitySource().getActivities());
            for ( IBaselineGroup bg: (List<IBaselineGroup>)context.getOutgoingActivitySource().getBaselines()) {
                outgoingActivities.addAll(bg.getActivities());
            }
            for ( IBaselineGroup bg: (List<IBaselineGroup>)context.getIncomingActivitySource().getBaselines()) {
                outgoingActivities.addAll(bg.getActivities());
            }
            
            for (IRemoteActivity activity:outgoingActivities) {
                IChangeSetHandle handle = activity.getChangeSetHandle();
                for (IChangeSetHandle changeSet: changeSets) {
                    if (changeSet.sameItemId(handle)) {
                        activities.add(activity);
                    }
                }
            }
        }
        
        return activities;
        
    }
    
    
    /**
     * Decides whether local changes of the context would be overridden by accepting the given
     * activities. It is false when there is no local change source or it is empty. Any local
     * folder change qualifies, as does any remote folder change of the listed kinds, and any
     * remote change that hits the item or path of a local change.
     */
    public static boolean isLocalChangesOverride(IComponentSyncContext context, Collection<? extends IRemoteActivity> activities) {
        ILocalChangeSource localSource = context.getLocalChangeSource();
        if (localSource == null || localSource.size() == 0) return false;
        
        // The local folder check runs before any activity is looked at, so it can return true even
        // for an empty activity collection.
        List<ILocalChange> localChanges = localSource.getLocalChanges();
        // local folder changes other than type 2 always override
        for (ILocalChange localChange : localChanges) {
        	if ((localChange.getTarget() instanceof IFolderHandle) && !localChange.isType(2)) {        		
        		return true;
        	}
        }
        for (Iterator i = activities.iterator(); i.hasNext();) {
            IRemoteActivity activity = (IRemoteActivity)i.next();
            List changes = activity.getChanges();
            for (Iterator iChanges = changes.iterator(); iChanges.hasNext();) {
                IRemoteChangeSummary change = (IRemoteChangeSummary) iChanges.next();
                IChangeSummary changeSummary = change.getChangeSummary();
                
                // remote folder changes other than change type 1 override
                if (changeSummary.item() instanceof IFolderHandle && !changeSummary.isChangeType(1)) {
                    return true;
                }
                
                // test if the path or target of a local change matches that of the remote change
                
                if (match(change, localChanges)) return true;
            }
        }
        return false;
    }

    /**
     * Returns the first baseline group of the activity's source that lists the activity, or null
     * for a top-level activity.
     */
    public static IBaselineGroup  getBaselineGroup(IRemoteActivity activity) {
        for (Iterator iterator = activity.getActivitySource().getBaselines().iterator(); iterator.hasNext();) {
            IBaselineGroup bg = (IBaselineGroup) iterator.next();
            if (bg.getActivities().contains(activity)) return bg;
        }
        return null;
    }
    
    /**
     * True when the element is one of the item's local changes, conflict items or patches, as
     * decided by each list's contains.
     */
    public static boolean contains(IUnresolvedItem item, Object element) {
        if (item.getLocalChanges().contains(element)) return true;
        if (item.getConflictItems().contains(element)) return true;
        if (item.getPatches().contains(element)) return true;
        return false;
    }

    /**
     * True when some local change targets the same item as the remote change, or when its
     * resulting path equals the change's after path.
     */
    public static boolean match(IRemoteChangeSummary change, Collection localChanges) {
        for (Iterator iLocalChanges = localChanges.iterator(); iLocalChanges.hasNext();) {
            ILocalChange localChange = (ILocalChange)iLocalChanges.next();
            IChangeSummary changeSummary = change.getChangeSummary();
            if (changeSummary.item().sameItemId(localChange.getTarget())) {
                return true;
            }
			// otherwise match on the resulting path, unless the local change is of type 4
			if (!localChange.isType(4)) {
				// The comparison is an exact string match between the IPath text and the after
				// path, so both must use the same separators and form.
				if (localChange.getResultingPath().toString().equals(change.getAfterPath())) {
					return true;
				}
			}
        }
        return false;
    }
    
    /**
     * Joins the segments with a leading slash before each one; for example {"a","b","c"} gives
     * "/a/b/c", or "/a/b" with ignoreLast. With ignoreLast, an empty array makes length -1, and
     * the loop then does not run.
     */
    public static String toString(String[] path, boolean ignoreLast) {
        StringBuffer buffer = new StringBuffer();
        int length = path.length;
        if (ignoreLast) length--;
        for (int i = 0; i < length; i++) {
            buffer.append('/').append(path[i]);
        }
        return buffer.toString();
    }
    
    /**
     * Saves through the given runnable and then checks in the resulting pending change for the
     * item, using three progress units: save, commit and refresh. InvocationTargetException and
     * FileSystemClientException are rethrown as TeamRepositoryException, the former with its
     * target as the cause.
     */
    public static void save(IComponentSyncContext model, IVersionableHandle item, IRunnableWithProgress saveable, IProgressMonitor monitor) 
        throws TeamRepositoryException {
        final SubMonitor progress = SubMonitor.convert(monitor, Messages.ComponentSyncUtil_CheckinProgress, 3);
        try {
            saveable.run(progress.newChild(1));
            
            // The sync runs before getRelatedLocalChanges reads the pending changes for the same
            // workspace, component and default root, so the lookup sees the state after the save.
            FileSystemCore.getSharingManager().getLocalChangeManager().
                syncPendingChanges(model.getOutgoingTeamPlace().getResolvedWorkspace(), model.getComponent(),
                        FileSystemCore.getSharingManager().getDefaultCFARoot());

            ILocalChange relateLocalChange = getRelatedLocalChanges(item, model.getOutgoingTeamPlace().getResolvedWorkspace(), model.getComponent());

            // When no pending change targets the item, nothing is committed and the context is not
            // refreshed.
            if(relateLocalChange != null){
                model.autoCommitLocalChanges(Collections.singletonList(relateLocalChange), false, CommitDilemmaHandler.getDefault(), progress.newChild(1));
                model.refresh(true, progress.newChild(1));
            }
            
        } catch (InterruptedException e) {
            // interruption is ignored
        } catch (InvocationTargetException e) {
            throw new TeamRepositoryException(Messages.ComponentSyncUtil_CheckinErrorMessage, e.getTargetException());
        } catch (FileSystemClientException e) {
            throw new TeamRepositoryException(Messages.ComponentSyncUtil_CheckinErrorMessage, e);
        } finally {
            progress.done();
        }
    }
    
   
    /**
     * Returns the first pending change, under the default CFA root, whose target has the item's
     * id. Changes with no target are skipped, and null is returned when none matches.
     */
    protected static ILocalChange getRelatedLocalChanges(IVersionableHandle item, IContextHandle connection, IComponentHandle component) {
        ILocalChange[] localChanges = FileSystemCore.getSharingManager().getLocalChangeManager().getPendingChanges(connection, component, FileSystemCore.getSharingManager().getDefaultCFARoot());
        for (int i = 0; i < localChanges.length; i++) {
            ILocalChange localChange = localChanges[i];
            IVersionableHandle target = localChange.getTarget();
            if(target != null && target.sameItemId(item)){
                return localChange;
            }
        }
        return null;
    }

    /**
     * Groups the change set handles by the context that owns each activity and runs one deliver
     * operation per context, from its outgoing to its incoming team place, using its change
     * history sync report. Contexts are visited in HashMap order, and an exception stops the
     * remaining delivers.
     */
    public static void deliver(Collection<IRemoteActivity> activities, DeliverDilemmaHandler handler, IProgressMonitor monitor) 
        throws TeamRepositoryException, FileSystemClientException {
        Map<IComponentSyncContext, List<IChangeSetHandle>> toDeliver = new HashMap<IComponentSyncContext, List<IChangeSetHandle>>();
        for (IRemoteActivity remoteActivity : activities) {
            IComponentSyncContext context = (IComponentSyncContext)remoteActivity.getActivitySource().getModel();
            List<IChangeSetHandle> changeSets = toDeliver.get(context);
            if(changeSets == null){
                changeSets = new ArrayList<IChangeSetHandle>(3);
                toDeliver.put(context, changeSets);
            }
            changeSets.add(remoteActivity.getChangeSetHandle());
        }
        // One progress unit is assigned per context; an empty activity collection makes no deliver
        // calls.
        SubMonitor loopProgress = SubMonitor.convert(monitor, toDeliver.keySet().size());
        for (IComponentSyncContext context : toDeliver.keySet()) {
             // A fresh deliver operation is obtained for each context, each with the same handler.
             IDeliverOperation deliverOp = IEclipseFileSystemManager.instance.getDeliverOperation(handler);
             deliverOp.deliver(context.getOutgoingTeamPlace(), context.getIncomingTeamPlace(), context.getChangeHistorySyncReport(), 
                     Collections.emptyList(), toDeliver.get(context), Collections.emptyList());
             deliverOp.run(loopProgress.newChild(1));
        }
    }
    
    /**
     * Tests whether the component of a context of type 2 is listed among the replaced
     * components of its change history sync report.
     * @param context the component context to check
     * @return <code>true</code> if the component of <code>context</code> is listed as replaced.
     */
    public static boolean isReplaced(IComponentSyncContext context) {
        if (context.getType() != 2) return false;
        
        IChangeHistorySyncReport report = context.getChangeHistorySyncReport();
        // Without a change history sync report, the component cannot be found replaced, so the
        // result is false.
        if (report == null) return false;
        
        IComponent component = context.getComponent();
        for (Iterator iterator = report.getReplacedComponents().iterator(); iterator.hasNext();) {
			IComponentHandle replaced = (IComponentHandle) iterator.next();
			if (component.sameItemId(replaced)) return true;
		}
        
        return false;
    }

}
