/*
 * Turns a pair of result-set columns, an item id string and a numeric item-type code, into an item
 * handle whose EClass matches that type, with its item id set. The one-argument form reads the id
 * and type columns fixed at construction. The offset form reads the id at the given column and the
 * type from the column right after it. A SQL NULL in either column yields null instead of a
 * handle.
 */
package com.ibm.team.repository.service.internal.dataaccess.transformer;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * AbstractHandleTransformer is a base class for transformer classes
 * for EAttributes backed by a handle column.
 */
public class AbstractHandleTransformer extends AbstractPropertyTransformer {
	/**
	 * Column holding the item-type code. Only the one-argument transformToObject reads it; the
	 * offset form works out the type column itself.
	 */
	private final int typeColumnNumber;

	public AbstractHandleTransformer(String featurePath, int idColumnNumber, int typeColumnNumber) {
		super(featurePath, idColumnNumber);
		this.typeColumnNumber = typeColumnNumber;
	}
	
	public Object transformToObject(ResultSet resultSet) throws SQLException {
		return transformToObject(resultSet, columnNumber, typeColumnNumber);
	}
	
	public Object transformToObject(ResultSet resultSet, int columnOffset) throws SQLException {
		// The type column is the column right after the id column
		return transformToObject(resultSet, columnOffset, columnOffset + 1);
	}
	
	private Object transformToObject(ResultSet resultSet, int columnNum, int typeColumnNum) throws SQLException {
		String rawIdValue = resultSet.getString(columnNum);
		String rawItemType = resultSet.getString(typeColumnNum);
		if (rawIdValue != null && rawItemType != null) {
			UUID itemId = UUID.valueOf(rawIdValue);
			ItemType itemType = null;
			try {
				// A code that isn't an integer and a failed type lookup are both swallowed here,
				// so both end in the same "Unable to create a handle" exception below.
				itemType = ItemTypesToDBIDs.INSTANCE.getType(Integer.parseInt(rawItemType));
			} catch (NumberFormatException e) {
			} catch (InternalRepositoryException e) {
			}
			if (itemType == null) {
				throw new UnsupportedOperationException(NLS.bind("Unable to create a handle of type: {0}", rawItemType)); //$NON-NLS-1$
			}
			EClass eClass = ItemUtil.getHandleEClass(itemType);
			// The handle is created by the factory of the EClass's own package, so the concrete
			// class follows from the type code. Anything that is not an ItemHandle is rejected.
			EObject maybeHandle = eClass.getEPackage().getEFactoryInstance().create(eClass);
			if (maybeHandle instanceof ItemHandle) {
				ItemHandle handle = (ItemHandle) maybeHandle;
				handle.setItemId(itemId);
				return handle;
			} else {
				throw new UnsupportedOperationException(NLS.bind("Unable to create a handle of type: {0}", rawItemType)); //$NON-NLS-1$
			}
		} else {
			// Null is returned when either column is NULL, even if the other one holds a value.
			return null;
		}
	}

}
