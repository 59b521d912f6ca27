package com.ibm.team.enterprise.build.buildmap.common.model;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.repository.common.model.SimpleItem;

import java.util.List;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Queued Deletion</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.QueuedDeletion#getBuildmap <em>Buildmap</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.QueuedDeletion#getBuildDefinition <em>Build Definition</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.QueuedDeletion#getStates <em>States</em>}</li>
 * </ul>
 *
 * @see com.ibm.team.enterprise.build.buildmap.common.model.BuildmapPackage#getQueuedDeletion()
 * @model
 * @generated
 */
public interface QueuedDeletion extends SimpleItem, QueuedDeletionHandle {
	/**
	 * Returns the value of the '<em><b>Buildmap</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Buildmap</em>' reference isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Buildmap</em>' reference.
	 * @see #isSetBuildmap()
	 * @see #unsetBuildmap()
	 * @see #setBuildmap(IBuildMapHandle)
	 * @see com.ibm.team.enterprise.build.buildmap.common.model.BuildmapPackage#getQueuedDeletion_Buildmap()
	 * @model unsettable="true"
	 * @generated
	 */
	IBuildMapHandle getBuildmap();

	/**
	 * Sets the value of the '{@link com.ibm.team.enterprise.build.buildmap.common.model.QueuedDeletion#getBuildmap <em>Buildmap</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Buildmap</em>' reference.
	 * @see #isSetBuildmap()
	 * @see #unsetBuildmap()
	 * @see #getBuildmap()
	 * @generated
	 */
	void setBuildmap(IBuildMapHandle value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.enterprise.build.buildmap.common.model.QueuedDeletion#getBuildmap <em>Buildmap</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetBuildmap()
	 * @see #getBuildmap()
	 * @see #setBuildmap(IBuildMapHandle)
	 * @generated
	 */
	void unsetBuildmap();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.enterprise.build.buildmap.common.model.QueuedDeletion#getBuildmap <em>Buildmap</em>}' reference is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Buildmap</em>' reference is set.
	 * @see #unsetBuildmap()
	 * @see #getBuildmap()
	 * @see #setBuildmap(IBuildMapHandle)
	 * @generated
	 */
	boolean isSetBuildmap();

	/**
	 * Returns the value of the '<em><b>Build Definition</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Build Definition</em>' reference isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Build Definition</em>' reference.
	 * @see #isSetBuildDefinition()
	 * @see #unsetBuildDefinition()
	 * @see #setBuildDefinition(IBuildDefinitionHandle)
	 * @see com.ibm.team.enterprise.build.buildmap.common.model.BuildmapPackage#getQueuedDeletion_BuildDefinition()
	 * @model unsettable="true"
	 * @generated
	 */
	IBuildDefinitionHandle getBuildDefinition();

	/**
	 * Sets the value of the '{@link com.ibm.team.enterprise.build.buildmap.common.model.QueuedDeletion#getBuildDefinition <em>Build Definition</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Build Definition</em>' reference.
	 * @see #isSetBuildDefinition()
	 * @see #unsetBuildDefinition()
	 * @see #getBuildDefinition()
	 * @generated
	 */
	void setBuildDefinition(IBuildDefinitionHandle value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.enterprise.build.buildmap.common.model.QueuedDeletion#getBuildDefinition <em>Build Definition</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetBuildDefinition()
	 * @see #getBuildDefinition()
	 * @see #setBuildDefinition(IBuildDefinitionHandle)
	 * @generated
	 */
	void unsetBuildDefinition();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.enterprise.build.buildmap.common.model.QueuedDeletion#getBuildDefinition <em>Build Definition</em>}' reference is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Build Definition</em>' reference is set.
	 * @see #unsetBuildDefinition()
	 * @see #getBuildDefinition()
	 * @see #setBuildDefinition(IBuildDefinitionHandle)
	 * @generated
	 */
	boolean isSetBuildDefinition();

	/**
	 * Returns the value of the '<em><b>States</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>States</em>' attribute list isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>States</em>' attribute list.
	 * @see #isSetStates()
	 * @see #unsetStates()
	 * @see com.ibm.team.enterprise.build.buildmap.common.model.BuildmapPackage#getQueuedDeletion_States()
	 * @model unsettable="true"
	 * @generated
	 */
	List getStates();

	/**
	 * Unsets the value of the '{@link com.ibm.team.enterprise.build.buildmap.common.model.QueuedDeletion#getStates <em>States</em>}' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetStates()
	 * @see #getStates()
	 * @generated
	 */
	void unsetStates();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.enterprise.build.buildmap.common.model.QueuedDeletion#getStates <em>States</em>}' attribute list is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>States</em>' attribute list is set.
	 * @see #unsetStates()
	 * @see #getStates()
	 * @generated
	 */
	boolean isSetStates();

} // QueuedDeletion
