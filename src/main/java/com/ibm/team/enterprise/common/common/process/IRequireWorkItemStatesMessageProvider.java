/*
 * Supplies summary and description text for a required work item states message.
 */
package com.ibm.team.enterprise.common.common.process;

public interface IRequireWorkItemStatesMessageProvider {
	public String getSummary();
	public String getDescription();
}
