/*
 * Supplies the children of reports-domain tree nodes by returning a query object for the given
 * parent. A team navigator subtree root backed by a process area yields a query over the reports
 * domain for that area's project area, while a folder node yields a query over that folder. Both
 * queries share this provider's operation runner, domain and project area registry, and any other
 * parent gets null.
 */
package com.ibm.team.reports.ide.ui.internal.providers;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistry;
import com.ibm.team.reports.common.IFolderDescriptor;
import com.ibm.team.reports.ide.ui.internal.domain.ReportDomain;
import com.ibm.team.reports.ide.ui.internal.nodes.FolderNode;
import com.ibm.team.reports.ide.ui.internal.queries.RepositoryDomainQuery;
import com.ibm.team.reports.ide.ui.internal.queries.RepositoryFolderQuery;
import com.ibm.team.reports.rcp.ui.operations.IOperationRunner;
import com.ibm.team.reports.rcp.ui.viewers.ISetWithListeners;
import com.ibm.team.reports.rcp.ui.viewers.ITreeProvider;
import com.ibm.team.repository.client.ITeamRepository;

/**
 * A tree provider for the reports domain
 */
public class ReportDomainTreeProvider implements ITreeProvider {

    /**
     * The reports domain
     */
    private final ReportDomain domain;
    
    /**
     * Operation runner
     */
    private final IOperationRunner runner;
    
    /**
     * Connected project area registry
     */
    private final IConnectedProjectAreaRegistry registry;
    
    /**
     * Creates a new tree provider for the reports domain
     * 
     * @param domain the reports domain
     * @param runner the operation runner
     * @param registry the project area registry
     */
    public ReportDomainTreeProvider(ReportDomain domain, IOperationRunner runner, IConnectedProjectAreaRegistry registry) {
        // The three collaborators are stored without null checks and passed unchanged into every
        // query this provider creates.
        this.domain = domain;
        this.runner = runner;
        this.registry = registry;
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.reports.rcp.ui.viewers.ITreeProvider#getChildren(java.lang.Object)
     */
    public ISetWithListeners getChildren(Object parent) {
        if (parent instanceof DomainSubtreeRoot) {
            Object element = ((DomainSubtreeRoot)parent).getCategoryElement();
            // Only a process area category element is handled; a subtree root holding any other
            // element falls through to the null return.
            if (element instanceof IProcessArea) {
                IProjectAreaHandle projectArea = ((IProcessArea)element).getProjectArea();
                // The repository is taken from the project area handle's origin, so the query runs
                // against the repository that handle came from.
                ITeamRepository repository = (ITeamRepository)projectArea.getOrigin();
                return new RepositoryDomainQuery(repository, this.runner, this.domain, projectArea, this.registry);
            }
        } else if (parent instanceof FolderNode) {
            IFolderDescriptor folder = ((FolderNode)parent).getDescriptor();
            // The folder's repository likewise comes from its descriptor's origin, and the whole
            // node is passed on, so the query gets the node's project area as well as its
            // descriptor.
            ITeamRepository repository = (ITeamRepository)folder.getOrigin();
            return new RepositoryFolderQuery(repository, this.runner, this.domain, (FolderNode)parent, this.registry);
        }
        // Parents of any other type get no query.
        return null;
    }

}
