package com.ibm.team.repository.service.internal.rdbmap;

/**
 * The map of the child table that holds the values of a multi-valued feature, one row per value.
 *
 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getChildTableMap()
 */
public interface ChildTableMap extends TableMap {

    /**
     * The map of the multi-valued feature whose values the table holds.
     */
    MultivaluedFeatureMap getFeatureMap();

    void setFeatureMap(MultivaluedFeatureMap value);

    /**
     * The column that refers to the row of the parent table.
     */
    ColumnMap getParentKeyColumn();

    /**
     * The column that refers to the row of the item at the root of the table chain.
     */
    ColumnMap getRootKeyColumn();

    /**
     * The column that holds the position of the value in the feature's list.
     */
    ColumnMap getPositionColumn();
}
