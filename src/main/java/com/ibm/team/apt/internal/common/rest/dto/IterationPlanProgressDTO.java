package com.ibm.team.apt.internal.common.rest.dto;

/**
 * The progress of an iteration plan as the planning REST services send it to the web client: the
 * progress figures, the plan's id and how the plan shows its progress (in complexity units or in
 * time, the scripts that label and compute it, the complexity attribute).
 */
public interface IterationPlanProgressDTO extends ProgressInformationDTO {
}
