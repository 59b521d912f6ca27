/*
 * Turns a sandbox shareable into an EditorTuple that pairs an editor input with an editor id. It
 * shows a warning dialog and returns null whenever no editor can be opened. A shareable that
 * adapts to a workspace IResource is opened as a FileEditorInput on its IFile. Any other shareable
 * is reached through an EFS file store built from its path and opened as a FileStoreEditorInput.
 */
package com.ibm.team.filesystem.ide.ui.internal.editorfactory;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.ui.editor.EditorTuple;
import com.ibm.team.filesystem.ui.editor.ISandboxEditorInputSource;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.net.URI;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

public class ResourceSandboxEditorInputSource implements ISandboxEditorInputSource {
    @Override
    public EditorTuple createEditorInput(Shell shell, IWorkbenchPage page, IShareable shareable) {
        try {
            // TempHelper.MONITOR serves as the progress monitor; a shareable that does not exist
            // stops here with a warning and a null result.
            if (!shareable.exists(TempHelper.MONITOR)) {
                MessageDialog.openWarning(shell, Messages.ResourceSandboxFileFactory_0, Messages.ResourceSandboxFileFactory_1);
                return null;
            }
        } catch (FileSystemException ex) {
            // A failed existence check only shows the exception message and does not return, so
            // execution continues to the adapter lookup.
            MessageDialog.openWarning(shell, Messages.ResourceSandboxFileFactory_2, ex.getMessage());
        }
        // The adapter result picks the branch: an IResource takes the workspace path, and anything
        // else, including null, takes the file-store path.
        Object obj = shareable.getAdapter(IResource.class);
        
        EditorTuple input = null;
        if (obj instanceof IResource) {
            IResource resource = (IResource)obj;
            // Existence is checked again on the adapted resource; a missing one gets a warning
            // naming its OS location.
            if (!resource.exists()) {
               resourceDoesNotExistWarning(shell, resource);
               return null;
            }
            // Only files can be opened in an editor
            if (!(resource instanceof IFile)) {
               promptWithFolderMessage(shell);
               return null;
            }
            IFile file = (IFile)resource;

            try {
                // The editor id comes from the editor association for the workspace file; if that
                // lookup throws, the catch leaves input null, and null is returned after the
                // warning.
                input = new EditorTuple(new FileEditorInput(file), IDE.getEditorDescriptor(file).getId());
            } catch (PartInitException ex) {
                input = null;
                StatusUtil.log("com.ibm.team.filesystem.ide.ui", ex); //$NON-NLS-1$
                MessageDialog.openWarning(shell, Messages.ResourceSandboxEditorInputSource_COULD_NOT_OPEN_EDITOR_TITLE, 
                    NLS.bind(Messages.ResourceSandboxEditorInputSource_COULD_NOT_OPEN_EDITOR_DIALOG_TEXT, shareable.getFullPath().getName()));
            }
        } else {
            // The full path is adapted to an IPath and turned into a URI so EFS can resolve a
            // store for a shareable that is not a workspace resource.
            URI uri = URIUtil.toURI((IPath)shareable.getFullPath().getAdapter(IPath.class));
            try {
                IFileStore store = EFS.getStore(uri);
                // Here the editor id is looked up by the local file's name, so a name such as
                // Foo.java selects the editor registered for that extension.
                input = new EditorTuple(new FileStoreEditorInput(store), IDE.getEditorDescriptor(shareable.getLocalPath().getName()).getId());
            } catch (PartInitException ex) {
                input = null;
                StatusUtil.log("com.ibm.team.filesystem.ide.ui", ex); //$NON-NLS-1$
                MessageDialog.openWarning(shell, Messages.ResourceSandboxEditorInputSource_COULD_NOT_OPEN_EDITOR_TITLE, 
                    NLS.bind(Messages.ResourceSandboxEditorInputSource_COULD_NOT_OPEN_EDITOR_DIALOG_TEXT, shareable.getFullPath().getName()));
                return null;
            }catch (CoreException ex) {
                input = null;
                StatusUtil.log("com.ibm.team.filesystem.ide.ui", ex); //$NON-NLS-1$
                MessageDialog.openWarning(shell, Messages.ResourceSandboxEditorInputSource_COULD_NOT_OPEN_EDITOR_TITLE, 
                    NLS.bind(Messages.ResourceSandboxEditorInputSource_COULD_NOT_OPEN_EDITOR_DIALOG_TEXT, shareable.getFullPath().getName()));
                return null;
            }
        }
        return input;
    }

    /**
     * Returns the editor id for the shareable's local file name. It falls back to the default text
     * editor id when no descriptor is found or the lookup throws, and the exception is only
     * logged, so the result is never null.
     */
    protected static String findEditorId(IShareable shareable) {
        String result = null;
        try {
            IEditorDescriptor desc = IDE.getEditorDescriptor(shareable.getLocalPath().getName());
            if (desc != null) result = desc.getId();
        } catch (PartInitException ex) {
            StatusUtil.log("com.ibm.team.filesystem.ide.ui", ex); //$NON-NLS-1$
        }
        if (result == null) result = "org.eclipse.ui.DefaultTextEditor"; //$NON-NLS-1$
        return result;
    }
    
   /**
     * Opens a standard warning dialog warning the user that they have selected a folder.
     * 
     * @param shell  the shell of the dialog
     */
    private static void promptWithFolderMessage(Shell shell) {
       MessageDialog.openWarning(shell,
          Messages.ResourceSandboxFileFactory_3,
          Messages.ResourceSandboxFileFactory_4);
    }

    /**
     * Opens a standard warning dialog warning the user that the selected file does not exist.
     * 
     * @param shell  the shell of the dialog
     * @param resource of the selected file
     */
    private static void resourceDoesNotExistWarning(Shell shell, IResource resource) {
       MessageDialog.openWarning(shell,
          Messages.ResourceSandboxFileFactory_5,
          NLS.bind(Messages.ResourceSandboxFileFactory_6, resource.getLocation().toOSString()));
    }
}
