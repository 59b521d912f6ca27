/*
 * Turns one value node into a String. The string alternative goes to StringValueVisitor and the
 * number alternative goes to NumberValueVisitor. When neither alternative is present, the base
 * visitor decides the result.
 */
package com.ibm.team.qp.cql.workitem.services.internal.visitor.value;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.services.internal.query.AbstractVisitor;
import com.ibm.team.qp.cql.workitem.services.internal.query.CqlEvaluationContext;

/**
 * Visitor for evaluating the value of a {@link CqlParser.ValueContext} into a {@link String}.
 */
public class ValueVisitor extends AbstractVisitor<String>{
	
	/**
	 * @param evaluationContext the {@link CqlEvaluationContext}
	 */
	public ValueVisitor(CqlEvaluationContext evaluationContext) {
		super(evaluationContext);
	}

	public String visit(CqlParser.ValueContext context) {
		if (context.stringValue() != null) {
			return visitStringValue(context.stringValue());
		}
		if (context.numberValue() != null) {
			return visitNumberValue(context.numberValue());
		}
		// Reached only when the node has neither a string value nor a number value.
		return super.visit(context);
	}

	@Override
	public String visitStringValue(CqlParser.StringValueContext ctx) {
		return new StringValueVisitor(fEvaluationContext).visit(ctx);
	}
	
	@Override
	public String visitNumberValue(CqlParser.NumberValueContext ctx) {
		// The number is parsed as an Integer and printed again, so leading zeros are lost. For
		// example, 007 becomes 7.
		return new NumberValueVisitor(fEvaluationContext).visit(ctx).toString();
	}
}
