package com.ibm.team.repository.service.internal.rdbmap;

import com.ibm.team.repository.service.internal.rdbmodel.Column;

/**
 * The map of one column: the column, what it holds (its kind) and the map it belongs to.
 *
 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getColumnMap()
 */
public interface ColumnMap extends MapElement {

    Column getColumn();

    void setColumn(Column value);

    ColumnKind getKind();

    void setKind(ColumnKind value);

    AbstractORMap getParent();

    void setParent(AbstractORMap value);

    /**
     * The database name of the column.
     */
    String getDbName();

    /**
     * The JDBC type of the column (a java.sql.Types value).
     */
    int getJdbcType();

    boolean isNullable();

    /**
     * Whether the column stands in an inlined map.
     */
    boolean isInlined();
}
