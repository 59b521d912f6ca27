package com.ibm.team.interop.service;

import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.dto.ITypeInfoDTO;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * This abstract implementation is intended to be sub-classed by clients to add
 * specialized behavior. There is no requirement to sub-class this
 * implementation; you may define your own implementation that directly
 * implements <code>IInteropItemManager</code>.
 */
public abstract class AbstractInteropItemManager extends AbstractInteropRepositoryManager {
	/**
	 * Gets the descriptors for the types of external objects that may be
	 * synced into Jazz work items. See
	 * <code>IInteropItemManager.getSupportedTypeInfo(..)</code>
	 * for more details.
	 * @param processArea the target project area
	 * @return descriptors for types of external objects that may be synced into
	 *     Jazz work items
	 */
	public ITypeInfoDTO[] getSupportedTypeInfo(IProcessArea processArea) {
		// The default supports no types and returns null. generateTypeConfiguration then returns
		// null as well.
		return null;
	}
	
	/**
	 * Generates the work item type configuration for a set of work item types.
	 * See
	 * <code>IInteropItemManager.generateTypeConfiguration(..)</code>
	 * for more details.
	 * @param processArea the project area with the types of interest
	 * @param externalTypeInfo an array of type info DTOs representing work item types
	 * @return an array of type info DTOs that are read/write friendly to add to a project configuration
	 */
	public ITypeInfoDTO[] generateTypeConfiguration(IProcessArea processArea, ITypeInfoDTO[] externalTypeInfo){
		// Null is returned, not an empty array, when there is nothing to translate.
		if(externalTypeInfo == null || externalTypeInfo.length == 0){
			return null;
		}
		// The result depends on this overridable hook. A subclass that does not override it always
		// gets null from this method.
		ITypeInfoDTO[] typeInfo = getSupportedTypeInfo(processArea);
		if(typeInfo == null || typeInfo.length == 0){
			return null;
		}
		// The result is index-aligned with externalTypeInfo. Any slot left unmatched stays null.
		// For example, mapped names ["defect", "", "task"] against supported names ["task",
		// "defect"] give [defect type, null, task type].
		ITypeInfoDTO[] returnedTypeInfo = new ITypeInfoDTO[externalTypeInfo.length];
		for(int i = 0; i < externalTypeInfo.length ; i++){
			// An entry with no mapped name is skipped and leaves a null slot. A null element in
			// externalTypeInfo throws a NullPointerException here.
			if(externalTypeInfo[i].getMappedName() == null || externalTypeInfo[i].getMappedName().length() == 0){
				//TODO do better things: log, throw error, etc.
				continue;
			}
			// The first supported type whose name equals the mapped name wins. The comparison is
			// case-sensitive.
			for(int j = 0; j < typeInfo.length; j++){
				if(externalTypeInfo[i].getMappedName().equals(typeInfo[j].getName())){
					returnedTypeInfo[i] = typeInfo[j];
					break;
				}else{
					returnedTypeInfo[i] = null;
				}
			}
		}
		return returnedTypeInfo;
	}
	
	/**
	 * Gets the project areas with work item types that can map to <code>URI</code>.
	 * @param itemHandle the handle for the work item
	 * @throws TeamRepositoryException 
	 */
	public IProcessArea getProcessArea(IItemHandle itemHandle) throws TeamRepositoryException {
		return null;
	}

	/**
	 * Gets the list of Jazz item properties corresponding to a specified list
	 * of external object properties, if any.
	 * @param propertyNames a list of property names of synchronized objects
	 * @return a list of property names to sync or <code>null</code>
	 */
	public List<String> getItemPropertyNames(List<String> propertyNames) {
		return null;
	}

	/**
	 * Indicates whether the given Jazz work item property has a history (and
	 * therefore can be versioned).
	 * @param propertyName work item property name
	 * @return <code>true</code> if the property has a history;
	 *     <code>false</code> otherwise
	 */
	public boolean propertyHasHistory(String propertyName) {
		// By default every property is treated as having a history.
		return true;
	}

	/**
	 * Indicates whether <code>syncRule</code> applies to the synchronized
	 * external object linked to <code>itemHandle</code>.
	 * @param syncRule the synchronization rule
	 * @param itemHandle the work item handle
	 * @return <code>true</code> if the sync rule should apply to the
	 *     synchronized external object linked to <code>itemHandle</code>;
	 *     <code>false</code> otherwise
	 * @throws TeamRepositoryException 
	 */
	public boolean syncRuleApplies(ISyncRule syncRule, IItemHandle itemHandle) throws TeamRepositoryException {
		return true;
	}
	
	/**
	 * Encodes the given work item reference.
	 * @param itemHandle work item reference
	 * @return encoded reference
	 */
	public static String encodeReference(IItemHandle itemHandle) {
		// A null handle or item id fails with a NullPointerException. Only the UUID is encoded, so
		// the item type must be supplied again when decoding.
		return itemHandle.getItemId().getUuidValue();
	}
	
	/**
	 * Decodes the given work item reference.
	 * @param itemId encoded work item reference
	 * @param itemType work item type
	 * @return decoded reference
	 */
	public static IItemHandle decodeReference(String itemId, IItemType itemType) {
		// Singleton mode throws on null, empty or multi-id input, so get(0) always has an element.
		return decodeReferences(itemId, itemType, UNKNOWN_PROPERTY, true).get(0);
	}

	/**
	 * Encodes the given collection of work item references into a single
	 * string.
	 * @param itemHandles collection of work item references
	 * @return encoded form of given work items (single string)
	 */
	public static String encodeReferenceCollection(Collection<? extends IItemHandle> itemHandles) {
		// A null collection fails here. An empty one encodes as the empty string, which decodes
		// back to an empty collection.
		if (itemHandles.size() == 0) {
			// shortcut trivial case
			return new String();
		} else {
            // compute set of distinct ids and total string length
            Set<String> idSet = new TreeSet<String>();
            // Presizing hint only. Duplicate ids are counted again, so the capacity may exceed the
            // final length.
            int length = 0;
            for (Iterator<? extends IItemHandle> i = itemHandles.iterator(); i.hasNext();) {
            	IItemHandle handle = i.next();
                String uuid = handle.getItemId().getUuidValue();
                idSet.add(uuid);
                if (length > 0)
                    ++length;
                length += (uuid.length());
            }
            
            // concatenate items with separating spaces
    		StringBuilder buf = new StringBuilder(length);
            // The TreeSet removes repeated ids and sorts them. The same set of handles always
            // gives the same string, whatever the input order.
            for (Iterator<String> i = idSet.iterator(); i.hasNext();) {
            	String uuid = i.next();
                if (buf.length() > 0)
                    buf.append(' ');
                buf.append(uuid);
            }
            return buf.toString();
		}
	}
	
	/**
	 * Decodes the given collection of work item references.
	 * @param itemIds encoded collection of work item references
	 * @param itemType work item type
	 * @return decoded collection of work item references
	 */
	public static Collection<? extends IItemHandle> decodeReferenceCollection(String itemIds, IItemType itemType) {
		// Unlike decodeReference, null or empty input yields an empty list instead of throwing.
		return decodeReferences(itemIds, itemType, UNKNOWN_PROPERTY, false);
	}
	
	/**
	 * Decodes an encoded collection of work item references or a single work
	 * item references.
	 * @param itemIds encoded collection of work item references
	 * @param itemType work item type
	 * @param propertyName property name for exception messages
	 * @param singleton <code>true</code> if <code>itemIds</code> is expected to
	 *     consist of a single work item reference
	 * @return decoded instances
	 */
	public static List<? extends IItemHandle> decodeReferences(String itemIds, IItemType itemType, String propertyName,
		boolean singleton) {
		// itemType is required even for empty input, because every decoded handle is created from
		// it.
		if (itemType == null)
            throw new IllegalArgumentException("The itemType argument must not be null");
        if (propertyName == null || propertyName.length() == 0)
            throw new IllegalArgumentException("The propertyName argument must not be null or empty");
        // In singleton mode a null or empty id string is an error. Otherwise it yields a new,
        // empty, mutable list.
        if (itemIds == null || itemIds.length() == 0) {
            if (singleton)
                throw new RuntimeException(NLS.bind(Messages.getServerString("AbstractInteropItemManager.EMPTY_ITEM_REFERENCE_VALUE"), propertyName));
            return new ArrayList<IItemHandle>();
        } else {
            // split string to extract IDs
            String[] uuids = itemIds.split("\\s+");
            
            // check single value
            if (singleton && uuids.length != 1)
                throw new RuntimeException(NLS.bind(Messages.getServerString("AbstractInteropItemManager.INVALID_SINGLE_ITEM_REFERENCE_VALUE"), itemIds, propertyName));

            // Handles keep the order of the ids in the string, and duplicates are not removed.
            List<IItemHandle> itemHandles = new ArrayList<IItemHandle>(uuids.length);
            for (String uuidString : uuids) {
            	// instantiate referenced items
                try {
                	// Every token must parse as a UUID. The first failure aborts the whole decode,
                	// and no partial list is returned.
                	UUID uuid = UUID.valueOf(uuidString);
                    IItemHandle handle = itemType.createItemHandle(uuid, null);
    	            itemHandles.add(handle);
                } catch (Exception e) {
	                // The message names the full input and the property, not the single token that
	                // failed.
	                throw new RuntimeException(NLS.bind(Messages.getServerString("AbstractInteropItemManager.INVALID_ITEM_REFERENCE_PROPERTY_VALUE"), itemIds, propertyName));                	
                }
            }
            return itemHandles;
        }
	}

	///////////////////////////////////////////////////////////////////////////////
	//
	// Common
	//
	///////////////////////////////////////////////////////////////////////////////

	private static final String UNKNOWN_PROPERTY = Messages.getServerString("AbstractInteropManager.UNKNOWN_PROPERTY");
}
