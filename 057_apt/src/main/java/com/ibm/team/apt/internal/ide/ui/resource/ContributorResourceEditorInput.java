/*
 * Supplies the contributor resource editor with its input: it reads a contributor's absences, work
 * details and work location through a ResourcePlanningManager, and it forwards saves and deletes
 * to that manager's planning client. Each read passes fRefreshInfo to getContributorInfo and then
 * clears it. Each save or delete sets it again, so the first read after any change asks for
 * refreshed info. Contributor details are edited through a working copy that
 * getWorkLocationWorkingCopy creates on demand; it must exist before saveContributorDetails is
 * called. The stateful methods are synchronized on the instance, so the flags and the working copy
 * change together.
 */
package com.ibm.team.apt.internal.ide.ui.resource;

import com.ibm.team.apt.common.resource.IContributorAbsence;
import com.ibm.team.apt.common.resource.IContributorAbsenceHandle;
import com.ibm.team.apt.common.resource.IContributorResourceDetails;
import com.ibm.team.apt.common.resource.IWorkLocationDefinition;
import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.apt.common.resource.IWorkResourceDetailsHandle;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.resource.IContributorInfo;
import com.ibm.team.apt.internal.client.resource.OperationStatus;
import com.ibm.team.apt.internal.client.resource.ResourcePlanningManager;
import com.ibm.team.apt.internal.common.resource.model.ContributorResourceDetails;
import com.ibm.team.apt.internal.common.resource.model.WorkLocationDefinition;
import com.ibm.team.apt.internal.common.resource.model.WorkResourceDetails;
import com.ibm.team.apt.internal.common.util.ItemCollection;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;

public final class ContributorResourceEditorInput extends AbstractContributorResourceInput {

    /**
     * Set once the permission query has returned; from then on fWritePermission is served without
     * asking the server again.
     */
    private boolean fCheckedWritePermission = false;
    private final IContributor fContributor;
    private final ResourcePlanningManager fManager;
    /**
     * True until the first read, and set back to true by each save or delete, so the next
     * getContributorInfo call is asked to refresh.
     */
    private boolean fRefreshInfo = true;
    /**
     * Created by getWorkLocationWorkingCopy and cleared by saveContributorDetails; null means no
     * contributor-details edits are pending.
     */
    private IContributorResourceDetails fResourceDetailsWorkingCopy;
    private boolean fWritePermission = false;
    
    /**
     * Rejects a null contributor and one whose origin is not an ITeamRepository, then looks up the
     * planning manager for that contributor once.
     */
    public ContributorResourceEditorInput(IContributor contributor) {
        Assert.isNotNull(contributor);
        Assert.isLegal(contributor.getOrigin() instanceof ITeamRepository, Messages.ContributorResourceEditorInput_ORIGIN_MUST_BE_REPOSITORY);
        fContributor = contributor;
        fManager = PlanningClientPlugin.getResourcePlanningManager(contributor);
    }

    /**
     * Asks the planning client only on the first call; later calls return the cached answer and
     * ignore their monitor. If the query throws, the checked flag stays false and the next call
     * asks again.
     */
    public synchronized boolean checkWritePermissions(IProgressMonitor monitor) {
        if (!fCheckedWritePermission) {
            fWritePermission = fManager.getResourcePlanningClient().checkWritePermissions(fContributor, monitor);
            fCheckedWritePermission = true;
        }
        return fWritePermission;
    }

    /**
     * The finally block marks the info stale whether or not the delete succeeds, so the next read
     * refreshes either way.
     */
    public synchronized OperationStatus<IContributorAbsenceHandle> deleteAbsences(IContributorAbsenceHandle[] absenceHandles, IProgressMonitor monitor) throws TeamRepositoryException {
        Assert.isNotNull(absenceHandles);
        try {
            return fManager.getResourcePlanningClient().deleteAbsences(absenceHandles, monitor);
        } finally {
            fRefreshInfo = true;
        }
    }

    public synchronized OperationStatus<IWorkResourceDetailsHandle> deleteWorkDetails(IWorkResourceDetailsHandle[] handles, IProgressMonitor monitor) throws TeamRepositoryException {
        Assert.isNotNull(handles);
        try {
            return fManager.getResourcePlanningClient().deleteWorkDetails(handles, monitor);
        } finally {
            fRefreshInfo = true;
        }
    }

    public synchronized OperationStatus<IContributorAbsence> getAbsences(IProgressMonitor monitor)
            throws TeamRepositoryException {
        // The flag is cleared only after getContributorInfo returns, so a fetch that throws leaves
        // the next read still refreshing.
        ItemCollection<IContributorAbsence> absences = fManager.getContributorInfo(fContributor, fRefreshInfo, monitor).getAbsences(fContributor);
        fRefreshInfo = false;
        return new OperationStatus<IContributorAbsence>(absences.toArray(new IContributorAbsence[absences.size()]));
    }

    public IContributor getContributor() {
        return fContributor;
    }

    public String getName() {
        return fContributor.getName();
    }

    public String getToolTipText() {
        return fContributor.getName();
    }

    public synchronized OperationStatus<IWorkResourceDetails> getWorkDetails(IProgressMonitor monitor) throws TeamRepositoryException {
        ItemCollection<IWorkResourceDetails> details = fManager.getContributorInfo(fContributor, fRefreshInfo, monitor).getWorkDetails(fContributor);
        fRefreshInfo = false;
        return new OperationStatus<IWorkResourceDetails>(details.toArray(new IWorkResourceDetails[details.size()]));
    }

    public synchronized OperationStatus<IWorkLocationDefinition> getWorkLocation(IProgressMonitor monitor) throws TeamRepositoryException {
        IWorkLocationDefinition locationDef = fManager.getContributorInfo(fContributor, fRefreshInfo, monitor).getWorkLocation(fContributor);
        fRefreshInfo = false;
        // Always returns a one-element array holding whatever the info reports for the location,
        // null included.
        return new OperationStatus<IWorkLocationDefinition>(new IWorkLocationDefinition[] { locationDef });
    }

    /**
     * The first call builds the working copy. When stored details exist, it uses their working
     * copy; otherwise it creates a new item owned by this contributor and carrying the info's work
     * location. Later calls skip the fetch and return the same copy's location, so edits to it
     * accumulate until saveContributorDetails.
     */
    public synchronized IWorkLocationDefinition getWorkLocationWorkingCopy(IProgressMonitor monitor) throws TeamRepositoryException {
        if (fResourceDetailsWorkingCopy == null) {
            IContributorInfo info = fManager.getContributorInfo(fContributor, fRefreshInfo, monitor);
            fRefreshInfo = false;
            ContributorResourceDetails copy = null;
            IContributorResourceDetails details = info.getContributorDetails(fContributor);
            if (details != null) {
                copy = (ContributorResourceDetails) details.getWorkingCopy();
            } else {
                copy = (ContributorResourceDetails) IContributorResourceDetails.ITEM_TYPE.createItem();
                copy.setOwner((IContributorHandle) fContributor.getItemHandle());
                copy.setWorkLocation(info.getWorkLocation(fContributor));
            }
            fResourceDetailsWorkingCopy = copy;
        }
        return fResourceDetailsWorkingCopy.getWorkLocation();
    }

    public synchronized OperationStatus<IContributorAbsence> saveAbsences(IContributorAbsence[] workingCopies, IProgressMonitor monitor) throws TeamRepositoryException {
        Assert.isNotNull(workingCopies);
        try {
            return fManager.getResourcePlanningClient().saveAbsences(workingCopies, monitor);
        } finally {
            fRefreshInfo = true;
        }
    }

    /**
     * Fails its assertion unless getWorkLocationWorkingCopy has created a working copy. A
     * WorkLocationDefinition location is marked customized and not universal before saving.
     */
    public synchronized OperationStatus<IContributorResourceDetails> saveContributorDetails(IProgressMonitor monitor) throws TeamRepositoryException {
        Assert.isNotNull(fResourceDetailsWorkingCopy);
        try {
            IContributorResourceDetails copy = fResourceDetailsWorkingCopy;
            IWorkLocationDefinition workLocation = copy.getWorkLocation();
            if (workLocation instanceof WorkLocationDefinition) {
                WorkLocationDefinition definition = (WorkLocationDefinition) workLocation;
                definition.setCustomized(true);
                definition.setUniversal(false);
            }
            // Cleared before the save call, so even a failing save drops the edits, and the next
            // getWorkLocationWorkingCopy builds a fresh copy.
            fResourceDetailsWorkingCopy = null;
            return fManager.getResourcePlanningClient().saveContributorDetails(copy, monitor);
        } finally {
            fRefreshInfo = true;
        }
    }

    /**
     * Flags each working copy that is a WorkResourceDetails as customized; other implementations
     * are passed on unchanged.
     */
    public synchronized OperationStatus<IWorkResourceDetails> saveWorkDetails(IWorkResourceDetails[] workingCopies, IProgressMonitor monitor) throws TeamRepositoryException {
        Assert.isNotNull(workingCopies);
        try {
            for (IWorkResourceDetails workingCopy : workingCopies) {
                if (workingCopy instanceof WorkResourceDetails) {
                    WorkResourceDetails details = (WorkResourceDetails) workingCopy;
                    details.setCustomized(true);
                }
            }
            return fManager.getResourcePlanningClient().saveWorkDetails(workingCopies, monitor);
        } finally {
            fRefreshInfo = true;
        }
    }
}
