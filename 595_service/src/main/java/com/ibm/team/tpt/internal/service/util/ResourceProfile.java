/*
 * Describes which properties of an item type to fetch, as a profile that pairs the type with a
 * read-only collection of property IDs. Factory methods build the collection from a caller's list,
 * from every property of the type, or from the shared small auditable profile; the work item
 * methods fix the type. The constructor checks each property against the type.
 */
package com.ibm.team.tpt.internal.service.util;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.Assert;

public class ResourceProfile<T extends IItemHandle> {

	private ResourceProfile(IItemType itemType, Collection<String> properties)
	{
		this(itemType, properties, false);
	}

	private ResourceProfile(IItemType itemType, Collection<String> properties, boolean containsReferences)
	{
		// Each listed property must belong to the item type, or Eclipse's Assert throws; an empty
		// collection passes.
		Assert.isTrue(AuditablesHelper.allProperties(itemType).containsAll(properties));
		fItemType = itemType;
		// An unmodifiable view rather than a copy, so changes the caller later makes to its
		// collection still show through here.
		fProperties = Collections.unmodifiableCollection(properties);
	}

	public static <T extends IItemHandle> ResourceProfile<T> createProfile(IItemType itemType, Collection<String> properties)
	{
		return createProfile(itemType, properties, false);
	}

	public static <T extends IItemHandle> ResourceProfile<T> createProfile(IItemType itemType, Collection<String> properties,
	        boolean containsReferences)
	{
		return new ResourceProfile<T>(itemType, properties, containsReferences);
	}

	/**
	 * Creates a full profile, containing all the properties of the item type.
	 */
	public static <T extends IItemHandle> ResourceProfile<T> createFullProfile(IItemType itemType)
	{
		return createFullProfile(itemType, false);
	}

	public static <T extends IItemHandle> ResourceProfile<T> createFullProfile(IItemType itemType, boolean containsReferences)
	{
		return new ResourceProfile<T>(itemType, AuditablesHelper.allProperties(itemType), containsReferences);
	}

	/**
	 * Creates a small profile for the item type.
	 */
	public static <T extends IItemHandle> ResourceProfile<T> createSmallProfile(IItemType itemType)
	{
		return createSmallProfile(itemType, false);
	}

	public static <T extends IItemHandle> ResourceProfile<T> createSmallProfile(IItemType itemType, boolean containsReferences)
	{
		// The shared small profile must be a subset of the given type's properties, or the check
		// in the constructor fails.
		return new ResourceProfile<T>(itemType, AuditablesHelper.AUDITABLE_SMALL_PROFILE, containsReferences);
	}

	/**
	 * Creates a small profile for a work item
	 */
	public static ResourceProfile<IWorkItem> createSmallProfileForWorkItem()
	{
		// T is inferred as IWorkItem from the return type; the type parameter only tags the
		// profile.
		return createSmallProfile(IWorkItem.ITEM_TYPE, false);
	}

	/**
	 * Creates a full profile for a work item
	 */
	public static ResourceProfile<IWorkItem> createFullProfileForWorkItem()
	{
		return createFullProfile(IWorkItem.ITEM_TYPE, false);
	}

	public Collection<String> getProperties()
	{
		// Callers get the read-only view, so add or remove throws UnsupportedOperationException.
		return fProperties;
	}

	public IItemType getItemType()
	{
		return fItemType;
	}

	private IItemType fItemType;
	private Collection<String> fProperties; // List of property IDs of the item type.
}
