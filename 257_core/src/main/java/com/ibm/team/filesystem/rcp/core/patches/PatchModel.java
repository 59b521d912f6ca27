/*
 * Keeps an observable set of pending content changes built from parsed patches, tied to a realm
 * whose asyncExec receives the results of background jobs. Adding a parsed patch copies it and
 * resolves its hunks in a user job. On the realm, the result becomes a PendingContentChange of
 * patched files and ops, which is added to the set, and a second job then verifies each op against
 * the file on disk. Callers learn of completion through IChangeListener callbacks. Removing the
 * last op of a file, or the last directory of a change, removes the parent as well. The set is
 * saved to and loaded from preference nodes, with one numbered child per change.
 */
package com.ibm.team.filesystem.rcp.core.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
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

public class PatchModel {
	/**
	 * Holds PendingContentChange entries, and observers of getPatches see each add and remove; its
	 * realm is the model's realm.
	 */
	private WritableSet patches;
	/**
	 * Shared instance, created by the first getDefault call; modelExists checks for it without
	 * creating it.
	 */
	private static PatchModel instance;
	
	public static PatchModel getDefault() {
		if (instance == null) {
			// The shared model uses a JobRealm, so its asyncExec work goes through that realm.
			JobRealm realm = new JobRealm(Messages.PatchModel_JobName);
			instance = new PatchModel(realm);
		}
		return instance;
	}
	
	public static boolean modelExists() {
		if (instance != null)
			return true;
		return false;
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
	
	/**
	 * Wraps an already computed PatchResult in a new change named after the patch and adds it
	 * directly, with no resolving or verifying job.
	 */
	public final PendingContentChange addPatchResult(PatchResult result, String patchName) {
		PendingContentChange change = new PendingContentChange(getRealm(), patchName);
		change.addResult(result);
		addPatch(change);
		return change;
	}
	
	/**
	 * Blocks until each patch in turn has been resolved, added and verified, and collects the
	 * resulting changes in order. A patch whose resolving failed adds nothing, because its
	 * listener receives null.
	 */
	public List<PendingContentChange> syncAddPatch(List<ParsedPatch> patches, IProgressMonitor monitor) {
		final List<PendingContentChange> contentChanges = new ArrayList<PendingContentChange>();
		final Object mutex = new Object();
		for (final ParsedPatch next : patches) {
			// The flag is set and read under the mutex, so a listener that fires before the wait
			// begins is still seen and the wait is skipped.
			final boolean[] listenerRan = new boolean[1];
			addPatch(next, "", new IChangeListener<PatchModel, PendingContentChange>() { //$NON-NLS-1$
				@Override
				public void changed(PatchModel source, PendingContentChange property) {
					synchronized(mutex) {
						if (property != null) {
							contentChanges.add(property);
						}
						listenerRan[0] = true;
						mutex.notifyAll();
					}
				}
			});
			synchronized(mutex) {
				if (!listenerRan[0]) {
					try {
						// An interrupt ends the wait early, and the loop moves on to the next
						// patch even if this one has not reported yet.
						mutex.wait();
					} catch (InterruptedException e1) {
					}
				}
			}
		}
		return contentChanges;
	}
	
	/**
	 * Works on a copy of the caller's patch in a scheduled user job. resultListener gets the new
	 * change after verification, or null when resolving throws a TeamRepositoryException,
	 * IOException or FileSystemClientException.
	 */
	public void addPatch(ParsedPatch newPatch, final String changeDescription,
			final IChangeListener<PatchModel,PendingContentChange> resultListener) {

		final ParsedPatch patch = newPatch.copy();
		Job addPatchJob = new Job(Messages.PatchModel_1) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// All 100 units of progress go to resolving the hunks.
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				progress.setWorkRemaining(100);
				
				final ParsedPatch mergedPatch;
				try {
					mergedPatch = patch.resolveHunks(
							progress.newChild(100));
				} catch (TeamRepositoryException e) {
					fireNullEvent(resultListener);
					return StatusUtil.newStatus(PatchModel.class, e);
				} catch (IOException e) {
					fireNullEvent(resultListener);
					return StatusUtil.newStatus(PatchModel.class, e);
				} catch (FileSystemClientException e) {
					fireNullEvent(resultListener);
					return StatusUtil.newStatus(PatchModel.class, e);
				}
				
				
				// The model objects are built on the realm, and the merged patch is disposed only
				// after addToPendingPatches has read it.
				getRealm().asyncExec(new Runnable() {
					@Override
					public void run() {
						addToPendingPatches(changeDescription, mergedPatch, resultListener);
						mergedPatch.dispose();
					}
				});
				return Status.OK_STATUS;
			}
			
			private void fireNullEvent(final IChangeListener<PatchModel, PendingContentChange> resultListener) {
				getRealm().asyncExec(new Runnable() {
					@Override
					public void run() {
						// in case anything's waiting, the completion still needs to be fired even if the message
						// is null
						resultListener.changed(PatchModel.this, null);
					}
				});
			}
		};

		addPatchJob.setUser(true);
		addPatchJob.schedule();
	}

	/**
	 * Takes the patch description's comment, cut to the change set comment size limit.
	 */
	private static String getCommentForChangeSet(ParsedPatch patch) {
		String truncatedComment = patch.getDescription().getComment();
		return truncateComment(truncatedComment);
	}

	private static String truncateComment(String originalComment) {
	    // The limit is the declared max size of the comment property; with a limit of 2000, a
	    // 2500-character comment keeps its first 2000 characters, and a comment at or under the
	    // limit is returned unchanged.
	    long maxLength = IChangeSet.ITEM_TYPE.getMaxSize(IChangeSet.COMMENT_PROPERTY);
		if (originalComment.length() > maxLength) {
	    	/*
	    	 * Comment is too long, so truncate
	    	 */
	    	originalComment = originalComment.substring(0, (int)maxLength);
	    }
		return originalComment;
	}

	/**
	 * Runs on the realm and builds one change from the merged patch. Files are looked up by
	 * versionable path, so several file patches for the same path share one PatchedFile.
	 */
	private void addToPendingPatches(final String defaultDescription, ParsedPatch mergedPatch,
			final IChangeListener<PatchModel, PendingContentChange> resultListener) {
		PatchModel model = this;
		Realm realm = model.getRealm();
		String description = getCommentForChangeSet(mergedPatch);
		// An empty patch comment falls back to the caller's description, which syncAddPatch passes
		// as "".
		if (description.equals(""))//$NON-NLS-1$
			description = defaultDescription;
		String finalDescription = description;
		final PendingContentChange contentChange = new PendingContentChange(realm, finalDescription);
		List<LocalFileOp> toVerify = new ArrayList<LocalFileOp>();
		Set<ParsedFilePatch> filePatches = mergedPatch.getFilePatchSet();
		
		contentChange.addWorkItems(mergedPatch.getDescription().getWorkItems());
		
		for (ParsedFilePatch pfp : filePatches) {
			VersionablePath path = pfp.getVersionablePath();
			PatchedFile file = contentChange.getFile(path);
			if (file == null) {
				file = new PatchedFile(realm, contentChange, path);
				// The file is added before its ops are read, so if getAllOps throws, a new file
				// stays in the change with no ops and the error is only logged.
				contentChange.addFile(file);
			}
			try {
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
		
		// add patch to model before verifying it
		model.addPatch(contentChange);

		// Ignores the verified list it receives and reports the whole change, on the realm, after
		// the op statuses have been set.
		IChangeListener verifyFinishedListener = new IChangeListener() {
			@Override
			public void changed(Object source, Object property) {
				if (resultListener != null) {
					resultListener.changed(PatchModel.this, contentChange);
				}
			}
		};
		verifyHunks(toVerify, verifyFinishedListener);
	}
	
	/**
	 * groups PatchOperations by file and verifies each hunk
	 */
	public void verifyHunks(final List<LocalFileOp> toVerify,
			final IChangeListener<PatchModel, List<LocalFileOp>> resultListener) {
		// Runs as a non-user job. The ops are grouped by file, so each file is opened once as a
		// MovableResource and all of its ops are verified against it. Statuses are collected off
		// the realm and applied on it in one batch.
		Job verifyJob = new Job(Messages.PatchModel_0) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				PatchModel model = PatchModel.this;
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				// group local file ops to operate on the same file
				Map<PatchedFile, List<LocalFileOp>> fileOps = new HashMap<PatchedFile, List<LocalFileOp>>();
				for (LocalFileOp next : toVerify) {
					CollectionUtil.addToMapOfLists(fileOps, next.getFile(), next);
				}
				final HashMap<LocalFileOp, IStatus> resultSet = new HashMap<LocalFileOp, IStatus>();
				// Counts one unit per distinct file for creating the resource plus one per op; for
				// example, 3 ops on 2 files gives 5 units.
				progress.setWorkRemaining(fileOps.size() + toVerify.size());
				for (Map.Entry<PatchedFile, List<LocalFileOp>> nextEntry : fileOps.entrySet()) {
					// Any exception for a file is logged, its remaining ops get no status entry,
					// and the other files still run.
					try {
						MovableResource mr = MovableResource.create(
								nextEntry.getKey().getVersionablePath(),
								progress.newChild(1));
						for (LocalFileOp nextOp : nextEntry.getValue()) {
							IStatus status = nextOp.getOp().verify(mr, progress.newChild(1));
							resultSet.put(nextOp, status);
						}
					} catch (TeamRepositoryException e) {
						StatusUtil.log(PatchModel.class, e);
					} catch (FileSystemClientException e) {
						StatusUtil.log(PatchModel.class, e);
					} catch (Exception e) {
						StatusUtil.log(PatchModel.class, e);
					}
				}
				// Ops with no entry in resultSet keep their previous status, and resultListener is
				// called with the whole original list even when some files failed.
				model.getRealm().asyncExec(new Runnable() {
					@Override
					public void run() {
						for (LocalFileOp next : resultSet.keySet()) {
							next.setStatus(resultSet.get(next));
						}
						resultListener.changed(PatchModel.this, toVerify);
					}
				});
				return Status.OK_STATUS;
			}
		};
		verifyJob.setUser(false);
		verifyJob.schedule();
	}

	public void addPatch(PendingContentChange contentChange) {
		patches.add(contentChange);
	}
	
	/**
	 * Disposes the change after taking it out of the set, so callers must not use it afterwards.
	 */
	public void removePatch(PendingContentChange contentChange) {
		patches.remove(contentChange);
		contentChange.dispose();
	}
	
	/**
	 * Removing a file's last op removes the file, which in turn can remove the whole change.
	 */
	public void removeHunk(LocalFileOp toRemove) {
		PatchedFile file = toRemove.getFile();
		file.removeOp(toRemove);
		if (file.getOps().isEmpty()) {
			removeFile(file);
		}
	}
	
	public void removeFile(PatchedFile file) {
		PendingContentChange contentChange = file.getPatch();
		contentChange.removeFile(file);
		// Whether the change stays depends on its patched directories, not on a direct count of
		// its files.
		if (contentChange.getPatchedDirectories().isEmpty()) {
			removePatch(contentChange);
		}
	}
	
	/**
	 * Reads each child node as one change off the realm, then clears and refills the set in one
	 * realm task. A backing store failure is thrown as a CoreException before the set is touched.
	 */
	public void load(SerializationContext context, IProgressMonitor monitor) throws CoreException {
		SubMonitor progress = SubMonitor.convert(monitor);
		Preferences prefs = context.getPrefs();
		String[] children;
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
			changes.add(PendingContentChange.load(getRealm(),
					new SerializationContext(nextPrefs, context.getFileStore()),
					progress.newChild(1)));
		}
		getRealm().asyncExec(new Runnable() {
			@Override
			public void run() {
				patches.clear();
				patches.addAll(changes);
			}
		});
	}
	
	/**
	 * Deletes all existing child nodes first, so entries from an earlier, larger save do not
	 * remain. Each change is then written under node "0", "1" and so on, which load reads back as
	 * children.
	 */
	public void save(SerializationContext context, IProgressMonitor monitor) throws CoreException {
		SubMonitor progress = SubMonitor.convert(monitor, patches.size());
		Preferences prefs = context.getPrefs();
		try {
			PreferencesUtil.clearDescendants(prefs);
		} catch (BackingStoreException e) {
			throw new CoreException(StatusUtil.newStatus(this, e));
		}
		
		int counter = 0;
		for (PendingContentChange next : patches) {
			Preferences child = prefs.node(String.valueOf(counter++));
			next.save(new SerializationContext(child, context.getFileStore()), progress.newChild(1));
		}
 	}

	/**
	 * Each change removed here is also disposed.
	 */
	public void removeAll(Collection<PendingContentChange> toRemove) {
		for (PendingContentChange next : toRemove) {
			removePatch(next);
		}
	}
	
	public void dispose() {
		// The set is copied first because removePatch changes the set while the loop runs.
		List<PendingContentChange> toRemove = new ArrayList<PendingContentChange>();
		toRemove.addAll(patches);
		removeAll(toRemove);
		patches.dispose();
	}
}
