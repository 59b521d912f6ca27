package com.ibm.team.enterprise.smpe.toolkit.ant.zimport.task;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTask;
import com.ibm.team.enterprise.smpe.toolkit.internal.zimport.nls.Messages;
import com.ibm.team.enterprise.smpe.toolkit.internal.zimport.util.zImportPassword;

import org.apache.tools.ant.BuildException;

public class zOSPasswordTask extends AbstractExtensionsTask {

	// Password
	private String password;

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
	 * Encrypt a password specified for an z/OS system
	 * @throws BuildException
	 */
	final public void doExecute() throws BuildException {

		Debug.enter(dbg, simpleName);

		// Password specified?
		if (!Verification.isNonBlank(password)) {
			throw new BuildException(Messages.ZIM_REQUIRED_PASSWORD);
		}

		// Encrypt and display it
		try {
			log(new zImportPassword().encrypt(this, password));
		} catch (Exception e) {
			throw new BuildException(e);
		}

		Debug.leave(dbg, simpleName);
	}
	
	final public void setPassword(String password) {
		this.password = password; 
	}
}
