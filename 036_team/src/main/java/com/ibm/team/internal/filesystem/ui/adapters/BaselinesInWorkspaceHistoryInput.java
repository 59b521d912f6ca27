/*
 * Describes a history view input that lists the baselines of one component as seen in one
 * workspace. The workspace and component are held together as a WorkspaceNamespace, which also
 * supplies the repository and the component id. The workspace and component names are stored as
 * given and are used for the title and for equality. The input can be moved to another workspace
 * namespace, and getAllStatesInput widens it to a BaselinesInRepositoryHistoryInput for the same
 * component across the repository.
 */
package com.ibm.team.internal.filesystem.ui.adapters;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.ui.inputs.AbstractHistoryViewInput;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.history.BaselinesInWorkspaceQuery;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.osgi.util.NLS;

public class BaselinesInWorkspaceHistoryInput extends AbstractHistoryViewInput {

    private String componentName;
    private WorkspaceNamespace workspace;
    private String workspaceName;


    /**
     * Reads ids and names from the items, so neither workspace nor component may be null.
     */
    public BaselinesInWorkspaceHistoryInput(ITeamRepository repository, IWorkspace workspace, IComponent component) {
        this(repository, ItemId.forItem(workspace), ItemId.forItem(component), workspace.getName(), component.getName());
    }

    /**
     * Combines repository, workspace id and component id into one namespace; both names are passed
     * on unchanged.
     */
    public BaselinesInWorkspaceHistoryInput(ITeamRepository repository, ItemId<IWorkspace> workspace, ItemId<IComponent> component, String workspaceName, String componentName) {
        this(WorkspaceNamespace.create(repository,workspace,component),workspaceName,componentName);
    }


    /**
     * Every other constructor ends here.
     */
    public BaselinesInWorkspaceHistoryInput(WorkspaceNamespace workspace, String workspaceName,
        String componentName) {
        this.componentName = componentName;
        this.workspaceName = workspaceName;
        this.workspace = workspace;
    }

    @Override
    public ItemNamespace getNamespace() {
        return workspace;
    }

    @Override
    public AbstractHistoryViewInput getInputForNamespace(ItemNamespace collaboratorPlace, IProgressMonitor monitor) throws TeamRepositoryException {
        // The monitor is split into 100 units, of which only the connection lookup uses 20.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // Only another workspace namespace is accepted; any other kind of namespace yields null.
        // The component name carries over unchanged, and the name of the target's connection
        // becomes the new workspace name.
        if(collaboratorPlace instanceof WorkspaceNamespace) {
            WorkspaceNamespace wn = (WorkspaceNamespace)collaboratorPlace;
            IConnection connection = collaboratorPlace.getConnection(progress.newChild(20));
            return new BaselinesInWorkspaceHistoryInput(wn, connection.getName(), componentName);
        }
        return null;
    }

    @Override
    public ISetWithListeners createQuery(IOperationRunner runner, int maxResults) {
        // The query is built from the namespace and runner alone; maxResults is not passed on.
        return new BaselinesInWorkspaceQuery(workspace, runner);
    }

    @Override
    public AbstractHistoryViewInput getAllStatesInput(IProgressMonitor monitor) {
        // Keeps the same repository, component id and component name, so the wider input is about
        // the same component, now in the repository namespace.
        return new BaselinesInRepositoryHistoryInput(workspace.getRepository(), workspace.getComponentId(), componentName);
    }

    @Override
    public FileItemWrapper getFocusItem() {
        // no focus
        return null;
    }

    @Override
    synchronized public String computeInputName(IProgressMonitor monitor) throws TeamRepositoryException {
        // The title comes only from the stored names, so no server call is made and the monitor
        // goes unused.
        return NLS.bind(Messages.BaselinesInWorkspaceHistoryInput_0, componentName, workspaceName);
    }

    /**
     * Hashes all three fields that equals compares, in the same order, counting a null field as 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((componentName == null) ? 0 : componentName.hashCode());
        result = prime * result + ((workspace == null) ? 0 : workspace.hashCode());
        result = prime * result + ((workspaceName == null) ? 0 : workspaceName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        BaselinesInWorkspaceHistoryInput other = (BaselinesInWorkspaceHistoryInput) obj;
        if (componentName == null) {
            if (other.componentName != null)
                return false;
        } else if (!componentName.equals(other.componentName))
            return false;
        if (workspace == null) {
            if (other.workspace != null)
                return false;
        } else if (!workspace.equals(other.workspace))
            return false;
        if (workspaceName == null) {
            if (other.workspaceName != null)
                return false;
        } else if (!workspaceName.equals(other.workspaceName))
            return false;
        return true;
    }

    @Override
    public ITeamRepository getRepository() {
        // The repository is not stored separately; it is read from the namespace on each call.
        return workspace.getRepository();
    }

    @Override
    public IFilter getSelectionTester() {
        return null;
    }

    @Override
    public AbstractHistoryViewInput getBiggerInput(IProgressMonitor monitor) {
        // Null means no bigger input is offered.
        return null;
    }


}
