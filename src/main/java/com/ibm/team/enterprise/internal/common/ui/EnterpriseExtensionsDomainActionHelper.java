/*
 * Builds context-menu entries for one selected item in a team navigator view. A caller constructs
 * the helper with a menu manager, a selection and a part site, then calls contributeActions. The
 * three fields are shared state, read both while contributing and later when the edit action runs.
 * A selected enterprise extensions node gets one action per registry contribution for its id, each
 * placed in a menu group chosen by the contribution's group attribute. A selected domain subtree
 * root gets a single action that opens the enterprise configuration editor for its project area.
 */
package com.ibm.team.enterprise.internal.common.ui;

import com.ibm.team.enterprise.common.ui.Activator;
import com.ibm.team.enterprise.common.ui.IEnterpriseExtensionsNode;
import com.ibm.team.enterprise.common.ui.IMenuAction;
import com.ibm.team.enterprise.common.ui.IMenuSelectionAction;
import com.ibm.team.enterprise.common.ui.editors.EnterpriseConfigurationEditorInput;
import com.ibm.team.enterprise.common.ui.nls.Messages;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Contribute suitable actions for the current selection to the specified menu
 * manager.
 * 
 */
public class EnterpriseExtensionsDomainActionHelper {

	/**
	 * The wrapped menu manager
	 */
	protected IMenuManager fMenuManager;

	/**
	 * The selection from which to get the actions
	 */
	protected IStructuredSelection fSelection;
	
	/**
	 * The part site in which the menu manager is running.
	 */
	protected IWorkbenchPartSite fPartSite;

	/**
	 * Create a new action helper
	 * 
	 * @param menuManager
	 * @param selection
	 * @param partSite 
	 */
	public EnterpriseExtensionsDomainActionHelper(IMenuManager menuManager, IStructuredSelection selection, IWorkbenchPartSite partSite) {
		this.fMenuManager= menuManager;
		this.fSelection= selection;
		this.fPartSite = partSite;
	}
	
	/**
	 * Contribute all the actions for the selection to the menu manager
	 * 
	 */
	public void contributeActions() {
		// An empty selection adds nothing to the menu.
		if (fSelection.isEmpty())
			return;
		// Only single selections are supported
		Object obj = fSelection.getFirstElement();
		// Both branches require exactly one selected element, so a multiple selection contributes
		// nothing even though its first element is read.
		if (fSelection.size() == 1 && obj instanceof IEnterpriseExtensionsNode) {
			// a selected node
			IEnterpriseExtensionsNode node = (IEnterpriseExtensionsNode)obj;
			ActionsContributionsRegistry reg = ActionsContributionsRegistry.singleton;
			String id =((IEnterpriseExtensionsNode)node).getId();
			// A node without an id has no contributions to look up, so the menu is left unchanged.
			if (id==null) return;
			// actions contributed for the node id
			List<IConfigurationElement> elems = reg.getContributionsFor(id);
			Iterator<IConfigurationElement> itElems = elems.iterator();
			while (itElems.hasNext()) {
				IConfigurationElement el = itElems.next();
				
				IMenuAction action = reg.getAction(el);
				// The part site is handed to each action before it is appended, so the action can
				// reach the workbench when it runs.
				action.setPartSite(fPartSite);
				if (action instanceof IMenuSelectionAction) {
					((IMenuSelectionAction)action).selectionChanged((IEnterpriseExtensionsNode)obj);
				}
				// The group attribute is matched exactly and case-sensitively against seven names;
				// for example "OPEN" goes to "jazz.open.group". An action whose group matches none
				// of them is created but never added to the menu.
				if (el.getAttribute("group").compareTo("NEW")==0) { //$NON-NLS-1$ //$NON-NLS-2$
					fMenuManager.appendToGroup("jazz.new.group", action );//$NON-NLS-1$
				} else if (el.getAttribute("group").compareTo("OPEN")==0){ //$NON-NLS-1$ //$NON-NLS-2$
					fMenuManager.appendToGroup("jazz.open.group", action );//$NON-NLS-1$
				} else if (el.getAttribute("group").compareTo("REFACTORING")==0) { //$NON-NLS-1$ //$NON-NLS-2$
					fMenuManager.appendToGroup("jazz.refactoring.group", action );//$NON-NLS-1$
				} else if (el.getAttribute("group").compareTo("PROPERTIES")==0) { //$NON-NLS-1$ //$NON-NLS-2$
					fMenuManager.appendToGroup("jazz.properties.group", action );//$NON-NLS-1$
				} else if (el.getAttribute("group").compareTo("ADDITIONS")==0) { //$NON-NLS-1$ //$NON-NLS-2$
					fMenuManager.appendToGroup("additions", action );//$NON-NLS-1$
				} else if (el.getAttribute("group").compareTo("NAVIGATE")==0) { //$NON-NLS-1$ //$NON-NLS-2$
					fMenuManager.appendToGroup("jazz.navigate.group", action );//$NON-NLS-1$
				} else if (el.getAttribute("group").compareTo("COMPARE")==0) { //$NON-NLS-1$ //$NON-NLS-2$
					fMenuManager.appendToGroup("jazz.compare.group", action ); //$NON-NLS-1$
				}
			}
			
		} else if (fSelection.size() == 1 && obj instanceof DomainSubtreeRoot) {
			// The category element is the project area or team area under which this subtree root
			// appears.
			Object rootObj = ((DomainSubtreeRoot) obj).getCategoryElement();
			if (rootObj instanceof ITeamArea) {
				// A team area is replaced by the project area that owns it, so the editor is
				// always opened for a project area.
				rootObj = ((ITeamArea) rootObj).getProjectArea();
			}		
			IProjectArea projectArea = (IProjectArea) rootObj;
			Action action = getEditEnterpriseConfigurationAction(projectArea);
			fMenuManager.appendToGroup("jazz.open.group",action);     //$NON-NLS-1$
		}
	}

	
	/**
	 * Returns a new action that captures the project area; the editor is opened only when the
	 * action runs, not when the menu is built.
	 */
	private Action getEditEnterpriseConfigurationAction(final IProjectArea projectArea) {	
		return new Action(Messages.EnterpriseConfigurationDomain_EDIT_ACTION_LABEL) {
			
			EnterpriseConfigurationEditorInput input = null;
			
			public void run() {
				// The repository is taken from the project area's origin and passed to the editor
				// input together with the area.
				ITeamRepository repository = (ITeamRepository) projectArea.getOrigin();	
				IWorkbenchPage activePage = fPartSite.getPage(); 
				// If the site has no page, running the action does nothing.
				if (activePage != null) {
				   try {
					 // Each run builds a fresh editor input and stores it in the field, replacing
					 // the one from any earlier run.
					 input = new EnterpriseConfigurationEditorInput(repository, projectArea);	
					 activePage.openEditor(input, input.getEditorId());	
					} catch (Exception e) {
						// Any failure while creating the input or opening the editor is logged
						// through the plug-in activator and not shown to the user.
						Activator.log(e);
					}
				}
			}
		};
	}

}
