package com.ibm.team.qp.cql.workitem.internal.utils;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.expression.QueryableLinkAttribute;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class dealing with attributes
 */
public class AttributeHelper {

    /**
     * Identifiers searched as full text. isValidOperation accepts operations for these two only,
     * each with its own pair.
     */
    public final static List<String> FULL_TEXT_PROPERTIES = Arrays.asList(IWorkItem.ID_PROPERTY, IWorkItem.SUMMARY_PROPERTY);

    /**
     * Keyed by short form token type from ParserUtil. Values are message keys that Messages
     * resolves, not display text.
     */
    private static Map<Integer, String> shortFormIdToAttributeNameMap = new LinkedHashMap<Integer, String>();

    static {
        // Keys come from ParserUtil's reverse map, so this list must stay in step with it. An
        // identifier not registered there would be stored under 0.
        shortFormIdToAttributeNameMap.put(ParserUtil.getShortFormId(IWorkItem.TAGS_PROPERTY), "TAGS_ATTRIBUTE_NAME"); //$NON-NLS-1$
        shortFormIdToAttributeNameMap.put(ParserUtil.getShortFormId(IWorkItem.OWNER_PROPERTY), "OWNER_ATTRIBUTE_NAME"); //$NON-NLS-1$
        shortFormIdToAttributeNameMap.put(ParserUtil.getShortFormId(IWorkItem.PRIORITY_PROPERTY), "PRIORITY_ATTRIBUTE_NAME"); //$NON-NLS-1$
        shortFormIdToAttributeNameMap.put(ParserUtil.getShortFormId(IWorkItem.SEVERITY_PROPERTY), "SEVERITY_ATTRIBUTE_NAME"); //$NON-NLS-1$
        shortFormIdToAttributeNameMap.put(ParserUtil.getShortFormId(IWorkItem.TYPE_PROPERTY), "WORK_ITEM_TYPE_ATTRIBUTE_NAME"); //$NON-NLS-1$
        shortFormIdToAttributeNameMap.put(ParserUtil.getShortFormId(QueryableLinkAttribute.createIdentifier(WorkItemEndPoints.PARENT_WORK_ITEM)),
                "PARENT_ATTRIBUTE_NAME"); //$NON-NLS-1$
    }

    /**
     * Filter attributes by identifier.
     *
     * @param allAttributes - all available attributes in the application
     * @param attributeId - the attributeId to be used as a filter
     * @return the result of filtering
     */
    public static Map<IProjectAreaHandle, IQueryableAttribute> filterByAttributeId(Map<IProjectAreaHandle, Map<String, IQueryableAttribute>> allAttributes,
            String attributeId) {
        // LinkedHashMap keeps the project area order of allAttributes, which getFirstAttributeName
        // relies on when picking the first entry.
        Map<IProjectAreaHandle, IQueryableAttribute> result = new LinkedHashMap<IProjectAreaHandle, IQueryableAttribute>();
        for (Map.Entry<IProjectAreaHandle, Map<String, IQueryableAttribute>> entry : allAttributes.entrySet()) {
            // Project areas without the attribute are left out rather than mapped to null.
            if (entry.getValue().containsKey(attributeId)) {
                result.put(entry.getKey(), entry.getValue().get(attributeId));
            }
        }
        return result;
    }

    /**
     * Get the name of the first attribute from the attributes' map.
     *
     * @param attributes - the attributes map
     * @return the attribute name or empty string if the attributes' map is empty
     */
    public static String getFirstAttributeName(Map<IProjectAreaHandle, IQueryableAttribute> attributes) {
        if (attributes.isEmpty()) {
            return ""; //$NON-NLS-1$
        }
        // Takes the display name of whichever entry iterates first. For a map built by
        // filterByAttributeId, that is the first project area that has the attribute.
        return attributes.values().iterator().next().getDisplayName();
    }

    public static boolean isAttributeSupported(IQueryableAttribute attribute) {
        // Only attributes with a short form token count as supported.
        return ParserUtil.isShortFormId(attribute.getIdentifier());
    }

    public static String getFullAttributeNameForShortFormAttributeId(int shortFormId) {
        // Only ids registered in the static block above have a message key here.
        return Messages.getString(shortFormIdToAttributeNameMap.get(shortFormId));
    }

    /**
     * Checks whether the specified attribute is a full text attribute.
     *
     * @param attrIdentifier - the identifier of an attribute
     * @return true if it is a full text attribute, false otherwise
     */
    public static boolean isFullTextAttribute(String attrIdentifier) {
        return FULL_TEXT_PROPERTIES.contains(attrIdentifier);
    }

    /**
     * Checks whether the specified operation applies for the specified attribute.
     *
     * @param attributeIdentifier - the identifier of an attribute
     * @param operation - the operation to apply
     * @return true if the operation is applicable, false otherwise
     */
    public static boolean isValidOperation(String attributeIdentifier, AttributeOperation operation) {
        // ID allows only equality tests and summary only containment tests. Any other attribute or
        // operation gives false.
        if (IWorkItem.ID_PROPERTY.equals(attributeIdentifier)) {
            if (AttributeOperation.EQUALS.equals(operation) || AttributeOperation.NOT_EQUALS.equals(operation)) {
                return true;
            }
        } else if (IWorkItem.SUMMARY_PROPERTY.equals(attributeIdentifier)) {
            if (AttributeOperation.CONTAINS.equals(operation) || AttributeOperation.NOT_CONTAINS.equals(operation)) {
                return true;
            }
        }
        return false;
    }
}
