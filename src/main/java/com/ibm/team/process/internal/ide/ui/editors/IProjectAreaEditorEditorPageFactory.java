package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IProjectArea;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.editor.FormEditor;

/**
 * Interface which is used by a project area editor to provide
 * editor pages contained by the editor
 */
public interface IProjectAreaEditorEditorPageFactory {
    /**
     * Creates an {@link IEditorInput} for the given {@link IProjectArea}
     * @param processArea
     * @return an instance of {@link IEditorInput} or <code>null</code>
     */
    public IEditorInput createEditorInput(IProjectArea processArea);

    /**
     * Creates an editor page for the given form editor.
     * @param editor
     * @return the created editor page
     */
    public IEditorPart createEditor(FormEditor editor);
}
