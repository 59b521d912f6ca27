/*
 * Supplies the lock query editor's details page, a form page registered under PAGE_ID that passes
 * the editor, working copy and operation runner to the shared query details page.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query.locks;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryDetailsPage;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import org.eclipse.ui.forms.editor.FormEditor;

public class LockQueryDetailsPage extends ScmQueryDetailsPage {

    public static final String PAGE_ID = "com.ibm.team.filesystem.ide.ui.LockQueryEditor.DetailsPage"; //$NON-NLS-1$

    public LockQueryDetailsPage(FormEditor editor, LockQueryWorkingCopy workingCopy, IOperationRunner opRunner) {
        super(editor, PAGE_ID, workingCopy, opRunner);

    }

}
