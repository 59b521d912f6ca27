package com.ibm.team.enterprise.smpe.ui.domain;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainRegistry;
import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.smpe.ui.actions.FunctionDefinitionDomainActionHelper;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.SystemDefinitionJob;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.IElementCollector;

/**
 * Folder node under a version definitions node. Its children are function definition nodes, loaded
 * when the tree expands. Packaging function accessors delegate to that version definitions node.
 */
public class FunctionDefinitionsNodeEE extends AbstractEnterpriseExtensionsNode {


	/**
	 * The function definitions element in the tree of the team navigator.
	 * Each function definition appears as a child of this node.
	 */



	private boolean fetchInProgress;
	/**
	 * Starts as an immutable empty list. Each fetch replaces the whole list; it is never modified
	 * in place.
	 */
	private List<FunctionDefinitionNodeEE> elements = Collections.emptyList();
	private final VersionDefinitionsNodeEE versionDefinitionsNodeEE;
	
	/**
	 * Creates the function definitions node in the team navigator.
	 * 
	 * @param projectAreaHandle
	 *            the owning project area
	 * @param domainSubtreeRoot
	 *            the position of the root in the tree in the team navigator
	 * @param versionDefinitionsNodeEE
	 *            the parent version definitions node
	 * @param viewer
	 *            the containing viewer, used to refresh the corresponding
	 *            element in the UI
	 */

	public FunctionDefinitionsNodeEE(
			IProjectAreaHandle projectAreaHandle, 
			DomainSubtreeRoot domainSubtreeRoot,
			VersionDefinitionsNodeEE versionDefinitionsNodeEE, Viewer viewer) {
		super();
		setProjectAreaHandle(projectAreaHandle);
		setDomainSubtreeRoot(domainSubtreeRoot);
		setParent(versionDefinitionsNodeEE);
		setViewer(viewer);
		this.versionDefinitionsNodeEE = versionDefinitionsNodeEE;
	}



	@Override
	public final void contributeContextMenuActions(IMenuManager menuManager, IStructuredSelection selection) {

		if(selection.isEmpty()) {
			return;
		}
		
		FunctionDefinitionDomainActionHelper actionHelper = new FunctionDefinitionDomainActionHelper(
				menuManager,
				selection,
				getDomainSubtreeRoot().getDomain().getWorkbenchPart().getSite());

		actionHelper.contributeActions();
		super.contributeContextMenuActions(menuManager, selection);

	}



	/**
	 * Schedules a job that fetches the given function definition node again
	 * 
	 * @param element
	 */


	public final boolean fetchAndUpdate(final FunctionDefinitionNodeEE element) {

		// Returns at once. The job refetches the definition and updates the viewer later.
		SystemDefinitionJob job = getFetchFunctionDefinitionJob(element);
		job.schedule();

		return true;
	}



	/**
	 * Get the function definitions of the project area.
	 * 
	 * The children are fetched synchronously so the node does not render
	 * with spinners. Overlapping fetches are skipped.
	 * 
	 * @param collector
	 *            the collector where element are added
	 * @param monitor
	 *            the progress monitor used to indicate progress and
	 *            cancellation
	 */

	public final void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor) {

		// The check and the set happen under the lock, so only one expansion starts a fetch. An
		// overlapping call returns without calling done() on its collector.
		synchronized (this) {
			if (fetchInProgress)
				return;
			else
				fetchInProgress = true;
		}
		try {
			monitor.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
			getChildrenOfFunctionDefinitionsNode(getDomainSubtreeRoot(), collector, monitor);
			// The version node is refreshed after the function children on every fetch.
			versionDefinitionsNodeEE.refreshVersions();
		} finally {
			// Cleared in finally so a failed fetch does not block later ones. Collector and
			// monitor are always told the work is done.
			fetchInProgress = false;
			collector.done();
			monitor.done();
		}
	}


	/**
	 * Finds the function definitions of the project area and adds a node for
	 * each of them to the collector.
	 * 
	 * @param domainSubtreeRoot
	 * @param collector
	 *            the collector where the result must be added
	 * @param monitor
	 */


	private final void getChildrenOfFunctionDefinitionsNode(
			DomainSubtreeRoot domainSubtreeRoot, IElementCollector collector,IProgressMonitor monitor) {
		Object categoryElement = domainSubtreeRoot.getCategoryElement();
		// A subtree rooted on a team area is mapped to its project area, which is what definitions
		// are queried by.
		if (categoryElement instanceof ITeamArea) {
			categoryElement = ((ITeamArea)categoryElement).getProjectArea();
		}
		
		// Any other category element must be a project area handle, or this cast throws.
		final IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) categoryElement;
		
		final ITeamRepository teamRepository = (ITeamRepository) projectAreaHandle.getOrigin();
		final ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(teamRepository);
		List<ISystemDefinition> applicationHandles = null;

		ArrayList<FunctionDefinitionNodeEE> applicationNodes = new ArrayList<FunctionDefinitionNodeEE>();
		try {
			DomainSubtreeRoot subtreeRoot = getDomainSubtreeRoot();


			// The archive filter decides whether archived definitions are fetched and shown.
			boolean archived = EnterpriseExtensionsDomainRegistry.getInstance().getArchivefilterListener().isShowArchived();
			// Uses the small profile, the same one the single-node refetch below uses.
			applicationHandles = client.findSystemDefinitions(IFunctionDefinition.ITEM_TYPE, projectAreaHandle, -1, archived, Arrays.asList(ISystemDefinition.SMALL_PROFILE), monitor);

			for (ISystemDefinition app : applicationHandles) {
				FunctionDefinitionNodeEE newNode = new FunctionDefinitionNodeEE(
					projectAreaHandle, app, subtreeRoot, this);
				applicationNodes.add(newNode);
			}

		} catch (TeamRepositoryException e) {
			// On a repository failure the error is only printed. The node then ends up with an
			// empty child list.
			e.printStackTrace();
		}
		// Elements are stored before they reach the collector, so refreshNode can find them by
		// item id.
		setElements(applicationNodes);
		collector.add(applicationNodes.toArray(), monitor);
	}





	private final SystemDefinitionJob getFetchFunctionDefinitionJob(final FunctionDefinitionNodeEE element) {

		// The job title is the refresh message bound to the node's current label.
		return new SystemDefinitionJob(NLS.bind(Messages.FunctionDefinitionsNodeEE_Action_Refresh,element.getLabel()),true) {
			@Override
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				
				ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(FunctionDefinitionsNodeEE.this.getTeamRepository());
				ISystemDefinition smallSystemDefinition = client.fetchSystemDefinition(element.getSystemDefinition(), Arrays.asList(ISystemDefinition.SMALL_PROFILE), monitor);

				// set function definition reference in function definition node
				if (smallSystemDefinition != null) {
				    // A null fetch result leaves the node untouched. Otherwise the node is updated
				    // before the viewer refresh is queued, so the redraw reads the new definition.
				    element.setFunctionDefinition(smallSystemDefinition);

					// refresh only this function definition node
				    refreshNode(element);

				}
				return Status.OK_STATUS;
			}
		};
	}


	public List<FunctionDefinitionNodeEE> getElements() {
		return elements;
	}


	/**
	 * Return the icon for the node.
	 * 
	 * @return Image node icon
	 */

	public final Image getIcon() {
		return SmpeUIPlugin.getImage("icons/obj16/functions_obj.gif");
	}



	/**
	 * Return the label for the node.
	 * 
	 * @return String node label
	 */

	public final String getLabel() {
		return Messages.FunctionDefinitionsNodeEE_Label_FunctionDefinitions;
	}



	/**
	 * Returns the package function ids from the corresponding version node
	 * 
	 * @return Set<String> the package function ids
	 */
	
    public final Set<String> getPackagingFunctionIds() {
        return versionDefinitionsNodeEE.getPackagingFunctionIds();
    }

    
	/**
	 * Returns the package function names from the corresponding version node
	 * 
	 * @return Set<String> the package function names
	 */
	
    public final Set<String> getPackagingFunctionNames() {
        return versionDefinitionsNodeEE.getPackagingFunctionNames();
    }

    
	/**
	 * Returns the package functions from the corresponding version node
	 * 
	 * @return List{@literal <IFunctionDefinition>} the package functions
	 */
	
    public final List<IFunctionDefinition> getPackagingFunctions() {
        return versionDefinitionsNodeEE.getPackagingFunctions();
    }

    
	/**
	 * Returns true to avoid spinners when fetching the child function definitions
	 * 
	 * @return boolean
	 */

	public final boolean hasChildren() {
		// Always true, so the tree shows an expand arrow without fetching first. An empty fetch
		// then just yields no children.
		return true;
	}

	/**
	 * Returns whether this node should even be visible, should only be visible when SMPE is enabled.
	 * 
	 * @return true if SMPE is enabled and the node is otherwise visible; false otherwise
	 */

	@Override
	public final boolean isVisible() {
		try {
			// Asks the repository with no progress monitor. Any repository failure is logged and
			// hides the node.
			if (!ClientFactory.getSystemDefinitionModelClient(getTeamRepository()).isSMPEEnabled(null)) {
				return false;
			}
		} catch (TeamRepositoryException e) {
			SmpeUIPlugin.log(e);
			return false;
		}
		return super.isVisible();
	}



	/**
	 * Refreshes the branch starting with this node
	 */


	@Override
	public final boolean refresh() {
		return super.refresh();
	}



	private final void refreshNode(final FunctionDefinitionNodeEE element) {

		// Viewer updates must run on the UI thread, and this is reached from the background fetch
		// job.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {

				// The viewer may be missing or already disposed by the time the runnable runs.
				if ((getViewer() != null) && !getViewer().getControl().isDisposed()) {
					((TreeViewer) getViewer()).refresh(element);
				}
			}
		});
	}

	public void refreshNode(ISystemDefinition systemDefinition) {
		List<FunctionDefinitionNodeEE> elements = getElements();
		for (FunctionDefinitionNodeEE element : elements) {
			// Matches by item id, not object identity, so a freshly fetched copy finds its node.
			// Only the first match is updated.
			if (element.getSystemDefinition().sameItemId(systemDefinition)) {
				element.setFunctionDefinition(systemDefinition);
				refreshNode(element);
				break;
			}
		}
		
	}

	public void setElements(List<FunctionDefinitionNodeEE> elements) {
		this.elements = elements;
	}



	/**
	 * Sets the package functions on the corresponding version node
	 * 
	 * @param functions the packaging functions
	 */
	
    public final void setPackagingFunctions(List<IFunctionDefinition> functions) {
        versionDefinitionsNodeEE.setPackagingFunctions(functions);
    }

    
}
