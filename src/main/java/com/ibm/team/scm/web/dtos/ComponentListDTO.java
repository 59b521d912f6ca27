/*
 * Wraps an array of component payloads under the name items.
 */
package com.ibm.team.scm.web.dtos;

public class ComponentListDTO {
	public ComponentDTO [] items;
}
