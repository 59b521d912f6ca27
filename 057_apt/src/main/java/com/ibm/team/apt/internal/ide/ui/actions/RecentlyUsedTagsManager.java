/*
 * Keeps a most-recent-first list of tags and persists it in the plugin preference store. The
 * constructor loads the stored list, and dispose writes it back, so tags registered in a session
 * are saved only when dispose runs. Every read and write of the list synchronizes on the list
 * itself.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import com.ibm.team.apt.internal.client.util.Tags;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;


public class RecentlyUsedTagsManager implements IRecentlyUsedTagsRegistry {
    
    private static final String TAG_LIST_PREFERENCE = "recentlyUsedTags"; //$NON-NLS-1$
    
    private static final int MAX_LRU_ENTRIES = 3;
    
    private LinkedList<String> fTags = new LinkedList<String>();
    
    public RecentlyUsedTagsManager() {
        IPreferenceStore preferenceStore = PlanningUIPlugin.getDefault().getPreferenceStore();
        loadList(preferenceStore);
    }
    
    public void dispose() {
        IPreferenceStore preferenceStore = PlanningUIPlugin.getDefault().getPreferenceStore();
        storeList(preferenceStore);
    }
    
    public List<String> getTags(int maxTags) {
        List<String> result;
        synchronized (fTags) {
          // Returns a copy, so callers never see later changes. The size clamp keeps subList in
          // range: asking for 5 tags when 2 are stored returns 2.
          result = new ArrayList<String>(fTags.subList(0, Math.min(maxTags, fTags.size())));
        }
        return result;
    }
    
    public void registerRecentlyUsedTag(String tag) {
        synchronized (fTags) {
            // A tag that is already present is only moved to the front. Only a new tag makes the
            // list drop from its tail until fewer than three remain: [a, b, c] plus d gives [d, a,
            // b]. A list loaded from preferences may hold more than three until a new tag is
            // added.
            if (!fTags.remove(tag)) {
                // trim excess
                while (fTags.size() >= MAX_LRU_ENTRIES) {
                    fTags.removeLast();
                }
            }
            fTags.addFirst(tag);
        }
    }

    private void loadList(IPreferenceStore preferenceStore) {
        synchronized (fTags) {
            String tagListString = preferenceStore.getString(TAG_LIST_PREFERENCE);
            // The current list is replaced only when a stored string exists. Tags.parseTags reads
            // the format that storeList writes with Tags.printTags.
            if (tagListString != null) {
                fTags.clear();
                fTags.addAll(Tags.parseTags(tagListString));
            }
        }
    }
    
    private void storeList(IPreferenceStore preferenceStore) {
        synchronized (fTags) {
            preferenceStore.setValue(TAG_LIST_PREFERENCE, Tags.printTags(fTags));
        }
    }
}
