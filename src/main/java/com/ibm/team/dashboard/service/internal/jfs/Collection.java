package com.ibm.team.dashboard.service.internal.jfs;

import java.util.List;

/**
 * Conveys a list of objects together with their type.
 */
class Collection {

	/**
	 * The list is raw; type names the class of its elements.
	 */
	List list;
	Class type;
	
	public Collection(List list, Class type) {
		this.list = list;
		this.type = type;
	}
}
