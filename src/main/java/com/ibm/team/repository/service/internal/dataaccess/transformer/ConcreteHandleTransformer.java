/*
 * Builds an item handle of one fixed EMF class from a column that holds the referenced item's UUID
 * as text. The class and its factory are fixed at construction, so each row needs only a factory
 * create and a UUID parse. A null column returns null.
 */
package com.ibm.team.repository.service.internal.dataaccess.transformer;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EFactory;

public class ConcreteHandleTransformer extends AbstractPropertyTransformer {
	
	private final EClass eClass;
	private final EFactory classFactory;
	
	public ConcreteHandleTransformer(String featurePath, int columnNumber, EClass eClass) {
		super(featurePath, columnNumber);
		this.eClass = eClass;
		// The factory is resolved once here and reused for every row.
		this.classFactory = eClass.getEPackage().getEFactoryInstance();
	}

	public Object transformToObject(ResultSet resultSet) throws SQLException {
		return transformToObject(resultSet, columnNumber);
	}
	
	public Object transformToObject(ResultSet resultSet, int columnNum) throws SQLException {
		String rawValue = resultSet.getString(columnNum);
		if (rawValue == null) {
			return null;
		}

		// The cast requires that instances of eClass are ItemHandle objects.
		ItemHandle handle = (ItemHandle) classFactory.create(eClass);
		
		UUID referencedItemId = UUID.valueOf(rawValue);
		handle.setItemId(referencedItemId);

		return handle;
	}

}
