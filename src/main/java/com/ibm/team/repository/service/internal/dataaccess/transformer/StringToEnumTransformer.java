/*
 * Maps a text column to the instance of the EMF enum literal with that name, taken from the eEnum
 * given to the superclass. A SQL NULL returns null.
 */
package com.ibm.team.repository.service.internal.dataaccess.transformer;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;

public class StringToEnumTransformer extends AbstractEnumTransformer {

	public StringToEnumTransformer(String featurePath, int columnNumber, EEnum eEnum) {
		super(featurePath, columnNumber, eEnum);
	}

	public Object transformToObject(ResultSet resultSet) throws SQLException {
		return transformToObject(resultSet, columnNumber);
	}
	
	public Object transformToObject(ResultSet resultSet, int columnNum) throws SQLException {
		String rawValue = resultSet.getString(columnNum);
		if (resultSet.wasNull()) {
			return null;
		}
		// The stored text must equal a literal's name, because getEEnumLiteral(String) matches on
		// names.
		EEnumLiteral literal = eEnum.getEEnumLiteral(rawValue);
		Object value = literal.getInstance();
		return value;
	}

}
