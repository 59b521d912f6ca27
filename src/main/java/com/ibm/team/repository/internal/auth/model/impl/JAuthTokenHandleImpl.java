/*
 * Handle implementation for JAuthToken: it adds nothing to SimpleItemHandleImpl except reporting
 * the auth package's JAuthTokenHandle class as its static EClass.
 */
package com.ibm.team.repository.internal.auth.model.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.internal.auth.model.AuthPackage;
import com.ibm.team.repository.internal.auth.model.JAuthTokenHandle;

import org.eclipse.emf.ecore.EClass;

public class JAuthTokenHandleImpl extends SimpleItemHandleImpl implements JAuthTokenHandle {
	protected int ALL_FLAGS = 0;

	/**
	 * Protected; AuthFactoryImpl.createJAuthTokenHandle, in the same package, creates the
	 * instances.
	 */
	protected JAuthTokenHandleImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return AuthPackage.Literals.JAUTH_TOKEN_HANDLE;
	}

}
