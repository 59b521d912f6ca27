/*
 * Decides whether an open flow visualisation editor can be reused for a requested input, so the
 * workbench activates it instead of opening another. Only editors with the flowvis id that hold a
 * FlowVisEditorInput can match. The request is compared by repository, by whole input, by local
 * file, or by the remote or storage delegate, depending on its type.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis;

import com.ibm.team.filesystem.ui.editor.RemoteFileEditorInput;
import com.ibm.team.repository.client.ITeamRepository;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorMatchingStrategy;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.FileStoreEditorInput;

public class FlowVisMatchingStrategy implements IEditorMatchingStrategy {

	public boolean matches(IEditorReference editorRef, IEditorInput input) {
		// The cast selects the Object overload instead of calling this method again.
		return matches(editorRef, (Object) input);
	}
	
    public boolean matches(IEditorReference editorRef, Object input) {
		if ("com.ibm.team.filesystem.ui.editors.flowvis".equals(editorRef.getId())) {
			try {
				final IEditorInput editorInput = editorRef.getEditorInput();
				if (!(editorInput instanceof FlowVisEditorInput))
					return false;
				final FlowVisEditorInput flowVisEditorInput = (FlowVisEditorInput) editorInput;
				// A bare repository matches any flowvis editor opened on that repository, whatever
				// file it shows.
				if (input instanceof ITeamRepository) {
					final ITeamRepository repo = (ITeamRepository) input;
					if (repo.equals(flowVisEditorInput.getRepository()))
						return true;
					return false;
				}
				if (input instanceof FlowVisEditorInput) {
					return input.equals(flowVisEditorInput);
				}
				// Local inputs are compared by resolved java.io.File, so a workspace file and a
				// file-store input for the same path match each other.
				if (input instanceof IFileEditorInput) {
					IFileEditorInput fileEditorInput = (IFileEditorInput) input;
					IFile iFile = fileEditorInput.getFile();
					IPath location = iFile.getLocation();
					if (location != null)
						return location.toFile().equals(flowVisEditorInput.getFile());
					else
						return false;
				} else if (input instanceof FileStoreEditorInput) {
					FileStoreEditorInput fileStorageEditorInput = (FileStoreEditorInput) input;
					return new File(fileStorageEditorInput
							.getURI()).equals(flowVisEditorInput.getFile());
				} else if (input instanceof RemoteFileEditorInput) {
					RemoteFileEditorInput remoteStorageEditorInput = (RemoteFileEditorInput) input;
					return remoteStorageEditorInput
							.equals(flowVisEditorInput.getRemoteFileEditorInput());
				} else if (input instanceof IStorageEditorInput) {
					IStorageEditorInput storageEditorInput = (IStorageEditorInput) input;
					return storageEditorInput
							.equals(flowVisEditorInput.getStorageEditorInput());
				} else {
					return false;
				}
				
			} catch (PartInitException e) {
				// the editor input could not be restored; treat as no match
			}
		}
		return false;
	}

}
