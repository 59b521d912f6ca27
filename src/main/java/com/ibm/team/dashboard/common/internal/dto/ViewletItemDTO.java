package com.ibm.team.dashboard.common.internal.dto;

import java.util.List;

/**
 * @generated
 */
public interface ViewletItemDTO {
    /**
     * Returns the value of the '<em><b>Name</b></em>' attribute.
     * 
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * 
     * @return the value of the '<em>Name</em>' attribute.
     * @see #isSetName()
     * @see #unsetName()
     * @see #setName(String)
     * @generated
     */
    String getName();

    /**
     * Sets the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.ViewletItemDTO#getName
     * <em>Name</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * 
     * @param value
     *        the new value of the '<em>Name</em>' attribute.
     * @see #isSetName()
     * @see #unsetName()
     * @see #getName()
     * @generated
     */
    void setName(String value);

    /**
     * Unsets the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.ViewletItemDTO#getName
     * <em>Name</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * 
     * @see #isSetName()
     * @see #getName()
     * @see #setName(String)
     * @generated
     */
    void unsetName();

    /**
     * Returns whether the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.ViewletItemDTO#getName
     * <em>Name</em>}' attribute is set. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * 
     * @return whether the value of the '<em>Name</em>' attribute is set.
     * @see #unsetName()
     * @see #getName()
     * @see #setName(String)
     * @generated
     */
    boolean isSetName();

    /**
     * Returns the value of the '<em><b>Applies To</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * 
     * @return the value of the '<em>Applies To</em>' attribute.
     * @see #isSetAppliesTo()
     * @see #unsetAppliesTo()
     * @see #setAppliesTo(String)
     * @generated
     */
    String getAppliesTo();

    /**
     * Sets the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.ViewletItemDTO#getAppliesTo
     * <em>Applies To</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * 
     * @param value
     *        the new value of the '<em>Applies To</em>' attribute.
     * @see #isSetAppliesTo()
     * @see #unsetAppliesTo()
     * @see #getAppliesTo()
     * @generated
     */
    void setAppliesTo(String value);

    /**
     * Unsets the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.ViewletItemDTO#getAppliesTo
     * <em>Applies To</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * 
     * @see #isSetAppliesTo()
     * @see #getAppliesTo()
     * @see #setAppliesTo(String)
     * @generated
     */
    void unsetAppliesTo();

    /**
     * Returns whether the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.ViewletItemDTO#getAppliesTo
     * <em>Applies To</em>}' attribute is set. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * 
     * @return whether the value of the '<em>Applies To</em>' attribute is set.
     * @see #unsetAppliesTo()
     * @see #getAppliesTo()
     * @see #setAppliesTo(String)
     * @generated
     */
    boolean isSetAppliesTo();

    /**
     * Returns the value of the '<em><b>Description</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * 
     * @return the value of the '<em>Description</em>' attribute.
     * @see #isSetDescription()
     * @see #unsetDescription()
     * @see #setDescription(String)
     * @generated
     */
    String getDescription();

    /**
     * Sets the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.ViewletItemDTO#getDescription
     * <em>Description</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * 
     * @param value
     *        the new value of the '<em>Description</em>' attribute.
     * @see #isSetDescription()
     * @see #unsetDescription()
     * @see #getDescription()
     * @generated
     */
    void setDescription(String value);

    /**
     * Unsets the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.ViewletItemDTO#getDescription
     * <em>Description</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * 
     * @see #isSetDescription()
     * @see #getDescription()
     * @see #setDescription(String)
     * @generated
     */
    void unsetDescription();

    /**
     * Returns whether the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.ViewletItemDTO#getDescription
     * <em>Description</em>}' attribute is set. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * 
     * @return whether the value of the '<em>Description</em>' attribute is set.
     * @see #unsetDescription()
     * @see #getDescription()
     * @see #setDescription(String)
     * @generated
     */
    boolean isSetDescription();

    /**
     * Returns the value of the '<em><b>Viewlet Def Id</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * 
     * @return the value of the '<em>Viewlet Def Id</em>' attribute.
     * @see #isSetViewletDefId()
     * @see #unsetViewletDefId()
     * @see #setViewletDefId(String)
     * @generated
     */
    String getViewletDefId();

    /**
     * Sets the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.ViewletItemDTO#getViewletDefId
     * <em>Viewlet Def Id</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * 
     * @param value
     *        the new value of the '<em>Viewlet Def Id</em>' attribute.
     * @see #isSetViewletDefId()
     * @see #unsetViewletDefId()
     * @see #getViewletDefId()
     * @generated
     */
    void setViewletDefId(String value);

    /**
     * Unsets the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.ViewletItemDTO#getViewletDefId
     * <em>Viewlet Def Id</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * 
     * @see #isSetViewletDefId()
     * @see #getViewletDefId()
     * @see #setViewletDefId(String)
     * @generated
     */
    void unsetViewletDefId();

    /**
     * Returns whether the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.ViewletItemDTO#getViewletDefId
     * <em>Viewlet Def Id</em>}' attribute is set. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * 
     * @return whether the value of the '<em>Viewlet Def Id</em>' attribute is
     *         set.
     * @see #unsetViewletDefId()
     * @see #getViewletDefId()
     * @see #setViewletDefId(String)
     * @generated
     */
    boolean isSetViewletDefId();

    /**
     * Returns the value of the '<em><b>Icon</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * 
     * @return the value of the '<em>Icon</em>' attribute.
     * @see #isSetIcon()
     * @see #unsetIcon()
     * @see #setIcon(String)
     * @generated
     */
    String getIcon();

    /**
     * Sets the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.ViewletItemDTO#getIcon
     * <em>Icon</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc
     * -->
     * 
     * 
     * @param value
     *        the new value of the '<em>Icon</em>' attribute.
     * @see #isSetIcon()
     * @see #unsetIcon()
     * @see #getIcon()
     * @generated
     */
    void setIcon(String value);

    /**
     * Unsets the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.ViewletItemDTO#getIcon
     * <em>Icon</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc
     * -->
     * 
     * 
     * @see #isSetIcon()
     * @see #getIcon()
     * @see #setIcon(String)
     * @generated
     */
    void unsetIcon();

    /**
     * Returns whether the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.ViewletItemDTO#getIcon
     * <em>Icon</em>}' attribute is set. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * 
     * @return whether the value of the '<em>Icon</em>' attribute is set.
     * @see #unsetIcon()
     * @see #getIcon()
     * @see #setIcon(String)
     * @generated
     */
    boolean isSetIcon();

    /**
     * Returns the value of the '<em><b>Preview</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * 
     * @return the value of the '<em>Preview</em>' attribute.
     * @see #isSetPreview()
     * @see #unsetPreview()
     * @see #setPreview(String)
     * @generated
     */
    String getPreview();

    /**
     * Sets the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.ViewletItemDTO#getPreview
     * <em>Preview</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc
     * -->
     * 
     * 
     * @param value
     *        the new value of the '<em>Preview</em>' attribute.
     * @see #isSetPreview()
     * @see #unsetPreview()
     * @see #getPreview()
     * @generated
     */
    void setPreview(String value);

    /**
     * Unsets the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.ViewletItemDTO#getPreview
     * <em>Preview</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc
     * -->
     * 
     * 
     * @see #isSetPreview()
     * @see #getPreview()
     * @see #setPreview(String)
     * @generated
     */
    void unsetPreview();

    /**
     * Returns whether the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.ViewletItemDTO#getPreview
     * <em>Preview</em>}' attribute is set. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * 
     * @return whether the value of the '<em>Preview</em>' attribute is set.
     * @see #unsetPreview()
     * @see #getPreview()
     * @see #setPreview(String)
     * @generated
     */
    boolean isSetPreview();

    /**
     * Returns the value of the '<em><b>Preferences</b></em>' containment
     * reference list. The list contents are of type
     * {@link com.ibm.team.dashboard.common.internal.dto.PreferenceDTO}. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * 
     * @return the value of the '<em>Preferences</em>' containment reference
     *         list.
     * @see #isSetPreferences()
     * @see #unsetPreferences()
     * @generated
     */
    List getPreferences();

    /**
     * Unsets the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.ViewletItemDTO#getPreferences
     * <em>Preferences</em>}' containment reference list. <!-- begin-user-doc
     * --> <!-- end-user-doc -->
     * 
     * 
     * @see #isSetPreferences()
     * @see #getPreferences()
     * @generated
     */
    void unsetPreferences();

    /**
     * Returns whether the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.ViewletItemDTO#getPreferences
     * <em>Preferences</em>}' containment reference list is set. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * 
     * @return whether the value of the '<em>Preferences</em>' containment
     *         reference list is set.
     * @see #unsetPreferences()
     * @see #getPreferences()
     * @generated
     */
    boolean isSetPreferences();

    /**
     * Returns the value of the '<em><b>Trim</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * 
     * @return the value of the '<em>Trim</em>' attribute.
     * @see #isSetTrim()
     * @see #unsetTrim()
     * @see #setTrim(int)
     * @generated
     */
    int getTrim();

    /**
     * Sets the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.ViewletItemDTO#getTrim
     * <em>Trim</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc
     * -->
     * 
     * 
     * @param value
     *        the new value of the '<em>Trim</em>' attribute.
     * @see #isSetTrim()
     * @see #unsetTrim()
     * @see #getTrim()
     * @generated
     */
    void setTrim(int value);

    /**
     * Unsets the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.ViewletItemDTO#getTrim
     * <em>Trim</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc
     * -->
     * 
     * 
     * @see #isSetTrim()
     * @see #getTrim()
     * @see #setTrim(int)
     * @generated
     */
    void unsetTrim();

    /**
     * Returns whether the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.ViewletItemDTO#getTrim
     * <em>Trim</em>}' attribute is set. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * 
     * @return whether the value of the '<em>Trim</em>' attribute is set.
     * @see #unsetTrim()
     * @see #getTrim()
     * @see #setTrim(int)
     * @generated
     */
    boolean isSetTrim();

    /**
     * Returns the value of the '<em><b>Show Background</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * 
     * @return the value of the '<em>Show Background</em>' attribute.
     * @see #isSetShowBackground()
     * @see #unsetShowBackground()
     * @see #setShowBackground(boolean)
     * @generated
     */
    boolean isShowBackground();

    /**
     * Sets the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.ViewletItemDTO#isShowBackground
     * <em>Show Background</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * 
     * @param value
     *        the new value of the '<em>Show Background</em>' attribute.
     * @see #isSetShowBackground()
     * @see #unsetShowBackground()
     * @see #isShowBackground()
     * @generated
     */
    void setShowBackground(boolean value);

    /**
     * Unsets the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.ViewletItemDTO#isShowBackground
     * <em>Show Background</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * 
     * @see #isSetShowBackground()
     * @see #isShowBackground()
     * @see #setShowBackground(boolean)
     * @generated
     */
    void unsetShowBackground();

    /**
     * Returns whether the value of the '
     * {@link com.ibm.team.dashboard.common.internal.dto.ViewletItemDTO#isShowBackground
     * <em>Show Background</em>}' attribute is set. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * 
     * @return whether the value of the '<em>Show Background</em>' attribute is
     *         set.
     * @see #unsetShowBackground()
     * @see #isShowBackground()
     * @see #setShowBackground(boolean)
     * @generated
     */
    boolean isSetShowBackground();

} // ViewletItemDTO
