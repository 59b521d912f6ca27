/*
 * Shared dashboard constants: two item types looked up from the dashboard model, plus string keys
 * for change events, URL parameters and operation ids; as interface fields, each one is implicitly
 * public, static and final.
 */
package com.ibm.team.dashboard.internal.common;

import com.ibm.team.dashboard.common.internal.DashboardPackage;
import com.ibm.team.repository.common.IItemType;

public interface Constants {
	
	/**
	 * Both item types are fetched from the global registry by model class name and namespace when
	 * the interface is initialized, so DashboardPackage must load before either is first read.
	 */
	IItemType ITEM_TYPE_DASHBOARD = IItemType.IRegistry.INSTANCE.getItemType(DashboardPackage.eINSTANCE.getDashboard().getName(), "com.ibm.team.dashboard"); //$NON-NLS-1$
	IItemType ITEM_TYPE_DASHBOARD_CONTRIBUTOR_INFO = IItemType.IRegistry.INSTANCE.getItemType(DashboardPackage.eINSTANCE.getDashboardContributorInfo().getName(), "com.ibm.team.dashboard"); //$NON-NLS-1$

	String CHANGE_EVENT_CATEGORY = "com.ibm.team.dashboard.eventCategory";	//$NON-NLS-1$
	String CHANGE_EVENT_EXTENSION_SCOPE = "scope";							//$NON-NLS-1$
	String CHANGE_EVENT_EXTENSION_SCOPE_ITEM_ID = "scopeItemId";			//$NON-NLS-1$
	
	String ACTION_VIEW_DASHBOARD = "com.ibm.team.dashboard.viewDashboard";	//$NON-NLS-1$
	
	String URL_PARAM_ID = "id";			//$NON-NLS-1$
	String URL_PARAM_USER = "user";		//$NON-NLS-1$
	String URL_PARAM_TEAM = "team";		//$NON-NLS-1$

	/**
	 * OPERATION_ID_VIEW_DASHBOARD holds the same string as ACTION_VIEW_DASHBOARD.
	 */
	String OPERATION_ID_ADD_TAB = "com.ibm.team.dashboard.addTab";									//$NON-NLS-1$
	String OPERATION_ID_VIEW_PERSONAL_DASHBOARD = "com.ibm.team.dashboard.viewPersonalDashboard";	//$NON-NLS-1$
	String OPERATION_ID_VIEW_PROFILE_DASHBOARD = "com.ibm.team.dashboard.viewProfileDashboard";		//$NON-NLS-1$
	String OPERATION_ID_VIEW_TEAM_DASHBOARD = "com.ibm.team.dashboard.viewTeamDashboard";			//$NON-NLS-1$
	String OPERATION_ID_VIEW_PROJECT_DASHBOARD = "com.ibm.team.dashboard.viewProjectDashboard";		//$NON-NLS-1$
	String OPERATION_ID_VIEW_DASHBOARD = "com.ibm.team.dashboard.viewDashboard";					//$NON-NLS-1$
	
}
