package com.ibm.team.filesystem.ide.ui.internal.logical;

import com.ibm.team.scm.common.dto.IItemConflictReport;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.team.core.history.IFileRevision;
import org.eclipse.team.core.mapping.provider.ResourceDiff;

/**
 * A resource diff that also carries the move paths and the conflict report of the resource.
 */
public class SCMResourceDiff extends ResourceDiff {

	/**
	 * Returned by getFromPath only when the moved-from flag is set.
	 */
	private final IPath moveFromPath;
	private final IPath moveToPath;
	/**
	 * Null until setConflict is called; not part of the constructor.
	 */
	private IItemConflictReport conflict;

	public SCMResourceDiff(IResource resource, int kind, int flags, IFileRevision before, IFileRevision after, IPath moveFromPath, IPath moveToPath) {
		super(resource, kind, flags, before, after);
		this.moveFromPath = moveFromPath;
		this.moveToPath = moveToPath;
	}
	
	@Override
	public IPath getFromPath() {
		// 0x200: moved-from flag
		if ((getFlags() & 0x200) != 0) {
			return moveFromPath;
		}
		return super.getFromPath();
	}
	
	/**
	 * Returns the stored move target only when the moved-to flag is set; otherwise the superclass
	 * path stands.
	 */
	public IPath getToPath() {
		// 0x400: moved-to flag
		if ((getFlags() & 0x400) != 0) {
			return moveToPath;
		}
		return super.getToPath();
	}
	
	/**
	 * @param conflict The conflict for this resource
	 */
	public void setConflict(IItemConflictReport conflict) {
		this.conflict = conflict;
	}
	
	/**
	 * @return the conflict for this resource
	 */
	public IItemConflictReport getConflict() {
		return conflict;
	}
}
