/*
 * Plan mode whose group and bar modes are plain strings and whose columns are structured
 * descriptors, unlike PlanModeDTO, which holds ConfigurationDTO entries and column strings. It
 * also lists checks.
 */
package com.ibm.team.apt.web.client.internal.dto;

@SuppressWarnings("nls")
public class PlanMode2DTO extends UIItemDTO {
	public String id;
	public String name;
	public String sharedPlanModeId;
	public String store;
	public ConfigurationDTO viewMode;
	public String groupMode;
	public ConfigurationDTO sortMode;
	public String barMode;
	public ConfigurationDTO[] filters;
	public ColorizeDTO[] colors;
	public ColumnDescriptorDTO[] columns;
	public String[] checks;
}
