/*
 * Keeps a registry from grid name to local grid, fed by lifecycle events: a grid of type 1 that
 * reaches ONLINE is wrapped and stored, and any other state removes it. getLocalGrid returns the
 * wrapper, or null when no such grid is online.
 */
package com.ibm.team.jfs.app.distributed.objectgrid.internal;

import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.plugins.LifecycleFailedException;
import com.ibm.websphere.objectgrid.plugins.ObjectGridLifecycleListener;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides access to local ObjectGrid instances by name, tracking them as they
 * go online and offline.
 */
public class LocalContainerListener implements ObjectGridLifecycleListener {
    
    private static final Log LOG = LogFactory.getLog(LocalContainerListener.class); 
    
    /**
     * Static, so every listener instance fills and reads one shared registry; each access locks on
     * the map itself.
     */
    private static HashMap<String, ObjectGridWithRevisionId> localGrids = new HashMap<String, ObjectGridWithRevisionId>();
    
    public void objectGridStateChanged(LifecycleEvent event) throws LifecycleFailedException {
        
        ObjectGrid objectGrid = event.getObjectGrid(); 
        // only grids of type 1 are tracked
        if (objectGrid.getObjectGridType() != 1)  {
            return;
        }
        
        LOG.debug(event + " ----- " +  objectGrid.getListOfMapNames()); //$NON-NLS-1$
        
        if (State.ONLINE.equals(event.getState())) {
            // A new wrapper is made for each ONLINE event and replaces any earlier one under the
            // same name.
            ObjectGridWithRevisionId revisionedGrid = new ObjectGridWithRevisionId(objectGrid);
            synchronized (localGrids) {
                localGrids.put(objectGrid.getName(), revisionedGrid);
            }
        } else {
            synchronized (localGrids) {
                localGrids.remove(objectGrid.getName());
            }
        }
    }

    public static ObjectGridWithRevisionId getLocalGrid(String gridName) {
        synchronized (localGrids) {
            return localGrids.get(gridName);
        }
    }
    
}
