package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.client.IBuildCacheItem;
import com.ibm.team.build.extensions.common.ItemArrayList;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.build.extensions.common.IBuildCachePlatform;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Translator item class for client SystemDefinition Jazz build item.
 */
public class BuildCacheItemTranslator
	implements IBuildCacheItem<ISystemDefinition>, IBuildCachePlatform<ISystemDefinition>
{

	/**
	 * <code>repository</code> repository.
	 */
	private ITeamRepository repository;

	/**
	 * <code>processArea</code> process area.
	 */
	private IProcessAreaHandle processArea;

	/**
	 * <code>itemHandle</code> item handle.
	 */
	private IItemHandle itemHandle;

	/**
	 * <code>repositoryId</code> repository ID.
	 */
	private String repositoryId;

	/**
	 * <code>processAreaId</code> process area ID.
	 */
	private String processAreaId;

	/**
	 * <code>itemHandleId</code> item handle ID.
	 */
	private String itemHandleId;

	/**
	 * <code>partial</code> partial flag.
	 */
	private boolean partial;

	/**
	 * <code>standard</code> standard flag.
	 */
	private boolean standard;

	/**
	 * <code>complete</code> complete flag.
	 */
	private boolean complete;

	/**
	 * <code>hasItemList</code> flag to indicate if this type contains
	 * itemList data.
	 */
	private final boolean hasItemList;

	/**
	 * <code>hasItemMapByName</code> flag to indicate if this type contains
	 * itemMapByName data.
	 */
	private final boolean hasItemMapByName;

	/**
	 * <code>hasItemMapByUuid</code> flag to indicate if this type contains
	 * itemMapByUuid data.
	 */
	private final boolean hasItemMapByUuid;

	/**
	 * <code>itemList</code> list of item.
	 */
	private ItemArrayList<ISystemDefinition> itemList;

	/**
	 * <code>itemMapByName</code> map of item.
	 */
	private Map<String, ISystemDefinition> itemMapByName;

	/**
	 * <code>itemMapByUuid</code> map of item.
	 */
	private Map<String, ISystemDefinition> itemMapByUuid;

	/**
	 * <code>usages</code> usages attached to this type.
	 */
	private final Set<Integer> usages = new HashSet<Integer>();

	/**
	 * <code>platformLists</code> list of platform.
	 */
	private final Map<Platform, Map<Integer, List<ISystemDefinition>>> platformLists =
		new HashMap<Platform, Map<Integer, List<ISystemDefinition>>>();

	/**
	 * <code>constructor</code> Create a type translator.
	 *
	 * @param hasListArg flag to set usage of list.
	 * @param hasMapByNameArg flag to set usage of map by name.
	 * @param hasMapByUuidArg flag to set usage of map by UUID.
	 */
	public BuildCacheItemTranslator(final boolean hasListArg,
		final boolean hasMapByNameArg, final boolean hasMapByUuidArg)
		throws TeamRepositoryException
	{
		// These flags are final and decide which structures exist. A structure that is disabled
		// stays null for the object's lifetime, so the raw getters return null for it and every
		// other method skips it.
		hasItemList = hasListArg;
		hasItemMapByName = hasMapByNameArg;
		hasItemMapByUuid = hasMapByUuidArg;
		if (!hasItemList && !hasItemMapByName && hasItemMapByUuid)
		{
			throw new TeamRepositoryException(NLS.bind(
				Common.COMMON_BUILDCACHE_ITEM_EMPTY, this.getClass()
					.getSimpleName()));
		}
		if (hasItemList)
		{
			itemList = new ItemArrayList<ISystemDefinition>();
		}
		if (hasItemMapByName)
		{
			// The wrapper makes single calls such as get, put and remove atomic. Loops over
			// values() in this class add their own synchronized block on the map.
			itemMapByName = Collections
				.synchronizedMap(new HashMap<String, ISystemDefinition>());
		}
		if (hasItemMapByUuid)
		{
			itemMapByUuid = Collections
				.synchronizedMap(new HashMap<String, ISystemDefinition>());
		}
	}

	/**
	 * <code>addUsage</code> add usage.
	 *
	 * @param usageArg The usage to add.
	 */
	public final void addUsage(final int usageArg)
	{
		usages.add(Integer.valueOf(usageArg));
	}

	/**
	 * <code>hasUsage</code> check if an usage is set.
	 *
	 * @param usageArg the usage to check.
	 * @return flag for usage exist.
	 */
	public final boolean hasUsage(final int usageArg)
	{
		return usages.contains(Integer.valueOf(usageArg));
	}

	/**
	 * <code>setUsage</code> set the usage.
	 *
	 * @param usageArg the usage to set.
	 */
	public final void setUsage(final int usageArg)
	{
		// This replaces every usage with the single given one. addUsage keeps the existing usages,
		// and adding a duplicate has no effect.
		usages.clear();
		usages.add(Integer.valueOf(usageArg));
	}

	/**
	 * <code>getPlatformEntry</code> get a platform entry.
	 *
	 * @param platformArg the platform.
	 * @param usageArg the usage.
	 * @return a platform entry.
	 */
	public final List<ISystemDefinition> getPlatformEntry(
		final Platform platformArg, final Integer usageArg)
	{
		// Returns null both for an unknown platform and for a known platform without that usage.
		if (platformLists.containsKey(platformArg))
		{
			return platformLists.get(platformArg).get(usageArg);
		}
		return null;
	}

	/**
	 * <code>clearPlatformEntry</code> clear platform entries.
	 */
	public final void clearPlatformEntry()
	{
		platformLists.clear();
	}

	/**
	 * <code>hasPlatformEntry</code> check platform entry exist.
	 *
	 * @param platformArg the platform.
	 * @return a check flag for platform key.
	 */
	public final boolean hasPlatformEntry(final Platform platformArg)
	{
		return platformLists.containsKey(platformArg);
	}

	/**
	 * <code>hasPlatformEntry</code> check platform with usage entry exist.
	 *
	 * @param platformArg the platform.
	 * @param usageArg the usage.
	 * @return a check flag for platform and usage key.
	 */
	public final boolean hasPlatformEntry(final Platform platformArg,
		final Integer usageArg)
	{
		if (platformLists.containsKey(platformArg))
		{
			return platformLists.get(platformArg).containsKey(usageArg);
		}
		return false;
	}

	/**
	 * <code>setPlatformEntry</code> set a platform entry.
	 *
	 * @param platformArg the platform.
	 * @param usageArg the usage.
	 * @param itemsArg items to set.
	 */
	public final void setPlatformEntry(final Platform platformArg,
		final Integer usageArg, final List<ISystemDefinition> itemsArg)
	{
		// The inner usage map is created on the first set for a platform. After that,
		// hasPlatformEntry(platform) is true even if no usage is ever stored again.
		if (!platformLists.containsKey(platformArg))
		{
			platformLists
				.put(platformArg, new HashMap<Integer, List<ISystemDefinition>>());
		}
		// The given list is stored as is and replaces any list already stored for that usage. A
		// null list still makes hasPlatformEntry(platform, usage) return true.
		platformLists.get(platformArg).put(usageArg, itemsArg);
	}

	/** <code>getRepository</code> get the repository. */
	public final ITeamRepository getRepository()
	{
		return repository;
	}

	/** <code>getProcessArea</code> get the process area. */
	public final IProcessAreaHandle getProcessArea()
	{
		return processArea;
	}

	/** <code>getItemHandle</code> get the item handle. */
	public final IItemHandle getItemHandle()
	{
		return itemHandle;
	}

	/** <code>getRepositoryId</code> get the repository ID. */
	public final String getRepositoryId()
	{
		return repositoryId;
	}

	/** <code>getProcessAreaId</code> get the process area ID. */
	public final String getProcessAreaId()
	{
		return processAreaId;
	}

	/** <code>getItemHandleId</code> get the item handle ID. */
	public final String getItemHandleId()
	{
		return itemHandleId;
	}

	/**
	 * <code>getList</code> get the generic list.
	 *
	 * @return generic list of item.
	 */
	public final List<?> getList()
	{
		// This returns the same list object as getItemList, only typed loosely. It is null when
		// the list is disabled.
		return itemList;
	}

	/**
	 * <code>getItemList</code> get item list.
	 *
	 * @return the list.
	 */
	public final List<ISystemDefinition> getItemList()
	{
		return itemList;
	}

	/**
	 * <code>getItemMapByName</code> get map by name.
	 *
	 * @return the map by name.
	 */
	public final Map<String, ISystemDefinition> getItemMapByName()
	{
		return itemMapByName;
	}

	/**
	 * <code>getItemMapByUuid</code> get map by UUID.
	 *
	 * @return the map by UUID.
	 */
	public final Map<String, ISystemDefinition> getItemMapByUuid()
	{
		return itemMapByUuid;
	}

	/**
	 * <code>get</code> get item by item.
	 *
	 * @param itemArg the filter.
	 * @return the resolved item or null if not found.
	 */
	@Override
	public final ISystemDefinition get(final ISystemDefinition itemArg)
	{
		ISystemDefinition result = null;

		// Lookup prefers the list, then the name map, then the UUID map. If neither the list nor
		// the name map is enabled, the UUID map is used, and if it is disabled too the result is
		// null.
		if (hasItemList)
		{
			result = getItemList(itemArg);
		}
		else if (hasItemMapByName)
		{
			result = getItemMapByName(itemArg);
		}
		else
		{
			result = getItemMapByUuid(itemArg);
		}
		return result;
	}

	/**
	 * <code>get</code> get item by ID.
	 *
	 * @param itemArg the filter.
	 * @return the resolved item or null if not found.
	 */
	@Override
	public final ISystemDefinition get(final String itemArg)
	{
		// Any string that passes Verification.isUUID is looked up only as a UUID. A name that
		// happens to have UUID form is never searched by name here.
		if (Verification.isUUID(itemArg))
		{
			return getUuid(itemArg);
		}
		return getName(itemArg);
	}

	/**
	 * <code>getName</code> get item by name.
	 *
	 * @param nameArg the filter of name.
	 * @return the resolved item or null if not found.
	 */
	@Override
	public final ISystemDefinition getName(final String nameArg)
	{
		ISystemDefinition result = null;

		// Without a name map, the name is found by linear scan. A null name then returns null.
		if (hasItemMapByName)
		{
			result = getItemMapByName(nameArg);
		}
		else
		{
			result = getItemListByName(nameArg);
		}
		return result;
	}

	/**
	 * <code>getUuid</code> get item by UUID.
	 *
	 * @param uuidArg the filter of UUID.
	 * @return the resolved item or null if not found.
	 */
	@Override
	public final ISystemDefinition getUuid(final String uuidArg)
	{
		ISystemDefinition result = null;

		// Without a UUID map, the UUID is found by linear scan. A null UUID then returns null.
		if (hasItemMapByUuid)
		{
			result = getItemMapByUuid(uuidArg);
		}
		else
		{
			result = getItemListByUuid(uuidArg);
		}
		return result;
	}

	/**
	 * <code>getItemList</code> get item by location in the list.
	 *
	 * @param argLocation location in item list.
	 * @return the indexed item.
	 */
	@Override
	public final ISystemDefinition getItemList(
		final int argLocation)
	{
		ISystemDefinition result = null;

		if (hasItemList)
		{
			synchronized (itemList)
			{
				// An index at or beyond the size returns null instead of throwing. The size check
				// and the get share one lock, so the size cannot change between them.
				if (argLocation < itemList.size())
				{
					result = itemList.get(argLocation);
				}
			}
		}
		return result;
	}

	/**
	 * <code>getItemList</code> get item in the list.
	 *
	 * @param itemIn the filter item.
	 * @return the found item.
	 */
	@Override
	public final ISystemDefinition getItemList(
		final ISystemDefinition itemIn)
	{
		ISystemDefinition result = null;

		if (hasItemList)
		{
			synchronized (itemList)
			{
				result = itemList.get(itemIn);
			}
		}
		return result;
	}

	/**
	 * <code>getItemListByName</code> get item by name in the list.
	 *
	 * @param name the item name as filter.
	 * @return the found item.
	 */
	@Override
	public final ISystemDefinition getItemListByName(
		final String name)
	{
		ISystemDefinition result = null;

		if (name != null)
		{
			if (hasItemList)
			{
				synchronized (itemList)
				{
					for (ISystemDefinition item : itemList)
					{
						if (name.equals(item.getName()))
						{
							result = item;
							break;
						}
					}
				}
			}
			else if (hasItemMapByUuid)
			{
				// With no list, the name search falls back to a linear scan of the UUID map
				// values. Iterating a synchronizedMap view needs the map's own lock held,
				// otherwise concurrent puts can break the loop.
				synchronized (itemMapByUuid)
				{
					for (ISystemDefinition item : itemMapByUuid.values())
					{
						if (name.equals(item.getName()))
						{
							result = item;
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * <code>getItemListByUuid</code> get item by UUID in the list.
	 *
	 * @param uuid the item UUID as filter.
	 * @return the found item.
	 */
	@Override
	public final ISystemDefinition getItemListByUuid(
		final String uuid)
	{
		ISystemDefinition result = null;

		if (uuid != null)
		{
			if (hasItemList)
			{
				synchronized (itemList)
				{
					for (ISystemDefinition item : itemList)
					{
						if (uuid.equals(item.getItemId().getUuidValue()))
						{
							result = item;
							break;
						}
					}
				}
			}
			else if (hasItemMapByName)
			{
				// With no list, the UUID search falls back to scanning the name map values,
				// holding the map's lock for the same reason.
				synchronized (itemMapByName)
				{
					for (ISystemDefinition item : itemMapByName.values())
					{
						if (uuid.equals(item.getItemId().getUuidValue()))
						{
							result = item;
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * <code>getItemMapByName</code> get item by name in the map.
	 *
	 * @param name the item name as filter.
	 * @return the found item.
	 */
	@Override
	public final ISystemDefinition getItemMapByName(
		final String name)
	{
		ISystemDefinition result = null;

		if (hasItemMapByName)
		{
			result = itemMapByName.get(name);
		}
		return result;
	}

	/**
	 * <code>getItemMapByName</code> get item by item in the map.
	 *
	 * @param itemArg the item as filter.
	 * @return the found item.
	 */
	@Override
	public final ISystemDefinition
		getItemMapByName(final ISystemDefinition itemArg)
	{
		ISystemDefinition result = null;

		if (hasItemMapByName)
		{
			synchronized (itemMapByName)
			{
				for (ISystemDefinition item : itemMapByName.values())
				{
					// Matching is by item ID through sameItemId, not by the map key. The first hit
					// wins. A null itemArg throws here as soon as the map holds at least one
					// value.
					if (itemArg.sameItemId(item))
					{
						result = item;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * <code>getItemMapByUuid</code> get item by UUID in the map.
	 *
	 * @param uuid the item UUID as filter.
	 * @return the found item.
	 */
	@Override
	public final ISystemDefinition getItemMapByUuid(
		final String uuid)
	{
		ISystemDefinition result = null;

		if (hasItemMapByUuid)
		{
			result = itemMapByUuid.get(uuid);
		}
		return result;
	}

	/**
	 * <code>getItemMapByUuid</code> get item by item in the map.
	 *
	 * @param itemArg the item as filter.
	 * @return the found item.
	 */
	@Override
	public final ISystemDefinition
		getItemMapByUuid(final ISystemDefinition itemArg)
	{
		ISystemDefinition result = null;

		if (hasItemMapByUuid)
		{
			synchronized (itemMapByUuid)
			{
				for (ISystemDefinition item : itemMapByUuid.values())
				{
					if (itemArg.sameItemId(item))
					{
						result = item;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * <code>hasRepository</code> flag if repository exist.
	 *
	 * @return flag to indicate if item contains repository.
	 */
	public final boolean hasRepository()
	{
		if (repository != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * <code>hasProcessArea</code> flag if process area exist.
	 *
	 * @return flag to indicate if item contains process area.
	 */
	public final boolean hasProcessArea()
	{
		if (processArea != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * <code>hasItemHandle</code> flag if item handle exist.
	 *
	 * @return flag to indicate if item contains item handle.
	 */
	public final boolean hasItemHandle()
	{
		if (itemHandle != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * <code>hasRepositoryId</code> flag if repository ID exist.
	 *
	 * @return flag to indicate if item contains repository ID.
	 */
	public final boolean hasRepositoryId()
	{
		if (repositoryId != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * <code>hasProcessAreaId</code> flag if process area ID exist.
	 *
	 * @return flag to indicate if item contains process area ID.
	 */
	public final boolean hasProcessAreaId()
	{
		if (processAreaId != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * <code>hasItemHandleId</code> flag if item handle ID exist.
	 *
	 * @return flag to indicate if item contains item handle ID.
	 */
	public final boolean hasItemHandleId()
	{
		if (itemHandleId != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * <code>hasItemList</code> flag if item list configured.
	 *
	 * @return flag to indicate usage of item list.
	 */
	@Override
	public final boolean hasItemList()
	{
		return hasItemList;
	}

	/**
	 * <code>hasItemMapByName</code> flag if item map by name configured.
	 *
	 * @return flag to indicate usage of item map by name.
	 */
	@Override
	public final boolean hasItemMapByName()
	{
		return hasItemMapByName;
	}

	/**
	 * <code>hasItemMapByUuid</code> flag if item map by UUID configured.
	 *
	 * @return flag to indicate usage of item map by UUID.
	 */
	@Override
	public final boolean hasItemMapByUuid()
	{
		return hasItemMapByUuid;
	}

	/**
	 * <code>isPartial</code> update status of item.
	 *
	 * @return the partial flag.
	 */
	public final boolean isPartial()
	{
		return partial;
	}

	/**
	 * <code>isStandard</code> update status of item.
	 *
	 * @return the standard flag.
	 */
	public final boolean isStandard()
	{
		return standard;
	}

	/**
	 * <code>isComplete</code> update status of item.
	 *
	 * @return the complete flag.
	 */
	public final boolean isComplete()
	{
		return complete;
	}

	/**
	 * <code>isEmpty</code> check if all cache are empty.
	 *
	 * @return flag telling the cache status for all managed collections.
	 */
	public final boolean isEmpty()
	{
		// Disabled structures count as empty. With no structure enabled, this always returns true.
		if (isItemListEmpty() && isItemMapByNameEmpty() && isItemMapByUuidEmpty())
		{
			return true;
		}
		return false;
	}

	/**
	 * <code>isItemListEmpty</code> check if item list is empty.
	 *
	 * @return the emptiness of the list.
	 */
	public final boolean isItemListEmpty()
	{
		boolean result = true;

		if (hasItemList)
		{
			synchronized (itemList)
			{
				result = itemList.size() == 0;
			}
		}
		return result;
	}

	/**
	 * <code>isItemMapByNameEmpty</code> check if item map by name is empty.
	 *
	 * @return the emptiness of the map.
	 */
	public final boolean isItemMapByNameEmpty()
	{
		return hasItemMapByName ? itemMapByName.size() == 0
			: true;
	}

	/**
	 * <code>isItemMapByUuidEmpty</code> check if item map by UUID is empty.
	 *
	 * @return the emptiness of the map.
	 */
	public final boolean isItemMapByUuidEmpty()
	{
		return hasItemMapByUuid ? itemMapByUuid.size() == 0
			: true;
	}

	/**
	 * <code>setRepository</code> set the repository.
	 *
	 * @param repositoryArg the repository to set.
	 */
	public final void setRepository(final ITeamRepository repositoryArg)
	{
		repository = repositoryArg;
	}

	/**
	 * <code>setProcessArea</code> set the process area.
	 *
	 * @param processAreaArg the process area to set.
	 */
	public final void setProcessArea(final IProcessAreaHandle processAreaArg)
	{
		processArea = processAreaArg;
	}

	/**
	 * <code>setItemHandle</code> set the item handle.
	 *
	 * @param itemHandleArg the item handle to set.
	 */
	public final void setItemHandle(final IItemHandle itemHandleArg)
	{
		itemHandle = itemHandleArg;
	}

	/**
	 * <code>setRepositoryId</code> set the ID of the repository.
	 *
	 * @param repositoryIdArg the repository ID to set.
	 */
	public final void setRepositoryId(final String repositoryIdArg)
	{
		repositoryId = repositoryIdArg;
	}

	/**
	 * <code>setProcessAreaId</code> set the ID of the process area.
	 *
	 * @param processAreaIdArg the process area ID to set.
	 */
	public final void setProcessAreaId(final String processAreaIdArg)
	{
		processAreaId = processAreaIdArg;
	}

	/**
	 * <code>setItemHandleId</code> set the ID of the item handle.
	 *
	 * @param itemHandleIdArg the ID of the item handle to set.
	 */
	public final void setItemHandleId(final String itemHandleIdArg)
	{
		itemHandleId = itemHandleIdArg;
	}

	/**
	 * <code>setPartial</code> set status to partial.
	 */
	public final void setPartial()
	{
		// Each of the three status setters leaves exactly one flag true. Before any setter is
		// called, all three are false.
		partial = true;
		standard = false;
		complete = false;
	}

	/**
	 * <code>setStandard</code> set status to standard.
	 */
	public final void setStandard()
	{
		partial = false;
		standard = true;
		complete = false;
	}

	/**
	 * <code>setComplete</code> set status to complete.
	 */
	public final void setComplete()
	{
		partial = false;
		standard = false;
		complete = true;
	}

	/**
	 * <code>setItemList</code> set the modified list.
	 *
	 * @param listArg the list to set.
	 */
	public final void setItemList(final List<ISystemDefinition> listArg)
	{
		if (hasItemList)
		{
			synchronized (itemList)
			{
				// Clear and addAll run under one lock, so other synchronized readers never see the
				// list half replaced.
				itemList.clear();
				itemList.addAll(listArg);
			}
		}
	}

	/**
	 * <code>setItemMapByName</code> set the modified map by name.
	 *
	 * @param mapArg the map by name to set.
	 */
	public final void setItemMapByName(final Map<String, ISystemDefinition> mapArg)
	{
		if (hasItemMapByName)
		{
			// A synchronizedMap locks on itself, so holding it here makes clear plus putAll a
			// single step for every other map call.
			synchronized (itemMapByName)
			{
				itemMapByName.clear();
				itemMapByName.putAll(mapArg);
			}
		}
	}

	/**
	 * <code>setItemMapByUuid</code> set the modified map by UUID.
	 *
	 * @param mapArg the map by UUID to set.
	 */
	public final void setItemMapByUuid(final Map<String, ISystemDefinition> mapArg)
	{
		if (hasItemMapByUuid)
		{
			// The clear and putAll run under the map's own lock for the same reason as in
			// setItemMapByName.
			synchronized (itemMapByUuid)
			{
				itemMapByUuid.clear();
				itemMapByUuid.putAll(mapArg);
			}
		}
	}

	/**
	 * <code>toItemList</code> get a copy of the list.
	 *
	 * @return the copied list.
	 */
	public final List<ISystemDefinition> toItemList()
	{
		List<ISystemDefinition> result = null;

		if (hasItemList)
		{
			synchronized (itemList)
			{
				// The copy is taken while the lock is held, so it reflects one consistent state of
				// the list.
				result = new ItemArrayList<ISystemDefinition>(itemList);
			}
		}
		return result;
	}

	/**
	 * <code>toItemMapByName</code> get a copy of the map by name.
	 *
	 * @return the copied map by name.
	 */
	public final Map<String, ISystemDefinition> toItemMapByName()
	{
		Map<String, ISystemDefinition> result = null;

		if (hasItemMapByName)
		{
			result = new HashMap<String, ISystemDefinition>(itemMapByName);
		}
		return result;
	}

	/**
	 * <code>toItemMapByUuid</code> get a copy of the map by UUID.
	 *
	 * @return the copied map by UUID.
	 */
	public final Map<String, ISystemDefinition> toItemMapByUuid()
	{
		Map<String, ISystemDefinition> result = null;

		if (hasItemMapByUuid)
		{
			result = new HashMap<String, ISystemDefinition>(itemMapByUuid);
		}
		return result;
	}

	/**
	 * <code>add</code> add an item to all structures.
	 *
	 * @param itemIn the item to add.
	 */
	@Override
	public final void add(final ISystemDefinition itemIn)
	{
		// The item goes into every enabled structure. The name map is keyed by getName() and the
		// UUID map by the item ID's UUID value. A put on an existing key replaces the earlier
		// item, so two items with the same name leave only the last one in the name map.
		if (hasItemList)
		{
			addItemList(itemIn);
		}
		if (hasItemMapByName)
		{
			addItemMapByName(itemIn.getName(), itemIn);
		}
		if (hasItemMapByUuid)
		{
			addItemMapByUuid(itemIn.getItemId().getUuidValue(), itemIn);
		}
	}

	/**
	 * <code>addItemList</code> add an item to the list.
	 *
	 * @param itemIn the item to add.
	 *
	 * @return the status for list addition.
	 */
	@Override
	public final boolean addItemList(final ISystemDefinition itemIn)
	{
		boolean result = false;

		if (hasItemList)
		{
			synchronized (itemList)
			{
				// The removal runs before the add and under the same lock, so the new instance
				// replaces whatever removeAny drops. Otherwise it would sit beside it. The return
				// value is only that of add.
				itemList.removeAny(itemIn);
				result = itemList.add(itemIn);
			}
		}
		return result;
	}

	/**
	 * <code>addItemMapByName</code> add an item to the map by named key.
	 *
	 * @param name the name to set.
	 * @param itemIn the item to add.
	 */
	@Override
	public final void addItemMapByName(final String name,
		final ISystemDefinition itemIn)
	{
		if (hasItemMapByName)
		{
			itemMapByName.put(name, itemIn);
		}
	}

	/**
	 * <code>addItemMapByUuid</code> add an item to the map by UUID key.
	 *
	 * @param uuid the UUID to set.
	 * @param itemIn the item to add.
	 */
	@Override
	public final void addItemMapByUuid(final String uuid,
		final ISystemDefinition itemIn)
	{
		if (hasItemMapByUuid)
		{
			itemMapByUuid.put(uuid, itemIn);
		}
	}

	/**
	 * <code>addAllItemList</code> add an item collection to the list.
	 *
	 * @param itemsIn the collection of item to add.
	 *
	 * @return the global status.
	 */
	@Override
	public final boolean addAllItemList(final List<ISystemDefinition> itemsIn)
	{
		boolean result = false;

		if (hasItemList)
		{
			synchronized (itemList)
			{
				for (ISystemDefinition item : itemsIn)
				{
					// Matching existing entries are dropped before appending. Duplicates within
					// itemsIn itself are not removed and are all appended.
					if (itemList.contains(item))
					{
						itemList.removeAny(item);
					}
				}
				result = itemList.addAll(itemsIn);
			}
		}
		return result;
	}

	/**
	 * <code>addAllItemMapByName</code> add an item map by named key.
	 *
	 * @param items the map of items.
	 *
	 */
	@Override
	public final void addAllItemMapByName(final Map<String, ISystemDefinition> items)
	{
		if (hasItemMapByName)
		{
			itemMapByName.putAll(items);
		}
	}

	/**
	 * <code>addAllItemMapByUuid</code> add an item map by UUID key.
	 *
	 * @param items the map of items.
	 *
	 */
	@Override
	public final void addAllItemMapByUuid(final Map<String, ISystemDefinition> items)
	{
		if (hasItemMapByUuid)
		{
			itemMapByUuid.putAll(items);
		}
	}

	/**
	 * <code>clear</code> clear all caches.
	 */
	@Override
	public final void clear()
	{
		// Clearing also drops all platform entries, not just the item structures.
		clearItemList();
		clearItemMapByName();
		clearItemMapByUuid();
		clearPlatformEntry();
	}

	/**
	 * <code>clearItemList</code> clear the list.
	 */
	public final void clearItemList()
	{
		if (hasItemList)
		{
			synchronized (itemList)
			{
				itemList.clear();
			}
		}
	}

	/**
	 * <code>clearItemMapByName</code> clear the map.
	 */
	public final void clearItemMapByName()
	{
		if (hasItemMapByName)
		{
			itemMapByName.clear();
		}
	}

	/**
	 * <code>clearItemMapByUuid</code> clear the map.
	 */
	public final void clearItemMapByUuid()
	{
		if (hasItemMapByUuid)
		{
			itemMapByUuid.clear();
		}
	}

	/**
	 * <code>contains</code> check if item exists in the list.
	 *
	 * @param itemIn item to search.
	 * @return flag if the item exists.
	 */
	@Override
	public final boolean contains(final ISystemDefinition itemIn)
	{
		boolean result = false;

		// This uses the same preference order as get(ISystemDefinition): list, then name map, then
		// UUID map.
		if (hasItemList)
		{
			result = itemListContains(itemIn);
		}
		else if (hasItemMapByName)
		{
			result = itemMapByNameContains(itemIn);
		}
		else
		{
			result = itemMapByUuidContains(itemIn);
		}
		return result;
	}

	/**
	 * <code>contains</code> check if item exists.
	 *
	 * @param itemIn item to search.
	 * @return flag if the item exists.
	 */
	@Override
	public final boolean contains(final String itemIn)
	{
		if (Verification.isUUID(itemIn))
		{
			return containsUuid(itemIn);
		}
		return containsName(itemIn);
	}

	/**
	 * Check if the specified UUID is in the collection.
	 *
	 * @param uuid UUID to check.
	 *
	 * @return true if the UUID is in the collection.
	 */
	public final boolean contains(final UUID uuid)
	{
		// A null uuid throws here, before any lookup.
		return containsUuid(uuid.getUuidValue());
	}

	/**
	 * Check if the batch of specified items, UUIDs or names is in the
	 * collection.
	 *
	 * @param itemList list to check.
	 *
	 * @return true if all the entries are in the collection.
	 */
	public final boolean containsAll(final List<?> itemList)
	{
		boolean result = false;

		// A null or empty list returns false, not true. A list whose first entry is null also
		// returns false, because null fails every instanceof test below.
		if (itemList != null && itemList.size() > 0)
		{
			boolean search = true;
			Iterator<?> iterator = itemList.iterator();
			Object entry;

			if (itemList.get(0) instanceof ISystemDefinition)
			{
				// The element type is chosen from the first entry only and every later entry is
				// cast to that type, so a list that mixes items, UUIDs and strings throws
				// ClassCastException. Each loop also stops at the first null entry and returns
				// whatever the last check gave. For example, [a, null, b], where a matches,
				// returns true without testing b.
				while (search && iterator.hasNext() && (entry = iterator.next()) != null)
				{
					search =
						contains((ISystemDefinition) entry);
				}
			}
			else if (itemList.get(0) instanceof UUID)
			{
				while (search && iterator.hasNext() && (entry = iterator.next()) != null)
				{
					search = contains((UUID) entry);
				}
			}
			else if (itemList.get(0) instanceof String)
			{
				// The choice between UUID and name is made once, from the first string. In a mixed
				// list of UUIDs and names, the strings of the other kind are looked up the wrong
				// way and usually fail the check.
				if (Verification.isUUID((String) itemList.get(0)))
				{
					while (search && iterator.hasNext() && (entry = iterator.next()) != null)
					{
						search =
							containsUuid((String) entry);
					}
				}
				else
				{
					while (search && iterator.hasNext() && (entry = iterator.next()) != null)
					{
						search =
							containsName((String) entry);
					}
				}
			}
			else
			{
				search = false;
			}
			result = search;
		}
		return result;
	}

	/**
	 * <code>containsName</code> contains item by name.
	 *
	 * @param nameArg the name filter to search for an item.
	 *
	 * @return flag if item list contains item.
	 */
	@Override
	public final boolean containsName(final String nameArg)
	{
		boolean result = false;

		// This follows the same fallback as getName: a map key check when the name map exists, a
		// linear scan otherwise.
		if (hasItemMapByName)
		{
			result = itemMapByNameContains(nameArg);
		}
		else
		{
			result = itemListContainsName(nameArg);
		}
		return result;
	}

	/**
	 * <code>containsUuid</code> contains item by UUID.
	 *
	 * @param uuidArg the UUID filter to search for an item.
	 *
	 * @return flag if item list contains item.
	 */
	@Override
	public final boolean containsUuid(final String uuidArg)
	{
		boolean result = false;

		// This follows the same fallback as getUuid: a map key check when the UUID map exists, a
		// linear scan otherwise.
		if (hasItemMapByUuid)
		{
			result = itemMapByUuidContains(uuidArg);
		}
		else
		{
			result = itemListContainsUuid(uuidArg);
		}
		return result;
	}

	/**
	 * <code>itemListContains</code> contains item in the list.
	 *
	 * @param itemIn the filter item.
	 *
	 * @return flag if item list contains item.
	 */
	@Override
	public final boolean itemListContains(final ISystemDefinition itemIn)
	{
		boolean result = false;

		if (hasItemList)
		{
			synchronized (itemList)
			{
				result = itemList.contains(itemIn);
			}
		}
		return result;
	}

	/**
	 * <code>itemListContainsName</code> contains item by name in the list.
	 *
	 * @param name the name filter to search for an item.
	 *
	 * @return flag if item list contains item.
	 */
	public final boolean itemListContainsName(final String name)
	{
		boolean result = false;

		if (name != null)
		{
			if (hasItemList)
			{
				synchronized (itemList)
				{
					for (ISystemDefinition item : itemList)
					{
						if (name.equals(item.getName()))
						{
							result = true;
							break;
						}
					}
				}
			}
			else if (hasItemMapByUuid)
			{
				// This is the same fallback as getItemListByName: with no list, the UUID map
				// values are scanned while its lock is held.
				synchronized (itemMapByUuid)
				{
					for (ISystemDefinition item : itemMapByUuid.values())
					{
						if (name.equals(item.getName()))
						{
							result = true;
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * <code>itemListContainsUuid</code> contains item by UUID in the list.
	 *
	 * @param uuid the UUID filter to search for an item.
	 *
	 * @return flag if item list contains item.
	 */
	public final boolean itemListContainsUuid(final String uuid)
	{
		boolean result = false;

		if (uuid != null)
		{
			if (hasItemList)
			{
				synchronized (itemList)
				{
					for (ISystemDefinition item : itemList)
					{
						if (uuid.equals(item.getItemId().getUuidValue()))
						{
							result = true;
							break;
						}
					}
				}
			}
			else if (hasItemMapByName)
			{
				// This is the same fallback as getItemListByUuid: with no list, the name map
				// values are scanned while its lock is held.
				synchronized (itemMapByName)
				{
					for (ISystemDefinition item : itemMapByName.values())
					{
						if (uuid.equals(item.getItemId().getUuidValue()))
						{
							result = true;
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * <code>itemMapByNameContains</code> check if cache contains name.
	 *
	 * @param name the name filter to search for an item.
	 *
	 * @return flag if item map by name contains item.
	 */
	public final boolean itemMapByNameContains(final String name)
	{
		boolean result = false;

		if (hasItemMapByName)
		{
			result = itemMapByName.containsKey(name);
		}
		return result;
	}

	/**
	 * <code>itemMapByNameContains</code> check if cache contains item.
	 *
	 * @param itemArg the item filter to search for an item.
	 *
	 * @return flag if item map by name contains item.
	 */
	@Override
	public final boolean itemMapByNameContains(final ISystemDefinition itemArg)
	{
		boolean result = false;

		if (hasItemMapByName)
		{
			synchronized (itemMapByName)
			{
				for (ISystemDefinition item : itemMapByName.values())
				{
					// Null values in the map are skipped. Matching is by item ID, not by name key.
					if (item != null && item.sameItemId(itemArg))
					{
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * <code>itemMapByUuidContains</code> check if cache contains UUID.
	 *
	 * @param uuid the UUID filter to search for an item.
	 *
	 * @return flag if item map by UUID contains item.
	 */
	public final boolean itemMapByUuidContains(final String uuid)
	{
		boolean result = false;

		if (hasItemMapByUuid)
		{
			result = itemMapByUuid.containsKey(uuid);
		}
		return result;
	}

	/**
	 * <code>itemMapByUuidContains</code> check if cache contains item.
	 *
	 * @param itemArg the item filter to search for an item.
	 *
	 * @return flag if item map by UUID contains item.
	 */
	@Override
	public final boolean itemMapByUuidContains(final ISystemDefinition itemArg)
	{
		boolean result = false;

		if (hasItemMapByUuid)
		{
			synchronized (itemMapByUuid)
			{
				for (ISystemDefinition item : itemMapByUuid.values())
				{
					// Null values in the map are skipped. Matching is by item ID, not by the UUID
					// key.
					if (item != null && item.sameItemId(itemArg))
					{
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * <code>removeItemList</code> remove item from the item list.
	 *
	 * @param itemIn item to remove.
	 *
	 * @return flag to indicate removal has been successful.
	 */
	@Override
	public final boolean removeItemList(final ISystemDefinition itemIn)
	{
		boolean result = false;

		if (hasItemList)
		{
			synchronized (itemList)
			{
				// Only the list is touched. Entries for the same item in the name or UUID map stay
				// until they are removed separately.
				result = itemList.remove(itemIn);
			}
		}
		return result;
	}

	/**
	 * <code>removeItemMapByName</code> remove item from the map by name.
	 *
	 * @param name item name to remove.
	 */
	public final void removeItemMapByName(final String name)
	{
		if (hasItemMapByName)
		{
			// Only the name map is touched. The list and the UUID map keep the item.
			itemMapByName.remove(name);
		}
	}

	/**
	 * <code>removeItemMapByUuid</code> remove item from the map by UUID.
	 *
	 * @param uuid item UUID to remove.
	 */
	public final void removeItemMapByUuid(final String uuid)
	{
		if (hasItemMapByUuid)
		{
			itemMapByUuid.remove(uuid);
		}
	}
}
