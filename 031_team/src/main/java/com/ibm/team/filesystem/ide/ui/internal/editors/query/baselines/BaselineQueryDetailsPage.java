/*
 * Supplies the second form page of the baseline query editor, passing a fixed page id, the shared
 * working copy and the operation runner to the generic query details page and adding no behaviour
 * of its own.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query.baselines;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryDetailsPage;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import org.eclipse.ui.forms.editor.FormEditor;

public class BaselineQueryDetailsPage extends ScmQueryDetailsPage {

    public static final String PAGE_ID = "com.ibm.team.filesystem.ide.ui.BaselineQueryEditor.DetailsPage"; //$NON-NLS-1$

    public BaselineQueryDetailsPage(final FormEditor formEditor, BaselineQueryWorkingCopy workingCopy, IOperationRunner runner) {
        super(formEditor, PAGE_ID, workingCopy, runner);
    }
}
