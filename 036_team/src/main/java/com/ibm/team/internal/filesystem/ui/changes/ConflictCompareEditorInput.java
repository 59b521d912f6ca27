/*
 * Builds the compare editor input for a single conflicted file item, showing the local copy, the
 * proposed contributor state and, when there is one, the common ancestor. prepareCompareInput
 * resolves the local side, fetches the repository sides, collects file property state and runs a
 * Differencer. createContents then builds a banner with auto-merge and resolve-as-merged buttons
 * above the compare viewer, a property pane, or both, so it depends on the fields
 * prepareCompareInput sets (left, fileProperties, fileStreamChanges). Workspace resource events
 * and content-change callbacks refresh or save the local side, with the saving and
 * runningAutoResolve flags guarding against re-entrant saves and unwanted refreshes.
 */
package com.ibm.team.internal.filesystem.ui.changes;

import com.ibm.team.filesystem.client.FileSystemClientException;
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
import com.ibm.team.filesystem.rcp.ui.internal.compare.CompareFilePropertiesState;
import com.ibm.team.filesystem.rcp.ui.internal.compare.CompareFilePropertiesViewerPane;
import com.ibm.team.filesystem.rcp.ui.internal.compare.FileStorageTypedElement;
import com.ibm.team.filesystem.rcp.ui.internal.compare.SimpleTypedElement;
import com.ibm.team.filesystem.rcp.ui.internal.util.StandardAutoResolveDilemmaHandler;
import com.ibm.team.filesystem.rcp.ui.internal.util.WarnResolveAsMergedUser;
import com.ibm.team.filesystem.ui.operations.FileSystemUIOperation;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.jface.OverlayIcon;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IItemConflictReport;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.IContentChangeListener;
import org.eclipse.compare.IContentChangeNotifier;
import org.eclipse.compare.ISharedDocumentAdapter;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.SharedDocumentAdapter;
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
import org.eclipse.core.runtime.IAdaptable;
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
import org.eclipse.jface.util.IPropertyChangeListener;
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
import org.eclipse.team.ui.synchronize.SaveableCompareEditorInput;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * Also listens to workspace resource changes, so it can refresh the compare when the local file is
 * added, removed or rewritten outside the editor.
 */
public class ConflictCompareEditorInput extends SaveableCompareEditorInput implements IResourceChangeListener {

	/**
	 * Captured in createContents and used as the parent for every dialog; it is null until the
	 * contents are built.
	 */
	Shell shell;
	private IConflictItem conflict;
	/**
	 * Local side of the compare, set by prepareCompareInput; stays null when no shareable is found
	 * or the shareable is a folder.
	 */
	private ITypedElement left;
	private Image conflictsImage;
	private IPropertyChangeListener propertyListener;
	/**
	 * Set only when the local side is a workspace IFile; it decides whether the resource change
	 * listener is registered and acted on.
	 */
	private IFile localFile;
	private Button autoMergeButton;
	private Button resolveButton;
	/**
	 * Re-entrancy guard: true while saveChanges runs, so content-change callbacks raised by the
	 * save itself do not start another save.
	 */
	private boolean saving = false;
	/**
	 * True when the local shareable has no remote, or its remote is a different item from the
	 * conflicted one; it selects the left label text.
	 */
	private boolean isEvilTwin = false;
	private IWorkbenchPage page;
	/**
	 * True when the Differencer found content differences; false means any compare result was
	 * forced only to show property changes.
	 */
	private boolean fileStreamChanges;
	private CompareFilePropertiesState fileProperties;
	private CompareFilePropertiesViewerPane pane;
	private ISharedDocumentAdapter sharedDocumentAdapter;
	/**
	 * Set by the auto-merge operation before it runs and cleared on the UI thread once it
	 * finishes; while true, fireInputChange does nothing.
	 */
	boolean runningAutoResolve;
	/**
	 * Local copies of repository content, one per repository-side element (proposed and ancestor);
	 * all are disposed in handleDispose.
	 */
	private List<DisposableInputStreamProvider> disposableBuffers = new ArrayList<DisposableInputStreamProvider>(2);
	/**
	 * Cached root control, so repeated createContents calls return the same tree instead of
	 * building a second banner.
	 */
	private Composite top;

	/**
	 * The page may be null; getPage then falls back to the active page of the active workbench
	 * window.
	 */
	public ConflictCompareEditorInput(IWorkbenchPage page, IConflictItem conflict) {
        super(new CompareConfiguration(), page);
		setInput(conflict);
		this.page = page;
    }

	final IWorkbenchPage getPage() {
		if( page == null )
			return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        return page;
	}

    public IConflictItem     getConflictedItem() {
        return conflict;
    }

    /**
     * Only replaces the field; it does not re-run prepareCompareInput, so an already prepared
     * compare keeps showing the old conflict.
     */
    public void setInput(IConflictItem conflict) {
    	this.conflict = conflict;
    }
	
	@Override
	public String getTitle() {
		// Requires the conflict to be set, otherwise this throws a NullPointerException.
		return conflict.getResourceName(false);
	}
	   
    @Override
	public Control createContents(Composite parent) {
    	if( top != null )
    		return top;
    	
    	// Connect a typed element if possible
    	connectTo(left);
    	
		// Create the top composite
    	top = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(top);
		// Create the banner
		Composite banner = new Composite(top, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(banner);
        // From here on the dialogs opened by the banner buttons and by resourceChanged have a real
        // parent shell.
        shell = top.getShell();
        
		CLabel label = new CLabel(banner, SWT.NONE);
		ImageDescriptor descriptor = ImagePool.WORKSPACE;
        // The image is created here and released in handleDispose.
        conflictsImage = new OverlayIcon(descriptor, new ImageDescriptor[] { null, ImagePool.UNRESOLVED_OVRL },
        		SWT.BOTTOM | SWT.RIGHT).createImage(true);        
		label.setImage(conflictsImage);
        
		Link actions = new Link(banner, SWT.NONE);
		actions.setText(Messages.ConflictCompareEditorInput_0);
        GridDataFactory.defaultsFor(actions).grab(true, false).applyTo(actions);
		
		
		autoMergeButton = new Button(banner, SWT.PUSH);
	    autoMergeButton.setText(Messages.ConflictCompareEditorInput_1);
	    autoMergeButton.setToolTipText(Messages.ConflictCompareEditorInput_2);
	    autoMergeButton.addSelectionListener(new SelectionAdapter() {
	    	@Override
			public void widgetSelected(SelectionEvent e) {
	    		// Unsaved edits are saved before auto-merging, so the merge works on what the user
	    		// sees; declining the confirmation cancels the whole action, and a failed save is
	    		// shown, logged, and also stops it.
	    		if (isDirty()) {
	    	        boolean result = MessageDialogFactory.confirm(shell, 
	    	        		Messages.ConflictCompareEditorInput_3, 
	    	        		Messages.ConflictCompareEditorInput_4);
	    	        if (!result)
						return;
	    	        try {
						saveChanges(TempHelper.MONITOR);
					} catch (CoreException e1) {
						IStatus status = StatusUtil.newStatus(this, e1);
						MessageDialogFactory.showMessage(shell, status);
						StatusUtil.log(status);
						return;
					}
	    		}
	    		final UIContext currentContext = UIContext.createPageContext(shell, getPage());
	    		// Enqueued on the user operation runner, so the merge itself runs off the UI
	    		// thread.
	    		currentContext.getUserOperationRunner().enqueue(Messages.ConflictCompareEditorInput_5, new FileSystemUIOperation() {
		            @Override
		            public void filesystemRun(IProgressMonitor monitor, IStatusCollector problems)
		                            throws TeamRepositoryException, FileSystemClientException,
		                            OperationFailedException {
		            	SubMonitor progress = SubMonitor.convert(monitor, 100);
		            	// The handler is created with false as its second argument and overrides
		            	// only the missing-merger callback; other dilemmas keep the standard
		            	// handling.
		            	AutoResolveConflictsDilemmaHandler dilemmaHandler = new StandardAutoResolveDilemmaHandler(currentContext, false) {
		            		@Override
		            		public int missingStorageMerger(Collection<IFailedAutoResolveRequest> unknownTypes,
		            				Collection<IFailedAutoResolveRequest> itemsWithNoHandlers, IProgressMonitor monitor) {
		            			// Retry every failed request with the text content type merger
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
		            	final IAutoResolveConflictsOperation autoResolveOperation = IOperationFactory.instance
		            			.getAutoResolveConflictsOperation(dilemmaHandler);
		            	IConflictItem conflict = getConflictedItem();
		            	// The workspace connection and logical conflict report both come from the
		            	// sync model of the conflict's outgoing activity source.
		            	IComponentSyncContext context = conflict.getOutgoingActivitySource().getModel();
		            	IWorkspaceConnection connection = context.getWorkspaceSyncContext().getLocal();
		            	ILogicalConflictReport conflictReport = context.getLogicalConflictReport();
		            	autoResolveOperation.autoResolveConflict(connection, conflictReport, conflict.getLogicalChange());
		            	// Set before run so that resource events caused by the merge writing the
		            	// local file do not call fireChanges on the compare result while the merge
		            	// is still in progress.
		            	runningAutoResolve = true;
		            	autoResolveOperation.run(progress.newChild(100));
		            	final int successCount = autoResolveOperation.numberOfConflictsResolved();
		            	// UI work is posted back to the display thread, because this code runs
		            	// inside the background operation.
		            	currentContext.getDisplay().asyncExec(new Runnable(){

							public void run() {
								// Zero resolved conflicts leaves the editor open with a warning;
								// any success closes the editor without saving, since the file
								// content has been replaced by the merge.
								if (successCount == 0) {
									MessageDialogFactory.showMessage(
											shell,
											Messages.ConflictCompareEditorInput_8, MessageDialog.WARNING,
											Messages.ConflictCompareEditorInput_9);
								} else {
									closeEditor(false);
								}
								// Cleared only after the dialog or close, so refreshes stay
								// suppressed until the UI has reacted.
								runningAutoResolve = false;
							}
		            		
		            	});
					}
                }); 
	    	}
	    });
	    
	    resolveButton = new Button(banner, SWT.PUSH);
	    resolveButton.setText(Messages.ConflictCompareEditorInput_10);
	    resolveButton.setToolTipText(Messages.ConflictCompareEditorInput_11);
	    resolveButton.addSelectionListener(new SelectionAdapter() {
	    	@Override
			public void widgetSelected(SelectionEvent e) {
	    		resolveAsMerged();
	    	}
	    });
        
        // generateLayout assigns grid data to the banner children it has not already laid out and
        // places them in one row of at most five columns.
        GridLayoutFactory.fillDefaults().margins(3, 3).numColumns(5).generateLayout(banner);

		// fileProperties is set by prepareCompareInput, so this needs prepareInput to have run
		// first; with no property changes the plain compare viewer fills the space under the
		// banner.
		if (!fileProperties.isShareableChanges()) {
			Control c = super.createContents(top);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(c);
			return top;
		}

		// Property change events from the pane are passed on through the outer input's
		// firePropertyChange, so its dirty state reaches the editor.
		pane = new CompareFilePropertiesViewerPane(top, getCompareConfiguration(), fileProperties,
				getWorkbenchPart().getSite()) {
			@Override
			protected void firePropertyChange(PropertyChangeEvent event) {
				ConflictCompareEditorInput.super.firePropertyChange(event);
			}
		};

		GridDataFactory.fillDefaults().grab(true, false).applyTo(pane);

		// With properties changed but no content differences, a label stands in for the compare
		// viewer, because the compare result exists only to show the properties.
		if (fileStreamChanges) {
			Control c = super.createContents(top);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(c);
		} else {
			Composite c = CompareFilePropertiesViewerPane.createNoStreamChangesLabel(top);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(c);
		}
		return top;
	}

    /* (non-Javadoc)
     * @see org.eclipse.compare.CompareEditorInput#contentsCreated()
     */
    @Override
	protected void contentsCreated() {
        // Registered here and removed in handleDispose; the callback only reads the event's
        // property name.
        propertyListener = new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
            	event.getProperty();
            }
        };
        addPropertyChangeListener(propertyListener);
        // Only a workspace IFile has resource deltas to watch; file storage outside the workspace
        // reports changes through its content-change listener instead.
        if (localFile != null) {
        	ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
        }
        super.contentsCreated();
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.compare.CompareEditorInput#handleDispose()
     */
    @Override
	protected void handleDispose() {
    	// Releases the shared document before anything else is torn down, while the left element
    	// is still available for the disconnect call.
    	disconnect();
        if (conflictsImage != null) { 
            conflictsImage.dispose();
        }
        removePropertyChangeListener(propertyListener);
        // Mirrors the registration in contentsCreated, which also depended on localFile being set.
        if (localFile != null)
        	ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
        super.handleDispose();
        // dispose any temp buffers
        for (DisposableInputStreamProvider buffer : disposableBuffers) {
        	// An IOException from one buffer is ignored so the remaining buffers are still
        	// disposed.
        	try {
				buffer.dispose();
			} catch (IOException e) {
				//ignore
			}
        }
    }
    
	@Override
	protected Object prepareInput(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		return prepareCompareInput(monitor);
	}
	
	protected ICompareInput prepareCompareInput(IProgressMonitor monitor) 
		throws InvocationTargetException, InterruptedException {
		try {
			CompareConfiguration cc = getCompareConfiguration();
			
			// Only file items are compared
			if (!(conflict.getItem() instanceof IFileItemHandle)) {
				// A null compare input means there is nothing to compare.
				return null;
			}
			
			String name = conflict.getResourceName(false);

			// determine the type from its extension
			int index = (name != null) ? name.lastIndexOf('.') : -1;
			// For "report.v2.txt" lastIndexOf gives 9 and the extension is "txt"; "Makefile" gives
			// -1 and a null extension; "notes." gives 5 and an empty extension.
			String extension = (index >= 0 && index < name.length()) ? name.substring(index + 1) : null;
			// Progress
			SubMonitor progress = SubMonitor.convert(monitor, 100);

			IShareable shareable = ComponentSyncUtil.findShareable(conflict, true, progress.newChild(1));
			if (shareable != null) {
				IResource resource = (IResource) shareable.getAdapter(IResource.class);
				IVersionableHandle remote = shareable.getRemote(progress.newChild(1));
				// Example: if the local path holds a file added separately with the same name, its
				// remote item id differs from the conflict item, so the left side is labelled as
				// an evil twin.
				isEvilTwin = remote == null || !remote.sameItemId(conflict.getItem());
				String leftLabel = null;
                boolean isFolder = true;
				// No workspace resource means the shareable is read and written through file
				// storage; edits are saved straight back by the content-change listener below.
				if (resource == null) {
					IFileStorage fileStorage = CoreShareablesUtil.getFileStorage(shareable);
					if (!shareable.isFolder()) {
						left = new FileStorageTypedElement(fileStorage);
						if (left instanceof IContentChangeNotifier) {
							IContentChangeNotifier ccn = (IContentChangeNotifier)left;
							ccn.addContentChangeListener(new IContentChangeListener() {
								public void contentChanged(IContentChangeNotifier source) {
									try {
										// Skipped during a save, because committing the storage
										// itself can raise a content change that would otherwise
										// start a second, recursive save.
										if (!saving) { 
											saveChanges(new NullProgressMonitor());
										}
									} catch (CoreException e) {
										LoggingHelper.error(
												"com.ibm.team.filesystem.rcp.ui", e.getMessage(), e); //$NON-NLS-1$
									}
								}});
						}
                        isFolder = false;
					}
				} else if (resource instanceof IFile) {
					localFile = (IFile)resource;
					left = createFileElement(localFile);
                    isFolder = false;
				}
                // Files get label 12 or 13 depending on isEvilTwin; a folder gets label 14 only
                // when it is an evil twin and otherwise a null label.
                if (!isFolder) {
                    leftLabel = isEvilTwin ? 
                            NLS.bind(Messages.ConflictCompareEditorInput_12, name):
                            NLS.bind(Messages.ConflictCompareEditorInput_13, name);
                } else if (isFolder && isEvilTwin){
                    leftLabel = NLS.bind(Messages.ConflictCompareEditorInput_14,  name);
                }
				cc.setLeftLabel(leftLabel);
			} else {
				// Without a local shareable the left element stays null and only a fixed label
				// marks that side.
				cc.setLeftLabel(Messages.ConflictCompareEditorInput_15);
			}
			
			IItemConflictReport conflictReport = conflict.getItemConflictReport();
			
			// the repo we are talking about
			ITeamRepository repo = conflict.getOutgoingActivitySource().getModel().teamRepository();

			SimpleTypedElement right = null;
			IFileItem rightItem = null;
			// The proposed side is shown only when it is a file; fetchCompleteState loads the full
			// item so its content can be copied into a local buffer.
			if (conflictReport.getProposedContributorState() instanceof IFileItemHandle) {
	            IFileItemHandle handle = (IFileItemHandle) conflictReport.getProposedContributorState();
	            rightItem = (IFileItem) SCMPlatform.getWorkspaceManager(repo).versionableManager().fetchCompleteState(handle,
	            		progress.newChild(1));
	    		right = createTypedElement(repo, rightItem, name, extension, progress.newChild(1));
	    		cc.setRightLabel(NLS.bind(Messages.ConflictCompareEditorInput_16, name, conflict.getOutgoingActivitySource().getWorkspace().getName())); 
			} else {
				// Non-file or missing proposed state leaves the right element null and shows a
				// fixed label.
				cc.setRightLabel(Messages.ConflictCompareEditorInput_17);
			}
			
			
			SimpleTypedElement ancestor = null;
			IFileItem ancestorItem = null;
			// When the ancestor is not a file item, ancestor stays null and the compare below is
			// two-way.
			if (conflictReport.getCommonAncestorState() instanceof IFileItemHandle) {
	            IFileItemHandle handle = (IFileItemHandle) conflictReport.getCommonAncestorState();
	            ancestorItem = (IFileItem) SCMPlatform.getWorkspaceManager(repo).versionableManager().fetchCompleteState(handle,
	            		progress.newChild(1));
	    		ancestor = createTypedElement(repo, ancestorItem, name, extension, progress.newChild(1));
	    		cc.setAncestorLabel(NLS.bind(Messages.ConflictCompareEditorInput_18, name));
			}
			
	        // Built from whichever of the three sides exist; rightItem and ancestorItem may be
	        // null here.
	        fileProperties = new CompareFilePropertiesState(shareable, rightItem, ancestorItem,
					progress.newChild(1));

			// Every node the Differencer creates is a FireChangesDiffNode, which is what lets
			// fireInputChange cast the compare result and call fireChanges.
			Differencer d = new Differencer() {
				@Override
				protected Object visit(Object parent, int description,
						Object ancestor, Object left, Object right) {
					return new FireChangesDiffNode((IDiffContainer) parent,
							description, (ITypedElement) ancestor,
							(ITypedElement) left, (ITypedElement) right);
				}
			};

			progress.setWorkRemaining(100);
			// Three-way comparison is requested only when an ancestor element exists.
			Object result = d.findDifferences(ancestor != null, progress.newChild(100), null, ancestor, left, right);

			// check for additional data
			fileStreamChanges = (result != null);
			// With no content differences but changed file properties, a LEFT | CHANGE node is
			// created so the editor still opens and shows the property pane.
			if (result == null && fileProperties.isShareableChanges())
				// force a compare to show property changes
				result = new FireChangesDiffNode(null, Differencer.LEFT | Differencer.CHANGE,
						ancestor, left, right);

			progress.done();
			// Can still be null when neither content nor properties differ.
			return (ICompareInput) result;
		} catch (TeamRepositoryException e) {
			throw new InvocationTargetException(e);
		} catch (IOException e) {
			throw new InvocationTargetException(e);
		} catch (FileSystemClientException e) {
			throw new InvocationTargetException(e);
		}
	}

	/**
	 * Connect an element to its document provider if the input is an ISharedDocumentAdapter
	 */
	private void connectTo(ITypedElement element) {
		// Only adaptable elements that supply an ISharedDocumentAdapter with a document key and a
		// registered document provider are connected; in every other case nothing happens.
		if (element instanceof IAdaptable) {
			IAdaptable a = (IAdaptable) element;
			Object o = a.getAdapter(ISharedDocumentAdapter.class);
			if (o instanceof ISharedDocumentAdapter) {
				final ISharedDocumentAdapter sda = (ISharedDocumentAdapter) o;
				IEditorInput documentKey = sda.getDocumentKey(element);
				if (documentKey != null) {
					IDocumentProvider documentProvider = SharedDocumentAdapter.getDocumentProvider(documentKey);
					if (documentProvider != null) {
						try {
							sda.connect(documentProvider, documentKey);
							// Remembered only after a successful connect, so disconnect releases
							// exactly the connection that was made.
							sharedDocumentAdapter = sda;
						} catch (CoreException e) {
							ErrorDialog.openError(shell, 
									Messages.ConflictCompareEditorInput_19,
									Messages.ConflictCompareEditorInput_20,
									StatusUtil.newStatus(this, e.getMessage(), e));
						}
					}
				}
			}
		}
	}

	/**
	 * Disconnect an element from its document provider if the input is an
	 * ISharedDocumentAdapter
	 */
	private void disconnect() {
		if (sharedDocumentAdapter != null) {
			// Assumes the connected element is still the left one, as connectTo was called with
			// left.
			sharedDocumentAdapter.disconnect(left);
			sharedDocumentAdapter = null;
		}
	}

	SimpleTypedElement createTypedElement(ITeamRepository repository,
			IFileItem fileItem, String name, String extension,
			IProgressMonitor monitor) throws TeamRepositoryException, IOException {
		// The file content is copied into a local temporary buffer so the compare viewer can read
		// it without going back to the repository.
		DisposableInputStreamProvider buffer = TemporaryOutputStream.createLocalBuffer(
				new FileContentInputStreamProvider(repository, fileItem, fileItem.getContent()),
				monitor);
		// Recorded for disposal in handleDispose; each call adds one buffer.
		disposableBuffers.add(buffer);
		// The element keeps the content's character encoding so the viewer decodes the bytes as
		// stored.
		return new SimpleTypedElement(buffer, name, extension,
				fileItem.getContent().getCharacterEncoding());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		if (localFile != null) {
			IResourceDelta delta = event.getDelta();
			if (delta != null) {
				// Narrows the workspace-wide delta to the local file's path; a null result means
				// the event did not touch that file.
				delta = delta.findMember(localFile.getFullPath());
			}
			// Reacts to the file being added or removed, or changed with CONTENT or REPLACED
			// flags; a CHANGED delta carrying only the MARKERS flag is ignored.
			if (delta != null
					&& (((delta.getKind() & (IResourceDelta.ADDED | IResourceDelta.REMOVED)) > 0) || ((delta
							.getKind() & IResourceDelta.CHANGED) > 0) && ((delta
							.getFlags() & (IResourceDelta.CONTENT | IResourceDelta.REPLACED)) > 0))) {
				// Resource events may arrive off the UI thread, so the refresh is posted to the
				// display, and only while the shell still exists.
				if (shell != null && !shell.isDisposed()) {
					shell.getDisplay().asyncExec(new Runnable(){
						public void run() {
							fireInputChange();
						}
					});
				}
			}
		}
	}
	
    /* (non-Javadoc)
     * @see org.eclipse.ui.ISaveablePart#isSaveNeeded()
     */
    @Override
	public boolean isSaveNeeded() {
    	// With a property pane, either unsaved property edits or unsaved content edits mean a save
    	// is needed.
    	if (pane != null) {
    		if (pane.isDirty() || super.isSaveNeeded())
    			return true;
    		else
    			return false;
    	} else {
    		return super.isSaveNeeded();
    	}
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.compare.SaveableCompareEditorInput#saveChanges(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
	public void saveChanges(IProgressMonitor monitor) throws CoreException {

		// The shared document connection is released before saving.
		disconnect();
		// this acts as a semaphore to prevent local changes from causing a repeated
		// save action.
		if (saving)
			return;
		synchronized (this) {
			saving = true;
		}
		// Order: property edits from the pane, then the compare content through the superclass,
		// then, for file storage, a commit that writes the buffered local content out.
		if (pane != null)
			pane.flush(monitor);
		super.saveChanges(monitor);
		// Flush the local input stream to disk.
		if (left instanceof FileStorageTypedElement) {
			FileStorageTypedElement fste = (FileStorageTypedElement)left;
			fste.commit(monitor);
		}
		// The flag is cleared only on normal completion; if a step above throws, it stays true.
		synchronized (this) {
			saving = false;
		}
	}
    
	/**
	 * Runs in the progress service on the UI thread (fork false, cancelable true): pending edits
	 * are saved first, then the mark-as-merged operation is queued to the part's operation runner.
	 */
	protected void resolveAsMerged() {
		try {
			PlatformUI.getWorkbench().getProgressService().run(false, true,
					new IRunnableWithProgress() {
						public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {

							try {
								SubMonitor monitor = SubMonitor.convert(progress, Messages.ConflictCompareEditorInput_21, 100);
								// Save pending edits before marking as merged.
								if (isDirty())
									saveChanges(monitor.newChild(50));
								else
									monitor.setWorkRemaining(50);
								// syncExec because the container's workbench part and the UI
								// context must be reached on the display thread.
								shell.getDisplay().syncExec(
										new Runnable() {
											public void run() {
												IWorkbenchPart part = getContainer()
														.getWorkbenchPart();
												IOperationRunner runner = UIContext
														.createPartContext(part)
														.getUserOperationRunner();
												runner.enqueue(Messages.ConflictCompareEditorInput_22,
														new FileSystemUIOperation() {
															@Override
															public void filesystemRun(
																	IProgressMonitor monitor,
																	IStatusCollector problems)
																	throws TeamRepositoryException,
																	FileSystemClientException,
																	OperationFailedException {

																SubMonitor progress = SubMonitor.convert(monitor, Messages.ConflictCompareEditorInput_23, 100);

																// The model must be a ComponentSyncContext here, as
																// getOutgoingTeamPlace is reached only through that
																// class.
																ComponentSyncContext context = (ComponentSyncContext) conflict
																		.getOutgoingActivitySource()
																		.getModel();
																IWorkspaceConnection wc = context
																		.getOutgoingTeamPlace();
																ILogicalConflictReport conflictReport = context
																		.getLogicalConflictReport();
																// One-element array so the anonymous handler can
																// report back that the user confirmed and the editor
																// may close.
																final boolean[] okToClose = new boolean[1];
																WarnResolveAsMergedUser problemHandler = new WarnResolveAsMergedUser(
																		shell, 
																		Messages.ConflictCompareEditorInput_24) {
																	// Set after the unmerged-changes prompt so
																	// confirmMarkAsMerged does not ask a second time.
																	private boolean prompted = false;
																	
																	@Override
																	public int unmergedChanges(
																			Collection<ILogicalChange> changes) {
																		if (!changes.isEmpty()) {
																			
																			// Defaults to 1 (do not proceed); only choosing the
																			// first dialog button sets it to 0. An empty
																			// collection returns 0 without prompting.
																			final int[] result = new int[] { 1 };
																			// Without a running workbench no dialog is shown and
																			// the result stays 1.
																			if (PlatformUI.isWorkbenchRunning()) {
																				Display display = PlatformUI.getWorkbench().getDisplay();
																				display.syncExec(new Runnable() {
																					public void run() {
																						MessageDialog dialog= new MessageDialog(
																							shell,
																							Messages.ConflictCompareEditorInput_25,
																							null,
																							Messages.ConflictCompareEditorInput_26,
																							MessageDialog.WARNING,
																							new String[] {
																									Messages.ConflictCompareEditorInput_27,
																									IDialogConstants.CANCEL_LABEL },
																									1);

																							int r = dialog.open();
																							if (r == 0)
																								result[0] = 0;
																					}
																				});
																			}
																			// remember that the user was prompted, so the
																			// confirm method doesn't prompt again.
																			prompted = true;
																			return result[0];
																		}
																		return 0;
																	}
																	
																	@Override
																	public int confirmMarkAsMerged(
																			Collection<ILogicalChange> changes) {
																		// Defaults to 1; it becomes 0 if the user already
																		// answered the unmerged-changes prompt or confirms
																		// here.
																		final int[] result = new int[] { 1 };
																		// don't prompt if we have already shown the message.
																		if(prompted)
																			result[0] = 0;
																		else if (PlatformUI.isWorkbenchRunning()) {
																			Display display = PlatformUI.getWorkbench().getDisplay();
																			display.syncExec(new Runnable() {
																				public void run() {
																					if (MessageDialog
																						.openConfirm(
																								shell,
																								Messages.ConflictCompareEditorInput_28,
																								Messages.ConflictCompareEditorInput_29))
																						result[0] = 0;
																				}
																			});
																		}
																		// Only a 0 answer marks the editor as closable after
																		// the operation.
																		if (result[0] == 0)
																			okToClose[0] = true;
																		return result[0];
																	}
																};

																// The logical changes are limited to the one
																// conflict shown in this editor.
																Collection<ILogicalChange> changes = ComponentConflictUtil.getChanges(conflictReport, Collections.singletonList(conflict));
                                                        		IFileSystemOperation mergedOp = new MarkAsMergedOperation(wc,
																		conflictReport, changes, problemHandler);
																mergedOp.run(progress.newChild(90));
																// Closes with saving, after the mark-as-merged
																// operation has finished.
																if (okToClose[0])
																	closeEditor(true);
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
			IStatus status = StatusUtil.newStatus(this, e.getTargetException());
			StatusUtil.log(status);
			ErrorDialog.openError(shell,
					Messages.ConflictCompareEditorInput_30,
					Messages.ConflictCompareEditorInput_31,
					status);
		} catch (InterruptedException e) {
			return;
		}
	}
    
	/**
	 * Receive notification that the underlying artifact has changed.
	 * This method can be extended to perform additional processing.
	 */
	protected void fireInputChange() {
		// While auto-merge runs, refreshes are skipped; otherwise the compare result is cast to
		// FireChangesDiffNode, which holds for results built by prepareCompareInput.
		if (!runningAutoResolve) {
			((FireChangesDiffNode)getCompareResult()).fireChanges();
		}
	}
	
	/**
	 * Two inputs are equal when their conflicts refer to the same item id, so a second open of the
	 * same conflict finds the existing editor; a null conflict on either side makes them unequal.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (other instanceof ConflictCompareEditorInput) {
			ConflictCompareEditorInput otherInput = (ConflictCompareEditorInput) other;
			IConflictItem conflictedItem = otherInput.getConflictedItem();
			if (conflictedItem != null && conflict != null) {
				return conflictedItem.getItem().sameItemId(conflict.getItem());
			}
		}
		return false;
	}

	/**
	 * Returns the input as a plain CompareEditorInput, with the conflict passed both to the
	 * constructor and again through setInput.
	 */
	public static CompareEditorInput create(IWorkbenchPage page, IConflictItem conflictItem) {
		final ConflictCompareEditorInput input = new ConflictCompareEditorInput( page, conflictItem);
		input.setInput(conflictItem);
		return input;
	}

}
