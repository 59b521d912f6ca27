package com.ibm.team.filesystem.rcp.core.internal.changes.ports.model;

import com.ibm.team.filesystem.common.IEncodingChangeDetail;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeDetail;
import com.ibm.team.scm.common.IComponent;

import org.eclipse.osgi.util.NLS;

/**
 * A node that wraps a Encoding change detail
 * 
 * 
 */
public class EncodingChangeDetailNode extends AbstractChangeDetailNode  {

	/**
	 * Constructor.
	 * 
	 * @param workspace The workspace connection
	 * @param component The component in the repository.
	 * @param changeDetail The change detail this node is wrapping
	 */
	public EncodingChangeDetailNode(IWorkspaceConnection workspace, IComponent component, IChangeDetail changeDetail) {
		// Any IChangeDetail is accepted here, but getEncodingChangeDetail casts it, so it must be
		// an encoding change detail.
		super(workspace, component, changeDetail);
	}
	
	/**
	 * Return the Encoding change detail this node is wrapping
	 * 
	 * @return The Encoding change detail this node is wrapping
	 */
	public IEncodingChangeDetail getEncodingChangeDetail() {
		return (IEncodingChangeDetail) getChangeDetail();
	}
	
	/**
	 * (non-Javadoc)
	 * @see com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.AbstractChangeDetailNode#getChangeType(boolean)
	 */
	public String getChangeType(boolean titleCase) {
		if (titleCase) {
			return Messages.EncodingChangeDetailNode_CHANGE_TYPE_CAPS;
		}
		return Messages.EncodingChangeDetailNode_CHANGE_TYPE;
	}
	
	/**
	 * (non-Javadoc)
	 * @see com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.AbstractChangeDetailNode#getChangeDetailSummary()
	 */
	public String getChangeDetailSummary() {
		
		IEncodingChangeDetail change = getEncodingChangeDetail();

		String summary = null;

		// A null before encoding means the encoding was added. This check comes first, so a detail
		// with both sides null also takes this branch.
		if (change.getBeforeCharacterEncoding() == null) {
			
			summary = NLS.bind(Messages.EncodingChangeDetailNode_CHANGE_DETAIL_SUMMARY_ADDED, 
							  new String[] {change.getAfterCharacterEncoding()});
			
		} else if (change.getAfterCharacterEncoding() == null) {
			
			// A null after encoding means the encoding was removed, and only the before value is
			// shown.
			summary = NLS.bind(Messages.EncodingChangeDetailNode_CHANGE_DETAIL_SUMMARY_REMOVED,
							   new String[] {change.getBeforeCharacterEncoding()});
			
		} else {
			
			// When both encodings are set, before binds to {0} and after binds to {1}.
			summary = NLS.bind(Messages.EncodingChangeDetailNode_CHANGE_DETAIL_SUMMARY_MODIFIED, 
							   new String[] {change.getBeforeCharacterEncoding(), 
											 change.getAfterCharacterEncoding()});
			
		}
		
		return summary;
	}
}
