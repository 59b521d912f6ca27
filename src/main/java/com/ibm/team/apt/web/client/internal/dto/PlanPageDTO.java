/*
 * Empty base type for plan pages; PlannedItemsPageDTO and ContributedPageDTO extend it.
 */
package com.ibm.team.apt.web.client.internal.dto;

@SuppressWarnings("nls")
public class PlanPageDTO {
}
