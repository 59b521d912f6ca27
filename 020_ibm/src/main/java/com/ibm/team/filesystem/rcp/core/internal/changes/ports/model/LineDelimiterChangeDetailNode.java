package com.ibm.team.filesystem.rcp.core.internal.changes.ports.model;

import com.ibm.team.filesystem.common.ILineDelimiterChangeDetail;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeDetail;
import com.ibm.team.scm.common.IComponent;

import org.eclipse.osgi.util.NLS;

/**
 * A node that wraps a Line Delimiter change detail
 * 
 * 
 */
public class LineDelimiterChangeDetailNode extends AbstractChangeDetailNode {

	/**
	 * Constructor.
	 * 
	 * @param workspace The workspace connection
	 * @param component The component in the repository.
	 * @param changeDetail The change detail this node is wrapping
	 */
	public LineDelimiterChangeDetailNode(IWorkspaceConnection workspace, IComponent component, IChangeDetail changeDetail) {
		// Any IChangeDetail is accepted here, but getLineDelimiterChangeDetail casts it, so it
		// must be a line delimiter change detail.
		super(workspace, component, changeDetail);
	}
	
	/**
	 * Return the Line Delimiter change detail this node is wrapping
	 * 
	 * @return The Line Delimiter change detail this node is wrapping
	 */
	public ILineDelimiterChangeDetail getLineDelimiterChangeDetail() {
		return (ILineDelimiterChangeDetail) getChangeDetail();
	}
	
	/**
	 * (non-Javadoc)
	 * @see com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.AbstractChangeDetailNode#getChangeType(boolean)
	 */
	public String getChangeType(boolean titleCase) {
		if (titleCase) {
			return Messages.LineDelimiterChangeDetailNode_CHANGE_TYPE_CAPS;
		}
		return Messages.LineDelimiterChangeDetailNode_CHANGE_TYPE;
	}
	
	/**
	 * (non-Javadoc)
	 * @see com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.AbstractChangeDetailNode#getChangeDetailSummary()
	 */
	public String getChangeDetailSummary() {
		
		ILineDelimiterChangeDetail change = getLineDelimiterChangeDetail();

		// Both delimiters are rendered through toString, with before bound to {0} and after bound
		// to {1}.
		String summary = NLS.bind(Messages.LineDelimiterChangeDetailNode_CHANGE_DETAIL_SUMMARY, 
						   new String[] {change.getBeforeLineDelimiter().toString(), 
										 change.getAfterLineDelimiter().toString()});
		
		return summary;
	}
}
