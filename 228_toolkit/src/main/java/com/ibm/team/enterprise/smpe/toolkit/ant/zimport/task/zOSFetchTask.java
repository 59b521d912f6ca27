package com.ibm.team.enterprise.smpe.toolkit.ant.zimport.task;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.FileUtilities;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTask;
import com.ibm.team.build.extensions.toolkit.ant.AntTools;
import com.ibm.team.enterprise.smpe.toolkit.internal.zimport.nls.Messages;
import com.ibm.team.enterprise.smpe.toolkit.internal.zimport.util.IImportConstants;
import com.ibm.team.enterprise.smpe.toolkit.internal.zimport.util.zImportPassword;
import com.ibm.team.repository.common.util.NLS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.tools.ant.BuildException;

public class zOSFetchTask extends AbstractExtensionsTask {

    private String            fileName;
    private String            fileType;
    private boolean           binaryFile           = false;
    private boolean           deleteFile           = false;
    private boolean           processHostFtp       = true;
    private String            property;
    private String            work;
    private String            zosCodePage;
    private String            zosDataset;
    private String            zosHost;
    private String            zosLibrary;
    private String            zosMember;
    private String            zosPassword;
    private String            zosUser;

    /**
     * Performs initialization for the task.
     */
    @Override
    public final void init() {
        super.init();

        if (dbg.isFlow()) {
            Debug.setup(dbg, new String[]{simpleName });
        }
    }

    /**
     * Performs execution for the task.
     *
     * @exception BuildException
     *                The task has encountered an unrecoverable error.
     */
    public final void doExecute() throws BuildException {
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[]{simpleName });
        }

        /* Optional parameters */
        if (work == null) {
            work = getProject().getBaseDir().getParentFile() + IImportConstants.DEFAULT_WORK;
        }
        if (zosHost == null) {
            zosHost = getProject().getProperty("zosHost");
        }
        if (zosPassword == null) {
            zosPassword = getProject().getProperty("zosPassword");
        }
        if (zosUser == null) {
            zosUser = getProject().getProperty("zosUser");
        }

        /* Required parameters */
        if (!Verification.isNonBlank(zosDataset) && !Verification.isNonBlank(zosLibrary)) {
            throw new BuildException(Messages.ZIM_REQUIRED_ZOSDATASET);
        }
        if (Verification.isNonBlank(zosMember) && !Verification.isNonBlank(zosLibrary)) {
            throw new BuildException(Messages.ZIM_REQUIRED_ZOSLIBRARY);
        }
        if (Verification.isNonBlank(zosLibrary) && !Verification.isNonBlank(zosMember)) {
            throw new BuildException(Messages.ZIM_REQUIRED_ZOSMEMBER);
        }
        if (!Verification.isNonBlank(zosHost)) {
            throw new BuildException(Messages.ZIM_REQUIRED_ZOSHOST);
        }
        if (!Verification.isNonBlank(zosPassword)) {
            throw new BuildException(Messages.ZIM_REQUIRED_ZOSPASSWORD);
        }
        if (!Verification.isNonBlank(zosUser)) {
            throw new BuildException(Messages.ZIM_REQUIRED_ZOSUSER);
        }

        // Set up username and password
        zOSAuthenticator auth = new zOSAuthenticator();
        auth.setCredentials(zosUser, getDecryptedPwd(zosPassword));
        Authenticator.setDefault(auth);

        String remoteDir = null;
        String remoteFile = null;
        String localDir = null;
        String localFile = null;

        if (Verification.isNonBlank(zosLibrary)) {
            // Dataset is a PDS define remote and target accordingly
            remoteDir = "'"+zosLibrary+"'";
            remoteFile = zosMember;
            localDir = ((FileUtilities.isRelative(work)) ? (AntTools.getBasedir(this) + File.separator + work) : work);
            localFile = getName(zosMember) + "." + getType();
        } else {
            // Dataset is a seq file define remote and target accordingly
            remoteDir = "'"+zosDataset+"'";
            remoteFile = "'"+zosDataset+"'";
            localDir = ((FileUtilities.isRelative(work)) ? (AntTools.getBasedir(this) + File.separator + work) : work);
            localFile = getName(zosDataset) + "." + getType();
        }
        if (dbg.isDebug()) {
            Debug.debug(dbg, new String[]{simpleName, "remoteD", LogString.valueOf(remoteDir) });
            Debug.debug(dbg, new String[]{simpleName, "remoteF", LogString.valueOf(remoteFile) });
            Debug.debug(dbg, new String[]{simpleName, "localD", LogString.valueOf(localDir) });
            Debug.debug(dbg, new String[]{simpleName, "localF", LogString.valueOf(localFile) });
        }
        File fetchFile = new File(localDir, localFile);

        if (processHostFtp) {
            // Fetch the file.
            try {
                fetchFile(fetchFile, remoteDir, remoteFile);
            } catch (IOException e) {
                throw new BuildException(NLS.bind(Common.COMMON_EXCEPTION_FILE_EXCEPTION, fetchFile), e);
            }
        }

        if (property != null) {
            getProject().setUserProperty(property, localFile);
        }

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[]{simpleName });
        }
    }

    /**
     * FTP the file from the remote host.
     *
     * @param local
     *            A File reference to the local file.
     * @param remoteDir
     *            The dataset to GET from on the remote host.
     * @param remoteFile
     *            The member to GET from on the remote host.
     * @throws SocketException
     * @throws IOException
     */
    private final void fetchFile(final File local, final String remoteDir, final String remoteFile)
                    throws SocketException, IOException {
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[]{simpleName, new MethodName() {}.getName() });
        }

        local.getParentFile().mkdirs();

        OutputStream out = null;
        int count = 0;

        while (true) {
            out = new FileOutputStream(local);
            final FTPClient ftpClient = new FTPClient();

            ftpClient.connect(zosHost);
            ftpClient.login(zosUser, getDecryptedPwd(zosPassword));

            if (Verification.isNonBlank(zosCodePage)) {
                ftpClient.sendSiteCommand("translate " + zosCodePage);
            } else if (binaryFile) {
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            }

            // transfer file from mainframe to our workspace
            ftpClient.changeWorkingDirectory(remoteDir);
            ftpClient.retrieveFile(remoteFile, out);

            out.close();

            if (deleteFile) {
                ftpClient.deleteFile(remoteFile);
            }
            ftpClient.disconnect();

            if (local.length() == 0) {
                count++;

                if (count == 4) {
                    throw new BuildException(NLS.bind(Common.COMMON_EXCEPTION_FTP_FETCH, local.toString(), new Object[] {
                                    remoteDir, remoteFile }));
                }
            } else {
                break;
            }
        }

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[]{simpleName, new MethodName() {}.getName(), LogString.valueOf(local.getName()) });
        }
    }

    /**
     * Get the decrypted password.
     *
     * @param pwdString
     * @return Password.
     * @throws BuildException
     *             if there is any error.
     */
    private String getDecryptedPwd(String pwdString) throws BuildException {
        try {
            zImportPassword decrypt = new zImportPassword();
            pwdString = decrypt.decrypt(this, pwdString);
        } catch (Exception e) {
            throw new BuildException(NLS.bind(Common.COMMON_EXCEPTION_DECRYPT, pwdString), e);
        }
        return pwdString;
    }

    private String getType() {
        return (fileType != null ? fileType : binaryFile ? "txt" : "txt");
    }

    private String getName(final String dsn) {
        String[] DSNQual = dsn.split("\\.");
        return (fileName != null ?
                    fileName :
                    (DSNQual.length > 0 ? DSNQual[DSNQual.length - 1] : "unknown"));
    }

    /**
     * Gets the binaryFile property.
     *
     * @return the binaryFile property.
     */
    public final boolean getBinaryFile() {
        return binaryFile;
    }

    /**
     * Sets the binaryFile property.
     *
     * @param binaryFile
     *            The binaryFile property.
     */
    public final void setBinaryFile(final boolean binaryFile) {
        this.binaryFile = binaryFile;

        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[]{simpleName, new MethodName() {}.getName(), LogString.valueOf(this.binaryFile) });
        }
    }

    /**
     * Gets the deleteFile property.
     *
     * @return the deleteFile property.
     */
    public final boolean getDeleteFile() {
        return deleteFile;
    }

    /**
     * Sets the deleteFile property.
     *
     * @param deleteFile
     *            The deleteFile property.
     */
    public final void setDeleteFile(final boolean deleteFile) {
        this.deleteFile = deleteFile;

        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[]{simpleName, new MethodName() {}.getName(), LogString.valueOf(this.deleteFile) });
        }
    }

    /**
     * Gets the fileName property.
     *
     * @return the fileName property.
     */
    public final String getFileName() {
        return fileName;
    }

    /**
     * Sets the fileName property.
     *
     * @param fileName
     *            The fileName property.
     */
    public final void setFileName(final String fileName) {
        this.fileName = fileName;

        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[]{simpleName, new MethodName() {}.getName(), LogString.valueOf(this.fileName) });
        }
    }

    /**
     * Gets the fileType property.
     *
     * @return the fileType property.
     */
    public final String getFileType() {
        return fileType;
    }

    /**
     * Sets the fileType property.
     *
     * @param fileType
     *            The fileType property.
     */
    public final void setFileType(final String fileType) {
        this.fileType = fileType;

        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[]{simpleName, new MethodName() {}.getName(), LogString.valueOf(this.fileType) });
        }
    }

    /**
     * Gets the processHostFtp property.
     *
     * @return the processHostFtp property.
     */
    public final boolean getProcessHostFtp() {
        return processHostFtp;
    }

    /**
     * Sets the processHostFtp property.
     *
     * @param processHostFtp
     *            The processHostFtp property.
     */
    public final void setProcessHostFtp(final boolean processHostFtp) {
        this.processHostFtp = processHostFtp;

        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[]{simpleName, new MethodName() {}.getName(), LogString.valueOf(this.processHostFtp) });
        }
    }

    /**
     * Gets the property property.
     *
     * @return the property property.
     */
    protected final String getProperty() {
        return property;
    }

    /**
     * Sets the property property.
     *
     * @param property
     *            The property property.
     */
    public final void setProperty(final String property) {
        this.property = property;

        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[]{simpleName, new MethodName() {}.getName(), LogString.valueOf(this.property) });
        }
    }

    /**
     * Gets the work property.
     *
     * @return the work property.
     */
    public final String getWork() {
        return work;
    }

    /**
     * Sets the work property.
     *
     * @param work
     *            The work property.
     */
    public final void setWork(final String work) {
        this.work = work;

        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[]{simpleName, new MethodName() {}.getName(), LogString.valueOf(this.work) });
        }
    }

    /**
     * Gets the zosCodePage property.
     *
     * @return the zosCodePage property.
     */
    public final String getZosCodePage() {
        return zosCodePage;
    }

    /**
     * Sets the zosCodePage property.
     *
     * @param zosCodePage
     *            The zosCodePage property.
     */
    public final void setZosCodePage(final String zosCodePage) {
        this.zosCodePage = zosCodePage;

        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[]{simpleName, new MethodName() {}.getName(), LogString.valueOf(this.zosCodePage) });
        }
    }

    /**
     * Gets the zosDataset property.
     *
     * @return the zosDataset property.
     */
    public final String getZosDataset() {
        return zosDataset;
    }

    /**
     * Sets the zosDataset property.
     *
     * @param zosDataset
     *            The zosDataset property.
     */
    public final void setZosDataset(final String zosDataset) {
        this.zosDataset = zosDataset;

        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[]{simpleName, new MethodName() {}.getName(), LogString.valueOf(this.zosDataset) });
        }
    }

    /**
     * Gets the zosHost property.
     *
     * @return the zosHost property.
     */
    public final String getZosHost() {
        return zosHost;
    }

    /**
     * Sets the zosHost property.
     *
     * @param zosHost
     *            The zosHost property.
     */
    public final void setZosHost(final String zosHost) {
        this.zosHost = zosHost;

        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[]{simpleName, new MethodName() {}.getName(), LogString.valueOf(this.zosHost) });
        }
    }

    /**
     * Gets the zosLibrary property.
     *
     * @return the zosLibrary property.
     */
    protected final String getZosLibrary() {
        return zosLibrary;
    }

    /**
     * Sets the zosLibrary property.
     *
     * @param zosLibrary
     *            The zosLibrary property.
     */
    public final void setZosLibrary(final String zosLibrary) {
        this.zosLibrary = zosLibrary;

        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[]{simpleName, new MethodName() {}.getName(), LogString.valueOf(this.zosLibrary) });
        }
    }

    /**
     * Gets the zosMember property.
     *
     * @return the zosMember property.
     */
    protected final String getZosMember() {
        return zosMember;
    }

    /**
     * Sets the zosMember property.
     *
     * @param zosMember
     *            The zosMember property.
     */
    public final void setZosMember(final String zosMember) {
        this.zosMember = zosMember;

        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[]{simpleName, new MethodName() {}.getName(), LogString.valueOf(this.zosMember) });
        }
    }

    /**
     * Gets the zosPassword property.
     *
     * @return the zosPassword property.
     */
    public final String getZosPassword() {
        return zosPassword;
    }

    /**
     * Sets the zosPassword property.
     *
     * @param zosPassword
     *            The zosPassword property.
     */
    public final void setZosPassword(final String zosPassword) {
        this.zosPassword = zosPassword;

        if (dbg.isFlow()) {
            // The password value itself is never traced
            Debug.inout(dbg, new String[]{simpleName, new MethodName() {}.getName(), "********" });
        }
    }

    /**
     * Gets the zosUser property.
     *
     * @return the zosUser property.
     */
    public final String getZosUser() {
        return zosUser;
    }

    /**
     * Sets the zosUser property.
     *
     * @param zosUser
     *            The zosUser property.
     */
    public final void setZosUser(final String zosUser) {
        this.zosUser = zosUser;

        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[]{simpleName, new MethodName() {}.getName(), LogString.valueOf(this.zosUser) });
        }
    }

    /**
     * Class that stores and returns the username and password as
     * PasswordAuthentication.
     *
     * The task first sets the credentials with the setCredentials()
     * method and subsequently the getPasswordAuthentication() method
     * is called by the Java environment to retrieve the user credentials.
     */
    class zOSAuthenticator extends Authenticator {
        String username = "usr1:";
        String password = "pwd1:";

        public void setCredentials(String username, String password) {
            this.username = username;
            this.password = password;
            getPasswordAuthentication();
        }

        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(username,password.toCharArray());
        }
    }

}
