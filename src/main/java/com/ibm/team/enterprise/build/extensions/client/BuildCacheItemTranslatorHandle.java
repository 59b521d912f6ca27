/*
 * Caches system definition handles in up to three structures chosen once at construction: a list,
 * a map keyed by name, and a map keyed by UUID string. It answers lookups, membership tests, adds
 * and removes against whichever of these are enabled. Each search consults only the first enabled
 * structure in its own preference order and does not fall back when the item is missing there.
 * Methods aimed at a disabled structure return null or false, or do nothing. Alongside the items
 * it holds context references and ids, one of three exclusive fill levels, a set of integer
 * usages, and per-platform, per-usage lists of handles. The list and maps are locked on the
 * collection object itself for iteration and compound updates.
 */
package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.client.IBuildCacheItem;
import com.ibm.team.build.extensions.common.ItemArrayList;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.build.extensions.common.IBuildCachePlatform;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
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
 * Implements both the generic cache contract and the platform contract, each typed on
 * ISystemDefinitionHandle.
 */
@SuppressWarnings("nls")
public class BuildCacheItemTranslatorHandle 
   implements IBuildCacheItem<ISystemDefinitionHandle>, IBuildCachePlatform<ISystemDefinitionHandle> {

   /**
    * These context references and the three id strings below are plain holders. Lookups never read
    * them; each is reached only through its setter, getter and has-method.
    */
   private ITeamRepository repository;
   private IProcessAreaHandle processArea;
   private IItemHandle itemHandle;
   private String repositoryId;   
   private String processAreaId;
   private String itemHandleId;   
   
   // Attributes
   private boolean partial;
   /**
    * Together with partial and complete, this flag is one of three fill levels. All three start
    * false, and each of setPartial, setStandard and setComplete leaves exactly one of them true.
    */
   private boolean standard;
   private boolean complete;
   
   // Lists
   private final boolean hasItemList;
   /**
    * These flags are final, so which structures exist is fixed for the life of the object. Every
    * method tests the matching flag before touching a collection, because a disabled collection
    * stays null.
    */
   private final boolean hasItemMapByName;
   private final boolean hasItemMapByUuid;
      
   /**
    * The list is guarded by synchronizing on the list object itself; every method in this class
    * that reads or writes it does so inside that lock.
    */
   private ItemArrayList<ISystemDefinitionHandle> itemList;
   /**
    * Wrapped with Collections.synchronizedMap, so a single get, put, remove or containsKey is
    * atomic. Iterating its values still needs the explicit synchronized block used by the scanning
    * methods.
    */
   private Map<String, ISystemDefinitionHandle> itemMapByName;
   /**
    * The add method keys this map by the handle's UUID string, as returned by
    * getItemId().getUuidValue().
    */
   private Map<String, ISystemDefinitionHandle> itemMapByUuid;   
      
   /**
    * A set, so adding the same usage twice keeps one entry. Only setUsage removes values from it.
    */
   private final Set<Integer> usages = new HashSet<Integer>();
   /**
    * Maps platform to usage to list of handles; the inner map is created on first use by
    * setPartEntry. No lock guards this structure.
    */
   private final Map<ISystemDefinition.Platform, Map<Integer, List<ISystemDefinitionHandle>>> platformLists = new HashMap<ISystemDefinition.Platform, Map<Integer, List<ISystemDefinitionHandle>>>();

   
   /**
    * Constructor 
    * @param hasItemList list to use
    * @param hasItemMapByName map to use
    * @param hasItemMapByUuid secondary map to use
    */
   public BuildCacheItemTranslatorHandle(boolean hasItemList,
                                         boolean hasItemMapByName,
                                         boolean hasItemMapByUuid) throws TeamRepositoryException {

      this.hasItemList = hasItemList;
      this.hasItemMapByName = hasItemMapByName;
      this.hasItemMapByUuid = hasItemMapByUuid;
      
      // no list and no map by name, but a map by uuid, then throw back exception
      if (!this.hasItemList && !this.hasItemMapByName && this.hasItemMapByUuid) {
         
          // Throws when the UUID map would be the only structure. With all three flags false no
          // exception is thrown, and the resulting cache returns null or false on every lookup and
          // ignores every add.
          throw new TeamRepositoryException(
             NLS.bind(Common.COMMON_BUILDCACHE_ITEM_EMPTY, getClass().getSimpleName()));
      }

      // item list
      if (this.hasItemList) {
         
         // Each collection is created only when its flag is set, which is why the rest of the
         // class checks the flags before any access.
         itemList = new ItemArrayList<ISystemDefinitionHandle>();
      }         
      
      // item map by name
      if (this.hasItemMapByName) {         
  
          // The name map and the UUID map are wrapped the same way, so the same locking rules
          // apply to both.
          itemMapByName = Collections.synchronizedMap(new HashMap<String, ISystemDefinitionHandle>());
      }
      
      // item map by uuid
      if (this.hasItemMapByUuid) {
         
          itemMapByUuid = Collections.synchronizedMap(new HashMap<String, ISystemDefinitionHandle>());
      }         
   }    
   
   // Platform methods
   
   @SuppressWarnings("boxing")
   public final void addUsage(int usage) {

      // Boxes the int; adding a usage already present leaves the set unchanged.
      usages.add(usage);
   }
   
   @SuppressWarnings("boxing")
   public final boolean hasUsage(int usage) {

      // Reports only membership; the order in which usages were added is not kept.
      return usages.contains(usage);
   }
  
   @SuppressWarnings("boxing")
   public final void setUsage(int usage) {

      // Clear and then add replace the whole set, so calling setUsage(3) on {1, 2} leaves {3}.
      usages.clear();
      usages.add(usage);
   }   
   
   @SuppressWarnings("boxing")
   public final List<ISystemDefinitionHandle> getPlatformEntry(ISystemDefinition.Platform platform, Integer usage) {

      // Returns null when the platform has no entry, and also when the platform exists but the
      // usage does not, through the inner Map.get. A stored null list looks the same, so use
      // hasPlatformEntry(platform, usage) to tell these cases apart.
      if (platformLists.containsKey(platform)) {
         
         return platformLists.get(platform).get(usage);
      }
      
      return null;
   }
   
   public final void clearPlatformEntry() {

      // Drops the entries for every platform at once; the usage set is not touched.
      platformLists.clear();
   }   
   
   public final boolean hasPlatformEntry(ISystemDefinition.Platform platform) {
      
      return platformLists.containsKey(platform);
   }   
   
   @SuppressWarnings("boxing")
   public final boolean hasPlatformEntry(ISystemDefinition.Platform platform, Integer usage) {
      
      if (platformLists.containsKey(platform)) {
         return platformLists.get(platform).containsKey(usage);
      }
      
      return false;
   }   
   
   @SuppressWarnings("boxing")
   public final void setPlatformEntry(ISystemDefinition.Platform platform, Integer usage, List<ISystemDefinitionHandle> items) {

      // Creates the inner map on the first entry for a platform. A later call with the same
      // platform and usage replaces the stored list.
      if (!platformLists.containsKey(platform)) { 
          
         platformLists.put(platform, new HashMap<Integer, List<ISystemDefinitionHandle>>());
      }   
      
      platformLists.get(platform).put(usage, items);
   } 
   
   // Get methods
   
   public final ITeamRepository getRepository() {
      
      return repository;         
   }  
   
   public final IProcessAreaHandle getProcessArea() {
      
      return processArea;
   }   
   
   public final IItemHandle getItemHandle() {
      
      return itemHandle;         
   }   
   
   public final String getRepositoryId() {
      
      return repositoryId;
   }      
   
   public final String getProcessAreaId() {
      
      return processAreaId;
   }        
   
   public final String getItemHandleId() {
      
      return itemHandleId;
   }   
   
   /**
    * Returns the live list, the same object as getItemList, not a copy, and null when no list is
    * enabled. Changes made through it bypass the lock used inside this class.
    */
   public final List<?> getList() {

      return itemList;
   }    
   
   public final List<ISystemDefinitionHandle> getItemList() {

      return itemList;
   }   
   
   public final Map<String, ISystemDefinitionHandle> getItemMapByName() {

      return itemMapByName;
   }     
   
   public final Map<String, ISystemDefinitionHandle> getItemMapByUuid() {

      return itemMapByUuid;
   }
   
   @Override
   public final ISystemDefinitionHandle get(ISystemDefinitionHandle item) {

      // Only the first enabled structure is searched. For example, with both a list and a name
      // map, a handle held only in the name map yields null.
      ISystemDefinitionHandle result = null;

      // hierarchy is list, map by name, map by uuid
      if (hasItemList) {
         
         // look for item in list
         result = getItemList(item);         
         
      } else if (hasItemMapByName) {
         
         // look for item in map by name
         result = getItemMapByName(item);         
         
      } else {
                  
         // look for item in map by uuid
         result = getItemMapByUuid(item);         

      }      
      
      return result;
   } 
   
   @Override
   public final ISystemDefinitionHandle get(String item) {

      // Verification.isUUID alone decides the route, so a name that passes as a UUID is looked up
      // as a UUID and never by name.
      if (Verification.isUUID(item)) {
         
         return getUuid(item);
         
      } else {
         
         return getName(item);
      }
   }   
   
   @Override
   public final ISystemDefinitionHandle getName(String name) {

      // The name map is used whenever it exists; otherwise the lookup is delegated to
      // getItemListByName.
      ISystemDefinitionHandle result = null;

      // hierarchy is map by name, list
      if (hasItemMapByName) {
         
         // look for item in map by name
         result = getItemMapByName(name);            
         
      } else {
         
         // look for item in list
         result = getItemListByName(name);            
      }
      
      return result;
   }      
   
   @Override
   public final ISystemDefinitionHandle getUuid(String uuid) {

      // Without a UUID map, getItemListByUuid scans the list, or the name map's values when there
      // is no list.
      ISystemDefinitionHandle result = null;

      // hierarchy is map by item id, list, map by name
      if (hasItemMapByUuid) {
         
         // look for item in map by item id
         result = getItemMapByUuid(uuid);            
         
      } else {
         
         // look for item in list
         result = getItemListByUuid(uuid);            
      }
      
      return result;
   }    
   
   @Override
   public final ISystemDefinitionHandle getItemList(int location) {

      ISystemDefinitionHandle result = null;

      // is item from list
      if (hasItemList) {

         // Holding the lock keeps the size check and the get consistent against concurrent clear
         // or replace calls made under the same lock.
         synchronized(itemList) {
            
            // index is within the range of item list
            if (location < itemList.size()) {
               
               // pull item out of list based on location
               result = itemList.get(location);  
            }
         }
      }      
      
      // no results found or possible
      return result;
   }    
   
   @Override
   public final ISystemDefinitionHandle getItemList(ISystemDefinitionHandle item) {

      ISystemDefinitionHandle result = null;

      // is item from list
      if (hasItemList) {

         // Delegates to ItemArrayList's handle-based get, under the list lock.
         synchronized(itemList) {
            
            // pull item out of list
            result = itemList.get(item);  
         }
      }      
      
      // no results found or possible
      return result;
   }    
   
   @Override
   public final ISystemDefinitionHandle getItemListByName(String name) {

      // item from item name
      ISystemDefinitionHandle result = null;

      // return what was found
      return result;
   }     
   
   @Override
   public final ISystemDefinitionHandle getItemListByUuid(String uuid) {

      // item from item handle
      ISystemDefinitionHandle result = null;

      // A null uuid returns null straight away, without scanning or locking.
      if (uuid != null) {
         
         if (hasItemList) {

            // This is a linear scan comparing each handle's UUID string with the argument; the
            // first match wins.
            synchronized(itemList) {              
               
               // pull item out of list
               Iterator<ISystemDefinitionHandle> iterator = itemList.iterator();
               
               while (iterator.hasNext()) {
                  
                  ISystemDefinitionHandle item = iterator.next();
                  
                  // look for matching item from handle
                  if (uuid.equals(item.getItemId().getUuidValue())) {
                     
                  // set variable and stop looping
                     result = item;
                     break;
                  }                  
               }            
            }
            
         } else if (hasItemMapByName) {
            
            // The synchronizedMap contract requires holding the map's own lock while iterating its
            // values view, so the scan runs inside this block.
            synchronized(itemMapByName) {
               
               // pull item out of map
               Iterator<ISystemDefinitionHandle> iterator = itemMapByName.values().iterator();
               
               while (iterator.hasNext()) {
                  
             ISystemDefinitionHandle item = iterator.next();
                  
                  // look for matching item from handle
                  if (uuid.equals(item.getItemId().getUuidValue())) {
                     
                     // set variable and stop looping
                     result = item;
                     break;
                  }                  
               }            
            }
         }
      }
      
      // return what was found
      return result;
   }     
   
   @Override
   public final ISystemDefinitionHandle getItemMapByName(String name) {

      ISystemDefinitionHandle result = null;

      // A direct key lookup; the synchronized wrapper makes it atomic without an explicit block.
      if (hasItemMapByName) {
         
         // pull item out of map
       result = itemMapByName.get(name);         
      }      
      
      // no results found or possible
      return result;
   }      
   
   @Override
   public final ISystemDefinitionHandle getItemMapByName(ISystemDefinitionHandle itemArg) {

      // initial item to null
      ISystemDefinitionHandle result = null;

      // itemArg must not be null, because sameItemId is called on it. The scan costs one
      // comparison per stored value, since the keys are strings and not handles.
      if (hasItemMapByName) {
         
         synchronized(itemMapByName) {            
            
            // pull item out of map
            Iterator<ISystemDefinitionHandle> iterator = itemMapByName.values().iterator();
            
            while (iterator.hasNext()) {
               
               ISystemDefinitionHandle item = iterator.next();
               
               // The match is by item id rather than object identity, so a different handle object
               // for the same item still finds the stored handle.
               if (itemArg.sameItemId(item)) {
                  
               // set variable and stop looping
                  result = item;
                  break;
               }                  
            }            
         }
      }      
      
      // no results found or possible
      return result;
   }  
   
   @Override
   public final ISystemDefinitionHandle getItemMapByUuid(String uuid) {

      ISystemDefinitionHandle result = null;

      // A direct key lookup on the UUID string, atomic through the wrapper.
      if (hasItemMapByUuid) {
         
         // pull item out of map
       result = itemMapByUuid.get(uuid);         
      }      
      
      // no results found or possible
      return result;
   }      
   
   @Override
   public final ISystemDefinitionHandle getItemMapByUuid(ISystemDefinitionHandle itemArg) {

      // initial item to null
      ISystemDefinitionHandle result = null;

      // This mirrors the name-map scan. itemArg must not be null, and it returns the first stored
      // handle with the same item id.
      if (hasItemMapByUuid) {
         
         synchronized(itemMapByUuid) {            
            
            // pull item out of map
            Iterator<ISystemDefinitionHandle> iterator = itemMapByUuid.values().iterator();
            
            while (iterator.hasNext()) {
               
               ISystemDefinitionHandle item = iterator.next();
               
               if (itemArg.sameItemId(item)) {
                  
               // set variable and stop looping
                  result = item;
                  break;
               }                  
            }            
         }
      }      
      
      // no results found or possible
      return result;
   }     
   
   // Has methods
   
   public final boolean hasRepository() {
      
      // These has-methods are pure null checks on the context fields; they say nothing about
      // whether the referenced items exist.
      if (repository != null) {
         
         return true;
      }
      
      return false;         
   } 
   
   public final boolean hasProcessArea() {
      
      if (processArea != null) {
         
         return true;
      }
      
      return false;
   }  
   
   public final boolean hasItemHandle() {
      
      if (itemHandle != null) {
         
         return true;
      }
      
      return false;
   }    
   
   public final boolean hasRepositoryId() {

      if (repositoryId != null) {
         
         return true;
      }      
      
      return false;
   }     
   
   public final boolean hasProcessAreaId() {

      if (processAreaId != null) {
         
         return true;
      }      
      
      return false;
   }     
   
   public final boolean hasItemHandleId() {

      if (itemHandleId != null) {
         
         return true;
      }      
      
      return false;
   }             
   
   @Override
   public final boolean hasItemList() {

      return hasItemList;
   }   

   @Override
   public final boolean hasItemMapByName() {

      return hasItemMapByName;
   }     

   @Override
   public final boolean hasItemMapByUuid() {

      return hasItemMapByUuid;
   }       
   
   public final boolean isPartial() {

      return partial;
   }       
   
   public final boolean isStandard() {
      
      return standard;
   }   
   
   public final boolean isComplete() {
      
      return complete;
   }    
   
   /**
    * Returns true only when every enabled structure is empty, because a disabled one counts as
    * empty. For example, a list with one item and an empty name map gives false, and a cache with
    * all three disabled gives true.
    */
   public final boolean isEmpty() {

      // list
      if (isItemListEmpty()) {
         
         // map by name
         if (isItemMapByNameEmpty()) {
            
            // map by uuid
            if (isItemMapByUuidEmpty()) {
               
               return true;
            }
         }
      } 
      
      return false;
   }     
   
   public final boolean isItemListEmpty() {
 
      boolean result = true;

      if (hasItemList) {

         // The size is read under the list lock, the same lock writers take.
         synchronized(itemList) {
            
            result = itemList.size() == 0;
         }   
      }
      
      return result;
   }  
   
   public final boolean isItemMapByNameEmpty() {
      
      // A disabled map reports empty, so isEmpty is not blocked by it.
      return hasItemMapByName ? itemMapByName.size() == 0 : true;
   }    
   
   public final boolean isItemMapByUuidEmpty() {

      return hasItemMapByUuid ? itemMapByUuid.size() == 0 : true;
   }        
   
   // Set methods
   
   public final void setRepository(ITeamRepository repository) {
      
      this.repository = repository;         
   }  
   
   public final void setProcessArea(IProcessAreaHandle processArea) {
      
      this.processArea = processArea;
   }  
   
   public final void setItemHandle(IItemHandle itemHandle) {
      
      this.itemHandle = itemHandle;               
   }     
   
   public final void setRepositoryId(String repositoryId) {

      this.repositoryId = repositoryId;
   }  
   
   public final void setProcessAreaId(String processAreaId) {

      this.processAreaId = processAreaId;
   }   
   
   public final void setItemHandleId(String itemHandleId) {

      this.itemHandleId = itemHandleId;   
   }    
   
   /**
    * Each fill-level setter sets one flag and clears the other two, keeping the three exclusive.
    */
   public final void setPartial() {

      this.partial = true;
      this.standard = false;
      this.complete = false;
   }  
   
   public final void setStandard() {

      this.partial = false;
      this.standard = true;
      this.complete = false;
   }      
   
   public final void setComplete() {

      this.partial = false;
      this.standard = false;
      this.complete = true;
   }    
   
   /**
    * Replaces the contents in place rather than swapping the object, so references from
    * getItemList or getList keep working and see the new contents. The call is ignored when the
    * list is disabled.
    */
   public final void setItemList(List<ISystemDefinitionHandle> itemList) {

      if (hasItemList) {

         // The lock spans both clear and addAll, so readers that take the same lock never see the
         // list in its empty, in-between state.
         synchronized(this.itemList) {   
            
            this.itemList.clear();
            this.itemList.addAll(itemList);
         }
      }
   }     
   
   public final void setItemMapByName(Map<String, ISystemDefinitionHandle> itemMapByName) {

      if (hasItemMapByName) {

         // The lock is held across both clear and putAll for the same reason as the list; the map
         // object is kept and only its entries change.
         synchronized(this.itemMapByName) {   
            
            this.itemMapByName.clear();
            this.itemMapByName.putAll(itemMapByName);
         }
      }
   }   
   
   public final void setItemMapByUuid(Map<String, ISystemDefinitionHandle> itemMapByUuid) {

      if (hasItemMapByUuid) {

         synchronized(this.itemMapByUuid) {   
            
            this.itemMapByUuid.clear();
            this.itemMapByUuid.putAll(itemMapByUuid);
         }
      }
   }    
     
   // Copy methods
   
   public final List<ISystemDefinitionHandle> toItemList() {

      // Copies under the list lock into a new ItemArrayList the caller owns, and returns null when
      // the list is disabled.
      List<ISystemDefinitionHandle> result = null;
      
      if (hasItemList) {

         synchronized(itemList) {            

            result = new ItemArrayList<ISystemDefinitionHandle>(itemList);
         }
      }    
      
      return result;
   }    
   
   public final Map<String, ISystemDefinitionHandle> toItemMapByName() {

      Map<String, ISystemDefinitionHandle> result = null;
      
      if (hasItemMapByName) {
         
         // create new map
       result = new HashMap<String, ISystemDefinitionHandle>(itemMapByName);
      }    
      
      return result;
   }   
   
   public final Map<String, ISystemDefinitionHandle> toItemMapByUuid() {

      Map<String, ISystemDefinitionHandle> result = null;
      
      if (hasItemMapByUuid) {
         
         // create new map
       result = new HashMap<String, ISystemDefinitionHandle>(itemMapByUuid);
      }    
      
      return result;
   }   
  
   // Add methods
   
   @Override
   public final void add(ISystemDefinitionHandle item) {
      
      // Adds the handle to every enabled structure, not only the first; the handle must not be
      // null when either map is enabled, since its item id is read.
      if (hasItemList) {
         addItemList(item);         
      }
      
      if (hasItemMapByName) {
         // Both maps are keyed here by the handle's UUID string from getItemId().getUuidValue().
         addItemMapByName(item.getItemId().getUuidValue(), item);
      }
      
      if (hasItemMapByUuid) {
         addItemMapByUuid(item.getItemId().getUuidValue(), item);
      }
   }    
   
   @Override
   public final boolean addItemList(ISystemDefinitionHandle item) {

      boolean result = false;
      
      if (hasItemList) {

         // The lock spans removeAny and add, so no locked reader sees the gap between them. The
         // result is whatever add returns.
         synchronized(this.itemList) {   
            
            // remove list duplicate
            itemList.removeAny(item);
            
            // add item to list
            result = itemList.add(item);
         }   
      }
      
      return result;
   }    
   
   @Override
   public final void addItemMapByName(String name, ISystemDefinitionHandle item) {

      if (hasItemMapByName) {
         
       // A put under an existing name replaces the handle stored there.
       itemMapByName.put(name, item);
      }
   }       
   
   @Override
   public final void addItemMapByUuid(String uuid, ISystemDefinitionHandle item) {

      if (hasItemMapByUuid) {

       itemMapByUuid.put(uuid, item);
      }
   }       
   
   @Override
   public final boolean addAllItemList(List<ISystemDefinitionHandle> items) {

      boolean result = false;
      
      if (hasItemList) {

         // Under one lock, each incoming handle already in the list is removed, then all are
         // appended. Duplicates within items itself are not filtered, and the result comes from
         // addAll.
         synchronized(this.itemList) {  
            
            // traverse through enumeration list
            for (ISystemDefinitionHandle item : items) {
      
               // Calls removeAny only when contains reports a match, so absent items cost one scan
               // and not two.
               if (itemList.contains(item)) {
                  
                  // remove list duplicate
                  itemList.removeAny(item);
               }            
            }
            
            // add list
            result = itemList.addAll(items);
         }   
      }
      
      return result;
   }      
   
   @Override
   public final void addAllItemMapByName(Map<String, ISystemDefinitionHandle> items) {

      // putAll overwrites on key clashes: the incoming handle wins over the stored one.
      if (hasItemMapByName) {

         // set based on map
       itemMapByName.putAll(items);            
      }
   }       
   
   @Override
   public final void addAllItemMapByUuid(Map<String, ISystemDefinitionHandle> items) {

      if (hasItemMapByUuid) {

        // set based on map
        itemMapByUuid.putAll(items);            
      }
   }        
   
   @Override
   public final void clear() {

      // clears the list, the maps and the platform entries
      clearItemList();
      clearItemMapByName();
      clearItemMapByUuid();      
      // Platform entries are cleared too, but the usage set is left as is; only setUsage resets
      // it.
      clearPlatformEntry();
   }  
   
   public final void clearItemList() {

      if (hasItemList) {

         // Clearing keeps the list object, so handed-out references see the empty list.
         synchronized(itemList) {             

            // clear the list
            itemList.clear();
         }
      }
   }       
   
   public final void clearItemMapByName() {

      if (hasItemMapByName) {
         
       itemMapByName.clear();
      }
   }        

   public final void clearItemMapByUuid() {

      if (hasItemMapByUuid) {
         
       itemMapByUuid.clear();
      }
   }         
   
   // Contains methods
   
   @Override
   public final boolean contains(ISystemDefinitionHandle item) {

      // Checks only the first enabled structure, in the same order as get(handle).
      boolean result = false;
      
      // hierarchy is list, map by name, map by uuid
      if (hasItemList) {
         
         // item is within list
         result = itemListContains(item);                     
         
      } else if (hasItemMapByName) {
         
         // look for item is map by name list
         result = itemMapByNameContains(item);                     
         
      } else {
         
         // look for item within uuid map list
         result = itemMapByUuidContains(item);                     
      }
      
      return result;  
   }    
   
   @Override
   public final boolean contains(String item) {

      // Routed by Verification.isUUID, as get(String) is.
      if (Verification.isUUID(item)) {
         
         return containsUuid(item);
         
      } else {
         
         return containsName(item);
      }
   }   
   
   public final boolean contains(UUID item) {

      // item must not be null, because its UUID string is read before the lookup.
      return containsUuid(item.getUuidValue());
   }
   
   @SuppressWarnings("unchecked")
   public final boolean containsAll(List<?> itemList) {

      // A null or empty list gives false. If the first element is of any type other than the three
      // handled below, the result is false too.
      boolean result = false;
      
      if (itemList != null && itemList.size() > 0) {

         // to keep search active
         boolean search = true;
         
         // pull iterator
         Iterator<?> iterator = itemList.iterator();
         
         // searching stops at the first missing or null entry
         Object item;
         
         // determine list type based on iterator
         if (itemList.get(0) instanceof ISystemDefinitionHandle) {

            // The first element's type decides the cast for every element, so a later element of
            // another type throws ClassCastException. A null entry ends the loop with search
            // unchanged: for [a, null, b] with a present, the result is true and b is never
            // checked.
            while (search && iterator.hasNext() && (item = iterator.next()) != null) {
   
               search = contains((ISystemDefinitionHandle) item);
            }
            
         } else if (itemList.get(0) instanceof UUID) {
            
            while (search && iterator.hasNext() && (item = iterator.next()) != null) {
               
               search = contains((UUID) item);
            }
               
         } else if (itemList.get(0) instanceof String) {
            
            // check to see if the value is a uuid
            if (Verification.isUUID((String) itemList.get(0))) {
            
               // Whether the first string looks like a UUID decides how every string in the list
               // is checked.
               while (search && iterator.hasNext() && (item = iterator.next()) != null) {
                  
                  search = containsUuid((String) item);
               }
               
            } else {
               
               while (search && iterator.hasNext() && (item = iterator.next()) != null) {

                  search = containsName((String) item);
               }
            }
            
         } else {
            
            // keep search from happening
            search = false;
         }
      
         // set based on results
         result = search;
      }

      return result;
   }
   
   @Override
   public final boolean containsName(String name) {

      // The name map is used whenever it exists; otherwise the check is delegated to
      // itemListContainsName.
      boolean result = false;
      
         // hierarchy is map by name, list
         if (hasItemMapByName) {
            
            // check to see if the name map contains this name
            result = itemMapByNameContains(name);                     
            
         } else {
            
            // check to see if the item is within the list
            result = itemListContainsName(name);                  
         }
         
      return result;      
   }     
   
   @Override
   public final boolean containsUuid(String uuid) {

      // The UUID map is used whenever it exists; otherwise itemListContainsUuid scans the list, or
      // the name map's values when there is no list.
      boolean result = false;
      
         // hierarchy is map by uuid, list, map by name
         if (hasItemMapByUuid) {
            
            // check to see if the uuid map contains this uuid
            result = itemMapByUuidContains(uuid);                     
            
         } else {
            
            // check to see if the item is within the list
            result = itemListContainsUuid(uuid);                  
         }
         
      return result;      
   }    
   
   @Override
   public final boolean itemListContains(ISystemDefinitionHandle item) {

       boolean result = false;
       
       // item is within list
       if (hasItemList) {

          synchronized(itemList) {      
             
             // Uses ItemArrayList's contains, under the list lock.
             result = itemList.contains(item);
          }                           
       }
                  
       return result;
   }     
   
   public final boolean itemListContainsName(String name) {

      boolean result = false;

      return result;         
   }    
   
   public final boolean itemListContainsUuid(String uuid) {

       // initial variable to false
       boolean result = false;

       // A null uuid returns false without scanning.
       if (uuid != null) {
          
          if (hasItemList) {

             synchronized(itemList) {              
                
                // traverse through enumeration list
                Iterator<ISystemDefinitionHandle> iterator = itemList.iterator();
                
                while (iterator.hasNext()) {
                   
                   ISystemDefinitionHandle item = iterator.next();
                   
                   // look for matching item from item id
                   if (uuid.equals(item.getItemId().getUuidValue())) {
                      
                      // entry is within list
                      result = true;
                      break;
                      
                   }
                }                         
             }
             
          } else if (hasItemMapByName) {

             // This fallback scans the name map's values, holding the map lock as iteration over a
             // synchronizedMap requires.
             synchronized(itemMapByName) {              
                
                // traverse through enumeration list
                Iterator<ISystemDefinitionHandle> iterator = itemMapByName.values().iterator();
                
                while (iterator.hasNext()) {
                   
                   ISystemDefinitionHandle item = iterator.next();
                   
                   // look for matching item from item id
                   if (uuid.equals(item.getItemId().getUuidValue())) {
                      
                      // entry is within list
                      result = true;
                      break;                      
                   }
                }                         
             }                     
          }
       }
              
       return result;                    
    }       
  
   public final boolean itemMapByNameContains(String name) {
      
      boolean result = false;
      
      if (hasItemMapByName) {

       // A key check on the name only; values are not compared.
       result = itemMapByName.containsKey(name);
      }
      
      return result;
   } 
   
   @Override
   public final boolean itemMapByNameContains(ISystemDefinitionHandle itemArg) {
      
      boolean result = false;
      
      if (hasItemMapByName) {

         synchronized(itemMapByName) {            
            
            // traverse through enumeration list
            Iterator<ISystemDefinitionHandle> iterator = itemMapByName.values().iterator();
            
            while (iterator.hasNext()) {
               
               ISystemDefinitionHandle item = iterator.next();
               
               // make sure item is valid
               if (item != null && item.sameItemId(itemArg)) {
                  
                  // item is within map
                  result = true;
                  break;
               }
            }   
         }
         
      }
      
      return result;
   } 
   
   public final boolean itemMapByUuidContains(String uuid) {
         
      boolean result = false;
      
      if (hasItemMapByUuid) {

       // A key check on the UUID string, atomic through the wrapper.
       result = itemMapByUuid.containsKey(uuid);
      }
      
      return result;
   }    
   
   @Override
   public final boolean itemMapByUuidContains(ISystemDefinitionHandle itemArg) {
      
      boolean result = false;
      
      if (hasItemMapByUuid) {

         synchronized(itemMapByUuid) {            
            
            // traverse through enumeration list
            Iterator<ISystemDefinitionHandle> iterator = itemMapByUuid.values().iterator();
            
            while (iterator.hasNext()) {
               
               ISystemDefinitionHandle item = iterator.next();
               
               // make sure item is valid
               if (item != null && item.sameItemId(itemArg)) {
                  
                  // item is within map
                  result = true;
                  break;
               }
            }   
         }
         
      }
      
      return result;
   }   
   
   // Remove methods
   
   @Override
   public final boolean removeItemList(ISystemDefinitionHandle item) {

      boolean result = false;
      
      if (hasItemList) {

         synchronized(itemList) {      
            
          // Removes from the list only; entries for the same handle in either map remain.
          result = itemList.remove(item);
         }
      }
      
      return result;
   }
   
   public final void removeItemMapByName(String name) {
      
      if (hasItemMapByName) {

       // Removes by key only; the same handle may remain in the list or the UUID map.
       itemMapByName.remove(name);
      }
   }    
   
   public final void removeItemMapByUuid(String uuid) {
      
      if (hasItemMapByUuid) {

       itemMapByUuid.remove(uuid);
      }
   }      
}
