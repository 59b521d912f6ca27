/*
 * Lists the operators a query term can carry. Eq and Eqw both use Equal.
 */
package com.ibm.team.jfs.app.query.ast;

public enum OperatorKind {
	Equal, NotEqual,
	LessThan, LessThanOrEqual,
	GreaterThan, GreaterThanOrEqual,
	In
}
