/*
 * Extends the inherited result fields with a token, a result index and a plan total.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class SearchResultDTO extends ResultDTO {
	public String token;
	public int resultIndex;
	public int totalPlans;
}
