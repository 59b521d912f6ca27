package com.ibm.team.social.common.contentlibrary.social;

/**
 * Represents a returned tag and it's weight according to the values counted by
 * the social site.
 */
public class Tag {
	/**
	 * Constructs a new tag object
	 * @param name The name of the tag
	 * @param weight The counted value of the tag
	 */
	public Tag(String name, int weight) {
		// Weight is the count reported by the site. No range or null check is applied to either
		// value.
		this._name =name;
		this._weight =weight;
	}
	
	private String _name;
	private int _weight;
	
	public final String getName() {
		return this._name;
	}
	
	public final int getWeight() {
		return this._weight;
	}

}
