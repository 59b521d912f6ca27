/*
 * An id and value node whose children nest into a tree.
 */
package com.ibm.team.workitem.web.client.dtos;

public class SimpleMementoDTO extends ParameterDTO {
	
	public SimpleMementoDTO() {
		
	}
	
	public String id;
	
	public String value;
	
	/**
     * @LEVEL=3
     */
	public SimpleMementoDTO[] children;

}
