package com.ibm.team.repository.service.internal.dto;

import java.util.List;

/**
 * A component of the server as it reports it: its id, name and model URI, its services and its
 * extension services.
 *
 * @see com.ibm.team.repository.service.internal.dto.DtoPackage#getComponentDTO()
 */
public interface ComponentDTO {

	public List getServices();
	public void unsetServices();

	public String getId();
	public void setId(String value);
	public void unsetId();
	public boolean isSetId();

	public String getName();
	public void setName(String value);
	public void unsetName();
	public boolean isSetName();

	public String getModelURI();
	public void setModelURI(String value);

	public List getExtensionServices();

}
