/*
 * Tracks the working copies a part edits and reports them to the Eclipse workbench as Saveables.
 * Each input is wrapped in an InputWrapper and stored in a map from working copy to saveable.
 * Lifecycle listeners receive POST_OPEN when inputs are added, PRE_CLOSE and then POST_CLOSE when
 * they are removed, and DIRTY_CHANGED when a tracked working copy reports IWorkingCopy.PROP_DIRTY.
 * A veto of PRE_CLOSE stops a removal, and setInputs then adds nothing. dispose detaches the
 * change listener from every input still in the map.
 */
package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.ui.ISaveablesLifecycleListener;
import org.eclipse.ui.ISaveablesSource;
import org.eclipse.ui.Saveable;
import org.eclipse.ui.SaveablesLifecycleEvent;

public final class InputManager implements ISaveablesSource {

    public static final Object PROP_DIRTY = new Object();
    
    /**
     * Keys are IWorkingCopy instances and values are their InputWrapper; lookups rely on the
     * working copies' own equals and hashCode.
     */
    private HashMap mapPartInputToSaveable = new HashMap();
    
    private boolean cachedDirtyState = false;
    
    /**
     * Source named in every lifecycle event; the constructor sets it to this manager.
     */
    private ISaveablesSource eventSource;
    
    /**
     * Only dirty-state changes are forwarded, and the event names the saveable mapped to the
     * working copy that changed.
     */
    private IChangeListener partListener = new IChangeListener() {
        public void changed(Object source, Object property) {
            if (property == IWorkingCopy.PROP_DIRTY) {
                Saveable saveable = (Saveable) mapPartInputToSaveable.get(source);
                fireEvent(new SaveablesLifecycleEvent(eventSource, SaveablesLifecycleEvent.DIRTY_CHANGED, new Saveable[] { saveable }, true));
            }
        }
    };
    
    private List listeners = new ArrayList();
    
    public InputManager() {
        eventSource = this;
    }

    @SuppressWarnings("unchecked")
	protected void fireEvent(SaveablesLifecycleEvent event) {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ISaveablesLifecycleListener next = (ISaveablesLifecycleListener) iter.next();
            next.handleLifecycleEvent(event);
        }
    }

	@SuppressWarnings("unchecked")
	public boolean setInputs(IWorkingCopy[] newInputs, boolean force) {
        HashSet toRemove = new HashSet();
        HashSet toAdd = new HashSet();
        toRemove.addAll(mapPartInputToSaveable.keySet());
        for (int i = 0; i < newInputs.length; i++) {
            IWorkingCopy input = newInputs[i];
            toRemove.remove(input);
            if (!mapPartInputToSaveable.containsKey(input))
                toAdd.add(input);
        }
        boolean removeSuccess = removeInputs(toRemove, force);
        if (!removeSuccess)
            return false;
        addInputs(toAdd);
        return true;
    }

    @SuppressWarnings("unchecked")
	private void addInputs(Collection toAdd) {
        Saveable[] saveables = new Saveable[toAdd.size()];
        int idx = 0;
        Iterator iter = toAdd.iterator();
        while (iter.hasNext()) {
            IWorkingCopy next = (IWorkingCopy) iter.next();
            Saveable saveable = new InputWrapper(next);
            saveables[idx++] = saveable;
            next.addListener(partListener);
            mapPartInputToSaveable.put(next, saveable);
        }
        fireEvent(new SaveablesLifecycleEvent(eventSource, SaveablesLifecycleEvent.POST_OPEN, saveables, true));
    }

    @SuppressWarnings("unchecked")
	public void addListener(ISaveablesLifecycleListener toAdd) {
        listeners.add(toAdd);
    }

    public boolean isDirty() {
        return cachedDirtyState;
    }

    public void removeListener(ISaveablesLifecycleListener toRemove) {
        listeners.remove(toRemove);
    }

    /**
     * Fires a pre-close event for the given working copies and, unless it is vetoed,
     * detaches them and fires a post-close event.
     */
    @SuppressWarnings("unchecked")
    private boolean removeInputs(Collection ofIWorkingCopy, boolean force) {
        // Saveables are collected before the map entries go, so the same array serves both the
        // PRE_CLOSE and POST_CLOSE events. force is passed only to PRE_CLOSE; on a veto the inputs
        // stay tracked and keep their listener.
        Saveable[] saveables = new Saveable[ofIWorkingCopy.size()];
        int idx = 0;
        Iterator iter = ofIWorkingCopy.iterator();
        while (iter.hasNext()) {
            IWorkingCopy next = (IWorkingCopy) iter.next();
            saveables[idx++] = (Saveable) mapPartInputToSaveable.get(next);
        }
        SaveablesLifecycleEvent event = new SaveablesLifecycleEvent(eventSource, SaveablesLifecycleEvent.PRE_CLOSE, saveables, force);
        fireEvent(event);
        if (event.isVeto())
            return false;
        iter = ofIWorkingCopy.iterator();
        while (iter.hasNext()) {
            IWorkingCopy next = (IWorkingCopy) iter.next();
            next.removeListener(partListener);
            mapPartInputToSaveable.remove(next);
        }
        event = new SaveablesLifecycleEvent(eventSource, SaveablesLifecycleEvent.POST_CLOSE, saveables, true);
        fireEvent(event);
        return true;
    }

    @SuppressWarnings("unchecked")
	public Collection<IWorkingCopy> getInputs() {
        // Returns the map's live key set, so later additions and removals show through it.
        return mapPartInputToSaveable.keySet();
    }

    public Saveable[] getActiveSaveables() {
        return getSaveables();
    }

    public Saveable[] getSaveables() {
        Collection values = mapPartInputToSaveable.values();
        return (Saveable[]) values.toArray(new Saveable[values.size()]);
    }
    
    @SuppressWarnings("unchecked")
	public void dispose() {
        // Only the listeners are detached; map entries stay and no close events are fired.
        Iterator iter = mapPartInputToSaveable.keySet().iterator();
        while (iter.hasNext()) {
            IWorkingCopy next = (IWorkingCopy) iter.next();
            next.removeListener(partListener);
        }
    }

	@SuppressWarnings("unchecked")
	public boolean removeInput(IWorkingCopy toRemove, boolean force) {
        if (mapPartInputToSaveable.get(toRemove) != null) {
            return removeInputs(Collections.singleton(toRemove), force);
        }
        return true;
    }

	@SuppressWarnings("unchecked")
	public void addInput(IWorkingCopy newInput) {
        if (mapPartInputToSaveable.get(newInput) == null) {
            addInputs(Collections.singleton(newInput));
        }
    }
    
}
