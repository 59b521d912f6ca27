package com.ibm.team.workitem.common.model;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.factory.IReferenceFactory;

/**
 * The ids of the link types of work items, and the references work item links are made of.
 */
public class WorkItemLinkTypes {

	public static final String RELATED_WORK_ITEM= "com.ibm.team.workitem.linktype.relatedworkitem"; //$NON-NLS-1$

	public static final String DUPLICATE_WORK_ITEM= "com.ibm.team.workitem.linktype.duplicateworkitem"; //$NON-NLS-1$

	public static final String COPIED_WORK_ITEM= "com.ibm.team.workitem.linktype.copiedworkitem"; //$NON-NLS-1$

	public static final String RELATED_ARTIFACT= "com.ibm.team.workitem.linktype.relatedartifact"; //$NON-NLS-1$

	public static final String ATTACHMENT= "com.ibm.team.workitem.linktype.attachment"; //$NON-NLS-1$

	public static final String BLOCKS_WORK_ITEM= "com.ibm.team.workitem.linktype.blocksworkitem"; //$NON-NLS-1$

	public static final String PARENT_WORK_ITEM= "com.ibm.team.workitem.linktype.parentworkitem"; //$NON-NLS-1$

	public static final String SCHEDULE_PREDECESSOR= "com.ibm.team.workitem.linktype.schedulePredecessor"; //$NON-NLS-1$

	public static final String RESOLVES_WORK_ITEM= "com.ibm.team.workitem.linktype.resolvesworkitem"; //$NON-NLS-1$

	public static final String MENTIONS= "com.ibm.team.workitem.linktype.textualReference"; //$NON-NLS-1$

	public static final String TIME_SHEET_ENTRY= "com.ibm.team.workitem.linktype.timeSheetEntry"; //$NON-NLS-1$

	private static final Set<String> LINK_TYPES= new HashSet<String>(Arrays.asList(RELATED_WORK_ITEM, DUPLICATE_WORK_ITEM, COPIED_WORK_ITEM, RELATED_ARTIFACT, ATTACHMENT, BLOCKS_WORK_ITEM, PARENT_WORK_ITEM, SCHEDULE_PREDECESSOR, RESOLVES_WORK_ITEM, MENTIONS, TIME_SHEET_ENTRY));

	private WorkItemLinkTypes() {
	}

	/**
	 * @param linkTypeId the id of a link type
	 * @return whether the id is one of the work item link types above
	 */
	public static boolean isValidLinkType(String linkTypeId) {
		return LINK_TYPES.contains(linkTypeId);
	}

	/**
	 * @param workItem a work item
	 * @return a reference to the work item, to be one end of a link
	 */
	public static IItemReference createWorkItemReference(IWorkItemHandle workItem) {
		return IReferenceFactory.INSTANCE.createReferenceToItem(workItem);
	}

	/**
	 * @param attachment an attachment
	 * @return a reference to the attachment, to be the target end of an attachment link
	 */
	public static IItemReference createAttachmentReference(IAttachmentHandle attachment) {
		return IReferenceFactory.INSTANCE.createReferenceToItem(attachment);
	}
}
