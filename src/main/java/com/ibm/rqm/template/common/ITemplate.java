package com.ibm.rqm.template.common;

import com.ibm.team.repository.common.IAuditable;

import java.util.List;

/**
 * A template of test artifacts: the sections that artifacts made from it get, for the editor
 * it belongs to.
 */
public interface ITemplate extends ITemplateHandle, IAuditable {

	/**
	 * @return the id of the template
	 */
	public String getId();

	/**
	 * @return the id of the editor (the kind of artifact) the template is for
	 */
	public String getEditorId();

	/**
	 * @return the sections of the template, in order
	 */
	public List<ISectionHandle> getSections();

	public boolean isArchived();
}
