package com.ibm.team.enterprise.automation.internal.ui.actions;

import com.ibm.team.build.internal.common.helper.ItemHelper;
import com.ibm.team.enterprise.automation.ui.AutomationUIPlugin;
import com.ibm.team.enterprise.common.ui.util.Utils;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IMetadataProperties;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.item.Repositories;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.internal.links.LinksPackage;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IHelperType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.rcp.ui.internal.ConnectedProjectAreas;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionDialog;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Provides the action that allows buildable files to be associated with a work item.
 * 
 */
public class AssociateWorkItemAction extends AbstractActionDelegate {

	/** Indicates if the current set of items is FileItems **/
	private boolean isFileItem = false;

	/** Indicates that the selected files have different repositories **/
	private boolean fRepositoryMismatch = false;

	/** Indicates that the selected files have different workspaces **/
	private boolean fWorkspaceMismatch = false;

	/** The TeamRepository that we will be working with **/
	private ITeamRepository fTeamRepository = null;

	/** The WorkspaceHandle that we will be working with **/
	private IWorkspaceHandle fWorkspaceHandle = null;

	/** Set of IShareables **/
	private Set<IShareable> fFiles = null;

	/** Set of FileItems **/
	private Set<IFileItem> fFileItems = null;

	/** Map of each File UUID and its corresponding Component Handle **/
	private Map<String, IComponentHandle> fFileUUIDComponentMap = new HashMap<String, IComponentHandle>();

	/** Map of each Component UUID and its corresponding Component Handle **/
	private Map<String, IComponentHandle> fUUIDComponentMap = new HashMap<String, IComponentHandle>();

	@Override
	public void run(final Shell shell, final IWorkbenchPage page, final IStructuredSelection selection)  {
		// The work runs in a background job. Every dialog from here on is therefore posted to the
		// display thread.
		final Job job = new Job(Messages.AssociateWorkItemAction_JOB_NAME) {
			protected IStatus run(IProgressMonitor monitor) {
				// This action instance keeps its fields between runs, so everything is cleared
				// before each new selection is processed.
				init();
				// Only the first selected element decides the mode, and with it which set the
				// later checks and the linking read.
				if (selection.getFirstElement() instanceof IAdaptable) {
					isFileItem = false;
				} else {
					isFileItem = true;
				}
				associateFromLocalSharedFiles(shell, selection);
				// Failures are reported through dialogs, so the job itself always ends OK.
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * Initialize all of the maps, sets, and boolean flags.
	 */
	private void init() {
		fFileUUIDComponentMap.clear();
		fUUIDComponentMap.clear();
		if (fFileItems != null) {
			fFileItems.clear();
		}
		if (fFiles != null) {
			fFiles.clear();
		}
		fRepositoryMismatch = false;
		fWorkspaceMismatch = false;
		fTeamRepository = null;
		fWorkspaceHandle = null;
		isFileItem = false;
	}

	/**
	 * Get the project area to pick the work item from.
	 * @param streamConnection - connection to the stream
	 * @param context - UI context used to report errors
	 * @param server - the repository
	 * @param progress - progress monitor
	 * @return the project area handle, or null if none is connected
	 * @throws TeamRepositoryException
	 */
	private IProjectAreaHandle getProjectAreaHandle(IWorkspaceConnection streamConnection,
			final UIContext context, ITeamRepository server, SubMonitor progress)
			throws TeamRepositoryException {
		final IProjectAreaHandle projectAreaHandle;

		// The lookup of the stream's process area and the fetch of that area each take 30 of the
		// 100 units.
		IProcessAreaHandle processAreaHandle = streamConnection.getProcessArea(progress
				.newChild(30));
		if (processAreaHandle != null) {
			/*
			 * Get the project area handle associated with the stream from the process area.
			 */
			final IProcessArea area = (IProcessArea) streamConnection.teamRepository()
					.itemManager()
					.fetchCompleteItem(processAreaHandle, 0, progress.newChild(30));
			projectAreaHandle = area.getProjectArea();
		} else {
			projectAreaHandle = null;
		}

		/*
		 * Use the default project area if the preference asks for it or if the stream
		 * is not associated with a project area.
		 */
		boolean shouldPrompt = UiPlugin
				.getBooleanPreference("com.ibm.team.filesystem.ide.ui.prefs_use_currentproject_workitem_prompts"); //$NON-NLS-1$
		if (shouldPrompt || projectAreaHandle == null) {
			IProjectAreaHandle defaultProject = ConnectedProjectAreas.getInstance()
					.getDefaultProjectAreaFallback(server, true);
			if (defaultProject != null) {
				return defaultProject;
			}
		}

		if (projectAreaHandle == null) {
			List connectedProjectAreas = ConnectedProjectAreaRegistry.getDefault()
					.getConnectedProjectAreas(server);
			// No connected project area means no work item can be picked. The user is told, and
			// null ends the operation.
			if (connectedProjectAreas.size() == 0) {
				context.getDisplay().asyncExec(new Runnable() {
					public void run() {
						showMessage(
								context.getShell(),
								IStatus.ERROR,
								Messages.ASSOCIATE_WORK_ITEM_ERROR,
								NLS.bind(
										Messages.ASSOCIATE_WORK_ITEM_NO_PROJECT_AREAS,
										getRepositoryLabel(server)));
					}
				});
				return null;
			}
			// Pick the first one as arbitrary default so we can at least show
			// such items.
			return (IProjectAreaHandle) connectedProjectAreas.get(0);
		}
		return projectAreaHandle;
	}

	/**
	 * Evaluates the selected file to verify it is part of a Workspace in a
	 * repository. If it is, then a link to the appropriate building properties
	 * will be added to the selected Work Item.
	 */
	private void associateFromLocalSharedFiles(final Shell shell,
			final IStructuredSelection selection) {
		try {
			extractSelectedBuildableFiles(selection);
		} catch (TeamRepositoryException e) {
			AutomationUIPlugin.log(e);
			showMessage(shell, IStatus.ERROR, Messages.ASSOCIATE_WORK_ITEM_ERROR,
					NLS.bind(Messages.ASSOCIATE_WORK_ITEM_ERROR_PROCESSING_FILES_0, e.getLocalizedMessage()));
			return;
		} catch (Exception e) {
			AutomationUIPlugin.log(e);
			showMessage(shell, IStatus.ERROR,
					Messages.ASSOCIATE_WORK_ITEM_ERROR,
					Messages.ASSOCIATE_WORK_ITEM_ERROR_PROCESSING_FILES_1);
			return;
		}

		// This order matters. A repository or workspace mismatch returns early from extraction
		// with the reference fields already set, so the mismatch flags must be tested before the
		// null checks.
		if (fRepositoryMismatch) {
			// check that they are all in one repository
			showMessage(shell, IStatus.ERROR, Messages.ASSOCIATE_WORK_ITEM_MULTIPLE_REPOSITORIES_TITLE, Messages.ASSOCIATE_WORK_ITEM_MULTIPLE_REPOSITORIES_MSG);
		} else if (fTeamRepository == null) {
			// could not determine what repository the files are in
			showMessage(shell, IStatus.ERROR, Messages.ASSOCIATE_WORK_ITEM_NO_REPOSITORY_TITLE, Messages.ASSOCIATE_WORK_ITEM_NO_REPOSITORY_MSG);
		} else if (fWorkspaceMismatch) {
			// all the files have to be in the same workspace
			showMessage(shell, IStatus.ERROR, Messages.ASSOCIATE_WORK_ITEM_MULTIPLE_WORKSPACES_TITLE, Messages.ASSOCIATE_WORK_ITEM_MULTIPLE_WORKSPACES_MSG);
		} else if (fWorkspaceHandle == null) {
			// files are not in a workspace
			showMessage(shell, IStatus.ERROR, Messages.ASSOCIATE_WORK_ITEM_NO_WORKSPACE_TITLE, Messages.ASSOCIATE_WORK_ITEM_NO_WORKSPACE_MSG);
		} else if (!isFileItem && (fFiles == null || fFiles.size() == 0)
				|| isFileItem && (fFileItems == null || fFileItems.size() == 0)) {
			// If all selected files are shared but are not buildable
			showMessage(shell, IStatus.ERROR, Messages.ASSOCIATE_WORK_ITEM_NO_BUILDABLE_FILES_TITLE, Messages.ASSOCIATE_WORK_ITEM_NO_BUILDABLE_FILES_MSG);
		} else {
			final UIContext context = getContext();

			// this will be our canonical reference to the workspace, to avoid
			// inheriting a shareable which may have come from another
			// workspace.
			final IWorkspaceHandle workspaceHandle = fWorkspaceHandle;
			final ITeamRepository server = fTeamRepository;

			context.getUserOperationRunner().enqueue(Messages.ASSOCIATE_WORK_ITEM_FETCHING_WS, new RepositoryOperation() {
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
				throws TeamRepositoryException, FileSystemException {
					// The progress monitor is split into 100 units for the fetch, the connection,
					// each file and the project area lookup.
					SubMonitor progress = SubMonitor.convert(monitor, 100);

					final IProjectAreaHandle projectAreaHandle;
					IWorkspace workspace = (IWorkspace) server
					.itemManager()
					.fetchCompleteItem(workspaceHandle, 0,
							progress);

					// A repository workspace is resolved against the stream it accepts from by
					// default. Its files must therefore exist in that stream.
					IWorkspace stream = getWorkspaceStream(workspace, server);
					IWorkspaceConnection streamConnection = SCMPlatform
					.getWorkspaceManager(server).getWorkspaceConnection(stream,
							progress.newChild(10));
					// if input is FileItems then no need to do the following
					if (!isFileItem) {
						// The set is still null on the first run when the selection held only
						// shareables.
						if (fFileItems == null) {
							fFileItems = new HashSet<IFileItem>();
						}
						for (IShareable file : fFiles) {
							IVersionableHandle fileItemHandle = file
									.getRemote(progress.newChild(5));
							// A shareable with no remote item is not in the repository and is left
							// out.
							if (fileItemHandle != null) {
								IComponentHandle componentHandle = getComponentHandle(file);
								IFileItem fileItem = null;
								IConfiguration configuration = streamConnection
								.configuration(componentHandle);
								try {
									fileItem = (IFileItem) configuration
									.fetchCompleteItem(fileItemHandle,
											progress.newChild(20));
								} catch (ItemNotFoundException e) {
									/*
									 * The file is not in the stream; tell the user.
									 */
									context.getDisplay().asyncExec(new Runnable() {
										public void run() {
											showMessage(
													context.getShell(),
													IStatus.ERROR,
													Messages.ASSOCIATE_WORK_ITEM_BUILDABLE_FILE_NOT_IN_STREAM,
													NLS.bind(Messages.ASSOCIATE_WORK_ITEM_BUILDABLE_FILE_NOT_IN_STREAM_MSG,
															file.getFullPath().getName()));
										}
									});
									// One file missing from the stream ends the whole operation,
									// and no file gets linked.
									return;
								}

								if (fileItem != null) {
									String fileItemId = fileItem.getItemId()
									.getUuidValue();
									// Kept so the link step can find each file item's component by
									// its item UUID.
									fFileUUIDComponentMap.put(fileItemId,
											componentHandle);
									fFileItems.add(fileItem);
								}
							}
						}
					}
					projectAreaHandle = getProjectAreaHandle(
							streamConnection, context, server, progress);
					// When getProjectAreaHandle returns null, it has already queued the error
					// message.
					if (projectAreaHandle == null) {
						/*
						 * No project area is available.
						 */
						return;
					}

					final IProjectArea finalProjectArea = (IProjectArea) server
					.itemManager().fetchCompleteItem(projectAreaHandle,
							0, null);
					// The picker must run on the display thread. The linking then goes back to the
					// operation runner so it does not block the UI.
					context.getDisplay().asyncExec(new Runnable() {
						public void run() {
							IWorkItemHandle workItemHandle = openWorkItemPicker(context.getShell(), context.getPage(), server,
									finalProjectArea);
							if (workItemHandle != null) {
								context.getUserOperationRunner()
								.enqueue(
										Messages.ASSOCIATE_WORK_ITEM_ADDING_WI,
										new RepositoryOperation() {
											public void repositoryRun(
													IProgressMonitor monitor,
													IStatusCollector problems)
											throws TeamRepositoryException,
											FileSystemException,
											OperationFailedException {
												// fFileItems and fFileUUIDComponentMap are read when
												// this operation runs, not when it is queued.
												if (fFileItems != null) {
													for (IFileItem file : fFileItems) {
														IComponentHandle componentHandle = fFileUUIDComponentMap
														.get(file
																.getItemId()
																.getUuidValue());
														createLink(server,
																workItemHandle,
																file,
																componentHandle,
																streamConnection,
																finalProjectArea,
																monitor);
													}
												}
											}
										});
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Show a dialog with the title, message, and severity.
	 * 
	 * @param shell
	 * @param severity
	 * @param title
	 * @param message
	 */
	private void showMessage(final Shell shell, final int severity, final String title,
			final String message) {
		// Posted asynchronously to the default display, so this can be called from background
		// threads. It returns before the dialog appears.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				MessageDialogFactory.showMessage(shell, severity, title, message);
			}
		});
	}

	/**
	 * Create the link.
	 * 
	 * @param teamRepository
	 * @param workItemHandle
	 * @param fileItem
	 * @param componentHandle
	 * @param stream
	 * @param projectArea
	 * @param progress
	 * @throws TeamRepositoryException
	 */
	private void createLink(ITeamRepository teamRepository, IWorkItemHandle workItemHandle,
			IFileItem fileItem, IComponentHandle componentHandle, IWorkspaceConnection stream,
			IProjectArea projectArea, IProgressMonitor progress)
			throws TeamRepositoryException {
		URI uri = getURI(componentHandle, stream.getResolvedWorkspace(), teamRepository, fileItem
				.getItemId(), projectArea);
		IHelperType helperType = IHelperType.IRegistry.INSTANCE
				.getHelperType(LinksPackage.eINSTANCE.getReference().getName(),
						"com.ibm.team.links");
		// Long date and medium time in the default locale, used for the link comment.
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
		// The comment is the file name, " -- ", and the labelled timestamp. It is passed through
		// the length check for the reference comment attribute.
		String sourceComment = ItemHelper
				.validateStringAttributeLength(
						fileItem.getName()
								+ " -- " + NLS.bind(Messages.ASSOCIATE_WORK_ITEM_COMMENT_LABEL, dateFormat.format(new Date(System.currentTimeMillis()))), helperType,
						LinksPackage.eINSTANCE.getReference_Comment().getName());
		LinkVersionableURIToWorkItemOperation operation = new LinkVersionableURIToWorkItemOperation(
				uri, sourceComment);
		operation.run(workItemHandle, progress);
	}

	/**
	 * Get the remote path.
	 * 
	 * @param v
	 * @param c
	 * @param stream
	 * @param monitor
	 * @throws FileSystemException
	 */
	private String getRemoteFullPath(IVersionableHandle v, IComponentHandle c,
			IWorkspaceConnection stream, IProgressMonitor monitor)
			throws FileSystemException {
		String remotePath = null;
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {
			IConfiguration configuration = stream.configuration(c);
			IAncestorReport ancestors = (IAncestorReport) configuration
					.locateAncestors(Collections.singletonList(v),
							progress.newChild(90)).get(0);
			if (!ancestors.getNameItemPairs().isEmpty()) {
				StringBuilder builder = new StringBuilder();
				Iterator<INameItemPair> iterator = ancestors.getNameItemPairs()
						.iterator();
				// The first name-item pair is dropped so the path starts below it. For pairs
				// [root, src, a.cbl] this yields "/src/a.cbl". When only that first pair exists,
				// the builder stays empty and the path is "/".
				iterator.next();

				while (iterator.hasNext()) {
					INameItemPair nameItemPair = iterator.next();
					builder.append('/');
					builder.append(nameItemPair.getName());
				}
				if (builder.length() == 0) {
					remotePath = "/";
				} else {
					remotePath = builder.toString();
				}
			}
		} catch (TeamRepositoryException e) {
			// ignore exception and just set full path to null
		}
		return remotePath;
	}

	/**
	 * Get the URI.
	 */
	private URI getURI(IComponentHandle component, IWorkspaceHandle streamHandle, ITeamRepository repo,
			UUID fileUUID, IProjectArea projectArea) throws TeamRepositoryException {
		// A file without an item id has no URI.
		if (fileUUID == null) {
			return null;
		}
		String repoURI = Repositories.getPublicURI(repo);
		try {
			// need to encode URI since project may contain spaces which is not
			// allowed in a URI
			final String projectName = URLEncoder.encode(projectArea.getName(), "UTF-8");
			return new URI(repoURI
					+ "/web/projects/" + projectName + //$NON-NLS-1$
					"#action=com.ibm.team.scm.browseElement&workspaceItemId=" + streamHandle.getItemId().getUuidValue() + //$NON-NLS-1$
					"&componentItemId=" + component.getItemId().getUuidValue() + //$NON-NLS-1$
					"&itemType=com.ibm.team.filesystem.FileItem&itemId=" + fileUUID.getUuidValue()); //$NON-NLS-1$
		} catch (Exception e) {
			// Encoding and URI syntax errors surface as repository errors, which the caller
			// already handles.
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Find all the files from the selected list that are buildable.
	 * 
	 * Also if found 1 buildable the code checks if all the files are in the
	 * same workspace
	 * 
	 * Afterwards fFiles or fFileItems hold the buildable files.
	 * 
	 * @param selection
	 * @throws CoreException
	 */
	private void extractSelectedBuildableFiles(IStructuredSelection selection)
			throws CoreException, IllegalArgumentException,
			TeamRepositoryException, IOException {
		// These fields are reset here as well, so the method gives correct flags even when called
		// without init.
		fTeamRepository = null;
		fWorkspaceHandle = null;
		fRepositoryMismatch = false;
		fWorkspaceMismatch = false;

		@SuppressWarnings("rawtypes")
		List selectionList = selection.toList();

		for (Object obj : selectionList) {
			IShareable shareable = null;
			ITeamRepository repo = null;
			String repositoryId = null;
			IWorkspaceHandle workspace = null;
			IFileItemHandle fileItemHandle = null;
			String fileItemId = null;
			String componentId = null;
			// Determine if the selected object is an IShareable or a FileItem.
			if (obj instanceof IAdaptable) {

				/*
				 * If the shareable cannot be resolved then consider it a
				 * non-shareable object so it is not added to the
				 * buildable files list.
				 */
				shareable = Utils.getSharable((IAdaptable) obj);
				// An element that cannot be adapted to a shared resource is ignored and does not
				// count as an error.
				if (shareable == null || shareable.getShare(null) == null) {
					/*
					 * This resource is not shared, skip it.
					 */
					continue;
				}
				repositoryId = getTeamRepositoryID(shareable);
				workspace = getWorkspaceHandle(shareable);
			} else if (obj instanceof SelectResult) {
				// Bindings are matched by name, and unknown names are ignored. If a name repeats,
				// the last value wins.
				List<Binding> bindings = ((SelectResult) obj).getBindings();
				String streamId = null;
				for (Binding b : bindings) {
					if (b.getName().equals("repositoryId")) {
						repositoryId = b.getValue();
					} else if (b.getName().equals("fileItemId")) {
						fileItemId = b.getValue();
					} else if (b.getName().equals("streamId")) {
						streamId = b.getValue();
					} else if (b.getName().equals("componentId")) {
						componentId = b.getValue();
					}
				}
				// Without a streamId the workspace stays null, and the element is skipped further
				// down.
				if (streamId != null) {
					workspace = (IWorkspaceHandle) IWorkspace.ITEM_TYPE
							.createItemHandle(UUID.valueOf(streamId), null);
				}
			}
			repo = getTeamRepositoryByID(repositoryId);
			// A selection element whose repository is not logged in is skipped silently.
			// fTeamRepository stays null only when no element resolves to a repository.
			if (repo == null) {
				/*
				 * All files selected must be in some repository. If one file
				 * isn't, we'll skip it.
				 */
				continue;
			}
			// The first resolved repository becomes the reference. Later elements are compared
			// with it by repository id.
			if (fTeamRepository == null) {
				fTeamRepository = repo;
			} else if (!repo.getId().equals(fTeamRepository.getId())) {
				// skip the rest and use fTeamRepository to deliver warning.
				fRepositoryMismatch = true;
				// Extraction stops at the first mismatch, and the sets may be partly filled. That
				// is harmless because the mismatch message is shown before the sets are read.
				return;
			}
			/*
			 * Get workspace associated with each buildable file.
			 */
			if (workspace == null) {
				/*
				 * All files must be in some workspace.
				 */
				continue;
			}
			// Workspaces are compared by item id, because handles built from query results are new
			// objects.
			if (fWorkspaceHandle == null) {
				fWorkspaceHandle = workspace;
			} else if (!workspace.sameItemId(fWorkspaceHandle)) {
				// skip the rest and use fWorkspaceHandle to deliver warning
				fWorkspaceMismatch = true;
				return;
			}
			if (obj instanceof IAdaptable) {
				if (!isBuildableFile(shareable, shareable.getLocalPath()
						.toString(), repo)) {
					continue;
				}
				if (fFiles == null) {
					// The selection size is an upper bound on the number of buildable files.
					fFiles = new HashSet<IShareable>(selection.size());
				}
				fFiles.add(shareable);
			} else if (fileItemId != null && obj instanceof SelectResult) {
				fileItemHandle = (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(
						UUID.valueOf(fileItemId), null);
				if (componentId != null) {
					// The cache gives one handle per component id across the whole selection.
					IComponentHandle componentHandle = fUUIDComponentMap
							.get(componentId);
					if (componentHandle == null) {
						componentHandle = (IComponentHandle) IComponent.ITEM_TYPE
								.createItemHandle(UUID.valueOf(componentId),
										null);
						fUUIDComponentMap.put(componentId, componentHandle);
					}
					// This records the file's component so the linking step can find the
					// configuration and build the URI for it.
					fFileUUIDComponentMap.put(fileItemId, componentHandle);
					IWorkspaceConnection streamConnection = SCMPlatform
							.getWorkspaceManager(repo).getWorkspaceConnection(
									workspace, null);
					IConfiguration configuration = streamConnection
							.configuration(componentHandle);
					IFileItem fileItem = (IFileItem) configuration
							.fetchCompleteItem(fileItemHandle, null);
					if (!isBuildableFile(fileItem, repo)) {
						continue;
					}
					if (fFileItems == null) {
						fFileItems = new HashSet<IFileItem>(selection.size());
					}
					if (fileItem != null) {
						fFileItems.add(fileItem);
					}
				}
			}
		}
	}

	/**
	 * Retrieve the Id data associated with the given {@link IShareable}.
	 * 
	 * @param shareable
	 *            The {@link IShareable} about which the Id data is requested
	 * @return The id data associated with the given {@link IShareable}
	 */
	private String getTeamRepositoryID(IShareable shareable)
	{
		String result = null;
		if (shareable == null) {
			return result;
		}
		// Get the team information about the shareable
		IShare share = null;
		try {
			share = shareable.getShare(new NullProgressMonitor());
		} catch (FileSystemException e) {
		}
		if (share == null) {
			return result;
		}

		// retrieve the shareable descriptor associated with the team server
		ISharingDescriptor descriptor = share.getSharingDescriptor();

		// A share without a descriptor yields no repository id, so the element is skipped.
		UUID id = descriptor == null ? null : descriptor.getRepositoryId();

		result = id == null ? null : id.getUuidValue();
		return result;
	}

	/**
	 * Find and return the {@link ITeamRepository} given the id data
	 */
	private ITeamRepository getTeamRepositoryByID(String id) {

		ITeamRepository result = null;
		if (id == null) {
			return result;
		}
		ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService()
				.getTeamRepositories();
		// Repositories are matched by their UUID string, the same form that the shares and query
		// bindings supply.
		if (repos != null && repos.length > 0) {

			for (ITeamRepository repo : repos) {
				UUID tempID = repo.getId();
				if (tempID != null && id.equals(tempID.getUuidValue())) {
					result = repo;
					break;
				}

			}

		}
		return result;
	}

	/**
	 * Return the {@link IWorkspaceHandle} associated with the given
	 * {@link IShareable}
	 */
	private IWorkspaceHandle getWorkspaceHandle(IShareable share)
			throws FileSystemException {
		// Callers pass only shareables that already passed the share check in extraction.
		IShare s = share.getShare(new NullProgressMonitor());
		ISharingDescriptor desc = s.getSharingDescriptor();
		IContextHandle workspaceHandle = desc == null ? null : desc
				.getConnectionHandle();
		return (IWorkspaceHandle) workspaceHandle;
	}

	/**
	 * Return the {@link IComponentHandle} bound to the specified
	 * {@link IShareable}
	 */
	private IComponentHandle getComponentHandle(IShareable share)
			throws FileSystemException {
		// Called only for shareables in fFiles, which all passed the share check.
		IShare s = share.getShare(new NullProgressMonitor());
		ISharingDescriptor desc = s.getSharingDescriptor();
		return desc == null ? null : desc.getComponent();
	}

	/**
	 * Return the {@link IWorkspace} stream that is associated with the given
	 * {@link IWorkspace}. If the given IWorkspace is a stream then it will be
	 * returned
	 */
	public static IWorkspace getWorkspaceStream(IWorkspace workspace,
			ITeamRepository repo) throws TeamRepositoryException {
		// A stream is returned unchanged. A workspace maps to its default accept flow target only
		// when that target is itself a stream; otherwise the result is null.
		if (workspace.isStream()) {
			return workspace;
		}
		// otherwise use the stream that is the default accept flow target
		IWorkspace stream = null;
		// The internal Workspace type is needed to read the current flows.
		Workspace ws = (Workspace) workspace;
		CurrentFlows flows = ws.getCurrentFlows();
		if (flows != null) {
			// get the current flow
			UUID defaultFlow = flows.getDefaultAcceptFlow();
			if (defaultFlow != null) {
				// get the targets of the current flow
				IWorkspaceHandle flowTargetHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE
						.createItemHandle(defaultFlow, null);
				if (flowTargetHandle != null) {
					IWorkspace flowTarget = (IWorkspace) repo.itemManager()
							.fetchCompleteItem(flowTargetHandle,
									0,
									new NullProgressMonitor());
					if (flowTarget.isStream()) {
						stream = flowTarget;
					}
				}
			}
		}
		return stream;
	}

	/**
	 * Opens the work item picker, allowing the user to
	 * choose a work item to associate with the buildable files.
	 */
	public static IWorkItemHandle openWorkItemPicker(Shell parent, IWorkbenchPage page, ITeamRepository server,
			IProjectAreaHandle projectAreaHandle) {
		
		WorkItemSelectionDialog dialog = null;
		
		// Without a project area, the picker is scoped to the whole repository.
		if (projectAreaHandle == null) {
			dialog = new WorkItemSelectionDialog(parent, server, false);
		} else {
			dialog = new WorkItemSelectionDialog(parent, projectAreaHandle, false);
		}
		dialog.setTitle(Messages.ASSOCIATE_WORK_ITEM_TO_BUILDABLE_FILES_TITLE);

		int rc = dialog.open();
		if (rc == Window.OK) {
			// Only the first chosen work item is used.
			return (IWorkItemHandle) dialog.getResult()[0];
		}
		return null;
	}

	public static String getRepositoryLabel(ITeamRepository repo) {
		String label = repo.getName();
		// An unnamed repository is shown by its URI.
		if (label == null || label.equals("")) {
			label = repo.getRepositoryURI();
		}
		return label;
	}

	/**
	 * Checks the Shareable's metadata properties to see if a Language Definition
	 * UUID has been associated with the file
	 * 
	 * @param shareable
	 * @param fileName
	 * @param repo
	 * @return Returns true is the file is a buildable file
	 * @throws IOException
	 * @throws TeamRepositoryException
	 * @throws IllegalArgumentException
	 */
	private boolean isBuildableFile(IShareable shareable, String fileName,
									ITeamRepository repo)
			throws IllegalArgumentException, TeamRepositoryException,
			IOException {
		IMetadataProperties metadataProperties = shareable
				.getMetadataProperties(null);
		String langDefUUID = (String) metadataProperties
				.getCurrentProperties().get(
						"team.enterprise.language.definition"); //$NON-NLS-1$

		String extension = "";
		// The extension starts after the first dot, not the last. "prog.v1.cbl" gives "v1.cbl",
		// "prog" gives "". This extension, not the whole file name, is what isBuildableFileWork
		// receives from this overload.
		if (fileName.indexOf('.') >= 0) {
			extension = fileName.substring(fileName.indexOf('.') + 1);
		}
		return isBuildableFileWork(langDefUUID, extension, repo);
	}
	
	/**
	 * Checks the IVersionable's user properties to see if a Language Definition
	 * UUID has been associated with the file
	 * 
	 * @param v
	 * @param repo
	 * @return Returns true is the file is a buildable file
	 * @throws IOException
	 * @throws TeamRepositoryException
	 * @throws IllegalArgumentException
	 */
	private boolean isBuildableFile(IVersionable v, ITeamRepository repo) 
								throws IllegalArgumentException, TeamRepositoryException,
								IOException {
		String langDefUUID = (String) v.getUserProperties()
			.get("team.enterprise.language.definition"); //$NON-NLS-1$
		
		// This overload passes the whole versionable name, so "prog.cbl" reaches the default
		// lookup as "prog.cbl".
		return isBuildableFileWork(langDefUUID, v.getName(), repo);
	}
	
	/**
	 * Checks for the translation definition of the file
	 * 
	 * @param langDefUUID
	 *            - Found from the metadata properties
	 * @param fileName
	 *            - Plain old file name &amp; extension
	 * @param repo
	 *            - Repository used for default language definition lookup'
	 * @return Returns true is the file is a buildable file
	 * @throws TeamRepositoryException
	 * @throws IOException
	 */
	private boolean isBuildableFileWork(String langDefUUID, String fileName,
									ITeamRepository repo)
			throws TeamRepositoryException, IOException {
		ILanguageDefinition ld = null;
		ISystemDefinitionModelClient sysDefClient = ClientFactory
				.getSystemDefinitionModelClient(repo);
		// An explicit language definition property takes precedence over the name-based default. A
		// blank or whitespace-only property falls through to the default lookup. An empty name
		// means no lookup at all, so the result is false.
		if (langDefUUID != null && !langDefUUID.trim().equals("")) { //$NON-NLS-1$
			ld = (ILanguageDefinition) sysDefClient.findSystemDefinition(
					langDefUUID, null, ILanguageDefinition.ITEM_TYPE,
					new NullProgressMonitor());
		} else if (!fileName.equals("")) { //$NON-NLS-1$
			ld = sysDefClient.getDefaultLanguageDefinition(fileName, null);
		}
	
		// A file counts as buildable only when its language definition has at least one
		// translator. A definition with a null or empty translator list is treated like no
		// definition.
		if ((ld != null && ld.getTranslators() != null && ld.getTranslators()
				.size() > 0)) {
			return true;
		}
	
		return false;
	}

	/**
	 * Runnable to associate a buildable file to a WorkItem
	 */
	private static class LinkVersionableURIToWorkItemOperation extends
			WorkItemOperation {

		private URI fVersionableURI;

		private String fVersionableComment;

		/**
		 * @param versionableURI
		 * @param versionableComment
		 */
		public LinkVersionableURIToWorkItemOperation(
				URI versionableURI, String versionableComment) {
			// The full profile loads the work item's references, which execute checks for
			// duplicates.
			super(Messages.ASSOCIATE_WORK_ITEM_LINK_OPERATION,
					IWorkItem.FULL_PROFILE);
			fVersionableURI = versionableURI;
			fVersionableComment = versionableComment;
		}

		protected void execute(WorkItemWorkingCopy workingCopy,
				IProgressMonitor monitor) throws TeamRepositoryException {

			/*
			 * If the versionable is already linked to the current work item then
			 * do nothing.
			 */
			boolean alreadyAdded = false;
			// An artifact link with an equal URI is already present, so running the action twice
			// does not add a second link.
			List<IReference> artifactLinks = workingCopy.getReferences()
					.getReferences(WorkItemEndPoints.RELATED_ARTIFACT);
			for (IReference artifactLink : artifactLinks) {
				URI artifactURI = artifactLink.createURI();
				// With a null URI no existing link matches, so the loop can never find a
				// duplicate.
				if (fVersionableURI == null) {
					continue;
				}
				if (fVersionableURI.equals(artifactURI)) {
					alreadyAdded = true;
					break;
				}
			}
			if (!alreadyAdded) {
				IReference reference = IReferenceFactory.INSTANCE
						.createReferenceFromURI(fVersionableURI,
								fVersionableComment);
				workingCopy.getReferences().add(
						WorkItemEndPoints.RELATED_ARTIFACT, reference);
			}
		}
	}
}
