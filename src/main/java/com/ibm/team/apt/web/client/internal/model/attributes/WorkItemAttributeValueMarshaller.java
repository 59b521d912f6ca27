/*
 * Converts attribute values in both directions between the string form used for work items and the
 * typed values used by planning. The conversion is chosen by the attribute's type, and null values
 * go to type-specific defaults. Incoming planning values are first checked against fixed marker
 * strings: an unspecified marker, a null or undefined marker, and an unsupported-literal marker.
 */
package com.ibm.team.apt.web.client.internal.model.attributes;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.api.common.workitem.IEnumerationElement;
import com.ibm.team.apt.api.common.workitem.IWorkItemAttribute;
import com.ibm.team.apt.api.common.workitem.IWorkflowResolution;
import com.ibm.team.apt.api.common.workitem.WorkItemAttributeType;
import com.ibm.team.apt.shared.client.internal.duration.Instant;

public class WorkItemAttributeValueMarshaller extends DojoObject {

    /**
     * Marshals the specified value suitable for work item attribute values.
     * 
     * @param attribute attribute
     * @param value value of the attribute
     * @return marshaled value
     */
    public static Object toWorkItems(IWorkItemAttribute attribute, Object value) {
        // Null takes a separate path because the per-type casts below would fail on it.
        if (value == null) {
            return toWorkItemsNullValue(attribute);
        }
        WorkItemAttributeType attributeType = attribute.getAttributeType();
        switch (attributeType) {
            case INTEGER:
                // For example, Integer 42 becomes "42"; toPlanning parses it back.
                return JSNumbers.toString(((Integer) value).intValue());
            case FLOAT:
                return JSNumbers.toString(((Float) value).floatValue());
            case STRING:
                return value;
            case BOOLEAN:
                return ((Boolean) value).booleanValue() ? "true" : "false";
            case DATE:
                // Dates travel as their getTime() number written as text.
                return JSNumbers.toString(((IInstant) value).getTime());
            case TAGS:
                // Tags become one comma-separated string, e.g. ["a","b"] becomes "a,b".
                return JSArrays.join((String[]) value, ",");
            case DURATION:
                return JSNumbers.toString(((IDuration) value).getMilliseconds());
            case ITEM:
                return ((IUIItem) value).getItemId();
            case ENUMERATION:
                return ((IEnumerationElement) value).getLiteralId();
            case HTML:
                return value;
            case RESOLUTION:
                // Only the second part of the resolution's combined item id is sent.
                return new CombinedIdentifier(((IWorkflowResolution) value).getItemId()).second();
        }
        // Reached only for types that no case above lists; the value passes through unchanged.
        return value;
    }

    /**
     * Marshals the specified null for work item attributes.
     * 
     * @param attribute attribute
     * @return marshaled value
     */
    private static Object toWorkItemsNullValue(IWorkItemAttribute attribute) {
        WorkItemAttributeType attributeType = attribute.getAttributeType();
        // Null becomes a blank string for integer, float, date and tags, "false" for boolean and
        // "0" for duration; every other type stays null.
        switch (attributeType) {
            case INTEGER:
                return "";
            case FLOAT:
                return "";
            case STRING:
                return null;
            case BOOLEAN:
                return "false";
            case DATE:
                return "";
            case TAGS:
                return "";
            case DURATION:
                return "0";
            case ITEM:
                return null;
            case ENUMERATION:
                return null;
            case HTML:
                return null;
            case RESOLUTION:
                return null;
            default:
                return null;
        }
    }

    /**
     * Marshals the specified value suitable for planning values.
     * 
     * @param attribute attribute
     * @param value value of the attribute
     * @return marshaled value
     */
    public static Object toPlanning(IWorkItemAttribute attribute, Object value) {
        if (value == null) {
            return toPlanningNullValue(attribute);
        }
        WorkItemAttributeType attributeType = attribute.getAttributeType();
        switch (attributeType) {
            // Only the unspecified marker is handled here; any other duration falls through to
            // default and goes on to the shared checks and the typed switch.
            case DURATION: {
                // special marshalling support for unspecified value
                if (isUnspecified(value)) {
                    return Duration.UNSPECIFIED;
                }
            }
            default:
                break;
        }

        // This also matches the unspecified marker, so for every type except duration that marker
        // becomes null.
        if (isNullOrUndefined(value)) {
            return null;
        }

        // Check for unsupported value marker
        if (isUnsupported(value)) {
            // The same placeholder string is returned whatever the attribute type is.
            return "!!UNSUPPORTED ENUMERATION LITERAL!!";
        }

        switch (attributeType) {
            case INTEGER:
                // For example, "42" becomes 42, the reverse of toWorkItems.
                return JSNumbers.parseInt((String) value);
            case FLOAT:
                return JSNumbers.parseFloat((String) value);
            case STRING:
                return value;
            case BOOLEAN:
                // Only the text "true" yields true; "false" or any other string yields false.
                return "true" == (String) value;
            case DATE:
                // The text holds epoch milliseconds, as written from getTime() in toWorkItems.
                return Instant.time(JSNumbers.Number(value));
            case TAGS: {
                // Blank or whitespace-only input gives an empty array instead of splitting, while
                // "a,b" gives ["a","b"].
                if (dojo.trim(((String) value)).length() == 0) {
                    return new String[0];
                }
                return JSStrings.split((String) value, ",");
            }
            case DURATION:
                // For example, "5000" becomes a Duration of 5000 milliseconds, the reverse of
                // getMilliseconds().
                return new Duration(JSNumbers.parseInt((String) value));
            case ITEM:
                // Item, enumeration, HTML and resolution values stay as their identifier strings
                // and are not turned back into objects.
                return value;
            case ENUMERATION:
                return value;
            case HTML:
                return value;
            case RESOLUTION:
                return value;
        }
        return value;
    }

    /**
     * Marshals the specified null for planning attributes.
     * 
     * @param attribute attribute
     * @return value of attribute
     */
    private static Object toPlanningNullValue(IWorkItemAttribute attribute) {
        WorkItemAttributeType attributeType = attribute.getAttributeType();
        // The defaults are 0 for numbers, false, an empty tag array and UNSPECIFIED for durations.
        // That differs from the "0" that toWorkItemsNullValue sends for a null duration.
        switch (attributeType) {
            case INTEGER:
                return 0;
            case FLOAT:
                return 0;
            case STRING:
                return null;
            case BOOLEAN:
                return false;
            case DATE:
                return null;
            case TAGS:
                return new String[0];
            case DURATION:
                return Duration.UNSPECIFIED;
            case ITEM:
                return null;
            case ENUMERATION:
                return null;
            case HTML:
                return null;
            case RESOLUTION:
                return null;
        }
        return null;
    }

    private static boolean isUnspecified(Object value) {
        // isNullOrUndefined matches this same marker too, so for durations this check has to run
        // first, or the value would become null.
        return (value == "_yJkARv9bEd2L6dd7tp2HxA");
    }

    private static boolean isNullOrUndefined(Object value) {
        // Covers two markers, the unspecified one and a second one that also means no value.
        return (value == "_yJkARv9bEd2L6dd7tp2HxA" || value == "_sM_UI_9bEd24fuo2IY3YYw");
    }

    private static boolean isUnsupported(Object value) {
        // Marks an enumeration literal that cannot be shown; toPlanning maps it to a fixed
        // placeholder.
        return (value == "_qqX1ZP9cEd2KEOAL-50s4g");
    }

}
