/*
 * Rebuilds an item handle from two result-set columns: the item id as a string and an integer
 * item-type code. Both public read methods call one private method, which resolves the type,
 * creates the handle through its EMF factory and sets its id, or returns null if either column is
 * null.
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

public class AbstractHandleTransformer extends AbstractPropertyTransformer {
	
	/**
	 * Type-code column for the one-argument read; the id column is the inherited columnNumber.
	 */
	private final int typeColumnNumber;
	
	public AbstractHandleTransformer(String featurePath, int idColumnNumber, int typeColumnNumber) {
		super(featurePath, idColumnNumber);
		this.typeColumnNumber = typeColumnNumber;
	}

	public Object transformToObject(ResultSet resultSet) throws SQLException {
		return transformToObject(resultSet, columnNumber, typeColumnNumber);
	}
	
	/**
	 * Takes the type code from the next column, so columnNum 4 reads its type from column 5.
	 */
	public Object transformToObject(ResultSet resultSet, int columnNum) throws SQLException {
		return transformToObject(resultSet, columnNum, columnNum + 1);
	}

	private Object transformToObject(ResultSet resultSet, int columnNum, int typeColumnNum) throws SQLException {
		String rawIdValue = resultSet.getString(columnNum);
		String rawItemType = resultSet.getString(typeColumnNum);
		if (rawIdValue != null && rawItemType != null) {
			UUID itemId = UUID.valueOf(rawIdValue);
			
			
			ItemType itemType = null;
			// A non-numeric code or a failed lookup leaves itemType null, so the check below
			// throws an exception that names the raw code.
			try {
				itemType = ItemTypesToDBIDs.INSTANCE.getType(Integer.parseInt(rawItemType));
			} catch (NumberFormatException nfe) {
				// Ignore
			} catch (InternalRepositoryException ire) {
				// Ignore
			}
					
			if (itemType == null) {
				throw new UnsupportedOperationException(NLS.bind("Unable to create a handle of type: {0}", rawItemType));
			}

			EClass eClass = ItemUtil.getHandleEClass(itemType);
			EObject handleObject = eClass.getEPackage().getEFactoryInstance().create(eClass);
			// Rejects a handle EClass whose factory object is not an ItemHandle.
			if (!(handleObject instanceof ItemHandle)) {
				throw new UnsupportedOperationException(NLS.bind("Unable to create a handle of type: {0}", rawItemType));
			}
			ItemHandle handle = (ItemHandle) handleObject;
			handle.setItemId(itemId);
			return handle;
		} else {
			return null;
		}
	}
}
