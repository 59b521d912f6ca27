package com.ibm.team.enterprise.buildablesubset.common.dto;

import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.List;

/**
 * A representation of the model object '
 * <em><b>Buildable File Desc</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableFileDesc#getCriteriaReferences <em>Criteria References</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetPackage#getBuildableFileDesc()
 * @model extendedMetaData="name='BuildableFileDesc' kind='elementOnly'"
 * @generated
 */
public interface BuildableFileDesc extends IBuildableFileDesc2 {

	/**
	 * Returns the value of the '<em><b>Component</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Component</em>' reference isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Component</em>' reference.
	 * @see #isSetComponent()
	 * @see #unsetComponent()
	 * @see #setComponent(IComponentHandle)
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetPackage#getBuildableFileDesc_Component()
	 * @model container="true" unsettable="true" transient="true" volatile="true" derived="true"
	 * @generated
	 */
	IComponentHandle getComponent();

	/**
	 * Sets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableFileDesc#getComponent <em>Component</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Component</em>' reference.
	 * @see #isSetComponent()
	 * @see #unsetComponent()
	 * @see #getComponent()
	 * @generated
	 */
	void setComponent(IComponentHandle value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableFileDesc#getComponent <em>Component</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetComponent()
	 * @see #getComponent()
	 * @see #setComponent(IComponentHandle)
	 * @generated
	 */
	void unsetComponent();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableFileDesc#getComponent <em>Component</em>}' reference is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Component</em>' reference is set.
	 * @see #unsetComponent()
	 * @see #getComponent()
	 * @see #setComponent(IComponentHandle)
	 * @generated
	 */
	boolean isSetComponent();

	/**
	 * Returns the value of the '<em><b>File Item</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>File Item</em>' reference isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>File Item</em>' reference.
	 * @see #isSetFileItem()
	 * @see #unsetFileItem()
	 * @see #setFileItem(IVersionableHandle)
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetPackage#getBuildableFileDesc_FileItem()
	 * @model ordinal="1" container="true" unsettable="true" transient="true" volatile="true" derived="true"
	 * @generated
	 */
	IVersionableHandle getFileItem();

	/**
	 * Sets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableFileDesc#getFileItem <em>File Item</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>File Item</em>' reference.
	 * @see #isSetFileItem()
	 * @see #unsetFileItem()
	 * @see #getFileItem()
	 * @generated
	 */
	void setFileItem(IVersionableHandle value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableFileDesc#getFileItem <em>File Item</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetFileItem()
	 * @see #getFileItem()
	 * @see #setFileItem(IVersionableHandle)
	 * @generated
	 */
	void unsetFileItem();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableFileDesc#getFileItem <em>File Item</em>}' reference is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>File Item</em>' reference is set.
	 * @see #unsetFileItem()
	 * @see #getFileItem()
	 * @see #setFileItem(IVersionableHandle)
	 * @generated
	 */
	boolean isSetFileItem();

	/**
	 * Returns the value of the '<em><b>Scm Path</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Scm Path</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Scm Path</em>' attribute.
	 * @see #isSetScmPath()
	 * @see #unsetScmPath()
	 * @see #setScmPath(String)
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetPackage#getBuildableFileDesc_ScmPath()
	 * @model ordinal="2" unsettable="true" dataType="org.eclipse.emf.ecore.xml.type.String"
	 *        extendedMetaData="kind='attribute' name='ScmPath'"
	 * @generated
	 */
	String getScmPath();

	/**
	 * Sets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableFileDesc#getScmPath <em>Scm Path</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Scm Path</em>' attribute.
	 * @see #isSetScmPath()
	 * @see #unsetScmPath()
	 * @see #getScmPath()
	 * @generated
	 */
	void setScmPath(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableFileDesc#getScmPath <em>Scm Path</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetScmPath()
	 * @see #getScmPath()
	 * @see #setScmPath(String)
	 * @generated
	 */
	void unsetScmPath();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableFileDesc#getScmPath <em>Scm Path</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Scm Path</em>' attribute is set.
	 * @see #unsetScmPath()
	 * @see #getScmPath()
	 * @see #setScmPath(String)
	 * @generated
	 */
	boolean isSetScmPath();

	/**
	 * Returns the value of the '<em><b>Criteria References</b></em>' attribute list.
	 * The list contents are of type {@link java.lang.Long}.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Criteria References</em>' attribute list isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Criteria References</em>' attribute list.
	 * @see #isSetCriteriaReferences()
	 * @see #unsetCriteriaReferences()
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetPackage#getBuildableFileDesc_CriteriaReferences()
	 * @model ordinal="3" unsettable="true" dataType="com.ibm.team.repository.common.serialize.cdo.LongList" many="true"
	 *        extendedMetaData="kind='attribute' name='CriteriaReferences'"
	 * @generated
	 */
	List getCriteriaReferences();

	/**
	 * Unsets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableFileDesc#getCriteriaReferences <em>Criteria References</em>}' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetCriteriaReferences()
	 * @see #getCriteriaReferences()
	 * @generated
	 */
	void unsetCriteriaReferences();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableFileDesc#getCriteriaReferences <em>Criteria References</em>}' attribute list is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Criteria References</em>' attribute list is set.
	 * @see #unsetCriteriaReferences()
	 * @see #getCriteriaReferences()
	 * @generated
	 */
	boolean isSetCriteriaReferences();

	/**
	 * Returns the value of the '<em><b>Always Build</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Always Build</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Always Build</em>' attribute.
	 * @see #isSetAlwaysBuild()
	 * @see #unsetAlwaysBuild()
	 * @see #setAlwaysBuild(boolean)
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetPackage#getBuildableFileDesc_AlwaysBuild()
	 * @model unsettable="true"
	 *        extendedMetaData="kind='attribute' name='AlwaysBuild'"
	 * @generated
	 */
	boolean isAlwaysBuild();

	/**
	 * Sets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableFileDesc#isAlwaysBuild <em>Always Build</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Always Build</em>' attribute.
	 * @see #isSetAlwaysBuild()
	 * @see #unsetAlwaysBuild()
	 * @see #isAlwaysBuild()
	 * @generated
	 */
	void setAlwaysBuild(boolean value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableFileDesc#isAlwaysBuild <em>Always Build</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetAlwaysBuild()
	 * @see #isAlwaysBuild()
	 * @see #setAlwaysBuild(boolean)
	 * @generated
	 */
	void unsetAlwaysBuild();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableFileDesc#isAlwaysBuild <em>Always Build</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Always Build</em>' attribute is set.
	 * @see #unsetAlwaysBuild()
	 * @see #isAlwaysBuild()
	 * @see #setAlwaysBuild(boolean)
	 * @generated
	 */
	boolean isSetAlwaysBuild();

} // BuildableFileDesc
