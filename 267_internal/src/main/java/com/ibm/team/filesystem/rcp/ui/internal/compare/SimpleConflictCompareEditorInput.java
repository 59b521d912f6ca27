/*
 * Shows one conflicted file in a three-way compare editor and lets the user auto merge it or mark
 * it as merged from a banner above the viewer. prepareCompareInput builds the left side as an
 * editable buffer over the local workspace file, the right side from the proposed contributor
 * state and the ancestor from the common ancestor state, then diffs them into FireChangesDiffNode
 * nodes. createContents relies on the fileProperties state set during that preparation, so input
 * must be prepared before contents are built. Edits flow back through saveChanges into the local
 * file, and a workspace listener, active between contentsCreated and handleDispose, refreshes the
 * diff when that file changes outside the editor.
 */
package com.ibm.team.filesystem.rcp.ui.internal.compare;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileContentInputStreamProvider;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.operations.IFileSystemOperation;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.rcp.core.IEclipseFileSystemManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentConflictUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.operations.EclipseWorkspaceMarkAsMergedOperation;
import com.ibm.team.filesystem.rcp.core.operations.AutoResolveConflictsDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.operations.IAutoResolveConflictsOperation;
import com.ibm.team.filesystem.rcp.core.operations.IFailedAutoResolveRequest;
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
import com.ibm.team.scm.common.IFolder;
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
import org.eclipse.compare.internal.BufferedResourceNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.compare.structuremergeviewer.IDiffContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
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
 * Compare editor input for a single conflicted file, offering actions to auto merge the
 * conflict or to resolve it as merged.
 */
public class SimpleConflictCompareEditorInput extends CompareEditorInput implements IResourceChangeListener {

    /**
     * Set in createContents; used as the parent for dialogs and as the source of the display for
     * posted UI work, so it stays null until contents exist.
     */
    Shell shell;
    private IConflictItem conflict;
    private BufferedResourceNode left;
    private Image conflictsImage;
	/**
	 * Set only when the shareable adapts to an IFile; it decides whether the workspace resource
	 * listener is added and removed.
	 */
	private IFile localFile;
	private Button autoMergeButton;
	private Button resolveButton;
	/**
	 * True while saveChanges runs, so the left node's content listener does not start a second
	 * save from inside the first.
	 */
	private boolean saving= false;
	/**
	 * True when the local shareable has no remote or its remote is a different item than the
	 * conflicted one; it picks the left label.
	 */
	private boolean isEvilTwin = false;
	/**
	 * Optional page given through setPage; getPage falls back to the active page when this is
	 * null.
	 */
	private IWorkbenchPage page;
	/**
	 * Records whether the Differencer found content differences, which chooses between the compare
	 * viewer and a no-changes label under the properties pane.
	 */
	private boolean fileStreamChanges;
	private CompareFilePropertiesState fileProperties;
	private CompareFilePropertiesViewerPane pane;
	/**
	 * Set on the operation thread just before auto resolve runs and cleared on the UI thread after
	 * its result is shown; fireInputChange does nothing while it is set.
	 */
	boolean runningAutoResolve;
	/**
	 * Temporary buffers for the right and ancestor contents, kept so handleDispose can release
	 * them.
	 */
	private List<DisposableInputStreamProvider> disposableBuffers = new ArrayList<DisposableInputStreamProvider>(2);

    
    /**
     * Each input gets its own CompareConfiguration, whose labels are filled in later by
     * prepareCompareInput.
     */
    public SimpleConflictCompareEditorInput(IConflictItem conflict) {
        super(new CompareConfiguration());
        this.conflict = conflict;
    }

    /**
     * Uses the page passed to setPage, or else the active page of the active workbench window at
     * call time.
     */
    final IWorkbenchPage getPage() {
    	if (page==null)
    		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    	else
    		return page;
    }
    
    public IConflictItem getConflictedItem() {
        return conflict;
    }

    public String getTitle() {
        return conflict.getResourceName(false);
    }

    /**
     * Builds a banner row with an icon, a text link and the two action buttons, then places the
     * compare viewer and, when file properties differ, a properties pane below it.
     */
    public Control createContents(Composite parent) {
    
        Composite top = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(top);
        Composite banner = new Composite(top, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(banner);
        this.shell = top.getShell();
        CLabel label = new CLabel(banner, SWT.NONE);
        // Only slot 1 of the overlay array is filled; the created image is owned here and disposed
        // in handleDispose.
        ImageDescriptor[] overlays = new ImageDescriptor[2];
        overlays[1] = ImagePool.UNRESOLVED_OVRL;
        conflictsImage = new OverlayIcon(ImagePool.WORKSPACE, overlays, 132096).createImage(true);
        label.setImage(conflictsImage);
        Link actions = new Link(banner, SWT.NONE);
        actions.setText(Messages.SimpleConflictCompareEditorInput_0);
        GridDataFactory.defaultsFor(actions).grab(true, false).applyTo(actions);
        autoMergeButton = new Button(banner, SWT.PUSH);
        autoMergeButton.setText(Messages.SimpleConflictCompareEditorInput_1);
        autoMergeButton.setToolTipText(Messages.SimpleConflictCompareEditorInput_2);
        autoMergeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	// Unsaved edits are saved first because the auto merge works on the file itself;
            	// declining the prompt cancels the merge, and a failed save is shown, logged and
            	// also stops it.
            	if(isDirty()) {
    	        	boolean result = MessageDialogFactory.confirm(SimpleConflictCompareEditorInput.this.shell, Messages.SimpleConflictCompareEditorInput_3,
    	        			Messages.SimpleConflictCompareEditorInput_4);
    	        	if (!result) {
    	        		return;
                	}
	        		try {
						saveChanges(null);
					} catch (CoreException e1) {
						IStatus status=StatusUtil.newStatus(this, e1);
						MessageDialogFactory.showMessage(SimpleConflictCompareEditorInput.this.shell, status);
						StatusUtil.log(status);
		        		return;
					}
            	}
                // The page context is captured on the UI thread because the queued operation runs
                // later, off that thread.
                final UIContext currentContext = UIContext.createPageContext(SimpleConflictCompareEditorInput.this.shell, getPage());
				currentContext.getUserOperationRunner().enqueue(Messages.SimpleConflictCompareEditorInput_5, new RepositoryOperation() {
					@Override
					public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
						try {
							SubMonitor progress= SubMonitor.convert(monitor, 100);
							AutoResolveConflictsDilemmaHandler dilemmaHandler= new StandardAutoResolveDilemmaHandler(currentContext, false) {
								@Override
								public int missingStorageMerger(Collection<IFailedAutoResolveRequest> unknownTypes, Collection<IFailedAutoResolveRequest> itemsWithNoHandlers) {
									for(IFailedAutoResolveRequest request : unknownTypes) {
										request.setRetryMerge(true);
										request.defaultContentTypeMerger("org.eclipse.core.runtime.text");
									}
									for(IFailedAutoResolveRequest request : itemsWithNoHandlers) {
										request.setRetryMerge(true);
										request.defaultContentTypeMerger("org.eclipse.core.runtime.text");
									}
									return 0;
								}
							};
							IAutoResolveConflictsOperation autoResolveOperation= IEclipseFileSystemManager.instance.getAutoResolveConflictsOperation(dilemmaHandler);
								
							// Only this conflict's logical change is queued, resolved against the
							// local connection and logical conflict report of its outgoing
							// activity source model.
							IConflictItem conflict= getConflictedItem();
							IComponentSyncContext context= conflict.getOutgoingActivitySource().getModel();
							IWorkspaceConnection connection= context.getWorkspaceSyncContext().getLocal();
							ILogicalConflictReport conflictReport = context.getLogicalConflictReport();
							autoResolveOperation.autoResolveConflict(connection, conflictReport, conflict.getLogicalChange());
							// Set before run so resource events caused by the merge rewriting the
							// local file do not refresh the diff mid-operation.
							runningAutoResolve = true;
							autoResolveOperation.run(progress.newChild(100));
							
							// Read after run finishes; with 0 resolved a warning is shown and the
							// editor stays open, otherwise the editor closes without checking for
							// unsaved changes.
							final int successCount= autoResolveOperation.numberOfConflictsResolved();
							currentContext.getDisplay().asyncExec(new Runnable() {
								public void run() {
									if(successCount==0) {
										MessageDialogFactory.showMessage(SimpleConflictCompareEditorInput.this.shell, Messages.SimpleConflictCompareEditorInput_6, MessageDialog.WARNING, Messages.SimpleConflictCompareEditorInput_7);
									} else {
										closeEditor(false);
									}
									runningAutoResolve = false;
								}
							});
						} catch (FileSystemClientException e) {
							// The operation framework expects TeamRepositoryException, so file
							// system failures are wrapped.
							throw new TeamRepositoryException(e);
						}
					}
				});
            }
		});
        resolveButton = new Button(banner, SWT.PUSH);
        resolveButton.setText(Messages.SimpleConflictCompareEditorInput_8);
        resolveButton.setToolTipText(Messages.SimpleConflictCompareEditorInput_9);
        resolveButton.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        		resolveAsMerged();
        	}
        });
        // Lays out the banner's children in one row with 3-pixel margins.
        GridLayoutFactory.fillDefaults().margins(3,3).numColumns(5).generateLayout(banner);

        // With no property changes the compare viewer takes the whole area below the banner and no
        // properties pane is made.
        if (!fileProperties.isShareableChanges()) {
        	Control c = super.createContents(top);
            GridDataFactory.fillDefaults().grab(true,true).applyTo(c);
            return top;
        }
        // Property changes from the pane are forwarded as this input's own events, so the editor
        // sees the pane's dirty state.
        pane = new CompareFilePropertiesViewerPane(top, getCompareConfiguration(), fileProperties, getWorkbenchPart().getSite()) {
            protected void firePropertyChange(PropertyChangeEvent event) {
            	SimpleConflictCompareEditorInput.this.firePropertyChange(event);        		
            }
        };
        GridDataFactory.fillDefaults().grab(true,false).applyTo(pane);

        // With property changes but no content differences, a label stands in for the compare
        // viewer.
        if (fileStreamChanges) {
	        Control c = super.createContents(top);
	        GridDataFactory.fillDefaults().grab(true,true).applyTo(c);
        } else {
	        Composite c = CompareFilePropertiesViewerPane.createNoStreamChangesLabel(top);
	        GridDataFactory.fillDefaults().grab(true,true).applyTo(c);
        }
		return top;
    }
    
    /**
     * Returns false only when asked to check and a save is pending; otherwise closes without a
     * save prompt, right away on a UI thread or posted to the workbench display from any other
     * thread, and returns true in both cases.
     */
    protected boolean closeEditor(boolean checkForUnsavedChanges) {
    	if (isSaveNeeded() && checkForUnsavedChanges) {
    		return false;
    	}
    	Runnable runnable = new Runnable() {
    		public void run() {
    			IEditorPart part= getPage().findEditor(SimpleConflictCompareEditorInput.this);
    			getPage().closeEditor(part, false);
    		}
    	};
    	if (Display.getCurrent() != null)
    		runnable.run();
    	else {
            Display display= getPage().getWorkbenchWindow().getShell().getDisplay();
            display.asyncExec(runnable);
    	}
    	return true;
    }
    
	/**
	 * The listener is added only when there is a local file, matching the removal in
	 * handleDispose.
	 */
	protected void contentsCreated() {
		if (localFile != null) {
			ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
		}
		super.contentsCreated();
	}

	/**
	 * Buffers are released after the superclass disposes its viewers, and an IOException on one
	 * buffer does not stop the others from being released.
	 */
	protected void handleDispose() {
		if (conflictsImage != null)
			conflictsImage.dispose();
		if (localFile != null) {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		}
		super.handleDispose();
		for (DisposableInputStreamProvider buffer : disposableBuffers) {
			try {
				buffer.dispose();
			} catch (IOException e) {
				// Keep disposing
			}
		}
	}

    protected Object prepareInput(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
    	return prepareCompareInput(monitor);
    }

    /**
     * Returns null when the conflicted item is not a file. Progress is split as 1 unit for finding
     * the shareable, 1 plus 1 for each of the right and ancestor fetches, and 95 for the diff.
     */
    protected ICompareInput prepareCompareInput(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        try {
            CompareConfiguration cc = getCompareConfiguration();
            if (!(conflict.getItem() instanceof IFileItemHandle))
                return null;
            String name = conflict.getResourceName(false);
            // The extension is everything after the last dot; for "archive.tar.gz" the index is 11
            // and the extension is "gz", while a name with no dot gives null.
            int index = name != null ? name.lastIndexOf('.') : -1;
            String extension = index >= 0 && index < name.length() ? name.substring(index+1) : null;
            
            SubMonitor progress= SubMonitor.convert(monitor, 100);
            IShareable shareable= ComponentSyncUtil.findShareable(conflict, true, progress.newChild(1));
			String leftLabel = null;
            
            // Without a shareable there is no left element at all, and the left label says so.
            if (shareable != null) {
            	IResource resource= (IResource) shareable.getAdapter(IResource.class);
                IVersionableHandle remote= shareable.getRemote();
    			isEvilTwin = remote == null || !remote.sameItemId(conflict.getItem());
            	if (resource instanceof IFile) {
    	            localFile = (IFile) resource;
    	            // The encoding is computed once here, so the node reports the charset that
    	            // held when the input was prepared, even if the file changes later.
    	            final String localEncoding = getEncoding(localFile);
    	            left = new BufferedResourceNode((IFile) resource) {
    					public String getCharset() {
    						return localEncoding;
    					}
    	            };
                // Each edit in the viewer is committed straight to the file unless a save is
                // already running.
                left.addContentChangeListener(new IContentChangeListener() {
                    public void contentChanged(IContentChangeNotifier source) {
                        try {
                            if (!saving)
                            	saveChanges(new NullProgressMonitor());
                        } catch (CoreException e) {
                            LoggingHelper.error("com.ibm.team.filesystem.rcp.ui", e.getMessage(), e); //$NON-NLS-1$
                        }
                    }

                });
                    
	                leftLabel = isEvilTwin ? NLS.bind(Messages.SimpleConflictCompareEditorInput_10, name) : NLS.bind(Messages.SimpleConflictCompareEditorInput_11, name);
            	}
            	// A folder standing where the file was expected, together with an evil twin, gets
            	// its own label; in other cases leftLabel may stay null.
            	if (resource instanceof IFolder && isEvilTwin) {
            		leftLabel = NLS.bind(Messages.SimpleConflictCompareEditorInput_12, name);
            	}
                cc.setLeftLabel(leftLabel);
            }else{
                cc.setLeftLabel(Messages.SimpleConflictCompareEditorInput_13);
            }
            IItemConflictReport conflictReport = conflict.getItemConflictReport();
            ITeamRepository repo = conflict.getOutgoingActivitySource().getModel().teamRepository();
            SimpleTypedElement right = null;
            IFileItem rightItem = null;
            // The right side exists only when the proposed state is a file; its full state is
            // fetched, then its content is copied into a local buffer.
            if (conflictReport.getProposedContributorState() instanceof IFileItemHandle) {
                IFileItemHandle handle = (IFileItemHandle) conflictReport.getProposedContributorState();
                rightItem= (IFileItem)SCMPlatform.getWorkspaceManager(repo).versionableManager()
                	.fetchCompleteState(handle, progress.newChild(1));
                right = createTypedElement(repo, rightItem, name, extension, progress.newChild(1));
                cc.setRightLabel(NLS.bind(Messages.SimpleConflictCompareEditorInput_14, name, conflict.getOutgoingActivitySource().getWorkspace().getName()));
            }else{
                cc.setRightLabel(Messages.SimpleConflictCompareEditorInput_15);
            }
            
            SimpleTypedElement ancestor = null;
            IFileItem ancestorItem = null;
            if (conflictReport.getCommonAncestorState() instanceof IFileItemHandle) {
                IFileItemHandle handle = (IFileItemHandle) conflictReport.getCommonAncestorState();
                ancestorItem = (IFileItem)SCMPlatform.getWorkspaceManager(repo)
                	.versionableManager()
				    .fetchCompleteState(handle, progress.newChild(1));
                ancestor = createTypedElement(repo, ancestorItem, name, extension, progress.newChild(1));
                cc.setAncestorLabel(NLS.bind(Messages.SimpleConflictCompareEditorInput_16, name));
            }
           	// Any of the three arguments may be null when that side is missing.
           	fileProperties = new CompareFilePropertiesState(shareable, rightItem, ancestorItem);
            // Subclassed so every diff node is a FireChangesDiffNode, which fireInputChange casts
            // the compare result to.
            Differencer d = new Differencer() {
                protected Object visit(Object parent, int description, Object ancestor, Object left, Object right) {
                    return new FireChangesDiffNode((IDiffContainer)parent, description, (ITypedElement)ancestor, (ITypedElement)left, (ITypedElement)right);
                }
            };

    	    // A three-way diff is done only when an ancestor exists. A null result means no
    	    // content differences; if properties still differ, a left-change node is made so the
    	    // editor still opens and shows the properties pane.
    	    Object result = d.findDifferences(ancestor != null, progress.newChild(95), null, ancestor, left, right);
    	    fileStreamChanges = result != null;
    	    if (result == null && fileProperties.isShareableChanges()) {
    	    	result = new FireChangesDiffNode(null, Differencer.LEFT | Differencer.CHANGE, ancestor, left, right);
    	    }

            progress.done();
            return (ICompareInput) result;
        } catch (TeamRepositoryException e) {
            // Checked failures are wrapped because prepareInput may only throw
            // InvocationTargetException or InterruptedException.
            throw new InvocationTargetException(e);
        } catch (IOException e) {
			throw new InvocationTargetException(e);
		} catch (CoreException e) {
			throw new InvocationTargetException(e);
		}
    }

	/**
	 * Copies the repository content into a local buffer, registers it for disposal and picks the
	 * encoding by checking the buffered bytes for a byte order mark.
	 */
	SimpleTypedElement createTypedElement(final ITeamRepository repository, final IFileItem fileItem, String name, String extension, IProgressMonitor monitor) throws TeamRepositoryException, IOException {
		DisposableInputStreamProvider buffer = TemporaryOutputStream.createLocalBuffer(new FileContentInputStreamProvider(repository, fileItem.getContent()), monitor);
		disposableBuffers.add(buffer);
		String encoding = getEncoding(fileItem.getContent().getCharacterEncoding(), buffer, monitor);
        return new SimpleTypedElement(buffer, name, extension, encoding);
	}

	/**
	 * Keeps the declared encoding unless it does not start with "UTF" (in any case), in which case
	 * a matching byte order mark wins; for example "ISO-8859-1" content beginning with the UTF-8
	 * mark gives "UTF-8", while "utf-16" is returned unchanged without reading.
	 */
	public static String getEncoding(String encoding, DisposableInputStreamProvider buffer, IProgressMonitor monitor) throws IOException {
		if (requiresCheckForBom(encoding)) {
            InputStream stream = new BufferedInputStream(buffer.getInputStream(monitor));
            String utfEncoding = getUTFEncoding(stream);
            if (utfEncoding != null) {
            	return utfEncoding;
            }
		}
		return encoding;
	}

	/**
	 * Reads up to three bytes, looping because one read may return fewer, and stops early at end
	 * of stream. The UTF-8 mark needs all three bytes; the UTF-16 marks only the first two, so a
	 * two-byte stream can still match. Returns null on no match or on a logged IOException, and
	 * always closes the stream.
	 */
	private static String getUTFEncoding(InputStream stream) {
		try {
			int minBom= 3;
			byte[] bom= new byte[minBom];
			int offset= 0;
			int count= 0;
			while (offset < 3 && count != -1) {
				count= stream.read(bom, offset, minBom - offset);
				if (count != -1)
					offset+= count;
			}
			if (offset == minBom && isBytesEqual(bom, UTF_8_BOM, minBom))
	            return "UTF-8"; //$NON-NLS-1$
			if (offset >= 2 && isBytesEqual(bom, UTF_16_BE_BOM, 2))
	            return "UTF-16BE"; //$NON-NLS-1$
			if (offset >= 2 && isBytesEqual(bom, UTF_16_LE_BOM, 2))
	            return "UTF-16LE"; //$NON-NLS-1$
		} catch (IOException e) {
			StatusUtil.log("com.ibm.team.filesystem.rcp.ui", e); //$NON-NLS-1$
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				/* Ignore */
			}
		}
		return null;
	}

	/**
	 * Compares only the first length bytes, so both arrays must hold at least that many.
	 */
	private static boolean isBytesEqual(byte[] b1, byte[] b2, int length) {
		for (int i = 0; i < length; i++) {
			if (b1[i] != b2[i])
				return false;
		}
		return true;
	}

	/**
	 * A declared UTF encoding is trusted as is; only other encodings are checked for a byte order
	 * mark.
	 */
	private static boolean requiresCheckForBom(String encoding) {
		return !encoding.toUpperCase().startsWith("UTF"); //$NON-NLS-1$
	}

	/**
	 * Same rule as the buffer variant, using the file's own charset and a fresh stream of its
	 * contents.
	 */
	public static String getEncoding(IFile file) throws CoreException {
		String encoding= file.getCharset();
		if (requiresCheckForBom(encoding)) {
            InputStream stream = new BufferedInputStream(file.getContents());
            String utfEncoding = getUTFEncoding(stream);
            if (utfEncoding != null) {
            	return utfEncoding;
            }
		}
		return encoding;
	}
    
    private static final byte[] UTF_8_BOM = new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };

    private static final byte[] UTF_16_BE_BOM = new byte[] { (byte) 0xFE, (byte) 0xFF };

    private static final byte[] UTF_16_LE_BOM = new byte[] { (byte) 0xFF, (byte) 0xFE };
    
			
	/**
	 * Refreshes the diff only for a delta on the local file that is an add, a remove, or a change
	 * with content or replaced flags. The refresh is posted to the shell's display because this
	 * callback can arrive off the UI thread, and it is skipped before the shell exists or after it
	 * is disposed.
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		if (localFile == null) 
			return;
		IResourceDelta delta = event.getDelta();
		if (delta != null) {
			delta = delta.findMember(localFile.getFullPath());
		}
		if (delta == null)
			return;
		if (((delta.getKind() & (IResourceDelta.ADDED | IResourceDelta.REMOVED)) > 0
   					|| ((delta.getKind() & IResourceDelta.CHANGED) > 0 
					&& (delta.getFlags() & (IResourceDelta.CONTENT | IResourceDelta.REPLACED)) > 0)) 
   				&& shell != null && !shell.isDisposed()) {
			  shell.getDisplay().asyncExec(new Runnable() {
				public void run() {
					fireInputChange();
				}
			});
		}
	}
	
	@Override
	public boolean isSaveNeeded() {
		if (pane != null) {
			if (!pane.isDirty() && !super.isSaveNeeded()) {
				return false;
			}
			return true;
		}
		return super.isSaveNeeded();
	}
	
	@Override
	public void saveChanges(IProgressMonitor monitor) throws CoreException {
		// Prevent recursive saves
		if (saving)
			return;

		synchronized (this) {
			saving = true;
		}
		if (pane != null) {
			pane.flush(monitor);
		}
		super.saveChanges(monitor);
		left.commit(monitor);
		synchronized (this) {
			saving = false;
		}
	}

   /**
    * Runs in the progress service on the UI thread and can be cancelled; a dirty editor is saved
    * with half the progress first. The mark-as-merged operation is then queued in the part's
    * context for this conflict's changes only, and the editor closes afterwards only if the user
    * confirmed and nothing is left unsaved.
    */
   protected void resolveAsMerged(){
	   try{
		   
		   PlatformUI.getWorkbench().getProgressService().run(false, true, new IRunnableWithProgress(){
	
			public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
				try {
					SubMonitor monitor = SubMonitor.convert(progress, Messages.SimpleConflictCompareEditorInput_17, 100);
					if (isDirty()) {
						saveChanges(monitor.newChild(50));
					} else {
						monitor.setWorkRemaining(50);
					}

					shell.getDisplay().syncExec(new Runnable() {
						public void run() {

							IWorkbenchPart part = getContainer().getWorkbenchPart();
							IOperationRunner runner = UIContext.createPartContext(part).getUserOperationRunner();
							runner.enqueue(Messages.SimpleConflictCompareEditorInput_18, new RepositoryOperation() {
								public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
									try {
										SubMonitor progress= SubMonitor.convert(monitor, Messages.SimpleConflictCompareEditorInput_19, 100);
										// The outgoing team place and the logical conflict report
										// both come from the conflict's component sync model,
										// which is cast to the concrete context class here.
										ComponentSyncContext context= (ComponentSyncContext) conflict.getOutgoingActivitySource().getModel();
										IWorkspaceConnection wc= context.getOutgoingTeamPlace();
										ILogicalConflictReport conflictReport = context.getLogicalConflictReport();
										final boolean[] okToClose = new boolean[] { false};
										WarnResolveAsMergedUser problemHandler = new WarnResolveAsMergedUser(shell, Messages.SimpleConflictCompareEditorInput_20) {
											
											private boolean prompted = false; 
											
											// For non-empty unmerged changes, shows a warning
											// whose first button returns 0 and Cancel returns 1; 1
											// is also returned when the workbench is not running.
											// It marks prompted either way, so confirmMarkAsMerged
											// will not ask again.
											@Override
											public int unmergedChanges(
													Collection<ILogicalChange> changes) {
												if(!changes.isEmpty()) {
													final int[] result = new int[] {1};
													if(PlatformUI.isWorkbenchRunning()) {
														Display display = PlatformUI.getWorkbench().getDisplay();
														display.syncExec(new Runnable() {
										
															public void run() {
																MessageDialog dialog = new MessageDialog(shell, Messages.SimpleConflictCompareEditorInput_21, null,
																		Messages.SimpleConflictCompareEditorInput_22,
																		MessageDialog.WARNING, new String[] {Messages.SimpleConflictCompareEditorInput_23,
																	    IDialogConstants.CANCEL_LABEL}, 1);
																int r = dialog.open();
																if(r == 0) {
																	result[0] = 0;
																}
															}
														});
													}
													prompted  = true;
													return result[0];
												}
												return 0;
											}
											
											// Returns 0 at once when the user was already warned,
											// or else asks for confirmation; 1 stays the answer
											// without a running workbench. A 0 answer also allows
											// the editor to close after the operation.
											public int confirmMarkAsMerged(
													Collection<ILogicalChange> changes) {
												final int[] result = new int[] {1};
												if(prompted) {
													result[0] = 0;
												} else if(PlatformUI.isWorkbenchRunning()) {
													Display display = PlatformUI.getWorkbench().getDisplay();
													display.syncExec(new Runnable() {
									
														public void run() {
															if (MessageDialog.openConfirm(shell, Messages.SimpleConflictCompareEditorInput_24,
																	Messages.SimpleConflictCompareEditorInput_25)) {
																result[0] = 0;
															}
														}
													});
												}
												if(result[0] == 0) {
													okToClose[0] = true;
												}
												return result[0];
											}
										};
										// The single conflict is narrowed to its logical changes
										// within the report, so only this file is marked as
										// merged.
										Collection<ILogicalChange> changes = ComponentConflictUtil.getChanges(conflictReport, (Collection) Collections.singletonList(conflict));
										IFileSystemOperation mergedOp= new EclipseWorkspaceMarkAsMergedOperation(wc, conflictReport, changes, problemHandler);
										mergedOp.run(progress.newChild(90));
										if(okToClose[0]) {
											closeEditor(true);
										}
									} catch (FileSystemClientException e) {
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
			// A failed save is unwrapped, logged and shown; a cancelled progress run is ignored.
			IStatus status= StatusUtil.newStatus(this, e.getTargetException());
			StatusUtil.log(status);
			ErrorDialog.openError(shell, Messages.SimpleConflictCompareEditorInput_26, Messages.SimpleConflictCompareEditorInput_27, status);
		} catch (InterruptedException e) {
		}
   }

	/**
	 * Skipped while auto resolve runs; otherwise tells the diff node's listeners to update. The
	 * cast holds because prepareCompareInput only returns FireChangesDiffNode results.
	 */
	protected void fireInputChange() {
		if (!runningAutoResolve) {
			((FireChangesDiffNode)getCompareResult()).fireChanges();
		}
	}
	
	/**
	 * Two inputs are equal when their conflicts point at the same item id, so findEditor in
	 * closeEditor matches editors for the same file.
	 */
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (other instanceof SimpleConflictCompareEditorInput) {
			SimpleConflictCompareEditorInput otherInput = (SimpleConflictCompareEditorInput) other;
			IConflictItem conflictedItem = otherInput.getConflictedItem();
			if (conflictedItem == null || conflict == null) {
				return false;
			}
			return conflictedItem.getItem().sameItemId(conflict.getItem());
		}
		return false;
	}

	/**
	 * Lets the compare framework run prepareInput in a background job instead of on the UI thread.
	 */
	public boolean canRunAsJob() {
		return true;
	}

	/**
	 * Overrides the fallback to the active page used by getPage.
	 */
	public void setPage(final IWorkbenchPage page) {
			this.page=page;
	}
}
