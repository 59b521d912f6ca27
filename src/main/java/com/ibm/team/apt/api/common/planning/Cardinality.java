package com.ibm.team.apt.api.common.planning;

/**
 * The cardinality of an attribute
 */
public enum Cardinality {
	/**
	 * Indicates that an item may be associated with none, one or many items
	 */
	Zero, // (0..*)

	/**
	 * Indicates that an item must be associated with one item
	 */
	One, // (1..1)

	/**
	 * Indicates that an item must be associated with at least one item
	 */
	Many, // (1..*)
}
