/*
 * Reads a JTS version through the shared repotools lookup and passes it to JtsVersionCheck for
 * validation, with failure texts taken from the Messages bundle under this class's keys.
 */
package com.ibm.team.repotools.commands.upgrade.util;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.compatibility.util.JtsVersionCheck;
import com.ibm.team.repotools.commands.upgrade.nls.Messages;

import java.io.IOException;

public class JTSVersionValidator extends AbstractVersionChecker {
    private static final String NLS_CANNOT_FIND_JTS_DIR = "JTSVersionValidator.CannotFindJTSDir"; //$NON-NLS-1$
    private static final String NLS_CANNOT_FIND_REPTOOLS_JTS = "JTSVersionValidator.CannotFindRepotoolsJTS"; //$NON-NLS-1$    
    private static final String NLS_UNEXPECTED_RC_GETTING_JTS_VERSION = "JTSVersionValidator.UnexpectedRCGettingJTSVersion"; //$NON-NLS-1$    
    private static final String NLS_MACHINE_TYPE_MISMATCH= "JTSVersionValidator.ErrorMachineTypeMismatch"; //$NON-NLS-1$    
    private static final String NLS_UNSUPPORTED_PLATFORM = "JTSVersionValidator.ErrorCheckingValidJTSVersionUnrecognizedPlatform"; //$NON-NLS-1$
    
    /**
     * Private, so instances exist only within isValidJTSVersion.
     */
    private JTSVersionValidator() {
        super();
    }
        
    @Override
    protected String getUnsupportedPlatformException() {
        String pattern = Messages.getString(NLS_UNSUPPORTED_PLATFORM);
        // The pattern is completed with the operating system name.
        String message  = NLS.bind(pattern, PlatformUtility.getOsName());
        return message;
    }
    
    @Override
    protected String getCannotFindDirectoryMessage(String serverRootDir) {
        String pattern = Messages.getString(NLS_CANNOT_FIND_JTS_DIR);
        String message = NLS.bind(pattern, serverRootDir);
        return message;
    }
    
    @Override
    protected String getCannotFindRepotoolsMessage(String repotoolsPath) {
        String pattern = Messages.getString(NLS_CANNOT_FIND_REPTOOLS_JTS);
        String message = NLS.bind(pattern, repotoolsPath);
        return message;
    }
    
    @Override
    protected String getMachineMismatchMessage() {
        // The mismatch text is used with no value bound.
        String message = Messages.getString(NLS_MACHINE_TYPE_MISMATCH);
        return message;
    }
        
    @Override
    protected String getUnexpectedReturnCodeMessage() {
        // getVersionString binds the return code into this pattern.
        String message = Messages.getString(NLS_UNEXPECTED_RC_GETTING_JTS_VERSION);
        return message;
    }

    /**
     * Whatever string getVersionString returns goes to checkValidJtsVersion, including a not-found
     * message; if that check throws IllegalStateException it is run again with 3.0.0. An
     * IllegalStateException from parsing the script output is raised before the try and is not
     * caught here.
     */
    public static String isValidJTSVersion(String newJTSHome, String newJTSContextRoot) throws IOException, InterruptedException, UnsupportedOperationException, TeamRepositoryException {
        JTSVersionValidator validator = new JTSVersionValidator();
        String jtsVersionString = validator.getVersionString(newJTSHome, newJTSContextRoot);
        String result;
        try {
            result = JtsVersionCheck.checkValidJtsVersion(jtsVersionString);
        }catch(IllegalStateException e) {
            result = JtsVersionCheck.checkValidJtsVersion("3.0.0"); //$NON-NLS-1$
        }
        return result;
    }
}
