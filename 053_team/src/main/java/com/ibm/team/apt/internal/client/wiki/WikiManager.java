/*
 * Client-side wrapper around a wiki service obtained from a library context. It finds, creates,
 * saves, renames and deletes wiki pages and their attachments, and assembles a ResolvedWikiPage
 * from separate fetches of the owner, modifier, XML content, wiki path, attachments,
 * embedded-XHTML flag and project area. Lookups and attachment changes go through the context's
 * cancelable service call. Page creates, saves and deletes run inside the process client service's
 * execute, and most of them turn a cancellation into a null result or an error status. The service
 * proxy is fetched lazily and cached in one field, and page content is uploaded through the
 * repository content manager before the page itself is saved.
 */
package com.ibm.team.apt.internal.client.wiki;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.wiki.IWikiCommonLibrary;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.common.wiki.IWikiPageAttachment;
import com.ibm.team.apt.internal.common.wiki.IWikiPageHandle;
import com.ibm.team.apt.internal.common.wiki.IWikiService;
import com.ibm.team.apt.internal.common.wiki.WikiPath;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.ServiceNotAvailableException;
import com.ibm.team.workitem.client.DetailedStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Each instance is bound to one context and keeps no state besides that context and the cached
 * service proxy.
 */
public class WikiManager implements IWikiCommonLibrary {

    /**
     * @param context the context for the connection to the team repository and the items which
     *        belong to the manager
     */
    public WikiManager(IClientLibraryContext context) {
        super();
        // The context supplies the repository, the service interfaces and the content manager for
        // every method below.
        fContext = context;
    }
    
    /**
     * List the attachment to the given wiki page.
     * 
     * @param page
     * @param monitor
     * @return a list of attachments (maybe empty)
     * @throws TeamRepositoryException
     */
    public List<IWikiPageAttachment> findAttachments(final IWikiPage page, IProgressMonitor monitor) throws TeamRepositoryException 
    {
        // Rejects a null page before any server round trip.
        Assert.isNotNull(page);
        return fContext.callCancelableService(new IClientLibraryContext.IServiceRunnable<List<IWikiPageAttachment>>() {
            public List<IWikiPageAttachment> run(final IProgressMonitor monitor) throws TeamRepositoryException {
                // The service answers with an array; Arrays.asList wraps it as a fixed-size list,
                // so callers cannot add or remove entries, and an empty array gives an empty list.
                final List<IWikiPageAttachment> list = Arrays.asList(getService().findAttachments(page));
                return list;
            }
        }, monitor);
    }
    
    /**
     * Adds to each attachment its complete creator and whether Attachments counts it as
     * predefined. This costs one creator fetch and one predefined check per attachment, all on the
     * same monitor. The result keeps the order returned by findAttachments.
     */
    public List<ResolvedWikiPageAttachment> findResolvedAttachments(IWikiPage page, IProgressMonitor monitor) throws TeamRepositoryException {
        Assert.isNotNull(page);
        final IItemManager manager = getTeamRepository().itemManager();
        List<IWikiPageAttachment> attachments = findAttachments(page, monitor);
        // Presized to the attachment count, since exactly one resolved entry is added per
        // attachment.
        List<ResolvedWikiPageAttachment> resolvedAttachments = new ArrayList<ResolvedWikiPageAttachment>(attachments.size());
        for (IWikiPageAttachment attachment : attachments) {
            // DEFAULT lets the item manager answer from its cache when it can, instead of always
            // going to the server.
            IContributor creator = (IContributor) manager.fetchCompleteItem(attachment.getCreator(), IItemManager.DEFAULT, monitor);
            resolvedAttachments.add(new ResolvedWikiPageAttachment(
                        attachment, 
                        creator, 
                        Attachments.isPredefined(attachment, monitor)
                    )
                );
        }
        return resolvedAttachments;
    }
    
    /**
     * Saves the attachment. 
     * 
     * @param attachment
     * @param monitor
     * @return the saved attachment
     * @throws TeamRepositoryException
     */
    public IWikiPageAttachment saveAttachment(final IWikiPageAttachment attachment, IProgressMonitor monitor)
        throws TeamRepositoryException
    {
        // Rejects a null attachment before any server call.
        Assert.isNotNull(attachment);
        return fContext.callCancelableService(new IClientLibraryContext.IServiceRunnable<IWikiPageAttachment>() {
            public IWikiPageAttachment run(IProgressMonitor monitor) throws TeamRepositoryException {
                final IWikiPageAttachment savedAttachment = getService().saveAttachment(attachment);
                // Pushes the saved state into the client item manager, so its cache matches the
                // server without a refetch.
                getTeamRepository().itemManager().applyItemUpdates(Arrays.asList(new IWikiPageAttachment[] {savedAttachment}));
                return savedAttachment;
            }
        }, monitor);
    }
    
    /**
     * Deletes the attachment.
     * 
     * @param attachment
     * @param monitor
     * @throws TeamRepositoryException
     */
    public void deleteAttachment(final IWikiPageAttachment attachment, IProgressMonitor monitor)
        throws TeamRepositoryException 
    {
        // Rejects a null attachment before any server call.
        Assert.isNotNull(attachment);
        fContext.callCancelableService(new IClientLibraryContext.IServiceRunnable<Void>() {
            public Void run(IProgressMonitor monitor) throws TeamRepositoryException {
                getService().deleteAttachment(attachment);
                // Runs only after the server delete returns; if that call throws, the cache is
                // left as it was.
                getTeamRepository().itemManager().applyItemDeletes(Arrays.asList(new IWikiPageAttachment[] {attachment}));
                return null;
            }
        }, monitor);
    }
    
    /**
     * The page is created inside the process client service's execute. The runnable can only
     * capture final locals, so it hands the created page out through a one-element array. A
     * TeamOperationCanceledException gives null, while other exceptions propagate to the caller.
     */
    public IWikiPage createPageUsingOwner(final IItemHandle owner, final String pageId, final String pageTitle, IProgressMonitor monitor) throws TeamRepositoryException {
        final IWikiPage[] result = new IWikiPage[1];
        final IProcessClientService process = (IProcessClientService) getTeamRepository().getClientLibrary(IProcessClientService.class);
        try {
            process.execute(new ProcessRunnable() {
                public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
                    result[0] = getService().createPageUsingOwner(owner, pageId, pageTitle);
                    return null;
                }
            }, Messages.WikiManager_JOB_CREATE_PAGE, monitor);
        } catch (TeamOperationCanceledException e) {
            // Cancellation is reported to the caller as a null page, not as an exception.
            return null;
        }
        return result[0];
    }

    /**
     * Works like createPageUsingOwner, but only the page-path part of the WikiPath is sent to the
     * service.
     */
    public IWikiPage createPageUsingPath(final WikiPath wikiPath, IProgressMonitor monitor) throws TeamRepositoryException {
        final IWikiPage[] result = new IWikiPage[1];
        final IProcessClientService process = (IProcessClientService) getTeamRepository().getClientLibrary(IProcessClientService.class);
        try {
            process.execute(new ProcessRunnable() {
                public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
                    result[0] = getService().createPageUsingPath(wikiPath.getPagePath());
                    return null;
                }
            }, Messages.WikiManager_JOB_CREATE_PAGE, monitor);
        } catch (TeamOperationCanceledException e) {
            return null;
        }
        return result[0];
    }
    
    /**
     * May return null when no page matches; the resolved variants below check for that.
     */
    public IWikiPage findPageUsingOwner(final IItemHandle owner, final String pageId, IProgressMonitor monitor) throws TeamRepositoryException {
        return fContext.callCancelableService(new IClientLibraryContext.IServiceRunnable<IWikiPage>() {
            public IWikiPage run(IProgressMonitor monitor) throws TeamRepositoryException {
                return getService().findPageUsingOwner(owner, pageId);
            }
        }, monitor);
    }

    public IWikiPage findPageUsingPath(final WikiPath wikiPath, IProgressMonitor monitor) throws TeamRepositoryException {
        return fContext.callCancelableService(new IClientLibraryContext.IServiceRunnable<IWikiPage>() {
            public IWikiPage run(IProgressMonitor monitor) throws TeamRepositoryException {
                return getService().findPageUsingPath(wikiPath.getPagePath());
            }
        }, monitor);
    }
    
    /**
     * Gives null when no page matches, otherwise the page resolved by resolvedPage.
     */
    public ResolvedWikiPage findResolvedPageUsingOwner(final IItemHandle owner, final String pageId, IProgressMonitor monitor) throws TeamRepositoryException, IOException {
        IWikiPage result = findPageUsingOwner(owner, pageId, monitor);
        if (result == null) return null;
        return resolvedPage(result, monitor);
    }
    
    public ResolvedWikiPage findResolvedPageUsingPath(final WikiPath wikiPath, IProgressMonitor monitor) throws TeamRepositoryException, IOException {
        IWikiPage result = findPageUsingPath(wikiPath, monitor);
        if (result == null) return null;
        return resolvedPage(result, monitor);
    }
    
    /**
     * Unlike the owner and path variants, this loads the page through the item manager of the
     * repository the handle belongs to, and REFRESH asks for current server state rather than a
     * cached copy.
     */
    public ResolvedWikiPage findResolvedPageUsingHandle(IWikiPageHandle handle, IProgressMonitor monitor) throws TeamRepositoryException, IOException {
        final ITeamRepository repository = PlanningClientPlugin.getTeamRepository(handle);
        IWikiPage page = (IWikiPage) repository.itemManager().fetchCompleteItem(handle, IItemManager.REFRESH, monitor);
        if (page == null) return null;
        return resolvedPage(page, monitor);
    }
    
    /**
     * Builds the resolved view with a series of separate fetches and service calls, each of which
     * may throw. The content is null when the page has none, and the project area is null when the
     * service reports no process area for the page.
     */
    public ResolvedWikiPage resolvedPage(IWikiPage page, IProgressMonitor monitor) throws TeamRepositoryException, IOException {
        final IItemManager itemManager = getTeamRepository().itemManager();
        final IItem owner = itemManager.fetchCompleteItem(page.getOwner(), IItemManager.DEFAULT, monitor);
        final XMLString content = loadXMLContent(page, monitor);
        final IContributor modifier = (IContributor) itemManager.fetchCompleteItem(page.getModifiedBy(), IItemManager.DEFAULT, monitor);
        // The complete owner item is passed, not the handle, because createWikiPath picks its
        // branch by the item's concrete type.
        final WikiPath realPath = createWikiPath(owner, page.getWikiID(), monitor);
        final List<ResolvedWikiPageAttachment> attachments = findResolvedAttachments(page, monitor);
        final boolean allowsEmbeddedXhtml = allowsEmbeddedXhtml(monitor);
        final IProcessArea processArea = getProcessArea(page, monitor); 
        final IProjectAreaHandle projectArea = (processArea != null) ? processArea.getProjectArea() : null;
        return new ResolvedWikiPage(
                page,
                owner,
                content,
                modifier,
                realPath,
                attachments,
                allowsEmbeddedXhtml,
                projectArea);
    }
    
    /**
     * Picks a WikiPath factory by owner type. For a team area the path runs from the project area
     * down through every ancestor team area to the area itself. Example: team area C with parent
     * B, B with parent A, and A with no parent, in project P. The loop collects B, then A, the
     * reverse gives A, B, and the path is P, A, B, C.
     */
    private WikiPath createWikiPath(IItem owner, String pageName, IProgressMonitor monitor) throws TeamRepositoryException {
        if (owner instanceof IContributor) {
            return WikiPath.create((IContributor) owner, pageName);
        } else if (owner instanceof IProjectArea) {
            return WikiPath.create((IProjectArea) owner, pageName);
        } else if (owner instanceof ITeamArea) {
            final ITeamArea area = (ITeamArea) owner;
            final IItemManager itemManager = getTeamRepository().itemManager();
            final IProjectArea root = (IProjectArea) itemManager.fetchCompleteItem(area.getProjectArea(), IItemManager.DEFAULT, monitor);
            final ITeamAreaHierarchy hierarchy = root.getTeamAreaHierarchy();
            ITeamAreaHandle parent = area;
            List<ITeamAreaHandle> parents = new ArrayList<ITeamAreaHandle>();
            // Climbs the hierarchy one parent at a time until getParent reports none, so the list
            // starts with the nearest ancestor.
            while ((parent = hierarchy.getParent(parent)) != null) {
                parents.add(parent);
            }
            // Reversed so the outermost ancestor comes first, right after the project area.
            Collections.reverse(parents);
            // The extra two slots hold the project area and the team area itself.
            final List<IProcessArea> path = new ArrayList<IProcessArea>(parents.size() + 2);
            path.add(root);
            // All ancestors are fetched in one batch call instead of one fetch per ancestor.
            path.addAll(itemManager.fetchCompleteItems(parents, IItemManager.DEFAULT, monitor));
            path.add(area);
            return WikiPath.create(path, pageName);
        } else if (owner instanceof IIterationPlanRecord) {
            return WikiPath.create((IIterationPlanRecord) owner, pageName);
        }
        // We didn't recognize the page's owner, so no wiki path can be built for it
        return null;
    }
    
    /**
     * Whether the actual logged in contributor can save the given page
     * The check is done against the permission "com.ibm.team.apt.server.saveWikiPage".
     * @param page
     */
    public boolean checkCanSave(IWikiPage page) throws TeamRepositoryException {
        // A null report counts as allowed. Any report whose severity is not OK, warnings included,
        // counts as denied.
        IOperationReport status = getService().checkPermissionUsingWikiPage(page, "com.ibm.team.apt.server.saveWikiPage", new String[] { "modify" }); //$NON-NLS-1$ //$NON-NLS-2$
        if (status != null && status.getSeverity() != IStatus.OK) {
            return false;
        }
        return true;        
    }

    /**
     * Whether the actual logged in contributor can save pages with an owner from the given process.
     * The check is done against the permission "com.ibm.team.apt.server.saveWikiPage".
     * 
     * @param area
     * @return boolean
     * @throws TeamRepositoryException
     */
    public boolean checkCanSave(IProcessArea area) throws TeamRepositoryException {
        // Uses the same rule as the page-based check, but asks with the process area instead of a
        // page.
        IOperationReport status = getService().checkPermissionUsingProcessArea(area, "com.ibm.team.apt.server.saveWikiPage", new String[] { "modify" }); //$NON-NLS-1$ //$NON-NLS-2$
        if (status != null && status.getSeverity() != IStatus.OK) {
            return false;
        }
        return true;        
    }
    
    /**
     * Checks whether embedded xhtml is allowed for the project of the wiki.
     * 
     * @param monitor
     * @return boolean
     * @throws TeamRepositoryException
     */
    public boolean allowsEmbeddedXhtml(IProgressMonitor monitor) throws TeamRepositoryException {
        // If the service says it is not available, embedded XHTML is treated as allowed instead of
        // failing the call.
        return fContext.callCancelableService(new IClientLibraryContext.IServiceRunnable<Boolean>() {
            public Boolean run(IProgressMonitor runMonitor) throws TeamRepositoryException {
                try {
                    return getService().allowsEmbeddedXhtml();
                } catch (ServiceNotAvailableException e) {
                    return Boolean.TRUE;
                }
            }
        }, monitor);
    }
    
    public IProcessArea getProcessArea(final IWikiPage page, IProgressMonitor monitor) throws TeamRepositoryException {
        return fContext.callCancelableService(new IClientLibraryContext.IServiceRunnable<IProcessArea>() {
            public IProcessArea run(IProgressMonitor runMonitor) throws TeamRepositoryException {
                // May return null, which resolvedPage guards against when deriving the project
                // area.
                return getService().getProcessArea(page);
            }
        }, monitor);
    }
    
    /**
     * Returns a runnable for saving a resolved page. It holds one working copy and, in preSave,
     * uploads the resolved content and sets it on that copy. postSave passes the new state back to
     * the resolved page and tells it whether content took part (the inverse of ignoreContent).
     * Exceptions given to handleException are dropped.
     */
    public IWikiPageSafeRunnable createWikiPageSafeRunnable(final ResolvedWikiPage resolvedPage, final boolean ignoreContent, final IProgressMonitor monitor) {
        return new IWikiPageSafeRunnable() {
            
            private IWikiPage fWikiPage;
            
            {
                // The working copy is taken once, when the runnable is built, so getWikiPage and
                // preSave act on the same object.
                fWikiPage = (IWikiPage) (resolvedPage.getWikiPage().isWorkingCopy() ? resolvedPage.getWikiPage() : resolvedPage.getWikiPage().getWorkingCopy());
            }
            
            public IWikiPage getWikiPage() {
                return fWikiPage;
            }
            
            public IWikiPage preSave() throws TeamRepositoryException {
                // When content is meant to be saved but the resolved page holds none, the working
                // copy is returned unchanged.
                if (!ignoreContent && resolvedPage.getContent() == null) {
                    return fWikiPage;
                }
                final String xmlText = resolvedPage.getContent().getXMLText();
                // The XML text is stored as a text/plain content blob, and the returned handle is
                // set on the working copy before it is saved.
                IContent content = fContext.teamRepository().contentManager().storeContent("text/plain", xmlText, monitor); //$NON-NLS-1$
                fWikiPage.setContent(content);
                return fWikiPage;
            }
            
            public void postSave(IWikiPage newState) {
                resolvedPage.postSave(newState, !ignoreContent);
            }

            public void handleException(TeamRepositoryException e) {
                // ignore
            }
        };
    }
    
    /**
     * Unlike the create methods, this does not catch TeamOperationCanceledException, so a canceled
     * delete reaches the caller as an exception.
     */
    public void deletePage(final IWikiPageHandle pageHandle, IProgressMonitor monitor) throws TeamRepositoryException {
        final IProcessClientService process = (IProcessClientService) getTeamRepository().getClientLibrary(IProcessClientService.class);
        process.execute(new ProcessRunnable() {
            public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
                getService().deletePage(pageHandle);
                return null;
            }
        }, Messages.WikiManager_JOB_DELETE_PAGE, monitor);
    }
          
    /**
     * Saves a working copy of the page with null content, so the stored content is kept. The page
     * returned by the save is then handed to the resolved page, with the content flag set to true.
     */
    public void renamePage(ResolvedWikiPage resolvedWikiPage, String name, IProgressMonitor monitor) throws TeamRepositoryException, IOException {
        IWikiPage page = ensureIsWorkingCopy(resolvedWikiPage.getWikiPage());
        page = savePage(page, null, monitor).getWikiPage();
        resolvedWikiPage.postSave(page, true);
    }
    
    /**
     * Store the given page with the new content.
     * 
     * @param page page to store
     * @param xhtmlContent the new content, or null if the content should remain unchanged
     * @param monitor
     * @return the <code>WikiPageSaveResult</code>
     * @throws TeamRepositoryException
     * @throws IOException if the content cannot be stored
     */
    public WikiPageSaveResult savePage(IWikiPage page, final XMLString xhtmlContent, IProgressMonitor monitor) throws TeamRepositoryException, IOException {
        // The XML text is copied into a final local so the anonymous runnable can capture it; null
        // means the content stays as it is.
        String tempContent = null;
        if (xhtmlContent != null) {
            tempContent = xhtmlContent.getXMLText();
        }
        final String xmlText = tempContent;
        final IWikiPage[] result = new IWikiPage[1];
        final IProcessClientService process = (IProcessClientService) getTeamRepository().getClientLibrary(IProcessClientService.class);
        final IWikiPage pageToSave = page;
        try {
            IOperationReport report = process.execute(new ProcessRunnable() {
                public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
                    // A page that is not yet a working copy is converted here, so setContent never
                    // runs on a non-working-copy page.
                    IWikiPage savePage = ensureIsWorkingCopy(pageToSave);
                    if (xmlText != null) {
                        // The content is uploaded before the save so the page can refer to it; if
                        // storeContent throws, the page is not saved.
                        IContent content = fContext.teamRepository().contentManager().storeContent("text/plain", xmlText, monitor); //$NON-NLS-1$
                        savePage.setContent(content);
                    }
                    result[0] = getService().savePage(savePage);
                    return null;
                }
            }, Messages.WikiManager_JOB_SAVE_PAGE, monitor);
            // On success, the saved page is paired with an OK status that carries the process
            // report.
            return new WikiPageSaveResult(result[0], new DetailedStatus(Status.OK_STATUS, report));
        } catch (TeamOperationCanceledException e) {
            // A canceled save gives a null page. Without a report, the status is an ERROR with
            // this plugin's id, code 4 and the exception message. With a report, the status is
            // built from the exception.
            if (e.getReport() == null) {
                return new WikiPageSaveResult(null, new DetailedStatus(IStatus.ERROR, PlanningClientPlugin.getPluginId(), 4, e.getMessage(), e));
            } else {
                return new WikiPageSaveResult(null, DetailedStatus.createFromException("", e)); //$NON-NLS-1$ //also returns TeamOperationCanceledException 
            }
        }
    }
    
    /**
     * Returns the content of the given wiki page as an XML string. 
     * 
     * @param page
     * @param monitor 
     * @return content of the page or null if it has no content
     * @throws TeamRepositoryException
     * @throws IOException
     */
    public XMLString loadXMLContent(final IWikiPage page, final IProgressMonitor monitor) throws TeamRepositoryException, IOException {
        // Reads the whole content stream into one string, decoded with the content's own character
        // encoding, 1024 characters at a time. Example: for 2500 characters, read returns 1024,
        // then 1024, then 452, then -1, which ends the loop. A page without content gives null.
        final IContent content = page.getContent();
        XMLString result = null;
        if (content != null) {
            InputStream input = fContext.teamRepository().contentManager().retrieveContentStream(content, monitor);
            try {
                InputStreamReader reader = new InputStreamReader(input, content.getCharacterEncoding());
                char buffer[] = new char[1024];
                StringBuilder xmlString = new StringBuilder();
                int read;
                while ((read = reader.read(buffer)) != -1) {
                    xmlString.append(buffer, 0, read);
                }
                result = XMLString.createFromXMLText(xmlString.toString());
            } finally {
                // The stream is closed even when decoding or parsing fails, and a failure while
                // closing is ignored so it cannot replace the result or the earlier exception.
                try {
                    input.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return result;
    }
    
    
    private IWikiPage ensureIsWorkingCopy(IWikiPage wikiPage) {
        // Returns the page itself if it already is a working copy, otherwise a new working copy of
        // it.
        return (IWikiPage) (wikiPage.isWorkingCopy() ? wikiPage : wikiPage.getWorkingCopy());
    }
    
    public ITeamRepository getTeamRepository() {
        return fContext.teamRepository();
    }
    
    public IQueryService getQueryService() {
        // Looked up on every call, unlike the wiki service, which getService caches.
        return (IQueryService) fContext.getServiceInterface(IQueryService.class);
    }
    
    private IWikiService getService() {
        // The wiki service proxy is looked up on first use and reused after that.
        if (fService != null) {
            return fService;
        }
        fService = (IWikiService) fContext.getServiceInterface(IWikiService.class);
        return fService;
    }
    
    // -------------------------------------------------------------------------
    // - Attributes ------------------------------------------------------------
    //
    
    private IClientLibraryContext fContext;
    /**
     * Null until the first getService call, then holds the wiki service proxy.
     */
    private IWikiService fService;
    
}
