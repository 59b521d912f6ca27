/*
 * Lists z/OS translator system definitions as children of the translators node that sits under the
 * language definitions node. It follows the same lazy pattern as that parent: guard against
 * overlapping fetches, query by item type with the archive preference, wrap each result in a
 * TranslatorNodeEE, store the list and pass it to the collector. A single child is refreshed by a
 * background job that refetches its definition and then repaints it through the viewer supplied at
 * construction. Unlike the language definitions node, it has no refresh flag and clears no cache.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.langdef;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainRegistry;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosTranslator;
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
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.IElementCollector;

public class TranslatorsNodeEE extends AbstractEnterpriseExtensionsNode{

	/**
	 * This will restrict multiple fetches
	 */
	private boolean fFetchInProgress;
	
	/**
	 * Starts as an immutable empty list, so refreshNode(ISystemDefinition) before the first fetch
	 * does nothing; each fetch replaces the whole list.
	 */
	private List<TranslatorNodeEE> elements = Collections.emptyList();
	
	public TranslatorsNodeEE(IProjectAreaHandle projectAreaHandle, DomainSubtreeRoot domainSubtreeRoot, LanguageDefinitionsNodeEE langDefsNodeEE, Viewer viewer) {
		setProjectAreaHandle(projectAreaHandle);
		setDomainSubtreeRoot(domainSubtreeRoot);
		setParent(langDefsNodeEE);
		// The viewer is set here, not looked up later; it is the viewer that refreshNode repaints.
		setViewer(viewer);
	}

	@Override
	public Image getIcon() {
		return ZDefUIPlugin.getImage("icons/obj16/translators_obj.gif"); //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return Messages.TranslatorsNodeEE_Translators;
	}

	@Override
	public boolean hasChildren() {
		return true;
	}

	@Override
	public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {

		// An empty selection adds no actions, including none from the superclass.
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
			// Checked and set under the node's lock; an overlapping call returns without calling
			// done on its own collector or monitor.
			if (fFetchInProgress)
				return;
			fFetchInProgress = true;
		}
		try {
			// -1 is IProgressMonitor.UNKNOWN, so the progress is indeterminate.
			monitor.beginTask("", -1); //$NON-NLS-1$
			getChildrenOfTranslatorsNode(getDomainSubtreeRoot(), collector, monitor);
		} finally {
			// Reset in finally so a thrown query still lets a later expansion retry.
			fFetchInProgress = false;
			collector.done();
			monitor.done();
		}
	}

	private void getChildrenOfTranslatorsNode(DomainSubtreeRoot parent, IElementCollector collector,
			IProgressMonitor monitor) {

		Object category = parent.getCategoryElement();
		// A team area category is replaced by its project area; any other non-handle category
		// fails at the cast below.
		if (category instanceof ITeamArea) {
			category = ((ITeamArea) category).getProjectArea();
		}

		IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) category;
		
		List<TranslatorNodeEE> nodes = new ArrayList<TranslatorNodeEE>();
		ITeamRepository teamRepository = (ITeamRepository) projectAreaHandle.getOrigin();
		ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(teamRepository);
	
		try {
			//Check preference for including archived items
			boolean showArchived = EnterpriseExtensionsDomainRegistry.getInstance().getArchivefilterListener().isShowArchived();
			DomainSubtreeRoot treeRoot = getDomainSubtreeRoot();
			// Uses the same small profile as getFetchTranslatorJob, so listed and refetched
			// translators expose the same fields.
			List<ISystemDefinition> sysDefs = client.findSystemDefinitions(IZosTranslator.ITEM_TYPE,
					projectAreaHandle, -1, showArchived, Arrays.asList(ISystemDefinition.SMALL_PROFILE), monitor);
			
			for(ISystemDefinition handle: sysDefs) {
				nodes.add(new TranslatorNodeEE(projectAreaHandle, handle, treeRoot, this));
			}
		} catch (TeamRepositoryException e) {
			// On failure the trace is printed and an empty list is stored and collected, so the
			// node shows no children.
			e.printStackTrace();
		}
		// Stored before collection so that later refreshNode(ISystemDefinition) calls find these
		// instances.
		setElements(nodes);
		collector.add(nodes.toArray(), monitor);
		
	}
	
	public List<TranslatorNodeEE> getElements() {
		return elements;
	}
	public void setElements(List<TranslatorNodeEE> elements) {
		this.elements = elements;
	}
	
	public boolean fetchAndUpdate(TranslatorNodeEE element) {
		
		SystemDefinitionJob job = getFetchTranslatorJob(element);
		job.schedule();
		// Always true, because the update happens asynchronously in the scheduled job.
		return true;
	}
	
	protected SystemDefinitionJob getFetchTranslatorJob(final TranslatorNodeEE element) {
		return new SystemDefinitionJob(
				NLS.bind(Messages.DsDefDomainContentProvider_REFRESH_NODE_JOB_NAME, element.getLabel()), true) {
			@Override
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
			
				ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(TranslatorsNodeEE.this.getTeamRepository());
				
				ISystemDefinition def = client.fetchSystemDefinition(element.getSystemDefinition(), Arrays.asList(ISystemDefinition.SMALL_PROFILE), monitor);
				// When the fetch returns null, the node keeps its old definition and is not
				// repainted.
				if(def != null) {
					element.setTranslator(def);
					TranslatorsNodeEE.this.refreshNode(element);
				}
				return Status.OK_STATUS;
			}
		};
		
	}
	
	private void refreshNode(final TranslatorNodeEE element) {
		// The job thread cannot touch SWT widgets, so the repaint is posted to the display; it is
		// skipped if the viewer is missing or its control is disposed.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (getViewer() != null && !getViewer().getControl().isDisposed()) {
					((TreeViewer)getViewer()).refresh(element);
				}
			}
		});
	}
	
	/**
	 * Updates only the first child whose item id matches; a definition not in the list is ignored.
	 */
	public void refreshNode(ISystemDefinition systemDefinition) {
		for (TranslatorNodeEE element : getElements()) {
			if (element.getSystemDefinition().sameItemId(systemDefinition)) {
				element.setTranslator(systemDefinition);
				refreshNode(element);
				break;
			}
		}
	}
}
