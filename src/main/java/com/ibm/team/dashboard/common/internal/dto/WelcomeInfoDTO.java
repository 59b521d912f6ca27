package com.ibm.team.dashboard.common.internal.dto;

/**
 * @generated
 */
public interface WelcomeInfoDTO {
    /**
     * Returns the value of the '<em><b>Scope Item Id</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * 
     * @return the value of the '<em>Scope Item Id</em>' attribute.
     * @see #isSetScopeItemId()
     * @see #unsetScopeItemId()
     * @see #setScopeItemId(String)
     * @generated
     */
    String getScopeItemId();

    /**
     * Sets the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.WelcomeInfoDTO#getScopeItemId
     * <em>Scope Item Id</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * 
     * @param value
     *        the new value of the '<em>Scope Item Id</em>' attribute.
     * @see #isSetScopeItemId()
     * @see #unsetScopeItemId()
     * @see #getScopeItemId()
     * @generated
     */
    void setScopeItemId(String value);

    /**
     * Unsets the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.WelcomeInfoDTO#getScopeItemId
     * <em>Scope Item Id</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * 
     * @see #isSetScopeItemId()
     * @see #getScopeItemId()
     * @see #setScopeItemId(String)
     * @generated
     */
    void unsetScopeItemId();

    /**
     * Returns whether the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.WelcomeInfoDTO#getScopeItemId
     * <em>Scope Item Id</em>}' attribute is set. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * 
     * @return whether the value of the '<em>Scope Item Id</em>' attribute is
     *         set.
     * @see #unsetScopeItemId()
     * @see #getScopeItemId()
     * @see #setScopeItemId(String)
     * @generated
     */
    boolean isSetScopeItemId();

    /**
     * Returns the value of the '<em><b>Scope Item Name</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * 
     * @return the value of the '<em>Scope Item Name</em>' attribute.
     * @see #isSetScopeItemName()
     * @see #unsetScopeItemName()
     * @see #setScopeItemName(String)
     * @generated
     */
    String getScopeItemName();

    /**
     * Sets the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.WelcomeInfoDTO#getScopeItemName
     * <em>Scope Item Name</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * 
     * @param value
     *        the new value of the '<em>Scope Item Name</em>' attribute.
     * @see #isSetScopeItemName()
     * @see #unsetScopeItemName()
     * @see #getScopeItemName()
     * @generated
     */
    void setScopeItemName(String value);

    /**
     * Unsets the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.WelcomeInfoDTO#getScopeItemName
     * <em>Scope Item Name</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * 
     * @see #isSetScopeItemName()
     * @see #getScopeItemName()
     * @see #setScopeItemName(String)
     * @generated
     */
    void unsetScopeItemName();

    /**
     * Returns whether the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.WelcomeInfoDTO#getScopeItemName
     * <em>Scope Item Name</em>}' attribute is set. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * 
     * @return whether the value of the '<em>Scope Item Name</em>' attribute is
     *         set.
     * @see #unsetScopeItemName()
     * @see #getScopeItemName()
     * @see #setScopeItemName(String)
     * @generated
     */
    boolean isSetScopeItemName();

    /**
     * Returns the value of the '<em><b>Permissions</b></em>' reference. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * 
     * @return the value of the '<em>Permissions</em>' reference.
     * @see #isSetPermissions()
     * @see #unsetPermissions()
     * @see #setPermissions(PermissionsDTO)
     * @generated
     */
    PermissionsDTO getPermissions();

    /**
     * Sets the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.WelcomeInfoDTO#getPermissions
     * <em>Permissions</em>}' reference. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * 
     * @param value
     *        the new value of the '<em>Permissions</em>' reference.
     * @see #isSetPermissions()
     * @see #unsetPermissions()
     * @see #getPermissions()
     * @generated
     */
    void setPermissions(PermissionsDTO value);

    /**
     * Unsets the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.WelcomeInfoDTO#getPermissions
     * <em>Permissions</em>}' reference. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * 
     * @see #isSetPermissions()
     * @see #getPermissions()
     * @see #setPermissions(PermissionsDTO)
     * @generated
     */
    void unsetPermissions();

    /**
     * Returns whether the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.WelcomeInfoDTO#getPermissions
     * <em>Permissions</em>}' reference is set. <!-- begin-user-doc
     * --> <!-- end-user-doc -->
     * 
     * 
     * @return whether the value of the '<em>Permissions</em>' reference is
     *         set.
     * @see #unsetPermissions()
     * @see #getPermissions()
     * @see #setPermissions(PermissionsDTO)
     * @generated
     */
    boolean isSetPermissions();

} // WelcomeInfoDTO
