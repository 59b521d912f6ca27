package com.ibm.team.repository.internal.auth.model.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.internal.auth.model.AppCredsHandle;
import com.ibm.team.repository.internal.auth.model.AuthPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>App Creds Handle</b></em>'. <!-- end-user-doc -->
 * 
 * @generated
 */
public class AppCredsHandleImpl extends SimpleItemHandleImpl implements AppCredsHandle {
	/**
	 * @generated This field/method will be replaced during code generation
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * @generated This field/method will be replaced during code generation
	 */
	protected AppCredsHandleImpl() {
		super();
	}

	/**
	 * @generated NOT
	 */
	protected EClass eStaticClass() {
		return AuthPackage.Literals.APP_CREDS_HANDLE;
	}

} // AppCredsHandleImpl
