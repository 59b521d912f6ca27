/*
 * Reads one integer column for the property named by featurePath and returns it as an Integer. A
 * SQL NULL throws an InvalidPropertyException.
 */
package com.ibm.team.repository.service.internal.dataaccess.transformer;

import com.ibm.team.repository.common.util.NLS;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * IntegerTransformer is a transfomer class for EAttributes that are backed by an
 * an integer column.
 */
public class IntegerTransformer extends AbstractPropertyTransformer {

    public IntegerTransformer(String featurePath, int columnNumber) {
        super(featurePath, columnNumber);
    }

    public Object transformToObject(ResultSet resultSet) throws SQLException {
        return transformToObject(resultSet, columnNumber);
    }

    public Object transformToObject(ResultSet resultSet, int columnNumber) throws SQLException {
        int value = resultSet.getInt(columnNumber);
        // getInt gives 0 for NULL, so without this check a missing value would come back as a real
        // 0.
        if (resultSet.wasNull()) {
            throw new InvalidPropertyException(NLS.bind("Integer property \"{0}\" value is null.", featurePath)); //$NON-NLS-1$
        }
        return new Integer(value);
    }
}
