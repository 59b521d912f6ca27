/*
 * Runs the Kerberos kinit tool to get a ticket for a user, with the password read from an XML
 * password file. doExecute first calls decodePasswordFile, which parses the file with a SAX
 * PasswdHandler and tries to decrypt the value it finds. It then locates kinit under JAVA_HOME and
 * builds the command line, adding "-c" and a cache path only when krb5ccname is set. Finally it
 * runs kinit, waits for it to finish and logs the exit code.
 */
package com.ibm.team.enterprise.build.ant.tasks;

import com.ibm.team.enterprise.build.ant.internal.messages.Messages;
import com.ibm.team.enterprise.build.ant.internal.utils.PasswdHandler;
import com.ibm.team.repository.common.util.ObfuscationHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.GeneralSecurityException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.tools.ant.BuildException;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Obtains a Kerberos ticket by running kinit with the password read from a password file.
 */
public class KinitTask extends AbstractEETask {

	private String userId;
	private String passwordFile;
	/**
	 * Credential cache path handed to kinit after "-c"; when null or empty the option is left out.
	 */
	private String krb5ccname;
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPasswordFile() {
		return passwordFile;
	}

	public void setPasswordFile(String passwordFile) {
		this.passwordFile = passwordFile;
	}

	public String getKrb5ccname() {
		return krb5ccname;
	}

	public void setKrb5ccname(String krb5ccname) {
		this.krb5ccname = krb5ccname;
	}
	
	/**
	 * Parses the XML at path and returns the password that PasswdHandler collected. It tries
	 * decryptString first and returns that result when it succeeds.
	 */
	private String decodePasswordFile(String path) throws ParserConfigurationException, SAXException, IOException {
		String p = "";
		
		InputStream fis = new FileInputStream(path);
		Reader reader = new InputStreamReader(fis);
		InputSource is = new InputSource(reader);
		
		SAXParserFactory factory = SAXParserFactory.newInstance();	
		// Do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = factory.newSAXParser();
		PasswdHandler handler = new PasswdHandler();	
		parser.parse(is, handler);
				
		p = handler.getPasswd();
		String decoded;
		try {
			decoded = new String(ObfuscationHelper.decryptString(p));
		} catch (GeneralSecurityException e) {
			decoded = p;
		}
		
		return decoded;
	}
	
	public void doExecute() {
		logMsg(new StringBuilder().append("KINIT passwordFile=").append(getPasswordFile()).append(" userId=").append(getUserId()).toString());
		String p = ""; 
		
		try {
			// Parse and I/O failures are wrapped in BuildException so that Ant fails the task.
			p = decodePasswordFile(getPasswordFile());
	     } catch (ParserConfigurationException e) {
			throw new BuildException(e);
		} catch (SAXException e) {
			throw new BuildException(e);
		} catch (IOException e) {
			throw new BuildException(e);
		}
				
		String javabin = System.getenv("JAVA_HOME");
		if (javabin == null || javabin.isEmpty()) {
			throw new BuildException(Messages.INVALID_JAVA_HOME);
		} else {
			// For example, JAVA_HOME=/opt/java gives /opt/java/bin/kinit; if that is not an
			// executable file, /opt/java/jre/bin/kinit is used without a further check.
			javabin += "/bin/kinit";
			File tc = new File(javabin);
			boolean tcok = tc.isFile() && tc.canExecute();
			if (!tcok) {
				logMsg(new StringBuilder().append(javabin).append(" do not exist or is not executable").toString());
				javabin = System.getenv("JAVA_HOME") + "/jre/bin/kinit";
			}
			
			String[] command = null;
			
			if (getKrb5ccname() != null && !getKrb5ccname().isEmpty()) {
				command = new String[] { javabin, "-c", getKrb5ccname(), getUserId(), p };
			} else {
				command = new String[] { javabin, getUserId(), p };
			}
			
			Process kinit;
			try {
				// The array form passes each argument separately, with no shell splitting. waitFor
				// blocks until kinit exits, and the exit code is only logged, so the build goes on
				// whatever it is.
				kinit = Runtime.getRuntime().exec(command);
				int rc = kinit.waitFor();
				logMsg(new StringBuilder().append("Kinit rc: ").append(rc).toString());
			} catch (IOException e) {
				throw new BuildException(e);
			} catch (InterruptedException e) {
				throw new BuildException(e);
			}
		}
	}

}
