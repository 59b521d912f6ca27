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
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.tools.ant.BuildException;

/**
 * FetchTask fetches a file from the z/VM host via ftp into the work
 * directory. Optionally sets a property to the name of the fetched file.
 * 
 */
public class zVMFetchTask extends AbstractExtensionsTask {

	private boolean
	    binaryFile = false,    // Indicates a binary transfer
	    deleteFile = false,    // Indicates that the file should be deleted
	    processHostFtp = true; // Indicates host ftp should be done
	
	/**
	 * zvmHost, zvmPassword and zvmUser may be left null here, because doExecute fills them from
	 * project properties of the same names. zvmPassword must be in the form zImportPassword
	 * decrypts, which is the value zVMPasswordTask logs.
	 */
	private String
		property,      // The property where the ftp filename should be saved        
		work,          // Relative path to work directory
		zvmCodePage,   // The code page used for translating text files
	    zvmDisk,       // The zVM disk for the file
	    zvmFilename,   // The zVM name of the file
	    zvmFiletype,   // The zVM filetype of the file
	    zvmHost,       // The zVM host IP address
	    zvmPassword,   // The encrypted zVM user password
	    zvmUser;       // The zVM user id

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void init() {
		super.init();
		if (dbg.isDebug()) {
			Debug.setup(dbg, simpleName);
		}
	}	
	
	/**
	 * Fetches the requested file from the z/VM host.
	 */
	public final void doExecute() throws BuildException {
		Debug.enter(dbg, simpleName);
		
		// Default the work directory if not set by the task
		if (work == null) {
			// The default work path is the parent of the project base directory with
			// IImportConstants.DEFAULT_WORK appended by string concatenation, so no separator is
			// inserted here.
			work = getProject().getBaseDir().getParentFile() +
			       IImportConstants.DEFAULT_WORK;
		}
		
		// Get the values from build properties if not set by the task
		if (zvmHost == null) {
			// Task attributes take precedence over project properties. A property is only
			// consulted when the attribute is null, so a blank attribute is kept and then fails
			// the checks below.
			zvmHost = getProject().getProperty("zvmHost");
		}
		if (zvmPassword == null) {
			zvmPassword = getProject().getProperty("zvmPassword");
		}
		if (zvmUser == null) {
			zvmUser = getProject().getProperty("zvmUser");
		}
		
		// Check that the required task parameters have been satisfied.
		if (!Verification.isNonBlank(zvmDisk)) {
			// The checks run in this order, so only the first missing value is reported. Nothing
			// is contacted until all six pass.
			throw new BuildException(Messages.ZIM_REQUIRED_ZVMDISK);
		}
		if (!Verification.isNonBlank(zvmFilename)) {
			throw new BuildException(Messages.ZIM_REQUIRED_ZVMFILENAME);
		}
		if (!Verification.isNonBlank(zvmFiletype)) {
			throw new BuildException(Messages.ZIM_REQUIRED_ZVMFILETYPE);
		}
		if (!Verification.isNonBlank(zvmHost)) {
			throw new BuildException(Messages.ZIM_REQUIRED_ZVMHOST);
		}
		if (!Verification.isNonBlank(zvmPassword)) {
			throw new BuildException(Messages.ZIM_REQUIRED_ZVMPASSWORD);
		}
		if (!Verification.isNonBlank(zvmUser)) {
			throw new BuildException(Messages.ZIM_REQUIRED_ZVMUSER);
		}

		// Set up common host authentication
		zVMAuthenticator zvmAuthenticator = new zVMAuthenticator();
		// Decrypting here fails the build with the decrypt error before any connection is
		// attempted.
		zvmAuthenticator.setCredentials(zvmUser, getDecryptedPwd(zvmPassword));		
		// setDefault is JVM-wide and stays installed after the task ends.
		Authenticator.setDefault(zvmAuthenticator);
		
		// Format the ftp name and the file name
		String
		    hostFtpName = (zvmUser + "." + zvmDisk).toUpperCase(),			    
		    hostFileName =
			    (zvmFilename + "." + zvmFiletype).toUpperCase();
		
		// Create the local target file
		File targetFile = new File(work, hostFileName);
		
		// Fetch the target file
		if (processHostFtp) {
			try {
				// The remote directory is user.disk in upper case; for example, user "usera" and
				// disk "a1" give "USERA.A1". The file "myfile" with type "data" is fetched as
				// "MYFILE.DATA" and written under work with that same name.
				fetchFile(targetFile, hostFtpName, hostFileName);
			}
			catch (IOException e) {
				throw new BuildException(NLS.bind(Common.
						COMMON_EXCEPTION_FILE_EXCEPTION, targetFile), e);
			}			
		}
		
		// Set the property
		if (property != null) {
			// This is set even when processHostFtp is false, so later targets get the name without
			// any transfer. As a user property it cannot be overridden by later property
			// definitions.
			getProject().setUserProperty(property, hostFileName);
		}
		
		Debug.leave(dbg, simpleName);
	}

	/**
	 * Fetches the specified file from the z/VM host into the target file.
	 * 
	 * @param target  The target file
	 * @param hostFtpName The remote directory
	 * @param hostFileName The name used for ftp file operations
	 * 
	 * @throws SocketException
	 * @throws IOException
	 */
	private void fetchFile(File target, String hostFtpName,
		String hostFileName) throws SocketException, IOException {
		
		if (dbg.trace) {
			Debug.enter(dbg, simpleName, new MethodName() {}.getName());
		}
		
		// Creates the work directory on first use, since the FileOutputStream below needs it to
		// exist.
		target.getParentFile().mkdirs();
		int count = 0;
		
		// Loop until a file of non-zero length is returned
		while (true) {
			// Each attempt opens a new stream, which truncates the target, so a zero-length file
			// from an earlier attempt cannot count as success. Each attempt also makes its own
			// connection and login.
			OutputStream out = new FileOutputStream(target);
			FTPClient ftpClient = new FTPClient();
			ftpClient.connect(zvmHost);
			// The password is decrypted again on every attempt rather than reusing the value from
			// doExecute.
			ftpClient.login(zvmUser, getDecryptedPwd(zvmPassword));
			// With a code page set, the SITE TRANSLATE command is sent and the client keeps its
			// default ASCII type. binaryFile is ignored whenever zvmCodePage is non-blank.
			if (Verification.isNonBlank(zvmCodePage)) {
				ftpClient.sendSiteCommand("translate " + zvmCodePage);
			}
			else {
				if (binaryFile) {
					ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
				}
			}
			ftpClient.changeWorkingDirectory(hostFtpName);
			ftpClient.retrieveFile(hostFileName, out);
			out.close();
			if (deleteFile) {
				ftpClient.deleteFile(hostFileName);
			}
			ftpClient.disconnect();
			
			// Don't allow returning a 0-length file
			if (target.length() != 0) {
				break;
			}
			
			// Give up after four attempts that return 0
			if (count++ == 3) {
				throw new BuildException(NLS.bind(Common.
						COMMON_EXCEPTION_FTP_FETCH, target.toString(),
						hostFtpName, hostFileName));  
			}
		}

		if(dbg.trace) {
			Debug.leave(dbg, simpleName, new MethodName() {}.getName(), 
					LogString.valueOf(target.getName()));	
		}	
	}

	/**
	 * Decrypts the password found in the build properties
	 * 
	 * @param pwdString The z/VM password to be decrypted
	 * 
	 * @return The decrypted password
	 * 
	 * @throws BuildException
	 */
	private String getDecryptedPwd(String pwdString) throws BuildException {

		String realString = "";
		try {
			// Any failure in decrypt becomes a BuildException whose message includes the encrypted
			// string that was passed in.
			realString = new zImportPassword().decrypt(this, pwdString);
		}
		catch (Exception e) {
			throw new BuildException(NLS.bind(Common.
				COMMON_EXCEPTION_DECRYPT, pwdString), e);
		}

		return realString;
	}

	/**
	 * Gets binaryFile
	 * 
	 * @return binaryFile (boolean)
	 */
	public final boolean getBinaryFile() {
		return binaryFile;
	}

	/**
	 * Sets binaryFile
	 * 
	 * @param binaryFile (boolean)
	 */
	public final void setBinaryFile(boolean binaryFile) {
		this.binaryFile = binaryFile;
		if(dbg.trace) {
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), 
					LogString.valueOf(this.binaryFile));	
		}
	}

	/**
	 * Gets deleteFile
	 * 
	 * @return deleteFile (boolean)
	 */
	public final boolean getDeleteFile() {
		return deleteFile;
	}

	/**
	 * Sets deleteFile
	 * 
	 * @param deleteFile (boolean)
	 */
	public final void setDeleteFile(boolean deleteFile) {
		this.deleteFile = deleteFile;
		if(dbg.trace) {
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), 
					LogString.valueOf(this.deleteFile));	
		}
	}
	
	/**
	 * Gets processHostFtp
	 * 
	 * @return processHostFtp (boolean)
	 */
	public final boolean getProcessHostFtp() {
		return processHostFtp;
	}

	/**
	 * Sets processHostFtp
	 * 
	 * @param processHostFtp
	 *            If z/VM ftp is processed
	 */
	public final void setProcessHostFtp(boolean processHostFtp) {
		this.processHostFtp = processHostFtp;
		if(dbg.trace) {
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), 
					LogString.valueOf(this.processHostFtp));	
		}
	}
	
	/**
	 * Gets property
	 * 
	 * @return property (String)
	 */
	protected final String getProperty() {
		return property;
	}

	/**
	 * Sets property
	 * 
	 * @param property (String)
	 */
	public final void setProperty(String property) {
		this.property = property;
		if(dbg.trace) {
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), 
					LogString.valueOf(this.property));	
		}
	}
	
	/**
	 * Gets work
	 * 
	 * @return work (String)
	 */
	public final String getWork() {
		return work;
	}

	/**
	 * Sets work
	 * 
	 * @param work
	 *            The relative path to the work directory
	 */
	public final void setWork(String work) {
		this.work = work;
		if(dbg.trace) {
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), 
					LogString.valueOf(this.work));	
		}
	}
	
	/**
	 * Gets zvmCodePage
	 * 
	 * @return zvmCodePage (String)
	 */
	public final String getZvmCodePage() {
		return zvmCodePage;
	}

	/**
	 * Sets zvmCodePage
	 * 
	 * @param zvmCodePage (String)
	 */
	public final void setZvmCodePage(String zvmCodePage) {
		this.zvmCodePage = zvmCodePage;
		if(dbg.trace) {
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), 
					LogString.valueOf(this.zvmCodePage));	
		}
	}		

	/**
	 * Gets zvmDisk
	 * 
	 * @return zvmDisk (String)
	 */
	public final String getZvmDisk() {
		return zvmDisk;
	}

	/**
	 * Sets zvmDisk
	 * 
	 * @param zvmDisk The id of the zVM disk
	 */
	public final void setZvmDisk(String zvmDisk) {
		this.zvmDisk = zvmDisk;
		if(dbg.trace) {
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), 
					LogString.valueOf(this.zvmDisk));	
		}
	}
	
	/**
	 * Gets zvmFilename
	 * 
	 * @return zvmFilename (String)
	 */
	protected final String getZvmFilename() {
		return zvmFilename;
	}

	/**
	 * Sets zvmFilename
	 * 
	 * @param zvmFilename The name of the zVM file
	 */
	public final void setZvmFilename(String zvmFilename) {
		this.zvmFilename = zvmFilename;
		if(dbg.trace) {
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), 
					LogString.valueOf(this.zvmFilename));	
		}
	}

	/**
	 * Gets zvmFiletype
	 * 
	 * @return zvmFiletype (String)
	 */
	protected final String getZvmFiletype() {
		return zvmFiletype;
	}

	/**
	 * Sets zvmFiletype
	 * 
	 * @param zvmFiletype The filetype of the zVM file
	 */
	public final void setZvmFiletype(String zvmFiletype) {
		this.zvmFiletype = zvmFiletype;
		if(dbg.trace) {
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), 
					LogString.valueOf(this.zvmFiletype));	
		}
	}

	/**
	 * Gets zvmHost
	 * 
	 * @return zvmHost (String)
	 */
	public final String getZvmHost() {
		return zvmHost;
	}

	/**
	 * Sets zvmHost
	 * 
	 * @param zvmHost The IP address of the zVM host
	 */
	public final void setZvmHost(String zvmHost) {
		this.zvmHost = zvmHost;
		if(dbg.trace) {
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), 
					LogString.valueOf(this.zvmHost));	
		}
	}

	/**
	 * Gets zvmPassword
	 * 
	 * @return zvmPassword (String)
	 */
	public final String getZvmPassword() {
		return zvmPassword;
	}

	/**
	 * Sets zvmPassword
	 * 
	 * @param zvmPassword The encrypted password for the zVM host
	 */
	public final void setZvmPassword(String zvmPassword) {
		this.zvmPassword = zvmPassword;
		if(dbg.trace) {
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), 
					LogString.valueOf(this.zvmPassword));	
		}
	}
	
	/**
	 * Gets zvmUser
	 * 
	 * @return zvmUser (String)
	 */
	public final String getZvmUser() {
		return zvmUser;
	}

	/**
	 * Sets zvmUser
	 * 
	 * @param zvmUser The user id used for the ftp connection
	 */
	public final void setZvmUser(String zvmUser) {
		this.zvmUser = zvmUser;
		if(dbg.trace) {
			Debug.inout(dbg, simpleName, new MethodName() {}.getName(), 
					LogString.valueOf(this.zvmUser));	
		}
	}
	
	/**
	 * A class for handling authentication challenges from the zVM 
	 */
	class zVMAuthenticator extends Authenticator {
		
		  /**
		   * These initial values are always replaced by setCredentials before doExecute installs
		   * this authenticator.
		   */
		  String username = "usr1:", password = "pwd1:"; 

		  /**
		   * Saves the credentials to return when the client needs them
		   * 
		   * @param uidName The connection credentials
		   * @param pwdName The connection credentials
		   */
		  public void setCredentials (String uidName, String pwdName) {
			  username = uidName;
			  password = pwdName;
			  getPasswordAuthentication();
		  }
		  
		  /**
		   * @see java.net.Authenticator#getPasswordAuthentication()
		   */
		  @Override
		protected PasswordAuthentication getPasswordAuthentication() {
			// Requests from any other host get null, so the z/VM credentials are only offered to
			// zvmHost.
			if (!isZvmHostRequest()) {
				return null;
			}
			return new PasswordAuthentication (username, password.toCharArray());
		}

		private boolean isZvmHostRequest() {
			String host = getRequestingHost();
			InetAddress site = getRequestingSite();
			// zvmHost matches either the requesting host name, ignoring case, or the requesting
			// site's literal address compared exactly. An address written in another textual form
			// does not match. This reads the enclosing task's zvmHost, so it sees the value after
			// property defaulting.
			return zvmHost != null
				&& ((host != null && host.equalsIgnoreCase(zvmHost))
				|| (site != null && zvmHost.equals(site.getHostAddress())));
		}
	}

}
