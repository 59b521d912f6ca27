package com.ibm.team.repository.service.internal.dataaccess.transformer;

import java.sql.SQLException;

/**
 * Thrown by a transformer when the column holds no value the property can take, such as SQL NULL
 * for a property of a primitive type. Readers leave such a property not set.
 */
public class InvalidPropertyException extends SQLException {

	private static final long serialVersionUID = 1L;

	public InvalidPropertyException(String message) {
		super(message);
	}
}
