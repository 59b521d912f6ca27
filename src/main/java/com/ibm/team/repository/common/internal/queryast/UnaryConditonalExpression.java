/*
 * A predicate node that wraps one inner predicate, stored under the key "predicate" and adopted
 * into this node when it is set.
 */
package com.ibm.team.repository.common.internal.queryast;

/**
 * A predicate in parentheses.
 */
public class UnaryConditonalExpression extends Predicate {

	public UnaryConditonalExpression() {
		super();
	}

	public Predicate getPredicate() {
		return (Predicate) get("predicate"); //$NON-NLS-1$
	}

	public void setPredicate(Predicate value) {
		set("predicate", adopt(value)); //$NON-NLS-1$
	}
}
