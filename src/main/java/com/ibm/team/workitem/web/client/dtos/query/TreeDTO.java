/*
 * Generic tree node with an untyped item and child TreeDTO nodes.
 */
package com.ibm.team.workitem.web.client.dtos.query;

import com.ibm.team.workitem.web.client.dtos.ParameterDTO;

public class TreeDTO extends ParameterDTO {
	public Object item;
	public TreeDTO[] children;
}
