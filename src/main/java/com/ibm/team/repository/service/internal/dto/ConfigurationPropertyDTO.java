package com.ibm.team.repository.service.internal.dto;

/**
 * A configuration property of a service as the server reports it: its name, display name, description, default and override values, type, and access and update policies.
 *
 * @see com.ibm.team.repository.service.internal.dto.DtoPackage#getConfigurationPropertyDTO()
 */
public interface ConfigurationPropertyDTO {

	public String getDisplayName();
	public void setDisplayName(String value);
	public void unsetDisplayName();
	public String getName();
	public void setName(String value);
	public void unsetName();
	public boolean isSetName();
	public String getDefaultValue();
	public void setDefaultValue(String value);
	public void unsetDefaultValue();
	public String getOverrideValue();
	public void setOverrideValue(String value);
	public boolean isSetOverrideValue();
	public String getDescription();
	public void setDescription(String value);
	public void unsetDescription();
	public boolean isSetDescription();
	public AccessPolicy getAccessPolicy();
	public void setAccessPolicy(AccessPolicy value);
	public UpdatePolicy getUpdatePolicy();
	public void setUpdatePolicy(UpdatePolicy value);
	public PropertyType getPropertyType();
	public void setPropertyType(PropertyType value);

}
