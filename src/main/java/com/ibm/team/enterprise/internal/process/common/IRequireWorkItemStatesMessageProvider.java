/*
 * Supplies the summary and description text for a problem message.
 */
package com.ibm.team.enterprise.internal.process.common;

public interface IRequireWorkItemStatesMessageProvider {
	
	public String getSummary();
	public String getDescription();

}
