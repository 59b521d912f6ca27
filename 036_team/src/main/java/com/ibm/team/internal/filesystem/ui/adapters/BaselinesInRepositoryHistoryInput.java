/*
 * Describes a history view input that lists the baselines of one component across a whole
 * repository. It holds the repository, the component's id and its display name, and hands the
 * repository and id to a BaselinesInRepositoryQuery when the view asks for its element set. Its
 * namespace is the repository-wide namespace, and it offers no translated, all-states or bigger
 * input, so each of those methods answers null.
 */
package com.ibm.team.internal.filesystem.ui.adapters;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.RepositoryNamespace;
import com.ibm.team.filesystem.ui.inputs.AbstractHistoryViewInput;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.history.BaselinesInRepositoryQuery;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.osgi.util.NLS;

public class BaselinesInRepositoryHistoryInput extends AbstractHistoryViewInput {

    private ItemId<IComponent> component;
    private String componentName;
    private ITeamRepository repository;

    /**
     * Reads both the id and the name from the component item itself, so component must not be null
     * here.
     */
    public BaselinesInRepositoryHistoryInput(ITeamRepository repository, IComponent component) {
        this(repository, ItemId.forItem(component),component.getName()) ;
    }

    /**
     * The title is built from the stored componentName, so computeInputName never has to fetch the
     * component.
     */
    public BaselinesInRepositoryHistoryInput(ITeamRepository repository, ItemId<IComponent> component, String componentName) {
        super();
        this.repository = repository;
        this.component = component;
        this.componentName = componentName;
    }

    @Override
    public ItemNamespace getNamespace() {
        return RepositoryNamespace.create(repository);
    }

    @Override
    public ISetWithListeners createQuery(IOperationRunner runner, int maxResults) {
        // Only the repository, component id and runner reach the query; the maxResults argument is
        // not passed on.
        return new BaselinesInRepositoryQuery(repository, component, runner);
    }

    @Override
    public AbstractHistoryViewInput getInputForNamespace(ItemNamespace namespace, IProgressMonitor monitor) throws TeamRepositoryException {
        // Null tells callers this input cannot be moved to another namespace, whatever namespace
        // is passed.
        return null;
    }

    @Override
    public AbstractHistoryViewInput getAllStatesInput(IProgressMonitor monitor) {
        return null;
    }

    @Override
    public FileItemWrapper getFocusItem() {
        return null;
    }

    @Override
    public String computeInputName(IProgressMonitor monitor) {
        synchronized (this) {
            // The title binds the stored component name and the repository's own name, read
            // through getRepository.
            return NLS.bind(Messages.BaselinesInRepositoryHistoryInput_0, componentName,
                getRepository().getName());
        }
    }

    /**
     * Only component and componentName feed the hash, the same two fields equals compares, so two
     * inputs that differ only in repository hash and compare equal. The result is 31 * (31 * 1 +
     * hash(component)) + hash(componentName), with a null field counting as 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((component == null) ? 0 : component.hashCode());
        result = prime * result + ((componentName == null) ? 0 : componentName.hashCode());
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
        BaselinesInRepositoryHistoryInput other = (BaselinesInRepositoryHistoryInput) obj;
        if (component == null) {
            if (other.component != null)
                return false;
        } else if (!component.equals(other.component))
            return false;
        if (componentName == null) {
            if (other.componentName != null)
                return false;
        } else if (!componentName.equals(other.componentName))
            return false;
        return true;
    }

    @Override
    public ITeamRepository getRepository() {
        return repository;
    }

    @Override
    public IFilter getSelectionTester() {
        return null;
    }

    @Override
    public AbstractHistoryViewInput getBiggerInput(IProgressMonitor monitor) {
        // Null means no bigger input is offered, which the abstract contract allows.
        return null;
    }


}
