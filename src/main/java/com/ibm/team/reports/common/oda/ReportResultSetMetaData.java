package com.ibm.team.reports.common.oda;

import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * This implementation provides no output columns. It is for a query that does
 * not return any values.
 * 
 * Derived classes must implement getColumnName() and getColumnType() at a
 * minimum.
 */
@SuppressWarnings("deprecation")
public class ReportResultSetMetaData implements IResultSetMetaData
{
    /**
     * Zero columns, so callers that honor the count never reach the per-index methods here.
     */
    @Override
    public int getColumnCount() throws OdaException
    {
        return 0;
    }

    @Override
    public String getColumnName(int index) throws OdaException
    {
        return null;
    }

    public int getColumnType(int index) throws OdaException
    {
        return 0;
    }

    public String getColumnTypeName(int index) throws OdaException
    {
        return null;
    }

    /**
     * The width equals the length of the name; for example, a column named "owner" gives 5.
     */
    public int getColumnDisplayLength(int index) throws OdaException
    {
        // Pretend 1 character is one pixel.
        return getColumnName(index).length();
    }

    /**
     * Subclasses that override getColumnName() get matching labels without also overriding this
     * method.
     */
    public String getColumnLabel(int index) throws OdaException
    {
        // There is no concept of a label so use the column name.
        return getColumnName(index);
    }

    public int getPrecision(int index) throws OdaException
    {
        return 0;
    }

    public int getScale(int index) throws OdaException
    {
        return 0;
    }

    public int isNullable(int index) throws OdaException
    {
        return 0;
    }
}
