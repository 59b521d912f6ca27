/*
 * Lets a conflict be merged in a saveable compare editor by wrapping a ConflictCompareEditorInput
 * delegate and forwarding lifecycle calls (prepare, create contents, dispose, save, resource
 * changes) to it. The delegate's anonymous subclass points back to this object for the compare
 * result, dirty state, property events and editor input, so both sides share one state. It also
 * hands the delegate this class's inherited createContents and saveChanges. When the merge trim is
 * built, the left element's shared document is connected, and that connection is released on save
 * and on dispose.
 */
package com.ibm.team.filesystem.ide.ui.internal.compare;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.ui.internal.compare.ConflictCompareEditorInput;
import com.ibm.team.filesystem.rcp.ui.internal.compare.ICompareEditorInput;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.ISharedDocumentAdapter;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.SharedDocumentAdapter;
import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.team.ui.synchronize.SaveableCompareEditorInput;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.texteditor.IDocumentProvider;

public class SaveableConflictCompareEditorInput extends SaveableCompareEditorInput implements IResourceChangeListener, ICompareEditorInput {

	/**
	 * Holds the conflict-specific behaviour; equals and hashCode are decided by this field alone.
	 */
	private ConflictCompareEditorInput delegate;
	/**
	 * Set only after a successful connect, so a non-null value means a shared document connection
	 * is open and disconnect must release it.
	 */
	private ISharedDocumentAdapter sharedDocumentAdapter;
	
	public static CompareEditorInput create(IWorkbenchPage page, IConflictItem conflictItem) {
		// Same as the three-argument form with isExternal set to false.
		return create(page, conflictItem, false);
	}
	
	public static CompareEditorInput create(IWorkbenchPage page, IConflictItem conflictItem, boolean isExternal) {
		SaveableConflictCompareEditorInput input = new SaveableConflictCompareEditorInput(page, conflictItem, isExternal);
		return input;
	}

	private SaveableConflictCompareEditorInput(IWorkbenchPage page, IConflictItem conflict, final boolean isExternal) {
		// The delegate is given getCompareConfiguration(), the configuration just passed to super,
		// so both objects work on the same configuration.
		super(new CompareConfiguration(), page);
		delegate = new ConflictCompareEditorInput(getCompareConfiguration(), conflict, page, isExternal) {
			protected ITypedElement createLeftElement(IFile localFile) throws CoreException {
				// Builds the left side through SaveableCompareEditorInput so that edits to the
				// local file go through the saveable mechanism.
				return SaveableCompareEditorInput.createFileElement(localFile);
			}

			@Override
			protected Composite createMergeTrim(Composite composite) {
				// The compare result exists by the time the trim is built, so this is where the
				// editable left element gets connected to its shared document.
				Object compareResult = getCompareResult();
				if (compareResult instanceof ICompareInput) {
					ICompareInput ci = (ICompareInput)compareResult;
					ITypedElement left = ci.getLeft();
					if (left != null) {
						SaveableConflictCompareEditorInput.this.connectTo(left);
					}
				}
				return super.createMergeTrim(composite);
			}
			
			protected Control superCreateComposite(Composite top) {
				// Calls the inherited createContents directly; calling this.createContents would
				// go to the override below and back into the delegate again.
				return SaveableConflictCompareEditorInput.super.createContents(top);
			}
			
			protected void superSaveChanges(IProgressMonitor monitor) throws CoreException {
				// Calls the inherited saveChanges directly, skipping this class's override, which
				// disconnects and then calls the delegate.
				SaveableConflictCompareEditorInput.super.saveChanges(monitor);
			}
			
			protected void firePropertyChange(PropertyChangeEvent event) {
				SaveableConflictCompareEditorInput.this.firePropertyChange(event);
			}

			public Object getCompareResult() {
				// Compare result, dirty state and editor input all come from the outer object, so
				// the delegate never keeps its own copy.
				return SaveableConflictCompareEditorInput.this.getCompareResult();
			}

			public boolean isDirty() {
				return SaveableConflictCompareEditorInput.this.isDirty();
			}
			
			protected IEditorInput getEditorInput() {
				return SaveableConflictCompareEditorInput.this;
			}
		};
	}
	
	public IWorkbenchPage getPage() {
		return delegate.getPage();
	}

	public void setPage(IWorkbenchPage page) {
		delegate.setPage(page);
	}

	public String getTitle() {
		return delegate.getTitle();
	}

	@Override
	protected void contentsCreated() {
		// The delegate reacts first, then the saveable superclass finishes its own setup.
		delegate.contentsCreated();
		super.contentsCreated();
	}

	@Override
	protected void handleDispose() {
		// Releases the shared document connection before the delegate and the superclass are
		// disposed.
		disconnect();
		delegate.handleDispose();
		super.handleDispose();
	}

	protected Object prepareInput(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// Preparation goes through prepareCompareInput, which is supplied entirely by the
		// delegate.
		return prepareCompareInput(monitor);
	}

	protected ICompareInput prepareCompareInput(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		return delegate.prepareCompareInput(monitor);
	}

	@Override
	public Control createContents(Composite parent) {
		// The delegate builds the UI; it can reach the inherited implementation through
		// superCreateComposite.
		return delegate.createContents(parent);
	}

	/*
	 * Connects to the shared document of the element which is going to be
	 * edited and remembers the adapter so it can be disconnected later.
	 */
	private void connectTo(ITypedElement element) {
		if (element instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) element;
			// Each step must succeed (adapter, document key, document provider); if any is missing
			// the method returns without connecting and leaves the field unchanged.
			Object adapter = adaptable.getAdapter(ISharedDocumentAdapter.class);
			if (adapter instanceof ISharedDocumentAdapter) {
				ISharedDocumentAdapter sda = (ISharedDocumentAdapter) adapter;
				IEditorInput documentKey = sda.getDocumentKey(element);
				if (documentKey != null) {
					IDocumentProvider documentProvider = SharedDocumentAdapter.getDocumentProvider(documentKey);
					if (documentProvider != null) {
						try {
							sda.connect(documentProvider, documentKey);
							sharedDocumentAdapter = sda;
						} catch (CoreException e) {
							// A failed connect shows an error dialog instead of throwing, and
							// sharedDocumentAdapter keeps its earlier value.
							ErrorDialog.openError(delegate.getShell(), Messages.ConflictCompareEditorInput_19, Messages.ConflictCompareEditorInput_20, StatusUtil.newStatus(this, e.getMessage(), e));
						}
					}
				}
			}
		}
	}

	/*
	 * Disconnects from the previously connected shared document.
	 */
	private void disconnect() {
		if (sharedDocumentAdapter != null) {
			Object compareResult = getCompareResult();
			// The field is cleared only when the compare result is an ICompareInput; otherwise the
			// adapter stays recorded.
			if (compareResult instanceof ICompareInput) {
				ICompareInput ci = (ICompareInput)compareResult;
				// The left element is the same element that was passed to getDocumentKey in
				// connectTo.
				sharedDocumentAdapter.disconnect(ci.getLeft());
				sharedDocumentAdapter = null;
			}
		}
	}

	public void resourceChanged(IResourceChangeEvent event) {
		delegate.resourceChanged(event);
	}

	@Override
	public boolean isSaveNeeded() {
		// A save is needed when either the delegate or the saveable superclass reports pending
		// changes.
		if (delegate.isSaveNeeded() || super.isSaveNeeded()) {
			return true;
		}
		return false;
	}

	@Override
	public void saveChanges(IProgressMonitor monitor) throws CoreException {
		// The connection is released before the delegate saves, and it stays released until
		// connectTo runs again.
		disconnect();
		delegate.saveChanges(monitor);
	}

	protected void fireInputChange() {
		delegate.fireInputChange();
	}

	@Override
	public int hashCode() {
		// Based only on the delegate, which matches equals.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((delegate == null) ? 0 : delegate.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// Reached only when obj has exactly this class, so the cast cannot fail.
		SaveableConflictCompareEditorInput other = (SaveableConflictCompareEditorInput) obj;
		if (delegate == null) {
			if (other.delegate != null)
				return false;
		} else if (!delegate.equals(other.delegate))
			return false;
		return true;
	}

}
