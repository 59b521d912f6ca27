/*
 * Hosts a FileLinkDialogViewer in the shared SCM tree dialog part. createDialogViewer builds the
 * viewer and keeps it, and getResult passes on that viewer's selected link nodes, so
 * createDialogViewer must run first.
 */
package com.ibm.team.filesystem.ui.actions.gcartifacts.dialogs;

import com.ibm.team.filesystem.ide.ui.internal.dialogs.ScmTreeDialogPart;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.ScmTreeDialogViewer;

import org.eclipse.swt.widgets.Composite;

public class FileLinkDialogPart extends ScmTreeDialogPart {

	private FileLinkDialogViewer viewer;

	public FileLinkDialogPart(Composite parent, Object input) {
		super(parent, input);
	}

	protected ScmTreeDialogViewer createDialogViewer(Composite composite, Object input) {
		viewer = new FileLinkDialogViewer(composite, input);
		
		return viewer;
	}

	public Object getResult() {
		return viewer.getResult();
	}

}
