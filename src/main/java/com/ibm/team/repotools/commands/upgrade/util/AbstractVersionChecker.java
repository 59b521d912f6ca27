/*
 * Finds the version of an installed server application by running its context-specific repotools
 * script with -version and reading what it prints. getVersionString drives every step: it checks
 * the platform, derives the server root from the home directory, confirms that the root and the
 * script exist, then runs the script and turns its return code into a version, a thrown error or
 * the 3.0.0 fallback. Subclasses supply only the localized texts through the five abstract message
 * methods. A missing directory or script comes back as that message text rather than as an
 * exception, so callers get either a version or a message.
 */
package com.ibm.team.repotools.commands.upgrade.util;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractVersionChecker {    
    private static final String     REPOTOOLS_SCRIPT            = "repotools-";                  //$NON-NLS-1$
    private static final String     VERSION_CMD                 = "-version";                    //$NON-NLS-1$
    private static final String     PROVISION_PROFILE_ENV       = "com.ibm.team.repository.provision.profile=";        
    private static final String     PROVISION_PROFILE_DIR       = "provision_profiles";    
    private static final char       SLASH                       = '/';    
    
    /**
     * Return code when the -version option is not recognized, and the
     * Windows return code for ERROR_EXE_MACHINE_TYPE_MISMATCH.
     */
    protected static final int      RC_UNRECOGNIZED_ERROR       = 1;    
    protected static final int      RC_WIN_MACHINE_TYPE_MISMATCH= 216;

    /**
     * Accepts one to four dot-separated parts, the last of which may be any non-whitespace; for
     * example 6, 6.0, 6.0.2 and 6.0.2.RC1 all match, while v6.0 does not.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("\\d+(\\.\\d+(\\.\\d+(\\.\\S+)?)?)?"); //$NON-NLS-1$
    
    public AbstractVersionChecker() {
        super();
    }

    protected abstract String getUnsupportedPlatformException();
    protected abstract String getCannotFindDirectoryMessage(String serverRootDir);    
    protected abstract String getCannotFindRepotoolsMessage(String repotoolsPath);    
    protected abstract String getMachineMismatchMessage();    
    protected abstract String getUnexpectedReturnCodeMessage();
    
    public String getVersionString(String targetServerHome, String targetContextRoot) throws IOException,
            InterruptedException, UnsupportedOperationException, TeamRepositoryException {
        String versionString = null;
        if(PlatformUtility.isSupportedOS() == false) {
            String message = getUnsupportedPlatformException();            
            throw new UnsupportedOperationException(message); 
        }
        
        // With targetServerHome /opt/srv/conf the root is /opt/srv; the script is looked for there
        // and the process is started there.
        String serverRootDir = getServerRootFromJazzHomeDir(targetServerHome);
        File targetRootDir = new File(serverRootDir);
        if(targetRootDir.exists() == false) {        
            String message = getCannotFindDirectoryMessage(serverRootDir);
            return message;
        }
        
        //
        //  Runs:    repotools-context.{ext} -version
        //
        String repotoolsScript = getRepotoolScript(targetContextRoot);        
        // For context root jts this gives /opt/srv/repotools-jts.<extension>, with the extension
        // taken from PlatformUtility.
        String repotoolsPath = getRepotoolsPath( getServerRootFromJazzHomeDir(targetServerHome), repotoolsScript);
        File targetRepotools = new File(repotoolsPath);
        if(targetRepotools.exists() == false) {
            String message = getCannotFindRepotoolsMessage(repotoolsPath);            
            return message;
        }
        
        List<String> stdOutStrings = new ArrayList<String>();
        List<String> stdErrStrings = new ArrayList<String>();

        int rc = runRepotoolsVersionCommand(targetRootDir, repotoolsScript, targetServerHome, targetContextRoot, stdOutStrings, stdErrStrings);
        if(rc == RC_UNRECOGNIZED_ERROR) {
            //
            //  The -version option was not recognized: treat it as a 3.0.x version.
            //
            versionString = "3.0.0"; //$NON-NLS-1$
        } else {
            // Code 216 counts as a machine mismatch only on Windows; on other systems it falls
            // through to the unexpected-code error below.
            if(PlatformUtility.isWindows() && rc == RC_WIN_MACHINE_TYPE_MISMATCH) {
                String message = getMachineMismatchMessage();                
                throw new IOException(message);
            }
            
            if(rc != 0) {
                String message = getUnexpectedReturnCodeMessage();                
                // The failing return code is bound into the localized pattern.
                throw new IOException(NLS.bind(message, rc));
            }
            versionString = getVersionStringFromOutput(stdOutStrings);
        }
        
        return versionString;
    }



    /**
     * Both lists must be non-null and are filled in place, one element per output line; the return
     * value is the script's exit code.
     */
    protected int runRepotoolsVersionCommand(File targetServerRootDirectory, String repotoolsScript, String targetServerHome, String targetServerContextRoot, List<String> stdOutStrings, List<String> stdErrStrings) throws IOException, InterruptedException {
        if(stdOutStrings == null) {
            throw new IllegalArgumentException("stdOutStrings cannot be null"); //$NON-NLS-1$
        }
        if(stdErrStrings == null) {
            throw new IllegalArgumentException("stdErrStrings cannot be null"); //$NON-NLS-1$
        }        

        String[] cmd = PlatformUtility.createCommand(repotoolsScript, VERSION_CMD);
        String newProvisionPath = getProvisionProfilePath(targetServerHome, targetServerContextRoot);
        // A non-null environment array replaces the inherited one, so the child sees only this
        // variable, e.g.
        // com.ibm.team.repository.provision.profile=/opt/srv/conf/jts/provision_profiles.
        String[] env = new String[] {String.format("%s%s", PROVISION_PROFILE_ENV, newProvisionPath)};         //$NON-NLS-1$
        
        //
        //  Start the context specific repotools command to obtain the app version string.
        //
        Runtime runtime = Runtime.getRuntime();
        
        Process process = runtime.exec(cmd, env, targetServerRootDirectory);
        
        //
        //  Collect the output from the repotoolsScript invocation.
        //  
        //  NOTE: ORDER IS IMPORTANT!  THIS CALL BLOCKS UNTIL THE INPUTSTREAM/ERRORSTREAM DRAIN.
        //        THE STREAMS ARE DRAINED BEFORE WAITING FOR THE PROCESS TO COMPLETE.
        //
        getProcessOutput( process.getInputStream(), stdOutStrings);
        // Stderr is read only after stdout has reached end of stream.
        getProcessOutput( process.getErrorStream(), stdErrStrings);
        
        int rc = waitForProcessToTerminate(process);
        return rc;
    }
    
    private int waitForProcessToTerminate(Process process) throws InterruptedException {
        try {
            //
            //  This can block until the process terminates.
            //
            return process.waitFor();
        } finally {
            // Sits in finally, so the child is also destroyed when waitFor is interrupted.
            process.destroy();
        }
    }



    /**
     * Reads with the platform default charset until end of stream; closing the buffered reader
     * also closes the process stream, even when reading fails.
     */
    private void getProcessOutput(InputStream stream, List<String> outputStrings) throws IOException {
        Reader reader = new InputStreamReader(stream);
        BufferedReader bufferedReader = new BufferedReader(reader);
        String line = null;
        try {
            while((line = bufferedReader.readLine()) != null) {
                outputStrings.add(line);
            }
        } finally {
            bufferedReader.close();
        }
    }

    /**
     * Only the last line is examined, and lookingAt tests just its start, so a line such as 6.0.2
     * build 123 passes and is returned whole, trailing text included; an empty list fails on
     * get(-1) with IndexOutOfBoundsException.
     */
    protected String getVersionStringFromOutput(List<String> outputStrings) {
        //
        //  The version is expected on the last line of the output.
        //
        String versionString = outputStrings.get(outputStrings.size() - 1); 
        Matcher matcher = VERSION_PATTERN.matcher(versionString);
        if(matcher.lookingAt() == false) {
            String message = String.format("The version string \"%s\" is not properly formatted.", //$NON-NLS-1$
                                           versionString);
            throw new IllegalStateException(message);
        }
        
        return versionString;
    }





    /**
     * Cuts the absolute path at its last separator, so /opt/srv/conf gives /opt/srv; null is
     * returned only when the path has no separator.
     */
    protected String getServerRootFromJazzHomeDir(String jazzHome) {
        File file = new File(jazzHome);
        String absPath = file.getAbsolutePath();
        int index = absPath.lastIndexOf(File.separator);
        if(index == -1) {
            return null;
        }
        String serverRoot = absPath.substring(0, index);
        return serverRoot;
    }
    
    
    
    protected String getRepotoolScript(String newJTSContextRoot) {
        String repotoolsScript = String.format("%s%s", REPOTOOLS_SCRIPT, newJTSContextRoot); //$NON-NLS-1$
        return repotoolsScript;
    }

    /**
     * Joins with a forward slash on every platform, then appends a dot and the platform script
     * extension.
     */
    protected String getRepotoolsPath(String serverRoot, String repotoolsScript) {
        String extension = PlatformUtility.getScriptExtension();
        
        StringBuffer fileLocationPath = new StringBuffer(100);
        fileLocationPath.append(serverRoot);
        fileLocationPath.append(SLASH);
        fileLocationPath.append(repotoolsScript);
        fileLocationPath.append('.');
        fileLocationPath.append(extension);
        return fileLocationPath.toString();        
    }
    
    /**
     * Built from the home directory itself, not its parent, so home /opt/srv/conf with root jts
     * gives /opt/srv/conf/jts/provision_profiles.
     */
    private String getProvisionProfilePath(String homeDir, String contextRoot) {
        //  The provision profiles are located here: {home directory}/{JTS context root}/provision_profiles
        StringBuffer fileLocationPath = new StringBuffer(100);
        fileLocationPath.append(homeDir);
        fileLocationPath.append(SLASH);
        fileLocationPath.append(contextRoot);
        fileLocationPath.append(SLASH);
        fileLocationPath.append(PROVISION_PROFILE_DIR);       
        return fileLocationPath.toString();        
    }
}
