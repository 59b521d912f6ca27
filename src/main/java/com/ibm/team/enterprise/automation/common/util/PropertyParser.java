package com.ibm.team.enterprise.automation.common.util;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility methods for parsing ';'-separated lists of UUIDs and numbers
 * stored in build properties.
 * 
 */
public class PropertyParser {
	
	/**
	 * The one separator used both to split property values and to join them in toString and
	 * intsToString, so parsing and writing stay in step.
	 */
	private static String tokenSeparator = ";"; //$NON-NLS-1$
	
	/**
	 * Returns a valid IVersionableHandle array for the UUIDs in the given value.  
	 * 
	 * @param propertyValue the property value
	 * @return valid IVersionableHandle array, or empty array.
	 */
	public static IVersionableHandle[] toVerionableHandles(String propertyValue) {
		if (propertyValue == null) {
			return new IVersionableHandle[0];
		}
		List<IVersionableHandle> handles = new ArrayList<IVersionableHandle>();
		// String.split drops trailing empty tokens; inner empty tokens, as in "a;;b", reach
		// getUUID and are skipped there.
		for (String UUIDValue : propertyValue.split(tokenSeparator)) {
			UUID uuid = getUUID(UUIDValue);
			// Blank or malformed tokens are silently left out, so the array can be shorter than
			// the token count.
			if (uuid != null)
				handles.add((IVersionableHandle)IFileItem.ITEM_TYPE.createItemHandle(uuid, null));
		}
		return handles.toArray(new IVersionableHandle[handles.size()]);
	}
	
	/**
	 * Returns a semi-colon separated string for the given item handles.
	 * 
	 * @param handles the item handles to process, may be empty, but not null.
	 * @return a semi-colon separated String for the handles.
	 */
	public static String toString(IItemHandle[] handles) {
		// The separator goes before every element but the first: three handles give "u1;u2;u3"
		// with no trailing ';'. An empty array gives an empty string.
		StringBuffer aString = new StringBuffer();
		for (IItemHandle handle: handles){
			if (aString.length() > 0){
				aString.append(tokenSeparator); 
			}
			aString.append(handle.getItemId().getUuidValue());
		}
		return aString.toString();
	}
	
	/**
	 * Returns a IWorkItemHandle array for the UUIDs in the given value.
	 * @param propertyValue the property value
	 * @return valid IworkItemHandle array, or empty array.
	 */
	public static IWorkItemHandle[] toWorkItemHandles(String propertyValue) {
		if (propertyValue == null) {
			return new IWorkItemHandle[0];
		}
		List<IWorkItemHandle> handles = new ArrayList<IWorkItemHandle>();
		for (String UUIDValue : propertyValue.split(tokenSeparator)) {
			UUID uuid = getUUID(UUIDValue);
			if (uuid != null)
				handles.add((IWorkItemHandle)IWorkItem.ITEM_TYPE.createItemHandle(uuid, null));
		}
		return handles.toArray(new IWorkItemHandle[handles.size()]);
	}
	
	/**
	 * Returns a set of UUID strings.
	 * @param propertyValue the property value
	 * @return set of UUIDs
	 */
	public static Set<String> toWorkItemUUIDs(String propertyValue) {
		if (propertyValue == null) {
			return new HashSet<String>();
		}
		Set<String> uuids = new HashSet<String>();
		// Tokens are kept as given, with no trimming or UUID check; duplicates collapse in the
		// set.
		for (String UUIDValue : propertyValue.split(tokenSeparator)) {
			uuids.add(UUIDValue);
		}
		return uuids;
	}
	
	/**
	 * Returns a UUID instance for a given String.
	 * @param value  the String to convert to a UUID
	 * @return UUID instance, or null.
	 */
	private static UUID getUUID(String value) {
		// Blank tokens map to null, the same as malformed ones, instead of reaching UUID.valueOf.
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		try {
			return UUID.valueOf(value);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
	
	/**
	 * Returns a list of work item numbers for the given value.  
	 * 
	 * @param propertyValue the property value
	 * @return list of work item numbers, or null if the value is null.
	 */
	public static List<Integer> toWorkItemNumbers(String propertyValue) {
		// Unlike the handle methods, a null value gives null rather than an empty list.
		if (propertyValue == null) {
			return null;
		}
		List<Integer> workItemList = new ArrayList<Integer>();
		for (String wiNumber : propertyValue.split(tokenSeparator)) {
				// Tokens are not trimmed. Any empty or non-numeric token throws
				// NumberFormatException out of this method; "12;34" gives [12, 34].
				workItemList.add(Integer.parseInt(wiNumber));
		}
		return workItemList;
	}
	
	public static String intsToString(List<Integer> workItemNumbers){
		StringBuffer aString = new StringBuffer();
		for (Integer workItemNumber : workItemNumbers){
			if (aString.length() > 0){
				aString.append(tokenSeparator); 
			}
			aString.append(workItemNumber);
		}
		return aString.toString();
	}
	
	/**
	 * True only for ';'-separated non-zero integers. "12;34" is true; "12;0", "12;;34", "x" and
	 * null are false. Negative numbers pass.
	 */
	public static boolean isValidIntList(String propertyValue){
		if (propertyValue == null) {
			return false;
		}
		for (String wiNumber : propertyValue.split(tokenSeparator)) {
			if (wiNumber.isEmpty()){
				return false;
			}
			try{
				Integer wi = Integer.parseInt(wiNumber);
				if (wi == 0) {
					return false;
				}
			}catch (NumberFormatException e){
				return false;
			}
		}
		return true;
	}
	
	

}
