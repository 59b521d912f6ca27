package com.ibm.team.build.internal.ui.helper;

import com.ibm.team.build.internal.ui.BuildUIPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Base of the helpers that open workspace files in an editor: moves an opened text editor to a
 * location in its document. Subclasses (such as the JDT helper) say how a location is found.
 */
public abstract class WorkspaceHelper {

    /**
     * Moves the editor to the given location: an {@link Integer} is a 1-based line number, a
     * {@link String} the name of a JUnit test method. Nothing happens when the editor is not a text
     * editor or there is no location.
     * 
     * @param editorPart The editor that shows the file.
     * @param location The line number or test method name, or <code>null</code>.
     * @param fileName The name of the file, for the warnings shown when the location is not there.
     */
    protected void positionToLocationInEditor(IEditorPart editorPart, Object location, String fileName)
    {
        if (location == null || !(editorPart instanceof ITextEditor))
        {
            return;
        }
        ITextEditor textEditor = (ITextEditor) editorPart;
        IDocumentProvider provider = textEditor.getDocumentProvider();
        IEditorInput editorInput = textEditor.getEditorInput();
        if (provider == null || editorInput == null)
        {
            return;
        }
        try
        {
            connectProvider(provider, editorInput);
        }
        catch (CoreException coreException)
        {
            BuildUIPlugin.log(coreException.getStatus());
            return;
        }
        // The provider is connected for the look-up only; the editor keeps its own connection.
        try
        {
            IDocument document = provider.getDocument(editorInput);
            if (document == null)
            {
                return;
            }
            if (location instanceof Integer)
            {
                navigateToLineNumber(textEditor, document, ((Integer) location).intValue(), fileName);
            }
            else if (location instanceof String)
            {
                navigateToTestMethod(textEditor, document, (String) location, fileName);
            }
        }
        finally
        {
            provider.disconnect(editorInput);
        }
    }

    /**
     * Connects the document provider to the editor input.
     */
    protected abstract void connectProvider(IDocumentProvider provider, IEditorInput editorInput) throws CoreException;

    /**
     * Selects the given 1-based line of the document in the editor.
     */
    protected abstract void navigateToLineNumber(ITextEditor textEditor, IDocument document, int lineNumber, String fileName);

    /**
     * Selects the declaration of the given test method in the editor.
     */
    protected abstract void navigateToTestMethod(ITextEditor textEditor, IDocument document, String testCaseName, String fileName);
}
