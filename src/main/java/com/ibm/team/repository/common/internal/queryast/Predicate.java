/*
 * Gives every query condition the combinators _and, _or and _not. Each one builds a new node
 * around this predicate through the factory.
 */
package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.IPredicate;

/**
 * A condition of a query.
 */
public abstract class Predicate extends AstNode implements IPredicate {

	protected Predicate() {
		super();
	}

	/**
	 * The argument is cast to Predicate, so it must be a node of this syntax tree or the cast
	 * throws. This predicate becomes the left side.
	 */
	public IPredicate _and(IPredicate aPredicate) {
		return QueryastFactory.eINSTANCE.createBinaryConditionalExpression(BinaryOp.AND_LITERAL, this, (Predicate) aPredicate);
	}

	public IPredicate _or(IPredicate aPredicate) {
		return QueryastFactory.eINSTANCE.createBinaryConditionalExpression(BinaryOp.OR_LITERAL, this, (Predicate) aPredicate);
	}

	public IPredicate _not() {
		return QueryastFactory.eINSTANCE.createNot(this);
	}
}
