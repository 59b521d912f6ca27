package com.ibm.team.workitem.common.model;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.internal.model.EnumerationAttributeType;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ids of the types of work item attributes ({@link IAttribute#getAttributeType()}) and what
 * they say about the values: string, HTML, enumeration, item and list types. Any id that is not
 * one of the known types names an enumeration; "enumerationList$" followed by an enumeration's id
 * names a list of its literals.
 */
public final class AttributeTypes {

	private static final String SMALL_STRING = "smallString"; //$NON-NLS-1$
	private static final String MEDIUM_STRING = "mediumString"; //$NON-NLS-1$
	private static final String LARGE_STRING = "string"; //$NON-NLS-1$
	private static final String MEDIUM_HTML = "mediumHtml"; //$NON-NLS-1$
	private static final String LARGE_HTML = "html"; //$NON-NLS-1$
	private static final String WIKI = "wiki"; //$NON-NLS-1$
	private static final String E_SIGNATURE = "eSignature"; //$NON-NLS-1$
	private static final String BOOLEAN = "boolean"; //$NON-NLS-1$
	private static final String DECIMAL = "decimal"; //$NON-NLS-1$
	private static final String DURATION = "duration"; //$NON-NLS-1$
	private static final String INTEGER = "integer"; //$NON-NLS-1$
	private static final String LONG = "long"; //$NON-NLS-1$
	private static final String TIMESTAMP = "timestamp"; //$NON-NLS-1$
	private static final String TYPE = "type"; //$NON-NLS-1$
	private static final String PRIORITY = "priority"; //$NON-NLS-1$
	private static final String SEVERITY = "severity"; //$NON-NLS-1$
	private static final String CONTRIBUTOR = "contributor"; //$NON-NLS-1$
	private static final String ITERATION = "interval"; //$NON-NLS-1$
	private static final String PROCESS_AREA = "processArea"; //$NON-NLS-1$
	private static final String PROJECT_AREA = "projectArea"; //$NON-NLS-1$
	private static final String TEAM_AREA = "teamArea"; //$NON-NLS-1$
	private static final String TIMELINE = "timeline"; //$NON-NLS-1$
	private static final String CATEGORY = "category"; //$NON-NLS-1$
	private static final String DELIVERABLE = "deliverable"; //$NON-NLS-1$
	private static final String WORK_ITEM = "workItem"; //$NON-NLS-1$
	private static final String ITEM = "item"; //$NON-NLS-1$
	private static final String TAGS = "tags"; //$NON-NLS-1$
	private static final String COMMENTS = "comments"; //$NON-NLS-1$
	private static final String SUBSCRIPTIONS = "subscriptions"; //$NON-NLS-1$
	private static final String STRING_LIST = "stringList"; //$NON-NLS-1$
	private static final String ITEM_LIST = "itemList"; //$NON-NLS-1$
	private static final String CONTRIBUTOR_LIST = "contributorList"; //$NON-NLS-1$
	private static final String PROCESS_AREA_LIST = "processAreaList"; //$NON-NLS-1$
	private static final String PROJECT_AREA_LIST = "projectAreaList"; //$NON-NLS-1$
	private static final String TEAM_AREA_LIST = "teamAreaList"; //$NON-NLS-1$
	private static final String WORK_ITEM_LIST = "workItemList"; //$NON-NLS-1$
	private static final String CUSTOM_ATTRIBUTE = "customAttribute"; //$NON-NLS-1$
	private static final String APPROVAL_DESCRIPTORS = "approvalDescriptors"; //$NON-NLS-1$
	private static final String APPROVALS = "approvals"; //$NON-NLS-1$

	/** An enumeration list's id is this prefix followed by the enumeration's id. */
	private static final String ENUMERATION_LIST_PREFIX = "enumerationList$"; //$NON-NLS-1$

	/** The ids of the plain string types. */
	public static final Set<String> STRING_TYPES = unmodifiableSet(SMALL_STRING, MEDIUM_STRING, LARGE_STRING);

	/** The ids of the HTML types. */
	public static final Set<String> HTML_TYPES = unmodifiableSet(MEDIUM_HTML, LARGE_HTML);

	private static final Set<String> KNOWN_ENUMERATION_TYPES = unmodifiableSet(PRIORITY, SEVERITY);

	/** The ids that do not name an enumeration. */
	private static final Set<String> KNOWN_TYPES = unmodifiableSet(SMALL_STRING, MEDIUM_STRING, LARGE_STRING, MEDIUM_HTML,
			LARGE_HTML, TIMESTAMP, TIMELINE, PROJECT_AREA, TEAM_AREA, PROCESS_AREA, ITEM, CATEGORY, PRIORITY, ITERATION,
			CONTRIBUTOR, INTEGER, SEVERITY, DELIVERABLE, DECIMAL, LONG, BOOLEAN, COMMENTS, SUBSCRIPTIONS,
			APPROVAL_DESCRIPTORS, APPROVALS, WORK_ITEM, TAGS, TYPE, CUSTOM_ATTRIBUTE, DURATION, ITEM_LIST, TEAM_AREA_LIST,
			PROJECT_AREA_LIST, PROCESS_AREA_LIST, CONTRIBUTOR_LIST, WORK_ITEM_LIST, STRING_LIST, WIKI, E_SIGNATURE);

	private static final Set<String> ITEM_TYPES = unmodifiableSet(TEAM_AREA, PROCESS_AREA, PROJECT_AREA, WORK_ITEM,
			DELIVERABLE, ITEM, CATEGORY, CONTRIBUTOR, ITERATION);

	private static final Set<String> ITEM_LIST_TYPES = unmodifiableSet(TEAM_AREA_LIST, PROCESS_AREA_LIST,
			PROJECT_AREA_LIST, WORK_ITEM_LIST, ITEM_LIST, CONTRIBUTOR_LIST);

	private static final Set<String> LIST_TYPES = unmodifiableSet(SUBSCRIPTIONS, COMMENTS, STRING_LIST, WORK_ITEM_LIST,
			CONTRIBUTOR_LIST, PROCESS_AREA_LIST, PROJECT_AREA_LIST, TEAM_AREA_LIST, ITEM_LIST, TAGS);

	/** The types a custom attribute may have besides enumerations, items and their lists. */
	private static final Set<String> CUSTOM_ATTRIBUTE_TYPES = unmodifiableSet(SMALL_STRING, MEDIUM_STRING, LARGE_STRING,
			MEDIUM_HTML, LARGE_HTML, INTEGER, LONG, DECIMAL, BOOLEAN, TIMELINE, TIMESTAMP, TAGS, DURATION, WIKI,
			E_SIGNATURE, STRING_LIST);

	/** list type id to the id of the type of its elements */
	private static final Map<String, String> CONTAINED_TYPES = new HashMap<String, String>();

	static {
		CONTAINED_TYPES.put(STRING_LIST, LARGE_STRING);
		CONTAINED_TYPES.put(TAGS, LARGE_STRING);
		CONTAINED_TYPES.put(ITEM_LIST, ITEM);
		CONTAINED_TYPES.put(CONTRIBUTOR_LIST, CONTRIBUTOR);
		CONTAINED_TYPES.put(SUBSCRIPTIONS, CONTRIBUTOR);
		CONTAINED_TYPES.put(PROCESS_AREA_LIST, PROCESS_AREA);
		CONTAINED_TYPES.put(PROJECT_AREA_LIST, PROJECT_AREA);
		CONTAINED_TYPES.put(TEAM_AREA_LIST, TEAM_AREA);
		CONTAINED_TYPES.put(WORK_ITEM_LIST, WORK_ITEM);
	}

	/** type id to the class of its values, for the types that are neither enumerations nor lists */
	private static final Map<String, Class<?>> INSTANCE_TYPES = new HashMap<String, Class<?>>();

	static {
		for (String id : Arrays.asList(SMALL_STRING, MEDIUM_STRING, LARGE_STRING, MEDIUM_HTML, LARGE_HTML, WIKI, TYPE))
			INSTANCE_TYPES.put(id, String.class);
		INSTANCE_TYPES.put(BOOLEAN, Boolean.class);
		INSTANCE_TYPES.put(INTEGER, Integer.class);
		INSTANCE_TYPES.put(LONG, Long.class);
		INSTANCE_TYPES.put(DURATION, Long.class);
		INSTANCE_TYPES.put(DECIMAL, BigDecimal.class);
		INSTANCE_TYPES.put(TIMESTAMP, Timestamp.class);
		INSTANCE_TYPES.put(CONTRIBUTOR, IContributorHandle.class);
		INSTANCE_TYPES.put(ITERATION, IIterationHandle.class);
		INSTANCE_TYPES.put(TIMELINE, IDevelopmentLineHandle.class);
		INSTANCE_TYPES.put(PROCESS_AREA, IProcessAreaHandle.class);
		INSTANCE_TYPES.put(PROJECT_AREA, IProjectAreaHandle.class);
		INSTANCE_TYPES.put(TEAM_AREA, ITeamAreaHandle.class);
		INSTANCE_TYPES.put(CATEGORY, ICategoryHandle.class);
		INSTANCE_TYPES.put(DELIVERABLE, IDeliverableHandle.class);
		INSTANCE_TYPES.put(WORK_ITEM, IWorkItemHandle.class);
		INSTANCE_TYPES.put(ITEM, IItemHandle.class);
		INSTANCE_TYPES.put(COMMENTS, IComments.class);
		INSTANCE_TYPES.put(SUBSCRIPTIONS, ISubscriptions.class);
		INSTANCE_TYPES.put(APPROVALS, IApprovals.class);
	}

	/** the types handed out, by id */
	private static final Map<String, AttributeType> ATTRIBUTE_TYPES = new ConcurrentHashMap<String, AttributeType>();

	private AttributeTypes() {
	}

	/**
	 * @param typeId the id of a type: a known type, an enumeration's id or an enumeration list's
	 * @return the type; <code>null</code> for <code>null</code> and the empty id
	 */
	public static AttributeType getAttributeType(String typeId) {
		if (typeId == null || typeId.length() == 0)
			return null;
		AttributeType type = ATTRIBUTE_TYPES.get(typeId);
		if (type == null) {
			type = createAttributeType(typeId);
			AttributeType known = ATTRIBUTE_TYPES.putIfAbsent(typeId, type);
			if (known != null)
				type = known;
		}
		return type;
	}

	private static AttributeType createAttributeType(String typeId) {
		if (TAGS.equals(typeId))
			return new TagsAttributeType(typeId);
		Class<?> instanceType = INSTANCE_TYPES.get(typeId);
		if (instanceType == null && isEnumerationAttributeType(typeId))
			return new EnumerationAttributeType(typeId, getEnumerationType(typeId));
		if (instanceType == null) {
			if (isListAttributeType(typeId) || APPROVAL_DESCRIPTORS.equals(typeId) || E_SIGNATURE.equals(typeId))
				instanceType = List.class;
			else
				instanceType = Object.class;
		}
		return new AttributeType(typeId, instanceType);
	}

	/** priority and severity literals have their own identifier types, the others are plain literals */
	private static Class<? extends ILiteral> getEnumerationType(String typeId) {
		if (PRIORITY.equals(typeId))
			return IPriority.class;
		if (SEVERITY.equals(typeId))
			return ISeverity.class;
		return ILiteral.class;
	}

	private static Set<String> unmodifiableSet(String... ids) {
		return Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(ids)));
	}

	/**
	 * @return true for priority and severity and for every id that is not a known type; false
	 *         for null, the empty id, enumeration lists and the other known types
	 */
	public static boolean isEnumerationAttributeType(String typeId) {
		if (typeId == null || typeId.length() == 0)
			return false;
		if (KNOWN_ENUMERATION_TYPES.contains(typeId))
			return true;
		if (isEnumerationListAttributeType(typeId))
			return false;
		return !KNOWN_TYPES.contains(typeId);
	}

	/**
	 * @return whether the id is "enumerationList$" followed by an enumeration's id
	 */
	public static boolean isEnumerationListAttributeType(String typeId) {
		return typeId != null && typeId.length() > ENUMERATION_LIST_PREFIX.length() && typeId.startsWith(ENUMERATION_LIST_PREFIX);
	}

	/**
	 * @return whether values of the type are items (a contributor, category, iteration, process
	 *         area, work item ...)
	 */
	public static boolean isItemAttributeType(String typeId) {
		return typeId != null && ITEM_TYPES.contains(typeId);
	}

	/**
	 * @return whether values of the type are lists of items
	 */
	public static boolean isItemListAttributeType(String typeId) {
		return typeId != null && ITEM_LIST_TYPES.contains(typeId);
	}

	/**
	 * @return whether values of the type are lists: of strings, tags, comments, subscribers, items
	 *         or enumeration literals
	 */
	public static boolean isListAttributeType(String typeId) {
		return typeId != null && (LIST_TYPES.contains(typeId) || isEnumerationListAttributeType(typeId));
	}

	/**
	 * @param listTypeId the id of a list type
	 * @return the id of the type of the list's elements (the enumeration's id for an enumeration
	 *         list); the empty id for a type that is not a list and for comments, whose elements
	 *         have no attribute type
	 */
	public static String getContainedType(String listTypeId) {
		if (isEnumerationListAttributeType(listTypeId))
			return listTypeId.substring(ENUMERATION_LIST_PREFIX.length());
		String contained = listTypeId != null ? CONTAINED_TYPES.get(listTypeId) : null;
		return contained != null ? contained : ""; //$NON-NLS-1$
	}

	/**
	 * @return whether a custom attribute may have the type: the simple types, enumerations and
	 *         their lists, items and item lists but subscriptions
	 */
	public static boolean isSupportedCustomAttributeType(String typeId) {
		if (typeId == null || CUSTOM_ATTRIBUTE.equals(typeId))
			return false;
		if (CUSTOM_ATTRIBUTE_TYPES.contains(typeId) || isEnumerationAttributeType(typeId) || isItemAttributeType(typeId))
			return true;
		if (!SUBSCRIPTIONS.equals(typeId) && isItemListAttributeType(typeId))
			return true;
		return isEnumerationListAttributeType(typeId);
	}

	/**
	 * @param itemTypeId the id of an item type (see {@link #isItemAttributeType(String)})
	 * @return the item type of its values ("timeline" gives development lines); null for "item",
	 *         whose values may be of any item type, and for ids that are not item types
	 */
	public static IItemType getItemType(String itemTypeId) {
		if (CONTRIBUTOR.equals(itemTypeId))
			return IContributor.ITEM_TYPE;
		if (CATEGORY.equals(itemTypeId))
			return ICategory.ITEM_TYPE;
		if (DELIVERABLE.equals(itemTypeId))
			return IDeliverable.ITEM_TYPE;
		if (WORK_ITEM.equals(itemTypeId))
			return IWorkItem.ITEM_TYPE;
		if (ITERATION.equals(itemTypeId))
			return IIteration.ITEM_TYPE;
		if (TIMELINE.equals(itemTypeId))
			return IDevelopmentLine.ITEM_TYPE;
		if (PROJECT_AREA.equals(itemTypeId))
			return IProjectArea.ITEM_TYPE;
		if (TEAM_AREA.equals(itemTypeId))
			return ITeamArea.ITEM_TYPE;
		if (PROCESS_AREA.equals(itemTypeId))
			return IProcessArea.ITEM_TYPE;
		return null;
	}
}
