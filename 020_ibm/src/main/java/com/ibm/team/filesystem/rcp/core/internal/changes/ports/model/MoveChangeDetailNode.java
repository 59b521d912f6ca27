package com.ibm.team.filesystem.rcp.core.internal.changes.ports.model;

import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.ICurrentPatch;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IMoveChangeDetail;
import com.ibm.team.scm.common.IVersionableChange;
import com.ibm.team.scm.common.IVersionableHandle;

import org.eclipse.osgi.util.NLS;

/**
 * The node corresponding to an SCM framework <code>IMoveChangeDetail</code>.
 */
public class MoveChangeDetailNode extends AbstractChangeDetailNode {

	/**
	 * The path of the parent folder of this detail's before versionable.
	 * This field is set lazily the first time getBeforePath is called.
	 */
	private String fBeforePath = null;

	/**
	 * The path of the parent folder of this detail's after versionable.
	 * This field is set lazily the first time getAfterPath is called.
	 */
	private String fAfterPath = null;

	/**
	 * Create a new MoveChangeDetailNode for the provided IMoveChangeDetail.
	 *
	 * @param workspaceConnection
	 *            The workspace in which the before and after information for
	 *            this change detail can be found.
	 *
	 * @param component
	 *            The component to which this change detail is related
	 *
	 * @param changeDetail
	 *            The backing domain <code>IMoveChangeDetail</code>
	 */
	public MoveChangeDetailNode(IWorkspaceConnection workspaceConnection, IComponent component, IMoveChangeDetail changeDetail) {
		super(workspaceConnection, component, changeDetail);
	}

	/**
	 * Get the backing domain <code>IMoveChangeDetail</code>
	 *
	 * @return the backing domain <code>IMoveChangeDetail</code>
	 */
	public IMoveChangeDetail getMoveChangeDetail() {
		// The cast holds because the constructor only accepts an IMoveChangeDetail and hands it to
		// the superclass as the change detail.
		return (IMoveChangeDetail)getChangeDetail();
	}

	@Override
	public String getChangeType(boolean titleCase) {
		IMoveChangeDetail moveDetail = getMoveChangeDetail();

		// Only a pure rename is labelled a rename. A pure move and a combined move and rename are
		// both labelled a move.
		if (titleCase) {
			return (moveDetail.isRename() && !moveDetail.isMove()) ? Messages.MoveChangeDetailNode_CHANGE_TYPE_RENAME_CAPS :
				Messages.MoveChangeDetailNode_CHANGE_TYPE_MOVE_CAPS;
		} else {
			return (moveDetail.isRename() && !moveDetail.isMove()) ? Messages.MoveChangeDetailNode_CHANGE_TYPE_RENAME :
				Messages.MoveChangeDetailNode_CHANGE_TYPE_MOVE;
		}
	}

	@Override
	public String getChangeDetailSummary() {
		// The default text stays only when the detail reports neither a rename nor a move.
		String summary = Messages.MoveChangeDetailNode_CHANGE_DETAIL_SUMMARY_DEFAULT;

		IMoveChangeDetail changeDetail = getMoveChangeDetail();
		String beforeName = changeDetail.getBeforeName();
		String afterName = changeDetail.getAfterName();
		if (changeDetail.isRename() && !changeDetail.isMove()) {
			summary = NLS.bind(Messages.MoveChangeDetailNode_CHANGE_DETAIL_SUMMARY_RENAME, beforeName,
					afterName);
		}
		// This is checked after the rename test, so a move overrides it. For a combined move and
		// rename, the full before and after paths already carry both names, e.g. "/a/x.txt" to
		// "/b/y.txt".
		if (changeDetail.isMove()) {
			summary = NLS.bind(Messages.MoveChangeDetailNode_CHANGE_DETAIL_SUMMARY_MOVE, getBeforePath(true),
					getAfterPath(true));
		}
		return summary;
	}

	/**
	 * Get the parent (folder) versionable handle for this move change detail's before state.
	 *
	 * @return the parent (folder) versionable handle for this change detail's before state
	 */
	public IFolderHandle getBeforeParent() {
		return getMoveChangeDetail().getBeforeParent();
	}

	/**
	 * Get the parent (folder) versionable handle for this move change detail's after state.
	 *
	 * @return the parent versionable handle for this change detail's after state
	 */
	public IFolderHandle getAfterParent() {
		return getMoveChangeDetail().getAfterParent();
	}

	/**
	 * Get the backing domain model's "before" name
	 *
	 * @return the backing domain model's "before" name
	 */
	public String getBeforeName() {
		return getMoveChangeDetail().getBeforeName();
	}

	/**
	 * Get the backing domain model's "after" name
	 *
	 * @return the backing domain model's "after" name
	 */
	public String getAfterName() {
		return getMoveChangeDetail().getAfterName();
	}

	/**
	 * Return true if this move detail is a rename operation (or a combined
	 * rename and move operation).
	 *
	 * @return true if this is a rename detail, false otherwise
	 */
	public boolean isRename() {
		return getMoveChangeDetail().isRename();
	}

	/**
	 * Return true if this move detail is a move operation (or a combined rename
	 * and move operation).
	 *
	 * @return true if this is a move detail, false otherwise
	 */
	public boolean isMove() {
		return getMoveChangeDetail().isMove();
	}

	/**
	 * Return true if this move detail does not have any information about its
	 * before parent (folder) path.
	 *
	 * @return true if this move detail does not have any information about its
	 *         before parent (folder) path, false otherwise
	 */
	public boolean isBeforeMissing() {
		IMoveChangeDetail changeDetail = getMoveChangeDetail();
		// A pure rename keeps its parent folder, so it is never reported as missing, even when its
		// parent path hint is null.
		return (changeDetail.isMove() && (changeDetail.getBeforeParentPathHint() == null));
	}

	/**
	 * Return true if this move detail does not have any information about its
	 * after parent (folder) path.
	 *
	 * @return true if this move detail does not have any information about its
	 *         after parent (folder) path, false otherwise
	 */
	public boolean isAfterMissing() {
		IMoveChangeDetail changeDetail = getMoveChangeDetail();
		return (changeDetail.isMove() && (changeDetail.getAfterParentPathHint() == null));
	}

	/**
	 * Gets the path of the parent folder of this detail's before versionable
	 * state, optionally adding the before versionable name on.
	 *
	 * @param includeVersionableName
	 *            <code>true</code> to adjust the path to include the before
	 *            versionable name after the parent path; <code>false</code> to
	 *            leave the path as just the parent path.
	 * @return the path of the parent folder, with the option of including the
	 *         versionable name
	 */
	public String getBeforePath(boolean includeVersionableName) {
		IMoveChangeDetail changeDetail = getMoveChangeDetail();
		// The parent path, including the missing folder label, is computed once and kept for the
		// life of the node. Later changes to the current port are not reflected. The name is
		// appended on every call rather than cached, so calls with true and false share one cached
		// value.
		if (fBeforePath == null) {
			// set the parent path lazily
			String beforePath = PortNodesUtil.MISSING_FOLDER_LABEL;
			String[] beforeParentPathArray = changeDetail.getBeforeParentPathHint();
			if (beforeParentPathArray != null) {
				// path comes explicitly from the change detail
				beforePath = PortNodesUtil.getPathString(beforeParentPathArray,
						false);
			}
			else {
				// the beforeParentPathArray is not available from the change
				// detail; search for it in the versionable changes of the
				// current port.
				beforePath = getParentPathFromVersionable(changeDetail.getBeforeParent());
			}
			fBeforePath = beforePath;
		}
		if (includeVersionableName) {
			// Example: parent "/" with name "a.txt" gives "/a.txt", and parent "/src" gives
			// "/src/a.txt". The missing folder label also gets "/" and the name appended.
			if ("/".equals(fBeforePath)) { //$NON-NLS-1$
				// if the path is just path separator, do not need an additional
				// path separator
				return new StringBuilder(String.valueOf(fBeforePath)).append(
						changeDetail.getBeforeName()).toString();
			}
			return new StringBuilder(String.valueOf(fBeforePath)).append(
					"/").append( //$NON-NLS-1$
					changeDetail.getBeforeName()).toString();
		}
		return fBeforePath;
	}

	/**
	 * Gets the path of the parent folder of this detail's after versionable
	 * state, optionally adding the after versionable name on.
	 *
	 * @param includeVersionableName
	 *            <code>true</code> to adjust the path to include the after
	 *            versionable name after the parent path; <code>false</code> to
	 *            leave the path as just the parent path.
	 * @return the path of the parent folder, with the option of including the
	 *         versionable name
	 */
	public String getAfterPath(boolean includeVersionableName) {
		IMoveChangeDetail changeDetail = getMoveChangeDetail();
		// Computed once like the before path, with the same rule that a missing result is kept.
		if (fAfterPath == null) {
			// set the parent path lazily
			String afterPath = PortNodesUtil.MISSING_FOLDER_LABEL;
			String[] afterParentPathArray = changeDetail.getAfterParentPathHint();
			if (afterParentPathArray != null) {
				// path comes explicitly from the change detail
				afterPath = PortNodesUtil.getPathString(afterParentPathArray,
						false);
			}
			else {
				// the afterParentPathArray is not available from the change
				// detail; search for it in the versionable changes of the
				// current port.
				afterPath = getParentPathFromVersionable(changeDetail.getAfterParent());
			}
			fAfterPath = afterPath;
		}
		if (includeVersionableName) {
			// Same joining rule as getBeforePath: no second separator after the root "/".
			if ("/".equals(fAfterPath)) { //$NON-NLS-1$
				// if the path is just the path separator, do not need an
				// additional path separator
				return new StringBuilder(String.valueOf(fAfterPath)).append(
						changeDetail.getAfterName()).toString();
			}
			return new StringBuilder(String.valueOf(fAfterPath)).append(
					"/").append( //$NON-NLS-1$
					changeDetail.getAfterName()).toString();
		}
		return fAfterPath;
	}

	/**
	 * Finds the path of the provided parent (folder) versionable by searching
	 * the versionable changes of the current port for the first change to that
	 * versionable.
	 *
	 * @param versionable
	 *            the parent (folder) versionable to find the path for
	 * @return the path of the provided parent (folder) versionable handle, or
	 *         the missing folder label if it cannot be determined
	 */
	private String getParentPathFromVersionable(IVersionableHandle versionable)  {
		// This label is returned when there is no current port, when no change touches the folder,
		// or when the first matching change has no parent path hint.
		String path = PortNodesUtil.MISSING_FOLDER_LABEL;
		// get the current port so we can search its versionable changes for
		// the ancestry information of the versionable in question
		ICurrentPatch currentPort = getWorkspaceConnection().getCurrentPatch(getComponent());
		if (currentPort != null) {
			// The list is untyped, so each element is cast. Anything that is not an
			// IVersionableChange fails with a ClassCastException.
			for (Object change : currentPort.getVersionableChanges()) {
				IVersionableChange versionableChange = (IVersionableChange) change;
				// Matching is by item id only, so a change to any state of the folder counts.
				if (versionableChange.getVersionable().sameItemId(versionable)) {
					String[] parentPaths = versionableChange.getParentPathHint();
					if (parentPaths != null) {
						path = PortNodesUtil.getPathString(parentPaths,
								false);
						// need to make sure not to double up the root path at the front of the string
						if ("/".equals(path)) { //$NON-NLS-1$
							// The folder's own path is its parent path plus its name. Parent "/"
							// with name "src" gives "/src", and parent "/src" with name "main"
							// gives "/src/main".
							path = new StringBuilder(String.valueOf(path)).append(versionableChange.getName()).toString();
						} else {
							path = new StringBuilder(String.valueOf(path)).append("/").append(versionableChange.getName()).toString(); //$NON-NLS-1$
						}
					}
					// only the first matching change is considered
					break;
				}
			}
		}
		return path;
	}

	/**
	 * Return true if the move of the parent needs to be resolved before this
	 * move change detail can be resolved, otherwise false.
	 *
	 * @return true if the move of the parent needs to be resolved before this
	 *         move change detail can be resolved otherwise false
	 */
	public boolean isDependentOnMoveTargetResolution() {
		// Each of these three tests reads a single bit of the detail's flags. The bits are
		// distinct, so a detail can report any combination of them.
		return (getMoveChangeDetail().getFlags() & 0x100) != 0;
	}

	/**
	 * Return true if the server flagged this move change detail as having a
	 * missing target parent.
	 *
	 * @return true if this move change detail has not fully specified its new
	 *         target path
	 */
	public boolean isMissingTargetParent() {
		return (getMoveChangeDetail().getFlags() & 0x40) != 0;
	}

	/**
	 * Return true if the server flagged this move change detail as having a
	 * target name collision.
	 *
	 * @return true if this move change detail's target location collides with
	 *         an existing name
	 */
	public boolean hasTargetNameCollision() {
		return (getMoveChangeDetail().getFlags() & 0x80) != 0;
	}

	/**
	 * Set parent decisions
	 *
	 * @return <code>true</code> if this move is unresolved with
	 *         isDependentOnMoveTargetResolution() or isMissingTargetParent(),
	 *         <code>false</code> otherwise
	 *
	 * @see #isDependentOnMoveTargetResolution()
	 * @see #isMissingTargetParent()
	 */
	public boolean canSetParent() {
		// A resolved move never offers a parent choice, even if one of the two flags is still set.
		return !isResolved()
				&& (isDependentOnMoveTargetResolution() || isMissingTargetParent());
	}
}
