/*
 * Supplies attachment references by passing the shell to a file-system reference helper and
 * returning its result unchanged.
 */
package com.ibm.team.workitem.rcp.ui.internal.references;

import com.ibm.team.links.common.IReference;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import org.eclipse.swt.widgets.Shell;

class AttachmentReferenceProvider implements IReferenceProvider {

	public IReference createReference(Shell shell) {
		return Utils.getFileSystemReference(shell);
	}

}
