package com.ibm.team.repository.service.internal.rdbmodel;

import org.eclipse.emf.ecore.EObject;

/**
 * An element of a database schema model (a schema, table, view, column, key or index). It has the
 * name it has in the database and a logical name, the name the mapping knows it by.
 *
 * @see com.ibm.team.repository.service.internal.rdbmodel.RdbPackage#getDbElement()
 */
public interface DbElement extends EObject {

    String getDbName();

    void setDbName(String value);

    String getLogicalName();

    void setLogicalName(String value);

    /**
     * The database names of this element and of the elements that contain it, outermost first,
     * joined by dots (schema.table.column).
     */
    String getDbPath();

} // DbElement
