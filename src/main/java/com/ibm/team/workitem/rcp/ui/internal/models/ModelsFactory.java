package com.ibm.team.workitem.rcp.ui.internal.models;

import com.ibm.team.workitem.rcp.ui.internal.models.impl.ModelsFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface ModelsFactory extends EFactory {
	/**
	 * The singleton instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	ModelsFactory eINSTANCE = ModelsFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>WorkItem RCPUI Model</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>WorkItem RCPUI Model</em>'.
	 * @generated
	 */
	WorkItemRCPUIModel createWorkItemRCPUIModel();

	/**
	 * Returns a new object of class '<em>Interval History</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Interval History</em>'.
	 * @generated
	 */
	IntervalHistory createIntervalHistory();

	/**
	 * Returns a new object of class '<em>Category History</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Category History</em>'.
	 * @generated
	 */
	CategoryHistory createCategoryHistory();

	/**
	 * Returns a new object of class '<em>Category History Entry</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Category History Entry</em>'.
	 * @generated
	 */
	CategoryHistoryEntry createCategoryHistoryEntry();

	/**
	 * Returns a new object of class '<em>Interval History Entry</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Interval History Entry</em>'.
	 * @generated
	 */
	IntervalHistoryEntry createIntervalHistoryEntry();

	/**
	 * Returns the package supported by this factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the package supported by this factory.
	 * @generated
	 */
	ModelsPackage getModelsPackage();

} // ModelsFactory
