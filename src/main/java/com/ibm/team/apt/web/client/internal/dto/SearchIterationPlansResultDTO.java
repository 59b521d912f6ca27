/*
 * Carries plan search results with a token, result index, total count and referenced UI items.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class SearchIterationPlansResultDTO {
	public String token;
	public int resultIndex;
	public int totalPlans;
	public IterationPlanDTO[] results;
	public UIItemDTO[] referencedItems;
}
