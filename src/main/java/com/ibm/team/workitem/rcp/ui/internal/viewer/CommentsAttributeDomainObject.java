package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.List;

/**
 * A model object containing row specific context for comments attributes,
 * and all data necessary to display a comments attribute.
 */
public class CommentsAttributeDomainObject {
	private IQueryableAttribute fAttribute;
	private List<IComment> fComments;
	private IWorkItem fWorkItem;
	
	/**
	 * 
	 * @param model
	 *            the object represented by this model object (result from
	 *            {@link IResultModel})
	 * @param attribute
	 *            the attribute this model object represents
	 * @param workItem the work item this comments attribute belongs to
	 */
	public CommentsAttributeDomainObject(Object model, IQueryableAttribute attribute, IWorkItem workItem) {
		fAttribute = attribute;
		fWorkItem = workItem;
		// Only a List model is kept. Otherwise fComments stays null and getComments returns null.
		if (model instanceof List) {
			fComments = (List<IComment>) model;
		}
	}

	/**
	 * @return The attribute that this object models.
	 */
	public IQueryableAttribute getAttribute() {
		return fAttribute;
	}
	
	/**
	 * @return The collection of all the comments this
	 *  object models
	 */
	public List<IComment> getComments() {
		return fComments;
	}
	
	/**
	 * Returns null when there are no comments or the model was not a List.
	 */
	public IComment getLastComment() {
		if (fComments != null && !fComments.isEmpty()) {
			return fComments.get(fComments.size()-1);
		}
		return null;
	}

	/**
	 * @return the workItem
	 */
	public IWorkItem getWorkItem() {
		return fWorkItem;
	}
	
}
