/*
 * Entry in AttributeDTO.valueProvider with a script class, a type and Property key/value settings.
 */
package com.ibm.team.workitem.web.client.dtos.query;

import com.ibm.team.workitem.web.client.dtos.ParameterDTO;

public class ValueProviderDTO extends ParameterDTO {
	public String scriptClass;
	public Property[] properties;
	public String type;
}
