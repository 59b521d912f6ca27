/*
 * Plan mode settings: view, grouping, sort and bar configurations, filters, color rules and column
 * strings, plus store and shared mode strings.
 */
package com.ibm.team.apt.web.client.internal.dto;

@SuppressWarnings("nls")
public class PlanModeDTO {
    public String id;

    public String name;

    public String store;

    public String sharedPlanModeId;

    public ConfigurationDTO viewMode;

    // grouping: static element or url
    public ConfigurationDTO groupProvider;

    public ConfigurationDTO sortMode;

    public ConfigurationDTO[] filters;

    public ConfigurationDTO barMode;

    public ColorizeDTO[] colors;

    // format id, [attributeId, unit []]
    public String[] columns;
}
