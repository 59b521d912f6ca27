/*
 * Top folder of the planning navigator tree: it returns itself as root, holds the team navigator's
 * domain subtree root and cannot be unmanaged. It also keeps an index from item handles to the
 * folders that show them. A single folder is stored directly, and the entry switches to a list
 * once a second folder is added for the same handle.
 */
package com.ibm.team.apt.internal.ide.ui.navigator;

import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.common.IItemHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RootFolder extends PlanningDomainFolder {

    private final DomainSubtreeRoot fDomainSubtreeRoot;
    /**
     * Each value is either a single PlanningDomainFolder or a List of them, so every reader must
     * handle both shapes.
     */
    private ItemMap<IItemHandle,Object> fMapping; 

    protected RootFolder(DomainSubtreeRoot domainSubtreeRoot) {
        super(null);
        fDomainSubtreeRoot= domainSubtreeRoot;
        fMapping= new ItemHashMap<IItemHandle,Object>(33);
    }

    @Override
    public String getName() {
        return Messages.RootFolder_LABEL_PLANS;
    }

    @Override
    protected void unmanage(RootFolder root) {
        /* can never be removed */
    }

    @Override
    public RootFolder getRoot() {
        return this;
    }

    public DomainSubtreeRoot getDomainSubtreeRoot() {
        return fDomainSubtreeRoot;
    }

    /**
     * The first store for a handle keeps the folder itself, the second turns the entry into a
     * two-element list, and later stores append to that list. Storing the same folder twice adds a
     * duplicate.
     */
    void storeMapping(IItemHandle handle, PlanningDomainFolder folder) {
        Object value= fMapping.get(handle);
        if(value==null) {
            fMapping.put(handle, folder);
        } else if(value instanceof List<?>) {
            ((List<PlanningDomainFolder>)value).add(folder);
        } else {
            List<PlanningDomainFolder> list= new ArrayList<PlanningDomainFolder>(2);
            list.add((PlanningDomainFolder)value);
            list.add(folder);
            fMapping.put(handle, list);
        }
    }

    /**
     * A single-folder entry is dropped whatever folder is passed. For a list entry only the given
     * folder is removed, and a list that becomes empty stays in the map.
     */
    void removeMapping(IItemHandle handle, PlanningDomainFolder folder) {
        Object value= fMapping.get(handle);
        if(value instanceof PlanningDomainFolder) {
            fMapping.remove(handle);
        } else if(value instanceof List<?>) {
            ((List<?>)value).remove(folder);
        }
    }
    
    /**
     * Returns null for an unknown handle, the stored list itself when there are several folders,
     * and otherwise an immutable one-element list.
     */
    public List<PlanningDomainFolder> getFolders(IItemHandle handle) {
        Object value= fMapping.get(handle);
        if(value==null) {
            return null;
        } else if(value instanceof List<?>) {
            return (List<PlanningDomainFolder>)value;
        } else {
            return Collections.singletonList((PlanningDomainFolder)value);
        }
    }
}
