/*
 * Keeps the build map's input, output and parser output state lists in step with the matching
 * feature lists by listening to EMF change notifications. For each change to one of those
 * features, the item handle involved is turned into its state UUID. The same add or replace or
 * remove is then applied at the same position of the state list. A bulk removal instead marks that
 * list out of sync, after which changes to it are ignored.
 */
package com.ibm.team.enterprise.build.buildmap.common.util;

import com.ibm.team.enterprise.build.buildmap.common.model.impl.BuildMapImpl;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.util.EContentAdapter;

public class ListSyncAdapter extends EContentAdapter {
    
    /**
     * Single shared instance; per-map state lives in each build map's out-of-sync flags, not in
     * the adapter.
     */
    public static final ListSyncAdapter INSTANCE = new ListSyncAdapter();
    
    private ListSyncAdapter() {
        // Singleton uses default private constructor 
    }

    @Override
    public void notifyChanged(Notification notification) {
        // Called first so EContentAdapter attaches itself to added contained objects and detaches
        // from removed ones before the list sync runs.
        super.notifyChanged(notification);
        // Touch notifications report no real change, so there is nothing to mirror.
        if (notification.isTouch()) {
            return;
        }
        // Feature ID relative to BuildMapImpl, compared against 34, 37 and 40 below.
        int featureId = notification.getFeatureID(BuildMapImpl.class);
        BuildMapImpl buildmap = null;
        if (notification.getNotifier() instanceof BuildMapImpl) {
             buildmap = (BuildMapImpl)  notification.getNotifier();
            List targetList = null;
            // Once a list is flagged out of sync, later changes to it are not mirrored. For
            // feature IDs other than 34, 37 and 40 this also returns, since checkOutOfSync
            // defaults to true.
            if (checkOutOfSync(buildmap, featureId)) {
                return;
            }
            // 34: input states, 37: output states, 40: parser output states
            if (featureId == 34)  {
                targetList = buildmap.getInputStates();
            } else if (featureId == 37)  {
                targetList = buildmap.getOutputStates();
            } else if (featureId == 40)  {
                targetList = buildmap.getParserOutputStates();
            } else {
                return;
            }
            // Positions from the notification are applied straight to the state list, so it must
            // hold one entry per source element in the same order; e.g. a SET at position 2 of the
            // output files replaces entry 2 of the output states.
            switch (notification.getEventType()) {
            case Notification.ADD: {
                    targetList.add(getState(notification.getNewValue()));
                    break;
                }
            case Notification.ADD_MANY:
                for (Object obj : (Collection) notification.getNewValue()) {
                    targetList.add(getState(obj));
                }
                break;
            // MOVE and UNSET are only logged; the state list is left unchanged.
            case Notification.MOVE:
                System.err.println("MOVE: " + notification.getNewValue() + " " + notification.getOldValue());
                break;
            case Notification.SET:
                targetList.set(notification.getPosition(), getState(notification.getNewValue()));
                break;
            case Notification.REMOVE:
                targetList.remove(notification.getPosition());
                break;
            case Notification.UNSET:
                System.err.println("UNSET: " + notification.getNewValue() + " " + notification.getOldValue());
                break;
            // A multi-element removal is not mirrored element by element; the list is flagged out
            // of sync instead, which stops further mirroring for that feature.
            case Notification.REMOVE_MANY:
                setOutOfSync(buildmap, featureId);
            }
        }
    }

    private void setOutOfSync(BuildMapImpl buildMap, int featureId) {
        switch (featureId)  {
            case 34:
                buildMap.setInputStatesOutOfSync(true);
                break;
            case 37:
                buildMap.setOutputStatesOutOfSync(true);
                break;
            case 40:
                buildMap.setParserOutputStatesOutOfSync(true);
                break;
            default:
                return;
        }
    }
    
    /**
     * Returns the flag for the given feature; any other feature ID yields true, which makes
     * notifyChanged ignore the notification.
     */
    private boolean checkOutOfSync(BuildMapImpl buildMap, int featureId) {
        boolean ret = true;
        switch (featureId)  {
            case 34:
                ret = buildMap.isInputStatesOutOfSync();
                break;
            case 37:
                ret = buildMap.isOutputStatesOutOfSync();
                break;
            case 40:
                ret = buildMap.isParserOutputStatesOutOfSync();
                break;
        }
        return ret;
    }

    
    private IItemHandle getHandle(Object obj) {
        if (obj instanceof IItemHandle) {
            return (IItemHandle) obj;
        }
        return null;
    }

    /**
     * Non-handle values yield null, which is still added or set, so the state list keeps one entry
     * per source position.
     */
    private UUID getState(Object obj) {
        IItemHandle handle = getHandle(obj);
        if (handle == null) return null;
        return handle.getStateId();
    }
    
}
