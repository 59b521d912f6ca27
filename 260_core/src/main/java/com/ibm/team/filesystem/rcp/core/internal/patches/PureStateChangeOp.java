/*
 * PureStateChangeOp is a patch operation between a before and an after StateId of one versionable
 * in a given repository and component, and it never reports a content change. It can be rebuilt
 * from saved preferences or built directly, and save writes the same keys the restoring
 * constructor reads. Each query first calls fetchItems, which loads both states with their
 * external links in one request and overwrites four fields. Symbolic link targets, charsets, user
 * property deltas and external link deltas are all derived from those freshly fetched items.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.IContentProperties;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.internal.InternalPreferencesUtil;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.preferences.PreferencesUtil;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.FetchedItems;
import com.ibm.team.scm.common.internal.ItemWithLinks;
import com.ibm.team.scm.common.internal.gc.ExternalLinks;
import com.ibm.team.scm.common.internal.gc.LinkDiffReport;
import com.ibm.team.scm.common.internal.gc.LinkUtils;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.osgi.service.prefs.Preferences;

public class PureStateChangeOp extends AbstractStateChangeOp {

    /**
     * Preference keys for the component item id, the repository URI and the repository UUID,
     * shared by the restoring constructor, save and the package-visible putRepository.
     */
    static final String ATTR_COMPONENT = "component"; //$NON-NLS-1$
    static final String ATTR_REPOSITORY = "repo"; //$NON-NLS-1$
    static final String ATTR_REPOSITORY_ID = "repoId"; //$NON-NLS-1$

    /**
     * Set once by either constructor; equals and hashCode combine these two with the superclass
     * state.
     */
    private final ITeamRepository repository;
    private final ItemId<IComponent> component;

    /**
     * Written together by fetchItems on every query and never read before a fetch in this class,
     * so they act as scratch results rather than a cache.
     */
    private IVersionable afterFullState;
    private ExternalLinks afterLinks;
    private IVersionable beforeFullState;
    private ExternalLinks beforeLinks;

    /**
     * The superclass restores its own state from the same context first; a CoreException while
     * reading the component or repository is rethrown as a FileSystemStatusException, while a
     * TeamRepositoryException from the repository lookup passes through unchanged.
     */
    public PureStateChangeOp(SerializationContext ctxt, IProgressMonitor monitor) throws TeamRepositoryException {
        super(ctxt);

        Preferences savedState = ctxt.getPrefs();
        try {
            this.component = InternalPreferencesUtil.getItemId(savedState, ATTR_COMPONENT);
            this.repository = getRepository(savedState, ATTR_REPOSITORY, ATTR_REPOSITORY_ID);
        } catch (CoreException e) {
            throw FileSystemStatusException.fromCoreException(null, e);
        }
    }

    /**
     * Nothing is fetched here; items are loaded only when a query method runs.
     */
    public PureStateChangeOp(ITeamRepository repository, ItemId<IComponent> component, StateId beforeState, StateId afterState, VersionablePath knownPathSegments) {
        super(beforeState, afterState, knownPathSegments);

        this.repository = repository;
        this.component = component;
    }

    /**
     * The superclass data is saved first, then the component and repository under the keys the
     * restoring constructor reads back.
     */
    @Override
    public void save(SerializationContext ctxt, IProgressMonitor monitor) throws CoreException {
        super.save(ctxt, monitor);
        Preferences whereToSave = ctxt.getPrefs();
        InternalPreferencesUtil.putItemId(whereToSave, ATTR_COMPONENT, this.component);
        putRepository(whereToSave, ATTR_REPOSITORY, ATTR_REPOSITORY_ID, this.repository);
    }

    /**
     * The stored UUID is tried first; if it is absent, does not resolve, or the lookup throws a
     * CoreException (which is logged), the stored URI is used instead. The same value 4 is passed
     * to the URI lookup and bound into the error message, and a TeamRepositoryException is thrown
     * when neither lookup yields a repository.
     */
    private static ITeamRepository getRepository(Preferences prefs, String key, String keyId) throws CoreException, TeamRepositoryException {
        try {
            String repoId = PreferencesUtil.getString(prefs, keyId);
            ITeamRepository repo = null;
            if (repoId != null)
                repo = RepositoryUtils.getTeamRepositoryById(UUID.valueOf(repoId));
            if (repo != null)
                return repo;
        } catch (CoreException e) {
            StatusUtil.log(e.getMessage(), e);
        }
        String repoString = PreferencesUtil.getString(prefs, key);
        ITeamRepository repo = RepositoryUtils.getTeamRepository(repoString, 4);
        if (repo == null) {
            throw new TeamRepositoryException(NLS.bind(Messages.PureStateChangeOp_0, Integer.valueOf(4)));
        }
        return repo;
    }

    /**
     * Both the UUID and the URI are stored so getRepository can fall back to the URI; repo must
     * not be null.
     */
    static void putRepository(Preferences prefs, String key, String keyId, ITeamRepository repo) {
        PreferencesUtil.putString(prefs, keyId, repo.getId().getUuidValue());
        PreferencesUtil.putString(prefs, key, repo.getRepositoryURI());
    }

    public ITeamRepository getRepository() {
        return repository;
    }

    public ItemId<IComponent> getComponent() {
        return component;
    }

    @Override
    public String getAfterLinkTarget(SubMonitor monitor) throws TeamRepositoryException {
        // Returns the target only when the after state is a symbolic link, and null for any other
        // kind of item or a missing after state.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        fetchItems(progress.newChild(100));
        if (afterFullState instanceof ISymbolicLink) {
            String target = ((ISymbolicLink) afterFullState).getTarget();
            return target;
        }
        return null;
    }

    @Override
    public boolean getAfterLinkIsDirectory(SubMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        fetchItems(progress.newChild(100));
        if (afterFullState instanceof ISymbolicLink) {
            return ((ISymbolicLink) afterFullState).isDirectoryLink();
        }
        return false;
    }

    /**
     * Both states go in one request; because they sit in a set, identical before and after
     * StateIds are requested only once and both fields then get the same item. Every call repeats
     * the fetch and replaces all four fields.
     */
    private void fetchItems(IProgressMonitor monitor) throws TeamRepositoryException {
        Set<StateId<IVersionable>> toFetch = new HashSet<StateId<IVersionable>>();
        toFetch.add(getBeforeState());
        toFetch.add(getAfterState());
        FetchedItems<IVersionable> fetched = RepoFetcher.fetchItemsWithLinks(repository, toFetch, monitor);
        beforeFullState = fetched.get(getBeforeState());
        beforeLinks = fetched.getLinks(getBeforeState());
        afterFullState = fetched.get(getAfterState());
        afterLinks = fetched.getLinks(getAfterState());
    }

    /**
     * The copy carries the repository, component, both states and the known path segments, but
     * none of the fetched fields, so it fetches again on first use.
     */
    @Override
    public PatchOp copy() {
        return new PureStateChangeOp(repository, component, getBeforeState(), getAfterState(), getKnownPathSegments());
    }

    @Override
    public void dispose() {
    }

    /**
     * Kept consistent with equals: the superclass hash is extended with component and repository,
     * treating null as 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((component == null) ? 0 : component.hashCode());
        result = prime * result + ((repository == null) ? 0 : repository.hashCode());
        return result;
    }

    /**
     * Superclass equality is checked first, then an exact class match, so a subclass instance
     * never equals this one, then null-safe comparison of component and repository.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        PureStateChangeOp other = (PureStateChangeOp) obj;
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

    /**
     * Falls back to CHARACTER_ENCODING_UNKNOWN when the after state is not a file or its content
     * has no encoding.
     */
    @Override
    public String getAfterCharset(IProgressMonitor monitor) throws TeamRepositoryException {
        ItemWithLinks<IFileItem> item = getAfterFileItem(monitor);
        if (item != null && item.getItem().getContent().getCharacterEncoding() != null)
            return item.getItem().getContent().getCharacterEncoding();
        return IContentProperties.CHARACTER_ENCODING_UNKNOWN;
    }

    @Override
    public String getBeforeCharset(IProgressMonitor monitor) throws TeamRepositoryException {
        ItemWithLinks<IFileItem> item = getBeforeFileItem(monitor);
        if (item != null && item.getItem().getContent().getCharacterEncoding() != null)
            return item.getItem().getContent().getCharacterEncoding();
        return IContentProperties.CHARACTER_ENCODING_UNKNOWN;
    }

    /**
     * Wraps the before state with its links only when it is a file; folders, links or a missing
     * state give null.
     */
    protected ItemWithLinks<IFileItem> getBeforeFileItem(IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        fetchItems(progress.newChild(100));

        if (beforeFullState instanceof IFileItem) {
            return ItemWithLinks.create((IFileItem) beforeFullState, beforeLinks);
        }
        return null;
    }

    protected ItemWithLinks<IFileItem> getAfterFileItem(IProgressMonitor monitor) throws TeamRepositoryException {
        // Only the progress scale differs from the other getters (1 unit instead of 100); the
        // fetch and result are the same.
        SubMonitor progress = SubMonitor.convert(monitor, 1);
        fetchItems(progress.newChild(1));

        if (afterFullState instanceof IFileItem) {
            return ItemWithLinks.create((IFileItem) afterFullState, afterLinks);
        }
        return null;
    }

    /**
     * May return null when there is no before state, which getPropertyDelta and
     * getBeforeProperties treat as an empty property set.
     */
    protected IVersionable getBeforeItem(IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        fetchItems(progress.newChild(100));

        return beforeFullState;
    }

    protected IVersionable getAfterItem(IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        fetchItems(progress.newChild(100));
        return afterFullState;
    }

    @Override
    public PropertyDelta getPropertyDelta(IProgressMonitor monitor) throws TeamRepositoryException {
        // A delete yields an empty delta without fetching. Otherwise, with no before item, the
        // after properties are compared against an empty map, so an added item carrying a=b gives
        // a delta adding a=b; the after item is expected to exist here.
        if (isDelete())
            return PropertyDelta.getEmptyDelta();

        SubMonitor progress = SubMonitor.convert(monitor, 2);
        IVersionable beforeItem = getBeforeItem(progress.newChild(1));
        IVersionable afterItem = getAfterItem(progress.newChild(1));
        if (beforeItem == null)
            return PropertyDelta.createDelta(new HashMap<String, String>(), afterItem.getUserProperties());
        return PropertyDelta.createDelta(beforeItem.getUserProperties(), afterItem.getUserProperties());
    }

    @Override
    protected Map<String, String> getBeforeProperties(IProgressMonitor monitor) throws TeamRepositoryException {
        IVersionable beforeItem = getBeforeItem(monitor);
        if (beforeItem == null) {
            return new HashMap<String, String>();
        }
        return beforeItem.getUserProperties();
    }

    @Override
    public boolean hasContentChange(SubMonitor progress) throws TeamRepositoryException {
        return false;
    }

    @Override
    public LinkDiffReport getExternalLinksDelta(IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 1);
        fetchItems(progress.newChild(1));
        return LinkUtils.makeDifferenceReport(beforeLinks, afterLinks);
    }
}
