package com.ibm.team.repository.service.internal.rdbmodel.impl;

import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Index;
import com.ibm.team.repository.service.internal.rdbmodel.Key;
import com.ibm.team.repository.service.internal.rdbmodel.RdbPackage;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/**
 * A table of a schema, with its columns, primary key and indices.
 */
public class TableImpl extends DbElementImpl implements Table {

    protected TableImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return RdbPackage.Literals.TABLE;
    }

    @SuppressWarnings("unchecked")
    public EList<Column> getColumns() {
        return (EList<Column>) eGet(RdbPackage.Literals.TABLE__COLUMNS, true);
    }

    public Schema getSchema() {
        return (Schema) eGet(RdbPackage.Literals.TABLE__SCHEMA, true);
    }

    public void setSchema(Schema newSchema) {
        eSet(RdbPackage.Literals.TABLE__SCHEMA, newSchema);
    }

    public Key getPrimaryKey() {
        return (Key) eGet(RdbPackage.Literals.TABLE__PRIMARY_KEY, true);
    }

    public void setPrimaryKey(Key newPrimaryKey) {
        eSet(RdbPackage.Literals.TABLE__PRIMARY_KEY, newPrimaryKey);
    }

    @SuppressWarnings("unchecked")
    public EList<Index> getIndices() {
        return (EList<Index>) eGet(RdbPackage.Literals.TABLE__INDICES, true);
    }

    /**
     * The name by which SQL refers to the table: as its schema qualifies it, or its database name
     * alone when it belongs to no schema.
     */
    public String getQualifiedName() {
        Schema schema = getSchema();
        if (schema == null) {
            return getDbName();
        }
        return schema.getQualifiedName(this);
    }

    /**
     * The database name of the column that the property (a column's logical name) is mapped
     * to; null if the table has no such column.
     */
    public String getColumnName(String propertyName) {
        Column column = findColumn(propertyName);
        return column == null ? null : column.getDbName();
    }

    /**
     * The column with the given logical name, else with the given database name; null if none.
     */
    public Column findColumn(String name) {
        return findByName(getColumns(), name);
    }

    /**
     * The index with the given logical name, else with the given database name; null if none.
     */
    public Index findIndex(String name) {
        return findByName(getIndices(), name);
    }

} // TableImpl
