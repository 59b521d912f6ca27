/*
 * Loaded plan, its initial page and the UIItemDTO items it references;
 * CreateIterationPlanResultDTO extends it.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class LoadIterationPlanResultDTO {

    public IterationPlanDTO plan;

    public PlanPageDTO initialPage;

    public UIItemDTO[] referencedItems;

}
