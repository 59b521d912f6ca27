package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Base for attributes stored in exactly one column, which take exactly one statement parameter.
 * Subclasses only convert a non-null value; null handling stays here.
 */
abstract class SaveAttribute implements ISaveFeature {

	protected int parameterIndex;

	protected ColumnMap columnMap;

	protected FeatureMap featureMap;

	/**
	 * A feature mapped to more than one column, or to none, fails here with IllegalStateException.
	 */
	public SaveAttribute(FeatureMap featureMap, int parameterIndex) {
		this.featureMap = featureMap;
		if (featureMap.getColumnMaps().size() != 1)
			throw new IllegalStateException(
					NLS.bind("expecting one column per attribute: {0}", computeFeaturePath(), new Object[0])); //$NON-NLS-1$
		this.columnMap = featureMap.getFirstAttributeColumn();
		this.parameterIndex = parameterIndex;
	}

	/**
	 * Built from a column alone, featureMap stays null. getEAttribute then returns null, and
	 * getFeature dereferences featureMap.
	 */
	public SaveAttribute(ColumnMap columnMap, int parameterIndex) {
		this.columnMap = columnMap;
		this.parameterIndex = parameterIndex;
	}

	protected String computeFeaturePath() {
		if (featureMap == null)
			return columnMap.computeFeaturePath();
		return featureMap.computeFeaturePath();
	}

	protected EAttribute getEAttribute() {
		if (featureMap == null)
			return null;
		return (EAttribute) featureMap.getFeature();
	}

	protected int getParameterIndex() {
		return parameterIndex;
	}

	public void save(PreparedStatement ps, EObject eObject) throws InternalRepositoryException {
		save(ps, eObject, parameterIndex);
	}

	/**
	 * Always consumes one parameter and returns 1, so callers can advance their index. A null
	 * eObject binds NULL, which is rejected for non-nullable columns. SQL errors are reported with
	 * the column's feature path.
	 */
	public int save(PreparedStatement ps, EObject eObject, int index) throws InternalRepositoryException {
		Object value = null;
		if (eObject != null) {
			value = getValue(eObject);
		}

		try {
			if (value == null) {
				setNull(ps, index);
			} else {
				setParameter(ps, value, index);
			}
		} catch (SQLException e) {
			throw new RepositoryUpdateException(columnMap.computeFeaturePath(), e);
		}
		return 1;
	}

	/**
	 * Sets the parameter on the provided prepared statement. This method must
	 * be overridden by subclasses for the specified attribute type. The null
	 * value is already handled by the caller so the given value is guaranteed
	 * to be non-<code>null</code>. If the value cannot be handled for some
	 * reason (e.g. it is out-of-range), a
	 * {@link InternalRepositoryException} should be thrown.
	 * 
	 * @param ps
	 *            the prepared statement for an update or insert
	 * @param value
	 *            the non-<code>null</code> value
	 * @param index
	 *            the one-based parameter index to set
	 * @throws InternalRepositoryException
	 *             the value could not be saved for some reason
	 * @throws SQLException
	 *             an unexpected database exception occurred
	 */
	protected abstract void setParameter(PreparedStatement ps, Object value, int index)
			throws InternalRepositoryException, SQLException;

	/**
	 * A non-nullable column throws before anything is bound. When the provider stores longs for
	 * timestamps, every null is bound as BIGINT, whatever the column's own JDBC type.
	 */
	protected void setNull(PreparedStatement ps, int index) throws InternalRepositoryException, SQLException {
		if (!columnMap.isNullable())
			throw new InternalRepositoryException(NLS.bind("Feature \"{0}\" must not be null.", //$NON-NLS-1$
					computeFeaturePath(), new Object[0]));

		if (RepositoryDatabase.getCurrentDatabase().getDbProvider().storesLongsForTimestamps()) {
			ps.setNull(index, Types.BIGINT);
		} else {
			ps.setNull(index, columnMap.getJdbcType());
		}
	}

	/**
	 * On an Item the attribute must be set. On other objects an unset attribute yields its EMF
	 * default through eGet.
	 */
	public Object getValue(EObject eObject) throws InternalRepositoryException {
		if (!eObject.eIsSet(getEAttribute()) && RepositoryPackage.eINSTANCE.getItem().isSuperTypeOf(eObject.eClass())) {
			//We should never have an Item where the attribute has actually been unset
			throw new IllegalStateException(
					"An unset attribute on a Item was found during save. This should never happen."); //$NON-NLS-1$
		}
		Object value = eObject.eGet(getEAttribute());
		return value;
	}

	public void saveNestedRows(EObject eObject, UUID rootUUID, IRowReceiver rr) throws TeamRepositoryException {
		// nothing to do
	}

	public EStructuralFeature getFeature() {
		return featureMap.getFeature();
	}

	public ISaveCollection[] getEmbeddedCollections() {
		return new ISaveCollection[0];
	}

	@Override
	public String toString() {
		String featureMapString = featureMap == null ? "null" : featureMap.toString(); //$NON-NLS-1$
		String className = getClass().getSimpleName();
		return new StringBuilder(String.valueOf(className)).append("(").append(featureMapString).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
