/*
 * Presents a result set with no rows: next returns false on its first call and on every later
 * call, so a caller's row loop ends at once. Every getter, whether by index or by column name,
 * returns null for object types and false or 0 for primitives, and never looks at the column
 * argument. getMetaData builds a new ReportResultSetMetaData on each call, and that metadata
 * reports zero columns, which matches the empty rows here.
 */
package com.ibm.team.reports.common.oda;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import org.eclipse.datatools.connectivity.oda.IBlob;
import org.eclipse.datatools.connectivity.oda.IClob;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;

@SuppressWarnings("deprecation")
public class ReportResultSet implements IResultSet
{
    public void close() throws OdaException
    {
        // This query does not prepare any assets that need to be closed.
    }

    public int findColumn(String column) throws OdaException
    {
        // Any name maps to 0, because no column list exists to search.
        return 0;
    }

    public BigDecimal getBigDecimal(int col) throws OdaException
    {
        return null;
    }

    public BigDecimal getBigDecimal(String column) throws OdaException
    {
        return null;
    }

    public IBlob getBlob(int col) throws OdaException
    {
        return null;
    }

    public IBlob getBlob(String column) throws OdaException
    {
        return null;
    }

    public boolean getBoolean(int col) throws OdaException
    {
        // Primitive getters cannot return null, so they fall back to false or 0 instead.
        return false;
    }

    public boolean getBoolean(String column) throws OdaException
    {
        return false;
    }

    public IClob getClob(int col) throws OdaException
    {
        return null;
    }

    public IClob getClob(String column) throws OdaException
    {
        return null;
    }

    public Date getDate(int col) throws OdaException
    {
        return null;
    }

    public Date getDate(String column) throws OdaException
    {
        return null;
    }

    public double getDouble(int col) throws OdaException
    {
        return 0;
    }

    public double getDouble(String column) throws OdaException
    {
        return 0;
    }

    public int getInt(int col) throws OdaException
    {
        return 0;
    }

    public int getInt(String column) throws OdaException
    {
        return 0;
    }

    public IResultSetMetaData getMetaData() throws OdaException
    {
        // Each call gets a fresh instance, and nothing here keeps a reference to it.
        return new ReportResultSetMetaData();
    }

    public Object getObject(int col) throws OdaException
    {
        return null;
    }

    public Object getObject(String columnName) throws OdaException
    {
        return null;
    }

    public int getRow() throws OdaException
    {
        // Stays 0, since next never moves onto a row.
        return 0;
    }

    public String getString(int col) throws OdaException
    {
        return null;
    }

    public String getString(String column) throws OdaException
    {
        return null;
    }

    public Time getTime(int col) throws OdaException
    {
        return null;
    }

    public Time getTime(String column) throws OdaException
    {
        return null;
    }

    public Timestamp getTimestamp(int col) throws OdaException
    {
        return null;
    }

    public Timestamp getTimestamp(String column) throws OdaException
    {
        return null;
    }

    public boolean next() throws OdaException
    {
        // Returning false on the first call means a caller looping on next reads no values at all.
        return false;
    }

    public void setMaxRows(int max) throws OdaException
    {
        // Row limits are ignored.
    }

    public boolean wasNull() throws OdaException
    {
        // Answers false regardless of which getter ran last, since no value is ever read.
        return false;
    }
}
