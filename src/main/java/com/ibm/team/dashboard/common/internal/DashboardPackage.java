package com.ibm.team.dashboard.common.internal;

import com.ibm.team.dashboard.common.internal.impl.DashboardPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc -->
 * The <b>Package</b> for the model.
 * It contains accessors for the meta objects to represent
 * <ul>
 *   <li>each class,</li>
 *   <li>each feature of each class,</li>
 *   <li>each enum,</li>
 *   <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * @see com.ibm.team.dashboard.common.internal.DashboardFactory
 * @generated
 */
public interface DashboardPackage extends EPackage {
	/**
	 * The package name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNAME = "dashboard";

	/**
	 * The package namespace URI.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNS_URI = "com.ibm.team.dashboard";

	/**
	 * The package namespace name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNS_PREFIX = "dashboard";

	/**
	 * The singleton instance of the package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	DashboardPackage eINSTANCE = DashboardPackageImpl.init();

	/**
	 * The meta object id for the '{@link com.ibm.team.dashboard.common.internal.impl.DashboardImpl <em>Dashboard</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.dashboard.common.internal.impl.DashboardImpl
	 * @see com.ibm.team.dashboard.common.internal.impl.DashboardPackageImpl#getDashboard()
	 * @generated
	 */
	int DASHBOARD = 0;

	/**
	 * The feature id for the '<em><b>State Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD__STATE_ID = 0;

	/**
	 * The feature id for the '<em><b>Item Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD__ITEM_ID = 1;

	/**
	 * The feature id for the '<em><b>Origin</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD__ORIGIN = 2;

	/**
	 * The feature id for the '<em><b>Immutable</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD__IMMUTABLE = 3;

	/**
	 * The feature id for the '<em><b>Context Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD__CONTEXT_ID = 4;

	/**
	 * The feature id for the '<em><b>Modified</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD__MODIFIED = 5;

	/**
	 * The feature id for the '<em><b>Modified By</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD__MODIFIED_BY = 6;

	/**
	 * The feature id for the '<em><b>Working Copy</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD__WORKING_COPY = 7;

	/**
	 * The feature id for the '<em><b>String Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD__STRING_EXTENSIONS = 8;

	/**
	 * The feature id for the '<em><b>Int Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD__INT_EXTENSIONS = 9;

	/**
	 * The feature id for the '<em><b>Boolean Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD__BOOLEAN_EXTENSIONS = 10;

	/**
	 * The feature id for the '<em><b>Timestamp Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD__TIMESTAMP_EXTENSIONS = 11;

	/**
	 * The feature id for the '<em><b>Long Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD__LONG_EXTENSIONS = 12;

	/**
	 * The feature id for the '<em><b>Large String Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD__LARGE_STRING_EXTENSIONS = 13;

	/**
	 * The feature id for the '<em><b>Medium String Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD__MEDIUM_STRING_EXTENSIONS = 14;

	/**
	 * The feature id for the '<em><b>Big Decimal Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD__BIG_DECIMAL_EXTENSIONS = 15;

	/**
	 * The feature id for the '<em><b>Predecessor</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD__PREDECESSOR = 17;

	/**
	 * The feature id for the '<em><b>Process Area</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD__PROCESS_AREA = 18;

	/**
	 * The feature id for the '<em><b>Scope</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD__SCOPE = 19;

	/**
	 * The feature id for the '<em><b>Scope Item</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD__SCOPE_ITEM = 20;

	/**
	 * The feature id for the '<em><b>Role</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD__ROLE = 21;

	/**
	 * The feature id for the '<em><b>Title</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD__TITLE = 22;

	/**
	 * The feature id for the '<em><b>Viewlet Pages</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD__VIEWLET_PAGES = 23;

	/**
	 * The number of structural features of the '<em>Dashboard</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD_FEATURE_COUNT = 24;

	/**
	 * The meta object id for the '{@link com.ibm.team.dashboard.common.internal.impl.DashboardHandleImpl <em>Dashboard Handle</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.dashboard.common.internal.impl.DashboardHandleImpl
	 * @see com.ibm.team.dashboard.common.internal.impl.DashboardPackageImpl#getDashboardHandle()
	 * @generated
	 */
	int DASHBOARD_HANDLE = 1;

	/**
	 * The feature id for the '<em><b>State Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD_HANDLE__STATE_ID = 0;

	/**
	 * The feature id for the '<em><b>Item Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD_HANDLE__ITEM_ID = 1;

	/**
	 * The feature id for the '<em><b>Origin</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD_HANDLE__ORIGIN = 2;

	/**
	 * The feature id for the '<em><b>Immutable</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD_HANDLE__IMMUTABLE = 3;

	/**
	 * The number of structural features of the '<em>Dashboard Handle</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD_HANDLE_FEATURE_COUNT = 4;

	/**
	 * The meta object id for the '{@link com.ibm.team.dashboard.common.internal.impl.DashboardContributorInfoImpl <em>Dashboard Contributor Info</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.dashboard.common.internal.impl.DashboardContributorInfoImpl
	 * @see com.ibm.team.dashboard.common.internal.impl.DashboardPackageImpl#getDashboardContributorInfo()
	 * @generated
	 */
	int DASHBOARD_CONTRIBUTOR_INFO = 2;

	/**
	 * The feature id for the '<em><b>State Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD_CONTRIBUTOR_INFO__STATE_ID = 0;

	/**
	 * The feature id for the '<em><b>Item Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD_CONTRIBUTOR_INFO__ITEM_ID = 1;

	/**
	 * The feature id for the '<em><b>Origin</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD_CONTRIBUTOR_INFO__ORIGIN = 2;

	/**
	 * The feature id for the '<em><b>Immutable</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD_CONTRIBUTOR_INFO__IMMUTABLE = 3;

	/**
	 * The feature id for the '<em><b>Context Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD_CONTRIBUTOR_INFO__CONTEXT_ID = 4;

	/**
	 * The feature id for the '<em><b>Modified</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD_CONTRIBUTOR_INFO__MODIFIED = 5;

	/**
	 * The feature id for the '<em><b>Modified By</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD_CONTRIBUTOR_INFO__MODIFIED_BY = 6;

	/**
	 * The feature id for the '<em><b>Working Copy</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD_CONTRIBUTOR_INFO__WORKING_COPY = 7;

	/**
	 * The feature id for the '<em><b>String Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD_CONTRIBUTOR_INFO__STRING_EXTENSIONS = 8;

	/**
	 * The feature id for the '<em><b>Int Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD_CONTRIBUTOR_INFO__INT_EXTENSIONS = 9;

	/**
	 * The feature id for the '<em><b>Boolean Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD_CONTRIBUTOR_INFO__BOOLEAN_EXTENSIONS = 10;

	/**
	 * The feature id for the '<em><b>Timestamp Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD_CONTRIBUTOR_INFO__TIMESTAMP_EXTENSIONS = 11;

	/**
	 * The feature id for the '<em><b>Long Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD_CONTRIBUTOR_INFO__LONG_EXTENSIONS = 12;

	/**
	 * The feature id for the '<em><b>Large String Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD_CONTRIBUTOR_INFO__LARGE_STRING_EXTENSIONS = 13;

	/**
	 * The feature id for the '<em><b>Medium String Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD_CONTRIBUTOR_INFO__MEDIUM_STRING_EXTENSIONS = 14;

	/**
	 * The feature id for the '<em><b>Big Decimal Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD_CONTRIBUTOR_INFO__BIG_DECIMAL_EXTENSIONS = 15;

	/**
	 * The feature id for the '<em><b>Predecessor</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD_CONTRIBUTOR_INFO__PREDECESSOR = 17;

	/**
	 * The feature id for the '<em><b>Dashboard</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD_CONTRIBUTOR_INFO__DASHBOARD = 18;

	/**
	 * The feature id for the '<em><b>Contributor</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD_CONTRIBUTOR_INFO__CONTRIBUTOR = 19;

	/**
	 * The feature id for the '<em><b>Viewlet Info</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD_CONTRIBUTOR_INFO__VIEWLET_INFO = 20;

	/**
	 * The number of structural features of the '<em>Dashboard Contributor Info</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD_CONTRIBUTOR_INFO_FEATURE_COUNT = 21;

	/**
	 * The meta object id for the '{@link com.ibm.team.dashboard.common.internal.impl.DashboardContributorInfoHandleImpl <em>Dashboard Contributor Info Handle</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.dashboard.common.internal.impl.DashboardContributorInfoHandleImpl
	 * @see com.ibm.team.dashboard.common.internal.impl.DashboardPackageImpl#getDashboardContributorInfoHandle()
	 * @generated
	 */
	int DASHBOARD_CONTRIBUTOR_INFO_HANDLE = 3;

	/**
	 * The feature id for the '<em><b>State Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD_CONTRIBUTOR_INFO_HANDLE__STATE_ID = 0;

	/**
	 * The feature id for the '<em><b>Item Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD_CONTRIBUTOR_INFO_HANDLE__ITEM_ID = 1;

	/**
	 * The feature id for the '<em><b>Origin</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD_CONTRIBUTOR_INFO_HANDLE__ORIGIN = 2;

	/**
	 * The feature id for the '<em><b>Immutable</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD_CONTRIBUTOR_INFO_HANDLE__IMMUTABLE = 3;

	/**
	 * The number of structural features of the '<em>Dashboard Contributor Info Handle</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DASHBOARD_CONTRIBUTOR_INFO_HANDLE_FEATURE_COUNT = 4;

	/**
	 * The meta object id for the '{@link com.ibm.team.dashboard.common.internal.impl.ColumnImpl <em>Column</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.dashboard.common.internal.impl.ColumnImpl
	 * @see com.ibm.team.dashboard.common.internal.impl.DashboardPackageImpl#getColumn()
	 * @generated
	 */
	int COLUMN = 4;

	/**
	 * The feature id for the '<em><b>Internal Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int COLUMN__INTERNAL_ID = 0;

	/**
	 * The feature id for the '<em><b>Viewlets</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int COLUMN__VIEWLETS = 1;

	/**
	 * The number of structural features of the '<em>Column</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int COLUMN_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '{@link com.ibm.team.dashboard.common.internal.impl.PreferenceImpl <em>Preference</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.dashboard.common.internal.impl.PreferenceImpl
	 * @see com.ibm.team.dashboard.common.internal.impl.DashboardPackageImpl#getPreference()
	 * @generated
	 */
	int PREFERENCE = 5;

	/**
	 * The feature id for the '<em><b>Internal Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PREFERENCE__INTERNAL_ID = 0;

	/**
	 * The feature id for the '<em><b>Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PREFERENCE__ID = 1;

	/**
	 * The feature id for the '<em><b>Value</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PREFERENCE__VALUE = 2;

	/**
	 * The number of structural features of the '<em>Preference</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PREFERENCE_FEATURE_COUNT = 3;

	/**
	 * The meta object id for the '{@link com.ibm.team.dashboard.common.IPreference <em>IPreference</em>}' abstract class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.dashboard.common.IPreference
	 * @see com.ibm.team.dashboard.common.internal.impl.DashboardPackageImpl#getPreferenceFacade()
	 * @generated
	 */
	int PREFERENCE_FACADE = 6;

	/**
	 * The number of structural features of the '<em>Preference Facade</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PREFERENCE_FACADE_FEATURE_COUNT = 0;

	/**
	 * The meta object id for the '{@link com.ibm.team.dashboard.common.internal.impl.ViewletImpl <em>Viewlet</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.dashboard.common.internal.impl.ViewletImpl
	 * @see com.ibm.team.dashboard.common.internal.impl.DashboardPackageImpl#getViewlet()
	 * @generated
	 */
	int VIEWLET = 7;

	/**
	 * The feature id for the '<em><b>Internal Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VIEWLET__INTERNAL_ID = 0;

	/**
	 * The feature id for the '<em><b>Definition Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VIEWLET__DEFINITION_ID = 1;

	/**
	 * The feature id for the '<em><b>Icon</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VIEWLET__ICON = 2;

	/**
	 * The feature id for the '<em><b>Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VIEWLET__ID = 3;

	/**
	 * The feature id for the '<em><b>Memento</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VIEWLET__MEMENTO = 4;

	/**
	 * The feature id for the '<em><b>Origin</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VIEWLET__ORIGIN = 5;

	/**
	 * The feature id for the '<em><b>Scope</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VIEWLET__SCOPE = 6;

	/**
	 * The feature id for the '<em><b>Scope Item</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VIEWLET__SCOPE_ITEM = 7;

	/**
	 * The feature id for the '<em><b>Scope Subteams</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VIEWLET__SCOPE_SUBTEAMS = 8;

	/**
	 * The feature id for the '<em><b>Show Background</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VIEWLET__SHOW_BACKGROUND = 9;

	/**
	 * The feature id for the '<em><b>Title</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VIEWLET__TITLE = 10;

	/**
	 * The feature id for the '<em><b>Version</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VIEWLET__VERSION = 11;

	/**
	 * The feature id for the '<em><b>Viewlet Trim</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VIEWLET__VIEWLET_TRIM = 12;

	/**
	 * The feature id for the '<em><b>User Title</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VIEWLET__USER_TITLE = 13;

	/**
	 * The feature id for the '<em><b>Preferences</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VIEWLET__PREFERENCES = 14;

	/**
	 * The number of structural features of the '<em>Viewlet</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VIEWLET_FEATURE_COUNT = 15;

	/**
	 * The meta object id for the '{@link com.ibm.team.dashboard.common.IViewlet <em>IViewlet</em>}' abstract class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.dashboard.common.IViewlet
	 * @see com.ibm.team.dashboard.common.internal.impl.DashboardPackageImpl#getViewletFacade()
	 * @generated
	 */
	int VIEWLET_FACADE = 8;

	/**
	 * The number of structural features of the '<em>Viewlet Facade</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VIEWLET_FACADE_FEATURE_COUNT = 0;

	/**
	 * The meta object id for the '{@link com.ibm.team.dashboard.common.internal.impl.ViewletContributorInfoImpl <em>Viewlet Contributor Info</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.dashboard.common.internal.impl.ViewletContributorInfoImpl
	 * @see com.ibm.team.dashboard.common.internal.impl.DashboardPackageImpl#getViewletContributorInfo()
	 * @generated
	 */
	int VIEWLET_CONTRIBUTOR_INFO = 9;

	/**
	 * The feature id for the '<em><b>Internal Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VIEWLET_CONTRIBUTOR_INFO__INTERNAL_ID = 0;

	/**
	 * The feature id for the '<em><b>Viewlet Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VIEWLET_CONTRIBUTOR_INFO__VIEWLET_ID = 1;

	/**
	 * The feature id for the '<em><b>Collapsed</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VIEWLET_CONTRIBUTOR_INFO__COLLAPSED = 2;

	/**
	 * The feature id for the '<em><b>Memento</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VIEWLET_CONTRIBUTOR_INFO__MEMENTO = 3;

	/**
	 * The number of structural features of the '<em>Viewlet Contributor Info</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VIEWLET_CONTRIBUTOR_INFO_FEATURE_COUNT = 4;

	/**
	 * The meta object id for the '{@link com.ibm.team.dashboard.common.internal.impl.ViewletPageImpl <em>Viewlet Page</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.dashboard.common.internal.impl.ViewletPageImpl
	 * @see com.ibm.team.dashboard.common.internal.impl.DashboardPackageImpl#getViewletPage()
	 * @generated
	 */
	int VIEWLET_PAGE = 10;

	/**
	 * The feature id for the '<em><b>Internal Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VIEWLET_PAGE__INTERNAL_ID = 0;

	/**
	 * The feature id for the '<em><b>Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VIEWLET_PAGE__ID = 1;

	/**
	 * The feature id for the '<em><b>Title</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VIEWLET_PAGE__TITLE = 2;

	/**
	 * The feature id for the '<em><b>Columns</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VIEWLET_PAGE__COLUMNS = 3;

	/**
	 * The number of structural features of the '<em>Viewlet Page</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VIEWLET_PAGE_FEATURE_COUNT = 4;

	/**
	 * The meta object id for the '{@link com.ibm.team.dashboard.common.IDashboard.Scope <em>Scope</em>}' enum.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.dashboard.common.IDashboard.Scope
	 * @see com.ibm.team.dashboard.common.internal.impl.DashboardPackageImpl#getScope()
	 * @generated
	 */
	int SCOPE = 11;


	/**
	 * Returns the meta object for class '{@link com.ibm.team.dashboard.common.internal.Dashboard <em>Dashboard</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Dashboard</em>'.
	 * @see com.ibm.team.dashboard.common.internal.Dashboard
	 * @generated
	 */
	EClass getDashboard();

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.dashboard.common.internal.Dashboard#getProcessArea <em>Process Area</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>Process Area</em>'.
	 * @see com.ibm.team.dashboard.common.internal.Dashboard#getProcessArea()
	 * @see #getDashboard()
	 * @generated
	 */
	EReference getDashboard_ProcessArea();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.dashboard.common.internal.Dashboard#getScope <em>Scope</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Scope</em>'.
	 * @see com.ibm.team.dashboard.common.internal.Dashboard#getScope()
	 * @see #getDashboard()
	 * @generated
	 */
	EAttribute getDashboard_Scope();

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.dashboard.common.internal.Dashboard#getScopeItem <em>Scope Item</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>Scope Item</em>'.
	 * @see com.ibm.team.dashboard.common.internal.Dashboard#getScopeItem()
	 * @see #getDashboard()
	 * @generated
	 */
	EReference getDashboard_ScopeItem();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.dashboard.common.internal.Dashboard#getRole <em>Role</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Role</em>'.
	 * @see com.ibm.team.dashboard.common.internal.Dashboard#getRole()
	 * @see #getDashboard()
	 * @generated
	 */
	EAttribute getDashboard_Role();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.dashboard.common.internal.Dashboard#getTitle <em>Title</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Title</em>'.
	 * @see com.ibm.team.dashboard.common.internal.Dashboard#getTitle()
	 * @see #getDashboard()
	 * @generated
	 */
	EAttribute getDashboard_Title();

	/**
	 * Returns the meta object for the reference list '{@link com.ibm.team.dashboard.common.internal.Dashboard#getViewletPages <em>Viewlet Pages</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference list '<em>Viewlet Pages</em>'.
	 * @see com.ibm.team.dashboard.common.internal.Dashboard#getViewletPages()
	 * @see #getDashboard()
	 * @generated
	 */
	EReference getDashboard_ViewletPages();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.dashboard.common.internal.DashboardHandle <em>Dashboard Handle</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Dashboard Handle</em>'.
	 * @see com.ibm.team.dashboard.common.internal.DashboardHandle
	 * @generated
	 */
	EClass getDashboardHandle();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.dashboard.common.internal.DashboardContributorInfo <em>Dashboard Contributor Info</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Dashboard Contributor Info</em>'.
	 * @see com.ibm.team.dashboard.common.internal.DashboardContributorInfo
	 * @generated
	 */
	EClass getDashboardContributorInfo();

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.dashboard.common.internal.DashboardContributorInfo#getDashboard <em>Dashboard</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>Dashboard</em>'.
	 * @see com.ibm.team.dashboard.common.internal.DashboardContributorInfo#getDashboard()
	 * @see #getDashboardContributorInfo()
	 * @generated
	 */
	EReference getDashboardContributorInfo_Dashboard();

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.dashboard.common.internal.DashboardContributorInfo#getContributor <em>Contributor</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>Contributor</em>'.
	 * @see com.ibm.team.dashboard.common.internal.DashboardContributorInfo#getContributor()
	 * @see #getDashboardContributorInfo()
	 * @generated
	 */
	EReference getDashboardContributorInfo_Contributor();

	/**
	 * Returns the meta object for the reference list '{@link com.ibm.team.dashboard.common.internal.DashboardContributorInfo#getViewletInfo <em>Viewlet Info</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference list '<em>Viewlet Info</em>'.
	 * @see com.ibm.team.dashboard.common.internal.DashboardContributorInfo#getViewletInfo()
	 * @see #getDashboardContributorInfo()
	 * @generated
	 */
	EReference getDashboardContributorInfo_ViewletInfo();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.dashboard.common.internal.DashboardContributorInfoHandle <em>Dashboard Contributor Info Handle</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Dashboard Contributor Info Handle</em>'.
	 * @see com.ibm.team.dashboard.common.internal.DashboardContributorInfoHandle
	 * @generated
	 */
	EClass getDashboardContributorInfoHandle();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.dashboard.common.internal.Column <em>Column</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Column</em>'.
	 * @see com.ibm.team.dashboard.common.internal.Column
	 * @generated
	 */
	EClass getColumn();

	/**
	 * Returns the meta object for the reference list '{@link com.ibm.team.dashboard.common.internal.Column#getViewlets <em>Viewlets</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference list '<em>Viewlets</em>'.
	 * @see com.ibm.team.dashboard.common.internal.Column#getViewlets()
	 * @see #getColumn()
	 * @generated
	 */
	EReference getColumn_Viewlets();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.dashboard.common.internal.Preference <em>Preference</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Preference</em>'.
	 * @see com.ibm.team.dashboard.common.internal.Preference
	 * @generated
	 */
	EClass getPreference();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.dashboard.common.internal.Preference#getId <em>Id</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Id</em>'.
	 * @see com.ibm.team.dashboard.common.internal.Preference#getId()
	 * @see #getPreference()
	 * @generated
	 */
	EAttribute getPreference_Id();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.dashboard.common.internal.Preference#getValue <em>Value</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Value</em>'.
	 * @see com.ibm.team.dashboard.common.internal.Preference#getValue()
	 * @see #getPreference()
	 * @generated
	 */
	EAttribute getPreference_Value();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.dashboard.common.IPreference <em>IPreference</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>IPreference</em>'.
	 * @see com.ibm.team.dashboard.common.IPreference
	 * @generated
	 */
	EClass getPreferenceFacade();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.dashboard.common.internal.Viewlet <em>Viewlet</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Viewlet</em>'.
	 * @see com.ibm.team.dashboard.common.internal.Viewlet
	 * @generated
	 */
	EClass getViewlet();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.dashboard.common.internal.Viewlet#getDefinitionId <em>Definition Id</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Definition Id</em>'.
	 * @see com.ibm.team.dashboard.common.internal.Viewlet#getDefinitionId()
	 * @see #getViewlet()
	 * @generated
	 */
	EAttribute getViewlet_DefinitionId();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.dashboard.common.internal.Viewlet#getIcon <em>Icon</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Icon</em>'.
	 * @see com.ibm.team.dashboard.common.internal.Viewlet#getIcon()
	 * @see #getViewlet()
	 * @generated
	 */
	EAttribute getViewlet_Icon();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.dashboard.common.internal.Viewlet#getId <em>Id</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Id</em>'.
	 * @see com.ibm.team.dashboard.common.internal.Viewlet#getId()
	 * @see #getViewlet()
	 * @generated
	 */
	EAttribute getViewlet_Id();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.dashboard.common.internal.Viewlet#getMemento <em>Memento</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Memento</em>'.
	 * @see com.ibm.team.dashboard.common.internal.Viewlet#getMemento()
	 * @see #getViewlet()
	 * @generated
	 */
	EAttribute getViewlet_Memento();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.dashboard.common.internal.Viewlet#getOrigin <em>Origin</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Origin</em>'.
	 * @see com.ibm.team.dashboard.common.internal.Viewlet#getOrigin()
	 * @see #getViewlet()
	 * @generated
	 */
	EAttribute getViewlet_Origin();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.dashboard.common.internal.Viewlet#getScope <em>Scope</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Scope</em>'.
	 * @see com.ibm.team.dashboard.common.internal.Viewlet#getScope()
	 * @see #getViewlet()
	 * @generated
	 */
	EAttribute getViewlet_Scope();

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.dashboard.common.internal.Viewlet#getScopeItem <em>Scope Item</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>Scope Item</em>'.
	 * @see com.ibm.team.dashboard.common.internal.Viewlet#getScopeItem()
	 * @see #getViewlet()
	 * @generated
	 */
	EReference getViewlet_ScopeItem();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.dashboard.common.internal.Viewlet#isScopeSubteams <em>Scope Subteams</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Scope Subteams</em>'.
	 * @see com.ibm.team.dashboard.common.internal.Viewlet#isScopeSubteams()
	 * @see #getViewlet()
	 * @generated
	 */
	EAttribute getViewlet_ScopeSubteams();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.dashboard.common.internal.Viewlet#isShowBackground <em>Show Background</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Show Background</em>'.
	 * @see com.ibm.team.dashboard.common.internal.Viewlet#isShowBackground()
	 * @see #getViewlet()
	 * @generated
	 */
	EAttribute getViewlet_ShowBackground();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.dashboard.common.internal.Viewlet#getTitle <em>Title</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Title</em>'.
	 * @see com.ibm.team.dashboard.common.internal.Viewlet#getTitle()
	 * @see #getViewlet()
	 * @generated
	 */
	EAttribute getViewlet_Title();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.dashboard.common.internal.Viewlet#getVersion <em>Version</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Version</em>'.
	 * @see com.ibm.team.dashboard.common.internal.Viewlet#getVersion()
	 * @see #getViewlet()
	 * @generated
	 */
	EAttribute getViewlet_Version();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.dashboard.common.internal.Viewlet#isViewletTrim <em>Viewlet Trim</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Viewlet Trim</em>'.
	 * @see com.ibm.team.dashboard.common.internal.Viewlet#isViewletTrim()
	 * @see #getViewlet()
	 * @generated
	 */
	EAttribute getViewlet_ViewletTrim();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.dashboard.common.internal.Viewlet#getUserTitle <em>User Title</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>User Title</em>'.
	 * @see com.ibm.team.dashboard.common.internal.Viewlet#getUserTitle()
	 * @see #getViewlet()
	 * @generated
	 */
	EAttribute getViewlet_UserTitle();

	/**
	 * Returns the meta object for the reference list '{@link com.ibm.team.dashboard.common.internal.Viewlet#getPreferences <em>Preferences</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference list '<em>Preferences</em>'.
	 * @see com.ibm.team.dashboard.common.internal.Viewlet#getPreferences()
	 * @see #getViewlet()
	 * @generated
	 */
	EReference getViewlet_Preferences();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.dashboard.common.IViewlet <em>IViewlet</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>IViewlet</em>'.
	 * @see com.ibm.team.dashboard.common.IViewlet
	 * @generated
	 */
	EClass getViewletFacade();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.dashboard.common.internal.ViewletContributorInfo <em>Viewlet Contributor Info</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Viewlet Contributor Info</em>'.
	 * @see com.ibm.team.dashboard.common.internal.ViewletContributorInfo
	 * @generated
	 */
	EClass getViewletContributorInfo();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.dashboard.common.internal.ViewletContributorInfo#getViewletId <em>Viewlet Id</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Viewlet Id</em>'.
	 * @see com.ibm.team.dashboard.common.internal.ViewletContributorInfo#getViewletId()
	 * @see #getViewletContributorInfo()
	 * @generated
	 */
	EAttribute getViewletContributorInfo_ViewletId();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.dashboard.common.internal.ViewletContributorInfo#isCollapsed <em>Collapsed</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Collapsed</em>'.
	 * @see com.ibm.team.dashboard.common.internal.ViewletContributorInfo#isCollapsed()
	 * @see #getViewletContributorInfo()
	 * @generated
	 */
	EAttribute getViewletContributorInfo_Collapsed();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.dashboard.common.internal.ViewletContributorInfo#getMemento <em>Memento</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Memento</em>'.
	 * @see com.ibm.team.dashboard.common.internal.ViewletContributorInfo#getMemento()
	 * @see #getViewletContributorInfo()
	 * @generated
	 */
	EAttribute getViewletContributorInfo_Memento();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.dashboard.common.internal.ViewletPage <em>Viewlet Page</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Viewlet Page</em>'.
	 * @see com.ibm.team.dashboard.common.internal.ViewletPage
	 * @generated
	 */
	EClass getViewletPage();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.dashboard.common.internal.ViewletPage#getId <em>Id</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Id</em>'.
	 * @see com.ibm.team.dashboard.common.internal.ViewletPage#getId()
	 * @see #getViewletPage()
	 * @generated
	 */
	EAttribute getViewletPage_Id();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.dashboard.common.internal.ViewletPage#getTitle <em>Title</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Title</em>'.
	 * @see com.ibm.team.dashboard.common.internal.ViewletPage#getTitle()
	 * @see #getViewletPage()
	 * @generated
	 */
	EAttribute getViewletPage_Title();

	/**
	 * Returns the meta object for the reference list '{@link com.ibm.team.dashboard.common.internal.ViewletPage#getColumns <em>Columns</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference list '<em>Columns</em>'.
	 * @see com.ibm.team.dashboard.common.internal.ViewletPage#getColumns()
	 * @see #getViewletPage()
	 * @generated
	 */
	EReference getViewletPage_Columns();

	/**
	 * Returns the meta object for enum '{@link com.ibm.team.dashboard.common.IDashboard.Scope <em>Scope</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for enum '<em>Scope</em>'.
	 * @see com.ibm.team.dashboard.common.IDashboard.Scope
	 * @generated
	 */
	EEnum getScope();

	/**
	 * Returns the factory that creates the instances of the model.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	DashboardFactory getDashboardFactory();

	/**
	 * <!-- begin-user-doc -->
	 * Defines literals for the meta objects that represent
	 * <ul>
	 *   <li>each class,</li>
	 *   <li>each feature of each class,</li>
	 *   <li>each enum,</li>
	 *   <li>and each data type</li>
	 * </ul>
	 * <!-- end-user-doc -->
	 * @generated
	 */
	interface Literals {
		/**
		 * The meta object literal for the '{@link com.ibm.team.dashboard.common.internal.impl.DashboardImpl <em>Dashboard</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.dashboard.common.internal.impl.DashboardImpl
		 * @see com.ibm.team.dashboard.common.internal.impl.DashboardPackageImpl#getDashboard()
		 * @generated
		 */
		EClass DASHBOARD = eINSTANCE.getDashboard();

		/**
		 * The meta object literal for the '<em><b>Process Area</b></em>' reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference DASHBOARD__PROCESS_AREA = eINSTANCE.getDashboard_ProcessArea();

		/**
		 * The meta object literal for the '<em><b>Scope</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute DASHBOARD__SCOPE = eINSTANCE.getDashboard_Scope();

		/**
		 * The meta object literal for the '<em><b>Scope Item</b></em>' reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference DASHBOARD__SCOPE_ITEM = eINSTANCE.getDashboard_ScopeItem();

		/**
		 * The meta object literal for the '<em><b>Role</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute DASHBOARD__ROLE = eINSTANCE.getDashboard_Role();

		/**
		 * The meta object literal for the '<em><b>Title</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute DASHBOARD__TITLE = eINSTANCE.getDashboard_Title();

		/**
		 * The meta object literal for the '<em><b>Viewlet Pages</b></em>' reference list feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference DASHBOARD__VIEWLET_PAGES = eINSTANCE.getDashboard_ViewletPages();

		/**
		 * The meta object literal for the '{@link com.ibm.team.dashboard.common.internal.impl.DashboardHandleImpl <em>Dashboard Handle</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.dashboard.common.internal.impl.DashboardHandleImpl
		 * @see com.ibm.team.dashboard.common.internal.impl.DashboardPackageImpl#getDashboardHandle()
		 * @generated
		 */
		EClass DASHBOARD_HANDLE = eINSTANCE.getDashboardHandle();

		/**
		 * The meta object literal for the '{@link com.ibm.team.dashboard.common.internal.impl.DashboardContributorInfoImpl <em>Dashboard Contributor Info</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.dashboard.common.internal.impl.DashboardContributorInfoImpl
		 * @see com.ibm.team.dashboard.common.internal.impl.DashboardPackageImpl#getDashboardContributorInfo()
		 * @generated
		 */
		EClass DASHBOARD_CONTRIBUTOR_INFO = eINSTANCE.getDashboardContributorInfo();

		/**
		 * The meta object literal for the '<em><b>Dashboard</b></em>' reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference DASHBOARD_CONTRIBUTOR_INFO__DASHBOARD = eINSTANCE.getDashboardContributorInfo_Dashboard();

		/**
		 * The meta object literal for the '<em><b>Contributor</b></em>' reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference DASHBOARD_CONTRIBUTOR_INFO__CONTRIBUTOR = eINSTANCE.getDashboardContributorInfo_Contributor();

		/**
		 * The meta object literal for the '<em><b>Viewlet Info</b></em>' reference list feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference DASHBOARD_CONTRIBUTOR_INFO__VIEWLET_INFO = eINSTANCE.getDashboardContributorInfo_ViewletInfo();

		/**
		 * The meta object literal for the '{@link com.ibm.team.dashboard.common.internal.impl.DashboardContributorInfoHandleImpl <em>Dashboard Contributor Info Handle</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.dashboard.common.internal.impl.DashboardContributorInfoHandleImpl
		 * @see com.ibm.team.dashboard.common.internal.impl.DashboardPackageImpl#getDashboardContributorInfoHandle()
		 * @generated
		 */
		EClass DASHBOARD_CONTRIBUTOR_INFO_HANDLE = eINSTANCE.getDashboardContributorInfoHandle();

		/**
		 * The meta object literal for the '{@link com.ibm.team.dashboard.common.internal.impl.ColumnImpl <em>Column</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.dashboard.common.internal.impl.ColumnImpl
		 * @see com.ibm.team.dashboard.common.internal.impl.DashboardPackageImpl#getColumn()
		 * @generated
		 */
		EClass COLUMN = eINSTANCE.getColumn();

		/**
		 * The meta object literal for the '<em><b>Viewlets</b></em>' reference list feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference COLUMN__VIEWLETS = eINSTANCE.getColumn_Viewlets();

		/**
		 * The meta object literal for the '{@link com.ibm.team.dashboard.common.internal.impl.PreferenceImpl <em>Preference</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.dashboard.common.internal.impl.PreferenceImpl
		 * @see com.ibm.team.dashboard.common.internal.impl.DashboardPackageImpl#getPreference()
		 * @generated
		 */
		EClass PREFERENCE = eINSTANCE.getPreference();

		/**
		 * The meta object literal for the '<em><b>Id</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PREFERENCE__ID = eINSTANCE.getPreference_Id();

		/**
		 * The meta object literal for the '<em><b>Value</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PREFERENCE__VALUE = eINSTANCE.getPreference_Value();

		/**
		 * The meta object literal for the '{@link com.ibm.team.dashboard.common.IPreference <em>IPreference</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.dashboard.common.IPreference
		 * @see com.ibm.team.dashboard.common.internal.impl.DashboardPackageImpl#getPreferenceFacade()
		 * @generated
		 */
		EClass PREFERENCE_FACADE = eINSTANCE.getPreferenceFacade();

		/**
		 * The meta object literal for the '{@link com.ibm.team.dashboard.common.internal.impl.ViewletImpl <em>Viewlet</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.dashboard.common.internal.impl.ViewletImpl
		 * @see com.ibm.team.dashboard.common.internal.impl.DashboardPackageImpl#getViewlet()
		 * @generated
		 */
		EClass VIEWLET = eINSTANCE.getViewlet();

		/**
		 * The meta object literal for the '<em><b>Definition Id</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute VIEWLET__DEFINITION_ID = eINSTANCE.getViewlet_DefinitionId();

		/**
		 * The meta object literal for the '<em><b>Icon</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute VIEWLET__ICON = eINSTANCE.getViewlet_Icon();

		/**
		 * The meta object literal for the '<em><b>Id</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute VIEWLET__ID = eINSTANCE.getViewlet_Id();

		/**
		 * The meta object literal for the '<em><b>Memento</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute VIEWLET__MEMENTO = eINSTANCE.getViewlet_Memento();

		/**
		 * The meta object literal for the '<em><b>Origin</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute VIEWLET__ORIGIN = eINSTANCE.getViewlet_Origin();

		/**
		 * The meta object literal for the '<em><b>Scope</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute VIEWLET__SCOPE = eINSTANCE.getViewlet_Scope();

		/**
		 * The meta object literal for the '<em><b>Scope Item</b></em>' reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference VIEWLET__SCOPE_ITEM = eINSTANCE.getViewlet_ScopeItem();

		/**
		 * The meta object literal for the '<em><b>Scope Subteams</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute VIEWLET__SCOPE_SUBTEAMS = eINSTANCE.getViewlet_ScopeSubteams();

		/**
		 * The meta object literal for the '<em><b>Show Background</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute VIEWLET__SHOW_BACKGROUND = eINSTANCE.getViewlet_ShowBackground();

		/**
		 * The meta object literal for the '<em><b>Title</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute VIEWLET__TITLE = eINSTANCE.getViewlet_Title();

		/**
		 * The meta object literal for the '<em><b>Version</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute VIEWLET__VERSION = eINSTANCE.getViewlet_Version();

		/**
		 * The meta object literal for the '<em><b>Viewlet Trim</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute VIEWLET__VIEWLET_TRIM = eINSTANCE.getViewlet_ViewletTrim();

		/**
		 * The meta object literal for the '<em><b>User Title</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute VIEWLET__USER_TITLE = eINSTANCE.getViewlet_UserTitle();

		/**
		 * The meta object literal for the '<em><b>Preferences</b></em>' reference list feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference VIEWLET__PREFERENCES = eINSTANCE.getViewlet_Preferences();

		/**
		 * The meta object literal for the '{@link com.ibm.team.dashboard.common.IViewlet <em>IViewlet</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.dashboard.common.IViewlet
		 * @see com.ibm.team.dashboard.common.internal.impl.DashboardPackageImpl#getViewletFacade()
		 * @generated
		 */
		EClass VIEWLET_FACADE = eINSTANCE.getViewletFacade();

		/**
		 * The meta object literal for the '{@link com.ibm.team.dashboard.common.internal.impl.ViewletContributorInfoImpl <em>Viewlet Contributor Info</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.dashboard.common.internal.impl.ViewletContributorInfoImpl
		 * @see com.ibm.team.dashboard.common.internal.impl.DashboardPackageImpl#getViewletContributorInfo()
		 * @generated
		 */
		EClass VIEWLET_CONTRIBUTOR_INFO = eINSTANCE.getViewletContributorInfo();

		/**
		 * The meta object literal for the '<em><b>Viewlet Id</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute VIEWLET_CONTRIBUTOR_INFO__VIEWLET_ID = eINSTANCE.getViewletContributorInfo_ViewletId();

		/**
		 * The meta object literal for the '<em><b>Collapsed</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute VIEWLET_CONTRIBUTOR_INFO__COLLAPSED = eINSTANCE.getViewletContributorInfo_Collapsed();

		/**
		 * The meta object literal for the '<em><b>Memento</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute VIEWLET_CONTRIBUTOR_INFO__MEMENTO = eINSTANCE.getViewletContributorInfo_Memento();

		/**
		 * The meta object literal for the '{@link com.ibm.team.dashboard.common.internal.impl.ViewletPageImpl <em>Viewlet Page</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.dashboard.common.internal.impl.ViewletPageImpl
		 * @see com.ibm.team.dashboard.common.internal.impl.DashboardPackageImpl#getViewletPage()
		 * @generated
		 */
		EClass VIEWLET_PAGE = eINSTANCE.getViewletPage();

		/**
		 * The meta object literal for the '<em><b>Id</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute VIEWLET_PAGE__ID = eINSTANCE.getViewletPage_Id();

		/**
		 * The meta object literal for the '<em><b>Title</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute VIEWLET_PAGE__TITLE = eINSTANCE.getViewletPage_Title();

		/**
		 * The meta object literal for the '<em><b>Columns</b></em>' reference list feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference VIEWLET_PAGE__COLUMNS = eINSTANCE.getViewletPage_Columns();

		/**
		 * The meta object literal for the '{@link com.ibm.team.dashboard.common.IDashboard.Scope <em>Scope</em>}' enum.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.dashboard.common.IDashboard.Scope
		 * @see com.ibm.team.dashboard.common.internal.impl.DashboardPackageImpl#getScope()
		 * @generated
		 */
		EEnum SCOPE = eINSTANCE.getScope();

	}

} // DashboardPackage
