/*
 * Builds a compare editor input that puts a local shareable on the left against a remote file
 * state on the right, with an optional common ancestor for a three-way comparison. prepareInput
 * computes the remote states, picks a workspace-backed or file-storage-backed element for the
 * local side, and records file property differences and whether the file counts as created or
 * deleted. When the local element reports content changes, saveChanges runs and flushes the
 * property pane, with isSaving keeping it from re-entering. createContents builds the property
 * pane only when prepareInput has decided it applies, and handleDispose releases the content
 * buffers.
 */
package com.ibm.team.filesystem.rcp.ui.internal.compare;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.ui.internal.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.rcp.common.IRemoteFunction;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConstantFunction;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.IContentChangeListener;
import org.eclipse.compare.IContentChangeNotifier;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.internal.BufferedResourceNode;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class LocalFileExternalCompareEditorInput extends CompareEditorInput {
	private IShareable shareable;
	private Composite top;
	private CompareFilePropertiesState fileProperties;
	private boolean fileStreamChanges;
	/**
	 * Keeps the content change listener from starting saveChanges again while a save is in
	 * progress.
	 */
	private boolean isSaving = false;
	/**
	 * Set by prepareInput when the remote state is deleted or the local file is missing;
	 * createContents then skips the property pane.
	 */
	private boolean isCreateOrDelete = false;
	private ITypedElement left;
	private IRemoteFunction<FileState> right;
	private IRemoteFunction<FileState> ancestor;
	/**
	 * When non-null, replaces the computed right label entirely.
	 */
	private String rightLabelOverride = null;
	private CompareFilePropertiesViewerPane compareFilePropertiesViewerPane;

	public LocalFileExternalCompareEditorInput(IShareable left, FileState right) {
		this(left, null, right);
	}

	public LocalFileExternalCompareEditorInput(IShareable left, FileState ancestor, FileState right) {
		// A null ancestor stays null so the comparison is two-way; otherwise both states are
		// wrapped in ConstantFunction.
		this(left, ancestor == null ? null : new ConstantFunction(ancestor), new ConstantFunction(right));
	}

	public LocalFileExternalCompareEditorInput(IShareable left, IRemoteFunction<FileState> right) {
		this(left, null, right);
	}

	public LocalFileExternalCompareEditorInput(IShareable left, IRemoteFunction<FileState> ancestor, IRemoteFunction<FileState> right) {
		super(new CompareConfiguration());
		this.shareable= left;
		this.right= right;
		this.ancestor= ancestor;
	}

	public String getTitle() {
		// Uses the last segment of the local path as the editor title.
		return shareable.getLocalPath().lastSegment();
	}

	public Object prepareInput(IProgressMonitor pm) throws InvocationTargetException {
		// Reset at the start so a later run of prepareInput does not keep a previous result.
		isCreateOrDelete = false;
		SubMonitor progress = SubMonitor.convert(pm,100);
		try {
			CompareConfiguration cc = (CompareConfiguration) getCompareConfiguration();
			ITypedElement ancestorElement = null;
			if (ancestor != null) {
				final FileState ancestorState = ancestor.compute(progress.newChild(5));
				// The ancestor element is built only when an ancestor function was given, and its
				// presence decides the three-way flag below.
				ancestorElement = FileChangeEditorInput.getTypedElement((FileState) ancestorState, progress.newChild(5));
			}
			final FileState rightState = this.right.compute(progress.newChild(5));
			if(rightState.isDeleted()){
				isCreateOrDelete = true;
			}
			ITypedElement right = FileChangeEditorInput.getTypedElement(rightState, progress.newChild(5));
			// With no shareable or no file storage, the local side counts as missing.
			IFileStorage fileStorage = shareable == null ? null : CoreShareablesUtil.getFileStorage(shareable);
			if(fileStorage == null || !fileStorage.getShareable().exists())
				isCreateOrDelete = true;
			// When the local file exists, a workspace IFile is wrapped in a BufferedResourceNode
			// whose charset is the encoding read once here; otherwise the file storage is wrapped
			// directly.
			if (fileStorage != null && fileStorage.getShareable().exists()) {
				Object adaptedResource = shareable.getAdapter(IResource.class);
				if (adaptedResource instanceof IFile) {
					IFile file = (IFile) adaptedResource;
					final String localEncoding = AbstractConflictCompareEditorInput.getEncoding(file);
					left = new BufferedResourceNode(file) {
						public String getCharset() {
							return localEncoding;
						}
					};
				} else {
					left = new FileStorageTypedElement(fileStorage, AbstractConflictCompareEditorInput.getEncoding(fileStorage, progress.newChild(1)));
				}
				// Each content change on the local element saves at once unless a save is already
				// running; a failure is logged because the listener cannot throw it onward.
				if (left instanceof IContentChangeNotifier) {
					IContentChangeNotifier ccn = (IContentChangeNotifier) left;
					ccn.addContentChangeListener(new IContentChangeListener() {
						public void contentChanged(IContentChangeNotifier source) {
							try {
								if (!isSaving) {
									saveChanges(new NullProgressMonitor());
								}
							} catch (CoreException e) {
								LoggingHelper.error("com.ibm.team.filesystem.rcp.ui", e.getMessage(), e);
							}
						}
					});
				}
				fileProperties = new CompareFilePropertiesState(shareable, rightState, progress.newChild(5));
			} else {
				// A missing local file is given the deleted file state so the comparison still has
				// a left element.
				left = FileChangeEditorInput.getTypedElement(FileState.getDeletedState(), progress.newChild(5));
			}
			// Resets the remaining work before the diff step takes its share.
			progress.setWorkRemaining(100);
			
			// Falls back to an empty property state when the local file was missing, so later
			// calls on fileProperties do not meet null.
			if(fileProperties == null)
				fileProperties = new CompareFilePropertiesState();
			if(left != null)
				cc.setLeftLabel(NLS.bind(Messages.LocalFileCompareEditorInput_0, left.getName()));
			// The override wins; otherwise a deleted remote gets a fixed label and any other
			// remote binds its element name into a message.
			if (rightLabelOverride != null) {
				cc.setRightLabel(rightLabelOverride);
			} else {
				if (rightState.isDeleted()) {
					cc.setRightLabel(Messages.LocalFileCompareEditorInput_1);
				} else {
					cc.setRightLabel(NLS.bind(Messages.LocalFileCompareEditorInput_2, right.getName()));
				}
			}
			// The comparison is three-way only when an ancestor element exists; null is returned
			// for equal contents.
			Object diff = new Differencer().findDifferences(ancestorElement != null, progress.newChild(100), null, ancestorElement, left, right);
			this.fileStreamChanges = diff != null;
			// Equal contents with property changes still give a left change node, so the editor
			// opens on the property differences.
			if (diff == null && fileProperties.isShareableChanges()) {
				diff = new DiffNode(Differencer.LEFT | Differencer.CHANGE, ancestorElement, left, right);
			}
			return diff;
		} catch (IOException e) {
			throw new InvocationTargetException(e);
		} catch (TeamRepositoryException e) {
			throw new InvocationTargetException(e);
		} catch (RuntimeException e) {
			final RuntimeException ex = e;
			StatusUtil.log(this, ex);
			throw e;
		} catch (CoreException e) {
			throw new InvocationTargetException(e);
		}
	}

	@Override
	public boolean isSaveNeeded() {
		// Once the pane exists, a dirty pane also counts as needing a save; before createContents
		// builds it, only the base state decides.
		if (compareFilePropertiesViewerPane != null) {
			if (compareFilePropertiesViewerPane.isDirty() || super.isSaveNeeded()) {
				return true;
			}
			return false;
		} else {
			return super.isSaveNeeded();
		}
	}
	
	@Override
	public void saveChanges(IProgressMonitor pm) throws CoreException {
		try {
			// isSaving stays set while the pane flushes so a content change event arriving
			// meanwhile does not start another save; the finally block clears it and the dirty
			// flag even when flush throws.
			isSaving = true;
			if (compareFilePropertiesViewerPane != null) {
				compareFilePropertiesViewerPane.flush(pm);
			}
		} finally {
			setDirty(false);
			isSaving = false;
		}
	}

	public Control createContents(Composite parent) {
		// Builds the control tree once and relies on prepareInput having already set
		// isCreateOrDelete and fileProperties.
		if (top != null)
			return top; // already created the control
		top = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(top);
		if (isCreateOrDelete == true)
			return top;
		// Re-fires the pane's events from this input so its listeners see them.
		compareFilePropertiesViewerPane = new CompareFilePropertiesViewerPane(top, 
				getCompareConfiguration(), fileProperties, getWorkbenchPart().getSite()){
			@Override
			protected void firePropertyChange(PropertyChangeEvent event) {
				LocalFileExternalCompareEditorInput.this.firePropertyChange(event);
			}
		};
		GridDataFactory.fillDefaults().grab(true, false).applyTo(compareFilePropertiesViewerPane);
		Composite streamChanges = createNoStreamChangesLabel(top);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(streamChanges);
		
		return top;
	}
	
	/**
	 * Empty wrapping composite with the standard horizontal margin and no vertical margin.
	 */
	public Composite createNoStreamChangesLabel(Composite parent) {
		Composite composite = new Composite(parent, SWT.WRAP);
		Point margins = LayoutConstants.getMargins();
		GridLayoutFactory.fillDefaults().margins(margins.x, 0).applyTo(composite);
		return composite;
	}
	
	/**
	 * Takes effect on the next prepareInput, which reads rightLabelOverride when it sets the
	 * labels.
	 */
	public void setRightLabel(String remoteName) {
		this.rightLabelOverride = remoteName;
	}
	@Override
	protected void handleDispose() {
		super.handleDispose();
		// Releases the buffers held by the elements of the prepared compare result; elements that
		// are not adaptable are skipped by dispose.
		Object compareResult= getCompareResult();
		if (compareResult instanceof ICompareInput) {
			ICompareInput ci= (ICompareInput)compareResult;
			dispose(ci.getLeft());
			dispose(ci.getRight());
			dispose(ci.getAncestor());
		}
	}


	/**
	 * Disposes an element's DisposableInputStreamProvider adapter when it has one; null and other
	 * elements are skipped and release errors are ignored.
	 */
	private void dispose(ITypedElement element) {
		if (element instanceof IAdaptable) {
			Object adapter= ((IAdaptable)element).getAdapter(DisposableInputStreamProvider.class);
			if (adapter instanceof DisposableInputStreamProvider) {
				DisposableInputStreamProvider disp= (DisposableInputStreamProvider) adapter;
				try {
					disp.dispose();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	/**
	 * Lets prepareInput and its remote computations run as a background job.
	 */
	@Override
    public boolean canRunAsJob() {
	    return true;
    }
}
