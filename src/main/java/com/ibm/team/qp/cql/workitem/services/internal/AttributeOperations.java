/*
 * Maps work item attribute operations to CQL operator token types and back, supporting only the
 * equals token, type 2.
 */
package com.ibm.team.qp.cql.workitem.services.internal;

import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.model.AttributeOperation;

import java.util.ArrayList;
import java.util.List;

public class AttributeOperations {
	
	/**
	 * The attribute is ignored, so every attribute gets a new list holding just the equals token.
	 */
	public List<Integer> getOperations(IQueryableAttribute attribute) {
		List<Integer> operations = new ArrayList<Integer>();
		operations.add(2); // CQL equals token type
		return operations;
	}
	
	/**
	 * EQUALS and NOT_EQUALS both give 2, so negation is dropped here and must be carried
	 * separately; any other operation gives 0.
	 */
	public int getCqlTokenType(AttributeOperation operation) {
		if(AttributeOperation.NOT_EQUALS.getIdentifier().equals(operation.getIdentifier()) ||
				AttributeOperation.EQUALS.getIdentifier().equals(operation.getIdentifier())) {
			return 2;	
		}
		return 0;	
	}
	
	/**
	 * Token 2 becomes NOT_EQUALS when negate is true and EQUALS otherwise; any other token gives
	 * null.
	 */
	public AttributeOperation getOperation(int operationToken, boolean negate) {
		switch (operationToken) {
		case 2: // CQL equals token type
			return (negate ? AttributeOperation.NOT_EQUALS : AttributeOperation.EQUALS);
		default:
			return null;
		}
	}		
}
