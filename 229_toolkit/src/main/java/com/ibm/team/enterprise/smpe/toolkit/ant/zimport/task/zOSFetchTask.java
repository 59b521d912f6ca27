package com.ibm.team.enterprise.smpe.toolkit.ant.zimport.task;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTask;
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

/**
 * Fetch data from the specified dataset to a local file.
 */
public class zOSFetchTask extends AbstractExtensionsTask {

	// z/OS target
	private String zosHost;

	// z/OS user defined credentials
	private String zosPassword;
	private String zosUser;

	// Is the file binary
	private boolean binaryFile = false;
	
	// Delete the zOS dataset
	private boolean deleteFile = false;

	// Local file name
	private String fileName;
	
	// Local file name extension
	private String fileType;

	// Do the FTP to the host?
	private boolean processHostFtp = true;

	// Optionally name the return property containing the stored file name
	private String property;

	// Where to write the file to on the agent
	private String work;

	// the z/OS codepage
	private String zosCodePage;

	// The z/OS dataset to fetch from.
	private String zosDataset;

	// the z/OS library
	private String zosLibrary;

	// the z/OS member
	private String zosMember;

	/**
	 * Initialise the data structures.
	 */
	@Override
	final public void init() {

		super.init();

		// Enable debug if required
		if (dbg.isDebug()) {
			Debug.setup(dbg, simpleName);
		}

	}

	/**
	 * Fetch a file from a z/OS system
	 * @throws BuildException
	 */
	final public void doExecute() throws BuildException {
		Debug.enter(dbg, simpleName);

		// Default parameters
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

		// Required parameters
		if (!Verification.isNonBlank(zosDataset) &&
			!Verification.isNonBlank(zosLibrary)) {
			throw new BuildException(Messages.ZIM_REQUIRED_ZOSDATASET);
		}
		if (Verification.isNonBlank(zosMember) &&
			!Verification.isNonBlank(zosLibrary)) {
			throw new BuildException(Messages.ZIM_REQUIRED_ZOSLIBRARY);
		}
		if (Verification.isNonBlank(zosLibrary) &&
			!Verification.isNonBlank(zosMember)) {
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

		// Establish authenticator for connection
		zOSAuthenticator auth = new zOSAuthenticator();
		auth.setCredentials(zosUser, getDecryptedPwd(zosPassword));
		Authenticator.setDefault(auth);

		String fetchHostDir  = null;
		String fetchHostFile = null;
		String fetchAgentDir = null;
		String fetchAgentFile= null;

		// Default the library and member attributes
		if (Verification.isNonBlank(zosLibrary)) {
			fetchHostDir  = "'" + zosLibrary + "'";
			fetchHostFile = zosMember;
			fetchAgentDir = work;
			fetchAgentFile = getName(zosMember) + "." + getType();
		} else {
			fetchHostDir  = "'" + zosDataset + "'";
			fetchHostFile = "'" + zosDataset + "'";
			fetchAgentDir = work;
			fetchAgentFile = getName(zosDataset) + "." + getType();
		}

		// Fetch the file from the host
		File fetchAgentPath = new File(fetchAgentDir, fetchAgentFile);
		if (processHostFtp) try {
			fetchFile(fetchAgentPath, fetchHostDir, fetchHostFile);
		} catch (IOException e) {
			throw new BuildException(NLS.bind(Common.COMMON_EXCEPTION_FILE_EXCEPTION, fetchAgentPath), e);
		}

		// Set the runtime property name
		if (property != null) {
			getProject().setUserProperty(property, fetchAgentFile);
		}

		Debug.leave(dbg, simpleName);

	}

	/**
	 * Fetch the file.
	 * @param file The filename to save the transferred data to.
	 * @param hostDir The zos path.
	 * @param hostFile The zos file.
	 * @throws IOException
	 */
	private void fetchFile(File file, String hostDir, String hostFile)
		throws SocketException, IOException {

		if (dbg.trace) {
			Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		}

		// Create the target directory
		file.getParentFile().mkdirs();

		// Retry the transfer until the local file has content
		int count = 0;
		while (true) {
			OutputStream stream = new FileOutputStream(file);

			// Connect to the host FTP and perform the transfer
			FTPClient ftp = new FTPClient();
			ftp.connect(zosHost);
			ftp.login(zosUser, getDecryptedPwd(zosPassword));
			if (Verification.isNonBlank(zosCodePage)) {
				ftp.sendSiteCommand("translate "+zosCodePage);
			} else if (binaryFile) {
				ftp.setFileType(FTP.BINARY_FILE_TYPE);
			}
			ftp.changeWorkingDirectory(hostDir);
			ftp.retrieveFile(hostFile, stream);
			stream.close();

			// Delete the host dataset
			if (deleteFile) {
				ftp.deleteFile(hostFile);
			}

			ftp.disconnect();

			// Make sure the file has been written back
			if (file.length() != 0) break;

			// Try a few times
			if (count++ == 3) {
				throw new BuildException(NLS.bind(Common.COMMON_EXCEPTION_FTP_FETCH,
					file.toString(), hostDir, hostFile));
			}

		}
		if (dbg.trace) {
			Debug.leave(dbg, simpleName, new MethodName(){}.getName(),
					LogString.valueOf(file.getName()));
		}
	}

	/**
	 * Get the decrypted password
	 * @param pwdString
	 * @return String password
	 * @throws BuildException
	 */
	private String getDecryptedPwd(String pwdString) throws BuildException {

		String decString = null;
		try {
			decString = new zImportPassword().decrypt(this, pwdString);
		}
		catch (Exception e) {
			throw new BuildException(NLS.bind(Common.COMMON_EXCEPTION_DECRYPT, pwdString), e);
		}

		return decString;
	}

	/**
	 * This method returns the file type of the file being saved. If the user
	 * defines a type then use that, else use the binary flag.
	 * A binary file is saved as .txt and a text file is saved as .txt,
	 * @return the file type
	 */
	private String getType() {

		String type = null;
		if (fileType != null) {
			type = fileType;
		} else {
			type = binaryFile ? "txt" : "txt";
		}

		return type;
	}

	/**
	 * This method returns the name of the file being saved. If the user
	 * defines a name then use that, else use the last subtoken of the fully
	 * qualified dataset name.
	 * @param zosDataset
	 * @return the file name
	 */
	private String getName(String zosDataset) {
		String[] subtokens = zosDataset.split("\\.");
		String name = fileName != null
				? fileName
				: subtokens.length > 0
					? subtokens[subtokens.length-1]
					: "unknown";

		return name;
	}

	/**
	 * Authentication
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
			return new PasswordAuthentication(username, password.toCharArray());
		}
	}

	/**
	 * GETxxx and SETxxx methods for task attributes.
	 */

	final public boolean getBinaryFile() {
		return binaryFile;
	}
	final public void setBinaryFile(boolean binaryFile) {
		this.binaryFile = binaryFile;
		if (dbg.trace) {
			Debug.inout(dbg, simpleName, new MethodName(){}.getName(), 
					LogString.valueOf(this.binaryFile));
		}
	}

	final public boolean getDeleteFile() {
		return deleteFile;
	}
	final public void setDeleteFile(boolean deleteFile) {
		this.deleteFile = deleteFile;
		if (dbg.trace) {
			Debug.inout(dbg, simpleName, new MethodName(){}.getName(), 
					LogString.valueOf(this.deleteFile));
		}
	}

	final public String getFileName() {
		return fileName;
	}
	final public void setFileName(String fileName) {
		this.fileName = fileName;
		if (dbg.trace) {
			Debug.inout(dbg, simpleName, new MethodName(){}.getName(), 
					LogString.valueOf(this.fileName));
		}
	}

	final public String getFileType() {
		return fileType;
	}
	final public void setFileType(String fileType) {
		this.fileType = fileType;
		if (dbg.trace) {
			Debug.inout(dbg, simpleName, new MethodName(){}.getName(), 
					LogString.valueOf(this.fileType));
		}
	}

	final public boolean getProcessHostFtp() {
		return processHostFtp;
	}
	final public void setProcessHostFtp(boolean processHostFtp) {
		this.processHostFtp = processHostFtp;
		if (dbg.trace) {
			Debug.inout(dbg, simpleName, new MethodName(){}.getName(), 
					LogString.valueOf(this.processHostFtp));
		}
	}

	final protected String getProperty() {
		return property;
	}
	final public void setProperty(String property) {
		this.property = property;
		if (dbg.trace) {
			Debug.inout(dbg, simpleName, new MethodName(){}.getName(), 
					LogString.valueOf(this.property));
		}
	}

	final public String getWork() {
		return work;
	}
	final public void setWork(String work) {
		this.work = work;
		if (dbg.trace) {
			Debug.inout(dbg, simpleName, new MethodName(){}.getName(), 
					LogString.valueOf(this.work));
		}
	}

	final public String getZosCodePage() {
		return zosCodePage;
	}
	final public void setZosCodePage(String zosCodePage) {
		this.zosCodePage = zosCodePage;
		if (dbg.trace) {
			Debug.inout(dbg, simpleName, new MethodName(){}.getName(), 
					LogString.valueOf(this.zosCodePage));
		}
	}

	final public String getZosDataset() {
		return zosDataset;
	}
	final public void setZosDataset(String zosDataset) {
		this.zosDataset = zosDataset;
		if (dbg.trace) {
			Debug.inout(dbg, simpleName, new MethodName(){}.getName(), 
					LogString.valueOf(this.zosDataset));
		}
	}

	final public String getZosHost() {
		return zosHost;
	}
	final public void setZosHost(String zosHost) {
		this.zosHost = zosHost;
		if (dbg.trace) {
			Debug.inout(dbg, simpleName, new MethodName(){}.getName(), 
					LogString.valueOf(this.zosHost));
		}
	}

	final protected String getZosLibrary() {
		return zosLibrary;
	}
	final public void setZosLibrary(String zosLibrary) {
		this.zosLibrary = zosLibrary;
		if (dbg.trace) {
			Debug.inout(dbg, simpleName, new MethodName(){}.getName(), 
					LogString.valueOf(this.zosLibrary));
		}
	}

	final protected String getZosMember() {
		return zosMember;
	}
	final public void setZosMember(String zosMember) {
		this.zosMember = zosMember;
		if (dbg.trace) {
			Debug.inout(dbg, simpleName, new MethodName(){}.getName(), 
					LogString.valueOf(this.zosMember));
		}
	}

	final public String getZosPassword() {
		return zosPassword;
	}
	final public void setZosPassword(String zosPassword) {
		this.zosPassword = zosPassword;
		if (dbg.trace) {
			Debug.inout(dbg, simpleName, new MethodName(){}.getName(), 
					LogString.valueOf(this.zosPassword));
		}
	}

	final public String getZosUser() {
		return zosUser;
	}
	final public void setZosUser(String zosUser) {
		this.zosUser = zosUser;
		if (dbg.trace) {
			Debug.inout(dbg, simpleName, new MethodName(){}.getName(), 
					LogString.valueOf(this.zosUser));
		}
	}

}
