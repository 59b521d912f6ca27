/*
 * Collects the selected shareables, asks the user to confirm, then queues a repository operation.
 * The operation groups the shareables by contributor place and handles only groups backed by a
 * workspace connection. For such a group it fetches the component's active change sets and maps
 * each shareable's versionable id to the shareable. prepareUndo then takes out every id that has a
 * change in those sets and gathers those changes into one undo operation. The ids left in the map
 * are replaced with their repository state afterwards, so the map is shared state whose contents
 * change between the two steps.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.operations.ReplaceWithRepositoryOperation;
import com.ibm.team.filesystem.client.internal.operations.UndoChangesOperation;
import com.ibm.team.filesystem.client.operations.UndoDilemmaHandler;
import com.ibm.team.filesystem.client.util.ConnectionUtil;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnReplaceUser;
import com.ibm.team.internal.filesystem.ui.util.WarnUndoUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Undoes the changes associated with a set of shareables. Changes to them in the active change sets are undone,
 * and the shareables without such changes are replaced with their repository state.
 * <p>
 * The shareables are grouped by their contributor places, and each group is processed separately.
 *
 */
public class UndoAction extends AbstractActionDelegate  {
	public UndoAction() {
		super();
	}

	@Override
    public void run(final Shell shell, final IWorkbenchPage page, IStructuredSelection selection) {
		final List<IShareable> shareables = NewCollection.arrayList();

        for (Iterator<?> walker = selection.toList().iterator(); walker.hasNext();) {
	        Object next = walker.next();
	        /*
	         * Find the selected shareables.
	         */
	        final IShareable nextShareable = Adapters.getAdapter(next, IShareable.class);
	        if (nextShareable != null) {
	            shareables.add(nextShareable);
            }
        }
        /*
         * Confirm the undo operation.
         */
        String confirmationTitle = Messages.UndoAction_0;
        // An empty list still gets the plural text and the question.
        String confirmationDescription = shareables.size() == 1 ? Messages.UndoAction_CONFIRMATION_SINGLE : Messages.UndoAction_CONFIRMATION_PLURAL;
        if (!MessageDialogFactory.confirm(shell, confirmationTitle, confirmationDescription)) {
            return;
        }

        final String name = Messages.UndoAction_UndoingChangesJobName;
        getOperationRunner().enqueue(name, new RepositoryOperation() {

            // Undoes the active changes, then replaces the remaining shareables with their repository state
            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException,
                    OperationFailedException {
                // One of the hundred units pays for the grouping.
                SubMonitor progress = SubMonitor.convert(monitor, 100);
                Map<ItemNamespace, List<IShareable>> shareablesByLocation = CoreShareablesUtil.groupByContributorPlace(shareables, progress.newChild(1));
                // The rest is split evenly over the groups, and each group's share is rescaled to
                // 100 below.
                progress.setWorkRemaining(shareablesByLocation.size());

                /*
                 * Process each connection, while collecting the replaceable shareables for later replacement.
                 */
                for (Map.Entry<ItemNamespace, List<IShareable>> next : shareablesByLocation.entrySet()) {
                    final List<IShareable> locationShareables = next.getValue();
                            final ItemNamespace namespace = next.getKey();
                            SubMonitor iterationProgress = progress.newChild(1).setWorkRemaining(100);
                            // Fetching the connection and the component id take five units each.
                            IConnection nextConnection = namespace.getConnection(iterationProgress.newChild(5));
                            ItemId<IComponent> component = namespace.fetchComponentId(iterationProgress.newChild(5));

                            // Groups on any other kind of connection are skipped, so their
                            // shareables are neither undone nor replaced.
                            if (nextConnection instanceof IWorkspaceConnection) {
                                IWorkspaceConnection wc = (IWorkspaceConnection) nextConnection;
                                FileSystemCore.getFileSystemManager(wc.teamRepository()).getFileSystemView(wc);
                            	List<ItemId<IChangeSet>> activeChanges = ConnectionUtil.getActiveChangeSets(wc, component);
        	
        	                    // Only change sets that are active for this component are fetched,
        	                    // at ten units.
        	                    Collection<IChangeSet> activeChangeSets = RepoFetcher.fetchCurrents(wc.teamRepository(), activeChanges, iterationProgress.newChild(10)).values();			
        	    				
                    /*
                     * Map the versionable of each shareable to the shareable.
                     */
        				Map<ItemId, IShareable> shareablesToDiscard = NewCollection.hashMap();
                        // Five units are split across the group's shareables, one each.
                        SubMonitor subProgress = iterationProgress.newChild(5).setWorkRemaining(locationShareables.size());
                        for (IShareable shareable : locationShareables) {
        					IVersionableHandle handle = shareable.getVersionable(subProgress.newChild(1));
        					// A shareable without a versionable never enters the map, so it is
        					// neither undone nor replaced.
        					if (handle != null) {
            					ItemId versionable = new ItemId(handle);
            					shareablesToDiscard.put(versionable, shareable);
        					}
        				}
        
                    // After this call the map holds only the shareables with no active change.
                    UndoChangesOperation undoOp = prepareUndo(wc, activeChangeSets, shareablesToDiscard, new WarnUndoUser(shell, name, false));
        
                    if (undoOp != null) {
                            // By now 25 of 100 units are used, so 75 remain. With nothing left to
                            // replace, the undo takes all 75. Otherwise the budget is reset to 100
                            // so the undo takes 75 and the replace step can reset again.
                            if (shareablesToDiscard.isEmpty()) {
                        	iterationProgress.setWorkRemaining(75);
                            }
                            else {
                        	iterationProgress.setWorkRemaining(100);
                            }
                            undoOp.run(iterationProgress.newChild(75));		
                    }
                                 /*
                                  * The shareables without changes in an active change set are replaced with their repository state.
                                  */
                                 if (!shareablesToDiscard.isEmpty()) {

                                     // Resetting to 100 gives the replace step the whole remaining
                                     // share of this group.
                                     iterationProgress.setWorkRemaining(100);
                                     new ReplaceWithRepositoryOperation(shareablesToDiscard.values(), IRepositoryResolver.EXISTING_SHARED, 0, new WarnReplaceUser(shell, name))
                                             .run(iterationProgress.newChild(100));
                                 }
                        }
                }
            }

		});
	}

    /**
     * Returns null when no active change touches a mapped item, which tells the caller to skip the
     * undo.
     */
    private UndoChangesOperation prepareUndo(IWorkspaceConnection wc, Collection<IChangeSet> activeChangeSets, Map<ItemId, IShareable> shareablesToDiscard,
            UndoDilemmaHandler undoProblemHandler) {
        UndoChangesOperation undoOp = null;	
    	for (IChangeSet changeSet : activeChangeSets) {
    		for (Object o : changeSet.changes()) {
    			if (o instanceof IChange) {
    				IChange change = (IChange) o;
    				ItemId key = new ItemId(change.item());
    				// A change counts only when its item id is a key in the map.
    				if (shareablesToDiscard.containsKey(key)) {
    					if (undoOp == null) {
    						undoOp = new UndoChangesOperation(wc, undoProblemHandler);
    					}
    					// Each matching change is added on its own, under its own change set.
    					undoOp.addChangesToUndo(changeSet, Collections.singleton(change));
    					// Removing the key means that once an item matched, later changes to it in
    					// any set are not added.
    					shareablesToDiscard.remove(key);
    				}
                            }
                        }
                    }
    	return undoOp;
            }

    /**
     * Keys every outgoing remote change summary by its item id. If two summaries share an item,
     * the later one overwrites the earlier. Activities and changes of other types are ignored.
     */
    public static Map<ItemId, IRemoteChangeSummary> getOutgoingChanges(IComponentSyncContext componentSyncContext) {
        Map<ItemId, IRemoteChangeSummary> allChanges = NewCollection.hashMap();
        IActivitySource outgoingActivitySource = componentSyncContext.getOutgoingActivitySource();
        for (Object activity : outgoingActivitySource.getActivities()) {
            if (activity instanceof IRemoteActivity) {
                IRemoteActivity remoteActivity = (IRemoteActivity) activity;
                for (Object changeSummary : remoteActivity.getChanges()) {
                    if (changeSummary instanceof IRemoteChangeSummary) {
                        IRemoteChangeSummary nextChange = (IRemoteChangeSummary)changeSummary;
                        ItemId nextItem = new ItemId(nextChange.getItem());
                        allChanges.put(nextItem, nextChange);
                    }
                }
            }
        }
        return allChanges;
    }

}
