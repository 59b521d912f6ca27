package com.ibm.team.repository.service.internal.rdbmap;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The join between a parent table and a child table: the parent's columns and the child's
 * columns that refer to them.
 *
 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getRelationship()
 */
public interface Relationship extends EObject {

    EList<ColumnMap> getParentColumns();

    EList<ColumnMap> getChildColumns();

    TableMap getParent();

    void setParent(TableMap value);

    TableMap getChild();

    void setChild(TableMap value);
}
