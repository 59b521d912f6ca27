/*
 * Static checks that a resource belongs to a project carrying the nature tested in isIBMiProject:
 * directly for projects, and through the parent's project for files.
 */
package com.ibm.teami.build.ui.property.pages;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class Utils {

	public static boolean isMember(Object element) throws CoreException {
		// instanceof already rejects null; folders and projects are never members.
		if (element != null && element instanceof IFile) {
			if (isIBMiProject(((IFile)element).getParent().getProject())) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isIBMiProject(Object element) throws CoreException {
		if (element != null && element instanceof IProject) {
			// hasNature throws CoreException for a project that is missing or closed, which
			// callers must handle.
			if (((IProject)element).hasNature("com.ibm.etools.iseries.perspective.nature")) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}

}
