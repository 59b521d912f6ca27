package com.ibm.team.repository.service.internal.rdbmap;

import com.ibm.team.repository.service.internal.rdbmodel.Schema;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * The map of one component: its EMF package, the database schema its tables live in, and the
 * table maps of its item classes (the roots).
 *
 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getSchemaMap()
 */
public interface SchemaMap extends MapElement {

    EPackage getEPackage();

    void setEPackage(EPackage value);

    Schema getSchema();

    void setSchema(Schema value);

    /**
     * The table maps of the item classes of the package.
     */
    EList<ItemTableMap> getRoots();

    /**
     * The database name of the schema.
     */
    String getDbName();

    /**
     * The table map of the item class, or of the item class that the class is mapped with; null
     * if there is none.
     */
    ItemTableMap getTableMap(EClass eClass);
}
