/*
 * Plain string key/value pair, used in PresentationDTO and ValueProviderDTO property arrays.
 */
package com.ibm.team.workitem.web.client.dtos.query;

import com.ibm.team.workitem.web.client.dtos.ParameterDTO;

/**
 * Configuration property wire object
 * 
 */
public class Property extends ParameterDTO {
	public String key;
	public String value;
}
