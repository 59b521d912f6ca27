/*
 * Implements the importer adapter on the client side by handing each call to client libraries of
 * one team repository: the link manager, the contributor and item managers, the work item client
 * with its working copy manager, and the process item service. Work item handles are connected
 * through the working copy manager and wrapped as ClientWorkItemImporterWorkingCopy objects. Saves
 * unwrap them again, either one at a time or in a single batch. The working copy manager and the
 * process item service are looked up lazily and cached in fields, while the link manager is
 * fetched once at construction.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.AuditableClient;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.ICommonDetailedStatus;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.importer.IWorkItemImporterAdapter;
import com.ibm.team.workitem.common.importer.IWorkItemImporterCommentText;
import com.ibm.team.workitem.common.importer.IWorkItemImporterWorkingCopy;
import com.ibm.team.workitem.common.internal.CommonDetailedStatus;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.model.MultiStaleDataException;
import com.ibm.team.workitem.rcp.core.internal.util.RepositoryCreationUtil;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Implementation of the adapter class used to decouple the import utility from the object implementation
 */
public class ClientWorkItemImporterAdapter implements IWorkItemImporterAdapter {
    
    /**
     * Repository that supplies the client libraries used here, except where a handle or project
     * area supplies its own origin.
     */
    private ITeamRepository fTeamRepository;
    /**
     * Cached on the first call to getProcessItemService with a non-null handle, and null until
     * then.
     */
    private IProcessItemService fProcessItemService;
    private ILinkManager fLinkManager;
    /**
     * Cached by getWorkingCopyManager, so connect, getWorkingCopy, disconnect and batch save all
     * share one manager instance.
     */
    private IWorkItemWorkingCopyManager fWorkingCopyManager;

    public ClientWorkItemImporterAdapter(ITeamRepository teamRepository) {
        fTeamRepository = teamRepository;
        // The repository must be non-null because it is dereferenced here; BugzillaConfiguration
        // only builds this adapter when it has one.
        fLinkManager = (ILinkManager) teamRepository.getClientLibrary(ILinkManager.class);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterAdapter#connect(com.ibm.team.workitem.common.model.IWorkItemHandle, com.ibm.team.workitem.common.model.ItemProfile, org.eclipse.core.runtime.IProgressMonitor)
     */
    public void connect(IWorkItemHandle handle, ItemProfile<IWorkItem> profile, IProgressMonitor monitor) throws TeamRepositoryException {
        // Goes through the same cached manager that getWorkingCopy and disconnect use, so a handle
        // connected here is held by the instance they consult.
        getWorkingCopyManager().connect(handle, profile, monitor);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterAdapter#connect(com.ibm.team.workitem.common.model.IWorkItemHandle[], com.ibm.team.workitem.common.model.ItemProfile, org.eclipse.core.runtime.IProgressMonitor)
     */
    public void connect(IWorkItemHandle[] handles, ItemProfile<IWorkItem> profile, IProgressMonitor monitor) throws TeamRepositoryException {
        // Arrays.asList gives a fixed-size list view over the array, so the whole set is connected
        // in one call to the manager.
        List<IWorkItemHandle> handleList = Arrays.asList(handles);
        getWorkingCopyManager().connect(handleList, profile, monitor);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterAdapter#createAttachment(com.ibm.team.process.common.IProjectAreaHandle, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.io.InputStream, org.eclipse.core.runtime.IProgressMonitor)
     */
    public IAttachment createAttachment(final IProjectAreaHandle projectArea, final String fileName, final String descrString, final String mimeType, final String charset, final InputStream data, final IProgressMonitor monitor) throws TeamRepositoryException {
        // Hands the project area, file name, description, MIME type, charset and stream to the
        // work item client of this adapter's repository.
        return getWorkItemClient().createAttachment(projectArea, fileName, descrString, mimeType, charset, data, null);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterAdapter#createCommentText(com.ibm.team.foundation.common.text.XMLString)
     */
    public IWorkItemImporterCommentText createCommentText(XMLString commentString) {
        // Each call parses the comment into a fresh StyledDocument inside the returned wrapper.
        return new ClientWorkItemImporterCommentText(commentString);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterAdapter#createLink(java.lang.String, com.ibm.team.links.common.IItemReference, com.ibm.team.links.common.IItemReference)
     */
    public ILink createLink(String linkTypeId, IItemReference sourceReference, IItemReference targetReference) throws TeamRepositoryException {
        // Uses the link manager fetched once in the constructor, as do all other link methods
        // here.
        return fLinkManager.createLink(linkTypeId, sourceReference, targetReference);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterAdapter#createWorkingCopy(com.ibm.team.workitem.common.model.IWorkItemType, java.lang.String, com.ibm.team.workitem.common.model.ItemProfile, org.eclipse.core.runtime.IProgressMonitor)
     */
    public IWorkItemImporterWorkingCopy createWorkingCopy(IWorkItemType workItemType, String operationName, ItemProfile<?> itemProfile, IProgressMonitor monitor) throws TeamRepositoryException {
        // connectNew goes through the shared manager, and the returned handle is then wrapped by
        // getWorkingCopy against that same manager.
        IWorkItemHandle handle = getWorkingCopyManager().connectNew(workItemType, monitor);
        return getWorkingCopy(handle);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterAdapter#deleteLink(com.ibm.team.links.common.ILink, org.eclipse.core.runtime.IProgressMonitor)
     */
    public void deleteLink(ILink link, IProgressMonitor monitor) throws TeamRepositoryException {
        fLinkManager.deleteLink(link, monitor);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterAdapter#deleteLinks(java.util.Set, org.eclipse.core.runtime.IProgressMonitor)
     */
    public void deleteLinks(Set<ILink> edgesToDelete, IProgressMonitor monitor) throws TeamRepositoryException {
        // The whole set goes to the link manager in one call, which matches
        // supportsBatchLinkUpdates returning true.
        fLinkManager.deleteLinks(edgesToDelete, monitor);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterAdapter#disconnect(com.ibm.team.workitem.common.model.IWorkItemHandle)
     */
    public void disconnect(IWorkItemHandle itemHandle) {
        getWorkingCopyManager().disconnect(itemHandle);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterAdapter#disconnect(com.ibm.team.workitem.common.model.IWorkItemHandle[])
     */
    public void disconnect(IWorkItemHandle[] handles) {
        // Unlike the array form of connect, handles are disconnected one at a time, and an empty
        // array does nothing.
        for (IWorkItemHandle handle : handles) {
            disconnect(handle);
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterAdapter#fetchContributorByUserId(java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
     */
    public IContributor fetchContributorByUserId(String userId, IProgressMonitor monitor) throws TeamRepositoryException {
        // Looked up in this adapter's repository, not in the origin of any project area.
        return fTeamRepository.contributorManager().fetchContributorByUserId(userId, monitor);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterAdapter#findLinksBySource(java.lang.String, com.ibm.team.links.common.IItemReference, org.eclipse.core.runtime.IProgressMonitor)
     */
    public ILinkQueryPage findLinksBySource(String linkTypeId, IItemReference itemReference, IProgressMonitor monitor) throws TeamRepositoryException {
        return fLinkManager.findLinksBySource(linkTypeId, itemReference, monitor);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterAdapter#getAuditable()
     */
    public IAuditableCommon getAuditable() {
        // Always uses this adapter's repository; the overload below uses the project area's origin
        // instead.
        return (IAuditableClient) fTeamRepository.getClientLibrary(IAuditableClient.class);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterAdapter#getAuditable(com.ibm.team.process.common.IProjectAreaHandle)
     */
    public IAuditableCommon getAuditable(IProjectAreaHandle projectArea) {
        // A null project area yields null rather than falling back to this adapter's repository.
        if (projectArea == null) {
            return null;
        }
        return (IAuditableClient) ((ITeamRepository) projectArea.getOrigin()).getClientLibrary(IAuditableClient.class);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterAdapter#getCurrentProjectPhase(com.ibm.team.process.common.IDevelopmentLine, org.eclipse.core.runtime.IProgressMonitor)
     */
    public IIteration getCurrentProjectPhase(IDevelopmentLine developmentLine, IProgressMonitor monitor) throws TeamRepositoryException {
        return RepositoryCreationUtil.getCurrentProjectPhase(developmentLine, monitor);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterAdapter#getLoggedInContributor()
     */
    public IContributor getLoggedInContributor() {
        return fTeamRepository.loggedInContributor();
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterAdapter#getProcessItemService(com.ibm.team.repository.common.IItemHandle)
     */
    public IProcessItemService getProcessItemService(IItemHandle handle) {
        // With a null handle the cached service is returned as is, which is null if no non-null
        // handle has been seen yet.
        if (handle == null) {
            return fProcessItemService;
        }
        // The service is fetched once from the origin of the first non-null handle and then reused
        // for every later handle, whatever its origin.
        if (fProcessItemService == null) {
            fProcessItemService = (IProcessItemService) ((ITeamRepository) handle.getOrigin()).getClientLibrary(IProcessItemService.class);
        }
        return fProcessItemService;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterAdapter#getWorkingCopies(com.ibm.team.workitem.common.model.IWorkItemHandle[], java.lang.String, com.ibm.team.workitem.common.model.ItemProfile, org.eclipse.core.runtime.IProgressMonitor)
     */
    public IWorkItemImporterWorkingCopy[] getWorkingCopies(IWorkItemHandle[] workItemHandles, String operationName, ItemProfile<?> itemProfile, IProgressMonitor monitor) throws TeamRepositoryException {
        // The result is index-aligned with the input handles, and an empty input gives an empty
        // array.
        IWorkItemImporterWorkingCopy[] importerWorkingCopies = new IWorkItemImporterWorkingCopy[workItemHandles.length];
        for (int i = 0; i < workItemHandles.length; i++) {
            importerWorkingCopies[i] = getWorkingCopy(workItemHandles[i]);
        }
        return importerWorkingCopies;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterAdapter#getWorkingCopy(com.ibm.team.workitem.common.model.IWorkItemHandle)
     */
    public IWorkItemImporterWorkingCopy getWorkingCopy(IWorkItemHandle repositoryWorkItem) {
        WorkItemWorkingCopy workingCopy = getWorkingCopyManager().getWorkingCopy(repositoryWorkItem);
        // A new wrapper is built on every call, so two calls for the same handle return distinct
        // wrappers around the working copy the manager holds.
        return new ClientWorkItemImporterWorkingCopy(workingCopy);
    }
    
    private IWorkItemWorkingCopyManager getWorkingCopyManager() {
        if (fWorkingCopyManager == null) {
            // Resolved on first use through the work item client library, then cached in the
            // field.
            fWorkingCopyManager = ((IWorkItemClient) getWorkItemCommon()).getWorkItemWorkingCopyManager(); 
        }
        return fWorkingCopyManager;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterAdapter#getWorkItemClient()
     */
    public IWorkItemClient getWorkItemClient() { 
        // Returns the same object as getWorkItemCommon, typed as the client interface.
        return (IWorkItemClient) getWorkItemCommon(); 
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterAdapter#getWorkItemCommon()
     */
    public IWorkItemCommon getWorkItemCommon() {
        // Fetches the work item client library from this adapter's repository on each call.
        return (IWorkItemClient) fTeamRepository.getClientLibrary(IWorkItemClient.class);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterAdapter#saveProcessItems(com.ibm.team.process.common.IProcessItem[], org.eclipse.core.runtime.IProgressMonitor)
     */
    public IProcessItem[] saveProcessItems(IProcessItem[] processItems, IProgressMonitor monitor) throws TeamRepositoryException {
        // An empty array returns null without touching the process item service.
        if (processItems.length <= 0) {
            return null;
        }
        // The first item's origin picks the service through getProcessItemService, so all items
        // are saved with the service cached for that repository.
        IProcessItemService service = getProcessItemService(processItems[0]);
        return service.save(processItems, monitor);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterAdapter#resolveProjectArea(com.ibm.team.repository.common.UUID, org.eclipse.core.runtime.IProgressMonitor)
     */
    public IProjectArea resolveProjectArea(UUID uuid, IProgressMonitor monitor) throws TeamRepositoryException {
        // A handle is built from the UUID alone with a null state id, then fully fetched from this
        // adapter's repository.
        IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(uuid, null);
        IItem item = fTeamRepository.itemManager().fetchCompleteItem(projectAreaHandle, 0, monitor);
        // Returns null when the fetched item is not a project area.
        if (item instanceof IProjectArea) {
            return (IProjectArea) item;
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterAdapter#resolveTeamArea(com.ibm.team.repository.common.UUID, org.eclipse.core.runtime.IProgressMonitor)
     */
    public ITeamArea resolveTeamArea(UUID uuid, IProgressMonitor monitor) throws TeamRepositoryException {
        IItemManager itemManager = fTeamRepository.itemManager();
        // Same pattern as resolveProjectArea but for team areas; null comes back when the fetched
        // item is not a team area.
        ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(uuid, null);
        IItem item = itemManager.fetchCompleteItem(teamAreaHandle, 0, monitor);
        if (item instanceof ITeamArea) {
            return (ITeamArea) item;
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterAdapter#save(com.ibm.team.workitem.common.importer.IWorkItemImporterWorkingCopy, org.eclipse.core.runtime.IProgressMonitor)
     */
    public ICommonDetailedStatus save(IWorkItemImporterWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
        // The IStatus from the wrapper's own save is wrapped into a detailed status.
        return new CommonDetailedStatus(workingCopy.save(monitor));
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterAdapter#save(com.ibm.team.workitem.common.importer.IWorkItemImporterWorkingCopy[], org.eclipse.core.runtime.IProgressMonitor)
     */
    public ICommonDetailedStatus save(IWorkItemImporterWorkingCopy[] workingCopyWrappers, IProgressMonitor monitor) throws MultiStaleDataException, TeamRepositoryException {
        WorkItemWorkingCopy[] workingCopies = new WorkItemWorkingCopy[workingCopyWrappers.length];
        for (int i = 0; i < workingCopyWrappers.length; i++) {
            // Every element must be a ClientWorkItemImporterWorkingCopy, otherwise the cast throws
            // ClassCastException; each is unwrapped to its underlying working copy.
            ClientWorkItemImporterWorkingCopy wrapper = (ClientWorkItemImporterWorkingCopy) workingCopyWrappers[i];
            workingCopies[i] = wrapper.getWorkingCopy();
        }
        // All unwrapped copies go to the manager in one save call, whereas the single-copy save
        // calls the wrapper directly.
        return getWorkingCopyManager().save(workingCopies, monitor);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterAdapter#saveContributor(com.ibm.team.repository.common.IContributor, org.eclipse.core.runtime.IProgressMonitor)
     */
    public IContributor saveContributor(IContributor contributor, IProgressMonitor monitor) throws TeamRepositoryException {
        // The auditable client is cast to its internal implementation class, which offers
        // updateFromItemManager.
        AuditableClient client = (AuditableClient) getAuditable();
        contributor = fTeamRepository.contributorManager().saveContributor(contributor, monitor);
        // After saving, the auditable client is updated with the contributor returned by the save,
        // and that instance, not the argument, is returned.
        client.updateFromItemManager(Collections.singletonList(contributor), monitor);
        return contributor;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterAdapter#saveLink(com.ibm.team.links.common.ILink, org.eclipse.core.runtime.IProgressMonitor)
     */
    public void saveLink(ILink link, IProgressMonitor monitor) throws TeamRepositoryException {
        fLinkManager.saveLink(link, monitor);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterAdapter#supportsBatchLinkUpdates()
     */
    public boolean supportsBatchLinkUpdates() {
        // Always true, and deleteLinks accepts a whole set in one call.
        return true;
    }

}
