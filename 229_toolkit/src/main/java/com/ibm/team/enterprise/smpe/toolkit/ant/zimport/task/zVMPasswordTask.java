package com.ibm.team.enterprise.smpe.toolkit.ant.zimport.task;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTask;
import com.ibm.team.enterprise.smpe.toolkit.internal.zimport.nls.Messages;
import com.ibm.team.enterprise.smpe.toolkit.internal.zimport.util.zImportPassword;

import org.apache.tools.ant.BuildException;

/**
 * The PasswordTask encrypts the given password and logs the result.
 *
 */
public class zVMPasswordTask extends AbstractExtensionsTask {
	
	private String
	    password;       // The clear text password

	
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
	 * Encrypts the password and logs the encrypted form.
	 */
	public final void doExecute() throws BuildException {
		Debug.enter(dbg, simpleName);
		
		// Check that the required task parameters have been satisfied.
		if (!Verification.isNonBlank(password)) {
			// A blank password is rejected before encryption is attempted.
			throw new BuildException(Messages.ZIM_REQUIRED_PASSWORD);
		}
		
		try {
			// The logged value is the encrypted form the fetch and store tasks accept for
			// zvmPassword. Any encryption failure is wrapped in a BuildException.
			log(new zImportPassword().encrypt(this, password));
		} catch (Exception e) {
			throw new BuildException(e);
		}

		Debug.leave(dbg, simpleName);
	}

	/**
	 * Sets password
	 * 
	 * @param password (String)
	 */
	public final void setPassword(String password) {
		this.password = password;
	}
}
