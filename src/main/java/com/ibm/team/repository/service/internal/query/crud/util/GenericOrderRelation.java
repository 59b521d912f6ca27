package com.ibm.team.repository.service.internal.query.crud.util;

public class GenericOrderRelation implements OrderRelation {

	/**
	 * Constructor for GenericOrderRelation.
	 */
	public GenericOrderRelation() {
		super();
	}

	/**
	 * Take anything that has a hashCode and order based on that.
	 */
	public boolean precedes(Object a, Object b) {
		// Equal hash codes count as preceding both ways, so precedes(a, a) is always true.
		if (a.hashCode() <= b.hashCode()) {
			return true;
		}
		else {
			return false;
		}
	}

}
