package com.ibm.team.enterprise.common.ui;

/**
 * Interface for defining Enterprise Extension Menu and Context items
 */
public interface IMenuSelectionAction extends IMenuAction {

	/**
	 * Notifies the IMenuSelectionAction that the selection has changed.
	 * 
	 * @param selectedNode
	 *            The selected node
	 */
	public void selectionChanged(IEnterpriseExtensionsNode selectedNode);

}
