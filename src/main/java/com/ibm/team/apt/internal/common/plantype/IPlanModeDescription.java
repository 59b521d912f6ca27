package com.ibm.team.apt.internal.common.plantype;

/**
 * A plan mode: how a plan shows its elements (layout, grouping, sorting, filters, colors,
 * columns and checks). Each setter returns the value it replaces.
 */
public interface IPlanModeDescription extends IConfigurationElement {

	String getId();

	String setId(String id);

	String getDisplayName();

	String setDisplayName(String displayName);

	IViewModeDescription getViewMode();

	IViewModeDescription setViewMode(IViewModeDescription viewMode);

	IGroupModeDescription getGroupMode();

	IGroupModeDescription setGroupMode(IGroupModeDescription groupMode);

	ISortModeDescription getSortMode();

	ISortModeDescription setSortMode(ISortModeDescription sortMode);

	IFilterDescription[] getFilters();

	IFilterDescription[] setFilters(IFilterDescription[] filters);

	IColorizeDescription[] getColors();

	IColorizeDescription[] setColors(IColorizeDescription[] colors);

	IColumnDescriptor[] getColumns();

	IColumnDescriptor[] setColumns(IColumnDescriptor[] columns);

	IAttributeDefinitionDescriptor[] getPlanChecks();

	IAttributeDefinitionDescriptor[] setPlanChecks(IAttributeDefinitionDescriptor[] planChecks);
}
