package com.ibm.team.dashboard.common.internal.impl;

import com.ibm.team.dashboard.common.internal.Column;
import com.ibm.team.dashboard.common.internal.Dashboard;
import com.ibm.team.dashboard.common.internal.DashboardContributorInfo;
import com.ibm.team.dashboard.common.internal.DashboardContributorInfoHandle;
import com.ibm.team.dashboard.common.internal.DashboardFactory;
import com.ibm.team.dashboard.common.internal.DashboardHandle;
import com.ibm.team.dashboard.common.internal.DashboardPackage;
import com.ibm.team.dashboard.common.internal.Preference;
import com.ibm.team.dashboard.common.internal.Scope;
import com.ibm.team.dashboard.common.internal.Viewlet;
import com.ibm.team.dashboard.common.internal.ViewletContributorInfo;
import com.ibm.team.dashboard.common.internal.ViewletPage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model <b>Factory</b>.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class DashboardFactoryImpl extends EFactoryImpl implements DashboardFactory {
	/**
	 * Creates the default factory implementation. 
	 * <!-- begin-user-doc -->
	 * Returns the factory registered with the {@link org.eclipse.emf.ecore.EPackage.Registry}
	 * for this package, or a new instance if none is registered.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static DashboardFactory init() {
		try {
			DashboardFactory theDashboardFactory = (DashboardFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.dashboard"); 
			if (theDashboardFactory != null) {
				return theDashboardFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new DashboardFactoryImpl();
	}

	/**
	 * <!-- begin-user-doc -->
	 * Creates an instance of the factory.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public DashboardFactoryImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * Creates an instance of the model object associated with the given class.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case 0: return (EObject)createDashboard();
			case 1: return (EObject)createDashboardHandle();
			case 2: return (EObject)createDashboardContributorInfo();
			case 3: return (EObject)createDashboardContributorInfoHandle();
			case 4: return (EObject)createColumn();
			case 5: return (EObject)createPreference();
			case 7: return (EObject)createViewlet();
			case 9: return (EObject)createViewletContributorInfo();
			case 10: return (EObject)createViewletPage();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * Creates an instance of the model object associated with the given data type.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Object createFromString(EDataType eDataType, String initialValue) {
		switch (eDataType.getClassifierID()) {
			case 11:
				return createScopeFromString(eDataType, initialValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * Converts an instance of the model object associated with a given data type to a string.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
			case 11:
				return convertScopeToString(eDataType, instanceValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * Creates and returns an instance of '<em>Dashboard</em>'.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Dashboard createDashboard() {
		DashboardImpl dashboard = new DashboardImpl();
		return dashboard;
	}

	/**
	 * <!-- begin-user-doc -->
	 * Creates and returns an instance of '<em>Dashboard Handle</em>'.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public DashboardHandle createDashboardHandle() {
		DashboardHandleImpl dashboardHandle = new DashboardHandleImpl();
		return dashboardHandle;
	}

	/**
	 * <!-- begin-user-doc -->
	 * Creates and returns an instance of '<em>Dashboard Contributor Info</em>'.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public DashboardContributorInfo createDashboardContributorInfo() {
		DashboardContributorInfoImpl dashboardContributorInfo = new DashboardContributorInfoImpl();
		return dashboardContributorInfo;
	}

	/**
	 * <!-- begin-user-doc -->
	 * Creates and returns an instance of '<em>Dashboard Contributor Info Handle</em>'.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public DashboardContributorInfoHandle createDashboardContributorInfoHandle() {
		DashboardContributorInfoHandleImpl dashboardContributorInfoHandle = new DashboardContributorInfoHandleImpl();
		return dashboardContributorInfoHandle;
	}

	/**
	 * <!-- begin-user-doc -->
	 * Creates and returns an instance of '<em>Column</em>'.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Column createColumn() {
		ColumnImpl column = new ColumnImpl();
		return column;
	}

	/**
	 * <!-- begin-user-doc -->
	 * Creates and returns an instance of '<em>Preference</em>'.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Preference createPreference() {
		PreferenceImpl preference = new PreferenceImpl();
		return preference;
	}

	/**
	 * <!-- begin-user-doc -->
	 * Creates and returns an instance of '<em>Viewlet</em>'.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Viewlet createViewlet() {
		ViewletImpl viewlet = new ViewletImpl();
		return viewlet;
	}

	/**
	 * <!-- begin-user-doc -->
	 * Creates and returns an instance of '<em>Viewlet Contributor Info</em>'.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ViewletContributorInfo createViewletContributorInfo() {
		ViewletContributorInfoImpl viewletContributorInfo = new ViewletContributorInfoImpl();
		return viewletContributorInfo;
	}

	/**
	 * <!-- begin-user-doc -->
	 * Creates and returns an instance of '<em>Viewlet Page</em>'.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ViewletPage createViewletPage() {
		ViewletPageImpl viewletPage = new ViewletPageImpl();
		return viewletPage;
	}

	/**
	 * <!-- begin-user-doc -->
	 * Returns the '<em>Scope</em>' enumerator for the given literal.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Scope createScopeFromString(EDataType eDataType, String initialValue) {
		Scope result = Scope.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * <!-- begin-user-doc -->
	 * Returns the string rendering of the value of an enumerator of '<em>Scope</em>'.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertScopeToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * <!-- begin-user-doc -->
	 * Returns the package supported by this factory.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public DashboardPackage getDashboardPackage() {
		return (DashboardPackage)getEPackage();
	}

	/**
	 * <!-- begin-user-doc -->
	 * Returns the package supported by this factory.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static DashboardPackage getPackage() {
		return DashboardPackage.eINSTANCE;
	}

} //DashboardFactoryImpl
