package com.ibm.team.repository.service.internal.rdbmodel.impl;

import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Index;
import com.ibm.team.repository.service.internal.rdbmodel.Key;
import com.ibm.team.repository.service.internal.rdbmodel.RdbPackage;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/**
 * An index of a table: its columns in order, whether it is unique and whether it is clustered.
 */
public class IndexImpl extends DbElementImpl implements Index {

    protected IndexImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return RdbPackage.Literals.INDEX;
    }

    @SuppressWarnings("unchecked")
    public EList<Column> getColumns() {
        return (EList<Column>) eGet(RdbPackage.Literals.INDEX__COLUMNS, true);
    }

    public boolean isUnique() {
        return ((Boolean) eGet(RdbPackage.Literals.INDEX__UNIQUE, true)).booleanValue();
    }

    public void setUnique(boolean newUnique) {
        eSet(RdbPackage.Literals.INDEX__UNIQUE, Boolean.valueOf(newUnique));
    }

    public Table getTable() {
        return (Table) eGet(RdbPackage.Literals.INDEX__TABLE, true);
    }

    public void setTable(Table newTable) {
        eSet(RdbPackage.Literals.INDEX__TABLE, newTable);
    }

    public boolean isClustered() {
        return ((Boolean) eGet(RdbPackage.Literals.INDEX__CLUSTERED, true)).booleanValue();
    }

    public void setClustered(boolean newClustered) {
        eSet(RdbPackage.Literals.INDEX__CLUSTERED, Boolean.valueOf(newClustered));
    }

    /**
     * The name by which SQL refers to the index: the database provider's qualified name for it
     * when the schema has a provider, else the schema's and the index's database names joined by
     * a dot, or the index's name alone when its table belongs to no schema.
     */
    public String getQualifiedName() {
        Table table = getTable();
        Schema schema = table == null ? null : table.getSchema();
        if (schema instanceof SchemaImpl && ((SchemaImpl) schema).getDbProvider() != null) {
            return ((SchemaImpl) schema).getDbProvider().getQualifiedName(this);
        }
        String schemaName = schema == null ? null : schema.getDbName();
        if (schemaName == null || schemaName.length() == 0) {
            return getDbName();
        }
        return schemaName + "." + getDbName(); //$NON-NLS-1$
    }

    /**
     * Whether the columns of this index are the leading columns of the other index, in the same
     * order (so the other index serves every lookup this one does).
     */
    public boolean isSubsetOf(Index index) {
        return isLeadingSubset(getColumns(), index.getColumns());
    }

    /**
     * Whether the columns of this index are the leading columns of the key, in the same order.
     */
    public boolean isSubsetOf(Key key) {
        return isLeadingSubset(getColumns(), key.getColumns());
    }

    /**
     * Whether every column of this index is a column of the other index, in any order.
     */
    public boolean isUnorderedSubsetOf(Index index) {
        return isUnorderedSubset(getColumns(), index.getColumns());
    }

    static boolean isLeadingSubset(List<Column> columns, List<Column> others) {
        if (columns.size() > others.size()) {
            return false;
        }
        for (int i = 0; i < columns.size(); i++) {
            if (!KeyImpl.sameColumn(columns.get(i), others.get(i))) {
                return false;
            }
        }
        return true;
    }

    static boolean isUnorderedSubset(List<Column> columns, List<Column> others) {
        for (Column column : columns) {
            if (!KeyImpl.containsColumn(others, column)) {
                return false;
            }
        }
        return true;
    }

} // IndexImpl
