/*
 * Adjusts process items while a project is copied into a target repository, and fixes up project
 * areas afterwards. preSaveItemInTarget renames a project area whose name is already taken. It
 * skips a process definition, or a definition's attachment, that already exists. Otherwise it
 * gives a definition a free process id and a matching unique process id. postProjectMove pages
 * through project areas, refreshes their user contexts, sets each area's public read flag from its
 * stored internal value and registers its context URL mapping.
 */
package com.ibm.team.process.internal.service.move;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAttachment;
import com.ibm.team.process.common.IProcessContainerHandle;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessDefinitionHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.process.internal.service.IProcessInternalServerService;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.projectmove.handler.AbstractProjectMoveTargetHandler;
import com.ibm.team.projectmove.internal.projectmovedto.ItemCopyStatus;
import com.ibm.team.projectmove.internal.projectmovedto.ItemCopyStatusCode;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.permission.read.IInternalContextManagerService;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("restriction")
public class ProcessProjectMoveTargetHandler extends AbstractProjectMoveTargetHandler {
    @Override
    public IItem preSaveItemInTarget(IItem item, boolean isCurrent, InputStream additionalContent, boolean[] mayCommit, ItemCopyStatus itemCopyStatus) throws TeamRepositoryException {
        final IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);

        if (item instanceof IProjectArea) {
            final IProjectArea projectArea = (IProjectArea) item;

            // Generate unique project area name to avoid conflicts.
            final String name = projectArea.getName();
            String uniqueName = name;
            int i = 0;
            // Because i is still 0 at the first check, the first clash uses message template 0.
            // Later clashes use template 1 with a counter that starts at 2. For a taken name A the
            // candidates are template0(A), then template1(A, 2), then template1(A, 3), until no
            // area is found under the candidate.
            while (projectAreaExists(uniqueName, processService)) {
                uniqueName = NLS.bind(Messages.getClientString("ProcessProjectMoveTargetHandler.0"), name);
                if (i++ > 0) {
                    uniqueName =  NLS.bind(Messages.getClientString("ProcessProjectMoveTargetHandler.1"), name, i);
                }
            }

            // The display name and the unique name are both set to the value found free.
            projectArea.setName(uniqueName);
            ((ProjectArea) projectArea).setUniqueName(uniqueName);
        }

        if (item instanceof IProcessDefinition) {
            // Bail if item already exists.
            if (itemExists(item)) {
                itemCopyStatus.setCopyStatus(ItemCopyStatusCode.ITEM_ALREADY_EXISTS_LITERAL);

                return null;
            }

            // Generate unique process id to avoid conflicts.
            final IProcessDefinition definition = (IProcessDefinition) item;
            final String id = definition.getProcessId();
            String processId = id;
            int i = 0;
            // Follows the same retry scheme as project area names, using templates 2 and 3 and
            // looking definitions up by process id.
            while (processDefinitionExists(processId, processService)) {
                processId =  NLS.bind(Messages.getClientString("ProcessProjectMoveTargetHandler.2"), id);
                if (i++ > 0) {
                    processId =  NLS.bind(Messages.getClientString("ProcessProjectMoveTargetHandler.3"), id, i);
                }
            }
            
            definition.setProcessId(processId);

            // Derive the unique process id from the process id and the owning application key.
            final String owningApplicationKey = definition.getOwningApplicationKey();
            // Built from the final, possibly renamed process id, so the unique id matches the id
            // that was just set.
            final String uniqueProcessId = constructUniqueProcessId(processId, owningApplicationKey);
            definition.setUniqueProcessId(uniqueProcessId);

            return item;
        }

        if (item instanceof IProcessAttachment) {
            final IProcessContainerHandle container = ((IProcessAttachment) item).getProcessContainer();
            // Attachments whose container is a project or team area are copied even when they
            // already exist. Only existing attachments of a process definition are skipped.
            if (itemExists(item) && container instanceof IProcessDefinitionHandle) {
                itemCopyStatus.setCopyStatus(ItemCopyStatusCode.ITEM_ALREADY_EXISTS_LITERAL);

                return null;
            }
        }

        return item;
    }


    /*
     * Use the JTS sentinel id as owning application key if none is set.
     */
    private String constructUniqueProcessId(final String processId, String owningApplicationKey) {
        // A null, empty or blank key falls back to the sentinel. Process id p becomes
        // "p(JTS-Sentinel-Id)", while key k gives "p(k)".
        if (owningApplicationKey == null || owningApplicationKey.trim().length() <= 0) {
            owningApplicationKey = "JTS-Sentinel-Id";
        }

        return processId + "(" + owningApplicationKey + ")";
    }


    @Override
    public void postProjectMove() throws TeamRepositoryException {
        // Update project area security context read access.
        final IItemQuery movedProjectQuery = getMovedProjectAreaQueryPage();
        runItemQuery(movedProjectQuery, new ItemQueryPageRunnable() {
            @Override
            public void run(IItem[] items) throws TeamRepositoryException {
                updateProjectAreaReadAccess(items);
            }
        });
    }


    private IItemQuery getMovedProjectAreaQueryPage() {
        return (IItemQuery) IItemQuery.FACTORY.newInstance(BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT);
    }


    /**
     * Issues the first query with a page size of 50 and no parameters. Nothing is processed when
     * the result is empty.
     */
    private void runItemQuery(IItemQuery query, ItemQueryPageRunnable runnable) throws TeamRepositoryException {
        IQueryService queryService = (IQueryService) getService(IQueryService.class);
        final int pageSize = 50;
        IItemQueryPage queryPage = queryService.queryItems((IItemQuery) IItemQuery.FACTORY.newInstance(BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT), new Object[0], pageSize);
        if (queryPage.getResultSize() > 0) {
            processQueryPage(queryPage, runnable, pageSize);
        }
    }


    /**
     * Handles one page and then recurses for the next, so each page adds one call level. With 120
     * project areas the runnable receives batches of 50, 50 and 20 over three calls.
     */
    private void processQueryPage(IItemQueryPage queryPage, ItemQueryPageRunnable runnable, final int pageSize) throws TeamRepositoryException {
        if (queryPage.getResultSize() > 0) {
            final List itemHandles = queryPage.getItemHandles();
            final IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);

            final IItem[] items = itemService.fetchItems(
                    (IItemHandle[]) itemHandles.toArray(new IItemHandle[itemHandles.size()]),
                    IRepositoryItemService.COMPLETE);

            runnable.run(items);

            if (queryPage.hasNext()) {
                final IQueryService queryService = (IQueryService) getService(IQueryService.class);
                queryPage = (IItemQueryPage) queryService.fetchPage(queryPage.getToken(), queryPage.getNextStartPosition(), pageSize);
                processQueryPage(queryPage, runnable, pageSize);
            }
        }
    }


    private void updateProjectAreaReadAccess(IItem[] projectAreas) throws TeamRepositoryException {
        final IProcessInternalServerService processService = (IProcessInternalServerService) getService(IProcessInternalServerService.class);

        // User contexts are refreshed for the whole batch before the per-area loop runs.
        processService.updateUserContexts(projectAreas,null);

        // Update project area read access.
        for (int i = 0; i < projectAreas.length; i++) {
            final IProjectArea projectArea = (IProjectArea) projectAreas[i];

            final IInternalContextManagerService contextManager = (IInternalContextManagerService) getService(IInternalContextManagerService.class);
            // The public flag comes from the area's internal value. The context URL mapping is
            // added after the flag is set.
            contextManager.setPublic(projectArea.getItemId(), ((ProjectArea) projectArea).isInternalPublic());

            processService.addContextURLMapping(projectArea);
        }
    }


    private boolean projectAreaExists(String projectAreaName, IProcessServerService processService) throws TeamRepositoryException {
        final IProcessArea existing;
        try {
            // The name is percent-encoded and looked up as a process area URI, and a non-null
            // match means the name is taken. Encoding or URI failures are rethrown as
            // TeamRepositoryException.
            existing = processService.findProcessArea(new URI(convertToURI(projectAreaName)).toString(), null);
            if (existing != null) {
                return true;
            }
        } catch (URISyntaxException e) {
            throw new TeamRepositoryException(e);
        } catch (UnsupportedEncodingException e) {
            throw new TeamRepositoryException(e);
        }

        return false;
    }


    private boolean processDefinitionExists(String processId, IProcessServerService processService) throws TeamRepositoryException {
        // Searches by process id only, passing null for the other two arguments.
        final IProcessDefinition existing = processService.findProcessDefinition(processId, null, null);
        if (existing != null) {
            return true;
        }

        return false;
    }


    private String convertToURI(String path) throws UnsupportedEncodingException {
        // URLEncoder writes spaces as '+', so they are turned into %20. A literal '+' in the input
        // was already encoded as %2B and is not changed. For example, "My Area" becomes
        // "My%20Area".
        path = URLEncoder.encode(path, "UTF-8");
        return path.replace("+", "%20");
    }

    /**
     * Callback that receives one page of fetched items at a time from processQueryPage.
     */
    private interface ItemQueryPageRunnable {
        public void run(IItem[] items) throws TeamRepositoryException;
    }
}
