package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.repository.common.IContributor;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.editor.FormEditor;

/**
 * Interface which is used by an editor to provide
 * {@link IEditorPart}s that reference sub data of a contributor
 *
 */
public interface IContributorEditorEditorPageFactory {
    /**
     * Creates an {@link IEditorInput} for the given {@link IContributor}
     * @param contributor
     * @return an instance of {@link IEditorInput} or <code>null</code>
     */
    public IEditorInput createEditorInput(IContributor contributor);

    /**
     * Creates the editor pages for the given form editor.
     * @param editor
     * @return the created editor pages
     */
    public IEditorPart[] createEditors(FormEditor editor);
}
