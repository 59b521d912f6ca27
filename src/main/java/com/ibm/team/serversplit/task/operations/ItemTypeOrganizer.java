package com.ibm.team.serversplit.task.operations;

import com.ibm.team.serversplit.common.IServerSplitActivity;
import com.ibm.team.serversplit.common.model.ServerSplitOperation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemTypeOrganizer {

    private static final String SETTINGS = "com.ibm.team.serversplit.task.operations.ItemTypeOrganizer"; //$NON-NLS-1$
    private static final String PREFIXLIST = ".prefix"; //$NON-NLS-1$
    private static final String SUFFIXLIST = ".suffix"; //$NON-NLS-1$
    private static final String PERIOD = "."; //$NON-NLS-1$
    private static final String CSV_SEPARATORS = ", "; //$NON-NLS-1$
    static Map<ServerSplitOperation, ItemTypeOrganizer> INSTANCES = new HashMap<ServerSplitOperation,ItemTypeOrganizer>(ServerSplitOperation.VALUES.size());
    private static final String DEFAULT_ITEMTYPEORGANIZER_PROPERTY_VALUE = "";

    /**
     * One organizer is cached per operation. Its system properties are read only when it is first
     * built, so later property changes are not seen.
     */
    public static ItemTypeOrganizer getInstance(ServerSplitOperation operation){
        ItemTypeOrganizer INSTANCE = INSTANCES.get(operation);

        if (INSTANCE==null){
            INSTANCE = new ItemTypeOrganizer(operation.getName());
            INSTANCES.put(operation, INSTANCE);
        }
        return INSTANCE;
    }

    private ItemTypeOrganizer(String operator) {
        loadPrefixList(operator);
        loadSuffixList(operator);
    }

    /**
     * read from settings
     */
    private String[] prefixList = null;

    /**
     * read from settings
     */
    private String[] suffixList = null;

    /**
     * populate prefixList based on settings
     * only called from constructor
     * @param operator or null for all
     */
    void loadPrefixList(String operator) {
        String propKey;
        // The key is SETTINGS + "." + operation name + ".prefix", or SETTINGS + ".prefix" when no
        // operation is given.
        if (operator!=null)
            propKey=SETTINGS+PERIOD+operator+PREFIXLIST;
        else propKey=SETTINGS+PREFIXLIST;
        List<String> list = loadList(propKey);
        // Never null. If the property is absent, the array is empty and no reordering is done.
        prefixList = list.toArray(new String[0]);
    }

    /**
     * populate suffixList based on settings
     * only called from constructor
     * @param operator or null for all
     */
    void loadSuffixList(String operator) {
        String propKey;
        if (operator!=null)
            propKey=SETTINGS+PERIOD+operator+SUFFIXLIST;
        else propKey=SETTINGS+SUFFIXLIST;
        List<String> list = loadList(propKey);
        suffixList = list.toArray(new String[0]);
    }

    /**
     * Load list of items to include
     * items are trimmed, length at least 12 and contain a period
     * @return not null
     */
    private static List<String> loadList(String propKey) {
        List<String> applicable = new ArrayList<>();
        // Any failure while reading or splitting the property yields whatever entries were
        // collected so far. Startup never fails because of bad settings.
        try{
            String propValue = System.getProperty(
                    propKey,
                    DEFAULT_ITEMTYPEORGANIZER_PROPERTY_VALUE);
            // The separator is the exact two-character text ", ", so entries must be split by a
            // comma followed by a space. Text like "a,b" stays one entry and is judged as a whole.
            String[] sepValues = propValue.split(CSV_SEPARATORS);
            for(String value: sepValues){
                if (value!=null){
                    value=value.trim();
                }
                // Entries shorter than 12 characters or without a period are dropped without
                // notice. "a.b" is discarded, while a full namespace URI is kept.
                if (value!=null && value.length()>=12 && value.contains(".")) { //$NON-NLS-1$
                    applicable.add(value);
                }
            }
        }catch (Throwable t){/*ignore, problemmatic items will be ignored.*/}
        return applicable;
    }

    /**
     * Sort List of Activities based on the <code>SETTINGS</code> system properties.
     */
    public List<IServerSplitActivity> activitiesSort(List<IServerSplitActivity> activities){
        return sortActivities(activities, prefixList, suffixList, null);
    }

    /**
     * Sort List of Activities based on the <code>SETTINGS</code> system properties.
     */
    public List<IServerSplitActivity> activitiesSort(List<IServerSplitActivity> activities, final Comparator<IServerSplitActivity> comparator){
       return sortActivities(activities, prefixList, suffixList, comparator);
    }

    /**
     * Sort List of Activities based on argument override precedence
     * @param prefix if null, use the <code>SETTINGS</code> system properties.
     * @param suffix if null, use the <code>SETTINGS</code> system properties.
     */
    public List<IServerSplitActivity> activitiesSort(List<IServerSplitActivity> activities, String[] prefix, String[] suffix, final Comparator<IServerSplitActivity> comparator){
        // Only null falls back to the loaded settings. An empty array disables that side of the
        // reordering.
        if (prefix==null) prefix = prefixList;
        if (suffix==null) suffix = suffixList;
        return sortActivities(activities, prefix, suffix, comparator);
    }

    /**
     * Moves matching activities to the start or end of the list,
     * comparator used to sort the remaining list.
     * @param activities
     * @param prefix null or list of itemTypes and namespaces that are tested for equality for prepending
     * @param suffix null or list of itemTypes and namespaces that are tested for equality for appending
     * @param comparator can be null; never overrides items in prefix and suffix list.
     * @return a list always with the same amount of items after this call, for null input will
     * return null.
     */
    public static final List<IServerSplitActivity> sortActivities(
            List<IServerSplitActivity> activities,final String[] prefix, final String[] suffix,
            final Comparator<IServerSplitActivity> comparator) {
        // The given list is changed in place and returned, so callers must pass a modifiable list.
        // Items are only moved between lists, so the count is unchanged.
        if (activities==null) return activities;

        List<IServerSplitActivity> toplist = new ArrayList<IServerSplitActivity>();
        List<IServerSplitActivity> bottomlist = new ArrayList<IServerSplitActivity>();

        if (prefix != null && prefix.length > 0) {
             for(String pre: prefix) {
                // An empty entry is skipped because matching on it would pull in every activity.
                if(pre==null || pre.isEmpty())
                    continue;//ignore empty string, that would match everything

                List<IServerSplitActivity> tempList = new ArrayList<IServerSplitActivity>();
                // A '#' marks a full item type URI, which is compared with getItemTypeURI().
                // Without it, the entry is compared to the namespace only.
                boolean itemTypeDefined = pre.contains("#"); //$NON-NLS-1$   full item type URI of the form namespace#type
                if (itemTypeDefined){

                    //collect matching items already in toplist
                    for(IServerSplitActivity activity : toplist) {
                        String activityItemType = activity.getItemTypeURI();
                        if(activityItemType!=null && activityItemType.equals(pre)){ //assume same case for items and user entries
                            tempList.add(activity);
                        }
                    }
                    if (!tempList.isEmpty()){
                        // A full item type already pulled into the top list by an earlier
                        // namespace prefix is moved to the end of that list. This ranks it after
                        // the other members of its namespace.
                        toplist.removeAll(tempList);//move to end of that list
                        toplist.addAll(tempList);
                    }else{
                        //include all pre-items that are still in main activities list
                        for(IServerSplitActivity activity : activities) {
                            String activityItemType = activity.getItemTypeURI();
                            if(activityItemType!=null && activityItemType.equals(pre)){
                                tempList.add(activity);
                            }
                        }
                    }
                }else{
                    //namespace match requires # delimiter, so not itemTypeDefined in this section
                    //include all matching items
                    for(IServerSplitActivity activity : activities) {
                        String activityNamespace = activity.getItemType().getNamespaceURI();
                        if(activityNamespace!=null && activityNamespace.equals(pre)){ //assume same case for items and user entries
                            tempList.add(activity);
                        }
                    }
                    if (!tempList.isEmpty()){
                        activities.removeAll(tempList);//move in same ordering to start of that list
                        toplist.addAll(tempList);
                    }
                }
            }
        }

        if (suffix != null && suffix.length > 0) {
             for(String post: suffix) {
                if(post==null || post.isEmpty())
                    continue;//ignore empty string, that would match everything
                List<IServerSplitActivity> tempList = new ArrayList<IServerSplitActivity>();

                boolean itemTypeDefined = post.contains("#"); //$NON-NLS-1$

                if (itemTypeDefined){
                    //move matching items from toplist to bottomlist
                    for(IServerSplitActivity activity : toplist) {
                        String activityItemType = activity.getItemTypeURI();
                        if(activityItemType!=null && activityItemType.equals(post)){
                            tempList.add(activity);
                        }
                    }
                    if (!tempList.isEmpty()){
                        toplist.removeAll(tempList);
                        bottomlist.addAll(tempList); //if added as group, ordering matched original ordering
                        continue; //next suffix item
                    }

                    //include post-items that are still in bottomlist
                    for(IServerSplitActivity activity : bottomlist) {
                        String activityItemType = activity.getItemTypeURI();
                        if(activityItemType!=null && activityItemType.equals(post)){
                            tempList.add(activity);
                        }
                    }
                    if (!tempList.isEmpty()){
                        //remove items and move to end in same order
                        bottomlist.removeAll(tempList);
                        bottomlist.addAll(tempList);
                        continue; //next suffix item
                    }

                    //include all post-items that are still in main activities list
                    for(IServerSplitActivity activity : activities) {
                        String activityItemType = activity.getItemTypeURI();
                        if(activityItemType!=null && activityItemType.equals(post)){
                            tempList.add(activity);
                        }
                    }
                    if (!tempList.isEmpty()){
                        activities.removeAll(tempList);
                        bottomlist.addAll(tempList);
                    }
                }else{
                    //find all remaining items whose namespace is an exact match
                    for(IServerSplitActivity activity : activities) {
                        //exact match of namespace
                        String activityNamespace = activity.getItemTypeURI().split("#",2)[0]; //everything up to # //$NON-NLS-1$
                        // Namespace suffixes compare the part of the item type URI before the
                        // first '#'. Namespace prefixes use getItemType().getNamespaceURI()
                        // instead.
                        if(activityNamespace!=null && activityNamespace.equals(post)){
                            tempList.add(activity);
                        }
                    }
                    if (!tempList.isEmpty()){
                        activities.removeAll(tempList);
                        bottomlist.addAll(tempList);
                    }
                }
            }
        }

        // Only activities left unmatched are sorted. The order of the prefix and suffix groups set
        // above is kept.
        if (comparator != null) {
            //can be sorted, but only ones not prioritized before or after
            Collections.sort(activities, comparator);
        }

        // The prefix group goes ahead of the sorted remainder, and the suffix group is appended
        // after it.
        if (!toplist.isEmpty()) {
            //prepend preMatches ahead of any other entries
            activities.addAll(0, toplist);
        }

        if (!bottomlist.isEmpty()) {
            //need to move end list to end
            activities.addAll(bottomlist);
        }

        return activities;
    }
}
