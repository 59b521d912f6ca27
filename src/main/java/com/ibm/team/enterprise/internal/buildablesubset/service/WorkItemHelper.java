/*
 * Reads and writes work item ids embedded in plain strings, in two formats. Descriptions carry a
 * JSON object whose "workItems" value is a comma-separated id list, such as {"workItems":
 * "12,40"}; constructDescriptionFromWorkItems appends that object, and
 * parseWorkItemsFromDescription finds the first such object, collects its ids and returns the
 * description with the object removed. SCM paths carry a " (found in work item 12,40)" tail, which
 * constructScmPathWithWorkItems writes and parseWorkItemFromScmPath reads. All methods are static
 * and keep no state.
 */
package com.ibm.team.enterprise.internal.buildablesubset.service;

import com.ibm.team.repository.common.json.JSONObject;

import java.io.StringReader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class WorkItemHelper {
	
	private static final String WORKITEM_APPENDED_TO_SCMPATH_DESC_PREFIX = " (found in work item "; //$NON-NLS-1$
	private static final String WORKITEM_APPENDED_TO_SCMPATH_DESC_SUFFIX = ")"; //$NON-NLS-1$
	private static final String WORKITEM_SEPARATOR = ","; //$NON-NLS-1$
	private static final String WORKITEMS_ID = "workItems"; //$NON-NLS-1$

	/**
	 * Duplicate ids collapse in the set, the array order follows HashSet iteration rather than the
	 * description, and the result is an empty array when no object is found.
	 */
	public static int[] parseWorkItemsFromDescription(String description) {
		Set<Integer> workItemIdList = new HashSet<Integer>();
		parseWorkItemsFromDescription(description, workItemIdList);
		
		// convert the set to a primitive int array
		Integer[] workItemIds = new Integer[workItemIdList.size()]; 
		workItemIds = workItemIdList.toArray(workItemIds);
		int[] ids = new int[workItemIds.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = workItemIds[i].intValue();
		}
		return ids;
	}
	
	/**
	 * The description must not be null. Each '{' is paired with the next '}', so an object that
	 * contains its own nested braces fails the check. For example, in "a {x} {\"workItems\":
	 * \"3\"}" the candidate "{x}" is rejected, the search resumes at its '}', and the second
	 * object matches: 3 is added and "a {x} " is returned.
	 */
	public static String parseWorkItemsFromDescription(String description, Set<Integer> workItemIds) {
		// Parse out the work item string
		boolean found = false;
		int index = 0, index2 = -1;
		while (!found) {
			index = description.indexOf("{", index); //$NON-NLS-1$
			if (index == -1) {
				break;
			}
			index2 = description.indexOf("}", index); //$NON-NLS-1$
			if (index2 == -1) {
				break;
			}
			// First check that the characters are what we expect
			String workItemString = description.substring(index, index2+1);
			if (isCorrectWorkItemString(workItemString)) {
				found = true;
			}
			if (!found) {
				// Scanning resumes at the rejected '}', so the next '{' found is after it.
				index = index2;
			}
		}
		
		if (found) {
			String workItemString = description.substring(index, index2+1);		
			internalParseWorkItemString(workItemString, workItemIds);
			// Only the braces and their contents are cut out, so "fix {…} now" becomes "fix  now",
			// keeping both spaces.
			String prefix = index == 0 ? "" : description.substring(0, index); //$NON-NLS-1$
			String suffix = index2 == description.length()-1 ? "" : description.substring(index2+1); //$NON-NLS-1$
			description = prefix + suffix;
		}
		return description;
	}
	
	/**
	 * Entries that are not numbers get -1 from parseInt and are skipped, so "5, x,7" adds 5 and 7;
	 * negative ids are dropped the same way. A non-string value throws, the exception is
	 * swallowed, and no ids are added.
	 */
	private static void internalParseWorkItemString(String workItemString, Set<Integer> workItemIds) {
		try {
			JSONObject workItemsObject = JSONObject.parse(new StringReader(workItemString));
			String workItemsValue = (String)workItemsObject.get(WORKITEMS_ID);
			String[] workItemValues = workItemsValue.split(WORKITEM_SEPARATOR);
			for (String workItemValue : workItemValues) {
				int workItemId = parseInt(workItemValue.trim());
				if (workItemId > -1) {
					workItemIds.add(workItemId);
				}
			}
		} catch (Exception e) {
			// ignored on purpose; the string has already been checked by isCorrectWorkItemString
		}		
	}
	
	
	/**
	 * @param workItemIds
	 * @return Description constructed from given description and work item IDs. 
	 * 	If no work items passed in, then original description is returned.
	 */
	public static String constructDescriptionFromWorkItems(Set<Integer> workItemIds, String description) {
		if (workItemIds.size() == 0) {
			return description;
		}
		
		StringBuffer buffer = new StringBuffer();
		if (description != null && description.length() > 0) {
			buffer.append(description);
			buffer.append(' ');
		}
		
		// Produces for example "note {\"workItems\": \"12,40\"}", with ids in the set's iteration
		// order; a null or empty description gets no prefix or space.
		buffer.append("{\""); //$NON-NLS-1$
		buffer.append(WORKITEMS_ID);
		buffer.append("\": \""); //$NON-NLS-1$
		
		Iterator<Integer> workItemIdIterator = workItemIds.iterator();
		while (workItemIdIterator.hasNext()) {
			buffer.append(workItemIdIterator.next().intValue());
			if (workItemIdIterator.hasNext()) {
				buffer.append(',');
			}
		}
		
		buffer.append("\"}"); //$NON-NLS-1$
		
		return buffer.toString();
	}

	/**
	 * Returns null when the prefix or the closing ')' is missing or the list between them is
	 * empty. Parts are parsed without trimming, so "12, 40" throws NumberFormatException to the
	 * caller.
	 */
	public static Set<Integer> parseWorkItemFromScmPath(String scmPath) {
		if (scmPath != null) {
			int index = scmPath.indexOf(WORKITEM_APPENDED_TO_SCMPATH_DESC_PREFIX);
			if (index > -1) {
				index += WORKITEM_APPENDED_TO_SCMPATH_DESC_PREFIX.length();
				int index2 = scmPath.indexOf(WORKITEM_APPENDED_TO_SCMPATH_DESC_SUFFIX, index);
				// index < index2 rejects an empty list such as "(found in work item )".
				if (index2 > -1 && index < index2) {
					String subString = scmPath.substring(index, index2);
					String[] parts = subString.split(WORKITEM_SEPARATOR);
					Set<Integer> values = new HashSet<Integer>(parts.length);
					for (String next : parts) {
						values.add(Integer.parseInt(next));
					}
					return values;
				}
			}
		}
		return null;
	}

	/**
	 * @param scmPath
	 * @param workItems
	 * @return the given scmPath with the work items appended as a description
	 */
	public static String constructScmPathWithWorkItems(String scmPath, Set<String> workItems) {
		if (workItems == null || workItems.isEmpty()) {
			return scmPath;
		} else {
			StringBuilder buf = new StringBuilder();
			for (String wi : workItems) {
				if (buf.length() > 0) buf.append(',');
				buf.append(wi);
			}
			// This text matches the PREFIX and SUFFIX constants, so parseWorkItemFromScmPath can
			// read it back; for example "a/b.cbl" with {"12"} becomes "a/b.cbl (found in work item
			// 12)".
			return scmPath + " (found in work item "+buf.toString()+")";
		}
	}
	
	/**
	 * -1 marks an unparseable value; callers treat any value below 0 as not an id.
	 */
	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
	
	/**
	 * True only when the text parses as JSON and has the workItems key; any parse exception gives
	 * false.
	 */
	private static boolean isCorrectWorkItemString(String aString) {
		try {
			JSONObject workItemObject = JSONObject.parse(new StringReader(aString));
			return workItemObject.containsKey(WORKITEMS_ID);
		} catch (Exception e) {
			return false;
		}
	}
	
}
