/*
 * Adapts the repotools version lookup to a JTS server, filling each failure text from the Messages
 * bundle with keys prefixed by this class name.
 */
package com.ibm.team.repotools.commands.upgrade.util;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repotools.commands.upgrade.nls.Messages;

import java.io.IOException;

public class JTSVersionChecker extends AbstractVersionChecker {
    private static final String NLS_CANNOT_FIND_JTS_DIR = "JTSVersionChecker.CannotFindJTSDir"; //$NON-NLS-1$
    private static final String NLS_CANNOT_FIND_REPTOOLS_JTS = "JTSVersionChecker.CannotFindRepotoolsJTS"; //$NON-NLS-1$    
    private static final String NLS_UNEXPECTED_RC_GETTING_JTS_VERSION = "JTSVersionChecker.UnexpectedRCGettingJTSVersion"; //$NON-NLS-1$    
    private static final String NLS_MACHINE_TYPE_MISMATCH= "JTSVersionChecker.ErrorMachineTypeMismatch"; //$NON-NLS-1$    
    private static final String NLS_UNSUPPORTED_PLATFORM = "JTSVersionChecker.ErrorCheckingValidJTSVersionUnrecognizedPlatform"; //$NON-NLS-1$
    
    /**
     * Private, so the only instances are the ones getOldJTSVersion creates.
     */
    private JTSVersionChecker() {
        super();
    }
        
    @Override
    protected String getUnsupportedPlatformException() {
        String pattern = Messages.getString(NLS_UNSUPPORTED_PLATFORM);
        // The operating system name is inserted into the unsupported-platform pattern.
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
        // The full expected script path is bound into the message.
        String message = NLS.bind(pattern, repotoolsPath);
        return message;
    }
    
    @Override
    protected String getMachineMismatchMessage() {
        // No argument is bound into this text.
        String message = Messages.getString(NLS_MACHINE_TYPE_MISMATCH);
        return message;
    }
        
    @Override
    protected String getUnexpectedReturnCodeMessage() {
        // The return code is bound later, by getVersionString.
        String message = Messages.getString(NLS_UNEXPECTED_RC_GETTING_JTS_VERSION);
        return message;
    }

    /**
     * The result is the version text, the 3.0.0 fallback, or a localized not-found message; a
     * mismatch, an unexpected return code or a malformed last output line is thrown instead.
     */
    public static String getOldJTSVersion(String oldJTSHome, String oldJTSContextRoot) throws IOException, InterruptedException, UnsupportedOperationException, TeamRepositoryException {
        JTSVersionChecker validator = new JTSVersionChecker();
        String jtsVersionString = validator.getVersionString(oldJTSHome, oldJTSContextRoot);
        return jtsVersionString;
    }
}
