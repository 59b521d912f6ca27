/*
 * Presents a symbolic-link change detail as a node in the port change tree. It supplies a
 * change-type label and a one-line summary of how the link's kind and target differ before and
 * after the change. The detail passed to the constructor is cast back to its symbolic-link type on
 * each access.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.ports.model;

import com.ibm.team.filesystem.common.ISymbolicLinkChangeDetail;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;

import org.eclipse.osgi.util.NLS;

public class SymbolicLinkChangeDetailNode extends AbstractChangeDetailNode {

	public SymbolicLinkChangeDetailNode(IWorkspaceConnection workspace, IComponent component, ISymbolicLinkChangeDetail changeDetail) {
		super(workspace, component, changeDetail);
	}

	public ISymbolicLinkChangeDetail getSymbolicLinkChangeDetail() {
		return (ISymbolicLinkChangeDetail)getChangeDetail();
	}

	@Override
	public String getChangeType(boolean titleCase) {

		// The flag only chooses between two message constants; no text is transformed here.
		if (titleCase) {
			return Messages.SymbolicLinkChangeDetailNode_CHANGE_TYPE_CAPS;
		}
		return Messages.SymbolicLinkChangeDetailNode_CHANGE_TYPE;
	}

	@Override
	public String getChangeDetailSummary() {
		ISymbolicLinkChangeDetail change = getSymbolicLinkChangeDetail();

		String beforeType;
		if (change.isBeforeDirectory()) {
			beforeType = Messages.SymbolicLinkChangeDetailNode_CHANGE_DETAIL_SUMMARY_DIRECTORY;
		}else {
			beforeType = Messages.SymbolicLinkChangeDetailNode_CHANGE_DETAIL_SUMMARY_FILE;
		}
		String beforeTarget = change.getBeforeTarget();

		String afterType;
		if (change.isAfterDirectory()) {
			afterType = Messages.SymbolicLinkChangeDetailNode_CHANGE_DETAIL_SUMMARY_DIRECTORY;
		}else {
			afterType = Messages.SymbolicLinkChangeDetailNode_CHANGE_DETAIL_SUMMARY_FILE;
		}
		String afterTarget = change.getAfterTarget();

		// NLS.bind fills placeholders {0} to {3} in array order: before kind, before target, after
		// kind, after target. For example, a link retargeted from a file to a directory puts the
		// file label at {0} and the directory label at {2}.
		return NLS.bind(Messages.SymbolicLinkChangeDetailNode_CHANGE_DETAIL_SUMMARY_MODIFIED, new String[] {
				beforeType,
				beforeTarget,
				afterType,
				afterTarget});
	}
}
