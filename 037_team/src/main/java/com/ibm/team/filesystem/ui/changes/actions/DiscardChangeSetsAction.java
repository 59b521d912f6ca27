/*
 * Discards or suspends selected change sets from their workspaces. The action is enabled only when
 * no selected context's outgoing connection is a stream. run adapts the selection and calls
 * discard, which checks every namespace and then shows ActivitySuspendDialog. A discard answer
 * enqueues a repository operation that calls the public doDiscard; a suspend answer goes to
 * SuspendWrapperAction. doDiscard groups change sets by snapshot, rejects duplicates, runs one
 * discard or suspend operation per connection, collects conflict failures and passes them to the
 * dilemma handler, which may ask to reapply them as a patch.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.operations.IDiscardOperation;
import com.ibm.team.filesystem.client.operations.ISuspendOperation;
import com.ibm.team.filesystem.client.operations.SuspendDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetInContextWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.patches.ApplyPatchUtil;
import com.ibm.team.internal.filesystem.ui.views.history.actions.ActivitySuspendDialog;
import com.ibm.team.internal.filesystem.ui.views.history.actions.SuspendWrapperAction;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.DiscardInitialBaselineException;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.NWayConflictUnsupportedException;
import com.ibm.team.scm.common.PatchInProgressException;
import com.ibm.team.scm.common.dto.IChangeSetLinkSummary;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class DiscardChangeSetsAction extends AbstractActionDelegate {
	
	/**
	 * Chooses which per-connection operation doDiscard runs; both share the grouping, duplicate
	 * check and failure handling.
	 */
	public enum DiscardType {
		DISCARD,
		SUSPEND
	}

    @SuppressWarnings("unchecked")
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection ss) {
		// The UI context from getContext supplies both the shell for messages and the operation
		// runner used later.
		List<ChangeSetInContextWrapper> changeSets = AdapterUtil.adaptList(ss.toList(), ChangeSetInContextWrapper.class);
		discard(getContext(), changeSets);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    @SuppressWarnings("unchecked")
	public void selectionChanged(IAction action, ISelection selection) {
    	super.selectionChanged(action, selection);
    	List elements = ((IStructuredSelection)selection).toList();
    	// Stops at the first context whose outgoing connection is a stream; the action is enabled
    	// only if none is.
    	for (IComponentSyncContext context : ComponentSyncUtil.getContexts(elements)) {
    		if (context.getOutgoingTeamPlace().isStream()) {
    			action.setEnabled(false);
    			return;
    		}
    	}
		action.setEnabled(true);
    }

    public static void discard(final UIContext context, final Collection<ChangeSetInContextWrapper> changeSets) {
    	
    	// make sure we can discard all selections
        for (ChangeSetInContextWrapper changeSet : changeSets) {
			// Every entry is checked before any dialog opens, so one non-workspace entry aborts
			// the whole batch with a message and nothing is discarded.
			if (!(changeSet.getNamespace() instanceof WorkspaceNamespace)) {
	    		MessageDialogFactory.showMessage(context.getShell(), 2, 
	    				Messages.DiscardChangeSetsAction_0, 
	    				Messages.DiscardChangeSetsAction_1);
	    		return;
			}
        }

        String message = Messages.DiscardChangeSetsAction_3;
  
        // Call up dialog wrapper to let user know that we are about to remove the activities...
        IPartResult<Object> result = new IPartResult<Object>() {
			@Override
			public void setResult(Object result) {
				// The result is compared by identity with the dialog's constants; any other value
				// does nothing.
				if(result == ActivitySuspendDialog.VALUE_DISCARD) {
					doDiscard(context, changeSets);
				} else if(result == ActivitySuspendDialog.VALUE_SUSPEND) {
					  SuspendWrapperAction.doSuspend(context, changeSets);
				}
			}
        };
       
        // The outcome arrives later through the callback; discard itself returns without waiting
        // for work to finish.
        ActivitySuspendDialog.showDialog(context.getShell(), message, result);
        
    }

	/**
	 * Also returns true for an empty collection, since the loop never runs.
	 */
	protected static boolean allEmptyChanges(Collection<? extends ChangeSetWrapper> activities) {
		for (ChangeSetWrapper changeSet : activities) {
			if (!changeSet.getChangeSet().changes().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	private static void doDiscard(final UIContext context, final Collection<ChangeSetInContextWrapper>  changeSets) {
    	String name = Messages.DiscardChangeSetsAction_4;
		// Queued on the context's user-operation runner, so the discard runs inside repositoryRun
		// with its own monitor instead of inside the dialog callback.
		context.getUserOperationRunner().enqueue(name, new RepositoryOperation() {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException,
                    OperationFailedException {
				doDiscard(DiscardType.DISCARD, new StandardDiscardDilemmaHandler(context), changeSets, monitor);
            }
        });
	}
	
	public static void doDiscard(DiscardType operation, DiscardDilemmaHandler dilemmaHandler, Collection<ChangeSetInContextWrapper>  changeSets,
            IProgressMonitor monitor)
        throws FileSystemException, TeamRepositoryException, OperationFailedException {

		// Progress is split 90 for the per-snapshot loop and the rest for failure handling; each
		// snapshot gets one loop unit, split 10 for getting the connection and 90 for the
		// operation. With 3 snapshots, each takes 30 of the 90.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		com.ibm.team.filesystem.client.operations.DiscardDilemmaHandler problemHandler = dilemmaHandler.getDiscardProblemHandler();
		SuspendDilemmaHandler suspendProblemHandler = dilemmaHandler.getSuspendProblemHandler();

		// Grouping gives each connection a single operation that carries all of its change sets.
		Map<SnapshotId, List<ChangeSetInContextWrapper>> groupBySnapshot = ChangeSetInContextWrapper.groupBySnapshot(changeSets);

        List<ChangeSetInContextWrapper> failedDueToConflicts = NewCollection.arrayList();
        // Only the reason and exception of the last failing snapshot are kept; earlier ones are
        // overwritten. This initial value is never reported, because the list is non-empty only
        // after a catch has set it.
        DiscardDilemmaHandler.FailureReason failureReason = DiscardDilemmaHandler.FailureReason.PENDING_PATCH;
		TeamRepositoryException exception = null;

		SubMonitor loopProgress = progress.newChild(90).setWorkRemaining(groupBySnapshot.size());
		for (Map.Entry<SnapshotId, List<ChangeSetInContextWrapper>> next : groupBySnapshot.entrySet()) {
			// The key is declared as SnapshotId, so this test is false only for a null key, which
			// is skipped.
			if (next.getKey() instanceof SnapshotId) {
				SubMonitor iterationProgress = loopProgress.newChild(1).setWorkRemaining(100);
				IWorkspaceConnection connection = (IWorkspaceConnection)next.getKey().getConnection(iterationProgress.newChild(10));
				try {
					List<IChangeSet> changeSetList = ChangeSetWrapper.getChangeSets(next.getValue());
					// A second change set with the same item id ends the whole run with a
					// TeamRepositoryException that none of the catches below handles, so snapshots
					// processed earlier stay discarded or suspended. The message includes the
					// first link summary's text when the server returns one.
					Set<UUID> ids = new HashSet<UUID>();
					for (IChangeSet cs : changeSetList) {
						if (!ids.add(cs.getItemId())) {
							String desc = null;
							List<IChangeSetLinkSummary> summaries = SCMPlatform.getWorkspaceManager(connection.teamRepository())
									.getChangeSetLinkSummary(Collections.singletonList(cs), monitor);
							if (!summaries.isEmpty()) {
								IChangeSetLinkSummary summary = summaries.iterator().next();
								desc = summary.getSummary();
							}
							if (desc != null) {
								if (operation == DiscardType.DISCARD) {
									throw new TeamRepositoryException(NLS.bind(Messages.DiscardChangeSetsAction_DUPLICATES_DISCARD, desc));
								} else {
									throw new TeamRepositoryException(NLS.bind(Messages.DiscardChangeSetsAction_DUPLICATES_SUSPEND, desc));
								}
							} else {
								if (operation == DiscardType.DISCARD) {
									throw new TeamRepositoryException(Messages.DiscardChangeSetsAction_DUPLICATES_DISCARD2);
								} else {
									throw new TeamRepositoryException(Messages.DiscardChangeSetsAction_DUPLICATES_SUSPEND2);
								}
							}
						}
					}
					
					if (operation == DiscardType.DISCARD) {
						discardFromConnection(connection, changeSetList, problemHandler, iterationProgress.newChild(90));
					} else if (operation == DiscardType.SUSPEND) {
						  ISuspendOperation op = IOperationFactory.instance.getSuspendOperation(suspendProblemHandler);
						  op.suspend(connection, changeSetList);
						  op.run(iterationProgress.newChild(90));
					}
				} catch (NWayConflictUnsupportedException e) {
					failedDueToConflicts.addAll(next.getValue());
					failureReason = DiscardDilemmaHandler.FailureReason.CONFLICT;
					exception = e;
				} catch (PatchInProgressException e) {
					failedDueToConflicts.addAll(next.getValue());
					failureReason = DiscardDilemmaHandler.FailureReason.PENDING_PATCH;
					exception = e;
				} catch (DiscardInitialBaselineException e) {
					failedDueToConflicts.addAll(next.getValue());
					failureReason = DiscardDilemmaHandler.FailureReason.INITIAL_BASELINE;
					exception = e;
				}
			}
		}

		if(!failedDueToConflicts.isEmpty()) {
			// Resets the remaining work so that notifying the handler takes 10 units and the
			// optional patch takes 90.
			progress.setWorkRemaining(100);
			DiscardDilemmaHandler.DiscardFailedResult discardFailedResult = dilemmaHandler.notifyDiscardFailed(failedDueToConflicts, failureReason, exception,
					progress.newChild(10));
			// The failed change sets are reapplied as a patch only when the handler answers
			// REVERSE.
			if(discardFailedResult == DiscardDilemmaHandler.DiscardFailedResult.REVERSE) {
				ApplyPatchUtil.applyAsPatch(dilemmaHandler.getApplyPatchDilemmaHandler(), failedDueToConflicts, true, progress.newChild(90));
			}
		}
	}

	protected static void discardFromConnection(IWorkspaceConnection connection, final Collection<IChangeSet> changeSets,
			com.ibm.team.filesystem.client.operations.DiscardDilemmaHandler problemHandler, IProgressMonitor monitor) throws FileSystemException,
			TeamRepositoryException {
		// The connection and change sets are handed to the operation first, and run then performs
		// the discard under the given monitor.
		IDiscardOperation discardOperation = IOperationFactory.instance.getDiscardOperation(problemHandler);
		discardOperation.discard(connection, changeSets);
		discardOperation.run(monitor);
	}
}
