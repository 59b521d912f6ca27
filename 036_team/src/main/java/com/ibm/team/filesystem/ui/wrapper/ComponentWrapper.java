/*
 * Wraps a component together with the repository it came from, plus a flag for whether suspended
 * change sets may appear as children. The static factories fetch the component's current state
 * from the repository before wrapping it, while the constructor wraps whatever component it is
 * given. Equality and hashing combine the inherited item identity with the repository, the
 * component and the flag.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;

public class ComponentWrapper extends AbstractWrapper {

    private ITeamRepository fRepo;
    private IComponent fComponent;
    private boolean allowSuspendedChangeSetChildren;

    public ComponentWrapper(ITeamRepository repo, IComponent component) {
        super(component);
        fRepo = repo;
        fComponent = component;
    }

    /**
     * Turns the repository and id into a locator and delegates, so both factories share one fetch
     * path.
     */
    public static ComponentWrapper createFrom(ITeamRepository repo, ItemId<IComponent> component, IProgressMonitor monitor) throws TeamRepositoryException {
        return createFrom(ItemLocator.create(repo, component), monitor);
    }

    public static ComponentWrapper createFrom(ItemLocator<IComponent> component, IProgressMonitor monitor) throws TeamRepositoryException {
        // The repository is taken from the locator's namespace, so the wrapper is bound to the
        // same repository the fetch used.
        ITeamRepository repo = component.getNamespace().getRepository();
        // Fetches the latest full state of the component instead of wrapping the locator's id;
        // this is a repository call that reports through the monitor and surfaces failures as
        // TeamRepositoryException.
        IComponent fullComponentState = (IComponent) RepoFetcher.fetchCurrent(repo, component.getItemId(), monitor);
        return new ComponentWrapper(repo, fullComponentState);
    }

    public IComponent getComponent() {
        return fComponent;
    }

    public ItemLocator<IComponent> getLocator() {
        return ItemLocator.forItem(getComponent());
    }

    @Override
    public ITeamRepository getRepository() {
        return fRepo;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((fRepo == null) ? 0 : fRepo.hashCode());
        result = prime * result + ((fComponent == null) ? 0 : fComponent.hashCode());
        // The flag takes part in both hashing and equality, so calling the setter changes both;
        // set it before storing the wrapper in a hashed collection.
        result = prime * result + (allowSuspendedChangeSetChildren ? 1231 : 1237);
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // An exact class match keeps a subclass wrapper from equalling a plain ComponentWrapper,
        // which keeps equals symmetric.
        if (getClass() != obj.getClass())
            return false;
        ComponentWrapper other = (ComponentWrapper)obj;
        if (fRepo == null) {
            if (other.fRepo != null)
                return false;
        } else if (!fRepo.equals(other.fRepo))
            return false;
        if (fComponent == null) {
            if (other.fComponent != null)
                return false;
        } else if (!fComponent.equals(other.fComponent))
            return false;
        if (allowSuspendedChangeSetChildren != other.allowSuspendedChangeSetChildren)
            return false;
        return true;
    }

    public boolean shouldAllowSuspendedChangeSetChildren() {
        return allowSuspendedChangeSetChildren;
    }

    public void setAllowSuspendedChangeSetChildren(boolean allowSuspendedChangeSetChildren) {
        this.allowSuspendedChangeSetChildren = allowSuspendedChangeSetChildren;
    }
}
