/*
 * Holds a scalar function node's function kind and its ordered arguments under the feature names
 * "function" and "args", which match the ScalarFunction spec in the package table, and offers
 * tests for which kind it holds.
 */
package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.IScalarFunction;
import org.eclipse.emf.common.util.EList;

/**
 * A function over single values, with its arguments in order.
 */
public class ScalarFunction extends FilterElement implements IScalarFunction {

	public ScalarFunction() {
		super();
	}

	public ScalarFunctionType getFunction() {
		return (ScalarFunctionType) get("function"); //$NON-NLS-1$
	}

	public void setFunction(ScalarFunctionType value) {
		set("function", value); //$NON-NLS-1$
	}

	/**
	 * In the package table, "args" is a many-valued containment of QueryDataElement, so each
	 * argument node is owned by this function.
	 */
	public EList<QueryDataElement> getArgs() {
		return getList("args"); //$NON-NLS-1$
	}

	public boolean isConcat() {
		return getFunction() == ScalarFunctionType.CONCAT_LITERAL;
	}

	public boolean isLocate() {
		return getFunction() == ScalarFunctionType.LOCATE_LITERAL;
	}

	public boolean isMod() {
		return getFunction() == ScalarFunctionType.MOD_LITERAL;
	}

	/**
	 * True for UPPER_LITERAL and for LOWER_LITERAL, and false for every other function kind.
	 */
	public boolean isUpperOrLower() {
		return getFunction() == ScalarFunctionType.UPPER_LITERAL || getFunction() == ScalarFunctionType.LOWER_LITERAL;
	}
}
