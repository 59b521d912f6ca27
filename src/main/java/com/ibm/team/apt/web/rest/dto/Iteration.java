/*
 * Stub record for an iteration, holding its ids, label, icon, dates and flags, all as strings.
 */
package com.ibm.team.apt.web.rest.dto;

import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class Iteration {
	public String itemId;
	public String itemType;
	public String label;
	public String iconURL;
	public String startDate;
	public String endDate;
	public String archived;
	public String hasDeliverable;
	public String children;
	public String referencedItemStore;
	/**
	 * Native accessor that returns an Object array, unlike the String-typed children field.
	 */
	public native Object[] getChildren();
}
