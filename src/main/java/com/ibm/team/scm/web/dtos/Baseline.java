/*
 * Holds a baseline's item ID and state ID as plain package-private fields.
 */
package com.ibm.team.scm.web.dtos;

public class Baseline {
	String itemId;
	String stateId;

}
