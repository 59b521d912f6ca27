package com.ibm.team.qp.cql.workitem.services.internal.visitor.value;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.services.internal.query.AbstractVisitor;
import com.ibm.team.qp.cql.workitem.services.internal.query.CqlEvaluationContext;

/**
 * Visitor for evaluating the value of a {@link CqlParser.NumberValueContext} into an {@link Number}.
 */
public class NumberValueVisitor extends AbstractVisitor<Number>{
	
	/**
	 * @param evaluationContext the {@link CqlEvaluationContext}
	 */
	public NumberValueVisitor(CqlEvaluationContext evaluationContext) {
		super(evaluationContext);
	}
	
	/**
	 * The text is parsed as an int, so "007" gives 7. A NUMBER outside the int range makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public Number visit(CqlParser.NumberValueContext context) {
		return Integer.parseInt(context.NUMBER().getText());
	}
}
