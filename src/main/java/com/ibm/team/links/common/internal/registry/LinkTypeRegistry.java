package com.ibm.team.links.common.internal.registry;

import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;

/**
 * The registry of the link types that the program declares: the link types of work items, each with
 * its source and target end.
 */
public class LinkTypeRegistry implements ILinkTypeRegistry {

	public static final LinkTypeRegistry INSTANCE = new LinkTypeRegistry();

	private static final String WORKITEM_COMPONENT = "com.ibm.team.workitem"; //$NON-NLS-1$
	private static final String WORK_ITEM = "WorkItem"; //$NON-NLS-1$

	private final Map<String, ILinkType> fLinkTypes = new LinkedHashMap<String, ILinkType>();

	private LinkTypeRegistry() {
		// Each line: the link type, then its source end and its target end, as id, display name,
		// many (true) or at most one (false), and the name of the item type referenced there (null
		// for an end that references URIs).
		declare(WorkItemLinkTypes.RELATED_WORK_ITEM, "related", "Related", true, WORK_ITEM, "related", "Related", true, WORK_ITEM); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		declare(WorkItemLinkTypes.DUPLICATE_WORK_ITEM, "duplicates", "Duplicated By", true, WORK_ITEM, "duplicateOf", "Duplicate Of", false, WORK_ITEM); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		declare(WorkItemLinkTypes.COPIED_WORK_ITEM, "copiedFrom", "Copied From", false, WORK_ITEM, "copies", "Copies", true, WORK_ITEM); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		declare(WorkItemLinkTypes.BLOCKS_WORK_ITEM, "dependsOn", "Depends On", true, WORK_ITEM, "blocks", "Blocks", true, WORK_ITEM); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		declare(WorkItemLinkTypes.PARENT_WORK_ITEM, "children", "Children", true, WORK_ITEM, "parent", "Parent", false, WORK_ITEM); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		declare(WorkItemLinkTypes.SCHEDULE_PREDECESSOR, "successor", "Successors", true, WORK_ITEM, "predecessor", "Predecessors", true, WORK_ITEM); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		declare(WorkItemLinkTypes.ATTACHMENT, "attachedTo", "Attached To", false, WORK_ITEM, "attachment", "Attachments", true, "Attachment"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		declare(WorkItemLinkTypes.RELATED_ARTIFACT, "relatedFrom", "Related From", true, WORK_ITEM, "relatedArtifact", "Related Artifacts", true, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		declare(WorkItemLinkTypes.TIME_SHEET_ENTRY, "workItem", "Work Item", false, WORK_ITEM, "timeSheetEntry", "Time Sheet Entries", true, "TimeSheetEntry"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	private void declare(String linkTypeId, String sourceId, String sourceName, boolean sourceMany, String sourceType, String targetId, String targetName, boolean targetMany, String targetType) {
		LinkType linkType = new LinkType(linkTypeId, WORKITEM_COMPONENT);
		linkType.fSource = new EndPoint(linkType, true, sourceId, sourceName, sourceMany, sourceType);
		linkType.fTarget = new EndPoint(linkType, false, targetId, targetName, targetMany, targetType);
		fLinkTypes.put(linkType.fId, linkType);
	}

	public ILinkType getLinkType(String linkTypeId) {
		if (linkTypeId == null)
			throw new IllegalArgumentException("linkTypeId must not be null"); //$NON-NLS-1$
		return fLinkTypes.get(linkTypeId);
	}

	public boolean isRegistered(String linkTypeId) {
		return linkTypeId != null && fLinkTypes.containsKey(linkTypeId);
	}

	public Collection<ILinkType> allEntries() {
		return Collections.unmodifiableCollection(fLinkTypes.values());
	}

	private static class LinkType implements ILinkType {
		private final String fId;
		private final String fComponentId;
		private EndPoint fSource;
		private EndPoint fTarget;

		LinkType(String id, String componentId) {
			fId = id;
			fComponentId = componentId;
		}

		public String getLinkTypeId() {
			return fId;
		}

		public IEndPointDescriptor getSourceEndPointDescriptor() {
			return fSource;
		}

		public IEndPointDescriptor getTargetEndPointDescriptor() {
			return fTarget;
		}

		/**
		 * A link type is constrained when both its ends name the item type they reference.
		 */
		public boolean isConstrained() {
			return fSource.fItemTypeName != null && fTarget.fItemTypeName != null;
		}

		public boolean isInternal() {
			return false;
		}

		public String getComponentId() {
			return fComponentId;
		}

		@Override
		public String toString() {
			return fId;
		}
	}

	private static class EndPoint implements IEndPointDescriptor {
		private final LinkType fLinkType;
		private final boolean fIsSource;
		private final String fId;
		private final String fDisplayName;
		private final boolean fMultiValued;
		private final String fItemTypeName;

		EndPoint(LinkType linkType, boolean isSource, String id, String displayName, boolean multiValued, String itemTypeName) {
			fLinkType = linkType;
			fIsSource = isSource;
			fId = id;
			fDisplayName = displayName;
			fMultiValued = multiValued;
			fItemTypeName = itemTypeName;
		}

		public String getId() {
			return fId;
		}

		public String getDisplayName() {
			return fDisplayName;
		}

		public ILinkType getLinkType() {
			return fLinkType;
		}

		/**
		 * The item type is looked up when asked for, as the package that defines it may be
		 * registered after this registry is made.
		 */
		public IItemType getReferencedItemType() {
			return fItemTypeName == null ? null : IItemType.IRegistry.INSTANCE.getItemType(fItemTypeName, fLinkType.fComponentId);
		}

		public URL getIcon() {
			return null;
		}

		public boolean isSingleValued() {
			return !fMultiValued;
		}

		public boolean isMultiValued() {
			return fMultiValued;
		}

		public boolean isItemReference() {
			return fItemTypeName != null;
		}

		public boolean isSource() {
			return fIsSource;
		}

		public boolean isTarget() {
			return !fIsSource;
		}

		public List<String> getURLContentTypes() {
			return Collections.emptyList();
		}

		/**
		 * Two ends of one link type with the same id are one role: the ends of a link type that
		 * reads the same both ways (related work items) stand for each other.
		 */
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof EndPoint))
				return false;
			EndPoint other = (EndPoint) obj;
			return fLinkType == other.fLinkType && fId.equals(other.fId);
		}

		@Override
		public int hashCode() {
			return fLinkType.fId.hashCode() * 31 + fId.hashCode();
		}

		@Override
		public String toString() {
			return fLinkType.fId + (fIsSource ? ":s:" : ":t:") + fId; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
