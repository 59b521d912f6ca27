package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.client.IBuildCacheItem;
import com.ibm.team.build.extensions.common.ItemArrayList;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.build.extensions.common.IBuildCachePlatform;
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
 * The {@link BuildCacheItemDataset} class contains a set of data for basic use by an associated build
 * cache.
 * <p>
 * The data set stored in an instance of this class is referenced by the associated class for the purpose of
 * basic maintenance of the items that is has accumulated.
 *
 */
public class BuildCacheItemDataset
implements IBuildCacheItem<ISystemDefinition>, IBuildCachePlatform<ISystemDefinition> {

   /*
    * Fields.
    */
   /**
    * The team repository for the design items.
    */
   private ITeamRepository repository;

   /**
    * The process area for the design items.
    */
   private IProcessAreaHandle processArea;

   /**
    * The System Definition item handle.
    */
   private IItemHandle itemHandle;

   /**
    * The Team Repository id for the design items.
    */
   private String repositoryId;

   /**
    * The Process Area id for the design items.
    */
   private String processAreaId;

   /**
    * The System Definition item id for the design items.
    */
   private String itemHandleId;

   /**
    * Flag indicating if the items are partially cached.
    */
   private boolean partial;

   /**
    * Flag indicating if the items are standardly cached.
    */
   private boolean standard;

   /**
    * Flag indicating if the items map is fully cached.
    */
   private boolean complete;

   /**
    * Flag indicating if this is for use of an item list.
    */
   private final boolean hasItemList;

   /**
    * Flag indicating if this is for use of an item map of items by the name.
    */
   private final boolean hasItemMapByName;

   /**
    * Flag indicating if this is for use of an item map of items by the item id uuid.
    */
   private final boolean hasItemMapByUuid;

   /**
    * The list of design items in the build cache.
    */
   private ItemArrayList<ISystemDefinition> itemList;

   /**
    * The map of design items in the build cache by the name.
    */
   private Map<String, ISystemDefinition> itemMapByName;

   /**
    * The map of design items in the build cache by the id uuid.
    */
   private Map<String, ISystemDefinition> itemMapByUuid;

   /**
    * The usages for the system definition items that may be added,
    * and available, to the build cache.
    */
   private final Set<Integer> usages;

   /**
    * The platform specific caches for the system definition items.
    */
   private final Map<com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform, Map<Integer, List<ISystemDefinition>>> platformLists;

   /**
    * {@link BuildCacheItemDataset} constructor to create a single {@link BuildCacheItemDataset} instance.
    * <p>
    * For this constructor the storage mechanism is determined.
    *
    * @param hasItemList Flag indicating if this is for use of an item list.
    * @param hasItemMapByName Flag indicating if this is for use of an item map.
    * @param hasItemMapByUuid Flag indicating if this is for use of an item map.
    * @throws TeamRepositoryException if the storage configuration is rejected.
    */
   public BuildCacheItemDataset(boolean hasItemList,
                                boolean hasItemMapByName,
                                boolean hasItemMapByUuid)
   throws TeamRepositoryException {
      /*
       * Initialize the variables.
       */
      this.usages = new HashSet<Integer>();
      // Platform caches are kept apart from the item storages and are filled only through
      // setPlatformEntry.
      this.platformLists  = new HashMap<com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform, Map<Integer, List<ISystemDefinition>>>();
      // The three storage flags are final, so the set of storages chosen here holds for the life
      // of the instance.
      this.hasItemList = hasItemList;
      this.hasItemMapByName = hasItemMapByName;
      this.hasItemMapByUuid = hasItemMapByUuid;
      /*
       * Verify that the build cache is to have some storage.
       */
      if (!this.hasItemList && !this.hasItemMapByName && this.hasItemMapByUuid) {
         /*
          * Report the error - The cache needs some type of storage or the wrong item class was provided.
          */
         throw new TeamRepositoryException(NLS.bind(Common.COMMON_BUILDCACHE_ITEM_EMPTY, this.getClass().getSimpleName(), new Object[0]));
      }
      /*
       * Update the storage type used by the cache.
       */
      if (this.hasItemList) {
         // The list exists only when hasItemList is set. Otherwise itemList stays null, and
         // getList, getItemList and toItemList return null.
         this.itemList = new ItemArrayList<ISystemDefinition>();
      }
      if (this.hasItemMapByName) {
         // Single get, put, remove, size and clear calls are synchronized by the wrapper.
         // Iteration over values() still needs an explicit lock on the map.
         this.itemMapByName = Collections.synchronizedMap(new HashMap<String, ISystemDefinition>());
      }
      if (this.hasItemMapByUuid) {
         // Maps are created only for the storage types requested. An unrequested storage field
         // stays null, which is why every method tests the matching flag before touching it.
         this.itemMapByUuid = Collections.synchronizedMap(new HashMap<String, ISystemDefinition>());
      }
   }

   /*
    * Methods.
    */
   /**
    * Adds an item <code>usage</code> that is available to the build cache.
    *
    * @param usage The {@link ISystemDefinition} item usage to add to the available list.
    */
   public final void addUsage(int usage) {
      // Usages form a set, so adding the same usage twice has no further effect.
      this.usages.add(usage);
   }

   /**
    * Returns the status of the item <code>usage</code> being available to the build cache.
    *
    * @param usage The {@link ISystemDefinition} item usage to verify the availability of.
    * @return boolean The availability status of the item <code>usage</code> for the build cache.
    */
   public final boolean hasUsage(int usage) {
      return this.usages.contains(usage);
   }

   /**
    * Sets the item <code>usage</code> that is available to the build cache.
    * <p>
    * The is will be the only <code>usage</code> available to the build cache.
    *
    * @param usage The {@link ISystemDefinition} item usage to set as available.
    */
   public final void setUsage(int usage) {
      // Clearing before adding leaves the given usage as the only one available.
      this.usages.clear();
      this.usages.add(usage);
   }

   /**
    * Returns the {@link ISystemDefinition} item for the specified platform and usage.
    *
    * @param platform The specific {@link ISystemDefinition} item platform.
    * @param usage The specific {@link ISystemDefinition} item usage.
    * @return List<ISystemDefinition> The specified platform and usage series of items; <code>null</code> otherwise.
    */
   public final List<ISystemDefinition> getPlatformEntry(com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform platform,
                                                  Integer usage) {
      if (this.platformLists.containsKey(platform)) {
         // This returns the stored list itself, not a copy. The result is null when either the
         // platform or the usage has no entry.
         return this.platformLists.get(platform).get(usage);
      } else {
         return null;
      }
   }

   /**
    * Clears the {@link ISystemDefinition} item platform specific caches.
    * <p>
    * This will remove all platform usage entries from the specified platform cache.
    */
   public final void clearPlatformEntry() {
      // This empties the caches of every platform at once, not of a single platform.
      this.platformLists.clear();
   }

   /**
    * Returns the existence of the specified platform cache entries in the build cache.
    *
    * @param platform The specific {@link ISystemDefinition} item platform.
    * @return boolean The existence status of the specified platform cache in the build cache.
    */
   public final boolean hasPlatformEntry(com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform platform) {
      return this.platformLists.containsKey(platform);
   }

   /**
    * Returns the existence of the specified platform and usage cache entry in the build cache.
    *
    * @param platform The specific {@link ISystemDefinition} item platform.
    * @param usage The specific {@link ISystemDefinition} item usage.
    * @return boolean The existence status of the specified platform and specific usage cache entry in the build cache.
    */
   public final boolean hasPlatformEntry(com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform platform, Integer usage) {
      if (this.platformLists.containsKey(platform)) {
         return this.platformLists.get(platform).containsKey(usage);
      } else {
         return false;
      }
   }

   /**
    * Sets the specified platform and usage series of items in the cache.
    *
    * @param platform The specific {@link ISystemDefinition} item platform.
    * @param usage The specific {@link ISystemDefinition} item usage.
    * @param items The specified platform and usage series of items.
    */
   public final void setPlatformEntry(com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform platform,
                                     Integer usage,
                                     List<ISystemDefinition> items) {
      if (!this.platformLists.containsKey(platform)) {
         // The per-platform usage map is created on the first entry for that platform.
         this.platformLists.put(platform, new HashMap<Integer, List<ISystemDefinition>>());
      }
      // A later call for the same platform and usage replaces the earlier list. Passing null items
      // stores a null value, and hasPlatformEntry still reports it as present.
      this.platformLists.get(platform).put(usage, items);
   }

   /**
    * Returns the repository connection.
    *
    * @return ITeamRepository The repository connection for the {@link ISystemDefinition} items.
    */
   public final ITeamRepository getRepository() {
      return this.repository;
   }

   /**
    * Returns the process area handle.
    *
    * @return IProcessAreaHandle The process area handle for the {@link ISystemDefinition} items.
    */
   public final IProcessAreaHandle getProcessArea() {
      return this.processArea;
   }

   /**
    * Returns the item handle.
    *
    * @return IItemHandle The item handle for the {@link ISystemDefinition} items.
    */
   public final IItemHandle getItemHandle() {
      return this.itemHandle;
   }

   /**
    * Returns the repository id.
    *
    * @return String The repository id for the {@link ISystemDefinition} items.
    */
   public final String getRepositoryId() {
      return this.repositoryId;
   }

   /**
    * Returns the process area id.
    *
    * @return String The process area id for the {@link ISystemDefinition} items.
    */
   public final String getProcessAreaId() {
      return this.processAreaId;
   }

   /**
    * Returns the item handle id.
    *
    * @return String The item handle id for the {@link ISystemDefinition} items.
    */
   public final String getItemHandleId() {
      return this.itemHandleId;
   }

   /**
    * Returns the list for the build cache.
    *
    * @return List<?> The item list cached within.
    */
   public final List<?> getList() {
      // This returns the live list, or null when no list storage is configured. Changes made
      // through it bypass the removal step in addItemList.
      return this.itemList;
   }

   /**
    * Returns the item list.
    *
    * @return List<ISystemDefinition> The item list of the {@link ISystemDefinition} items in the build
    *         cache.
    */
   public final List<ISystemDefinition> getItemList() {
      return this.itemList;
   }

   /**
    * Returns the item map of the {@link ISystemDefinition} items, by name, in the build cache.
    *
    * @return Map<String,ISystemDefinition> The item map, by name, of the {@link ISystemDefinition} items
    *         in the build cache.
    */
   public final Map<String, ISystemDefinition> getItemMapByName() {
      // This returns the live synchronized map, or null when it is not configured. Callers
      // iterating it must lock on the returned map.
      return this.itemMapByName;
   }

   /**
    * Returns the item map of the {@link ISystemDefinition} items, by id uuid, in the build cache.
    *
    * @return Map<String,ISystemDefinition> The item map, by id uuid, of the {@link ISystemDefinition}
    *         items in the build cache.
    */
   public final Map<String, ISystemDefinition> getItemMapByUuid() {
      return this.itemMapByUuid;
   }

   /**
    * Returns the item from the appropriate search mechanism based on the storage type used.
    *
    * @param item The {@link ISystemDefinition} item to check for.
    * @return ISystemDefinition The {@link ISystemDefinition} item if found in the appropriate storage;
    *         <code>null</code> otherwise.
    */
   @Override
   public final ISystemDefinition get(ISystemDefinition item) {
      ISystemDefinition result = null;

      // The lookup order is the list first, then the name map, then the uuid map. When the uuid
      // map is not configured either, the call returns null.
      if (this.hasItemList) {
         result = getItemList(item);
      } else {
         if (this.hasItemMapByName) {
            result = getItemMapByName(item);
         } else {
            // Both the list and the name map are absent here. The uuid-map lookup compares by item
            // id through sameItemId and does not use the map key.
            result = getItemMapByUuid(item);
         }
      }

      return result;
   }

   /**
    * Returns the item from the appropriate search mechanism based on the storage type used.
    *
    * @param item The {@link ISystemDefinition} item id to check for.
    * @return ISystemDefinition The {@link ISystemDefinition} item if found in the appropriate storage;
    *         <code>null</code> otherwise.
    */
   @Override
   public final ISystemDefinition get(String item) {
      // A string in uuid form is always looked up by id uuid and any other string by name. A name
      // that happens to look like a uuid is therefore searched as an id uuid.
      if (Verification.isUUID(item)) {
         return getUuid(item);
      } else {
         return getName(item);
      }
   }

   /**
    * Returns the item in the build cache based on the item name.
    *
    * @param name The {@link ISystemDefinition} item name to check for.
    * @return ISystemDefinition The {@link ISystemDefinition} item if found; <code>null</code> if not found.
    */
   @Override
   public final ISystemDefinition getName(String name) {
      ISystemDefinition result = null;

      // Without a name map, the name lookup falls back to a linear scan of the list, or of the
      // uuid map values.
      if (this.hasItemMapByName) {
         result = getItemMapByName(name);
      } else {
         result = getItemListByName(name);
      }

      return result;
   }

   /**
    * Returns the item in the build cache based on the item id uuid.
    *
    * @param uuid The {@link ISystemDefinition} item id uuid to check for.
    * @return ISystemDefinition The {@link ISystemDefinition} item if found; <code>null</code> if not found.
    */
   @Override
   public final ISystemDefinition getUuid(String uuid) {
      ISystemDefinition result = null;

      // Without a uuid map, the id uuid lookup falls back to a linear scan of the list, or of the
      // name map values.
      if (this.hasItemMapByUuid) {
         result = getItemMapByUuid(uuid);
      } else {
         result = getItemListByUuid(uuid);
      }

      return result;
   }

   /**
    * Returns the {@link ISystemDefinition} item in the build cache based on the item list location.
    *
    * @param location The {@link ISystemDefinition} item list location to check for.
    * @return ISystemDefinition The {@link ISystemDefinition} item if found;<code>null</code> if not found.
    */
   @Override
   public final ISystemDefinition getItemList(int location) {
      ISystemDefinition result = null;

      if (this.hasItemList) {
         // Every access to the list in this class locks on the list object itself. Code added
         // later must lock the same object to stay consistent.
         synchronized (this.itemList) {
            // An index at or beyond the current size returns null instead of throwing.
            if (location < this.itemList.size()) {
               result = this.itemList.get(location);
            }
         }
      }

      return result;
   }

   /**
    * Returns the specified {@link ISystemDefinition} item in the build cache if found.
    *
    * @param item The {@link ISystemDefinition} item to check for.
    * @return ISystemDefinition The {@link ISystemDefinition} item if found; <code>null</code> if not found.
    */
   @Override
   public final ISystemDefinition getItemList(ISystemDefinition item) {
      ISystemDefinition result = null;

      if (this.hasItemList) {
         synchronized (this.itemList) {
            result = this.itemList.get(item);
         }
      }

      return result;
   }

   /**
    * Returns the specified {@link ISystemDefinition} item in the build cache if found, by name.
    *
    * @param name The {@link ISystemDefinition} item name to check for.
    * @return ISystemDefinition The {@link ISystemDefinition} item if found; <code>null</code> if not found.
    */
   @Override
   public final ISystemDefinition getItemListByName(String name) {
      ISystemDefinition result = null;

      if (name != null) {
         if (this.hasItemList) {
            synchronized (this.itemList) {
               for (ISystemDefinition item : this.itemList) {
                  if (name.equals(item.getName())) {
                     result = item;
                     break;
                  }
               }
            }
         } else {
            // This branch is reached only when there is no list. With only a name map configured,
            // nothing is scanned here and the result stays null.
            if (this.hasItemMapByUuid) {
               /*
                * Search the values of the item map by uuid using the name.
                */
               synchronized (this.itemMapByUuid) {
                  // A Collections.synchronizedMap wrapper does not lock iteration over its views.
                  // The loop must hold the map's own lock, as it does here, or a concurrent put
                  // could disturb it.
                  for (ISystemDefinition item : this.itemMapByUuid.values()) {
                     if (name.equals(item.getName())) {
                        result = item;
                        break;
                     }
                  }
               }
            }
         }
      }

      return result;
   }

   /**
    * Returns the specified {@link ISystemDefinition} item in the build cache if found, by id uuid.
    *
    * @param uuid The {@link ISystemDefinition} item id uuid to check for.
    * @return ISystemDefinition The {@link ISystemDefinition} item if found; <code>null</code> if not found.
    */
   @Override
   public final ISystemDefinition getItemListByUuid(String uuid) {
      ISystemDefinition result = null;

      if (uuid != null) {
         /*
          * Based on the storage for this dataset use the appropriate search mechanism.
          */
         if (this.hasItemList) {
            /*
             * Due to the id uuid search being done on a list, search using the item id uuid.
             */
            synchronized (this.itemList) {
               for (ISystemDefinition item : this.itemList) {
                  // Each item's id uuid string is compared in turn, so this costs one pass over
                  // the whole list in the worst case.
                  if (uuid.equals(item.getItemId().getUuidValue())) {
                     result = item;
                     break;
                  }
               }
            }
         } else {
            // This branch is reached only when there is no list. With only a uuid map configured,
            // the result stays null.
            if (this.hasItemMapByName) {
               /*
                * Due to the id uuid search being based on a map this search will be slower than a searching
                * utilizing the map's containsKey(Object) method.  Search the item list of values using the
                * item id uuid as the criterion for the key.
                */
               synchronized (this.itemMapByName) {
                  for (ISystemDefinition item : this.itemMapByName.values()) {
                     if (uuid.equals(item.getItemId().getUuidValue())) {
                        result = item;
                        break;
                     }
                  }
               }
            }
         }
      }

      return result;
   }

   /**
    * Returns the {@link ISystemDefinition} item in the build cache based on the item map by name.
    *
    * @param name The {@link ISystemDefinition} item map by name to check for.
    * @return ISystemDefinition The {@link ISystemDefinition} item if found;<code>null</code> if not found.
    */
   @Override
   public final ISystemDefinition getItemMapByName(String name) {
      ISystemDefinition result = null;

      if (this.hasItemMapByName) {
         result = this.itemMapByName.get(name);
      }

      return result;
   }

   /**
    * Returns the specified {@link ISystemDefinition} item in the build cache item map by name if found,
    * compared by item id.
    *
    * @param itemArg The {@link ISystemDefinition} item to check for.
    * @return ISystemDefinition The {@link ISystemDefinition} item if found; <code>null</code> if not found.
    */
   @Override
   public final ISystemDefinition getItemMapByName(ISystemDefinition itemArg) {
      ISystemDefinition result = null;

      if (this.hasItemMapByName) {
         /*
          * Compare only based on the internal id.
          */
         synchronized (this.itemMapByName) {
            for (ISystemDefinition item : this.itemMapByName.values()) {
               // The argument is dereferenced for every entry, so it must be non-null whenever the
               // name map is configured and not empty.
               if (itemArg.sameItemId(item)) {
                  result = item;
                  break;
               }
            }
         }
      }

      return result;
   }

   /**
    * Returns the {@link ISystemDefinition} item in the build cache based on the item map by id uuid.
    *
    * @param uuid The {@link ISystemDefinition} item map by id uuid to check for.
    * @return ISystemDefinition The {@link ISystemDefinition} item if found;<code>null</code> if not found.
    */
   @Override
   public final ISystemDefinition getItemMapByUuid(String uuid) {
      ISystemDefinition result = null;

      if (this.hasItemMapByUuid) {
         result = this.itemMapByUuid.get(uuid);
      }

      return result;
   }

   /**
    * Returns the {@link ISystemDefinition} item in the build cache from the {@link Map}, by id uuid if
    * found.
    *
    * @param itemArg The {@link ISystemDefinition} item to check for.
    * @return ISystemDefinition The {@link ISystemDefinition} item if found;<code>null</code> if not found.
    */
   @Override
   public final ISystemDefinition getItemMapByUuid(ISystemDefinition itemArg) {
      ISystemDefinition result = null;

      if (this.hasItemMapByUuid) {
         /*
          * Due to the id uuid search being based on a map this search will be slower than a search
          * utilizing the map's containsKey(Object) method.  Search the item list of values using the
          * item id uuid as the criterion for the key.
          */
         synchronized (this.itemMapByUuid) {
            for (ISystemDefinition item : this.itemMapByUuid.values()) {
               // Matching uses sameItemId, not the map key, so the loop visits every value until
               // it finds a match.
               if (itemArg.sameItemId(item)) {
                  result = item;
                  break;
               }
            }
         }
      }

      return result;
   }

   /**
    * Returns the existence of the repository connection.
    *
    * @return boolean The cached repository connection status; <code>true</code> if present;
    *         <code>false</code> otherwise.
    */
   public final boolean hasRepository() {
      // Only presence is reported. The connection's state is not checked.
      if (this.repository != null) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Returns the existence of the process area handle.
    *
    * @return boolean The process area handle status; <code>true</code> if present;
    *         <code>false</code> otherwise.
    */
   public final boolean hasProcessArea() {
      if (this.processArea != null) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Returns the existence of the item handle.
    *
    * @return boolean The item handle status; <code>true</code> if present;
    *         <code>false</code> otherwise.
    */
   public final boolean hasItemHandle() {
      if (this.itemHandle != null) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Returns the existence of the repository id.
    *
    * @return boolean The repository id status; <code>true</code> if present;
    *         <code>false</code> otherwise.
    */
   public final boolean hasRepositoryId() {
      if (this.repositoryId != null) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Returns the existence of the process area id.
    *
    * @return boolean The process area id status; <code>true</code> if present;
    *         <code>false</code> otherwise.
    */
   public final boolean hasProcessAreaId() {
      if (this.processAreaId != null) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Returns the existence of the item handle id.
    *
    * @return boolean The item handle id status; <code>true</code> if present;
    *         <code>false</code> otherwise.
    */
   public final boolean hasItemHandleId() {
      if (this.itemHandleId != null) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Returns the existence of the item storage hint.
    *
    * @return boolean The item storage hint; <code>true</code> if item list is being stored;
    *         <code>false</code> otherwise.
    */
   @Override
   public final boolean hasItemList() {
      return this.hasItemList;
   }

   /**
    * Returns the existence of the item storage hint.
    *
    * @return boolean The item storage hint; <code>true</code> if item map by name is being stored;
    *         <code>false</code> otherwise.
    */
   @Override
   public final boolean hasItemMapByName() {
      return this.hasItemMapByName;
   }

   /**
    * Returns the existence of the item storage hint.
    *
    * @return boolean The item storage hint; <code>true</code> if item map by id uuid is being stored;
    *         <code>false</code> otherwise.
    */
   @Override
   public final boolean hasItemMapByUuid() {
      return this.hasItemMapByUuid;
   }

   /**
    * Returns the special flag status.
    *
    * @return boolean The special flag status.
    * @see #partial
    */
   public final boolean isPartial() {
      return this.partial;
   }

   /**
    * Returns the special flag status.
    *
    * @return boolean The special flag status.
    * @see #standard
    */
   public final boolean isStandard() {
      return this.standard;
   }

   /**
    * Returns the special flag status.
    *
    * @return boolean The special flag status.
    * @see #complete
    */
   public final boolean isComplete() {
      return this.complete;
   }

   /**
    * Returns the empty status of the associated build cache.
    *
    * @return boolean The cached empty status; <code>true</code> if empty; <code>false</code> otherwise.
    */
   public final boolean isEmpty() {
      // A storage that was not configured counts as empty. Platform caches are not considered
      // here.
      if (isItemListEmpty() && isItemMapByNameEmpty() && isItemMapByUuidEmpty()) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Returns the empty status of the associated {@link ISystemDefinition} item storage.
    *
    * @return boolean The cached empty status; <code>true</code> if empty; <code>false</code> otherwise.
    */
   public final boolean isItemListEmpty() {
      boolean result = true;

      if (this.hasItemList) {
         synchronized (this.itemList) {
            result = (this.itemList.size() == 0);
         }
      }

      return result;
   }

   /**
    * Returns the empty status of the associated {@link ISystemDefinition} item storage.
    *
    * @return boolean The cached empty status; <code>true</code> if empty; <code>false</code> otherwise.
    */
   public final boolean isItemMapByNameEmpty() {
      // An unconfigured name map counts as empty, so it never decides the combined result on its
      // own.
      return (this.hasItemMapByName)? (this.itemMapByName.size() == 0): true;
   }

   /**
    * Returns the empty status of the associated {@link ISystemDefinition} item storage.
    *
    * @return boolean The cached empty status; <code>true</code> if empty; <code>false</code> otherwise.
    */
   public final boolean isItemMapByUuidEmpty() {
      return (this.hasItemMapByUuid)? (this.itemMapByUuid.size() == 0): true;
   }

   /**
    * Sets the repository connection to the specified repository.
    *
    * @param repository The repository connection for the {@link ISystemDefinition} items.
    */
   public final void setRepository(ITeamRepository repository) {
      this.repository = repository;
   }

   /**
    * Sets the process area to the specified process area.
    *
    * @param processArea The process area for the {@link ISystemDefinition} items.
    */
   public final void setProcessArea(IProcessAreaHandle processArea) {
      this.processArea = processArea;
   }

   /**
    * Sets the item handle to the specified item handle.
    *
    * @param itemHandle The item for the {@link ISystemDefinition} items.
    */
   public final void setItemHandle(IItemHandle itemHandle) {
      this.itemHandle = itemHandle;
   }

   /**
    * Sets the repository id to the specified repository id.
    *
    * @param repositoryId The repository id for the {@link ISystemDefinition} items.
    */
   public final void setRepositoryId(String repositoryId) {
      this.repositoryId = repositoryId;
   }

   /**
    * Sets the process area id to the specified process area id.
    *
    * @param processAreaId The process area id connection for the {@link ISystemDefinition} items.
    */
   public final void setProcessAreaId(String processAreaId) {
      this.processAreaId = processAreaId;
   }

   /**
    * Sets the item handle id to the specified item id.
    *
    * @param itemHandleId The item id for the {@link ISystemDefinition} items.
    */
   public final void setItemHandleId(String itemHandleId) {
      this.itemHandleId = itemHandleId;
   }

   /**
    * Sets the flag to indicate that the contents of the {@link BuildCacheItemDataset} instance are
    * partially cached.
    *
    * @see #isPartial()
    */
   public final void setPartial() {
      // The three cache-state setters each leave exactly one flag set. A new instance has none of
      // them set.
      this.partial = true;
      this.standard = false;
      this.complete = false;
   }

   /**
    * Sets the flag to indicate that the contents of the {@link BuildCacheItemDataset} instance are
    * standard cached.
    *
    * @see #isStandard()
    */
   public final void setStandard() {
      this.partial = false;
      this.standard = true;
      this.complete = false;
   }

   /**
    * Sets the flag to indicate that the contents of the {@link BuildCacheItemDataset} instance are
    * completely cached.
    *
    * @see #isComplete()
    */
   public final void setComplete() {
      this.partial = false;
      this.standard = false;
      this.complete = true;
   }

   /**
    * Sets the item list to the specified <code>itemList</code>.
    *
    * @param itemList The new list of items in the build cache.
    */
   public final void setItemList(List<ISystemDefinition> itemList) {
      if (this.hasItemList) {
         synchronized (this.itemList) {
            this.itemList.clear();
            // The contents are copied into the existing list, so later changes to the caller's
            // list do not reach the cache. Without list storage the call does nothing.
            this.itemList.addAll(itemList);
         }
      }
   }

   /**
    * Sets the item map by name to the specified <code>itemMapByName</code>.
    *
    * @param itemMapByName The map of items in the build cache by a custom key.
    */
   public final void setItemMapByName(Map<String, ISystemDefinition> itemMapByName) {
      if (this.hasItemMapByName) {
         synchronized (this.itemMapByName) {
            // Clearing and refilling under the map lock means other code that locks the map never
            // sees a half-replaced map.
            this.itemMapByName.clear();
            this.itemMapByName.putAll(itemMapByName);
         }
      }
   }

   /**
    * Sets the item map by id uuid to the specified <code>itemMapByUuid</code>.
    *
    * @param itemMapByUuid The map of items in the build cache by a custom key.
    */
   public final void setItemMapByUuid(Map<String, ISystemDefinition> itemMapByUuid) {
      if (this.hasItemMapByUuid) {
         synchronized (this.itemMapByUuid) {
            this.itemMapByUuid.clear();
            this.itemMapByUuid.putAll(itemMapByUuid);
         }
      }
   }

   /**
    * Returns a shallow copy of the internal item list.
    * <p>
    * This list is the entire list present in the internal storage area and may be equal to or larger
    * than the requested list based on previous use of the dataset.
    *
    * @return List<ISystemDefinition> A new list instance of the internal list containing the same items as
    *         the internal list of this dataset instance.
    */
   public final List<ISystemDefinition> toItemList() {
      List<ISystemDefinition> result = null;

      if (this.hasItemList) {
         synchronized (this.itemList) {
            // The copy is taken under the list lock so it reflects one consistent state. Changing
            // the copy does not affect the cache.
            result = new ItemArrayList<ISystemDefinition>(this.itemList);
         }
      }

      // This is null when no list storage is configured, not an empty list, so callers must test
      // for null.
      return result;
   }

   /**
    * Returns a shallow copy of the internal item map.
    * <p>
    * This map is the entire map present in the internal storage area and may be equal to or larger
    * than the requested map based on previous use of the cache.
    *
    * @return Map<String,ISystemDefinition> A new map instance of the internal map containing the same items
    *         as the internal map of this cache instance.
    */
   public final Map<String, ISystemDefinition> toItemMapByName() {
      Map<String, ISystemDefinition> result = null;

      if (this.hasItemMapByName) {
         // The returned map is a separate HashMap, so changes to it do not reach the cache. It is
         // null when the name map is not configured.
         result = new HashMap<String, ISystemDefinition>(this.itemMapByName);
      }

      return result;
   }

   /**
    * Returns a shallow copy of the internal item map.
    * <p>
    * This map is the entire map present in the internal storage area and may be equal to or larger
    * than the requested map based on previous use of the cache.
    *
    * @return Map<String,ISystemDefinition> A new map instance of the internal map containing the same items
    *         as the internal map of this cache instance.
    */
   public final Map<String,ISystemDefinition> toItemMapByUuid() {
      Map<String,ISystemDefinition> result = null;

      if (this.hasItemMapByUuid) {
         result = new HashMap<String,ISystemDefinition>(this.itemMapByUuid);
      }

      return result;
   }

   /**
    * Adds the specified item to the build cache, replacing any existing entry for it.
    *
    * @param item The {@link ISystemDefinition} item to add to the build cache.
    */
   @Override
   public final void add(ISystemDefinition item) {
      // The item is written to every configured storage. It must be non-null, and its name and id
      // uuid become the map keys.
      if (this.hasItemList) {
         addItemList(item);
      }
      if (this.hasItemMapByName) {
         // An item whose name equals that of a cached item replaces it in the name map, even when
         // their id uuids differ.
         addItemMapByName(item.getName(), item);
      }
      if (this.hasItemMapByUuid) {
         // The id uuid string is the key, so re-adding the same item overwrites its earlier entry.
         addItemMapByUuid(item.getItemId().getUuidValue(), item);
      }
   }

   @Override
   public final boolean addItemList(ISystemDefinition item) {
      boolean result = false;

      if (this.hasItemList) {
         synchronized (this.itemList) {
            // Removing the item first means re-adding it replaces its entry instead of listing it
            // twice, as the add(ISystemDefinition) contract states. Both steps run under the list
            // lock, so no other locked reader sees the item missing between them.
            this.itemList.removeAny(item);
            result = this.itemList.add(item);
         }
      }

      return result;
   }

   @Override
   public final void addItemMapByName(String name, ISystemDefinition item) {
      if (this.hasItemMapByName) {
         // Unlike add, only the name map is updated here, under the key the caller supplies.
         this.itemMapByName.put(name, item);
      }
   }

   @Override
   public final void addItemMapByUuid(String uuid, ISystemDefinition item) {
      if (this.hasItemMapByUuid) {
         // Only the uuid map is updated. The caller's key is used as given and is not checked
         // against the item's id.
         this.itemMapByUuid.put(uuid, item);
      }
   }

   /**
    * Adds all of the {@link ISystemDefinition} items in the specified item list to the build cache.
    *
    * @param items The list of {@link ISystemDefinition} items to add to the build cache.
    */
   @Override
   public final boolean addAllItemList(List<ISystemDefinition> items) {
      boolean result = false;

      if (this.hasItemList) {
         synchronized (this.itemList) {
            for (ISystemDefinition item : items) {
               // Each incoming item already in the list is taken out before the bulk append. The
               // list then keeps one entry per cached item, and the re-added items move to the end
               // in the order of items.
               if (this.itemList.contains(item)) {
                  this.itemList.removeAny(item);
               }
            }
            // The result reports the outcome of the bulk append only, not whether anything was
            // removed above.
            result = this.itemList.addAll(items);
         }
      }

      return result;
   }

   @Override
   public final void addAllItemMapByName(Map<String, ISystemDefinition> items) {
      if (this.hasItemMapByName) {
         // Entries whose keys already exist are overwritten by the incoming values.
         this.itemMapByName.putAll(items);
      }
   }

   @Override
   public final void addAllItemMapByUuid(Map<String, ISystemDefinition> items) {
      if (this.hasItemMapByUuid) {
            this.itemMapByUuid.putAll(items);
      }
   }

   /**
    * Clears all internal elements to clean up memory.
    */
   @Override
   public final void clear() {
      // Item storages and platform caches are emptied together. Usages, cache-state flags,
      // repository details and ids are kept.
      clearItemList();
      clearItemMapByName();
      clearItemMapByUuid();
      clearPlatformEntry();
   }

   /**
    * Clears the internal {@link ISystemDefinition} item list to clean up memory.
    */
   public final void clearItemList() {
      if (this.hasItemList) {
         synchronized (this.itemList) {
            this.itemList.clear();
         }
      }
   }

   /**
    * Clears the internal {@link ISystemDefinition} item map by name to clean up memory.
    */
   public final void clearItemMapByName() {
      if (this.hasItemMapByName) {
         this.itemMapByName.clear();
      }
   }

   /**
    * Clears the internal {@link ISystemDefinition} item map by id uuid to clean up memory.
    */
   public final void clearItemMapByUuid() {
      if (this.hasItemMapByUuid) {
         this.itemMapByUuid.clear();
      }
   }

   /**
    * Returns the existence of the specified item in the appropriate storage area.
    *
    * @param item The {@link ISystemDefinition} item to check for.
    * @return boolean The status of the item in the cache being checked for.
    */
   @Override
   public final boolean contains(ISystemDefinition item) {
      boolean result = false;

      // The order matches get(ISystemDefinition): the list first, then the name map, then the uuid
      // map.
      if (this.hasItemList) {
         result = itemListContains(item);
      } else {
         if (this.hasItemMapByName) {
            result = itemMapByNameContains(item);
         } else {
            // Both the list and the name map are absent here. The uuid-map check compares by item
            // id and returns false when that map is absent too.
            result = itemMapByUuidContains(item);
         }
      }

      return result;
   }

   /**
    * Returns the existence of the specified item in the appropriate storage area.
    *
    * @param item The {@link ISystemDefinition} item id to check for.
    * @return boolean The status of the item in the cache being checked for.
    */
   @Override
   public final boolean contains(String item) {
      if (Verification.isUUID(item)) {
         return containsUuid(item);
      } else {
         return containsName(item);
      }
   }

   /**
    * Returns the existence of the specified {@link ISystemDefinition} item in the build cache based on
    * the implementation of the {@link ISystemDefinition} instances.
    *
    * @param item The {@link UUID} item to check for.
    * @return boolean The status of the item in the cache being checked for.
    */
   public final boolean contains(UUID item) {
      // The UUID is converted to its string value and looked up like an id uuid string. item must
      // be non-null.
      return containsUuid(item.getUuidValue());
   }

   /**
    * Returns the existence of all the items that are in the specified <code>itemList</code>.
    *
    * @param itemList The list of items to verify the existence of in the build cache.
    * @return The status of all items in the cache that are in the list.
    */
   public final boolean containsAll(List<?> itemList) {
      boolean result = false;

      // A null or empty list returns false, not true.
      if (itemList != null && itemList.size() > 0) {
         boolean search = true;
         Iterator<?> iterator = itemList.iterator();

         // The type of the first element decides how the whole list is checked. Every later
         // non-null element is cast to that same type, so the list must not mix element types.
         if (itemList.get(0) instanceof ISystemDefinition) {
            /*
             * Check for multiple ISystemDefinition items.
             */
            while (search && iterator.hasNext()) {
               Object next = iterator.next();
               // A null element stops the check and keeps the result reached so far. Elements
               // after the null are not examined.
               if (next != null) {
                  search = contains((ISystemDefinition) next);
               } else {
                  break;
               }
            }
         } else {
            if (itemList.get(0) instanceof UUID) {
               /*
                * Check for multiple UUID items.
                */
               while (search && iterator.hasNext()) {
                  Object next = iterator.next();
                  if (next != null) {
                     search = contains((UUID) next);
                  } else {
                     break;
                  }
               }
            } else {
               // For strings, only the first element is tested for uuid form. Every string is then
               // looked up by uuid, or every string by name, according to that one test.
               if (itemList.get(0) instanceof String) {
                  /*
                   * Check for multiple String items.
                   */

                  if (Verification.isUUID((String) itemList.get(0))) {
                     /*
                      * Check for multiple id uuid String items.
                      */
                     while (search && iterator.hasNext()) {
                        Object next = iterator.next();
                        if (next != null) {
                           search = containsUuid((String) next);
                        } else {
                           break;
                        }
                     }
                  } else {
                     /*
                      * Check for multiple name String items.
                      */
                     while (search && iterator.hasNext()) {
                        Object next = iterator.next();
                        if (next != null) {
                           search = containsName((String) next);
                        } else {
                           break;
                        }
                     }
                  }
               } else {
                  // A list whose first element is not an ISystemDefinition, UUID or String is
                  // reported as not contained.
                  search = false;
               }
            }
         }

         // This is true only when every examined element was found. The loop stops at the first
         // element that is not found.
         result = search;
      }

      return result;
   }

   /**
    * Returns the existence of the item in the build cache based on the item name.
    *
    * @param name The {@link ISystemDefinition} item name to check for.
    * @return boolean The status of the {@link ISystemDefinition} item in the cache being checked for.
    */
   @Override
   public final boolean containsName(String name) {
      boolean result = false;

      // The name map answers directly by key. Otherwise the check is a linear scan of the list, or
      // of the uuid map values.
      if (this.hasItemMapByName) {
         result = itemMapByNameContains(name);
      } else {
         result = itemListContainsName(name);
      }

      return result;
   }

   /**
    * Returns the existence of the item in the build cache based on the item id uuid.
    *
    * @param uuid The {@link ISystemDefinition} item id uuid to check for.
    * @return boolean The status of the {@link ISystemDefinition} item in the cache being checked for.
    */
   @Override
   public final boolean containsUuid(String uuid) {
      boolean result = false;

      // The uuid map answers directly by key. Otherwise the check is a linear scan of the list, or
      // of the name map values.
      if (this.hasItemMapByUuid) {
         result = itemMapByUuidContains(uuid);
      } else {
         result = itemListContainsUuid(uuid);
      }

      return result;
   }

   @Override
   public final boolean itemListContains(ISystemDefinition item) {
      boolean result = false;

      if (this.hasItemList) {
         synchronized (this.itemList) {
            // Membership here follows the list's contains, not an id comparison.
            result = this.itemList.contains(item);
         }
      }

      return result;
   }

   /**
    * Returns the existence of the specified {@link ISystemDefinition} item in the build cache if found, by
    * name.
    *
    * @param name The {@link ISystemDefinition} item name to check for.
    * @return boolean The status of the {@link ISystemDefinition} item in the cache being checked for.
    */
   public final boolean itemListContainsName(String name) {
      boolean result = false;

      if (name != null) {
         if (this.hasItemList) {
            synchronized (this.itemList) {
               for (ISystemDefinition item : this.itemList) {
                  if (name.equals(item.getName())) {
                     result = true;
                     break;
                  }
               }
            }
         } else {
            // This branch is reached only without a list. With only a name map configured, the
            // result stays false.
            if (this.hasItemMapByUuid) {
               /*
                * Search the values of the item map by uuid using the name.
                */
               synchronized (this.itemMapByUuid) {
                  for (ISystemDefinition item : this.itemMapByUuid.values()) {
                     if (name.equals(item.getName())) {
                        result = true;
                        break;
                     }
                  }
               }
            }
         }
      }

      return result;
   }

   /**
    * Returns the existence of the specified {@link ISystemDefinition} item in the build cache if found, by
    * id uuid.
    *
    * @param uuid The {@link ISystemDefinition} item id uuid to check for.
    * @return boolean The status of the {@link ISystemDefinition} item in the cache being checked for.
    */
   public final boolean itemListContainsUuid(String uuid) {
      boolean result = false;

      if (uuid != null) {
         /*
          * Based on the storage for this dataset use the appropriate search mechanism.
          */
         if (this.hasItemList) {
            /*
             * Due to the id uuid search being done on a list, search using the item id uuid.
             */
            synchronized (this.itemList) {
               for (ISystemDefinition item : this.itemList) {
                  if (uuid.equals(item.getItemId().getUuidValue())) {
                     result = true;
                     break;
                  }
               }
            }
         } else {
            // This branch is reached only without a list. With only a uuid map configured, the
            // result stays false.
            if (this.hasItemMapByName) {
               /*
                * Due to the id uuid search being based on a map this search will be slower than a searching
                * utilizing the map's containsKey(Object) method.  Search the item list of values using the
                * item id uuid as the criterion for the key.
                */
               synchronized (this.itemMapByName) {
                  for (ISystemDefinition item : this.itemMapByName.values()) {
                     if (uuid.equals(item.getItemId().getUuidValue())) {
                        result = true;
                        break;
                     }
                  }
               }
            }
         }
      }

      return result;
   }

   /**
    * Returns the existence of the specified {@link ISystemDefinition} item in the build cache if found, by
    * name.
    *
    * @param name The {@link ISystemDefinition} item name to check for.
    * @return boolean The status of the {@link ISystemDefinition} item in the cache being checked for.
    */
   public final boolean itemMapByNameContains(String name) {
      boolean result = false;

      if (this.hasItemMapByName) {
         // This compares by key only, so it matches the name used when the entry was added, even
         // if the stored item's name has changed since.
         result = this.itemMapByName.containsKey(name);
      }

      return result;
   }

   /**
    * Returns the existence of the specified {@link ISystemDefinition} item in the build cache item map by
    * name if found, compared by item id.
    *
    * @param itemArg The {@link ISystemDefinition} item to check for.
    * @return boolean The status of the {@link ISystemDefinition} item in the cache being checked for.
    */
   @Override
   public final boolean itemMapByNameContains(ISystemDefinition itemArg) {
      boolean result = false;

      if (this.hasItemMapByName) {
         /*
          * Compare only based on the internal id.
          */
         synchronized (this.itemMapByName) {
            for (ISystemDefinition item : this.itemMapByName.values()) {
               // Null values stored in the map are skipped rather than dereferenced.
               if (item != null && item.sameItemId(itemArg)) {
                  result = true;
                  break;
               }
            }
         }
      }

      return result;
   }

   /**
    * Returns the existence of the specified {@link ISystemDefinition} item in the build cache if found, by
    * id uuid.
    *
    * @param uuid The {@link ISystemDefinition} item id uuid to check for.
    * @return boolean The status of the {@link ISystemDefinition} item in the cache being checked for.
    */
   public final boolean itemMapByUuidContains(String uuid) {
      boolean result = false;

      if (this.hasItemMapByUuid) {
         result = this.itemMapByUuid.containsKey(uuid);
      }

      return result;
   }

   /**
    * Returns the existence of the specified {@link ISystemDefinition} item in the build cache item map by
    * id uuid if found, compared by item id.
    *
    * @param itemArg The {@link ISystemDefinition} item to check for.
    * @return boolean The status of the {@link ISystemDefinition} item in the cache being checked for.
    */
   @Override
   public final boolean itemMapByUuidContains(ISystemDefinition itemArg) {
      boolean result = false;

      if (this.hasItemMapByUuid) {
         /*
          * Due to the id uuid search being based on a map this search will be slower than a search
          * utilizing the map's containsKey(Object) method.  Search the item list of values using the
          * item id uuid as the criterion for the key.
          */
         synchronized (this.itemMapByUuid) {
            for (ISystemDefinition item : this.itemMapByUuid.values()) {
               if (item != null && item.sameItemId(itemArg)) {
                  result = true;
                  break;
               }
            }
         }
      }

      return result;
   }

   @Override
   public final boolean removeItemList(ISystemDefinition item) {
      boolean result = false;

      if (this.hasItemList) {
         synchronized (this.itemList) {
            // Only the list is changed. Map entries for the same item remain until removed through
            // their own methods.
            result = this.itemList.remove(item);
         }
      }

      return result;
   }

   /**
    * Only the name map is changed. The list and the uuid map keep the item.
    */
   public final void removeItemMapByName(String name) {
      if (this.hasItemMapByName) {
         this.itemMapByName.remove(name);
      }
   }

   /**
    * Only the uuid map is changed, by key. The list and the name map keep the item.
    */
   public final void removeItemMapByUuid(String uuid) {
      if (this.hasItemMapByUuid) {
         this.itemMapByUuid.remove(uuid);
      }
   }

}
// end class BuildCacheItemDataset
