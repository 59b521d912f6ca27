/*
 * Loads the repository states of files chosen in a UI selection into the local file system. The
 * action turns the selection into file wrappers and refuses any selection that names the same item
 * twice. It then queues a repository operation that fetches all states in one batch, builds a path
 * resolver chain and passes each fetched file to a RestoreFileOperation. The nested dilemma
 * handler answers that operation's questions with dialogs run on the display thread and reports
 * the per-request results once loading ends.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.file;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.NamespaceSetId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IChangePropertiesRequest;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.CopyFileAreaPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.FallbackPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SnapshotPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ChangeNode;
import com.ibm.team.filesystem.rcp.core.internal.operations.LoadFileRequest;
import com.ibm.team.filesystem.rcp.core.internal.operations.RestoreFileOperation;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnBackupUserWithConsole;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.client.internal.StateLocator;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.util.FetchProfile;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class LoadFileAction extends AbstractActionDelegate {

	/**
	 * Across these callbacks, 0 means the user accepted or chose a location and 1 means they
	 * declined or cancelled.
	 */
	static class LoadDilemmaHandler extends RestoreFileOperation.RestoreFileDilemmaHandler {

		UIContext context;

		public LoadDilemmaHandler(UIContext context) {
			this.context = context;
		}

		@Override
		public void loadCompleted(final Map<LoadFileRequest, IStatus> results) {
			// showErrors stays silent unless some result is worse than OK, and it posts its dialog
			// asynchronously.
			showErrors(context, results);
		}

		@Override
		public int localChangesFound(final List<ILocation> localChanges) {
			// The one-element array carries the button index out of the anonymous Runnable, and
			// syncExec blocks until the dialog closes, so result[0] is set before it is read.
			final int[] result = new int[1];
			context.getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialog dialog = new MessageDialog(context.getShell(), Messages.LoadAction_LocalChangesDialog_Title,
							null, Messages.LoadAction_LocalChangesDialog_Message, MessageDialog.WARNING, new String[] {
									IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0 /* Yes is the default */);
					result[0] = dialog.open();
				}
			});
			// Yes is button 0; any other return code, including a dialog closed without pressing a
			// button, maps to 1.
			if (result[0] == 0) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public int restoreLocationNotFound(final LoadFileRequest request, IStatus status) {
			// The save dialog starts in the workspace root's location on disk.
			return promptForLocation(request, Messages.LoadFileAction_RestoreLocationNotFoundDialogTitle, ResourcesPlugin
					.getWorkspace().getRoot().getLocation().toOSString());
		}

		@Override
		public int multipleValidLocationsFound(final LoadFileRequest request, Collection<IShareable> shareables) {
			// The dialog starts in the parent folder of the first candidate, so the collection
			// must not be empty or next() throws NoSuchElementException.
			return promptForLocation(request, NLS.bind(Messages.LoadFileAction_1, request.getPath().toString()),
					shareables.iterator().next().getFullPath().getParent().toOSString());
		}

		/**
		 * Runs the dialog on the display thread while the calling thread waits, then returns the
		 * dialog's outcome to that thread.
		 */
		private int promptForLocation(final LoadFileRequest request, final String message, final String filterPath) {
			final int[] result = new int[1];
			context.getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					result[0] = internalPromptForLocation(request, message, filterPath);
				}
			});
			return result[0];
		}

		/**
		 * Must run on the UI thread. The file name is pre-filled with the item's name; a null
		 * result means the dialog was cancelled, otherwise the chosen path becomes the request's
		 * new location.
		 */
		final int internalPromptForLocation(final LoadFileRequest request, final String message, final String filterPath) {
			FileDialog dialog = new FileDialog(context.getShell(), SWT.SAVE);
			dialog.setText(message);
			IFileItem file = request.getFile();
			dialog.setFileName(file.getName());
			dialog.setFilterPath(filterPath);
			String result = dialog.open();
			if (result == null) {
				return 1;
			}
			request.setLocation(new PathLocation(new Path(result)));
			return 0;
		}

		@Override
		public BackupDilemmaHandler getBackupDilemmaHandler() {
			// Backup notices go through a console-based handler titled with the load operation's
			// name.
			return new WarnBackupUserWithConsole(context.getShell(), Messages.LoadFileAction_0);
		}

		@Override
		public ChangePropertiesDilemmaHandler getChangePropertiesDilemmaHandler() {
			return new ChangePropertiesDilemmaHandler() {

				@Override
				public int invalidContentTypes(List<? extends IChangePropertiesRequest> invalidContentTypeChangeRequests,
						IProgressMonitor monitor) throws FileSystemException {

					// Returns 0 without prompting, whatever content-type requests are passed in.
					return 0;
				}
			};
		}

	}

	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		List<FileItemWrapper> wrappers = getWrappers(selection);
		Set<UUID> ids = new HashSet<UUID>();
		boolean duplicate = false;
		for (FileItemWrapper wrapper : wrappers) {
			// HashSet.add returns false for a UUID already present, and one repeat is enough to
			// stop. For example, two states of the same file share an item UUID, so the load is
			// refused.
			if (!ids.add(wrapper.getItem().getItemUUID())) {
				duplicate = true;
				break;
			}
		}

		if (duplicate) {
			JFaceUtils.showMessageBlocking(Messages.LoadFileAction_sameItemErrorTitle,
					Messages.LoadFileAction_sameItemErrorMessage, MessageDialog.ERROR);
			return;
		}
		loadFile(getContext(), wrappers);
	}

	/**
	 * Adapting to FileItemWrapper is tried first; a ChangeNode is used only when it has a state.
	 * Other objects are dropped, so the list may be empty.
	 */
	private List<FileItemWrapper> getWrappers(IStructuredSelection selection) {
		List<FileItemWrapper> wrappers = NewCollection.arrayList();
		for (final Object next : selection.toList()) {
			FileItemWrapper nextWrapper = Adapters.getAdapter(next, FileItemWrapper.class);
			if (nextWrapper != null) {
				wrappers.add(nextWrapper);
				continue;
			}

			if (next instanceof ChangeNode) {
				ChangeNode node = (ChangeNode)next;
				ItemNamespace namespace = node.getNamespace();
				IVersionableHandle state = node.getState();
				if (state != null) {
					// The wrapper is built from the node's type, item and state ids, with an empty
					// name and the node's namespace.
					FileItemWrapper fiw = new FileItemWrapper(new StateId(state.getItemType(), state.getItemId(), state.getStateId()), "", namespace); //$NON-NLS-1$
					wrappers.add(fiw);
				}
			}
		}
		return wrappers;
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection)selection;
			// Enabled only when at least one selected element yields a wrapper; a selection that
			// is not structured leaves the enablement unchanged.
			action.setEnabled(!getWrappers(ss).isEmpty());
		}
	}

	private static Set<StateLocator<IVersionable>> getFileStates(List<FileItemWrapper> wrappers) {
		// The set merges equal locators, so the batch fetch asks for each state once.
		Set<StateLocator<IVersionable>> states = new HashSet<StateLocator<IVersionable>>();

		for (FileItemWrapper wrapper : wrappers) {
			states.add(StateLocator.create(wrapper.getRepository(), wrapper.getFileItem()));
		}

		return states;
	}

	private static IPathResolver getPathResolverFor(Collection<FileItemWrapper> wrappers) {
		// Workspaces that share a namespace set yield one snapshot id, so each set gets one
		// resolver.
		Set<SnapshotId> snapshots = new HashSet<SnapshotId>();
		for (FileItemWrapper wrapper : wrappers) {
			snapshots.add(NamespaceSetId.create(wrapper.getWorkspace()));
		}

		List<IPathResolver> pathResolvers = new ArrayList<IPathResolver>();
		// The copy-file-area resolver goes first, followed by one snapshot resolver per distinct
		// namespace set, and the fallback resolver receives them in that order.
		pathResolvers.add(CopyFileAreaPathResolver.create());

		for (SnapshotId next : snapshots) {
			pathResolvers.add(SnapshotPathResolver.create(next));
		}

		FallbackPathResolver pathResolver = new FallbackPathResolver(pathResolvers);
		return pathResolver;

	}

	public static void loadFile(final UIContext context, final List<FileItemWrapper> wrappers) {
		context.getUserOperationRunner().enqueue(Messages.LoadFileAction_0, new RepositoryOperation() {
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException,
					OperationFailedException {
				// The monitor is given 100 units. The fetch takes wrappers.size() units, the
				// request loop takes 20 and the restore takes 80; with 5 wrappers that is 5, then
				// 20 split as 4 per wrapper, then 80.
				SubMonitor mainProgress = SubMonitor.convert(monitor, 100);
				Set<StateLocator<IVersionable>> states = getFileStates(wrappers);
				IPathResolver pathResolver = getPathResolverFor(wrappers);
				Map<StateLocator<IVersionable>, IVersionable> fetchedStates = RepoFetcher.fetchItems(states, FetchProfile
						.createFullProfile(), mainProgress.newChild(wrappers.size()));
				// The loop's 20 units are split into one slot per wrapper, and each slot is
				// rescaled to 100 for the component fetch.
				SubMonitor loopProgress = mainProgress.newChild(20).setWorkRemaining(wrappers.size());
				RestoreFileOperation op = new RestoreFileOperation(pathResolver, new LoadDilemmaHandler(context));
				for (FileItemWrapper next : wrappers) {
					SubMonitor iterationProgress = loopProgress.newChild(1).setWorkRemaining(100);
					ItemId<IComponent> component = next.getWorkspace().fetchComponentId(iterationProgress.newChild(100));
					StateLocator<IVersionable> nextState = StateLocator.create(next.getRepository(), next.getFileItem());
					// The locator is rebuilt from the same repository and file item as in
					// getFileStates and must compare equal to find the fetched state. States that
					// are missing or not file items are skipped without a message.
					IVersionable versionable = fetchedStates.get(nextState);
					if (versionable instanceof IFileItem) {
						IFileItem fileItem = (IFileItem)versionable;
						op.requestRestore(fileItem, component, next.getRepository());
					}
				}

				// Only FileSystemException is caught here, logged and shown as an error dialog;
				// TeamRepositoryException and OperationFailedException propagate to the operation
				// runner.
				try {
					op.run(mainProgress.newChild(80));
				} catch (FileSystemException e) {
					StatusUtil.log(this, e);
					ErrorDialog.openError(context.getShell(), null, null, FileSystemStatusUtil.getStatusFor(e));
				}

			}
		});
	}

	/**
	 * Starts from OK_STATUS, so an empty collection yields OK. Because the test is >=, a later
	 * status of equal severity replaces an earlier one: with two WARNINGs the second is returned.
	 */
	private static IStatus getMostSevereStatus(Collection<IStatus> toCheck) {
		IStatus best = Status.OK_STATUS;
		for (Iterator<IStatus> iter = toCheck.iterator(); iter.hasNext();) {
			IStatus next = iter.next();
			if (next.getSeverity() >= best.getSeverity()) {
				best = next;
			}
		}
		return best;
	}

	private static void showErrors(UIContext context, final Map<LoadFileRequest, IStatus> results) {
		final IStatus mostSevere = getMostSevereStatus(results.values());
		// When every result is OK, or there are none, nothing is shown.
		if (mostSevere.getSeverity() > IStatus.OK) {
			context.asyncExec(new Runnable() {
				@Override
				public void run() {
					// A single result that is an error gets a message naming the file and the
					// reason. A single result below error severity is shown as the status itself.
					if (results.size() == 1) {
						LoadFileRequest wrapper = results.keySet().iterator().next();
						IStatus reason = mostSevere;
						if (reason.getSeverity() >= IStatus.ERROR) {
							MessageDialogFactory
									.showMessage(
											context.getShell(),
											Messages.StandardLoadFileDilemmaHandler_0,
											IStatus.ERROR,
											NLS
													.bind(Messages.StandardLoadFileDilemmaHandler_1, wrapper.getPath()
															.getFileName(), reason.getMessage()));
						} else {
							MessageDialogFactory.showMessage(context.getShell(), Messages.StandardLoadFileDilemmaHandler_2,
									mostSevere);
						}
					} else {
						// With several results and any error, every status, including OK ones,
						// becomes a child of one multi-status shown in an ErrorDialog. Otherwise
						// only the most severe warning or info is shown.
						if (mostSevere.getSeverity() >= IStatus.ERROR) {
							List<IStatus> statuses = new ArrayList<IStatus>();
							statuses.addAll(results.values());
							IStatus status = StatusUtil.newStatus(this, Messages.StandardLoadFileDilemmaHandler_4, statuses);
							ErrorDialog.openError(context.getShell(), Messages.StandardLoadFileDilemmaHandler_3,
									Messages.StandardLoadFileDilemmaHandler_4, status);
						} else {
							MessageDialogFactory.showMessage(context.getShell(),
									Messages.StandardLoadFileDilemmaHandler_5, mostSevere);
						}
					}
				}
			});
		}
	}
}
