/*
 * Gives a conflict compare input whose local side follows a workspace file: createLeftElement
 * records that file, contentsCreated starts listening for workspace resource changes once the
 * editor controls exist, and handleDispose stops listening. A relevant change to the file makes
 * the input fire an input change on the UI thread. saveRequested writes the edited left element
 * back, either through the workspace node or through the file storage.
 */
package com.ibm.team.filesystem.rcp.ui.internal.compare;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;

import java.util.Collections;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.internal.BufferedResourceNode;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Shell;

/**
 * {@link RestConflictCompareEditorInput} is a conflict compare input that
 * refreshes itself when the local file in the workspace changes.
 */
public class RestConflictCompareEditorInput extends AbstractConflictCompareEditorInput implements IResourceChangeListener {
	/**
	 * Set only when the shareable adapts to an IFile; the listener is added and removed only while
	 * it is non-null.
	 */
	private IFile localFile;

	/**
	 * Creates a conflict editor input for the given conflict.
	 * @param conflict The conflict to create the input for
	 * @return an input for the conflict
	 */
	public static CompareEditorInput create(IConflictItem conflict) {
		return new RestConflictCompareEditorInput(conflict);
	}
	
	private RestConflictCompareEditorInput(IConflictItem conflict) {
		super(conflict);
	}

	@Override
	protected void contentsCreated() {
		// listen for changes to the local file once the editor is opened
		if (localFile != null) {
			// Registers only if createLeftElement has already recorded a file, which keeps this
			// add in step with the remove in handleDispose.
			ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
		}
		super.contentsCreated();
	}
	
	@Override
	protected void handleDispose() {
		if (localFile != null) {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		}
		super.handleDispose();
	}
	
	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		if (localFile != null) {
			IResourceDelta delta = event.getDelta();
			if (delta != null) {
				// Narrows the workspace delta to the local file; a null result means the event
				// does not touch it.
				delta = delta.findMember(localFile.getFullPath());
			}
			if (delta != null) {
				// Reacts when the file is added or removed, or changed with new content or
				// replaced; a change that carries only the marker flag, for example, has neither
				// flag and is ignored.
				if ((delta.getKind() & (IResourceDelta.ADDED | IResourceDelta.REMOVED)) > 0 || 
						(((delta.getKind() & IResourceDelta.CHANGED) > 0 && 
								(delta.getFlags() & (IResourceDelta.CONTENT | IResourceDelta.REPLACED)) > 0))) {
					final Shell shell = getShell();
					if (shell != null && !shell.isDisposed() ) {
						// Resource change events may arrive off the UI thread, so the refresh is
						// posted to the shell's display; a missing or disposed shell skips it.
						shell.getDisplay().asyncExec(new Runnable() {
							public void run() {
								fireInputChange();
							}
						});
					}
				}
			}
		}
	}
	


	@Override
	protected ITypedElement createLeftElement(IConflictItem conflict,
			IShareable shareable, IProgressMonitor monitor) throws CoreException {
		// A shareable with no workspace resource uses its file storage, and an IFile gets a
		// buffered workspace node with its encoding fixed; any other resource or a null shareable
		// yields null.
		if (shareable != null) {
			IResource resource = (IResource) shareable.getAdapter(IResource.class);
			if (resource == null) {
				IFileStorage fileStorage = CoreShareablesUtil.getFileStorage(shareable);
				return new FileStorageTypedElement(fileStorage, getEncoding(fileStorage, monitor));
			}
			if (resource instanceof IFile) {
				this.localFile = (IFile) resource;
				final String localEncoding = getEncoding(this.localFile);
				return new BufferedResourceNode(this.localFile) {
					public String getCharset() {
						return localEncoding;
					}
				};
			}
		}
		return null;
	}
	


	@Override
	protected void saveRequested(IProgressMonitor monitor) throws CoreException {
		SubMonitor progress = SubMonitor.convert(monitor, 2);
		// A workspace node commits through the workspace; a file storage element commits and then
		// has its shareable's local changes refreshed, each step taking one of the two progress
		// units.
		if (left instanceof BufferedResourceNode) {
			BufferedResourceNode node = (BufferedResourceNode) left;
			node.commit(progress);
		} else if (left instanceof FileStorageTypedElement) {
			FileStorageTypedElement fste = (FileStorageTypedElement) left;
			fste.commit(progress.newChild(1));
			IShareable shareable = fileProperties.getShareable();
			if (shareable != null) {
				LocalChangeManager.getInstance().refreshChanges(Collections.singletonList(shareable), progress.newChild(1));
			}
		}
	}
}
