package com.ibm.team.dashboard.common.internal;

import com.ibm.team.dashboard.common.IDashboardFactory;
import com.ibm.team.dashboard.common.internal.impl.DashboardFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.dashboard.common.internal.DashboardPackage
 * @generated
 */
public interface DashboardFactory extends IDashboardFactory, EFactory {
	/**
	 * The singleton instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	DashboardFactory eINSTANCE = DashboardFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>Dashboard</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Dashboard</em>'.
	 * @generated
	 */
	Dashboard createDashboard();

	/**
	 * Returns a new object of class '<em>Dashboard Handle</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Dashboard Handle</em>'.
	 * @generated
	 */
	DashboardHandle createDashboardHandle();

	/**
	 * Returns a new object of class '<em>Dashboard Contributor Info</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Dashboard Contributor Info</em>'.
	 * @generated
	 */
	DashboardContributorInfo createDashboardContributorInfo();

	/**
	 * Returns a new object of class '<em>Dashboard Contributor Info Handle</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Dashboard Contributor Info Handle</em>'.
	 * @generated
	 */
	DashboardContributorInfoHandle createDashboardContributorInfoHandle();

	/**
	 * Returns a new object of class '<em>Column</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Column</em>'.
	 * @generated
	 */
	Column createColumn();

	/**
	 * Returns a new object of class '<em>Preference</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Preference</em>'.
	 * @generated
	 */
	@Override
	Preference createPreference();

	/**
	 * Returns a new object of class '<em>Viewlet</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Viewlet</em>'.
	 * @generated
	 */
	Viewlet createViewlet();

	/**
	 * Returns a new object of class '<em>Viewlet Contributor Info</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Viewlet Contributor Info</em>'.
	 * @generated
	 */
	ViewletContributorInfo createViewletContributorInfo();

	/**
	 * Returns a new object of class '<em>Viewlet Page</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Viewlet Page</em>'.
	 * @generated
	 */
	ViewletPage createViewletPage();

	/**
	 * Returns the package supported by this factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the package supported by this factory.
	 * @generated
	 */
	DashboardPackage getDashboardPackage();

} // DashboardFactory
