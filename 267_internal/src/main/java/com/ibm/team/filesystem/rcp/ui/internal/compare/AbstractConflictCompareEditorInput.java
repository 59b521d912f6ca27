/*
 * Builds a three-way compare editor input for one conflicted file item. prepareCompareInput asks
 * the subclass for the local side, copies the proposed and common-ancestor file states from the
 * repository into local buffers, and runs a Differencer that produces FireChangesDiffNode nodes.
 * createContents then puts a banner with auto-merge and resolve-as-merged buttons above the
 * compare viewer, a file properties pane, or a no-stream-changes label, depending on what
 * prepareCompareInput found. Edits to the local side go back through saveChanges, which flushes
 * the properties pane, then the compare viewer, then the subclass's saveRequested hook. Static
 * helpers pick a text encoding, letting a leading byte-order mark override a declared non-UTF
 * encoding.
 */
package com.ibm.team.filesystem.rcp.ui.internal.compare;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileContentInputStreamProvider;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.client.internal.operations.MarkAsMergedOperation;
import com.ibm.team.filesystem.client.operations.AutoResolveConflictsDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IAutoResolveConflictsOperation;
import com.ibm.team.filesystem.client.operations.IFailedAutoResolveRequest;
import com.ibm.team.filesystem.client.operations.IFileSystemOperation;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentConflictUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncContext;
import com.ibm.team.filesystem.rcp.ui.internal.ImagePool;
import com.ibm.team.filesystem.rcp.ui.internal.Messages;
import com.ibm.team.filesystem.rcp.ui.internal.util.StandardAutoResolveDilemmaHandler;
import com.ibm.team.filesystem.rcp.ui.internal.util.WarnResolveAsMergedUser;
import com.ibm.team.jface.OverlayIcon;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IItemConflictReport;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.IContentChangeListener;
import org.eclipse.compare.IContentChangeNotifier;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.compare.structuremergeviewer.IDiffContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Compare editor input for a conflicted item; a way to fit the
 * jface compare UI's paradigm to the Team SCM paradigm.
 * 
 */
public abstract class AbstractConflictCompareEditorInput extends CompareEditorInput {
    /**
     * Page set through setPage; while null, getPage falls back to the active page of the active
     * workbench window.
     */
    private IWorkbenchPage page;

    /**
     * The local (left) side of the compare
     * 
     */
    protected ITypedElement left;

    /**
     * Taken from the top composite in createContents, so it is null until the contents exist;
     * every dialog this input opens uses it as parent.
     */
    Shell shell;
    
    /**
     * The conflicted item shown here; getTitle, prepareCompareInput and both banner actions read
     * it, and equals compares inputs by its item id.
     */
    private IConflictItem conflict;

    /**
     * Created in createContents and disposed in handleDispose, because an SWT image holds an
     * operating system resource until disposed.
     */
    private Image conflictsImage;
    
    private Button autoMergeButton;
    private Button resolveButton;

    /**
     * Set on the operation thread just before auto-resolve runs and cleared on the display thread
     * once the result is shown; while it is true fireInputChange fires nothing.
     */
    boolean runningAutoResolve;
    
    /**
     * Guard against re-entrant saves: saveChanges returns at once while it is set, and the local
     * content change listener skips saving, so a save that itself changes the left content does
     * not start another save.
     */
    private boolean saving = false;
    /**
     * True when the Differencer found content differences; createContents uses it to choose
     * between the compare viewer and the no-stream-changes label.
     */
    private boolean fileStreamChanges;
    
    /**
     * Each createTypedElement call adds one buffer, so one prepareCompareInput run adds at most
     * two (proposed and ancestor); handleDispose disposes all of them.
     */
    private List<DisposableInputStreamProvider> disposableBuffers = new ArrayList<DisposableInputStreamProvider>(2);

    
    /**
     * Each input gets its own CompareConfiguration, whose left, right and ancestor labels
     * prepareCompareInput fills in later.
     */
    public AbstractConflictCompareEditorInput(IConflictItem conflict) {
        super(new CompareConfiguration());
        this.conflict = conflict;
    }
    
    /**
     * Once setPage has been called the stored page is used; otherwise the page is looked up again
     * on every call.
     */
    final IWorkbenchPage getPage() {
        if (page == null) {
            return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        } else {
            return page;
        }
    }

    public IConflictItem getConflictedItem() {
        return conflict;
    }

    @Override
    public String getTitle() {
        return conflict.getResourceName(false);
    }

    /**
     * Byte-order marks that getUTFEncoding compares with the first bytes of a stream: the UTF-8
     * mark over three bytes, each UTF-16 mark over two.
     */
    private static final byte[] UTF_8_BOM = new byte[] { (byte)0xEF, (byte)0xBB, (byte)0xBF};
    private static final byte[] UTF_16_BE_BOM = new byte[] { (byte)0xFE, (byte)0xFF };
    private static final byte[] UTF_16_LE_BOM = new byte[] { (byte)0xFF, (byte)0xFE };
    
    /**
     * Result of the isEvilTwin check stored by prepareCompareInput; it chooses which left label
     * the compare shows.
     */
    private boolean isEvilTwin;

    @Override
    public Control createContents(Composite parent) {
        // Repeated calls return the composite already built, so the banner, buttons and viewers
        // are created only once per input.
        if (top != null)
            return top;
        top = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(top);
        
        Composite banner = new Composite(top, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(banner);
        shell = top.getShell();
        CLabel label = new CLabel(banner, SWT.NONE);
        ImageDescriptor descriptor = ImagePool.WORKSPACE;
        // The workspace image gets the unresolved overlay; the created image is kept in
        // conflictsImage so handleDispose can release it.
        conflictsImage = new OverlayIcon(descriptor, 
                new ImageDescriptor[] {
                    null,
                    ImagePool.UNRESOLVED_OVRL },
                    132096
                ).createImage(true);
        label.setImage(conflictsImage);

        Link actions = new Link(banner, SWT.NONE);
        actions.setText(Messages.SimpleConflictCompareEditorInput_0);
        GridDataFactory.defaultsFor(actions).grab(true, false).applyTo(actions);
        
        autoMergeButton = new Button(banner, SWT.PUSH);
        autoMergeButton.setText(Messages.SimpleConflictCompareEditorInput_1);
        autoMergeButton.setToolTipText(Messages.SimpleConflictCompareEditorInput_2);
        autoMergeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Unsaved edits are saved before auto-resolve starts. Declining the confirmation,
                // or a save that fails (its status is shown and logged), returns here without
                // enqueueing the operation.
                if (isDirty()) {
                    boolean result = MessageDialogFactory.confirm(shell,
                            Messages.SimpleConflictCompareEditorInput_3,
                            Messages.SimpleConflictCompareEditorInput_4);
                    if (!result) {
                        return;
                    } else {
                        try {
                            saveChanges(TempHelper.MONITOR);
                        } catch (CoreException e1) {
                            IStatus status = StatusUtil.newStatus(this, e1);
                            MessageDialogFactory.showMessage(shell, status);
                            StatusUtil.log(status);
                            return;
                        }
                    }
                }
                // The merge runs as a repository operation on the page's user operation runner;
                // results go back to the display through asyncExec because repositoryRun is not
                // assumed to be on the UI thread.
                final UIContext currentContext = UIContext.createPageContext(shell, getPage());
                currentContext.getUserOperationRunner().enqueue(Messages.SimpleConflictCompareEditorInput_5, new RepositoryOperation() {
                    public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
                        try {
                            SubMonitor progress = SubMonitor.convert(monitor, 100);
                            // For every request in both failure collections the handler asks for a
                            // retry with the plain text content type merger, then returns 0, so
                            // items with unknown types or no handler are still merged as text.
                            AutoResolveConflictsDilemmaHandler dilemmaHandler = 
                                new StandardAutoResolveDilemmaHandler(currentContext, false) {
                                public int missingStorageMerger(Collection<IFailedAutoResolveRequest> unknownTypes, Collection<IFailedAutoResolveRequest> itemsWithNoHandlers, IProgressMonitor monitor)  {
                                    for (IFailedAutoResolveRequest request : unknownTypes) {
                                        request.setRetryMerge(true);
                                        request.defaultContentTypeMerger("org.eclipse.core.runtime.text"); //$NON-NLS-1$
                                    }
                                    for (IFailedAutoResolveRequest request : itemsWithNoHandlers) {
                                        request.setRetryMerge(true);
                                        request.defaultContentTypeMerger("org.eclipse.core.runtime.text"); //$NON-NLS-1$
                                    }
                                    return 0;
                                }
                            };
                            // The operation is given the local workspace connection, the model's
                            // logical conflict report and this conflict's logical change, so only
                            // this one conflict is auto-resolved.
                            IAutoResolveConflictsOperation autoResolveOperation = IOperationFactory.instance.getAutoResolveConflictsOperation(dilemmaHandler);
                            IConflictItem conflict = getConflictedItem();
                            IComponentSyncContext context = conflict.getOutgoingActivitySource().getModel();
                            IWorkspaceConnection connection = context.getWorkspaceSyncContext().getLocal();
                            ILogicalConflictReport conflictReport = context.getLogicalConflictReport();
                            autoResolveOperation.autoResolveConflict(connection, conflictReport, conflict.getLogicalChange());
                            // Set before run so that content changes arriving while the merge runs
                            // do not make fireInputChange refire the diff nodes; the runnables
                            // below clear it on the display thread.
                            runningAutoResolve = true;
                            autoResolveOperation.run(progress.newChild(100));
                            // With zero resolved conflicts a warning is shown and the editor stays
                            // open; otherwise the editor closes without checking for unsaved
                            // changes.
                            final int successCount = autoResolveOperation.numberOfConflictsResolved();
                            currentContext.getDisplay().asyncExec(new Runnable() {
                                public void run() {
                                    if (successCount == 0) {
                                        MessageDialogFactory.showMessage(shell, Messages.SimpleConflictCompareEditorInput_6,
                                                MessageDialog.WARNING, Messages.SimpleConflictCompareEditorInput_7);
                                    } else {
                                        closeEditor(false);
                                    }
                                    runningAutoResolve = false;
                                }
                            });
                        } catch (FileSystemClientException e) {
                            // A client failure is logged here and shown in an error dialog on the
                            // display thread, which also clears runningAutoResolve.
                            final IStatus status = StatusUtil.newStatus(this, e);
                            StatusUtil.log(status);
                            currentContext.getDisplay().asyncExec(new Runnable() {
                                public void run() {
                                    ErrorDialog.openError(currentContext.getShell(), null, null, status);
                                    runningAutoResolve = false;
                                }
                            });
                        }
                    }
                });
            }
        });
        
        // The resolve button hands off to resolveAsMerged, which subclasses may override.
        resolveButton = new Button(banner, SWT.PUSH);
        resolveButton.setText(Messages.SimpleConflictCompareEditorInput_8);
        resolveButton.setToolTipText(Messages.SimpleConflictCompareEditorInput_9);
        resolveButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                resolveAsMerged();
            }
        });
        // Lays out the banner's children in a single row of five columns with small margins.
        GridLayoutFactory.fillDefaults().margins(3, 3).numColumns(5).generateLayout(banner);
        
        // When prepareCompareInput found no property changes, only the standard compare viewer
        // goes under the banner, taking all remaining space.
        if (!this.fileProperties.isShareableChanges()) {
            Control c = super.createContents(top);
            c.setBackground(c.getDisplay().getSystemColor(SWT.COLOR_RED));
            GridDataFactory.fillDefaults().grab(true, true).applyTo(c);
            return top;
        }
        
        // The properties pane forwards its property change events to this input, so listeners of
        // the editor input see pane changes such as a new dirty state.
        pane = new CompareFilePropertiesViewerPane(top, 
                getCompareConfiguration(), 
                this.fileProperties, 
                getWorkbenchPart().getSite()) {
            /* (non-Javadoc)
             * @see com.ibm.team.filesystem.rcp.ui.internal.compare.CompareFilePropertiesViewerPane#firePropertyChange(org.eclipse.jface.util.PropertyChangeEvent)
             */
            @Override
            protected void firePropertyChange(PropertyChangeEvent event) {
                //Fire the property changes on the compare editor input
                AbstractConflictCompareEditorInput.this.firePropertyChange(event);
            }
        };
        
        GridDataFactory.fillDefaults().grab(true, false).applyTo(pane);
        
        // With content differences the compare viewer fills the space under the pane; with
        // property changes only, a label saying there are no stream changes does.
        if (fileStreamChanges) {
            Control c = super.createContents(top);
            GridDataFactory.fillDefaults().grab(true, true).applyTo(c);
        } else {
            Composite c = CompareFilePropertiesViewerPane.createNoStreamChangesLabel(top);
            GridDataFactory.fillDefaults().grab(true, true).applyTo(c);
        }
        
        return top;
    }
    /**
     * Returns false without closing only when the caller asked for the unsaved-changes check and a
     * save is needed. Otherwise the editor is found through this input's equals and closed without
     * a save prompt; from a non-UI thread the close is queued with asyncExec, and true is still
     * returned before it happens.
     */
    protected boolean closeEditor(final boolean checkForUnsavedChanges) {
        if (isSaveNeeded() && checkForUnsavedChanges) {
            return false;
        }
        Runnable runnable = new Runnable() {
            public void run() {
                IEditorPart part = getPage().findEditor(
                        AbstractConflictCompareEditorInput.this);
                getPage().closeEditor(part, false);
            }
        };
        // run in UI thread if there is one
        if (Display.getCurrent() != null) {
            runnable.run();
        } else {
            Display display = getPage().getWorkbenchWindow()
                    .getShell().getDisplay();
            display.asyncExec(runnable);
        }
        return true;
    }

    /**
     * Reports that preparing this input is not to be run as a background job.
     */
    public boolean canRunAsJob() {
        return false;
    }

    @Override
    protected void handleDispose() {
        if (conflictsImage != null) {
            conflictsImage.dispose();
        }
        super.handleDispose();
        
        for (DisposableInputStreamProvider buffer : this.disposableBuffers)
            try {
                buffer.dispose();
            } catch (IOException e) {
                // ignore
            }
    }

    @Override
    protected Object prepareInput(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        return prepareCompareInput(monitor);
    }
    
    /**
     * Returns null for non-file items and for files with neither content nor property differences;
     * otherwise returns the root FireChangesDiffNode. Also sets left, isEvilTwin, fileProperties
     * and fileStreamChanges, which createContents relies on.
     */
    protected ICompareInput prepareCompareInput(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        try {
            CompareConfiguration cc = getCompareConfiguration();

            // Items that are not files get no compare input, and fileProperties is not set in this
            // case.
            if (!(conflict.getItem() instanceof IFileItemHandle))
                return null;
            
            final String name = conflict.getResourceName(false);
            // The extension is whatever follows the last dot: "archive.tar.gz" has its last dot at
            // index 11, giving "gz"; "Makefile" gives -1 and a null extension; "notes." gives an
            // empty extension.
            final int index = name != null ? name.lastIndexOf('.') : -1;
            final String extension = index >= 0 && index < name.length()
                    ? name.substring(index + 1)
                    : null; 
            
            // The small fixed steps below use one unit each; setWorkRemaining(100) before the
            // Differencer rescales what is left so the difference search gets the remaining share.
            SubMonitor progress = SubMonitor.convert(monitor, 100);
            IShareable shareable = ComponentSyncUtil.findShareable(conflict, true, progress.newChild(1));
            // A null left element means there is no local file side to show, and the compare shows
            // only a label on that side.
            left = createLeftElement(conflict, shareable, progress.newChild(1));
            // The default left label is replaced by one naming the item only when the local
            // shareable is a folder and the isEvilTwin check holds.
            if (left == null) {
                String leftLabel = Messages.SimpleConflictCompareEditorInput_13;
                if (shareable != null) {
                    isEvilTwin = isEvilTwin(shareable, progress.newChild(1));
                    if (CoreShareablesUtil.isFolder(shareable) && isEvilTwin) {
                        leftLabel = NLS.bind(Messages.SimpleConflictCompareEditorInput_12, name);
                    }
                }        
                cc.setLeftLabel(leftLabel);
            } else {
                // If the left element supports content change requests (i.e its a file) 
                // then attach a listener so we can write back changes to the file
                if (left instanceof IContentChangeNotifier) {
                    IContentChangeNotifier ccn = (IContentChangeNotifier) left;
                    ccn.addContentChangeListener(new IContentChangeListener() {
                        public void contentChanged(IContentChangeNotifier source) {
                            try {
                                // Skipping the save while saving is set keeps super.saveChanges
                                // from re-entering through this listener; save failures are only
                                // logged.
                                if (!saving) {
                                    saveChanges(TempHelper.MONITOR);
                                }
                            } catch (CoreException e) {
                                LoggingHelper.error("com.ibm.team.filesystem.rcp.ui", e.getMessage(), e); //$NON-NLS-1$
                            }
                        }
                    });
                }
                // The left label names the file either way; which message is used depends on
                // whether the local shareable's remote is a different item from the conflict.
                isEvilTwin = isEvilTwin(shareable, progress.newChild(1)); 
                cc.setLeftLabel(isEvilTwin ? 
                        NLS.bind(Messages.SimpleConflictCompareEditorInput_10, name) :
                        NLS.bind(Messages.SimpleConflictCompareEditorInput_11, name));
            }

            // represent the other side of the conflict in text
            IItemConflictReport conflictReport = conflict.getItemConflictReport();
            // The repository of the conflict's component model is used to fetch the complete file
            // states for both remote sides.
            ITeamRepository repo = conflict.getOutgoingActivitySource().getModel().teamRepository();
            SimpleTypedElement right = null;
            IFileItem rightItem = null;
            // Only a proposed state that is a file handle is fetched and buffered; otherwise right
            // stays null and the right label is a fixed message.
            if (conflictReport.getProposedContributorState() instanceof IFileItemHandle) {
                IFileItemHandle handle = (IFileItemHandle) conflictReport.getProposedContributorState();
                rightItem = (IFileItem) SCMPlatform.getWorkspaceManager(repo).versionableManager().fetchCompleteState(handle, progress.newChild(1));
                
                right = createTypedElement(repo, rightItem, name, extension, progress.newChild(1));
                // The right label combines the file name with the name of the workspace the
                // outgoing changes come from.
                cc.setRightLabel(NLS.bind(Messages.SimpleConflictCompareEditorInput_14, 
                        name, conflict.getOutgoingActivitySource().getWorkspace().getName()));
            } else {
                cc.setRightLabel(Messages.SimpleConflictCompareEditorInput_15);
            }

            // represent common ancestor
            SimpleTypedElement ancestor = null;
            IFileItem ancestorItem = null;
            // Without a file-typed common ancestor, ancestor stays null, no ancestor label is set,
            // and the difference search below becomes two-way.
            if (conflictReport.getCommonAncestorState() instanceof IFileItemHandle) {
                IFileItemHandle handle = (IFileItemHandle) conflictReport.getCommonAncestorState();
                ancestorItem =  (IFileItem) SCMPlatform.getWorkspaceManager(repo).versionableManager().fetchCompleteState(handle, progress.newChild(1));
                
                ancestor = createTypedElement(repo, ancestorItem, name, extension, progress.newChild(1));
                cc.setAncestorLabel(NLS.bind(Messages.SimpleConflictCompareEditorInput_16, name));
            }
            
            // Property state is built from the local shareable and the two fetched items, either
            // of which may be null; its isShareableChanges decides the layout in createContents.
            this.fileProperties = new CompareFilePropertiesState(shareable, rightItem, ancestorItem, progress.newChild(1));
            
            // Every node the Differencer creates is a FireChangesDiffNode, which is what lets
            // fireInputChange cast the compare result.
            Differencer d = new Differencer() {
                protected Object visit(Object parent, int description, Object ancestor, Object left, Object right) {
                    return new FireChangesDiffNode((IDiffContainer)parent, description, (ITypedElement) ancestor,
                            (ITypedElement) left,
                            (ITypedElement) right);
                }
            };
            progress.setWorkRemaining(100);
            // The search is three-way only when an ancestor exists; with a null parent it returns
            // the root node, or null when the sides do not differ.
            Object result = d.findDifferences(
                    ancestor != null,
                    progress.newChild(100),
                    null, ancestor, left, right);
            
            this.fileStreamChanges = result != null;
            // no content differences but property changes: still show a node
            if (result == null && this.fileProperties.isShareableChanges()) {
                result = new FireChangesDiffNode(null, Differencer.LEFT | Differencer.CHANGE,
                        ancestor, left, right);
            }
            progress.done();
            return (ICompareInput) result;
        } catch (TeamRepositoryException e) {
            throw new InvocationTargetException(e);
        } catch (IOException e) {
            throw new InvocationTargetException(e);
        } catch (CoreException e) {
            throw new InvocationTargetException(e);
        }
    }
    
    /**
     * Returns false for a null shareable and when the shareable's remote has the same item id as
     * the conflict; returns true when the remote is null or refers to another item. For example, a
     * local file whose remote is a different item with the same name yields true.
     */
    private boolean isEvilTwin(IShareable shareable, IProgressMonitor monitor) throws FileSystemClientException {
        if (shareable != null) {
            IVersionableHandle remote = shareable.getRemote(monitor);
            if (remote != null) {
                if (remote.sameItemId(conflict.getItem()))
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Subclasses return the local side, or null when there is none; if the returned element
     * implements IContentChangeNotifier, every content change it reports triggers saveChanges.
     */
    protected abstract ITypedElement createLeftElement(IConflictItem conflict, IShareable shareable, IProgressMonitor monitor) throws CoreException;

    /**
     * Copies the file item's content into a local temporary buffer so the compare viewer can
     * reread it, records the buffer for disposal, and takes the stored character encoding unless a
     * byte-order mark overrides it.
     */
    SimpleTypedElement createTypedElement(ITeamRepository repository, IFileItem fileItem, String name, String extension, IProgressMonitor monitor) throws TeamRepositoryException, IOException {
        DisposableInputStreamProvider buffer =  
            TemporaryOutputStream.createLocalBuffer( new FileContentInputStreamProvider(repository, fileItem, fileItem.getContent()),  monitor);
        this.disposableBuffers.add(buffer);
        String encoding = getEncoding(fileItem.getContent().getCharacterEncoding(), buffer, monitor);
        SimpleTypedElement element = new SimpleTypedElement(buffer, name, extension, encoding);
        return element;
    }

    
    /**
     * The stream is read only when the declared encoding does not start with UTF; for example an
     * ISO-8859-1 file that begins with the UTF-8 mark is reported as UTF-8, while "utf-16" is
     * returned as given without reading. getUTFEncoding closes the stream.
     */
    public static String getEncoding(String encoding, DisposableInputStreamProvider buffer, IProgressMonitor monitor) throws IOException {
        if ( requiresCheckForBom(encoding) ) {
            InputStream stream = new BufferedInputStream(buffer.getInputStream(monitor));
            String utfEncoding = getUTFEncoding(stream);
            if ( utfEncoding != null)
                return utfEncoding;
        }
        return encoding;
    }

    /**
     * Reads up to three bytes in a loop because a single read may return fewer, stopping at end of
     * stream. UTF-8 needs all three bytes to match; each UTF-16 mark needs at least two. Returns
     * null for no match or an I/O error, which is logged, and closes the stream in every case.
     */
    private static String getUTFEncoding(InputStream stream) {
        try {
            byte[] bom = new byte[3];

            int offset = 0;
            int count = 0;
            while ( offset < bom.length && count != -1) {
                count = stream.read(bom, offset, bom.length - offset );
                if ( count != -1)
                    offset += count;
            }
            if (offset == 3 && isBytesEqual(bom, UTF_8_BOM, 3))
                return "UTF-8"; //$NON-NLS-1$
            if (offset >= 2 && isBytesEqual(bom, UTF_16_BE_BOM, 2))
                return "UTF-16BE"; //$NON-NLS-1$
            if (offset >= 2 && isBytesEqual(bom, UTF_16_LE_BOM, 2))
                return "UTF-16LE"; //$NON-NLS-1$
            
        } catch (IOException ex) {
            StatusUtil.log("com.ibm.team.filesystem.rcp.ui", ex); //$NON-NLS-1$
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                // ignore...
            }
        }
        return null;
    }

    /**
     * Compares only the first length bytes; callers pass a length no greater than either array,
     * here 2 or 3.
     */
    private static boolean isBytesEqual(byte[] b1, byte[] b2, int length) {
        for (int i = 0; i < length; i++) {
            if (b1[i] != b2[i])
                return false;
        }
        return true;
    }

    /**
     * Upper-casing makes the prefix test case-insensitive, so "utf-8" and "UTF-8" both skip the
     * byte-order mark check.
     */
    private static boolean requiresCheckForBom(String encoding) {
        return !encoding.toUpperCase().startsWith("UTF"); //$NON-NLS-1$
    }

    /**
     * Same rule as the buffer variant, starting from the workspace file's charset and reading the
     * file's own contents.
     */
    public static String getEncoding(IFile file) throws CoreException {
        String encoding = file.getCharset();
        if ( requiresCheckForBom(encoding) ) {
            InputStream stream = new BufferedInputStream(file.getContents());
            String utfEncoding = getUTFEncoding(stream);
            if ( utfEncoding != null)
                return utfEncoding;
        }
        return encoding;
    }

    /**
     * The declared encoding comes from the sharing manager's content examiner for the storage's
     * shareable; the byte-order mark check then reads the storage contents.
     */
    public static String getEncoding(IFileStorage file, IProgressMonitor progress) throws FileSystemClientException {
        String encoding = FileSystemCore.getSharingManager().getContentExaminer().getEncoding(file.getShareable(), progress);
        if ( requiresCheckForBom(encoding) ) {
            InputStream stream = new BufferedInputStream(file.getContents());
            String utfEncoding = getUTFEncoding(stream);
            if ( utfEncoding != null)
                return utfEncoding;
        }
        return encoding;
    }

    /**
     * Root composite of the editor contents, built once by createContents.
     */
    private Composite top;
    /**
     * Set by prepareCompareInput and read by createContents, so the contents can only be built
     * after preparation has run for a file item.
     */
    CompareFilePropertiesState fileProperties;
    /**
     * Created only when there are property changes, so it may be null; isSaveNeeded and
     * saveChanges check for that.
     */
    private CompareFilePropertiesViewerPane pane;

    @Override
    public boolean isSaveNeeded() {
        if (this.pane != null )
            return this.pane.isDirty() || super.isSaveNeeded();
        else
            return super.isSaveNeeded();
    }
    @Override
    public void saveChanges(IProgressMonitor monitor) throws CoreException {
        if (saving)
            return;
        synchronized (this) {
            saving = true;
        }
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        if (this.pane != null)
            this.pane.flush(progress.newChild(33));
        super.saveChanges(progress.newChild(33));
        this.saveRequested(progress.newChild(34));
        synchronized (this) {
            saving = false;
        }
    }
    
    /**
     * This method is to be overriden to enable specific use cases to do their own save processing 
     * @param progress
     * @throws CoreException
     */
    protected abstract void saveRequested(IProgressMonitor progress) throws CoreException;

    /**
     * Null until createContents has run.
     */
    protected Shell getShell() {
        return this.shell;
    }
    
    /**
     * Runs in the UI thread and can be cancelled. It saves unsaved edits first, then enqueues a
     * mark-as-merged operation for this single conflict on the part's operation runner. Failures
     * from the save step are logged and shown in an error dialog.
     */
    protected void resolveAsMerged() {
        try {
            PlatformUI.getWorkbench().getProgressService().run(false, true, new IRunnableWithProgress() {
                public void run(final IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
                    try {
                        final SubMonitor monitor = SubMonitor.convert(progress, Messages.SimpleConflictCompareEditorInput_17, 100);
                        if (isDirty())
                            saveChanges(monitor.newChild(50));
                        else
                            monitor.setWorkRemaining(50);
                        
                        shell.getDisplay().syncExec(new Runnable() {
                            public void run() {
                                IWorkbenchPart part = getContainer().getWorkbenchPart();
                                IOperationRunner runner = UIContext.createPartContext(part).getUserOperationRunner();
                                runner.enqueue(Messages.SimpleConflictCompareEditorInput_18, new RepositoryOperation() {
                                    public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
                                        try {
                                            SubMonitor progress = SubMonitor.convert(monitor, Messages.SimpleConflictCompareEditorInput_19, 100);
                                            // The model is cast to ComponentSyncContext to reach
                                            // its outgoing team place, which is the connection the
                                            // conflict is marked as merged in.
                                            ComponentSyncContext context = (ComponentSyncContext) conflict.getOutgoingActivitySource().getModel();
                                            IWorkspaceConnection wc = context.getOutgoingTeamPlace();
                                            ILogicalConflictReport conflictReport = context.getLogicalConflictReport();
                                            // One-element array so the anonymous handler can
                                            // report to the enclosing operation that the user
                                            // agreed; it becomes true only when
                                            // confirmMarkAsMerged returns 0.
                                            final boolean[] okToClose = new boolean[1];
                                            WarnResolveAsMergedUser problemHandler = new WarnResolveAsMergedUser(
                                                    shell, Messages.SimpleConflictCompareEditorInput_20) {
                                                // Records that unmergedChanges already asked the
                                                // user, so confirmMarkAsMerged does not ask a second
                                                // time.
                                                private boolean prompted = false;

                                                // 1 aborts, 0 continues
                                                @Override
                                                public int unmergedChanges(Collection<ILogicalChange> changes) {
                                                    // No unmerged changes means continue (0). Otherwise
                                                    // the answer starts as abort (1) and becomes 0 only
                                                    // when the user picks the first button; the dialog's
                                                    // default is Cancel, and without a running workbench
                                                    // it stays 1.
                                                    if (!changes.isEmpty()) {
                                                        final int[] result = new int[] {1};
                                                        if (PlatformUI.isWorkbenchRunning()) {
                                                            Display display = PlatformUI.getWorkbench().getDisplay();
                                                            display.syncExec(new Runnable() {
                                                                public void run() {
                                                                    MessageDialog dialog = new MessageDialog(shell,
                                                                            Messages.SimpleConflictCompareEditorInput_21, 
                                                                            null,
                                                                            Messages.SimpleConflictCompareEditorInput_22, 
                                                                            MessageDialog.WARNING,
                                                                            new String[] { Messages.SimpleConflictCompareEditorInput_23, IDialogConstants.CANCEL_LABEL }, 1);
                                                                    int r = dialog.open();
                                                                    if (r == 0) {
                                                                        result[0] = 0;
                                                                    }
                                                                }
                                                            });
                                                        }
                                                        // Set even when no dialog could be shown, so the
                                                        // later confirmation is then skipped too.
                                                        this.prompted = true;
                                                        return result[0];
                                                    }
                                                    return 0;
                                                }

                                                public int confirmMarkAsMerged(Collection<ILogicalChange> unsupportedItems) {
                                                    final int[] result = new int[] {1};
                                                    // After an earlier prompt the confirmation is taken
                                                    // as given; otherwise a confirm dialog decides, and
                                                    // without a running workbench the answer stays
                                                    // abort.
                                                    if (this.prompted)
                                                        result[0] = 0;
                                                    else {
                                                        if (PlatformUI.isWorkbenchRunning()) {
                                                            Display display = PlatformUI.getWorkbench().getDisplay();
                                                            display.syncExec(new Runnable() {
                                                                public void run() {
                                                                    if (MessageDialog.openConfirm(shell,
                                                                            Messages.SimpleConflictCompareEditorInput_24, 
                                                                            Messages.SimpleConflictCompareEditorInput_25
                                                                            )) {
                                                                        result[0] = 0;
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }
                                                    if (result[0] == 0) {
                                                        okToClose[0] = true;
                                                    }
                                                    return result[0];
                                                }
                                            };
                                            // Only the logical changes belonging to this one
                                            // conflict are passed to the operation.
                                            Collection<ILogicalChange> changes = ComponentConflictUtil.getChanges(
                                                    conflictReport,
                                                    Collections.singletonList(conflict));
                                            
                                            IFileSystemOperation mergedOp = new MarkAsMergedOperation(
                                                    wc, conflictReport, changes, problemHandler);
                                            mergedOp.run(progress.newChild(90));
                                            
                                            // The editor closes only when the user confirmed, and
                                            // closeEditor(true) still leaves it open if unsaved
                                            // changes remain.
                                            if (okToClose[0]) {
                                                closeEditor(true);
                                            }
                                        } catch (FileSystemClientException e) {
                                            // Client failures are rethrown as repository
                                            // exceptions, the type repositoryRun may throw.
                                            throw new TeamRepositoryException(e);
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
            // The wrapped cause, not the InvocationTargetException, goes into the logged and
            // displayed status.
            IStatus status = StatusUtil.newStatus(this, e.getTargetException());
            StatusUtil.log(status);
            ErrorDialog.openError(shell, Messages.SimpleConflictCompareEditorInput_26, 
                    Messages.SimpleConflictCompareEditorInput_27, status);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Casting the compare result holds because prepareCompareInput only ever returns
     * FireChangesDiffNode roots.
     */
    protected void fireInputChange() {
        // don't fire more input changes during an auto resolve operation
        // as it will cause unnecessary processing
        if (!this.runningAutoResolve) {
            ((FireChangesDiffNode) getCompareResult()).fireChanges();
        }  
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof AbstractConflictCompareEditorInput) {
            AbstractConflictCompareEditorInput otherInput = (AbstractConflictCompareEditorInput) other;
            IConflictItem conflictedItem = otherInput.getConflictedItem();
            if (conflictedItem != null && this.conflict != null) {
                return conflictedItem.getItem().sameItemId(this.conflict.getItem());
            }
        }
        return false;
    }

    /**
     * Fixes the page used by getPage, and through it by closeEditor and the auto-merge context,
     * instead of the active page.
     */
    public void setPage(IWorkbenchPage activePage) {
        this.page = activePage;
    }
}
