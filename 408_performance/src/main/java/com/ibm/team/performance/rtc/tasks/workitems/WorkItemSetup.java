package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rtc.tasks.base.RTCBaseSetupTask;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/*
 * Setup task that resolves the project area and collects its work item iterations.
 */
public class WorkItemSetup extends RTCBaseSetupTask {

    
    /*
     * Do customSetup after a successful login. 
     */
    @Override
    protected void customSetup() throws Exception {

        // A project name starting with "_" is rejected as fatal before any lookup.
        if (userState.projectName.startsWith("_")) {
            baseUserState.fatalError = true;
            throw new Exception("WorkItemSetup streamId must be stream name not id");
        }
        
        IProcessItemService service = (IProcessItemService)userState.teamRepository.getClientLibrary(IProcessItemService.class);
        List projectList = service.findAllProjectAreas(IProcessClientService.ALL_PROPERTIES, m_monitor);
        Iterator iterator = projectList.iterator();
        // When the name is "unset" the search is skipped, and the first project area is used
        // below.
        if (userState.projectName.equals("unset") == false) {
            while (iterator.hasNext()) {
                IProjectArea pa = (IProjectArea)iterator.next();
                if (pa.getName().equals(userState.projectName)) {
                    userState.projectArea = pa;
                    break;
                }
            }
        }
        // Default to first project area
        if (userState.projectArea == null && iterator.hasNext()) {
            // The iterator continues from where the search stopped. After a failed search it is
            // exhausted, so this default applies only when the name is "unset".
            userState.projectArea = (IProjectArea)iterator.next();
        }
        
        if (userState.projectArea == null)
            throw new Exception("Unknown project area: " + userState.projectName);

        /*
         * Make a list of work item iterations for use by tasks.
         */
        List<IDevelopmentLineHandle> devLineHandles = Arrays.asList(userState.projectArea.getDevelopmentLines());
        List<IIterationHandle> iterations = new ArrayList<IIterationHandle>();
        if (devLineHandles != null) {
            List<IDevelopmentLine> devLines = new ArrayList<IDevelopmentLine>();
            for (IDevelopmentLineHandle devLineHandle : devLineHandles) {
                devLines.add((IDevelopmentLine)userState.teamRepository.itemManager().fetchCompleteItem(devLineHandle, 2, m_monitor));
            }

            for (IDevelopmentLine devLine : devLines) {
                // A depth of 2 collects each line's top-level iterations plus their direct
                // children.
                iterations.addAll(findIterations(devLine.getIterations(), 2));
            }
            // This is the only place wiIterations is assigned.
            userState.wiIterations = iterations;
        }
    }
    
    
    /**
     * Recursively collect iterations and their children down to the given depth
     * @param parents - iterations to start from
     * @param level - 1 is top level of iterations as returned by getIterations(), 2 the next level
     * @return the parents and their descendants within the depth
     * @throws TeamRepositoryException 
     */
    private List<IIterationHandle> findIterations(IIterationHandle[] parents, int level) throws TeamRepositoryException {
        // level is decremented before use. A call with 2 recurses one level down; a call with 1
        // returns only the parents.
        level--;
        
        List<IIterationHandle> found = new ArrayList<IIterationHandle>(Arrays.asList(parents));
        List<IIterationHandle> all = new ArrayList<IIterationHandle>();
        for (IIterationHandle ih : found) {
            IIteration iteration = (IIteration)userState.teamRepository.itemManager().fetchCompleteItem(ih, 2, m_monitor);
            // Each parent is added before its children, so the list is in depth-first pre-order.
            all.add(ih);
            
            if (iteration.getChildren() != null && level > 0) {
                all.addAll(findIterations(iteration.getChildren(), level));
            }
        }
        return all;
    }
}
