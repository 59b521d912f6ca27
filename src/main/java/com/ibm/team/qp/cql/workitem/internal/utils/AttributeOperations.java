/*
 * Converts between work item attribute operations and CQL equality tokens, keeping no state.
 * getOperations offers only the EQ token for any attribute, getCqlTokenType maps EQUALS and
 * NOT_EQUALS onto EQ, and getOperation maps EQ back, using negateOperator to choose NOT_EQUALS.
 */
package com.ibm.team.qp.cql.workitem.internal.utils;

import com.ibm.team.qp.cql.internal.generated.CqlLexer;
import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.model.AttributeOperation;

import java.util.ArrayList;
import java.util.List;

public class AttributeOperations {

    public List<Integer> getOperations(IQueryableAttribute attribute) {
        List<Integer> operations = new ArrayList<Integer>();
        operations.add(CqlLexer.EQ);

        return operations;
    }

    public int getCqlTokenType(AttributeOperation operation) {
        // Identifiers are compared, so both equality forms give the same EQ token.
        if (AttributeOperation.NOT_EQUALS.getIdentifier().equals(operation.getIdentifier()) ||
                AttributeOperation.EQUALS.getIdentifier().equals(operation.getIdentifier())) {
            return CqlParser.EQ;
        }
        return 0;
    }

    public AttributeOperation getOperation(int operation, boolean negateOperator) {
        switch (operation) {
        case CqlParser.EQ:
            AttributeOperation attributeOperation = negateOperator ? AttributeOperation.NOT_EQUALS : AttributeOperation.EQUALS;
            return attributeOperation;
        default:
            // Tokens other than EQ give null, so callers must check.
            return null;
        }
    }
}
