/*
 * Turns quick-query text into an expression tree. The parser yields keyword and attribute
 * predicates, and the definition or attribute builds an expression for each. Results are joined
 * under one AND term. Predicates on attributes whose combination mode is Or are first gathered
 * into one OR term per attribute. For example, a keyword W plus two predicates A1, A2 on an
 * Or-combined attribute give AND(W, OR(A1, A2)).
 */
package com.ibm.team.apt.internal.ide.ui.common.quickquery;

import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryAttribute;
import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryContext;
import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryDefinition;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.quickquery.IParsedQuickQueryElement;
import com.ibm.team.apt.internal.ide.ui.quickquery.ParsedAttributePredicate;
import com.ibm.team.apt.internal.ide.ui.quickquery.ParsedKeywordPredicate;
import com.ibm.team.apt.internal.ide.ui.quickquery.QuickQueryParser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.Term;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class QuickQueryHelper {

	public static Expression buildExpression(String query, IQuickQueryDefinition quickQueryDefinition, IQuickQueryContext quickQueryContext, IProgressMonitor monitor) {
		// Convenience overload that parses the raw query text and delegates to the iterator-based
		// builder.
		return buildExpression(new QuickQueryParser(query).iterator(), quickQueryDefinition, quickQueryContext, monitor);
	}

	/**
	 * Builds a quick query expression from a parsed quick query.
	 * 
	 * The expressions of attributes that are combined with Or are
	 * collected in a separate Or term per attribute.
	 * 
	 * @param parsedQuickQuery the parsed quick query.
	 * @param quickQueryDefinition the definition.
	 * @param quickQueryContext the context.
	 * @param monitor a progress monitor.
	 * 
	 * @return the built expression, or null if it would be empty.
	 */
	public static Expression buildExpression(Iterator<IParsedQuickQueryElement> parsedQuickQuery, IQuickQueryDefinition quickQueryDefinition, IQuickQueryContext quickQueryContext, IProgressMonitor monitor) {
		// The total work is unknown; each built predicate uses a one-tick SubProgressMonitor, and
		// the finally block calls done even when an exception escapes.
		monitor.beginTask(Messages.QuickQueryHelper_MONITOR_BUILDING_EXPRESSION, IProgressMonitor.UNKNOWN);
		try {
			// 0: AND term
			Term result = new Term(0, null);
			// Keyed by the attribute object, so predicates are grouped only when findAttribute
			// returns equal instances for the same name.
			Map<IQuickQueryAttribute, Term> combinedAttributes = new HashMap<IQuickQueryAttribute, Term>();
			while (parsedQuickQuery.hasNext()) {
				IParsedQuickQueryElement parsedQuickQueryElement = parsedQuickQuery.next();
				try {
					Expression expression = null;
					if (parsedQuickQueryElement instanceof ParsedKeywordPredicate) {
						String word = ((ParsedKeywordPredicate) parsedQuickQueryElement).getKeyword();
						expression = quickQueryDefinition.buildWordExpression(quickQueryContext, word, new SubProgressMonitor(monitor, 1));
					}
					else if (parsedQuickQueryElement instanceof ParsedAttributePredicate) {
						ParsedAttributePredicate parsedAttributePredicate = (ParsedAttributePredicate) parsedQuickQueryElement;
						String attributeName = parsedAttributePredicate.getAttributeName();
						// An unknown attribute name yields null here, and that predicate is
						// dropped without notice.
						IQuickQueryAttribute quickQueryAttribute = quickQueryDefinition.findAttribute(quickQueryContext, attributeName);
						if (quickQueryAttribute != null) {
							expression = quickQueryAttribute.buildExpression(parsedAttributePredicate.getOperator(), parsedAttributePredicate.getParameter(), new SubProgressMonitor(monitor, 1));
							if (expression != null && quickQueryAttribute.getAttributeCombination() == IQuickQueryAttribute.Mode.Or) {
								Term term = combinedAttributes.get(quickQueryAttribute);
								if (term == null) {
									// 1: OR term
									term = new Term(1, null);
									combinedAttributes.put(quickQueryAttribute, term);								
								}
								term.add(expression);
								// Clearing the expression stops it from also being added directly
								// to the AND term below.
								expression = null;
							}
						}
					}
					// Builders that return null add nothing.
					if (expression != null) {
						result.add(expression);
					}
				}
				catch (TeamRepositoryException e) {
					// Only this predicate is skipped; the loop continues with the remaining
					// elements.
					PlanningUIPlugin.log(NLS.bind("Failed to create filter for predicate [{0}]", new Object[] { parsedQuickQueryElement.getInputSection().toString() }), e); //$NON-NLS-1$
				}
			}
	
			// OR groups are added after every direct expression, in HashMap iteration order rather
			// than the order of the query.
			for (Term term : combinedAttributes.values()) {
				result.add(term);
			}
			
			// An empty query, or one whose predicates all failed or were dropped, returns null
			// instead of an empty AND term.
			return !result.getExpressions().isEmpty() ? result : null;
		}
		finally {
			monitor.done();
		}
	}
}
