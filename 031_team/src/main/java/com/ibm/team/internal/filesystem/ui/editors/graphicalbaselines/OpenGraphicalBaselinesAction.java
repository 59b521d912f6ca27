/*
 * Decides when the "open graphical baselines" action is enabled and, when it runs, opens the
 * graphical baselines editor for the selected component. Each selected element is resolved to a
 * repository and a component, whether it is a workspace component wrapper, a component sync
 * context, a subcomponent change or a plain component wrapper. The action applies only while every
 * element agrees on both. selectionChanged and run repeat the same resolution steps, so a new
 * element kind or rule must be added to both. run also gathers the distinct workspaces behind the
 * selection and hands them, with the repository and component, to the editor input.
 */
package com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISubcomponentChange;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class OpenGraphicalBaselinesAction extends AbstractActionDelegate {
	
	

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		// Stays false for any selection that is not structured, so such selections always disable
		// the action.
		boolean isEnabled = false;
		if(selection instanceof IStructuredSelection){
			IStructuredSelection ss = (IStructuredSelection) selection;
			// For a multi-select make sure all components and repositories are the same
			ITeamRepository repo = null;
			IComponent component = null;
			
			// Each element is checked against the first one. For example, two rows for the same
			// component in the same repository leave the action enabled, but a second row for
			// another component disables it at once.
			for (Object o : ss.toArray()) {
				ITeamRepository currentRepo = null;
				IComponent currentComponent = null;
				
				if(o instanceof WorkspaceComponentWrapper){
					WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper)o;
					currentRepo= wrapper.getRepository();
					currentComponent = wrapper.getComponent();
					if(currentComponent == null){
						//one of the selections does not have a component
						//so not enabled
						action.setEnabled(false);
						return;
					}
				}else if(o instanceof IComponentSyncContext){
					IComponentSyncContext syncContext = (IComponentSyncContext)o;
					currentRepo= syncContext.localTeamRepository();
					currentComponent = syncContext.getComponent();
				}else if(o instanceof ISubcomponentChange){
					ISubcomponentChange componentNode = (ISubcomponentChange)o;
					// The repository comes from the origin of the change set handle on the
					// change's remote activity, cast to ITeamRepository.
					currentRepo= (ITeamRepository) componentNode.getRemoteActivity().getChangeSetHandle().getOrigin();
					currentComponent = componentNode.getComponent();
					if(componentNode.isComponentInaccessible() ||
							componentNode.isComponentMissingFromWorkspace()){
						//one of the selections does not have a component
						//so not enabled
						action.setEnabled(false);
						return;
					}
				}else if (o instanceof ComponentWrapper){
					ComponentWrapper wrapper = (ComponentWrapper)o;
					currentRepo= wrapper.getRepository();
					currentComponent = wrapper.getComponent();
				}
				// The first resolved repository becomes the reference. Later ones are compared by
				// getId, not by object identity.
				if (repo==null){
					repo = currentRepo;
				}else if (repo!=null && !repo.getId().equals(currentRepo.getId())){
					//selection spans repos, so not enabled
					action.setEnabled(false);
					return;
				}
				// Components are matched with sameItemId, so two different objects for the same
				// component item still count as one component.
				if (component==null){
					component=currentComponent;
				}else if(component!=null && !currentComponent.sameItemId(component)){
					//selection spans components so not enabled
					action.setEnabled(false);
					return;
				}
			}
			// An empty selection, or one made only of unrecognised elements, leaves both values
			// null and the action disabled.
			isEnabled = repo!=null && component!=null;
		}
		action.setEnabled(isEnabled);
	}
	
	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		ITeamRepository repo = null;
		IComponent component = null;
		// Keyed by item id, so a workspace reached through several selected elements is passed to
		// the editor only once.
		Map<UUID,IWorkspace> workspaces = new HashMap<UUID,IWorkspace>();
		
		for (Object o : selection.toArray()) {
			ITeamRepository currentRepo = null;
			IComponent currentComponent = null;
			IWorkspace workspace = null;
			
			if(o instanceof WorkspaceComponentWrapper){
				WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper)o;
				currentRepo= wrapper.getRepository();
				workspace = wrapper.getWorkspace();
				currentComponent = wrapper.getComponent();
				// Here the loop breaks rather than returning, so the repository and component
				// gathered from earlier elements can still open the editor.
				if(currentComponent == null){
					//one of the selections does not have a component
					//so stop collecting
					break;
				}
			}else if(o instanceof IComponentSyncContext){
				IComponentSyncContext syncContext = (IComponentSyncContext)o;
				currentRepo= syncContext.localTeamRepository();
				// The outgoing team place may be null. The element still supplies a repository and
				// a component, just no workspace.
				IWorkspaceConnection wc = syncContext.getOutgoingTeamPlace();
				if(wc != null){
					workspace = wc.getResolvedWorkspace();
				}
				currentComponent = syncContext.getComponent();
			}else if(o instanceof ISubcomponentChange){
				ISubcomponentChange componentNode = (ISubcomponentChange)o;
				currentRepo= (ITeamRepository) componentNode.getRemoteActivity().getChangeSetHandle().getOrigin();
				IWorkspaceConnection wc = componentNode.getContainingWorkspaceConnection();
				if(wc != null){
					workspace = wc.getResolvedWorkspace();
				}
				currentComponent = componentNode.getComponent();
			}else if (o instanceof ComponentWrapper){
				ComponentWrapper wrapper = (ComponentWrapper)o;
				currentRepo= wrapper.getRepository();
				currentComponent = wrapper.getComponent();
			}
			if (repo==null){
				repo = currentRepo;
			}else if (repo!=null && !repo.getId().equals(currentRepo.getId())){
				//selection spans repos, so nothing to open
				return;
			}
			if (component==null){
				component=currentComponent;
			}else if(component!=null && !currentComponent.sameItemId(component)){
				//selection spans components so nothing to open
				return;
			}
			if(workspace != null){
				workspaces.put(workspace.getItemId(), workspace);
			}
		}
		// This repeats the enablement rule, so nothing opens when no element resolved both a
		// repository and a component.
		if(repo!=null && component!=null){
			GraphicalBaselinesEditorInput input = new GraphicalBaselinesEditorInput();
			input.setComponent(component);
			input.setRepository(repo);
			// The list follows HashMap iteration order, not the order of the selection.
			input.setWorkspaces(new ArrayList<IWorkspace>(workspaces.values()));
			
			GraphicalBaselinesEditor.open(page, input);
		}
	}
}
