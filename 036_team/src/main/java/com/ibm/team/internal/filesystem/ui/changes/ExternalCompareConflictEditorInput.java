/*
 * Builds a three-way compare editor input for a conflicted file. The left side is the local
 * shareable, either a workspace file or file storage. The right side is the proposed outgoing
 * state and the ancestor is the common ancestor, both read from the repository into temporary
 * local buffers. prepareCompareInput fills the compare labels and fileProperties, and
 * createContents passes those fileProperties to the properties pane. Buffers collected by
 * createTypedElement are disposed in handleDispose. Resource events on the local file lead to
 * fireInputChange, and content edits on a storage element lead to saveChanges, with the saving
 * flag stopping a save from starting again while one runs.
 */
package com.ibm.team.internal.filesystem.ui.changes;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileContentInputStreamProvider;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.ui.internal.compare.CompareFilePropertiesState;
import com.ibm.team.filesystem.rcp.ui.internal.compare.CompareFilePropertiesViewerPane;
import com.ibm.team.filesystem.rcp.ui.internal.compare.FileStorageTypedElement;
import com.ibm.team.filesystem.rcp.ui.internal.compare.SimpleTypedElement;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IItemConflictReport;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.IContentChangeListener;
import org.eclipse.compare.IContentChangeNotifier;
import org.eclipse.compare.ISharedDocumentAdapter;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.compare.structuremergeviewer.IDiffContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.ui.synchronize.SaveableCompareEditorInput;
import org.eclipse.ui.IWorkbenchPage;

public class ExternalCompareConflictEditorInput extends SaveableCompareEditorInput {

    private Shell shell;
    private IConflictItem conflict;
    private ITypedElement left;
    private Image conflictsImage;
    private IPropertyChangeListener propertyListener;

	private IFile localFile;
	/**
	 * Set while saveChanges runs; both saveChanges and the storage content listener check it, so a
	 * save that itself changes content does not trigger another save.
	 */
	private boolean saving= false;
	/**
	 * True when the shareable has no remote or its remote is a different item than the conflict's
	 * item; it only chooses which left label is shown.
	 */
	private boolean isEvilTwin= false;
	/**
	 * True when the differencer found a content difference between the sides; it stays false when
	 * only file properties differ.
	 */
	private boolean fileStreamChanges;
	private CompareFilePropertiesState fileProperties;
	private CompareFilePropertiesViewerPane compareFilePropertiesViewerPane;
    private ISharedDocumentAdapter sharedDocumentAdapter;
    /**
     * While true, fireInputChange does nothing.
     */
    private boolean runningAutoResolve;
    /**
     * Temporary buffers made by createTypedElement for the right and ancestor sides; each one is
     * disposed in handleDispose.
     */
    private List<DisposableInputStreamProvider> disposableBuffers= new ArrayList<DisposableInputStreamProvider>(2);
	private Composite top;

	/**
	 * Each input gets its own CompareConfiguration, whose labels are filled later in
	 * prepareCompareInput.
	 */
	public ExternalCompareConflictEditorInput(IWorkbenchPage page, IConflictItem conflict) {
		super(new CompareConfiguration(), page);
        setInput(conflict);
	}

    public static CompareEditorInput create(final IWorkbenchPage page, final IConflictItem conflictItem) {
        ExternalCompareConflictEditorInput input= new ExternalCompareConflictEditorInput(page, conflictItem);
        input.setInput(conflictItem);
        return input;
    }

    public IConflictItem getConflictedItem() {
        return this.conflict;
    }

    public void setInput(IConflictItem conflict) {
        this.conflict= conflict;
	}

	public String getTitle() {
		return this.conflict.getName(false);
	}
    
    @Override
    public Control createContents(Composite parent) {
    	// Repeat calls return the composite already built, so the pane and the area below it are
    	// created only once.
    	if (top != null) {
    		return top;
    	}
        top= new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(top);
        shell= top.getShell();
        // Property changes from the pane are re-fired through this input, so listeners registered
        // on the editor input see them too.
        compareFilePropertiesViewerPane= new CompareFilePropertiesViewerPane(top, getCompareConfiguration(), fileProperties, getWorkbenchPart().getSite()) {
            @Override
            protected void firePropertyChange(PropertyChangeEvent event) {
            	ExternalCompareConflictEditorInput.this.firePropertyChange(event);
            }
        };
        // The pane grabs only horizontal space, while the composite below it takes the remaining
        // height.
        GridDataFactory.fillDefaults().grab(true, false).applyTo(compareFilePropertiesViewerPane);
        Composite streamChanges= createNoStreamChangesLabel(top);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(streamChanges);
        return top;
    }

    public Composite createNoStreamChangesLabel(final Composite parent) {
        // Builds an empty composite with the standard horizontal margin and no vertical margin; no
        // label widget is added to it here.
        Composite composite= new Composite(parent, SWT.WRAP);
        Point margins= LayoutConstants.getMargins();
        GridLayoutFactory.fillDefaults().margins(margins.x, 0).applyTo(composite);     
        return composite;
	}

    @Override
	protected void handleDispose() {
        // The shared document adapter is released first; the buffers are freed after the
        // superclass disposes, and an IOException from one buffer is swallowed so the rest are
        // still disposed.
        disconnect();
        if (this.conflictsImage != null) {
            this.conflictsImage.dispose();
        }
        removePropertyChangeListener(this.propertyListener);
        super.handleDispose();
        
        for(DisposableInputStreamProvider buffer: disposableBuffers) {
            try {
                buffer.dispose();
            } catch(IOException ex) {
            }
        }
	}

	@Override
	protected Object prepareInput(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		return prepareCompareInput(monitor);
	}

    protected ICompareInput prepareCompareInput(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try {
	        CompareConfiguration cc= getCompareConfiguration();
	        // Only file items get a compare input; any other versionable yields null.
	        if (!(this.conflict.getItem() instanceof IFileItemHandle)) {
	            return null;
	        }
	        String name= this.conflict.getName(false);
	        // For "Foo.java", lastIndexOf gives 3 and the extension is "java"; for "Makefile" the
	        // index is -1 and the extension is null; a trailing dot gives an empty extension.
	        int index= name != null ? name.lastIndexOf('.') : -1;
	        String extension= index >= 0 && index < name.length() ? name.substring(index + 1) : null;

	        // The small newChild(1) slices are taken from 100 units, and setWorkRemaining later
	        // resets what is left to 100 for the differencing step.
	        SubMonitor progress= SubMonitor.convert(monitor, 100);
	        IShareable shareable= ComponentSyncUtil.findShareable(this.conflict, true, progress.newChild(1));
	        
	        // for conflict set left to shareable state
	        if (shareable != null) {
				IResource resource= (IResource)shareable.getAdapter(IResource.class);
		        IVersionableHandle remote= shareable.getRemote(progress.newChild(1));
		        this.isEvilTwin= (remote == null || !remote.sameItemId(this.conflict.getItem()));
		        String leftLabel= null;
		        boolean isFolder= true;
		       // Without a workspace resource, the left side reads the shareable's file storage; a
		       // folder gets no left element and keeps isFolder true.
		       if (resource == null) {
					IFileStorage fileStorage= CoreShareablesUtil.getFileStorage(shareable);
					if (!shareable.isFolder()) {
						this.left= new FileStorageTypedElement(fileStorage);
						// Edits made in the storage element are saved at once through saveChanges,
						// unless a save is already in progress.
						if (this.left instanceof IContentChangeNotifier) {
							IContentChangeNotifier ccn= (IContentChangeNotifier) this.left;
							ccn.addContentChangeListener(new IContentChangeListener() {
								public void contentChanged(IContentChangeNotifier source) {
									try {
										if (!saving) {
											saveChanges(new NullProgressMonitor());
										}
									} catch (CoreException e) {
										LoggingHelper.error("com.ibm.team.filesystem.rcp.ui", e.getMessage(), e);
									}
								}
							});
						}
			            isFolder= false;
		            }
				} else if (resource instanceof IFile) {
					// A workspace file uses the standard file element; setting localFile also lets
					// resourceChanged react to edits made outside the editor.
					this.localFile= (IFile)resource;
		            this.left= SaveableCompareEditorInput.createFileElement(this.localFile);
		            isFolder= false;
				}
		       
		       // A file gets one of two labels depending on isEvilTwin; a folder is labelled only
		       // when it is an evil twin, and otherwise leftLabel stays null.
		       if (!isFolder) {
		    	   leftLabel = isEvilTwin ? 
		    	       NLS.bind(Messages.ConflictCompareEditorInput_12, name)
		               : NLS.bind(Messages.ConflictCompareEditorInput_13, name);
		       } else if (isFolder && isEvilTwin) {
		    	   leftLabel = NLS.bind(Messages.ConflictCompareEditorInput_14, name);
		       }
		       cc.setLeftLabel(leftLabel);
			} else {
				// No local shareable was found, so this.left is not assigned here and only the
				// fixed label is set.
				cc.setLeftLabel(Messages.ConflictCompareEditorInput_15);
			}
	              
	        // setup outgoing conflict state
	
	        IItemConflictReport conflictReport= this.conflict.getItemConflictReport();
	        ITeamRepository repo= this.conflict.getOutgoingActivitySource().getModel().teamRepository();
	        SimpleTypedElement right= null;
	        IFileItem rightItem = null;
	
	        // The right side is fetched only when the proposed state is a file; otherwise right
	        // stays null and only a fixed label is set.
	        if (conflictReport.getProposedContributorState() instanceof IFileItemHandle) {
	            IFileItemHandle handle= (IFileItemHandle) conflictReport.getProposedContributorState();
	            rightItem= (IFileItem)SCMPlatform.getWorkspaceManager(repo).versionableManager().fetchCompleteState(handle, progress.newChild(1));
	            right= createTypedElement(repo, rightItem, name, extension, progress.newChild(1));
	            cc.setRightLabel(NLS.bind(Messages.ConflictCompareEditorInput_16, name, this.conflict.getOutgoingActivitySource().getWorkspace().getName()));
	        } else {
	            cc.setRightLabel(Messages.ConflictCompareEditorInput_17);
	        }
	
	        // setup common ancestor state
	
	        SimpleTypedElement ancestor= null;
	        IFileItem ancestorItem= null;
	        if (conflictReport.getCommonAncestorState() instanceof IFileItemHandle) {
	            IFileItemHandle handle= (IFileItemHandle) conflictReport.getCommonAncestorState();
	            ancestorItem= (IFileItem)SCMPlatform.getWorkspaceManager(repo).versionableManager().fetchCompleteState(handle, progress.newChild(1));
	            ancestor= createTypedElement(repo, ancestorItem, name, extension, progress.newChild(1));
	            cc.setAncestorLabel(NLS.bind(Messages.ConflictCompareEditorInput_18, name));
	        }
	        
	        // Holds the property state of all three sides; the properties pane uses it, and so
	        // does the property-only check below.
	        fileProperties= new CompareFilePropertiesState(shareable, rightItem, ancestorItem, progress.newChild(1));
	
	        // The differencer builds FireChangesDiffNode nodes so that fireInputChange can later
	        // cast the compare result and fire changes on it.
	        Differencer differencer= new Differencer() {
	            @Override
	            protected Object visit(Object parent, int description, Object ancestor, Object left, Object right) {
	                return new FireChangesDiffNode((IDiffContainer)parent, description, (ITypedElement)ancestor, (ITypedElement)left, (ITypedElement)right);
	            }
	        };
	        progress.setWorkRemaining(100);
	        // The comparison is three-way when an ancestor exists and two-way otherwise; the
	        // result is null when the sides have no differences.
	        Object result= differencer.findDifferences(ancestor != null, progress.newChild(100), null, ancestor, this.left, right);
	        this.fileStreamChanges= result != null;
	        // When only properties differ, a left-change node is still made so that a non-null
	        // input is returned.
	        if (result == null && this.fileProperties.isShareableChanges()) {
	            result= new FireChangesDiffNode(null, Differencer.LEFT | Differencer.CHANGE, ancestor, this.left, right);
	        }
	        progress.done();
	        return (ICompareInput)result;
		} catch (TeamRepositoryException e) {
			throw new InvocationTargetException(e);
		} catch (IOException e) {
			throw new InvocationTargetException(e);
		} catch (FileSystemClientException e) {
			throw new InvocationTargetException(e);
		}
	}

    private void disconnect() {
        // Clearing the field makes a second call do nothing.
        if(sharedDocumentAdapter != null) {
            sharedDocumentAdapter.disconnect(this.left);
            sharedDocumentAdapter= null;
        }
    }

    SimpleTypedElement createTypedElement(ITeamRepository repository, IFileItem fileItem, String name, String extension, IProgressMonitor monitor) throws TeamRepositoryException, IOException {
        // Reads the item's content from the repository into a local buffer and keeps the buffer
        // for disposal; the element uses the content's own character encoding.
        DisposableInputStreamProvider buffer= TemporaryOutputStream.createLocalBuffer(new FileContentInputStreamProvider(repository, fileItem, fileItem.getContent()), monitor);
        disposableBuffers.add(buffer);
        return new SimpleTypedElement(buffer, name, extension, fileItem.getContent().getCharacterEncoding());
    }

    public void resourceChanged(IResourceChangeEvent event) {
        // Only a left side backed by a workspace file is watched.
        if(this.localFile != null) {
            IResourceDelta delta= event.getDelta();
            if(delta != null) {
                delta= delta.findMember(this.localFile.getFullPath());
            }
            // Reacts when the file is added or removed, or when it is changed with the content or
            // replaced flag set; other changes, such as marker-only ones, are ignored.
            if(delta != null && (((delta.getKind() & ( IResourceDelta.ADDED | IResourceDelta.REMOVED  )) > 0) || ((delta.getKind() & IResourceDelta.CHANGED) > 0 && ((delta.getFlags() & (IResourceDelta.CONTENT | IResourceDelta.REPLACED)) > 0)))) {
                if(this.shell != null && !shell.isDisposed()) {
                    // Resource events can arrive off the UI thread, so the refresh is posted to
                    // the display and skipped once the shell is disposed.
                    this.shell.getDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            fireInputChange();
                        }
                    });
                }
            }
        }
    }
    
	@Override
	public boolean isSaveNeeded() {
		// A save is needed if either the properties pane or the superclass reports unsaved edits;
		// before the pane exists, only the superclass decides.
		if (this.compareFilePropertiesViewerPane != null) {
		if (!this.compareFilePropertiesViewerPane.isDirty() && !super.isSaveNeeded()) {
				return false;
			}
			return true;
		}
		return super.isSaveNeeded();
	}
	
	@Override
	public void saveChanges(IProgressMonitor monitor) throws CoreException {
		// A call made while another save is running returns at once; only the properties pane is
		// flushed, and the superclass save is not called.
		if (this.saving) {		
			return;
		}
		synchronized (this) {
			this.saving= true;
		}
        if (this.compareFilePropertiesViewerPane != null) {
        	this.compareFilePropertiesViewerPane.flush(monitor);
        }
		synchronized (this) {
			this.saving= false;
		}
	}
	
	protected void fireInputChange() {
	    // The cast relies on the compare result coming from prepareCompareInput, which only builds
	    // FireChangesDiffNode results.
	    if (!this.runningAutoResolve) {
            ((FireChangesDiffNode) getCompareResult()).fireChanges();
	    }
	}

	@Override
	public boolean equals(Object other) {
	    // Two inputs are equal when their conflicts refer to the same item id, whatever other
	    // state they hold.
	    if(other == this) {
	        return true;
	    }
	    if(other instanceof ExternalCompareConflictEditorInput) {
	        ExternalCompareConflictEditorInput otherInput= (ExternalCompareConflictEditorInput) other;
            IConflictItem conflictedItem= otherInput.getConflictedItem();
            if(conflictedItem != null && this.conflict != null) {
                return conflictedItem.getItem().sameItemId(this.conflict.getItem());
            }
	    }
	    return false;
	}
}
