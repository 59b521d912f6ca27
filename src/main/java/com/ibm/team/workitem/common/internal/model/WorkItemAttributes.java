package com.ibm.team.workitem.common.internal.model;

import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.Identifier;

import java.util.HashMap;
import java.util.Map;

/**
 * The identifiers of the built-in work item attributes. An identifier
 * ("com.ibm.team.workitem.attribute.state") names the attribute outside; its attribute id
 * ({@link IAttribute#getIdentifier()}) is the work item property it stands for ("internalState").
 * A custom attribute's identifier and attribute id are the same string.
 */
public final class WorkItemAttributes {

	/** attribute id to identifier string */
	private static final Map<String, String> fgAttributeIdToIdentifier = new HashMap<String, String>();
	/** identifier string to attribute id */
	private static final Map<String, String> fgIdentifierToAttributeId = new HashMap<String, String>();

	static {
		register("internalSeverity", "com.ibm.team.workitem.attribute.severity"); //$NON-NLS-1$ //$NON-NLS-2$
		register("internalPriority", "com.ibm.team.workitem.attribute.priority"); //$NON-NLS-1$ //$NON-NLS-2$
		register("foundIn", "com.ibm.team.workitem.attribute.version"); //$NON-NLS-1$ //$NON-NLS-2$
		register("id", "com.ibm.team.workitem.attribute.id"); //$NON-NLS-1$ //$NON-NLS-2$
		register("workItemType", "com.ibm.team.workitem.attribute.workitemtype"); //$NON-NLS-1$ //$NON-NLS-2$
		register("projectArea", "com.ibm.team.workitem.attribute.projectarea"); //$NON-NLS-1$ //$NON-NLS-2$
		register("summary", "com.ibm.team.workitem.attribute.summary"); //$NON-NLS-1$ //$NON-NLS-2$
		register("internalState", "com.ibm.team.workitem.attribute.state"); //$NON-NLS-1$ //$NON-NLS-2$
		register("creator", "com.ibm.team.workitem.attribute.creator"); //$NON-NLS-1$ //$NON-NLS-2$
		register("owner", "com.ibm.team.workitem.attribute.owner"); //$NON-NLS-1$ //$NON-NLS-2$
		register("description", "com.ibm.team.workitem.attribute.description"); //$NON-NLS-1$ //$NON-NLS-2$
		register("creationDate", "com.ibm.team.workitem.attribute.creationdate"); //$NON-NLS-1$ //$NON-NLS-2$
		register("internalResolution", "com.ibm.team.workitem.attribute.resolution"); //$NON-NLS-1$ //$NON-NLS-2$
		register("dueDate", "com.ibm.team.workitem.attribute.duedate"); //$NON-NLS-1$ //$NON-NLS-2$
		register("duration", "com.ibm.team.workitem.attribute.duration"); //$NON-NLS-1$ //$NON-NLS-2$
		register("correctedEstimate", "com.ibm.team.workitem.attribute.correctedestimate"); //$NON-NLS-1$ //$NON-NLS-2$
		register("timeSpent", "com.ibm.team.workitem.attribute.timespent"); //$NON-NLS-1$ //$NON-NLS-2$
		register("category", "com.ibm.team.workitem.attribute.category"); //$NON-NLS-1$ //$NON-NLS-2$
		register("internalComments", "com.ibm.team.workitem.attribute.comments"); //$NON-NLS-1$ //$NON-NLS-2$
		register("target", "com.ibm.team.workitem.attribute.target"); //$NON-NLS-1$ //$NON-NLS-2$
		register("resolver", "com.ibm.team.workitem.attribute.resolver"); //$NON-NLS-1$ //$NON-NLS-2$
		register("resolutionDate", "com.ibm.team.workitem.attribute.resolutiondate"); //$NON-NLS-1$ //$NON-NLS-2$
		register("internalTags", "com.ibm.team.workitem.attribute.tags"); //$NON-NLS-1$ //$NON-NLS-2$
		register("modified", "com.ibm.team.workitem.attribute.modified"); //$NON-NLS-1$ //$NON-NLS-2$
		register("modifiedBy", "com.ibm.team.workitem.attribute.modifiedby"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static final Identifier<IAttribute> SEVERITY = getPropertyIdentifier("internalSeverity"); //$NON-NLS-1$
	public static final Identifier<IAttribute> PRIORITY = getPropertyIdentifier("internalPriority"); //$NON-NLS-1$
	public static final Identifier<IAttribute> VERSION = getPropertyIdentifier("foundIn"); //$NON-NLS-1$
	public static final Identifier<IAttribute> ID = getPropertyIdentifier("id"); //$NON-NLS-1$
	public static final Identifier<IAttribute> TYPE = getPropertyIdentifier("workItemType"); //$NON-NLS-1$
	public static final Identifier<IAttribute> STATE = getPropertyIdentifier("internalState"); //$NON-NLS-1$
	public static final Identifier<IAttribute> CREATOR = getPropertyIdentifier("creator"); //$NON-NLS-1$
	public static final Identifier<IAttribute> OWNER = getPropertyIdentifier("owner"); //$NON-NLS-1$
	public static final Identifier<IAttribute> DESCRIPTION = getPropertyIdentifier("description"); //$NON-NLS-1$
	public static final Identifier<IAttribute> CREATION_DATE = getPropertyIdentifier("creationDate"); //$NON-NLS-1$
	public static final Identifier<IAttribute> RESOLUTION = getPropertyIdentifier("internalResolution"); //$NON-NLS-1$
	public static final Identifier<IAttribute> CORRECTED_ESTIMATE = getPropertyIdentifier("correctedEstimate"); //$NON-NLS-1$
	public static final Identifier<IAttribute> CATEGORY = getPropertyIdentifier("category"); //$NON-NLS-1$
	public static final Identifier<IAttribute> TARGET = getPropertyIdentifier("target"); //$NON-NLS-1$
	public static final Identifier<IAttribute> RESOLVER = getPropertyIdentifier("resolver"); //$NON-NLS-1$
	public static final Identifier<IAttribute> RESOLUTION_DATE = getPropertyIdentifier("resolutionDate"); //$NON-NLS-1$
	public static final Identifier<IAttribute> TAGS = getPropertyIdentifier("internalTags"); //$NON-NLS-1$

	private WorkItemAttributes() {
	}

	private static void register(String attributeId, String identifier) {
		fgAttributeIdToIdentifier.put(attributeId, identifier);
		fgIdentifierToAttributeId.put(identifier, attributeId);
	}

	/**
	 * @param identifier the identifier of an attribute
	 * @return its attribute id: the work item property of a built-in attribute, else the
	 *         identifier's string
	 */
	public static String getAttributeId(Identifier<IAttribute> identifier) {
		String identifierString = identifier.getStringIdentifier();
		String attributeId = fgIdentifierToAttributeId.get(identifierString);
		return attributeId != null ? attributeId : identifierString;
	}

	/**
	 * @param attributeId the attribute id ({@link IAttribute#getIdentifier()}) of an attribute
	 * @return its identifier: the built-in identifier of a work item property, else an identifier
	 *         of the same string
	 */
	public static Identifier<IAttribute> getPropertyIdentifier(String attributeId) {
		String identifier = fgAttributeIdToIdentifier.get(attributeId);
		return Identifier.create(IAttribute.class, identifier != null ? identifier : attributeId);
	}
}
