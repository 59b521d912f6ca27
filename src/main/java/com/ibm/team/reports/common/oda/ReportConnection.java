/*
 * Supplies an ODA connection whose only state is an open flag: open sets it, close clears it and
 * isOpen reports it, while the connection properties are ignored. newQuery hands out a fresh
 * ReportQuery for any data set type, and getMetaData wraps this connection in a
 * ReportDataSetMetaData. Neither checks the flag, so they work whether or not open was called.
 */
package com.ibm.team.reports.common.oda;

import com.ibm.icu.util.ULocale;

import java.util.Properties;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDataSetMetaData;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.OdaException;

public class ReportConnection implements IConnection
{
    /**
     * Starts false, so isOpen reports false until open runs; close resets it, and the connection
     * can be opened again.
     */
    private boolean open = false;

    public IQuery newQuery(String dataSetType) throws OdaException
    {
        return new ReportQuery();
    }

    public void open(Properties connProperties) throws OdaException
    {
        open = true;
    }

    public void close() throws OdaException
    {
        open = false;
    }

    public boolean isOpen() throws OdaException
    {
        return open;
    }

    /**
     * No transaction state is kept, so commit and rollback have nothing to do.
     */
    public void commit() throws OdaException
    {
    }

    public int getMaxQueries() throws OdaException
    {
        return 0;
    }

    public IDataSetMetaData getMetaData(String dataSetType) throws OdaException
    {
        return new ReportDataSetMetaData(this);
    }

    public void rollback() throws OdaException
    {
    }

    public void setAppContext(Object context) throws OdaException
    {
        // This connection does not depend on the context set.
    }

    public void setLocale(ULocale locale) throws OdaException
    {
        // This connection does not depend on the locale to value conversion.
    }
}
