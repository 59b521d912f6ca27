package com.ibm.team.filesystem.rcp.core.internal.changes.ports.model;

import com.ibm.team.filesystem.common.IContentChangeDetail;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;

/**
 * A node that wraps a {@link IContentChangeDetail}.
 * 
 * 
 */
public class ContentChangeDetailNode extends AbstractChangeDetailNode  {

	/**
	 * Constructor.
	 * 
	 * @param workspace The workspace connection
	 * @param component The component in the repository.
	 * @param changeDetail The change detail this node is wrapping
	 */
	public ContentChangeDetailNode(IWorkspaceConnection workspace, IComponent component, IContentChangeDetail changeDetail) {
		// The parameter type limits this node to content change details. That lets
		// getContentChangeDetail cast without a check.
		super(workspace, component, changeDetail);
	}
	
	/**
	 * Return the Change Detail.
	 * 
	 * @return The change detail this node is wrapping
	 */
	public IContentChangeDetail getContentChangeDetail() {
		return (IContentChangeDetail) getChangeDetail();
	}
	
	/**
	 * (non-Javadoc)
	 * @see com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.AbstractChangeDetailNode#getChangeType(boolean)
	 */
	public String getChangeType(boolean titleCase) {
		if (titleCase) {
			return Messages.ContentChangeDetailNode_CHANGE_TYPE_CAPS;
		}
		return Messages.ContentChangeDetailNode_CHANGE_TYPE;
	}
	
	/**
	 * (non-Javadoc)
	 * @see com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.AbstractChangeDetailNode#getChangeDetailSummary()
	 */
	public String getChangeDetailSummary() {
		// This summary is a fixed message with no arguments taken from the change detail, unlike
		// the other detail nodes.
		return  Messages.ContentChangeDetailNode_CHANGE_DETAIL_SUMMARY;
	}
		
}
