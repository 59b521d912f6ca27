/*
 * Pairs one patch operation with the patched file it belongs to and tracks the operation's
 * verification status. The status lives in an observable value bound to the file's realm. A change
 * listener copies each new status into a plain field under this object's lock, so getStatus can be
 * read from any thread, while setStatus goes through the observable. computePatch regroups a
 * collection of these operations into a fresh parsed patch whose description merges the
 * descriptions of their owning changes.
 */
package com.ibm.team.filesystem.rcp.core.patches;

import com.ibm.team.filesystem.common.changemodel.ChangeDescription;
import com.ibm.team.filesystem.rcp.core.internal.patches.ParsedFilePatch;
import com.ibm.team.filesystem.rcp.core.internal.patches.ParsedPatch;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public final class LocalFileOp {
	private PatchedFile file;
	private PatchOp op;
	private IObservableValue currentStatus;
	/**
	 * Stays OK until the first setStatus reaches the listener.
	 */
	private IStatus currentStatusValue = Status.OK_STATUS;
	private IChangeListener listener = new IChangeListener() {
		public void handleChange(ChangeEvent event) {
			// The lock pairs with getStatus, which may be called outside the realm.
			synchronized(LocalFileOp.this) {
				currentStatusValue = (IStatus)currentStatus.getValue();
			}
		}
	};
	
	public LocalFileOp(PatchedFile file, PatchOp op) {
		this.file = file;
		// The operation is copied so this object owns its own instance; dispose releases that copy
		// and leaves the caller's instance alone.
		this.op = op.copy();
		currentStatus = new WritableValue(file.getRealm());
		currentStatus.addChangeListener(listener);
	}

	public PatchedFile getFile() {
		return file;
	}

	public PatchOp getOp() {
		return op;
	}

	public IStatus getStatus() {
		synchronized(this) {
			return currentStatusValue;
		}
	}

	public IObservableValue observeStatus() {
		return currentStatus;
	}

	/**
	 * Writes the observable, which WritableValue requires to happen inside its realm; the cached
	 * value follows through the listener.
	 */
	public void setStatus(IStatus currentStatus) {
		this.currentStatus.setValue(currentStatus);
	}
	
	public Realm getRealm() {
		return currentStatus.getRealm();
	}
	
	/**
	 * Goes through the constructor, so the operation is copied again and the new object's status
	 * starts over at OK.
	 */
	public LocalFileOp clone(PatchedFile newParent) {
		return new LocalFileOp(newParent, op);
	}

	public void dispose() {
		currentStatus.dispose();
		op.dispose();
	}
	
	/**
	 * Each operation is copied once more into the entry for its file's path. The set keeps each
	 * owning change once, so a change shared by several operations has its description merged only
	 * once.
	 */
	public static ParsedPatch computePatch(Collection<LocalFileOp> hunks) {
		ParsedPatch pp = ParsedPatch.create();
		Set<PendingContentChange> contentChanges = new HashSet<PendingContentChange>();
		for (LocalFileOp next : hunks) {
			final PatchedFile file = next.getFile();
			contentChanges.add(file.getPatch());
			final ParsedFilePatch pfp = pp.createPatchFor(file.getVersionablePath());
			pfp.addOp(next.getOp().copy());
		}
		ChangeDescription resultingDescription = new ChangeDescription();
		for (PendingContentChange nextChange : contentChanges) {
			resultingDescription = resultingDescription.merge(nextChange.getChangeDescription());
		}
		pp.setDescription(resultingDescription);
		return pp;
	}
}
