/*
 * Builds a compare editor input between a workspace file, shown editable on the left, and a remote
 * file state on the right, with an optional remote ancestor for a three-way compare. prepareInput
 * buffers the remote states locally and wraps an existing file in a BufferedResourceNode whose
 * edits are saved back at once. It then records shareable properties and runs the Differencer.
 * createContents and isSaveNeeded rely on fields that prepareInput and createContents set.
 * saveChanges flushes the properties pane, the viewer content and then the file buffer, in that
 * order.
 */
package com.ibm.team.internal.filesystem.ui.changes;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.internal.filesystem.ui.Messages;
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
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A compare editor input that compares a file on disk with a remote file state.
 */
public class LocalFileCompareEditorInput extends CompareEditorInput {
	
	private IFile file;
	private CompareFilePropertiesState fileProperties;
	private boolean fileStreamChanges;

	/**
	 * Set during saveChanges so that content-change notifications raised while saving do not start
	 * a nested save.
	 */
	private boolean isSaving = false;
	private boolean isCreateOrDelete = false;
	private BufferedResourceNode left;
	private IRemoteFunction<FileState> right;
	private IRemoteFunction<FileState> ancestor;
	private String rightLabelOverride = null;
	/**
	 * Assigned only by createContents when the properties pane is shown, and null otherwise;
	 * isSaveNeeded and saveChanges both check for that.
	 */
	private CompareFilePropertiesViewerPane compareFilePropertiesViewerPane;

	public LocalFileCompareEditorInput(IFile left, FileState right) {
		this(left, null, right);
	}
	
	public LocalFileCompareEditorInput(IFile left, FileState ancestor, FileState right) {
		// A null ancestor stays null rather than being wrapped, which is what makes prepareInput
		// run a two-way compare.
		this(left, ancestor == null ? null : new ConstantFunction<FileState>(ancestor), new ConstantFunction<FileState>(right));
	}

	public LocalFileCompareEditorInput(IFile left, IRemoteFunction<FileState> right) {
		this(left, null, right);
	}

	public LocalFileCompareEditorInput(IFile left, IRemoteFunction<FileState> ancestor, IRemoteFunction<FileState> right) {
		super(new CompareConfiguration());
		this.file = left;
		this.right = right;
		this.ancestor  = ancestor;
	}

	@Override
	public String getTitle() {
		return file.getName();
	}
	
	@Override
	public Object prepareInput(IProgressMonitor pm) throws InvocationTargetException {
		// Reset on each run so that a previous result does not decide the layout.
		isCreateOrDelete = false;
		SubMonitor progress = SubMonitor.convert(pm, 100);
		try {
			CompareConfiguration cc = (CompareConfiguration) getCompareConfiguration();
			
			ITypedElement ancestorElement = null;
			if (ancestor != null) {
				FileState ancestorState = ancestor.compute(progress.newChild(50));
				ancestorElement = FileChangeEditorInput.getTypedElement(ancestorState, progress.newChild(50));
				// The ancestor used the full 100 ticks, so the remaining work is reset to 100 to
				// leave room for the right side's 50 plus 50.
				progress.setWorkRemaining(100);
			}
			
			FileState rightState = this.right.compute(progress.newChild(50));
			if(rightState.isDeleted()) {
				isCreateOrDelete = true;
			}
			ITypedElement right = FileChangeEditorInput.getTypedElement(rightState, progress.newChild(50));

			ITypedElement left;
			// A missing or absent file counts as a creation or deletion, so createContents uses
			// the plain compare viewer.
			if (file == null || !file.exists()) {
				isCreateOrDelete = true;
			}
			if (file != null && file.exists()) {
				this.left = new BufferedResourceNode(file);
				// Each edit in the compare viewer is written through immediately by calling
				// saveChanges. Failures are logged rather than thrown out of the listener.
				this.left.addContentChangeListener(new IContentChangeListener() {
					@Override
					public void contentChanged(IContentChangeNotifier source) {
						try {
							if(!isSaving) {
								saveChanges(new NullProgressMonitor());
							}
						} catch (CoreException e) {
							LoggingHelper.error("com.ibm.team.filesystem.ide.ui", e.getMessage(), e);
						}
					}
				});
				
				left = this.left;
				// Properties are compared only when the file adapts to IShareable. Otherwise the
				// empty state created below is used.
				IShareable shareable = (IShareable) file.getAdapter(IShareable.class);
				if (shareable != null) {
					fileProperties = new CompareFilePropertiesState(shareable, rightState);
				}
			} else {
				// A missing file is represented by the deleted FileState so the differencer still
				// has a left element. The work left is then reset to 100.
				left = FileChangeEditorInput.getTypedElement(FileState.getDeletedState(), progress.newChild(10));
				progress.setWorkRemaining(100);
			}
			
			// Ensures fileProperties is set before createContents and the diff check below read
			// it.
			if(fileProperties==null){
				fileProperties = new CompareFilePropertiesState();
			}

			cc.setLeftLabel(NLS.bind(Messages.LocalFileCompareEditorInput_0, left.getName()));
			if(rightLabelOverride != null) {
				cc.setRightLabel(rightLabelOverride);
			} else {
				if(rightState.isDeleted()) {
					cc.setRightLabel(Messages.LocalFileCompareEditorInput_1);
				} else {
					cc.setRightLabel(NLS.bind(Messages.LocalFileCompareEditorInput_2, right.getName()));
				}
			}
			
			
			Differencer d = new Differencer();
			// Three-way mode is used only when an ancestor element exists. The result is null when
			// nothing differs.
			Object diff = d.findDifferences(ancestorElement != null, pm, null, ancestorElement, left, right);
			fileStreamChanges = diff!=null;
			
			// When the contents match but the shareable properties differ, a synthetic LEFT|CHANGE
			// node keeps the editor showing the property difference.
			if(diff == null && fileProperties.isShareableChanges()){
				return new DiffNode(Differencer.LEFT | Differencer.CHANGE, ancestorElement, left, right);
			}
			return diff;
		} catch (IOException e) {
			throw new InvocationTargetException(e);
		} catch (TeamRepositoryException e) {
			throw new InvocationTargetException(e);
		} catch (RuntimeException e) {
			// Runtime failures are logged here and rethrown unchanged.
			StatusUtil.log(this, e);
			throw e;
		}
	}
	
	@Override
	public boolean isSaveNeeded() {
		// Unsaved property edits in the pane count as dirty even when the content is unchanged.
		if(compareFilePropertiesViewerPane!=null){
			return compareFilePropertiesViewerPane.isDirty() || super.isSaveNeeded();
		}
		return super.isSaveNeeded();
	}
	
	/**
	 * Order matters: the pane flushes its property edits, super pushes viewer edits into the left
	 * node, and commit writes that buffer to the file.
	 */
	@Override
	public void saveChanges(IProgressMonitor pm) throws CoreException {
		try {
			isSaving = true;
			if(compareFilePropertiesViewerPane!=null){
				compareFilePropertiesViewerPane.flush(pm);
			}
			super.saveChanges(pm);
			if(left!=null){
				left.commit(pm);
			}
		} finally {
			// Runs even on failure, so the input is marked clean and isSaving is cleared, letting
			// later content changes trigger saves again.
			setDirty(false);
			isSaving = false;
		}
	}

	
	@Override
	public Control createContents(Composite parent) {
		
		// The properties pane is shown only when the shareable properties differ and neither side
		// is missing or deleted.
		if (isCreateOrDelete || !fileProperties.isShareableChanges()) {
			return super.createContents(parent);
		} else {
			Composite composite = new Composite(parent, SWT.NONE);
			GridLayoutFactory.fillDefaults().applyTo(composite);
			
			// Kept in a field because isSaveNeeded and saveChanges read it.
			compareFilePropertiesViewerPane = new CompareFilePropertiesViewerPane(
					composite, getCompareConfiguration(), fileProperties, getWorkbenchPart().getSite()) {
				@Override
				protected void firePropertyChange(PropertyChangeEvent event) {
					LocalFileCompareEditorInput.this.firePropertyChange(event);
				}
			};
			GridDataFactory.fillDefaults().grab(true, false).applyTo(compareFilePropertiesViewerPane);
			if(fileStreamChanges){
				Control c = super.createContents(composite);
				GridDataFactory.fillDefaults().grab(true, true).applyTo(c);
			} else {
				Composite c = CompareFilePropertiesViewerPane.createNoStreamChangesLabel(composite);
				GridDataFactory.fillDefaults().grab(true, true).applyTo(c);
			}
			return composite;
		}
	}

	/**
	 * Replaces the computed right label, including the deleted-state label. It must be set before
	 * prepareInput builds the labels.
	 */
	public void setRightLabel(String remoteName) {
		this.rightLabelOverride = remoteName;
	}

	@Override
    protected void handleDispose() {
    	super.handleDispose();
		Object compareResult = getCompareResult();
		if (compareResult instanceof ICompareInput) {
	    		// The ancestor is null in a two-way compare and is skipped by the instanceof check
	    		// in dispose.
	    		ICompareInput ci = (ICompareInput) compareResult;
	    		dispose(ci.getLeft());
	    		dispose(ci.getRight());
	    		dispose(ci.getAncestor());
		}
    }

    /**
     * Only an element that adapts to DisposableInputStreamProvider is released. An IOException
     * from dispose is ignored, so the caller still goes on to the other elements.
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
}
