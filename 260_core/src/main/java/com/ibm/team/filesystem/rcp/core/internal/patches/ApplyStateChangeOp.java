/*
 * Base for patch operations that change a versionable's state but never its content, carrying only
 * a property delta. The delta starts empty. The context constructor reads it from saved
 * preferences, and save writes it back only when it is non-empty. Content change is always
 * reported false, and the external-links delta compares two empty link sets, so subclasses
 * contribute at most property changes.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.internal.gc.ExternalLinks;
import com.ibm.team.scm.common.internal.gc.LinkDiffReport;
import com.ibm.team.scm.common.internal.gc.LinkUtils;
import com.ibm.team.scm.common.internal.util.StateId;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public abstract class ApplyStateChangeOp extends AbstractStateChangeOp {
	/**
	 * Starts as the empty delta so the state-id constructor, which never loads one, still has a
	 * delta to return and save.
	 */
	private PropertyDelta delta = PropertyDelta.getEmptyDelta();

	protected ApplyStateChangeOp(SerializationContext ctxt) throws FileSystemException {
		super(ctxt);
		Preferences savedState = ctxt.getPrefs();
		try {
			// A preferences read failure is wrapped into a FileSystemStatusException, matching the
			// checked exception this constructor declares.
			delta = PropertyDelta.load(savedState);
		} catch (BackingStoreException e) {
			throw new FileSystemStatusException(StatusUtil.newStatus(this, e));
		}
	}

	protected ApplyStateChangeOp(SerializationContext ctxt, IProgressMonitor monitor) throws FileSystemException {
		// The monitor is ignored; the single-argument constructor does all the loading, including
		// the delta.
		this(ctxt);
	}

	protected ApplyStateChangeOp(StateId beforeState, StateId afterState, VersionablePath knownPathSegments) {
		super(beforeState, afterState, knownPathSegments);
	}

	public void save(SerializationContext context, IProgressMonitor monitor) throws CoreException {
		super.save(context, monitor);
		// An empty delta writes nothing, leaving only what the superclass save stored in the
		// preferences.
		if (!delta.isEmpty()) {
			Preferences savedState = context.getPrefs();
			delta.save(savedState);
		}
	}

	@Override
	public boolean hasContentChange(SubMonitor progress) throws TeamRepositoryException {
		return false;
	}

	@Override
	public void dispose() {
		// nothing to dispose
	}

	@Override
	public PropertyDelta getPropertyDelta(IProgressMonitor monitor) throws TeamRepositoryException {
		return delta;
	}

	@Override
	public LinkDiffReport getExternalLinksDelta(IProgressMonitor monitor) throws TeamRepositoryException {
		// Diffing an empty link set against itself yields a report with no link additions or
		// removals.
		ExternalLinks empty = ExternalLinks.create();
		return LinkUtils.makeDifferenceReport(empty, empty);
	}

	public PropertyDelta getDelta() {
		return delta;
	}

	/**
	 * The replacement delta is what the next save persists, if it is non-empty.
	 */
	public void setDelta(PropertyDelta delta) {
		this.delta = delta;
	}

}
