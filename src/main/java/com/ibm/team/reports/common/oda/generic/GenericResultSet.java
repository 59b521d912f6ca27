/*
 * Serves an in-memory list of row arrays as a forward-only ODA result set whose column names come
 * from the supplied metadata. The constructor fixes a window over the list as a starting cursor
 * and an end bound. next() then moves a 1-based row counter up to that bound, and every getter
 * reads the cell at the current row. Typed getters cast what getObject returns, and the getters
 * that take a name resolve it through findColumn first.
 */
package com.ibm.team.reports.common.oda.generic;

import com.ibm.team.reports.common.oda.ReportResultSet;

import java.sql.Timestamp;
import java.util.List;

import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;

public class GenericResultSet extends ReportResultSet {

    private final IResultSetMetaData metaData;
    private final List<Object[]> values;
    private final int size;
    /**
     * 1-based position of the current row, where 0 means before the first row; in the tail case it
     * starts just before the first kept row.
     */
    private int row = -1;

    public GenericResultSet(IResultSetMetaData metaData,
            List<Object[]> values, int size) {
        this.metaData = metaData;
        // With no rows, the cursor and bound are both 0, so the first next() returns false.
        if (values == null || size == 0) {
            this.values = null;
            this.size = 0;
            this.row = 0;
        } else {
            this.values = values;
            if (size > 0) {
                // Caps the bound at the list length; e.g. size 50 over 10 rows gives a bound of
                // 10.
                this.size = size < values.size() ? size : values.size();
                this.row = 0;
            } else {
                // A negative size selects the last rows of the list
                this.size = values.size();
                // Positions the cursor so only the last -size rows remain; e.g. 10 rows and size
                // -3 give row 7, so next() yields rows 8 to 10, which are list indexes 7 to 9.
                this.row = values.size()
                        - (-size < values.size() ? -size : values.size());
            }
        }
    }

    @Override
    public IResultSetMetaData getMetaData() throws OdaException {
        return metaData;
    }

    @Override
    public int findColumn(String columnName) throws OdaException {
        // Linear search over the 1-based metadata columns where the first exact name match wins;
        // an unknown name throws IllegalArgumentException.
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            if (metaData.getColumnName(i).equals(columnName)) {
                return i;
            }
        }
        throw new IllegalArgumentException();
    }

    @Override
    public int getRow() throws OdaException {
        return row;
    }

    @Override
    public boolean next() throws OdaException {
        // Advances while the cursor is below the bound; once it reaches the bound it returns false
        // and leaves row unchanged.
        if (row < size) {
            row++;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean getBoolean(int index) throws OdaException {
        // Each typed getter casts the cell, so the cell must hold the matching wrapper type or a
        // ClassCastException follows.
        return (Boolean) getObject(index);
    }

    @Override
    public boolean getBoolean(String columnName) throws OdaException {
        return (Boolean) getObject(columnName);
    }

    @Override
    public int getInt(int index) throws OdaException {
        return (Integer) getObject(index);
    }

    @Override
    public int getInt(String columnName) throws OdaException {
        return (Integer) getObject(columnName);
    }

    @Override
    public String getString(int index) throws OdaException {
        return (String) getObject(index);
    }

    @Override
    public String getString(String columnName) throws OdaException {
        return (String) getObject(columnName);
    }

    @Override
    public double getDouble(int index) throws OdaException {
        return (Double) getObject(index);
    }

    @Override
    public double getDouble(String columnName) throws OdaException {
        return (Double) getObject(columnName);
    }

    @Override
    public Timestamp getTimestamp(int index) throws OdaException {
        return (Timestamp) getObject(index);
    }

    @Override
    public Timestamp getTimestamp(String columnName) throws OdaException {
        return (Timestamp) getObject(columnName);
    }

    /**
     * Needs a prior next() that returned true, because row 0 would read list index -1.
     */
    @Override
    public Object getObject(int index) throws OdaException {
        // Adjust for 1-based indexes
        return values.get(row - 1)[index - 1];
    }

    @Override
    public Object getObject(String columnName) throws OdaException {
        return getObject(findColumn(columnName));
    }

}
