/*
 * Plain data holder describing one work item attribute; the constructor copies all six arguments
 * into public, mutable fields as given.
 */
package com.ibm.team.workitem.web.process.dto;

public class WorkItemAttribute {

	public String id;
	public String stringIdentifier;
	public String name;
	public String typeId;
	public String typeName;
	public boolean isEnumeration;
	public WorkItemAttribute(String id, String stringIdentifier, String name, String typeId, String typeName, boolean isEnumeration)
	{
		this.id = id;
		this.stringIdentifier = stringIdentifier;
		this.name = name;
		this.typeId = typeId;
		this.typeName = typeName;
		this.isEnumeration = isEnumeration;
	}
}
