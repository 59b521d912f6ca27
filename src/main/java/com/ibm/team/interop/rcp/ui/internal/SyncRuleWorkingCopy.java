package com.ibm.team.interop.rcp.ui.internal;

import com.ibm.team.interop.client.admin.IItemConnectorAdminClient;
import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.common.InteropFactory;
import com.ibm.team.interop.common.dto.IManagerInfoDTO;
import com.ibm.team.interop.common.dto.ITransformerInfoDTO;
import com.ibm.team.interop.common.dto.ITypeInfoDTO;
import com.ibm.team.interop.rcp.ui.InteropRcpUiPlugin;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ILicenseClient;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.workingcopy.AbstractWorkingCopy;
import com.ibm.team.repository.rcp.ui.workingcopy.SaveConflictException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Provides access to a {@link ISyncRule} item using a working copy pattern and various data and operations used by the UI.
 *
 * @see ISyncRule
 */
public class SyncRuleWorkingCopy extends AbstractWorkingCopy {

    /**
     * The process area may be null. The copy starts invalid and holds no loaded data until a
     * revert has run.
     */
    public SyncRuleWorkingCopy(ISyncRule syncRule, ITeamRepository repository, IProcessArea processArea) {
        if (syncRule == null) {
            throw new IllegalArgumentException("syncRule cannot be null");
        }
        if (repository == null) {
            throw new IllegalArgumentException("repository cannot be null");
        }
        fRepository = repository;
        fProcessArea = processArea;
        // Edits always go to a working copy, never to the item passed in.
        if (syncRule.isWorkingCopy()) {
            fSyncRule = syncRule;
        } else {
            fSyncRule = (ISyncRule) syncRule.getWorkingCopy();
        }
        setValid(false);
    }

    /**
     * Get the sync rule. Waits until a pending reload of the working copy has finished.
     * 
     * @return The working copy {@link ISyncRule}
     */
    public ISyncRule getSyncRule() {
        waitForRevertJob();
        return fSyncRule;
    }

    /**
     * Release the resources of the working copy.
     */
    public void dispose() {
        unregisterSharedItemListener();
    }

    @Override
    public ImageDescriptor getImage() {
        return InteropRcpUiPlugin.SYNC_RULE_IMAGE_DESCRIPTOR;
    }

    /**
     * The name is read only after any pending reload finishes.
     */
    @Override
    public String getName() {
        // Don't assume that the thing has a name. Fall back to a default name
        // so that something meaningful displays in the UI for new sync rules
        waitForRevertJob();
        final String name = fSyncRule.getName();
        if (name == null || name.length() == 0) {
            return Messages.SyncRuleWorkingCopy_DEFAULT_NAME;
        }
        return name;
    }

    @Override
    public String getToolTipText() {
        return Messages.SyncRuleWorkingCopy_TOOLTIP;
    }

    /**
     * This only marks the copy invalid and schedules a user-visible reload; it returns before the
     * data is loaded.
     */
    @Override
    public void revert(IProgressMonitor monitor) throws CoreException {
        setValid(false);
        fRevertJob.setSystem(false);
        fRevertJob.schedule();
    }

    @Override
    public void save(IProgressMonitor monitor) throws CoreException, SaveConflictException {
        // An error status carrying a StaleDataException becomes a SaveConflictException; any other
        // error becomes a CoreException.
        final IStatus status = doSave(false);
        if (status.getSeverity() == IStatus.ERROR) {
            if (status.getException() instanceof StaleDataException) {
                throw new SaveConflictException();
            }
            throw new CoreException(status);
        }
    }

    @Override
    public void saveAndOverwrite(IProgressMonitor monitor) throws CoreException {
        // Overwrite allows one retry that refetches the rule and reapplies the local definition.
        final IStatus status = doSave(true);
        if (status.getSeverity() == IStatus.ERROR) {
            throw new CoreException(status);
        }
    }

    /**
     * Imports a sync rule definition from a file. The imported state is saved into the working copy
     * 
     * @param file
     *            the file containing the sync rule definition to import
     * @return A status indicating any problems.
     */
    public IStatus importFromFile(File file) {
        // Without a license nothing is imported, yet OK is returned.
        if (fNoLicense) {
            return Status.OK_STATUS;
        }
        // The copy is invalid during the import and is marked valid again even when the import
        // fails.
        setValid(false);
        InputStreamReader reader = null;
        IStatus status = Status.OK_STATUS;
        try {
            // Import and export both use UTF-8 regardless of the platform default, so an exported
            // file reads back unchanged.
            reader = new InputStreamReader(new FileInputStream(file), UTF8);
            fSyncRule.importDefinition(reader);
        } catch (Exception e) {
            status = StatusUtil.newStatus(this, e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
        setValid(true);
        return status;
    }

    /**
     * Export a sync rule definition to a file
     * 
     * @param file
     *            the file to which the sync rule definition should be exported
     */
    public IStatus exportToFile(File file) {
        // Without a license nothing is written, yet OK is returned.
        if (fNoLicense) {
            return Status.OK_STATUS;
        }
        OutputStreamWriter writer = null;
        IStatus status = Status.OK_STATUS;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), UTF8);
            fSyncRule.exportDefinition(writer);
        } catch (Exception e) {
            status = StatusUtil.newStatus(this, e);
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
        return status;
    }

    /**
     * Returns the {@link IProjectArea} of the working copy. The project area obtained with the process area given when instantiating the working copy, and the project attribute of the sync rule as a default.
     * 
     * @return the project area, can be null
     */
    public IProjectArea getProjectArea() {
        waitForRevertJob();
        return fProjectArea;
    }

    /**
     * Returns the external repository connection of the sync rule.
     * 
     * @return the external repository connection, or null if there is no such connection
     */
    public IExternalRepositoryConnection getExternalRepositoryConnection() {
        waitForRevertJob();
        return fExternalRepositoryConnection;
    }

    /**
     * Update the external repository connection of the sync rule.
     * 
     */
    public void updateExternalRepositoryConnection(IExternalRepositoryConnection externalConnection) {
        // This neither waits for the reload job nor moves the change listener to the new
        // connection.
        fExternalRepositoryConnection = externalConnection;
    }

    /**
     * Returns the local item type information which are relevant when editing the working copy.
     * 
     * @return the item manager type information, never null
     */
    public IManagerInfoDTO[] getItemManagerInfo() {
        waitForRevertJob();
        return fItemManagerInfo;
    }

    /**
     * Returns the type information for a specific item manager. The project area which is used for looking up the type information is the process area given when instantiating the working copy.
     * 
     * @param managerInfo
     *            the item manager to query
     * 
     * @return the type information for the specified item manager or null if the type information could not be obtained
     */
    public ITypeInfoDTO[] getItemManagerTypeInfo(IManagerInfoDTO managerInfo) {
        waitForRevertJob();
        return fItemManagerTypeInfoMap.get(managerInfo);
    }

    /**
     * Returns the type information for a specific item manager and external repository connection.
     * 
     * @param managerInfo
     *            the item manager to query
     * @param externalConnection
     *            the external repository connection to query
     * 
     * @return the type information for the specified item manager or null if the type information could not be obtained
     */
    public ITypeInfoDTO[] getExternalManagerTypeInfo(final IManagerInfoDTO managerInfo, final IExternalRepositoryConnection externalConnection, IProgressMonitor monitor) {
        // This does not wait for the reload job and always asks the server. Any failure is kept in
        // fLastError and gives null.
        if (fNoLicense) {
            return null;
        }
        fLastError = null;
        try {
            loadExternalManagerTypeInfo(managerInfo, externalConnection, monitor);
        } catch (Exception e) {
            fLastError = e;
            return null;
        }
        return fExternalManagerTypeInfoMap.get(managerInfo);
    }

    /**
     * Return the remote item manager information.
     * 
     * @return remote item type information, never null
     */
    public IManagerInfoDTO[] getExternalManagerInfo() {
        waitForRevertJob();
        return fExternalManagerInfo;
    }

    /**
     * Returns the value transformers that can be used to map field values between local and remote data types.
     * 
     * @return the value transformer information, never null
     */
    public ITransformerInfoDTO[] getValueTransformerInfo() {
        waitForRevertJob();
        return fTransformerInfo;
    }

    /**
     * Returns all {@link IExternalRepositoryConnection} declared in the repository.
     * 
     * @return the list of all external repository connections
     */
    public List<IExternalRepositoryConnection> getExternalRepositoryConnections() {
        waitForRevertJob();
        return fExternalRepositoryConnections;
    }

    /**
     * Returns all {@link ISyncRule} declared in the working copy project area.
     * 
     * @return the list of all sync rules for the project area the working copy is belonging to.
     */
    public List<ISyncRule> getSyncRulesInProjectArea() {
        waitForRevertJob();
        return fProjectAreaSyncRules;
    }

    /**
     * Get the last error that occured when loading data.
     * 
     * @return the last occured error or null if no error occured
     */
    public Throwable getLastError() {
        return fLastError;
    }

    public boolean isLicensed() {
        return !fNoLicense;
    }

    private void doRevert(IProgressMonitor monitor) {
        // Reset data to defaults in case the tasks below fail
        if (fNoLicense){
            setValid(true);
            return;
        }
        // Defaults are set first so that if any later step fails, getters return empty arrays and
        // lists rather than stale data from the previous load.
        fProjectAreaSyncRules = Collections.emptyList();
        fExternalRepositoryConnection = null;
        fItemManagerInfo = new IManagerInfoDTO[0];
        fExternalManagerInfo = new IManagerInfoDTO[0];
        fTransformerInfo = new ITransformerInfoDTO[0];
        fExternalRepositoryConnections = Collections.emptyList();
        fLastError = null;

        // check for license
        try {
            // Any failure here, including errors other than a refused license, marks the copy
            // unlicensed. fNoLicense is never cleared, so every later revert, import, export and
            // save returns at once.
            licenseClient().assertLicense("com.ibm.team.interop.server.saveSyncRule", monitor);
        } catch (LicenseNotGrantedException e) {
            fLastError = new TeamRepositoryException(Messages.ExternalConnection_NOT_LICENSED, e);
            fNoLicense = true;
            setValid(true);
            return;
        } catch (Throwable e) { // other exception while checking the license
            fLastError = e;
            fNoLicense = true;
            setValid(true);
            return;
        }

        // If there is an error in one of the sections below or the operation is cancelled we want to mark the
        // working copy as valid anyway empty data will be returned from the corresponding getters instead of
        // leaving the listeners blocked on a invalid working copy.
        try {
            // make sure all data are reloaded
            unregisterSharedItemListener();

            // reloading fSyncRule
            if (!fSyncRule.isNewItem()) {
                // Only saved rules are refetched, because a new rule has no server state. The
                // working copy is taken again so edits never touch the fetched shared item.
                fSyncRule = (ISyncRule) fRepository.itemManager().fetchCompleteItem(fSyncRule, 1, monitor);
                fSyncRule = (ISyncRule) fSyncRule.getWorkingCopy();
            }

            // loading project area
            if (fProcessArea instanceof IProjectArea) {
                // A process area that is already a project area is used as is, without a fetch.
                fProjectArea = (IProjectArea) fProcessArea;
            } else {
                IProjectAreaHandle projectAreaHandle = null;
                if (fProcessArea != null) {
                    projectAreaHandle = fProcessArea.getProjectArea();
                } else {
                    // With no process area, the project area comes from the sync rule itself and
                    // may be null for a new rule.
                    projectAreaHandle = fSyncRule.getProjectArea();
                }
                if (projectAreaHandle != null) {
                    fProjectArea = (IProjectArea) fRepository.itemManager().fetchCompleteItem(projectAreaHandle, 0, monitor);
                }
                // The fetched project area then stands in as the process area, so later type
                // lookups and first saves use it. If it is still null, loading the project area's
                // sync rules is skipped.
                if (fProcessArea == null) {
                    fProcessArea = fProjectArea;
                }
            }

            // loading project area sync rules
            if (fProcessArea != null) { // can be null if no project area is found for process area
                ISyncRuleHandle[] syncRuleHandles = adminClient().findSyncRulesByProjectArea(fProcessArea.getProjectArea(), monitor);
                // An empty result is handled without a fetch call.
                if (syncRuleHandles.length == 0) {
                    fProjectAreaSyncRules = Collections.emptyList();
                } else {
                    fProjectAreaSyncRules = fRepository.itemManager().fetchCompleteItems(Arrays.asList(syncRuleHandles), 0, monitor);
                }
            }

            // loading external repository connection
            loadExternalRepositoryConnection(monitor);
            // loading item manager information
            fItemManagerInfo = adminClient().getItemManagerInfo(monitor);
            // loading item manager type information
            loadItemManagerTypeInfo(monitor);
            // loading external manager information
            fExternalManagerInfo = adminClient().getExternalManagerInfo(monitor);
            // loading value transformer information
            fTransformerInfo = adminClient().getValueTransformerInfo(monitor);
            // loading all external repository connections
            IExternalRepositoryConnection[] externalConnections = adminClient().getAllExternalRepositoryConnections(monitor);
            // An empty result keeps the empty list set above.
            if (externalConnections.length != 0) {
                fExternalRepositoryConnections = Arrays.asList(externalConnections);
            }

            // register sync rule listener
            registerSharedItemListener();
        } catch (Throwable e) {
            // A failure leaves every later field at its default and skips re-registering the
            // change listener, so no updates arrive until the next revert.
            fLastError = e;
        }
        // Valid is always set, even after errors or cancellation, so callers waiting on the
        // working copy are never left blocked.
        setValid(true);
    }

    /**
     * The connection is fetched in full only to read its name, and it is then looked up again by
     * that name through the admin client.
     */
    private void loadExternalRepositoryConnection(IProgressMonitor monitor) throws TeamRepositoryException {
        if (fSyncRule.getExternalRepository() == null) {
            fExternalRepositoryConnection = null;
        } else {
            IExternalRepositoryConnection tempConnection = (IExternalRepositoryConnection) fRepository.itemManager().fetchCompleteItem(fSyncRule.getExternalRepository(), 2, monitor);
            fExternalRepositoryConnection = adminClient().findExternalRepositoryConnection(tempConnection.getName(), monitor);
        }
    }

    /**
     * A manager whose lookup fails is left out of the map, so getItemManagerTypeInfo returns null
     * for it.
     */
    private void loadItemManagerTypeInfo(IProgressMonitor monitor) {
        fItemManagerTypeInfoMap.clear(); // make sure there is no stale data

        // The local variable hides the field and is a snapshot of the array, which stays fixed
        // while the loop runs.
        IManagerInfoDTO[] fItemManagerInfo = this.fItemManagerInfo;
        for (IManagerInfoDTO managerInfo : fItemManagerInfo) {
            try {
                ITypeInfoDTO[] typeInfo = adminClient().getItemManagerTypeInfo(managerInfo, fProcessArea, monitor);
                fItemManagerTypeInfoMap.put(managerInfo, typeInfo);
            } catch (Exception e) {
                // a runtime exception reported by a provider could escape to us.
                // continue with the next provider...
            }
        }
    }

    /**
     * Each call overwrites the previous entry for this manager; the map is never cleared.
     */
    private void loadExternalManagerTypeInfo(IManagerInfoDTO managerInfo, IExternalRepositoryConnection externalConnection, IProgressMonitor monitor) throws TeamRepositoryException {
        ITypeInfoDTO[] typeInfo = adminClient().getExternalManagerTypeInfo(managerInfo, externalConnection, monitor);
        fExternalManagerTypeInfoMap.put(managerInfo, typeInfo);
    }

    /**
     * Join returns at once if the job was never scheduled or has already finished.
     */
    private void waitForRevertJob() {
        try {
            fRevertJob.join();
        } catch (InterruptedException e) {
            // ignore, whatever the reason, there is nothing we can do
        }
    }

    /**
     * There is one shared job instance, and every getter joins it. Scheduling it while it runs
     * makes it run again once the current run finishes.
     */
    private final Job fRevertJob = new Job(Messages.SyncRuleWorkingCopy_FETCHING_SYNCRULE_JOB_NAME) {
        protected IStatus run(IProgressMonitor monitor) {
            doRevert(monitor);
            return Status.OK_STATUS;
        }
    };

    private class SaveJob extends Job {

        SaveJob(boolean overwrite) {
            super(Messages.SyncRuleWorkingCopy_SAVE_SYNCRULE_JOB_NAME);
            fOverwrite = overwrite;
        }

        /**
         * A null fStatus means the run succeeded or the job never set one.
         */
        IStatus getStatus() {
            return fStatus == null ? Status.OK_STATUS : fStatus;
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            if (fNoLicense)
                return Status.OK_STATUS;
            int tryCount = 0;
            // Overwrite gives two attempts and a plain save only one. The second attempt exists
            // only to recover from a StaleDataException in the first.
            int MAX_TRY_COUNT = fOverwrite ? 2 : 1;

            fLastError = null;

            while (tryCount++ < MAX_TRY_COUNT) {
                try {
                    // This is read at the start of every attempt, so a rule that is still new
                    // keeps getting its project area set before each save.
                    boolean isNew = fSyncRule.isNewItem();

                    if (tryCount > 1) {
                        // The local definition is serialized before the refetch below replaces
                        // fSyncRule; without it the user's edits would be lost instead of being
                        // reapplied on top of the current server state.
                        StringWriter writer = new StringWriter();
                        fSyncRule.exportDefinition(writer);

                        // refetch the current state and reapply the local definition on top of it
                        fSyncRule = (ISyncRule) fRepository.itemManager().fetchCompleteItem(fSyncRule, 1, monitor);
                        fSyncRule = (ISyncRule) fSyncRule.getWorkingCopy();
                        StringReader reader = new StringReader(writer.toString());
                        fSyncRule.importDefinition(reader);
                    }
                    if (isNew && fProcessArea != null) {
                        fSyncRule.setProjectArea(fProcessArea.getProjectArea());
                    }

                    fSyncRule = adminClient().saveSyncRule(fSyncRule, monitor);

                    // Saving returns an item; taking its working copy keeps later edits and saves
                    // on a mutable copy.
                    fSyncRule = (ISyncRule) fSyncRule.getWorkingCopy();

                    // The saved rule may now point at a different external repository, so the
                    // cached connection is reloaded.
                    loadExternalRepositoryConnection(monitor);
                    return Status.OK_STATUS;
                } catch (StaleDataException e) {
                    // continue
                } catch (Exception e) {
                    fLastError = e;
                    fStatus = StatusUtil.newStatus(this, e);
                    // The job always reports OK, so the job manager does not handle the failure
                    // itself. The real outcome is kept in fStatus, which doSave reads through
                    // getStatus after join.
                    return Status.OK_STATUS;
                }
            }
            // This is reached only when every attempt ended in a StaleDataException.
            fStatus = StatusUtil.newStatus(this, IStatus.ERROR, Messages.SyncRuleWorkingCopy_ERROR_STALE_DATA);
            return Status.OK_STATUS;
        }

        private final boolean fOverwrite;
        private IStatus fStatus;
    }

    /**
     * This blocks the calling thread until the save job finishes. An interrupt while waiting
     * becomes a cancellation.
     */
    private IStatus doSave(boolean overwrite) {
        SaveJob saveJob = new SaveJob(overwrite);
        saveJob.setSystem(false);
        saveJob.schedule();
        try {
            saveJob.join();
        } catch (InterruptedException e) {
            throw new OperationCanceledException(e.getMessage());
        }
        return saveJob.getStatus();
    }

    /**
     * A deleted sync rule (no after state) resets this copy to a fresh, unsaved rule. Any change
     * event, including one for the connection, schedules a background reload. Scheduling the job
     * while it is already waiting has no further effect.
     */
    private final ISharedItemChangeListener fChangeListener = new ISharedItemChangeListener() {
        @SuppressWarnings("unchecked")
        public void itemsChanged(List events) {
            for (Iterator iterator = events.iterator(); iterator.hasNext();) {
                ISharedItemChangeEvent event = (ISharedItemChangeEvent)iterator.next();
                IItem item = event.getSharedItem();
                if (item instanceof ISyncRule && event.getAfterState() == null) {
                    // reset as new working copy item
                    unregisterSharedItemListener();
                    // The listener is unregistered before fSyncRule is replaced, because the
                    // replacement is new and unregistering would then skip it.
                    fSyncRule = InteropFactory.INSTANCE.createSyncRule();
                    fExternalRepositoryConnection = null;
                }
                setValid(false);
                fRevertJob.setSystem(true);
                fRevertJob.schedule();
            }
        }
    };

    private final ITeamRepository fRepository;
    private IProcessArea fProcessArea;
    private IProjectArea fProjectArea;
    private ISyncRule fSyncRule;
    private IExternalRepositoryConnection fExternalRepositoryConnection;
    private Throwable fLastError;
    private boolean fNoLicense;
    private IItemConnectorAdminClient fAdminClient;
    private ILicenseClient fLicenseClient;
    private IManagerInfoDTO[] fItemManagerInfo;
    private final Map<IManagerInfoDTO, ITypeInfoDTO[]> fItemManagerTypeInfoMap = Collections.synchronizedMap(new HashMap<IManagerInfoDTO, ITypeInfoDTO[]>());
    private IManagerInfoDTO[] fExternalManagerInfo;
    private final Map<IManagerInfoDTO, ITypeInfoDTO[]> fExternalManagerTypeInfoMap = Collections.synchronizedMap(new HashMap<IManagerInfoDTO, ITypeInfoDTO[]>());
    private ITransformerInfoDTO[] fTransformerInfo;
    private List<IExternalRepositoryConnection> fExternalRepositoryConnections;
    private List<ISyncRule> fProjectAreaSyncRules;

    /**
     * New items are not watched because they do not exist on the server yet.
     */
    private void registerSharedItemListener() {
        if (fSyncRule != null && !fSyncRule.isNewItem()) {
            fRepository.itemManager().addItemChangeListener(fSyncRule, fChangeListener);
        }
        if (fExternalRepositoryConnection != null) {
            fRepository.itemManager().addItemChangeListener(fExternalRepositoryConnection, fChangeListener);
        }
    }

    private void unregisterSharedItemListener() {
        if (fSyncRule != null && !fSyncRule.isNewItem() && fRepository != null) {
            fRepository.itemManager().removeItemChangeListener(fSyncRule, fChangeListener);
        }
        if (fExternalRepositoryConnection != null) {
            fRepository.itemManager().removeItemChangeListener(fExternalRepositoryConnection, fChangeListener);
        }
    }

    /**
     * The client library is looked up on first use and then reused.
     */
    private IItemConnectorAdminClient adminClient() {
        if (fAdminClient == null) {
            fAdminClient = (IItemConnectorAdminClient) fRepository.getClientLibrary(IItemConnectorAdminClient.class);
        }
        return fAdminClient;
    }

    private ILicenseClient licenseClient() {
        if (fLicenseClient == null) {
            fLicenseClient = (ILicenseClient) fRepository.getClientLibrary(ILicenseClient.class);
        }
        return fLicenseClient;
    }

    private static Charset UTF8 = Charset.forName("UTF-8");

}
