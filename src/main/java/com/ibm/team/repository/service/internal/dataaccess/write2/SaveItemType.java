package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.eclipse.emf.ecore.EObject;

/**
 * This class saves the item type of a referenced item into the discriminator
 * column of a reference to an abstract item type. The referenced object is the
 * handle held by the reference, and the value stored is the database id of its
 * item type.
 */
class SaveItemType extends SaveAttribute {

	public SaveItemType(ColumnMap discriminatorColumn, int parameterIndex) {
		super(discriminatorColumn, parameterIndex);
	}

	public Object getValue(EObject eObject) throws InternalRepositoryException {
		return ItemTypesToDBIDs.INSTANCE.getDBID(eObject.eClass());
	}

	protected void setParameter(PreparedStatement ps, Object rawValue,
			int index) throws SQLException {
		ps.setInt(index, ((Integer) rawValue).intValue());
	}

}
