/*
 * Shows a function definition in the reference search tree and opens it for editing. It uses
 * separate plugin icons for active and archived definitions. handleDoubleClick takes the project
 * area from the caller. open takes both the project area and the repository from the definition
 * itself.
 */
package com.ibm.team.enterprise.smpe.ui.references;

import com.ibm.team.enterprise.ref.integrity.internal.search.SystemDefinitionTreeNode;
import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.smpe.ui.actions.EditSystemDefinitionActionDelegate;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchSite;

public class FunctionDefinitionTreeNode extends SystemDefinitionTreeNode
{

	public FunctionDefinitionTreeNode(Object value)
	{
		super(value);
	}

	@Override
	public Image getActiveImage()
	{
		return SmpeUIPlugin.getImage("icons/obj16/function_obj.gif"); //$NON-NLS-1$
	}

	@Override
	public Image getArchivedImage()
	{
		return SmpeUIPlugin.getImage("icons/obj16/function_arch_obj.gif"); //$NON-NLS-1$
	}

	@Override
	public void handleDoubleClick(IWorkbenchSite site, IProjectArea projectArea)
	{
		EditSystemDefinitionActionDelegate.run(systemDefinition, projectArea, site.getPage(), true);
	}

	@Override
	protected void open(IWorkbenchSite site)
	{
		// The cast requires the definition's origin to be an ITeamRepository; any other origin
		// throws ClassCastException here.
		EditSystemDefinitionActionDelegate.run(systemDefinition, systemDefinition.getProjectArea(),
			(ITeamRepository) systemDefinition.getOrigin(), site.getPage(), true);
	}
}
