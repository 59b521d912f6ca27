package com.ibm.team.workitem.web.client.dtos.query;

import com.ibm.team.workitem.web.client.dtos.ParameterDTO;

/**
 * Column header wire object
 * 
 */
public class ColumnHeaderDTO extends ParameterDTO {
	/**
	 * attribute ID (least qualified)
	 */
	public String attributeId;
	/**
	 * attribute type
	 */
	public String attributeType;
	/**
	 * column label
	 */
	public String label;
	/**
	 * orderable indicator
	 */
	public boolean isOrderable;
	/**
	 * column alignment
	 */
	public String alignment;
	/**
	 * column width
	 */
	public String width;
	/**
	 * icon only indicator
	 */
	public boolean iconOnly;
	/**
	 * label only indicator
	 */
	public boolean labelOnly;
	/**
	 * column color
	 */
	public String color;
	/**
	 * additional column info
	 */
	public Object info;

}
