package com.ibm.team.enterprise.buildablesubset.common.dto;

import com.ibm.team.enterprise.buildablesubset.common.dto.impl.BuildablesubsetFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetPackage
 * @generated
 */
public interface BuildablesubsetFactory extends EFactory {
	/**
	 * The singleton instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	BuildablesubsetFactory eINSTANCE = BuildablesubsetFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>Buildable File Desc</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Buildable File Desc</em>'.
	 * @generated
	 */
	BuildableFileDesc createBuildableFileDesc();

	/**
	 * Returns a new object of class '<em>Buildable Subset</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Buildable Subset</em>'.
	 * @generated
	 */
	BuildableSubset2 createBuildableSubset2();

	/**
	 * Returns a new object of class '<em>Work Item Subset Criteria</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Work Item Subset Criteria</em>'.
	 * @generated
	 */
	WorkItemSubsetCriteria2 createWorkItemSubsetCriteria2();

	/**
	 * Returns a new object of class '<em>Subset Subset Criteria</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Subset Subset Criteria</em>'.
	 * @generated
	 */
	SubsetSubsetCriteria2 createSubsetSubsetCriteria2();

	/**
	 * Returns the package supported by this factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the package supported by this factory.
	 * @generated
	 */
	BuildablesubsetPackage getBuildablesubsetPackage();

} //BuildablesubsetFactory
