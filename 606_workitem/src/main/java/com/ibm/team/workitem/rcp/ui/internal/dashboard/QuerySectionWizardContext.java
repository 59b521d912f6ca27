/*
 * Holds the values the query section wizard pages edit. It is seeded from an existing
 * QuerySectionConfiguration, plus an original name and refresh interval supplied separately.
 * Setters change only the fields of this object, and the configuration itself is only read, never
 * written here. Query handles start as a new list built from the configuration's location items.
 */
package com.ibm.team.workitem.rcp.ui.internal.dashboard;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.rcp.ui.internal.dashboard.QuerySectionConfiguration.BarStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuerySectionWizardContext {

	private QuerySectionConfiguration fConfiguration;
	private String fOriginalName;
	private int fOriginalRefreshInterval;

	private List<IProjectAreaHandle> fProjectAreas;
	private String fName;
	private BarStyle fStyle;
	private IGroupingProvider fGroupingProvider;
	private int fRefreshInterval;
	private boolean fShowAllGroups;

	private List<IQueryDescriptorHandle> fQueryHandles;

	public QuerySectionWizardContext(QuerySectionConfiguration configuration, String originalName, int originalRefreshInterval) {
		fConfiguration = configuration;
		fOriginalName = originalName;
		fOriginalRefreshInterval = originalRefreshInterval;
		initDefaults();
	}

	/**
	 * Inits the values from the configuration and the original settings.
	 */
	private void initDefaults() {
		fName = fOriginalName;
		fRefreshInterval = fOriginalRefreshInterval;
		fStyle = fConfiguration.getBarStyle();
		fGroupingProvider = fConfiguration.getGroupingProvider();
		fShowAllGroups = fConfiguration.getShowAllGroups();
		fQueryHandles = new ArrayList<IQueryDescriptorHandle>(fConfiguration.getLocations().getItems());
	}

	public List<IProjectAreaHandle> getSelectedProjectAreas() {
		// The project areas stay null until the wizard stores the connection page's choice; before
		// that callers get an empty list rather than null.
		return fProjectAreas != null ? fProjectAreas : Collections.emptyList();
	}

	public void setSelectedProjectAreas(List<IProjectAreaHandle> pas) {
		fProjectAreas = pas;
	}

	// Used in Configure Details Page

	public List<IGroupingProvider> getGroupingProviders() {
		// The providers are copied before sorting, so the collection from GroupingProviders.getAll
		// is never reordered; COMPARATOR fixes the order the combo shows.
		List<IGroupingProvider> providerList = new ArrayList<IGroupingProvider>(GroupingProviders.getAll());
		Collections.sort(providerList, GroupingProviders.COMPARATOR);
		return providerList;
	}

	public void setName(String name) {
		fName = name;
	}

	public String getName() {
		return fName;
	}

	public void setStyle(BarStyle style) {
		fStyle = style;
	}

	public BarStyle getStyle() {
		return fStyle;
	}

	public void setGroupingProvider(IGroupingProvider groupingProvider) {
		fGroupingProvider = groupingProvider;
	}

	public IGroupingProvider getGroupingProvider() {
		return fGroupingProvider;
	}

	public void setRefreshInterval(int refreshInterval) {
		fRefreshInterval = refreshInterval;
	}

	public int getRefreshInterval() {
		return fRefreshInterval;
	}

	public List<Location> getMissingLocations() {
		// Read straight from the configuration, not from the edited query handles, so it reflects
		// the locations the section started with.
		return fConfiguration.getLocations().getMissingLocations();
	}

	public void setShowAllGroups(boolean showAllGroups) {
		fShowAllGroups = showAllGroups;
	}

	public boolean getShowAllGroups() {
		return fShowAllGroups;
	}

	public void setQueryHandles(List<IQueryDescriptorHandle> queryHandles) {
		// Stores the given list itself, replacing the initial copy; later changes to that list
		// show through getQueryHandles.
		fQueryHandles = queryHandles;
	}

	public List<IQueryDescriptorHandle> getQueryHandles() {
		return fQueryHandles;
	}
}
