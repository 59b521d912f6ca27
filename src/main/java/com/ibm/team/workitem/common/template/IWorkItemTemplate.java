package com.ibm.team.workitem.common.template;

/**
 * A work item template with its content: the stored description of the work items it creates.
 */
public interface IWorkItemTemplate extends IWorkItemTemplateHandle {

	/**
	 * @return the content of the template
	 */
	String getContent();
}
