package com.ibm.team.repository.service.internal.rdbmodel.impl;

import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Index;
import com.ibm.team.repository.service.internal.rdbmodel.Key;
import com.ibm.team.repository.service.internal.rdbmodel.RdbPackage;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/**
 * The primary key of a table: its columns in order.
 */
public class KeyImpl extends DbElementImpl implements Key {

    protected KeyImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return RdbPackage.Literals.KEY;
    }

    @SuppressWarnings("unchecked")
    public EList<Column> getColumns() {
        return (EList<Column>) eGet(RdbPackage.Literals.KEY__COLUMNS, true);
    }

    public Table getTable() {
        return (Table) eGet(RdbPackage.Literals.KEY__TABLE, true);
    }

    public void setTable(Table newTable) {
        eSet(RdbPackage.Literals.KEY__TABLE, newTable);
    }

    /**
     * Whether every column of the key is a column of the index, in any order.
     */
    public boolean isUnorderedSubsetOf(Index index) {
        return IndexImpl.isUnorderedSubset(getColumns(), index.getColumns());
    }

    /**
     * Whether the two columns are the same column of the database.
     */
    static boolean sameColumn(Column a, Column b) {
        if (a == b) {
            return true;
        }
        return a != null && b != null && a.getDbName() != null && a.getDbName().equalsIgnoreCase(b.getDbName());
    }

    static boolean containsColumn(List<Column> columns, Column column) {
        for (Column each : columns) {
            if (sameColumn(each, column)) {
                return true;
            }
        }
        return false;
    }

} // KeyImpl
