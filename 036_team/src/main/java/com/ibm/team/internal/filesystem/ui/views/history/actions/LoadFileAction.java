/*
 * Loads the file items picked in a history view into the local file area, as a queued background
 * operation. The action is enabled while at least one selected element adapts to a file item
 * wrapper. Running it passes those wrappers to loadFile, which fetches the full state of each
 * file, builds one load request per fetched file item, resolves each request's path through a
 * chain of resolvers and performs the load. Any result worse than OK is then reported to the user
 * on the UI thread.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.client.internal.snapshot.NamespaceSetId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.CopyFileAreaPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.FallbackPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SnapshotPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.operations.LoadFileRequest;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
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
import com.ibm.team.scm.common.internal.util.FetchProfile;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * An action to load the selected files
 */
public class LoadFileAction extends AbstractActionDelegate {

	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		List<FileItemWrapper> wrappers = getWrappers(selection);
		loadFile(getContext(), wrappers);
	}
	
	/**
	 * Elements that do not adapt to a file item wrapper are dropped, so the list can be shorter
	 * than the selection or empty.
	 */
	private List<FileItemWrapper> getWrappers(IStructuredSelection selection) {
		List<FileItemWrapper> wrappers = NewCollection.arrayList();
		for(Object next : selection.toList()) {
			FileItemWrapper nextWrapper = Adapters.getAdapter(next, FileItemWrapper.class);
			if (nextWrapper != null) {
				wrappers.add(nextWrapper);
			}
		}
		return wrappers;
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		// A selection that is not structured leaves the enabled state as it was.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			action.setEnabled(!getWrappers(ss).isEmpty());
		}
	}
	
	/**
	 * Builds one locator from each wrapper's repository and file item; because this is a set,
	 * equal locators are kept once.
	 */
	private static Set<StateLocator<IVersionable>> getFileStates(List<FileItemWrapper> wrappers) {
		Set<StateLocator<IVersionable>> states = new HashSet<StateLocator<IVersionable>>();
		for(FileItemWrapper wrapper : wrappers) {
			states.add(StateLocator.create(wrapper.getRepository(), wrapper.getFileItem()));
		}
		return states;
	}
	
	/**
	 * Collects one snapshot id per distinct workspace, then lists the copy file area resolver
	 * first and one snapshot resolver per workspace after it, wrapped in one fallback resolver;
	 * two wrappers from the same workspace give a list of two resolvers.
	 */
	private static IPathResolver getPathResolverFor(Collection<FileItemWrapper> wrappers) {
		Set<SnapshotId> snapshots = new HashSet<SnapshotId>();
		for(FileItemWrapper wrapper : wrappers) {
			snapshots.add(NamespaceSetId.create(wrapper.getWorkspace()));
		}
		List<IPathResolver> pathResolvers = new ArrayList<IPathResolver>();
		pathResolvers.add(CopyFileAreaPathResolver.create(true));
		for(SnapshotId next : snapshots) {
			pathResolvers.add(SnapshotPathResolver.create(next));
		}
		FallbackPathResolver pathResolver = new FallbackPathResolver(pathResolvers);
		return pathResolver;
	}

	/**
	 * The wrapper list is captured and read later, when the queued job runs, not at the time of
	 * this call.
	 */
	public static void loadFile(final UIContext context, final List<FileItemWrapper> wrappers) {
		context.getUserOperationRunner().enqueue(Messages.LoadFileAction_0, new RepositoryOperation() {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
				// Of the 100 units, the fetch takes as many as there are wrappers, the per-file
				// loop 20, path resolution 40 and the load 40.
				SubMonitor mainProgress = SubMonitor.convert(monitor, 100);
				// Fetch the states for the file items that we want to load
				Set<StateLocator<IVersionable>> states = getFileStates(wrappers);
				IPathResolver pathResolver = getPathResolverFor(wrappers);
				Map<StateLocator<IVersionable>, IVersionable> fetchedStates = RepoFetcher.fetchItems(states, FetchProfile.createFullProfile(), mainProgress.newChild(wrappers.size()));
				//Now convert the fetched states into load file requests
				Collection<LoadFileRequest> toLoad = new ArrayList<LoadFileRequest>();
				// Each wrapper gets one unit of the loop's 20, and each iteration spends all 100
				// of its own sub-units on fetching its workspace's component id.
				SubMonitor loopProgress = mainProgress.newChild(20).setWorkRemaining(wrappers.size());
				for(FileItemWrapper next : wrappers) {
					SubMonitor iterationProgress = loopProgress.newChild(1).setWorkRemaining(100);
					ItemId<IComponent> component = next.getWorkspace().fetchComponentId(iterationProgress.newChild(100));
					// Rebuilt from the same repository and file item as in getFileStates, so it
					// matches a key of the fetched map.
					StateLocator<IVersionable> nextState = StateLocator.create(next.getRepository(), next.getFileItem());
					IVersionable versionable = fetchedStates.get(nextState);
					// A state missing from the map gives null and is skipped, as is a fetched
					// versionable that is not a file item, so neither gets a load request.
					if (versionable instanceof IFileItem) {
						IFileItem fileItem = (IFileItem) versionable;
						toLoad.add(LoadFileRequest.create(fileItem, component, next.getRepository()));
					}
				}
				// now that we have the requests, we must resolve the paths
				toLoad = LoadFileRequest.resolvePaths(toLoad, pathResolver, mainProgress.newChild(40));
				// now perform the load operation
				Map<LoadFileRequest, IStatus> results = LoadFileRequest.load(toLoad, mainProgress.newChild(40));
				// Called even when every load succeeded; showErrors decides whether anything is
				// shown.
				showErrors(context, results);
			}			
		});
	}

	/**
	 * An empty collection returns OK. With >=, a later status of equal severity replaces an
	 * earlier one: for WARNING, ERROR, ERROR the second ERROR is returned.
	 */
	private static IStatus getMostSevereStatus(Collection<IStatus> toCheck) {
		IStatus best = Status.OK_STATUS;
		for(IStatus next : toCheck) {
			if (next.getSeverity() >= best.getSeverity()) {
				best = next;
			}
		}
		return best;
	}

	private static void showErrors(final UIContext context, final Map<LoadFileRequest, IStatus> results) {
		final IStatus mostSevere = getMostSevereStatus(results.values());
		// Only a severity above OK schedules a dialog, through asyncExec so that it opens on the
		// UI thread rather than in the background job.
		if (mostSevere.getSeverity() > 0) {
			context.asyncExec(new Runnable() {
				public void run() {
					// With a single result the dialog can name the file: for an error, the file
					// name from the request's path and the status message are bound into the text.
					if (results.size() == 1) {
						LoadFileRequest request = results.keySet().iterator().next();
						IStatus reason = mostSevere;
						if (reason.getSeverity() >= IStatus.ERROR) {
							MessageDialogFactory.showMessage(context.getShell(), Messages.StandardLoadFileDilemmaHandler_0,
									IStatus.ERROR, NLS.bind(Messages.StandardLoadFileDilemmaHandler_1, request.getPath().getFileName(), reason.getMessage()));
						} else {
							MessageDialogFactory.showMessage(context.getShell(), Messages.StandardLoadFileDilemmaHandler_2, mostSevere);
						}
					} else {
						// With several results an error gets one general message without per-file
						// detail, while a lesser severity shows the most severe status itself.
						if (mostSevere.getSeverity() >= IStatus.ERROR) {
							MessageDialogFactory.showMessage(context.getShell(), Messages.StandardLoadFileDilemmaHandler_3,
									IStatus.ERROR, Messages.StandardLoadFileDilemmaHandler_4);
						} else {
							MessageDialogFactory.showMessage(context.getShell(), Messages.StandardLoadFileDilemmaHandler_5, mostSevere);
						}
					}
				}

			});
		}
	}
}
