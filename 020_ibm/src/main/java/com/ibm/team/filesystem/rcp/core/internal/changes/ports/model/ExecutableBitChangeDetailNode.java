package com.ibm.team.filesystem.rcp.core.internal.changes.ports.model;

import com.ibm.team.filesystem.common.IExecutableBitChangeDetail;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;

import org.eclipse.osgi.util.NLS;

/**
 * A node that wraps a Executable Bit {@link IChangeDetail}
 * 
 * 
 */
public class ExecutableBitChangeDetailNode extends AbstractChangeDetailNode {

	/**
	 * Constructor.
	 * 
	 * @param workspace The workspace connection
	 * @param component The component in the repository.
	 * @param changeDetail The change detail this node is wrapping
	 */
	public ExecutableBitChangeDetailNode(IWorkspaceConnection workspace, IComponent component, IExecutableBitChangeDetail changeDetail) {
		// The parameter type guarantees that the casts in the getters below succeed.
		super(workspace, component, changeDetail);
	}
	
	/**
	 * Return the Executable bit change detail this node is wrapping
	 * 
	 * @return The Executable bit change detail this node is wrapping
	 */
	public IExecutableBitChangeDetail getExecutableBitChangeDetail() {
		return (IExecutableBitChangeDetail) getChangeDetail();
	}
	
	/**
	 * Return true if the Change Detail is marked executable, false otherwise
	 * 
	 * @return true if the Change Detail is marked executable, false otherwise
	 */
	public boolean isExecutable() {
		IExecutableBitChangeDetail change = (IExecutableBitChangeDetail) getChangeDetail();
		return change.isExecutable();
	}
	
	/**
	 * (non-Javadoc)
	 * @see com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.AbstractChangeDetailNode#getChangeType(boolean)
	 */
	public String getChangeType(boolean titleCase) {
		if (titleCase) {
			return Messages.ExecutableBitChangeDetailNode_EXECUTABLE_BIT_CAPS;
		}
		return Messages.ExecutableBitChangeDetailNode_EXECUTABLE_BIT;
	}
	
	/**
	 * (non-Javadoc)
	 * @see com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.AbstractChangeDetailNode#getChangeDetailSummary()
	 */
	public String getChangeDetailSummary() {
		// The flag is passed as the text "true" or "false". Only the value from isExecutable
		// appears in the summary.
		return NLS.bind(Messages.ExecutableBitChangeDetailNode_CHANGE_DETAIL_SUMMARY, new String[] {Boolean.toString(isExecutable())});
	}
}
