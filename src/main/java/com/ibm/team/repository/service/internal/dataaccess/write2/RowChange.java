/*
 * Builds one SQL UPDATE for a single table row and binds its parameters. Callers add ColumnChange
 * entries with addColumn and may add a second id with setSecondIdFeature, both before getSQL and
 * setParameters. getSQL writes one "column = ?" assignment per change, in list order, then a WHERE
 * on one or two id columns. setParameters must bind values in that same order, then the ids.
 * validateResult hands the update count to the inherited oneOrStaleData check.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

public class RowChange extends AbstractRow {

	final static String STRING_TOO_LARGE_MSG = Messages.getServerString("RowChange.stringTooLarge"); //$NON-NLS-1$

	final static String FAILED_PARM_MSG = Messages.getServerString("RowChange.failedToSetParm"); //$NON-NLS-1$

	final static String CHAR23 = "CHAR(23)"; //$NON-NLS-1$

	final static String BAD_NUMERIC = "bad numveric in parm: {0}"; //$NON-NLS-1$

	private List<ColumnChange> columns;

	private TableMap table;

	private FeatureMap idFeature;

	private UUID idValue;

	private FeatureMap secondIdFeature;

	private UUID secondIdValue;

	/**
	 * Set by setNestedChangeOccurred, so didAnyChangeOccur can report true even when no column of
	 * this table changed.
	 */
	private boolean nestedChange = false;

	public RowChange(TableMap table, FeatureMap idFeature, UUID idValue, EObject newObj) {
		super(newObj);
		this.table = table;
		// sized by the number of columns in the table
		columns = new ArrayList<ColumnChange>(table.getColumnMaps().size());
		this.idFeature = idFeature;
		this.idValue = idValue;
	}

	public void setSecondIdFeature(FeatureMap idFeature, UUID idValue) {
		this.secondIdFeature = idFeature;
		this.secondIdValue = idValue;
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

	public boolean didAnyChangeOccur() {
		// For example, with zero columns but a nested change this returns true, although getSQL
		// would then produce an empty SET list.
		return (columns.size() > 0 || nestedChange);
	}

	public List<ColumnChange> getChanges() {
		return columns;
	}

	public String getSQL() throws TeamRepositoryException {
		StringBuffer buffer = new StringBuffer(100);
		buffer.append("UPDATE "); //$NON-NLS-1$
		buffer.append(table.getQualifiedName());
		buffer.append(" SET "); //$NON-NLS-1$

		for (int i = 0; i < columns.size(); i++) {
			if (i != 0) {
				buffer.append(", "); //$NON-NLS-1$
			}
			ColumnMap columnMap = columns.get(i).getColumn();
			buffer.append(columnMap.getDbName());
			buffer.append(" = "); //$NON-NLS-1$

			// For a hashed column, the placeholder goes through the provider's hash SQL instead of
			// being written as a bare "?".
			if (useURLHashing(columnMap)) {
				// property is a potential jpi, so convert it to its hash code
				String convertToHashSql = getDbProvider().getSqlConvertToHash("?", true); //$NON-NLS-1$
				buffer.append(convertToHashSql);
			}
			else {
				buffer.append("?"); //$NON-NLS-1$
			}
		}
		// For two plain columns A and B and one id, the result is "UPDATE T SET A = ?, B = ? WHERE
		// ID = ?". The id placeholders come last, which setParameters relies on.
		buffer.append(" WHERE "); //$NON-NLS-1$
		buffer.append(idFeature.getFirstAttributeColumn().getDbName());
		buffer.append(" = ").append("?"); //$NON-NLS-1$ //$NON-NLS-2$
		if (secondIdFeature != null) {
			buffer.append(" AND "); //$NON-NLS-1$
			buffer.append(secondIdFeature.getFirstAttributeColumn().getDbName());
			buffer.append(" = ").append("?"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return buffer.toString();
	}

	/**
	 * Returns true only when three things hold: the provider needs URL hashes, the current
	 * database has JPI mappings, and the column's container is a FeatureMap flagged as a URL
	 * string attribute to hash.
	 */
	private boolean useURLHashing(ColumnMap aCol) throws TeamRepositoryException {
		// Don't run this logic when the database does not want the hashed property applied
		if (!getDbProvider().needsUrlHashes()) {
			return false;
		}

		// No need to convert properties into their URL hash value unless there are JPI mappings.
		if (!RepositoryDatabase.getCurrentDatabase().hasJPIMappings()) {
			return false;
		}

		EObject container = (EObject) aCol.eContainer();
		if (container == null) {
			return false;
		}
		if (!(container instanceof FeatureMap)) {
			return false;
		}
		FeatureMap aFeature = (FeatureMap) container;

		// Is the feature we are working with a long URL string?
		return aFeature.isURLStringAttributeToHash();
	}

	public void setNestedChangeOccurred() {
		nestedChange = true;
	}

	public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
		// The returned index is where the first id is bound. With two column placeholders the id
		// goes at 3 and any second id at 4, matching the WHERE clause order from getSQL.
		int paramIndex = SetRowChangeParametersUtil.INSTANCE.setParameters(columns, getHandle(), getDbProvider(), ps);
		// now the id's
		try {
			ps.setString(paramIndex, idValue.getUuidValue());
			if (secondIdFeature != null) {
				ps.setString(paramIndex + 1, secondIdValue.getUuidValue());
			}
		} catch (SQLException e) {
			// The message always names the first id column, even when the failure came from
			// binding the second id.
			String paramName = idFeature.getFirstAttributeColumn().getDbName();
			TeamRepositoryException ex = TeamRepositoryExceptionHelper.wrapException(NLS.bind(FAILED_PARM_MSG,
					Integer.valueOf(paramIndex), new Object[] { paramName }), e);
			ex.setData(getHandle());
			throw ex;
		}
	}

	public void validateResult(int numRowsEffected) throws TeamRepositoryException {
		oneOrStaleData(numRowsEffected);
	}

}
