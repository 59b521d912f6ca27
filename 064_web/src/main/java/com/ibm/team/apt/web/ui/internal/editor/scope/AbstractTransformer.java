package com.ibm.team.apt.web.ui.internal.editor.scope;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.team.apt.api.ui.quickquery.IQuickQueryCondition;
import com.ibm.team.apt.shared.ui.internal.quickqueries.AttributeCondition;
import com.ibm.team.apt.shared.ui.internal.quickqueries.Term;

/**
 * An abstract helper class that provides methods used in domain specific
 * transformations.
 */
public class AbstractTransformer extends DojoObject {

	/**
	 * Get the single subcondition off of a term.
	 * 
	 * @param term the term to find the subcondition off of.
	 * @return the single subcondition
	 * @throws JavaScriptException
	 */
	protected IQuickQueryCondition getSubCondition(final IQuickQueryCondition term) {
		// Index 0 is read only after verifyNotAGroup has confirmed there is exactly one
		// subcondition.
		return verifyNotAGroup(term).getSubConditions()[0];
	}

	/**
	 * Verify that the term is a not a grouped condition
	 * 
	 * @param term the term to verify
	 * @return the original term if valid
	 * @throws JavaScriptException if the term is grouped term
	 */
	protected IQuickQueryCondition verifyNotAGroup(final IQuickQueryCondition term) {
		final IQuickQueryCondition[] subConditions = term.getSubConditions();
		// Zero subconditions fail here too, not only groups of two or more.
		if (subConditions.length != 1)
			throw new JavaScriptException("Grouped operator terms are not allowed");
		return term;
	}

	protected void verifyValidOperator(final Term term) {
		// Any Term whose operator is not NOT is rejected, so AND and OR are refused wherever this
		// check runs.
		if (!Term.Operator.NOT.name().equals(term.getOperator().name()))
			throw new JavaScriptException("Only negations are allowed");
	}

	/**
	 * Locate and return the inner-most attribute condition for the given compound condition.
	 * 
	 * @param composite the compound condition to get the inner-most attribute condition from.
	 * @return the inner-most attribute condition
	 */
	protected AttributeCondition getAttributeCondition(IQuickQueryCondition composite) {
		if (composite instanceof AttributeCondition) {
			return (AttributeCondition)composite;
		}
		// Walks down single-child terms without checking their operator; callers check that
		// separately. Anything that is neither a Term nor an AttributeCondition throws.
		if (composite instanceof Term) {
			IQuickQueryCondition subcondition = getSubCondition((Term)composite);
			return getAttributeCondition(subcondition);
		}

		throw new JavaScriptException("Unknown compound condition type");
	}

}
