/*
 * Turns a drag-and-drop onto a ChangeSetsControl into calls that add work items, work item
 * queries, change sets and change-set providers to it. The selection is read through the JFace
 * local selection transfer. dragOver offers a link drop only when every selected element is an
 * accepted kind. drop walks the selection, expanding favorites folders recursively, and sorts each
 * element into per-repository maps keyed by item UUID plus a provider list. Those collections are
 * handed to the control in up to three calls and then cleared, so the fields carry nothing from
 * one drop to the next.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors;

import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultChangeSetEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultWorkItemEntry;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.CurrentPortNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PendingPortNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ChangeSetNode;
import com.ibm.team.filesystem.rcp.ui.workitems.lcs.input.ILcsChangeSetProvider;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesFolder;
import com.ibm.team.foundation.rcp.core.internal.favorites.URIFavorite;
import com.ibm.team.internal.filesystem.ui.views.history.entries.VersionableHistoryEntry;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.query.IQueryDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;

/**
 * The four collection fields are scratch state for a single drop: addElement and the add helpers
 * fill them, and drop empties them before and after use.
 */
public class ChangeSetsControlDropTargetAdapter extends DropTargetAdapter {
    
    /**
     * Receives the collected items at the end of each drop; set once in the constructor.
     */
    private ChangeSetsControl fChangeSetsControl;
    
    /**
     * Work item handles grouped first by repository, then by item id, so dropping the same work
     * item twice keeps only the later handle.
     */
    private Map<ITeamRepository, Map<UUID, IWorkItemHandle>> fWorkItemsToAdd = new HashMap<ITeamRepository, Map<UUID, IWorkItemHandle>>();
    /**
     * Queries use the same repository-then-item-id grouping, so repeated queries from one
     * repository collapse to one entry.
     */
    private Map<ITeamRepository, Map<UUID, IQueryDescriptor>> fWorkItemQueriesToAdd = new HashMap<ITeamRepository, Map<UUID, IQueryDescriptor>>();
    /**
     * Change sets collected from every supported source end up here, with duplicates collapsing by
     * item id.
     */
    private Map<ITeamRepository, Map<UUID, IChangeSetHandle>> fChangeSetsToAdd = new HashMap<ITeamRepository, Map<UUID, IChangeSetHandle>>();
    /**
     * A plain list, so an element reached twice (for example through two favorites folders) adds
     * its provider twice.
     */
    private List<ILcsChangeSetProvider> fChangeSetProviders = new ArrayList<ILcsChangeSetProvider>();
    
    public ChangeSetsControlDropTargetAdapter(ChangeSetsControl changeSetsControl) {
        fChangeSetsControl = changeSetsControl;
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.DropTargetAdapter#dragOver(org.eclipse.swt.dnd.DropTargetEvent)
     */
    @Override
    public void dragOver(DropTargetEvent event) {
        // Start from "no drop" so every early return below rejects the drag.
        event.detail = DND.DROP_NONE;
        
        // The selection read below only exists for local selection transfers; other data types are
        // refused.
        if (!LocalSelectionTransfer.getTransfer().isSupportedType(event.currentDataType)) {
            return;
        }
        
        ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
        if (!(selection instanceof IStructuredSelection)) {
            return;
        }
        IStructuredSelection ss = (IStructuredSelection)selection;
        // An empty selection leaves the detail at DROP_NONE.
        if (ss.size() > 0) {
            boolean allValid = true;
            for (Object element : ss.toArray()) {
                // An element passes if it is one of the listed kinds or adapts to
                // ILcsChangeSetProvider. A FavoritesFolder passes without its contents being
                // inspected, so a folder with nothing usable still shows a link drop and the drop
                // then adds nothing.
                if (!(element instanceof IWorkItem) && !(element instanceof IWorkItemHandle) && !(element instanceof LcsSearchResultWorkItemEntry) &&
                    !(element instanceof IQueryDescriptor) &&
                    !(element instanceof ChangeSetNode) && !(element instanceof ChangeSetWrapper) && !(element instanceof IChangeSet) && !(element instanceof LcsSearchResultChangeSetEntry) &&    
                    !(element instanceof VersionableHistoryEntry) &&
                    !(element instanceof IItemReference) && !(element instanceof IChangeHistorySyncReport) &&
                    !(element instanceof CurrentPortNode) && !(element instanceof PendingPortNode) &&
                    !Adapters.hasAdapter(element, ILcsChangeSetProvider.class) && !(element instanceof FavoritesFolder)) {
                    allValid = false;
                    break;
                }
                
                // A link reference is only accepted when it points at a change set handle; links
                // to any other item reject the whole selection.
                if (element instanceof IItemReference) {
                    IItemReference linkReference = (IItemReference)element;
                    Object changeSet = linkReference.getReferencedItem();
                    if (changeSet == null || !(changeSet instanceof IChangeSetHandle)) {
                        allValid = false;
                        break;
                    }
                } else if (element instanceof IChangeHistorySyncReport) {
                    IChangeHistorySyncReport snapshotComparison = (IChangeHistorySyncReport)element;
                    List outgoing = snapshotComparison.outgoingChangeSets();
                    List incoming = snapshotComparison.incomingChangeSets();
                    if (outgoing.size() == 0 && incoming.size() == 0) {
                        allValid = false;
                        break;
                    }
                }
                // A history entry counts only if it carries a change set wrapper.
                if( element instanceof VersionableHistoryEntry) {
                	VersionableHistoryEntry historyNode=(VersionableHistoryEntry)element;
                	if(historyNode.getChangeSet()==null) {
                		allValid = false;
                        break;                		
                	}
                }
            }
            
            // One invalid element rejects the entire selection; otherwise the drop is offered as a
            // link.
            if (allValid) {
                event.detail = DND.DROP_LINK;
            }
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.DropTargetAdapter#drop(org.eclipse.swt.dnd.DropTargetEvent)
     */
    @Override
    public void drop(DropTargetEvent event) {
        // Start from empty collections even if the transfer check below returns early.
        clearLists();
        if (!LocalSelectionTransfer.getTransfer().isSupportedType(event.currentDataType)) {
            return;
        }
        
        ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
        if (!(selection instanceof IStructuredSelection)) {
            return;
        }
        IStructuredSelection ss = (IStructuredSelection)selection;
        if (ss.size() > 0) {
            clearLists();
            
            for (Object element : ss.toArray()) {
                if (element instanceof FavoritesFolder) {
                    // Each top-level folder gets a fresh visited set, so a folder reachable from
                    // two dropped folders is walked twice. Map entries collapse by item id, but
                    // provider entries can repeat.
                    addFromFavorites(new HashSet<FavoritesFolder>(), (FavoritesFolder)element);
                } else {
                    addElement(element);
                }
            }
            
            // Work items and change sets go to the control together, so one of the two maps may be
            // empty when the other is not.
            if (!fWorkItemsToAdd.isEmpty() || !fChangeSetsToAdd.isEmpty()) {
                // The outer maps are passed as shallow copies so that clearLists below does not
                // empty what the control received. The inner per-repository maps are shared, but
                // clearLists never clears them, and the next drop builds new ones.
                fChangeSetsControl.addWorkItemsAndChangeSets(new HashMap<ITeamRepository, Map<UUID, IWorkItemHandle>>(fWorkItemsToAdd), new HashMap<ITeamRepository, Map<UUID, IChangeSetHandle>>(fChangeSetsToAdd));
            }
            
            if (!fWorkItemQueriesToAdd.isEmpty()) {
                fChangeSetsControl.addWorkItemsFromQuery(new HashMap<ITeamRepository, Map<UUID, IQueryDescriptor>>(fWorkItemQueriesToAdd));
            }
            
            if (!fChangeSetProviders.isEmpty()) {
                fChangeSetsControl.addChangeSetsFromProviders(new ArrayList<ILcsChangeSetProvider>(fChangeSetProviders));
            }
            
            // Reset so the fields hold nothing between drops.
            clearLists();
        }
    }
    
    
    private void clearLists() {
        fWorkItemsToAdd.clear();
        fWorkItemQueriesToAdd.clear();
        fChangeSetsToAdd.clear();
        fChangeSetProviders.clear();
    }
    
    /**
     * Recursively adds the model objects behind URI favorites in a folder tree. The visited set
     * stops cycles: if A contains B and B contains A, the walk goes A, then B, then finds A
     * already visited and returns.
     */
    private void addFromFavorites(Set<FavoritesFolder> visited, FavoritesFolder toVisit) {
        if (visited.contains(toVisit)) {
            return;
        }
      
        visited.add(toVisit);
        
        for (Object o : toVisit.getChildren()) {
          if (o instanceof URIFavorite) {
            URIFavorite favorite = (URIFavorite)o;
                // The favorite's model instance goes through the same dispatch as a directly
                // dropped element. Children that are neither URI favorites nor folders are
                // ignored.
                addElement(favorite.getModelInstance());
          } else if (o instanceof FavoritesFolder) {
              FavoritesFolder childFolder = (FavoritesFolder) o;
              addFromFavorites(visited, childFolder);
          }
        }
    }
    
    /**
     * Sorts one element into the pending collections. Only the first matching instanceof branch
     * runs, so an object of several listed types is handled by the earliest one. The provider
     * check at the end is independent of that chain and runs for every element.
     */
    private void addElement(Object element) {
        if (element instanceof IWorkItem) {
            IWorkItem workItem = (IWorkItem)element;
            // A work item whose origin is not an ITeamRepository is silently skipped.
            if (workItem.getOrigin() != null && workItem.getOrigin() instanceof ITeamRepository) {
                ITeamRepository repo = (ITeamRepository)workItem.getOrigin();
                addWorkItem(fWorkItemsToAdd, repo, workItem);
            }
        } else if (element instanceof IWorkItemHandle) {
            IWorkItemHandle workItem = (IWorkItemHandle) element;
            if (workItem.getOrigin() != null && workItem.getOrigin() instanceof ITeamRepository) {
                ITeamRepository repo = (ITeamRepository) workItem.getOrigin();
                addWorkItem(fWorkItemsToAdd, repo, workItem);
            }
        } else if (element instanceof LcsSearchResultWorkItemEntry) {
           LcsSearchResultWorkItemEntry workItemEntry = (LcsSearchResultWorkItemEntry)element;
           // Search result entries supply their repository directly, and this branch does not
           // null-check it.
           addWorkItem(fWorkItemsToAdd, workItemEntry.getRepository(), workItemEntry.getWorkItem());
        } else if (element instanceof IQueryDescriptor) {
            IQueryDescriptor queryDescriptor = (IQueryDescriptor)element;
            if (queryDescriptor.getOrigin() != null && queryDescriptor.getOrigin() instanceof ITeamRepository) {
                ITeamRepository repo = (ITeamRepository)queryDescriptor.getOrigin();
                addWorkItemQuery(fWorkItemQueriesToAdd, repo, queryDescriptor);
            }
        } else if (element instanceof ChangeSetNode) {
            ChangeSetNode changeSetNode = (ChangeSetNode)element;
            IChangeSet changeSet = changeSetNode.getChangeSet();
            if (changeSet != null) {  
                // The repository is looked up in this order: the node's team place, then its
                // activity source, then the change set's own origin. If none yields one, the
                // change set is dropped.
                ITeamRepository repo = null;
                if (changeSetNode.teamPlace != null && changeSetNode.teamPlace.teamRepository() != null) {
                    repo = changeSetNode.teamPlace.teamRepository();
                } else if (changeSetNode.getActivitySource() != null && changeSetNode.getActivitySource().getTeamRepository() != null) {
                    repo = changeSetNode.getActivitySource().getTeamRepository();
                } else if (changeSet.getOrigin() != null && changeSet.getOrigin() instanceof ITeamRepository) {
                    repo = (ITeamRepository)changeSet.getOrigin();
                }
                if (repo != null) {
                    addChangeSet(fChangeSetsToAdd, repo, changeSet);
                }
            }
        } else if (element instanceof ChangeSetWrapper) {
            ChangeSetWrapper wrapper = (ChangeSetWrapper)element;
            IChangeSet changeSet = wrapper.getChangeSet();
            ITeamRepository repo = wrapper.getRepository();
            // A wrapper missing either its repository or its change set contributes nothing.
            if( repo != null && changeSet != null) {
            	addChangeSet(fChangeSetsToAdd, repo, changeSet);           	
            }
        } else if (element instanceof VersionableHistoryEntry) {
            VersionableHistoryEntry historyEntry = (VersionableHistoryEntry)element;
            if (historyEntry.getChangeSet() != null) {
            	// History entries contribute the change set from their wrapper, with the same
            	// both-present rule as a dropped wrapper.
            	ChangeSetWrapper changeSetWrapper = historyEntry.getChangeSet();
            	ITeamRepository repo = changeSetWrapper.getRepository();
            	IChangeSet changeSet = changeSetWrapper.getChangeSet();
            	if( repo != null && changeSet != null) {
                    addChangeSet(fChangeSetsToAdd, repo, changeSet);           		
            	}
            }
        } else if (element instanceof IItemReference) {
            IItemReference linkReference = (IItemReference)element;
            Object item = linkReference.getReferencedItem();
            // Links to items other than change sets are ignored here, matching the dragOver check.
            if (item != null && item instanceof IChangeSetHandle) {
                IChangeSetHandle changeSet = (IChangeSetHandle)item;
                if (changeSet.getOrigin() != null && changeSet.getOrigin() instanceof ITeamRepository) {
                    ITeamRepository repo = (ITeamRepository)changeSet.getOrigin();
                    addChangeSet(fChangeSetsToAdd, repo, changeSet);
                }
            }
        } else if (element instanceof LcsSearchResultChangeSetEntry) {
           LcsSearchResultChangeSetEntry changeSetEntry = (LcsSearchResultChangeSetEntry)element;
           addChangeSet(fChangeSetsToAdd, changeSetEntry.getRepository(), changeSetEntry.getChangeSet());
        } else if (element instanceof CurrentPortNode) {
            CurrentPortNode currentPortNode = (CurrentPortNode)element;
            // A current port node without a source change set adds nothing.
            if (currentPortNode.getPortSourceChangeSet() != null) {
                addChangeSet(fChangeSetsToAdd, currentPortNode.getRepository(), currentPortNode.getPortSourceChangeSet());
            }
        } else if (element instanceof PendingPortNode) {
            PendingPortNode pendingPortNode = (PendingPortNode)element;
            // Pending port nodes are added without a null check on the source change set.
            addChangeSet(fChangeSetsToAdd, pendingPortNode.getRepository(), pendingPortNode.getSourceChangeSet());
        } else if (element instanceof IChangeHistorySyncReport) {
            IChangeHistorySyncReport snapshotComparison = (IChangeHistorySyncReport)element;
            List outgoing = snapshotComparison.outgoingChangeSets();
            // Outgoing and incoming change sets go into the same map, so a change set listed on
            // both sides appears once.
            if (outgoing.size() > 0) {
                for (Object object : outgoing) {
                    if (object instanceof IChangeSetHandle) {
                        IChangeSetHandle changeSet = (IChangeSetHandle)object;
                        if (changeSet.getOrigin() != null && changeSet.getOrigin() instanceof ITeamRepository) {
                            ITeamRepository repo = (ITeamRepository)changeSet.getOrigin();
                            addChangeSet(fChangeSetsToAdd, repo, changeSet);
                        }
                    }
                }
            }
            List incoming = snapshotComparison.incomingChangeSets();
            if (incoming.size() > 0) {
                for (Object object : incoming) {
                    if (object instanceof IChangeSetHandle) {
                        IChangeSetHandle changeSet = (IChangeSetHandle)object;
                        if (changeSet.getOrigin() != null && changeSet.getOrigin() instanceof ITeamRepository) {
                            ITeamRepository repo = (ITeamRepository)changeSet.getOrigin();
                            addChangeSet(fChangeSetsToAdd, repo, changeSet);
                        }
                    }
                }
            }
        } else if (element instanceof IChangeSet) {
            IChangeSet changeSet = (IChangeSet)element;
            if (changeSet.getOrigin() != null && changeSet.getOrigin() instanceof ITeamRepository) {
                ITeamRepository repo = (ITeamRepository)changeSet.getOrigin();
                addChangeSet(fChangeSetsToAdd, repo, changeSet);
            }
        }
        // Runs after the branch chain, so one element can contribute both a change set or work
        // item and a provider.
        ILcsChangeSetProvider changeSetProvider = (ILcsChangeSetProvider) Adapters.getAdapter(element, ILcsChangeSetProvider.class);
        if (changeSetProvider != null) {
            fChangeSetProviders.add(changeSetProvider);
        }
    }
    
    /**
     * Gets or creates the repository's inner map and puts the handle under its item id. Example:
     * adding u1 and then u2 from repository R gives {R: {u1, u2}}, and adding u1 again replaces
     * its handle. Putting the inner map back each time is harmless when it already exists.
     */
    private void addWorkItem(Map<ITeamRepository, Map<UUID, IWorkItemHandle>> workItemsMap, ITeamRepository repo, IWorkItemHandle workItem) {
        Map<UUID, IWorkItemHandle> currentWorkItems = null;
        if (workItemsMap.containsKey(repo)) {
            currentWorkItems = workItemsMap.get(repo);
        }
        if (currentWorkItems == null) {
            currentWorkItems = new HashMap<UUID, IWorkItemHandle>(1);
        }
        currentWorkItems.put(workItem.getItemId(), workItem);
        workItemsMap.put(repo, currentWorkItems);
    }
    
    /**
     * Same get-or-create pattern as addWorkItem, keyed by the query descriptor's item id.
     */
    private void addWorkItemQuery(Map<ITeamRepository, Map<UUID, IQueryDescriptor>> workItemQueriesMap, ITeamRepository repo, IQueryDescriptor workItemQuery) {
        Map<UUID, IQueryDescriptor> currentWorkItemQueries = null;
        if (workItemQueriesMap.containsKey(repo)) {
            currentWorkItemQueries = workItemQueriesMap.get(repo);
        }
        if (currentWorkItemQueries == null) {
            currentWorkItemQueries = new HashMap<UUID, IQueryDescriptor>(1);
        }
        currentWorkItemQueries.put(workItemQuery.getItemId(), workItemQuery);
        workItemQueriesMap.put(repo, currentWorkItemQueries);
    }
    
    /**
     * Same get-or-create pattern, keyed by the change set's item id; full IChangeSet objects are
     * stored as handles.
     */
    private void addChangeSet(Map<ITeamRepository, Map<UUID, IChangeSetHandle>> changeSetsMap, ITeamRepository repo, IChangeSetHandle changeSet) {
        Map<UUID, IChangeSetHandle> currentChangeSets = null;
        if (changeSetsMap.containsKey(repo)) {
            currentChangeSets = changeSetsMap.get(repo);
        }
        if (currentChangeSets == null) {
            currentChangeSets = new HashMap<UUID, IChangeSetHandle>(1);
        }
        currentChangeSets.put(changeSet.getItemId(), changeSet);
        changeSetsMap.put(repo, currentChangeSets);
    }

}
