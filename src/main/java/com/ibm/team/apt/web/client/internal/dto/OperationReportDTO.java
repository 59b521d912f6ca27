/*
 * Result type of postModifyPlan: a message, an int severity, the plan and its referenced items.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class OperationReportDTO extends UIItemDTO {

    public String message;

    public int severity;

    public IterationPlanDTO plan;

    public UIItemDTO[] referencedItems;

}
