/*
 * Adapts the repotools version lookup to an application server by supplying, for each failure the
 * base class reports, a localized text from the Messages bundle under this class's own keys.
 */
package com.ibm.team.repotools.commands.upgrade.util;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repotools.commands.upgrade.nls.Messages;

import java.io.IOException;

public class ApplicationVersionChecker extends AbstractVersionChecker {
    private static final String NLS_CANNOT_FIND_APPLICATION_DIR = "ApplicationVersionChecker.CannotFindApplicationDir"; //$NON-NLS-1$
    private static final String NLS_CANNOT_FIND_REPTOOLS_APPLICATION = "ApplicationVersionChecker.CannotFindRepotoolsApplcation"; //$NON-NLS-1$    
    private static final String NLS_UNEXPECTED_RC_GETTING_APPLICATION_VERSION = "ApplicationVersionChecker.UnexpectedRCGettingApplicationVersion"; //$NON-NLS-1$    
    private static final String NLS_MACHINE_TYPE_MISMATCH= "ApplicationVersionChecker.ErrorMachineTypeMismatch"; //$NON-NLS-1$    
    private static final String NLS_UNSUPPORTED_PLATFORM = "ApplicationVersionChecker.ErrorCheckingValidApplicationVersionUnrecognizedPlatform"; //$NON-NLS-1$
    
    /**
     * Private, so instances are created only inside getOldApplicationVersion.
     */
    private ApplicationVersionChecker() {
        super();
    }
        
    @Override
    protected String getUnsupportedPlatformException() {
        // The operating system name from PlatformUtility is bound into the pattern.
        String pattern = Messages.getString(NLS_UNSUPPORTED_PLATFORM);
        String message  = NLS.bind(pattern, PlatformUtility.getOsName());
        return message;
    }
    
    @Override
    protected String getCannotFindDirectoryMessage(String serverRootDir) {
        String pattern = Messages.getString(NLS_CANNOT_FIND_APPLICATION_DIR);
        // The server root that was looked for is inserted so the user sees which directory is
        // missing.
        String message = NLS.bind(pattern, serverRootDir);
        return message;
    }
    
    @Override
    protected String getCannotFindRepotoolsMessage(String repotoolsPath) {
        String pattern = Messages.getString(NLS_CANNOT_FIND_REPTOOLS_APPLICATION);
        String message = NLS.bind(pattern, repotoolsPath);
        return message;
    }
    
    @Override
    protected String getMachineMismatchMessage() {
        // Returned as is, with no value bound.
        String message = Messages.getString(NLS_MACHINE_TYPE_MISMATCH);
        return message;
    }
        
    @Override
    protected String getUnexpectedReturnCodeMessage() {
        // Returned unbound; getVersionString binds the return code into it.
        String message = Messages.getString(NLS_UNEXPECTED_RC_GETTING_APPLICATION_VERSION);
        return message;
    }

    /**
     * Returns the version printed by the script, 3.0.0 when -version is not recognized, or the
     * localized not-found text when the server root or script is missing; the other failures
     * arrive as exceptions.
     */
    public static String getOldApplicationVersion(String oldApplicationHome, String oldApplicationContextRoot) throws IOException, InterruptedException, UnsupportedOperationException, TeamRepositoryException {
        ApplicationVersionChecker validator = new ApplicationVersionChecker();
        String jtsVersionString = validator.getVersionString(oldApplicationHome, oldApplicationContextRoot);
        return jtsVersionString;
    }
}
