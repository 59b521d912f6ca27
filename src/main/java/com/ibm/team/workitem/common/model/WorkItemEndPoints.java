package com.ibm.team.workitem.common.model;

import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;

/**
 * The ends of the link types of work items: each names the role that the other item of a link
 * plays for this work item. The target end of a link type is the role its id names (the parent of a
 * parent link, the predecessor of a schedule predecessor link).
 */
public class WorkItemEndPoints {

	public static final IEndPointDescriptor RELATED_WORK_ITEM= target(WorkItemLinkTypes.RELATED_WORK_ITEM);

	public static final IEndPointDescriptor DUPLICATE_WORK_ITEM= source(WorkItemLinkTypes.DUPLICATE_WORK_ITEM);

	public static final IEndPointDescriptor DUPLICATE_OF_WORK_ITEM= target(WorkItemLinkTypes.DUPLICATE_WORK_ITEM);

	public static final IEndPointDescriptor COPIED_WORK_ITEM= target(WorkItemLinkTypes.COPIED_WORK_ITEM);

	public static final IEndPointDescriptor COPIED_FROM_WORK_ITEM= source(WorkItemLinkTypes.COPIED_WORK_ITEM);

	public static final IEndPointDescriptor BLOCKS_WORK_ITEM= target(WorkItemLinkTypes.BLOCKS_WORK_ITEM);

	public static final IEndPointDescriptor DEPENDS_ON_WORK_ITEM= source(WorkItemLinkTypes.BLOCKS_WORK_ITEM);

	public static final IEndPointDescriptor PARENT_WORK_ITEM= target(WorkItemLinkTypes.PARENT_WORK_ITEM);

	public static final IEndPointDescriptor CHILD_WORK_ITEMS= source(WorkItemLinkTypes.PARENT_WORK_ITEM);

	public static final IEndPointDescriptor PREDECESSOR_WORK_ITEMS= target(WorkItemLinkTypes.SCHEDULE_PREDECESSOR);

	public static final IEndPointDescriptor ATTACHMENT= target(WorkItemLinkTypes.ATTACHMENT);

	public static final IEndPointDescriptor RELATED_ARTIFACT= target(WorkItemLinkTypes.RELATED_ARTIFACT);

	public static final IEndPointDescriptor WORK_TIME= target(WorkItemLinkTypes.TIME_SHEET_ENTRY);

	private WorkItemEndPoints() {
	}

	private static IEndPointDescriptor source(String linkTypeId) {
		return ILinkTypeRegistry.INSTANCE.getLinkType(linkTypeId).getSourceEndPointDescriptor();
	}

	private static IEndPointDescriptor target(String linkTypeId) {
		return ILinkTypeRegistry.INSTANCE.getLinkType(linkTypeId).getTargetEndPointDescriptor();
	}
}
