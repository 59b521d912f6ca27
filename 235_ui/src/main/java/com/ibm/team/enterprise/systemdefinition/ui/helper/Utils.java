package com.ibm.team.enterprise.systemdefinition.ui.helper;

import com.ibm.team.enterprise.common.common.ZComponentNature;
import com.ibm.team.internal.filesystem.ui.adapters.AbstractAdaptableRemoteResource;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;

/**
 * Helper class that contains common utilities for the UI plugin
 */
public class Utils {

    /**
     * Property line/attribute that defines the remote type
     */
    private static final String REMOTE_TYPE_AF = "remoteType"; //$NON-NLS-1$
    /**
     * Value of the remote type that signals a z/OS file
     */
    private static final String REMOTE_TYPE_AF_ZOS = "zos"; //$NON-NLS-1$

    /**
     * Determines if the element is a resource in a z component project
     */
    public static boolean isInZComponentProject(Object element) {
        // hasNature throws for a closed or missing project, and that is reported as false.
        try {
            if (element != null && element instanceof IResource
                    && ((IResource) element).getProject().hasNature(ZComponentNature.ID)) {
                return true;
            } else {
                return false;
            }
        } catch (CoreException e) {
            return false;
        }
    }

    /**
     * True only for the project itself, not for resources inside it.
     */
    public static boolean isZComponentProject(Object element) {
        try {
            if (element != null && element instanceof IProject && ((IProject) element).hasNature(ZComponentNature.ID)) {
                return true;
            } else {
                return false;
            }
        } catch (CoreException e) {
            return false;
        }
    }

    /**
     * Determines if a project resource is a z/OS file or not
     * 
     * @param element
     * @return
     * @throws CoreException 
     */
    public static boolean isZFile(Object element) throws CoreException {
        if (element != null) {
            // A z/OS file sits in a folder directly under the root "zOSsrc" folder.
            // "P/zOSsrc/COBOL/a.cbl" counts, but "P/zOSsrc/a.cbl" does not.
            if (element instanceof IFile && isZFolder(((IFile) element).getParent())) {
                return true;
            } else if (element instanceof IAdaptable) {
                AbstractAdaptableRemoteResource aarr = 
                    (AbstractAdaptableRemoteResource) ((IAdaptable) element)
                        .getAdapter(AbstractAdaptableRemoteResource.class);
                if (aarr != null) {
                    return aarr.testAttribute(aarr, REMOTE_TYPE_AF, REMOTE_TYPE_AF_ZOS);
                }
            }
        }
        return false;
    }

    /**
     * Determines if the element is a folder directly inside a z/OS source folder
     */
    public static boolean isZFolder(Object element) throws CoreException {
        // Only folders one level under the source folder count. Deeper folders give false.
        if (element != null && element instanceof IFolder && isZSourceFolder(((IFolder)element).getParent())) {
            return true;
        }
        return false;
    }

    /**
     * Determine if this source folder represents for z/OS source components
     * 
     * @param element a potential source folder
     * @return true if this folder is the source for z/OS components, false otherwise
     * @throws CoreException
     */
    public static boolean isZSourceFolder(Object element) throws CoreException {
        boolean flag = false;
        if(element != null && element instanceof IFolder) {
            IFolder folder = (IFolder)element;
            // The folder must be a direct child of the project, named exactly "zOSsrc", in a z
            // component project.
            if(folder.getParent() == folder.getProject() 
                    && isZComponentProject(folder.getProject())
                    && folder.getName().equals("zOSsrc")) { //$NON-NLS-1$
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Determines if the element is a z component project or a resource in one
     */
    public static boolean isZProjectResource(Object element) throws CoreException {
        if (element instanceof IProject) {
            return isZComponentProject(element);
        } else if (element instanceof IResource) {
            return isZComponentProject(((IResource)element).getProject());
        }
        return false;
    }

    /**
     * Determines if a project resource is a z/OS file or a z/OS file containing
     * folder or not
     * 
     * @param element
     * @return
     * @throws CoreException 
     */
    public static boolean isZFileOrZFileContainer(Object element) throws CoreException {
        // Covers the project, its zOSsrc folder, the folders directly inside zOSsrc and their
        // files. Deeper folders are not included.
        return (isZFile(element) || isZFolder(element) || isZComponentProject(element) || isZSourceFolder(element));
    }

}
