/*
 * Minimal component reference holding only a name and an item id.
 */
package com.ibm.team.scm.web.dtos;

public class Component {
	public String name;
	public String itemId;
}
