/*
 * Opens the buildable file descriptors selected in a buildable subset editor as remote file
 * versions. run reads the build definition, the files viewer and the repository from the active
 * part, then schedules a team build job. That job finds the build workspace from a definition
 * property, groups the descriptors by component and fetches each file's current state from that
 * component's configuration. Every resolved file goes to OpenRemoteFileAction, and files that
 * cannot be resolved are reported in one warning dialog. selectionChanged and setActivePart set
 * the fields that run reads.
 */
package com.ibm.team.enterprise.build.ui.actions;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.enterprise.build.common.DependencyBuildPropertyFactory;
import com.ibm.team.enterprise.build.ui.subset.editors.BuildableFilesViewer;
import com.ibm.team.enterprise.build.ui.subset.editors.BuildableSubsetEditor;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableFileDesc;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildUtils;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.ActionDelegate;
import org.eclipse.ui.progress.UIJob;

public class OpenRemoteFileDescAction extends ActionDelegate implements IObjectActionDelegate, IWorkbenchWindowActionDelegate {
	
	private IStructuredSelection selection;
	
	private IWorkbenchPart targetPart;

	public void init(IWorkbenchWindow window) {
	}

	public void run(IAction action) {
		// Does nothing unless there is a non-empty structured selection and an active part.
		if (selection != null && !selection.isEmpty() && targetPart != null) {
			IBuildDefinition buildDefinition = (IBuildDefinition) targetPart.getAdapter(IBuildDefinition.class);
			
		    // The cast expects the active part to be a BuildableSubsetEditor; if the viewer it
		    // yields is null, each opened file gets a null SCM location.
		    BuildableFilesViewer viewer = (BuildableFilesViewer) ((BuildableSubsetEditor)targetPart).getAdapter(BuildableFilesViewer.class);
			
			ITeamRepository repository = (ITeamRepository) targetPart.getAdapter(ITeamRepository.class);
			if (buildDefinition != null) {
				TeamBuildJob job = new TeamBuildJob(Messages.OpenRemoteFileDescAction_JOB_NAME , true, repository) {
					
					protected IStatus runProtected(final IProgressMonitor monitor) throws Exception {
						IWorkspaceHandle workspaceHandle = getWorkspaceHandle(buildDefinition);
						
						// If the definition has no workspace UUID property, the job ends with OK
						// status and opens nothing.
						if (workspaceHandle != null) {
							IWorkspace resolvedWorkspace = new BuildUtils().getWorkspaceStream(workspaceHandle, this.getJobTeamRepository());
							// The handle is resolved through BuildUtils and a connection is opened
							// on the result; the loop below reads each component's configuration
							// from that connection.
							IWorkspaceConnection wsConn = SCMPlatform.getWorkspaceManager(this.getJobTeamRepository()).getWorkspaceConnection((IWorkspaceHandle) resolvedWorkspace.getItemHandle(), monitor);

							// Grouping by component ID lets one fetchPartialItems call serve all
							// files of a component; for example, five selected files in two
							// components need two fetches. Selected elements that are not
							// descriptors are skipped.
							Map<String, List<IBuildableFileDesc>> filesByComponent = new HashMap<String, List<IBuildableFileDesc>>();
							for (Object object : selection.toList()) {
								// For each file entry determine its component
								if (object instanceof IBuildableFileDesc) {
									IBuildableFileDesc desc = (IBuildableFileDesc) object;
									List<IBuildableFileDesc> files = filesByComponent.get(desc.getComponentId());
									if (files == null) {
										files = new ArrayList<IBuildableFileDesc>();
										filesByComponent.put(desc.getComponentId(), files);
									}
									files.add(desc);
								}
							}
							
							List<IBuildableFileDesc> unresolvedItems = new ArrayList<IBuildableFileDesc>();
							
							for (Entry<String, List<IBuildableFileDesc>> entry : filesByComponent.entrySet()) {
								IComponentHandle component = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(entry.getKey()), null);
								IConfiguration configuration = wsConn.configuration(component);
								List<IVersionableHandle> descHandles = new ArrayList<IVersionableHandle>(entry.getValue().size());
								for (IBuildableFileDesc desc : entry.getValue()) {
									descHandles.add((IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(desc.getFileItemId()), null));
								}
								// index pairs each fetched item with the descriptor at the same
								// position, so the fetched list must follow the order of
								// descHandles and hold null for each file the configuration does
								// not contain.
								int index = 0;
								List<IVersionable> itemsWithState = configuration.fetchPartialItems(descHandles, 
										Arrays.asList(IItem.STATE_ID_PROPERTY), monitor);
								for (IVersionable item : itemsWithState) {									
									if (item == null) {
										unresolvedItems.add(entry.getValue().get(index));
									} else {
										String scmLocation = (viewer != null) ? viewer.getScmLocation(component.getItemId().getUuidValue(), item.getItemId()) : null;
										// Each resolved file gets its own OpenRemoteFileAction,
										// which schedules its own job, so each file is fetched and
										// opened by a separate job.
										new OpenRemoteFileAction(getJobTeamRepository(), item.getItemId(), item.getStateId(), targetPart, scmLocation).run();
									}
									index++;
								}
								
							}														
												
							if (!unresolvedItems.isEmpty()) {
								// The warning dialog is posted as a UIJob so that it runs on the
								// UI thread rather than in this background job.
								new UIJob("") { //$NON-NLS-1$

									@Override
									public IStatus runInUIThread(IProgressMonitor monitor) {
										String message = Messages.OpenRemoteFileDescAction_ERROR_MESSAGE_MULTIPLE;
										// The choice follows the total selection size, not the
										// number of failures. One selected file that fails gives
										// the single message, while one failure among three
										// selected files gives the multiple message.
										if (selection.size() == 1) {
											message = Messages.OpenRemoteFileDescAction_ERROR_MESSAGE_SINGLE;
										}
										MessageDialog.openWarning(targetPart.getSite().getShell(), Messages.OpenRemoteFileDescAction_ERROR_TITLE, message);
										return Status.OK_STATUS;
									}

								}.schedule();
							}

						}

						return Status.OK_STATUS;
					}

					private IWorkspaceHandle getWorkspaceHandle(
							IBuildDefinition buildDefinition) {
						// The property key is resolved for this definition before its value is
						// read; a missing value yields a null handle.
						String workspaceUUIDProperty = DependencyBuildPropertyFactory.getInstance().resolvePropertyId("teamz.scm.workspaceUUID", buildDefinition); //$NON-NLS-1$
						String workspaceUUID = buildDefinition.getPropertyValue(workspaceUUIDProperty, null);
						if (workspaceUUID == null) {
							return null;
						} else {
							return (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(workspaceUUID), null);
						}
					}
					
				};

				job.schedule();
			}

		}
	}
	
	@Override
	public void setActivePart(final IAction action, final IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}
	
	public void selectionChanged(IAction action, ISelection newSelection) {
		if (newSelection instanceof IStructuredSelection) {
			selection = (IStructuredSelection) newSelection;
			// Any structured selection enables the action, even an empty one; run checks for
			// emptiness again.
			action.setEnabled(true);
		} else {
			selection = null;
			action.setEnabled(false);
		}
	}
	
}
