/*
 * Adapts one of several Eclipse editor inputs into a single input for the flow visualisation
 * editor, together with a team repository. The inputs can be a workspace file, a local file store,
 * a remote file or generic storage. Each query goes to the first non-null delegate, checked in the
 * order workspace file, file store, remote file, storage. When no delegate is set, the answer
 * comes from the repository or a fixed default. setFile can swap the local delegate after
 * construction. equals and hashCode cover all five fields, so editor matching depends on both the
 * delegates and the repository.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis;

import com.ibm.team.filesystem.ui.editor.RemoteFileEditorInput;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.repository.client.ITeamRepository;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.FileEditorInput;

public class FlowVisEditorInput implements IEditorInput {
    /**
     * Delegates. Each constructor fills at most one of them; setFile replaces the workspace or
     * file-store delegate and clears storage, leaving the remote delegate as it was.
     */
    private IFileEditorInput fileEditorInput;
	private FileStoreEditorInput fileStoreEditorInput;
	private IStorageEditorInput storageEditorInput;
	private RemoteFileEditorInput remoteFileEditorInput;
    /**
     * Repository the diagram belongs to; it also supplies the fallback name and tooltip and takes
     * part in equality.
     */
    private ITeamRepository repo;

    /**
     * Repository-only input: no delegate is set, so exists returns false, getFile returns null and
     * the name comes from the repository label.
     */
    public FlowVisEditorInput(ITeamRepository repo) {
        this.repo = repo;
    }

    public FlowVisEditorInput(IFileEditorInput fileEditorInput, ITeamRepository repo) {
        this.fileEditorInput = fileEditorInput;
        this.repo = repo;
    }

    public FlowVisEditorInput(FileStoreEditorInput fileStoreEditorInput, ITeamRepository repo) {
        this.fileStoreEditorInput = fileStoreEditorInput;
        this.repo = repo;
    }

	public FlowVisEditorInput(RemoteFileEditorInput remoteFileEditorInput,
			ITeamRepository repo) {
        this.remoteFileEditorInput = remoteFileEditorInput;
        this.repo = repo;
	}
	
    public FlowVisEditorInput(IStorageEditorInput storageEditorInput,
			ITeamRepository repo) {
        this.storageEditorInput = storageEditorInput;
        this.repo = repo;
	}

	public RemoteFileEditorInput getRemoteFileEditorInput() {
		return remoteFileEditorInput;
	}

	public IStorageEditorInput getStorageEditorInput() {
		return storageEditorInput;
	}

    public ITeamRepository getRepository() {
        return repo;
    }

    /**
     * Returns the first non-null delegate's answer, in the same priority order as the other
     * accessors; with no delegate the input is reported as not existing.
     */
    public boolean exists() {
        if (fileEditorInput != null)
            return fileEditorInput.exists();
        if (fileStoreEditorInput != null)
            return fileStoreEditorInput.exists();
		if (remoteFileEditorInput != null)
			return remoteFileEditorInput.exists();
		if (storageEditorInput != null)
			return storageEditorInput.exists();
        return false;
    }

    @Override
    public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
    	// Only the highest-priority delegate is asked; if it returns null, the lower delegates are
    	// not consulted.
    	Object adapted = null;
        if (fileEditorInput != null)
            adapted = fileEditorInput.getAdapter(adapter);
        else if (fileStoreEditorInput != null)
            return fileStoreEditorInput.getAdapter(adapter);
		else if (remoteFileEditorInput != null)
			return remoteFileEditorInput.getAdapter(adapter);
		else if (storageEditorInput != null)
			return storageEditorInput.getAdapter(adapter);
        return adapted;
    }

	/**
	 * Points the input at a local file, choosing a workspace-backed input when the path belongs to
	 * the workspace.
	 */
	public void setFile(File file) {
		// A null file only drops the workspace delegate; the file-store and storage delegates keep
		// their values.
		if (file == null) {
			fileEditorInput = null;
		} else {
		 	// see if the file is in the workspace and use the FileEditorInput
			final IFile[] workspaceFiles = ResourcesPlugin.getWorkspace()
					.getRoot()
					.findFilesForLocation(Path.fromOSString(file.getPath()));
			// When the path maps to one or more workspace files, the first match is used;
			// otherwise the file is wrapped as a local file store, so files outside the workspace
			// still get an input.
			if (workspaceFiles.length > 0) {
				fileEditorInput = new FileEditorInput(workspaceFiles[0]);
				fileStoreEditorInput = null;
				storageEditorInput = null;
			} else {
				fileEditorInput = null;
				storageEditorInput = null;
				IFileStore fileStore = EFS.getLocalFileSystem().getStore(file.toURI());
				fileStoreEditorInput = new FileStoreEditorInput(fileStore);
			}
		}
	}

	/**
	 * Yields a java.io.File only for the workspace or file-store delegate; a workspace file with
	 * no local location, or a remote or storage input, gives null.
	 */
	public File getFile() {
	    if (fileEditorInput != null) {
	        IFile iFile = fileEditorInput.getFile();
	        if (iFile != null) {
	        	IPath location = iFile.getLocation();
	        	if (location != null)
	        		return location.toFile();
	        }
	    } else if (fileStoreEditorInput != null) {
			return new File(fileStoreEditorInput.getURI());
		}
		return null;
	}

    public ImageDescriptor getImageDescriptor() {
        if (fileEditorInput != null)
            return fileEditorInput.getImageDescriptor();
        if (fileStoreEditorInput != null)
            return fileStoreEditorInput.getImageDescriptor();
		if (remoteFileEditorInput != null)
			return remoteFileEditorInput.getImageDescriptor();
		if (storageEditorInput != null)
			return storageEditorInput.getImageDescriptor();
        // Without any delegate the generic choice image is shown.
        return ImagePool.CHOICE;
    }

    public String getName() {
    	String name = null;
        if (fileEditorInput != null)
            name = fileEditorInput.getName();
        else if (fileStoreEditorInput != null)
            name = fileStoreEditorInput.getName();
        else if (remoteFileEditorInput != null)
        	name = remoteFileEditorInput.getName();
        else if (storageEditorInput != null)
        	name = storageEditorInput.getName();
        
        // An empty or missing delegate name falls back to the repository label, and a null label
        // becomes the empty string, so getName never returns null.
        if (name == null || name.length() == 0)
        	name = RepositoryUtils.getLabel(repo);
        if (name == null)
        	name = "";
        return name;
    }

    public IPersistableElement getPersistable() {
        if (fileEditorInput != null)
            return fileEditorInput.getPersistable();
        if (fileStoreEditorInput != null)
            return fileStoreEditorInput.getPersistable();
		if (remoteFileEditorInput != null)
			return remoteFileEditorInput.getPersistable();
		if (storageEditorInput != null)
			return storageEditorInput.getPersistable();
        // A null persistable means this input is not saved and restored with the workbench.
        return null;
    }

    public String getToolTipText() {
    	String tooltip = null;
        if (fileEditorInput != null)
            tooltip = fileEditorInput.getToolTipText();
        else if (fileStoreEditorInput != null)
            tooltip = fileStoreEditorInput.getToolTipText();
        else if (remoteFileEditorInput != null)
            tooltip = remoteFileEditorInput.getToolTipText();
        else if (storageEditorInput != null)
            tooltip = storageEditorInput.getToolTipText();

        // Same fallback chain as getName: delegate tooltip, then repository label, then the empty
        // string.
        if (tooltip == null || tooltip.length() == 0)
            tooltip = RepositoryUtils.getLabel(repo);
        if (tooltip == null)
        	tooltip = "";

        return tooltip;
    }

    @Override
    public String toString() {
        if (fileEditorInput != null)
            return fileEditorInput.toString();
        if (fileStoreEditorInput != null)
            return fileStoreEditorInput.toString();
		if (remoteFileEditorInput != null)
			return remoteFileEditorInput.toString();
		if (storageEditorInput != null)
			return storageEditorInput.toString();
        // Falls back to Object's identity text when no delegate is set.
        return super.toString();
    }

    @Override
    public int hashCode() {
        // Combines every field that equals compares, using the usual multiply-by-31 scheme, so
        // equal inputs get equal hash codes.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fileEditorInput == null) ? 0 : fileEditorInput.hashCode());
        result = prime * result + ((fileStoreEditorInput == null) ? 0 : fileStoreEditorInput.hashCode());
        result = prime * result + ((remoteFileEditorInput == null) ? 0 : remoteFileEditorInput.hashCode());
        result = prime * result + ((storageEditorInput == null) ? 0 : storageEditorInput.hashCode());
        result = prime * result + ((repo == null) ? 0 : repo.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals a FlowVisEditorInput.
        if (getClass() != obj.getClass()) {
            return false;
        }
        FlowVisEditorInput other = (FlowVisEditorInput) obj;
        // Each delegate must be null on both sides or equal by its own equals; the repository is
        // compared last in the same way.
        if (fileEditorInput == null) {
            if (other.fileEditorInput != null)
                return false;
        } else if (!fileEditorInput.equals(other.fileEditorInput))
            return false;
        if (fileStoreEditorInput == null) {
            if (other.fileStoreEditorInput != null)
                return false;
        } else if (!fileStoreEditorInput.equals(other.fileStoreEditorInput)) {
        	return false;
		}
        if (remoteFileEditorInput == null) {
            if (other.remoteFileEditorInput != null)
                return false;
        } else if (!remoteFileEditorInput.equals(other.remoteFileEditorInput)) {
        	return false;
        }
        if (storageEditorInput == null) {
            if (other.storageEditorInput != null)
                return false;
        } else if (!storageEditorInput.equals(other.storageEditorInput)) {
        	return false;
        }
        if (repo == null) {
            if (other.repo != null)
                return false;
        } else if (!repo.equals(other.repo))
            return false;
        return true;
    }

}
