package com.ibm.team.enterprise.build.common.promotion.build;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * A utility to parse UUID values separated by a ';'.
 * 
 * all methods are public static
 * 
 */
public class PropertyParser {

	/**
	 * Used as a regular expression by String.split. ";" has no special meaning there, so it splits
	 * literally.
	 */
	private static String tokenSeparator = ";"; //$NON-NLS-1$
	/**
	* Transforms a (build) property value into IVersionableHandle[] array.
	* Values that cannot be transformed into a UUID are skipped.
	*
	*
	* @param propertyValue
	* @return empty IVersionableHandle[] if no handles defined, handle[] otherwise
	*
	*
	* 
	*/

	public static IVersionableHandle[] toVerionableHandles(String propertyValue){

		if (propertyValue == null)
			return new IVersionableHandle[]{};

		List<IVersionableHandle> handles = new ArrayList<IVersionableHandle>();

		// String.split drops trailing empty tokens, so "x;" yields just "x".
		for (String UUIDValue : propertyValue.split(tokenSeparator)){

			UUID uuid = getUUID(UUIDValue);

			if (uuid != null){

				// Every handle is created as a file item type, whatever item the UUID actually
				// refers to.
				handles.add((IVersionableHandle) IFileItem.ITEM_TYPE.createItemHandle(uuid, null));
			}
		}

		return (handles.toArray(new IVersionableHandle[handles.size()]));
	}

	/**
	* Transforms a (build) property value into a list of IVersionableHandle.
	*/

	public static List<IVersionableHandle> toList(String propertyValue) {
		// Same parsing as toVerionableHandles, but returns a mutable list. The empty check returns
		// early before splitting.
		if (propertyValue == null || "".equals(propertyValue)) //$NON-NLS-1$
			return new ArrayList<IVersionableHandle>();

		List<IVersionableHandle> handles = new ArrayList<IVersionableHandle>();

		for (String UUIDValue : propertyValue.split(tokenSeparator)){

			UUID uuid = getUUID(UUIDValue);

			if (uuid != null){

				handles.add((IVersionableHandle) IFileItem.ITEM_TYPE.createItemHandle(uuid, null));
			}
		}

		return handles;
	}

	/**
	* Transform an IItemHandle[] array (possibly empty) into a build property value ";"-separated list of UUIDs.
	* The string value may be empty.
	*
	* @param IItemHandle[] array (possibly empty)
	* @return e.g."123456;323523"
	*
	*  
	*/
	public static String toString(IItemHandle[] handles){

		// The separator goes only between entries, so {a, b} gives "a;b" and an empty array gives
		// "". The array itself must not be null.
		StringBuffer aString = new StringBuffer();
		for (IItemHandle handle : handles){

			if (aString.length() > 0)
				aString.append(tokenSeparator);
			aString.append(handle.getItemId().getUuidValue());
		}

		return aString.toString();

	}

	/**
	 * Transform a build property value into a IWorkItemHandle[] array.
	 * The property value is a string containing ";"-separated list of UUIDs.
	 * @param propertyValue
	 * @return
	 * 
	 */

	public static IWorkItemHandle[] toWorkItemHandles(String propertyValue){

		if (propertyValue == null)
			return new IWorkItemHandle[]{};

		List<IWorkItemHandle> handles = new ArrayList<IWorkItemHandle>();

		for (String UUIDValue : propertyValue.split(tokenSeparator)){

			UUID uuid = getUUID(UUIDValue);

			if (uuid != null){

				handles.add((IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(uuid, null));
			}
		}

		return (handles.toArray(new IWorkItemHandle[handles.size()]));

	}

	/**
	 * Transform a List of IWorkItem handles into a build property value.
	 * The property value is a string containing ";"-separated list of WorkItemIds.
	 * @param List of IWorkItem handles
	 * @return String containing ";"-separated list of WorkItemIds.
	 * 
	 */

	public static String toString(List<IWorkItem> workItems) {
		StringBuffer buffer = new StringBuffer();

		// The list must not be null. This joins numeric work item ids, not UUIDs.
		for (IWorkItem workItem:workItems){

			if (buffer.length() > 0)
				buffer.append(tokenSeparator);
			buffer.append(workItem.getId());
		}
		return buffer.toString();
	}

	/**
	 * Transform an array of work items ids into a string.
	 * This function limits array to twenty entries to avoid too long strings which are unreadable in the property file.
	 * @param workItemIds
	 * 
	 */

	public static String toString(int[] workItemIds) {
		StringBuffer buffer = new StringBuffer();

		int stop = workItemIds.length;
		// Caps output at 20 ids. For 25 ids the result is the first 20 joined by ";" with ". . ."
		// appended directly after the 20th id. That suffix is not a number, so such a value cannot
		// be read back by toWorkItemIds.
		if (stop > 20)
			stop = 20;

		for (int i = 0; i < stop; i++){

			if (buffer.length() > 0)
				buffer.append(tokenSeparator);
			buffer.append(workItemIds[i]);
		}
		if (workItemIds.length > stop)
			buffer.append(". . ."); //$NON-NLS-1$
		return buffer.toString();
	}
	
	/**
	 * Transform a build property value into an int[] array.
	 * The property value is a string containing ";"-separated list of work item ids.
	 * @param propertyValue
	 * @return
	 * 
	 */

	public static int[] toWorkItemIds(String propertyValue){
		if (propertyValue == null)
			return new int[]{};

		// Every token must be a decimal int, or Integer.valueOf throws NumberFormatException. An
		// empty string splits into one empty token and so also throws. Only null returns an empty
		// array.
		String[] idValues = propertyValue.split(tokenSeparator);
		int[] workItemIds = new int[idValues.length];
		for (int i = 0; i < idValues.length; i++)
			workItemIds[i] = Integer.valueOf(idValues[i]);
		return (workItemIds);

	}

	/**
	 * get UUID from given String. null will be returned for empty or invalid values.
	 * @param value
	 * @return
	 * 
	 */

	private static UUID getUUID(String value){
		// A blank value is rejected using the trimmed form, but the untrimmed value is passed to
		// UUID.valueOf. Only IllegalArgumentException is turned into null.
		if (value != null && value.trim().length() != 0)
			try {
				return (UUID.valueOf(value));
			} catch (IllegalArgumentException e){
				return null;
			}
		return null;
	}
}
