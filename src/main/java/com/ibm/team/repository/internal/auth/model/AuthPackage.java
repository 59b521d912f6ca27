package com.ibm.team.repository.internal.auth.model;

import com.ibm.team.repository.internal.auth.model.impl.AuthPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The <b>Package</b> for the model.
 * It contains accessors for the meta objects to represent
 * <ul>
 *   <li>each class,</li>
 *   <li>each feature of each class,</li>
 *   <li>each enum,</li>
 *   <li>and each data type</li>
 * </ul>
 */
public interface AuthPackage extends EPackage {
    /**
     * The package name.
     */
    String eNAME = "auth";

    /**
     * The package namespace URI.
     */
    String eNS_URI = "com.ibm.team.repository.auth";

    /**
     * The package namespace name.
     */
    String eNS_PREFIX = "auth";

    /**
     * The singleton instance of the package.
     */
    AuthPackage eINSTANCE = AuthPackageImpl.init();

    /**
     * The meta object id for the '{@link com.ibm.team.repository.internal.auth.model.impl.JAuthTokenImpl <em>JAuth Token</em>}' class.
     * @see com.ibm.team.repository.internal.auth.model.impl.JAuthTokenImpl
     * @see com.ibm.team.repository.internal.auth.model.impl.AuthPackageImpl#getJAuthToken()
     */
    int JAUTH_TOKEN = 0;

    /**
     * The feature id for the '<em><b>STATE ID</b></em>' attribute.
     */
    int JAUTH_TOKEN__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     */
    int JAUTH_TOKEN__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     */
    int JAUTH_TOKEN__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     */
    int JAUTH_TOKEN__IMMUTABLE = 3;

    /**
     * The feature id for the '<em><b>Context Id</b></em>' attribute.
     */
    int JAUTH_TOKEN__CONTEXT_ID = 4;

    /**
     * The feature id for the '<em><b>Modified</b></em>' attribute.
     */
    int JAUTH_TOKEN__MODIFIED = 5;

    /**
     * The feature id for the '<em><b>Modified By</b></em>' reference.
     */
    int JAUTH_TOKEN__MODIFIED_BY = 6;

    /**
     * The feature id for the '<em><b>Working Copy</b></em>' attribute.
     */
    int JAUTH_TOKEN__WORKING_COPY = 7;

    /**
     * The feature id for the '<em><b>String Extensions</b></em>' reference list.
     */
    int JAUTH_TOKEN__STRING_EXTENSIONS = 8;

    /**
     * The feature id for the '<em><b>Int Extensions</b></em>' reference list.
     */
    int JAUTH_TOKEN__INT_EXTENSIONS = 9;

    /**
     * The feature id for the '<em><b>Boolean Extensions</b></em>' reference list.
     */
    int JAUTH_TOKEN__BOOLEAN_EXTENSIONS = 10;

    /**
     * The feature id for the '<em><b>Timestamp Extensions</b></em>' reference list.
     */
    int JAUTH_TOKEN__TIMESTAMP_EXTENSIONS = 11;

    /**
     * The feature id for the '<em><b>Long Extensions</b></em>' reference list.
     */
    int JAUTH_TOKEN__LONG_EXTENSIONS = 12;

    /**
     * The feature id for the '<em><b>Large String Extensions</b></em>' reference list.
     */
    int JAUTH_TOKEN__LARGE_STRING_EXTENSIONS = 13;

    /**
     * The feature id for the '<em><b>Medium String Extensions</b></em>' reference list.
     */
    int JAUTH_TOKEN__MEDIUM_STRING_EXTENSIONS = 14;

    /**
     * The feature id for the '<em><b>Big Decimal Extensions</b></em>' reference list.
     */
    int JAUTH_TOKEN__BIG_DECIMAL_EXTENSIONS = 15;

    /**
     * The feature id for the '<em><b>Predecessor</b></em>' attribute.
     */
    int JAUTH_TOKEN__PREDECESSOR = 16;

    /**
     * The feature id for the '<em><b>Principal Id</b></em>' attribute.
     */
    int JAUTH_TOKEN__PRINCIPAL_ID = 17;

    /**
     * The feature id for the '<em><b>Token Id</b></em>' attribute.
     */
    int JAUTH_TOKEN__TOKEN_ID = 18;

    /**
     * The feature id for the '<em><b>Expiration</b></em>' attribute.
     */
    int JAUTH_TOKEN__EXPIRATION = 19;

    /**
     * The feature id for the '<em><b>Contributor</b></em>' reference.
     */
    int JAUTH_TOKEN__CONTRIBUTOR = 20;

    /**
     * The feature id for the '<em><b>Roles</b></em>' attribute.
     */
    int JAUTH_TOKEN__ROLES = 21;

    /**
     * The feature id for the '<em><b>Verification Id</b></em>' attribute.
     */
    int JAUTH_TOKEN__VERIFICATION_ID = 22;

    /**
     * The feature id for the '<em><b>Queriable Expiration</b></em>' attribute.
     */
    int JAUTH_TOKEN__QUERIABLE_EXPIRATION = 23;

    /**
     * The number of structural features of the '<em>JAuth Token</em>' class.
     */
    int JAUTH_TOKEN_FEATURE_COUNT = 24;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.internal.auth.model.impl.JAuthTokenHandleImpl <em>JAuth Token Handle</em>}' class.
     * @see com.ibm.team.repository.internal.auth.model.impl.JAuthTokenHandleImpl
     * @see com.ibm.team.repository.internal.auth.model.impl.AuthPackageImpl#getJAuthTokenHandle()
     */
    int JAUTH_TOKEN_HANDLE = 1;

    /**
     * The feature id for the '<em><b>STATE ID</b></em>' attribute.
     */
    int JAUTH_TOKEN_HANDLE__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     */
    int JAUTH_TOKEN_HANDLE__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     */
    int JAUTH_TOKEN_HANDLE__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     */
    int JAUTH_TOKEN_HANDLE__IMMUTABLE = 3;

    /**
     * The number of structural features of the '<em>JAuth Token Handle</em>' class.
     */
    int JAUTH_TOKEN_HANDLE_FEATURE_COUNT = 4;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.internal.auth.model.impl.AppCredsImpl <em>App Creds</em>}' class.
     * @see com.ibm.team.repository.internal.auth.model.impl.AppCredsImpl
     * @see com.ibm.team.repository.internal.auth.model.impl.AuthPackageImpl#getAppCreds()
     */
    int APP_CREDS = 2;

    /**
     * The feature id for the '<em><b>STATE ID</b></em>' attribute.
     */
    int APP_CREDS__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     */
    int APP_CREDS__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     */
    int APP_CREDS__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     */
    int APP_CREDS__IMMUTABLE = 3;

    /**
     * The feature id for the '<em><b>Context Id</b></em>' attribute.
     */
    int APP_CREDS__CONTEXT_ID = 4;

    /**
     * The feature id for the '<em><b>Modified</b></em>' attribute.
     */
    int APP_CREDS__MODIFIED = 5;

    /**
     * The feature id for the '<em><b>Modified By</b></em>' reference.
     */
    int APP_CREDS__MODIFIED_BY = 6;

    /**
     * The feature id for the '<em><b>Working Copy</b></em>' attribute.
     */
    int APP_CREDS__WORKING_COPY = 7;

    /**
     * The feature id for the '<em><b>String Extensions</b></em>' reference list.
     */
    int APP_CREDS__STRING_EXTENSIONS = 8;

    /**
     * The feature id for the '<em><b>Int Extensions</b></em>' reference list.
     */
    int APP_CREDS__INT_EXTENSIONS = 9;

    /**
     * The feature id for the '<em><b>Boolean Extensions</b></em>' reference list.
     */
    int APP_CREDS__BOOLEAN_EXTENSIONS = 10;

    /**
     * The feature id for the '<em><b>Timestamp Extensions</b></em>' reference list.
     */
    int APP_CREDS__TIMESTAMP_EXTENSIONS = 11;

    /**
     * The feature id for the '<em><b>Long Extensions</b></em>' reference list.
     */
    int APP_CREDS__LONG_EXTENSIONS = 12;

    /**
     * The feature id for the '<em><b>Large String Extensions</b></em>' reference list.
     */
    int APP_CREDS__LARGE_STRING_EXTENSIONS = 13;

    /**
     * The feature id for the '<em><b>Medium String Extensions</b></em>' reference list.
     */
    int APP_CREDS__MEDIUM_STRING_EXTENSIONS = 14;

    /**
     * The feature id for the '<em><b>Big Decimal Extensions</b></em>' reference list.
     */
    int APP_CREDS__BIG_DECIMAL_EXTENSIONS = 15;

    /**
     * The feature id for the '<em><b>Predecessor</b></em>' attribute.
     */
    int APP_CREDS__PREDECESSOR = 16;

    /**
     * The feature id for the '<em><b>App Url</b></em>' attribute.
     */
    int APP_CREDS__APP_URL = 17;

    /**
     * The feature id for the '<em><b>App Id</b></em>' attribute.
     */
    int APP_CREDS__APP_ID = 18;

    /**
     * The feature id for the '<em><b>Principal Id</b></em>' attribute.
     */
    int APP_CREDS__PRINCIPAL_ID = 19;

    /**
     * The feature id for the '<em><b>Principal Context</b></em>' attribute.
     */
    int APP_CREDS__PRINCIPAL_CONTEXT = 20;

    /**
     * The feature id for the '<em><b>Token Scheme</b></em>' attribute.
     */
    int APP_CREDS__TOKEN_SCHEME = 21;

    /**
     * The feature id for the '<em><b>Access Token</b></em>' attribute.
     */
    int APP_CREDS__ACCESS_TOKEN = 22;

    /**
     * The feature id for the '<em><b>Token Secret</b></em>' attribute.
     */
    int APP_CREDS__TOKEN_SECRET = 23;

    /**
     * The feature id for the '<em><b>Refresh Token</b></em>' attribute.
     */
    int APP_CREDS__REFRESH_TOKEN = 24;

    /**
     * The feature id for the '<em><b>Verification Token</b></em>' attribute.
     */
    int APP_CREDS__VERIFICATION_TOKEN = 25;

    /**
     * The feature id for the '<em><b>Expiration</b></em>' attribute.
     */
    int APP_CREDS__EXPIRATION = 26;

    /**
     * The feature id for the '<em><b>Queriable Expiration</b></em>' attribute.
     */
    int APP_CREDS__QUERIABLE_EXPIRATION = 27;

    /**
     * The number of structural features of the '<em>App Creds</em>' class.
     */
    int APP_CREDS_FEATURE_COUNT = 28;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.internal.auth.model.impl.AppCredsHandleImpl <em>App Creds Handle</em>}' class.
     * @see com.ibm.team.repository.internal.auth.model.impl.AppCredsHandleImpl
     * @see com.ibm.team.repository.internal.auth.model.impl.AuthPackageImpl#getAppCredsHandle()
     */
    int APP_CREDS_HANDLE = 3;

    /**
     * The feature id for the '<em><b>STATE ID</b></em>' attribute.
     */
    int APP_CREDS_HANDLE__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     */
    int APP_CREDS_HANDLE__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     */
    int APP_CREDS_HANDLE__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     */
    int APP_CREDS_HANDLE__IMMUTABLE = 3;

    /**
     * The number of structural features of the '<em>App Creds Handle</em>' class.
     */
    int APP_CREDS_HANDLE_FEATURE_COUNT = 4;

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.auth.model.JAuthToken <em>JAuth Token</em>}'.
     * @return the meta object for class '<em>JAuth Token</em>'.
     * @see com.ibm.team.repository.internal.auth.model.JAuthToken
     */
    EClass getJAuthToken();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.auth.model.JAuthToken#getPrincipalId <em>Principal Id</em>}'.
     * @return the meta object for the attribute '<em>Principal Id</em>'.
     * @see com.ibm.team.repository.internal.auth.model.JAuthToken#getPrincipalId()
     * @see #getJAuthToken()
     */
    EAttribute getJAuthToken_PrincipalId();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.auth.model.JAuthToken#getTokenId <em>Token Id</em>}'.
     * @return the meta object for the attribute '<em>Token Id</em>'.
     * @see com.ibm.team.repository.internal.auth.model.JAuthToken#getTokenId()
     * @see #getJAuthToken()
     */
    EAttribute getJAuthToken_TokenId();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.auth.model.JAuthToken#getExpiration <em>Expiration</em>}'.
     * @return the meta object for the attribute '<em>Expiration</em>'.
     * @see com.ibm.team.repository.internal.auth.model.JAuthToken#getExpiration()
     * @see #getJAuthToken()
     */
    EAttribute getJAuthToken_Expiration();

    /**
     * Returns the meta object for the reference '{@link com.ibm.team.repository.internal.auth.model.JAuthToken#getContributor <em>Contributor</em>}'.
     * @return the meta object for the reference '<em>Contributor</em>'.
     * @see com.ibm.team.repository.internal.auth.model.JAuthToken#getContributor()
     * @see #getJAuthToken()
     */
    EReference getJAuthToken_Contributor();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.auth.model.JAuthToken#getRoles <em>Roles</em>}'.
     * @return the meta object for the attribute '<em>Roles</em>'.
     * @see com.ibm.team.repository.internal.auth.model.JAuthToken#getRoles()
     * @see #getJAuthToken()
     */
    EAttribute getJAuthToken_Roles();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.auth.model.JAuthToken#getVerificationId <em>Verification Id</em>}'.
     * @return the meta object for the attribute '<em>Verification Id</em>'.
     * @see com.ibm.team.repository.internal.auth.model.JAuthToken#getVerificationId()
     * @see #getJAuthToken()
     */
    EAttribute getJAuthToken_VerificationId();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.auth.model.JAuthToken#getQueriableExpiration <em>Queriable Expiration</em>}'.
     * @return the meta object for the attribute '<em>Queriable Expiration</em>'.
     * @see com.ibm.team.repository.internal.auth.model.JAuthToken#getQueriableExpiration()
     * @see #getJAuthToken()
     */
    EAttribute getJAuthToken_QueriableExpiration();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.auth.model.JAuthTokenHandle <em>JAuth Token Handle</em>}'.
     * @return the meta object for class '<em>JAuth Token Handle</em>'.
     * @see com.ibm.team.repository.internal.auth.model.JAuthTokenHandle
     */
    EClass getJAuthTokenHandle();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.auth.model.AppCreds <em>App Creds</em>}'.
     * @return the meta object for class '<em>App Creds</em>'.
     * @see com.ibm.team.repository.internal.auth.model.AppCreds
     */
    EClass getAppCreds();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getAppUrl <em>App Url</em>}'.
     * @return the meta object for the attribute '<em>App Url</em>'.
     * @see com.ibm.team.repository.internal.auth.model.AppCreds#getAppUrl()
     * @see #getAppCreds()
     */
    EAttribute getAppCreds_AppUrl();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getAppId <em>App Id</em>}'.
     * @return the meta object for the attribute '<em>App Id</em>'.
     * @see com.ibm.team.repository.internal.auth.model.AppCreds#getAppId()
     * @see #getAppCreds()
     */
    EAttribute getAppCreds_AppId();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getPrincipalId <em>Principal Id</em>}'.
     * @return the meta object for the attribute '<em>Principal Id</em>'.
     * @see com.ibm.team.repository.internal.auth.model.AppCreds#getPrincipalId()
     * @see #getAppCreds()
     */
    EAttribute getAppCreds_PrincipalId();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getPrincipalContext <em>Principal Context</em>}'.
     * @return the meta object for the attribute '<em>Principal Context</em>'.
     * @see com.ibm.team.repository.internal.auth.model.AppCreds#getPrincipalContext()
     * @see #getAppCreds()
     */
    EAttribute getAppCreds_PrincipalContext();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getTokenScheme <em>Token Scheme</em>}'.
     * @return the meta object for the attribute '<em>Token Scheme</em>'.
     * @see com.ibm.team.repository.internal.auth.model.AppCreds#getTokenScheme()
     * @see #getAppCreds()
     */
    EAttribute getAppCreds_TokenScheme();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getAccessToken <em>Access Token</em>}'.
     * @return the meta object for the attribute '<em>Access Token</em>'.
     * @see com.ibm.team.repository.internal.auth.model.AppCreds#getAccessToken()
     * @see #getAppCreds()
     */
    EAttribute getAppCreds_AccessToken();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getTokenSecret <em>Token Secret</em>}'.
     * @return the meta object for the attribute '<em>Token Secret</em>'.
     * @see com.ibm.team.repository.internal.auth.model.AppCreds#getTokenSecret()
     * @see #getAppCreds()
     */
    EAttribute getAppCreds_TokenSecret();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getRefreshToken <em>Refresh Token</em>}'.
     * @return the meta object for the attribute '<em>Refresh Token</em>'.
     * @see com.ibm.team.repository.internal.auth.model.AppCreds#getRefreshToken()
     * @see #getAppCreds()
     */
    EAttribute getAppCreds_RefreshToken();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getVerificationToken <em>Verification Token</em>}'.
     * @return the meta object for the attribute '<em>Verification Token</em>'.
     * @see com.ibm.team.repository.internal.auth.model.AppCreds#getVerificationToken()
     * @see #getAppCreds()
     */
    EAttribute getAppCreds_VerificationToken();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getExpiration <em>Expiration</em>}'.
     * @return the meta object for the attribute '<em>Expiration</em>'.
     * @see com.ibm.team.repository.internal.auth.model.AppCreds#getExpiration()
     * @see #getAppCreds()
     */
    EAttribute getAppCreds_Expiration();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getQueriableExpiration <em>Queriable Expiration</em>}'.
     * @return the meta object for the attribute '<em>Queriable Expiration</em>'.
     * @see com.ibm.team.repository.internal.auth.model.AppCreds#getQueriableExpiration()
     * @see #getAppCreds()
     */
    EAttribute getAppCreds_QueriableExpiration();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.auth.model.AppCredsHandle <em>App Creds Handle</em>}'.
     * @return the meta object for class '<em>App Creds Handle</em>'.
     * @see com.ibm.team.repository.internal.auth.model.AppCredsHandle
     */
    EClass getAppCredsHandle();

    /**
     * Returns the factory that creates the instances of the model.
     * @return the factory that creates the instances of the model.
     */
    AuthFactory getAuthFactory();

    /**
     * Defines literals for the meta objects that represent
     * <ul>
     *   <li>each class,</li>
     *   <li>each feature of each class,</li>
     *   <li>each enum,</li>
     *   <li>and each data type</li>
     * </ul>
     */
    interface Literals {
        /**
         * The meta object literal for the '{@link com.ibm.team.repository.internal.auth.model.impl.JAuthTokenImpl <em>JAuth Token</em>}' class.
         * @see com.ibm.team.repository.internal.auth.model.impl.JAuthTokenImpl
         * @see com.ibm.team.repository.internal.auth.model.impl.AuthPackageImpl#getJAuthToken()
         */
        EClass JAUTH_TOKEN = eINSTANCE.getJAuthToken();

        /**
         * The meta object literal for the '<em><b>Principal Id</b></em>' attribute feature.
         */
        EAttribute JAUTH_TOKEN__PRINCIPAL_ID = eINSTANCE.getJAuthToken_PrincipalId();

        /**
         * The meta object literal for the '<em><b>Token Id</b></em>' attribute feature.
         */
        EAttribute JAUTH_TOKEN__TOKEN_ID = eINSTANCE.getJAuthToken_TokenId();

        /**
         * The meta object literal for the '<em><b>Expiration</b></em>' attribute feature.
         */
        EAttribute JAUTH_TOKEN__EXPIRATION = eINSTANCE.getJAuthToken_Expiration();

        /**
         * The meta object literal for the '<em><b>Contributor</b></em>' reference feature.
         */
        EReference JAUTH_TOKEN__CONTRIBUTOR = eINSTANCE.getJAuthToken_Contributor();

        /**
         * The meta object literal for the '<em><b>Roles</b></em>' attribute feature.
         */
        EAttribute JAUTH_TOKEN__ROLES = eINSTANCE.getJAuthToken_Roles();

        /**
         * The meta object literal for the '<em><b>Verification Id</b></em>' attribute feature.
         */
        EAttribute JAUTH_TOKEN__VERIFICATION_ID = eINSTANCE.getJAuthToken_VerificationId();

        /**
         * The meta object literal for the '<em><b>Queriable Expiration</b></em>' attribute feature.
         */
        EAttribute JAUTH_TOKEN__QUERIABLE_EXPIRATION = eINSTANCE.getJAuthToken_QueriableExpiration();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.internal.auth.model.impl.JAuthTokenHandleImpl <em>JAuth Token Handle</em>}' class.
         * @see com.ibm.team.repository.internal.auth.model.impl.JAuthTokenHandleImpl
         * @see com.ibm.team.repository.internal.auth.model.impl.AuthPackageImpl#getJAuthTokenHandle()
         */
        EClass JAUTH_TOKEN_HANDLE = eINSTANCE.getJAuthTokenHandle();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.internal.auth.model.impl.AppCredsImpl <em>App Creds</em>}' class.
         * @see com.ibm.team.repository.internal.auth.model.impl.AppCredsImpl
         * @see com.ibm.team.repository.internal.auth.model.impl.AuthPackageImpl#getAppCreds()
         */
        EClass APP_CREDS = eINSTANCE.getAppCreds();

        /**
         * The meta object literal for the '<em><b>App Url</b></em>' attribute feature.
         */
        EAttribute APP_CREDS__APP_URL = eINSTANCE.getAppCreds_AppUrl();

        /**
         * The meta object literal for the '<em><b>App Id</b></em>' attribute feature.
         */
        EAttribute APP_CREDS__APP_ID = eINSTANCE.getAppCreds_AppId();

        /**
         * The meta object literal for the '<em><b>Principal Id</b></em>' attribute feature.
         */
        EAttribute APP_CREDS__PRINCIPAL_ID = eINSTANCE.getAppCreds_PrincipalId();

        /**
         * The meta object literal for the '<em><b>Principal Context</b></em>' attribute feature.
         */
        EAttribute APP_CREDS__PRINCIPAL_CONTEXT = eINSTANCE.getAppCreds_PrincipalContext();

        /**
         * The meta object literal for the '<em><b>Token Scheme</b></em>' attribute feature.
         */
        EAttribute APP_CREDS__TOKEN_SCHEME = eINSTANCE.getAppCreds_TokenScheme();

        /**
         * The meta object literal for the '<em><b>Access Token</b></em>' attribute feature.
         */
        EAttribute APP_CREDS__ACCESS_TOKEN = eINSTANCE.getAppCreds_AccessToken();

        /**
         * The meta object literal for the '<em><b>Token Secret</b></em>' attribute feature.
         */
        EAttribute APP_CREDS__TOKEN_SECRET = eINSTANCE.getAppCreds_TokenSecret();

        /**
         * The meta object literal for the '<em><b>Refresh Token</b></em>' attribute feature.
         */
        EAttribute APP_CREDS__REFRESH_TOKEN = eINSTANCE.getAppCreds_RefreshToken();

        /**
         * The meta object literal for the '<em><b>Verification Token</b></em>' attribute feature.
         */
        EAttribute APP_CREDS__VERIFICATION_TOKEN = eINSTANCE.getAppCreds_VerificationToken();

        /**
         * The meta object literal for the '<em><b>Expiration</b></em>' attribute feature.
         */
        EAttribute APP_CREDS__EXPIRATION = eINSTANCE.getAppCreds_Expiration();

        /**
         * The meta object literal for the '<em><b>Queriable Expiration</b></em>' attribute feature.
         */
        EAttribute APP_CREDS__QUERIABLE_EXPIRATION = eINSTANCE.getAppCreds_QueriableExpiration();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.internal.auth.model.impl.AppCredsHandleImpl <em>App Creds Handle</em>}' class.
         * @see com.ibm.team.repository.internal.auth.model.impl.AppCredsHandleImpl
         * @see com.ibm.team.repository.internal.auth.model.impl.AuthPackageImpl#getAppCredsHandle()
         */
        EClass APP_CREDS_HANDLE = eINSTANCE.getAppCredsHandle();

    }

} // AuthPackage
