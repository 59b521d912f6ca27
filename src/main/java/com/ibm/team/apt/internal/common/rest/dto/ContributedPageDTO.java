package com.ibm.team.apt.internal.common.rest.dto;

/**
 * What the planning REST services send the web client: plugin id, widget id.
 */
public interface ContributedPageDTO extends PlanPageDTO {

}
