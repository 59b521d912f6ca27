/*
 * Supplies the severity choices for a plan item's drop-down menu and applies the one the user
 * picks. Values come either from the work item client's cached enumeration or from a resolve
 * against the repository. Each value becomes a menu item showing its icon and name, and the chosen
 * value is written back with setSeverity.
 */
package com.ibm.team.apt.internal.ide.ui.common.gadgets;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineResources;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ISeverity;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class SeverityDropDownAction extends AttributeDropDownAction<ISeverity> {

	private final OutlineResources fOutlineResources;

	public SeverityDropDownAction(PlanItem planItem, OutlineResources outlineResources) {
		// Binds the action to the plan's severity attribute, which both resolve methods look up.
		super(planItem, planItem.getPlan().getSeverityAttribute(), false);
		fOutlineResources= outlineResources;
	}
	
	@Override
	protected void setValue(ISeverity data) {
		getPlanItem().setSeverity(data);
	}
	
	@Override
	protected List<ISeverity> fastResolveValues() {
		IWorkItemCommon wic= PlanningClientPlugin.getWorkItemClient(getPlanItem().getPlan().getTeamRepository());
		IEnumeration<ISeverity> enumeration= wic.findCachedEnumeration(getAttribute());
		if (enumeration == null)
			return null;
		return enumeration.getEnumerationLiterals();
	}
	
	@Override
	protected List<ISeverity> slowResolveValues(IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkItemCommon wic= PlanningClientPlugin.getWorkItemClient(getPlanItem().getPlan().getTeamRepository());
		IEnumeration<ISeverity> enumeration= wic.resolveEnumeration(getAttribute(), monitor);
		return enumeration.getEnumerationLiterals();
	}
	
	@Override
	protected MenuItem createMenuItem(Menu menu, ISeverity value) {
		MenuItem item= new MenuItem(menu, SWT.NONE);
		// Images come from the shared OutlineResources, so icons are looked up there rather than
		// built for each item.
		item.setImage(fOutlineResources.getImage(WorkItemUI.getImageDescriptor(value)));
		item.setText(value.getName());
		return item;
	}

}
