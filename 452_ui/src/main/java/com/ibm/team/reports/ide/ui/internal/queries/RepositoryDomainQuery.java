/*
 * Lists the top level of the report tree for one repository: the root folders fetched from the
 * report manager, followed by the report templates folder. Each result is wrapped in a FolderNode
 * bound to the query's project area. attachListeners and detachListeners register and remove two
 * listeners as a pair. One reacts to folder descriptor changes that involve a system folder, and
 * the other to project area registry changes for this repository. Both respond only by calling
 * update().
 */
package com.ibm.team.reports.ide.ui.internal.queries;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryChangeEvent;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryListener;
import com.ibm.team.reports.client.IReportManager;
import com.ibm.team.reports.common.IFolderDescriptor;
import com.ibm.team.reports.ide.ui.internal.domain.ReportDomain;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.reports.ide.ui.internal.nodes.FolderNode;
import com.ibm.team.reports.rcp.ui.operations.IOperationRunner;
import com.ibm.team.reports.rcp.ui.utils.StatusUtil;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class RepositoryDomainQuery extends RepositoryCoreQuery<FolderNode> {

    private final IProjectAreaHandle projectArea;
    /**
     * Refreshes only when the before or after state of a changed folder is a system folder; the
     * break limits a batch of events to at most one update() call.
     */
    private ISharedItemChangeListener itemListener = new ISharedItemChangeListener() {
        public void itemsChanged(List events) {
            for (Iterator iterator = events.iterator(); iterator.hasNext();) {
                ISharedItemChangeEvent event = (ISharedItemChangeEvent) iterator.next();

                IFolderDescriptor before = (IFolderDescriptor)event.getBeforeState();
                IFolderDescriptor after = (IFolderDescriptor)event.getAfterState();
                // Either state can be null, so each is checked before isSystem() is called.
                if(before!=null){
                	if(before.isSystem()){
                		update();
                		break;
                	}
                }
                if(after!=null){
                	if(after.isSystem()){
                		update();
                		break;
                	}
                }
            }
        }
    };

    /**
     * Registry events for other repositories are ignored; the match is by object identity, not
     * equals.
     */
    private final IConnectedProjectAreaRegistryListener projectAreaListener = new IConnectedProjectAreaRegistryListener(){
		public void connectedProjectAreaRegistryChanged(
				IConnectedProjectAreaRegistryChangeEvent changeEvent) {
			ITeamRepository repo = changeEvent.getTeamRepository();
			if(repo == getRepository()){
				update();
			}
		}
    	
    };

    public RepositoryDomainQuery(ITeamRepository repository,
            IOperationRunner runner, ReportDomain domain,
            IProjectAreaHandle projectArea, IConnectedProjectAreaRegistry registry) {
        super(repository, runner, domain, registry);
        this.projectArea = projectArea;
    }

    /**
     * Falls back to the repository URI when the name is null or empty, so the label always gets
     * some text.
     */
    public String getName() {
        String name = getRepository().getName();
        if (name == null || name.equals("")) {
            name = getRepository().getRepositoryURI();
        }
        return MessageFormat.format(Messages.getString("RepositoryDomainQuery.1"), name); //$NON-NLS-1$
    }

    /**
     * Only folder descriptor changes are watched here, and detachListeners removes exactly the
     * same listener and registration.
     */
    protected void attachListeners() {
        getRepository().itemManager().addItemChangeListener(IFolderDescriptor.ITEM_TYPE, itemListener);
        getProjectAreaRegistry().addListener(projectAreaListener);
    }

    protected void detachListeners() {
        getRepository().itemManager().removeItemChangeListener(IFolderDescriptor.ITEM_TYPE, itemListener);
        getProjectAreaRegistry().removeListener(projectAreaListener);
    }

    @Override
    public List<FolderNode> fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {

        IReportManager manager = (IReportManager) getRepository().getClientLibrary(IReportManager.class);

        // get the root folders
        List<IFolderDescriptor> roots = Collections.emptyList();
        // A failed root fetch is logged and answered with an empty list instead of being thrown,
        // so in that case the templates folder is not added either.
        try {
            roots = manager.fetchRootFolderDescriptors(null, null, null, 8, monitor);
        } catch (TeamRepositoryException e) {
        	StatusUtil.log(RepositoryDomainQuery.class, e);
            return new ArrayList<FolderNode>();
        }
        // One node per root folder, then the templates folder is appended last; for example, 3
        // roots give 4 nodes with the templates folder at index 3.
        List<FolderNode> result = new ArrayList<FolderNode>(roots.size());
        for (IFolderDescriptor descriptor : roots) {
            result.add(new FolderNode(projectArea, descriptor));
        }

        // add the report templates folder
        result.add(new FolderNode(projectArea, FolderNode.getReportTemplatesFolder(getRepository())));
        return result;
    }

}
