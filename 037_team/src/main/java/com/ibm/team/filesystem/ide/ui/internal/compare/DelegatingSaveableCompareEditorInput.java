/*
 * Wraps one AbstractCompareEditorInput delegate in a saveable workbench compare editor input. Each
 * static createInput builds a fresh CompareConfiguration and this wrapper, then picks the delegate
 * for the case: a versionable change, a conflict, a local file against a before or remote state, a
 * three-way local comparison, or a patch hunk. setDelegate links the delegate back to the wrapper.
 * After that, titles, page, input preparation, contents, saving, disposal and resource events are
 * forwarded to the delegate, and superCreateComposite and superSaveChanges let it reach the
 * inherited behaviour. Equality and hashing depend only on the delegate.
 */
package com.ibm.team.filesystem.ide.ui.internal.compare;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IAbstractConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.patches.Hunk;
import com.ibm.team.filesystem.rcp.ui.internal.compare.AbstractCompareEditorInput;
import com.ibm.team.filesystem.rcp.ui.internal.compare.ConflictCompareEditorInput;
import com.ibm.team.filesystem.rcp.ui.internal.compare.ICompareEditorInput;
import com.ibm.team.filesystem.rcp.ui.internal.compare.IDelegatingCompareEditorInput;
import com.ibm.team.filesystem.rcp.ui.internal.compare.LocalFileCompareEditorInput;
import com.ibm.team.filesystem.rcp.ui.internal.compare.VersionableChangeCompareEditorInput;
import com.ibm.team.repository.rcp.common.IRemoteFunction;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableChange;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.ICompareContainer;
import org.eclipse.compare.ISharedDocumentAdapter;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.internal.ICompareUIConstants;
import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.team.ui.synchronize.SaveableCompareEditorInput;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;

/**
 * A compare editor input that is based on a delegate but which acts like a
 * regular workbench editor.
 * 
 * For example, the delegate might be a configured patch editor input while a
 * DelegatingSaveableCompareEditorInput provides a compare dialog that is
 * saveable.
 */
public class DelegatingSaveableCompareEditorInput extends SaveableCompareEditorInput
		implements IResourceChangeListener, ICompareEditorInput, IDelegatingCompareEditorInput {

	/**
	 * Set once by setDelegate inside every factory before the input is returned; every forwarding
	 * method dereferences it.
	 */
	private AbstractCompareEditorInput delegate;
	/**
	 * Held only while a shared document is connected; disconnect releases it and resets it to
	 * null.
	 */
	private ISharedDocumentAdapter sharedDocumentAdapter;
	
	public static CompareEditorInput createInput(IWorkbenchPage page, IWorkspaceConnection workspace, IComponentHandle component,
			IVersionableChange versionableChange, boolean useThreeWayCompare, boolean isExternal) {

		CompareConfiguration configuration = new CompareConfiguration();
		// With three-way compare the ancestor pane is shown, and the configuration's
		// ignored-change setting follows the same flag.
		configuration.setProperty(ICompareUIConstants.PROP_ANCESTOR_VISIBLE, useThreeWayCompare);
		configuration.setChangeIgnored(3, useThreeWayCompare);

		DelegatingSaveableCompareEditorInput input = new DelegatingSaveableCompareEditorInput(configuration, page);
		input.setHelpContextId("com.ibm.team.filesystem.ide.ui.editor_patchcompare"); //$NON-NLS-1$

		// The delegate shares the wrapper's configuration object, so both use the same pane
		// settings.
		VersionableChangeCompareEditorInput delegate = new VersionableChangeCompareEditorInput(page, configuration, workspace, component, versionableChange, isExternal);
		delegate.setHelpContextId("com.ibm.team.filesystem.ide.ui.editor_patchcompare"); //$NON-NLS-1$
		input.setDelegate(delegate);

		return input;
	
	}

	public static CompareEditorInput createInput(IWorkbenchPage page, IAbstractConflictItem conflictItem, boolean isExternal) {
		CompareConfiguration configuration = new CompareConfiguration();
		DelegatingSaveableCompareEditorInput input = new DelegatingSaveableCompareEditorInput(configuration, page);
		input.setDelegate(new ConflictCompareEditorInput(configuration, conflictItem, page, isExternal));
		return input;
	}

	public static CompareEditorInput createInput(IWorkbenchPage page, IShareable shareable, FileState beforeState, String beforeStateLabel, boolean isExternal) {
		CompareConfiguration configuration = new CompareConfiguration();
		DelegatingSaveableCompareEditorInput input = new DelegatingSaveableCompareEditorInput(configuration, page);
		LocalFileCompareEditorInput localFileCompareEditorInput = new LocalFileCompareEditorInput(configuration, shareable, null, beforeState, isExternal);
		input.setDelegate(localFileCompareEditorInput);
		// A null label keeps the delegate's default right-hand label.
		if (beforeStateLabel != null) {
			localFileCompareEditorInput.setRightLabel(beforeStateLabel);
		}
		return input;
	}

	public static CompareEditorInput createInput(IWorkbenchPage page, IShareable shareable, IRemoteFunction<FileState> right, boolean isExternal) {
		CompareConfiguration configuration = new CompareConfiguration();
		DelegatingSaveableCompareEditorInput input = new DelegatingSaveableCompareEditorInput(configuration, page);
		input.setDelegate(new LocalFileCompareEditorInput(configuration, shareable, null, right, isExternal));
		return input;
	}

	public static CompareEditorInput createInput(IWorkbenchPage page, IShareable shareable, FileState ancestorState, FileState rightState, boolean isExternal) {
		CompareConfiguration configuration = new CompareConfiguration();
		DelegatingSaveableCompareEditorInput input = new DelegatingSaveableCompareEditorInput(configuration, page);
		// Unlike the two-way local factories, an ancestor state is passed here instead of null.
		input.setDelegate(new LocalFileCompareEditorInput(configuration, shareable, ancestorState, rightState, isExternal));
		return input;
	}

	public static CompareEditorInput createInput(IWorkbenchPage page, IShareable shareable, Hunk theHunk) {
		CompareConfiguration configuration = new CompareConfiguration();
		DelegatingSaveableCompareEditorInput input = new DelegatingSaveableCompareEditorInput(configuration, page);
		input.setDelegate(new PatchCompareEditorInput(configuration, shareable, theHunk));
		return input;
	}
	
	/**
	 * Private, so inputs come only from the factories, and each of them sets a delegate.
	 */
	private DelegatingSaveableCompareEditorInput(CompareConfiguration configuration, IWorkbenchPage page) {
		super(configuration, page);
	}

	private void setDelegate(AbstractCompareEditorInput delegate) {
		this.delegate = delegate;
		// Gives the delegate a handle on this wrapper so it can call back into
		// superCreateComposite and superSaveChanges.
		this.delegate.setOuterCompareEditor(this);
	}
	
	/**
	 * Called by the delegate if needed
	 * 
	 * @param top
	 * @return
	 */
	public Control superCreateComposite(Composite top) {
		// Runs the inherited content creation, bypassing the createContents override that forwards
		// to the delegate.
		return super.createContents(top);
	}
	
	/**
	 * Called by the delegate if needed
	 * 
	 * @param monitor
	 */
	public void superSaveChanges(IProgressMonitor monitor) throws CoreException {
		// Runs the inherited save, bypassing the saveChanges override that forwards to the
		// delegate.
		super.saveChanges(monitor);
	}
	
	@Override
	public IWorkbenchPage getPage() {
		return delegate.getPage();
	}
	
	@Override
	public void setPage(IWorkbenchPage page) {
		delegate.setPage(page);
	}

	@Override
	public String getTitle() {
		return delegate.getTitle();
	}

	@Override
	protected void contentsCreated() {
		// The delegate is notified before the inherited handling runs.
		delegate.contentsCreated();
		super.contentsCreated();
	}

	@Override
	protected void handleDispose() {
		// Order matters: the shared document is released first, then the delegate is disposed,
		// then the inherited disposal runs.
		disconnect();
		delegate.handleDispose();
		super.handleDispose();
	}
	
	@Override
	protected Object prepareInput(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// Both input-preparation hooks end at the delegate's prepareCompareInput.
		return prepareCompareInput(monitor);
	}
	
	@Override
	protected ICompareInput prepareCompareInput(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		return delegate.prepareCompareInput(monitor);
	}
	
	@Override
	public Control createContents(Composite parent) {
		// The delegate builds the controls and may call superCreateComposite to get the standard
		// layout.
		return delegate.createContents(parent);
	}

	@Override
	public ITypedElement createLeftElement(IFile localFile) throws FileSystemException {
		// Builds the left element from the local file through the inherited createFileElement.
		return createFileElement(localFile);
	}
	
	private void disconnect() {
		if (sharedDocumentAdapter != null) {
			Object compareResult = getCompareResult();
			// Disconnects only when the compare result is a compare input, because the document is
			// tied to its left element; otherwise the adapter stays held.
			if (compareResult instanceof ICompareInput) {
				ICompareInput ci = (ICompareInput) compareResult;
				sharedDocumentAdapter.disconnect(ci.getLeft());
				sharedDocumentAdapter = null;
			}
		}
	}
	
	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		// Resource events reach the delegate only when it is itself a resource change listener.
		if (delegate instanceof IResourceChangeListener) {
			IResourceChangeListener resourceChangeListener = (IResourceChangeListener) delegate;
			resourceChangeListener.resourceChanged(event);
		}
	}
	
	@Override
	public boolean isSaveNeeded() {
		// The input is dirty if either the delegate or the inherited saveable state reports
		// unsaved changes.
		if (delegate.isSaveNeeded() || super.isSaveNeeded())
			return true;
		return false;
	}

	@Override
	public void saveChanges(IProgressMonitor monitor) throws CoreException {
		// The shared document is released before the delegate saves. The inherited save runs only
		// if the delegate calls superSaveChanges.
		disconnect();
		delegate.saveChanges(monitor);
	}
	
	@Override
	protected void fireInputChange() {
		// Input changes are fired by the delegate instead of the inherited implementation.
		delegate.fireInputChange();
	}
	
	@Override
	public void firePropertyChange(PropertyChangeEvent event) {
		super.firePropertyChange(event);
	}
	
	@Override
	public IEditorInput getEditorInput() {
		// The wrapper itself serves as the editor input.
		return this;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash uses only the delegate, matching equals; a missing delegate counts as 0.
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
		DelegatingSaveableCompareEditorInput other = (DelegatingSaveableCompareEditorInput) obj;
		// Two wrappers of the same class are equal exactly when their delegates are equal or both
		// are null.
		if (delegate == null) {
			if (other.delegate != null)
				return false;
		} else if (!delegate.equals(other.delegate))
			return false;
		return true;
	}
	
	@Override
	public void setContainer(ICompareContainer container) {
		// Both the wrapper and the delegate receive the container, so either can reach it.
		super.setContainer(container);
		delegate.setContainer(container);
	}
	
	@Override
	public Object getAdapter(Class adapter) {
		// Inherited adapters take precedence; the delegate is asked only when the superclass
		// returns null.
		Object result = super.getAdapter(adapter);
		if (result == null) {
			result = delegate.getAdapter(adapter);
		}
		return result;
	}
}
