package com.ibm.team.repository.internal.auth.model;

import com.ibm.team.repository.internal.auth.model.impl.AuthFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 */
public interface AuthFactory extends EFactory {
    /**
     * The singleton instance of the factory.
     */
    AuthFactory eINSTANCE = AuthFactoryImpl.init();

    /**
     * Returns a new object of class '<em>JAuth Token</em>'.
     * @return a new object of class '<em>JAuth Token</em>'.
     */
    JAuthToken createJAuthToken();

    /**
     * Returns a new object of class '<em>JAuth Token Handle</em>'.
     * @return a new object of class '<em>JAuth Token Handle</em>'.
     */
    JAuthTokenHandle createJAuthTokenHandle();

    /**
     * Returns a new object of class '<em>App Creds</em>'.
     * @return a new object of class '<em>App Creds</em>'.
     */
    AppCreds createAppCreds();

    /**
     * Returns a new object of class '<em>App Creds Handle</em>'.
     * @return a new object of class '<em>App Creds Handle</em>'.
     */
    AppCredsHandle createAppCredsHandle();

    /**
     * Returns the package supported by this factory.
     * @return the package supported by this factory.
     */
    AuthPackage getAuthPackage();

} // AuthFactory
