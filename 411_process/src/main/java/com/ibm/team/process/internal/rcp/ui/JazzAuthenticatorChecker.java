/*
 * Adapter factory that returns itself when asked for IAuthenticatorChecker; its check installs the
 * shared JazzAuthenticator as the process-wide default.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.foundation.rcp.core.IAuthenticatorChecker;

import org.eclipse.core.runtime.IAdapterFactory;

public class JazzAuthenticatorChecker implements IAuthenticatorChecker, IAdapterFactory {
	
	public void ensureAuthenticatorRegistered() {
		JazzAuthenticator.setAuthenticator();
	}

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adapterType == IAuthenticatorChecker.class) {
			return this;
		}
		return null;
	}
	

	public Class[] getAdapterList() {
		return new Class[] { IAuthenticatorChecker.class };
	}
}
