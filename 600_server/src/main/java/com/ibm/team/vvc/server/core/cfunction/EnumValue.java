/*
 * An enumeration dimension value named by a string. compare places NIL below every other value and
 * leaves all remaining pairs to the space's ordering vectors.
 */
package com.ibm.team.vvc.server.core.cfunction;

import static com.ibm.team.vvc.server.core.cfunction.IVersionMappingService.NIL;

import com.ibm.team.vvc.server.core.cfunction.IVersionMappingService.ORDERING;

class EnumValue extends DimValue {

	private final String name;

	public EnumValue(String name) {
		this.name = name;
	}

	@Override
	Object getValue() {
		return name;
	}

	public String toString() {
		return this.getClass().getSimpleName() + " : " + name;
	}

	@Override
	ORDERING compare(DimValue otherValue, ConfSpace space) {
		if (this.equals(otherValue)) {
			return ORDERING.EQUAL;
		}
		if (this.equals(NIL)) {
			return ORDERING.GREATER;
		}
		if (otherValue.equals(NIL)) {
			return ORDERING.LESSER;
		}
		// The cast means an IntegerValue here throws ClassCastException.
		return space.compare(this, (EnumValue) otherValue);
	}

}
