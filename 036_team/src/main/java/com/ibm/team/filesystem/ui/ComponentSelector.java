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
 * This class provides a non-modal element selector for components
 */
public class ComponentSelector extends FilteringElementSelector {
	
	/**
	 * Entries are simple tokens that describe the output
	 *
	 */
	public class Entry {
		private IComponent component;
		private IAuditable owner;
		private IReadScope visibility;
		private ITeamRepository repo;

		/**
		 * Holds one search hit. The label provider reads these fields directly. A null owner, or
		 * one that is neither a contributor nor a process area, is shown as the unknown-owner
		 * text.
		 */
		public Entry(IComponent component, ITeamRepository repo, IAuditable owner, IReadScope visibility) {
			this.component = component;
			this.repo = repo;
			this.owner = owner;
			this.visibility = visibility;
		}
		
		public IComponent getComponent() {
			return component;
		}
	}

	
	/**
	 * The repository to search for components
	 */
	private ITeamRepository repo;
	

	
	/**
	 * A search job inner class for the component selector.
	 *
	 */
	private class ComponentSearchJob extends AbstractSearchJob {
		protected ComponentSearchJob(FilteringElementSelector viewer) {
			super(viewer);
		}
		
	    protected Object[] getHistoryResult(IProgressMonitor monitor) throws CoreException {
	    	// No history
	        return new Object[0];
	    }

		/**
		 * Builds a case-insensitive, alphabetical name search from the current filter text. It
		 * also applies the owner filter, if one is set.
		 */
		protected SearchResult getSearchResult(Object[] historyElements, IProgressMonitor monitor)
				throws CoreException {

			IComponentSearchCriteria componentCriteria = IComponentSearchCriteria.FACTORY.newInstance();
			String searchPattern = getSearchPattern();
			// The pattern is trimmed and then always ends in "*", so the search is a prefix match.
			// For example, "  core" becomes "core*", "core*" stays as it is, and an empty pattern
			// becomes "*".
			searchPattern = searchPattern.trim();
			if (!searchPattern.endsWith("*")) //$NON-NLS-1$
				searchPattern = searchPattern + "*"; //$NON-NLS-1$
			componentCriteria.setPartialNameIgnoreCase(searchPattern);
			componentCriteria.setAlphabetical(true);
			// The owner is read at search time, so filterOwner only affects later searches. Null
			// means no owner filter.
			if (owner != null)
				componentCriteria.getFilterByOwnerOptional().add(owner);
			
			try {
				IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
				
				// Integer.MAX_VALUE means the number of matches is not capped.
				List<IComponentHandle> componentHandles = wm.findComponents(componentCriteria, Integer.MAX_VALUE, monitor);
	
				// Convert to entries to incorporate the owner information
				List<Entry> results = new ArrayList<Entry>();				
				// When nothing matches, the owner, read scope and fetch calls are skipped and an
				// empty result is returned.
				if (componentHandles.size() > 0) {
					// Component handles go first and owner handles after them in one fetch. The
					// first n fetched items are then the components and the rest are their owners.
					// Index i pairs the component, owner and read scope, which relies on each call
					// returning one entry per handle in request order.
					List<IItemHandle> toFetch = new ArrayList<IItemHandle>(); 
					toFetch.addAll(componentHandles);
					// Now get the owners
					List<IAuditableHandle> componentOwners = wm.findOwnersForComponents(componentHandles, monitor);
					toFetch.addAll(componentOwners);
					
					// And the visibility
					List<IReadScope> componentVisibilities = wm.findReadScopeForComponents(componentHandles, monitor);
					
					List completeItems = repo.itemManager().fetchCompleteItems(toFetch, 0, monitor);
					List completeComponents = completeItems.subList(0, componentHandles.size());
					List<IAuditable> completeComponentOwners = completeItems.subList(componentHandles.size(), completeItems.size());
					int i = 0;
					for (Object item : completeComponents) {
						IComponent component = (IComponent)item;
						results.add(new Entry(component, repo, completeComponentOwners.get(i), componentVisibilities.get(i)));
						i++;
					}
				}

				// Rows appear in the server's alphabetical order.
				return new SearchResult(results.toArray(), true);
			} catch (TeamRepositoryException e) {
				// Server errors are wrapped so the search job framework receives a CoreException.
				throw new CoreException(new Status(IStatus.ERROR,
						"com.ibm.team.filesystem.ide.ui", //$NON-NLS-1$
						4,
						Messages.ComponentSelector_Search_Exception,
						e));
			} catch (OperationCanceledException e) {
				// return an empty result
				return new SearchResult(new Object[0], true);
			}
		}
	}
	
	private SettableSelectionProvider selectionProvider = new SettableSelectionProvider();
	private IAuditableHandle owner = null;
	
	/**
	 * Create a component selector on the specified repository
	 * @param initialRepo specifies the repo
	 * @param parent specifies the parent composite
	 * @param flags specifies the style bits
	 * @param initalPattern specifies the initial filter pattern
	 */
	public ComponentSelector(ITeamRepository initialRepo, Composite parent, int flags, String initalPattern) {
		super(parent, flags, initalPattern, createLabelProvider());
		repo = initialRepo;
		// Redirect the selection events to our selection provider
		getTable().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selectionProvider.realSetSelection(new StructuredSelection(getSelection()));
			}
		});
	}

	private static ElementLabelProvider createLabelProvider() {
		return new FilteringElementSelector.ElementLabelProvider(){
			// Process-area owners use the OWNER template; all other owners use OWNER_VISIBILITY.
			// All three values are always bound, and the chosen template decides which of them
			// appear.
			public String getText(Object element) {
				String text;
				Entry entry = (Entry)element;
				IComponent component = entry.component;
				IAuditable owner = entry.owner;
				String ownerName = Messages.ComponentSelector_unknown_owner;
				if (owner instanceof IContributor) {
					ownerName = ((IContributor)owner).getName();
				} else if (owner instanceof IProcessArea) {
					ownerName = ((IProcessArea)owner).getName();
				}
				IReadScope visibility = entry.visibility;
				text = Messages.ComponentSelector_OWNER_VISIBILITY;
				String visibleText = ""; //$NON-NLS-1$
				visibleText = IReadScopeDescriber.FACTORY.shortDescription(visibility);
				if (owner instanceof IProcessArea)
					text = Messages.ComponentSelector_OWNER;
				text = NLS.bind(text, new Object[] { component.getName(), ownerName,
						visibleText });
				return text;
			}

			public ImageDescriptor getImageDescriptor(Object element) {
				Entry entry = (Entry)element;
				// A component owned by the logged-in contributor gets the self icon and one owned
				// by any other contributor gets the private icon. Otherwise the icon follows team
				// area, then project area, then the plain component icon.
				if (entry.owner instanceof IContributorHandle) {
					if (entry.repo.loggedInContributor().sameItemId(entry.owner)) {
						return ImagePool.SELF_COMPONENT;
					} else {
						return ImagePool.PRIVATE_COMPONENT;
					}
				} else if (entry.owner instanceof ITeamArea) {
					return ImagePool.TEAM_COMPONENT;
				} else if (entry.owner instanceof IProjectArea) {
					return ImagePool.PROJECT_COMPONENT;
				}
				return ImagePool.COMPONENT;
			}
		};
	}

	/**
	 * Answer the current selection in terms of a list of Entry wrapper objects
	 * @return return the Entry objects that represent the current selection
	 */
	public Entry[] getWrapperSelection() {
		// Elements that are not Entry objects are dropped, so the array can be shorter than the
		// table selection.
		Object[] objects = getSelection();
		List<Entry> result = new ArrayList<Entry>(objects.length);
		for (Object obj : objects) {
			if (obj != null && obj instanceof Entry) {
				result.add((Entry)obj);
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
		// and there is no history
		return new Object[0];
	}

	@Override
	protected boolean canUseCachedResult() {
		// Every search goes back to the server; no cached results are reused.
		return false;
	}

	/**
	 * Answer the selection provider used by this selector
	 * @return the ISelectionProvider for the selector
	 */
	public ISelectionProvider getSelectionProvider() {
		return selectionProvider;
	}
	
	/**
	 * Search the list of given wrapper entries and set the current selection to match
	 * @param newSelection specified the new selection or null if the selection should be deselected
	 */
	public void setSelection(Entry newSelection) {
		Table table = getTable();
		if (newSelection == null) {
			table.deselectAll();
			// Deselecting in code raises no selection event, so the provider is cleared here
			// explicitly.
			selectionProvider.realSetSelection(new StructuredSelection());
			return;
		}
		// If no row holds the component, the current selection is left unchanged.
		for (TableItem item : table.getItems()) {
			Object data = item.getData();
			if (data != null && data instanceof Entry) {
				Entry entry = (Entry)data;
				// Rows are matched by item id rather than identity, because each search creates
				// new Entry objects.
				if (newSelection.component.sameItemId(entry.component.getItemHandle())) {
					table.setSelection(item);
					return;
				}
			}
		}
	}
	
	/**
	 * Use this repository for subsequent searches.
	 * @param repo the repository to search
	 */
	public void setRepository (ITeamRepository repo) {
		// Rows already shown keep the repository they were fetched from.
		this.repo = repo;
	}

	/**
	 * Only show components owned by the given auditable
	 * @param owner the owner to filter by
	 */
	public void filterOwner(IAuditableHandle owner) {
		this.owner = owner;
	}
}
