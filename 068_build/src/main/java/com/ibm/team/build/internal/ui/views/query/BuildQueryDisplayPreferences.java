/*
 * Stores the display settings of a build query table in the plug-in's preference store, under
 * names built from a fixed prefix, the instance key and a setting id, so each key keeps its own
 * independent set. The constructor builds every name once and then registers a visibility default
 * for each registered column type. Column order is saved as one comma-separated string of column
 * simple names and read back by merging it with the registry's full list. Widths, visibility and
 * the status and state filters each use a name prefix followed by a column simple name or enum
 * constant name. Every getter and setter goes straight to the shared store; nothing is cached
 * here.
 */
package com.ibm.team.build.internal.ui.views.query;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildUIPlugin;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Maintains the set of preferences used when displaying build query results.
 * <p>
 * Preferences are looked up using the prefix "BuildQueryDisplayPreferences/&lt;key>" 
 * where the value of &lt;key> is determined at the time of construction. The key is intended
 * to distinguish unique sets of preferences. 
 * </p>
 * 
 */
public class BuildQueryDisplayPreferences {

    /**
     * Distinguishes one preference set from another and is embedded in every preference name this
     * instance uses.
     */
    private final String fKey;
    private static final String fBuildQueryDisplayPreferenceNamePrefix = "BuildQueryDisplayPreferences";
    private static final String fPreferenceNameSeparator = "/";

    // strings used when saving the build query column order as a list of column type names
    private static final String fPreferenceValueSeparatorForBuildQueryColumnOrder = ",";
    /**
     * Comma has no special meaning in a regular expression, so this splits on literal commas only.
     */
    private static final Pattern fPreferenceValuePatternForBuildQueryColumnOrder=Pattern.compile(fPreferenceValueSeparatorForBuildQueryColumnOrder);

    /**
     * Complete preference names; the fields below that hold prefixes end with the separator and
     * get a column or enum name appended per lookup.
     */
    private final String fPreferenceNameForBuildQueryColumnOrder;
    private final String fPreferenceNameForHidePersonalBuilds;
    private final String fPreferenceNamePrefixForBuildQueryColumnWidth;
    private final String fPreferenceNamePrefixForBuildQueryColumnVisible;
    private final String fPreferenceNamePrefixForBuildStatusFiltered;
    private final String fPreferenceNamePrefixForBuildStateFiltered;
    
    /**
     * Initializes the column visibility defaults based on the registered columns.
     * @param key
     */
    public BuildQueryDisplayPreferences(String key) {
        // fKey must be assigned before the name constants are built, because
        // constructPreferenceNameConstant reads it; if it were still null, StringBuilder would
        // insert the text "null" into every name.
        ValidationHelper.validateNotNull("key", key);
        fKey = key;
        // Preference name constants.
        fPreferenceNameForBuildQueryColumnOrder =
            constructPreferenceNameConstant("BuildQueryColumnOrder", false);
        // With key "default" this is "BuildQueryDisplayPreferences/default/HidePersonalBuilds".
        fPreferenceNameForHidePersonalBuilds =
        	constructPreferenceNameConstant("HidePersonalBuilds", false);
        // With key "default" this prefix is
        // "BuildQueryDisplayPreferences/default/BuildQueryColumnWidth/", ready for a column simple
        // name.
        fPreferenceNamePrefixForBuildQueryColumnWidth = 
            constructPreferenceNameConstant("BuildQueryColumnWidth", true);
        fPreferenceNamePrefixForBuildQueryColumnVisible = 
            constructPreferenceNameConstant("BuildQueryColumnVisible", true);
        fPreferenceNamePrefixForBuildStatusFiltered =
            constructPreferenceNameConstant("BuildStatusFiltered", true);
        fPreferenceNamePrefixForBuildStateFiltered =
            constructPreferenceNameConstant("BuildStateFiltered", true);
        // initialize the defaults for columns that are not visible
        List<Class<? extends BuildQueryColumn>> allBuildQueryColumnTypes =
            BuildQueryColumnRegistry.getAllBuildQueryColumnTypes();
        List<Class<? extends BuildQueryColumn>> defaultHiddenBuildQueryColumnTypes =
            BuildQueryColumnRegistry.getAllDefaultHiddenBuildQueryColumnTypes();
        // setDefault changes only the fallback value, so a visibility the user already saved still
        // wins. The defaults are registered again for every new instance, which is why the manager
        // caches one instance per key.
        for (Class<? extends BuildQueryColumn> buildQueryColumnType: allBuildQueryColumnTypes) {
            String preferenceName = getPreferenceNameForBuildQueryColumnVisibility(buildQueryColumnType);
            boolean isHidden = defaultHiddenBuildQueryColumnTypes.contains(buildQueryColumnType);
            // A column is visible by default unless the registry lists it as hidden by default.
            getPreferenceStore().setDefault(preferenceName, !isHidden);
        }
    }
    
    /**
     * Joins prefix, key and id with "/" and, when isPrefix is true, adds a trailing "/" so
     * per-column or per-enum suffixes can be appended directly.
     */
    private String constructPreferenceNameConstant(String id, boolean isPrefix) {
        String preferenceName =
            new StringBuilder(fBuildQueryDisplayPreferenceNamePrefix)
                .append(fPreferenceNameSeparator)
                .append(fKey)
                .append(fPreferenceNameSeparator)
                .append(id)
                .toString();
        if (isPrefix) {
            preferenceName = new StringBuilder(preferenceName).append(fPreferenceNameSeparator).toString();
        }
        return preferenceName;
    }
    
    public String getKey() {
        return fKey;
    }
    
    /**
     * Every read and write in this class goes through this method, so overriding it redirects all
     * of them to another store.
     */
    protected IPreferenceStore getPreferenceStore() {
        return BuildUIPlugin.getDefault().getPreferenceStore();
    }
    
    /**
     * Returns the list of build query column types, in display order,
     * that may be displayed to the user.
     * @return a List<> of Classes extending BuildQueryColumn
     */
    public List<Class<? extends BuildQueryColumn>> getBuildQueryColumnOrder() {
        // return a unique list of build query columns in
        // the order they were saved (if any)
        List<Class<? extends BuildQueryColumn>> buildQueryColumnOrder =
            new ArrayList<Class<? extends BuildQueryColumn>>();
        // Holds the comma-separated simple names written by setBuildQueryColumnOrder.
        String encodedBuildQueryColumnOrder =
            getPreferenceStore().getString(fPreferenceNameForBuildQueryColumnOrder);
        String[] buildQueryColumnTypeNames = 
            fPreferenceValuePatternForBuildQueryColumnOrder.split(encodedBuildQueryColumnOrder);
        // Example: the saved value "A,C" with registered types A, B and C gives [A, C] here and
        // [A, C, B] after the second loop.
        for (String buildQueryColumnTypeName: buildQueryColumnTypeNames) {
            Class<? extends BuildQueryColumn> buildQueryColumnType = 
                BuildQueryColumnRegistry.getBuildQueryColumnType(buildQueryColumnTypeName);
            // Names the registry no longer knows map to null and are dropped.
            if (buildQueryColumnType != null)
                buildQueryColumnOrder.add(buildQueryColumnType);
        }
        // any remaining displayable build query columns that have yet to be added
        List<Class<? extends BuildQueryColumn>> allBuildQueryColumnTypes =
            BuildQueryColumnRegistry.getAllBuildQueryColumnTypes();
        // Appends any registered type not yet in the list, such as columns added after the order
        // was saved; the contains check keeps these from being added twice.
        for (Class<? extends BuildQueryColumn> buildQueryColumnType: allBuildQueryColumnTypes) {
            if (!buildQueryColumnOrder.contains(buildQueryColumnType))
                buildQueryColumnOrder.add(buildQueryColumnType);
        }
        return buildQueryColumnOrder;
    }
    
    /**
     * Saves the current column order of the table: the visible columns in display
     * order, followed by the hidden columns of the registry.
     * 
     * @param buildQueryTable
     * @param buildQueryColumnRegistry
     */
    public void setBuildQueryColumnOrder(
        Table buildQueryTable,
        BuildQueryColumnRegistry buildQueryColumnRegistry
    ) {
        ValidationHelper.validateNotNull("buildQueryTable", buildQueryTable);
        ValidationHelper.validateNotNull("buildQueryColumnRegistry", buildQueryColumnRegistry);
        // use the current column order to make a list of the visible column types
        List<Class<? extends BuildQueryColumn>> buildQueryColumnOrder =
            new ArrayList<Class<? extends BuildQueryColumn>>();
        
        // visit the columns in the order that they are displayed to the user
        for(int columnPosition:buildQueryTable.getColumnOrder()) {
            // getColumnOrder returns creation indices in on-screen order, and getColumn takes a
            // creation index, so this walks the columns as the user sees them.
            TableColumn tableColumn=buildQueryTable.getColumn(columnPosition);
            // Each table column's data must be its BuildQueryColumn; anything else fails this
            // cast.
            BuildQueryColumn buildQueryColumn = (BuildQueryColumn) tableColumn.getData();
            buildQueryColumnOrder.add(buildQueryColumn.getClass());
        }
        
        // add hidden columns
        for(BuildQueryColumn buildQueryColumn:buildQueryColumnRegistry.getBuildQueryColumns()) {
            // Columns that are not visible are appended after the displayed ones, in registry
            // order, so they still have a place when read back.
            if (!buildQueryColumn.isVisible())
                buildQueryColumnOrder.add(buildQueryColumn.getClass());
        }
        
        // create the string value corresponding to this build query column order
        StringBuilder encodedBuildQueryColumnOrder = new StringBuilder();
        for (Class<? extends BuildQueryColumn> buildQueryColumnType: buildQueryColumnOrder) {
            // A separator goes before every name except the first, so [A, B] becomes "A,B".
            if (encodedBuildQueryColumnOrder.length() != 0)
                encodedBuildQueryColumnOrder
                    .append(fPreferenceValueSeparatorForBuildQueryColumnOrder);
            // Only simple names are stored; getBuildQueryColumnOrder turns them back into types
            // through the registry.
            encodedBuildQueryColumnOrder.append(buildQueryColumnType.getSimpleName());
        }
        
        // save the order of the build query columns
        getPreferenceStore().setValue(
            fPreferenceNameForBuildQueryColumnOrder,encodedBuildQueryColumnOrder.toString());
    }
    
    /**
     * Returns the stored width or, if none was saved, the store's default, which is 0 for an int
     * when no default is set.
     */
    public int getBuildQueryColumnWidth(Class<? extends BuildQueryColumn> buildQueryColumnType) {
        ValidationHelper.validateNotNull("buildQueryColumnType", buildQueryColumnType);
        String preferenceName = getPreferenceNameForBuildQueryColumnWidth(buildQueryColumnType);
        return getPreferenceStore().getInt(preferenceName);
    }
    /**
     * Example: the width prefix followed by the column's simple name, such as
     * ".../BuildQueryColumnWidth/" plus the class's simple name.
     */
    private String getPreferenceNameForBuildQueryColumnWidth(Class<? extends BuildQueryColumn> buildQueryColumnType) {
        return new StringBuilder(fPreferenceNamePrefixForBuildQueryColumnWidth)
            .append(buildQueryColumnType.getSimpleName())
            .toString();
    }
    
    public void setBuildQueryColumnWidth(Class<? extends BuildQueryColumn> buildQueryColumnType, int width) {
        ValidationHelper.validateNotNull("buildQueryColumnType", buildQueryColumnType);
        String preferenceName = getPreferenceNameForBuildQueryColumnWidth(buildQueryColumnType);
        getPreferenceStore().setValue(preferenceName, width);
    }
    
    public boolean isBuildQueryColumnVisible(Class<? extends BuildQueryColumn> buildQueryColumnType) {
        ValidationHelper.validateNotNull("buildQueryColumnType", buildQueryColumnType);
        String preferenceName = getPreferenceNameForBuildQueryColumnVisibility(buildQueryColumnType);
        // Falls back to the default registered in the constructor when the user never changed this
        // column.
        return getPreferenceStore().getBoolean(preferenceName);
    }
    private String getPreferenceNameForBuildQueryColumnVisibility(Class<? extends BuildQueryColumn> buildQueryColumnType) {
        return new StringBuilder(fPreferenceNamePrefixForBuildQueryColumnVisible)
            .append(buildQueryColumnType.getSimpleName())
            .toString();
    }
    
    public void setBuildQueryColumnVisible(Class<? extends BuildQueryColumn> buildQueryColumnType, boolean isVisible) {
        ValidationHelper.validateNotNull("buildQueryColumnType", buildQueryColumnType);
        String preferenceName = getPreferenceNameForBuildQueryColumnVisibility(buildQueryColumnType);
        getPreferenceStore().setValue(preferenceName, isVisible);
    }
    
    /**
     * No filter defaults are registered, so a status counts as unfiltered until it is set to true.
     */
    public boolean isBuildStatusFiltered(BuildStatus buildStatus) {
        ValidationHelper.validateNotNull("buildStatus", buildStatus);
        String preferenceName = getPreferenceNameForBuildStatusFiltered(buildStatus);
        return getPreferenceStore().getBoolean(preferenceName);
    }
    /**
     * Uses the enum constant's name(), so renaming a constant orphans its saved value.
     */
    private String getPreferenceNameForBuildStatusFiltered(BuildStatus buildStatus) {
        return new StringBuilder(fPreferenceNamePrefixForBuildStatusFiltered)
            .append(buildStatus.name())
            .toString();
    }
    public void setBuildStatusFiltered(BuildStatus buildStatus, boolean isFiltered) {
        ValidationHelper.validateNotNull("buildStatus", buildStatus);
        String preferenceName = getPreferenceNameForBuildStatusFiltered(buildStatus);
        getPreferenceStore().setValue(preferenceName, isFiltered);
    }
    /**
     * Asks about every BuildStatus constant and returns an empty set when none are filtered.
     */
    public EnumSet<BuildStatus> getBuildStatusFilters() {
        EnumSet<BuildStatus> buildStatusFilters = 
            EnumSet.noneOf(BuildStatus.class);
        for (BuildStatus buildStatus: BuildStatus.values()) {
            if (isBuildStatusFiltered(buildStatus))
                buildStatusFilters.add(buildStatus);
        }
        return buildStatusFilters;
    }
    /**
     * Writes a value for every constant, so a constant absent from the set is set to false rather
     * than left at its old value.
     */
    public void setBuildStatusFilters(EnumSet<BuildStatus> buildStatusFilters) {
        ValidationHelper.validateNotNull("buildStatusFilters", buildStatusFilters);
        for (BuildStatus buildStatus: BuildStatus.values()) {
            setBuildStatusFiltered(buildStatus, buildStatusFilters.contains(buildStatus));
        }
    }
    
    public boolean isBuildStateFiltered(BuildState buildState) {
        ValidationHelper.validateNotNull("buildState", buildState);
        String preferenceName = getPreferenceNameForBuildStateFiltered(buildState);
        return getPreferenceStore().getBoolean(preferenceName);
    }
    private String getPreferenceNameForBuildStateFiltered(BuildState buildState) {
        return new StringBuilder(fPreferenceNamePrefixForBuildStateFiltered)
            .append(buildState.name())
            .toString();
    }
    public void setBuildStateFiltered(BuildState buildState, boolean isFiltered) {
        ValidationHelper.validateNotNull("buildState", buildState);
        String preferenceName = getPreferenceNameForBuildStateFiltered(buildState);
        getPreferenceStore().setValue(preferenceName, isFiltered);
    }
    /**
     * Same approach as getBuildStatusFilters, applied to every BuildState constant.
     */
    public EnumSet<BuildState> getBuildStateFilters() {
        EnumSet<BuildState> buildStateFilters = 
            EnumSet.noneOf(BuildState.class);
        for (BuildState buildState: BuildState.values()) {
            if (isBuildStateFiltered(buildState))
                buildStateFilters.add(buildState);
        }
        return buildStateFilters;
    }
    /**
     * Like setBuildStatusFilters, this writes every constant, clearing those not in the set.
     */
    public void setBuildStateFilters(EnumSet<BuildState> buildStateFilters) {
        ValidationHelper.validateNotNull("buildStateFilters", buildStateFilters);
        for (BuildState buildState: BuildState.values()) {
            setBuildStateFiltered(buildState, buildStateFilters.contains(buildState));
        }
    }

    /**
     * False when never set, since no default is registered for this name.
     */
    public boolean isHidePersonalBuilds() {
    	return getPreferenceStore().getBoolean(fPreferenceNameForHidePersonalBuilds);
    }

	public void setHidePersonalBuilds(boolean isHidePersonalBuilds) {
    	getPreferenceStore().setValue(
    			fPreferenceNameForHidePersonalBuilds, 
    			isHidePersonalBuilds);
	}
    
}
