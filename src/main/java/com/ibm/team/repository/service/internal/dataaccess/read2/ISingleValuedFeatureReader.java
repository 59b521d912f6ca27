package com.ibm.team.repository.service.internal.dataaccess.read2;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Reads the value of one single-valued feature of an item from the columns of a row: the feature,
 * the column maps it is stored in, and how their values become the feature's value. A reader
 * whose value holds many-valued features of its own fetches those in a second step.
 */
public interface ISingleValuedFeatureReader extends IFeatureReader {

    /**
     * The column maps of the feature, in the order their columns stand in the row.
     */
    List getColumns();

    int getNumberOfColumns();

    /**
     * The feature's value from the row, reading its columns from the first.
     */
    Object transformToObject(ResultSet resultSet) throws SQLException;

    /**
     * The feature's value from the row, reading its columns from the given column number.
     */
    Object transformToObject(ResultSet resultSet, int columnNumber) throws SQLException;
}
