/*
 * Provides a context-menu action that opens the History view on the configuration holding a change
 * set chosen in the change-set search results. Enablement is decided in selectionChanged, and run
 * then does its repository work as a queued user operation. Inside that operation,
 * getHistoryViewInput connects to the workspace, baseline or snapshot named by the result's root
 * entry and builds a history input that selects the chosen change set. If no connection can be
 * made, the input stays null and nothing is shown; the failure is only logged.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultAbstractWorkspaceEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultBaselineEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultChangeSetEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultSnapshotEntry;
import com.ibm.team.internal.filesystem.ui.adapters.ChangeSetSelectionTester;
import com.ibm.team.internal.filesystem.ui.views.history.HistoryViewUtil;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractConfigurationHistoryViewInput;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.BaselineConfigurationHistoryViewInput;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.WorkspaceConfigurationHistoryViewInput;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * An action delegate that displays a Change Set in the History View.
 * The current selection must be a single {@link LcsSearchResultChangeSetEntry}.
 */
public class LcsOpenInHistoryViewAction extends AbstractActionDelegate {


	/**
	 * The action is enabled only for exactly one selected change-set entry that reports it can be
	 * shown in history; any other selection, including an empty one or a mixed one, disables it.
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		boolean isEnabled= false;

		if (selection instanceof IStructuredSelection) {
			if (((IStructuredSelection)selection).size() == 1) {
				Object object= ((IStructuredSelection)selection).getFirstElement();
				if (object instanceof LcsSearchResultChangeSetEntry && ((LcsSearchResultChangeSetEntry) object).canShowInHistory()){
					isEnabled= true;
				}
			}
		}
		action.setEnabled(isEnabled);
	}

	/**
	 * Only the first element is read, and canShowInHistory is not checked again here, so this
	 * relies on the enablement set in selectionChanged.
	 */
	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		Object object= selection.getFirstElement();
		if (object instanceof LcsSearchResultChangeSetEntry) {
			final LcsSearchResultChangeSetEntry changeSetEntry= (LcsSearchResultChangeSetEntry)object;
			final LcsSearchResultEntry root= changeSetEntry.getRootEntry();
			final IChangeSet cs= changeSetEntry.getChangeSet();			 
			// The root entry and change set are captured as finals before enqueueing, so the
			// operation uses the values taken when the action was run.
			getContext().getUserOperationRunner().enqueue(Messages.LcsOpenInHistoryViewAction_Show_In_History, new RepositoryOperation() {
				@Override
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
					// A null input means no connection could be built for the root, so the History
					// view is simply not opened.
					AbstractConfigurationHistoryViewInput input= getHistoryViewInput(root, cs, monitor);
					if (input !=null) {
						HistoryViewUtil.showHistory(LcsOpenInHistoryViewAction.this.getContext(), input);
					}
				}
			});
		}

	}

	/**
	 * Picks the history input by the kind of the root entry: a workspace root gives a workspace
	 * namespace scoped to the change set's component, while a baseline root, or the snapshot
	 * baseline for that component, gives a baseline namespace. Every variant marks the change set
	 * through a ChangeSetSelectionTester built from its item id. Any other root type returns null.
	 */
	private AbstractConfigurationHistoryViewInput getHistoryViewInput(LcsSearchResultEntry root, IChangeSet cs, IProgressMonitor monitor) {

		AbstractConfigurationHistoryViewInput input= null;

		if (root instanceof LcsSearchResultAbstractWorkspaceEntry) {
			LcsSearchResultAbstractWorkspaceEntry workspaceEntry= (LcsSearchResultAbstractWorkspaceEntry)root;
			IWorkspaceConnection wc= null;
			try {
				IWorkspaceManager workspaceManager= SCMPlatform.getWorkspaceManager(workspaceEntry.getRepository());
				wc= workspaceManager.getWorkspaceConnection(workspaceEntry.getWorkspace(), monitor);
			} catch (TeamRepositoryException e) {
				// A failed lookup is logged and leaves wc null, so the method falls through and
				// returns null instead of throwing.
				StatusUtil.log("com.ibm.team.filesystem.rcp.ui.workitems", e);
			}
			if (wc != null) {
				input= new WorkspaceConfigurationHistoryViewInput( 
						WorkspaceNamespace.create(wc, cs.getComponent()),  
						new ChangeSetSelectionTester( ItemId.forItem(cs)));
			}    			
		} else if (root instanceof LcsSearchResultBaselineEntry) {
			LcsSearchResultBaselineEntry baselineEntry= (LcsSearchResultBaselineEntry)root;
			IBaselineConnection bc= null;
			try {
				IWorkspaceManager workspaceManager= SCMPlatform.getWorkspaceManager(baselineEntry.getRepository());
				bc= workspaceManager.getBaselineConnection(baselineEntry.getBaseline(), monitor);
			} catch (TeamRepositoryException e) {
				StatusUtil.log("com.ibm.team.filesystem.rcp.ui.workitems", e);
			}
			if (bc != null) {
				input= new BaselineConfigurationHistoryViewInput(
						BaselineNamespace.create(bc),
						new ChangeSetSelectionTester( ItemId.forItem(cs)));
			}    			
		} else if (root instanceof LcsSearchResultSnapshotEntry) {
			LcsSearchResultSnapshotEntry snapshotEntry= (LcsSearchResultSnapshotEntry)root;
			ITeamRepository repo= snapshotEntry.getRepository();
			IBaselineSet snapshot= snapshotEntry.getSnapshot();

			/*
			 * Find the snapshot's baseline whose component matches the component of "cs"
			 */

			List<IBaselineHandle> baselineHandles= snapshot.getBaselines();
			// Progress is one tick for each baseline fetch plus 50 for opening the connection; for
			// a snapshot with 3 baselines that is 53 ticks, of which at most 3 go to fetches.
			SubMonitor subMonitor= SubMonitor.convert(monitor, 50 + baselineHandles.size());
			IBaseline foundBaseline= null;
			for (IBaselineHandle baselineHandle : baselineHandles) {
				IBaseline bl= null;
				try {
					// Any exception while fetching one baseline is logged and that baseline is
					// skipped, so the search continues with the next handle.
					bl= (IBaseline)repo.itemManager().fetchCompleteItem(baselineHandle, 0, subMonitor.newChild(1));
				} catch (Exception e) {
					StatusUtil.log("com.ibm.team.filesystem.rcp.ui.workitems", e);
				}
				// The first fetched baseline whose component has the same item id as the change
				// set's component wins; the remaining handles are not fetched.
				if (bl != null && bl.getComponent().sameItemId(cs.getComponent())) {
					foundBaseline= bl;
					break;
				}
			}

			// If no baseline in the snapshot matches the component, no connection is attempted and
			// the method returns null.
			if (foundBaseline != null) {
				IBaselineConnection bc= null;
				try {
					IWorkspaceManager workspaceManager= SCMPlatform.getWorkspaceManager(repo);
					bc= workspaceManager.getBaselineConnection(foundBaseline, subMonitor.newChild(50));
				} catch (TeamRepositoryException e) {
					StatusUtil.log("com.ibm.team.filesystem.rcp.ui.workitems", e);
				}
				if (bc != null) {
					input= new BaselineConfigurationHistoryViewInput(
							BaselineNamespace.create(bc),
							new ChangeSetSelectionTester( ItemId.forItem(cs)));
				}   
			}    			
		}
		return input;
	}
}
