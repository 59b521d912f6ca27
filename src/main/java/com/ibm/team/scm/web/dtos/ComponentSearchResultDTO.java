package com.ibm.team.scm.web.dtos;

/**
 * Result set from a component search
 * 
 */
public class ComponentSearchResultDTO {
	// components in this particular result_set
	public ComponentDTO[] components;
}
