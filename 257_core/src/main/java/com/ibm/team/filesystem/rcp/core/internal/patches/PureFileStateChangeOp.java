package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IContentProperties;
import com.ibm.team.filesystem.client.internal.FileContentInputStreamProvider;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.internal.InternalPreferencesUtil;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.internal.repository.rcp.streams.EmptyInputStreamProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.repository.rcp.core.preferences.PreferencesUtil;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.core.utils.StreamReference;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.service.prefs.Preferences;

/**
 * A file state change whose before and after contents are fetched from the repository by state id.
 * Content streams are cached behind soft references.
 */
public class PureFileStateChangeOp extends AbstractFileStateChangeOp {

	static final String ATTR_COMPONENT = "component"; //$NON-NLS-1$

	static final String ATTR_REPOSITORY = "repo"; //$NON-NLS-1$

	private final ItemId<IComponent> component;

	private final ITeamRepository repository;

	private IVersionable afterFullState;

	private IVersionable beforeFullState;

	/**
	 * Soft references let the collector drop the cached buffers; a cleared cache is filled again
	 * on the next get.
	 */
	private SoftReference<StreamReference> afterStream = new SoftReference<StreamReference>(null);

	private SoftReference<StreamReference> beforeStream = new SoftReference<StreamReference>(null);

	public PureFileStateChangeOp(ITeamRepository repository, ItemId<IComponent> component,
			StateId<IVersionable> before, StateId<IVersionable> after, VersionablePath knownPathSegments) {
		super(before, after, knownPathSegments);
		this.component = component;
		this.repository = repository;
	}

	/**
	 * Restores an op from previously saved state.
	 * 
	 * @param ctxt the context holding the saved state
	 * @param monitor the progress monitor
	 * @throws CoreException if the saved state cannot be read
	 */
	public PureFileStateChangeOp(SerializationContext ctxt, IProgressMonitor monitor) throws CoreException {
		super(ctxt);
		Preferences savedState = ctxt.getPrefs();
		this.component = InternalPreferencesUtil.getItemId(savedState, ATTR_COMPONENT);
		// Only the repository URI is stored, and it is turned back into a repository here.
		this.repository = getRepository(savedState, ATTR_REPOSITORY);
	}

	@Override
	public void save(SerializationContext ctxt, IProgressMonitor monitor) throws CoreException {
		super.save(ctxt, monitor);
		Preferences whereToSave = ctxt.getPrefs();
		InternalPreferencesUtil.putItemId(whereToSave, ATTR_COMPONENT, this.component);
		putRepository(whereToSave, ATTR_REPOSITORY, this.repository);
	}

	/**
	 * @see com.ibm.team.filesystem.rcp.core.internal.patches.AbstractFileStateChangeOp#getAfterCharset(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public String getAfterCharset(IProgressMonitor monitor) throws TeamRepositoryException {
		IFileItem item = getAfterFileItem(monitor);
		// Reports unknown encoding when the state is missing, is not a file, or records no
		// encoding.
		if (item != null && item.getContent().getCharacterEncoding() != null) {
			return item.getContent().getCharacterEncoding();
		} else {
			return IContentProperties.CHARACTER_ENCODING_UNKNOWN;
		}
	}

	/**
	 * @see com.ibm.team.filesystem.rcp.core.internal.patches.AbstractFileStateChangeOp#getBeforeCharset(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public String getBeforeCharset(IProgressMonitor monitor) throws TeamRepositoryException {
		IFileItem item = getBeforeFileItem(monitor);
		if (item != null && item.getContent().getCharacterEncoding() != null) {
			return item.getContent().getCharacterEncoding();
		} else {
			return IContentProperties.CHARACTER_ENCODING_UNKNOWN;
		}
	}

	/**
	 * gets the before item for this file.
	 * 
	 * @param monitor the progress monitor to use for reporting progress to
	 * the user. It is the caller's responsibility to call done() on the
	 * given monitor. Accepts null, indicating that no progress should be
	 * reported and that the operation cannot be cancelled.
	 * @return the before item of this file
	 * @throws TeamRepositoryException if the items cannot be fetched
	 */
	protected IFileItem getBeforeFileItem(IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// Every call fetches both states again; the fetched items are not reused across calls.
		fetchItems(progress.newChild(100));
		if (beforeFullState instanceof IFileItem) {
			return (IFileItem) beforeFullState;
		}
		return null;
	}

	/**
	 * gets the after item for this file.
	 * 
	 * @param monitor the progress monitor to use for reporting progress to
	 * the user. It is the caller's responsibility to call done() on the
	 * given monitor. Accepts null, indicating that no progress should be
	 * reported and that the operation cannot be cancelled.
	 * @return the after item of this file
	 * @throws TeamRepositoryException if the items cannot be fetched
	 */
	protected IFileItem getAfterFileItem(IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		fetchItems(progress.newChild(100));
		if (afterFullState instanceof IFileItem) {
			return (IFileItem) afterFullState;
		}
		return null;
	}

	/**
	 * @see com.ibm.team.filesystem.rcp.core.internal.patches.AbstractFileStateChangeOp#getAfterStream(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public IInputStreamProvider getAfterStream(IProgressMonitor monitor) throws FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IInputStreamProvider afterStream = this.afterStream.get();
		if (afterStream == null) {
			try {
				IFileItem afterItem = getAfterFileItem(progress.newChild(20));
				// A state that is missing or not a file reads as empty content.
				if (afterItem == null) {
					afterStream = EmptyInputStreamProvider.getDefault();
				} else {
					try {
						afterStream = TemporaryOutputStream.createLocalBuffer(new FileContentInputStreamProvider(
								getRepository(), afterItem, afterItem.getContent()), null);
					} catch (IOException exception) {
						throw new FileSystemClientException(StatusUtil.newStatus(this, exception));
					}
				}
			} catch (TeamRepositoryException e) {
				throw new FileSystemClientException(StatusUtil.newStatus(this, e));
			}
		}
		this.afterStream = new SoftReference<StreamReference>(StreamReference.create(afterStream));
		return afterStream;
	}

	/**
	 * @see com.ibm.team.filesystem.rcp.core.internal.patches.AbstractFileStateChangeOp#getBeforeStream(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public IInputStreamProvider getBeforeStream(IProgressMonitor monitor) throws FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IInputStreamProvider beforeStream = this.beforeStream.get();
		if (beforeStream == null) {
			try {
				IFileItem beforeItem = getBeforeFileItem(progress.newChild(20));
				if (beforeItem == null) {
					beforeStream = EmptyInputStreamProvider.getDefault();
				} else {
					try {
						beforeStream = TemporaryOutputStream.createLocalBuffer(new FileContentInputStreamProvider(
								getRepository(), beforeItem, beforeItem.getContent()), null);
					} catch (IOException exception) {
						throw new FileSystemClientException(StatusUtil.newStatus(this, exception));
					}
				}
			} catch (TeamRepositoryException e) {
				throw new FileSystemClientException(StatusUtil.newStatus(this, e));
			}
		}
		this.beforeStream = new SoftReference<StreamReference>(StreamReference.create(beforeStream));
		return beforeStream;
	}

	private void fetchItems(IProgressMonitor monitor) throws TeamRepositoryException {
		Set<StateId<IVersionable>> toFetch = new HashSet<StateId<IVersionable>>();
		// The before and after ids may be the same state. The set then holds one entry, and both
		// lookups below find it.
		toFetch.add(getBeforeState());
		toFetch.add(getAfterState());
		Map<StateId<IVersionable>, IVersionable> fetched = RepoFetcher.fetchItems(getRepository(), toFetch, monitor);
		// An id missing from the fetch result leaves the full state null.
		beforeFullState = fetched.get(getBeforeState());
		afterFullState = fetched.get(getAfterState());
	}

	/**
	 * @return the repository
	 */
	private ITeamRepository getRepository() {
		return repository;
	}

	/**
	 * Returns the repository represented by the value stored by the given key in the given {@link Preferences}.
	 * 
	 * @param prefs the {@link Preferences} containing the value
	 * @param key the key within the given {@link Preferences} holding the value
	 * @return the <code>ITeamRepository</code> represented by the value stored in the {@link Preferences}
	 * @throws CoreException if the repository cannot be obtained from the stored value
	 */
	static ITeamRepository getRepository(Preferences prefs, String key) throws CoreException {
		String repoString = PreferencesUtil.getString(prefs, key);
		ITeamRepository repo = RepositoryUtils.getTeamRepository(repoString);
		return repo;
	}

	/**
	 * Stores the given repository under the given key in the given {@link Preferences}
	 * 
	 * @param prefs the {@link Preferences} in which to store the <code>ITeamRepository</code>
	 * @param key the key within the given {@link Preferences} in which to file the <code>ITeamRepository</code>
	 * @param repo the <code>ITeamRepository</code> to be stored
	 */
	static void putRepository(Preferences prefs, String key, ITeamRepository repo) {
		// Stores only the repository URI; getRepository(Preferences, String) resolves it on load.
		PreferencesUtil.putString(prefs, key, repo.getRepositoryURI());

	}

	@Override
	public void dispose() {
		// Only streams still held by the soft references are disposed; cleared ones are skipped.
		disposeStream(beforeStream.get());
		disposeStream(afterStream.get());
	}

	private void disposeStream(IInputStreamProvider provider) {
		// Only disposable providers are released. An IOException is logged and not rethrown.
		if (provider instanceof DisposableInputStreamProvider) {
			DisposableInputStreamProvider prov = (DisposableInputStreamProvider) provider;
			try {
				prov.dispose();
			} catch (IOException e) {
				StatusUtil.log(this, e);
			}
		}
	}

	@Override
	public PatchOp copy() {
		PureFileStateChangeOp result = new PureFileStateChangeOp(repository, component, getBeforeState(),
				getAfterState(), getKnownPathSegments());
		// The copy shares the cached streams with an incremented reference count instead of
		// fetching them again.
		result.beforeStream = copySoftRef(beforeStream);
		result.afterStream = copySoftRef(afterStream);

		return result;
	}

	private SoftReference<StreamReference> copySoftRef(SoftReference<StreamReference> toCopy) {
		StreamReference sr = toCopy.get();
		if (sr == null) {
			// A cleared reference gives the copy an empty cache, so it fetches on demand.
			return new SoftReference<StreamReference>(null);
		}
		return new SoftReference<StreamReference>(sr.incRef());
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Cached streams and fetched items are left out, so cache state never affects hashing or
		// equality.
		result = prime * result + ((component == null) ? 0 : component.hashCode());
		result = prime * result + ((repository == null) ? 0 : repository.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		PureFileStateChangeOp other = (PureFileStateChangeOp) obj;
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
