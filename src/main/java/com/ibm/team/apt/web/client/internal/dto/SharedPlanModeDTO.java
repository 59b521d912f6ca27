/*
 * Plan mode data extended with an owner, a scope and an isOk flag.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class SharedPlanModeDTO extends PlanMode2DTO {
	public String owner;
	public String scope;
	public boolean isOk;
}
