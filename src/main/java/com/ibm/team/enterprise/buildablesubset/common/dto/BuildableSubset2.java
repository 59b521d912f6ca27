package com.ibm.team.enterprise.buildablesubset.common.dto;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.List;
import java.util.Map;

/**
 * A representation of the model object '
 * <em><b>Buildable Subset</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2#getBuildableFileDescs <em>Buildable File Descs</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2#getCriteria <em>Criteria</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetPackage#getBuildableSubset2()
 * @model extendedMetaData="name='BuildableSubset' kind='elementOnly'"
 * @generated
 */
public interface BuildableSubset2 extends IBuildableSubset2 {
	/**
	 * Returns the value of the '<em><b>Owner</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Owner</em>' reference isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Owner</em>' reference.
	 * @see #isSetOwner()
	 * @see #unsetOwner()
	 * @see #setOwner(IContributorHandle)
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetPackage#getBuildableSubset2_Owner()
	 * @model container="true" unsettable="true" transient="true" volatile="true" derived="true"
	 * @generated
	 */
	IContributorHandle getOwner();

	/**
	 * Sets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2#getOwner <em>Owner</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Owner</em>' reference.
	 * @see #isSetOwner()
	 * @see #unsetOwner()
	 * @see #getOwner()
	 * @generated
	 */
	void setOwner(IContributorHandle value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2#getOwner <em>Owner</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetOwner()
	 * @see #getOwner()
	 * @see #setOwner(IContributorHandle)
	 * @generated
	 */
	void unsetOwner();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2#getOwner <em>Owner</em>}' reference is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Owner</em>' reference is set.
	 * @see #unsetOwner()
	 * @see #getOwner()
	 * @see #setOwner(IContributorHandle)
	 * @generated
	 */
	boolean isSetOwner();

	/**
	 * Returns the value of the '<em><b>Visibility</b></em>' attribute.
	 * The default value is <code>"private"</code>.
	 * The literals are from the enumeration {@link com.ibm.team.enterprise.buildablesubset.common.dto.Visibility}.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Visibility</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Visibility</em>' attribute.
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.Visibility
	 * @see #isSetVisibility()
	 * @see #unsetVisibility()
	 * @see #setVisibility(Visibility)
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetPackage#getBuildableSubset2_Visibility()
	 * @model default="private" unsettable="true"
	 *        extendedMetaData="kind='attribute' name='Visibility'"
	 * @generated
	 */
	Visibility getVisibility();

	/**
	 * Sets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2#getVisibility <em>Visibility</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Visibility</em>' attribute.
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.Visibility
	 * @see #isSetVisibility()
	 * @see #unsetVisibility()
	 * @see #getVisibility()
	 * @generated
	 */
	void setVisibility(Visibility value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2#getVisibility <em>Visibility</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetVisibility()
	 * @see #getVisibility()
	 * @see #setVisibility(Visibility)
	 * @generated
	 */
	void unsetVisibility();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2#getVisibility <em>Visibility</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Visibility</em>' attribute is set.
	 * @see #unsetVisibility()
	 * @see #getVisibility()
	 * @see #setVisibility(Visibility)
	 * @generated
	 */
	boolean isSetVisibility();

	/**
	 * Returns the value of the '<em><b>Built For</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Built For</em>' reference isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Built For</em>' reference.
	 * @see #isSetBuildDefinition()
	 * @see #unsetBuildDefinition()
	 * @see #setBuildDefinition(IBuildDefinitionHandle)
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetPackage#getBuildableSubset2_BuildDefinition()
	 * @model container="true" unsettable="true" transient="true" volatile="true" derived="true"
	 * @generated
	 */
	IBuildDefinitionHandle getBuildDefinition();

	/**
	 * Sets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2#getBuildDefinition <em>Built For</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Built For</em>' reference.
	 * @see #isSetBuildDefinition()
	 * @see #unsetBuildDefinition()
	 * @see #getBuildDefinition()
	 * @generated
	 */
	void setBuildDefinition(IBuildDefinitionHandle value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2#getBuildDefinition <em>Built For</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetBuildDefinition()
	 * @see #getBuildDefinition()
	 * @see #setBuildDefinition(IBuildDefinitionHandle)
	 * @generated
	 */
	void unsetBuildDefinition();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2#getBuildDefinition <em>Built For</em>}' reference is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Built For</em>' reference is set.
	 * @see #unsetBuildDefinition()
	 * @see #getBuildDefinition()
	 * @see #setBuildDefinition(IBuildDefinitionHandle)
	 * @generated
	 */
	boolean isSetBuildDefinition();

	/**
	 * Returns the value of the '<em><b>Workspace</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Workspace</em>' reference isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Workspace</em>' reference.
	 * @see #isSetWorkspace()
	 * @see #unsetWorkspace()
	 * @see #setWorkspace(IWorkspaceHandle)
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetPackage#getBuildableSubset2_Workspace()
	 * @model container="true" unsettable="true" transient="true" volatile="true" derived="true"
	 * @generated
	 */
	IWorkspaceHandle getWorkspace();

	/**
	 * Sets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2#getWorkspace <em>Workspace</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Workspace</em>' reference.
	 * @see #isSetWorkspace()
	 * @see #unsetWorkspace()
	 * @see #getWorkspace()
	 * @generated
	 */
	void setWorkspace(IWorkspaceHandle value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2#getWorkspace <em>Workspace</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetWorkspace()
	 * @see #getWorkspace()
	 * @see #setWorkspace(IWorkspaceHandle)
	 * @generated
	 */
	void unsetWorkspace();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2#getWorkspace <em>Workspace</em>}' reference is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Workspace</em>' reference is set.
	 * @see #unsetWorkspace()
	 * @see #getWorkspace()
	 * @see #setWorkspace(IWorkspaceHandle)
	 * @generated
	 */
	boolean isSetWorkspace();

	/**
	 * Returns the value of the '<em><b>Label</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Label</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Label</em>' attribute.
	 * @see #isSetLabel()
	 * @see #unsetLabel()
	 * @see #setLabel(String)
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetPackage#getBuildableSubset2_Label()
	 * @model unsettable="true" dataType="org.eclipse.emf.ecore.xml.type.String"
	 *        extendedMetaData="kind='attribute' name='Label'"
	 * @generated
	 */
	String getLabel();

	/**
	 * Sets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2#getLabel <em>Label</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Label</em>' attribute.
	 * @see #isSetLabel()
	 * @see #unsetLabel()
	 * @see #getLabel()
	 * @generated
	 */
	void setLabel(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2#getLabel <em>Label</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetLabel()
	 * @see #getLabel()
	 * @see #setLabel(String)
	 * @generated
	 */
	void unsetLabel();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2#getLabel <em>Label</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Label</em>' attribute is set.
	 * @see #unsetLabel()
	 * @see #getLabel()
	 * @see #setLabel(String)
	 * @generated
	 */
	boolean isSetLabel();

	/**
	 * Returns the value of the '<em><b>Description</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Description</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Description</em>' attribute.
	 * @see #isSetDescription()
	 * @see #unsetDescription()
	 * @see #setDescription(String)
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetPackage#getBuildableSubset2_Description()
	 * @model unsettable="true" dataType="org.eclipse.emf.ecore.xml.type.String"
	 *        extendedMetaData="kind='attribute' name='Description'"
	 * @generated
	 */
	String getDescription();

	/**
	 * Sets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2#getDescription <em>Description</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Description</em>' attribute.
	 * @see #isSetDescription()
	 * @see #unsetDescription()
	 * @see #getDescription()
	 * @generated
	 */
	void setDescription(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2#getDescription <em>Description</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetDescription()
	 * @see #getDescription()
	 * @see #setDescription(String)
	 * @generated
	 */
	void unsetDescription();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2#getDescription <em>Description</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Description</em>' attribute is set.
	 * @see #unsetDescription()
	 * @see #getDescription()
	 * @see #setDescription(String)
	 * @generated
	 */
	boolean isSetDescription();

	/**
	 * Returns the value of the '<em><b>Modified Timestamp</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Modified Timestamp</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Modified Timestamp</em>' attribute.
	 * @see #isSetModifiedTimestamp()
	 * @see #unsetModifiedTimestamp()
	 * @see #setModifiedTimestamp(String)
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetPackage#getBuildableSubset2_ModifiedTimestamp()
	 * @model unsettable="true" dataType="org.eclipse.emf.ecore.xml.type.String"
	 *        extendedMetaData="kind='attribute' name='ModifiedTimestamp'"
	 * @generated
	 */
	String getModifiedTimestamp();

	/**
	 * Sets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2#getModifiedTimestamp <em>Modified Timestamp</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Modified Timestamp</em>' attribute.
	 * @see #isSetModifiedTimestamp()
	 * @see #unsetModifiedTimestamp()
	 * @see #getModifiedTimestamp()
	 * @generated
	 */
	void setModifiedTimestamp(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2#getModifiedTimestamp <em>Modified Timestamp</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetModifiedTimestamp()
	 * @see #getModifiedTimestamp()
	 * @see #setModifiedTimestamp(String)
	 * @generated
	 */
	void unsetModifiedTimestamp();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2#getModifiedTimestamp <em>Modified Timestamp</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Modified Timestamp</em>' attribute is set.
	 * @see #unsetModifiedTimestamp()
	 * @see #getModifiedTimestamp()
	 * @see #setModifiedTimestamp(String)
	 * @generated
	 */
	boolean isSetModifiedTimestamp();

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
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetPackage#getBuildableSubset2_BuildableFileDescs()
	 * @model containment="true"
	 * @generated
	 */
	List getBuildableFileDescs();

	/**
	 * Unsets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2#getBuildableFileDescs <em>Buildable File Descs</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetBuildableFileDescs()
	 * @see #getBuildableFileDescs()
	 * @generated
	 */
	void unsetBuildableFileDescs();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2#getBuildableFileDescs <em>Buildable File Descs</em>}' containment reference list is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Buildable File Descs</em>' containment reference list is set.
	 * @see #unsetBuildableFileDescs()
	 * @see #getBuildableFileDescs()
	 * @generated
	 */
	boolean isSetBuildableFileDescs();

	/**
	 * Returns the value of the '<em><b>Criteria</b></em>' containment reference.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Criteria</em>' containment reference isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Criteria</em>' containment reference.
	 * @see #isSetCriteria()
	 * @see #unsetCriteria()
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetPackage#getBuildableSubset2_Criteria()
	 * @model containment="true"
	 * @generated
	 */
	List getCriteria();

	/**
	 * Unsets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2#getCriteria <em>Criteria</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetCriteria()
	 * @see #getCriteria()
	 * @generated
	 */
	void unsetCriteria();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2#getCriteria <em>Criteria</em>}' containment reference is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Criteria</em>' containment reference is set.
	 * @see #unsetCriteria()
	 * @see #getCriteria()
	 * @generated
	 */
	boolean isSetCriteria();

	/**
	 * Returns the value of the '<em><b>Properties</b></em>' containment reference.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Properties</em>' containment reference isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Properties</em>' containment reference.
	 * @see #isSetProperties()
	 * @see #unsetProperties()
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetPackage#getBuildableSubset2_Properties()
	 * @model containment="true"
	 * @generated
	 */
	Map getProperties();

	/**
	 * Unsets the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2#getProperties <em>Properties</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetProperties()
	 * @see #getProperties()
	 * @generated
	 */
	void unsetProperties();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2#getProperties <em>Properties</em>}' containment reference is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Properties</em>' containment reference is set.
	 * @see #unsetProperties()
	 * @see #getProperties()
	 * @generated
	 */
	boolean isSetProperties();

} // BuildableSubset2
