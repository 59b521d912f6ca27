/*
 * Models one change set as a node in the component sync tree and refreshes batches of such nodes.
 * The shared QUERY prefetches each node's change set through the query context's cache. For each
 * node whose change list differs from what it last saw, it asks the connection's file system view
 * to interpret the change sets into per-file change summaries, grouped by connection. Those
 * summaries are paired back to nodes by position and merged into each node's ChangeSummaryNode
 * list and folders. Work item links are then fetched and placed into the node's single child slot,
 * while the static helpers decide whether two IChange lists are equal.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IFileSystemView;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.common.IChangeSetSummary;
import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.QueryCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivityFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IItemCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQuery;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQueryContext;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.ConnectionException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IChangeSetLinkSummary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class ChangeSetNode extends PlatformObject implements IMutate, IRemoteActivity {
    static final boolean AGGREGATE_PER_VERSIONABLE = true;

    /**
     * Single-slot array returned as is by getChildren; computeLinks replaces slot 0 with a fresh
     * list of the node's work item nodes, so holders of the array see the new children without
     * asking again.
     */
    List[] children = new List[1];
    IChangeSetHandle handle;
    IChangeSet changeSet;
    /**
     * Last IChange list that was interpreted into summaries, used by sameChanges to skip
     * reinterpretation. Null is a sentinel read by errorChanges, meaning the changes were trimmed
     * or their interpretation could not be paired. It is volatile so readers on other threads see
     * the list the query last wrote.
     */
    volatile List/* IChange */changes = Collections.EMPTY_LIST;
    IConnection teamPlace;
    IContributor modifiedBy;
    IActivitySource activitySource;
    /**
     * ChangeSummaryNode objects for this change set; updateFileChanges always assigns a new list
     * instead of editing this one.
     */
    List/* IChangeSummary */changeSummaries = Collections.EMPTY_LIST;
    List<IFileSystemWorkItem> links = new ArrayList<IFileSystemWorkItem>();
    /**
     * Activity folders derived from changeSummaries by ActivityFolderNode.update whenever the
     * summaries are merged.
     */
    List folders = Collections.EMPTY_LIST;

    public int id;

    /**
     * One static query serves every node; the model hands it a batch of ChangeSetNode elements to
     * refresh together.
     */
    static final IQuery QUERY = new IQuery() {
        public void computeItemsAndChildren(List elements, IQueryContext context, IProgressMonitor monitor) throws FileSystemClientException,
                TeamRepositoryException {
            // Three units per element: one covers the batch prefetch, one each the per-node
            // fetchCurrent calls, and the rest is spent per handle in interpretChanges. With 4
            // elements that is 12 units, of which 5 go to fetching; the remainder is later reset
            // to 100 for links.
            SubMonitor progress = SubMonitor.convert(monitor, Messages.ChangeSetNode_1, elements.size() * 3);

            long traceBegin = 0;
            if (ModelUtil.TRACE_REFRESH)
                traceBegin = ModelUtil.logBegin("ChangeSetNode.computeItemsAndChildren elements size " + elements.size()); //$NON-NLS-1$
            try {
                // An empty batch returns at once; the finally block still completes the monitor.
                if (elements.size() == 0)
                    return;
                // create the list of changes
                IConnection currentConnection = null;
                IFileSystemView currentFSV = null;
                Collection fileChangeSets = new ArrayList();
                // create a list of the change sets
                List changeSets = ComponentSyncUtil.getChangeSetHandles(elements);
                // prefetch the list
                context.getCache().fetchCurrent(changeSets, 0, progress.newChild(1));
                changeSets.clear();
                // finish by interpreting it
                List<ChangeSetNode> interpretElements = new ArrayList<ChangeSetNode>();
                for (Iterator iter = elements.iterator(); iter.hasNext();) {
                    ChangeSetNode elt = (ChangeSetNode)iter.next();
                    // The first element fixes the connection and its file system view; later
                    // elements switch them only when their connection differs.
                    if (currentConnection == null) {
                        currentConnection = elt.teamPlace;
                        currentFSV = FileSystemCore.getFileSystemManager(currentConnection.teamRepository()).getFileSystemView(currentConnection);
                    }
                    List oldChanges = elt.changes;
                    elt.changeSet = (IChangeSet)context.getCache().fetchCurrent(elt.handle, progress.newChild(1));
                    // In this degraded mode only changeSet is refreshed; changes, summaries and
                    // links are left untouched and nothing is queued for interpretation.
                    if (ComponentSyncModel.DEGRADED_NOCHANGES)
                        continue;
                    // if we can't fetch the items on first try, than we have no
                    // hope
                    if (elt.changeSet == null) {
                        // A change set missing on the first fetch aborts the whole batch with
                        // status code 602, carrying the cache's last exception as cause.
                        throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 602,
                                Messages.ChangeSetNode_2, context.getCache().lastException()));
                    }
                    // skip the changes of change sets that reach the configured maximum
                    int trim;
                    // A negative maximum disables trimming. With a maximum of 500, a change set
                    // holding 500 or more changes gets changes set to null, so errorChanges
                    // reports true, and its summaries and folders are emptied instead of being
                    // interpreted.
                    if ((trim = elt.getActivitySource().getModel().getComponentSyncModel().getMaxChangesPerChangeSet()) >= 0
                            && elt.changeSet.changes().size() >= trim) {
                        elt.changes = null;
                        elt.changeSummaries = Collections.EMPTY_LIST;
                        elt.folders = Collections.EMPTY_LIST;
                        continue;
                    }
                    // interpretChanges works per file system view, so handles gathered for the
                    // previous connection are flushed before switching. The check is reference
                    // identity, so interleaved connections cause several smaller flushes, but
                    // results are still appended in node order.
                    if (currentConnection != elt.teamPlace) {
                        fileChangeSets.addAll(interpretChanges(currentFSV, changeSets, progress.newChild(changeSets.size())));
                        currentConnection = elt.teamPlace;
                        currentFSV = FileSystemCore.getFileSystemManager(currentConnection.teamRepository()).getFileSystemView(currentConnection);
                        changeSets.clear();
                    }
                    // Only nodes whose fetched IChange list differs from the last interpreted one
                    // are queued. On a first refresh oldChanges is the empty list, so a change set
                    // with no changes is never queued.
                    if (!sameChanges(oldChanges, elt.changeSet.changes())) {
                        interpretElements.add(elt);
                        changeSets.add(elt.handle);
                    }
                }
                fileChangeSets.addAll(interpretChanges(currentFSV, changeSets, progress.newChild(changeSets.size())));

                // Summaries are paired with nodes purely by position, which holds only when one
                // summary came back per queued handle. A failed interpretation yields an empty
                // list, so if three nodes were queued and one connection failed, two summaries
                // arrive and all three are marked with null changes.
                if (interpretElements.size() == fileChangeSets.size()) {
                    for (Iterator iter = interpretElements.iterator(), fileIter = fileChangeSets.iterator(); iter.hasNext();) {
                        ChangeSetNode target = (ChangeSetNode)iter.next();
                        IChangeSetSummary newFileChangeSet = (IChangeSetSummary)fileIter.next();
                        // changes is stored before merging so the next refresh compares against
                        // exactly the list these summaries came from.
                        target.changes = target.changeSet.changes();
                        target.updateFileChanges(newFileChangeSet.changes());
                    }
                } else {
                    //force a refresh 
                    for (Iterator iter = interpretElements.iterator(); iter.hasNext();) {
                        ChangeSetNode target = (ChangeSetNode)iter.next();
                        // Null makes errorChanges true and makes sameChanges fail next time unless
                        // the fetched list is empty, so the node is queued again.
                        target.changes = null;
                    }
                    LoggingHelper.log(StatusUtil.newStatus(this, NLS.bind(Messages.ChangeSetNode_0, fileChangeSets.size(), interpretElements.size())));
                }
                // All remaining work is handed to computeLinks as 100 units; links are computed
                // for every element, not just the reinterpreted ones, using the last connection's
                // repository.
                progress.setWorkRemaining(100);

                // Compute work items associated to the new elements
                if (!ComponentSyncModel.DEGRADED_NOWORKITEMS)
                    computeLinks(elements, currentConnection.teamRepository(), context, progress.newChild(100));

            } finally {
                monitor.done();
                if (ModelUtil.TRACE_REFRESH)
                    ModelUtil.logEnd("ChangeSetNode.computeItemsAndChildren", traceBegin); //$NON-NLS-1$
            }
        }

        // Empty input returns an empty list without touching the server. Connection and login
        // failures propagate and abort the refresh. Any other repository error is logged, together
        // with the component names of a workspace connection, and swallowed as an empty list,
        // which the caller sees as a count mismatch.
        private List interpretChanges(IFileSystemView fsv, List changeSets, IProgressMonitor monitor) throws ConnectionException, NotLoggedInException {
            long traceBegin = 0;
            if (ModelUtil.TRACE_REFRESH)
                traceBegin = ModelUtil.logBegin("IConfiguration.interpretChanges changeSets size " + changeSets.size()); //$NON-NLS-1$
            if (changeSets.isEmpty())
                return Collections.EMPTY_LIST;
            try {
                // Changes are interpreted relative to the sharing manager's default CFA root.
                IPath cfaRoot = FileSystemCore.getSharingManager().getDefaultCFARoot();
                return fsv.interpretChanges(cfaRoot, changeSets, monitor);
            } catch (ConnectionException e) {
                throw e;
            } catch (NotLoggedInException e) {
                throw e;
            } catch (TeamRepositoryException e) {
                LoggingHelper.log(StatusUtil.newStatus(this, Messages.ChangeSetNode_7 + fsv.connection().getName(), e));
                if (fsv.connection() instanceof IWorkspaceConnection) {
                    IWorkspaceConnection w = (IWorkspaceConnection)fsv.connection();
                    try {
                        List/*IComponent*/components = w.teamRepository().itemManager().fetchCompleteItems(w.getComponents(), 0, monitor);
                        // OK-severity multi-status used only to log one child status per component
                        // name of the failing workspace.
                        MultiStatus ms = new MultiStatus("com.ibm.team.scm.client", IStatus.OK, Messages.ChangeSetNode_9+w.getName(), null); //$NON-NLS-1$
                        for (Iterator iter = components.iterator(); iter.hasNext();) {
                            IComponent component = (IComponent)iter.next();
                            ms.add(StatusUtil.newStatus(this, component.getName()));
                        }
                        LoggingHelper.log(ms);                        
                    } catch (TeamRepositoryException e1) {
                        LoggingHelper.log(StatusUtil.newStatus(this, Messages.ChangeSetNode_10 + fsv.connection().getName(), e));
                    }
                }
                return Collections.EMPTY_LIST;
            } finally {
                if (ModelUtil.TRACE_REFRESH)
                    ModelUtil.logEnd("IConfiguration.interpretChanges", traceBegin); //$NON-NLS-1$
            }
        }

        // Fetches link summaries, link items and their targets in bulk, then rebuilds each node's
        // work item children. Every repository failure is logged rather than thrown, so a link
        // problem never fails the surrounding refresh.
        private void computeLinks(List elements, ITeamRepository repo, IQueryContext context, IProgressMonitor monitor) {
            SubMonitor progress = SubMonitor.convert(monitor, 100);
            try {

                List/*<IChangeSetHandle>*/changeSetsToSearch = ComponentSyncUtil.getChangeSetHandles(elements);

                Map<UUID, IChangeSetLinkSummary> linkSummariesByChangeSet = new HashMap<UUID, IChangeSetLinkSummary>();

                // The query cache of the first element's model serves the whole batch; when it is
                // null the workspace manager is asked directly.
                QueryCache queryCache = ((ComponentSyncModel)((ChangeSetNode)elements.get(0)).getActivitySource().getModel().getComponentSyncModel()).cache;
                IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
                List linkSummaries= queryCache != null ? queryCache.getChangeSetLinkSummary(wm, changeSetsToSearch, progress.newChild(30)) : wm.getChangeSetLinkSummary(changeSetsToSearch, progress.newChild(30));
                List<ILinkHandle> linkHandles = new ArrayList<ILinkHandle>();
                for (Iterator iter = linkSummaries.iterator(); iter.hasNext();) {
                    IChangeSetLinkSummary changeSetLinkSummary = (IChangeSetLinkSummary)iter.next();
                    // Keyed by change set item id so each node can find its own summary; nodes
                    // without an entry keep their previous children.
                    linkSummariesByChangeSet.put(changeSetLinkSummary.getChangeSet().getItemId(), changeSetLinkSummary);
                    linkHandles.addAll(changeSetLinkSummary.getLinks());
                }
                
                IItemManager itemManager = context.teamRepository().itemManager();
                List<IAuditableHandle> targetRefHandles = new ArrayList<IAuditableHandle>();
                List<ILink> allLinks = Collections.emptyList();
                try {
                    // On failure allLinks stays the empty list, so no targets are collected and
                    // only the per-node fetches below remain.
                    allLinks =itemManager.fetchCompleteItems(linkHandles, 0, progress.newChild(30));
                } catch (TeamRepositoryException e) {
                    FileSystemResourcesPlugin.log(new FileSystemClientException(StatusUtil.newStatus(this, Messages.ChangeSetNode_3, e)));
                }
                
                // Only link targets that resolve to auditable handles are gathered for the bulk
                // fetch.
                for (Iterator iter = allLinks.iterator(); iter.hasNext();) {
                    ILink link = (ILink)iter.next();
                    Object targetRef = link.getTargetRef().resolve();
                    if (targetRef instanceof IAuditableHandle) {
                        targetRefHandles.add((IAuditableHandle)targetRef);
                    }
                }

                @SuppressWarnings("unused")
                List/*<IAuditable>*/targetRefs = Collections.emptyList();
                try {
                	// Fetches the link targets in one request; a failure is logged and processing
                	// continues with the nodes.
                	targetRefs = itemManager.fetchCompleteItems(targetRefHandles, 0, progress.newChild(30));
				} catch (TeamRepositoryException e) {
                    FileSystemResourcesPlugin.log(new FileSystemClientException(StatusUtil.newStatus(this, Messages.ChangeSetNode_4, e)));
				}

				// One unit of progress per element for the per-node link fetch.
				progress.setWorkRemaining(elements.size());
                for (Iterator iter = elements.iterator(); iter.hasNext();) {
                    ChangeSetNode changeSetNode = (ChangeSetNode)iter.next();
                    IChangeSetLinkSummary linkSummary = linkSummariesByChangeSet.get(changeSetNode.getChangeSetHandle().getItemId());
                    if (linkSummary != null) {
                        // Each node fetches the complete items for its own links; a
                        // TeamRepositoryException here reaches the outer catch and stops the loop
                        // for the remaining nodes.
                        List/*<ILink>*/links = repo.itemManager().fetchCompleteItems(linkSummary.getLinks(), 0, progress.newChild(1));

                        List newChildren = new ArrayList();
                        changeSetNode.updateLinks(links, context);
                        newChildren.addAll(changeSetNode.links);
                        // The child slot gets a fresh copy of links, so later clearing of links by
                        // updateLinks does not empty the list already handed out.
                        changeSetNode.children[0] = newChildren;
                    }
                }

            } catch (TeamRepositoryException e) {
                FileSystemResourcesPlugin.log(new FileSystemClientException(StatusUtil.newStatus(this, Messages.ChangeSetNode_4, e)));
            }
        }

    };

    /**
     * Leaves teamPlace, handle and activitySource null; the query dereferences all three, so they
     * must be set before the node is refreshed.
     */
    public ChangeSetNode() {

    }

    public ChangeSetNode(IConnection teamPlace, IChangeSetHandle handle, IActivitySource activitySource) {
        this.teamPlace = teamPlace;
        this.handle = handle;
        this.activitySource = activitySource;
    }

    public IQuery getQuery() {
        return QUERY;
    }

    public List[] getChildren() {
        return children;
    }

    public List getItems() {
        return Collections.EMPTY_LIST;
    }

    /**
     * Refreshes modifiedBy from the change set's modifier. It does nothing until changeSet has
     * been fetched, clears it when the change set has no modifier, and fetches through the cache
     * only when the contributor id differs from the one held.
     */
    public void clean(IItemCache cache, IProgressMonitor monitor) {
        if (changeSet == null)
            return;
        IContributorHandle handle = changeSet.getModifiedBy();
        if (handle == null) {
            modifiedBy = null;
            return;
        }
        if (handle != null && handle.sameItemId(modifiedBy)) {
            // no change
            return;
        }
        modifiedBy = (IContributor)cache.fetchCurrent(handle, monitor);
    }

    /**
     * True only while changes holds the null sentinel set by trimming or by a failed pairing of
     * summaries.
     */
    public boolean errorChanges() {
        // special use to indicate an error occured while computing the changes
        if (changes == null)
            return true;
        return false;
    }

    /**
     * Read-only view of the current ChangeSummaryNode list; since updateFileChanges assigns a new
     * list, an earlier view keeps the old contents.
     */
    public List /* <IFileSystemChange> */getChanges() {
        return Collections.unmodifiableList(changeSummaries);
    }

    public List<IFileSystemWorkItem> getWorkItems() {
        return Collections.unmodifiableList(links);
    }


    public IActivitySource getActivitySource() {
        return activitySource;
    }

    public IContributor getModifiedBy() {
        return modifiedBy;
    }

    /**
     * Reads the field once so the null check and the date come from the same change set even if
     * the query replaces it meanwhile.
     */
    public Date getModified() {
        IChangeSet changeSet = this.changeSet;
        if (changeSet == null)
            return ModelUtil.DATE_NOT_AVAILABLE;
        return changeSet.getLastChangeDate();
    }

    public IChangeSetHandle getChangeSetHandle() {
        return handle;
    }

    public IChangeSet getChangeSet() {
        return changeSet;
    }

    /**
     * Builds a new list each call, keeping the summary order and only the nodes the folder
     * contains.
     */
    public List getChanges(IActivityFolder folder) {
        List/* IFileSystemChange */result = new ArrayList();
        for (Iterator iter = changeSummaries.iterator(); iter.hasNext();) {
            ChangeSummaryNode change = (ChangeSummaryNode)iter.next();
            if (folder.contains(change))
                result.add(change);
        }
        return result;
    }

    public List getFolders() {
        return Collections.unmodifiableList(folders);
    }

    /**
     * Linear search by item id over a local copy of changes; returns null when changes were not
     * computed or no change touches the item.
     */
    IChange getChange(IVersionableHandle item) {
        List changes = this.changes;
        if (changes == null)
            return null;
        for (Iterator iter = changes.iterator(); iter.hasNext();) {
            IChange change = (IChange)iter.next();
            if (change.item().sameItemId(item))
                return change;
        }
        return null;
    }

    /**
     * Merges new summaries into the existing nodes in three passes. Old nodes whose item id
     * matches a new summary keep their identity and take that summary, while the rest are removed.
     * New summaries that ChangeSummaryNode.isSame does not match against any existing node become
     * new nodes. With old nodes for A and B and new summaries for B and C, A is dropped, B is
     * updated, and C is added if no node reports it the same.
     */
    void updateFileChanges(List/*IChangeSummary*/newChanges) {
        List removed = new ArrayList();
        for (Iterator iter = changeSummaries.iterator(); iter.hasNext();) {
            ChangeSummaryNode old = (ChangeSummaryNode)iter.next();
            boolean found = false;
            for (Iterator iter2 = newChanges.iterator(); iter2.hasNext();) {
                IChangeSummary newChangeSummary = null;
                newChangeSummary = (IChangeSummary)iter2.next();
                if (newChangeSummary.item().sameItemId(old.getItem())) {
                    old.changeSummary = newChangeSummary;
                    found = true;
                    break;
                }
            }
            if (!found) {
                removed.add(old);
            }

        }

        List added = new ArrayList();
        for (Iterator iter = newChanges.iterator(); iter.hasNext();) {
            IChangeSummary newChangeSummary = null;
            newChangeSummary = (IChangeSummary)iter.next();
            boolean found = false;
            for (Iterator iter2 = changeSummaries.iterator(); iter2.hasNext();) {
                ChangeSummaryNode old = (ChangeSummaryNode)iter2.next();
                if (old.isSame(newChangeSummary)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                added.add(newChangeSummary);
            }
        }

        // A new list is built and assigned rather than editing changeSummaries, leaving earlier
        // views from getChanges unchanged.
        List/*ChangeSummaryNode*/newChangeSummaries = new ArrayList(changeSummaries);
        newChangeSummaries.removeAll(removed);
        for (Iterator iter2 = added.iterator(); iter2.hasNext();) {
            IChangeSummary newChangeSummary = null;
            newChangeSummary = (IChangeSummary)iter2.next();
            ChangeSummaryNode node = null;
       		// The summary node subtype follows this node's subtype; a plain ChangeSetNode or any
       		// other subclass gets an IllegalStateException.
       		if (this instanceof OutgoingChangeSetNode) 
       			node =  new OutgoingChangeSummaryNode(newChangeSummary, (OutgoingChangeSetNode)this);
       		else if (this instanceof IncomingChangeSetNode)
       			node =  new IncomingChangeSummaryNode(newChangeSummary, (IncomingChangeSetNode)this);
       		else if (this instanceof SuspendedChangeSetNode) 
       			node =  new SuspendedChangeSummaryNode(newChangeSummary, (SuspendedChangeSetNode)this);
       		else
       			throw new IllegalStateException("Invalid change set node "+this);
            newChangeSummaries.add(node);
        }

        changeSummaries = newChangeSummaries;
        // The update works on a copy of the folders, which is then assigned, so the old folder
        // list itself is never modified.
        List oldFolders = new ArrayList(folders);
        ActivityFolderNode.update(oldFolders, this, changeSummaries);
        folders = oldFolders;

    }
    
    /**
     * Reports the current work item nodes to the context as removed, then rebuilds them from the
     * new links and reports each new node as added one at a time. Links whose target does not
     * resolve to an auditable handle produce no node. links is cleared in place, so a view from
     * getWorkItems shows the new contents.
     */
    void updateLinks(List<ILink> newLinks, IQueryContext context) {
        context.setRemoved(links);
        links.clear();

        for (Iterator iter = newLinks.iterator(); iter.hasNext();) {
            ILink link = (ILink)iter.next();
            IReference targetRef = link.getTargetRef();
            Object item = targetRef.resolve();
            if (item != null && item instanceof IAuditableHandle) {
                WorkItemNode node; 
                if (this instanceof OutgoingChangeSetNode) 
                	node =  new OutgoingWorkItemNode(link, (OutgoingChangeSetNode)this);
                else if (this instanceof IncomingChangeSetNode)
                	node =  new IncomingWorkItemNode(link, (IncomingChangeSetNode)this);
                else if (this instanceof SuspendedChangeSetNode) 
                	node =  new SuspendedWorkItemNode(link, (SuspendedChangeSetNode)this);
                else
                	throw new IllegalStateException("Invalid type for "+this);
                links.add(node);
                
                context.setAdded(Collections.singletonList(node));
            }
        }
    }

    /**
     * Two nodes match when their change set handles share an item id, regardless of the changes
     * they hold.
     */
    boolean hasSameItemIds(ChangeSetNode other) {
        return handle.sameItemId(other.handle);

    }

    /**
     * Null and empty lists count as equal. Otherwise the sizes must match and each change in the
     * first list must have an isSame match in the second; for example a null old list against a
     * fresh list of two changes is different.
     */
    static boolean sameChanges(List/* IChange */changes, List/* IChange */otherChanges) {
        if (changes == null) {
            if (otherChanges == null || otherChanges.isEmpty())
                return true;
            return false;
        }
        if (otherChanges == null) {
            return changes.isEmpty();
        }
        if (changes.size() != otherChanges.size())
            return false;
        for (Iterator iChanges = changes.iterator(); iChanges.hasNext();) {
            IChange change = (IChange)iChanges.next();
            if (!hasChange(change, otherChanges))
                return false;
        }
        return true;
    }

    static boolean hasChange(IChange change, List/* IChange */otherChanges) {
        for (Iterator iChanges = otherChanges.iterator(); iChanges.hasNext();) {
            IChange other = (IChange)iChanges.next();
            if (isSame(change, other)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Two changes match only when the item ids, before and after state ids, kind and merge states
     * all agree; a null state matches only another null state.
     */
    static boolean isSame(IChange change, IChange other) {
        if (!change.item().sameItemId(other.item()))
            return false;
        if (change.beforeState() == null) {
            if (other.beforeState() != null)
                return false;
        } else {
            if (!change.beforeState().sameStateId(other.beforeState()))
                return false;
        }
        if (change.afterState() == null) {
            if (other.afterState() != null)
                return false;
        } else {
            if (!change.afterState().sameStateId(other.afterState()))
                return false;
        }
        if (change.kind() != other.kind())
            return false;
        if (!isSame(change.mergeStates(), other.mergeStates()))
            return false;

        return true;
    }

    static boolean isSame(List<IItemHandle> source, List<IItemHandle> other) {
        if (source.size() != other.size())
            return false;
        for (Iterator iterator = source.iterator(); iterator.hasNext();) {
            IItemHandle item = (IItemHandle)iterator.next();
            for (Iterator iterator1 = other.iterator(); iterator1.hasNext();) {
                IItemHandle otherItem = (IItemHandle)iterator1.next();
                if ((item == null && otherItem != null) || (item != null && !item.sameItemId(otherItem)))
                    return false;
            }
        }
        return true;
    }
}
