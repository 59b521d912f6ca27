package com.ibm.team.repository.internal.auth.model;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.SimpleItem;

import java.sql.Timestamp;

/**
 * JazzAuth token representation
 */
public interface JAuthToken extends SimpleItem , JAuthTokenHandle {
    /**
     * The token's item type is found in the registry by the JAuth Token class name taken from the
     * model, under a namespace literal that repeats AuthPackage.eNS_URI. Renaming the class in the
     * model, or changing either copy of the namespace alone, changes the lookup key.
     */
    public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(AuthPackage.eINSTANCE.getJAuthToken().getName(), "com.ibm.team.repository.auth");

    /**
     * @return the value of the '<em>Principal Id</em>' attribute.
     */
    String getPrincipalId();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.internal.auth.model.JAuthToken#getPrincipalId() <em>Principal Id</em>}' attribute.
     * @param principalId the new value of the '<em>Principal Id</em>' attribute.
     */
    void setPrincipalId(String principalId);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.auth.model.JAuthToken#getPrincipalId() <em>Principal Id</em>}' attribute.
     */
    void unsetPrincipalId();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.auth.model.JAuthToken#getPrincipalId() <em>Principal Id</em>}' attribute is set.
     * @return whether the value of the '<em>Principal Id</em>' attribute is set.
     */
    boolean isSetPrincipalId();

    /**
     * @return the value of the '<em>Token Id</em>' attribute.
     */
    String getTokenId();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.internal.auth.model.JAuthToken#getTokenId() <em>Token Id</em>}' attribute.
     * @param tokenId the new value of the '<em>Token Id</em>' attribute.
     */
    void setTokenId(String tokenId);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.auth.model.JAuthToken#getTokenId() <em>Token Id</em>}' attribute.
     */
    void unsetTokenId();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.auth.model.JAuthToken#getTokenId() <em>Token Id</em>}' attribute is set.
     * @return whether the value of the '<em>Token Id</em>' attribute is set.
     */
    boolean isSetTokenId();

    /**
     * @return the value of the '<em>Expiration</em>' attribute.
     */
    Timestamp getExpiration();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.internal.auth.model.JAuthToken#getExpiration() <em>Expiration</em>}' attribute.
     * @param expiration the new value of the '<em>Expiration</em>' attribute.
     */
    void setExpiration(Timestamp expiration);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.auth.model.JAuthToken#getExpiration() <em>Expiration</em>}' attribute.
     */
    void unsetExpiration();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.auth.model.JAuthToken#getExpiration() <em>Expiration</em>}' attribute is set.
     * @return whether the value of the '<em>Expiration</em>' attribute is set.
     */
    boolean isSetExpiration();

    /**
     * @return the value of the '<em>Contributor</em>' reference.
     */
    IContributorHandle getContributor();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.internal.auth.model.JAuthToken#getContributor() <em>Contributor</em>}' reference.
     * @param contributor the new value of the '<em>Contributor</em>' reference.
     */
    void setContributor(IContributorHandle contributor);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.auth.model.JAuthToken#getContributor() <em>Contributor</em>}' reference.
     */
    void unsetContributor();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.auth.model.JAuthToken#getContributor() <em>Contributor</em>}' reference is set.
     * @return whether the value of the '<em>Contributor</em>' reference is set.
     */
    boolean isSetContributor();

    /**
     * @return the value of the '<em>Roles</em>' attribute.
     */
    String getRoles();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.internal.auth.model.JAuthToken#getRoles() <em>Roles</em>}' attribute.
     * @param roles the new value of the '<em>Roles</em>' attribute.
     */
    void setRoles(String roles);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.auth.model.JAuthToken#getRoles() <em>Roles</em>}' attribute.
     */
    void unsetRoles();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.auth.model.JAuthToken#getRoles() <em>Roles</em>}' attribute is set.
     * @return whether the value of the '<em>Roles</em>' attribute is set.
     */
    boolean isSetRoles();

    /**
     * @return the value of the '<em>Verification Id</em>' attribute.
     */
    String getVerificationId();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.internal.auth.model.JAuthToken#getVerificationId() <em>Verification Id</em>}' attribute.
     * @param verificationId the new value of the '<em>Verification Id</em>' attribute.
     */
    void setVerificationId(String verificationId);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.auth.model.JAuthToken#getVerificationId() <em>Verification Id</em>}' attribute.
     */
    void unsetVerificationId();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.auth.model.JAuthToken#getVerificationId() <em>Verification Id</em>}' attribute is set.
     * @return whether the value of the '<em>Verification Id</em>' attribute is set.
     */
    boolean isSetVerificationId();

    /**
     * @return the value of the '<em>Queriable Expiration</em>' attribute.
     */
    Timestamp getQueriableExpiration();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.internal.auth.model.JAuthToken#getQueriableExpiration() <em>Queriable Expiration</em>}' attribute.
     * @param queriableExpiration the new value of the '<em>Queriable Expiration</em>' attribute.
     */
    void setQueriableExpiration(Timestamp queriableExpiration);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.auth.model.JAuthToken#getQueriableExpiration() <em>Queriable Expiration</em>}' attribute.
     */
    void unsetQueriableExpiration();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.auth.model.JAuthToken#getQueriableExpiration() <em>Queriable Expiration</em>}' attribute is set.
     * @return whether the value of the '<em>Queriable Expiration</em>' attribute is set.
     */
    boolean isSetQueriableExpiration();

} // JAuthToken
