package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.utils;

import com.ibm.team.enterprise.common.common.ZComponentNature;
import com.ibm.team.enterprise.common.common.ZHfsComponentNature;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.common.model.IConcatenation;
import com.ibm.team.enterprise.systemdefinition.common.model.IDDAllocation;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class Utils {

    static {
        new Utils();
    }

    // Prevent instantiation.
    private Utils() {
    }

    /**
     * Job that asks the repository whether SMP/E is enabled. A repository error is reported as not
     * enabled instead of failing the job.
     */
    private static class ComputeSmpeEnabled extends UIUpdaterJob {

        private boolean isEnabled;
        private final ITeamRepository teamRepository;

        public ComputeSmpeEnabled(ITeamRepository teamRepository) {
            super("");//$NON-NLS-1$
            this.teamRepository = teamRepository;
        }

        @Override
        public IStatus runInBackground(IProgressMonitor monitor) {
            try {
                isEnabled = ClientFactory.getSystemDefinitionModelClient(teamRepository).isSMPEEnabled(null);
            } catch (TeamRepositoryException e) {
                isEnabled = false;
            }

            // Always OK, so the answer is read only through getIsSmpeEnabled.
            return Status.OK_STATUS;
        }

        public boolean getIsSmpeEnabled() {
            return isEnabled;
        }
    }

    /**
     * Blocks the calling thread until the background job finishes. An interrupt while waiting
     * returns false, the same answer as a repository error.
     */
    public static boolean isSmpeEnabled(ITeamRepository teamRepository) {

        ComputeSmpeEnabled job = new ComputeSmpeEnabled(teamRepository);
        job.schedule();

        try {
            // The join must finish before the flag is read, or the field still holds its default
            // of false.
            job.join();
            return job.getIsSmpeEnabled();
        } catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * Check if the selection is a Z component project.
     *
     * @param selection
     *            selection to be checked
     * @return true if the selection is a z/OS component project or false otherwise
     * @throws CoreException
     *             error fetching project nature
     */
    public static boolean isZComponentProject(Object selection) throws CoreException {

        if (selection != null && selection instanceof IProject && ((IProject) selection).hasNature(ZComponentNature.ID)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check if the selection is a z/OS HFS component project.
     *
     * @param selection
     *            selection to be checked
     * @return true if the selection is a z/OS ZHfsComponent project or false otherwise
     * @throws CoreException
     *             error fetching project nature
     */
    public static boolean isZHfsComponentProject(Object selection) throws CoreException {

        if (selection != null && selection instanceof IProject && ((IProject) selection).hasNature(ZHfsComponentNature.ID)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check if the selection is a z/OS file under a z/OS source folder.
     *
     * @param selection
     *            selection to be checked
     * @return true if the selection is a z/OS file
     * @throws CoreException
     *             error fetching project nature
     */
    public static boolean isZFile(Object selection) throws CoreException {

        // Matches only the layout project/zOSsrc/folder/file: the file's parent must be a folder
        // directly under the zOSsrc folder.
        return (selection != null && selection instanceof IFile && isZFolder(((IFile) selection).getParent()));
    }

    /**
     * Check if the selection is a z/OS folder.
     *
     * @param selection
     *            selection to be checked
     * @return true if the selection is a folder directly under a zOSsrc folder
     * @throws CoreException
     *             error fetching project nature
     */
    public static boolean isZFolder(Object selection) throws CoreException {

        // Deeper nesting fails. In zOSsrc/a/b, the folder b does not match because its parent is
        // a, not zOSsrc.
        return (selection != null && selection instanceof IFolder && isZSourceFolder(((IFolder) selection).getParent()));
    }

    /**
     * Check if the selection is a zOSSrc folder.
     *
     * @param selection
     *            selection to be checked
     * @return true if the selection is the zOSsrc folder of a z/OS component project
     * @throws CoreException
     *             error fetching project nature
     */
    public static boolean isZSourceFolder(Object selection) throws CoreException {

        boolean isZSourceFolder = false;

        if (selection != null && selection instanceof IFolder) {

            IFolder folder = (IFolder) selection;

            // zOSsrc must sit directly under the project root of a z/OS component project. The
            // name check is case-sensitive.
            if (folder.getParent() == folder.getProject() && isZComponentProject(folder.getProject())
                    && folder.getName().equals("zOSsrc")) {
                isZSourceFolder = true;
            }
        }

        return isZSourceFolder;
    }

    /**
     * Check if the selection resource is a z/OS component resource, either the project or a resource under it.
     *
     * @param selection
     *            selection to be checked
     * @return true if the selection belongs to a z/OS component project
     * @throws CoreException
     *             error fetching project nature
     */
    public static boolean isZProjectResource(Object selection) throws CoreException {

        // Unlike isZFile, any depth counts here, including the project and zOSsrc itself. Objects
        // that are not resources give false.
        if (selection instanceof IProject) {
            return isZComponentProject(selection);
        } else if (selection instanceof IResource) {
            return isZComponentProject(((IResource) selection).getProject());
        } else {
            return false;
        }
    }

    /**
     * Check if the selection is a z/OS file, z/OS folder, z/OS component project or z/OS source folder (zOSsrc)
     *
     * @param selection
     *            selection to be checked
     * @return true if the selection is one of the above
     * @throws CoreException
     *             error fetching project nature
     */
    public static boolean isZFileOrZFileContainer(Object selection) throws CoreException {

        // HFS component projects are not accepted by this check.
        if (isZFile(selection) || isZFolder(selection) || isZComponentProject(selection) || isZSourceFolder(selection)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check to see that the Concatenations do not contain combinations where the concats could have allocated multiple
     * /CONCAT names. In order for this combination to be prevented, the dds must have conditions assigned to them.
     *
     * @param dds
     *            concatenations to be checked
     * @return the validation result with the first conflicting name, if any
     */
    public static DDConflict validateConcats(List<IConcatenation> dds) {
        if (dds != null && !dds.isEmpty()) {
            // Keyed by element, so the same instance listed twice collapses into one entry and is
            // not reported as a duplicate.
            Map<IConcatenation, String> ddMap = new HashMap<IConcatenation, String>(dds.size());
            for (IConcatenation dd : dds) {
                ddMap.put(dd, dd.getName());
            }
            // Map iteration order is not list order. The reported name is one conflicting name,
            // not necessarily the earliest in the list.
            for (IConcatenation dd : ddMap.keySet()) {
                Map<IConcatenation, String> copyMap = new HashMap<IConcatenation, String>(ddMap);
                copyMap.remove(dd);
                if (copyMap.containsValue(dd.getName())) {
                    // The else below belongs to this if: a duplicate without a condition is a
                    // conflict at once.
                    if (dd.getCondition() != null && !dd.getCondition().isEmpty())
                        for (IConcatenation copyDd : copyMap.keySet()) {
                            if (dd.getName().equals(copyDd.getName())
                                    && (copyDd.getCondition() == null || copyDd.getCondition().isEmpty())) {
                                return new DDConflict(false, dd.getName());
                            }
                        }
                    else
                        return new DDConflict(false, dd.getName());
                }
            }
            return new DDConflict();
        } else
            return new DDConflict();
    }

    /**
     * Check to see that the dds do not contain combinations where the same DD name could be allocated multiple times
     * together. In order for this combination to be prevented, the dds must have conditions assigned to them.
     *
     * @param dds
     *            DD allocations to be checked
     * @return the validation result with the first conflicting name, if any
     */
    public static DDConflict validateDDNames(List<IDDAllocation> dds) {
        if (dds != null && !dds.isEmpty()) {
            Map<IDDAllocation, String> ddMap = new HashMap<IDDAllocation, String>(dds.size());
            for (IDDAllocation dd : dds) {
                ddMap.put(dd, dd.getName());
            }
            for (IDDAllocation dd : ddMap.keySet()) {
                Map<IDDAllocation, String> copyMap = new HashMap<IDDAllocation, String>(ddMap);
                copyMap.remove(dd);
                if (copyMap.containsValue(dd.getName())) {
                    if (dd.getCondition() != null && !dd.getCondition().isEmpty())
                        for (IDDAllocation copyDd : copyMap.keySet()) {
                            if (dd.getName().equals(copyDd.getName())
                                    && (copyDd.getCondition() == null || copyDd.getCondition().isEmpty())) {
                                return new DDConflict(false, dd.getName());
                            }
                        }
                    else
                        return new DDConflict(false, dd.getName());
                }
            }
            return new DDConflict();
        } else
            return new DDConflict();
    }
}
