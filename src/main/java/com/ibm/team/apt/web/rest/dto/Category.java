/*
 * Stub record for a category's ids, label, icon URL and archived flag.
 */
package com.ibm.team.apt.web.rest.dto;

import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class Category {
	public String itemId;
	public String label;
	public String iconURL;
	public boolean archived;
	public String categoryId;
}
