/*
 * Builds the tree node that lists z/OS language definitions for a project area in a team navigator
 * domain, loading its children lazily through a deferred collector. When the node is expanded,
 * fetchDeferredChildren resolves the category to a project area. It then adds one shared
 * translators node, queries the system definition client for language definition items and wraps
 * each one in a LanguageDefinitionNodeEE. The list is kept so that later single-item refreshes can
 * find nodes by item id. Refreshing one child schedules a job that refetches its definition and
 * then repaints that child on the UI thread. The nested sorter decides the order of children in
 * the viewer.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.langdef;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainRegistry;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.client.cache.ItemCacheFactory;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.SystemDefinitionJob;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.ZDefUIPlugin;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.actions.SystemDefDomainActionHelper;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.IElementCollector;
import org.eclipse.ui.progress.PendingUpdateAdapter;

public class LanguageDefinitionsNodeEE extends AbstractEnterpriseExtensionsNode {

	/**
	 * This will restrict multiple fetches
	 */
	private boolean fFetchInProgress;
	
	/**
	 * Set only by refresh() and never cleared in this class, so once it is true every later child
	 * fetch ends by calling ItemCacheFactory.clearFunction for the project area.
	 */
	private boolean isRefresh;
	
	/**
	 * Created on first use and then reused, so each fetch hands the collector the same translators
	 * node instance, along with the children it has already loaded.
	 */
	private TranslatorsNodeEE fTranslatorsNode;
	
	/**
	 * Starts as an immutable empty list, so refreshNode(ISystemDefinition) called before any fetch
	 * loops over nothing; each fetch replaces the whole list.
	 */
	private List<LanguageDefinitionNodeEE> elements = Collections.emptyList();
	
	private ViewerSorter fViewerSorter;

	@Override
	public Image getIcon() {
		return ZDefUIPlugin.getImage("icons/obj16/langdefs_obj.gif"); //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return Messages.LanguageDefinitionsNodeEE_languageDefinitions;
	}

	@Override
	public boolean hasChildren() {
		return true;
	}

	@Override
	public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {

		// An empty selection contributes nothing, not even the superclass actions.
		if(selection.isEmpty()) {
		    return;
		}
		
        SystemDefDomainActionHelper actionHelper = new SystemDefDomainActionHelper(manager, selection, getDomainSubtreeRoot().getDomain().getWorkbenchPart().getSite());
        actionHelper.contributeActions();

		super.contributeContextMenuActions(manager, selection);
	}

	@Override
	public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor) {

		// Check if already fetching
		synchronized (this) {
			// The check and the set happen under one lock, so a second expansion while a fetch
			// runs returns at once, without calling done on its collector or monitor.
			if (fFetchInProgress)
				return;
			fFetchInProgress = true;
		}
		try {
			// -1 is IProgressMonitor.UNKNOWN, which makes the progress indeterminate.
			monitor.beginTask("", -1); //$NON-NLS-1$
			getChildrenOfLanguageDefinitionsNode(getDomainSubtreeRoot(), collector, monitor);
		} finally {
			// Cleared in finally so that a failed query still lets the next expansion fetch again;
			// collector.done tells the viewer the child list is complete.
			fFetchInProgress = false;
			collector.done();
			monitor.done();
		}

	}

	private void getChildrenOfLanguageDefinitionsNode(DomainSubtreeRoot parent, IElementCollector collector,
			IProgressMonitor monitor) {

		Object category = parent.getCategoryElement();
		// Team area categories are mapped to their owning project area; any other category is cast
		// directly, and a value of another type throws ClassCastException.
		if (category instanceof ITeamArea) {
			category = ((ITeamArea) category).getProjectArea();
		}

		IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) category;
		
		// The translators node is added before the query, so it still appears when the query
		// fails.
		collector.add(getTranslatorsNode(parent), monitor);
		List<LanguageDefinitionNodeEE> nodes = new ArrayList<LanguageDefinitionNodeEE>();
		ITeamRepository teamRepository = (ITeamRepository) projectAreaHandle.getOrigin();
		ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(teamRepository);
	
		try {
			//Check preference for including archived items
			boolean showArchived = EnterpriseExtensionsDomainRegistry.getInstance().getArchivefilterListener().isShowArchived();
			DomainSubtreeRoot treeRoot = getDomainSubtreeRoot();
			// Uses the same small profile that the single-item refetch job uses, so list entries
			// and refreshed entries carry the same fields.
			List<ISystemDefinition> sysDefs = client.findSystemDefinitions(IZosLanguageDefinition.ITEM_TYPE, projectAreaHandle, -1, showArchived, Arrays.asList(ISystemDefinition.SMALL_PROFILE), monitor);
			for(ISystemDefinition handle: sysDefs) {
				nodes.add(new LanguageDefinitionNodeEE(projectAreaHandle, handle, treeRoot, this));
			}
		} catch (TeamRepositoryException e) {
			// On a repository error the trace is printed and nodes stays empty, so only the
			// translators node is shown.
			e.printStackTrace();
		}
		// Stored before being handed to the collector so refreshNode(ISystemDefinition) can match
		// these exact instances.
		setElements(nodes);
		collector.add(nodes.toArray(), monitor);
		
		if(isRefresh){
			ItemCacheFactory.clearFunction(teamRepository, projectAreaHandle);
		}

	}
	
	private TranslatorsNodeEE getTranslatorsNode(DomainSubtreeRoot parent) {
		if(fTranslatorsNode == null) {
			fTranslatorsNode = new TranslatorsNodeEE(getProjectAreaHandle(), getDomainSubtreeRoot(), this, getViewer());
		}
		return fTranslatorsNode;
	}

	public TranslatorsNodeEE getTranslatorsNode() {
		return getTranslatorsNode(getDomainSubtreeRoot());
	}

	public List<LanguageDefinitionNodeEE> getElements() {
		return elements;
	}
	public void setElements(List<LanguageDefinitionNodeEE> elements) {
		this.elements = elements;
	}
	
	/**
	 * Returns true as soon as the job is scheduled; the node is updated later, off the caller's
	 * thread.
	 */
	public boolean fetchAndUpdate(LanguageDefinitionNodeEE element) {
		
		SystemDefinitionJob job = getFetchLanguageDefinitionJob(element);
		job.schedule();
		return true;
	}
	
	protected SystemDefinitionJob getFetchLanguageDefinitionJob(final LanguageDefinitionNodeEE element) {
		
		return new SystemDefinitionJob(
				NLS.bind(Messages.DsDefDomainContentProvider_REFRESH_NODE_JOB_NAME, element.getLabel()), true) {
			@Override
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
			
				ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(LanguageDefinitionsNodeEE.this.getTeamRepository());
				
				// A null result leaves the node's current definition and display untouched.
				ISystemDefinition def = client.fetchSystemDefinition(element.getSystemDefinition(), Arrays.asList(ISystemDefinition.SMALL_PROFILE), monitor);
				if(def != null) {
					element.setLanguageDefinition(def);
					LanguageDefinitionsNodeEE.this.refreshNode(element);
				}
				return Status.OK_STATUS;
			}
		};
		
	}
	
	@Override
	public boolean refresh() {
		// Returns false and only sets the flag; the cache is cleared on the next child fetch.
		isRefresh = true;
		return false;
	}
	
	private void refreshNode(final LanguageDefinitionNodeEE element) {
		// The job runs off the UI thread, so the repaint is posted to the display thread; the
		// disposed check covers a view closed before the runnable runs.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (getViewer() != null && !getViewer().getControl().isDisposed()) {
					((TreeViewer)getViewer()).refresh(element);
				}
			}
		});
	}
	
	/**
	 * Matches by item id and stops at the first match; an unknown definition changes nothing.
	 */
	public void refreshNode(ISystemDefinition systemDefinition) {
		for (LanguageDefinitionNodeEE element : getElements()) {
			if (element.getSystemDefinition().sameItemId(systemDefinition)) {
				element.setLanguageDefinition(systemDefinition);
				refreshNode(element);
				break;
			}
		}
	}
	
	@Override
	public ViewerSorter getSorter() {

		if (fViewerSorter == null) {
			fViewerSorter = new LangDefDomainViewerSorter();
		}

		return fViewerSorter;
	}

	/**
	 * Compares in tiers: pending placeholders, then the translators node ahead of language
	 * definitions, then labels within the same node type.
	 */
	public static class LangDefDomainViewerSorter extends ViewerSorter {
		@Override
		public int compare(Viewer viewer, Object element1, Object element2) {
			
			// Always place PendingUpdateAdapter children at the start of the list
			if (element1 instanceof PendingUpdateAdapter && element2 instanceof PendingUpdateAdapter)
				return 0;
			else if (element1 instanceof PendingUpdateAdapter)
				return -1;
			else if (element2 instanceof PendingUpdateAdapter)
				return 1;

			if(element1 instanceof LanguageDefinitionNodeEE && element2 instanceof TranslatorsNodeEE) {
				return 1;
			}
			else if(element1 instanceof TranslatorsNodeEE && element2 instanceof LanguageDefinitionNodeEE) {
				return -1;
			}
			else if(element1 instanceof LanguageDefinitionNodeEE && element2 instanceof LanguageDefinitionNodeEE) {
				LanguageDefinitionNodeEE node1 = (LanguageDefinitionNodeEE) element1;
				LanguageDefinitionNodeEE node2 = (LanguageDefinitionNodeEE) element2;
				// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha" because 'Z'
				// (90) is less than 'a' (97).
				return node1.getLabel().compareTo(node2.getLabel());
			}
			else if(element1 instanceof TranslatorNodeEE && element2 instanceof TranslatorNodeEE) {
				TranslatorNodeEE node1 = (TranslatorNodeEE) element1;
				TranslatorNodeEE node2 = (TranslatorNodeEE) element2;
				return node1.getLabel().compareTo(node2.getLabel());
			}
			
			// Any other pairing compares equal and keeps the order the viewer's sort leaves it in.
			return 0;
		}
	}
}
