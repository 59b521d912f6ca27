package com.ibm.team.build.internal.common.model.dto;

import com.ibm.team.build.internal.common.model.dto.impl.DtoFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc --> The <b>Factory</b> for the model. It provides a create
 * method for each non-abstract class of the model. <!-- end-user-doc -->
 * 
 * @see com.ibm.team.build.internal.common.model.dto.DtoPackage
 * @generated
 */
public interface DtoFactory extends EFactory {
	/**
	 * The singleton instance of the factory. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 */
	DtoFactory eINSTANCE = DtoFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>Build Definition Status Record</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return a new object of class '<em>Build Definition Status Record</em>'.
	 * @generated
	 */
	BuildDefinitionStatusRecord createBuildDefinitionStatusRecord();

	/**
	 * Returns a new object of class '<em>Build Engine Status Record</em>'. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return a new object of class '<em>Build Engine Status Record</em>'.
	 * @generated
	 */
	BuildEngineStatusRecord createBuildEngineStatusRecord();

	/**
	 * Returns a new object of class '<em>In Progress Build</em>'. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return a new object of class '<em>In Progress Build</em>'.
	 * @generated
	 */
	InProgressBuild createInProgressBuild();

	/**
	 * Returns a new object of class '<em>Build Result Record</em>'. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return a new object of class '<em>Build Result Record</em>'.
	 * @generated
	 */
	BuildResultRecord createBuildResultRecord();

	/**
	 * Returns a new object of class '<em>Build Result Status Record</em>'. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return a new object of class '<em>Build Result Status Record</em>'.
	 * @generated
	 */
	BuildResultStatusRecord createBuildResultStatusRecord();

	/**
	 * Returns a new object of class '<em>Build Result Status Trend</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return a new object of class '<em>Build Result Status Trend</em>'.
	 * @generated
	 */
	BuildResultStatusTrend createBuildResultStatusTrend();

	/**
	 * Returns a new object of class '<em>Build Result Search Criteria</em>'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return a new object of class '<em>Build Result Search Criteria</em>'.
	 * @generated
	 */
	BuildResultSearchCriteria createBuildResultSearchCriteria();

	/**
	 * Returns a new object of class '<em>Build Item Name Pair</em>'. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return a new object of class '<em>Build Item Name Pair</em>'.
	 * @generated
	 */
	BuildItemNamePair createBuildItemNamePair();

	/**
	 * Returns a new object of class '<em>Build Item Change Response</em>'. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return a new object of class '<em>Build Item Change Response</em>'.
	 * @generated
	 */
	BuildItemChangeResponse createBuildItemChangeResponse();

	/**
	 * Returns a new object of class '<em>Incoming Changes Response</em>'. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return a new object of class '<em>Incoming Changes Response</em>'.
	 * @generated
	 */
	IncomingChangesResponse createIncomingChangesResponse();

	/**
	 * Returns the package supported by this factory. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @return the package supported by this factory.
	 * @generated
	 */
	DtoPackage getDtoPackage();

} // DtoFactory
