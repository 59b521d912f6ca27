package com.ibm.team.workitem.api.common;

/**
 * A work item with values and labels.
 */
public interface WorkItem {
	
	/**
	 * Returns the value for an attribute.
	 *  
	 * @param attributeId The attribute for which to retrieve the value.
	 * @return The value for the attribute.
	 */
	public Object getValue(String attributeId);
	
	/**
	 * Returns the label for an attribute.
	 *  
	 * @param attributeId The attribute for which to retrieve the label.
	 * @return The label for the attribute.
	 */
	public Object getLabel(String attributeId);
	
	/**
	 * Returns <code>true</code> if an attribute value is set.
	 * 
	 * @param attributeId The attribute for which to check the value.
	 * @return <code>true</code> if an attribute value is set.
	 */
	public boolean isAttributeSet(String attributeId);
}
