/*
 * Navigator folder for current plans whose process areas are the team areas of a given project
 * area. getProcessAreas fetches the complete project area, then fetches all of its team areas in
 * one call, splitting a two-unit progress monitor evenly between the two fetches. Repository
 * errors propagate as TeamRepositoryException.
 */
package com.ibm.team.apt.internal.ide.ui.navigator;

import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class CurrentPlansFolder extends PlanningDomainFolder {

    protected CurrentPlansFolder(PlanningDomainFolder parent) {
        super(parent);
    }

    public List<? extends IProcessArea> getProcessAreas(IProjectAreaHandle projectAreaHandle,
            IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress= SubMonitor.convert(monitor, 2); 
        IItemManager itemManager= PlanningClientPlugin.getTeamRepository(projectAreaHandle).itemManager();
        IProjectArea projectArea= (IProjectArea)itemManager.fetchCompleteItem(projectAreaHandle,
                0, progress.newChild(1));
        // The team area handles come from the freshly fetched project area, so the first fetch
        // must finish before this one starts.
        List<? extends IProcessArea> items= itemManager.fetchCompleteItems(projectArea.getTeamAreas(), 0, progress.newChild(1));
        // Copies the result into a new list typed as IProcessArea.
        return new ArrayList<IProcessArea>(items);
    }

    public String getName() {
        return Messages.CurrentPlansFolder_LABEL;
    }

    /**
     * Empty because this class stores no root mapping of its own.
     */
    protected void unmanage(RootFolder root) {
    }

}
