package com.ibm.team.enterprise.deployment.taskdefs;

import com.ibm.team.enterprise.automation.internal.AutomationPasswordHelper;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.osgi.util.NLS;

/**
 * DetermineFTPPasswordTask obtains the load method password and stores
 * the decrypted value in the project.
 *
 */
public class DetermineFTPPasswordTask extends Task {

    /* (non-Javadoc)
     * @see org.apache.tools.ant.Task#execute()
     */
    public void execute() throws BuildException {

        // The decrypted password is stored as a plain project property, so any later task or echo
        // in the same build can read it under this name.
        Project proj = getProject();

        // obtain the password for ftp related load methods
        String password = getProvidedPassword();

        // set the password value in the project
        proj.setProperty(IDeploymentTaskConstants.PROPERTY_NAME_DEPLOY_COMMON_LOAD_FTP_PASSWORD, password);
    }

    /**
     * Obtain the password provided in a password file
     *
     * @return passwordFromFile
     */
    protected String getProvidedPassword() throws BuildException {

        // getPasswordFile throws rather than returning null when the property is unset or the file
        // is missing, so those cases fail with the more specific messages.
        File passwordFile = getPasswordFile();
        if (passwordFile == null) {
            throw new BuildException(Messages.DetermineFTPPasswordTask_PASSWORD_FILE_DOES_NOT_EXIST_ERROR_MSG);
        }
        // Any exception from decryption, checked or runtime, becomes a BuildException that carries
        // the file's absolute path.
        try {
            return decryptPassword(passwordFile);
        } catch (Exception exception) {
            throw new BuildException(NLS.bind(Messages.DetermineFTPPasswordTask_CANNOT_GET_PASSWORD_FROM_PASSWORD_FILE_ERROR_MSG, passwordFile.getAbsolutePath()), exception);
        }
    }

    /**
     * Decrypts the password contained in the provided file.
     *
     * @param passwordFile
     * @return the decrypted password
     */
    private String decryptPassword(File passwordFile) throws GeneralSecurityException, IOException {

		// Checked exceptions are left to propagate so that getProvidedPassword can report them
		// together with the file path.
		return AutomationPasswordHelper.getPassword(passwordFile);
	}

	/**
     * Determine if a <code>File</code> instance was provided and that it
     * references an existing file
     *
     * @return the password file
     */
    private File getPasswordFile() throws BuildException {
        File    passwordFile = null;

        Project proj = getProject();

        // get the passwordFile property value
        String passwordFilePath = proj.getProperty(IDeploymentTaskConstants.PROPERTY_NAME_DEPLOY_COMMON_LOAD_FTP_PASSWORD_FILE);

        // insure this property is set and not an unresolved reference
        if (passwordFilePath == null || passwordFilePath.equals("") || passwordFilePath.startsWith("$")) {
            // A value starting with "$" is how Ant leaves an unresolved "${...}" reference, so it
            // is rejected like an empty or missing value.
            throw new BuildException(NLS.bind(Messages.DetermineFTPPasswordTask_PASSWORD_FILE_PROPERTY_NOT_SET_ERROR_MSG, IDeploymentTaskConstants.PROPERTY_NAME_DEPLOY_COMMON_LOAD_FTP_PASSWORD_FILE));
        }

        // insure the password file exist
        passwordFile = new File(passwordFilePath);
        // Only existence is checked; a directory or an unreadable file passes here and fails
        // later, during decryption.
        if (!passwordFile.exists()) {
            throw new BuildException(NLS.bind(Messages.DetermineFTPPasswordTask_PASSWORD_FILE_DOES_NOT_EXIST_WITH_PATH_ERROR_MSG, passwordFilePath));
        }

        return passwordFile;
    }
}
