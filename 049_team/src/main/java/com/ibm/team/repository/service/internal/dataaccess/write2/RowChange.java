/*
 * Builds and binds a single UPDATE that writes changed column values for one object's row,
 * identified by its UUID. Callers add ColumnChange entries with addColumn. getSQL and
 * setParameters walk the same list in the same order, so the n-th SET placeholder receives the
 * n-th change and the id takes the last slot. setParameters picks a binding per JDBC type: strings
 * are length-checked and converted by the provider, dates and timestamps become epoch milliseconds
 * when the provider stores longs, numerics are validated, and everything else goes through
 * setObject.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;
import com.ibm.team.repository.service.internal.rdb.DbDataValidityUtil;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

public class RowChange extends AbstractRow {

    static final String STRING_TOO_LARGE_MSG = Messages.getServerString("RowChange.stringTooLarge");

    static final String FAILED_PARM_MSG = Messages.getServerString("RowChange.failedToSetParm"); //$NON-NLS-1$
    static final String CHAR23 = "CHAR(23)";

    static final String BAD_NUMERIC = "bad numveric in parm: {0}";

    private TableMap table;

    private List<ColumnChange> columns;

    private FeatureMap idFeature;

    private UUID idValue;

    public RowChange(TableMap table, FeatureMap idFeature, UUID idValue, EObject newObj) {
        super(newObj);
        this.table = table;
        // Sized for the table's full column count but starts empty; only changes added later
        // appear in the statement.
        this.columns = new ArrayList<>(table.getColumnMaps().size());
        this.idFeature = idFeature;
        this.idValue = idValue;
    }

    public void addColumn(ColumnChange change) {
        columns.add(change);
    }

    public TableMap getTable() {
        return table;
    }

    public int getNumChanged() {
        return columns.size();
    }

    /**
     * Returns the internal list itself, so edits made through it change both the generated SQL and
     * the bindings.
     */
    public List<ColumnChange> getChanges() {
        return columns;
    }

    @Override
    public String getSQL() {
        // Example: changes to columns A and B, with id column ID, give "UPDATE T SET A = ?, B = ?
        // WHERE ID = ?", which has three placeholders.
        StringBuffer buffer = new StringBuffer(100);
        buffer.append("UPDATE "); //$NON-NLS-1$
        buffer.append(table.getQualifiedName());
        buffer.append(" SET "); //$NON-NLS-1$

        for (int i = 0; i < columns.size(); i++) {
            if (i != 0) {
                buffer.append(", "); //$NON-NLS-1$
            }
            buffer.append(columns.get(i).getColumn().getDbName());
            buffer.append(" = ").append("?"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        }

        buffer.append(" WHERE ");
        buffer.append(idFeature.getFirstAttributeColumn().getDbName());
        buffer.append(" = ").append("?"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        return buffer.toString();
    }

    /**
     * Sets the date value at the specified location as the value in the long field.
     * @param ps The prepared statement
     * @param i The index for the parameter location
     * @param d The date.
     * @throws SQLException
     */
    private void setDateAsLong(PreparedStatement ps, int i, Date d) throws SQLException {
        // A null date is bound as an SQL NULL of BIGINT type; otherwise the milliseconds since the
        // epoch from getTime are bound.
        if (null == d) {
            ps.setNull(i, Types.BIGINT);
        } else {
            ps.setLong(i, d.getTime());
        }
    }

    @Override
    public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
        int paramIndex = 1;
        try {

            for (ColumnChange change : columns) {
                if (isNonUUIDStringColumn(change)) {
                    // Strings longer than MAX_LARGE_STRING_SIZE are rejected before binding. This
                    // TeamRepositoryException is not an SQLException, so it leaves the method
                    // without the parameter-name context added below.
                    long n = DbDataValidityUtil.MAX_LARGE_STRING_SIZE;

                    String aString = (String)change.getNewValue();
                    if ((aString != null) && (aString.length() > n)) {
                        throw new TeamRepositoryException(NLS.bind(
                            "String exceeds system limit, string size: {0}, system limit: {1}",
                            new Object[] { aString.length(), n }));
                    }

                    // The database provider may transform the string before it is bound.
                    String newValue = RepositoryDatabase.getCurrentDatabase().getDbProvider().convertInputStringData(aString);
                    ps.setString(paramIndex, newValue);
                } else if (isTimestamp(change)
                    && RepositoryDatabase.getCurrentDatabase().getDbProvider()
                        .storesLongsForTimestamps()) {
                    // This branch is reached only when the provider stores longs. Otherwise a
                    // TIMESTAMP column falls through to the final branch and is bound with
                    // setObject.
                    setDateAsLong(ps, paramIndex, (Timestamp)change.getNewValue());

                } else if (isUtilDate(change)) {
                    // DATE columns are converted to java.sql.Date, with null kept as null, then
                    // stored as a long or with setDate depending on the provider.
                    final Date value = (Date)change.getNewValue();
                    final java.sql.Date sqlDate = value == null ? null : new java.sql.Date(value.getTime());
                    if (RepositoryDatabase.getCurrentDatabase().getDbProvider()
                        .storesLongsForTimestamps()) {
                        setDateAsLong(ps, paramIndex, sqlDate);
                    } else {
                        ps.setDate(paramIndex, sqlDate);
                    }
                } else {

                    // Range checks apply only to REAL, DOUBLE and DECIMAL columns; values of other
                    // types are bound unchecked.
                    checkNumerics(paramIndex, change);
                    ps.setObject(paramIndex, change.getNewValue(), change.getColumn().getJdbcType());
                }
                paramIndex++;
            }
            // The id is bound last, at index columns.size() + 1.
            ps.setString(paramIndex, idValue.getUuidValue());
        } catch (SQLException e) {
            final String paramName;
            // paramIndex still names the slot that failed. Slots 1 to columns.size() map to a
            // changed column, and anything past them maps to the id column. Example: with three
            // changes, a failure at slot 4 reports the id column.
            if ((1 <= paramIndex) && (paramIndex <= columns.size())) {
                paramName = columns.get(paramIndex - 1).getColumn().getDbName();
            } else {
                paramName = idFeature.getFirstAttributeColumn().getDbName();
            }
            final TeamRepositoryException ex =
                new TeamRepositoryException(NLS.bind(FAILED_PARM_MSG, new Object[] {
                    paramIndex, paramName }), e);
            ex.setData(this.getHandle());
            throw ex;
        }
    }

    private void checkNumerics(int parmIndex, ColumnChange change) throws TeamRepositoryException {
        // Null values skip validation and are bound as null by setObject.
        if (change.getNewValue() == null) {
            return;
        }
        try {
            if (isFloat(change)) {
                DbDataValidityUtil.checkFloat((Float)change.getNewValue());
            } else if (isDouble(change)) {
                DbDataValidityUtil.checkDouble((Double)change.getNewValue());
            } else if (isBigDecimal(change)) {
                DbDataValidityUtil.checkBigDecimal((BigDecimal)change.getNewValue());
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException from a validity check is rewrapped with the parameter
            // index.
            throw new TeamRepositoryException(NLS.bind(
                BAD_NUMERIC, new Object[] {parmIndex}), e);
        }
    }

    /*
     * A column holds plain string data if it is a VARCHAR or CHAR column of attribute kind
     * that is not a CHAR(23) UUID column.
     */
    private boolean isNonUUIDStringColumn(ColumnChange change) {
        // Precedence groups the first two tests together. The column is excluded when it is
        // neither VARCHAR nor CHAR, when its kind value is not 0, or when its database type is
        // exactly CHAR(23).
        if (((change.getColumn().getJdbcType() != Types.VARCHAR))
            && (change.getColumn().getJdbcType() != Types.CHAR)
            || change.getColumn().getKind().getValue() != 0
            || change.getColumn().getColumn().getDbType().equals(CHAR23)) {
            return false;
        }
        return true;
    }

    private boolean isFloat(ColumnChange change) {
        if (change.getColumn().getJdbcType() != Types.REAL) {
            return false;
        }
        return true;
    }

    private boolean isDouble(ColumnChange change) {
        if (change.getColumn().getJdbcType() != Types.DOUBLE) {
            return false;
        }
        return true;
    }

    private boolean isBigDecimal(ColumnChange change) {
        if (change.getColumn().getJdbcType() != Types.DECIMAL) {
            return false;
        }
        return true;
    }

    private boolean isTimestamp(ColumnChange change) {
        if (change.getColumn().getJdbcType() != Types.TIMESTAMP) {
            return false;
        }
        return true;

    }

    private boolean isUtilDate(ColumnChange change) {
        if (change.getColumn().getJdbcType() != Types.DATE) {
            return false;
        }
        return true;

    }

    @Override
    public void validateResult(int numRowsEffected) throws TeamRepositoryException {
        oneOrStaleData(numRowsEffected);
    }

}
