/*
 * Turns a text column into a value of the given EMF data type with EcoreUtil.createFromString,
 * which converts through the data type's factory. A null column returns null without that call.
 */
package com.ibm.team.repository.service.internal.dataaccess.transformer;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class DataTypeTransformer extends AbstractPropertyTransformer {

	/**
	 * Set once in the constructor; it decides how each string is converted.
	 */
	private EDataType dataType;
	
	public DataTypeTransformer(String featurePath, int columnNumber, EDataType dataType) {
		super(featurePath, columnNumber);
		this.dataType = dataType;
	}

	public Object transformToObject(ResultSet resultSet) throws SQLException {
		return transformToObject(resultSet, columnNumber);
	}
	
	public Object transformToObject(ResultSet resultSet, int columnNum) throws SQLException {
		String stringValue = resultSet.getString(columnNum);
		if (stringValue == null) {
			return null;
		}
		Object value = EcoreUtil.createFromString(dataType, stringValue);
		return value;
	}

}
