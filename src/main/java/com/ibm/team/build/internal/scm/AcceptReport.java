package com.ibm.team.build.internal.scm;

import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * A structure for storing the results of an accept operation.
 */
public class AcceptReport {
    /**
     * All components added to the workspace
     */
    private Collection fComponentAdds = new ArrayList();
    
    /**
     * All components removed from the workspace
     */
    private Collection fComponentRemovals = new ArrayList();
    
    /**
     * All change sets accepted into the workspace
     */
    private List fAcceptChangeSets = new ArrayList();  // list of IChangeSetHandle's
    
    /**
     * All change sets discarded from the workspace
     */
    private List fDiscardChangeSets = new ArrayList();  // list of IChangeSetHandle's
    
    /**
     * Baselines for each component after the accept was completed
     */
    private HashMap fComponentBaselines = new HashMap(); // map of component item id -> IBaselineHandle

    /**
     * The snapshot created by the accept operation
     */
    private IBaselineSet fSnapshot;
    
    /**
     * Each getter returns a new array holding the current contents, so changing the array does not
     * change the report.
     */
    public IComponentHandle[] getComponentAdds() {
        return (IComponentHandle[]) fComponentAdds.toArray(new IComponentHandle[fComponentAdds.size()]);
    }
    
    public IChangeSetHandle[] getAcceptChangeSets() {
        return (IChangeSetHandle[]) fAcceptChangeSets.toArray(new IChangeSetHandle[fAcceptChangeSets.size()]);
    }
    
    /**
     * The order is that of the HashMap and is not specified. Because the map is keyed by
     * component, there is at most one baseline per component.
     */
    public IBaselineHandle[] getComponentBaselines() {
        return (IBaselineHandle[]) fComponentBaselines.values().toArray(new IBaselineHandle[fComponentBaselines.size()]);
    }
    
    public IBaselineSet getSnapshot() {
        return fSnapshot;
    }
    
    /**
     * Returns the new baseline for the given component that was created during accept, 
     * or <code>null</code> if the component was not updated.
     * 
     * @param componentHandle   the component, must not be <code>null</code>
     * @return  the new baseline for the component or <code>null</code>
     */
    public IBaselineHandle getBaselineForComponent(IComponentHandle componentHandle) {
        // Looks the baseline up by the component's item id, so any handle for the same component
        // finds it.
        return (IBaselineHandle) fComponentBaselines.get(componentHandle.getItemId());
    }
    
    public IComponentHandle[] getComponentRemovals() {
        return (IComponentHandle[]) fComponentRemovals.toArray(new IComponentHandle[fComponentRemovals.size()]);
    }
    
    public IChangeSetHandle[] getDiscardChangeSets() {
        return (IChangeSetHandle[]) fDiscardChangeSets.toArray(new IChangeSetHandle[fDiscardChangeSets.size()]);
    }

    /**
     * gets the total number of changes made.  This is the number of change sets
     * accepted, plus change sets discarded, plus components added, plus 
     * components removed in the repository workspace.
     * 
     * @return gets the total number of changes made
     */
    public int getChangesAcceptedCount() {
        // Baselines and the snapshot are not counted. For example, 3 accepted, 1 discarded, 2
        // added and 0 removed gives 6. Duplicate change sets are counted each time they were
        // added.
        int changes = fAcceptChangeSets.size();
        changes += fDiscardChangeSets.size();
        changes += fComponentAdds.size();
        changes += fComponentRemovals.size();
        
        return changes;
    }
    
    /* The methods below should not be visible outside this package */
    
    void componentAdd(IComponentHandle componentHandle) {
        fComponentAdds.add(componentHandle);
    }
    
    void componentRemoval(IComponentHandle componentHandle) {
        fComponentRemovals.add(componentHandle);
    }
    
    void addAcceptChangeSets(List changeSets) {
        // Duplicates are kept, so they are reported and counted more than once.
        fAcceptChangeSets.addAll(changeSets);
    }
    
    void addDiscardChangeSets(List changeSets) {
        fDiscardChangeSets.addAll(changeSets);
    }
    
    void addComponentBaseline(IBaseline baseline) {
        // Keyed by component item id, so a later baseline for the same component replaces the
        // earlier one.
        fComponentBaselines.put(baseline.getComponent().getItemId(), baseline.getItemHandle());
    }
    
    void addSnapshot(IBaselineSet snapshot) {
        // Replaces any snapshot set before.
        fSnapshot = snapshot;
    }
    
}
