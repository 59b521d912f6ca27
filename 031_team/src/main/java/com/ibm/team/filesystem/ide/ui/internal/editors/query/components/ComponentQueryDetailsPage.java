/*
 * Supplies the component query editor's details page. It passes the working copy and runner to the
 * shared query details page under its own page id.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query.components;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryDetailsPage;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import org.eclipse.ui.forms.editor.FormEditor;

public class ComponentQueryDetailsPage extends ScmQueryDetailsPage {
    /**
     * Built from the editor id plus a suffix, so the page id stays tied to that editor.
     */
    public final static String PAGE_ID = ComponentQueryEditor.ID + ".DetailsPage"; //$NON-NLS-1$


    public ComponentQueryDetailsPage(FormEditor editor,
            ComponentQueryWorkingCopy workingCopy, IOperationRunner runner) {
        super(editor, PAGE_ID, workingCopy, runner);
    }
}
