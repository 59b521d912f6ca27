/*
 * Builds the context-menu actions for system definition nodes by filling in the hooks of
 * AbstractSystemDefDomainActionHelper, using the menu manager, selection and part site it stores.
 * The new action picks its label and editor input from the kind of container node that was
 * clicked. Archive, restore and duplicate are offered only for system definition nodes, and
 * archive and restore also depend on the archived state of the whole selection. References yields
 * no action.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.actions;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.langdef.LanguageDefinitionsNodeEE;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.langdef.TranslatorsNodeEE;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.resourcedef.ExistingLibrariesNodeEE;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.resourcedef.LoadObjectLibrariesNodeEE;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.searchpath.SearchPathDefinitionsNodeEE;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.editors.LanguageDefinitionEditorInput;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.editors.ResourceDefinitionEditorInput;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.editors.SearchPathEditorInput;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.editors.SystemDefinitionEditorInputFactory;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.editors.TranslatorEditorInput;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.domain.AbstractSystemDefDomainActionHelper;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractEditorInput;
import com.ibm.team.enterprise.systemdefinition.ui.editors.actions.ArchiveSystemDefinitionAction;
import com.ibm.team.enterprise.systemdefinition.ui.editors.actions.DuplicateSystemDefinitionAction;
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

public class SystemDefDomainActionHelper extends AbstractSystemDefDomainActionHelper {

	public SystemDefDomainActionHelper(final IMenuManager manager, final IStructuredSelection selection,
			final IWorkbenchPartSite site) {
		super(manager, selection, site);
	}
	
	/**
	 * The label is chosen by node type, and a node matching none of the four branches leaves it
	 * null.
	 */
	protected Action getNewSystemDefinitionAction(final IProjectAreaHandle projectAreaHandle,
			final AbstractEnterpriseExtensionsNode systemDefinition){
		
		String actionLabel = null;
		
		if (systemDefinition instanceof LanguageDefinitionsNodeEE){
			actionLabel = Messages.LangDefDomainActionHelper_NEW_LANGUAGE_DEFINITION;
		} else if (systemDefinition instanceof TranslatorsNodeEE) {
			actionLabel = Messages.LangDefDomainActionHelper_NEW_TRANSLATOR;
		} else if (systemDefinition instanceof SearchPathDefinitionsNodeEE){
			actionLabel = Messages.SearchPathDomainActionHelper_NEW_SEARCH_PATH;
		} else if (systemDefinition instanceof ExistingLibrariesNodeEE ||
				systemDefinition instanceof LoadObjectLibrariesNodeEE){
			actionLabel = Messages.LibraryDefDomainActionHelper_NEW_LIBRARY;
		} 
		
		// The action keeps the editor input it last built, so getId reflects the editor opened by
		// the most recent run.
		return new Action(actionLabel) {
			AbstractEditorInput input = null;

			public void run() {
				IWorkbenchPage page = fPartSite.getPage();
				if (page != null) {
					try {
						// The factory input is only a fallback: any recognised node type below
						// replaces it, so only other node types open the factory's editor.
						input = SystemDefinitionEditorInputFactory
						.getSystemDefinitionEditorInput(null,
								projectAreaHandle);
						
						if (systemDefinition instanceof LanguageDefinitionsNodeEE){
							input = new LanguageDefinitionEditorInput(null,
									projectAreaHandle,
									systemDefinition);
						} else if (systemDefinition instanceof TranslatorsNodeEE) {
							input = new TranslatorEditorInput(null, projectAreaHandle, systemDefinition);
						} else if (systemDefinition instanceof SearchPathDefinitionsNodeEE){
							input = new SearchPathEditorInput(null, projectAreaHandle,
									systemDefinition);
						} else if (systemDefinition instanceof ExistingLibrariesNodeEE){
							// Existing libraries and load object libraries share one input class
							// and differ only in the second argument, 1 versus 0.
							input = new ResourceDefinitionEditorInput(null, 1, projectAreaHandle, systemDefinition);
						} else if (systemDefinition instanceof LoadObjectLibrariesNodeEE){
							input = new ResourceDefinitionEditorInput(null, 0, projectAreaHandle, systemDefinition);
						} 
						
						if (input != null) {
							page.openEditor(input, input.getEditorId());
						}
					} catch (PartInitException e) {
						DefUIPlugin.log(e);
					} catch (TeamRepositoryException e) {
						DefUIPlugin.log(e);
					}
				}
			}

			// This is null until run has built an input, so a caller reading the id before the
			// first run gets null.
			public String getId() {
				return input != null ? input.getEditorId() : null;
			}
		};
	}

	
	protected Action getArchiveSystemDefinitionAction(
			final IProjectAreaHandle projectAreaHandle,
			final AbstractEnterpriseExtensionsNode systemDefinition) {
		// Archive is offered only when the clicked node is a definition node and
		// isSystemDefinitionArchived approves the stored selection, that is, when nothing selected
		// is already archived.
		if (systemDefinition instanceof AbstractEnterpriseExtensionsSystemDefinitionNode
				
				 && isSystemDefinitionArchived(fSelection)) {
			return new ArchiveSystemDefinitionAction(fPartSite,
					projectAreaHandle, new StructuredSelection(systemDefinition));
		}

		return null;
	}

	@Override
	protected Action getDuplicateSystemDefinitionAction(
			final IProjectAreaHandle projectAreaHandle,
			final AbstractEnterpriseExtensionsNode systemDefinition) {
		// Null and container nodes get no duplicate action.
		if (systemDefinition == null
				|| !(systemDefinition instanceof AbstractEnterpriseExtensionsSystemDefinitionNode)) {
			return null;
		}

		return new DuplicateSystemDefinitionAction(fPartSite, projectAreaHandle,
				(AbstractEnterpriseExtensionsSystemDefinitionNode) systemDefinition);
	}

	@Override
	protected Action getReferencesSystemDefinitionAction(
			final IProjectAreaHandle projectAreaHandle,
			final AbstractEnterpriseExtensionsNode systemDefinition) {
		return null;
	}
	
	@Override
	protected Action getRestoreSystemDefinitionAction(
			final IProjectAreaHandle projectAreaHandle,
			final AbstractEnterpriseExtensionsNode systemDefinition) {
		// Restore mirrors archive and is offered only when every selected item is an archived
		// definition.
		if (systemDefinition instanceof AbstractEnterpriseExtensionsSystemDefinitionNode
				
				&& isSystemDefinitionUnArchived(fSelection)) {
			return new UnArchiveSystemDefinitionAction(fPartSite,
					projectAreaHandle, new StructuredSelection(systemDefinition));
		}

		return null;
	}

	/**
	 * Returns true when every selected item is a system definition node whose definition is not
	 * archived, stopping at the first non-node or archived definition; an empty selection returns
	 * true. Example: with two nodes where the second is archived, the loop runs twice and gives
	 * false.
	 */
	private boolean isSystemDefinitionArchived(IStructuredSelection selection) {
		boolean result = true;
		if (selection.size() > 0) {
			Iterator iterator = selection.iterator();
			while (iterator.hasNext() && result) {
				Object object = iterator.next();
				if (object instanceof AbstractEnterpriseExtensionsSystemDefinitionNode) {
					ISystemDefinition systemDef = ((AbstractEnterpriseExtensionsSystemDefinitionNode) object).getSystemDefinition();
					if (systemDef.isArchived()) {
						result = false;
					}					
				}
				else {
					result = false;
				}
			}
		}

		return result;
	}
	
	/**
	 * Same walk with the archived test inverted: true only when every selected definition is
	 * archived, or when the selection is empty.
	 */
	private boolean isSystemDefinitionUnArchived(IStructuredSelection selection) {
		boolean result = true;
		if (selection.size() > 0) {
			Iterator iterator = selection.iterator();
			while (iterator.hasNext() && result) {
				Object object = iterator.next();
				if (object instanceof AbstractEnterpriseExtensionsSystemDefinitionNode) {
					ISystemDefinition systemDef = ((AbstractEnterpriseExtensionsSystemDefinitionNode) object).getSystemDefinition();
					if (!systemDef.isArchived()) {
						result = false;
					}					
				}
				else {
					result = false;
				}
			}
		}

		return result;
	}
}
