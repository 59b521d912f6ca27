/*
 * Converts scope expression text into a JSON array of JSONTerm objects and back. toObject parses
 * the text with a parser built from the plan model context, flattens the root AND and any OR
 * groups, and validates each condition. It then builds one term per condition through an
 * AttributeTransformer keyed by the attribute's query id, and serializes the terms with
 * dojo.toJson. toExpression deserializes the terms, renders each one, and joins them with spaces;
 * JavaScriptException failures are logged and produce the empty string.
 */
package com.ibm.team.apt.web.ui.internal.editor.scope;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.ui.essentials.IPlanModelContext;
import com.ibm.team.apt.api.ui.quickquery.IQuickQueryCondition;
import com.ibm.team.apt.shared.ui.internal.quickqueries.AttributeCondition;
import com.ibm.team.apt.shared.ui.internal.quickqueries.QuickQueryParser;
import com.ibm.team.apt.shared.ui.internal.quickqueries.QuickQueryProposal;
import com.ibm.team.apt.shared.ui.internal.quickqueries.ScopeQuickQueryDefinition;
import com.ibm.team.apt.shared.ui.internal.quickqueries.Term;

/**
 * Transforms between a scope expression and json store.
 * 
 */
public class ScopeTransformer extends AbstractTransformer implements IScopeTransformer<String, String> {

	private final IPlanModelContext fPlanModelContext;

	/**
	 * The context supplies the plan model used to resolve attributes and to build a fresh parser
	 * definition on each call.
	 */
	public ScopeTransformer(IPlanModelContext planModelContext) {
		fPlanModelContext = planModelContext;
	}

	public QuickQueryProposal[] getProposals(String scopeExpression, int caretPosition) {
		return getParser().getContentProposals(scopeExpression, caretPosition);
	}

	public String toExpression(String json) {
		try {
			return convertToExpression(json);
		} catch (JavaScriptException e) {
			logToConsole("Error while constructing expression from server value: " + e.getMessage());
			return ITransformer.EMPTY;
		}
	}

	public String toObject(String scopeExpr) {
		try {
			// A null expression, and a JavaScriptException raised during parsing or validation,
			// both yield the empty string rather than partial JSON.
			return scopeExpr == null ? ITransformer.EMPTY : convertToJson(scopeExpr);
		} catch (JavaScriptException e) {
			logToConsole("Error while parsing expression: " + e.getMessage());
		}
		return ITransformer.EMPTY;
	}

	protected void logToConsole(final String message) {
		Console.log(message);
	}

	private String convertToExpression(String json) {
		// Null or empty JSON means there are no terms, so no deserialization is attempted.
		if (json == null || ITransformer.EMPTY.equals(json)) {
			return ITransformer.EMPTY;
		}
		JSONTerm[] terms = getTermsFromJson(json);
		String[] expressions = stringify(terms);
		return join(expressions);
	}

	private String convertToJson(String expression) {
		JSONTerm[] terms = getTermsFromExpression(expression);
		// An expression without usable terms stores the empty string rather than an empty JSON
		// array.
		return terms.length == 0 ? ITransformer.EMPTY : dojo.toJson(terms, false);
	}

	private JSONTerm[] getTermsFromExpression(String expression) {
		JSONTerm[] terms = new JSONTerm[0];
		IQuickQueryCondition[] conditions = getUsableConditions(expression);
		for (IQuickQueryCondition condition : conditions) {
			JSONTerm term = buildTermFromCondition(condition);
			// AttributeTransformer.toObject logs and returns null when the condition uses a
			// non-default comparison operator, so such conditions are dropped while the rest are
			// kept.
			if (term != null) {
				JSArrays.push(terms, term);
			}
		}
		return terms;
	}

	private JSONTerm buildTermFromCondition(IQuickQueryCondition condition) {
		IPlanningAttribute<?> attribute = getAttributeFromCondition(condition);
		// The attribute's query id becomes the term's attribute field; toExpression later writes
		// it as the text before the colon.
		String queryId = attribute.getDescription().getQueryId();
		return new AttributeTransformer(queryId).toObject(condition);
	}

	private JSONTerm[] getTermsFromJson(String json) {
		JSONTerm[] terms = new JSONTerm[0];
		try {
			// If deserialization throws, the error is logged and the empty array is kept, so the
			// resulting expression is empty.
			terms = (JSONTerm[]) dojo.fromJson(json);
		} catch (JavaScriptException e) {
			logToConsole("Error while deserializing json: " + e.getMessage());
		}
		return terms;
	}

	private IPlanningAttribute<?> getAttributeFromCondition(IQuickQueryCondition composite) {
		AttributeCondition condition = getAttributeCondition(composite);
		// Only the first dependent attribute of the condition is used to look up the planning
		// attribute.
		IPlanningAttributeIdentifier id = condition.getDependentAttributes()[0];
		return fPlanModelContext.getPlanModel().findAttribute(id);
	}

	private QuickQueryParser getParser() {
		return new QuickQueryParser(new ScopeQuickQueryDefinition(fPlanModelContext));
	}

	private IQuickQueryCondition[] getUsableConditions(String scopeExpr) {
		QuickQueryParser parser = getParser();
		IQuickQueryCondition root = parser.getExpression(scopeExpr);
		IQuickQueryCondition[] candidates = stripRootOverhead(root);
		for (IQuickQueryCondition candidate : candidates) {
			if (!verifyValidCondition(candidate)) {
				JSArrays.slice(candidates, JSArrays.indexOf(candidates, candidate));
			}
		}
		return candidates;
	}

	private String join(String[] termExprs) {
		if (termExprs == null) {
			return ITransformer.EMPTY;
		}
		String result = ITransformer.EMPTY;
		for (int i = 0; i < termExprs.length; i++) {
			String expr = termExprs[i];
			boolean isUsable = expr != null && expr.length() > 0;
			boolean isLast = i == termExprs.length - 1;
			// Empty or null entries add nothing, so the entries a, empty and b join as a b with a
			// single space.
			result += isUsable ? expr : ITransformer.EMPTY; // skip invalid entries
			if (isUsable && !isLast) {
				result += " ";
			}
		}
		return result;
	}

	private String[] stringify(JSONTerm[] terms) {
		String[] termExprs = new String[0];
		for (JSONTerm term : terms) {
			// Each term's own attribute field is passed as the query id, mirroring how
			// buildTermFromCondition stored it.
			JSArrays.push(termExprs, new AttributeTransformer(term.attribute).toExpression(term));
		}
		return termExprs;
	}

	/**
	 * Strip out the root level structure of the expression. Starting from implicitly AND, we remove the subconditions
	 * and then search for OR's and grab their subconditions until we expose the attribute conditions.
	 * 
	 * @param root the root of the parsed expression tree
	 * @return the attribute level conditions within the expression
	 */
	private IQuickQueryCondition[] stripRootOverhead(IQuickQueryCondition root) {
		IQuickQueryCondition[] results = new IQuickQueryCondition[0];
		// The root must be an AND term or a single non-term condition; any other operator at the
		// root throws. Each child then contributes an OR term's subconditions, or itself, so
		// AND(a, OR(b, c)) yields a, b, c.
		IQuickQueryCondition[] candidates = stripOperator(Term.Operator.AND, root, true);
		for (IQuickQueryCondition candidate : candidates) {
			IQuickQueryCondition[] subconditions = stripOperator(Term.Operator.OR, candidate, false);
			results = (IQuickQueryCondition[])JSArrays.concat(results, subconditions);
		}
		return results;
	}

	private IQuickQueryCondition[] stripOperator(Term.Operator op, IQuickQueryCondition condition, boolean strict) {
		if (condition == null) {
			return new IQuickQueryCondition[0];
		}
		if (condition instanceof Term) {
			Term term = (Term)condition;
			if (op.name().equals(term.getOperator().name())) {
				return term.getSubConditions();
			} else if (strict) {
				throw new JavaScriptException("Unexpected term structure");
			}
		}
		return new IQuickQueryCondition[] {condition};
	}

	private boolean verifyValidCondition(IQuickQueryCondition condition) {
		// Accepts an attribute condition directly, or a NOT term with exactly one subcondition
		// that leads down to one. Other operators, grouped terms and unknown types throw, and
		// toObject catches that.
		if (condition instanceof AttributeCondition) {
			return true;
		}
		if (condition instanceof Term) {
			Term term = (Term)condition;
			verifyValidOperator(term);
			IQuickQueryCondition subcondition = getSubCondition(term);
			return verifyValidCondition(subcondition);
		}

		throw new JavaScriptException("Unknown compound condition type");
	}
}
