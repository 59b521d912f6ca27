package com.ibm.team.workitem.common.query;

/**
 * One group of the work items a query finds, grouped by the value of an attribute: the value (as
 * its string key, such as an item id or an enumeration literal id; empty or <code>null</code>
 * when the attribute has no value) and how many work items have it.
 */
public interface IGroupCount {

	/**
	 * @return the value of the group, as a string
	 */
	String getKey();

	/**
	 * @return the number of work items in the group
	 */
	int getCount();
}
