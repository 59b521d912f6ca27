/*
 * Lists the children of one folder in the report tree, returning folder, query or report nodes
 * depending on the kind of folder. Non-system folders list their subfolders and queries with no
 * project area filter. System folders are filtered by the process areas selected in the registry:
 * the report templates folder lists reports, and the other system folders list their folders and
 * queries, for everyone when shared and for the logged-in contributor otherwise. Listeners on
 * folder, query and report descriptors, and on the project area registry, call update() when a
 * change could touch this folder's contents. The folder and project area are taken from the parent
 * node once and never change.
 */
package com.ibm.team.reports.ide.ui.internal.queries;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryChangeEvent;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryListener;
import com.ibm.team.reports.client.IReportManager;
import com.ibm.team.reports.common.ICoreDescriptor;
import com.ibm.team.reports.common.IFolderDescriptor;
import com.ibm.team.reports.common.IFolderDescriptorHandle;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.common.IReportQueryDescriptor;
import com.ibm.team.reports.ide.ui.internal.domain.ReportDomain;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.reports.ide.ui.internal.nodes.CoreNode;
import com.ibm.team.reports.ide.ui.internal.nodes.FolderNode;
import com.ibm.team.reports.ide.ui.internal.nodes.QueryNode;
import com.ibm.team.reports.ide.ui.internal.nodes.ReportNode;
import com.ibm.team.reports.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class RepositoryFolderQuery extends RepositoryCoreQuery<CoreNode> {

	private final IProjectAreaHandle projectArea;
	private final IFolderDescriptor folder;
	/**
	 * Replaced on each fetch of a non-template system folder; the earlier list is cleared and
	 * dropped before the new fetch.
	 */
	private List<IFolderDescriptor> cachedRootFolders = null;

    /**
     * Built in the constructor rather than at the field because it captures the folder taken from
     * the parent node.
     */
    private final ISharedItemChangeListener itemListener;

    private final IConnectedProjectAreaRegistryListener projectAreaListener;

    public RepositoryFolderQuery(ITeamRepository repository, IOperationRunner runner,
            ReportDomain domain, final FolderNode parent, IConnectedProjectAreaRegistry registry) {
        super(repository, runner, domain, registry);

        this.projectArea = parent.getProjectArea();
        folder = parent.getDescriptor();

        // For each change event, calls update() at most once per batch, because every match breaks
        // out of the loop.
        itemListener = new ISharedItemChangeListener() {

            public void itemsChanged(List events) {
                for (Iterator iterator = events.iterator(); iterator.hasNext();) {
                    ISharedItemChangeEvent event = (ISharedItemChangeEvent) iterator.next();
                    // The cast assumes every item type registered in attachListeners is a core
                    // descriptor.
                    ICoreDescriptor sharedItem = (ICoreDescriptor)event.getSharedItem();

                    // A change to this folder itself always triggers a refresh, before any
                    // type-specific test.
                    if(sharedItem.getItemId().equals(folder.getItemId())){
                    	update();
                		break;
                    }

                    // Both states are checked, so an item moved into or out of this folder
                    // triggers a refresh whichever side matches.
                    if(sharedItem instanceof IFolderDescriptor){
                        if(needToUpdate((IFolderDescriptor)event.getBeforeState())){
                        	update();
                    		break;
                        }

                        if(needToUpdate((IFolderDescriptor)event.getAfterState())){
                        	update();
                    		break;
                        }
                    } else if(sharedItem instanceof IReportQueryDescriptor){
                        if(needToUpdate((IReportQueryDescriptor)event.getBeforeState())){
                        	update();
                    		break;
                        }

                        if(needToUpdate((IReportQueryDescriptor)event.getAfterState())){
                        	update();
                    		break;
                        }
                    } else if(sharedItem instanceof IReportDescriptor){
                        if(needToUpdate((IReportDescriptor)event.getBeforeState())){
                        	update();
                    		break;
                        }

                        if(needToUpdate((IReportDescriptor)event.getAfterState())){
                        	update();
                    		break;
                        }
                    }
                }
            }

        };

        // Only system folders depend on the selected process areas in fetchResult, so registry
        // changes refresh them alone.
        projectAreaListener = new IConnectedProjectAreaRegistryListener(){
			public void connectedProjectAreaRegistryChanged(
					IConnectedProjectAreaRegistryChangeEvent changeEvent) {
				ITeamRepository repo = changeEvent.getTeamRepository();
				if(repo == getRepository()){
					if(folder.isSystem()){
						update();
					}
				}
			}

        };
    }

    @Override
    public String getName() {
        // Same fallback as the domain query: the URI is used when the name is null or empty.
        String name = getRepository().getName();
        if (name == null || name.equals("")) {
            name = getRepository().getRepositoryURI();
        }
        return MessageFormat.format(Messages.getString("RepositoryFolderQuery.1"), name); //$NON-NLS-1$
    }

    /**
     * One listener serves three item types; detachListeners must remove all three registrations
     * and the registry listener to match.
     */
    @Override
    protected void attachListeners() {
        getRepository().itemManager().addItemChangeListener(IFolderDescriptor.ITEM_TYPE,
                itemListener);
        getRepository().itemManager().addItemChangeListener(IReportQueryDescriptor.ITEM_TYPE,
                itemListener);
        getRepository().itemManager().addItemChangeListener(IReportDescriptor.ITEM_TYPE,
                itemListener);
        getProjectAreaRegistry().addListener(projectAreaListener);
    }

    @Override
    protected void detachListeners() {
        getRepository().itemManager().removeItemChangeListener(IFolderDescriptor.ITEM_TYPE,
                itemListener);
        getRepository().itemManager().removeItemChangeListener(IReportQueryDescriptor.ITEM_TYPE,
                itemListener);
        getRepository().itemManager().removeItemChangeListener(IReportDescriptor.ITEM_TYPE,
                itemListener);
        getProjectAreaRegistry().removeListener(projectAreaListener);
    }

    /**
     * The result keeps fetch order: subfolders before queries, and in the templates folder the
     * logged-in contributor's reports before those fetched with no contributor.
     */
    @Override
    public List<CoreNode> fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
        List<CoreNode> result = new ArrayList<CoreNode>();

        IReportManager manager = (IReportManager) getRepository().getClientLibrary(IReportManager.class);

        // Non-system folders skip the registry and pass null project area and process areas to the
        // manager.
        if (folder.isSystem()) {
            List<IProcessAreaHandle> selectedProcessAreas =
                getProjectAreaRegistry().getSelectedProcessAreas(projectArea);
            // The templates folder is recognised by its fixed item ID and holds reports, not
            // folders or queries.
            if (folder.getItemId().equals(FolderNode.REPORT_TEMPLATES_FOLDER_ITEMID)) {

                List<IReportDescriptor> reports = manager.fetchReportDescriptors(getRepository().loggedInContributor(), projectArea, selectedProcessAreas, null, 4, monitor);
                addReports(result, reports, monitor);

                // Each addReports call builds its own name cache, so an owner or process area
                // shared by both lists is fetched once per list.
                List<IReportDescriptor> systemReports = manager.fetchReportDescriptors(null, projectArea, selectedProcessAreas, null, 1, monitor);
                addReports(result, systemReports, monitor);

            } else {
                if(cachedRootFolders!=null){
                    // Remove previous cached root folders
                    cachedRootFolders.clear();
                    cachedRootFolders = null;
                }

                // Shared folders fetch with a null contributor; personal ones with the logged-in
                // contributor and a different flag value.
                if (folder.isShared()) {
                    cachedRootFolders = manager.fetchRootFolderDescriptors(null, projectArea, selectedProcessAreas, 1, monitor);

                    List<IFolderDescriptor> subFolders = manager.fetchFolderDescriptors(null, projectArea, selectedProcessAreas, folder, 1, monitor);
                    addFolders(result, subFolders);

                    List<IReportQueryDescriptor> subQueries = manager.fetchQueryDescriptors(null, projectArea, selectedProcessAreas, null, folder, 1, monitor);
                    addQueries(result, subQueries);
                } else {
                    cachedRootFolders = manager.fetchRootFolderDescriptors(null, projectArea, selectedProcessAreas, 4, monitor);

                    List<IFolderDescriptor> subFolders = manager.fetchFolderDescriptors(getRepository().loggedInContributor(), projectArea, selectedProcessAreas, folder, 4, monitor);
                    addFolders(result, subFolders);

                    List<IReportQueryDescriptor> subQueries = manager.fetchQueryDescriptors(getRepository().loggedInContributor(), projectArea, selectedProcessAreas, null, folder, 4, monitor);
                    addQueries(result, subQueries);
                }
            }
        } else {
            // fetch the sub folders
            List<IFolderDescriptor> subFolders = manager.fetchFolderDescriptors(null, null, null,  folder, 0, monitor);
            // The subfolders and queries of an ordinary folder are listed without project area or
            // process area filtering.
            addFolders(result, subFolders);

            // fetch the queries
            List<IReportQueryDescriptor> subQueries = manager.fetchQueryDescriptors(null, null, null, null, folder, 0, monitor);
            addQueries(result, subQueries);
        }

        return result;
    }

    /**
     * A changed folder matters when its parent is this folder, or, for a system folder, when it is
     * a root or its parent is a root with the same name as this folder. For example, with a system
     * folder named Drafts, a change under any root folder named Drafts triggers a refresh.
     */
    private boolean needToUpdate(IFolderDescriptor state) {
        if(state==null){
            return false;
        }
        IFolderDescriptorHandle parentHandle = state.getParent();
        if(parentHandle==null){
            if(folder.isSystem()){
            	// a root folder changed and this is a system folder
                return true;
            }
        }else{
        	// Check if the parent is the folder
            if(parentHandle.getItemId().equals(folder.getItemId())){
                return true;
            }

            if(folder.isSystem()){
                // If the parent is not known to the item manager, fetchFolder gives null and the
                // name match is skipped, so the result is false.
                IFolderDescriptor parent = fetchFolder(parentHandle);
                if(parent!=null){
                    if(parent.getParent()==null){
                    	// Check that the parent's parent is null (so it's a root folder)
                        if(parent.getName().equals(folder.getName())){
                         // return true if the root folder has the same name as the folder
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * A query with no folder never triggers a refresh; otherwise the parent-folder and same-name
     * root rules match those for folders.
     */
    private boolean needToUpdate(IReportQueryDescriptor state) {
        if(state==null){
            return false;
        }
        IFolderDescriptorHandle parentHandle = state.getFolder();
        if(parentHandle==null){
        	// return false if the parent is null
            return false;
        }else{
            if(parentHandle.getItemId().equals(folder.getItemId())){
            	// return true if the parent is the folder
                return true;
            }
            if(folder.isSystem()){
                IFolderDescriptor parent = fetchFolder(parentHandle);
                if(parent!=null){
                    if(parent.getParent()==null){
                    	// return true if the query's folder is a root folder and has the same name
                        if(parent.getName().equals(folder.getName())){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Any report change, with a non-null state, refreshes the templates folder only, since no
     * other folder lists reports.
     */
    private boolean needToUpdate(IReportDescriptor state) {
        if(state==null){
            return false;
        }
        if(folder.getItemId().equals(FolderNode.REPORT_TEMPLATES_FOLDER_ITEMID)){
            return true;
        }
        return false;
    }

    /**
     * Reads from the item manager only; the cast assumes the handle resolves to a folder
     * descriptor.
     */
    private IFolderDescriptor fetchFolder(IFolderDescriptorHandle handle) {
        return (IFolderDescriptor) getRepository().itemManager().getSharedItemIfKnown(handle);
    }

    /**
     * Folder nodes carry the project area so their own child queries can filter by it; query nodes
     * do not.
     */
    private void addFolders(List<CoreNode> result, List<IFolderDescriptor> valFolders) {
        for (IFolderDescriptor desc : valFolders) {
            result.add(new FolderNode(projectArea, desc));
        }
    }

    private void addQueries(List<CoreNode> result, List<IReportQueryDescriptor> queries) {
        for (IReportQueryDescriptor desc : queries) {
            result.add(new QueryNode(desc));
        }
    }

    /**
     * Labels each report with the name of its process area when shared, or of its owner otherwise.
     * Names are cached by item ID for this call, so five reports with one owner cost one fetch and
     * four cache hits.
     */
    private void addReports(List<CoreNode> result, List<IReportDescriptor> reports, IProgressMonitor monitor) throws TeamRepositoryException {
        Map<UUID, String> nameCache = new HashMap<UUID, String>();
        for (IReportDescriptor desc : reports) {
            String key;
            Object id;
            // The key names the single property asked for in the partial fetch below.
            if(desc.isShared()){
                id = desc.getProcessArea();
                key = "name";
            }else{
                id = desc.getOwner();
                key = IContributor.NAME_PROPERTY;
            }
            String name;
            // A report with no owner or process area gets an empty label and is never fetched.
            if(id==null){
                name = "";
            }else if(nameCache.containsKey(((IItemHandle) id).getItemId())){
                name = nameCache.get(((IItemHandle) id).getItemId());
            }else{
                // An item that is neither a contributor nor a process area yields an empty name,
                // which is still cached so it is not fetched again.
                IItem item = getRepository().itemManager().fetchPartialItem((IItemHandle) id, 0, Collections.singleton(key), monitor);
                if(item instanceof IContributor){
                    name = ((IContributor)item).getName();
                }else if(item instanceof IProcessArea){
                    name = ((IProcessArea)item).getName();
                }else{
                    name = "";
                }
                nameCache.put(((IItemHandle) id).getItemId(), name);
            }
            result.add(new ReportNode(desc, name));
        }
    }

}
