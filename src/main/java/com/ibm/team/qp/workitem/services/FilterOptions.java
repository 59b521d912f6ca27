/*
 * Mutable filter settings with chaining setters. containsFilter starts null and includeArchived
 * starts true.
 */
package com.ibm.team.qp.workitem.services;

public class FilterOptions {

	public String containsFilter;
	public boolean includeArchived = true;

	public FilterOptions containsFilter(String containsFilter) {
		this.containsFilter = containsFilter;
		return this;
	}

	public FilterOptions includeArchived(boolean includeArchived) {
		this.includeArchived = includeArchived;
		return this;
	}

}
