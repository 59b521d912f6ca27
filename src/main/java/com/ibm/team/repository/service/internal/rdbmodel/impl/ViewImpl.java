/*
 * Holds a view of the relational model, made of its SQL select text and the schema it belongs to.
 * Both are EMF features, read and written reflectively through eGet and eSet with the VIEW feature
 * literals of RdbPackage.
 */
package com.ibm.team.repository.service.internal.rdbmodel.impl;

import com.ibm.team.repository.service.internal.rdbmodel.RdbPackage;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.View;

import org.eclipse.emf.ecore.EClass;

/**
 * A view of a schema.
 */
public class ViewImpl extends DbElementImpl implements View {

    protected ViewImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return RdbPackage.Literals.VIEW;
    }

    public String getDbSelect() {
        return (String) eGet(RdbPackage.Literals.VIEW__DB_SELECT, true);
    }

    public void setDbSelect(String newDbSelect) {
        eSet(RdbPackage.Literals.VIEW__DB_SELECT, newDbSelect);
    }

    public Schema getSchema() {
        // Passing true lets EMF resolve a proxy schema before it is cast and returned.
        return (Schema) eGet(RdbPackage.Literals.VIEW__SCHEMA, true);
    }

    public void setSchema(Schema newSchema) {
        eSet(RdbPackage.Literals.VIEW__SCHEMA, newSchema);
    }

} // ViewImpl
