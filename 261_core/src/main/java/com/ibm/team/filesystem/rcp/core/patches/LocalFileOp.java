/*
 * Pairs one patch operation with the file it applies to and a status that can be observed. The
 * status lives in a WritableValue bound to the file's realm. A change listener copies each new
 * value into a plain field under this object's lock, so getStatus can be read from any thread
 * while observeStatus serves observers on the realm. save and load keep the operation in an
 * "operation" child node and the status in the given node itself. load sets the saved status later
 * through the realm's asyncExec, so a newly loaded op reports OK until that runs.
 */
package com.ibm.team.filesystem.rcp.core.patches;

import com.ibm.team.repository.rcp.core.preferences.PrefSerializableUtil;
import com.ibm.team.repository.rcp.core.preferences.PreferencesUtil;

import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.service.prefs.Preferences;

/**
 * A hunk represents a collection of local changes to a file.
 */
public final class LocalFileOp {
	
	/**
	 * Name of the child node under which save writes the serialized PatchOp and load reads it
	 * back.
	 */
	private static final String ATTR_OPERATION = "operation"; //$NON-NLS-1$
	private static final String ATTR_STATUS_SEVERITY = "severity";  //$NON-NLS-1$
	private static final String ATTR_STATUS_MESSAGE = "message"; //$NON-NLS-1$
	private PatchedFile file;
	private PatchOp op;
	private IObservableValue currentStatus;
	/**
	 * Starts as OK, so getStatus has a value before any status is set; a clone or a newly loaded
	 * op also reports OK at first.
	 */
	private IStatus currentStatusValue = Status.OK_STATUS;
	/**
	 * Runs whenever currentStatus changes and keeps currentStatusValue in step, so readers off the
	 * realm see the last value set.
	 */
	private IChangeListener listener = new IChangeListener() {
		public void handleChange(ChangeEvent event) {
			synchronized (LocalFileOp.this) {
				currentStatusValue = (IStatus) currentStatus.getValue();
			}
		}
	};
	
	
	public LocalFileOp(PatchedFile file, PatchOp op) {
		this.file = file;
		this.op = op;
		// The value is bound to the owning file's realm, so setStatus has to run on that realm.
		this.currentStatus = new WritableValue(file.getRealm());	
		currentStatus.addChangeListener(listener);
	}
	
	public PatchedFile getFile() {
		return file;
	}
	
	public PatchOp getOp() {
		return op;
	}
	
	/**
	 * Return the current status for the hunk.  When outside of the realm,
	 * this value is not guaranteed to be up to date.
	 */
	public IStatus getStatus() {
		// Takes the same monitor as the listener, so a read sees the latest value the listener
		// stored.
		synchronized (this) {
			return currentStatusValue;
		}
	}
	
	
	public IObservableValue observeStatus() {
		return currentStatus;
	}
	
	/**
	 * Set the current status value.  This should only be called from the
	 * realm that this Hunk is running in.
	 * 
	 * @param currentStatus
	 */
	public void setStatus(IStatus currentStatus) {
		this.currentStatus.setValue(currentStatus);
	}
	
	public Realm getRealm() {
		return currentStatus.getRealm();
	}
	
	public LocalFileOp clone(PatchedFile newParent) {
		// The new op shares this PatchOp instance and starts at OK; the current status is not
		// carried over.
		return new LocalFileOp(newParent, op);
	}

	
	public static LocalFileOp load(PatchedFile pf, Preferences toLoad, IProgressMonitor monitor) throws CoreException {
		final PatchOp op = (PatchOp) PrefSerializableUtil.loadNode(toLoad.node(ATTR_OPERATION), PatchOp.class, monitor);
		final IStatus status = PreferencesUtil.getStatus(toLoad);
		final LocalFileOp result = new LocalFileOp(pf, op);
		// The status is applied inside the realm, because setStatus must run there; until the
		// runnable runs, getStatus returns OK.
		pf.getOps().getRealm().asyncExec(new Runnable() {
			public void run() {
				result.setStatus(status);
			}
		});
		
		return result;
	}
	
	public void save(Preferences whereToSave, IProgressMonitor monitor) throws CoreException {
		PrefSerializableUtil.saveNode(whereToSave.node(ATTR_OPERATION), op, monitor);
		// Saves the lock-guarded copy, so save can run off the realm; it may lag behind a status
		// change still pending in the realm.
		PreferencesUtil.putStatus(whereToSave, getStatus());
	}

	public void dispose() {
		currentStatus.dispose();
	}

	public void delete(IProgressMonitor monitor) {
		op.delete(monitor);
	}
}
