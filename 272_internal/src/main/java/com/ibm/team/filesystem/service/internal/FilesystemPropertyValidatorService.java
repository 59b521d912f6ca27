/*
 * Checks versionables before they are stored: files, folders and symbolic links each run their own
 * validate(), and the first status that is not OK ends the loop with a
 * PropertyConstraintException. The exception message flattens the whole status tree into indented
 * lines. Versionables of any other type pass unchecked, and no merge details are ever produced.
 */
package com.ibm.team.filesystem.service.internal;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.repository.common.validation.PropertyConstraintException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.service.internal.IVersionablePropertyParticipant;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

public class FilesystemPropertyValidatorService extends AbstractService implements IVersionablePropertyParticipant {
	/**
	 * Platform line separator from the running JVM, appended after every status line in the error
	 * message.
	 */
	private static String LINE_SEPARATOR=System.getProperty("line.separator");

	public void validateItems(IVersionable[] versionables) throws PropertyConstraintException {
		// An empty array returns normally; items after the first failing one are never validated.
		for (IVersionable versionable : versionables) {
			if (versionable instanceof IFileItem) {
				IFileItem file = (IFileItem)versionable;
				IStatus status = file.validate();
				if (!status.isOK()) {
					throw new PropertyConstraintException(getErrorMessage("", status));
				}
			} else if (versionable instanceof IFolder) {
				IFolder folder = (IFolder)versionable;
				IStatus status = folder.validate();
				if (!status.isOK()) {
					throw new PropertyConstraintException(getErrorMessage("", status));
				}
			} else if (versionable instanceof ISymbolicLink) {
				ISymbolicLink link = (ISymbolicLink)versionable;
				IStatus status = link.validate();
				if (!status.isOK()) {
					throw new PropertyConstraintException(getErrorMessage("", status));
				}
			}
		}
	}

	/** Just grab the text of all the status exceptions.  Just a summary.*/
	private String getErrorMessage(final String indent, IStatus status) {
		String msg =  indent + status.getMessage() + LINE_SEPARATOR;
		if (status.isMultiStatus()) {
			// Each nesting level adds four spaces, so a multi-status "A" with children "B" and "C"
			// yields "A", "    B" and "    C" as three separated lines.
			final String newIndent = indent + "    ";
			for (IStatus child: status.getChildren()) {
				msg += getErrorMessage(newIndent, child);
			}
		}
		return msg;
	}

	public List<String> produceNewMergeDetails(IWorkspaceHandle workspaceHandle, IItemConflictReport previousState, IItemConflictReport newState) {
		// Always returns an empty list, whatever states are passed.
		return Collections.emptyList();
	}
}
