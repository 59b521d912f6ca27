/*
 * Ant task that encrypts a password and publishes the encrypted text as a project property. Ant
 * calls the attribute setters first, then doExecute. doExecute takes the password from the
 * password attribute or, if that was never set, reads it from the password file through
 * PasswordHelper. It then requires both the password and the property name to be non-blank,
 * encrypts the password with Password, and stores the result on the owning project.
 */
package com.ibm.team.build.extensions.toolkit.ant.utilities.task;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.internal.client.Password;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTask;
import com.ibm.team.build.extensions.toolkit.ant.IDebugAnt;
import com.ibm.team.build.internal.PasswordHelper;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class SetPasswordTask extends AbstractExtensionsTask implements IDebugAnt {
	private boolean	verbose;
	private Project	project;
	private String	password;
	private String	passwordFile;
	private String	property;

	@Override
	public void doExecute() throws BuildException {
		String mnm = (dbg.isOn()) ? new Mnm() {
		}.get() : null;
		if (dbg.isFlow()) {
			Debug.enter(dbg, new String[] { cls, mnm });
		}
		Password pw = new Password();
		String result = "";
		// The file is read only when the password attribute is null. A password set explicitly,
		// even to a blank value, skips the file and then fails the blank check below.
		if (Verification.isNonBlank(this.passwordFile) && this.password == null) {
			File pwFile = new File(this.passwordFile);			
			try {
				this.password = PasswordHelper.getPassword(pwFile);
			} catch (GeneralSecurityException | IOException e) {
				throw new BuildException(e);
			}
		}
		// This one check covers both a missing password attribute and a file that yielded a blank
		// password.
		if (!Verification.isNonBlank(this.password)) {
			throw new BuildException(Common.COMMON_REQUIRED_PASSWORD);
		}
		if (!Verification.isNonBlank(this.property)) {
			throw new BuildException(Common.COMMON_REQUIRED_PROPERTY);
		}
		try {
			// Any exception from encryption is wrapped in a BuildException carrying the
			// COMMON_EXCEPTION_PWD_ENCRYPT message, so the build stops rather than setting the
			// property.
			result = pw.getEncryptedPassword(password);
		} catch (Exception e) {
			throw new BuildException(Common.COMMON_EXCEPTION_PWD_ENCRYPT, e);
		}
		this.project = getProject();
		// By Ant's immutable-property rule, setNewProperty leaves an already-defined property at
		// its existing value.
		project.setNewProperty(property, result);
		if (dbg.isFlow()) {
			Debug.leave(dbg, new String[] { cls, mnm });
		}
	}

	protected final String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
		if (dbg.isFlow()) {
			Debug.inout(dbg, new String[] { cls, new Mnm() {
			}.get(), LogString.valueOf(this.password) });
		}
	}

	protected final String getPasswordFile() {
		return passwordFile;
	}

	public void setPasswordFile(String passwordFile) {
		this.passwordFile = passwordFile;
		if (dbg.isFlow()) {
			Debug.inout(dbg, new String[] { cls, new Mnm() {
			}.get(), LogString.valueOf(this.passwordFile) });
		}
	}

	protected final String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
		if (dbg.isFlow()) {
			Debug.inout(dbg, new String[] { cls, new Mnm() {
			}.get(), LogString.valueOf(this.property) });
		}
	}

	protected final boolean getVerbose() {
		return verbose;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
		// Only true changes the debug settings. Passing false leaves dbg's existing debug and
		// trace state as it was.
		if (verbose) {
			dbg.setDebugOn(true);
			dbg.setTrace(true);
		}
		if (dbg.isFlow()) {
			Debug.inout(dbg, new String[] { cls, new Mnm() {
			}.get(), Boolean.toString(this.verbose) });
		}
	}
}
