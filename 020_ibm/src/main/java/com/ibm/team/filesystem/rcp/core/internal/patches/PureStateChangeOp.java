/*
 * Models a change of one versionable in a repository component from a before state to an after
 * state. It answers questions about that change, such as symbolic link target, charsets,
 * user-property delta, external-link delta and file items, by fetching both states from the
 * repository. Every such query goes through fetchItems, which fetches both states with their links
 * in one request and overwrites the four cached fields, so each query refetches. The op can be
 * rebuilt from a SerializationContext. save writes the component ID and the repository's UUID and
 * URI, and the restoring constructor looks the repository up by UUID first and by URI otherwise.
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
	 * Preference keys under which save stores, and the restoring constructor reads, the component
	 * and repository.
	 */
	static final String ATTR_COMPONENT = "component"; //$NON-NLS-1$
	static final String ATTR_REPOSITORY = "repo"; //$NON-NLS-1$
	static final String ATTR_REPOSITORY_ID = "repoId"; //$NON-NLS-1$
	private final ITeamRepository repository;
	private final ItemId<IComponent> component;
	/**
	 * These four fields are filled only by fetchItems. They are null until the first fetch, or
	 * when the fetch result has no entry for a state.
	 */
	private IVersionable afterFullState;
	private ExternalLinks afterLinks;
	private IVersionable beforeFullState;
	private ExternalLinks beforeLinks;
	
	/**
	 * The superclass reads the shared state fields from the context first. A CoreException from
	 * reading the component or repository is rethrown as a FileSystemStatusException.
	 */
	public PureStateChangeOp(SerializationContext ctxt, IProgressMonitor monitor) throws TeamRepositoryException{
		super(ctxt);
		Preferences savedState = ctxt.getPrefs();
		try {
			this.component = InternalPreferencesUtil.getItemId(savedState, ATTR_COMPONENT);
			this.repository = getRepository(savedState, ATTR_REPOSITORY,ATTR_REPOSITORY_ID);
		} catch (CoreException e) {
			throw FileSystemStatusException.fromCoreException(null, e);
		}
	}
	
	public PureStateChangeOp(ITeamRepository repository, ItemId<IComponent> component, StateId beforeState, StateId afterState, VersionablePath knownPathSegments) {
		super(beforeState, afterState, knownPathSegments);
		this.repository = repository;
		this.component = component;
	}

	@Override
	public void save(SerializationContext ctxt, IProgressMonitor monitor) throws CoreException {
		super.save(ctxt, monitor);
		Preferences whereToSave = ctxt.getPrefs();
		InternalPreferencesUtil.putItemId(whereToSave, PureStateChangeOp.ATTR_COMPONENT, component);
		putRepository(whereToSave,ATTR_REPOSITORY, ATTR_REPOSITORY_ID,repository);
	}
	
	
	/**
	 * The repository is looked up by the saved UUID first. A missing ID, an unknown repository or
	 * a CoreException from that step is logged where it applies and falls through to a lookup by
	 * the saved URI. Only when that second lookup also returns null is a TeamRepositoryException
	 * thrown.
	 */
	private static ITeamRepository getRepository(Preferences prefs, String key, String keyId) throws CoreException, TeamRepositoryException {
		ITeamRepository repo = null;
		try {
			String repoId = PreferencesUtil.getString(prefs, keyId);
			if (repoId != null) {
				repo = RepositoryUtils.getTeamRepositoryById(UUID.valueOf(repoId));
				if (repo != null) {
					return repo;
				}
			}
		}catch (CoreException e) {
			StatusUtil.log(e.getMessage(), e);
		}
		String repoString = PreferencesUtil.getString(prefs, key);
		repo = RepositoryUtils.getTeamRepository(repoString, 4);
		if (repo == null)
			throw new TeamRepositoryException(NLS.bind(Messages.PureStateChangeOp_0, Integer.valueOf(4)));
		return repo;
	}
	
	/**
	 * Writes the UUID under keyId and the URI under key, the pair that getRepository reads back in
	 * that order.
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
	
	/**
	 * Returns null unless the fetched after state is a symbolic link.
	 */
	@Override
	public String getAfterLinkTarget(SubMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		fetchItems(progress.newChild(100));
		if(afterFullState instanceof ISymbolicLink) {
			String target = ((ISymbolicLink) afterFullState).getTarget();
			return target;
		}
		return null;
	}
	
	/**
	 * Returns false when the after state is not a symbolic link.
	 */
	@Override
	public boolean getAfterLinkIsDirectory(SubMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		fetchItems(progress.newChild(100));
		if(afterFullState instanceof ISymbolicLink) {
			return ((ISymbolicLink) afterFullState).isDirectoryLink();
		}
		return false;
	}

	/**
	 * A set is used so that identical before and after StateIds are requested only once. The fetch
	 * runs on every call, with no check of earlier results.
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
	 * The fetched fields are not carried over, so the copy fetches on first use.
	 */
	@Override
	public PatchOp copy() {
		return new PureStateChangeOp(repository, component, getBeforeState(), getAfterState(), getKnownPathSegments());
	}

	@Override
	public void dispose() {
		// nothing to dispose
	}

	/**
	 * Combines the superclass hash with component and repository using the usual multiplier of 31,
	 * matching the fields that equals compares.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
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
		// An exact class match is required, so a PureFileStateChangeOp never equals a plain
		// PureStateChangeOp with the same fields.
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

	@Override
	public String getAfterCharset(IProgressMonitor monitor) throws TeamRepositoryException {
		ItemWithLinks<IFileItem> item = getAfterFileItem(monitor);
		// A missing or non-file after side, or content with no recorded encoding, reports
		// CHARACTER_ENCODING_UNKNOWN.
		if (item == null || item.getItem().getContent().getCharacterEncoding() == null) {
			return IContentProperties.CHARACTER_ENCODING_UNKNOWN;
		}
		return item.getItem().getContent().getCharacterEncoding();
	}

	@Override
	public String getBeforeCharset(IProgressMonitor monitor) throws TeamRepositoryException {
		ItemWithLinks<IFileItem> item = getBeforeFileItem(monitor);
		if (item == null || item.getItem().getContent().getCharacterEncoding() == null) {
			return IContentProperties.CHARACTER_ENCODING_UNKNOWN;
		}
		return item.getItem().getContent().getCharacterEncoding();
	}

	/**
	 * Returns null when the before state is absent or not an IFileItem. Otherwise it pairs the
	 * item with the links fetched for the before state.
	 */
	protected ItemWithLinks<IFileItem> getBeforeFileItem(IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		fetchItems(progress.newChild(100));
		if (beforeFullState instanceof IFileItem) {
			return ItemWithLinks.create((IFileItem) beforeFullState, beforeLinks);
		}
		return null;
	}

	/**
	 * Same as getBeforeFileItem for the after side; the monitor scale of 1 instead of 100 does not
	 * change the result.
	 */
	protected ItemWithLinks<IFileItem> getAfterFileItem(IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 1);
		fetchItems(progress.newChild(1));
		if (afterFullState instanceof IFileItem) {
			return ItemWithLinks.create((IFileItem) afterFullState, afterLinks);
		}
		return null;
	}
	
	/**
	 * Fetches both states and returns the raw before versionable, which may be null.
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
		if (isDelete()) {
			return PropertyDelta.getEmptyDelta();
		}
		SubMonitor progress= SubMonitor.convert(monitor, 2);
		IVersionable beforeItem= getBeforeItem(progress.newChild(1));
		IVersionable afterItem= getAfterItem(progress.newChild(1));

		// With no before item, as for an addition, every after property counts as a change. For
		// example, after {a=1} gives changes {a=1} and no removals.
		if (beforeItem == null) {
			return PropertyDelta.createDelta(new HashMap<String, String>(), afterItem.getUserProperties());
		}
		return PropertyDelta.createDelta(beforeItem.getUserProperties(), afterItem.getUserProperties());
	}
	
	@Override
	protected Map<String, String> getBeforeProperties(IProgressMonitor monitor) throws TeamRepositoryException {
		IVersionable beforeItem= getBeforeItem(monitor);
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
		SubMonitor progress= SubMonitor.convert(monitor, 1);
		fetchItems(progress.newChild(1));
		return beforeLinks.makeDifferenceReport(afterLinks);
	}
}
