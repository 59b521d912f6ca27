package com.ibm.team.social.common.internal.model;

import com.ibm.team.repository.common.model.Helper;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>View Descriptor</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.social.common.internal.model.ViewDescriptor#getId <em>Id</em>}</li>
 *   <li>{@link com.ibm.team.social.common.internal.model.ViewDescriptor#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.social.common.internal.model.ViewDescriptor#getIconLookup <em>Icon Lookup</em>}</li>
 *   <li>{@link com.ibm.team.social.common.internal.model.ViewDescriptor#getGroup <em>Group</em>}</li>
 *   <li>{@link com.ibm.team.social.common.internal.model.ViewDescriptor#isIsSearchable <em>Is Searchable</em>}</li>
 *   <li>{@link com.ibm.team.social.common.internal.model.ViewDescriptor#isIsUserSpecific <em>Is User Specific</em>}</li>
 *   <li>{@link com.ibm.team.social.common.internal.model.ViewDescriptor#isIsDefault <em>Is Default</em>}</li>
 *   <li>{@link com.ibm.team.social.common.internal.model.ViewDescriptor#isIsAutoRefreshable <em>Is Auto Refreshable</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.ibm.team.social.common.internal.model.SocialPackage#getViewDescriptor()
 * @model
 * @generated
 */
public interface ViewDescriptor extends Helper {
    /**
     * Returns the value of the '<em><b>Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of the '<em>Id</em>' attribute isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>Id</em>' attribute.
     * @see #setId(String)
     * @see com.ibm.team.social.common.internal.model.SocialPackage#getViewDescriptor_Id()
     * @model
     * @generated
     */
    String getId();

    /**
     * Sets the value of the '{@link com.ibm.team.social.common.internal.model.ViewDescriptor#getId <em>Id</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Id</em>' attribute.
     * @see #isSetId()
     * @see #unsetId()
     * @see #getId()
     * @generated
     */
    void setId(String value);

    /**
     * Unsets the value of the '{@link com.ibm.team.social.common.internal.model.ViewDescriptor#getId <em>Id</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetId()
     * @see #getId()
     * @see #setId(String)
     * @generated
     */
    void unsetId();

    /**
     * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.ViewDescriptor#getId <em>Id</em>}' attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Id</em>' attribute is set.
     * @see #unsetId()
     * @see #getId()
     * @see #setId(String)
     * @generated
     */
    boolean isSetId();

    /**
     * Returns the value of the '<em><b>Name</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of the '<em>Name</em>' attribute isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>Name</em>' attribute.
     * @see #setName(String)
     * @see com.ibm.team.social.common.internal.model.SocialPackage#getViewDescriptor_Name()
     * @model
     * @generated
     */
    String getName();

    /**
     * Sets the value of the '{@link com.ibm.team.social.common.internal.model.ViewDescriptor#getName <em>Name</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Name</em>' attribute.
     * @see #isSetName()
     * @see #unsetName()
     * @see #getName()
     * @generated
     */
    void setName(String value);

    /**
     * Unsets the value of the '{@link com.ibm.team.social.common.internal.model.ViewDescriptor#getName <em>Name</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetName()
     * @see #getName()
     * @see #setName(String)
     * @generated
     */
    void unsetName();

    /**
     * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.ViewDescriptor#getName <em>Name</em>}' attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Name</em>' attribute is set.
     * @see #unsetName()
     * @see #getName()
     * @see #setName(String)
     * @generated
     */
    boolean isSetName();

    /**
     * Returns the value of the '<em><b>Icon Lookup</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of the '<em>Icon Lookup</em>' attribute isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>Icon Lookup</em>' attribute.
     * @see #setIconLookup(String)
     * @see com.ibm.team.social.common.internal.model.SocialPackage#getViewDescriptor_IconLookup()
     * @model
     * @generated
     */
    String getIconLookup();

    /**
     * Sets the value of the '{@link com.ibm.team.social.common.internal.model.ViewDescriptor#getIconLookup <em>Icon Lookup</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Icon Lookup</em>' attribute.
     * @see #isSetIconLookup()
     * @see #unsetIconLookup()
     * @see #getIconLookup()
     * @generated
     */
    void setIconLookup(String value);

    /**
     * Unsets the value of the '{@link com.ibm.team.social.common.internal.model.ViewDescriptor#getIconLookup <em>Icon Lookup</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetIconLookup()
     * @see #getIconLookup()
     * @see #setIconLookup(String)
     * @generated
     */
    void unsetIconLookup();

    /**
     * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.ViewDescriptor#getIconLookup <em>Icon Lookup</em>}' attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Icon Lookup</em>' attribute is set.
     * @see #unsetIconLookup()
     * @see #getIconLookup()
     * @see #setIconLookup(String)
     * @generated
     */
    boolean isSetIconLookup();

    /**
     * Returns the value of the '<em><b>Group</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of the '<em>Group</em>' attribute isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>Group</em>' attribute.
     * @see #setGroup(String)
     * @see com.ibm.team.social.common.internal.model.SocialPackage#getViewDescriptor_Group()
     * @model
     * @generated
     */
    String getGroup();

    /**
     * Sets the value of the '{@link com.ibm.team.social.common.internal.model.ViewDescriptor#getGroup <em>Group</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Group</em>' attribute.
     * @see #isSetGroup()
     * @see #unsetGroup()
     * @see #getGroup()
     * @generated
     */
    void setGroup(String value);

    /**
     * Unsets the value of the '{@link com.ibm.team.social.common.internal.model.ViewDescriptor#getGroup <em>Group</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetGroup()
     * @see #getGroup()
     * @see #setGroup(String)
     * @generated
     */
    void unsetGroup();

    /**
     * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.ViewDescriptor#getGroup <em>Group</em>}' attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Group</em>' attribute is set.
     * @see #unsetGroup()
     * @see #getGroup()
     * @see #setGroup(String)
     * @generated
     */
    boolean isSetGroup();

    /**
     * Returns the value of the '<em><b>Is Searchable</b></em>' attribute.
     * The default value is <code>"false"</code>.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of the '<em>Is Searchable</em>' attribute isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>Is Searchable</em>' attribute.
     * @see #setIsSearchable(boolean)
     * @see com.ibm.team.social.common.internal.model.SocialPackage#getViewDescriptor_IsSearchable()
     * @model default="false"
     * @generated
     */
    boolean isIsSearchable();

    /**
     * Sets the value of the '{@link com.ibm.team.social.common.internal.model.ViewDescriptor#isIsSearchable <em>Is Searchable</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Is Searchable</em>' attribute.
     * @see #isSetIsSearchable()
     * @see #unsetIsSearchable()
     * @see #isIsSearchable()
     * @generated
     */
    void setIsSearchable(boolean value);

    /**
     * Unsets the value of the '{@link com.ibm.team.social.common.internal.model.ViewDescriptor#isIsSearchable <em>Is Searchable</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetIsSearchable()
     * @see #isIsSearchable()
     * @see #setIsSearchable(boolean)
     * @generated
     */
    void unsetIsSearchable();

    /**
     * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.ViewDescriptor#isIsSearchable <em>Is Searchable</em>}' attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Is Searchable</em>' attribute is set.
     * @see #unsetIsSearchable()
     * @see #isIsSearchable()
     * @see #setIsSearchable(boolean)
     * @generated
     */
    boolean isSetIsSearchable();

    /**
     * Returns the value of the '<em><b>Is User Specific</b></em>' attribute.
     * The default value is <code>"false"</code>.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of the '<em>Is User Specific</em>' attribute isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>Is User Specific</em>' attribute.
     * @see #setIsUserSpecific(boolean)
     * @see com.ibm.team.social.common.internal.model.SocialPackage#getViewDescriptor_IsUserSpecific()
     * @model default="false"
     * @generated
     */
    boolean isIsUserSpecific();

    /**
     * Sets the value of the '{@link com.ibm.team.social.common.internal.model.ViewDescriptor#isIsUserSpecific <em>Is User Specific</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Is User Specific</em>' attribute.
     * @see #isSetIsUserSpecific()
     * @see #unsetIsUserSpecific()
     * @see #isIsUserSpecific()
     * @generated
     */
    void setIsUserSpecific(boolean value);

    /**
     * Unsets the value of the '{@link com.ibm.team.social.common.internal.model.ViewDescriptor#isIsUserSpecific <em>Is User Specific</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetIsUserSpecific()
     * @see #isIsUserSpecific()
     * @see #setIsUserSpecific(boolean)
     * @generated
     */
    void unsetIsUserSpecific();

    /**
     * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.ViewDescriptor#isIsUserSpecific <em>Is User Specific</em>}' attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Is User Specific</em>' attribute is set.
     * @see #unsetIsUserSpecific()
     * @see #isIsUserSpecific()
     * @see #setIsUserSpecific(boolean)
     * @generated
     */
    boolean isSetIsUserSpecific();

    /**
     * Returns the value of the '<em><b>Is Default</b></em>' attribute.
     * The default value is <code>"false"</code>.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of the '<em>Is Default</em>' attribute isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>Is Default</em>' attribute.
     * @see #setIsDefault(boolean)
     * @see com.ibm.team.social.common.internal.model.SocialPackage#getViewDescriptor_IsDefault()
     * @model default="false"
     * @generated
     */
    boolean isIsDefault();

    /**
     * Sets the value of the '{@link com.ibm.team.social.common.internal.model.ViewDescriptor#isIsDefault <em>Is Default</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Is Default</em>' attribute.
     * @see #isSetIsDefault()
     * @see #unsetIsDefault()
     * @see #isIsDefault()
     * @generated
     */
    void setIsDefault(boolean value);

    /**
     * Unsets the value of the '{@link com.ibm.team.social.common.internal.model.ViewDescriptor#isIsDefault <em>Is Default</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetIsDefault()
     * @see #isIsDefault()
     * @see #setIsDefault(boolean)
     * @generated
     */
    void unsetIsDefault();

    /**
     * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.ViewDescriptor#isIsDefault <em>Is Default</em>}' attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Is Default</em>' attribute is set.
     * @see #unsetIsDefault()
     * @see #isIsDefault()
     * @see #setIsDefault(boolean)
     * @generated
     */
    boolean isSetIsDefault();

    /**
     * Returns the value of the '<em><b>Is Auto Refreshable</b></em>' attribute.
     * The default value is <code>"false"</code>.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of the '<em>Is Auto Refreshable</em>' attribute isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>Is Auto Refreshable</em>' attribute.
     * @see #setIsAutoRefreshable(boolean)
     * @see com.ibm.team.social.common.internal.model.SocialPackage#getViewDescriptor_IsAutoRefreshable()
     * @model default="false"
     * @generated
     */
    boolean isIsAutoRefreshable();

    /**
     * Sets the value of the '{@link com.ibm.team.social.common.internal.model.ViewDescriptor#isIsAutoRefreshable <em>Is Auto Refreshable</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Is Auto Refreshable</em>' attribute.
     * @see #isSetIsAutoRefreshable()
     * @see #unsetIsAutoRefreshable()
     * @see #isIsAutoRefreshable()
     * @generated
     */
    void setIsAutoRefreshable(boolean value);

    /**
     * Unsets the value of the '{@link com.ibm.team.social.common.internal.model.ViewDescriptor#isIsAutoRefreshable <em>Is Auto Refreshable</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetIsAutoRefreshable()
     * @see #isIsAutoRefreshable()
     * @see #setIsAutoRefreshable(boolean)
     * @generated
     */
    void unsetIsAutoRefreshable();

    /**
     * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.ViewDescriptor#isIsAutoRefreshable <em>Is Auto Refreshable</em>}' attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Is Auto Refreshable</em>' attribute is set.
     * @see #unsetIsAutoRefreshable()
     * @see #isIsAutoRefreshable()
     * @see #setIsAutoRefreshable(boolean)
     * @generated
     */
    boolean isSetIsAutoRefreshable();

} // ViewDescriptor
