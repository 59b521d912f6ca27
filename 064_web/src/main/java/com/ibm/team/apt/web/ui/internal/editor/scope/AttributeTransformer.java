/*
 * Converts one parsed quick query condition into a JSONTerm, and renders a JSONTerm back as
 * expression text. toObject unwraps the condition with getAttributeCondition and requires the
 * default comparison operator. It takes the attribute id from the constructor's query id rather
 * than from the condition, and derives the sign by counting NOT wrappers; any failure is logged
 * and yields null. toExpression formats the sign, attribute and value, quoting the value when it
 * holds whitespace.
 */
package com.ibm.team.apt.web.ui.internal.editor.scope;

import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.ui.quickquery.IQuickQueryCondition;
import com.ibm.team.apt.shared.ui.internal.quickqueries.AttributeCondition;
import com.ibm.team.apt.shared.ui.internal.quickqueries.QuickQueryParser;
import com.ibm.team.apt.shared.ui.internal.quickqueries.Term;

/**
 * Transformer to map from expression to object and vice versa.
 */
public class AttributeTransformer extends AbstractTransformer implements ITransformer<IQuickQueryCondition, ITransformer.JSONTerm> {

	private static final String NOT = "!";
	private static final String termFormat = "${0}${1}:${2}";
	private static final String termFormatQuotes = "${0}${1}:\"${2}\"";

	private String fQueryId;

	@Overload
	public AttributeTransformer() {
		// Without an argument the query id stays JavaScript void, so toObject produces terms whose
		// attribute is not set.
		this((String)JSConstants.VOID);
	}

	public AttributeTransformer(String queryId) {
		this.fQueryId = queryId;
	}

	public String toExpression(final JSONTerm term) {
		// A missing term or attribute renders as the empty string, which ScopeTransformer.join
		// then skips.
		if (term == null || term.attribute == null || term.attribute.length() == 0) {
			return ITransformer.EMPTY;
		}
		String value = term.value == null ? ITransformer.EMPTY : term.value;
		// Quoting keeps a value such as a b together as one token when the text is parsed again,
		// giving owner:"a b" rather than owner:a b.
		String formatter = hasWhitespace(value) ? termFormatQuotes : termFormat;
		// A false sign prepends the exclamation mark, so sign false, attribute owner and value me
		// gives !owner:me.
		return NLS.bind(formatter, term.sign ? ITransformer.EMPTY : NOT, new Object[] {term.attribute, value});
	}

	public JSONTerm toObject(IQuickQueryCondition compoundCondition) {
		try {
			return convertToObject(compoundCondition);
		} catch (JavaScriptException e) {
			Console.log("Error while parsing expression: " + e.getMessage());
		}
		return null;
	}

	private JSONTerm convertToObject(IQuickQueryCondition compoundCondition) {
		AttributeCondition condition = getAttributeCondition(compoundCondition);
		verifyValidComparisonOperator(condition);
		return new JSONTerm().attribute(fQueryId).sign(getSign(compoundCondition)).value(condition.getValue());
	}

	private boolean doGetSign(IQuickQueryCondition compoundCondition, boolean previousResult) {
		if (compoundCondition instanceof Term) {
			Term term = (Term)compoundCondition;
			verifyValidOperator(term);
			// Each NOT flips the sign: starting from true, NOT(NOT(x)) flips twice and returns
			// true, while a single NOT returns false.
			if (term.getSubConditions().length == 1) {
				return doGetSign(term.getSubConditions()[0], !previousResult);
			} else {
				return !previousResult;
			}
		}
		return previousResult;
	}

	private boolean getSign(IQuickQueryCondition compoundCondition) {
		return doGetSign(compoundCondition, true);
	}

	/**
	 * Check if the string contains any whitespace.
	 * 
	 * @param str the string to test
	 * @return <code>true</code> if the string contains any whitespace; <code>false</code> otherwise
	 */
	private boolean hasWhitespace(String str) {
		JSRegExp matchWhitespace = new JSRegExp("\\s", "g");
		String [] results = JSStrings.match(str, matchWhitespace);
		if (results != null && results.length > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Verify that the given comparison operator is valid for a client side attribute term.
	 * 
	 * @param condition the condition to examine
	 * @throws JavaScriptException if non-default comparison operator is used
	 */
	private void verifyValidComparisonOperator(AttributeCondition condition) {
		String defaultOpName = QuickQueryParser.Operators.Default.name();
		String conditionOpName = condition.getOperator().name();
		if (!defaultOpName.equals(conditionOpName)) {
			throw new JavaScriptException("Cannot use non-default comparison operators");
		}
	}

}
