package com.ibm.team.repository.internal.auth.model;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.SimpleItem;

import java.sql.Timestamp;

/**
 * A stored credential for another service or application.
 */
public interface AppCreds extends SimpleItem , AppCredsHandle {
    /**
     * Each stored credential's item type is looked up in the item type registry by two keys: the
     * name of the App Creds class as the model declares it, and the namespace string that follows
     * it.
     */
    public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(AuthPackage.eINSTANCE.getAppCreds().getName(), "com.ibm.team.repository.auth");

    /**
     * @return the value of the '<em>App Url</em>' attribute.
     */
    String getAppUrl();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getAppUrl() <em>App Url</em>}' attribute.
     * @param appUrl the new value of the '<em>App Url</em>' attribute.
     */
    void setAppUrl(String appUrl);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getAppUrl() <em>App Url</em>}' attribute.
     */
    void unsetAppUrl();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getAppUrl() <em>App Url</em>}' attribute is set.
     * @return whether the value of the '<em>App Url</em>' attribute is set.
     */
    boolean isSetAppUrl();

    /**
     * @return the value of the '<em>App Id</em>' attribute.
     */
    String getAppId();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getAppId() <em>App Id</em>}' attribute.
     * @param appId the new value of the '<em>App Id</em>' attribute.
     */
    void setAppId(String appId);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getAppId() <em>App Id</em>}' attribute.
     */
    void unsetAppId();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getAppId() <em>App Id</em>}' attribute is set.
     * @return whether the value of the '<em>App Id</em>' attribute is set.
     */
    boolean isSetAppId();

    /**
     * @return the value of the '<em>Principal Id</em>' attribute.
     */
    String getPrincipalId();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getPrincipalId() <em>Principal Id</em>}' attribute.
     * @param principalId the new value of the '<em>Principal Id</em>' attribute.
     */
    void setPrincipalId(String principalId);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getPrincipalId() <em>Principal Id</em>}' attribute.
     */
    void unsetPrincipalId();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getPrincipalId() <em>Principal Id</em>}' attribute is set.
     * @return whether the value of the '<em>Principal Id</em>' attribute is set.
     */
    boolean isSetPrincipalId();

    /**
     * @return the value of the '<em>Principal Context</em>' attribute.
     */
    String getPrincipalContext();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getPrincipalContext() <em>Principal Context</em>}' attribute.
     * @param principalContext the new value of the '<em>Principal Context</em>' attribute.
     */
    void setPrincipalContext(String principalContext);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getPrincipalContext() <em>Principal Context</em>}' attribute.
     */
    void unsetPrincipalContext();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getPrincipalContext() <em>Principal Context</em>}' attribute is set.
     * @return whether the value of the '<em>Principal Context</em>' attribute is set.
     */
    boolean isSetPrincipalContext();

    /**
     * @return the value of the '<em>Token Scheme</em>' attribute.
     */
    String getTokenScheme();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getTokenScheme() <em>Token Scheme</em>}' attribute.
     * @param tokenScheme the new value of the '<em>Token Scheme</em>' attribute.
     */
    void setTokenScheme(String tokenScheme);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getTokenScheme() <em>Token Scheme</em>}' attribute.
     */
    void unsetTokenScheme();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getTokenScheme() <em>Token Scheme</em>}' attribute is set.
     * @return whether the value of the '<em>Token Scheme</em>' attribute is set.
     */
    boolean isSetTokenScheme();

    /**
     * @return the value of the '<em>Access Token</em>' attribute.
     */
    String getAccessToken();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getAccessToken() <em>Access Token</em>}' attribute.
     * @param accessToken the new value of the '<em>Access Token</em>' attribute.
     */
    void setAccessToken(String accessToken);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getAccessToken() <em>Access Token</em>}' attribute.
     */
    void unsetAccessToken();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getAccessToken() <em>Access Token</em>}' attribute is set.
     * @return whether the value of the '<em>Access Token</em>' attribute is set.
     */
    boolean isSetAccessToken();

    /**
     * @return the value of the '<em>Token Secret</em>' attribute.
     */
    String getTokenSecret();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getTokenSecret() <em>Token Secret</em>}' attribute.
     * @param tokenSecret the new value of the '<em>Token Secret</em>' attribute.
     */
    void setTokenSecret(String tokenSecret);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getTokenSecret() <em>Token Secret</em>}' attribute.
     */
    void unsetTokenSecret();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getTokenSecret() <em>Token Secret</em>}' attribute is set.
     * @return whether the value of the '<em>Token Secret</em>' attribute is set.
     */
    boolean isSetTokenSecret();

    /**
     * @return the value of the '<em>Refresh Token</em>' attribute.
     */
    String getRefreshToken();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getRefreshToken() <em>Refresh Token</em>}' attribute.
     * @param refreshToken the new value of the '<em>Refresh Token</em>' attribute.
     */
    void setRefreshToken(String refreshToken);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getRefreshToken() <em>Refresh Token</em>}' attribute.
     */
    void unsetRefreshToken();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getRefreshToken() <em>Refresh Token</em>}' attribute is set.
     * @return whether the value of the '<em>Refresh Token</em>' attribute is set.
     */
    boolean isSetRefreshToken();

    /**
     * @return the value of the '<em>Verification Token</em>' attribute.
     */
    String getVerificationToken();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getVerificationToken() <em>Verification Token</em>}' attribute.
     * @param verificationToken the new value of the '<em>Verification Token</em>' attribute.
     */
    void setVerificationToken(String verificationToken);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getVerificationToken() <em>Verification Token</em>}' attribute.
     */
    void unsetVerificationToken();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getVerificationToken() <em>Verification Token</em>}' attribute is set.
     * @return whether the value of the '<em>Verification Token</em>' attribute is set.
     */
    boolean isSetVerificationToken();

    /**
     * @return the value of the '<em>Expiration</em>' attribute.
     */
    Timestamp getExpiration();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getExpiration() <em>Expiration</em>}' attribute.
     * @param expiration the new value of the '<em>Expiration</em>' attribute.
     */
    void setExpiration(Timestamp expiration);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getExpiration() <em>Expiration</em>}' attribute.
     */
    void unsetExpiration();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getExpiration() <em>Expiration</em>}' attribute is set.
     * @return whether the value of the '<em>Expiration</em>' attribute is set.
     */
    boolean isSetExpiration();

    /**
     * @return the value of the '<em>Queriable Expiration</em>' attribute.
     */
    Timestamp getQueriableExpiration();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getQueriableExpiration() <em>Queriable Expiration</em>}' attribute.
     * @param queriableExpiration the new value of the '<em>Queriable Expiration</em>' attribute.
     */
    void setQueriableExpiration(Timestamp queriableExpiration);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getQueriableExpiration() <em>Queriable Expiration</em>}' attribute.
     */
    void unsetQueriableExpiration();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.auth.model.AppCreds#getQueriableExpiration() <em>Queriable Expiration</em>}' attribute is set.
     * @return whether the value of the '<em>Queriable Expiration</em>' attribute is set.
     */
    boolean isSetQueriableExpiration();

} // AppCreds
