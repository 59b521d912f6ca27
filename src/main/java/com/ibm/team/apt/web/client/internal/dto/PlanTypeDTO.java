/*
 * Plan type item with an id, name, deprecation string, custom iteration attribute, plan mode and
 * check strings, a scheduler and a default plan mode.
 */
package com.ibm.team.apt.web.client.internal.dto;

@SuppressWarnings("nls")
public class PlanTypeDTO extends UIItemDTO {
    public String id;

    public String name;

    public String deprecated;

    public String customIterationAttribute;

    public String[] planModes;

    public String[] planChecks;

    public String scheduler;

    public String defaultPlanMode;
}
