/*
 * Tags CVS from components or whole workspaces picked in the UI. run reads the selection into
 * three parallel lists through getInput. A background user job then calls getComponents, which
 * connects to each workspace and expands the selection into one entry per distinct component. The
 * resolved lists feed a TagSelectionPart dialog opened on the display thread. Each helper shows an
 * error to the user and returns null on a problem, which stops the chain.
 */
package com.ibm.team.filesystem.ccvs.ui;

import com.ibm.team.filesystem.ccvs.ui.views.TagSelectionPart;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.parts.PartFactory;
import com.ibm.team.repository.rcp.ui.parts.Parts;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.importz.internal.ui.ImportLoggingHelper;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class CVSTagAction extends AbstractActionDelegate {
    
    
    public CVSTagAction() {
        super();
    }

    public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // input holds components, workspaces and repositories at indexes 0, 1 and 2; null means an
        // error has already been shown.
        final List[] input = getInput(selection);
        if (input == null) return;        
        Job job = new Job("Computing workspaces to tag") {
            protected IStatus run(IProgressMonitor monitor) {
                // getComponents opens workspace connections, which is why it runs inside the job.
                // It returns connections, component handles and per-component flags, in that
                // order, which is the order the TagSelectionInput constructor receives.
                final List[] components = getComponents(input[0], input[1], input[2], monitor);
                if (components != null) {
                    final TagSelectionPart.TagSelectionInput tagInput = new TagSelectionPart.TagSelectionInput(components[0], components[1], components[2]);
                    // The dialog needs the display thread, so greedyExec hands the runnable to the
                    // shell's display.
                    SWTUtil.greedyExec(shell.getDisplay(), new Runnable() {
                        public void run() {
                            Parts.openDialog(shell, tagInput, new PartFactory(TagSelectionPart.class));                
                        }
                    });
                }                
                // A null result also returns OK, because the error has already been displayed.
                return Status.OK_STATUS;
            }
        };
        job.setUser(true);
        job.schedule();
    }
   
    private static List[] getInput(IStructuredSelection sel) {
        // The three lists stay index-aligned: entry i of each list describes the i-th selected
        // element.
        List[] result = new List[3];
        result[0] = new ArrayList(sel.size());
        result[1] = new ArrayList(sel.size());
        result[2] = new ArrayList(sel.size());
                
        Iterator iterator = sel.iterator();
        while (iterator.hasNext()) {
            Object o = iterator.next();
            if (o instanceof ContributorPlaceComponentWrapper) {
                ContributorPlaceComponentWrapper wrapper = (ContributorPlaceComponentWrapper)o;
                result[0].add(wrapper.getComponent());
                result[1].add(wrapper.getWorkspace());
                result[2].add(wrapper.getRepository());
                continue;
            }        
            if (o instanceof ContributorPlaceWrapper) {
                ContributorPlaceWrapper wrapper = (ContributorPlaceWrapper)o;
                // A null component marks a whole-workspace selection, which getComponents expands
                // into all of that workspace's components.
                result[0].add(null);
                result[1].add(wrapper.getWorkspace());
                result[2].add(wrapper.getRepository());
                
                continue;
            }
            
            // A single element of an unknown type rejects the whole selection.
            ImportLoggingHelper.displayError("Failed to tag CVS", "Unknown selection type");
            return null;
        }
        
        return result;
    }
    	 
	/*
	 * Resolve the components to tag and the workspace each belongs to. A null component stands for
	 * all the components of its workspace. Returns null if there's a problem (shows the error to the user).
	 */
	private static List[] getComponents(List components, List workspaces, List repos, IProgressMonitor monitor) {
		// One tick for each selected element, spent when its workspace connection is obtained.
		SubMonitor progress = SubMonitor.convert(monitor, components.size());
		
		// Keyed by component item id, so each component appears once, mapped to the connection it
		// was selected under. The LinkedHashMap keeps the order in which components were first
		// added.
		Map componentMap = new LinkedHashMap();
		// Records only explicitly selected components; components reached only by expanding a
		// whole workspace never go in.
		Map ignoreMissingMap = new HashMap();
		
		try {
			Iterator componentIterator = components.iterator();
			Iterator workspaceIterator = workspaces.iterator();
			Iterator repoIterator = repos.iterator();
			
			while(componentIterator.hasNext()) {
				IWorkspaceHandle workspace = (IWorkspaceHandle) workspaceIterator.next();
				IComponentHandle component = (IComponentHandle)componentIterator.next();				
				ITeamRepository repo = (ITeamRepository)repoIterator.next();
				
				// Each selected element opens its own connection, even when several elements name
				// the same workspace.
				IWorkspaceConnection connection = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(workspace, progress.newChild(1));
				if (component == null) {
					// Expands the workspace into every component handle its connection reports.
					for (Iterator compHandleIterator = connection.getComponents().iterator(); compHandleIterator.hasNext();) {
						component = (IComponentHandle) compHandleIterator.next();						
						// put returns the connection stored earlier for the same component, if
						// any; an earlier entry under the same workspace is allowed and is simply
						// replaced.
						IWorkspaceConnection ws = (IWorkspaceConnection) componentMap.put(component.getItemId(), connection);

						// A component reached through two different workspaces aborts the whole
						// run.
						if (ws != null && !ws.getResolvedWorkspace().sameItemId(connection.getResolvedWorkspace())) {
							ImportLoggingHelper.displayError("Failed to tag CVS", "A component is selected under 2 different workspaces (" + ws.getName() + " and " + connection.getName() + ")");
							return null;								
						}	
						
					}
					// Skips the explicit-selection bookkeeping below, so expanded components stay
					// out of ignoreMissingMap.
					continue;
				}

				IWorkspaceConnection ws = (IWorkspaceConnection) componentMap.put(component.getItemId(), connection);
				if (ws != null && !ws.getResolvedWorkspace().sameItemId(connection.getResolvedWorkspace())) {
					ImportLoggingHelper.displayError("Failed to tag CVS", "A component is selected under 2 different workspaces (" + ws.getName() + " and " + connection.getName() + ")");
					return null;								
				}					
											
				// Only the presence of the key is read later; the FALSE value itself is never
				// checked.
				ignoreMissingMap.put(component.getItemId(), Boolean.FALSE);
			}
			
		} catch (TeamRepositoryException e) {
			ImportLoggingHelper.displayError("Failed to tag CVS", e);
			return null;
		}							
				
		List[] result = new List[3];
		result[0] = new ArrayList(componentMap.size());
		result[1] = new ArrayList(componentMap.size());
		result[2] = new ArrayList(componentMap.size());
		for (Iterator i = componentMap.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			// Rebuilds a component handle from the stored item id, with null as the second
			// argument.
			result[1].add(IComponent.ITEM_TYPE.createItemHandle((UUID)entry.getKey(), null));
			result[0].add(entry.getValue());
			// The flag is true only for components that were never selected explicitly. For
			// example, if workspace W holding A and B is selected whole and B is also selected on
			// its own, A gets true and B gets false.
			result[2].add(Boolean.valueOf(!ignoreMissingMap.containsKey(entry.getKey())));
		}	
		progress.done();
				
		return result;
	}	 

}
