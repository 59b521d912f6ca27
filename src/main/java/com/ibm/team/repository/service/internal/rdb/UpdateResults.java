package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.service.db.provider.IColumn;
import com.ibm.team.repository.service.db.provider.ITable;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Information about a database update detected and (perhaps) performed.
 *
 */
public class UpdateResults {
    /**
     * The given collections are stored as passed, without copies. newModelsString needs
     * newVersions, oldVersions and newVersionTables to be non-null.
     */
    public UpdateResults(Map<String, String> oldVersions, Map<String, String> newVersions,
                            Set<ITable> tablesRequiringIndexes, List<ITable> newTables,
                            List<IColumn> newColumns, Collection<IDatabaseMaintenanceService.TablesAndEClasses> newVersionTables) {
        this.oldVersions = oldVersions;
        this.newVersions = newVersions;
        this.tablesRequiringIndexes = tablesRequiringIndexes;
        this.newTables = newTables;
        this.newColumns = newColumns;
        this.newVersionTables = newVersionTables;
    }

    /**
     * A map of the current versions of some models. The key of the map is a result
     * from IModelVersionDescriptor#getSignature, and the value indicates the current
     * version of the model. A missing entry means the model was not examined.
     * An entry with a null value means that the model was examined and appeared to
     * be absent and consistent with an already-deleted model.
     */
    public final Map<String, String> oldVersions;

    /**
     * A map of the new versions of some models. Model ids and the key and version strings
     * formatted as described by IModelVersionDescriptor#getSignature are the key and value
     * of the map respectively.
     */
    public final Map<String, String> newVersions;

    /**
     * The set of tables which have been newly created, or which have had
     * columns added or been marked active and thereby require that indexes be created.
     */
    public final Set<ITable> tablesRequiringIndexes;

    /**
     * The list of new model tables that require indexes to be created.
     */
    public final List<ITable> newTables;

    /**
     * The list of new columns in already existing tables that require indexes to be created.
     */
    public final List<IColumn> newColumns;

    /**
     * The newly introduced version tables associated with each EClass
     */
    public final Collection<IDatabaseMaintenanceService.TablesAndEClasses> newVersionTables;

    /**
     * Return a  string that depicts the new models currently mapped and their old and new versions
     */
    public String newModelsString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{ ");
        boolean first = true;
        // Entries appear in the iteration order of newVersions.
        for (Map.Entry<String, String> newVersion : newVersions.entrySet()) {
            if (first) {
                first = false;
            } else {
                sb.append(", ");
            }
            final String model = newVersion.getKey();
            sb.append(model).append("(");
            String oldVersion = oldVersions.get(model);
            // A missing entry and a null old version both print "--", and the new version is then
            // left out. For example, the result can be "{ m1(1->2), m2(--) VTABLES: [Foo] }".
            if (oldVersion == null) {
                sb.append("--");
            } else {
                sb.append(oldVersion).append("->").append(newVersion.getValue());
            }
            sb.append(")");
        }
        // An empty collection leaves out the whole VTABLES section.
        if (!newVersionTables.isEmpty()) {
            sb.append(" VTABLES: [");
            first = true;
            for (IDatabaseMaintenanceService.TablesAndEClasses newVersionTable : newVersionTables) {
                if (first) {
                    first = false;
                } else {
                    sb.append(", ");
                }
                // Each version table is shown by the name of its class map's item class.
                sb.append(newVersionTable.classMap.getItemClass().getName());
            }
            sb.append("]");
        }
        sb.append(" }");
        return sb.toString();
    }
}
