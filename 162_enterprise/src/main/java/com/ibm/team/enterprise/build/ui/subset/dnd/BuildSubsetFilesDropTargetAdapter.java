/*
 * Turns items dropped on a buildable-subset viewer into subset file descriptors and hands the
 * merged result to an IBuildSubsetDropTargetContext. dragEnter accepts a drop only when every
 * element, after resolve, is one of the listed kinds, or when resources arrive through
 * ResourceTransfer. drop sorts the elements into per-kind collections inside a forked, cancellable
 * progress dialog. The SCM helpers walk change sets, sync contexts, patches and history entries
 * down to versionables and keep only buildable files. Work items, criteria, components, language
 * definitions and subsets become rules that the buildable subset client processes. Each non-empty
 * result is merged into one temporary subset, and a UIJob passes it to the context on the UI
 * thread.
 */
package com.ibm.team.enterprise.build.ui.subset.dnd;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.enterprise.build.client.buildablesubset.ClientFactory;
import com.ibm.team.enterprise.build.client.buildablesubset.IBuildableSubsetClient;
import com.ibm.team.enterprise.build.common.DependencyBuildPropertyFactory;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.actions.AddToSubsetFromBuildResultAction;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetNode;
import com.ibm.team.enterprise.build.ui.subset.editors.BuildableSubsetCriteriaPage;
import com.ibm.team.enterprise.buildablesubset.common.IDefaultBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.ISubsetBuildSubsetRule2;
import com.ibm.team.enterprise.buildablesubset.common.IWorkItemBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.impl.DefaultBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.impl.SubsetBuildSubsetRule2;
import com.ibm.team.enterprise.buildablesubset.common.impl.WorkItemBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.ModelFactory;
import com.ibm.team.enterprise.buildablesubset.common.model.ICriteriaSubset;
import com.ibm.team.enterprise.buildablesubset.common.model.ICriteriaWorkItem;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildUtils;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.node.AbstractEnterpriseExtensionsSystemDefinitionNode;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.langdef.LanguageDefinitionNodeEE;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IMetadataProperties;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.era.EraSyncReportFragment;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.ComponentSyncReportFragment;
import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentBaselineUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IAbstractConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivityFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.patches.Patch;
import com.ibm.team.filesystem.rcp.core.patches.PatchFile;
import com.ibm.team.filesystem.rcp.core.patches.PatchModel;
import com.ibm.team.filesystem.rcp.core.patches.PatchOpHandle;
import com.ibm.team.filesystem.ui.changes.views.PatchedDirectory;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.internal.filesystem.ui.patches.ChangeFolder;
import com.ibm.team.internal.filesystem.ui.views.history.entries.VersionableHistoryEntry;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesComponentNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewNode;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IFlowNodeConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ResourceTransfer;
import org.eclipse.ui.progress.UIJob;

/**
 * A DropTargetAdapter supporting drag/drop onto a buildable subset viewer.
 * <p>
 * The dropped elements are resolved inside a progress dialog, and the
 * resulting subset is handed to the {@link IBuildSubsetDropTargetContext}
 * on the UI thread.
 */
public class BuildSubsetFilesDropTargetAdapter extends DropTargetAdapter {

	/**
	 * Clients supporting drop files MUST provide this interface
	 */
	public interface IBuildSubsetDropTargetContext {
		
		/**
		 * The subset being edited, or null; drop compares it with dropped subset nodes and uses it
		 * as the base working copy and as the rule target.
		 */
		ISubset getTargetSubset();

		/**
		 * A null handle means elements needing rule processing are skipped with a warning, and
		 * there is no target workspace for build files, change sets or siloed ids.
		 */
		IBuildDefinitionHandle getBuildDefinitionHandle();
		
		/**
		 * Called from a UIJob on the UI thread with the single merged subset built during the
		 * drop.
		 */
		void drop(ISubset toDrop);
	}

	/**
	 * The viewer this adapter serves; dragEnter compares its control with the drag source's
	 * control to refuse drops onto itself.
	 */
	private final StructuredViewer viewer;
	/**
	 * Parent shell for the progress, work-item, warning and error dialogs; taken from the viewer's
	 * control, so the control must exist at construction.
	 */
	private final Shell shell;
	private final ITeamRepository repository;
	private final IBuildSubsetDropTargetContext context;
	/**
	 * Lazily cached connection to the build definition's workspace; cleared at the start of each
	 * drop run and filled by getTargetSubsetWorkspaceConnection.
	 */
	private IWorkspaceConnection subsetWorkspaceConnection;

	/**
	 * Captures the shell at once from the viewer's control, so the adapter must be built after the
	 * viewer's control is created.
	 */
	public BuildSubsetFilesDropTargetAdapter(StructuredViewer viewer,
			ITeamRepository repository, IBuildSubsetDropTargetContext context) {
		this.viewer = viewer;
		this.shell = viewer.getControl().getShell();
		this.repository = repository;
		this.context = context;
	}

	/**
	 * Decides the allowed operation by setting event.detail; DROP_NONE makes SWT reject the drop,
	 * while any other value lets drop run.
	 */
	@Override
	public void dragEnter(DropTargetEvent event) {
		// if this DnD originated in the BuildableSubset editor, don't allow
		// it to be dropped into itself
		if(viewer.getControl() == BuildSubsetFilesDragSourceAdapter.CURRENT_SOURCE){
			// Refusing here stops a subset's own entries from being dragged back into the same
			// subset viewer.
			event.detail = DND.DROP_NONE;
			return;
		}

		// Set the actual drop operation the user is allowing
		// so that it can be tested
		
		int detail = DND.DROP_NONE;
		// Examines each offered data type in turn; the loop stops at the first type that yields an
		// operation other than DROP_NONE.
		for (int i = 0; i < event.dataTypes.length; i++) {
			// The transfer must also still hold a selection, because a stale or absent local
			// selection cannot be inspected.
			if (LocalSelectionTransfer.getTransfer().isSupportedType(
					event.dataTypes[i])
					&& LocalSelectionTransfer.getTransfer()
							.getSelection() != null) {
				
				
				// While the Change Explorer view is active, this reads that view's selection
				// instead of the transfer's, matching what drop will later receive.
				ISelection selection = getLocalSelectionTransferData();	
				// An empty or unstructured selection leaves detail at DROP_NONE for this data
				// type, so the loop moves on to the next offered type.
				if (!selection.isEmpty()
						&& selection instanceof IStructuredSelection) {
					boolean valid = true;
					Iterator iter = ((IStructuredSelection) selection)
							.iterator();
					while (iter.hasNext()) {
						Object o = iter.next();
						
						// Resolves the element the same way drop does, without criteria
						// adaptation, so the accepted kinds match the kinds drop dispatches on.
						o = resolve( o, false);

						// This list decides acceptance; a kind listed here but matched by neither
						// drop nor dropSCMObject would be accepted and then contribute nothing.
						if (o instanceof IWorkItemHandle 
								|| o instanceof IResource
								|| o instanceof ISubsetFileDesc
								|| o instanceof SelectResult
								|| o instanceof BuildSubsetNode
								|| o instanceof ISubset
								|| o instanceof IBuildFile
								|| o instanceof IBuildResult
								|| o instanceof LanguageDefinitionNodeEE
								|| o instanceof com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.langdef.LanguageDefinitionNodeEE
								|| o instanceof ILanguageDefinition
								|| o instanceof BuildableSubsetCriteriaPage.Criteria

								// SCM
								|| o instanceof IComponentSyncContext
								|| o instanceof IWorkspaceSyncContext
								|| o instanceof AbstractFileSystemItemWrapper
								|| o instanceof IUnresolvedFolder
								|| o instanceof IUnresolvedSource 
								|| o instanceof ILocalChange
								|| o instanceof IActivityFolder
								|| o instanceof IRemoteChangeSummary
								|| o instanceof IRemoteActivity
								|| o instanceof IActivitySource
								|| o instanceof IBaselineGroup
								|| o instanceof VersionableHistoryEntry
								|| o instanceof IAbstractConflictItem
								|| o instanceof IChangeSetHandle
								|| o instanceof IComponentHandle
	
								|| o instanceof VersionablePath
								|| o instanceof PatchOpHandle
								|| o instanceof PatchedDirectory
								|| o instanceof PatchModel
								|| o instanceof Patch
								|| o instanceof FileChange
								|| o instanceof ChangeFolder	
								|| o instanceof StructuralChangesComponentNode								
								) {
						} else {
							// A single unsupported element rejects the whole selection; for
							// example, three files plus one unrelated object leave detail at
							// DROP_NONE.
							valid = false;
						}
						if (!valid) {
							break;
						}
					}
					if (valid) {
						detail = DND.DROP_COPY;
					}
				}
			} else if (ResourceTransfer.getInstance().isSupportedType(
					event.dataTypes[i])) {

				// Resource transfers are accepted without inspecting their content, since SWT
				// supplies the dropped data only at drop time.
				detail = DND.DROP_COPY;
			}
			if (detail != DND.DROP_NONE) {
				break;
			}
		}
		// If the source does not permit copy, the first permitted of link, move and default is
		// chosen; for example, operations = DROP_MOVE gives DROP_MOVE. drop ignores detail, so
		// every chosen operation is handled the same way.
		if (detail != DND.DROP_NONE && (detail & event.operations) == 0) {
			if ((DND.DROP_LINK & event.operations) != 0)
				detail = DND.DROP_LINK;
			else if ((DND.DROP_MOVE & event.operations) != 0)
				detail = DND.DROP_MOVE;
			else if ((DND.DROP_DEFAULT & event.operations) != 0)
				detail = DND.DROP_DEFAULT;
		}
		event.detail = detail;
	}

	/**
	 * Normalises the dropped data to an Object[] and resolves it in a background runnable; nothing
	 * happens for an empty array or other data types.
	 */
	@Override
	public void drop(final DropTargetEvent event) {
		// For a local selection, the data comes from the Change Explorer selection or the
		// transfer, not from event.data.
		if (LocalSelectionTransfer.getTransfer().isSupportedType(
				event.currentDataType)) {
			event.data = getLocalSelectionTransferData();
		}
		// A structured selection becomes an array; ResourceTransfer already supplies an
		// IResource[], which also passes the Object[] test below.
		if (event.data instanceof IStructuredSelection) {
			event.data = ((IStructuredSelection) event.data).toArray();
		}
		if (event.data instanceof Object[]
				&& ((Object[]) event.data).length > 0) {
			// run(true, true) forks a non-UI thread and allows cancel, so the dialog and the drop
			// callback below must reach the UI thread via syncExec or UIJob.
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
			try {
				dialog.run(true, true, new IRunnableWithProgress() {
					@Override
					public void run(IProgressMonitor monitor)
							throws InvocationTargetException, InterruptedException {
						// One unit of work per dropped element; the later rule phases call worked
						// beyond this count.
						monitor.beginTask("", ((Object[]) event.data).length); //$NON-NLS-1$
						// Clearing the cache makes each drop read the current build definition's
						// workspace property again instead of reusing a previous drop's
						// connection.
						subsetWorkspaceConnection = null;

						// Deduplicates workspace resources; dropResource passes a null versionable
						// set to dropShareable, so this set is the only duplicate check on that
						// path.
						Set<IResource> seenResources = new HashSet<IResource>();
						// One-element arrays let the syncExec runnable and the UIJob write results
						// and flags, since captured locals must be effectively final.
						ISubset[] tempSubset = new ISubset[1];
						// Shared by every SCM helper, so a versionable reached through several
						// dropped elements, such as two change sets touching one file, is
						// processed once.
						ItemHandleAwareHashSet<IVersionableHandle> scmVersionables = new ItemHandleAwareHashSet<IVersionableHandle>();
						Set<ISubsetFileDesc> droppedFileDescs = new HashSet<ISubsetFileDesc>();
						ItemHandleAwareHashSet<IWorkItemHandle> droppedWorkItems = new ItemHandleAwareHashSet<IWorkItemHandle>();
						Set<BuildableSubsetCriteriaPage.Criteria> droppedCriteria = new HashSet<BuildableSubsetCriteriaPage.Criteria>();
						Set<ISubset> droppedSubsets = new HashSet<ISubset>();
						Set<ISystemDefinition> droppedLangDefs = new HashSet<ISystemDefinition>();
						ItemHandleAwareHashSet<IComponentHandle> droppedComponents = new ItemHandleAwareHashSet<IComponentHandle>();
						boolean[] skippedElementsNoBuildDef = new boolean[1];
						// Stream connections for SelectResult elements, keyed by stream UUID
						// string and kept only for the duration of this drop.
						Map<String, IWorkspaceConnection> workspaceConnections = new HashMap<String, IWorkspaceConnection>();

						try {
							ISystemDefinitionModelClient sysDefClient = (ISystemDefinitionModelClient) repository
									.getClientLibrary(ISystemDefinitionModelClient.class);
							// The first pass only collects: cheap kinds are added to sets, while
							// resources, build files, build results, query results and SCM objects
							// are expanded at once into file descriptors.
							loop: for (Object element : ((Object[]) event.data)) {
								if(monitor.isCanceled()){
									break loop;
								}
								
								// Elements arrive raw from the event, so references, wrappers and
								// tree nodes are unwrapped again here.
								element = resolve(element, false);
								
								
								if (element instanceof ISubsetFileDesc) {
									droppedFileDescs.add(((ISubsetFileDesc) element));
								} else if (element instanceof IResource) {
									
									dropResource((IResource) element,
											seenResources, sysDefClient,
											droppedFileDescs, monitor);
									
								} else if (element instanceof IWorkItemHandle) {
									droppedWorkItems.add((IWorkItemHandle) element);
								} else if (element instanceof BuildSubsetNode) {
									// A node holding the target subset itself is skipped, so a
									// subset is never merged into itself.
									ISubset sourceHandle = ((BuildSubsetNode) element)
											.getBuildableSubset();
									if (!sourceHandle.equals(context
											.getTargetSubset())) {
										droppedSubsets.add(sourceHandle);
									}
								} else if (element instanceof BuildableSubsetCriteriaPage.Criteria) {
									droppedCriteria.add((BuildableSubsetCriteriaPage.Criteria) element);
								} else if (element instanceof IBuildFile) {
									// Build files resolve in the target subset's workspace; if no
									// build definition or workspace property exists, the
									// connection is null and the file is ignored.
									dropBuildFile((IBuildFile) element, getTargetSubsetWorkspaceConnection(monitor), sysDefClient, droppedFileDescs,monitor);									
								} else if (element instanceof IBuildResult) {
									AddToSubsetFromBuildResultAction.parseBuildableFilesFromBuildReport(
											(IBuildResult) element, repository,
											droppedFileDescs, monitor);									
								} else if (element instanceof SelectResult) {
									dropSelectResult((SelectResult) element, sysDefClient, droppedFileDescs,  workspaceConnections, monitor);							
								} else if (element instanceof AbstractEnterpriseExtensionsSystemDefinitionNode) {
									droppedLangDefs.add(((AbstractEnterpriseExtensionsSystemDefinitionNode) element)
											.getSystemDefinition());
								} else if (element instanceof ILanguageDefinition) {
									ILanguageDefinition ld = (ILanguageDefinition) element;
									droppedLangDefs.add(ld);
								} else {
									
									// SCM related
									dropSCMObject(element, sysDefClient, droppedFileDescs, droppedComponents, scmVersionables, monitor);
								
								}
								monitor.worked(1);
							}
						

							// Cancelling after collection returns without calling the context, so
							// a partial collection is never dropped.
							if (monitor.isCanceled()) {
								return;
							}

							// Now we have collected everything - and can parse
							// out the real files selected.
							// first we will do work item based merges, since
							// these might result in a UI prompt
							// or require progress reporting
							ISubset targetHandle = context.getTargetSubset();
							IBuildDefinitionHandle buildDefHandle = context
									.getBuildDefinitionHandle();
							// Work items and criteria can only be resolved against a build
							// definition; without one, the skip flag later triggers a warning.
							if (droppedCriteria.size() > 0
									|| droppedWorkItems.size() > 0) {
								if (buildDefHandle == null) {
									skippedElementsNoBuildDef[0] = true;
								} else {
									// This phase claims one tick of the main monitor; worked(1)
									// below advances it whether or not a build definition was
									// present.
									SubProgressMonitor subMonitor = new SubProgressMonitor(
											monitor, 1);
									subMonitor.beginTask("", 1); //$NON-NLS-1$
									subMonitor
											.setTaskName(Messages.BuildSubsetFilesDropTargetAdapter_ProcessingWorkItems);
									if (droppedWorkItems.size() > 0) {
										// let the user resolve the dropped work
										// items into a subset through a dialog
										shell.getDisplay().syncExec(new Runnable() {

											@Override
											public void run() {
												BuildSubsetDNDWorkItemDialog dialog = new BuildSubsetDNDWorkItemDialog(
														context.getTargetSubset(),
														shell, droppedWorkItems,
														repository,
														buildDefHandle, false);
												// Cancelling the dialog or getting a subset with no
												// files contributes nothing.
												if (dialog.open() == Window.OK) {
													ISubset result = dialog
															.getResultSubset();
													if (result != null
															&& !result
																	.getFileDescs()
																	.isEmpty()) {
														// The first non-empty result becomes the
														// accumulator; later results are merged into its
														// file descriptors and criteria references through
														// merge3.
														if (tempSubset[0] == null) {
															tempSubset[0] = result;
														} else {
															BuildableSubsetUtil.merge3(
																	tempSubset[0].getFileDescs(),
																	tempSubset[0].getCriteria().getReferences(),
																	result);
														}
													}
												}
											}
										});

									}
									if (droppedCriteria.size() > 0) {
										IBuildableSubsetClient client = ClientFactory
												.getBuildableSubsetClient(repository);
										for (BuildableSubsetCriteriaPage.Criteria criterion : droppedCriteria) {
											// A criterion must adapt to both a work item handle
											// and ICriteriaWorkItem; any other criterion is
											// skipped without notice.
											IWorkItemHandle wiHandle = (IWorkItemHandle) criterion
													.getAdapter(IWorkItemHandle.class);
											ICriteriaWorkItem wiCriterion = (ICriteriaWorkItem) criterion
													.getAdapter(ICriteriaWorkItem.class);
											if (wiCriterion != null
													&& wiHandle != null) {
												// A non-dynamic rule for one work item, whose
												// include-children and include-impacted flags are
												// copied from the dropped criterion.
												IWorkItemBuildSubsetRule subsetRule = new WorkItemBuildSubsetRule();
												subsetRule.setDynamic(false);
												subsetRule
														.setIncludeChildren(wiCriterion
																.isIncludeChildren());
												subsetRule.addWorkItem(wiHandle);
												ISubset result = client
														.processRule(
																subsetRule,
																buildDefHandle,
																targetHandle,
																wiCriterion
																		.isIncludeImpacted());
												if (result != null
														&& !result
																.getFileDescs()
																.isEmpty()) {
													if (tempSubset[0] == null) {
														tempSubset[0] = result;
													} else {
														BuildableSubsetUtil.merge3(
																tempSubset[0].getFileDescs(),
																tempSubset[0].getCriteria().getReferences(), result);
													}
												}

											}
										}
									}
								}
								monitor.worked(1);
							}
							if (monitor.isCanceled()) {
								return;
							}

							// now we convert components into a buildable
							// subset rule and invoke the service
							if (droppedComponents.size() > 0) {
								if (buildDefHandle != null) {
									// Only the name property is fetched, because the name is used
									// just for the progress label.
									List<IComponent> components = repository.itemManager().fetchPartialItems(new ArrayList<IComponentHandle>(droppedComponents), 
											0, Arrays.asList(IComponent.NAME_PROPERTY), monitor);
									for (IComponent component : components) {
										if (monitor.isCanceled()) {
											return;
										}
										SubProgressMonitor subMonitor = new SubProgressMonitor(
												monitor, 1);
										subMonitor.beginTask("", droppedComponents.size()); //$NON-NLS-1$
										subMonitor
												.setTaskName(NLS
														.bind(Messages.BuildSubsetFilesDropTargetAdapter_ProcessingComponent,
																component.getName()));
										// Each component becomes its own default rule, processed
										// against the build definition and the target, and its
										// result is merged like the work-item results.
										IDefaultBuildSubsetRule rule = new DefaultBuildSubsetRule();
										rule.setComponentHandle(component);
										ISubset result = ClientFactory
												.getBuildableSubsetClient(
														repository)
												.processRule(rule,
														buildDefHandle,
														targetHandle);
										if (result != null
												&& !result.getFileDescs()
														.isEmpty()) {

											if (tempSubset[0] == null) {
												tempSubset[0] = result;
											} else {
												BuildableSubsetUtil.merge3(
														tempSubset[0].getFileDescs(),
														tempSubset[0].getCriteria().getReferences(), result);
											}
										}
										monitor.worked(1);
									}
								} else {
									// Components dropped without a build definition are not
									// expanded here; they only set the warning flag.
									skippedElementsNoBuildDef[0] = true;
								}
							}
							if (monitor.isCanceled()) {
								return;
							}

							// same as above - but with language definitions
							if (droppedLangDefs.size() > 0) {
								if (buildDefHandle != null) {
									SubProgressMonitor subMonitor = new SubProgressMonitor(
											monitor, 1);
									subMonitor.beginTask("", droppedLangDefs.size()); //$NON-NLS-1$
									// Each language definition gets its own rule keyed by its item
									// id, one progress step per definition.
									for (ISystemDefinition langDef : droppedLangDefs) {
										if (monitor.isCanceled()) {
											return;
										}
										subMonitor
												.setTaskName(NLS
														.bind(Messages.BuildSubsetFilesDropTargetAdapter_ProcessingLanguageDefinition,
																langDef.getName()));
										IDefaultBuildSubsetRule rule = new DefaultBuildSubsetRule();
										rule.setLanguageDefinitionId(langDef.getItemId());
										ISubset result = ClientFactory
												.getBuildableSubsetClient(
														repository)
												.processRule(rule,
														buildDefHandle,
														targetHandle);
										if (result != null
												&& !result.getFileDescs()
														.isEmpty()) {

											if (tempSubset[0] == null) {
												tempSubset[0] = result;
											} else {
												BuildableSubsetUtil.merge3(
														tempSubset[0].getFileDescs(),
														tempSubset[0].getCriteria().getReferences(), result);
											}
										}

										monitor.worked(1);
									}
								} else {
									skippedElementsNoBuildDef[0] = true;
								}
							}
							if (monitor.isCanceled()) {
								return;
							}

							if (droppedSubsets.size() > 0) {
								if (buildDefHandle != null) {
									SubProgressMonitor subMonitor = new SubProgressMonitor(
											monitor, 1);
									subMonitor.beginTask("", 1); //$NON-NLS-1$
									subMonitor
											.setTaskName(Messages.BuildSubsetFilesDropTargetAdapter_ProcessingSubsets);
									// A single rule carries every dropped subset, so the client is
									// called once for all of them.
									ISubsetBuildSubsetRule2 rule = new SubsetBuildSubsetRule2();
									rule.setTargetSubset(targetHandle);
									for (ISubset subset : droppedSubsets) {
										// Skips entries matching the target by label and build
										// definition id; e.g. dropped "A" under the target's
										// definition is skipped, but "A" under another definition
										// is added. With a null target, all subsets are added.
										if (targetHandle == null
												|| !(targetHandle.getLabel()
														.equals(subset.getLabel()) && targetHandle
														.getBuildDefinition()
														.getItemId()
														.equals(subset
																.getBuildDefinition()
																.getItemId()))) {
											rule.addEntry(subset.getLabel(),
													subset);
										}
									}
									ISubset result = ClientFactory
											.getBuildableSubsetClient(
													repository).processRule(
													rule, buildDefHandle,
													targetHandle);
									if (result != null
											&& !result.getFileDescs()
													.isEmpty()) {

										if (tempSubset[0] == null) {
											tempSubset[0] = result;
										} else {
											BuildableSubsetUtil.merge3(
													tempSubset[0].getFileDescs(),
													tempSubset[0].getCriteria().getReferences(), result);
										}
									}

								} else {
									skippedElementsNoBuildDef[0] = true;
								}
								monitor.worked(1);
							}
							if (monitor.isCanceled()) {
								return;
							}
							
							// Anything which was dropped in as a direct file descriptor is now merged
							if(droppedFileDescs.size() > 0){
								if(tempSubset[0] == null){
									// With no rule result yet, the base is a working copy of the
									// target, or of a new subset. Its file list is cleared, so it
									// holds only the dropped descriptors while its other contents
									// stay as copied.
									tempSubset[0] = context.getTargetSubset() != null ? (ISubset)context.getTargetSubset().getWorkingCopy() : (ISubset) ModelFactory.eINSTANCE.createSubset().getWorkingCopy();
									tempSubset[0].getFileDescs().clear();
									tempSubset[0].getFileDescs().addAll(new ArrayList<ISubsetFileDesc>(droppedFileDescs));
								}else{
									// The two-argument merge3 adds the direct descriptors to the
									// accumulator that the rule results built.
									BuildableSubsetUtil.merge3(tempSubset[0].getFileDescs(), new ArrayList<ISubsetFileDesc>(droppedFileDescs));
								}
							}
							
							if(monitor.isCanceled()){
								return;
							}

							
							// If any work has been done, now it is time to "drop"
							// the buildable subset back to the client
							// This is done on the UI thread
							if (tempSubset[0]!=null || skippedElementsNoBuildDef[0]) {
								// The job runs on the UI thread after scheduling, independently of
								// the progress dialog, which has usually closed by then.
								new UIJob("") { //$NON-NLS-1$

									@Override
									public IStatus runInUIThread(
											IProgressMonitor monitor) {
										if (tempSubset[0] != null) {
											context.drop(tempSubset[0]);
										}
										// Both can happen in one drop: the partial result is
										// delivered first, then the warning names the elements
										// skipped for lack of a build definition.
										if (skippedElementsNoBuildDef[0]) {
											MessageDialog
													.openWarning(
															shell,
															Messages.BuildSubsetFilesDropTargetAdapter_ErrorTitle,
															Messages.BuildSubsetFilesDropTargetAdapter_NoBuildDef);
										}
										return Status.OK_STATUS;
									}
								}.schedule();
							}

						} catch (Exception e) {
							// Any failure aborts the whole drop, and dialog.run rethrows the
							// wrapper to the handler below.
							throw new InvocationTargetException(e);
						}
					}


				});
			} catch (Throwable e1) {
				// Unwraps so the error dialog and log show the underlying exception instead of the
				// JFace wrapper.
				if (e1 instanceof InvocationTargetException) {
					e1 = ((InvocationTargetException) e1).getCause();
				}
				IStatus status = Activator.getDefault().createErrorStatus(e1);
				ErrorDialog
						.openError(
								shell,
								Messages.BuildSubsetFilesDropTargetAdapter_ErrorTitle,
								Messages.BuildSubsetFilesDropTargetAdapter_ErrorMessage,
								status);
				Activator.getDefault().logError(status);
			}
		}
	}

	/*
	 * Helper to get the current drag/drop data within the change set explorer view
	 */
	private ISelection getLocalSelectionTransferData(){
		// Reads the Change Explorer view's selection when that view is the active part, since
		// drags from it are resolved from its own selection provider.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if(window!=null){
			IWorkbenchPage page = window.getActivePage();
			if(page!=null){
				IWorkbenchPart part = page.getActivePart();
				if(part!=null){
					IWorkbenchPartSite site = part.getSite();
					if(site!=null && site.getSelectionProvider()!=null){
						if(("com.ibm.team.filesystem.ui.changes.views.ChangeExplorerView").equals(site.getId())){
							return site.getSelectionProvider().getSelection();
						}
					}
				}
			}
		}
		// In every other case, including no active window, page or part, the selection comes from
		// LocalSelectionTransfer and may be null.
		return LocalSelectionTransfer.getTransfer().getSelection();
	}
	
	/**
	 * Unwraps a dropped element step by step: an item reference becomes its referenced item, then
	 * view node to wrapper, wrapper to item, and tree node to value. For example, a
	 * StructuralChangesViewNode holding an AbstractWrapper yields that wrapper's item. With
	 * resolveCriteria true, the result is also adapted to ICriteriaSubset when an adapter exists.
	 */
	public static Object resolve(Object element, boolean resolveCriteria){
		//  item refs resolve to wrapper objects
		// next,  unwrap structural nodes
		if (element instanceof IReference
				&& ((IReference) element).isItemReference()) {
			element = ((IItemReference) element).getReferencedItem();
		}

		
		if (element instanceof StructuralChangesComponentNode) {
			// Returned before the unwrapping steps and the criteria adaptation, because
			// dropStructuralChangesComponentNode needs the node's reports and context.
			return element;  // we need to process this in its original form!
		}

		if (element instanceof StructuralChangesViewNode) {
			element = ((StructuralChangesViewNode) element).getWrapper();
		}
		
		// now we get the underlying model object
		if (element instanceof AbstractWrapper) {
			element = ((AbstractWrapper) element).getItem();
		}
		
		if (element instanceof TreeNode) {
			element = ((TreeNode) element).getValue();
		}


		// optionally adapt to a criteria subset
		if (resolveCriteria
				&& element instanceof IAdaptable) {
			// A null adapter keeps the unwrapped element as it is rather than replacing it with
			// null.
			Object adapted = ((IAdaptable) element)
					.getAdapter(ICriteriaSubset.class);
			if (adapted != null) {
				element = adapted;
			}
		}	
		
		return element;
	}


	/**
	 * Dispatches one SCM element to its helper. The folder and activity helpers call back here for
	 * their children, so nested structures are walked recursively. Elements of unmatched kinds add
	 * nothing, and seenFiles is the shared versionable set.
	 */
	private void dropSCMObject(Object element, ISystemDefinitionModelClient sysDefClient,
			Set<ISubsetFileDesc> droppedFiles,  ItemHandleAwareHashSet<IComponentHandle> droppedComponents,  ItemHandleAwareHashSet<IVersionableHandle> seenFiles, IProgressMonitor monitor) throws TeamRepositoryException {
		
		if (element instanceof AbstractFileSystemItemWrapper) {
			dropItemWrapper((AbstractFileSystemItemWrapper) element, seenFiles, sysDefClient, droppedFiles, monitor);			
		} else if (element instanceof ILocalChange) {
			dropLocalChange((ILocalChange) element, seenFiles, sysDefClient, droppedFiles, monitor);
		} else if (element instanceof IUnresolvedFolder) {
			dropUnresolvedFolder((IUnresolvedFolder) element, seenFiles,  sysDefClient, droppedFiles, droppedComponents,  monitor);
		} else if (element instanceof IActivityFolder) {
			dropActivityFolder((IActivityFolder) element, seenFiles,  sysDefClient, droppedFiles,monitor);
		} else  if (element instanceof IRemoteActivity) {
			dropRemoteActivity((IRemoteActivity) element, seenFiles, sysDefClient, droppedFiles, droppedComponents, monitor);
		} else if (element instanceof IRemoteChangeSummary) {
			dropRemoteChangeSummary((IRemoteChangeSummary) element, seenFiles,  sysDefClient, droppedFiles, monitor);
		} else if (element instanceof IUnresolvedSource) {
			dropUnresolvedSource((IUnresolvedSource) element, seenFiles,sysDefClient, droppedFiles, droppedComponents,  monitor);
		} else if (element instanceof IActivitySource) {
			dropActivitySource((IActivitySource) element, seenFiles,  sysDefClient, droppedFiles, droppedComponents,  monitor);
		} else if (element instanceof IBaselineGroup) {
			dropBaselineGroup((IBaselineGroup) element, seenFiles, sysDefClient, droppedFiles, droppedComponents, monitor);
		} else if (element instanceof VersionableHistoryEntry) {
			dropHistoryEntry((VersionableHistoryEntry) element, seenFiles,sysDefClient, droppedFiles, droppedComponents,  monitor);
		} else if (element instanceof IAbstractConflictItem) {
			dropConflictItem((IAbstractConflictItem) element, seenFiles, sysDefClient, droppedFiles, monitor);
		} else if (element instanceof IChangeSetHandle) {	
			IChangeSetHandle changeSetHandle = (IChangeSetHandle) element;			
			// A bare change set has no context of its own, so it is resolved in the target
			// subset's workspace.
			dropChangeSet(changeSetHandle, getTargetSubsetWorkspaceConnection(monitor), seenFiles,  sysDefClient, droppedFiles, monitor);					
		} else if (element instanceof IComponentHandle) {
			// Components are only collected here; drop later turns each into a default rule
			// processed by the buildable subset client.
			droppedComponents.add((IComponentHandle) element);			
		} else if (element instanceof IComponentSyncContext) {
			dropComponentSyncContext((IComponentSyncContext) element, seenFiles,  sysDefClient, droppedFiles, droppedComponents,  monitor);
		} else if (element instanceof IWorkspaceSyncContext) {
			dropWorkspaceSyncContext((IWorkspaceSyncContext) element, seenFiles, sysDefClient, droppedFiles, droppedComponents, monitor);
		} else if (element instanceof VersionablePath) {	
			dropVersionablePath((VersionablePath)element, seenFiles, sysDefClient, droppedFiles, monitor);
		} else if (element instanceof PatchOpHandle) {	
			dropPatchOpHandle((PatchOpHandle)element,seenFiles, sysDefClient, droppedFiles, monitor);
		} else if (element instanceof PatchedDirectory) {
			dropPatchedDirectory((PatchedDirectory)element,seenFiles, sysDefClient, droppedFiles, monitor);
		} else if (element instanceof PatchModel) {
			dropPatchModel((PatchModel)element,seenFiles, sysDefClient, droppedFiles, monitor);
		} else if (element instanceof Patch) {	
			dropPatch((Patch)element,seenFiles, sysDefClient, droppedFiles, monitor);	
		} else if (element instanceof FileChange) {
			dropFileChange((FileChange)element,seenFiles, sysDefClient, droppedFiles, monitor);	
		} else if (element instanceof ChangeFolder) {
			dropChangeFolder((ChangeFolder)element,seenFiles, sysDefClient, droppedFiles, monitor);	
		} else if (element instanceof StructuralChangesComponentNode) {
			dropStructuralChangesComponentNode((StructuralChangesComponentNode)element,seenFiles, sysDefClient, droppedFiles, monitor);	
		}
	}


	
	/*
	 * Base level drag/drop for files. This will recursively look for files  or folders within the resource.
	 */
	private void dropResource(IResource resource, final Set<IResource> seenFiles, final ISystemDefinitionModelClient sysDefClient,
			final Set<ISubsetFileDesc> droppedFiles, final IProgressMonitor monitor) throws CoreException {
		
		// Walks the resource tree depth first; returning false from visit stops the walk below
		// that resource.
		resource.accept(new IResourceVisitor() {

			@Override
			public boolean visit(IResource resource) throws CoreException {
				// After cancel, each remaining resource is refused at once, so the walk ends
				// without visiting further children.
				if(monitor.isCanceled()){
					return false;
				}
				
				// Anything under a top-level project folder other than zOSsrc is handled as that
				// one folder. E.g. P/dir/sub/a.txt leads to visitFile(P/dir) and stops there, and
				// seenResources stops P/dir from being handled twice.
				IResource hfsDir = getPotentialHFSDirectory(resource);
				if (hfsDir!=null){
					visitFile(hfsDir);
					return false;
				}
				else if(resource.getType() == IResource.FILE) {
					visitFile(resource);
					return false;
				}
				// Projects, the workspace root and zOSsrc folders are descended into.
				return true;

			}

			// Each shared resource goes to dropShareable with the component from its share;
			// unshared resources, which do not adapt to IShareable, are ignored.
			private void visitFile(IResource file) {
				if (seenFiles.contains(file)) {
					return;
				}
				seenFiles.add(file);		
				IShareable shareable = (IShareable) file.getAdapter(IShareable.class);
				if (shareable != null) {
					try {
						dropShareable(shareable, null, shareable.getShare(
								monitor).getSharingDescriptor().getComponent(), sysDefClient, droppedFiles, monitor);
					} catch (Exception e) {
						// One failing file is logged and the walk goes on with the rest.
						Activator.getDefault().logError(e);
					}

				}
			}

			/*
			 * A folder directly below a project (other than "zOSsrc") is
			 * treated as a single HFS directory, as are the files and
			 * folders beneath it.
			 */
			private IResource getPotentialHFSDirectory(IResource resource){
				// Climbs from file to folder to project, returning the folder just below the
				// project unless it is named zOSsrc.
				if(resource.getType() == IResource.FILE){
					return getPotentialHFSDirectory(resource.getParent());
				} else if(resource.getType() == IResource.FOLDER){
					IContainer parent = resource.getParent();
					if(parent!=null){
						if(parent.getType() == IResource.FOLDER){
							return getPotentialHFSDirectory(parent);
						} else if (parent.getType() == IResource.PROJECT && ! ("zOSsrc").equals(resource.getName())){
							return resource;
						}
					}
				}
				// Null for projects, the workspace root, and folders whose chain reaches zOSsrc.
				return null;
			}			

		});
	}

	/**
	 * Fetches the change set to learn its component, then uses that component's configuration in
	 * the given workspace. A null connection drops nothing.
	 */
	private void dropChangeSet(IChangeSetHandle changeSetHandle,
			IWorkspaceConnection workspaceConnection,
			ItemHandleAwareHashSet<IVersionableHandle> seenFiles,
			ISystemDefinitionModelClient sysDefClient,
			Set<ISubsetFileDesc> droppedFiles,
			IProgressMonitor monitor) throws TeamRepositoryException {
		if(workspaceConnection!=null){
			IChangeSet changeSet = (IChangeSet) repository.itemManager().fetchCompleteItem(changeSetHandle, 0, monitor);
			IConfiguration configuration = workspaceConnection.configuration(changeSet.getComponent());
			
			dropChangeSet(changeSetHandle, configuration,seenFiles,sysDefClient, droppedFiles, monitor);
			
		}
	}
	
	/**
	 * Every changed item is dropped with includeChildren false, so changed folders add nothing.
	 * The item's UUID string serves as the progress name, and a null configuration drops nothing.
	 */
	private void dropChangeSet(IChangeSetHandle changeSetHandle,
			IConfiguration configuration,
			ItemHandleAwareHashSet<IVersionableHandle> seenFiles,
			ISystemDefinitionModelClient sysDefClient,
			Set<ISubsetFileDesc> droppedFiles,
			IProgressMonitor monitor) throws TeamRepositoryException {
		
		if(configuration!=null){
			IChangeSet changeSet = (IChangeSet) repository.itemManager().fetchCompleteItem(changeSetHandle, 0, monitor);

			List<IChange> changes = changeSet.changes();
			for(IChange change : changes){

				if(monitor.isCanceled()){
					return;
				}
				
				IVersionableHandle item = change.item();
				dropVersionable(item, false, item.getItemId().getUuidValue(), configuration, seenFiles, sysDefClient, droppedFiles, monitor);
			}
			
		}
	}
	

	private void dropLocalChange(ILocalChange change,
			ItemHandleAwareHashSet<IVersionableHandle> seenFiles,
			ISystemDefinitionModelClient sysDefClient,
			Set<ISubsetFileDesc> droppedFiles,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// Local changes keep the shareable's own duplicate check, since seenFiles is passed here,
		// unlike the resource path.
		dropShareable(change.getShareable(), seenFiles, change.getComponent(), sysDefClient, droppedFiles, monitor);
		
	}

	private void dropConflictItem(IAbstractConflictItem conflict,
			ItemHandleAwareHashSet<IVersionableHandle> seenFiles,
			ISystemDefinitionModelClient sysDefClient,
			Set<ISubsetFileDesc> droppedFiles,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// Takes the configuration from the incoming activity source's team place, or the outgoing
		// one when there is no incoming source.
		IComponentSyncContext context = conflict.getComponentSyncContext();
		IActivitySource activitySource = context.getIncomingActivitySource();
		if (activitySource == null) {
			activitySource = context.getOutgoingActivitySource();
		}
		IConfiguration configuration = context.getTeamPlace(activitySource).configuration(context.getComponent());
		dropVersionable(conflict.getItem(), false, conflict.getName(false), configuration, seenFiles, sysDefClient, droppedFiles, monitor);
	}


	private void dropComponentSyncContext(
			IComponentSyncContext componentContext,
			ItemHandleAwareHashSet<IVersionableHandle> seenFiles,
			ISystemDefinitionModelClient sysDefClient,
			Set<ISubsetFileDesc> droppedFiles,
			ItemHandleAwareHashSet<IComponentHandle> droppedComponents,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// Unresolved changes are processed before the incoming and outgoing activity sources of
		// the component.
		dropUnresolvedSource(componentContext.getUnresolvedSource(), seenFiles, sysDefClient, droppedFiles, droppedComponents, monitor);
		List<IActivitySource> activitySources = componentContext.getActivitySources();
		for (IActivitySource activitySource : activitySources) {			
			dropActivitySource(activitySource, seenFiles, sysDefClient, droppedFiles, droppedComponents, monitor);
		}
	}


	private void dropWorkspaceSyncContext(
			IWorkspaceSyncContext workspaceContext,
			ItemHandleAwareHashSet<IVersionableHandle> seenFiles,
			ISystemDefinitionModelClient sysDefClient,
			Set<ISubsetFileDesc> droppedFiles,
			ItemHandleAwareHashSet<IComponentHandle> droppedComponents,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// Expands a whole workspace sync by processing each of its component sync contexts in
		// turn.
		for (IComponentSyncContext componentContext : workspaceContext.getComponentSyncContexts()) {			
			dropComponentSyncContext(componentContext, seenFiles, sysDefClient, droppedFiles, droppedComponents, monitor);
		}
	}

	private void dropUnresolvedFolder(IUnresolvedFolder folder,
			ItemHandleAwareHashSet<IVersionableHandle> seenFiles,
			ISystemDefinitionModelClient sysDefClient,
			Set<ISubsetFileDesc> droppedFiles,
			ItemHandleAwareHashSet<IComponentHandle> droppedComponents,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// Children are untyped and go back through dropSCMObject, so nested folders and changes
		// are handled by their own helpers.
		Collection children = folder.getChildren();
		for(Object kid : children){
			if(monitor.isCanceled()){
				return;
			}
			dropSCMObject(kid, sysDefClient, droppedFiles, droppedComponents,  seenFiles, monitor);
		}
	}

	@SuppressWarnings("unchecked")
	private void dropUnresolvedSource(IUnresolvedSource source,
			ItemHandleAwareHashSet<IVersionableHandle> seenFiles, 
			ISystemDefinitionModelClient sysDefClient, 
			Set<ISubsetFileDesc> droppedFiles, 
			ItemHandleAwareHashSet<IComponentHandle> droppedComponents, 
			IProgressMonitor monitor) throws TeamRepositoryException {
		Collection<IUnresolvedFolder> children = source.getChildren();
		for (IUnresolvedFolder kid : children) {
			if(monitor.isCanceled()){
				return;
			}
			dropUnresolvedFolder(kid, seenFiles, sysDefClient, droppedFiles,droppedComponents, monitor);
		}

	}

	private void dropActivityFolder(IActivityFolder folder,
			ItemHandleAwareHashSet<IVersionableHandle> seenFiles,
			ISystemDefinitionModelClient sysDefClient,
			Set<ISubsetFileDesc> droppedFiles,
			IProgressMonitor monitor) throws TeamRepositoryException {
		List<IRemoteChangeSummary> children = folder.getChanges();
		for(IRemoteChangeSummary kid : children){
			if(monitor.isCanceled()){
				return;
			}
			dropRemoteChangeSummary(kid, seenFiles,sysDefClient, droppedFiles, monitor);
		}
	}

	private void dropActivitySource(IActivitySource activitySource,
			ItemHandleAwareHashSet<IVersionableHandle> seenFiles,
			ISystemDefinitionModelClient sysDefClient,
			Set<ISubsetFileDesc> droppedFiles,
			ItemHandleAwareHashSet<IComponentHandle> droppedComponents,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// Activities are processed before baselines, and cancel is checked before each one.
		List<IRemoteActivity> activities = activitySource.getActivities();
		for (IRemoteActivity activity : activities) {
			if(monitor.isCanceled()){
				return;
			}
			dropRemoteActivity(activity, seenFiles, sysDefClient, droppedFiles, droppedComponents, monitor);
		}

		List<IBaselineGroup> baselines = activitySource.getBaselines();
		for (IBaselineGroup baseline : baselines) {
			if(monitor.isCanceled()){
				return;
			}
			dropBaselineGroup(baseline, seenFiles, sysDefClient, droppedFiles, droppedComponents, monitor);
		}
	}

	@SuppressWarnings("unchecked")
	private void dropBaselineGroup(IBaselineGroup baseline,
			ItemHandleAwareHashSet<IVersionableHandle> seenFiles, 
			ISystemDefinitionModelClient sysDefClient, 
			Set<ISubsetFileDesc> droppedFiles, 
			ItemHandleAwareHashSet<IComponentHandle> droppedComponents, 
			IProgressMonitor monitor) throws TeamRepositoryException {
		// Baseline groups may be unresolved until their activities are requested, so they are
		// resolved before reading.
		if(!baseline.isResolved()) {
			ComponentBaselineUtil.resolve(baseline);
		}
		List<IRemoteActivity> activities = baseline.getActivities();
		for (IRemoteActivity activity : activities) {
			if(monitor.isCanceled()){
				return;
			}
			dropRemoteActivity(activity, seenFiles, sysDefClient, droppedFiles, droppedComponents, monitor);
		}
	}

	private void dropHistoryEntry(VersionableHistoryEntry entry,
			ItemHandleAwareHashSet<IVersionableHandle> seenFiles,
			ISystemDefinitionModelClient sysDefClient,
			Set<ISubsetFileDesc> droppedFiles,
			ItemHandleAwareHashSet<IComponentHandle> droppedComponents,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// The target item is preferred, and it expands folders through dropItemWrapper. Otherwise
		// the entry's change set is resolved in the configuration of the entry's namespace.
		if (entry.getTargetItem() != null) {
			dropItemWrapper(entry.getTargetItem(), seenFiles, sysDefClient, droppedFiles, monitor);
		} else if (entry.getChangeSet() != null
				&& entry.getChangeSet().getChangeSet() != null) {
			IConfiguration configuration = getConfiguration(
					entry.getDynamicContext().getNamespace(), monitor);
			if (configuration != null) {
				dropChangeSet(entry.getChangeSet().getChangeSet(), configuration, seenFiles, sysDefClient, droppedFiles, monitor);
			}
		}
	}

	private void dropPatchOpHandle(PatchOpHandle handle,
			ItemHandleAwareHashSet<IVersionableHandle> seenFiles,
			ISystemDefinitionModelClient sysDefClient,
			Set<ISubsetFileDesc> droppedFiles,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// Resolves the patch operation through its file path, like a dropped VersionablePath.
		dropVersionablePath(handle.getFilePath(),seenFiles,  sysDefClient, droppedFiles, monitor);
	}

	private void dropVersionablePath(VersionablePath path,
			ItemHandleAwareHashSet<IVersionableHandle> seenFiles,
			ISystemDefinitionModelClient sysDefClient,
			Set<ISubsetFileDesc> droppedFiles,
			IProgressMonitor monitor) throws TeamRepositoryException {
		dropSiloedItemId(path.getSiloedItemId(),path.getFileName(),seenFiles,  sysDefClient, droppedFiles, monitor);
	}
	
	private void dropSiloedItemId(SiloedItemId<IVersionable> item, String name, 
			ItemHandleAwareHashSet<IVersionableHandle> seenFiles,
			ISystemDefinitionModelClient sysDefClient,
			Set<ISubsetFileDesc> droppedFiles,
			IProgressMonitor monitor) throws TeamRepositoryException{
		
		// Siloed ids are resolved in the target subset's workspace, not where the item came from;
		// with no such workspace nothing is dropped.
		IWorkspaceConnection connection = getTargetSubsetWorkspaceConnection(monitor);
		if(connection!=null){
			IConfiguration configuration = connection.configuration(item.getComponentHandle());
			
			dropVersionable(item.toHandle(), false, name, configuration, seenFiles, sysDefClient, droppedFiles, monitor);
		}
		
	}

	private void dropFileChange(FileChange change,
			ItemHandleAwareHashSet<IVersionableHandle> seenFiles,
			ISystemDefinitionModelClient sysDefClient,
			Set<ISubsetFileDesc> droppedFiles,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// The name is only a progress label: the final path's name, else the initial one, else the
		// item's UUID string.
		String name = null;
		if(change.getFinal()!=null){
			name = change.getFinal().getPath().getName();
		} else if(change.getInitial()!=null){
			name = change.getInitial().getPath().getName();	
		} else {
			name = change.getItemId().getItemUUID().getUuidValue();
		}
		dropSiloedItemId(change.getSiloedItemId(), name, seenFiles, sysDefClient, droppedFiles, monitor);
	}

	private void dropChangeFolder(ChangeFolder folder,
			ItemHandleAwareHashSet<IVersionableHandle> seenFiles,
			ISystemDefinitionModelClient sysDefClient,
			Set<ISubsetFileDesc> droppedFiles,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// Each file change in the folder goes through dropFileChange, with no cancel check between
		// changes.
		for(FileChange change : folder.getChanges()){
			dropFileChange(change, seenFiles, sysDefClient, droppedFiles, monitor);
		}
	}	

	private void dropStructuralChangesComponentNode(StructuralChangesComponentNode node,
			ItemHandleAwareHashSet<IVersionableHandle> seenFiles,
			ISystemDefinitionModelClient sysDefClient,
			Set<ISubsetFileDesc> droppedFiles,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// Both directions are processed; a missing incoming or outgoing report is skipped.
		ComponentSyncReportFragment incoming = node.getReport(FlowType.Incoming);
		ComponentSyncReportFragment outgoing = node.getReport(FlowType.Outgoing);		
		node.getContext().getConnection(monitor);
		if (incoming != null) {
			dropComponentSyncReportFragment(incoming, node.getContext(), node.getComponent(), seenFiles, sysDefClient, droppedFiles, monitor);
		}
		if (outgoing != null) {
			dropComponentSyncReportFragment(outgoing, node.getContext(), node.getComponent(), seenFiles, sysDefClient, droppedFiles, monitor);
		}
	}

	@SuppressWarnings("unchecked")
	private void dropComponentSyncReportFragment(
			ComponentSyncReportFragment fragment,
			SnapshotId context,
			IComponentHandle componentHandle,
			ItemHandleAwareHashSet<IVersionableHandle> seenFiles,
			ISystemDefinitionModelClient sysDefClient,
			Set<ISubsetFileDesc> droppedFiles,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// A connection that is neither a flow-node nor a baseline connection yields null, and the
		// fragment is then ignored.
		IConfiguration configuration = getConfiguration(context.getConnection(monitor),componentHandle, monitor);
		if (configuration == null) {
			return;
		}

		EraSyncReportFragment changeSets = fragment.getChangeSets();
		// Change sets from three lists (plain change sets, active change-state keys and closes) go
		// through the same path; seenFiles stops repeated files.
		for (ItemId<IChangeSet> changeSet : changeSets.getChangeSets()) {
			dropChangeSet((IChangeSetHandle) changeSet.toHandle(), configuration,seenFiles, sysDefClient, droppedFiles, monitor);
		}

		for (ItemId<IChangeSet> changeSet : changeSets.getActiveChangeStates()
				.keySet()) {
			dropChangeSet((IChangeSetHandle) changeSet.toHandle(), configuration,seenFiles, sysDefClient, droppedFiles, monitor);
		}

		for (ItemId<IChangeSet> changeSet : changeSets.getCloses()) {
			dropChangeSet((IChangeSetHandle) changeSet.toHandle(), configuration,seenFiles, sysDefClient, droppedFiles, monitor);
		}
	}

	private void dropPatchedDirectory(PatchedDirectory dir,
			ItemHandleAwareHashSet<IVersionableHandle> seenFiles,
			ISystemDefinitionModelClient sysDefClient,
			Set<ISubsetFileDesc> droppedFiles,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// Each patched file in the directory is resolved by its versionable path in the target
		// workspace.
		for(PatchFile file : dir.getFiles()){
			dropVersionablePath(file.getVersionablePath(), seenFiles, sysDefClient, droppedFiles, monitor);
		}		
	}
	
	private void dropPatch(Patch patch,
			ItemHandleAwareHashSet<IVersionableHandle> seenFiles,
			ISystemDefinitionModelClient sysDefClient,
			Set<ISubsetFileDesc> droppedFiles,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// Each patched file is resolved by its versionable path in the target workspace.
		for(PatchFile file : patch.getPatchedFiles()){
			dropVersionablePath(file.getVersionablePath(), seenFiles, sysDefClient, droppedFiles, monitor);
		}		
	}
	
	private void dropPatchModel(PatchModel model,
			ItemHandleAwareHashSet<IVersionableHandle> seenFiles,
			ISystemDefinitionModelClient sysDefClient,
			Set<ISubsetFileDesc> droppedFiles,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// Expands the model patch by patch, without a cancel check between patches.
		for(Patch patch :model.getPatches()){
			dropPatch(patch, seenFiles, sysDefClient, droppedFiles, monitor);
		}		
	}
	
	private void dropRemoteChangeSummary(IRemoteChangeSummary change,
			ItemHandleAwareHashSet<IVersionableHandle> seenFiles,
			ISystemDefinitionModelClient sysDefClient,
			Set<ISubsetFileDesc> droppedFiles,
			IProgressMonitor monitor) throws TeamRepositoryException {
		IActivitySource activitySource = change.getActivity().getActivitySource();
		// The configuration comes from the team place of the activity's source, for the component
		// named in the change summary.
		IConfiguration configuration = activitySource.getModel().getTeamPlace(activitySource).configuration(change.getChangeSummary().component());
		dropVersionable(change.getItem(), false, change.getResourceName(), configuration, seenFiles, sysDefClient, droppedFiles, monitor);
	}


	private void dropRemoteActivity(IRemoteActivity activity,
			ItemHandleAwareHashSet<IVersionableHandle> seenFiles,
			ISystemDefinitionModelClient sysDefClient,
			Set<ISubsetFileDesc> droppedFiles,
			ItemHandleAwareHashSet<IComponentHandle> droppedComponents,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// Changes are untyped and go back through dropSCMObject for their concrete kind.
		List changes = activity.getChanges(); 
		for (Object item : changes) {
			if(monitor.isCanceled()){
				return;
			}
			dropSCMObject(item, sysDefClient, droppedFiles, droppedComponents, seenFiles, monitor);
		}
	}

	
	
	/**
	 * Adds a descriptor for a local shareable when it maps to a language definition with
	 * translators. A null seenFiles turns off the versionable duplicate check. The descriptor's
	 * component comes from the shareable's share.
	 */
	private void dropShareable(IShareable shareable, ItemHandleAwareHashSet<IVersionableHandle> seenFiles, IComponentHandle component, ISystemDefinitionModelClient sysDefClient, Set<ISubsetFileDesc> droppedFiles, IProgressMonitor monitor) throws TeamRepositoryException {
		IVersionableHandle versionable = null;
		if( seenFiles!=null ) {
			versionable = shareable.getVersionable(monitor);
			if( seenFiles.contains(versionable )) {
				return;
			} else {
				seenFiles.add( versionable );
			}
		}
		SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 1);
		subMonitor.beginTask("", 1); //$NON-NLS-1$
		subMonitor.setTaskName(NLS.bind(
				Messages.BuildSubsetFilesDropTargetAdapter_ProcessingFile,
				shareable.getLocalPath().toString()));
		ILanguageDefinition ld = null;
		IMetadataProperties props = shareable
				.getMetadataProperties(subMonitor);
		// The language definition is read from the file's metadata property first, and an empty
		// value counts as absent.
		String ldUUID = (String) props.getCurrentProperties().get(
				"team.enterprise.language.definition"); //$NON-NLS-1$
		if (ldUUID != null && !ldUUID.isEmpty()) {
			ld = (ILanguageDefinition) sysDefClient
					.findSystemDefinitionComplete(ldUUID, null,
							ILanguageDefinition.ITEM_TYPE, subMonitor);
		} else {
			// Without the property, a default language definition is looked up by the local file
			// name, and only for file items, not folders.
			if (versionable == null) {
				versionable = shareable.getVersionable(monitor);
			}
			if (versionable != null
					&& versionable instanceof IFileItemHandle) {
				ld = sysDefClient.getDefaultLanguageDefinition(
						shareable.getLocalPath().getName(), subMonitor);
			}
		}
		// A definition with no translators is not buildable; for example, a default definition
		// with zero translators leaves the file out.
		if (ld != null && ld.getTranslators().size() > 0) {
			IShare share = shareable.getShare(subMonitor);
			String compUUID = share.getSharingDescriptor()
					.getComponent().getItemId().getUuidValue();
			String fileUUID = shareable.getVersionable(subMonitor).getItemId().getUuidValue();
			droppedFiles.add(BuildableSubsetUtil.createFileDesc(
					compUUID, fileUUID));
		}
		subMonitor.worked(1);

	}

	
	private void dropItemWrapper(AbstractFileSystemItemWrapper wrapper,
			ItemHandleAwareHashSet<IVersionableHandle> seenFiles, ISystemDefinitionModelClient sysDefClient, Set<ISubsetFileDesc> droppedFiles, IProgressMonitor monitor) throws TeamRepositoryException {
		// Only versionable items are handled; a null configuration drops nothing.
		IItemHandle itemHandle = wrapper.getFileItem().toHandle();
		if (itemHandle instanceof IVersionableHandle) {
			IConfiguration configuration = getConfiguration(
					wrapper.getWorkspace(), monitor);
			if (configuration != null) {
				// includeChildren is true here, so a dropped folder is expanded through
				// childEntries down to every file.
				dropVersionable((IVersionableHandle) itemHandle,true, wrapper.getName(), configuration, seenFiles, sysDefClient, droppedFiles, monitor);
			}
		}

	}

	/*
	 * Get version info and dispatch appropriately from a NS
	 */
	private IConfiguration getConfiguration(ItemNamespace namespace, IProgressMonitor monitor) throws TeamRepositoryException{
		// Finds the namespace's connection and component, then picks the configuration as below.
		IConnection connection = namespace.getConnection(monitor);
		return getConfiguration(connection, (IComponentHandle) namespace
				.fetchComponentId(monitor).toHandle(), monitor);
	}

	/*
	 * A workspace connection yields the configuration of the given component,
	 * a baseline connection its own configuration; anything else yields null.
	 */
	private IConfiguration getConfiguration(IConnection connection,
			IComponentHandle componentHandle, IProgressMonitor monitor) throws TeamRepositoryException {

		if (connection instanceof IFlowNodeConnection) {		
			return ((IWorkspaceConnection)connection).configuration(componentHandle);
		} else if (connection instanceof IBaselineConnection){
			return ((IBaselineConnection) connection).configuration();
		}
		return null;
	}

	
	/**
	 * Marks v as seen before any work, so repeated or re-entered items stop at once. Files are
	 * added only if buildable in the configuration, under that configuration's component UUID.
	 * Folders expand only with includeChildren, and other versionables are ignored. Each call uses
	 * one tick of the caller's monitor.
	 */
	private void dropVersionable(IVersionableHandle v, boolean includeChildren,
			String name, IConfiguration configuration,
			ItemHandleAwareHashSet<IVersionableHandle> seenFiles, ISystemDefinitionModelClient sysDefClient,
			Set<ISubsetFileDesc> droppedFiles, IProgressMonitor monitor) throws TeamRepositoryException {
		if( seenFiles.contains(v)) {
			return;
		}
		seenFiles.add( v );
		SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 1);
		subMonitor.beginTask("", 1); //$NON-NLS-1$
		subMonitor.setTaskName(NLS.bind(
				Messages.BuildSubsetFilesDropTargetAdapter_ProcessingFile,
				name));
		if (v instanceof IFileItemHandle) {

			if (isBuildableFile((IFileItemHandle) v, configuration,
					sysDefClient, subMonitor)) {
				String compUUID = configuration
						.component().getItemId().getUuidValue();
				String fileUUID = v.getItemId().getUuidValue();
				droppedFiles.add(BuildableSubsetUtil
						.createFileDesc(compUUID, fileUUID));
			}
		} else if (includeChildren && v instanceof IFolderHandle) {
			// Child names become progress labels, and each child nests a further sub-monitor under
			// this one.
			Map<String, IVersionableHandle> kids = configuration.childEntries((IFolderHandle) v, subMonitor);
			for(Map.Entry<String, IVersionableHandle> kid : kids.entrySet()){
				dropVersionable(kid.getValue(), includeChildren, kid.getKey(),  configuration, seenFiles, sysDefClient, droppedFiles,subMonitor);
			}
		}
		subMonitor.worked(1);

	}


	
	private void dropSelectResult(SelectResult result,
			ISystemDefinitionModelClient sysDefClient,
			Set<ISubsetFileDesc> droppedFiles,
			Map<String, IWorkspaceConnection> workspaceConnections,
			IProgressMonitor monitor)
			throws TeamRepositoryException {
		String fileUUID = null;
		String componentUUID = null;
		String streamUUID = null;
		// Picks fileItemId, componentId and streamId from the bindings and stops once all three
		// are set; a repeated name seen earlier overwrites the previous value.
		for (Binding binding : result.getBindings()) {
			if ("fileItemId".equals(binding.getName())) { //$NON-NLS-1$
				fileUUID = binding.getValue();
			} else if ("componentId".equals(binding.getName())) { //$NON-NLS-1$
				componentUUID = binding.getValue();
			} else if ("streamId".equals(binding.getName())) { //$NON-NLS-1$
				streamUUID = binding.getValue();
			}
			if (fileUUID != null && componentUUID != null && streamUUID != null) {
				break;
			}
		}
		// Without a stream id, the result adds nothing.
		if (streamUUID != null) {
			IWorkspaceConnection connection = workspaceConnections
					.get(streamUUID);
			// Opens each stream at most once per drop, however many query results refer to it.
			if (connection == null) {
				IWorkspaceHandle streamHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE
						.createItemHandle(UUID.valueOf(streamUUID), null);
				connection = SCMPlatform.getWorkspaceManager(repository)
						.getWorkspaceConnection(streamHandle, monitor);
				workspaceConnections.put(streamUUID, connection);
			}

			// A missing file or component id makes isBuildableFile return false.
			if (isBuildableFile(fileUUID, componentUUID, connection,
					sysDefClient,  monitor)) {
				droppedFiles.add(BuildableSubsetUtil.createFileDesc(
						componentUUID, fileUUID));
			}
		}
	}	

	private void dropBuildFile(IBuildFile file,
			IWorkspaceConnection workspaceConnection,
			ISystemDefinitionModelClient sysDefClient,
			Set<ISubsetFileDesc> droppedFiles,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// A null connection means there is no target workspace, so the build file is ignored.
		if (workspaceConnection != null) {
			if (isBuildableFile(file.getFileUUID(), file.getComponentUUID(),
					workspaceConnection, sysDefClient,  monitor)) {
				droppedFiles.add(BuildableSubsetUtil.createFileDesc(file
						.getComponentUUID(), file.getFileUUID()));
			}
		}
	}

	/**
	 * Returns the workspace named by the build definition's teamz.scm.workspaceUUID property. A
	 * missing build definition or property returns null and is not cached, so the lookup is
	 * retried on the next call.
	 */
	private IWorkspaceConnection getTargetSubsetWorkspaceConnection(IProgressMonitor monitor)
			throws TeamRepositoryException {
		if (subsetWorkspaceConnection == null) {
			IBuildDefinitionHandle buildDefinitionHandle = context
					.getBuildDefinitionHandle();
			if (buildDefinitionHandle == null) {
				return null;
			}
			// Only the properties of the build definition are fetched, since nothing else is read
			// here.
			IBuildDefinition buildDefinition = (IBuildDefinition) repository
					.itemManager().fetchPartialItem(buildDefinitionHandle,
							0,
							Arrays.asList(IBuildDefinition.PROPERTY_PROPERTIES),
							monitor);
			// The property id is resolved through DependencyBuildPropertyFactory for this build
			// definition rather than being used directly.
			String workspaceUUIDProperty = DependencyBuildPropertyFactory
					.getInstance().resolvePropertyId(
							"teamz.scm.workspaceUUID", //$NON-NLS-1$
							buildDefinition);
			String workspaceUUID = buildDefinition.getPropertyValue(
					workspaceUUIDProperty, null);
			if (workspaceUUID == null) {
				return null;
			}
			IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE
					.createItemHandle(UUID.valueOf(workspaceUUID), null);
			subsetWorkspaceConnection = BuildUtils.getWorkspaceConnection(
					repository, workspaceHandle, null);
		}
		return subsetWorkspaceConnection;
	}

	private boolean isBuildableFile(String fileUUID, String componentUUID,
			IWorkspaceConnection connection,
			ISystemDefinitionModelClient sysDefClient, IProgressMonitor monitor)
			throws TeamRepositoryException {
		if (fileUUID == null || componentUUID == null) {
			return false;
		}
		// Handles are built from the UUID strings with no state, so the configuration decides
		// which version is fetched.
		IFileItemHandle fileItemHandle = (IFileItemHandle) IFileItem.ITEM_TYPE
				.createItemHandle(UUID.valueOf(fileUUID), null);
		IComponentHandle component = (IComponentHandle) IComponent.ITEM_TYPE
				.createItemHandle(UUID.valueOf(componentUUID), null);
		IConfiguration configuration = connection.configuration(component);
		return isBuildableFile(fileItemHandle, configuration, sysDefClient, monitor);
	}

	private boolean isBuildableFile(IFileItemHandle fileItemHandle, IConfiguration configuration,
			ISystemDefinitionModelClient sysDefClient, IProgressMonitor monitor)
			throws TeamRepositoryException {
		if (fileItemHandle == null || configuration ==null) {
			return false;
		}
		// The full item is fetched from the given configuration, then BuildUtils decides whether
		// it is buildable.
		IFileItem fileItem = (IFileItem) configuration.fetchCompleteItem(
				fileItemHandle, monitor);
		return BuildUtils.isBuildableFile(fileItem, sysDefClient);

	}


	public static void installDropSupport(StructuredViewer viewer,
			ITeamRepository repository, IBuildSubsetDropTargetContext context) {
		// Registers all four operations and both transfers, with LocalSelectionTransfer listed
		// first, so the operation chosen in dragEnter is always one the viewer accepts.
		viewer.addDropSupport(DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK | DND.DROP_DEFAULT,
						new Transfer[] { LocalSelectionTransfer.getTransfer(),ResourceTransfer.getInstance() },
						new BuildSubsetFilesDropTargetAdapter(viewer, repository, context));
	}
}
