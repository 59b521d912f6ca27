package com.ibm.team.filesystem.ui;

import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.wizards.newworkspace.Messages;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.SettableSelectionProvider;
import com.ibm.team.scm.client.IReadScopeDescriber;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;
import com.ibm.team.scm.common.dto.IReadScope;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * A FilteredViewer that can find and select components in a repository.
 *
 */
public class ComponentSelector extends FilteringElementSelector {

	/**
	 * Repository that every search runs against. It is read when a search job runs, so
	 * setRepository only affects later searches.
	 */
	private ITeamRepository repo;

	/**
	 * A wrapper around a component to allow for better information
	 */
	public class Entry {

		public Entry(IComponent component, ITeamRepository repo, IAuditable owner, IReadScope visibility) {
			this.component = component;
			// Kept so the image lookup can compare the owner with the contributor logged in to
			// this repository.
			this.repo = repo;
			this.owner = owner;
			this.visibility = visibility;
		}

		/**
		 * @return the Component that this wrapper is about
		 */
		public IComponent getComponent() {
			return component;
		}

		private IComponent component;
		private IAuditable owner;
		private IReadScope visibility;
		private ITeamRepository repo;
	}

	/**
	 * Has no history, so every run queries the repository.
	 */
	private class ComponentSearchJob extends AbstractSearchJob {

		protected ComponentSearchJob(FilteringElementSelector viewer) {
			super(viewer);
		}

		@Override
		protected Object[] getHistoryResult(IProgressMonitor monitor) throws CoreException {
			return new Object[0];
		}

		@Override
		protected SearchResult getSearchResult(Object[] historyElements, IProgressMonitor monitor) throws CoreException {
			// search criteria for components
			final IComponentSearchCriteria componentCriteria = IComponentSearchCriteria.FACTORY.newInstance();
			String searchPattern = getSearchPattern();
			// The pattern is trimmed and "*" is appended so the text matches as a prefix. For
			// example, " foo " becomes "foo*" and "foo*" stays as it is. An empty pattern becomes
			// "*" and matches every name.
			searchPattern = searchPattern.trim();
			if (!searchPattern.endsWith("*")) {  //$NON-NLS-1$
				searchPattern += "*";  //$NON-NLS-1$
			}
			componentCriteria.setPartialNameIgnoreCase(searchPattern);

			// A null owner, the default, means components of every owner are listed.
			if (owner != null) {
				componentCriteria.getFilterByOwnerOptional().add(owner);
			}

			try {
				IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
				// Integer.MAX_VALUE places no cap on the number of handles returned.
				List<IComponentHandle> componentHandles = wm.findComponents(componentCriteria, Integer.MAX_VALUE, monitor);

				List<Entry> results = new ArrayList<Entry>();
				// With no hits the owner, visibility and fetch calls are skipped, and the result
				// is an empty array.
				if (componentHandles.size() > 0) {
					// Find more information about the component and add it to the results

					// First fetch the owners and the visibilities
					List<IItemHandle> toFetch = new ArrayList<IItemHandle>();
					// Order matters here. Components go in first and owners after them, so the
					// fetched list can be split by position at componentHandles.size().
					toFetch.addAll(componentHandles);
					List<IAuditableHandle> componentOwners = wm.findOwnersForComponents(componentHandles, monitor);
					toFetch.addAll(componentOwners);
					List<IReadScope> componentVisibilities = wm.findReadScopeForComponents(componentHandles, monitor);

					// Now fetch the components and their owners
					List completeItems = repo.itemManager().fetchCompleteItems(toFetch, 0, monitor);
					// For example, with 3 components and 3 owners, indices 0-2 are components and
					// 3-5 are owners.
					List completeComponents = completeItems.subList(0, componentHandles.size());
					List<IAuditable> completeComponentOwners = completeItems.subList(componentHandles.size(), completeItems.size());

					// At this point all of the information is back so combine it into a wrapped object
					int i = 0;
					for (Object item : completeComponents) {
						IComponent component = (IComponent) item;
						// The i-th owner and visibility belong to the i-th component. This relies
						// on both lookups returning one element per handle, in the order of
						// componentHandles.
						results.add(new Entry(component, repo, completeComponentOwners.get(i), componentVisibilities.get(i)));
						i++;
					}
				}

				return new SearchResult(results.toArray(), true);
			} catch (TeamRepositoryException e) {
				// The repository failure becomes a CoreException with a localized message, and the
				// original is kept as the cause.
				throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", IStatus.ERROR, Messages.ComponentSelector_Search_Exception, e)); //$NON-NLS-1$
			} catch (OperationCanceledException e) {
				// Cancel was issued - do nothing
				return new SearchResult(new Object[0], true);
			}
		}
	}

	private SettableSelectionProvider selectionProvider;
	private IAuditableHandle owner;

	/**
	 * Creates a ComponentSelector on the initialRepo.
	 *
	 * @param initialRepo can not be null
	 * @param parent The parent composite to place this viewer in
	 * @param flags Flags for creating the viewer
	 * @param initalPattern an initial search pattern to use in the filter text
	 */
	public ComponentSelector(ITeamRepository initialRepo, Composite parent, int flags, String initalPattern) {
		// createLabelProvider must be static because it is evaluated as a super() argument, before
		// this instance exists.
		super(parent, flags, initalPattern, createLabelProvider());
		selectionProvider = new SettableSelectionProvider();
		repo = initialRepo;

		// Keep selection listens in sync
		getTable().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectionProvider.realSetSelection(new StructuredSelection(getSelection()));
			};
		});
		owner = null;
	}

	private static ElementLabelProvider createLabelProvider() {
		return new ElementLabelProvider() {
			@Override
			public String getText(Object element) {
				Entry entry = (Entry) element;
				IComponent component = entry.component;

				IAuditable owner = entry.owner;
				// Used when the owner is neither a contributor nor a process area, including when
				// it is null.
				String ownerName = Messages.ComponentSelector_unknown_owner;
				if (owner instanceof IContributor) {
					ownerName = ((IContributor) owner).getName();
				} else if (owner instanceof IProcessArea) {
					ownerName = ((IProcessArea) owner).getName();
				}

				IReadScope visibility = entry.visibility;
				String text = Messages.ComponentSelector_OWNER_VISIBILITY;
				String visibleText = ""; //$NON-NLS-1$
				visibleText = IReadScopeDescriber.FACTORY.shortDescription(visibility);

				// formate the label
				if (owner instanceof IProcessArea) {
					// Process-area owners use a different format string. Both formats are bound to
					// the same three arguments: name, owner and visibility.
					text = Messages.ComponentSelector_OWNER;
				}
				text = NLS.bind(text, new Object[] { component.getName(), ownerName, visibleText });
				return text;
			}

			@Override
			public ImageDescriptor getImageDescriptor(Object element) {
				Entry entry = (Entry) element;
				// Contributor owners get the self icon when they are the logged-in user, otherwise
				// the private icon. Team areas are checked before project areas.
				if (entry.owner instanceof IContributorHandle) {
					if (entry.repo.loggedInContributor().sameItemId(entry.owner)) {
						// component self owner by logged in user
						return ImagePool.SELF_COMPONENT;
					}
					return ImagePool.PRIVATE_COMPONENT;
				}
				if (entry.owner instanceof ITeamArea) {
					return ImagePool.TEAM_COMPONENT;
				}
				if (entry.owner instanceof IProjectArea) {
					return ImagePool.PROJECT_COMPONENT;
				}
				return ImagePool.COMPONENT;
			}

		};
	}

	/**
	 * @return An array of Entries for the current selection.
	 */
	public Entry[] getWrapperSelection() {
		Object[] objects = getSelection();
		List<Entry> result = new ArrayList<Entry>(objects.length);
		for (Object obj : objects) {
			// Anything in the selection that is not an Entry is dropped.
			if (obj != null && obj instanceof Entry) {
				result.add((Entry) obj);
			}
		}
		return result.toArray(new Entry[result.size()]);
	}

	@Override
	protected SyncJob createSyncJob() {
		return null;
	}

	@Override
	protected AbstractSearchJob createSearchJob() {
		return new ComponentSearchJob(this);
	}

	@Override
	protected AbstractSearchJob createCachedSearchJob(Object[] cachedElements) {
		return null;
	}

	@Override
	protected Object[] getHistoryElements() {
		return new Object[0];
	}

	@Override
	protected boolean canUseCachedResult() {
		return false;
	}

	/**
	 * @return A selection provider for this viewer.
	 */
	public ISelectionProvider getSelectionProvider() {
		return selectionProvider;
	}

	/**
	 * Sets the selection to the Entry that contains the given component.
	 *
	 * @param newSelection the component to select
	 */
	public void setSelection(Entry newSelection) {
		Table table = getTable();
		// A null selection clears the table and also notifies selectionProvider listeners with an
		// empty selection.
		if (newSelection == null) {
			table.deselectAll();
			selectionProvider.realSetSelection(new StructuredSelection());
			return;
		}

		for (TableItem item : table.getItems()) {
			Object data = item.getData();
			if (data != null && data instanceof Entry) {
				Entry entry = (Entry) data;
				// Entries are matched by component item id, not by identity, so an Entry from an
				// earlier search still finds its row. If no row matches, the selection is left
				// unchanged.
				if (newSelection.component.sameItemId(entry.component.getItemHandle())) {
					table.setSelection(item);
					return;
				}
			}
		}
	}

	/**
	 * Change the repository that this ComponentViewer is viewing.
	 *
	 * @param repo the repository to get the components from
	 */
	public void setRepository(ITeamRepository repo) {
		// The table is not refreshed here. The new repository is used by the next search.
		this.repo = repo;
	}

	/**
	 * Only show Components where the given owner owns them.
	 *
	 * @param owner the owner of the component to filter on
	 */
	public void filterOwner(IAuditableHandle owner) {
		// Null removes the owner filter. It takes effect on the next search.
		this.owner = owner;
	}

}
