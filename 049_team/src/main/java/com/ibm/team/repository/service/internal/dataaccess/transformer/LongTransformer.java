/*
 * Reads one long column for the property named by featurePath and returns it as a Long. A SQL NULL
 * throws an InvalidPropertyException.
 */
package com.ibm.team.repository.service.internal.dataaccess.transformer;

import com.ibm.team.repository.common.util.NLS;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * LongTransformer is a transfomer class for EAttributes that are backed by an
 * an long column.
 */
public class LongTransformer extends AbstractPropertyTransformer {

    public LongTransformer(String featurePath, int columnNumber) {
        super(featurePath, columnNumber);
    }

    public Object transformToObject(ResultSet resultSet) throws SQLException {
        return transformToObject(resultSet, columnNumber);
    }

    public Object transformToObject(ResultSet resultSet, int columnNumber) throws SQLException {
        long value = resultSet.getLong(columnNumber);
        // getLong gives 0 for NULL, so this check keeps a missing value from passing as 0L.
        if (resultSet.wasNull()) {
            throw new InvalidPropertyException(NLS.bind("Long property \"{0}\" value is null.", featurePath)); //$NON-NLS-1$
        }
        return new Long(value);
    }
}
