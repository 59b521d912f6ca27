/*
 * Supplies the details page of the snapshot query editor; it only passes its fixed page id, the
 * snapshot working copy and the operation runner on to the shared query details page.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query.snapshots;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryDetailsPage;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import org.eclipse.ui.forms.editor.FormEditor;

public class SnapshotQueryDetailsPage extends ScmQueryDetailsPage {

	public static final String PAGE_ID = "com.ibm.team.filesystem.ide.ui.SnapshotQueryEditor.DetailsPage"; //$NON-NLS-1$

	public SnapshotQueryDetailsPage(FormEditor editor, SnapshotQueryWorkingCopy workingCopy, IOperationRunner runner) {
		super(editor, PAGE_ID, workingCopy, runner);
	}

}
