package com.ibm.team.build.internal.ui.query;

/**
 * A kind of column displayed for a query result.
 */
public interface IBuildQueryColumnKind {
    /**
     * Returns the name that identifies this kind of column.
     */
    String	columnName();
}
