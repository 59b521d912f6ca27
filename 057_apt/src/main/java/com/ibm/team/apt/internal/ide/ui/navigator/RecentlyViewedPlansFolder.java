/*
 * Supplies a navigator folder that lists the plans a user recently viewed in one project area,
 * backed by usage statistics kept separately for each project area. getContents keeps at most nine
 * keys and turns each key into a plan record handle. It then fetches the complete items from the
 * repository and drops every null entry, both from the result and from the statistics. unmanage is
 * overridden with an empty body, so the folder cannot be removed from the tree.
 */
package com.ibm.team.apt.internal.ide.ui.navigator;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.IUsageStatistics;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class RecentlyViewedPlansFolder extends PlanningDomainFolder {

    /**
     * Prefix of the usage-statistics scope; getStats appends the project area's UUID value, which
     * gives each project area its own recent list.
     */
    private static final String SCOPE = "plans.recent@"; //$NON-NLS-1$

    public static IUsageStatistics getStats(IProjectAreaHandle projectArea){
        return PlanningUIPlugin.getDefault().getUsageStatistics(SCOPE + projectArea.getItemId().getUuidValue());
    }
    
    protected RecentlyViewedPlansFolder(PlanningDomainFolder parent) {
        super(parent);
    }

    @Override
    protected void unmanage(RootFolder root) {
        /* can never be removed */
    }

    @Override
    public String getName() {
        return Messages.RecentlyViewedPlansFolder_LABEL;
    }
    
    public Collection<IIterationPlanRecord> getContents(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 2);
        IUsageStatistics usage= getStats(projectArea);
        List<IItemHandle> handles= new ArrayList<IItemHandle>();
        List<String> keys= usage.keys();
        // Removes from the statistics every key at index 9 or later; with 12 keys, the entries at
        // indexes 9, 10 and 11 are removed.
        if(keys.size()>9) {
            // clip
            ListIterator<String> iter= keys.listIterator(9); 
            while(iter.hasNext()) {
                usage.remove(iter.next());
            }
        }
        Iterator<String> iter= keys.iterator();
        while(iter.hasNext()) {
            String uuidValue= iter.next();
            try {
                // A key that is not a valid UUID string is logged and skipped, so it never reaches
                // the fetch.
                UUID uuid= UUID.valueOf(uuidValue);
                handles.add(IIterationPlanRecord.ITEM_TYPE.createItemHandle(uuid, null));
            } catch(IllegalArgumentException e) {
                PlanningUIPlugin.log(e);
            }
        }
        progress.worked(1);
        IItemManager itemManager = PlanningClientPlugin.getTeamRepository(projectArea).itemManager();
        ArrayList<IIterationPlanRecord> result= new ArrayList<IIterationPlanRecord>(itemManager.fetchCompleteItems(handles, 0, progress.newChild(1)));
        ListIterator<IIterationPlanRecord> filterIter= result.listIterator();
        while(filterIter.hasNext()) {
            // A null entry is taken to be an item that no longer exists; its key is removed from
            // the statistics and the entry from the result, so callers never receive nulls.
            if(filterIter.next()==null) {
                // the item is probably deleted
                usage.remove(handles.get(filterIter.nextIndex()-1).getItemId().getUuidValue());
                filterIter.remove();
            }
        }
        return result;
    }
}
