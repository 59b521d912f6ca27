/*
 * Supplies a three-way compare editor input for one conflict item, showing the local side, the
 * proposed side and their common ancestor, with buttons above the compare area to resolve the
 * conflict. The left side comes from the local shareable when one is found, otherwise from a
 * repository state fetched by handle; right and ancestor are fetched by handle when present and
 * turned into file or folder elements. Once contents exist and a workspace file backs the left
 * side, the input listens for workspace changes to that file and refreshes on the UI thread,
 * except while an auto-resolve runs. The resolve actions enqueue repository operations that may
 * close the editor afterwards, and handleDispose removes the listener and releases the trim image.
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
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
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
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.FetchedItems;
import com.ibm.team.scm.common.internal.ItemWithLinks;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.StateId;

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
import org.eclipse.jface.dialogs.Dialog;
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
 * Implements IResourceChangeListener so that changes made to the backing local file outside the
 * editor refresh the compare. Equality and hashCode follow the conflicted item's id, so two inputs
 * for the same item compare equal.
 */
public class ConflictCompareEditorInput extends AbstractCompareEditorInput implements IResourceChangeListener {
    
    /**
     * The conflict being shown. Every compute and resolve method reads its contributor, proposed
     * and ancestor states and its sync context from here. It is set once in the constructor.
     */
    private IAbstractConflictItem conflict;
    /**
     * Assigned by createLeftElement(IFile) when the left side is backed by a workspace file. It
     * stays null for repository-only left sides, and then no resource listener is registered and
     * getAdapter(IFile) returns null.
     */
    private IFile localFile;
    /**
     * The overlay image shown in the trim. It is held here so that handleDispose can release it.
     */
    private Image conflictsImage;
    /**
     * True while the auto-resolve operation runs, so fireInputChange ignores resource events
     * caused by the merge itself. It is cleared in a finally block.
     */
    private boolean runningAutoResolve;
    /**
     * Set only when computeLeft falls back to the selected evil-twin state. The unmergedChanges
     * handler in resolveAsMerged reads it to skip its warning.
     */
    private boolean isEvilTwin = false;
    
    /**
     * The page is kept so that autoResolve can build a page context for its operation runner.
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
	 * getFileName reuses this text, so the labels bound in computeLeft, computeRight and
	 * computeAncestor all embed the same name.
	 */
	public String getTitle() {
		return this.conflict.getName(false);
	}
	
	protected String getFileName() {
		return getTitle();
	}
	
	/**
	 * Registration waits until contents exist because localFile is only assigned while the left
	 * element is being built. If the left side has no workspace file, no listener is added, and
	 * handleDispose applies the same check when removing it.
	 */
	public void contentsCreated() {
		if (localFile != null) {
			ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
		}
		super.contentsCreated();
	}
	
	public void resourceChanged(IResourceChangeEvent event) {
		if (localFile != null) {
			// Only deltas for localFile matter. findMember narrows the root delta to that path and
			// gives null when this event does not touch the file.
			IResourceDelta delta = event.getDelta();
			if (delta != null) {
				delta = delta.findMember(localFile.getFullPath());
			}
			// A refresh happens on add or remove, or on a change whose flags report new content or
			// a replacement. A marker-only change, for example, has CHANGED kind but neither flag,
			// so it is ignored.
			if (delta != null &&
					(((delta.getKind() & (IResourceDelta.ADDED | IResourceDelta.REMOVED)) > 0) ||
						((delta.getKind() & IResourceDelta.CHANGED) > 0) && (delta.getFlags() & (IResourceDelta.CONTENT | IResourceDelta.REPLACED)) > 0)) {
				// Resource events can arrive on any thread, so the refresh is posted to the
				// display with asyncExec. If the editor shell is already gone, nothing is posted.
				final Shell shell = getShell();
				if (shell != null && !shell.isDisposed()) {
					shell.getDisplay().asyncExec(new Runnable() {
						public void run() {
							fireInputChange();
						}
					});
				}
			}
		}
	}
	
	/**
	 * Remembers the workspace file before delegating, so contentsCreated and getAdapter can find
	 * it later.
	 */
	protected ITypedElement createLeftElement(IFile file) throws FileSystemException {
		localFile = file;
		return super.createLeftElement(localFile);
	}
	
	/**
	 * Picks the left side in order. First comes the local shareable found for the conflict. If
	 * there is none and no selected contributor state exists, the selected evil-twin state is
	 * used, or else an element with no shareable. Otherwise the selected contributor state is
	 * fetched from the repository. The monitor has three units: one to find the shareable, one to
	 * create the element, one to check the twin.
	 */
	protected TypedElementAndData computeLeft(IProgressMonitor monitor) throws CoreException, IOException, TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 3);
		IShareable shareable = ComponentSyncUtil.findShareable(this.conflict, true, progress.newChild(1));
		String name = getFileName();
		if (shareable != null) {
			ITypedElement element = createLeftElement(shareable, progress.newChild(1));
			// The label gets the twin message when the shareable's remote is another item. This
			// local result is not stored in the field.
			boolean isEvilTwin = isEvilTwin(shareable, progress.newChild(1));
			String label = isEvilTwin ? NLS.bind(Messages.SimpleConflictCompareEditorInput_10, name) : name;
			return new TypedElementAndData(element, label, shareable);
		}
		// No shareable was found at this point. A null selected contributor state means the left
		// side cannot come from the contributor.
		if (this.conflict.getSelectedContributorState() == null) {
			IVersionableHandle leftHandle = conflict.getSelectedEvilTwinState();
			boolean isEvilTwin = leftHandle != null;
			String label = isEvilTwin ? NLS.bind(Messages.SimpleConflictCompareEditorInput_10, name) : name;
			if (isEvilTwin) {
			    this.isEvilTwin = isEvilTwin;
			    return createTypedElementAndData(leftHandle, label, monitor);
			}
			// With neither a shareable nor a twin state, the superclass builds the left element
			// from a null shareable.
			return new TypedElementAndData(createLeftElement(null, progress.newChild(1)), label, (IShareable)null);
		}
		// A selected contributor state exists, so the left side is that repository version under
		// its own label.
		String label = NLS.bind(Messages.ConflictCompareEditorInput_3, name);
		IVersionableHandle versionableHandle = this.conflict.getSelectedContributorState();
		return createTypedElementAndData(versionableHandle, label, monitor);
	}
    
	/**
	 * Builds a left element from a repository version. The item is fetched with links for 90 of
	 * 100 units, and its file state is built for the remaining 10. Its contents are then wrapped
	 * in a disposable buffer. Unlike compute, the result carries the working copy, which
	 * createFilePropertyState checks before taking the versionable path.
	 */
	private TypedElementAndData createTypedElementAndData(IVersionableHandle versionableHandle, String label, IProgressMonitor monitor)
	    throws TeamRepositoryException, IOException {
	    SubMonitor progress = SubMonitor.convert(monitor, 100);
	    ITeamRepository repo = this.conflict.getComponentSyncContext().localTeamRepository();
	    ItemWithLinks<IVersionable> itemWithLinks = fetchVersionableWithLinks(repo, versionableHandle, progress.newChild(90));
	    IVersionable workingCopy = (IVersionable) itemWithLinks.getItem().getWorkingCopy();
	    FileState fileState= ClientFileStateFactory.create(repo, itemWithLinks.getItemType(), itemWithLinks,
	        FileStateComputer.showVersionIdForCompare(), progress.newChild(10));
	    IInputStreamProvider inputStreamProvider = fileState.getContents();
	    // Contents that are already disposable are used as they are. Other providers are first
	    // copied into a local temporary buffer, so the element always holds a
	    // DisposableInputStreamProvider.
	    DisposableInputStreamProvider buffer = inputStreamProvider instanceof DisposableInputStreamProvider
	        ? (DisposableInputStreamProvider)inputStreamProvider
	        : TemporaryOutputStream.createLocalBuffer(inputStreamProvider, monitor);
	        // The element records the outgoing team place and the component of the sync context
	        // together with the working copy and its buffer.
	        VersionableTypedElement element= new VersionableTypedElement(
	        this.conflict.getComponentSyncContext().getOutgoingTeamPlace(),
	        this.conflict.getComponentSyncContext().getComponent(),
	        workingCopy, buffer);
	    return new TypedElementAndData(element, label, fileState, workingCopy);
	}

	/**
	 * The label names the file when a proposed state exists. Otherwise a fixed message is used,
	 * and compute yields a null element and a null file state for this side.
	 */
	protected TypedElementAndData computeRight(IProgressMonitor monitor) throws CoreException, TeamRepositoryException, IOException {
		String label = null;
		if (this.conflict.getProposedContributorState() != null) {
			String name = getFileName();
			label = NLS.bind(Messages.SimpleConflictCompareEditorInput_14, name);
		} else {
			label = Messages.SimpleConflictCompareEditorInput_15;
		}
		return compute(this.conflict.getProposedContributorState(), label, monitor);
	}
	/**
	 * Without a common ancestor the label stays null, and compute returns both a null element and
	 * a null file state for the ancestor.
	 */
	protected TypedElementAndData computeAncestor(IProgressMonitor monitor) throws CoreException, TeamRepositoryException, IOException {
		String label = null;
		if (this.conflict.getCommonAncestorState() != null) {
			String name = getFileName();
			label = NLS.bind(Messages.SimpleConflictCompareEditorInput_16, name);
		}
		return compute(this.conflict.getCommonAncestorState(), label, monitor);
	}
	
	/**
	 * Returns null for a null handle, so callers can pass absent sides straight through. Otherwise
	 * it fetches the item with links for 90 units and builds its file state for 10.
	 */
	private FileState getFileState(IVersionableHandle versionableHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		if (versionableHandle == null) {
			return null;
		}
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		ITeamRepository repo = this.conflict.getComponentSyncContext().localTeamRepository();
		ItemWithLinks<IVersionable> versionableWithLinks = fetchVersionableWithLinks(repo, versionableHandle, progress.newChild(90));
		return ClientFileStateFactory.create(repo, versionableWithLinks.getItemType(), versionableWithLinks, FileStateComputer.showVersionIdForCompare(), progress.newChild(10));
	}

	/**
	 * Wraps the single handle in a StateId, fetches it as a one-element batch and looks the result
	 * up by that same StateId key.
	 */
	private ItemWithLinks<IVersionable> fetchVersionableWithLinks(ITeamRepository repo, IVersionableHandle versionableHandle, IProgressMonitor monitor)
			throws TeamRepositoryException {
		StateId<IVersionable> versionableState= new StateId<IVersionable>(versionableHandle);
		Collection<StateId<IVersionable>> toFetch= NewCollection.arrayList();
		toFetch.add(versionableState);
		FetchedItems<IVersionable> result= RepoFetcher.fetchItemsWithLinks(repo, toFetch, monitor);
		return result.getItemWithLinks(versionableState);
	}

	/**
	 * Shared by the right and ancestor sides. One unit fetches the state and one builds the
	 * element, and a null handle flows through as a null state and a null element.
	 */
	private TypedElementAndData compute(IVersionableHandle versionableHandle, String label, IProgressMonitor monitor) throws CoreException, TeamRepositoryException, IOException {
		SubMonitor progress = SubMonitor.convert(monitor, 2);
		FileState fileState= getFileState(versionableHandle, progress.newChild(1));
		ITypedElement element = createTypedElement(fileState, progress.newChild(1));
		return new TypedElementAndData(element, label, fileState);
	}
	
	private ITypedElement createTypedElement(FileState fileState, IProgressMonitor monitor) throws IOException {
		ITypedElement element;
		if (fileState == null) {
			element = null;
		}
		else if (fileState.getStateId().getItemType().equals(IFileItem.ITEM_TYPE)) {
			element = InputStreamProviderTypedElement.createTypedElement(fileState, monitor);
		} else {
			element = new FolderTypedElement(FileChangeEditorInput.getName(fileState));
		}
		return element;
	}
	
	/**
	 * Chooses how to compare properties from what the left side holds. The local shareable is used
	 * if present. Failing that, the versionable element's own state is used when the left came
	 * from a repository version with a working copy. Otherwise plain file states are compared.
	 * Right and ancestor file states may be null here when those sides are absent.
	 */
	@Override
	protected ComparePropertiesState createFilePropertyState(TypedElementAndData left, TypedElementAndData right, 
	        TypedElementAndData ancestor, IProgressMonitor monitor) throws FileSystemException {
		final IShareable shareable = left.getShareable();
		if (shareable!= null) {
			return ComparePropertiesState.createFor(shareable, right.getFileState(), ancestor.getFileState(), monitor);
		}
		if (left.getElement() instanceof VersionableTypedElement && (left.getVersionable() != null)) {
			return ((VersionableTypedElement)left.getElement()).createComparePropertiesState(left.getFileState(), right.getFileState(), ancestor.getFileState());			
		}
		return ComparePropertiesState.createFor(left.getFileState(), right.getFileState(), ancestor.getFileState());
	}
	
	@Override
	protected void createContents2(Composite top) {
		// For a symbolic link whose change is a create or delete, the trim offers picking one
		// side. Other conflicts get the merge trim unless the editor is external, in which case no
		// trim is added.
		if (this.conflict.getItem() instanceof ISymbolicLinkHandle && isCreateOrDelete()) {
			Composite resolveTrim = createResolveTrim(top);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(resolveTrim);
		} else if (!isExternal()) {
			String alternateLabel;
			// The label text depends on the item type: file, folder, or anything else.
			if (this.conflict.getItem().getItemType().equals(IFileItem.ITEM_TYPE)) {
				alternateLabel = Messages.SimpleConflictCompareEditorInput_0;
			} else if (this.conflict.getItem().getItemType().equals(IFolder.ITEM_TYPE)) {
				alternateLabel = Messages.ConflictCompareEditorInput_0;
			} else {
				alternateLabel = Messages.ConflictCompareEditorInput_1;
			}
			Composite mergeTrim = createMergeTrim(top, alternateLabel);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(mergeTrim);
		}
		// The trim is created before the superclass contents, so it comes first among the parent's
		// children.
		super.createContents2(top);
	}

	/**
	 * Builds a bordered row holding the image, a wrapping label and two buttons. numColumns(4)
	 * matches those four children so they stay on one line, and the margins are half the standard
	 * ones.
	 */
	protected Composite createResolveTrim(Composite parent) {
		Composite composite = new Composite(parent, SWT.BORDER);
		createConflictsImage(composite);
		Label label = new Label(composite, SWT.WRAP);
		label.setText(Messages.ConflictCompareEditorInput_SYMBOLIC_LINK_CONFLICT);
		GridDataFactory.defaultsFor(label).grab(true, false).applyTo(label);
		Button resolveMineButton = new Button(composite, SWT.PUSH);
		resolveMineButton.setText(Messages.ConflictCompareEditorInput_RESOLVE_WITH_MINE);
		resolveMineButton.setToolTipText(Messages.ConflictCompareEditorInput_RESOLVE_WITH_MINE_TOOLTIP);
		resolveMineButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				resolveWithMine();
			}
		});
		Button resolveProposeButton = new Button(composite, SWT.PUSH);
		resolveProposeButton.setText(Messages.ConflictCompareEditorInput_RESOLVE_WITH_PROPOSED);
		resolveProposeButton.setToolTipText(Messages.ConflictCompareEditorInput_RESOLVE_WITH_PROPOSED_TOOLTIP);
		resolveProposeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				resolveWithProposed();
			}
		});
		Point margins = LayoutConstants.getMargins();
		GridLayoutFactory.fillDefaults().margins(margins.x / 2, margins.y / 2).numColumns(4).generateLayout(composite);
		return composite;
	}

	/**
	 * Uses the same four-column layout as createResolveTrim, but with the auto-merge and
	 * resolve-as-merged buttons and a caller-chosen label.
	 */
	protected Composite createMergeTrim(Composite parent, String alternateLabel) {
		Composite composite = new Composite(parent, SWT.BORDER);
		createConflictsImage(composite);
		Label label = new Label(composite, SWT.WRAP);
		label.setText(alternateLabel);
		GridDataFactory.defaultsFor(label).grab(true, false).applyTo(label);
		Button autoMergeButton = new Button(composite, SWT.PUSH);
		autoMergeButton.setText(Messages.SimpleConflictCompareEditorInput_1);
		autoMergeButton.setToolTipText(Messages.SimpleConflictCompareEditorInput_2);
		autoMergeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				autoResolve();
			}
		});
		Button resolveButton = new Button(composite, SWT.PUSH);
		resolveButton.setText(Messages.SimpleConflictCompareEditorInput_8);
		resolveButton.setToolTipText(Messages.SimpleConflictCompareEditorInput_9);
		resolveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				resolveAsMerged();
			}
		});
		Point margins = LayoutConstants.getMargins();
		GridLayoutFactory.fillDefaults().margins(margins.x / 2, margins.y / 2).numColumns(4).generateLayout(composite);
		return composite;
	}

	private Label createConflictsImage(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		// The workspace icon with the unresolved overlay at bottom right. A new Image is created
		// here and kept in conflictsImage for disposal.
		conflictsImage = new OverlayIcon(ImagePool.WORKSPACE, new ImageDescriptor[] {null, ImagePool.UNRESOLVED_OVRL}, SWT.BOTTOM | SWT.RIGHT).createImage(true);
		label.setImage(conflictsImage);
		GridDataFactory.defaultsFor(label).align(SWT.BEGINNING, SWT.BEGINNING).applyTo(label);
		return label;
	}
    
	/**
	 * Keeps the local side by enqueuing an operation on the part's runner. Local conflicts are
	 * resolved as merged and the editor is left open. For repository conflicts the logical changes
	 * are marked as merged through a warning handler, and then the editor closes. When the
	 * conflict yields no changes, nothing runs and the editor stays open.
	 */
	private void resolveWithMine() {
		final Shell shell = getShell();
		IWorkbenchPart part = getContainer().getWorkbenchPart();
		IOperationRunner runner = UIContext.createPartContext(part).getUserOperationRunner();
		runner.enqueue(Messages.ConflictCompareEditorInput_RESOLVE_WITH_MINE, new RepositoryOperation() {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector collector) throws TeamRepositoryException,
					OperationFailedException {
				SubMonitor progress = SubMonitor.convert(monitor, Messages.ConflictCompareEditorInput_RESOLVE_WITH_MINE, 100);
				if (conflict instanceof ILocalConflictItem) {
					IResolveLocalConflictsAsMergedOperation removeOp = IOperationFactory.instance.getResolveLocalConflictsAsMergedOperation();
					ILocalConflict descriptor = ((ILocalConflictItem)conflict).getLocalConflict();
					removeOp.addConflictToResolve(descriptor);
					removeOp.run(progress.newChild(90));
				} else if (conflict instanceof IConflictItem) {
					IComponentSyncContext context = conflict.getComponentSyncContext();
					IWorkspaceConnection wc = context.getOutgoingTeamPlace();
					ILogicalConflictReport conflictReport = context.getLogicalConflictReport();
					WarnResolveAsMergedUser problemHandler = new WarnResolveAsMergedUser(shell, Messages.ConflictCompareEditorInput_RESOLVE_WITH_MINE);
					Collection<ILogicalChange> changes = ComponentConflictUtil.getChanges(Collections.singleton( (IConflictItem)conflict));
					if (!changes.isEmpty()) {
						try {	
							IMarkAsMergedOperation mergedOp = IOperationFactory.instance.getMarkAsMergedOperation(problemHandler);
							mergedOp.setContext(wc, conflictReport);
							mergedOp.addChangesToResolve(changes);
							mergedOp.run(progress.newChild(90));
							closeEditor(true);
						} catch (FileSystemException e) {
							// The FileSystemException becomes an OperationFailedException carrying
							// a status, so the runner can report the failure.
							throw new OperationFailedException(StatusUtil.newStatus(this, e));
						}
					}
				}
			}
		});
	}

	/**
	 * Takes the proposed side. For a local conflict, the local change of the first shareable found
	 * for the item is undone. For a repository conflict, the logical changes are applied as
	 * accepted and the editor closes. An empty change set does nothing.
	 */
	private void resolveWithProposed() {
		final Shell shell = getShell();
		IWorkbenchPart part = getContainer().getWorkbenchPart();
		IOperationRunner runner = UIContext.createPartContext(part).getUserOperationRunner();
		runner.enqueue(Messages.ConflictCompareEditorInput_RESOLVE_WITH_PROPOSED, new RepositoryOperation() {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector collector) throws TeamRepositoryException,
					OperationFailedException {
		
				if (conflict instanceof ILocalConflictItem) {
					Collection<IShareable> shareables =FileSystemCore.getSharingManager().findShareables(conflict.getComponentSyncContext().getComponent(), conflict.getItem(), monitor);
					// If several shareables map to the item, only the first is used. An empty
					// result means nothing is undone.
					if (!shareables.isEmpty()) {
						ILocalChange[] localChange = new ILocalChange[] { shareables.iterator().next().getChange(
								monitor) };
						// a change type of 0 means there is nothing to undo
						if (localChange[0] != null && localChange[0].getType() != 0) {
							FileSystemCore.getSharingManager().getLocalChangeManager().undoChanges(localChange, IRepositoryResolver.EXISTING_SHARED, UndoDilemmaHandler.getDefault(), monitor);
						}						
					}
				} else if (conflict instanceof IConflictItem) {
					IComponentSyncContext context = conflict.getComponentSyncContext();
					IWorkspaceConnection wc = context.getOutgoingTeamPlace();
					ILogicalConflictReport conflictReport = context.getLogicalConflictReport();
					Set<IConflictItem> conflictItems = Collections.singleton((IConflictItem)conflict);
					Collection<ILogicalChange> changes = ComponentConflictUtil.getChanges(conflictItems);
					if (!changes.isEmpty()) {
						try {	
					        IApplyAcceptedOperation op= IOperationFactory.instance.getApplyAcceptedOperation(new WarnApplyAcceptedUser(shell, Messages.ConflictCompareEditorInput_RESOLVE_WITH_PROPOSED));
					        op.setContext(wc, conflictReport);
					        op.addChangesToResolve(changes);
					        // This path hands the whole monitor to the operation instead of
					        // splitting it.
					        op.run(monitor);
							closeEditor(true);
						} catch (FileSystemException e) {
							throw new OperationFailedException(StatusUtil.newStatus(this, e));
						}
					}
				}
			}
		});
	}

	/**
	 * Runs in two stages. A progress-service runnable, which does not fork, first saves pending
	 * edits. The mark-as-merged operation is then enqueued on the part's runner. Whether the
	 * editor closes is tracked in okToClose, which is set by the handler's confirmation or by the
	 * local-conflict path.
	 */
	private void resolveAsMerged() {
		 final Shell shell = getShell();
		try { 
			PlatformUI.getWorkbench().getProgressService().run(false, true, new IRunnableWithProgress() { 
				public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException 			{
					try {
						SubMonitor monitor = SubMonitor.convert(progress, Messages.SimpleConflictCompareEditorInput_17, 100);
						// Unsaved edits are saved with half the work, and waitForSave polls the
						// change manager's jobs before the operation starts. A clean editor just
						// gives up the same half of the work.
						if (isDirty()) {
							saveChanges(monitor.newChild(50));
							waitForSave();
						} else {
							monitor.setWorkRemaining(50);
						}
						// The operation is enqueued from a syncExec on the editor shell's display.
						shell.getDisplay().syncExec(new Runnable() {
							public void run() {
								IWorkbenchPart part = getContainer().getWorkbenchPart();
								IOperationRunner runner = UIContext.createPartContext(part).getUserOperationRunner();
								runner.enqueue(Messages.SimpleConflictCompareEditorInput_18, new RepositoryOperation() {
									public void repositoryRun(IProgressMonitor monitor, IStatusCollector collector) throws TeamRepositoryException,
											OperationFailedException {
										try {
											SubMonitor progress = SubMonitor.convert(monitor, Messages.SimpleConflictCompareEditorInput_19, 100);
											IComponentSyncContext context = conflict.getComponentSyncContext();
											IWorkspaceConnection wc = context.getOutgoingTeamPlace();
											ILogicalConflictReport conflictReport = context.getLogicalConflictReport();
											// A one-element array lets the anonymous handler and
											// the branches below share a mutable flag. It starts
											// as false, so the editor stays open unless something
											// sets it.
											final boolean[] okToClose = new boolean[1];
				                            // prompted records that one dialog has already been
				                            // answered, so confirmMarkAsMerged does not ask a
				                            // second time.
				                            WarnResolveAsMergedUser problemHandler = new WarnResolveAsMergedUser(shell, Messages.SimpleConflictCompareEditorInput_20) {
				                                private boolean prompted = false; 
				                                @Override
				                                public int unmergedChanges(Collection<ILogicalChange> changes) {
				                                    // Unmerged changes trigger a warning unless the left
				                                    // side came from the twin state. The result defaults
				                                    // to CANCEL, so closing the dialog, pressing Cancel
				                                    // or having no running workbench all cancel. Only
				                                    // button 0 gives OK.
				                                    if (!changes.isEmpty() && !isEvilTwin) {
				                                        final int[] result = {Dialog.CANCEL};
				                                        if (PlatformUI.isWorkbenchRunning()) {
				                                            Display display = PlatformUI.getWorkbench().getDisplay();
				                                            display.syncExec(new Runnable() {
				                                                public void run() {
				                                                    String[] buttonLabels = new String[] {
				                                                            Messages.SimpleConflictCompareEditorInput_23,
				                                                            IDialogConstants.CANCEL_LABEL };
				                                                    MessageDialog dlg = new MessageDialog(shell, Messages.SimpleConflictCompareEditorInput_21, null, Messages.SimpleConflictCompareEditorInput_22, MessageDialog.WARNING, buttonLabels, 1);
				                                                    int r = dlg.open();
				                                                    if (r == 0) {
				                                                        result[0] = IStatus.OK;
				                                                    }
				                                                }
				                                            });
				                                        }
				                                        // prompted is set even when the dialog was cancelled
				                                        // or not shown.
				                                        prompted = true;
				                                        return result[0];
				                                    }
				                                    return IStatus.OK;
				                                }
				                                
				                                // When a dialog has already been shown, the merge is
				                                // confirmed without asking. Otherwise updateResult
				                                // consults the preference and may ask. Without a
				                                // running workbench the answer is CANCEL. An OK
				                                // answer also allows the editor to close.
				                                public int confirmMarkAsMerged(Collection<ILogicalChange> changes) {
				                                    final int[] result = {Dialog.CANCEL};
				                                    if (prompted) {
				                                        result[0] = IStatus.OK;
				                                    } else if (PlatformUI.isWorkbenchRunning()) {
				                                        result[0] = updateResult();
				                                        prompted = true;
				                                    }
				                                    if (result[0] == IStatus.OK) {
				                                        okToClose[0] = true;
				                                    }
				                                    return result[0];
				                                }
				                                
				                                // Shows the merged-links warning on the display
				                                // thread. It does not change okToClose.
				                                public void warnUnmergedRelatedArtifacts() {
				                                 	Display display = PlatformUI.getWorkbench().getDisplay();
													final String  title = MessageDialogFactory.getTitleForType(MessageDialog.WARNING);
													final String  message = Messages.WarnResolveAsMergedUser_WarnMergedLinksDiffer; 
													display.syncExec(new Runnable() {
					                                    public void run() {
					                                    	MessageDialog.openWarning(getShell(), title, message) ;
					                                    }
					                                });
				                                }
				                                
											};
											// Local conflicts need no confirmation and always
											// allow closing. Repository conflicts close only if
											// the handler's confirmMarkAsMerged answered OK.
											if (conflict instanceof ILocalConflictItem) {
												IResolveLocalConflictsAsMergedOperation removeOp = IOperationFactory.instance.getResolveLocalConflictsAsMergedOperation();
												ILocalConflict descriptor = ((ILocalConflictItem)conflict).getLocalConflict();
												removeOp.addConflictToResolve(descriptor);
												removeOp.run(progress.newChild(90));
												okToClose[0] = true;
											} else if (conflict instanceof IConflictItem) {
												Collection<ILogicalChange> changes = ComponentConflictUtil.getChanges(Collections.singletonList((IConflictItem)conflict));
												IMarkAsMergedOperation mergedOp = IOperationFactory.instance.getMarkAsMergedOperation(problemHandler);
												mergedOp.setContext(wc, conflictReport);
												mergedOp.addChangesToResolve(changes);
												mergedOp.run(progress.newChild(90));
											} else {
												// Any other kind of conflict runs nothing and leaves
												// the editor open.
												okToClose[0]= false;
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
						// A CoreException from saving is wrapped so the progress service rethrows
						// it. The catch below logs the cause and shows it in an error dialog.
						throw new InvocationTargetException(e);
					} 
				}
			});
		} catch (InvocationTargetException e) {
			IStatus status = StatusUtil.newStatus(this, e.getTargetException());
			StatusUtil.log(status);
			ErrorDialog.openError(shell, Messages.SimpleConflictCompareEditorInput_26,
					Messages.SimpleConflictCompareEditorInput_27, status);
		} catch (InterruptedException e1) {
			// Ignore
		}
	}

    /**
     * Returns OK without asking when the confirm preference is off. Otherwise it shows an
     * OK/Cancel dialog with a toggle, and OK with the toggle checked turns the preference off so
     * later resolves skip the dialog. Cancel leaves the result at CANCEL and the preference
     * unchanged. The body runs through syncExec, so callers need not be on the UI thread.
     */
    private int updateResult() {
        final int[] result = { Dialog.CANCEL };
        Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				IPreferenceStore prefStore = RcpUiPlugin.getDefault().getPreferenceStore();
				boolean prompt = prefStore.getBoolean("pref_confirm_resolve_as_merged");
				if (!prompt) {
					result[0] = IStatus.OK;
					return;
				} else {
					MessageDialogWithToggle dialog = MessageDialogWithToggle.openOkCancelConfirm(getShell(),
							Messages.SimpleConflictCompareEditorInput_24, Messages.SimpleConflictCompareEditorInput_25,
							Messages.ConflictCompareEditorInput_2, false, null, null);
					int code = dialog.getReturnCode();
					boolean toggle = dialog.getToggleState();
					if (code == Dialog.OK) {
						result[0] = IStatus.OK;
						if (toggle) {
							prefStore.setValue("pref_confirm_resolve_as_merged", false);
						}
					}
				}
			}
        });
        return result[0];
    }
    
	/**
	 * Asks for confirmation first when the editor is dirty, because the operation saves unsaved
	 * edits before merging; declining aborts. The queued operation then saves and waits, runs the
	 * auto-resolve, and afterwards either shows an error or closes the editor.
	 */
	private void autoResolve() {
		final Shell shell = getShell();
		if (isDirty()) {
			boolean result = MessageDialog.openConfirm(shell, Messages.SimpleConflictCompareEditorInput_3, Messages.SimpleConflictCompareEditorInput_4);
			if (!result)
				return;
		}
		final UIContext currentContext = UIContext.createPageContext(shell, getPage());
		currentContext.getUserOperationRunner().enqueue(Messages.SimpleConflictCompareEditorInput_5, new RepositoryOperation() {

			public void repositoryRun(IProgressMonitor monitor, IStatusCollector collector) throws TeamRepositoryException,
					OperationFailedException {
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				if (isDirty()) {
					try {
						ConflictCompareEditorInput.this.saveChanges(progress.newChild(5));
						ConflictCompareEditorInput.this.waitForSave();
					} catch (CoreException e) {
						// A failed save is logged and shown asynchronously on the UI thread, and
						// the auto-resolve does not run.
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
					// Files whose content type is unknown, or that have no registered merger, are
					// retried with the text content type merger instead of being reported as
					// failures.
					AutoResolveConflictsDilemmaHandler dilemmaHandler = new StandardAutoResolveDilemmaHandler(currentContext, false) {
						@Override
						public int missingStorageMerger(Collection<IFailedAutoResolveRequest> unknownTypes,
								Collection<IFailedAutoResolveRequest> itemsWithNoHandlers, IProgressMonitor monitor) {
								for (IFailedAutoResolveRequest request : unknownTypes) {
									request.setRetryMerge(true);
									request.defaultContentTypeMerger("org.eclipse.core.runtime.text"); 
								}

								for (IFailedAutoResolveRequest request : itemsWithNoHandlers) {
									request.setRetryMerge(true);
									request.defaultContentTypeMerger("org.eclipse.core.runtime.text"); 
								}
								return IStatus.OK;
						}
					};
				IAutoResolveConflictsOperation autoResolveOperation = IOperationFactory.instance.getAutoResolveConflictsOperation(dilemmaHandler, IRepositoryResolver.EXISTING_SHARED);
				autoResolveOperation.setFileContentMerger(FileSystemResourcesPlugin.getConfiguredExternalFileContentMerger());
				IAbstractConflictItem conflict = getConflictedItem();
				IComponentSyncContext context = conflict.getComponentSyncContext();
				// Auto-resolve works against the local connection of the workspace sync context,
				// not the outgoing team place used by the other resolve actions.
				IWorkspaceConnection connection = context.getWorkspaceSyncContext().getLocal();
				ILogicalConflictReport conflictReport = context.getLogicalConflictReport();
				if (conflict instanceof IConflictItem) {
					autoResolveOperation.autoResolveConflict(connection, conflictReport, ((IConflictItem) conflict).getLogicalChange());
					runningAutoResolve = true;
					autoResolveOperation.run(progress.newChild(100));
					// The count is read after run. Zero means nothing was resolved: an error
					// dialog is shown and the editor stays open. Any other count, for example 1
					// for this single change, closes the editor.
					final int successCount = autoResolveOperation.numberOfConflictsResolved();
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
					ILocalConflictItem localConflict = (ILocalConflictItem) conflict;
					// Local conflicts merge themselves. Only an OK status goes on to mark the
					// conflict resolved and close the editor; any other status shows the same
					// error dialog.
					IStatus mergeResult = localConflict.performAutoMerge(monitor);
					if (mergeResult.isOK()) {
						IResolveLocalConflictsAsMergedOperation removeOp = IOperationFactory.instance.getResolveLocalConflictsAsMergedOperation();
						ILocalConflict descriptor = localConflict.getLocalConflict();
						removeOp.addConflictToResolve(descriptor);
						removeOp.run(progress);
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
					// The flag is cleared on every exit from this try, including failures, so
					// later file changes refresh the editor again.
					runningAutoResolve = false;
				}
			}
		});
	}

	/**
	 * Returns false for a null shareable or when its remote has the conflict item's id. It returns
	 * true when the remote is missing or is another item. For example, a shareable with no remote
	 * gives true.
	 */
	private boolean isEvilTwin(IShareable shareable, IProgressMonitor monitor) throws FileSystemException {
	    if (shareable != null) {
	        IVersionableHandle remote = shareable.getRemote(monitor);
	        if (remote != null && remote.sameItemId(conflict.getItem())) {
	            return false;
	        }
	        return true;
	    }
        return false;
	}

	
    /**
     * Suppressed while auto-resolve runs and delegated otherwise. resourceChanged reaches this
     * method through asyncExec, so the flag is checked when the posted runnable executes.
     */
    public void fireInputChange() {
    	if (!runningAutoResolve) {
    		super.fireInputChange();
    	}
    }
    
    /**
     * Two inputs are equal when they are of exactly the same class and their conflicts refer to
     * the same item id, whatever sides they show. A null conflict on either input makes them
     * unequal, even when both conflicts are null.
     */
    public boolean equals(Object other) {
      if (other == this) {
        return true;
      }
      if (other == null || other.getClass() != getClass()) {
        return false;
      }
      ConflictCompareEditorInput otherInput = (ConflictCompareEditorInput)other;
      IAbstractConflictItem conflictedItem = otherInput.getConflictedItem();
      if (conflictedItem == null || conflict == null) {
        return false;
      }
      return (conflictedItem.getItem().sameItemId(conflict.getItem()));
	}
	
	/**
	 * Hashes the item id, which matches equals because equals compares item ids. Without a
	 * conflict it falls back to the superclass hash.
	 */
	public int hashCode() {
		if (conflict != null) {
			return conflict.getItem().getItemId().hashCode();
		}
		return super.hashCode();
	}
	
	/**
	 * Follows the same rule as contentsCreated: the listener is removed only if localFile was set.
	 * The trim image is released before the superclass disposes.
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
     * Polls up to 10 times at 200 ms intervals, about 2 seconds at most, for jobs in the local
     * change manager's family. It returns once none remain, after the limit, or at once when
     * interrupted, and it does not report which of these happened.
     */
    protected void waitForSave() {
		Job[] jobs = Job.getJobManager().find(LocalChangeManager.getInstance());
		int tries = 0;
		while (jobs.length != 0 && tries < 10) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				break;
			}
			jobs = Job.getJobManager().find(LocalChangeManager.getInstance());
			++tries;
		}
	}

    /**
     * Exposes the backing workspace file for IFile requests. The answer is null when the left side
     * is not a workspace file.
     */
    public Object getAdapter(Class adapter) {
        if (adapter == IFile.class) {
            return localFile;
        }
        return super.getAdapter(adapter);
    }

}
