package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.common.InternalRepositoryException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Reads the value of one single-valued feature of an item from the columns of a row: the feature,
 * the column maps it is stored in, and how their values become the feature's value. A reader
 * whose value holds many-valued features of its own fetches those in a second step.
 */
public interface ISingleValuedFeatureReader {

    EStructuralFeature getFeature();

    /**
     * The column maps of the feature, in the order their columns stand in the row.
     */
    List getColumns();

    int getNumberOfColumns();

    /**
     * A code for the kind of value read (0 for a plain value, 0x02 for content).
     */
    int getType();

    /**
     * The feature's value from the row, reading its columns from the first.
     */
    Object transformToObject(ResultSet resultSet) throws SQLException;

    /**
     * The feature's value from the row, reading its columns from the given column number.
     */
    Object transformToObject(ResultSet resultSet, int columnNumber) throws SQLException;

    /**
     * Fetches the many-valued features of the values read, for the owners keyed by foreign key.
     */
    void getManyValuedFeatures(Connection connection, Map fkToOwner) throws InternalRepositoryException;
}
