/*
 * Copies ReqPro requirement items into a target project area through the hooks that
 * ManagedItemCopyHandler calls. copyAlways_AfterProjectAreaSet carries over the external UID and
 * project area, and for a copy into a different project area it sets a boolean extension when the
 * source's ReqPro project is not linked to the target. setContainer and saveItemInTxn read that
 * mark, so it only takes effect if copyAlways_AfterProjectAreaSet has already run on the item. On
 * save, a requirement already in the project area with the same external UID is updated, with the
 * copy's test case links merged in, instead of adding a second one.
 */
package com.ibm.rqm.requirement.service.copy;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.rqm.planning.common.IVersionedTestCaseHandle;
import com.ibm.rqm.planning.common.model.VersionedTestCaseHandle;
import com.ibm.rqm.process.deployment.ICopyContext;
import com.ibm.rqm.process.deployment.ManagedItemCopyHandler;
import com.ibm.rqm.requirement.common.IReqProProjectHandle;
import com.ibm.rqm.requirement.common.IReqProRequirement;
import com.ibm.rqm.requirement.common.IReqProRequirementHandle;
import com.ibm.rqm.requirement.common.model.ReqProRequirement;
import com.ibm.rqm.requirement.common.service.IReqProProjectService;
import com.ibm.rqm.requirement.common.service.IReqProRequirementService;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.ArrayList;
import java.util.List;

public final class ReqProRequirementCopyHandler extends ManagedItemCopyHandler<ReqProRequirement, IReqProRequirement> {
    
    /**
     * Key of the boolean extension that marks a copy as skipped; copyAlways_AfterProjectAreaSet
     * sets it, and setContainer and saveItemInTxn check it.
     */
    private static final String NOCOPY_FLAG = "Don'tCopy"; //$NON-NLS-1$
    private static final Class<ReqProRequirementCopyHandler> CLAZZ = ReqProRequirementCopyHandler.class;
    private static final ITracer logger = RlmTracer.getTracer("com.ibm.rqm.requirement.service"); //$NON-NLS-1$

    /** {@inheritDoc} */
    public String getOperationId() {
        return null;
    }

    /** {@inheritDoc} */
    public String getCopyActionId() {
        return null;
    }

    /** {@inheritDoc} */
    protected IProjectAreaHandle getProcessAreaTyped(final ReqProRequirement item) {
        return item.getProjectArea();
    }

    /** {@inheritDoc} */
    protected void setTargetProjectArea(final IProjectAreaHandle targetProjectArea, final ReqProRequirement newItem) {
        newItem.setProjectArea(targetProjectArea);
    }

    /** {@inheritDoc} */
    protected IReqProRequirement saveItemInTxn(final ReqProRequirement item) throws TeamRepositoryException {
       
        // A marked copy comes back unsaved, so nothing is stored in the target for it.
        if (item.getBooleanExtension(NOCOPY_FLAG)) {
            return item;
         }
        // The item's project area here is the one set during the copy, so the lookup searches for
        // an existing requirement with this external UID in that project area.
        IReqProRequirementHandle handle = ((IReqProRequirementService) getService(IReqProRequirementService.class)).findRequirementWithExternalUID(item.getExternalUID(), item.getProjectArea());
                
        IReqProRequirement req = item;
        // If a match exists, its working copy is saved in place of the new item, so repeated
        // copies keep a single requirement per external UID.
        if (handle != null) {
            req = (IReqProRequirement)((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(handle, null).getWorkingCopy();
            
            List<IVersionedTestCaseHandle> tcHandles = req.getTestCases();
            // Existing links are compared by UUID string; for example, existing links {A, B} and
            // copied links {B, C} end as {A, B, C}.
            List<String> tcItemIds = new ArrayList<String>();
            for (IVersionedTestCaseHandle tcHandle : tcHandles) {
                tcItemIds.add(tcHandle.getItemId().getUuidValue());
            }
            List<IVersionedTestCaseHandle> newTCHandles = item.getTestCases();
            for (IVersionedTestCaseHandle tcHandle : newTCHandles) {
                if (!tcItemIds.contains(tcHandle.getItemId().getUuidValue())) {
                    req.getTestCases().add(tcHandle);
                }
            }
        }
        
        // Saves either the new item or the merged existing requirement.
        return ((IReqProRequirementService) getService(IReqProRequirementService.class)).save(req);    
    }

    /** {@inheritDoc} */
    protected void copyAlways_AfterProjectAreaSet(final ICopyContext context,
                                                  final ReqProRequirement fromItem,
                                                  final ReqProRequirement toItem) throws TeamRepositoryException {
        
        boolean sameProjectArea = context.isSameProjectArea();
        IProjectAreaHandle projectArea = context.getTargetProjectArea();
       // Mark the copy to be skipped if the source ReqPro project is not linked to the target project area
        if (!sameProjectArea) {
            // UUID strings of the ReqPro projects linked to the target project area, used for the
            // membership check below.
            List<String> reqPjIDs = new ArrayList<String>();
            IReqProProjectService pjSvc = (IReqProProjectService) getService(IReqProProjectService.class);
            IReqProProjectHandle[] reqPjs = pjSvc.findReqProProjectsForRqmProject(projectArea);
            for (IReqProProjectHandle reqPj : reqPjs) {
                reqPjIDs.add(reqPj.getItemId().getUuidValue());
            }
            
            // A source whose ReqPro project is not in that list gets marked, and no such check is
            // made within the same project area.
            if (!reqPjIDs.contains(fromItem.getReqProProject().getItemId().getUuidValue())) {
                toItem.setBooleanExtension(NOCOPY_FLAG, true);
            }
            
        }
        // The external UID is what saveItemInTxn later uses to find a matching requirement.
        toItem.setExternalUID(fromItem.getExternalUID());
        toItem.setProjectArea(projectArea);
    }

    /** {@inheritDoc} */
    protected IItem setContainer(final ReqProRequirement item, final ReqProRequirement sourceItem, final ICopyContext context, final IItemHandle container) {

        // When the container is a versioned test case handle, the copy's test case links are
        // replaced by that single test case; a marked copy is left with no links and is only
        // logged.
        if (container instanceof VersionedTestCaseHandle) {
            item.getTestCases().clear();
            if (!item.getBooleanExtension(NOCOPY_FLAG)) {
                item.getTestCases().add((IVersionedTestCaseHandle)container);
            }
            else  {
                // Requirement was skipped
                logger.info(CLAZZ, "setContainer", Messages.getClientString("Requirement_CopyFromTestCase", new Object[]{item.getName()}), new Object[] {});                         
            } 
        }
       
        return item;
    }

    public boolean hasMultipleReferences(Object sourceItem) {
        return true;
    }

    public ReqProRequirementCopyHandler() {
        super(IReqProRequirement.ITEM_TYPE);
    }
    
    
}
