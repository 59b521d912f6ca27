/*
 * A column of the database schema model whose type, table, JDBC type, nullability and default
 * value are all read and written reflectively through eGet and eSet on the features of RdbPackage.
 * The name features come from DbElementImpl.
 */
package com.ibm.team.repository.service.internal.rdbmodel.impl;

import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.RdbPackage;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import org.eclipse.emf.ecore.EClass;

/**
 * A column of a table.
 */
public class ColumnImpl extends DbElementImpl implements Column {

    /**
     * Protected, so other packages obtain columns through the factory's createColumn.
     */
    protected ColumnImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return RdbPackage.Literals.COLUMN;
    }

    public String getDbType() {
        return (String) eGet(RdbPackage.Literals.COLUMN__DB_TYPE, true);
    }

    public void setDbType(String newDbType) {
        eSet(RdbPackage.Literals.COLUMN__DB_TYPE, newDbType);
    }

    public Table getTable() {
        return (Table) eGet(RdbPackage.Literals.COLUMN__TABLE, true);
    }

    /**
     * Table.columns is the opposite of this reference and contains the column, so EMF also adds
     * the column to the new table's columns and removes it from any old table.
     */
    public void setTable(Table newTable) {
        eSet(RdbPackage.Literals.COLUMN__TABLE, newTable);
    }

    /**
     * The int is kept as a boxed Integer feature value: the setter boxes it with Integer.valueOf
     * and this getter unboxes it.
     */
    public int getJdbcType() {
        return ((Integer) eGet(RdbPackage.Literals.COLUMN__JDBC_TYPE, true)).intValue();
    }

    public void setJdbcType(int newJdbcType) {
        eSet(RdbPackage.Literals.COLUMN__JDBC_TYPE, Integer.valueOf(newJdbcType));
    }

    public boolean isNullable() {
        return ((Boolean) eGet(RdbPackage.Literals.COLUMN__NULLABLE, true)).booleanValue();
    }

    public void setNullable(boolean newNullable) {
        eSet(RdbPackage.Literals.COLUMN__NULLABLE, Boolean.valueOf(newNullable));
    }

    public String getDefaultValueLiteral() {
        return (String) eGet(RdbPackage.Literals.COLUMN__DEFAULT_VALUE_LITERAL, true);
    }

    public void setDefaultValueLiteral(String newDefaultValueLiteral) {
        eSet(RdbPackage.Literals.COLUMN__DEFAULT_VALUE_LITERAL, newDefaultValueLiteral);
    }

} // ColumnImpl
