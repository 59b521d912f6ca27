/*
 * Keeps a result model of resolved work items for a viewer and keeps it current while connected.
 * Work item handles go through addResultItems or addWorkItems to fResolver, which is built from
 * the column identifiers. The results are sorted by the first sort criterion if asked, then added
 * under their parent in fResultModel. Each repository the resolver reports gets the change
 * listener. Children are fetched only when relationships are set: a plain parent gets relation
 * groups from every provider, and a relation gets its work items. setColumnIdentifiers must run
 * before any resolving, because fResolver starts out null.
 */
package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.collaboration.core.CollaborationCore;
import com.ibm.team.collaboration.core.session.CollaborationPresenceEvent;
import com.ibm.team.collaboration.core.session.ICollaborationPresenceListener;
import com.ibm.team.foundation.rcp.core.readstate.IReadStateListener;
import com.ibm.team.foundation.rcp.core.readstate.IReadStateManager;
import com.ibm.team.foundation.rcp.core.readstate.ReadStateChangeEvent;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.ClientEvaluationContext;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.client.internal.util.WorkItemEventResolver;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.SortCriteria;
import com.ibm.team.workitem.common.expression.variables.IEvaluationContext;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.query.IResult;
import com.ibm.team.workitem.rcp.core.ClientModel;
import com.ibm.team.workitem.rcp.core.activation.WorkItemActivationEvent;
import com.ibm.team.workitem.rcp.core.activation.WorkItemActivationParticipant;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeComparatorFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.viewers.IFilter;

/**
 * Retrieves work items from the team repository.
 * 
 */
public abstract class WorkItemRetrievalStrategy extends ResultRetrievalStrategy implements IWorkItemRetrievalStrategy, IReadStateListener {
    
    /**
     * Viewer filter that always passes non-relation elements and passes a relation only when its
     * descriptor equals one of the configured descriptors.
     */
    private static class RelationFilter implements IFilter {
        
        /**
         * Key under which the filter is registered in the result model, so that setRelationships
         * replaces or removes the same filter.
         */
        public static final String ID= "RelationFilter"; //$NON-NLS-1$
        
        private final IRelationshipDescriptor[] fRelationships;
        
        public RelationFilter(IRelationshipDescriptor[] relationships) {
            fRelationships= relationships;
        }
        
        public boolean select(Object toTest) {
            if (toTest instanceof IRelation) {
                boolean matches= false;
                for (int i= 0; i < fRelationships.length; i++) {
                    // Uses |= without breaking, so the result is true if any descriptor matches;
                    // with [A, B] and a relation of B it goes false, then true. An empty array
                    // would reject every relation, but setRelationships installs the filter only
                    // when the array is non-empty.
                    matches|= fRelationships[i].equals(((IRelation) toTest).getDescriptor());
                }
                return matches;
            }
            
            return true;
        }
    }

    /**
     * Unwraps ResolvedWorkItem to its work item before comparing. The model stores wrappers but is
     * queried with event.getWorkItem(), so the two must count as equal.
     */
    private static class ResolvedWorkItemComparer extends ItemComparer {

        /* (non-Javadoc)
         * @see com.ibm.team.workitem.rcp.ui.internal.viewer.ItemComparer#equals(java.lang.Object, java.lang.Object)
         */
        public boolean equals(Object a, Object b) {
            Object o1= a instanceof ResolvedWorkItem ? ((ResolvedWorkItem) a).getWorkItem() : a;
            Object o2= b instanceof ResolvedWorkItem ? ((ResolvedWorkItem) b).getWorkItem() : b;
            
            return super.equals(o1, o2);
        }

        /* (non-Javadoc)
         * @see com.ibm.team.workitem.rcp.ui.internal.viewer.ItemComparer#hashCode(java.lang.Object)
         */
        public int hashCode(Object element) {
            // Hashing must unwrap exactly as equals does, or a wrapper and its raw work item would
            // land in different buckets and never match.
            if (element instanceof ResolvedWorkItem) {
                return super.hashCode(((ResolvedWorkItem) element).getWorkItem());
            }
            
            return super.hashCode(element);
        }
    }
    
    private final ResultModel fResultModel;
    /**
     * Parents whose children have already been retrieved; read and written only through the
     * synchronized mark and unmark methods.
     */
    private final ItemHandleAwareHashSet fRetrieved;
    private IRelationshipDescriptor[] fRelationships;
    /**
     * Repositories that already carry fChangeListener; connect and disconnect walk this set to add
     * or remove it.
     */
    private final HashSet<ITeamRepository> fRepositories;
    
    /**
     * Null until setColumnIdentifiers runs; replaced only when the identifiers change.
     */
    private WorkItemResolver fResolver;
    /**
     * Second stage of change handling: it turns the raw events it receives into calls on
     * fChangeUpdater.
     */
    private final WorkItemEventResolver fEventResolver;

    /**
     * First stage: forwards attribute changes to the event resolver only for work items already in
     * the result model, so changes to unrelated items cost nothing.
     */
    private final IWorkItemListener fChangeListener= new IWorkItemListener() {

        public void workItemAttributeChanged(WorkItemChangeEvent event) {
            if (fResultModel.contains(event.getWorkItem())) {
                fEventResolver.workItemAttributeChanged(event);
            }
        }

        public void workItemAttributeDependencyChanged(WorkItemChangeEvent event) {
            // don't care about this event
        }
    };

    /**
     * Receives events from the event resolver and finds the stored ResolvedWorkItem through the
     * unwrapping comparer, ignoring items the model does not hold.
     */
    private final IWorkItemListener fChangeUpdater= new IWorkItemListener() {
        public void workItemAttributeChanged(WorkItemChangeEvent event) {
            Object element= fResultModel.get(event.getWorkItem());
            if (element instanceof ResolvedWorkItem) {
                ResolvedWorkItem resolved_item= (ResolvedWorkItem) element;
                resolved_item.getWorkItemListener().workItemAttributeChanged(event);
                
                // The retrieved mark is cleared before invalidating, so isRetrieved reports false
                // for this item and its children can be fetched again.
                unmarkRetrieved(resolved_item);
                fResultModel.invalidate(resolved_item);
            }
        }
        
        public void workItemAttributeDependencyChanged(WorkItemChangeEvent event) {
            // don't care about this event
        }
    };

    private final WorkItemActivationParticipant fActivationParticipant= new WorkItemActivationParticipant() {
        public IStatus handleActivationEvent(WorkItemActivationEvent event, IProgressMonitor monitor) {
            // Marks the activated work item as changed in the model, then returns the default
            // handling's status.
            fResultModel.notifyChange(event.getWorkItem());
            
            return super.handleActivationEvent(event, monitor);
        }
    };
    
    private final ICollaborationPresenceListener fPresenceListener= new ICollaborationPresenceListener() {
        
        public void presenceNotification(CollaborationPresenceEvent event) {
            // presence information impacts the result model
            fResultModel.notifyChangeAll();
        }
    };
    
    /**
     * Creates a new <code>WorkItemRetrievalStrategy</code>
     * 
     */
    public WorkItemRetrievalStrategy() {
        // The unwrapping comparer lets lookups by a plain work item find the stored resolved
        // wrapper.
        fResultModel= new ResultModel(new ResolvedWorkItemComparer());
        fRetrieved= new ItemHandleAwareHashSet();
        // Never null; an empty array means no relationships, which turns off child retrieval.
        fRelationships= IRelationshipDescriptor.NO_RELATIONS;
        fRepositories= new HashSet<ITeamRepository>();
        
        fEventResolver= new WorkItemEventResolver(fChangeUpdater);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.rcp.ui.internal.viewer.Strategy#getResultModel()
     */
    public IResultModel getResultModel() {
        return fResultModel;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.rcp.ui.internal.viewer.ResultRetrievalStrategy#getChildRetrievalTask(java.lang.Object)
     */
    protected RetrievalTask getChildRetrievalTask(final Object parent) {
        // With no relationships there are no children to fetch, so no task is created.
        if (!hasRelationships()) {
            // short circuit if we have no relationships
            return null;
        }
        
        return new RetrievalTask(parent) {

            /* (non-Javadoc)
             * @see com.ibm.team.workitem.rcp.ui.internal.viewer.ResultRetrievalStrategy.RetrievalTask#getDescription()
             */
            public String getDescription() {
                return Messages.WorkItemRetrievalStrategy_RETRIEVING_CHILDREN;
            }
            
            /* (non-Javadoc)
             * @see com.ibm.team.workitem.rcp.ui.internal.viewer.ResultRetrievalStrategy.RetrievalTask#retrieve(org.eclipse.core.runtime.IProgressMonitor)
             */
            public void retrieve(IProgressMonitor monitor) throws TeamRepositoryException {
                retrieveChildrenBackground(parent, monitor);
            }
        };
    }
    
    /**
     * Retrieves the children of the given parent and adds them
     * to the result model.
     * 
     * @param parent the parent object
     * @param monitor the progress monitor
     * 
     * @throws TeamRepositoryException on error
     */
    protected void retrieveChildrenBackground(Object parent, IProgressMonitor monitor) throws TeamRepositoryException {
        try {
            // Total of 20 work units: relation lookup shares them among providers, and work item
            // resolution uses 10.
            monitor.beginTask(Messages.WorkItemRetrievalStrategy_RETRIEVING_CHILDREN, 20);
            // A plain parent's children are relation groups; a relation's children are its work
            // items.
            if (!(parent instanceof IRelation)) {
                LinkedList<IRelation> relations= new LinkedList<IRelation>();
                List<IRelationProvider> providers= RelationshipRegistry.getInstance().getRelationProviders();
                for (IRelationProvider provider : providers) {
                    
                    // Integer division splits the 20 units: 3 providers get 6 each, so 18 are
                    // used, and more than 20 providers get 0 each. With no providers the loop
                    // never runs, so there is no division by zero.
                    relations.addAll(provider.getRelations(parent, new SubProgressMonitor(monitor, 20 / providers.size())));
                }
                
                // The relation groups are added even when the list is empty, so the parent still
                // gets its (empty) children.
                fResultModel.add(parent, relations.toArray());
                return;
            }
            
            IRelation relation= (IRelation) parent;
            List<IWorkItemHandle> elements= relation.getItems();            
            // Relation members are resolved with sort set to true, unlike query results.
            addWorkItems(parent, elements, true, new SubProgressMonitor(monitor, 10));
        }
        finally {
            monitor.done();
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.rcp.ui.internal.viewer.ResultRetrievalStrategy#connect()
     */
    public void connect() {
        // Re-registers with repositories already seen; repositories found later are registered in
        // addNewTeamRepository.
        for (ITeamRepository repository : fRepositories) {
            addWorkItemListener(repository);
        }
        
        IReadStateManager.DEFAULT.addListener(this);
        ClientModel.getWorkItemActivationManager().addActivationParticipant(fActivationParticipant);
        
        CollaborationCore.getCollaborationService().addPresenceListener(fPresenceListener);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.rcp.ui.internal.viewer.IWorkItemRetrievalStrategy#disconnect()
     */
    public void disconnect() {
        for (ITeamRepository repository : fRepositories) {
            removeWorkItemListener(repository);
        }
        
        // Detaches the read-state, activation and presence listeners added in connect, so the two
        // calls must be paired.
        IReadStateManager.DEFAULT.removeListener(this);
        ClientModel.getWorkItemActivationManager().removeActivationParticipant(fActivationParticipant);
        
        CollaborationCore.getCollaborationService().removePresenceListener(fPresenceListener);        
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.rcp.ui.internal.viewer.ResultRetrievalStrategy#initialize()
     */
    protected void initialize() {
        // Resets the model, the retrieved marks and the known repositories, so the next retrieval
        // starts empty.
        fResultModel.clear();
        fRetrieved.clear();
        fRepositories.clear();
    }
    
    /**
     * Returns the item profile.
     * 
     * @return the item profile
     */
    protected ItemProfile<IWorkItem> getItemProfile() {
        // Requires fResolver, which exists only after setColumnIdentifiers.
        return fResolver.getItemProfile();
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.workitem.rcp.ui.internal.viewer.IWorkItemRetrievalStrategy#setColumnIdentifiers(java.util.Collection)
     */
    public void setColumnIdentifiers(Collection<String> identifiers) {
        // The approvals column needs approval descriptors as well, so the identifier is added to
        // the caller's collection itself.
        if (identifiers.contains(IWorkItem.APPROVALS_PROPERTY) && !identifiers.contains(IWorkItem.APPROVAL_DESCRIPTORS_PROPERTY)) {
            identifiers.add(IWorkItem.APPROVAL_DESCRIPTORS_PROPERTY);
        }
        
        // Unchanged identifiers keep the current resolver and avoid reloading the whole model.
        if (fResolver != null && fResolver.matches(identifiers)) {
            return;
        }
        
        fResolver= new WorkItemResolver(identifiers);
        // Invalidating the root makes every result resolve again with the new columns.
        fResultModel.invalidate(IResultModel.ROOT);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.rcp.ui.internal.viewer.IWorkItemRetrievalStrategy#setRelationships(com.ibm.team.workitem.rcp.ui.internal.viewer.IRelationshipDescriptor[])
     */
    public void setRelationships(IRelationshipDescriptor[] relationships) {
        // Null is treated as no relationships, which keeps the field non-null for
        // hasRelationships.
        fRelationships= (relationships == null ? IRelationshipDescriptor.NO_RELATIONS : relationships);
        if (fRelationships.length > 0) {
            // Registering under the same ID replaces any earlier relation filter.
            fResultModel.setFilter(RelationFilter.ID, new RelationFilter(fRelationships));
        } else {
            fResultModel.removeFilter(RelationFilter.ID);
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.rcp.ui.internal.viewer.IWorkItemRetrievalStrategy#getRelationships()
     */
    public IRelationshipDescriptor[] getRelationships() {
        return fRelationships;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.rcp.ui.internal.viewer.IWorkItemRetrievalStrategy#hasRelationships()
     */
    public boolean hasRelationships() {
        if (getRelationships().length > 0) {
            return true;
        }
        
        return false;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.workitem.rcp.ui.internal.viewer.ResultRetrievalStrategy#avoidRetrieval(java.lang.Object)
     */
    protected boolean avoidRetrieval(Object parent) {
        // short circuit if no relationships 
        return !hasRelationships();
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.rcp.ui.internal.viewer.ResultRetrievalStrategy#isRetrieved(java.lang.Object)
     */
    protected synchronized boolean isRetrieved(Object parent) {
        // Synchronized because retrieval runs in background tasks while change events arrive on
        // other threads.
        return fRetrieved.contains(parent);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.rcp.ui.internal.viewer.ResultRetrievalStrategy#markRetrieved(java.lang.Object)
     */
    protected synchronized void markRetrieved(Object parent) {
        fRetrieved.add(parent);
    }
    
    /**
     * Removes mark from item that it has been fully retrieved.
     * 
     * @param parent the parent item
     */
    protected synchronized void unmarkRetrieved(Object parent) {
        fRetrieved.remove(parent);
    }
    
    /**
     * Checks the monitor on whether or not the task has been canceled.
     * 
     * @param monitor the progress monitor
     */
    protected void checkMonitor(IProgressMonitor monitor) {
        // Cancellation is reported by throwing, which ends the retrieval at this point.
        if (monitor.isCanceled()) {
            throw new OperationCanceledException();
        }
    }
    
    /**
     * Resolves and adds work item results to the result model.
     * 
     * @param parent the parent object
     * @param elements the list of result items
     * @param monitor the progress monitor
     * 
     * @throws TeamRepositoryException on error
     */
    protected void addResultItems(Object parent, List<IResult> elements, IProgressMonitor monitor) throws TeamRepositoryException {
        // Each result's item is cast to a work item handle, so results must hold work items.
        List<IWorkItemHandle> handles= new ArrayList<IWorkItemHandle>(elements.size());
        for (IResult result : elements) {
            handles.add((IWorkItemHandle) result.getItem());
        }
        
        // Query results are not sorted, so the query's order is kept.
        addWorkItems(parent, handles, false, monitor);
        
        // see if we have scores to apply
        for (IResult result : elements) {
            // Scores are keyed by the result's raw item; the unwrapping comparer matches that key
            // to the resolved wrapper just added.
            fResultModel.addAnnotation(result.getItem(), "score", result.getScore()); //$NON-NLS-1$
        }
    }

    /**
     * Gets work item details and adds the work items to the result model.
     * 
     * @param parent the parent object
     * @param elements the list of work item handles
     * @param sort <code>true</code> to sort the work items
     * @param monitor the progress monitor
     * 
     * @throws TeamRepositoryException on error
     */
    protected void addWorkItems(Object parent, List<IWorkItemHandle> elements, boolean sort, IProgressMonitor monitor) throws TeamRepositoryException {
        try {
            monitor.beginTask(Messages.WorkItemRetrievalStrategy_RESOLVING_VALUES, 10);
            // All 10 units go to resolving the attributes named by the current columns.
            List<ResolvedWorkItem> items= fResolver.resolve(elements, new SubProgressMonitor(monitor, 10));
            // Every repository the resolver reports is registered once, so changes there reach
            // fChangeListener.
            for (Iterator iterator= fResolver.getTeamRepositories().iterator(); iterator.hasNext();) {
                addNewTeamRepository((ITeamRepository) iterator.next());
            }
            
            if (sort && items.size() > 0) {
                // The evaluation context comes from the first item's project area and is used to
                // sort the whole list.
                ClientEvaluationContext eval_context= new ClientEvaluationContext(items.get(0).getWorkItem().getProjectArea());
                Comparator<Object> comparator= getComparator(eval_context, monitor);
                // No sort criteria gives a null comparator, and the resolver's order is kept.
                if (comparator != null) {
                    Collections.sort(items, comparator);
                }
            }
            
            fResultModel.add(parent, items.toArray());
        }
        finally {
            monitor.done();
        }
    }
    
    /**
     * Builds a comparator from only the first sort criterion, reversed when that criterion is
     * descending, or returns null when there are no criteria.
     */
    private Comparator<Object> getComparator(IEvaluationContext context, IProgressMonitor monitor) throws TeamRepositoryException {
        SortCriteria[] sort_criteria= getSortCriteria();
        if (sort_criteria != null && sort_criteria.length > 0) {
            // for now only accept the first sort criteria attribute
            IQueryableAttribute attribute= sort_criteria[0].getAttribute(context, monitor);
            
            Comparator<Object> comparator= AttributeComparatorFactory.createComparator(attribute);
            if (!sort_criteria[0].isAscending()) {
                comparator= AttributeComparatorFactory.reverseComparator(comparator);
            }
            
            return comparator;
        }
        
        return null;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.foundation.rcp.core.readstate.IReadStateListener#readStateChanged(com.ibm.team.foundation.rcp.core.readstate.ReadStateChangeEvent)
     */
    public void readStateChanged(ReadStateChangeEvent event) {
        IItemHandle item_handle= event.getItemHandle();
        // Only work item handles are relevant; read-state changes for other item types are
        // ignored.
        if (item_handle instanceof IWorkItemHandle) {
            fResultModel.change(item_handle);
        }
    }
    
    /**
     * Adds a new team repository.
     * 
     * @param repository the team repository
     */
    private void addNewTeamRepository(ITeamRepository repository) {
        // The membership check keeps the listener from being added twice to one repository's work
        // item client.
        if (!fRepositories.contains(repository)) {
            fRepositories.add(repository);
            
            addWorkItemListener(repository);
        }
    }
    
    /**
     * Adds the work item listener for the given repository.
     * 
     * @param repository the team repository where the listener should be added
     */
    private void addWorkItemListener(ITeamRepository repository) {
        // The same fChangeListener instance is shared by every repository, which is what lets
        // removeWorkItemListener detach it.
        IWorkItemClient client= (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);
        client.addWorkItemListener(fChangeListener);
    }
    
    /**
     * Removes the work item listener for the given repository.
     * 
     * @param repository the team repository where the listener should be removed
     */
    private void removeWorkItemListener(ITeamRepository repository) {
        IWorkItemClient client= (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);
        client.removeWorkItemListener(fChangeListener);
    }
}
