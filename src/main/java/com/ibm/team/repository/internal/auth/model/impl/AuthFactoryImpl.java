/*
 * Builds the EMF model objects of the auth package. init returns a factory already registered
 * under a fixed namespace URI, or a new instance when none is found or the lookup fails. create
 * maps an EClass's classifier ID to the matching implementation constructor.
 */
package com.ibm.team.repository.internal.auth.model.impl;

import com.ibm.team.repository.internal.auth.model.AppCreds;
import com.ibm.team.repository.internal.auth.model.AppCredsHandle;
import com.ibm.team.repository.internal.auth.model.AuthFactory;
import com.ibm.team.repository.internal.auth.model.AuthPackage;
import com.ibm.team.repository.internal.auth.model.JAuthToken;
import com.ibm.team.repository.internal.auth.model.JAuthTokenHandle;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class AuthFactoryImpl extends EFactoryImpl implements AuthFactory {
	public static AuthFactory init() {
		try {
			// Reusing a registered factory keeps one factory per namespace; if the entry is of
			// another type, the cast throws and the catch below absorbs it.
			AuthFactory theAuthFactory = (AuthFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.repository.auth"); 
			if (theAuthFactory != null) {
				return theAuthFactory;
			}
		}
		catch (Exception exception) {
			// A failed lookup is only logged, and control falls through to build a fresh factory.
			EcorePlugin.INSTANCE.log(exception);
		}
		return new AuthFactoryImpl();
	}

	public EObject create(EClass eClass) {
		// Example: an EClass whose classifier ID equals AuthPackage.APP_CREDS returns a new
		// AppCredsImpl, while any ID without a case, such as one from another package, throws
		// IllegalArgumentException naming the class.
		switch (eClass.getClassifierID()) {
		case AuthPackage.JAUTH_TOKEN: return (EObject)createJAuthToken();
		case AuthPackage.JAUTH_TOKEN_HANDLE: return (EObject)createJAuthTokenHandle();
		case AuthPackage.APP_CREDS: return (EObject)createAppCreds();
		case AuthPackage.APP_CREDS_HANDLE: return (EObject)createAppCredsHandle();
		default:
			throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	public JAuthToken createJAuthToken() {
		JAuthTokenImpl jAuthToken = new JAuthTokenImpl();
		return jAuthToken;
	}

	public JAuthTokenHandle createJAuthTokenHandle() {
		JAuthTokenHandleImpl jAuthTokenHandle = new JAuthTokenHandleImpl();
		return jAuthTokenHandle;
	}

	public AppCreds createAppCreds() {
		AppCredsImpl appCreds = new AppCredsImpl();
		return appCreds;
	}

	public AppCredsHandle createAppCredsHandle() {
		AppCredsHandleImpl appCredsHandle = new AppCredsHandleImpl();
		return appCredsHandle;
	}

	public AuthPackage getAuthPackage() {
		// Returns the package this factory is attached to, cast to the auth package interface.
		return (AuthPackage)getEPackage();
	}

	public static AuthPackage getPackage() {
		return AuthPackage.eINSTANCE;
	}

}
