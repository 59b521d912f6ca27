/*
 * Converts semicolon-separated property strings to and from item handles and work item ids. Each
 * decoder splits on the separator, turns every piece into a UUID or an int, and builds file item
 * or work item handles from the UUIDs. Each encoder joins UUIDs or ids with the same separator, so
 * both directions share one format. All members are static and share only the separator.
 */
package com.ibm.team.enterprise.promotion.common.build;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.List;

public class PropertyParser {
    private static String tokenSeparator = ";"; //$NON-NLS-1$

    /**
     * Returns an empty array for null. Pieces that are blank or are not valid UUIDs are skipped,
     * so malformed pieces shorten the result instead of failing. Handles are created with the file
     * item type and a null state id.
     */
    public static IVersionableHandle[] toVerionableHandles(String propertyValue) {
        if (propertyValue == null) {
            return new IVersionableHandle[0];
        }
        List<IVersionableHandle> handles = new ArrayList<IVersionableHandle>();
        String[] UUIDValues = propertyValue.split(tokenSeparator);
        for (String UUIDValue : UUIDValues) {
            UUID uuid = getUUID(UUIDValue);
            if (uuid != null) {
                handles.add((IVersionableHandle) IFileItem.ITEM_TYPE.createItemHandle(uuid, null));
            }
        }
        return (IVersionableHandle[]) handles.toArray(new IVersionableHandle[handles.size()]);
    }

    public static List<IVersionableHandle> toList(String propertyValue) {
        // Unlike toVerionableHandles, an empty string is also treated as no value and gives an
        // empty list.
        if (propertyValue == null || "".equals(propertyValue)) { //$NON-NLS-1$
            return new ArrayList<IVersionableHandle>();
        }
        List<IVersionableHandle> handles = new ArrayList<IVersionableHandle>();
        String[] UUIDValues = propertyValue.split(tokenSeparator);
        for (String UUIDValue : UUIDValues) {
            UUID id = getUUID(UUIDValue);
            if (id != null) {
                handles.add((IVersionableHandle) IFileItem.ITEM_TYPE.createItemHandle(id, null));
            }
        }
        return handles;
    }

    public static String toString(IItemHandle[] handles) {
        StringBuffer buffer = new StringBuffer();
        for (IItemHandle handle : handles) {
            if (buffer.length() > 0) {
                buffer.append(tokenSeparator);
            }
            buffer.append(handle.getItemId().getUuidValue());
        }
        return buffer.toString();
    }

    public static IWorkItemHandle[] toWorkItemHandles(String propertyValue) {
        if (propertyValue == null) {
            return new IWorkItemHandle[0];
        }
        List<IWorkItemHandle> handles = new ArrayList<IWorkItemHandle>();
        String[] UUIDValues = propertyValue.split(tokenSeparator);
        for (String UUIDValue : UUIDValues) {
            UUID uuid = getUUID(UUIDValue);
            if (uuid != null) {
                handles.add((IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(uuid, null));
            }
        }
        return (IWorkItemHandle[]) handles.toArray(new IWorkItemHandle[handles.size()]);
    }

    /**
     * Joins the work items' numeric ids, not their UUIDs, so the result matches what toWorkItemIds
     * reads rather than toWorkItemHandles.
     */
    public static String toString(List<IWorkItem> workItems) {
        StringBuffer buffer = new StringBuffer();
        for (IWorkItem workItem : workItems) {
            if (buffer.length() > 0) {
                buffer.append(tokenSeparator);
            }
            buffer.append(workItem.getId());
        }
        return buffer.toString();
    }

    public static String toString(int[] workItemIds) {
        StringBuffer buffer = new StringBuffer();
        // At most 20 ids are written. When there are more, ". . ." is appended straight after the
        // last id, so 25 ids give the first 20 followed by the marker.
        int stop = (workItemIds.length > 20) ? 20 : workItemIds.length;
        for (int i = 0; i < stop; i++) {
            if (buffer.length() > 0) {
                buffer.append(tokenSeparator);
            }
            buffer.append(workItemIds[i]);
        }
        if (workItemIds.length > stop) {
            buffer.append(". . ."); //$NON-NLS-1$
        }
        return buffer.toString();
    }

    public static int[] toWorkItemIds(String propertyValue) {
        if (propertyValue == null) {
            return new int[0];
        }
        String[] idValues = propertyValue.split(tokenSeparator);
        int[] workItemIds = new int[idValues.length];
        for (int i = 0; i < idValues.length; i++) {
            // Every piece must be an integer. A non-numeric or blank piece throws
            // NumberFormatException, and so does an empty string, since it splits into one empty
            // piece.
            workItemIds[i] = Integer.valueOf(idValues[i]).intValue();
        }
        return workItemIds;
    }

    /**
     * Returns null for null, blank or malformed text, so callers can skip bad pieces. UUID.valueOf
     * reports malformed text with IllegalArgumentException, which is caught here.
     */
    private static UUID getUUID(String value) {
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        try {
            return UUID.valueOf(value);
        } catch (IllegalArgumentException e) {
            // Ignore values that are not valid UUIDs
        }
        return null;
    }
}
