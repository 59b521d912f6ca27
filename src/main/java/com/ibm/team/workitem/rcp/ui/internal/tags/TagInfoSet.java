/*
 * Tracks the tags of a fixed selection of work items and lets callers add, remove, rename and
 * spread tags across that selection without modifying the IWorkItem objects. The constructor
 * builds two mirrored indexes, item id to tag list and tag name to item id set. It then derives a
 * TagInfo for each tag with its counts and whether every item carries it. Edits go through
 * markAdded and markRemoved, which keep both indexes and the TagInfo map in step and record each
 * touched item id, so callers can later query hasChanged and getTags.
 */
package com.ibm.team.workitem.rcp.ui.internal.tags;

import com.ibm.team.workitem.common.internal.util.CollectionUtils;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TagInfoSet {

    /**
     * Holds and caches information about a single tag. The actual tag is represented by a
     * <code>String</code>.
     */
    public static class TagInfo {
        private String fTagName;
        /**
         * fCountWithTag is how many selected items carry the tag and fCountTotal is the size of
         * the selection; fIsCommon is set when every item has it, at construction or after add or
         * assignToAll.
         */
        private int    fCountWithTag = 0;
        private int    fCountTotal   = 0;
        private boolean fIsCommon    = false;

        private TagInfo(String tagName) {
            fTagName = tagName;
        }

        public String getName() {
            return fTagName;
        }

        public boolean isCommon() {
            return fIsCommon;
        }

        public int getCountWithTag() {
            return fCountWithTag;
        }

        public int getCountTotal() {
            return fCountTotal;
        }
        
        /**
         * Renaming changes this instance in place, so anyone holding the TagInfo sees the new name
         * after rename.
         */
        void setName(String name) {
            fTagName = name;
        }

        void setCommon(boolean isCommon) {
            fIsCommon = isCommon;
        }

        private void setCountWithTag(int count) {
            fCountWithTag = count;
        }
        
        private void setCountTotal(int count) {
            fCountTotal = count;
        }
    }

    /**
     * Maps each tag name to the ids of the items carrying it; this is the mirror of fItemIdMap and
     * must be updated together with it.
     */
    private final Map<String, Set<Integer>>          fTagNameMap;
    // contains the cached list of tags for every work item
    private final CollectionUtils.ListMultiMap<Integer, String> fItemIdMap;
    // maps the tag name to the appropriate tag info
    private final Map<String, TagInfo>				 fTagInfoMap;
    // maps the work item id to the work item
    private final Map<Integer, IWorkItem>            fWorkItemMap;
    /**
     * Ids of items whose tags were altered by any edit; entries are never removed, so an item
     * stays changed even if a later edit undoes the first one.
     */
    private final Set<Integer>					  	 fChangedItems;

    public TagInfoSet(IWorkItem... selectedItems) {
        // Order matters: createTagInfoMap reads fTagNameMap and the item count from fItemIdMap, so
        // both caches must be built before it.
        fItemIdMap = cacheItems(selectedItems);
        fTagNameMap = cacheTags(selectedItems);
        fTagInfoMap = createTagInfoMap();
        fWorkItemMap = createWorkItemMap(selectedItems);
        fChangedItems = new HashSet<Integer>();
    }

    public void add(String tagName) {
        // With an empty selection there is no item to tag, so nothing is recorded.
        if (tagName == null || fItemIdMap.isEmpty()) {
            return;
        }

        // Example: "  UI Bug,v2 " becomes "ui_bug_v2".
        String newTag = polishName(tagName);
        TagInfo info;
        // An existing tag keeps its TagInfo instance, but its counts are reset to the whole
        // selection.
        if (contains(newTag)) {
            info = getTagInfo(newTag);
        } else {
            // this is a completely new tag
            info = new TagInfo(newTag);
        }

        info.setCommon(true);
        info.setCountTotal(getWorkItemCount());
        info.setCountWithTag(getWorkItemCount());
        // Passing every item id replaces the tag's item set, so the tag now applies to the whole
        // selection.
        markAdded(info, fItemIdMap.keySet());
    }

    public boolean contains(String tagName) {
        // A tag counts as present only if both the info map and the name index hold it; names are
        // compared exactly, without polishName.
        if (!fTagInfoMap.containsKey(tagName) || !fTagNameMap.containsKey(tagName)) {
            return false;
        }
        return true;
    }

    public void remove(String tagName) {
        if (contains(tagName)) {
            markRemoved(tagName, fTagNameMap.get(tagName));
        }
    }

    public void rename(String oldName, String newName) {
        String newTagName = polishName(newName);
        // oldName is looked up as given while newName is polished first; the rename is skipped if
        // the polished name already exists, so a rename never merges two tags.
        if (contains(oldName) && !contains(newTagName)) {
            TagInfo newInfo = fTagInfoMap.get(oldName);
            newInfo.setName(newTagName);
            // markAdded must run before markRemoved: markRemoved deletes the old entry from
            // fTagNameMap, after which the old item set could no longer be fetched. Both calls
            // receive the same set, which stays stored under the new name.
            markAdded(newInfo, fTagNameMap.get(oldName));
            markRemoved(oldName, fTagNameMap.get(oldName));
        }
    }
    
    /**
     * Unlike add, the name is not polished and the tag must already exist.
     */
    public void assignToAll(String tagName) {
        if (contains(tagName)) {
            TagInfo info = fTagInfoMap.get(tagName);
            info.setCommon(true);
            info.setCountTotal(getWorkItemCount());
            info.setCountWithTag(getWorkItemCount());
            // update the tag name map
            markAdded(info, fItemIdMap.keySet());
        }
    }

    public TagInfo getTagInfo(String tagName) {
        return fTagInfoMap != null ? fTagInfoMap.get(tagName) : null;
    }

    public TagInfo[] getTagInfos() {
        Collection<TagInfo> tags = fTagInfoMap.values();

        return tags != null ? tags.toArray(new TagInfo[tags.size()]) : new TagInfo[0];
    }

    public int getTagCount() {
        return fTagInfoMap.size();
    }

    public List<String> getTags(IWorkItem item) {
        return fItemIdMap.get(item.getId());
    }
    
    public boolean hasChanged(IWorkItem item) {
        return item != null ? fChangedItems.contains(item.getId()) : false;
    }

    public IWorkItem[] getWorkItems() {
        Collection<IWorkItem> items = fWorkItemMap.values();
        return items != null ? items.toArray(new IWorkItem[items.size()]) : new IWorkItem[0];
    }

    /**
     * Returns the union of items carrying any of the names, each at most once; null or unknown
     * names are skipped and the order is not defined.
     */
    public IWorkItem[] getWorkItems(String... tagNames) {
        Set<IWorkItem> result = new HashSet<IWorkItem>();

        if (tagNames != null) {
            for (String curTag : tagNames) {
                if (curTag != null) {
                    Set<Integer> itemIds = fTagNameMap.get(curTag);
                    if (itemIds != null) {
                        for (Integer curId : itemIds) {
                            IWorkItem curItem = fWorkItemMap.get(curId);
                            if (curItem != null) {
                                result.add(curItem);
                            }
                        }
                    }
                }
            }
        }

        return result.toArray(new IWorkItem[result.size()]);
    }

    public int getWorkItemCount() {
        // Counts distinct ids, so null items are ignored and two items with the same id count
        // once.
        return fItemIdMap.keySet().size();
    }

    public static String polishName(String tagName) {
        String newName = null;
        if (tagName != null) {
            // Each comma or whitespace character becomes its own underscore, so "a, b" gives
            // "a__b".
            newName = tagName.trim().replaceAll("[\\,\\s]", "_").toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return newName;
    }

    private CollectionUtils.ListMultiMap<Integer, String> cacheItems(IWorkItem... items) {
        CollectionUtils.ArrayListMultiMap<Integer, String> map = CollectionUtils.ArrayListMultiMap.create();
        if (items != null && items.length > 0) {
            for (IWorkItem curItem : items) {
                if (curItem != null) {
                    List<String> tags = curItem.getTags2();
                    // A null list, or a list holding only an empty string, is treated as no tags;
                    // such an item is still put under its id, with a null value, rather than left
                    // out.
                    if (tags != null && (tags.size() != 1 || tags.get(0).length() != 0)) {
                        map.putAll(curItem.getId(), tags);
                    } else {
                        map.put(curItem.getId(), null);
                    }
                }
            }
        }
        return map;
    }
    
    private Map<String, Set<Integer>> cacheTags(IWorkItem... items) {
        Map<String, Set<Integer>> result = new HashMap<String, Set<Integer>>();
        if (items != null && items.length > 0) {
            for (IWorkItem curItem : items) {
                if (curItem != null) {
                    List<String> curTags = curItem.getTags2();
                    if (curTags != null && !curTags.isEmpty()) {
                        for (String curTag : curTags) {
                            // Null and empty strings are skipped, so an item with only empty tags
                            // is absent from this index even though its id is in fItemIdMap.
                            if (curTag != null && curTag.length() > 0) {
                                if (!result.containsKey(curTag)) {
                                    result.put(curTag, new HashSet<Integer>());
                                }
                                result.get(curTag).add(curItem.getId());
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    private Map<Integer, IWorkItem> createWorkItemMap(IWorkItem... items) {
        Map<Integer, IWorkItem> result = new HashMap<Integer, IWorkItem>();
        if (items != null && items.length > 0) {
            for (IWorkItem curItem : items) {
                if (curItem != null) {
                    result.put(curItem.getId(), curItem);
                }
            }
        }
        return result;
    }

    private Map<String, TagInfo> createTagInfoMap() {
        Map<String, TagInfo> result = new HashMap<String, TagInfo>();
        for (String curTag : fTagNameMap.keySet()) {
            Set<Integer> itemsWithTag = fTagNameMap.get(curTag);
            int itemCount = itemsWithTag == null ? 0 : itemsWithTag.size();
            
            TagInfo curInfo = new TagInfo(curTag);
            // Example: with three selected items, a tag on all three is common with counts 3 of 3,
            // while a tag on two gets 2 of 3 and is not common.
            if (getWorkItemCount() == itemCount) {
                // every work item has this tag, so it is "common"
                curInfo.setCommon(true);
            }
            curInfo.setCountTotal(getWorkItemCount());
            curInfo.setCountWithTag(itemCount);
            result.put(curTag, curInfo);
        } 
        return result;
    }
    
    private void markAdded(TagInfo info, Set<Integer> items) {    
        Set<Integer> itemSet = items;
        // A null set becomes an empty one, so the tag is still registered but applies to no item.
        if (itemSet == null) {
            itemSet = Collections.emptySet();
        }
        
        fTagInfoMap.put(info.getName(), info);
        fChangedItems.addAll(itemSet);
        
        // This replaces any previous item set for the name rather than merging with it.
        fTagNameMap.put(info.getName(), itemSet);
        for (Integer curId : itemSet) {
            fItemIdMap.putIfAbsent(curId, info.getName());
        }
    }

    private void markRemoved(String tagName, Set<Integer> items) {  
        // A null set skips the per-item update but still drops the tag from both maps.
        if (items != null) {
            fChangedItems.addAll(items);
            for (Integer curId : items) {
                // Each id here comes from fTagNameMap, which only holds ids of selected items, so
                // fItemIdMap has an entry for it.
                fItemIdMap.get(curId).remove(tagName);
            }
        }
        fTagInfoMap.remove(tagName);
        fTagNameMap.remove(tagName);
    }
}
