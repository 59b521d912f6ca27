/*
 * Converts a values node into a new list of strings, one entry per value in parse order. Each
 * element is handled by a fresh ValueVisitor that shares this evaluation context.
 */
package com.ibm.team.qp.cql.workitem.services.internal.visitor.value;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.services.internal.query.AbstractVisitor;
import com.ibm.team.qp.cql.workitem.services.internal.query.CqlEvaluationContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Visitor for evaluating a {@link CqlParser.ValuesContext} into a list of {@link String}s.
 */
public class ValuesVisitor extends AbstractVisitor<List<String>> {

	/**
	 * @param evaluationContext the {@link CqlEvaluationContext}
	 */
	public ValuesVisitor(CqlEvaluationContext evaluationContext) {
		super(evaluationContext);
	}

	public List<String> visit(CqlParser.ValuesContext valuesContext) {
		// A node with no values yields this list still empty.
		List<String> multipleValues =new  ArrayList<String>();
		List<CqlParser.ValueContext> list = valuesContext.value();
		Iterator<CqlParser.ValueContext> iterator = list.iterator();
		while (iterator.hasNext()) {
			CqlParser.ValueContext valueContext = iterator.next();
			// Each element is converted the same way as a single value, so numbers come back
			// normalized. For example, values 01 and "a" give the entries 1 and a.
			String value = new ValueVisitor(fEvaluationContext).visit(valueContext);
			multipleValues.add(value);
		}
	    return multipleValues;
	}
}
