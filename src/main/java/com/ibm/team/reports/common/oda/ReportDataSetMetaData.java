package com.ibm.team.reports.common.oda;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDataSetMetaData;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * Describes the data sets of a connection with no backing data, like the base ReportConnection
 * and ReportQuery: there are no data source objects, queries take no parameters and give one
 * unsorted result set. The data source has no product name or version of its own. Derived
 * classes override what their queries support.
 */
public class ReportDataSetMetaData implements IDataSetMetaData
{
    private final IConnection connection;

    public ReportDataSetMetaData(IConnection connection)
    {
        this.connection = connection;
    }

    public IConnection getConnection() throws OdaException
    {
        return connection;
    }

    /**
     * There are no data source objects, so the result set is empty whatever the filters.
     */
    public IResultSet getDataSourceObjects(String catalog, String schema, String object, String version) throws OdaException
    {
        return new ReportResultSet();
    }

    public int getDataSourceMajorVersion() throws OdaException
    {
        return 0;
    }

    public int getDataSourceMinorVersion() throws OdaException
    {
        return 0;
    }

    /**
     * Null: the data source has no product name.
     */
    public String getDataSourceProductName() throws OdaException
    {
        return null;
    }

    /**
     * Null: the data source has no product version.
     */
    public String getDataSourceProductVersion() throws OdaException
    {
        return null;
    }

    public int getSQLStateType() throws OdaException
    {
        return sqlStateSQL99;
    }

    public boolean supportsMultipleResultSets() throws OdaException
    {
        return false;
    }

    public boolean supportsMultipleOpenResults() throws OdaException
    {
        return false;
    }

    public boolean supportsNamedResultSets() throws OdaException
    {
        return false;
    }

    /**
     * The base query ignores every parameter value set on it.
     */
    public boolean supportsNamedParameters() throws OdaException
    {
        return false;
    }

    public boolean supportsInParameters() throws OdaException
    {
        return false;
    }

    public boolean supportsOutParameters() throws OdaException
    {
        return false;
    }

    /**
     * The base query ignores any sort specification.
     */
    public int getSortMode()
    {
        return sortModeNone;
    }
}
