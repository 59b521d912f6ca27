/*
 * Converts the operator token of a CQL operation into an AttributeOperation, applying the negation
 * chosen by the enclosing clause.
 */
package com.ibm.team.qp.cql.workitem.services.internal.visitor.clauses;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.services.internal.AttributeOperations;
import com.ibm.team.qp.cql.workitem.services.internal.query.AbstractVisitor;
import com.ibm.team.qp.cql.workitem.services.internal.query.CqlEvaluationContext;
import com.ibm.team.workitem.common.model.AttributeOperation;

public class AttributeOperationVisitor extends AbstractVisitor<AttributeOperation> {

    private final boolean fNegate;

    public AttributeOperationVisitor(CqlEvaluationContext context, boolean negate) {
        super(context);
        fNegate = negate;
    }

    public AttributeOperation visit(CqlParser.OperationContext context) {
        // The token type and the negation flag together select the operation; when
        // AttributeOperations returns null for them, the generic visit of AbstractVisitor decides
        // the result.
        AttributeOperation op = new AttributeOperations().getOperation(context.op.getType(), fNegate);
        if (op != null) {
            return op;
        }
        return super.visit(context);
    }

}
