/*
 * Holds one enumeration entry with a label, an id, an optional separate value, a comment, a
 * project name, an optional parent id and a public property table. The id stands in as the value
 * until setValue supplies one, and that effective value drives both equality and the text form.
 */
package com.ibm.team.integration.reporting.common.metamodel;

import java.util.Hashtable;

public class EnumerationValue
{
	private String label;
	private String id;
	private String parentId;
	private String comment;
	private String value = null;
	private String projectName;
	public  Hashtable<String,String>	properties	= new Hashtable<String,String>();

	public EnumerationValue(String label, String id, String comment, String projectName, String parentId)
	{
		this.label = label;
		this.id = id;
		this.parentId = parentId;
		this.comment = comment;
		this.projectName = projectName;
	}

	public EnumerationValue(String label, String id, String comment, String projectName)
	{
		this(label, id, comment, projectName,null);
	}

	public String getLabel()
	{
		return this.label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getId()
	{
		return this.id;
	}

	public void setId(String id)
	{
		this.id = id;
	}
	
    public String getParentId()
    {
        return this.parentId;
    }

    public void setParentId()
    {
        this.parentId = id;
    }	

	public String getComment()
	{
		return this.comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public String getProject()
	{
		return this.projectName;
	}

	public void setProject(String project)
	{
		this.projectName = project;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		// For example, id "3" with no value set yields "3"; after setValue("high") it yields
		// "high".
		return value != null ? value : getId();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof EnumerationValue)
		{
			EnumerationValue that = (EnumerationValue)obj;

			// Compares effective values, so an entry that never had its value set matches one
			// whose value equals its id.
			if (!this.getValue().equals(that.getValue()))
				return false;

			if (!this.label.equals(that.label))
				return false;

			// handle projectName in a null tolerant way.
			if ((this.projectName != null || that.projectName != null) && (this.projectName == null || !this.projectName.equals(that.projectName)))
				return false;

			// handle parentId in a null tolerant way.
			if ((this.parentId != null || that.parentId != null) && (this.parentId == null || !this.parentId.equals(that.parentId)))
				return false;
			
			// Reached only when value and label match and project name and parent id are each null
			// on both sides or equal.
			return true;
		}
		return false;
	}

	
	@Override
    public String toString()
    {
	   // For example, label "High" with id "3" renders as "High  (3)", with two spaces.
	   return new StringBuilder(String.valueOf(getLabel())).append("  (").append(getValue()).append(")").toString();
    }
	
	
}
