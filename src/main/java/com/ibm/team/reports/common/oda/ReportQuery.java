package com.ibm.team.reports.common.oda;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import org.eclipse.datatools.connectivity.oda.IParameterMetaData;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.SortSpec;
import org.eclipse.datatools.connectivity.oda.spec.QuerySpecification;

/**
 * Query with no parameters and no stored text. Every setter discards its value, and execution
 * always yields an empty result set, whatever was prepared.
 */
@SuppressWarnings("deprecation")
public class ReportQuery implements IQuery
{
    /**
     * A new result set is built on each call, so nothing is shared between executions.
     */
    public IResultSet executeQuery() throws OdaException
    {
        return new ReportResultSet();
    }

    /**
     * Column metadata does not depend on the prepared text; it always reports zero columns.
     */
    public IResultSetMetaData getMetaData() throws OdaException
    {
        return new ReportResultSetMetaData();
    }

    public void clearInParameters() throws OdaException
    {
        // This query does not support input parameters.
    }

    public void close() throws OdaException
    {
        // This query does not prepare any assets that need to be closed.
    }

    /**
     * Every name maps to 0 because this query defines no input parameters.
     */
    public int findInParameter(String param) throws OdaException
    {
        return 0;
    }

    /**
     * Zero reports that no row limit is set. setMaxRows ignores its argument, so this value never
     * changes.
     */
    public int getMaxRows() throws OdaException
    {
        return 0;
    }

    public IParameterMetaData getParameterMetaData() throws OdaException
    {
        // A fresh metadata object that reports zero parameters.
        return new ReportParameterMetaData();
    }

    /**
     * Null means no sort order; setSortSpec discards its argument.
     */
    public SortSpec getSortSpec() throws OdaException
    {
        return null;
    }

    public void prepare(String query) throws OdaException
    {
        // This driver does not use the query text.
    }

    public void setAppContext(Object context) throws OdaException
    {
        // This driver does not depend on the context set.
    }

    public void setBigDecimal(String column, BigDecimal val) throws OdaException
    {
        // This query does not support input parameters.
    }

    public void setBigDecimal(int param, BigDecimal val) throws OdaException
    {
        // This query does not support input parameters.
    }

    public void setDate(String column, Date val) throws OdaException
    {
        // This query does not support input parameters.
    }

    public void setDate(int param, Date val) throws OdaException
    {
        // This query does not support input parameters.
    }

    public void setDouble(String column, double val) throws OdaException
    {
        // This query does not support input parameters.
    }

    public void setDouble(int param, double val) throws OdaException
    {
        // This query does not support input parameters.
    }

    public void setInt(String column, int val) throws OdaException
    {
        // This query does not support input parameters.
    }

    public void setInt(int param, int val) throws OdaException
    {
        // This query does not support input parameters.
    }

    public void setMaxRows(int max) throws OdaException
    {
        // Row limits are ignored.
    }

    public void setProperty(String name, String value) throws OdaException
    {
        // This query does not support extension properties.
    }

    public void setSortSpec(SortSpec sortBy) throws OdaException
    {
        // This query does not support result set sorting.
    }

    public void setString(String column, String val) throws OdaException
    {
        // This query does not support input parameters.
    }

    public void setString(int param, String val) throws OdaException
    {
        // This query does not support input parameters.
    }

    public void setBoolean(String column, boolean value) throws OdaException
    {
        // This query does not support input parameters.
    }

    public void setBoolean(int param, boolean value) throws OdaException
    {
        // This query does not support input parameters.
    }

    public void setTime(String column, Time val) throws OdaException
    {
        // This query does not support input parameters.
    }

    public void setTime(int param, Time val) throws OdaException
    {
        // This query does not support input parameters.
    }

    public void setTimestamp(String column, Timestamp val) throws OdaException
    {
        // This query does not support input parameters.
    }

    public void setTimestamp(int param, Timestamp val) throws OdaException
    {
        // This query does not support input parameters.
    }

    public void setNull(String column) throws OdaException
    {
        // This query does not support input parameters.
    }

    public void setNull(int param) throws OdaException
    {
        // This query does not support input parameters.
    }

    /**
     * Null because prepare() does not keep the query text.
     */
    public String getEffectiveQueryText()
    {
        return null;
    }

    /**
     * Nothing runs in the background, so there is nothing to cancel.
     */
    public void cancel() throws OdaException, UnsupportedOperationException
    {
    }

    public void setObject(int param, Object value) throws OdaException
    {
        // This query does not support input parameters.
    }

    public void setSpecification(QuerySpecification query) throws OdaException, UnsupportedOperationException
    {
        // This driver does not support query specifications.
    }

    /**
     * Always null because setSpecification() keeps nothing.
     */
    public QuerySpecification getSpecification()
    {
        return null;
    }

    public void setObject(String parameterName, Object value) throws OdaException
    {
        // This query does not support input parameters.
    }
}
