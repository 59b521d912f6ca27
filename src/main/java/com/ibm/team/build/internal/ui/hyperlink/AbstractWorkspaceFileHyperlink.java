/*
 * Opens a workspace file at a given line in the editor site the link was created with, or shows a
 * file-not-found error dialog naming the file. Subclasses supply the file, its display name and
 * the line.
 */
package com.ibm.team.build.internal.ui.hyperlink;

import com.ibm.team.build.internal.java.ui.JdtWorkspaceHelper;
import com.ibm.team.build.internal.ui.helper.BuildUIHelper;
import com.ibm.team.build.internal.ui.helper.BuildUIHelperMessages;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IEditorSite;

public abstract class AbstractWorkspaceFileHyperlink implements IHyperlink {

	private final IEditorSite fEditorSite;

	public AbstractWorkspaceFileHyperlink(IEditorSite editorSite) {
        fEditorSite = editorSite;
    }
	
	public void open() {
		IFile file = getWorkspaceFile();
		if (file == null)
		{
			String errorMessage = NLS.bind(
					BuildUIHelperMessages.WorkspaceHelper_FILE_NOT_FOUND_ERROR_MESSAGE,
					getFileName());
			Exception exception = null;
			// The dialog is given a null exception, so only the message describes the missing
			// file.
			BuildUIHelper.showErrorDialog(errorMessage, BuildUIHelperMessages.WorkspaceHelper_FILE_NOT_FOUND_DIALOG_TITLE, exception);
		}
		else
			JdtWorkspaceHelper.openWorkspaceFile(
					file, getLineNumber(), fEditorSite);
	}

	/**
	 * Returning null makes open show the error dialog instead of opening an editor.
	 */
	public abstract IFile getWorkspaceFile();

	/**
	 * Used only to name the file in the not-found message.
	 */
	protected abstract String getFileName();

	public abstract int getLineNumber();

}
