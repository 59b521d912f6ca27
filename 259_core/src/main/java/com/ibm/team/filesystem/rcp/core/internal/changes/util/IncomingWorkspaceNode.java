/*
 * Holds the incoming side of a component sync for one workspace or baseline: the activity and
 * baseline lists, the owner and the context handle. update replaces all four together, and the
 * lists are exposed only as read-only views. Static helpers produce display names according to
 * whether the owner is a contributor or a process area, and whether the handle is a workspace or a
 * baseline.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingActivitySource;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IWorkspace;

import java.util.Collections;
import java.util.List;

public class IncomingWorkspaceNode implements IIncomingActivitySource {

    List activities;
    List baselines;
    IContextHandle workspace;
    IAuditable owner;
    IComponentSyncContext context;

    public IncomingWorkspaceNode(IComponentSyncContext context, IContextHandle workspace) {
        this.context = context;
        this.workspace = workspace;
    }

    /**
     * Returns an unmodifiable view, or the shared empty list until update has supplied activities.
     */
    public List getActivities() {
        return activities != null ? Collections.unmodifiableList(activities) : Collections.EMPTY_LIST;
    }

    public int size() {
        // The activities field is read once into a local, so the null test and the size call use
        // the same list.
        List activities = this.activities;
        int nBaselines = baselines == null ? 0 : baselines.size();
        int nActivities = activities == null ? 0 : activities.size();
        return nBaselines + nActivities;
    }

    public List getBaselines() {
        return baselines != null ? Collections.unmodifiableList(baselines) : Collections.EMPTY_LIST;
    }

    public IComponentSyncContext getModel() {
        return context;
    }

    public String getName() {
        return getWorkspaceName(workspace);
    }

    public IAuditable getOwner() {
        return owner;
    }

    public String getOwnerName() {
        return getOwnerName(owner);
    }

    /**
     * Returns null whenever the handle is not an IWorkspace, for example when it is a baseline.
     */
    public IWorkspace getWorkspace() {
        return workspace instanceof IWorkspace ? (IWorkspace)workspace : null;
    }

    public IBaseline getBaseline() {
        return workspace instanceof IBaseline ? (IBaseline)workspace : null;
    }

    public void update(List activities, List baselines, IContextHandle workspace, IAuditable owner) {
        this.activities = activities;
        this.baselines = baselines;
        this.workspace = workspace;
        this.owner = owner;
    }
    
    /**
     * Null and any type other than contributor or process area give an empty string rather than
     * null.
     */
    public static String getOwnerName(IAuditable auditable) {
        if (auditable == null) {
            return ""; //$NON-NLS-1$
        } else if (auditable instanceof IContributor) {
            return ((IContributor)auditable).getName();    
        } else if (auditable instanceof IProcessArea) {
            return ((IProcessArea)auditable).getName();
        } else {
            return ""; //$NON-NLS-1$
        }
    }
    
    /**
     * A baseline is labelled by its id, followed by ": " and its name when the name is non-empty.
     * So id 12 named "Beta" gives "12: Beta", and an unnamed one gives "12". Null and other types
     * give an empty string.
     */
    static String getWorkspaceName(IContextHandle connectable) {
        if (connectable == null) {
            return ""; //$NON-NLS-1$
        } else if (connectable instanceof IWorkspace) {
            return ((IWorkspace)connectable).getName();    
        } else if (connectable instanceof IBaseline) {
            IBaseline baseline = (IBaseline)connectable;
            String name = baseline.getName();
            int id = baseline.getId();
            StringBuffer label = new StringBuffer();
            label.append(id);
            if (name.length() > 0) {
                label.append(": "+name); //$NON-NLS-1$
            }
            return label.toString();
        } else {
            return ""; //$NON-NLS-1$
        }
    }

}
