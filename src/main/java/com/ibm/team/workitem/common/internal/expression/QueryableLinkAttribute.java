package com.ibm.team.workitem.common.internal.expression;

import com.ibm.team.links.common.registry.IEndPointDescriptor;

/**
 * The queryable attribute that stands for the links of work items at one end point of a link type.
 * Its identifier names the link type and the end, in the form the work item editor names end points
 * by: the link type id, '$', then "source" or "target".
 */
public class QueryableLinkAttribute {

	private static final String DELIMITER = "$"; //$NON-NLS-1$

	private final IEndPointDescriptor fEndPointDescriptor;

	/**
	 * @param endPointDescriptor the end point whose links the attribute stands for
	 */
	public QueryableLinkAttribute(IEndPointDescriptor endPointDescriptor) {
		fEndPointDescriptor = endPointDescriptor;
	}

	/**
	 * @return the end point whose links the attribute stands for
	 */
	public IEndPointDescriptor getEndPointDescriptor() {
		return fEndPointDescriptor;
	}

	/**
	 * @param endPointDescriptor an end point of a link type
	 * @return the identifier of the attribute of the links at that end point
	 */
	public static String createIdentifier(IEndPointDescriptor endPointDescriptor) {
		return endPointDescriptor.getLinkType().getLinkTypeId() + DELIMITER + (endPointDescriptor.isSource() ? "source" : "target"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
