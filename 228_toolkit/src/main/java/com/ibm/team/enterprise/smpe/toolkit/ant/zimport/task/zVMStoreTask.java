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
 * Ant Task to store a file on a zVM host using FTP
 */
public class zVMStoreTask extends AbstractExtensionsTask {

	/**
	 * Attributes left null are either read from project properties in doExecute (host, password,
	 * user) or rejected there as required; zvmCodePage stays optional.
	 */
	private boolean binaryFile = false;
	private boolean deleteFile = false;
	private String file;
	private boolean processHostFtp = true;
	private String zvmCodePage;
	private String zvmDisk;
	private String zvmFilename;
	private String zvmFiletype;
	private String zvmHost;
	private String zvmPassword;
	private String zvmUser;

	/**
	 * Initialisation
	 */
	@Override
	public final void init() {
		super.init();
		
		if (dbg.isFlow()) Debug.setup(dbg, new String[] {simpleName});
		
	} // end init()

	/**
	 * Execute the Ant Task
	 */
	@Override
	public final void doExecute() throws BuildException {
		// Local Variables
		File storeFile;
		String remoteDir;
		String remoteFile;
		
		if (dbg.isFlow()) Debug.enter(dbg, new String[] {simpleName});
		
        // Obtain zVM host, password and user from project properties when not set.
        if( zvmHost == null ) {
            // This runs before the checks below, so a value given only as a project property
            // passes the required check. An attribute set on the task always wins over the
            // property.
            zvmHost = getProject().getProperty("zvmHost");
        }
        if( zvmPassword == null ) {
            zvmPassword = getProject().getProperty("zvmPassword");
        }
        if( zvmUser == null ) {
            zvmUser = getProject().getProperty("zvmUser");
        }
        
		// Verify attributes
		if (!Verification.isNonBlank(file)) {
			throw new BuildException(Messages.ZIM_REQUIRED_FILE);
		}
		
		// The checks run in a fixed order, so only the first missing value is reported in the
		// BuildException.
		if (!Verification.isNonBlank(zvmDisk)) {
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
		
		// Ftp Authenticator
		zVMAuthenticator authenticator = new zVMAuthenticator();
		// The password is decrypted here and again at every FTP login in storeFile. A decryption
		// failure stops the task before any connection is made.
		authenticator.setCredentials(zvmUser, getDecryptedPwd(zvmPassword));
		// Authenticator.setDefault is JVM-wide. It replaces any default authenticator for all
		// later connections made in the same JVM.
		Authenticator.setDefault(authenticator);

		// Remote directory and file names
		remoteDir = (zvmUser + "." + zvmDisk).toUpperCase();
		// Both names are upper-cased. For example, user "maint" and disk "191" give "MAINT.191",
		// and filename "profile" with filetype "exec" gives "PROFILE.EXEC".
		remoteFile = (zvmFilename + "." + zvmFiletype).toUpperCase();
		
		// A relative path is resolved against AntTools.getBasedir. An absolute path is used as
		// given.
		if (FileUtilities.isRelative(file)) {
			storeFile = new File(AntTools.getBasedir(this), file);	
		} else {
			storeFile = new File(file);
		}
		
		if (dbg.isDebug()) {
			Debug.debug(dbg, new String[] {simpleName, "remoteD", LogString.valueOf(remoteDir)});
			Debug.debug(dbg, new String[] {simpleName, "remoteF", LogString.valueOf(remoteFile)});
			Debug.debug(dbg, new String[] {simpleName, "file", LogString.valueOf(storeFile.getAbsolutePath())});
		}
		
		// When this is false, the attributes are still verified and the default authenticator is
		// still installed, but nothing is transferred.
		if (processHostFtp) {
			try {
				storeFile(storeFile, remoteDir, remoteFile);
				
			} catch (IOException e) {
				// Any IOException from the transfer, including a missing local file, becomes a
				// BuildException naming the local file.
				throw new BuildException(NLS.bind(Common.COMMON_EXCEPTION_FILE_EXCEPTION, storeFile), e);
				
			} // end try
			
		} // end if
		
        if (dbg.isFlow()) Debug.leave(dbg, new String[] {simpleName});
		
	} // end doExecute()

	/**
	 * Store a file on the zVM host
	 * 
	 * @param local The local file
	 * @param remoteDir The remote directory (zVM disk)
	 * @param remoteFile The remote file
	 * @throws SocketException
	 * @throws IOException
	 */
	private void storeFile(File local, String remoteDir, String remoteFile) throws SocketException, IOException {
		// Loop Indicators
		int i = 0;
		
		if (dbg.isFlow()) Debug.enter(dbg, new String[] {simpleName, new MethodName(){}.getName()});
		
		// This creates only the parent directories. A missing local file still fails at the
		// FileInputStream below.
		local.getParentFile().mkdirs();
		
		// Each pass opens a new stream and a new FTP session. The loop ends on the first pass
		// where the local file measured more than zero bytes.
		for (;;) {
			// Files
			InputStream ifd = new FileInputStream(local);
			
	        FTPClient ftp = new FTPClient();
	        // connect(String) uses the FTP default port.
	        ftp.connect(zvmHost);
	        
	        ftp.login(zvmUser, getDecryptedPwd(zvmPassword));
	        
	        // A non-blank code page takes precedence: the site translate command is sent and
	        // binaryFile is ignored.
	        if (Verification.isNonBlank(zvmCodePage)) {
	        	ftp.sendSiteCommand("translate " + zvmCodePage);

	        } else if (binaryFile) {
	        	// Without a code page or binaryFile, the client keeps its default ASCII transfer
	        	// type.
	        	ftp.setFileType(FTP.BINARY_FILE_TYPE);
	        	
	        } // end if
	        
	        // The target directory is the upper-cased USER.DISK name built in doExecute.
	        ftp.changeWorkingDirectory(remoteDir);
	        
	        ftp.storeFile(remoteFile , ifd);
	        
	        // The stream is closed before the length is read and before the file may be deleted.
	        ifd.close();
	        
	        // Length of the local file before it is possibly deleted
	        long localLength = local.length();
	        
	        if (deleteFile) {
	        	local.delete();
	        }
	        
	        ftp.disconnect();
	        
	        if (localLength == 0) {
	        	// i counts empty passes from 0, so passes one to three run again and the fourth
	        	// empty pass throws.
	        	if (i++ == 3) {
	        		throw new BuildException(NLS.bind(Common.COMMON_EXCEPTION_FTP_STORE, local.toString(), 
	        				new Object[] {remoteDir, remoteFile}));
	        		
	        	} // end if
	        	
	        } else {
	        	break;
	        	
	        } // end if
	        
		} // end for
		
		if (dbg.isFlow()) Debug.leave(dbg, new String[] {simpleName, new MethodName(){}.getName(), LogString.valueOf(local.getName())});
	
	} // end storeFile()

	/**
	 * Get the decrypted zVM Password
	 * 
	 * @param pwdString The encrypted password 
	 * @return The decrypted password
	 * @throws BuildException
	 */
	private String getDecryptedPwd(String pwdString) throws BuildException {
		String result = null;

		// Any exception from decryption, checked or not, becomes a BuildException with the cause
		// attached.
		try {
			result = new zImportPassword().decrypt(this, pwdString);
			
		} catch (Exception e) {
			throw new BuildException(NLS.bind(Common.COMMON_EXCEPTION_DECRYPT, pwdString), e);
			
		} // end try

		return result;
		
	} // end getDecryptedPwd()

	/**
	 * Indicate if file contains binary data
	 * 
	 * @return binaryFile
	 */
	public final boolean getBinaryFile() {
		return binaryFile;
	}

	/**
	 * Indicate if file contains binary data
	 * 
	 * @param binaryFile
	 */
	public final void setBinaryFile(boolean binaryFile) {
		this.binaryFile = binaryFile;
		
		if (dbg.isFlow()) Debug.inout(dbg, new String[] {simpleName, new MethodName(){}.getName(), LogString.valueOf(this.binaryFile)});
		
	} // end setBinaryFile()

	/**
	 * Indicates if to delete the file
	 * 
	 * @return deleteFile
	 */
	public final boolean getDeleteFile() {
		return deleteFile;
	}

	/**
	 * Indicates if to delete the file
	 * 
	 * @param deleteFile
	 */
	public final void setDeleteFile(boolean deleteFile) {
		this.deleteFile = deleteFile;
		
		if (dbg.isFlow()) Debug.inout(dbg, new String[] {simpleName, new MethodName(){}.getName(), LogString.valueOf(this.deleteFile)});
		
	} // end setDeleteFile()

	/**
	 * File to upload
	 * 
	 * @return file
	 */
	public final String getFile() {
		return file;
	}

	/**
	 * File to upload
	 * 
	 * @param file
	 */
	public final void setFile(String file) {
		this.file = file;
		
		if (dbg.isFlow()) Debug.inout(dbg, new String[] {simpleName, new MethodName(){}.getName(), LogString.valueOf(this.file)});
		
	} // end setFile()

	/** 
	 * Indicates if to process Host FTP
	 * 
	 * @return processHostFtp
	 */
	public final boolean getProcessHostFtp() {
		return processHostFtp;
	}

	/** 
	 * Indicates if to process Host FTP
	 * 
	 * @param processHostFtp
	 */
	public final void setProcessHostFtp(boolean processHostFtp) {
		this.processHostFtp = processHostFtp;
		
		if (dbg.isFlow()) Debug.inout(dbg, new String[] {simpleName, new MethodName(){}.getName(), LogString.valueOf(this.processHostFtp)});
		
	} // end setProcessHostFtp()

	/**
	 * zVM codepage 
	 * 
	 * @return zvmCodePage
	 */
	public final String getZvmCodePage() {
		return zvmCodePage;
	}

	/**
	 * zVM codepage 
	 * 
	 * @param zvmCodePage
	 */
	public final void setZvmCodePage(String zvmCodePage) {
		this.zvmCodePage = zvmCodePage;
		
		if (dbg.isFlow()) Debug.inout(dbg, new String[] {simpleName, new MethodName(){}.getName(), LogString.valueOf(this.zvmCodePage)});
		
	} // end setZvmCodePage()

	/**
	 * Name of the zVM disk
	 * 
	 * @return zvmDisk
	 */
	public final String getZvmDisk() {
		return zvmDisk;
	}

	/**
	 * Name of the zVM disk
	 * 
	 * @param zvmDisk
	 */
	public final void setZvmDisk(String zvmDisk) {
		this.zvmDisk = zvmDisk;
		
		if (dbg.isFlow()) Debug.inout(dbg, new String[] {simpleName, new MethodName(){}.getName(), LogString.valueOf(this.zvmDisk)});
		
	} // end setZvmDisk()

	/**
	 * Name of the zVM filename
	 * 
	 * @return zvmFilename
	 */
	protected final String getZvmFilename() {
		return zvmFilename;
	}

	/**
	 * Name of the zVM filename
	 * 
	 * @param zvmFilename
	 */
	public final void setZvmFilename(String zvmFilename) {
		this.zvmFilename = zvmFilename;
		
		if (dbg.isFlow()) Debug.inout(dbg, new String[] {simpleName, new MethodName(){}.getName(), LogString.valueOf(this.zvmFilename)});
		
	} // end setZvmFilename()

	/**
	 * Name of the zVM filetype
	 * 
	 * @return zvmFiletype
	 */
	protected final String getZvmFiletype() {
		return zvmFiletype;
	}

	/**
	 * Name of the zVM filetype
	 * 
	 * @param zvmFiletype
	 */
	public final void setZvmFiletype(String zvmFiletype) {
		this.zvmFiletype = zvmFiletype;
		
		if (dbg.isFlow()) Debug.inout(dbg, new String[] {simpleName, new MethodName(){}.getName(), LogString.valueOf(this.zvmFiletype)});
		
	} // end setZvmFiletype()

	/**
	 * zVM host name or IP address
	 * 
	 * @return zvmHost
	 */
	public final String getZvmHost() {
		return zvmHost;
	}

	/**
	 * zVM host name or IP address
	 * 
	 * @param zvmHost
	 */
	public final void setZvmHost(String zvmHost) {
		this.zvmHost = zvmHost;
		
		if (dbg.isFlow()) Debug.inout(dbg, new String[] {simpleName, new MethodName(){}.getName(), LogString.valueOf(this.zvmHost)});
		
	} // end setZvmHost()

	/**
	 * zVM password
	 * 
	 * @return zvmPassword
	 */
	public final String getZvmPassword() {
		return zvmPassword;
	}

	/**
	 * zVM password
	 * 
	 * @param zvmPassword
	 */
	public final void setZvmPassword(String zvmPassword) {
		this.zvmPassword = zvmPassword;
		
		// The password value itself is not logged
		if (dbg.isFlow()) Debug.inout(dbg, new String[] {simpleName, new MethodName(){}.getName()});
		
	} // end setZvmPassword()

	/**
	 * zVM user name
	 * 
	 * @return zvmUser
	 */
	public final String getZvmUser() {
		return zvmUser;
	}

	/**
	 * zVM user name
	 * 
	 * @param zvmUser
	 */
	public final void setZvmUser(String zvmUser) {
		this.zvmUser = zvmUser;
		
		if (dbg.isFlow()) Debug.inout(dbg, new String[] {simpleName, new MethodName(){}.getName(), LogString.valueOf(this.zvmUser)});
		
	} // end setZvmUser()

	/**
	 * Authenticator supplying the zVM user ID and password
	 */
	class zVMAuthenticator extends Authenticator {
		String username = "usr1:";
		String password = "pwd1:";
		
		/**
		 * Both values replace the initial ones and are used for every later authentication
		 * request.
		 */
		public void setCredentials(String username,String password) { 
			this.username = username; 
			this.password = password;
			getPasswordAuthentication(); 
		}
		
		@Override
		protected PasswordAuthentication getPasswordAuthentication () { 
			// Every request gets the same credentials, whatever host, port or scheme asks, as a
			// new char array each time.
			return new PasswordAuthentication( username, password.toCharArray() ); 
		}
		
	} // end class zVMAuthenticator
	
} // end zVMStoreTask
