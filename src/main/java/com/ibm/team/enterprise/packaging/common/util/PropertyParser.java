package com.ibm.team.enterprise.packaging.common.util;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class to parse property values into IHandles
 * 
 */
public class PropertyParser {

    /**
     * Shared by toString and both parsers so joined output splits back into the same UUIDs.
     * String.split reads it as a regex, where ";" has no special meaning.
     */
    private static String tokenSeparator = ";"; //$NON-NLS-1$

    /**
     * Method to translate a String property into an IVersionableHandle array. The property is
     * split into a String array of UUID values; invalid values are skipped.
     * 
     * @param propertyValue
     *            file UUID values separated by the token separator
     * @return IVersionableHandle array
     */
    public static IVersionableHandle[] toVerionableHandles(String propertyValue) {
        if (propertyValue == null) {
            // Null input yields an empty array, never null, so callers can iterate directly.
            return new IVersionableHandle[] {};
        }

        List<IVersionableHandle> handles = new ArrayList<IVersionableHandle>();
        // Empty tokens from input such as "a;;b" or ";a" reach getUUID and are skipped there.
        String[] uuidValues = propertyValue.split(tokenSeparator);

        for (String uuidValue : uuidValues) {
            
            UUID uuid = getUUID(uuidValue);
            if (uuid == null) {
                continue;
            }

            // The cast relies on the file item type creating a handle that is an
            // IVersionableHandle.
            IItemHandle handle = IFileItem.ITEM_TYPE.createItemHandle(uuid, null);
            handles.add((IVersionableHandle) handle);
        }
        return handles.toArray(new IVersionableHandle[handles.size()]);
    }

    /**
     * Method to translate an array of IItemHandle into a string.
     * 
     * @param handles
     *            array of items
     * @return UUID values separated by the token separator
     */
    public static String toString(IItemHandle[] handles) {
        StringBuffer result = new StringBuffer();
        for (IItemHandle handle : handles) {
            // The separator goes only between values: one handle gives a bare UUID, an empty array
            // gives "".
            if (result.length() > 0) {
                result.append(tokenSeparator);
            }
            result.append(handle.getItemId().getUuidValue());
        }
        return result.toString();
    }

    /**
     * Method to translate an String into an Array of IWorkItemHandles. The property is split
     * into a String array of UUID values; invalid values are skipped.
     * 
     * @param propertyValue
     *            work item UUID values separated by the token separator
     * @return IWorkItemHandle array
     */
    public static IWorkItemHandle[] toWorkItemHandles(String propertyValue) {
        if (propertyValue == null) {
            return new IWorkItemHandle[] {};
        }

        List<IWorkItemHandle> handles = new ArrayList<IWorkItemHandle>();

        String[] uuidValues = propertyValue.split(tokenSeparator);

        for (String uuidValue : uuidValues) {
            UUID uuid = getUUID(uuidValue);
            if (uuid == null) {
                continue;
            }

            IItemHandle handle = IWorkItem.ITEM_TYPE.createItemHandle(uuid, null);
            handles.add((IWorkItemHandle) handle);
        }
        return handles.toArray(new IWorkItemHandle[handles.size()]);
    }

    /**
     * Safely return an UUID instance for the given String.
     * 
     * @param value
     *            the UUID string, may be null or blank
     * @return UUID, or null if the value is blank or not a valid UUID
     */
    private static UUID getUUID(String value) {
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        try {
            // Only the blank check trims. The value is parsed as given, so surrounding spaces can
            // make a token invalid and skipped.
            return UUID.valueOf(value);
        } catch (IllegalArgumentException ne) {
            return null;
        }
    }
}
