/*
 * Supplies the function definition actions for the system definition context menu built by the
 * base helper: new, archive, restore and duplicate. Each factory returns null when its action does
 * not apply. Whether archive or restore is offered depends on a scan of the whole selection in
 * fSelection, while the action that is built targets only the node passed in.
 */
package com.ibm.team.enterprise.smpe.ui.actions;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.smpe.ui.editors.FunctionDefinitionEditorInput;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.domain.AbstractSystemDefDomainActionHelper;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractEditorInput;
import com.ibm.team.enterprise.systemdefinition.ui.editors.actions.ArchiveSystemDefinitionAction;
import com.ibm.team.enterprise.systemdefinition.ui.editors.actions.UnArchiveSystemDefinitionAction;
import com.ibm.team.enterprise.systemdefinition.ui.node.AbstractEnterpriseExtensionsSystemDefinitionNode;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;

public class FunctionDefinitionDomainActionHelper extends AbstractSystemDefDomainActionHelper
{

	
	
	public FunctionDefinitionDomainActionHelper(IMenuManager menuManager, IStructuredSelection selection,
			IWorkbenchPartSite site)
	{
		super(menuManager, selection, site);
	}

	@Override
	protected Action getNewSystemDefinitionAction(final IProjectAreaHandle projectAreaHandle,
			final AbstractEnterpriseExtensionsNode systemDefinition)
	{
		return new Action(Messages.NewFunctionDefinitionWizard_Action)
		{

			// Set in run and read by getId, so getId returns null until the action has run and
			// created an input.
			AbstractEditorInput input = null;

			@Override
			public void run()
			{
				IWorkbenchPage page = fPartSite.getPage();
				if (page != null)
				{
					try
					{
						// Builds a new input from the project area and the node; a repository or
						// editor error is logged and no editor opens.
						input = new FunctionDefinitionEditorInput(null, projectAreaHandle, systemDefinition);
						if (input != null)
						{
							page.openEditor(input, input.getEditorId());
						}
					}
					catch (PartInitException exception)
					{
						SmpeUIPlugin.log(exception);
					}
					catch (TeamRepositoryException e)
					{
						SmpeUIPlugin.log(e);
					}
				}
			}

			@Override
			public String getId()
			{
				// Reports the editor id of the last input, or null before the first run.
				return input != null ? input.getEditorId() : null;
			}

		};
	}
	
	@Override
	protected Action getArchiveSystemDefinitionAction(IProjectAreaHandle projectAreaHandle,
			final AbstractEnterpriseExtensionsNode systemDefinition)
	{
		Action action = null;
		if (systemDefinition instanceof AbstractEnterpriseExtensionsSystemDefinitionNode)
		{
			// Archive is offered unless the selection is empty or every selected item is an
			// already archived definition node.
			if (!isSystemDefinitionArchived(fSelection))
			{
				action = new ArchiveSystemDefinitionAction(fPartSite, projectAreaHandle, new StructuredSelection(
						systemDefinition));
			}
		}
		return action;
	}

	@Override
	protected Action getDuplicateSystemDefinitionAction(IProjectAreaHandle projectAreaHandle,
			final AbstractEnterpriseExtensionsNode systemDefinition)
	{
		Action action = null;
		// Null or non-definition nodes get no duplicate action.
		if (systemDefinition != null)
		{
			if (systemDefinition instanceof AbstractEnterpriseExtensionsSystemDefinitionNode)
			{
				action = new DuplicateSystemDefinitionAction((AbstractEnterpriseExtensionsSystemDefinitionNode) systemDefinition,
						fPartSite, projectAreaHandle);
			}
		}
		return action;
	}
	
	@Override
	protected Action getRestoreSystemDefinitionAction(IProjectAreaHandle projectAreaHandle,
			final AbstractEnterpriseExtensionsNode systemDefinition)
	{
		Action action = null;
		if (systemDefinition instanceof AbstractEnterpriseExtensionsSystemDefinitionNode)
		{
			// Restore is offered unless the selection is empty or every selected item is a
			// definition node that is not archived.
			if (!isSystemDefinitionUnArchived(fSelection))
			{
				action = new UnArchiveSystemDefinitionAction(fPartSite, projectAreaHandle, new StructuredSelection(
						systemDefinition));
			}
		}
		return action;
	}

	
	/**
	 * True for an empty selection or when every element is an archived definition node; it stops
	 * at the first other element or unarchived definition, so [archived, unarchived] yields false
	 * and the archive action is offered.
	 */
	private boolean isSystemDefinitionArchived(IStructuredSelection selection)
	{
		boolean result = true;
		if (selection.size() > 0)
		{
			Iterator iterator = selection.iterator();
			while (iterator.hasNext() && result)
			{
				Object object = iterator.next();
				if (object instanceof AbstractEnterpriseExtensionsSystemDefinitionNode)
				{
					ISystemDefinition systemDefinition = ((AbstractEnterpriseExtensionsSystemDefinitionNode) object).getSystemDefinition();
					if (!systemDefinition.isArchived())
					{
						result = false;
					}
				}
				else
				{
					result = false;
				}

			}
		}
		return result;
	}
	
	/**
	 * Mirror of isSystemDefinitionArchived: true for an empty selection or when no selected
	 * definition node is archived; any archived node or non-node element yields false.
	 */
	private boolean isSystemDefinitionUnArchived(IStructuredSelection selection)
	{
		boolean result = true;
		if (selection.size() > 0)
		{
			Iterator iterator = selection.iterator();
			while (iterator.hasNext() && result)
			{
				Object object = iterator.next();
				if (object instanceof AbstractEnterpriseExtensionsSystemDefinitionNode)
				{
					ISystemDefinition systemDefinition = ((AbstractEnterpriseExtensionsSystemDefinitionNode) object).getSystemDefinition();
					if (systemDefinition.isArchived())
					{
						result = false;
					}
				}
				else
				{
					result = false;
				}

			}
		}
		return result;
	}
	

}
