package com.ibm.team.enterprise.smpe.ui.utils;

import com.ibm.team.enterprise.common.common.ZPackagingNature;
import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

/**
 * Tests whether the popup menu should be displayed.
 * <p>
 * The test makes sure SMP/E is enabled for one of the jazz repositories in the
 * workspace and that a z/Packaging nature or file is selected in the project
 * explorer. This ui plugin should only display the popup menus when one of
 * these conditions is met.
 * 
 */
public class PackagingProperty extends PropertyTester {

    /*
     * Test identifiers.
     */
    public static final String IsSmpeEnabled = "isSmpeEnabled"; //$NON-NLS-1$
    /**
     * These names must match the properties the menu expressions ask for. Any other name makes
     * test return false.
     */
    public static final String IsZPackagingFile = "isZPackagingFile"; //$NON-NLS-1$
    public static final String IsZPackagingFolder = "isZPackagingFolder"; //$NON-NLS-1$
    public static final String IsZPackagingProject = "isZPackagingProject"; //$NON-NLS-1$
    public static final String IsZPackagingTesting = "isZPackagingTesting"; //$NON-NLS-1$

    /*
     * @see
     * org.eclipse.core.expressions.IPropertyTester#test(java.lang.Object
     * ,java.lang.String, java.lang.Object[], java.lang.Object)
     */
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {

        // Neither args nor expectedValue is consulted. An exception from any check is logged and
        // yields false, which hides the menu instead of failing.
        boolean result = false; // this will match the expected string value
        // of the expression

        try {
            // Determine if SMP/E is enabled for a repository that is
            // logged in.
            if (IsSmpeEnabled.equals(property)) {
                return isSmpeEnabled();
            }

            // Look for a Packaging file.
            else if (IsZPackagingFile.equals(property)) {
                return isZPackagingFile(receiver);
            }

            // Look for a Packaging folder.
            else if (IsZPackagingFolder.equals(property)) {
                return isZPackagingFolder(receiver);
            }

            // Look for a Packaging project.
            else if (IsZPackagingProject.equals(property)) {
                return isZPackagingProject(receiver);
            }

            // Look for a Packaging testing property.
            else if (IsZPackagingTesting.equals(property)) {
                return isZPackagingTesting();
            }

        } catch (Exception e) {
            // Log any exceptions, but do not stop execution of plugin
            SmpeUIPlugin.log(e);
        }
        return result;
    }

    /**
     * Is SMPE enabled.
     * <p>
     * Checks every logged in team repository in the workspace.
     * 
     * @return true if SMPE Enabled
     */
    public static final boolean isSmpeEnabled() {

        // there may be no selected advanced property sheet repository
        ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();

        // One logged-in repository with SMP/E enabled is enough, and repositories not logged in
        // are skipped. A TeamRepositoryException from any repository ends the loop and returns
        // false, even if a later repository would qualify.
        try {
            for (ITeamRepository repository : repositories) {
                if (repository.loggedIn()) {
                    if (ClientFactory.getSystemDefinitionModelClient(repository).isSMPEEnabled(null)) {
                        return true;
                    }
                }
            }
        } catch (TeamRepositoryException e) {
            // Log TeamRepositoryException, but do not stop execution of plugin
            SmpeUIPlugin.log(e);
        }

        return false;
    }

    /**
     * Determine if the selected resource is a Packaging file.
     * 
     * @param receiver
     * @return true if the selected resource is a Packaging file.
     */
    public static final boolean isZPackagingFile(Object receiver) {

        // Only files directly inside a qualifying folder pass. Files at the project root or in
        // nested folders return false.
        if (receiver != null && receiver instanceof IFile) {
            final IFile file = (IFile) receiver;

            // Packaging files must be in a folder in a z/Packaging project
            if (file.getParent() instanceof IFolder && isZPackagingFolder(file.getParent())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determine if the selected resource is a Packaging folder.
     * 
     * @param receiver
     * @return true if the selected resource is a Packaging folder.
     */
    public static final boolean isZPackagingFolder(Object receiver) {

        // Only top-level folders of the project can qualify, because a nested folder's parent is
        // another folder.
        if (receiver != null && receiver instanceof IFolder) {
            final IFolder folder = (IFolder) receiver;

            // Packaging folders must be in a z/Packaging project
            if (folder.getParent() == folder.getProject() && isZPackagingProject(folder.getProject())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determine if the selected resource has a z/Packaging project nature.
     * 
     * @param receiver
     * @return true if the selected resource is a z/Packaging project.
     */
    public static final boolean isZPackagingProject(Object receiver) {

        // Any resource qualifies through its project, so files and folders of a z/Packaging
        // project also return true here. hasNature throws for a closed or missing project; that is
        // logged and gives false.
        if (receiver instanceof IResource) {
            final IResource resource = (IResource) receiver;
            try {
                // Determine if the z/Packaging nature is present for the
                // project of this resource. If the workspace has other
                // z projects, then we do not want them matching here. 
                if (!resource.getProject().hasNature(ZPackagingNature.ID)){
                    return false;
                }
                return true;
            } catch (Exception e) {
                // Log any exceptions (including CoreExceptions), but
                // do not stop execution of plugin.
                SmpeUIPlugin.log(e);
            }
        }
        return false;
    }

    /**
     * Determine if the SMPE Packaging testing system property is turned on.
     * This feature is only required for test plugins.
     * 
     * @return true if running test scripts for testing.
     */
    public static final boolean isZPackagingTesting() {
        // True only when the system property is set to "true", ignoring case. An unset property
        // gives false.
        return Boolean.getBoolean("com.ibm.team.enterprise.smpe.ui.system.zPackagingTesting");
    }

}
