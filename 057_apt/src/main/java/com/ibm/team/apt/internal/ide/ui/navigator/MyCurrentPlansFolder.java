/*
 * Navigator folder of current plans for one contributor, covering the process areas that
 * contributor belongs to within a project area. It registers itself with the root folder under the
 * contributor's item handle at construction and removes that mapping in unmanage. Equality and
 * hash code depend only on the contributor's item id, so two folders for the same contributor act
 * as the same key.
 */
package com.ibm.team.apt.internal.ide.ui.navigator;

import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class MyCurrentPlansFolder extends CurrentPlansFolder {

    private final IContributor fContributor;

    protected MyCurrentPlansFolder(RootFolder parent, IContributor contributor) {
        super(parent);

        fContributor = contributor;
        // Registration happens in the constructor, so unmanage must later be called with this same
        // root to undo it.
        parent.storeMapping(fContributor.getItemHandle(), this);
    }
    
    public IContributor getContributor() {
        return fContributor;
    }

    public List<? extends IProcessArea> getProcessAreas(IProjectAreaHandle projectAreaHandle, IProgressMonitor monitor) throws TeamRepositoryException {
        // Two units of work: one for finding the area handles, one for fetching the complete
        // items.
        SubMonitor progress = SubMonitor.convert(monitor, 2);
        
        IProcessItemService processItemService = PlanningClientPlugin.getProcessItemService(projectAreaHandle);
        List<IProcessAreaHandle> handles = processItemService.findProcessAreas(getContributor(), projectAreaHandle, null, progress.newChild(1));
        
        // The fetched items are copied into a new ArrayList, which is what the caller receives.
        List<IProcessArea> items = PlanningClientPlugin.getTeamRepository(projectAreaHandle).itemManager().fetchCompleteItems(handles, 0, progress.newChild(1));
        return new ArrayList<IProcessArea>(items);
    }

    public String getName() {
        return Messages.MyCurrentPlansFolder_LABEL;
    }

    protected void unmanage(RootFolder root) {
        root.removeMapping(fContributor.getItemHandle(), this);
    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof MyCurrentPlansFolder)) {
            return false;
        }
        MyCurrentPlansFolder other = (MyCurrentPlansFolder) obj;
        return fContributor.sameItemId(other.fContributor);
    }

    public int hashCode() {
        return fContributor.getItemId().hashCode();
    }
}
