/*
 * Describes a state change by repository, component, before and after state ids and known path
 * segments, without holding content up front. Each request for a charset or file item fetches both
 * states from the repository in one call. The content of each state is buffered locally and cached
 * behind a soft reference, so the memory can be reclaimed and the content fetched again later.
 * save and the saved-state constructor write and read the ids, the component, the repository URI
 * and the path under fixed keys. copy shares the cached streams by raising their reference counts,
 * and dispose releases whichever cached streams are still reachable. Equality ignores the path and
 * the cached content.
 */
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
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.service.prefs.Preferences;

public class PureStateChangeOp extends AbstractStateChangeOp {

	/**
	 * These keys must match between save and the saved-state constructor.
	 */
	private static final String ATTR_AFTER = "after"; //$NON-NLS-1$
	private static final String ATTR_BEFORE = "before"; //$NON-NLS-1$
	private static final String ATTR_COMPONENT = "component"; //$NON-NLS-1$
	private static final String ATTR_REPOSITORY = "repo"; //$NON-NLS-1$
	private static final String ATTR_PATH = "path"; //$NON-NLS-1$

	
	private StateId<IVersionable> before;
	private StateId<IVersionable> after;
	private ItemId<IComponent> component;
	private ITeamRepository repository;
	/**
	 * Overwritten by every fetchItems call; the getters fetch again each time instead of reusing
	 * these fields.
	 */
	private IVersionable afterFullState;
	private IVersionable beforeFullState;
	/**
	 * Both start empty, so get() returns null until a stream has been built or after the collector
	 * clears it.
	 */
	private SoftReference<StreamReference> afterStream = new SoftReference<StreamReference>(null);
	private SoftReference<StreamReference> beforeStream = new SoftReference<StreamReference>(null);

	public PureStateChangeOp(ITeamRepository repository, ItemId<IComponent> component, StateId<IVersionable> before, StateId<IVersionable> after, VersionablePath knownPathSegments) {
		super(knownPathSegments);
		this.before = before;
		this.after = after;
		this.component = component;
		this.repository = repository;
	}

	public PureStateChangeOp(SerializationContext ctxt, IProgressMonitor monitor) throws CoreException {
		// The superclass gets a null path because the real one can be read only after the state
		// ids are known; it is set below.
		super(VersionablePath.getNullPath());
		Preferences savedState = ctxt.getPrefs();
		this.before = InternalPreferencesUtil.getStateId(savedState, ATTR_BEFORE);
		this.after = InternalPreferencesUtil.getStateId(savedState, ATTR_AFTER);
		this.component = InternalPreferencesUtil.getItemId(savedState, ATTR_COMPONENT);
		// The repository is looked up from the URI string that putRepository stored.
		this.repository = getRepository(savedState, ATTR_REPOSITORY);
		// When no path was saved, the default is the unresolved path of the after item, so the
		// after state must have loaded.
		VersionablePath knownSegments = InternalPreferencesUtil.getVersionablePath(savedState, ATTR_PATH, VersionablePath.getUnresolvedPath(after.getItemId()));
		setKnownPathSegments(knownSegments);
	}
	
	public void save(SerializationContext ctxt, IProgressMonitor monitor) throws CoreException {
		Preferences whereToSave = ctxt.getPrefs();
		InternalPreferencesUtil.putStateId(whereToSave, ATTR_BEFORE, before);
		InternalPreferencesUtil.putStateId(whereToSave, ATTR_AFTER, after);
		InternalPreferencesUtil.putItemId(whereToSave, ATTR_COMPONENT, component);
		putRepository(whereToSave, ATTR_REPOSITORY, repository);
		InternalPreferencesUtil.putVersionablePath(whereToSave, ATTR_PATH, getKnownPathSegments());
	}

	@Override
	public IStatus verify(MovableResource path, IProgressMonitor monitor) {
		return super.verify(path, monitor);
	}

	@Override
	public String getAfterCharset(IProgressMonitor monitor) throws TeamRepositoryException {
		IFileItem item = getAfterFileItem(monitor);
		// The encoding is returned only when the after state is a file item with an encoding set;
		// a folder, a missing state or an unset encoding all give CHARACTER_ENCODING_UNKNOWN.
		if (item != null && item.getContent().getCharacterEncoding() != null) {
			return item.getContent().getCharacterEncoding();
		}
		return IContentProperties.CHARACTER_ENCODING_UNKNOWN;
	}

	@Override
	public String getBeforeCharset(IProgressMonitor monitor) throws TeamRepositoryException {
		IFileItem item = getBeforeFileItem(monitor);
		// Same rule as getAfterCharset, applied to the before state.
		if (item != null && item.getContent().getCharacterEncoding() != null) {
			return item.getContent().getCharacterEncoding();
		}
		return IContentProperties.CHARACTER_ENCODING_UNKNOWN;
	}

	/**
	 * @param monitor
	 * @return the FileItem which represents the before state of the file.
	 * @throws TeamRepositoryException
	 */
	protected IFileItem getBeforeFileItem(IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		fetchItems(progress.newChild(100));
		// A versionable that is not a file, or a state missing from the fetched map, yields null.
		if (beforeFullState instanceof IFileItem) {
			return (IFileItem) beforeFullState;
		}
		return null;
	}

	/**
	 * @param monitor
	 * @return the FileItem which represents the after state of the file.
	 * @throws TeamRepositoryException
	 */
	protected IFileItem getAfterFileItem(IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor,100);
		fetchItems(progress.newChild(100));
		if (afterFullState instanceof IFileItem) {
			return (IFileItem) afterFullState;
		}
		return null;
	}

	public IInputStreamProvider getAfterStream(IProgressMonitor monitor) throws FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor,100);
		// A provider still held by the soft reference is reused; otherwise the content is fetched
		// again.
		IInputStreamProvider afterStream = this.afterStream.get();
		if (afterStream == null) {
			IFileItem afterItem;
			try {
				afterItem = getAfterFileItem(progress.newChild(20));
				if (afterItem == null) {
					// A missing or non-file after state yields empty content rather than an error.
					afterStream = EmptyInputStreamProvider.getDefault();
				} else {
					try {
						// The repository content is copied into a local buffer, so later reads
						// come from that buffer.
						afterStream  = TemporaryOutputStream.createLocalBuffer(new FileContentInputStreamProvider(getRepository(), afterItem, afterItem.getContent()), null);
					} catch (IOException exception) {
						throw new FileSystemClientException(StatusUtil.newStatus(this, exception));
					}
				}
			} catch (TeamRepositoryException e) {
				// Repository failures, like IO failures above, reach the caller as
				// FileSystemClientException.
				throw new FileSystemClientException(StatusUtil.newStatus(this, e));
			}
		}
		// Every call stores a fresh soft reference wrapping the returned provider, whether it was
		// cached or newly built.
		this.afterStream = new SoftReference<StreamReference>(StreamReference.create(afterStream));
		return afterStream;
	}

	/**
	 * Mirrors getAfterStream for the before state: it reuses the cache, falls back to empty
	 * content, and otherwise buffers the content locally.
	 */
	public IInputStreamProvider getBeforeStream(IProgressMonitor monitor) throws FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor,100);
		IInputStreamProvider beforeStream = this.beforeStream.get();
		if (beforeStream == null) {
			IFileItem beforeItem;
			try {
				beforeItem = getBeforeFileItem(progress.newChild(20));
				if (beforeItem == null) {
					beforeStream = EmptyInputStreamProvider.getDefault();
				} else {
					try {
						beforeStream = TemporaryOutputStream.createLocalBuffer(new FileContentInputStreamProvider(getRepository(), beforeItem, beforeItem.getContent()), null);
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

	private void fetchItems(final IProgressMonitor monitor) throws TeamRepositoryException {
		// A set is used so that equal before and after ids are fetched once; both fields then
		// receive the same object from the map.
		final Set<StateId<IVersionable>> toFetch = new HashSet<StateId<IVersionable>>();
		toFetch.add(before);
		toFetch.add(after);
		Map<StateId<IVersionable>, IVersionable> fetched = RepoFetcher.fetchItems(getRepository(), toFetch, monitor);
		this.beforeFullState = fetched.get(before);
		this.afterFullState = fetched.get(after);
	}

	private ITeamRepository getRepository() {
		return this.repository;
	}

	public StateId getBeforeState() {
		return before;
	}

	public StateId getAfterState() {
		return after;
	}

	/**
	 * Reads the string written by putRepository and resolves it to a repository.
	 */
	static ITeamRepository getRepository(Preferences prefs, String key) throws CoreException {
		String repoString = PreferencesUtil.getString(prefs, key);
		ITeamRepository repo = RepositoryUtils.getTeamRepository(repoString);
		return repo;
	}

	static void putRepository(Preferences prefs, String key, ITeamRepository repo) {
		// Stores the repository URI, so the repository must be non-null.
		PreferencesUtil.putString(prefs, key, repo.getRepositoryURI());
	}

	@Override
	public void dispose() {
		// Only streams whose soft references have not been cleared are released.
		disposeStream(beforeStream.get());
		disposeStream(afterStream.get());
	}

	private void disposeStream(IInputStreamProvider provider) {
		// Providers that are not disposable are ignored, and IO errors during release are logged
		// rather than thrown.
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
		// The copy is built from the same ids, repository and path, and then shares whichever
		// cached streams remain.
		PureStateChangeOp result = new PureStateChangeOp(repository, component, before, after, getKnownPathSegments());
		result.beforeStream = copySoftRef(beforeStream);
		result.afterStream = copySoftRef(afterStream);
		return result;
	}

	private SoftReference<StreamReference> copySoftRef(SoftReference<StreamReference> toCopy) {
		StreamReference sr = toCopy.get();
		// A cleared cache gives the copy an empty reference, so it fetches content on its own
		// first use.
		if (sr == null) {
			return new SoftReference<StreamReference>(null);
		}
		return new SoftReference<StreamReference>(sr.incRef()); // copy pointer to stream reference and increase refcount
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same four fields as equals; ops that differ only in path or cached content are
		// equal and hash alike.
		result = prime * result + ((after == null) ? 0 : after.hashCode());
		result = prime * result + ((before == null) ? 0 : before.hashCode());
		result = prime * result + ((component == null) ? 0 : component.hashCode());
		result = prime * result + ((repository == null) ? 0 : repository.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires the exact class, so instances of subclasses never compare equal.
		if (getClass() != obj.getClass()) {
			return false;
		}
		PureStateChangeOp other = (PureStateChangeOp) obj;
		if (after == null) {
			if (other.after != null) {
				return false;
			}
		} else if (!after.equals(other.after)) {
			return false;
		}
		if (before == null) {
			if (other.before != null) {
				return false;
			}
		} else if (!before.equals(other.before)) {
			return false;
		}
		if (component == null) {
			if (other.component != null) {
				return false;
			}
		} else if (!component.equals(other.component)) {
			return false;
		}
		if (repository == null) {
			if (other.repository != null) {
				return false;
			}
		} else if (!repository.equals(other.repository)) {
			return false;
		}
		return true;
	}
}
