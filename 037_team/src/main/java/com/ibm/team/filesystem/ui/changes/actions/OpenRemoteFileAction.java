/*
 * Opens the repository version of a single selected file in an editor. getElement accepts exactly
 * one selected element of four kinds and drives both enablement in selectionChanged and the input
 * to run. run turns that element into a FileItemWrapper holding a StateId, a name and an item
 * namespace. It then queues a repository operation whose body switches to the UI thread and opens
 * the editor through PartUtil. Remote summaries and local changes get a workspace namespace built
 * from a team place and a component, while change nodes supply their own namespace.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ChangeNode;
import com.ibm.team.filesystem.ui.editor.PartUtil;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.parts.PartSiteJobRunner;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.changenodes.IChangeNode;
import com.ibm.team.scm.common.internal.util.StateId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Action to open an outgoing or incoming remote file based on the {@link IRemoteChangeSummary} 
 * selection or a {@link ILocalChange} selection or a {@link FileItemWrapper} selection.
 */
public class OpenRemoteFileAction extends AbstractActionDelegate {

	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		Object element = getElement(selection);
		if (element == null) {	
			return;
		}
		FileItemWrapper fileWrapper = null;
		IWorkspaceConnection wc = null;
		IChangeSummary changeSummary;
		IFileItemHandle fileItem;
		// A selected wrapper is used as it is; the other kinds are turned into a wrapper below.
		if (element instanceof FileItemWrapper) {
			fileWrapper = (FileItemWrapper) element;
		}
		if (element instanceof IRemoteChangeSummary) {
			IRemoteChangeSummary change = (IRemoteChangeSummary) element;
			changeSummary = change.getChangeSummary();
			// Same test as getElement: only a change summary whose after state is a file handle
			// goes on.
			if (changeSummary == null || !(changeSummary.afterState() instanceof IFileItemHandle)) {
				return;
			}
			IActivitySource source = change.getActivity().getActivitySource();
			// The workspace connection comes from the model of the change's activity source, and
			// the component comes from that same model. Together they form the namespace the after
			// state is read from.
			wc = change.getActivity().getActivitySource().getModel().getTeamPlace(source);
			IComponentHandle component = change.getActivity().getActivitySource().getModel().getComponent();
			fileItem = (IFileItemHandle) changeSummary.afterState();
			// Uses the after state and the after path, so the editor shows the file as it stands
			// after the change.
			fileWrapper = new FileItemWrapper(new StateId(fileItem), change.getAfterPath(), WorkspaceNamespace.create(wc, component));
		} else if (element instanceof ILocalChange) {
			ILocalChange change = (ILocalChange) element;
			// getElement passes only local changes whose target is an IFileItemHandle, so this
			// cast holds.
			fileItem = (IFileItemHandle) change.getTarget();
			IComponentSyncContext context = ComponentSyncUtil.getContext(FileSystemResourcesPlugin.getComponentSyncModel(),
					change);
			// The namespace pairs the sync context's outgoing team place with the change's own
			// component.
			fileWrapper = new FileItemWrapper(new StateId(fileItem), change.getPath().getName(), WorkspaceNamespace.create(
					context.getOutgoingTeamPlace(), change.getComponent()));
		} else if (element instanceof ChangeNode) {
			ChangeNode node = (ChangeNode) element;
			ItemNamespace namespace = node.getNamespace();
			IVersionableHandle state = node.getState();
			if (state != null) {
				// Change-node wrappers get an empty name. Their StateId is rebuilt from the item
				// type, item id and state id of the node's state.
				fileWrapper = new FileItemWrapper(new StateId(state.getItemType(), state.getItemId(), state.getStateId()), "", namespace); //$NON-NLS-1$
			}
		}
		if (fileWrapper == null) {
			return;
		}
		final FileItemWrapper fiw = fileWrapper;
		IOperationRunner runner;
		// Without a page a plain JobRunner is used. Otherwise the runner is bound to the site of
		// the page's active part.
		if (page == null) {
			runner = new JobRunner(true);
		} else {
			runner = new PartSiteJobRunner(page.getActivePart().getSite(), true);
		}
		// The operation runs against the team repository of the selected element.
		runner.enqueue(Messages.OpenRemoteFileAction_0, new RepositoryOperation(
				ComponentSyncUtil.getTeamRepository(element)) {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
					throws TeamRepositoryException, FileSystemException, OperationFailedException {
				// The editor must open on the UI thread. syncExec makes the job wait until the
				// open call returns.
				JFaceUtils.syncExec(new Runnable() {
					public void run() {
						PartUtil.openEditor(OpenRemoteFileAction.this.getContext(), fiw);
					}
				});
			}
		});
	}

	public void selectionChanged(IAction action, ISelection input) {
		super.selectionChanged(action, input);
		// Shares getElement with run, so the action is enabled only when run has an element to
		// work on.
		boolean enable = getElement((IStructuredSelection) input) != null;
		action.setEnabled(enable);
	}

	private Object getElement(IStructuredSelection selection) {
		// An empty selection or one with several elements gives null.
		if (selection.size() == 1) {
			Object element = selection.getFirstElement();
			if (element instanceof IRemoteChangeSummary) {
				IRemoteChangeSummary change = (IRemoteChangeSummary) element;
				if (change.getChangeSummary() != null && change.getChangeSummary().afterState() instanceof IFileItemHandle) {
					return element;
				}
			}
			if (element instanceof ILocalChange) {
				ILocalChange change = (ILocalChange) element;
				IVersionableHandle handle = change.getTarget();
				if (handle instanceof IFileItemHandle) {
					return element;
				}
			}
			if (element instanceof FileItemWrapper) {
				return element;
			}
			if (element instanceof ChangeNode) {
				// The instance check is on the ChangeNode class, but the state is read through the
				// IChangeNode interface. Nodes without a state are rejected.
				IChangeNode node = (IChangeNode) element;
				if (node.getState() != null) {
					return element;
				}
			}
		}
		// Null covers any other kind of element and any element that failed its file check.
		return null;
	}
}
