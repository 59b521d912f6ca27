/*
 * Supplies a three-way compare editor input for one conflicted item, with the local copy on the
 * left, the proposed incoming state on the right and the common ancestor, plus a trim bar of
 * buttons for settling the conflict. computeLeft, computeRight and computeAncestor build the three
 * sides, and the side carrying a shareable feeds createFilePropertyState. Each trim button
 * enqueues a repository operation that resolves the conflict with the local state, with the
 * proposed state, as merged or by automatic merge, and that operation may then close the editor.
 * When the left side is a workspace file, the input listens for resource changes between
 * contentsCreated and handleDispose and refreshes itself. While an automatic merge runs, the
 * runningAutoResolve flag suppresses those refreshes.
 */
package com.ibm.team.filesystem.rcp.ui.internal.compare;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IApplyAcceptedOperation;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.ILocalConflict;
import com.ibm.team.filesystem.client.IMarkAsMergedOperation;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IResolveLocalConflictsAsMergedOperation;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.ClientFileStateFactory;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.client.operations.AutoResolveConflictsDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IAutoResolveConflictsOperation;
import com.ibm.team.filesystem.client.operations.IFailedAutoResolveRequest;
import com.ibm.team.filesystem.client.operations.UndoDilemmaHandler;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.common.ISymbolicLinkHandle;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentConflictUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IAbstractConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.compare.ComparePropertiesState;
import com.ibm.team.filesystem.rcp.ui.internal.ImagePool;
import com.ibm.team.filesystem.rcp.ui.internal.Messages;
import com.ibm.team.filesystem.rcp.ui.internal.RcpUiPlugin;
import com.ibm.team.filesystem.rcp.ui.internal.util.StandardAutoResolveDilemmaHandler;
import com.ibm.team.filesystem.rcp.ui.internal.util.WarnApplyAcceptedUser;
import com.ibm.team.filesystem.rcp.ui.internal.util.WarnResolveAsMergedUser;
import com.ibm.team.jface.OverlayIcon;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.ITypedElement;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Compare editor input for resolving conflicts. 
 */
public class ConflictCompareEditorInput extends AbstractCompareEditorInput implements IResourceChangeListener{
    
	/**
	 * The conflict being shown. Its item drives equals and hashCode, and its runtime type (local
	 * conflict or repository conflict) decides which resolve operation each button runs.
	 */
	private IAbstractConflictItem conflict;
    
    // If the left hand side is a local file, a listener is added to listen
    // for changes that may affect it
    private IFile localFile;
    
    /**
     * Image built by createConflictsImage for the trim. It is an SWT resource owned by this input
     * and released in handleDispose.
     */
    private Image conflictsImage;
	/**
	 * Set on the operation thread in autoResolve and read by fireInputChange, which runs on the
	 * display thread; the finally block in autoResolve always resets it.
	 */
	private boolean runningAutoResolve;
    
	/**
	 * The page is kept through setPage because autoResolve later builds its UI context from it.
	 */
	public ConflictCompareEditorInput(CompareConfiguration compareConfiguration, IAbstractConflictItem conflict, IWorkbenchPage page, boolean external) {
		super(compareConfiguration, external);
		
		this.conflict = conflict;
		setPage(page);
	}
	
	public IAbstractConflictItem getConflictedItem() {
		return conflict;
	}

	/**
	 * Also serves, through getFileName, as the base label that each compare side decorates.
	 */
	public String getTitle() {
		return conflict.getName(false);
	}

    protected String getFileName() {
        return getTitle();
    }
    
    /**
     * The listener is only added if createLeftElement has already recorded a local file. If
     * localFile is still null here, nothing is registered and handleDispose likewise removes
     * nothing.
     */
    public void contentsCreated() {
        if (localFile != null) {
            // listen to changes made to the local file resource
            ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
        }
        super.contentsCreated();
    }

    /**
     * Refreshes the compare when the tracked local file changes on disk, so the left side never
     * shows stale content.
     */
    public void resourceChanged(IResourceChangeEvent event) {
        if (localFile != null) {
            IResourceDelta delta = event.getDelta();
            
            if (delta != null) {
                // Narrows the workspace-wide delta to the local file's path. The result is null
                // when this event did not touch the file, and then nothing is done.
                delta = delta.findMember(localFile.getFullPath());
            }

            // && binds tighter than ||, so ADDED or REMOVED alone are enough, while CHANGED counts
            // only with the CONTENT or REPLACED flag. For example, a marker-only change arrives as
            // CHANGED with neither flag and is ignored, but saving new bytes to the file sets
            // CONTENT and triggers a refresh.
            if (delta != null) {
                // Filter on the events we care about
                if ((delta.getKind() & IResourceDelta.ADDED) > 0 || 
                    (delta.getKind() & IResourceDelta.REMOVED) > 0 || 
                    (delta.getKind() & IResourceDelta.CHANGED) > 0 && 
                            ((delta.getFlags() & IResourceDelta.CONTENT) > 0 ||
                             (delta.getFlags() & IResourceDelta.REPLACED) > 0)) {
                    // After the editor has closed, the shell may be missing or disposed, and in
                    // that case no refresh is posted.
                    Shell shell = getShell();
                    if (shell != null && !shell.isDisposed()) {
                        // The refresh is posted to the display thread without blocking the thread
                        // that delivered the resource event.
                        shell.getDisplay().asyncExec( new Runnable() {
                            public void run() {
                                ConflictCompareEditorInput.this.fireInputChange();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Keeps the file so that the resource listener, handleDispose and getAdapter(IFile.class) can
     * use it later.
     */
    protected ITypedElement createLeftElement(IFile local) throws FileSystemException {
        localFile = local;
        return super.createLeftElement(localFile);
    }
    
    protected TypedElementAndData computeLeft(IProgressMonitor monitor) throws CoreException, IOException, TeamRepositoryException {
        // Three equal work units: finding the shareable, building the left element and the
        // isEvilTwin check.
        SubMonitor subMonitor = SubMonitor.convert(monitor, 3);
        IShareable shareable = ComponentSyncUtil.findShareable(conflict, true, subMonitor.newChild(1));
        ITypedElement element = createLeftElement(shareable, subMonitor.newChild(1));
        String label = getFileName();
        // When isEvilTwin holds, the plain file name is wrapped in a message so the left label
        // differs from the normal case.
        boolean isEvilTwin = isEvilTwin(shareable, subMonitor.newChild(1));  // if evil twin, append to label so we can alert the user
		if (isEvilTwin) {
			label = NLS.bind(Messages.SimpleConflictCompareEditorInput_10, label);
		}
        // The shareable travels with the left side so createFilePropertyState can read local
        // properties from it.
        return new TypedElementAndData(element, label, shareable);
    }

    protected TypedElementAndData computeRight(IProgressMonitor monitor) throws CoreException, TeamRepositoryException, IOException {
    	return compute(true, monitor);
    }
    
    protected TypedElementAndData computeAncestor(IProgressMonitor monitor) throws CoreException, TeamRepositoryException, IOException {
    	return compute(false, monitor);
    }
    
    /**
     * Shared by the right side (right = true, proposed contributor state) and the ancestor side
     * (right = false, common ancestor state). A null handle means the item has no state on that
     * side, so the element and file state both stay null. The label then becomes message 15 on the
     * right, or null for the ancestor. Otherwise the right label binds message 14 to the name and
     * the ancestor label binds message 16.
     */
    private TypedElementAndData compute(boolean right, IProgressMonitor monitor) throws CoreException, TeamRepositoryException, IOException {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
    	// Both versionable fetches go through the repository of the local side's component sync
    	// context.
    	ITeamRepository repo = conflict.getComponentSyncContext().localTeamRepository();
    	
        String label = getFileName();
        ITypedElement anElement = null;

        IVersionableHandle aHandle = right ? conflict.getProposedContributorState() : conflict.getCommonAncestorState();
        FileState aFileState = null;
        if (aHandle != null) {
            // Uses one of the two work units to fetch the full versionable, which is then turned
            // into a client FileState.
            IVersionable v = SCMPlatform.getWorkspaceManager(repo).versionableManager().fetchCompleteState(aHandle, subMonitor.newChild(1));
            aFileState = ClientFileStateFactory.create(repo, v.getItemType(), v);
            // Only file items get a content-bearing element, which uses the second work unit.
            // Folders and any other item type get a FolderTypedElement carrying just the name.
            if (aFileState.getStateId().getItemType().equals(IFileItem.ITEM_TYPE)) {
                anElement = InputStreamProviderTypedElement.createTypedElement(aFileState, subMonitor.newChild(1));
            } else {
                anElement = new FolderTypedElement(FileChangeEditorInput.getName(aFileState));
            }
        }
        if (right) {
        	if (anElement != null) {
        		label = NLS.bind(Messages.SimpleConflictCompareEditorInput_14, label);
        	} else {
        		label = Messages.SimpleConflictCompareEditorInput_15;
        	}
        } else {
        	if (anElement != null) {
        		label = NLS.bind(Messages.SimpleConflictCompareEditorInput_16, label);
        	} else {
        		label = null;
        	}
        }
        return new TypedElementAndData(anElement, label, aFileState);
    }

    /**
     * Without a local shareable, the overload that takes no monitor builds the properties from the
     * right and ancestor file states only. Either of those states may be null when the item is
     * absent on that side.
     */
    protected ComparePropertiesState createFilePropertyState(final TypedElementAndData left, final TypedElementAndData right, final TypedElementAndData ancestor, IProgressMonitor monitor) throws FileSystemException {
        IShareable shareable = left.getShareable();
        if (shareable == null) {
            return ComparePropertiesState.createFor(null, right.getFileState(), ancestor.getFileState());
        } else {
            return ComparePropertiesState.createFor(shareable, right.getFileState(), ancestor.getFileState(), monitor);
        }
    }

    /**
     * Picks the trim. A symbolic link whose conflict is a create or delete gets the resolve trim
     * with mine and proposed buttons. Any other item in a non-external editor gets the merge trim,
     * labelled by item type: file, folder or other. An external editor showing a non-symlink item
     * gets no trim. The trim is created before super.createContents2, so it comes first among
     * top's children.
     */
    protected void createContents2(Composite top) {
		if (conflict.getItem() instanceof ISymbolicLinkHandle && isCreateOrDelete()) {
			Composite trim = createResolveTrim(top);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(trim);
		} else if (!isExternal()) {
			// create the merge trim
			String itemTypeName;
			if (conflict.getItem().getItemType().equals(IFileItem.ITEM_TYPE)) {
				itemTypeName = Messages.SimpleConflictCompareEditorInput_0;
			} else if (conflict.getItem().getItemType().equals(IFolder.ITEM_TYPE)) {
				itemTypeName = Messages.ConflictCompareEditorInput_0;
			} else {
				itemTypeName = Messages.ConflictCompareEditorInput_1;
			}
			Composite trim = createMergeTrim(top, itemTypeName);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(trim);
		}
    	
    	super.createContents2(top);
	}
    
	/**
	 * Builds a bordered bar containing the conflict icon, a wrapping label and buttons that
	 * resolve with the local or the proposed state. The label grabs the spare horizontal space, so
	 * the buttons stay at their natural width.
	 */
	protected Composite createResolveTrim(Composite parent) {
		Composite trim = new Composite(parent, SWT.BORDER);
		createConflictsImage(trim);
		
		// label
		Label label = new Label(trim, SWT.WRAP);
		label.setText(Messages.ConflictCompareEditorInput_SYMBOLIC_LINK_CONFLICT);
		GridDataFactory.defaultsFor(label).grab(true, false).applyTo(label);
		
		// resolve mine
		Button resolveMineButton = new Button(trim, SWT.PUSH);
		resolveMineButton.setText(Messages.ConflictCompareEditorInput_RESOLVE_WITH_MINE);
		resolveMineButton.setToolTipText(Messages.ConflictCompareEditorInput_RESOLVE_WITH_MINE_TOOLTIP);
		resolveMineButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				resolveWithMine();
			}
		});
		
		// resolve proposed
		Button resolveProposeButton = new Button(trim, SWT.PUSH);
		resolveProposeButton.setText(Messages.ConflictCompareEditorInput_RESOLVE_WITH_PROPOSED);
		resolveProposeButton.setToolTipText(Messages.ConflictCompareEditorInput_RESOLVE_WITH_PROPOSED_TOOLTIP);
		resolveProposeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				resolveWithProposed();
			}
		});
		
		Point spacing = LayoutConstants.getMargins();
		// Four columns match the four children (image, label and two buttons), which keeps
		// everything on one row. The margins are half the standard dialog margins.
		GridLayoutFactory.fillDefaults().margins(spacing.x/2, spacing.y/2).numColumns(4).generateLayout(trim);
		return trim;
	}
	
    /**
     * Same layout as createResolveTrim, with the caller's type label and auto-resolve and
     * resolve-as-merged buttons in place of the mine and proposed buttons.
     */
    protected Composite createMergeTrim(Composite parent, String objectTypeName) {
		Composite trim = new Composite(parent, SWT.BORDER);
		createConflictsImage(trim);
		
		// label
		Label label = new Label(trim, SWT.WRAP);
		label.setText(objectTypeName);
		GridDataFactory.defaultsFor(label).grab(true, false).applyTo(label);
		
		// auto resolve button
		Button autoMergeButton= new Button(trim, SWT.PUSH);
		autoMergeButton.setText(Messages.SimpleConflictCompareEditorInput_1);
		autoMergeButton.setToolTipText(Messages.SimpleConflictCompareEditorInput_2);
		autoMergeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				autoResolve();
			}
		});
		
		// resolve button
        Button resolveButton = new Button(trim, SWT.PUSH);
		resolveButton.setText(Messages.SimpleConflictCompareEditorInput_8);
		resolveButton.setToolTipText(Messages.SimpleConflictCompareEditorInput_9);
		resolveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
        		resolveAsMerged();
        	}
		});
		
		
        Point spacing = LayoutConstants.getMargins();
		GridLayoutFactory.fillDefaults().margins(spacing.x/2, spacing.y/2).numColumns(4).generateLayout(trim);

		return trim;
	}

    /**
     * Combines the workspace icon with the unresolved overlay at bottom right. createImage(true)
     * yields a new Image that must be disposed, so it is stored in conflictsImage for
     * handleDispose.
     */
    private Label createConflictsImage(Composite parent) {
		Label imageLabel = new Label(parent, SWT.NONE);
		conflictsImage = new OverlayIcon(ImagePool.WORKSPACE, new ImageDescriptor[] { null, ImagePool.UNRESOLVED_OVRL }, SWT.BOTTOM | SWT.RIGHT).createImage(true);
		imageLabel.setImage(conflictsImage);
		GridDataFactory.defaultsFor(imageLabel).align(SWT.BEGINNING, SWT.BEGINNING).applyTo(imageLabel);
		
		return imageLabel;
	}

	/**
	 * Keeps the local state. The shell and part are read here on the UI thread because the
	 * enqueued operation runs through the part's user operation runner. A local conflict is
	 * cleared with the resolve-local-conflicts-as-merged operation, while a repository conflict
	 * has its logical changes marked as merged.
	 */
	private void resolveWithMine() {
		final Shell shell = getShell();
		final IWorkbenchPart part = getContainer().getWorkbenchPart();
		IOperationRunner runner = UIContext.createPartContext(part).getUserOperationRunner();
		runner.enqueue(Messages.ConflictCompareEditorInput_RESOLVE_WITH_MINE, new RepositoryOperation() {

			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
				// 100 units, of which the resolve operation receives 90.
				SubMonitor subMonitor = SubMonitor.convert(monitor, Messages.ConflictCompareEditorInput_RESOLVE_WITH_MINE, 100);
				
				if (conflict instanceof ILocalConflictItem) {
					IResolveLocalConflictsAsMergedOperation removeOp = IOperationFactory.instance.getResolveLocalConflictsAsMergedOperation();
					ILocalConflict descriptor = ((ILocalConflictItem)conflict).getLocalConflict();
					removeOp.addConflictToResolve(descriptor);
					removeOp.run(subMonitor.newChild(90));
				} else if (conflict instanceof IConflictItem) {
					IComponentSyncContext scc = conflict.getComponentSyncContext();
					IWorkspaceConnection wc = scc.getOutgoingTeamPlace();
					ILogicalConflictReport conflictReport = scc.getLogicalConflictReport();
					WarnResolveAsMergedUser problemHandler = new WarnResolveAsMergedUser(shell, Messages.ConflictCompareEditorInput_RESOLVE_WITH_MINE);
					Collection<ILogicalChange> changes = ComponentConflictUtil.getChanges(Collections.singleton((IConflictItem)conflict));
					// When the conflict yields no logical changes, the operation ends without
					// resolving anything and the editor stays open.
					if (changes.isEmpty()) {
						return;
					}
					try {
						IMarkAsMergedOperation mergedOp = IOperationFactory.instance.getMarkAsMergedOperation(problemHandler);
						mergedOp.setContext(wc, conflictReport);
						mergedOp.addChangesToResolve(changes);
						mergedOp.run(subMonitor.newChild(90));
						closeEditor(true);
					} catch (FileSystemException e) {
						// File system failures are reported to the runner as
						// OperationFailedException carrying a status.
						throw new OperationFailedException(StatusUtil.newStatus(this, e));
					}
				}
			}
		});
	}
	
	/**
	 * Takes the proposed state. For a local conflict this undoes the local change of the item's
	 * shareable. For a repository conflict it runs the apply-accepted operation on the conflict's
	 * logical changes and then closes the editor.
	 */
	private void resolveWithProposed() {
		final Shell shell = getShell();
		final IWorkbenchPart part = getContainer().getWorkbenchPart();
		IOperationRunner runner = UIContext.createPartContext(part).getUserOperationRunner();
		
		runner.enqueue(Messages.ConflictCompareEditorInput_RESOLVE_WITH_PROPOSED, new RepositoryOperation() {
			
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
				if (conflict instanceof ILocalConflictItem) {
					// Looks up the shareables for this item within the conflict's component, using
					// the raw monitor.
					Collection<IShareable> shareables = FileSystemCore.getSharingManager().findShareables(conflict.getComponentSyncContext().getComponent(), conflict.getItem(), monitor);
					if (!shareables.isEmpty()) {
						// Only the first shareable found is used, even if several exist.
						ILocalChange[] localChange = new ILocalChange[] {shareables.iterator().next().getChange(monitor) };
						
						// A missing change or one of type 0 is skipped. Any other change is undone
						// through the default undo dilemma handler.
						if (localChange[0] != null && localChange[0].getType() != 0){
							FileSystemCore.getSharingManager().getLocalChangeManager().undoChanges(localChange, IRepositoryResolver.EXISTING_SHARED, UndoDilemmaHandler.getDefault(), monitor);
						}
					}
				} else if (conflict instanceof IConflictItem) {
					
					IComponentSyncContext scc = conflict.getComponentSyncContext();
					IWorkspaceConnection wc = scc.getOutgoingTeamPlace();
					ILogicalConflictReport conflictReport = scc.getLogicalConflictReport();
					Set<IConflictItem> conflictItems = Collections.singleton((IConflictItem)conflict);
					Collection<ILogicalChange> changes = ComponentConflictUtil.getChanges(conflictItems);
					// No logical changes means there is nothing to accept, and the editor stays
					// open.
					if (changes.isEmpty()) {
						return;
					}
					
					try {
						IApplyAcceptedOperation op = IOperationFactory.instance.getApplyAcceptedOperation(new WarnApplyAcceptedUser(shell, Messages.ConflictCompareEditorInput_RESOLVE_WITH_PROPOSED));
						op.setContext(wc, conflictReport);
						op.addChangesToResolve(changes);
						op.run(monitor);
						closeEditor(true);
					} catch (FileSystemException e) {
						throw new OperationFailedException(StatusUtil.newStatus(this, e));
					}
				}
			}
		});
	}
	
	/**
	 * Runs in the workbench progress service with fork = false and cancel allowed, so the runnable
	 * executes on the UI thread. It saves unsaved edits, waits for the write-back jobs, then
	 * enqueues the actual mark-as-merged operation. The progress monitor is not passed on to that
	 * operation.
	 */
	private void resolveAsMerged() {
		final Shell shell = getShell();

		try {
			PlatformUI.getWorkbench().getProgressService().run(false, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						SubMonitor subMonitor = SubMonitor.convert(monitor, Messages.SimpleConflictCompareEditorInput_17, 100);

						// Half of the 100 units go to saving.
						if (isDirty()) {
							saveChanges(subMonitor.newChild(50));
							/*
							 * This ends up in a writer job, so wait a bit for that to complete,
							 * otherwise, there may be files that still need to be written back and
							 * so if file1 is shared and changed and we launch another job for
							 * file2, file1 may not be written back
							 */
							waitForSave();
						} else {
							// With nothing to save, the save half is reported as done right away.
							subMonitor.setWorkRemaining(50);
						}

						// Because this runnable already runs on the UI thread (fork = false),
						// syncExec executes it directly. It enqueues the operation and returns
						// without waiting for the operation to run.
						shell.getDisplay().syncExec(new Runnable() {
							public void run() {
								// don't use the progress monitor
								final IWorkbenchPart part = getContainer().getWorkbenchPart();
								IOperationRunner runner = UIContext.createPartContext(part).getUserOperationRunner();

								runner.enqueue(Messages.SimpleConflictCompareEditorInput_18, new RepositoryOperation() {
									public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
										try {
											SubMonitor subMonitor = SubMonitor.convert(monitor, Messages.SimpleConflictCompareEditorInput_19, 100);

											IComponentSyncContext scc = conflict.getComponentSyncContext();
											IWorkspaceConnection wc = scc.getOutgoingTeamPlace();
											ILogicalConflictReport conflictReport = scc.getLogicalConflictReport();
											// The one-element array lets the anonymous handler set
											// a flag that the code after mergedOp.run reads.
											final boolean[] okToClose = new boolean[1];
											// Overrides two prompts of the mark-as-merged flow.
											// unmergedChanges returns OK for an empty collection.
											// Otherwise it asks in a warning dialog whose second
											// button, cancel, is the default. confirmMarkAsMerged
											// either reuses that prompt or defers to updateResult.
											// Only an OK from confirmMarkAsMerged allows the
											// editor to close.
											WarnResolveAsMergedUser problemHandler = new WarnResolveAsMergedUser(shell, Messages.SimpleConflictCompareEditorInput_20) {
												private boolean prompted = false;

												public int unmergedChanges(Collection<ILogicalChange> unmerged) {
													if (unmerged.isEmpty()) {
														return IDialogConstants.OK_ID;
													}

													// Starts at CANCEL, so if the workbench is not
													// running or the user does not choose the first
													// button, the unmerged changes are refused.
													final int[] result = new int[] { IDialogConstants.CANCEL_ID };

													if (PlatformUI.isWorkbenchRunning()) {
														Display display = PlatformUI.getWorkbench().getDisplay();

														display.syncExec(new Runnable() {
															public void run() {
																MessageDialog dialog = new MessageDialog(
																		shell,
																		Messages.SimpleConflictCompareEditorInput_21,
																		null, // accept the default window icon
																		Messages.SimpleConflictCompareEditorInput_22,
																		MessageDialog.WARNING, new String[] {
																				Messages.SimpleConflictCompareEditorInput_23,
																				IDialogConstants.CANCEL_LABEL }, 1); // cancel is the default
																int returnCode = dialog.open();

																// Index 0 is the first button, the confirming
																// choice, and maps to OK.
																if (returnCode == 0) {
																	result[0] = IDialogConstants.OK_ID;
																}
															}
														});
													}

													// Records that a prompt was shown, whatever the
													// answer was, so confirmMarkAsMerged does not ask a
													// second time.
													prompted = true;

													return result[0];
												}

												public int confirmMarkAsMerged(Collection<ILogicalChange> unmerged) {
													int[] result = new int[] { IDialogConstants.CANCEL_ID };

													// A user who already saw the unmerged-changes dialog
													// gets no second confirmation. Otherwise the
													// confirmation depends on the preference handled in
													// updateResult.
													if (prompted) {
														result[0] = IDialogConstants.OK_ID;
													} else if (PlatformUI.isWorkbenchRunning()) {
														result[0] = updateResult();
													}

													if (result[0] == IDialogConstants.OK_ID) {
														okToClose[0] = true;
													}

													return result[0];
												}
											};

											// A local conflict is resolved directly and always
											// allows closing. A repository conflict closes only if
											// the handler reported OK. Any other conflict type
											// does nothing and leaves the editor open.
											if (conflict instanceof ILocalConflictItem) {
												IResolveLocalConflictsAsMergedOperation removeOp = IOperationFactory.instance.getResolveLocalConflictsAsMergedOperation();
												ILocalConflict descriptor = ((ILocalConflictItem) conflict).getLocalConflict();
												removeOp.addConflictToResolve(descriptor);
												removeOp.run(subMonitor.newChild(90));
												okToClose[0] = true;
											} else if (conflict instanceof IConflictItem) {
												Collection<ILogicalChange> changes = ComponentConflictUtil.getChanges(Collections.singletonList((IConflictItem) conflict));
												IMarkAsMergedOperation mergedOp = IOperationFactory.instance.getMarkAsMergedOperation(problemHandler);
												mergedOp.setContext(wc, conflictReport);
												mergedOp.addChangesToResolve(changes);
												mergedOp.run(subMonitor.newChild(90));
											} else {
												okToClose[0] = false;
											}

											if (okToClose[0]) {
												closeEditor(true);
											}
										} catch (FileSystemException e) {
											throw new OperationFailedException(StatusUtil.newStatus(this, e));
										}
									}
								});
							}
						});

					} catch (CoreException e) {
						throw new InvocationTargetException(e);
					}
				}
			});
		} catch (InvocationTargetException e) {
			// A save failure reaches this point wrapped in InvocationTargetException and is
			// unwrapped, logged and shown. Cancellation (InterruptedException) is ignored
			// silently.
			IStatus status = StatusUtil.newStatus(this, e.getTargetException());
			StatusUtil.log(status);
			ErrorDialog.openError(shell, Messages.SimpleConflictCompareEditorInput_26, Messages.SimpleConflictCompareEditorInput_27, status);
		} catch (InterruptedException e) {
			// Do nothing
		}
	}

    /**
     * Returns OK without asking when the boolean preference pref_confirm_resolve_as_merged is
     * false. Otherwise it opens an OK/Cancel dialog with a toggle. For example, if the user
     * presses OK with the toggle checked, the preference is set to false, so later calls return OK
     * with no dialog. Pressing Cancel returns CANCEL and leaves the preference unchanged.
     */
    private int updateResult() {
        final int[] result = new int[] { IDialogConstants.CANCEL_ID };
        Display display = PlatformUI.getWorkbench().getDisplay();
        
        // syncExec makes the caller wait for the dialog's answer, whichever thread it is called
        // from.
        display.syncExec(new Runnable() {
            public void run() {
                    IPreferenceStore store = RcpUiPlugin.getDefault().getPreferenceStore();
                    boolean prompt = store.getBoolean("pref_confirm_resolve_as_merged");
                    if (!prompt) {
                        result[0] = IDialogConstants.OK_ID;
                    } else {
                        // The dialog is given no preference store or key, so the toggle is only
                        // persisted by the explicit setValue below, and only when OK was pressed.
                        MessageDialogWithToggle dialog = MessageDialogWithToggle.openOkCancelConfirm(getShell(), 
                        		Messages.SimpleConflictCompareEditorInput_24,
                                Messages.SimpleConflictCompareEditorInput_25,
                                Messages.ConflictCompareEditorInput_2,
                                false,
                                null,
                                null);
                        int code = dialog.getReturnCode();
                        boolean toggle = dialog.getToggleState();
                        if (code == IDialogConstants.OK_ID) {
                            result[0] = IDialogConstants.OK_ID;
                            if (toggle) {
                                store.setValue("pref_confirm_resolve_as_merged", false);
                            }
                        }
                    }
            }
        });
        
        return result[0];
    }
    
	/**
	 * Perform an auto merge for the conflict.
	 */
	private void autoResolve() {
		// The shell is captured on the UI thread because the operation below uses it from another
		// thread for its dialogs.
		final Shell shell = getShell();
		
		// ensure saved
		if (isDirty()) {
			// Saving is part of the auto-merge, so the user must agree to it. Declining abandons
			// the auto-merge before anything is enqueued.
			boolean result = MessageDialog.openConfirm(shell, Messages.SimpleConflictCompareEditorInput_3, Messages.SimpleConflictCompareEditorInput_4);
			if (!result)
				return;
		}
		
		// Run the attempt to do the auto resolution
		final UIContext currentContext = UIContext.createPageContext(shell, getPage());
		currentContext.getUserOperationRunner().enqueue(Messages.SimpleConflictCompareEditorInput_5, new RepositoryOperation() {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException,
					OperationFailedException {
				
				SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		        // Re-checks for unsaved edits inside the operation and spends 5 units saving them.
		        // If the save fails, the failure is logged, an error dialog is posted to the
		        // display thread and no merge is attempted.
		        if (isDirty()) {
		        	try {
		        		saveChanges(subMonitor.newChild(5));
		        		/*
		        		 * This ends up in a writer job, so wait a bit for that to complete, otherwise, 
		        		 * there may be files that still need to be written back and so if file1 is shared and changed 
		        		 * and we launch another job for file2, file1 may not be written back
		        		 */
		        		waitForSave();
		        	} catch (CoreException e) {
		        		final IStatus status = StatusUtil.newStatus(this, e);
		        		StatusUtil.log(status);
		        		currentContext.getDisplay().asyncExec(new Runnable() {
							public void run() {
			        			ErrorDialog.openError(shell, null, null, status);
							}
			        	});
		        		return;
		        	}
		        }
		        
				try {
		        	// Retries each failed request, whether its content type is unknown or it has
		        	// no handler, with the platform text content-type merger, and returns 0.
		        	AutoResolveConflictsDilemmaHandler dilemmaHandler = new StandardAutoResolveDilemmaHandler(currentContext, false)
		        	{
		        		public int missingStorageMerger(Collection<IFailedAutoResolveRequest> unknownTypes, Collection<IFailedAutoResolveRequest> itemsWithNoHandlers, IProgressMonitor myMonitor)
		        		{
		        			for (IFailedAutoResolveRequest request : unknownTypes)
		        			{
		        				request.setRetryMerge(true);
		        				request.defaultContentTypeMerger("org.eclipse.core.runtime.text");
		        			}
		        			 
		        			for (IFailedAutoResolveRequest request : itemsWithNoHandlers)
		        			{
		        				request.setRetryMerge(true);
		        				request.defaultContentTypeMerger("org.eclipse.core.runtime.text");
		        			}
		        			return 0;
		        		}
		        	};
		        	// Builds the auto-resolve operation with the EXISTING_SHARED resolver, the
		        	// same resolver that resolveWithProposed passes when undoing local changes.
		        	final IAutoResolveConflictsOperation autoResolveOperation = IOperationFactory.instance.getAutoResolveConflictsOperation(dilemmaHandler, IRepositoryResolver.EXISTING_SHARED);
		        	IAbstractConflictItem conflict = getConflictedItem();
					IComponentSyncContext scc = conflict.getComponentSyncContext();
					// Unlike the other resolve actions, which use the outgoing team place, this
					// one targets the local workspace of the workspace sync context.
					IWorkspaceConnection wc = scc.getWorkspaceSyncContext().getLocal();
					ILogicalConflictReport conflictReport = scc.getLogicalConflictReport();
					
		        	if (conflict instanceof IConflictItem) {
						autoResolveOperation.autoResolveConflict(wc, conflictReport,((IConflictItem)conflict).getLogicalChange());
						// Set just before the merge runs so the file writes it causes do not
						// trigger input refreshes partway through.
						runningAutoResolve = true;
			        	    autoResolveOperation.run(subMonitor.newChild(100));
			        	
			        	// The count is taken on this thread and checked on the display thread. A
			        	// count of zero shows an error and keeps the editor open, and any other
			        	// count closes the editor.
			        	final int successCount = autoResolveOperation.numberOfConflictsResolved();
						// Check if indeed resolved
			        	currentContext.getDisplay().asyncExec(new Runnable() {
			        		public void run() {
			    				if (successCount == 0) {
									MessageDialog.openError(shell, Messages.SimpleConflictCompareEditorInput_6, Messages.SimpleConflictCompareEditorInput_7);
			    				} else {
				    				closeEditor(false);
			    				}
			        		}
			        	});
					} else if (conflict instanceof ILocalConflictItem) {
						ILocalConflictItem localConflict = (ILocalConflictItem)conflict;
						// A local conflict merges in place. Only an OK status goes on to clear the
						// conflict record and close the editor, and any other status shows the
						// same error dialog as a failed repository merge.
						IStatus mergeResult = localConflict.performAutoMerge(monitor);
		
						if (mergeResult.isOK()) {
			                IResolveLocalConflictsAsMergedOperation removeOp = IOperationFactory.instance.getResolveLocalConflictsAsMergedOperation();
			                ILocalConflict descriptor = localConflict.getLocalConflict();
			                removeOp.addConflictToResolve(descriptor);
			                removeOp.run(subMonitor);
			                closeEditor(false);
						} else {
				        	currentContext.getDisplay().asyncExec(new Runnable() {
				        		public void run() {
									MessageDialog.openError(shell, Messages.SimpleConflictCompareEditorInput_6, Messages.SimpleConflictCompareEditorInput_7);
				        		}
				        	});
						}
					}
				} catch (FileSystemException e) {
					throw new OperationFailedException(StatusUtil.newStatus(this, e));
				} catch (IOException e) {
					throw new OperationFailedException(StatusUtil.newStatus(this, e));
				} finally {
					// Reset in finally, so an exception during the merge cannot leave refreshes
					// blocked. Resetting the flag does not itself fire a refresh.
					runningAutoResolve = false; // don't block update changes
				}
			}
		});
	}

	/**
	 * Returns true when the local shareable exists but its remote handle is missing or points to a
	 * different item id than the conflict's item. For example, a local file whose remote is item B
	 * while the conflict concerns item A counts as true. A null shareable always returns false.
	 */
	private boolean isEvilTwin(IShareable shareable, IProgressMonitor monitor) throws FileSystemException {
		if (shareable != null) {
    		IVersionableHandle hadRemote = shareable.getRemote(monitor);
			if (hadRemote == null || !hadRemote.sameItemId(conflict.getItem()))
				return true;
		}
		return false;
	}

	/**
	 * Input change events are dropped while runningAutoResolve is set, including refreshes posted
	 * by resourceChanged.
	 */
	public void fireInputChange() {
		// block input change events while auto resolve is running
		if (!runningAutoResolve) {
			super.fireInputChange();
		}
	}

    /**
     * Two inputs of exactly the same class are equal when their conflicts' items share an item id,
     * whatever else differs between them.
     */
    public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj.getClass() == this.getClass()) {
			ConflictCompareEditorInput input = (ConflictCompareEditorInput)obj;
			IAbstractConflictItem inputConflict = input.getConflictedItem();
			if (inputConflict != null && this.conflict != null) {
				return inputConflict.getItem().sameItemId(this.conflict.getItem());
			}
		}
		return false;
    }

    /**
     * Consistent with equals: it hashes the same item id that equals compares.
     */
    public int hashCode() {
    	if (conflict != null)
    		return conflict.getItem().getItemId().hashCode();
        return super.hashCode();
    }

    /**
     * Undoes what contentsCreated and createConflictsImage set up, then lets the superclass
     * dispose its own state.
     */
    public void handleDispose() {
        if (localFile != null) {
            ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
        }
        if (conflictsImage != null) {
        	conflictsImage.dispose();
        }
        super.handleDispose();
    }
    
    /**
     * Wait for all save background jobs to finish
     */
    protected void waitForSave(){
        // Polls for jobs in the LocalChangeManager family at most 10 times, 200 ms apart, so it
        // waits about 2 seconds at most. After that it returns even if jobs are still running.
        int MAX_WAIT_COUNT = 10;
        int WAIT_DELAY = 200;

        Job[] writeJobs = Job.getJobManager().find(LocalChangeManager.getInstance());
        int waitCount = 0;
        while (writeJobs.length != 0 && waitCount < MAX_WAIT_COUNT) {
            try {
                Thread.sleep(WAIT_DELAY);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early without restoring the thread's interrupt flag.
                return;
            }
            writeJobs = Job.getJobManager().find(LocalChangeManager.getInstance());
            waitCount++;
        }
    }

	/**
	 * Returns the local file for IFile requests. It is null when the left side was not built from
	 * a workspace file.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter == IFile.class) {
			return localFile;
		} else {
			return super.getAdapter(adapter);
		}
	}
    
}
