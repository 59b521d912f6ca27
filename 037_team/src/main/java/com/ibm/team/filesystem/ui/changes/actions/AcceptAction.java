/*
 * Accepts incoming change sets selected in a sync view. run sorts the selected elements by whether
 * their workspace context's local side is a stream: stream elements go to reverseDeliver and the
 * rest to accept, with a confirmation first when both kinds are selected. Each path enqueues a
 * RepositoryOperation that calls the addSubcomponentsToSelection hook first. reverseDeliver then
 * hands the elements to the component sync model, with StreamWarnDeliverUser answering delivery
 * prompts. accept asks shouldReplace and passes the answer to WorkspaceUpdateUtil.accept.
 * selectionChanged enables the action from the same zoom-expanded selection that run acts on.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.operations.DeliverDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.WorkspaceUpdateUtil;
import com.ibm.team.filesystem.ui.changes.views.zoom.ZoomRootUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnDeliverUser;
import com.ibm.team.internal.filesystem.ui.util.WarnWorkspaceUpdate;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.DeliveryIntroducesConflictsException;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class AcceptAction extends AbstractActionDelegate {

    /**
     * These values are also the button indices of the shouldReplace dialog (keep 0, replace 1,
     * cancel 2), so its switch depends on the button order matching them.
     */
    protected final int KEEP = 0;
	protected final int REPLACE = 1;
	protected final int CANCEL = 2;

	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// Zoom roots are swapped for their IIncomingRemoteActivity children, so the split below
		// sees the same elements that selectionChanged used to enable the action.
		Collection elements = ZoomRootUtil.replaceRootsWithChildren(selection.toList(), IIncomingRemoteActivity.class);

		Collection<Object> streamElements = new ArrayList<Object>();
		Collection<Object> workspaceElements = new ArrayList<Object>();
		boolean cancel = false;
		for (Iterator iElement = elements.iterator(); iElement.hasNext();) {
			Object element = iElement.next();
			IWorkspaceSyncContext wsContext = ComponentSyncUtil.getWorkspaceContext(element);
			// An element with no workspace context goes to the workspace list.
			if (wsContext != null && wsContext.getLocal().isStream()) {
				streamElements.add(element);
			} else {
				workspaceElements.add(element);
			}
		}
		if (!streamElements.isEmpty() && !workspaceElements.isEmpty()) {
			// The prompt only appears for a mixed selection, and declining it cancels both the
			// stream part and the workspace part.
			if (!DialogUtil.openConfirm(shell, Messages.AcceptAction_4, Messages.AcceptAction_5, 4, false)) {
				cancel = true;
			}
		}
		if (!cancel) {
			if (!streamElements.isEmpty()) {
				// Both calls only enqueue operations, so the stream work is queued ahead of the
				// workspace accept.
				reverseDeliver(shell, streamElements);
			}
			if (!workspaceElements.isEmpty()) {
				accept(shell, workspaceElements);
			}
		}
	}
	
	/**
	 * Answers delivery dilemmas raised during reverseDeliver by opening its dialogs through the
	 * display's syncExec and returning the chosen code.
	 */
	static class StreamWarnDeliverUser extends WarnDeliverUser{

		public StreamWarnDeliverUser(Shell shell, String title) {
			super(shell, title);
		}

		@Override
		public int notDefaultTarget(Collection<IWorkspaceConnection> targets) {
			return 0;
		}

		@Override
		public int componentsToBeAddedRemovedOrReplaced(List<DeliverDilemmaHandler.IWorkspaceComponentOperations> workspaceComponentOperationsList, IProgressMonitor monitor) {
			List<IComponentHandle> added = new ArrayList<IComponentHandle>();
			List<IComponentHandle> removed = new ArrayList<IComponentHandle>();
			List<IComponentHandle> replaced = new ArrayList<IComponentHandle>();
			for (DeliverDilemmaHandler.IWorkspaceComponentOperations ops : workspaceComponentOperationsList) {
				added.addAll(ops.getAddedComponents());
				removed.addAll(ops.getRemovedComponents());
				replaced.addAll(ops.getReplacedComponents());
			}
			int nDeletions = removed.size();
			int nAdditions = added.size();
			int nReplaces = replaced.size();

			String msgSafeCommands = null;
			if (nReplaces > 0) {
				// have replacements
				if (nAdditions > 0 || nDeletions > 0) {
					// mixed safe commands
					msgSafeCommands = Messages.AcceptAction_6;
				} else {
					// all replacement commands
					msgSafeCommands = Messages.AcceptAction_7;
				}
			} else if (nAdditions > 0 && nDeletions > 0) {
				// no replacements, additions and deletions
				msgSafeCommands = Messages.AcceptAction_8;
			} else if (nDeletions > 0) {
				msgSafeCommands = Messages.AcceptAction_9;
			} else {
				// all additions
				msgSafeCommands = Messages.AcceptAction_10;
			}

			if (nAdditions + nDeletions + nReplaces == 1) {
				msgSafeCommands = NLS.bind(Messages.AcceptAction_11, msgSafeCommands);

			} else {
				msgSafeCommands = NLS.bind(Messages.AcceptAction_12, msgSafeCommands);
			}

			final String message = msgSafeCommands;
			final String title = Messages.AcceptAction_13;
			final String choice1 = Messages.AcceptAction_14;
			final String choice2 = Messages.AcceptAction_15;
			// A one-element array, so the Runnable can write the answer. It stays 1 when there is
			// no workbench page, the dialog is not closed with OK, or neither choice is set.
			// Choice 1 gives 3 and choice 2 gives 0.
			final int[] result = new int[] { 1 };
			final IWorkbenchPage page = JFaceUtils.getWorkbenchPage();
			if (page != null) {
				final Shell shell = page.getWorkbenchWindow().getShell();
				// syncExec blocks until the dialog closes, so result[0] holds the user's answer by
				// the time it is returned.
				shell.getDisplay().syncExec(new Runnable() {
					public void run() {
						ChoiceDialog dialog = new ChoiceDialog(shell, title, message, choice1, choice2);
						dialog.setBlockOnOpen(true);
						int code = dialog.open();
						if (code == Window.OK) {
							if (dialog.getChoice1()) {
								result[0] = 3;
							} else if (dialog.getChoice2()) {
								result[0] = 0;
							}
						}
					}
				});
			}
			return result[0];
		}

		/**
		 * Follows the same prompt pattern. One component gives AcceptAction_16; four components
		 * bind 4 into AcceptAction_17. Either text is then wrapped by AcceptAction_18.
		 */
		public int deliveryWithIncomingReplace(List<IComponentHandle> components, IProgressMonitor monitor) {
			String msgSafeCommands = null;
			if (components.size() == 1) {
				msgSafeCommands = Messages.AcceptAction_16;
			} else {
				msgSafeCommands = NLS.bind(Messages.AcceptAction_17, Integer.valueOf(components.size()));
			}
			msgSafeCommands = NLS.bind(Messages.AcceptAction_18, msgSafeCommands);
			final String message = msgSafeCommands;
			final String choice1 = Messages.AcceptAction_19;
			final String choice2 = Messages.AcceptAction_20;
			final int[] result = new int[] { 1 };
			final IWorkbenchPage page = JFaceUtils.getWorkbenchPage();
			if (page != null) {
				final Shell shell = page.getWorkbenchWindow().getShell();
				shell.getDisplay().syncExec(new Runnable() {
					public void run() {
						ChoiceDialog dialog = new ChoiceDialog(shell, Messages.AcceptAction_21, message, choice1, choice2);
						dialog.setBlockOnOpen(true);
						int code = dialog.open();
						if (code == Window.OK) {
							if (dialog.getChoice1()) {
								result[0] = 3;
							} else if (dialog.getChoice2()) {
								result[0] = 0;
							}
						}
					}
				});
			}
			return result[0];
		}

	}

	void reverseDeliver(final Shell shell, final Collection selection) {
		// An empty selection enqueues no operation.
		if (selection.size() == 0) {
			return;
		}
		getOperationRunner().enqueue(getName(), new RepositoryOperation(getAffectedRepositories(selection)) {
			public void repositoryRun(final IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
				reverseDeliver(shell, selection, problems, monitor);
			}
		});
	}

	/**
	 * A HashSet keeps each repository once when several selected elements share one.
	 */
	private Set<ITeamRepository> getAffectedRepositories(Collection selection) {
		Set<ITeamRepository> affectedRepositories = new HashSet<ITeamRepository>(1);
		for (IWorkspaceSyncContext context : (Set<IWorkspaceSyncContext>) (Set) ComponentSyncUtil.getWorkspaceContexts(selection)) {
			affectedRepositories.add(context.teamRepository());
		}
		return affectedRepositories;
	}

	private void reverseDeliver(final Shell shell, final Collection selection, IStatusCollector problems, IProgressMonitor monitor) throws TeamRepositoryException {
		// All 100 units go to the model's reverseDeliver call.
		SubMonitor progress= SubMonitor.convert(monitor, Messages.DeliverAction_0, 100);

		// A false result from the hook stops the work before the model is called.
		if (!addSubcomponentsToSelection(selection, shell)) {
			progress.done();
			return;
		}

		try {
			IComponentSyncModel model= FileSystemResourcesPlugin.getComponentSyncModel();
			model.reverseDeliver(selection, new StreamWarnDeliverUser(shell, Messages.DeliverAction_2), progress.newChild(100));
		} catch (DeliveryIntroducesConflictsException e) {
			problems.setProblemSummary(Messages.AcceptAction_2, Messages.AcceptAction_3);
			problems.reportException(e);
		} catch (TeamRepositoryException e) {
			problems.setProblemSummary(Messages.AcceptAction_2, e.getMessage());
			problems.reportException(e);
		} finally {
			progress.done();
		}
	}

	/**
	 * Only contexts of type 6 from split count here. With none of them the answer is KEEP without
	 * asking. The dialog appears only if one of them replaces incoming changes and has outgoing
	 * change sets; otherwise the answer is REPLACE.
	 */
	private int shouldReplace(final Shell shell, Collection selection) {
		Collection[] split = split(selection, true);
		if (split[0].isEmpty()) {
			return KEEP; // there are no contexts that need to replace
		}
		if (hasOutgoingChangeSetsToReplace(split[0])) {
			final int[] result = new int[1];
			shell.getDisplay().syncExec(new Runnable() {
				public void run() {
					MessageDialog messageDialog = new MessageDialog(shell, Messages.AcceptAction_0,
							null, Messages.AcceptAction_1, MessageDialog.QUESTION, new String[] {
						Messages.AcceptAction_ShouldReplaceDialog_KeepButtonText,
						Messages.AcceptAction_ShouldReplaceDialog_ReplaceButtonText,
						Messages.AcceptAction_ShouldReplaceDialog_CancelButtonText }, 0);
					// Any return value other than 0 or 1 becomes CANCEL.
					int dialogResult = messageDialog.open();
					switch (dialogResult) {
					case KEEP:
						result[0] = KEEP;
						break;
					case REPLACE:
						result[0] = REPLACE;
						break;
					default:
						// cancel is clicked
						result[0] = CANCEL;
						break;
					}
				}
			});
			return result[0];
		}
		return REPLACE;
	}

	public void accept(final Shell shell, final Collection selection) {
		if (selection.size() == 0) {
			return;
		}
		final String name = Messages.AcceptAction_AcceptingChangeSetsJobName;
		// The repositories come from the selection itself, unlike reverseDeliver, which gathers
		// them through getAffectedRepositories.
		getOperationRunner().enqueue(name, new RepositoryOperation(ComponentSyncUtil.getTeamRepositories(selection)) {
			public void repositoryRun(final IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
				if (!addSubcomponentsToSelection(selection, shell)) {
					return;
				}
				// shouldReplace opens its dialog through syncExec, so it can be called from the
				// operation's thread. CANCEL ends the operation before any workspace update.
				int promptResult = shouldReplace(shell, selection);
				if (promptResult == CANCEL) {
					return;
				}
				final boolean shouldReplace = (promptResult == REPLACE);
				WarnWorkspaceUpdate warnWorkspaceUpdate = new WarnWorkspaceUpdate(AcceptAction.this.getContext(), name);
				// Only a REPLACE answer turns on replacing; KEEP and REPLACE both go on to accept
				// the changes.
				WorkspaceUpdateUtil.accept(selection, warnWorkspaceUpdate, shouldReplace, false, monitor);
			}
		});
	}

	/**
	 * Hook that returns true here. A false result aborts both the accept operation and the reverse
	 * deliver operation.
	 */
	protected boolean addSubcomponentsToSelection(Collection selection, final Shell shell) throws TeamRepositoryException {
		return true;
	}

	public void selectionChanged(IAction action, ISelection selected) {
		super.selectionChanged(action, selected);
		// The cast assumes a structured selection. Root expansion matches run, so the enabled
		// state reflects the elements the action will act on.
		Collection selection = ZoomRootUtil.replaceRootsWithChildren(((IStructuredSelection) selected).toList(), IIncomingRemoteActivity.class);
		action.setEnabled(calculateEnabledState(selection));
	}

	protected boolean calculateEnabledState(Collection selection) {
		return ComponentSyncUtil.enableAccept(selection);
	}

	/**
	 * filter returns one set for elements whose activity source is the incoming (or outgoing)
	 * type, and one for everything else. Contexts of the first set are then divided: type 6
	 * contexts go to the first result, and all others are added into filtered[1], which is
	 * returned as the second result.
	 */
	public static Collection[] split(Collection selection, boolean incoming) {
		Set[] filtered = ComponentSyncUtil.filter(selection, new Class[] { incoming ? IIncomingActivitySource.class : IOutgoingActivitySource.class, Object.class });
		List<IComponentSyncContext> bothContexts = new ArrayList<IComponentSyncContext>();
		for (IComponentSyncContext context : (Set<IComponentSyncContext>) (Set) ComponentSyncUtil.getContexts(filtered[0])) {
			// contexts owned by both sides
			if (context.isOfType(6)) {
				bothContexts.add(context);
			} else {
				filtered[1].add(context);
			}
		}

		return new Collection[] {
			bothContexts, filtered[1] };
	}

	/**
	 * Elements that are not contexts are skipped, and an empty collection gives false. The loop
	 * returns true at the first replace-incoming context whose outgoing source has any activities.
	 */
	public static boolean hasOutgoingChangeSetsToReplace(Collection selection) {
		for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
			Object element = iterator.next();
			if (element instanceof IComponentSyncContext) {
				IComponentSyncContext context = (IComponentSyncContext) element;
				if (ComponentSyncUtil.isReplaceIncoming(context) && !context.getOutgoingActivitySource().getActivities().isEmpty()) {
					return true;
				}
			}
		}
		return false;
	}

}
