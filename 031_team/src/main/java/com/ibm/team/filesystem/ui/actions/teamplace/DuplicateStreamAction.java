/*
 * Opens an editor that creates a duplicate of the selected stream, but first checks whether the
 * stream's component hierarchy includes components the user cannot read. run adapts the first
 * selected element to a TeamPlaceWrapper and queues a repository operation. That background
 * operation loads the stream's connection, collects the ids of its top-level and hierarchy
 * components, fetches the hierarchy with permission checks, and sorts the results into readable
 * and unreadable. An unreadable subcomponent that is also an unreadable top-level component of the
 * stream blocks the duplicate with an error; any other unreadable subcomponent only raises a
 * confirmation the user may decline. When the duplicate goes ahead, the editor input is built and
 * opened through the display, with its target folder chosen from the selection's parent node.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.filesystem.ui.domain.MyWorkspacesDomain;
import com.ibm.team.filesystem.ui.domain.SelectionValidator;
import com.ibm.team.filesystem.ui.domain.StreamsDomain;
import com.ibm.team.filesystem.ui.queries.FolderNode;
import com.ibm.team.filesystem.ui.queries.RepositoryNode;
import com.ibm.team.filesystem.ui.views.TeamPlaceEditorInput;
import com.ibm.team.filesystem.ui.views.TeamPlacePart2;
import com.ibm.team.filesystem.ui.wrapper.TeamPlaceWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentHierarchyResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Action for duplicating a stream.
 */
public class DuplicateStreamAction extends AbstractActionDelegate {

	@Override
	public void run(final Shell shell, final IWorkbenchPage page, final IStructuredSelection sel) {
		// Only the first element is used, so any further selected elements are ignored; an empty
		// selection or a null first element ends the action without any message.
		if (sel.isEmpty() || (sel.getFirstElement() == null)) {
			return;
		}

		// An element that cannot be adapted to a wrapper also ends the action silently.
		final TeamPlaceWrapper teamPlaceWrapper = (TeamPlaceWrapper) Adapters.getAdapter(sel.getFirstElement(), TeamPlaceWrapper.class);
		if (teamPlaceWrapper == null) {
			return;
		}
		
		// The display is taken here, before the operation is queued, so the background operation
		// can later pass editor work back to it.
		final Display display = shell.getDisplay();
		getOperationRunner().enqueue(Messages.DuplicateStreamAction_JobName, new RepositoryOperation() {

			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
				
				// Set to false only by the blocking error or by the user declining the warning; it
				// decides whether the editor opens.
				boolean doDuplicate = true;

				// Holds ids of the stream's readable top-level components; unreadable top-level
				// ids go in the next set.
				Set<UUID> componentsInSeedStream = new HashSet<UUID>();
				Set<UUID> inaccessibleComponentsInSeedStream = new HashSet<UUID>();
				
				Map<UUID, IComponent> subcomponentsInSeedStream = new HashMap<UUID, IComponent>();
				Map<UUID, IComponent> subcomponentsNotInSeedStream = new HashMap<UUID, IComponent>();
				Set<UUID> allInaccessibleSubcomponents = new HashSet<UUID>();
				Set<UUID> inaccessibleSubcomponentsInSeedStream = new HashSet<UUID>();
				
				// The 100 units of progress are split 50 for opening the connection and 50 for the
				// fetch; if the hierarchy is empty, the second half is never used.
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				IWorkspaceConnection stream = teamPlaceWrapper.getWorkspaceConnection(progress.newChild(50), true);
				
				// Collect top-level components from source stream
				for (Iterator<?> iterator = stream.getComponents().iterator(); iterator.hasNext();) {
					Object component = iterator.next();
					// Entries that are not component handles are skipped.
					if (component instanceof IComponentHandle) {
						IComponentHandle componentHandle = (IComponentHandle) component;
						componentsInSeedStream.add(componentHandle.getItemId());
					}
				}
				
				// Collect inaccessible top-level components from source stream
				for (Iterator<?> iterator = stream.getUnreadableComponents().iterator(); iterator.hasNext();) {
					IComponentHandle component = (IComponentHandle) iterator.next();
					inaccessibleComponentsInSeedStream.add(component.getItemId());
				}
				
				// Collect full component hierarchy of source stream
				IComponentHierarchyResult subcomponentResult = stream.getComponentHierarchy(null);
				// Copied into a map keyed by item id, so each component in the flattened hierarchy
				// is fetched only once even if it appears under several parents.
				Map<UUID, IComponentHandle> subcomponentsToFetch = new HashMap<UUID, IComponentHandle>(subcomponentResult.getFlattenedElementsMap());
				
				// Fetch all subcomponents, both accessible and inaccessible.
				if (!subcomponentsToFetch.isEmpty()) {
					// The loops below treat the retrieved items as the components the user may
					// read, and the missing items as those they may not.
					IFetchResult fetchResult = stream.teamRepository().itemManager().fetchCompleteItemsPermissionAware(new ArrayList<Object>(subcomponentsToFetch.values()), 1, progress.newChild(50));
				
					// Separate the accessible from the inaccessible components
					for (Iterator<?> iterator = fetchResult.getRetrievedItems().iterator(); iterator.hasNext();) {
						Object item = iterator.next();
						if (item instanceof IComponent) {
							IComponent subcomponent = (IComponent) item;
							// Fetched components are split by whether they are also top-level
							// components of the stream.
							if (componentsInSeedStream.contains(subcomponent.getItemId())) {
								subcomponentsInSeedStream.put(subcomponent.getItemId(), subcomponent);
							} else {
								subcomponentsNotInSeedStream.put(subcomponent.getItemId(), subcomponent);
							}
						}
					}

					// Collect the inaccessible components in use
					for (Iterator<?> iterator = fetchResult.getMissingItems().iterator(); iterator.hasNext();) {
						Object item = iterator.next();
						if (item instanceof IComponentHandle) {
							IComponentHandle subcomponent = (IComponentHandle) item;
							// Every unreadable hierarchy component is recorded, whether or not it
							// is top-level in the stream.
							allInaccessibleSubcomponents.add(subcomponent.getItemId());
							// Example: if the hierarchy holds unreadable A and B and the stream's
							// unreadable top-level list holds only A, then the all-set is {A, B}
							// and the in-stream set is {A}, which leads to the error path.
							if (inaccessibleComponentsInSeedStream.contains(subcomponent.getItemId())) {
								inaccessibleSubcomponentsInSeedStream.add(subcomponent.getItemId());
							}
						}
					}
				}
				
				// Check for inaccessible subcomponents
				if (!allInaccessibleSubcomponents.isEmpty()) {
					String errorTitle;
					String errorMessage;
					// The error path is chosen as soon as even one unreadable subcomponent is also
					// an unreadable top-level component of the stream.
					if (!inaccessibleSubcomponentsInSeedStream.isEmpty()) {
						// Error dialog: inaccessible subcomponents are also in the seed stream
						doDuplicate = false;
						int numInaccessibleComponents = inaccessibleSubcomponentsInSeedStream.size();
						// A single component is named by its UUID string; two or more are reported
						// only as a count.
						if (numInaccessibleComponents == 1) {
							errorTitle = Messages.DuplicateStreamAction_inaccessibleSubcomponentTitle;
							String uuid = inaccessibleSubcomponentsInSeedStream.iterator().next().getUuidValue();
							errorMessage = NLS.bind(Messages.DuplicateStreamAction_inaccessibleSubcomponentInStream, uuid);
						} else {
							errorTitle = Messages.DuplicateStreamAction_inaccessibleSubcomponentsTitle;
							errorMessage = NLS.bind(Messages.DuplicateStreamAction_inaccessibleSubcomponentsInStream, Integer.valueOf(numInaccessibleComponents));
						}
						DialogUtil.openError(shell, errorTitle, errorMessage);
					} else {
						// Warning dialog
						int numInaccessibleComponents = allInaccessibleSubcomponents.size();
						if (numInaccessibleComponents == 1) {
							errorTitle = Messages.DuplicateStreamAction_inaccessibleSubcomponentTitle;
							String uuid = allInaccessibleSubcomponents.iterator().next().getUuidValue();
							errorMessage = NLS.bind(Messages.DuplicateStreamAction_inaccessibleSubcomponentNotInStream, uuid);
						} else {
							errorTitle = Messages.DuplicateStreamAction_inaccessibleSubcomponentsTitle;
							errorMessage = NLS.bind(Messages.DuplicateStreamAction_inaccessibleSubcomponentsNotInStream, Integer.valueOf(numInaccessibleComponents));
						}
						// Declining the confirmation cancels the duplicate, just as the error
						// does.
						if (!DialogUtil.openConfirm(shell, errorTitle, errorMessage, true)) {
							doDuplicate = false;
						}
					}
				}
				
				// Open the editor for the duplicate stream
				if (doDuplicate) {
					// The parent node of the selection decides where the duplicate will be filed.
					final Object parentNode = SelectionValidator.getParentNode(sel);
					SWTUtil.greedyExec(display, shell, new Runnable() {

						@Override
						public void run() {
							TeamPlaceEditorInput input = TeamPlaceEditorInput.newForDuplicate(teamPlaceWrapper);
							// Under a repository node, the duplicate goes to the root folder,
							// owned by the logged-in contributor.
							if (parentNode instanceof RepositoryNode) {
								input.setAddToRootFolder(true);
								input.setFolderOwner(teamPlaceWrapper.getRepository().loggedInContributor());
							} else if (parentNode instanceof DomainSubtreeRoot) {
								DomainSubtreeRoot rootNode = (DomainSubtreeRoot) parentNode;
								if (rootNode.getDomain() instanceof MyWorkspacesDomain) {
									input.setAddToRootFolder(true);
									input.setFolderOwner(teamPlaceWrapper.getRepository().loggedInContributor());
								} else if (rootNode.getDomain() instanceof StreamsDomain) {
									input.setAddToRootFolder(true);
									if (rootNode.getCategoryElement() instanceof IProjectArea) {
										IProjectArea projectArea = (IProjectArea) rootNode.getCategoryElement();
										input.setFolderOwner(projectArea);
									}
								}
							} else if (parentNode instanceof FolderNode) {
								// Under a folder node, that folder's item becomes the parent
								// instead of the root folder.
								FolderNode folderNode = (FolderNode) parentNode;
								input.setParentFolder(folderNode.getItem());
							}
							// Any other parent node leaves the input exactly as newForDuplicate
							// built it.
							TeamPlacePart2.open(page, input);
						}
					});
				}
			}
		});
		
	}

	
}
