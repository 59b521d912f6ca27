package com.ibm.team.apt.web.client.internal.dto;

/**
 * Work location settings: country, language, timezone, customization and universal flags, zone
 * offset and variant.
 */
public class WorkLocationDefinitionDTO {
	public String country;
	public String language;
	public String timezone;

	public boolean isCustomized;
	public boolean isUniversal;

	public int zoneOffset;
	public String variant;
}
