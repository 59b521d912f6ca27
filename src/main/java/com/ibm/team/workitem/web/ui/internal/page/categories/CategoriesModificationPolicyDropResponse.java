package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy.Location;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDropResponse;

import java.util.List;

/**
 * Implementation of a drop response to be used as the model of the tree dnd container. 
 * It is responsible to do a move on the tree when a dnd operation happens.
 * Categories Page Specific
 */
public class CategoriesModificationPolicyDropResponse extends DojoObject implements IDropResponse {

    private final List<IViewEntry<?>> fSourceEntries;
    private final IViewEntry<?> fTargetEntry;
    private final Location fLocation;

    public CategoriesModificationPolicyDropResponse(List<IViewEntry<?>> source,
            IViewEntry<?> targetEntry, Location location) {
        fSourceEntries = source;
        fTargetEntry = targetEntry;
        fLocation = location;
    }

    /**
     * The same operation code is returned for every drop.
     */
    public int getOperation() {
        return 1;
    }

    /**
     * Each Location gets its own feedback code. Any other location gives 0.
     */
    public int getFeedback() {
        switch(fLocation) {
        case After:
            return 4;
        case Before:
            return 2;
        case Child:
            return 1;
        default:
            return 0;
        }
    }

    /**
     * The move itself is done by the policy, using the sources, target and location fixed at
     * construction.
     */
    public void apply(IModificationPolicy policy) {
        policy.move(fSourceEntries, fTargetEntry, fLocation);
    }
    
    public List<IViewEntry<?>> getSourceEntries() {
       return fSourceEntries;
    }

    public IViewEntry<?> getTargetEntry() {
        return fTargetEntry;
    }

    public Location getLocation() {
        return fLocation;
    }

    public Object getData() {
        return null;
    }

}
