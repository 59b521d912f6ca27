/*
 * Model node for one change set within an activity source. It keeps the handle, the fetched change
 * set, its raw changes, change-summary child nodes, folders grouping those summaries, work-item
 * links and OSLC links. The shared query runs a ChangeSetOperation over a batch of nodes. The
 * update methods merge fresh data into existing child nodes so unchanged children keep their
 * identity, and clean fetches the author. Update methods assign newly built lists rather than
 * editing the current ones in place, and volatile fields let other threads see the new references.
 * The subclass (outgoing, incoming or suspended) decides which child node classes are created.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentConflictUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivityFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.operations.ChangeSetOperation;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IItemCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IModelMutator;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQuery;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQueryContext;
import com.ibm.team.filesystem.rcp.core.internal.oslc.OslcLinkWrapper;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;

public class ChangeSetNode extends PlatformObject implements IMutate, IRemoteActivity {

    static final boolean AGGREGATE_PER_VERSIONABLE = true;

    /**
     * One-slot array whose slot 0 stays null until something assigns it.
     */
    public List[] children = new List[1];
    public final IChangeSetHandle handle;
    /**
     * Null until fetched; while it is null, clean returns at once and getModified returns a
     * placeholder date.
     */
    public volatile IChangeSet changeSet;
    /**
     * A null here is read by errorChanges as a failed fetch, unlike the initial empty list.
     */
    public volatile List changes = Collections.EMPTY_LIST;
    public final IConnection teamPlace;
    /**
     * Author of the change set, filled in by clean from the item cache.
     */
    volatile IContributor modifiedBy;

    final IActivitySource activitySource;

    /**
     * Holds ChangeSummaryNode children; getChanges(IActivityFolder) and updateFileChanges cast
     * each element to that type.
     */
    public volatile List changeSummaries = Collections.EMPTY_LIST;
    public volatile List<IFileSystemWorkItem> links = new ArrayList<IFileSystemWorkItem>();
    public volatile List<OslcLinkWrapper> calmLinks = new ArrayList<OslcLinkWrapper>();

    public volatile List folders = Collections.EMPTY_LIST;
    
    public volatile int id;

    public ChangeSetNode(IConnection teamPlace, IChangeSetHandle handle, IActivitySource activitySource) {
        this.teamPlace = teamPlace;
        this.handle = handle;
        this.activitySource = activitySource;
    }
    
    @Override
    public IModelMutator getModelMutator() {
        // Suspended sources carry their own mutator, so their nodes are refreshed apart from the
        // component model. Any other source's model must be a ComponentSyncContext.
        if(activitySource instanceof SuspendedActivitySource){
            SuspendedActivitySource source = (SuspendedActivitySource)activitySource;
            return source.mutator;
        }
        ComponentSyncContext context = (ComponentSyncContext) activitySource.getModel();
        return context.mutator;
    }

    @Override
    public void markDirty() {
         getModelMutator().markDirty(this);
    }

    static final IQuery QUERY = new IQuery() {
        @Override
        public void computeItemsAndChildren(List elements, IQueryContext context, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
            // Each call builds a fresh ChangeSetOperation, registers the whole batch of nodes
            // against the context, then runs it under the monitor.
            ChangeSetOperation operation = new ChangeSetOperation(null);
            operation.computeItemsAndChildren(elements, context);
            operation.run(monitor);
        }
    };

    @Override
    public IQuery getQuery() {
        return QUERY;
    }

    @Override
    public List[] getChildren() {
        return children;
    }

    @Override
    public List getItems() {
        return Collections.EMPTY_LIST;
    }

    @Override
    public void clean(IItemCache cache, IProgressMonitor monitor) {
        // No change set has been fetched yet, so the author is left as it is.
        if (changeSet == null) {
            return;
        }

        IContributorHandle handle = changeSet.getAuthor();
        // With no author, any contributor left from an earlier fetch is cleared.
        if (handle == null) {
            modifiedBy = null;
            return;
        }
        // The author has the same id as the one already fetched, so the cache is not asked again.
        if (handle != null && handle.sameItemId(modifiedBy))
            return;
        
        // Fetches the current contributor record through the cache from this node's repository;
        // the cast assumes the cache returns an IContributor.
        modifiedBy = (IContributor) cache.fetchCurrent(ComponentSyncUtil.getTeamRepository2(this), handle, monitor);
    }

    /**
     * True only when changes is null; an empty list counts as no error.
     */
    public boolean errorChanges() {
        if(changes == null)
            return true;
        return false;
    }

    /**
     * Returns the change-summary nodes, not the raw IChange list, as a read-only view.
     * updateFileChanges assigns a new list, so a view held from before keeps showing the old
     * summaries.
     */
    public List getChanges() {
        return Collections.unmodifiableList(changeSummaries);
    }
    
    public List<IFileSystemWorkItem> getWorkItems() {
        return Collections.unmodifiableList(links);
    }
    
    public List<OslcLinkWrapper> getOslcLinks() {
        return Collections.unmodifiableList(calmLinks);
    }

    public IActivitySource getActivitySource() {
        return activitySource;
    }

    public IContributor getModifiedBy() {
        return modifiedBy;
    }

    /**
     * The volatile field is read once into a local, so a concurrent update cannot turn it null
     * between the check and the call.
     */
    public Date getModified() {
        IChangeSet changeSet = this.changeSet;
        if (changeSet == null) {
            return ModelUtil.DATE_NOT_AVAILABLE;
        }

        return changeSet.getLastChangeDate();
    }

    public IChangeSetHandle getChangeSetHandle() {
        return handle;
    }

    public IChangeSet getChangeSet() {
        return changeSet;
    }

    /**
     * Keeps the summaries the folder contains, in their current order, in a new mutable list.
     */
    public List getChanges(IActivityFolder folder) {
        List result = new ArrayList();
        for (Iterator iter = changeSummaries.iterator(); iter.hasNext();) {
            ChangeSummaryNode change = (ChangeSummaryNode) iter.next();
            if (folder.contains(change))
                result.add(change);
        }
        return result;
    }

    public List getFolders() {
        return Collections.unmodifiableList(folders);
    }

    /**
     * Linear search of the raw changes by item id, run on a single read of the volatile field.
     * Returns null when changes is null or nothing matches.
     */
    IChange getChange(IVersionableHandle item) {

        List changes = this.changes;
        if (changes == null)
            return null;
        for (Iterator iterator = changes.iterator(); iterator.hasNext();) {
            IChange change = (IChange) iterator.next();
            if (change.item().sameItemId(item))
                return change;
        }
        return null;
    }

    /**
     * Merges new IChangeSummary objects into the existing nodes. Pass one gives each old node
     * whose item id appears in newChanges that summary, and queues the other old nodes for
     * removal. Pass two queues each new summary that no old node isSame to for adding. Example:
     * old nodes for A and B, new summaries for B and C. B's node is kept and gets the new summary,
     * A's node is dropped, and C gets a new node, giving [B, C].
     */
    public void updateFileChanges(List newChanges) {
        List removed = new ArrayList();
        for (Iterator iter = changeSummaries.iterator(); iter.hasNext();) {
            ChangeSummaryNode old = (ChangeSummaryNode) iter.next();

            IChangeSummary newChangeSummary = null;
            boolean found = false;
            // Find a same item id
            for (Iterator iter2 = newChanges.iterator(); iter2.hasNext();) {
                newChangeSummary = (IChangeSummary) iter2.next();
                if (newChangeSummary.item().sameItemId(old.getItem())) {
                    old.changeSummary = newChangeSummary;
                    found = true;
                    break;
                }
            }
            if (!found)
                removed.add(old);
        }
        List added = new ArrayList();
        for (Iterator iter = newChanges.iterator(); iter.hasNext();) {
            IChangeSummary newChangeSummary = null;
            newChangeSummary = (IChangeSummary) iter.next();

            boolean found = false;

            for (Iterator iter2 = changeSummaries.iterator(); iter2.hasNext();) {
                ChangeSummaryNode old = (ChangeSummaryNode) iter2.next();

                if (old.isSame(newChangeSummary)) {
                    found = true;
                    break;
                }
            }

            if (!found)
                added.add(newChangeSummary);
        }

        // Works on a copy, so code holding the current list never sees it change mid-update.
        List newChangeSummaries = new ArrayList(changeSummaries);
        newChangeSummaries.removeAll(removed);

        for (Iterator iter2 = added.iterator(); iter2.hasNext();) {
            IChangeSummary newChangeSummary = null;
            newChangeSummary = (IChangeSummary) iter2.next();

            ChangeSummaryNode node = null;
            // The child class follows this node's subclass. Any other subclass throws
            // IllegalStateException before changeSummaries is assigned, leaving the node as it
            // was.
            if (this instanceof OutgoingChangeSetNode)
                node = new OutgoingChangeSummaryNode(newChangeSummary, (OutgoingChangeSetNode) this);
            else if (this instanceof IncomingChangeSetNode)
                node = new IncomingChangeSummaryNode(newChangeSummary, (IncomingChangeSetNode) this);
            else if (this instanceof SuspendedChangeSetNode)
                node = new SuspendedChangeSummaryNode(newChangeSummary, (SuspendedChangeSetNode) this);
            else
                throw new IllegalStateException("Invalid change set node " + this);
            newChangeSummaries.add(node);
        }

        // Assigned before the folders are regrouped, because the next lines read the new
        // summaries.
        this.changeSummaries = newChangeSummaries;

        List oldFolders = new ArrayList(folders);
        // Folders are regrouped against the new summaries on a copy of the current folder list,
        // and the copy then replaces the field.
        ActivityFolderNode.update(oldFolders, this, changeSummaries);
        this.folders = oldFolders;
    }

    /**
     * Builds a WorkItemNode for each link whose target resolves to an IAuditableHandle; other
     * links are ignored. ComponentConflictUtil.update then merges the new nodes into a copy of the
     * old list. Its callbacks match nodes by work-item id and copy the new link onto a matched old
     * node. That copy becomes links.
     */
    public void updateLinks(List<ILink> newLinks, IQueryContext context) {
        List<IFileSystemWorkItem> oldLinks = new ArrayList<IFileSystemWorkItem>(links);
        List<IFileSystemWorkItem> updateLinks = new ArrayList<IFileSystemWorkItem>();
        for (ILink link : newLinks) {
            IReference targetRef = link.getTargetRef();
            Object item = targetRef.resolve();
            if (item != null && item instanceof IAuditableHandle) {
                WorkItemNode node;
                if (this instanceof OutgoingChangeSetNode)
                    node = new OutgoingWorkItemNode(link, (OutgoingChangeSetNode) this);
                else if (this instanceof IncomingChangeSetNode)
                    node = new IncomingWorkItemNode(link, (IncomingChangeSetNode) this);
                else if (this instanceof SuspendedChangeSetNode)
                    node = new SuspendedWorkItemNode(link, (SuspendedChangeSetNode) this);
                else
                    throw new IllegalStateException("Invalid type for " + this);

                updateLinks.add(node);
                context.setAdded(Collections.singletonList(node));
            }
        }
        // The matching callback casts both sides to IFileSystemWorkItem, and the update callback
        // casts both to WorkItemNode.
        ComponentConflictUtil.update(oldLinks, updateLinks, new ComponentConflictUtil.UpdateItem() {

            @Override
            public boolean sameItem(Object object, Object other) {
                return ((IFileSystemWorkItem) object).getWorkItemHandle()
                        .sameItemId(((IFileSystemWorkItem) other).getWorkItemHandle());
            }

            @Override
            public void updateSameItem(Object object, Object other) {
                WorkItemNode wi = (WorkItemNode) object;
                WorkItemNode wi2 = (WorkItemNode) other;
                wi.link = wi2.link;
            }

        });
        // Removal is reported with the links list as it stood before this call, which is why this
        // comes before links is reassigned below.
        context.setRemoved(links);
        context.setAdded(updateLinks);
        this.links = oldLinks;
    }
    
    // Fully replaces the OSLC links.
    public void updateCalmLinks(List<OslcLinkWrapper> newCalmLinks) {
        // The caller's list itself becomes the field, so later changes the caller makes to it show
        // through getOslcLinks.
        this.calmLinks = newCalmLinks;
    }

    /**
     * Compares change-set item ids only, so nodes for the same change set under different sources
     * count as the same.
     */
    boolean hasSameItemIds(ChangeSetNode other) {
        return handle.sameItemId(other.handle);
    }

}
