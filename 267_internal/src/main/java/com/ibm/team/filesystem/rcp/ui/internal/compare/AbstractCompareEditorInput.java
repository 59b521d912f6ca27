/*
 * Builds an Eclipse compare editor input whose left, right and ancestor sides come from subclass
 * hooks. prepareCompareInput asks for each side and copies its label and editability into the
 * CompareConfiguration. It then builds a ComparePropertiesState and runs a Differencer only when
 * that state describes a file. createContents later reads fileProperties and fileStreamChanges to
 * choose among the plain compare viewer, a properties pane with the viewer, or a properties pane
 * with a message label, so it relies on preparation having run first. Saving flushes the
 * properties pane, runs the superclass save, then commits the left element, with a flag blocking
 * re-entry. When an outer delegating editor is set, several operations forward to it.
 */
package com.ibm.team.filesystem.rcp.ui.internal.compare;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.core.internal.compare.ComparePropertiesState;
import com.ibm.team.filesystem.rcp.core.internal.resources.ResourceUtil;
import com.ibm.team.filesystem.rcp.ui.internal.Messages;
import com.ibm.team.filesystem.rcp.ui.internal.RcpUiPlugin;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.IVersionable;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidParameterException;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.IContentChangeListener;
import org.eclipse.compare.IContentChangeNotifier;
import org.eclipse.compare.IEditableContent;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.internal.BufferedResourceNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.compare.structuremergeviewer.IDiffContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * A compare editor that works with +ITypedElement+s. Labels and the way content is obtained is
 * determined by the subclass.
 */
public abstract class AbstractCompareEditorInput extends CompareEditorInput implements ICompareEditorInput {

    /**
     * Holds one side of the comparison: the typed element plus its raw label and, depending on the
     * constructor used, a shareable, a file state or a versionable. The fields a constructor does
     * not set stay null.
     */
    protected static class TypedElementAndData {
        private ITypedElement element;

        private String label;

        private IShareable shareable;

        private FileState fileState;

        private IVersionable versionable;

        public TypedElementAndData() {
        }

        public TypedElementAndData(ITypedElement element, String label, IShareable shareable) {
            this.element = element;
            this.label = label;
            this.shareable = shareable;
        }

        public TypedElementAndData(ITypedElement element, String label, FileState fileState) {
            this.element = element;
            this.label = label;
            this.fileState = fileState;
        }

        /**
         * The check runs after the fields are assigned, so a versionable that is not a working
         * copy ends in InvalidParameterException and no instance is handed back. A null
         * versionable fails on the isWorkingCopy call.
         */
        public TypedElementAndData(ITypedElement element, String label, FileState fileState, IVersionable versionable) {
            this.element = element;
            this.label = label;
            this.fileState = fileState;
            this.versionable = versionable;
            if (!versionable.isWorkingCopy()) {
                throw new InvalidParameterException();
            }
        }

        /**
         * @return Returns the element.
         */
        public ITypedElement getElement() {
            return element;
        }

        /**
         * @return Returns the label.
         */

        public String getLabel() {
            // Picks one of three label forms. An editable element gets the label wrapped in
            // LocalFileCompareEditorInput_0, and a FolderTypedElement gets the bare label. Any
            // other element, including a null one, gets LocalFileCompareEditorInput_2. For
            // example, a read-only file element labelled "a.txt" is bound into the second
            // template.
            boolean editable = false;
            if (element != null) {
                if (element instanceof IEditableContent) {
                    IEditableContent editableContent = (IEditableContent) element;
                    editable = editableContent.isEditable();
                }
            }
            if (editable) {
                return NLS.bind(Messages.LocalFileCompareEditorInput_0, label);
            } else if (element instanceof FolderTypedElement) {
                return label;
            } else {
                return NLS.bind(Messages.LocalFileCompareEditorInput_2, label);
            }
        }

        /**
         * @return Returns the shareable.
         */
        public IShareable getShareable() {
            return shareable;
        }

        /**
         * @return The file state for the file or null if the input has no backing file state or
         *         resource.
         */
        public FileState getFileState() {
            return fileState;
        }

        /**
         * Answer if the underlying element is editable.
         */
        public boolean isEditable() {
            // Uses the same editability test as getLabel. A null or non-editable element answers
            // false because the instanceof check fails.
            if (element instanceof IEditableContent) {
                IEditableContent ec = (IEditableContent) element;
                return ec.isEditable();
            }
            return false;
        }

        /**
         * Answer the versionable, if any.
         */
        public IVersionable getVersionable() {
            return this.versionable;
        }

    }

    /**
     * Guards against re-entrant saves: the content change listener on the left element may be
     * notified from within saveChanges().
     */
    private boolean saving = false;

    /**
     * Set by prepareCompareInput to true only when the Differencer found content differences.
     * createContents2 uses it to choose between the content viewer and a message label.
     */
    private boolean fileStreamChanges;

    /**
     * Assigned by createFilePropertyState during prepareCompareInput and read by the layout, save
     * and create/delete checks afterwards.
     */
    protected ComparePropertiesState fileProperties;

    /**
     * Created only when includeFileProperties answers true. Otherwise it stays null, and
     * isSaveNeeded and saveChanges skip it.
     */
    private CompareFilePropertiesViewerPane compareFilePropertiesViewerPane;

    /**
     * Kept so that repeated createContents calls hand back the same composite while it is
     * undisposed.
     */
    private Composite top;

    private Shell shell;

    /**
     * When true and the file content differs, a label replaces the content viewer.
     */
    private boolean isExternal;
    
    /**
     * When set, page lookup, viewer creation, dirty state, compare result, saving and left element
     * creation are routed to this outer input.
     */
    private IDelegatingCompareEditorInput outerCompareEditor;

    private IWorkbenchPage page;

	/**
	 * A non-null value replaces the label computed by computeRight in prepareCompareInput.
	 */
	private String rightLabelOverride = null;

    public AbstractCompareEditorInput(CompareConfiguration configuration, boolean isExternal) {
        super(configuration);
        
        this.isExternal = isExternal; 
    }
    
    public void setOuterCompareEditor(IDelegatingCompareEditorInput outerCompareEditor) {
		this.outerCompareEditor = outerCompareEditor;
	}

    /**
     * Without an explicit page, looks up the active page of the active workbench window on every
     * call, so the answer can change as the user switches windows.
     */
    public IWorkbenchPage getPage() {
    	if (page == null) {
            return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    	}
        return page;
    }
    
    public void setPage(IWorkbenchPage page) {
    	this.page = page;
    }
    
    public boolean isExternal() {
        return isExternal;
    }
    
	public void setRightLabel(String remoteName) {
		rightLabelOverride = remoteName;
	}

    /**
     * Creates the top composite once and fills it with the compare contents and, if needed, the
     * file properties pane.
     */
    @Override
    public final Control createContents(final Composite parent) {
        // A disposed composite is rebuilt from scratch. A live one is returned as is, so contents
        // are never created twice.
        if (top != null && !top.isDisposed()) {
            return top;
        }
        top = new Composite(parent, SWT.NONE);
        shell = top.getShell();
        // Zero margins and spacing let the children fill the composite edge to edge.
        GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).applyTo(top);
        
        createContents2(top);
        
        return top;
    }

    protected void createContents2(Composite top) {
        // When properties are excluded, only the compare viewer is created, and it grabs all
        // space.
        if (!includeFileProperties()) {
            Control c = superCreateComposite(top);
            GridDataFactory.fillDefaults().grab(true, true).applyTo(c);
            return;
        }
        // The anonymous subclass sends the pane's property events through this input's
        // firePropertyChange, so an outer editor hears them too.
        compareFilePropertiesViewerPane = new CompareFilePropertiesViewerPane(top, getCompareConfiguration(), fileProperties,
                getWorkbenchPart().getSite(), fileStreamChanges) {
            protected void firePropertyChange(PropertyChangeEvent event) {
                AbstractCompareEditorInput.this.firePropertyChange(event);
            }
        };
        
        Control c = null;
        // Content differs: internal compares show the viewer, external ones a label. Content
        // equal: a label that wording distinguishes for folders and files.
        if (fileStreamChanges) {
            // external compares show a label instead of the content viewer
            if (isExternal) {
                c = createNoStreamChangesLabel(top, Messages.FileChangeExternalCompareEditorInput_0);
            } else {
                c = superCreateComposite(top);
            }
        } else {
            String message;
            if (fileProperties.isFolder()) {
                message = Messages.AbstractCompareEditorInput_0;
            } else {
                message = Messages.CompareFilePropertiesViewerPane_11;
            }
            c = createNoStreamChangesLabel(top, message);
        }
        GridDataFactory.defaultsFor(c).grab(true, true).applyTo(c);
        // Re-lays out the composite so the pane and the chosen control get sized.
        top.layout();
    }
    
    /**
     * Answer if the file properties should be include in the editor. Subclasses may override to manipulate display.
     * 
     */
    protected boolean includeFileProperties() {
        // Shows the properties pane whenever the prepared properties state is not empty. The
        // answer therefore depends on prepareCompareInput having assigned fileProperties.
        return !fileProperties.isEmpty();
    }
    
    /**
     * Wraps the message label in its own composite with the standard horizontal margins and no
     * vertical margin.
     */
    private Composite createNoStreamChangesLabel(Composite parent, String msg) {
        Composite composite = new Composite(parent, SWT.WRAP);
        Label label = new Label(composite, SWT.NONE);
        label.setText(msg);
        Point margins = LayoutConstants.getMargins();
        GridLayoutFactory.fillDefaults().margins(margins.x, 0).applyTo(composite);
        return composite;
    }

    @Override
	protected void firePropertyChange(PropertyChangeEvent event) {
    	// Both the outer editor's listeners and this input's own listeners get the event, the
    	// outer ones first.
    	if (outerCompareEditor != null) {
    		outerCompareEditor.firePropertyChange(event);
    	}
		super.firePropertyChange(event);
	}

	/**
	 * Lets the outer editor build the compare viewer through its own superclass, so the viewer
	 * belongs to the input the workbench actually sees.
	 */
	protected Control superCreateComposite(Composite top) {
    	if (outerCompareEditor != null) {
    		return outerCompareEditor.superCreateComposite(top);
    	}
    	return super.createContents(top);
    }

	public void contentsCreated() {
        super.contentsCreated();
    }

    /**
     * @param checkForUnsavedChanges
     * @return True if the close occurred. False if the input has unsaved changes.
     */
    protected boolean closeEditor(boolean checkForUnsavedChanges) {
        // Refuses only when there are unsaved changes and the caller asked for the check. Passing
        // false skips the check and discards changes.
        if (isSaveNeeded() && checkForUnsavedChanges) {
            return false;
        }
        Runnable runnable = new Runnable() {
            // Closes without a save prompt; the second argument to closeEditor is false.
            public void run() {
                IEditorPart part = getPage().findEditor(getEditorInput());
                getPage().closeEditor(part, false);
            }
        };

        // On the UI thread the close happens at once. From any other thread it is queued with
        // asyncExec, so true is returned before the editor is actually closed.
        if (Display.getCurrent() != null) {
            runnable.run();
        } else {
            Display display = getPage().getWorkbenchWindow().getShell().getDisplay();
            display.asyncExec(runnable);
        }
        return true;
    }
    
    /**
     * With an outer editor, the workbench knows that outer input, so findEditor must search for it
     * rather than for this one.
     */
    protected IEditorInput getEditorInput() {
    	if (outerCompareEditor != null) {
    		return outerCompareEditor.getEditorInput();
    	}
    	return this;
    }
    
    @Override
	public Object getCompareResult() {
    	if (outerCompareEditor != null) {
    		return outerCompareEditor.getCompareResult();
    	}
    	return super.getCompareResult();
	}

	/**
	 * After the superclass teardown, releases stream providers held by the left, right and
	 * ancestor elements of the result.
	 */
	public void handleDispose() {
        super.handleDispose();

        Object compareResult = getCompareResult();
        if (compareResult instanceof ICompareInput) {
            ICompareInput ci = (ICompareInput) compareResult;
            dispose(ci.getLeft());
            dispose(ci.getRight());
            dispose(ci.getAncestor());
        }
    }

    /**
     * Null elements, elements that are not adaptable and elements without a
     * DisposableInputStreamProvider adapter are left alone. An IOException from dispose is
     * swallowed so the other sides still get released.
     */
    private void dispose(ITypedElement element) {
        if (element instanceof IAdaptable) {
            Object adapter = ((IAdaptable) element).getAdapter(DisposableInputStreamProvider.class);
            if (adapter instanceof DisposableInputStreamProvider) {
                DisposableInputStreamProvider disp = (DisposableInputStreamProvider) adapter;
                try {
                    disp.dispose();
                } catch (IOException e) {
                }
            }
            
        }
    }

    protected Object prepareInput(IProgressMonitor monitor) throws InvocationTargetException,
            InterruptedException {
        return prepareCompareInput(monitor);
    }

    /**
     * Splits work into 100 ticks. Each side and the properties state take one, then
     * setWorkRemaining(100) hands a fresh 100 to the Differencer.
     */
    public ICompareInput prepareCompareInput(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        try {
            CompareConfiguration cc = getCompareConfiguration();
            SubMonitor progress = SubMonitor.convert(monitor, 100);

            TypedElementAndData leftElement = computeLeft(progress.newChild(1));
            ITypedElement left = leftElement.getElement();
            String leftLabel = leftElement.getLabel();
            // Every content change on the left side triggers a full save unless a save is already
            // running. Failures are logged rather than thrown, since the listener cannot propagate
            // them.
            if (left != null && left instanceof IContentChangeNotifier) {
                IContentChangeNotifier ccn = (IContentChangeNotifier) left;
                ccn.addContentChangeListener(new IContentChangeListener() {
                    public void contentChanged(IContentChangeNotifier source) {
                        try {
                            if (!saving) {
                                saveChanges(TempHelper.MONITOR);
                            }
                        } catch (CoreException e) {
                            StatusUtil.log("com.ibm.team.filesystem.rcp.ui", e.getMessage(), e); //$NON-NLS-1$
                        }
                    }
                });
            }
            cc.setLeftLabel(leftLabel);
            getCompareConfiguration().setLeftEditable(leftElement.isEditable());

            TypedElementAndData rightElement = computeRight(progress.newChild(1));
            ITypedElement right = rightElement.getElement();
            String rightLabel = rightElement.getLabel();
            // The override wins even if computeRight produced a label.
            if (rightLabelOverride != null) {
        		cc.setRightLabel(rightLabelOverride);
            } else {
                cc.setRightLabel(rightLabel);
            }
            getCompareConfiguration().setRightEditable(rightElement.isEditable());

            TypedElementAndData ancestorElement = computeAncestor(progress.newChild(1));
            ITypedElement ancestor = ancestorElement.getElement();
            String ancestorLabel = ancestorElement.getLabel();
            cc.setAncestorLabel(ancestorLabel);

            // Built after all three sides exist, because it needs their data.
            fileProperties = createFilePropertyState(leftElement, rightElement, ancestorElement, progress.newChild(1));

            Object result = null;
            // Folders and other non-file states skip the content diff entirely, so result stays
            // null.
            if (fileProperties.isFile()) {
                Differencer d = new Differencer() {
                    protected Object visit(Object parent, int description, Object ancestor, Object left, Object right) {
                        return new FireChangeDiffNode((IDiffContainer) parent, description, (ITypedElement) ancestor,
                                (ITypedElement) left, (ITypedElement) right);
                    }
                };
                progress.setWorkRemaining(100);
                // A three-way compare runs only when an ancestor element exists. findDifferences
                // answers null when the sides match.
                result = d.findDifferences(ancestor != null, progress.newChild(100), null, ancestor, left, right);
            }

            fileStreamChanges = result != null;
            // A file whose content matches but whose properties differ still gets a node marked
            // LEFT|CHANGE. With fileStreamChanges false, createContents2 then shows the pane with
            // a no-changes label.
            if ( result == null && fileProperties.hasDifference() && includeFileProperties()) {
                result = new FireChangeDiffNode(null, Differencer.LEFT | Differencer.CHANGE, ancestor, left, right);
            }
            progress.done();
            // A null return means neither content nor shown properties differ.
            return (ICompareInput) result;
        } catch (TeamRepositoryException e) {
            throw new InvocationTargetException(e);
        } catch (IOException e) {
            throw new InvocationTargetException(e);
        } catch (CoreException e) {
            throw new InvocationTargetException(e);
        } catch (RuntimeException e) {
            StatusUtil.log(this, e);
            throw e;
        }
    }

    /**
     * Fires a change on the compare result so that viewers refresh after the contents have
     * changed.
     */
    public void fireInputChange() {
        // Only FireChangeDiffNode results can fire. Any other result type, or no result, makes
        // this a no-op.
        Object compareResult = getCompareResult();
        if (compareResult instanceof FireChangeDiffNode) {
            FireChangeDiffNode diffNode = (FireChangeDiffNode) compareResult;
            diffNode.fireChange();
        }
    }

    /**
     * Called last in prepareCompareInput, after computeLeft, computeRight and computeAncestor have
     * run in that order.
     */
    protected abstract ComparePropertiesState createFilePropertyState(TypedElementAndData leftElement, TypedElementAndData rightElement,
            TypedElementAndData ancestorElement, IProgressMonitor monitor) throws FileSystemException;

    protected abstract TypedElementAndData computeLeft(IProgressMonitor monitor) throws CoreException, TeamRepositoryException, IOException;

    protected abstract TypedElementAndData computeRight(IProgressMonitor monitor) throws CoreException, TeamRepositoryException, IOException;
    
    protected abstract TypedElementAndData computeAncestor(IProgressMonitor monitor) throws CoreException, TeamRepositoryException, IOException;

    /**
     * A null shareable or a null resource type yields a deleted-file state element. A file
     * adapting to IFile yields a buffered resource node, and a folder or symbolic link yields a
     * FolderTypedElement named after the local path. Anything left unresolved falls back to
     * FileStorageTypedElement.
     */
    protected ITypedElement createLeftElement(IShareable shareable, IProgressMonitor monitor) throws FileSystemException, IOException {
        SubMonitor progress = SubMonitor.convert(monitor, 2);
        ITypedElement element = null;
        if (shareable == null) {
            element = InputStreamProviderTypedElement.createTypedElement(FileState.getDeletedState(IFileItem.ITEM_TYPE, null), progress
                    .newChild(5));
        } else {
            ResourceType resourceType = shareable.getResourceType(progress.newChild(1));
            if (resourceType == null) {
                element = InputStreamProviderTypedElement.createTypedElement(FileState.getDeletedState(IFileItem.ITEM_TYPE, null), progress
                        .newChild(5));
            } else if (resourceType == ResourceType.FILE) {
                IResource resource = (IResource) shareable.getAdapter(IResource.class);
                if (resource instanceof IFile) {
                    IFile file = (IFile) resource;
                    element = createLeftElement(file);
                }
            } else if (resourceType == ResourceType.FOLDER || resourceType == ResourceType.SYMBOLIC_LINK) {
                element = new FolderTypedElement(shareable.getLocalPath().getName());
            }
            // Reached, for example, by a FILE whose shareable does not adapt to an IFile.
            if (element == null) {
                element = FileStorageTypedElement.create(shareable, monitor);
            }
        }
        return element;
    }
    
    /**
     * Without an outer editor, wraps the file in a BufferedResourceNode. Its charset is the
     * encoding read once here, so later encoding changes are not reflected.
     */
    protected ITypedElement createLeftElement(IFile localFile) throws FileSystemException {

    	if (outerCompareEditor != null) {
    		return outerCompareEditor.createLeftElement(localFile);
    	}
    	
        final String localEncoding = ResourceUtil.getEncoding(localFile);
        // report the local file's encoding as the charset
        return new BufferedResourceNode(localFile) {
            public String getCharset() {
                return localEncoding;
            }
        };
    }

    @Override
    public boolean isSaveNeeded() {
        // also needs saving when the properties pane has unsaved changes
        if (compareFilePropertiesViewerPane != null) {
            // Dirty properties count as unsaved even when the compare content itself is clean.
            if (compareFilePropertiesViewerPane.isDirty() || super.isSaveNeeded()) {
                return true;
            } else {
                return false;
            }
        }
        return super.isSaveNeeded();
    }
    
    /**
     * Delegates to the outer compare editor, if any.
     */
    @Override
    public boolean isDirty() {
    	if (outerCompareEditor != null) {
    		return outerCompareEditor.isDirty();
    	}
    	return super.isDirty();
    }
    
    /**
     * Order matters: the properties pane flushes, then the superclass save runs, then the left
     * element commits, and only then is the dirty flag cleared. A FileSystemException from the
     * commit surfaces as a CoreException. The finally block clears the saving flag even when a
     * step fails.
     */
    public void saveChanges(IProgressMonitor monitor) throws CoreException {
        // Returns at once when called again from the left side's content listener during a save.
        if (saving) {
            return;
        }
        synchronized (this) {
            saving = true;
        }
        try {
            SubMonitor progress = SubMonitor.convert(monitor, 100);
            if (compareFilePropertiesViewerPane != null) {
                compareFilePropertiesViewerPane.flush(progress.newChild(33));
            }
            superSaveChanges(progress.newChild(33));
            try {
                saveRequested(progress.newChild(34));
            } catch (FileSystemException e) {
                throw new CoreException(FileSystemStatusUtil.getStatusFor(e));
            }
            setDirty(false);
        } finally {
            synchronized (this) {
                saving = false;  
            }
        }
    }

    /**
     * With an outer editor, its superclass save runs first and this input's superclass save still
     * runs afterwards.
     */
    protected void superSaveChanges(IProgressMonitor monitor) throws CoreException {
    	if (outerCompareEditor != null) {
    		outerCompareEditor.superSaveChanges(monitor);
    	}
    	super.saveChanges(monitor);
	}

    /**
     * Commits the left side to storage. BufferedResourceNode, FileStorageTypedElement and
     * VersionableTypedElement each commit; other element types are left untouched.
     */
    protected void saveRequested(IProgressMonitor monitor) throws CoreException, FileSystemException {
        // ensure changes are flushed to disk
        Object compareResult = getCompareResult();
        if (compareResult instanceof ICompareInput) {
            ICompareInput ci = (ICompareInput) compareResult;
            ITypedElement left = ci.getLeft();
            if (left instanceof BufferedResourceNode) {
                BufferedResourceNode node = (BufferedResourceNode) left;
                node.commit(monitor);
            } else if (left instanceof FileStorageTypedElement) {
            	FileStorageTypedElement fste = (FileStorageTypedElement) left;
            	fste.commit(monitor);
            } else if (left instanceof VersionableTypedElement) {
            	VersionableTypedElement fste = (VersionableTypedElement) left;
            	fste.commit(monitor);
            }
        }
    }

    /**
     * Answers false, so the compare framework does not prepare this input as a background job.
     */
    public boolean canRunAsJob() {
        return false;
    }

    /**
     * Null until createContents has built the top composite.
     */
    public Shell getShell() {
        return this.shell;
    }

    /**
     * Answers true whenever either the left or right side is absent from the properties state,
     * such as a newly added or a deleted file.
     */
    protected boolean isCreateOrDelete() {
        if (fileProperties.hasLeft() && fileProperties.hasRight()) {
            return false;
        }
        return true;
    }
    /**
     * If preference to show version ids in compare (Repository Id), then get the fileState's version Id
     * @param fileState a file state or null
     * @param labelName The original label name that should be followed by the version Id
     * @return A label name that possibly contains the version Id
     */
    protected String getLabelWithVersion(FileState fileState, String labelName) {
    	
    	// The preference picks the long version id over the short one.
    	IPreferenceStore store = RcpUiPlugin.getDefault().getPreferenceStore();
    	boolean showLongIdentifier = 
    		store.getBoolean("pref_show_version_identifiers_repository_id"); //$NON-NLS-1$
    	
		String versionLabel = ""; //$NON-NLS-1$
		// An empty id, a null state or the compare setting being off leaves the label unchanged.
		// Otherwise the name and id are bound into AbstractCompareEditorInput_LabelWithVersion.
		if (FileStateComputer.showVersionIdForCompare() && 
				fileState != null) {
			// Possibly add the versionId to the label name
			if (showLongIdentifier) {
				versionLabel = fileState.getLongVersionId();
			} else {
				versionLabel = fileState.getShortVersionId();
			}
			if (!versionLabel.equals("")) { //$NON-NLS-1$
				return NLS.bind(Messages.AbstractCompareEditorInput_LabelWithVersion, labelName, versionLabel);
			}
		}
		return labelName;
    }
}
