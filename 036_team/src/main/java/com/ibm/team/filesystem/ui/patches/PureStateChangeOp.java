/*
 * Models a patch step that moves one versionable from a before state to an after state within a
 * single component and repository. The op can be saved to a Preferences node under fixed keys and
 * rebuilt from one. Full item states are fetched together from the repository on demand. Each
 * side's content is buffered behind a soft reference, so it is rebuilt only after the garbage
 * collector has cleared it, and delete disposes of those buffers. Verification and auto-resolve
 * defer to the superclass, which works from the state ids and streams this class supplies.
 */
package com.ibm.team.filesystem.ui.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.internal.patch.CommonContentUtil;
import com.ibm.team.filesystem.common.internal.util.EmptyInputStreamProvider;
import com.ibm.team.filesystem.rcp.core.internal.InternalPreferencesUtil;
import com.ibm.team.filesystem.rcp.core.internal.streams.FileContentInputStreamProvider;
import com.ibm.team.filesystem.rcp.core.patches.MovableResource;
import com.ibm.team.filesystem.rcp.core.patches.PatchConflictException;
import com.ibm.team.filesystem.ui.item.Repositories;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.repository.rcp.core.preferences.PreferencesUtil;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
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

/**
 * A patch operation that represents the change from one state to another within a single namespace.
 * 
 */
public class PureStateChangeOp extends AbstractStateChangeOp {

	/**
	 * These keys are written by save and read by the Preferences constructor. Renaming any of them
	 * stops previously saved ops from loading.
	 */
	private static final String ATTR_AFTER = "after"; //$NON-NLS-1$
	private static final String ATTR_BEFORE = "before"; //$NON-NLS-1$
	private static final String ATTR_COMPONENT = "component"; //$NON-NLS-1$
	private static final String ATTR_REPOSITORY = "repo"; //$NON-NLS-1$
	
	private StateId<IVersionable> before;
	private StateId<IVersionable> after;
	private ItemId<IComponent> component;
	private ITeamRepository repository;
	/**
	 * These fields are filled by fetchItems. They are overwritten on every file-item request
	 * rather than reused.
	 */
	private IVersionable afterFullState;
	private IVersionable beforeFullState;
	/**
	 * The references start empty. The garbage collector may clear them under memory pressure,
	 * after which the stream getters rebuild the buffer.
	 */
	private SoftReference<IInputStreamProvider> afterStream = new SoftReference<IInputStreamProvider>(null);
	private SoftReference<IInputStreamProvider> beforeStream = new SoftReference<IInputStreamProvider>(null);
	
	public PureStateChangeOp(ITeamRepository repository, ItemId<IComponent> component, StateId<IVersionable> before, StateId<IVersionable> after) {
		this.before = before;
		this.after = after;
		this.component = component;
		this.repository = repository;
	}
	
	/**
	 * Rebuilds the op from a node written by save, looking up the repository by its stored URI.
	 * The monitor is not used, and the cached states and streams start empty.
	 */
	public PureStateChangeOp(Preferences savedState, IProgressMonitor monitor) throws CoreException {
		this.before = InternalPreferencesUtil.getStateId(savedState, ATTR_BEFORE);
		this.after = InternalPreferencesUtil.getStateId(savedState, ATTR_AFTER);
		this.component = InternalPreferencesUtil.getItemId(savedState, ATTR_COMPONENT);
		this.repository = getRepository(savedState, ATTR_REPOSITORY);
	}
	
	/**
	 * Writes the same four keys the Preferences constructor reads, with the repository stored as
	 * its URI.
	 */
	public void save(Preferences whereToSave, IProgressMonitor monitor) throws CoreException {
		InternalPreferencesUtil.putStateId(whereToSave, ATTR_BEFORE, before);
		InternalPreferencesUtil.putStateId(whereToSave, ATTR_AFTER, after);
		InternalPreferencesUtil.putItemId(whereToSave, ATTR_COMPONENT, component);
		putRepository(whereToSave, ATTR_REPOSITORY, repository);
	}
	
	/**
	 * This override and verify only delegate to the superclass.
	 */
	@Override
	public void autoResolve(MovableResource path, IProgressMonitor monitor) throws FileSystemClientException, PatchConflictException {
		super.autoResolve(path, monitor);
	}

	/**
	 * If possible, confirm that the content of the resource matches the before
	 * state of the operation
	 */
	@Override
	public IStatus verify(MovableResource path, IProgressMonitor monitor) {
		return super.verify(path, monitor);
	}

	/**
	 * The encoding of the 'after' side of this change set. May be
	 * CommonContentUtil.CHARACTER_ENCODING_UNKNOWN if unknown.
	 * 
	 * @return the character encoding of this operation's data
	 */
	@Override
	public String getAfterCharset(IProgressMonitor monitor) throws TeamRepositoryException {
		IFileItem item = getAfterFileItem(monitor);
		// If the after state is not a file item, or its content has no encoding, the UNKNOWN
		// constant is returned. For example, a folder in the after state gives UNKNOWN.
		if (item != null && item.getContent().getCharacterEncoding() != null) {
			return item.getContent().getCharacterEncoding();
		}

		return CommonContentUtil.CHARACTER_ENCODING_UNKNOWN;
	}

	@Override
	public String getBeforeCharset(IProgressMonitor monitor) throws TeamRepositoryException {
		IFileItem item = getBeforeFileItem(monitor);
		if (item != null && item.getContent().getCharacterEncoding() != null) {
			return item.getContent().getCharacterEncoding();
		}

		return CommonContentUtil.CHARACTER_ENCODING_UNKNOWN;
	}

	/**
	 * Both states are fetched on every call, even when only the before side is needed.
	 */
	protected IFileItem getBeforeFileItem(IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		fetchItems(progress.newChild(100));
		// instanceof is false for null as well, so a missing state and a non-file versionable both
		// yield null.
		if (beforeFullState instanceof IFileItem) {
			return (IFileItem) beforeFullState;
		}
		return null;
	}

	protected IFileItem getAfterFileItem(IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		fetchItems(progress.newChild(100));
		if (afterFullState instanceof IFileItem) {
			return (IFileItem) afterFullState;
		}
		return null;
	}
	
	@Override
	public IInputStreamProvider getAfterStream(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// A provider still held by the soft reference is reused without touching the repository.
		IInputStreamProvider provider = afterStream.get();
		if (provider == null) {
			IFileItem afterItem = getAfterFileItem(progress.newChild(20));
			if (afterItem == null) {
				// When the after side is not a file item, callers get an empty stream instead of
				// null.
				provider = EmptyInputStreamProvider.getDefault();
			} else {
				try {
					// The repository content is copied into a local buffer through
					// TemporaryOutputStream.createLocalBuffer, so that later reads use the buffer.
					provider = TemporaryOutputStream.createLocalBuffer(
						new FileContentInputStreamProvider(getRepository(), afterItem.getContent()), null);
				} catch (IOException exception) {
					// IOException is rethrown as the FileSystemClientException that the method
					// declares.
					throw new FileSystemClientException(StatusUtil.newStatus(this, exception));
				}
			}
		}
		// This runs for cached providers too, so each call wraps the provider in a new
		// SoftReference.
		afterStream = new SoftReference<IInputStreamProvider>(provider);
		return provider;
	}

	@Override
	public IInputStreamProvider getBeforeStream(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IInputStreamProvider provider = beforeStream.get();
		if (provider == null) {
			IFileItem beforeItem = getBeforeFileItem(progress.newChild(20));
			if (beforeItem == null) {
				// This mirrors getAfterStream: a before side that is not a file item yields an
				// empty stream.
				provider = EmptyInputStreamProvider.getDefault();
			} else {
				try {
					provider = TemporaryOutputStream.createLocalBuffer(
						new FileContentInputStreamProvider(getRepository(), beforeItem.getContent()), null);
				} catch (IOException exception) {
					throw new FileSystemClientException(StatusUtil.newStatus(this, exception));
				}
			}
		}
		beforeStream = new SoftReference<IInputStreamProvider>(provider);
		return provider;
	}

	/**
	 * Both ids go into one set so the repository is queried in a single call. When before equals
	 * after, the set holds one id and both fields receive the same item.
	 */
	private void fetchItems(IProgressMonitor monitor) throws TeamRepositoryException {
		Set<StateId<IVersionable>> toFetch = new HashSet<StateId<IVersionable>>();
		toFetch.add(before);
		toFetch.add(after);
		Map<StateId<IVersionable>, IVersionable> fetched = RepoFetcher.fetchItems(getRepository(), toFetch, monitor);
		
		// An id the fetch does not return leaves its field null.
		beforeFullState = fetched.get(before);
		afterFullState = fetched.get(after);
	}

	private ITeamRepository getRepository() {
		return repository;
	}
	
	@Override
	public StateId getBeforeState() {
		return before;
	}
	
	@Override
	public StateId getAfterState() {
		return after;
	}

	static ITeamRepository getRepository(Preferences prefs, String key) throws CoreException {
		// The value stored by putRepository is a repository URI, and it is mapped back to a
		// repository through Repositories.
		String repoString = PreferencesUtil.getString(prefs, key);
		ITeamRepository repo = Repositories.getRepository(repoString);
		return repo;
	}

	static void putRepository(Preferences prefs, String key, ITeamRepository repo) {
		// Only the URI is persisted, so restoring the op depends on Repositories knowing that URI.
		PreferencesUtil.putString(prefs, key, repo.getRepositoryURI());
	}

	@Override
	public void delete(IProgressMonitor monitor) {
		// Only buffers still reachable are disposed; a reference already cleared yields null and
		// disposes nothing. Both are handled before the superclass delete runs.
		disposeStream(beforeStream.get());
		disposeStream(afterStream.get());
		super.delete(monitor);
	}

	private void disposeStream(IInputStreamProvider provider) {
		// Providers that are not disposable are left alone.
		if (provider instanceof DisposableInputStreamProvider) {
			DisposableInputStreamProvider prov = (DisposableInputStreamProvider) provider;
			try {
				prov.dispose();
			} catch (IOException e) {
				// The failure is logged instead of thrown, so delete still disposes the other
				// stream and reaches super.delete.
				StatusUtil.log(this, e);
			}
		}
	}
}
