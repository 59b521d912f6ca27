/*
 * Supplies Ant tasks with a logged-in team repository connection and the current build's engine
 * and result items. All connection details come from "env." project properties: the repository
 * address, user, password file path, engine UUID and build result UUID. getTeamRepository logs in
 * on its first call and caches the connection, and the item lookups go through that connection.
 * The build result is fetched once and cached, while the engine is fetched again on every call.
 * Two helpers format millisecond timestamps and canonicalise a build root directory.
 */
package com.ibm.team.enterprise.automation.taskdefs;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.automation.internal.AutomationPasswordHelper;
import com.ibm.team.enterprise.build.ant.internal.utils.AuthenticationUtilities;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public abstract class AbstractAutomationPublisherTask extends Task {

    /**
     * Null until the first getTeamRepository call, then reused by every later lookup on this task
     * instance.
     */
    private ITeamRepository fTeamRepository = null;
    /**
     * Filled by the first successful getBuildResult; later calls return this object without asking
     * the server again.
     */
    private IBuildResult fBuildResult = null;

    protected IBuildEngineHandle getBuildEngineHangle() {
        // Only creates a handle from the "env.engineUUID" property with no item state, so no
        // server call happens here; getBuildEngine must fetch it to get content.
        IBuildEngineHandle buildEngine = (IBuildEngineHandle) IBuildEngine.ITEM_TYPE.createItemHandle(UUID.valueOf(getProject().getProperty("env.engineUUID")), null); //$NON-NLS-1$
        return buildEngine;
    }

    protected IBuildEngine getBuildEngine() throws FileNotFoundException, TeamRepositoryException, IOException {
        IBuildEngineHandle buildEngineHandle = getBuildEngineHangle();
        // Unlike the build result, the engine is not cached, so each call makes a fresh server
        // fetch.
        IBuildEngine engine = (IBuildEngine) getTeamRepository().itemManager().fetchCompleteItem(buildEngineHandle, 1, getProgressMonitor());
        return engine;
    }

    protected IBuildResult getBuildResult() throws BuildException {
        try {
            // The fetch happens once per task instance, so changes made on the server after that
            // are not seen.
            if (fBuildResult == null) {
                IBuildResultHandle resultHandle = getBuildResultHandle();
                fBuildResult = (IBuildResult)
                this.getTeamRepository().itemManager().fetchCompleteItem(resultHandle, 1, getProgressMonitor());
            }
        } catch (ItemNotFoundException e) {
            // Each checked failure is rethrown as a BuildException, so Ant reports it as a task
            // failure and callers need not declare repository or I/O exceptions.
            throw new BuildException(e);
        } catch (TeamRepositoryException e) {
            throw new BuildException(e);
        } catch (FileNotFoundException e) {
            throw new BuildException(e);
        } catch (IOException e) {
            throw new BuildException(e);
        }
        return fBuildResult;
    }

    protected IBuildResultHandle getBuildResultHandle() throws TeamRepositoryException {
        // The UUID comes from getBuildResultUUID, so a subclass that overrides that method changes
        // which result is fetched.
        return (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(getBuildResultUUID()), null);
    }

    protected String getBuildResultUUID() {
        return getProject().getProperty("env.buildResultUUID"); //$NON-NLS-1$
    }

    protected ITeamRepository getTeamRepository() throws TeamRepositoryException, FileNotFoundException, IOException {
        if (fTeamRepository == null) {
            // Login uses the address, user and password-file path properties; if the password-file
            // property is unset, new File throws NullPointerException before any login is tried.
            fTeamRepository = AuthenticationUtilities.getLoggedInTeamRepository(getProject(), getRepositoryAddress(), getUserId(), new File(
                    getPasswordFile()));
        }
        return fTeamRepository;
    }

    protected IProgressMonitor getProgressMonitor() {
        // A new no-op monitor on every call, so nothing reports progress or cancels the repository
        // calls.
        return new NullProgressMonitor();
    }

    public String getUserId() throws FileNotFoundException, IOException {
        return getProject().getProperty("env.JAZZ_USER"); //$NON-NLS-1$
    }

    protected String getProvidedPassword() throws TeamRepositoryException, FileNotFoundException, IOException {
        // Reads the file named by the same property used for login; any failure while decrypting
        // is wrapped as a TeamRepositoryException.
        File passwordFile = new File(getPasswordFile());
        try {
            return decryptPassword(passwordFile);
        } catch (Exception exception) {
            throw new TeamRepositoryException(exception);
        }
    }

    /**
     * Kept separate so a subclass can replace how the password file is read.
     */
    protected String decryptPassword(File passwordFile) throws Exception {
        return AutomationPasswordHelper.getPassword(passwordFile);
    }

    public String getPasswordFile() throws FileNotFoundException, IOException {
        return getProject().getProperty("env.JAZZ_PASSWORD_FILE"); //$NON-NLS-1$
    }

    public String getRepositoryAddress() throws FileNotFoundException, IOException {
        return getProject().getProperty("env.repositoryAddress"); //$NON-NLS-1$
    }

    /**
     * return the millisecond time stamp in locale date format,
     * or the given value unchanged if it is not a number
     */
    public String getStringTimeStamp(String stamp) {
        // The default is the input itself, so text that is not a number (including null, which
        // parseLong rejects) comes back unchanged.
        String timestamp = stamp;
        try {
            // The value is read as milliseconds since the epoch; Date.toString renders it in the
            // JVM's default time zone.
            Date resourceTimeStamp = new Date(Long.parseLong(stamp));
            if (resourceTimeStamp != null) {
                timestamp = resourceTimeStamp.toString();
            }
        } catch (NumberFormatException e) {
        }
        return timestamp;
    }

    public String getBuildRoot(String buildRootDir) throws IOException {
        // A missing directory yields an empty string instead of an exception.
        if (buildRootDir == null) {
            return ""; //$NON-NLS-1$
        }
        File buildRootFile = new File(buildRootDir);
        // Resolves "." and ".." segments against the working directory, so "build/../out" becomes
        // the absolute path of "out"; this can throw IOException.
        return buildRootFile.getCanonicalPath();
    }
}
