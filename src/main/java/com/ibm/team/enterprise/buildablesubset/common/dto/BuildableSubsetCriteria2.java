package com.ibm.team.enterprise.buildablesubset.common.dto;

import com.ibm.team.repository.common.UUID;

import java.util.List;

/**
 * A representation of the model object '
 * <em><b>Buildable Subset Criteria</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubsetCriteria2#getSubset <em>Subset</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubsetCriteria2#isDynamic <em>Dynamic</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubsetCriteria2#getBuildableFileDescs <em>Buildable File Descs</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetPackage#getBuildableSubsetCriteria2()
 * @model abstract="true"
 *        extendedMetaData="name='BuildableSubsetCriteria' kind='elementOnly'"
 * @generated
 */
public interface BuildableSubsetCriteria2 extends IBuildableSubsetCriteria2 {
	/**
	 * Returns the value of the '<em><b>UUID</b></em>' attribute.
	 * The default value is <code>"00000000-0000-0000-0000-000000000000"</code>.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>UUID</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>UUID</em>' attribute.
	 * @see #isSetUUID()
	 * @see #unsetUUID()
	 * @see #setUUID(UUID)
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetPackage#getBuildableSubsetCriteria2_UUID()
	 * @model dataType="com.ibm.team.enterprise.buildablesubset.common.dto.MDUUID" id="true" default="00000000-0000-0000-0000-000000000000" required="true" unsettable="true"
	 *        extendedMetaData="kind='attribute' name='UUID'"
	 * @generated
	 */
	UUID getUUID();

	/**
	 * Sets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubsetCriteria2#getUUID <em>UUID</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>UUID</em>' attribute.
	 * @see #isSetUUID()
	 * @see #unsetUUID()
	 * @see #getUUID()
	 * @generated
	 */
	void setUUID(UUID value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubsetCriteria2#getUUID <em>UUID</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetUUID()
	 * @see #getUUID()
	 * @see #setUUID(UUID)
	 * @generated
	 */
	void unsetUUID();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubsetCriteria2#getUUID <em>UUID</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>UUID</em>' attribute is set.
	 * @see #unsetUUID()
	 * @see #getUUID()
	 * @see #setUUID(UUID)
	 * @generated
	 */
	boolean isSetUUID();

	/**
	 * Returns the value of the '<em><b>Subset</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Subset</em>' reference isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Subset</em>' reference.
	 * @see #isSetSubset()
	 * @see #unsetSubset()
	 * @see #setSubset(IBuildableSubset2)
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetPackage#getBuildableSubsetCriteria2_Subset()
	 * @model ordinal="1" container="true" unsettable="true" transient="true" volatile="true" derived="true"
	 *        extendedMetaData="name='Subset' kind='element'"
	 * @generated
	 */
	IBuildableSubset2 getSubset();

	/**
	 * Sets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubsetCriteria2#getSubset <em>Subset</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Subset</em>' reference.
	 * @see #isSetSubset()
	 * @see #unsetSubset()
	 * @see #getSubset()
	 * @generated
	 */
	void setSubset(IBuildableSubset2 value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubsetCriteria2#getSubset <em>Subset</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetSubset()
	 * @see #getSubset()
	 * @see #setSubset(IBuildableSubset2)
	 * @generated
	 */
	void unsetSubset();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubsetCriteria2#getSubset <em>Subset</em>}' reference is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Subset</em>' reference is set.
	 * @see #unsetSubset()
	 * @see #getSubset()
	 * @see #setSubset(IBuildableSubset2)
	 * @generated
	 */
	boolean isSetSubset();

	/**
	 * Returns the value of the '<em><b>Dynamic</b></em>' attribute.
	 * The default value is <code>"false"</code>.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Dynamic</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Dynamic</em>' attribute.
	 * @see #isSetDynamic()
	 * @see #unsetDynamic()
	 * @see #setDynamic(boolean)
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetPackage#getBuildableSubsetCriteria2_Dynamic()
	 * @model default="false" unsettable="true"
	 *        extendedMetaData="kind='attribute' name='Dynamic'"
	 * @generated
	 */
	boolean isDynamic();

	/**
	 * Sets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubsetCriteria2#isDynamic <em>Dynamic</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Dynamic</em>' attribute.
	 * @see #isSetDynamic()
	 * @see #unsetDynamic()
	 * @see #isDynamic()
	 * @generated
	 */
	void setDynamic(boolean value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubsetCriteria2#isDynamic <em>Dynamic</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetDynamic()
	 * @see #isDynamic()
	 * @see #setDynamic(boolean)
	 * @generated
	 */
	void unsetDynamic();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubsetCriteria2#isDynamic <em>Dynamic</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Dynamic</em>' attribute is set.
	 * @see #unsetDynamic()
	 * @see #isDynamic()
	 * @see #setDynamic(boolean)
	 * @generated
	 */
	boolean isSetDynamic();

	/**
	 * Returns the value of the '<em><b>Buildable File Descs</b></em>' containment reference list.
	 * The list contents are of type {@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableFileDesc}.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Buildable File Descs</em>' containment reference list isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Buildable File Descs</em>' containment reference list.
	 * @see #isSetBuildableFileDescs()
	 * @see #unsetBuildableFileDescs()
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetPackage#getBuildableSubsetCriteria2_BuildableFileDescs()
	 * @model containment="true"
	 * @generated
	 */
	List getBuildableFileDescs();

	/**
	 * Unsets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubsetCriteria2#getBuildableFileDescs <em>Buildable File Descs</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetBuildableFileDescs()
	 * @see #getBuildableFileDescs()
	 * @generated
	 */
	void unsetBuildableFileDescs();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubsetCriteria2#getBuildableFileDescs <em>Buildable File Descs</em>}' containment reference list is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Buildable File Descs</em>' containment reference list is set.
	 * @see #unsetBuildableFileDescs()
	 * @see #getBuildableFileDescs()
	 * @generated
	 */
	boolean isSetBuildableFileDescs();

} // BuildableSubsetCriteria2
