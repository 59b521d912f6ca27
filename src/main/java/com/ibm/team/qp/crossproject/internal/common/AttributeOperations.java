/*
 * Maps comparison operations to and from integer operation tokens. Only token 2 is handled: it
 * stands for both equals and not-equals, and a negated flag chooses between them.
 */
package com.ibm.team.qp.crossproject.internal.common;

import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.model.AttributeOperation;

import java.util.ArrayList;
import java.util.List;

public class AttributeOperations {

	/**
	 * The attribute is never read, so null is accepted. The result is a fresh list holding just 2.
	 */
	public List<Integer> getOperations(IQueryableAttribute attribute) {
		List<Integer> operations = new ArrayList<Integer>();
		operations.add(2);
		return operations;
	}

	public int getCqlTokenType(AttributeOperation attrOperation) {
		if (AttributeOperation.NOT_EQUALS.getIdentifier().equals(attrOperation.getIdentifier()) ||
			AttributeOperation.EQUALS.getIdentifier().equals(attrOperation.getIdentifier())) {
			return 2;
		} 
		return 0;
	}

	public AttributeOperation getOperation(int operationToken, boolean negated) {
		switch (operationToken) {
			case 2:
				return negated ? AttributeOperation.NOT_EQUALS : AttributeOperation.EQUALS;
		}
		return null;
	}

}
