package com.ibm.team.enterprise.smpe.toolkit.ant.zimport.task;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTask;
import com.ibm.team.enterprise.smpe.toolkit.internal.zimport.nls.Messages;
import com.ibm.team.enterprise.smpe.toolkit.internal.zimport.util.zImportPassword;
import com.ibm.team.repository.common.util.NLS;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.tools.ant.BuildException;

/**
 * Store a local file containing data to the specified remote dataset.
 */
public class zOSStoreTask extends AbstractExtensionsTask {
	
	// z/OS target
	private String zosHost;
	
	// z/OS user defined credentials
	private String zosPassword;
	private String zosUser;

	// Local file to upload to z/OS system
	private String file;

	// Is this a binary file ?
	private boolean binaryFile = false;
	
	// Delete the local file after the upload
	private boolean deleteFile = false;

	// Do the FTP to the host?
	private boolean processHostFtp = true;

	// z/OS Codepage
	private String zosCodePage;

	// Remote z/OS dataset to store to
	private String zosDataset;

	// z/OS PDS to store to
	private String zosLibrary;

	// Remote z/OS PDS member to store to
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
	 * Store a file to a z/OS system
	 * @throws BuildException
	 */
	final public void doExecute() throws BuildException {		
		Debug.enter(dbg, simpleName);
		
		// Default parameters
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
		if (!Verification.isNonBlank(file)) {
			throw new BuildException(Messages.ZIM_REQUIRED_FILE);
		}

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
		
		String storeHostDir  = null;
		String storeHostFile = null;
		
		// Default the library and member attributes
		if (Verification.isNonBlank(zosLibrary)) {
			storeHostDir  = "'" + zosLibrary + "'";
			storeHostFile = zosMember;
		} else {
			storeHostDir  = "'" + zosDataset + "'";
			storeHostFile = "'" + zosDataset + "'";
		}
		
		// Store the file to the host
		File storeAgentPath = new File(file);
		if (processHostFtp) try {
			storeFile(storeAgentPath, storeHostDir, storeHostFile);
		} catch (IOException e) {
			throw new BuildException(NLS.bind(Common.COMMON_EXCEPTION_FILE_EXCEPTION, storeAgentPath), e);
		}
		
		Debug.leave(dbg, simpleName);
	}

	/**
	 * Store the file.
	 * @param file The local file to transfer.
	 * @param hostDir The zos path.
	 * @param hostFile The zos file.
	 * @throws IOException
	 */
	private void storeFile(File file, String hostDir, String hostFile)
		throws SocketException, IOException {

		if (dbg.trace) {
			Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		}

		// Create the local directory
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}

		// Retry the transfer until the local file has content
		int count = 0;
		while (true) {
			InputStream stream = new FileInputStream(file);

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
			ftp.storeFile(hostFile, stream);
			stream.close();

			// Size of the local file before any deletion
			long length = file.length();

			// Delete the local file
			if (deleteFile) {
				file.delete();
			}

			ftp.disconnect();

			// Make sure the local file had content
			if (length != 0) break;

			// Try a few times
			if (count++ == 3) {
				throw new BuildException(NLS.bind(Common.COMMON_EXCEPTION_FTP_STORE,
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

	final public String getFile() {
		return file;
	}
	final public void setFile(String file) {
		this.file = file;
		if (dbg.trace) {
			Debug.inout(dbg, simpleName, new MethodName(){}.getName(), 
					LogString.valueOf(this.file));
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
	public final String getZosPassword() {
		return zosPassword;
	}
	public final void setZosPassword(String zosPassword) {
		this.zosPassword = zosPassword;
		if (dbg.trace) {
			Debug.inout(dbg, simpleName, new MethodName(){}.getName(), 
					LogString.valueOf(this.zosPassword));
		}
	}
	public final String getZosUser() {
		return zosUser;
	}
	public final void setZosUser(String zosUser) {
		this.zosUser = zosUser;
		if (dbg.trace) {
			Debug.inout(dbg, simpleName, new MethodName(){}.getName(), 
					LogString.valueOf(this.zosUser));
		}
	}

}
