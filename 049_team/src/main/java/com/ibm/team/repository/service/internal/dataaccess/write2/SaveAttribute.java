/*
 * Binds one EMF attribute value to one positional parameter of a JDBC PreparedStatement, and is
 * the shared base for the type-specific savers. save reads the value through getValue. A null
 * value goes to setNull, which checks the column's nullability, and any other value goes to the
 * subclass's setParameter; an SQLException is rethrown as RepositoryUpdateException. An instance
 * is built either from a FeatureMap, which must map to a single column and supplies the attribute,
 * or from a bare ColumnMap, which leaves featureMap null.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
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

abstract class SaveAttribute implements ISaveFeature {
	public SaveAttribute(FeatureMap featureMap, int parameterIndex) {
		this.featureMap = featureMap;
		
		// Attribute savers built from a feature map expect exactly one column.
		if (featureMap.getColumnMaps().size() != 1) {
			throw new IllegalStateException(NLS.bind("expecting one column per attribute: {0}", new Object[]{computeFeaturePath()}));
		}
		
		// On this path the column comes from the feature map, so columnMap and featureMap describe
		// the same attribute.
		columnMap = featureMap.getFirstAttributeColumn();
		this.parameterIndex = parameterIndex;
	}	
	
	public SaveAttribute(ColumnMap columnMap, int parameterIndex) {
		this.columnMap = columnMap;
		this.parameterIndex = parameterIndex;
	}
	
	protected String computeFeaturePath() {
		// Savers built from a column alone have no feature map, so the path falls back to the
		// column's own.
		if (featureMap == null) {
			return columnMap.computeFeaturePath();
		} else {
			return featureMap.computeFeaturePath();
		}
	}

	protected EAttribute getEAttribute() {
		if (featureMap == null) {
			return null;
		}
		return (EAttribute)featureMap.getFeature();
	}
	
	protected int getParameterIndex() {
		return parameterIndex;
	}

	public void save(PreparedStatement ps, EObject eObject) throws InternalRepositoryException {
		Object value = null;
		// A null EObject is written as SQL NULL, subject to the nullability check, so setParameter
		// never receives a null value.
		if (eObject != null) {
			value = getValue(eObject);
		}
		try {
			if (value == null){
				setNull(ps);			
			} else {
				setParameter(ps, value);
			}
		} catch (SQLException e) {
			throw new RepositoryUpdateException(columnMap.computeFeaturePath(), e);
		}
	}

	protected abstract void setParameter(PreparedStatement ps, Object value) throws InternalRepositoryException, SQLException;

	protected void setNull(PreparedStatement ps) throws InternalRepositoryException, SQLException {
		if (!columnMap.isNullable()) {
			throw new InternalRepositoryException(NLS.bind("Feature \"{0}\" must not be null.", new Object[]{computeFeaturePath()}));
		} 
        // When the provider stores longs for timestamps, the null is bound as BIGINT for every
        // column; otherwise the column's own JDBC type is used.
        if (RepositoryDatabase.getCurrentDatabase().getDbProvider().storesLongsForTimestamps()) {
            ps.setNull(parameterIndex, Types.BIGINT);
        } else {
            ps.setNull(parameterIndex, columnMap.getJdbcType());
        }
	}

	public Object getValue(EObject eObject) throws InternalRepositoryException {
		// An unset optional attribute yields null, so its column gets NULL rather than the default
		// that eGet would return; a required attribute is read even when it is unset.
		if (!eObject.eIsSet(getEAttribute()) && !getEAttribute().isRequired()) {
			return null;
		}
		Object value = eObject.eGet(getEAttribute());
		return value;
	}

    public void saveNestedRows(EObject eObject, UUID rootUUID, IRowReceiver rr) throws TeamRepositoryException { }
    
    //
    // Fields
    //
    
	/** Column the attribute is written to. */
	protected ColumnMap columnMap;
	
	/** For 1 column attributes, will have a feature. For multi column elements (UUID), may not have a feature. */
	protected FeatureMap featureMap;
	
	/** ? statement parameter to be set. */
	protected int parameterIndex;

}
