package com.ibm.team.enterprise.internal.common.ui;

import com.ibm.team.enterprise.common.ui.Activator;
import com.ibm.team.enterprise.common.ui.IEnterpriseExtensionsNode;
import com.ibm.team.enterprise.common.ui.nls.Messages;
import com.ibm.team.enterprise.internal.common.client.EnterpriseConfigurationCache;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.rcp.ui.teamnavigator.Category;
import com.ibm.team.process.rcp.ui.teamnavigator.Domain;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.process.rcp.ui.teamnavigator.ProjectAreaCategory;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.ui.IWorkbenchPartSite;

public class EnterpriseExtensionsDomain extends Domain {

	public static final String NODE_PATH_ID = "EnterpriseExtensions"; //$NON-NLS-1$
	protected EnterpriseExtensionsDomainContentProvider fContentProvider;
	private EnterpriseExtensionsDomainLabelProvider fLabelProvider;
	private IProjectArea projectArea;

	public EnterpriseExtensionsDomain() {
		super();
	}

	public ITreePathContentProvider getContentProvider() {
		if (fContentProvider == null) {
			fContentProvider = new EnterpriseExtensionsDomainContentProvider(this);
		}
		return fContentProvider;
	}

	/**
	 * This domain contains the enterprise extensions nodes.
	 */
	public boolean contains(Object element) {
		if (element instanceof IEnterpriseExtensionsNode) {
			return true;
		}
		return false;
	}

	public ITreePathLabelProvider getLabelProvider() {
		if (fLabelProvider == null) {
			fLabelProvider = new EnterpriseExtensionsDomainLabelProvider();
		}
		return fLabelProvider;
	}

	/**
	 * Root is this domain object.
	 */
	public Object getRoot() {
		return this;
	}

	/**
	 * Supports project areas.
	 */
	public boolean supportsCategory(Category category) {
		if ((Object) category instanceof ProjectAreaCategory) {
			return true;
		}
		return false;
	}

	/**
	 * Add Domain-specific actions to the viewer context menu. As a side effect
	 * the enterprise configuration of the selected project area may be fetched.
	 *
	 * @param manager
	 * @param selection
	 */
	@Override
	public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {
		// An empty selection contributes nothing, not even the superclass actions.
		if (selection.isEmpty()) {
			return;
		}

		// For a selected project in the categories view trigger the fetch of
		// the enterprise configuration
		Job fetchConfiguration = null;
		Object obj = selection.getFirstElement();
		if (obj instanceof DomainSubtreeRoot) {
			Object category = ((DomainSubtreeRoot) obj).getCategoryElement();
			if (category instanceof ITeamArea) {
				category = ((ITeamArea) category).getProjectArea();
			}
			// The category element must be a team area or a project area; any other type fails
			// this cast.
			IProjectArea projectArea = (IProjectArea) category;
			ITeamRepository teamRepository = (ITeamRepository) projectArea.getOrigin();
			// Fetches only when the configuration is not cached, so repeated menu opens do not
			// refetch.
			if (!EnterpriseConfigurationCache.getInstance().has(projectArea)) {
				fetchConfiguration = fetchConfiguration(teamRepository, projectArea);
			}
		}

		// If the selection is one of the enterprise extension's object, then we give it
		// a chance to add more menu items.
		if (obj instanceof IEnterpriseExtensionsNode) {
			IEnterpriseExtensionsNode node = (IEnterpriseExtensionsNode)obj;
			node.contributeContextMenuActions(manager, selection);
		}

		// If the selection is one of the enterprise extension's object, or one of the project area
		// show the Enterprise Extensions related menu items.
		if ((obj instanceof IEnterpriseExtensionsNode) || (obj instanceof DomainSubtreeRoot)) {
			EnterpriseExtensionsDomainActionHelper actionHelper = new EnterpriseExtensionsDomainActionHelper(
					manager, selection, getWorkbenchPart().getSite());
			// Wait for a running fetch job to finish before contributing the actions.
			if (fetchConfiguration != null) {
				try {
					// Blocks the calling thread until the fetch ends, so the actions see the
					// configuration. If the wait is interrupted, it is logged and the actions are
					// contributed anyway.
					fetchConfiguration.join();
				} catch (InterruptedException e) {
					Activator.log(e);
				}
			}
			actionHelper.contributeActions();
		}
		// Superclass actions are always added after the enterprise ones.
		super.contributeContextMenuActions(manager, selection);
	}

	public void dispose() {
		if (fContentProvider != null) {
			// Only the content provider is released; a later getContentProvider() call creates a
			// new one.
			fContentProvider.dispose();
			fContentProvider = null;
		}
	}

	public boolean open(IWorkbenchPartSite site, IStructuredSelection selection) {
		if (selection.isEmpty()) {
			return false;
		}
		Object obj = selection.getFirstElement();

		if (obj instanceof IEnterpriseExtensionsNode) {
			IEnterpriseExtensionsNode node = (IEnterpriseExtensionsNode)obj;
			// Only the first selected element decides, even for a multi-selection.
			return node.open(site, selection);
		}
		return false;
	}

	@Override
	public boolean refresh(Object element) {
		if (element instanceof IEnterpriseExtensionsNode) {
			return ((IEnterpriseExtensionsNode) element).refresh();
		}
		return super.refresh(element);
	}

	/**
	 * Returns a sorter delegating to the sorters of parent nodes.
	 */
	public ViewerSorter getSorter() {
		// A new sorter is created on every call.
		return new DelegatingEnterpriseExtensionsSorter();
	}

	public IProjectArea getProjectArea() {
		return projectArea;
	}

	public void setProjectArea(IProjectArea projectArea) {
		this.projectArea = projectArea;
	}

	/**
	 * Clears the cached enterprise configuration of a project area and fetches it again.
	 *
	 * @param projectArea
	 *            the project area
	 * @return the job used for fetching, or <code>null</code> if no project area is given.
	 */
	public Job fetchConfiguration(IProjectArea projectArea) {
		Job fetchConfiguration = null;
		if (projectArea != null) {
			// Removing the cache entry first makes the job's has() check fail, so the
			// configuration is fetched again.
			EnterpriseConfigurationCache.getInstance().remove(projectArea);
			ITeamRepository teamRepository = (ITeamRepository) projectArea.getOrigin();
			fetchConfiguration = fetchConfiguration(teamRepository, projectArea);
		}
		return fetchConfiguration;
	}

	/**
	 * Waits for the given fetch job to finish.
	 */
	public void checkConfiguration(Job fetchConfiguration) {
		if (fetchConfiguration != null) {
			try {
				fetchConfiguration.join();
			} catch (InterruptedException e) {
				Activator.log(e);
			}
		}
	}

	/**
	 * Schedules a job fetching the enterprise configuration of a project area.
	 */
	private Job fetchConfiguration(final ITeamRepository teamRepository, final IProjectArea projectArea) {
		Job fetchConfiguration = new Job(Messages.EnterpriseConfigurationEditorInput_JOB) {
			protected IStatus run(IProgressMonitor monitor) {
				EnterpriseConfigurationCache instance = EnterpriseConfigurationCache.getInstance();
				try {
					// Fetch configuration only if not fetched already
					if (!instance.has(projectArea)) {
						instance.fetch(teamRepository, projectArea, monitor);
					}
				} catch (TeamRepositoryException e) {
					// A failed fetch is only printed; the job still returns OK, so a join returns
					// normally and the cache stays empty.
					e.printStackTrace();
				}
				return Status.OK_STATUS;
			}
		};

		// Scheduled at once; the job is returned so callers can wait on it with join() or
		// checkConfiguration().
		fetchConfiguration.schedule();
		return fetchConfiguration;
	}
}
