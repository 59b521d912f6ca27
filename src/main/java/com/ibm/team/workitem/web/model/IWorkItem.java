/*
 * Joins the work item handle and item contracts, adding field-name constants and a generic
 * getValue that looks up a field's value by name.
 */
package com.ibm.team.workitem.web.model;

import com.ibm.jdojo.lang.annotations.Inline;

public interface IWorkItem extends IWorkItemHandle, IItem {

	@Inline("'id'")
	public final static String ID = "id"; //$NON-NLS-1$
	@Inline("'summary'")
	public final static String SUMMARY = "summary"; //$NON-NLS-1$
	@Inline("\"target\"")
	public final static String TARGET = "target"; //$NON-NLS-1$
	@Inline("\"workItemType\"")
	public final static String TYPE = "workItemType"; //$NON-NLS-1$
	@Inline("\"stateGroup\"")
	public final static String STATE_GROUP = "stateGroup"; //$NON-NLS-1$
	
	<T> T getValue(String fieldName);
}
