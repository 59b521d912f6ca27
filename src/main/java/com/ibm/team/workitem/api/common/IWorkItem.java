/*
 * Item view of a work item, plus the string keys for a few of its attributes.
 */
package com.ibm.team.workitem.api.common;

import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.team.rtc.foundation.api.common.model.IItem;

public interface IWorkItem extends IItem {
	public @Inline("'id'") static final String ID = "id";
	public @Inline("'summary'") static final String SUMMARY = "summary";
	public @Inline("'projectArea'") static final String PROJECT_AREA = "projectArea";
	public @Inline("'workItemType'") static final String TYPE = "workItemType";
	/**
	 * The planned-for key is "target", the same value as WorkItemAttributes.PLANNED_FOR.
	 */
	public @Inline("'target'") static final String PLANNED_FOR = "target";
}
