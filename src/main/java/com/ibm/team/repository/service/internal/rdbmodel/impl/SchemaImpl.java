package com.ibm.team.repository.service.internal.rdbmodel.impl;

import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.rdbmodel.RdbPackage;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.rdbmodel.View;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/**
 * A schema: its tables and views. A virtual schema stands for tables of other schemas and has no
 * database objects of its own. The database provider that the schema is given decides how its
 * objects are named in SQL.
 */
public class SchemaImpl extends DbElementImpl implements Schema {

    /**
     * The provider of the database the schema lives in; not part of the model.
     */
    private IDbProvider dbProvider;

    protected SchemaImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return RdbPackage.Literals.SCHEMA;
    }

    @SuppressWarnings("unchecked")
    public EList<Table> getTables() {
        return (EList<Table>) eGet(RdbPackage.Literals.SCHEMA__TABLES, true);
    }

    @SuppressWarnings("unchecked")
    public EList<View> getViews() {
        return (EList<View>) eGet(RdbPackage.Literals.SCHEMA__VIEWS, true);
    }

    public boolean isVirtual() {
        return ((Boolean) eGet(RdbPackage.Literals.SCHEMA__VIRTUAL, true)).booleanValue();
    }

    public void setVirtual(boolean newVirtual) {
        eSet(RdbPackage.Literals.SCHEMA__VIRTUAL, Boolean.valueOf(newVirtual));
    }

    public void setDbProvider(IDbProvider provider) {
        this.dbProvider = provider;
    }

    IDbProvider getDbProvider() {
        return dbProvider;
    }

    /**
     * The name by which SQL refers to the table: the database provider's qualified name for it
     * when the schema has a provider, else the schema's and the table's database names joined by
     * a dot.
     */
    public String getQualifiedName(Table table) {
        if (dbProvider != null) {
            return dbProvider.getQualifiedName(table);
        }
        String schemaName = getDbName();
        if (schemaName == null || schemaName.length() == 0) {
            return table.getDbName();
        }
        return schemaName + "." + table.getDbName(); //$NON-NLS-1$
    }

    /**
     * The table with the given logical name, else with the given database name; null if none.
     */
    public Table getTable(String logicalPath) {
        return findByName(getTables(), logicalPath);
    }

} // SchemaImpl
