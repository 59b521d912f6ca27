/*
 * Holds the pending content changes in an observable set on one realm, with a shared instance
 * created lazily on a job realm. Adding a parsed patch is asynchronous: a user job resolves the
 * hunks, then the realm builds a content change with patched files and local operations and adds
 * it to the set. A background job then verifies each operation against the local resource, stores
 * the statuses on the realm and notifies the caller. Removal cascades upward: the last operation
 * of a file takes the file with it, and a change left with no patched directories is removed and
 * disposed. Load and save keep each change under a numbered child preference node.
 */
package com.ibm.team.filesystem.rcp.core.patches;

import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.internal.JobRealm;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.patches.MovableResource;
import com.ibm.team.filesystem.rcp.core.internal.patches.ParsedFilePatch;
import com.ibm.team.filesystem.rcp.core.internal.patches.ParsedPatch;
import com.ibm.team.filesystem.rcp.core.internal.patches.PatchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.repository.rcp.core.preferences.PreferencesUtil;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.IChangeSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.core.databinding.observable.set.WritableSet;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * The root object holding all of the models for patches
 */
public class PatchModel {
	private WritableSet patches;
	/**
	 * Set on the first getDefault call; modelExists reports whether that has happened without
	 * creating the instance.
	 */
	private static PatchModel instance;
	
	public static PatchModel getDefault() {
		if (instance == null) {
			Realm realm = new JobRealm(Messages.PatchModel_JobName);
			instance = new PatchModel(realm);
		}
		return instance;
	}
	
	public static boolean modelExists() {
		return instance != null ? true : false;
	}
	
	public Realm getRealm() {
		return patches.getRealm();
	}
	
	public PatchModel(Realm realm) {
		patches = new WritableSet(realm);
	}
	
	public IObservableSet getPatches() {
		return patches;
	}

	public final PendingContentChange addPatchResult(PatchResult result, String patchName) {
		PendingContentChange change = new PendingContentChange(getRealm(), patchName);
		change.addResult(result);
		addPatch(change);
		return change;
	}

	/**
	 * Adds each patch in turn and blocks until that patch's listener has fired, so patches are
	 * handled one after another. Patches that fail to resolve report null and are left out of the
	 * returned list.
	 */
	public List<PendingContentChange> syncAddPatch(List<ParsedPatch> patches, IProgressMonitor monitor) {
		final List<PendingContentChange> contentChanges = new ArrayList<PendingContentChange>();
		final Object mutex = new Object();

		for (ParsedPatch next : patches) {
			// One-element array so the anonymous listener can record that it ran; checking it
			// before waiting covers a listener that fires before the wait starts.
			final boolean[] listenerRan = new boolean[1];
			addPatch(next, "", new IChangeListener<PatchModel, PendingContentChange>() {
				public void changed(PatchModel source, PendingContentChange property) {
					synchronized (mutex) {
						if (property != null) {
							contentChanges.add(property);
						}
						listenerRan[0] = true;
						mutex.notifyAll();
					}
				}
			});
			synchronized (mutex) {
				if (!listenerRan[0]) {
					try {
						// An interrupt is swallowed and the loop moves on to the next patch,
						// possibly before its result has arrived.
						mutex.wait();
					} catch (InterruptedException e1) {
						// ignore
					}
				}
			}
		}
		return contentChanges;
	}

	public void addPatch(ParsedPatch newPatch, final String changeDescription,
			final IChangeListener<PatchModel, PendingContentChange> resultListener) {
		// Copied so the job works on its own instance, whatever the caller later does with
		// newPatch.
		final ParsedPatch patch = newPatch.copy();
		Job addPatchJob = new Job(Messages.PatchModel_1) {
			protected IStatus run(IProgressMonitor monitor) {
				final ParsedPatch mergedPatch;
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				progress.setWorkRemaining(100);
			
				try {
					mergedPatch = patch.resolveHunks(progress.newChild(100));
				} catch (TeamRepositoryException e) {
					// The listener still fires on failure, with null, so a waiter in syncAddPatch
					// wakes up.
					fireNullEvent(resultListener);
					return StatusUtil.newStatus(PatchModel.class, e);
				} catch (IOException e) {
					fireNullEvent(resultListener);
					return StatusUtil.newStatus(PatchModel.class, e);
				}
				
				// The model is changed only on its realm. The merged patch can be disposed after
				// conversion because each LocalFileOp copies the operation it is given.
				getRealm().asyncExec(new Runnable() {
					public void run() {
						addToPendingPatches(changeDescription, mergedPatch, resultListener);
						mergedPatch.dispose();
					}
				});
				return Status.OK_STATUS;
			}

			private void fireNullEvent(
					final IChangeListener<PatchModel, PendingContentChange> resultListener) {
				getRealm().asyncExec(new Runnable() {
					public void run() {
						resultListener.changed(PatchModel.this, null);
					}
				});
			}
		};
		addPatchJob.setUser(true);
		addPatchJob.schedule();
	}

	private static String getCommentForChangeSet(ParsedPatch patch) {
		String truncatedComment = patch.getDescription().getComment();
		return truncateComment(truncatedComment);
	}

	/**
	 * Cuts the comment to the maximum size of the change-set comment property; a comment one
	 * character too long loses its last character.
	 */
	private static String truncateComment(String originalComment) {
		long maxLength = IChangeSet.ITEM_TYPE.getMaxSize(IChangeSet.COMMENT_PROPERTY);
		if (originalComment.length() > maxLength) {
			originalComment = originalComment.substring(0, (int)maxLength);
		}
		return originalComment;
	}

	private void addToPendingPatches(String defaultDescription, ParsedPatch mergedPatch,
			final IChangeListener<PatchModel, PendingContentChange> resultListener) {
		PatchModel model = this;
		Realm realm = model.getRealm();
		String description = getCommentForChangeSet(mergedPatch);
		// An empty comment falls back to the caller's description, which syncAddPatch supplies as
		// an empty string.
		if (description.equals("")) { //$NON-NLS-1$
			description = defaultDescription;
		}
		final String finalDescription = description;
		final PendingContentChange contentChange = new PendingContentChange(realm, finalDescription);
		final List<LocalFileOp> toVerify = new ArrayList<LocalFileOp>();
		
		final Set<ParsedFilePatch> filePatches = mergedPatch.getFilePatchSet();
		contentChange.addWorkItems(mergedPatch.getDescription().getWorkItems());
		for (ParsedFilePatch pfp : filePatches) {
			VersionablePath path = pfp.getVersionablePath();
			// Looking files up by path makes several file patches for the same path share one
			// PatchedFile.
			PatchedFile file = contentChange.getFile(path);
			if (file == null) {
				file = new PatchedFile(realm, contentChange, path);
				contentChange.addFile(file);
			}
			try {
				// If one file's operations cannot be read, that is logged and the rest of the
				// patch is still added.
				List<PatchOp> ops = pfp.getAllOps(null);
				for (PatchOp patchOp : ops) {
					LocalFileOp op = new LocalFileOp(file, patchOp);
					file.addOp(op);
					toVerify.add(op);
				}
			} catch (CoreException e) {
				StatusUtil.log(PatchModel.class, e);
			}
		}
		
		// The change joins the set before verification, so its operations show OK until
		// verifyHunks applies real statuses.
		model.addPatch(contentChange);
		
		// Ignores its arguments and, once verification completes, reports the new content change;
		// resultListener may be null here.
		IChangeListener verifyFinishedListener = new IChangeListener() {
			public void changed(Object source, Object property) {
				if (resultListener != null) {
					resultListener.changed(PatchModel.this, contentChange);
				}
			}
		};
		
		verifyHunks(toVerify, verifyFinishedListener);
	}

	/**
	 * Groups the operations by file so each file's resource is created once. Progress counts one
	 * unit per file plus one per operation, so two files with three operations in all give five
	 * units. If a file's resource cannot be created, its operations get no new status. Statuses
	 * are set on the realm and the listener is then called with the full list, so resultListener
	 * must not be null.
	 */
	public void verifyHunks(final List<LocalFileOp> toVerify, final IChangeListener<PatchModel, List<LocalFileOp>> resultListener) {
		Job verifyJob = new Job(Messages.PatchModel_0) {
			protected IStatus run(IProgressMonitor monitor) {
				final PatchModel model = PatchModel.this;
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				Map<PatchedFile, List<LocalFileOp>> fileOps = new HashMap<PatchedFile, List<LocalFileOp>>();
				
				for (final LocalFileOp next : toVerify) {
					CollectionUtil.addToMapOfLists(fileOps, next.getFile(), next);
				}
				
				final HashMap<LocalFileOp, IStatus> resultSet = new HashMap<LocalFileOp, IStatus>();
				progress.setWorkRemaining(fileOps.size() + toVerify.size());
				
				for (Map.Entry<PatchedFile, List<LocalFileOp>> nextEntry : fileOps.entrySet()) {
					try {
						MovableResource mr = MovableResource.create(nextEntry.getKey().getVersionablePath(), progress.newChild(1));
						for (LocalFileOp nextOp : nextEntry.getValue()) {
							final IStatus status = nextOp.getOp().verify(mr, progress.newChild(1));
							resultSet.put(nextOp, status);
						}
					} catch (TeamRepositoryException e) {
						StatusUtil.log(PatchModel.class, e);
					}
				}
				
				model.getRealm().asyncExec(new Runnable() {
					public void run() {
						for (final LocalFileOp next : resultSet.keySet()) {
							next.setStatus(resultSet.get(next));
						}
						resultListener.changed(PatchModel.this, toVerify);
					}
				});

				return Status.OK_STATUS;
			}
		};
		// A system job, unlike the user job that resolves hunks.
		verifyJob.setUser(false);
		verifyJob.schedule();
	}

	public void addPatch(PendingContentChange contentChange) {
		patches.add(contentChange);
	}

	public void removePatch(PendingContentChange contentChange) {
		patches.remove(contentChange);
		contentChange.dispose();
	}

	/**
	 * Removing a file's last operation also removes the file, and possibly its change.
	 */
	public void removeHunk(LocalFileOp toRemove) {
		PatchedFile file = toRemove.getFile();
		file.removeOp(toRemove);
		if (file.getOps().isEmpty()) {
			removeFile(file);
		}
	}

	/**
	 * The change is removed and disposed once it has no patched directories left.
	 */
	public void removeFile(PatchedFile file) {
		PendingContentChange contentChange = file.getPatch();
		contentChange.removeFile(file);
		if (contentChange.getPatchedDirectories().isEmpty()) {
			removePatch(contentChange);
		}
	}

	/**
	 * Each child node is loaded into a content change on the calling thread. The set is then
	 * replaced in one realm runnable, so observers see a single swap. The earlier changes are
	 * cleared from the set but not disposed here.
	 */
	public void load(SerializationContext context, IProgressMonitor monitor) throws CoreException {
		SubMonitor progress = SubMonitor.convert(monitor);
		Preferences prefs = context.getPrefs();
		final String[] children;
		try {
			children = prefs.childrenNames();
		} catch (BackingStoreException e) {
			throw new CoreException(StatusUtil.newStatus(this, e));
		}
		progress.setWorkRemaining(children.length);
		final List<PendingContentChange> changes = new ArrayList<PendingContentChange>();
		for (int i = 0; i < children.length; i++) {
			String next = children[i];
			Preferences nextPrefs = prefs.node(next);
			changes.add(PendingContentChange.load(getRealm(), new SerializationContext(nextPrefs, context.getFileStore()), progress.newChild(1)));
		}

		// Now add them all at once
		getRealm().asyncExec(new Runnable() {
			public void run() {
				patches.clear();
				patches.addAll(changes);
			}
		});
	}

	/**
	 * Wipes all earlier descendants, then writes each change under a child node named "0", "1" and
	 * so on, in set iteration order. load reads the children back by name without depending on
	 * that order.
	 */
	public void save(SerializationContext context, IProgressMonitor monitor) throws CoreException {
		SubMonitor progress = SubMonitor.convert(monitor, patches.size());
		Preferences prefs = context.getPrefs();
		try {
			// Clear out old data
			PreferencesUtil.clearDescendants(prefs);
		} catch (BackingStoreException e) {
			throw new CoreException(StatusUtil.newStatus(this, e));
		}

		// Add new data
		int counter = 0;
		for (PendingContentChange next : patches) {
			Preferences child = prefs.node(counter++ + ""); //$NON-NLS-1$
			next.save(new SerializationContext(child, context.getFileStore()), progress.newChild(1));
		}
	}

	public void removeAll(Collection<PendingContentChange> toRemove) {
		for (PendingContentChange next : toRemove) {
			removePatch(next);
		}
	}
	
	/**
	 * Removal runs over a copy because removePatch changes the set, which may not be modified
	 * while it is being iterated.
	 */
	public void dispose() {
		List<PendingContentChange> toRemove = new ArrayList<PendingContentChange>();
		toRemove.addAll(patches);
		removeAll(toRemove);
		patches.dispose();
	}
}
