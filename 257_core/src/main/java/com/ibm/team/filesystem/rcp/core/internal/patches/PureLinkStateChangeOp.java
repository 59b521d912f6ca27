/*
 * Represents a symbolic-link state change that is tied to a repository and a component, and that
 * can be saved to and rebuilt from a SerializationContext's preferences. The restoring constructor
 * reads the component id and repository under the keys "component" and "repo", and save writes
 * them under the same keys after the superclass stores its own state, so the two must stay in
 * step. The after-link target is fetched on demand: the after state is requested from RepoFetcher,
 * the full item is cached in a field, and the target is read only if that item is a symbolic link.
 * Equality and hashing extend the superclass's with the component and repository.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.internal.InternalPreferencesUtil;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.service.prefs.Preferences;

public class PureLinkStateChangeOp extends AbstractLinkStateChangeOp {

    private final ITeamRepository repository;
    private final ItemId<IComponent> component;
    /**
     * Full item for the after state, filled by fetchItems; it stays null until then, or when the
     * fetch result has no entry for the after state.
     */
    private IVersionable afterFullState;

    /**
     * Rebuilds an op written by save; the monitor is not used here.
     */
    public PureLinkStateChangeOp(SerializationContext ctxt, IProgressMonitor monitor) throws CoreException {
        super(ctxt);

        Preferences savedState = ctxt.getPrefs();
        component = InternalPreferencesUtil.getItemId(savedState, "component");
        // Reuses PureFileStateChangeOp's repository helpers, so both op kinds store the repository
        // in the same form.
        repository = PureFileStateChangeOp.getRepository(savedState, "repo");
    }

    public PureLinkStateChangeOp(ITeamRepository repository, ItemId<IComponent> component, StateId beforeState, StateId afterState, VersionablePath knownPathSegments) {
        super(beforeState, afterState, knownPathSegments);
        this.repository = repository;
        this.component = component;
    }

    @Override
    public void save(SerializationContext ctxt, IProgressMonitor monitor) throws CoreException {
        super.save(ctxt, monitor);
        Preferences whereToSave = ctxt.getPrefs();

        InternalPreferencesUtil.putItemId(whereToSave, "component", component);
        PureFileStateChangeOp.putRepository(whereToSave, "repo", repository);
    }

    @Override
    public String getAfterLinkTarget(SubMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // Each call fetches again and overwrites the cached item rather than reusing an earlier
        // result.
        fetchItems(progress.newChild(100));

        // instanceof is false for null, so both a missing fetch result and a non-link item yield a
        // null target.
        if (afterFullState instanceof ISymbolicLink) {
            return ((ISymbolicLink) afterFullState).getTarget();
        }
        return null;
    }

    private void fetchItems(IProgressMonitor monitor) throws TeamRepositoryException {
        Set<StateId<IVersionable>> toFetch = new HashSet<StateId<IVersionable>>();
        toFetch.add(getAfterState());

        Map<StateId<IVersionable>, IVersionable> fetched = RepoFetcher.fetchItems(repository, toFetch, monitor);

        // The result map is keyed by state id, so the lookup uses the same after state that was
        // requested.
        afterFullState = fetched.get(getAfterState());
    }

    @Override
    public PatchOp copy() {
        // The copy gets the same repository, component, states and path segments, but no fetched
        // after item until its own getAfterLinkTarget call.
        return new PureLinkStateChangeOp(repository, component, getBeforeState(), getAfterState(), getKnownPathSegments());
    }

    @Override
    public void dispose() {
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // A null component or repository contributes 0, which matches equals treating two nulls as
        // equal.
        result = prime * result + ((component == null) ? 0 : component.hashCode());
        result = prime * result + ((repository == null) ? 0 : repository.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Exact class comparison, so an instance of a subclass never equals this class even with
        // matching fields.
        if (getClass() != obj.getClass())
            return false;
        PureLinkStateChangeOp other = (PureLinkStateChangeOp) obj;
        if (component == null) {
        	if (other.component != null)
        		return false;
        } else if (!component.equals(other.component))
        	return false;
        if (repository == null) {
        	if (other.repository != null)
        		return false;
        } else if (!repository.equals(other.repository))
        	return false;
        return true;
    }
}
