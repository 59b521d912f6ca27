/*
 * Patch operation for a symbolic link's state change. On top of the state ids and path kept by
 * ApplyStateChangeOp, it stores the after-state link target, whether the link points at a
 * directory and whether the op creates the link. It is built directly or read back from a
 * SerializationContext written by save. It holds no streams, so dispose has nothing to release.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.preferences.PreferencesUtil;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.scm.common.internal.util.StateId;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.service.prefs.Preferences;

public class ApplyLinkStateChangeOp extends ApplyStateChangeOp {
	private static final String ATTR_TARGET = "target"; //$NON-NLS-1$
	private static final String ATTR_CREATION = "creation"; //$NON-NLS-1$
	private static final String ATTR_DIRECTORY = "directory"; //$NON-NLS-1$

	private final String target;
	private final boolean isDirectory;
	private final boolean isCreation;
	
	public ApplyLinkStateChangeOp(SerializationContext ctxt, IProgressMonitor monitor)
	throws FileSystemException {
		super(ctxt);
		Preferences savedState = ctxt.getPrefs();
		try {
			target = PreferencesUtil.getString(savedState, ATTR_TARGET);
			isCreation = PreferencesUtil.getBoolean(savedState, ATTR_CREATION);
			// The directory key is written only when true, so an absent key means false; for
			// example, an op saved with isDirectory false has no key and reloads as false.
			if (savedState.get(ATTR_DIRECTORY, null) != null) {
				isDirectory = PreferencesUtil.getBoolean(savedState, ATTR_DIRECTORY);
			} else {
				isDirectory = false;
			}
		} catch (CoreException e) {
			// Preference read failures are rethrown as FileSystemStatusException, the
			// constructor's only declared exception.
			throw FileSystemStatusException.fromCoreException(null, e);
		}
	}
	
	public ApplyLinkStateChangeOp(String target, boolean isDirectory, boolean isCreation,
			StateId beforeState, StateId afterState, VersionablePath knownPathSegments) {
		super(beforeState, afterState, knownPathSegments);
		this.target = target;
		this.isCreation = isCreation;
		this.isDirectory = isDirectory;
	}

	public void save(SerializationContext context, IProgressMonitor monitor) throws CoreException {
		// 110 ticks are allotted but only the 10-tick child given to the base save reports
		// progress.
		SubMonitor progress = SubMonitor.convert(monitor, 110);
		super.save(context, progress.newChild(10));
		Preferences whereToSave = context.getPrefs();
		whereToSave.put(ATTR_TARGET, target);
		whereToSave.putBoolean(ATTR_CREATION, isCreation);
		if (isDirectory) {
			whereToSave.putBoolean(ATTR_DIRECTORY, isDirectory);
		}
	}

	public String getAfterLinkTarget(SubMonitor monitor) throws TeamRepositoryException {
		return target;
	}

	public boolean getAfterLinkIsDirectory(SubMonitor monitor) throws TeamRepositoryException {
		return isDirectory;
	}
	
	public boolean isCreate() {
		return isCreation;
	}

	public PatchOp copy() {
		// The delta is not a constructor argument, so it is copied separately.
		ApplyLinkStateChangeOp op = new ApplyLinkStateChangeOp(target, isDirectory, isCreation, getBeforeState(), getAfterState(), getKnownPathSegments());
		op.setDelta(getDelta());
		return op;
	}

	public void dispose() {
		// no-op
	}

	public int hashCode() {
		final int prime = 31;
		// Only target is added to the base hash, matching equals, so isDirectory and isCreation do
		// not affect equality.
		int result = super.hashCode();
		result = prime * result + ((target == null) ? 0 : target.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		ApplyLinkStateChangeOp other = (ApplyLinkStateChangeOp) obj;
		if (target == null) {
			if (other.target != null)
				return false;
		} else if (!target.equals(other.target))
			return false;
		return true;
	}

	public IItemType getItemType() {
		// Falls back to the symbolic link item type when the base class has none recorded.
		IItemType itemType = super.getItemType();
		if (itemType == null)
			return ISymbolicLink.ITEM_TYPE;
		return itemType;
	}
}
