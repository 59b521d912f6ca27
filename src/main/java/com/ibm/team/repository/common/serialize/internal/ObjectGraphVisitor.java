package com.ibm.team.repository.common.serialize.internal;

import com.ibm.team.repository.common.serialize.SerializeException;

/**
 * Object graph visitor.
 */
public interface ObjectGraphVisitor {

	/**
	 * Visits an object's location in the object graph
	 * @param data the data object
	 * @throws SerializeException in case of errors
	 */
	void visit(ObjectGraphVisitorInfo data) throws SerializeException;
}
