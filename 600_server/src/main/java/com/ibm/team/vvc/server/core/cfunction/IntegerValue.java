/*
 * An integer dimension value, such as a time value, compared numerically.
 */
package com.ibm.team.vvc.server.core.cfunction;

import static com.ibm.team.vvc.server.core.cfunction.IVersionMappingService.NIL;

import com.ibm.team.vvc.server.core.cfunction.IVersionMappingService.ORDERING;

class IntegerValue extends DimValue {

	private final long value;

	public IntegerValue(long value) {
		this.value = value;
	}

	@Override
	Long getValue() {
		return value;
	}

	public String toString() {
		return this.getClass().getSimpleName() + " : " + Long.toString(value);
	}

	@Override
	ORDERING compare(DimValue otherValue, ConfSpace space) {
		if (otherValue.equals(NIL)) {
			return ORDERING.LESSER;
		}
		IntegerValue otherIntValue = (IntegerValue) otherValue;
		if (otherIntValue.value == value)
			return ORDERING.EQUAL;
		if (otherIntValue.value > value)
			return ORDERING.GREATER;
		return ORDERING.LESSER;
	}

}
