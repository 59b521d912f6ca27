/*
 * Maps an integer column to the instance of the EMF enum literal with that value, taken from the
 * eEnum given to the superclass. A SQL NULL returns null.
 */
package com.ibm.team.repository.service.internal.dataaccess.transformer;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;

public class IntToEnumTransformer extends AbstractEnumTransformer {

	public IntToEnumTransformer(String featurePath, int columnNumber, EEnum eEnum) {
		super(featurePath, columnNumber, eEnum);
	}

	public Object transformToObject(ResultSet resultSet) throws SQLException {
		return transformToObject(resultSet, columnNumber);
	}
	
	public Object transformToObject(ResultSet resultSet, int columnNum) throws SQLException {
		int rawValue = resultSet.getInt(columnNum);
		// Needed because getInt returns 0 for NULL, which could otherwise match a literal whose
		// value is 0.
		if (resultSet.wasNull()) {
			return null;
		}
		EEnumLiteral literal = eEnum.getEEnumLiteral(rawValue);
		Object value = literal.getInstance();
		return value;
	}

}
