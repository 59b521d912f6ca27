/*
 * Provides the top navigator node for source code data, whose context menu offers creating a query
 * and opening scan configurations for the owning project area. When the subtree is rooted at a
 * team area, that team area's project area is used, so both actions receive the same project area
 * handle.
 */
package com.ibm.team.enterprise.metadata.ui.query.navigator;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.metadata.ui.MetadataUIPlugin;
import com.ibm.team.enterprise.metadata.ui.query.action.NewMetadataQueryAction;
import com.ibm.team.enterprise.scd.ide.ui.action.OpenScanConfigurationsAction;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;

public class SourceCodeDataNodeEE extends AbstractEnterpriseExtensionsNode {

	public static final String NODE_PATH_ID = "SourceCodeData"; //$NON-NLS-1$

	public SourceCodeDataNodeEE() {
		super();
	}

	@Override
	public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {
		if (selection.size() == 1) {
			Object node = selection.getFirstElement();
			if (node instanceof SourceCodeDataNodeEE) {
				Object committed = ((SourceCodeDataNodeEE) node).getDomainSubtreeRoot().getCategoryElement();
				// A team area is swapped for its project area so the new query and the scan
				// configurations attach to the project.
				if (committed instanceof ITeamArea) {
					committed = ((ITeamArea) committed).getProjectArea();
				}
				// The category element must be a project area handle by this point, or the cast
				// throws ClassCastException.
				IProjectAreaHandle handle = (IProjectAreaHandle) committed;
				NewMetadataQueryAction action = new NewMetadataQueryAction(handle);
				action.setActivePart(null, getDomainSubtreeRoot().getDomain().getWorkbenchPart());
				manager.appendToGroup("jazz.new.group", action);

				OpenScanConfigurationsAction configureContribution = new OpenScanConfigurationsAction(handle);
				configureContribution.setActivePart(null, getDomainSubtreeRoot().getDomain().getWorkbenchPart());
				manager.appendToGroup("jazz.open.group", configureContribution);
			}
		}
		// Inherited entries are added after the query actions whatever the selection holds.
		super.contributeContextMenuActions(manager, selection);
	}

	public Image getIcon() {
		return MetadataUIPlugin.getImage("icons/obj16/source_code_data_obj.gif"); //$NON-NLS-1$
	}

	public String getLabel() {
		return Messages.SOURCE_CONTROL_DATA_NODE_LABEL;
	}
	
    protected String[] getOperationIds() {
        return new String[] { "com.ibm.teamz.dep.query.server.saveQuery" };
    }
}
