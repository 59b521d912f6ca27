/*
 * Wraps the array of baselines found by a baseline search.
 */
package com.ibm.team.scm.web.dtos;

public class BaselineSearchResultDTO {
	BaselineDTO [] baselines;
}
