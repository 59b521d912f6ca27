/*
 * Turns a parsed string value into its text. An unquoted literal is returned unchanged, and a
 * quoted literal loses its first and last characters.
 */
package com.ibm.team.qp.cql.workitem.services.internal.visitor.value;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.services.internal.query.AbstractVisitor;
import com.ibm.team.qp.cql.workitem.services.internal.query.CqlEvaluationContext;

/**
 * Visitor for evaluating the value of a {@link CqlParser.StringValueContext} into a {@link String}.
 */
public class StringValueVisitor extends AbstractVisitor<String>{
	
	/**
	 * @param evaluationContext the {@link CqlEvaluationContext}
	 */
	public StringValueVisitor(CqlEvaluationContext evaluationContext) {
		super(evaluationContext);
	}

	public String visit(CqlParser.StringValueContext context) {
		// When STRING_LITERAL is null, the quoted alternative is assumed to be present.
		return context.STRING_LITERAL() != null ? context.STRING_LITERAL().getText() 
				: stripQuotes(context.QUOTED_STRING_LITERAL().getText());
	}

	private String stripQuotes(String quotedText) {
		StringBuilder bufString= new StringBuilder(quotedText);
		// Exactly one character is removed at each end, and inner characters are kept as written.
		// For example, the six-character text "open" with its quotes becomes open.
		bufString.deleteCharAt(0);
		bufString.deleteCharAt(bufString.length() -1);
		return bufString.toString();
	}
}
