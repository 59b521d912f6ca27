/*
 * Builds collections of item property names, starting from a small profile of item id, state id
 * and modified date. Work item types add the work item type property. Other types instead add
 * caller-supplied self-URI and title property names.
 */
package com.ibm.team.tpt.internal.service.util;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.eclipse.core.runtime.Assert;

public class AuditablesHelper {
	/**
	 * Fixed-size list, so the builders below copy it into a new ArrayList before adding to it.
	 */
	public static final Collection<String> AUDITABLE_SMALL_PROFILE = Arrays.asList(
			IItem.ITEM_ID_PROPERTY, IItem.STATE_ID_PROPERTY,
			IItem.MODIFIED_PROPERTY
			);

	public static Collection<String> allProperties(IItemType itemType) {
		// Casts to ItemType, so an IItemType of any other implementation fails with a
		// ClassCastException.
		return ((ItemType)itemType).propertyNames();
	}

	public static Collection<String> getProperties(ResourceProfile profile, IItemType itemType){
		// Fails the assertion when the profile was made for a different item type.
		Assert.isTrue(profile.getItemType().equals(itemType));
		return profile.getProperties();
	}

	public static Collection<String> createProperties(String... field){
		// The returned list has a fixed size and is backed by the given array.
		return Arrays.asList(field);
	}
	
	public static Collection<String> createPropertiesWithResourceType(IItemType itemType){
		Collection<String> profile = new ArrayList<String>();
		profile.addAll(AUDITABLE_SMALL_PROFILE);
		// A work item type gives four properties: the three small-profile ones plus the type
		// property.
		if(isWorkItemType(itemType.getName(), itemType.getNamespaceURI())){
			profile.add(IWorkItem.TYPE_PROPERTY);
		}
		return profile;
	}
	
	public static Collection<String> getBasicProperties(IItemType itemType, String selfUriAttributeName, String titleAttributeName) {
		Collection<String> profile = new ArrayList<String>();
		profile.addAll(AUDITABLE_SMALL_PROFILE);
		if(isWorkItemType(itemType.getName(), itemType.getNamespaceURI())){
			profile.add(IWorkItem.TYPE_PROPERTY);			
		} else {
			// Non-work-item types get the two caller-supplied names in place of the type property,
			// giving five properties.
			profile.add(selfUriAttributeName);
			profile.add(titleAttributeName);
		}
		return profile;
	}
	
	public static final boolean isWorkItemType(String name, String nsUri){
		// Both the name and the namespace must match IWorkItem.ITEM_TYPE; a matching name alone
		// returns false.
		if(name.equals(IWorkItem.ITEM_TYPE.getName()) && nsUri.equals(IWorkItem.ITEM_TYPE.getNamespaceURI())){
			return true;
		}else{
			return false;
		}
	}
}
