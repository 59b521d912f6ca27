/*
 * Static helpers for workbench editors: open an editor on an input as a text editor, choose an
 * editor id for a file name that names a text editor where one can be confirmed, and find the
 * reference that holds a given open editor.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.ui.UiPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;
import org.eclipse.ui.internal.registry.EditorDescriptor;
import org.eclipse.ui.texteditor.ITextEditor;

public class EditorUtils {
	public static ITextEditor getEditor(IEditorInput input, String editorId) throws PartInitException {
		// The final false passed to openEditor leaves the editor unactivated; the cast throws
		// ClassCastException if the opened editor is not an ITextEditor.
		ITextEditor result = (ITextEditor)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(input, editorId, false);
		return result;
	}
    
    public static String getEditorId(String filename) {
        IEditorRegistry registry = UiPlugin.getDefault().getWorkbench().getEditorRegistry();
        
        IEditorDescriptor descriptor = registry.getDefaultEditor(filename);
        // Fallback id, returned whenever the registry's default editor cannot be confirmed to be
        // an internal text editor.
        String editorId = "org.eclipse.ui.DefaultTextEditor";
        // No default editor, an external editor, or a descriptor of another class all take the
        // fallback.
        if ((descriptor == null) || (descriptor.isInternal() == false) || (descriptor instanceof EditorDescriptor == false)) {
            return editorId;
        }

        try { 
            // Instantiates the editor's class from its extension only to test its type; a
            // CoreException leaves the fallback id in place.
            Object obj = IDEWorkbenchPlugin.createExtension(((EditorDescriptor)descriptor).getConfigurationElement(), "class"); //$NON-NLS-1$
            if (obj instanceof ITextEditor) {
                editorId = descriptor.getId();
            }
        } catch (CoreException ex) {
        }

        return editorId;
    }

    public static IEditorReference getEditorReference (IEditorPart editor, IWorkbenchPage page) {
        IEditorReference[] editorReferences= page.getEditorReferences();
        for (int i= 0; i < editorReferences.length; i++) {
            // getEditor(false) does not restore an editor that has not been created, so such
            // references return null and never match.
            if (editor.equals(editorReferences[i].getEditor(false))) {
                return editorReferences[i];
            }
        }
        // Null means the editor belongs to no reference on this page.
        return null;
    }
}
