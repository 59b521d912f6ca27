/*
 * Creates and saves one work item of the type with id "defect" in the current project area. The
 * item is filed in the first category and targets a random entry of userState.wiIterations, the
 * list WorkItemSetup fills. run either calls doOperation directly or passes it through
 * Utils.runImport, depending on PARM_WORKITEM_SUPPRESS_EVENTS. On success the refetched item is
 * stored in userState.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rpp.base.utils.SharedLogWriter;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.scm.utils.FileUtils;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IDetailedStatus;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;

import java.util.List;
import java.util.Random;

/*
 * Create a work item of type "defect" targeted at a random work item iteration.
 */
public class WorkItemCreateWorkItem extends RTCBaseTask {
    
    /*
     * Check to see if suppress events is turned on and if so run the
     * work through Utils.runImport(). If not just invoke doOperation directly.
     */
    @Override
    protected String run(String[] args) throws Exception {
        
        Boolean suppressEvents = baseUserState.getBoolean("PARM_WORKITEM_SUPPRESS_EVENTS");
        if (suppressEvents == true) {
            final String[] finalArgs = args;
            final WorkItemCreateWorkItem finalObj = this;
            
            try {
                Utils.runImport(new Runnable() {
                    public void run() {
                        try {
                            // Checked exceptions cannot leave Runnable.run, so they are logged and
                            // wrapped in RuntimeException for the catch below.
                            finalObj.doOperation(finalArgs);
                        } catch (Exception ex) {
                            SharedLogWriter.output("WorkItemCreateWorkItem inner exception");
                            SharedLogWriter.outputStackTrace(ex);
                            throw new RuntimeException(ex);
                        }
                    }
                });
            } catch (RuntimeException re) {
                // fatalError is set only when userState holds no work item yet; otherwise the
                // error is rethrown without being marked fatal.
                if (userState.workItem == null)
                    baseUserState.fatalError = true;
                throw re;
            }
            return null;
        } else {
            return doOperation(args);
        }
    }
    
    private String doOperation(String[] args) throws Exception {
        
        Integer descriptionSize = baseUserState.getInteger("PARM_WORKITEM_DESCRIPTION_SIZE");
        ITeamRepository repo = userState.teamRepository;
        
        IWorkItemClient wiService = (IWorkItemClient)repo.getClientLibrary(IWorkItemClient.class);
        // Looked up by type id, not display name.
        IWorkItemType workItemType = wiService.findWorkItemType(userState.projectArea, "defect", m_monitor);
        IWorkItemWorkingCopyManager manager = wiService.getWorkItemWorkingCopyManager(); 
        // Creates an unsaved item with a working copy; the finally block disconnects it whether
        // the save succeeds or fails.
        IWorkItemHandle handle = manager.connectNew(workItemType, m_monitor);
        WorkItemWorkingCopy wc = manager.getWorkingCopy(handle);
        IWorkItem workItem = (IWorkItem)wc.getWorkItem();

        try {
            List<ICategory> findCategories = wiService.findCategories(userState.projectArea, ICategory.FULL_PROFILE, m_monitor);
            if (findCategories != null) {
                // This always uses the first category, whereas WorkItemCreateEpic skips index 0
                // when other categories exist.
                ICategory category = findCategories.get(0);
                workItem.setCategory(category);
            }
            
            Random rn = new Random();
            // With 6 iterations the index runs from 0 to 5. An empty wiIterations list makes
            // nextInt throw IllegalArgumentException, which the catch below handles.
            int randIdx = rn.nextInt(userState.wiIterations.size());
            workItem.setTarget(userState.wiIterations.get(randIdx));

            workItem.setCreator(repo.loggedInContributor());
            // The logged-in user is both creator and owner.
            workItem.setOwner(repo.loggedInContributor());

            workItem.setHTMLSummary(XMLString.createFromPlainText("Perf test work item"));
            
            if (descriptionSize > 0)
                workItem.setHTMLDescription(XMLString.createFromPlainText(FileUtils.getSentenceRandomContentsString(descriptionSize)));
            
            // A status that is not OK is turned into an exception carrying its cause.
            IDetailedStatus s = wc.save(null);
            if (!s.isOK())
                throw new TeamRepositoryException(
                    "Error saving work item", s.getException());

        } catch (Exception re) {
            if (userState.workItem == null)
                baseUserState.fatalError = true;
            throw re;
        } finally {
            manager.disconnect(workItem);
        }

        // Refetched in full after the disconnect; the id recorded in userState comes from this
        // copy.
        workItem = (IWorkItem)repo.itemManager().fetchCompleteItem(workItem, 0, m_monitor);
        userState.lastCreatedWorkitem = workItem.getId();
        infoLog(LogLevel.FINER, "Created a work item " + workItem.getId());

        userState.workItem = workItem;
        return null;
    }
}
