/*
 * Fills the dashboard model from a JSON object, descending from dashboard to viewlet pages,
 * columns, viewlets and preferences. JSON keys are the feature names of the dashboard model
 * package, so the JSON layout follows the model's attribute names. The scope is read first because
 * it decides the item type of the process area and scope item references. Missing required
 * properties, values of the wrong type and unknown scope strings raise IllegalArgumentException,
 * with the name of the enclosing array added to the message where one is passed.
 */
package com.ibm.team.dashboard.service.internal.json;

import com.ibm.team.dashboard.common.internal.Column;
import com.ibm.team.dashboard.common.internal.Dashboard;
import com.ibm.team.dashboard.common.internal.DashboardFactory;
import com.ibm.team.dashboard.common.internal.DashboardPackage;
import com.ibm.team.dashboard.common.internal.Preference;
import com.ibm.team.dashboard.common.internal.Scope;
import com.ibm.team.dashboard.common.internal.Viewlet;
import com.ibm.team.dashboard.common.internal.ViewletPage;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;

import java.util.List;

public final class DashboardReader extends JSONItemReader {

	/**
	 * Each key below is the name of the matching model feature, so renaming a feature changes the
	 * JSON key it reads.
	 */
	private static final DashboardPackage PKG = DashboardPackage.eINSTANCE;
	
	private static final String DASHBOARD_PROCESS_AREA = PKG.getDashboard_ProcessArea().getName();
	private static final String DASHBOARD_SCOPE = PKG.getDashboard_Scope().getName();
	private static final String DASHBOARD_SCOPE_ITEM = PKG.getDashboard_ScopeItem().getName();
	private static final String DASHBOARD_TITLE = PKG.getDashboard_Title().getName();
	private static final String DASHBOARD_VIEWLET_PAGES = PKG.getDashboard_ViewletPages().getName();
	
	private static final String VIEWLET_PAGE_ID = PKG.getViewletPage_Id().getName();
	private static final String VIEWLET_PAGE_TITLE = PKG.getViewletPage_Title().getName();
	private static final String VIEWLET_PAGE_COLUMNS = PKG.getViewletPage_Columns().getName();

	private static final String COLUMN_VIEWLETS = PKG.getColumn_Viewlets().getName();
	
	private static final String VIEWLET_SCOPE = PKG.getViewlet_Scope().getName();
	private static final String VIEWLET_DEFINITION_ID = PKG.getViewlet_DefinitionId().getName();
	private static final String VIEWLET_ICON = PKG.getViewlet_Icon().getName();
	private static final String VIEWLET_ID = PKG.getViewlet_Id().getName();
	private static final String VIEWLET_MEMENTO = PKG.getViewlet_Memento().getName();
	private static final String VIEWLET_ORIGIN = PKG.getViewlet_Origin().getName();
	private static final String VIEWLET_SCOPE_ITEM = PKG.getViewlet_ScopeItem().getName();
	private static final String VIEWLET_SCOPE_SUBTEAMS = PKG.getViewlet_ScopeSubteams().getName();
	private static final String VIEWLET_SHOW_BACKGROUND = PKG.getViewlet_ShowBackground().getName();
	private static final String VIEWLET_TITLE = PKG.getViewlet_Title().getName();
	private static final String VIEWLET_USER_TITLE = PKG.getViewlet_UserTitle().getName();
	private static final String VIEWLET_TRIM = PKG.getViewlet_ViewletTrim().getName();
	private static final String VIEWLET_PREFERENCES = PKG.getViewlet_Preferences().getName();
	private static final String VIEWLET_VERSION = PKG.getViewlet_Version().getName();

	private static final String PREFERENCE_ID = PKG.getPreference_Id().getName();
	private static final String PREFERENCE_VALUE = PKG.getPreference_Value().getName();
	
	private static final String ERROR_MSG = "Error reading JSON-encoded Dashboard item";

	public DashboardReader() {
		super(ERROR_MSG);
	}

	
	/**
	 * Overwrites the fields of the given dashboard, so an existing instance can be refilled in
	 * place.
	 */
	public void readDashboard(JSONObject obj, Dashboard dashboard) {
		// Scope is required and must be read first, because readProcessArea and readScopeItem
		// choose the item type from it.
		Scope scope = readScope(obj, DASHBOARD_SCOPE, null, true);
		dashboard.setProcessArea(readProcessArea(obj, DASHBOARD_PROCESS_AREA, scope, null, false));
		dashboard.setScope(scope);
		dashboard.setScopeItem(readScopeItem(obj, DASHBOARD_SCOPE_ITEM, scope, null, true));
		dashboard.setTitle(readString(obj, DASHBOARD_TITLE, null, true));
		// The context id is required and must be text that UUID.valueOf can parse.
		dashboard.setContextId(UUID.valueOf(readString(obj, IItem.CONTEXT_ID_PROPERTY, null, true)));
		
		List viewletPages = dashboard.getViewletPages();
		// Clearing the list first makes the JSON the only source of pages instead of appending to
		// the old ones.
		viewletPages.clear();
		// The page array is required and every element must be a JSON object.
		for (JSONObject o : readArray(obj, DASHBOARD_VIEWLET_PAGES, null, true)) {
			viewletPages.add(readViewletPage(o, DASHBOARD_VIEWLET_PAGES));
		}
	}
	
	/**
	 * A null object name leaves the enclosing-object part out of error messages.
	 */
	public Viewlet readViewlet(JSONObject obj) {
		return readViewlet(obj, null);
	}
	
	private ViewletPage readViewletPage(JSONObject obj, String objName) {
		ViewletPage page = DashboardFactory.eINSTANCE.createViewletPage();
		page.setId(readString(obj, VIEWLET_PAGE_ID, objName, true));
		page.setTitle(readString(obj, VIEWLET_PAGE_TITLE, objName, true));
		List columns = page.getColumns();
		columns.clear();
		// Columns are required; the page array's own name is passed so column errors name where
		// they occurred.
		for (JSONObject o : readArray(obj, VIEWLET_PAGE_COLUMNS, null, true)) {
			columns.add(readColumn(o, VIEWLET_PAGE_COLUMNS));
		}
		return page;
	}
	
	private Column readColumn(JSONObject obj, String objName) {
		Column column = DashboardFactory.eINSTANCE.createColumn();
		List viewlets = column.getViewlets();
		viewlets.clear();
		// Viewlets are optional; an absent array yields an empty array, so the column ends up with
		// no viewlets.
		JSONObject[] array = readArray(obj, COLUMN_VIEWLETS, null, false);
		if (array != null) {
			for (JSONObject o : array) {
				viewlets.add(readViewlet(o, COLUMN_VIEWLETS));
			}
		}
		return column;
	}
	
	private Viewlet readViewlet(JSONObject obj, String objName) {
		Viewlet viewlet = DashboardFactory.eINSTANCE.createViewlet();
		// Definition id, id and title are required; each optional property below is set only when
		// present, so the model's own defaults stay otherwise.
		viewlet.setDefinitionId(readString(obj, VIEWLET_DEFINITION_ID, objName, true));
		viewlet.setId(readString(obj, VIEWLET_ID, objName, true));
		viewlet.setTitle(readString(obj, VIEWLET_TITLE, objName, true));
		// Optional properties
		String icon = readString(obj, VIEWLET_ICON, objName, false);
		if (icon != null) {
			viewlet.setIcon(icon);
		}
		Boolean isUserTitle = readBoolean(obj, VIEWLET_USER_TITLE, objName, false);
		if (isUserTitle != null) {
			viewlet.setUserTitle(isUserTitle);
		}
		String memento = readString(obj, VIEWLET_MEMENTO, objName, false);
		if (memento != null) {
			viewlet.setRawMemento(memento);
		}
		String origin = readString(obj, VIEWLET_ORIGIN, objName, false);
		if (origin != null) {
			viewlet.setOrigin(origin);
		}
		// Optional scope
		Scope scope = readScope(obj, VIEWLET_SCOPE, objName, false);
		// A scope item is read only when a scope is given, because its item type depends on that
		// scope.
		if (scope != null) {
			viewlet.setScope(scope);
			IItemHandle scopeItem = readScopeItem(obj, VIEWLET_SCOPE_ITEM, scope, objName, false);
			if (scopeItem != null) {
				viewlet.setScopeItem(scopeItem);
			}
		}
		
		// Continue with optional properties
		Boolean scopeSubteams = readBoolean(obj, VIEWLET_SCOPE_SUBTEAMS, objName, false);
		if (scopeSubteams != null) {
			viewlet.setScopeSubteams(scopeSubteams);
		}
		Boolean showBackground = readBoolean(obj, VIEWLET_SHOW_BACKGROUND, objName, false);
		if (showBackground != null) {
			viewlet.setShowBackground(showBackground);
		}
		Integer trim = readInteger(obj, VIEWLET_TRIM, objName, false);
		if (trim != null) {
			viewlet.setViewletTrim(trim);
		}
		String version = readString(obj, VIEWLET_VERSION, objName, false);
		if (version != null) {
			viewlet.setVersion(version);
		}
		
		List prefs = viewlet.getPreferences();
		prefs.clear();
		// Preferences are optional; the list is cleared first, so a missing array leaves the
		// viewlet with none.
		JSONObject[] array = readArray(obj, VIEWLET_PREFERENCES, null, false);
		if (array != null) {
			for (JSONObject o : array) {
				prefs.add(readPreference(o, VIEWLET_PREFERENCES));
			}
		}
		return viewlet;
	}
	
	private Preference readPreference(JSONObject obj, String objName) {
		Preference pref = DashboardFactory.eINSTANCE.createPreference();
		pref.setId(readString(obj, PREFERENCE_ID, objName, true));
		// The value is optional and is stored as null when absent.
		pref.setValue(readString(obj, PREFERENCE_VALUE, objName, false));
		return pref;
	}
	
	/**
	 * Example: a team area scope yields a team area handle, and every other scope, including null,
	 * yields a project area handle.
	 */
	private IProcessAreaHandle readProcessArea(JSONObject obj, String property, Scope scope, String objName, boolean isRequired) {
		IItemType type;
		if (scope == Scope.TEAM_AREA_LITERAL) {
			type = ITeamArea.ITEM_TYPE;
		} else {
			type = IProjectArea.ITEM_TYPE;
		}
		return (IProcessAreaHandle) readReference(obj, property, type, objName, isRequired);
	}
	
	private Scope readScope(JSONObject obj, String property, String objName, boolean isRequired) {
		String scopeStr = readString(obj, property, objName, isRequired);
		if (scopeStr != null) {
			Scope scope = Scope.get(scopeStr);
			if (scope != null) {
				return scope;
			} else {
				throw new IllegalArgumentException(ERROR_MSG + ": Invalid scope value '" + scopeStr + "'" +
						(objName != null ? (" on object '" + objName + "'") : ""));
			}
		}
		return null;
	}
    
	/**
	 * The scope must be non-null; both callers ensure it, since the dashboard scope is required
	 * and the viewlet path checks it first.
	 */
	private IItemHandle readScopeItem(JSONObject obj, String property, Scope scope, String objName, boolean isRequired) {
		IItemType type;
		// Scope value 0 maps to a contributor, 1 to a team area, and any other value to a project
		// area.
		switch (scope.getValue()) {
        case 0:
        	type = IContributor.ITEM_TYPE;
			break;
        case 1:
			type = ITeamArea.ITEM_TYPE;
			break;
        default:
			type = IProjectArea.ITEM_TYPE;
			break;
		}
		return readReference(obj, property, type, objName, isRequired);
    }


}
