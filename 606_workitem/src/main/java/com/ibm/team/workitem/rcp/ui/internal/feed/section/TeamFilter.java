/*
 * Filters feed news items by the current user's relation to each work item: subscriber, creator,
 * owner, or a category owned by one of the user's process areas. The category names are computed
 * lazily. The first select call made while they are unknown schedules a background job. That job
 * queries every logged-in, error-free repository and merges the names into fCategories. It then
 * refreshes the remembered viewer on the UI thread if the set grew. Repositories that are not
 * ready get a state listener, which detaches itself and reschedules the job once the repository is
 * logged in with no error.
 */
package com.ibm.team.workitem.rcp.ui.internal.feed.section;

import com.ibm.team.feed.core.ClientFeedUtils;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.feed.ui.internal.itemview.Mappings;
import com.ibm.team.jface.GenericAggregationBin;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Filter for work item team areas
 * 
 * 
 */
public class TeamFilter extends ViewerFilter {

	/**
	 * The viewer to refresh after computing the categories
	 */
	private Viewer fViewer;
	
	/**
	 * The type of filtering done by this
	 */
	private int fType;
	
	/**
	 * The set of categories
	 */
	private Set<String> fCategories;
	
	/**
	 * Set by the first select call that finds no categories, so that later calls made while
	 * fCategories is still null do not schedule the job again.
	 */
	private boolean fIsUpdating;
	
	/**
	 * Listener for state changes which would make new results available
	 */
	private IListener fStateListener = new IListener() {
		// Each event source is treated as a repository. Once it is logged in with error state 0,
		// the listener detaches from both its "state" and "error_state" events before rescheduling
		// the job. runInBackground attaches it again only if that repository is not ready during a
		// later run.
		public void handleEvents(List events) {
			for (Iterator it = events.iterator(); it.hasNext();) {
				IEvent event = (IEvent)it.next();
				ITeamRepository repository = (ITeamRepository)event.getEventSource();
				if (repository.loggedIn() && repository.getErrorState() == 0) {
					repository.removeGenericListener("state", fStateListener); //$NON-NLS-1$
					repository.removeGenericListener("error_state", fStateListener); //$NON-NLS-1$
					fComputeCategoriesJob.schedule();
				}
			}
		}
	};
	
	/**
	 * UIUpdaterJob for computing the categories
	 */
	private UIUpdaterJob fComputeCategoriesJob = new UIUpdaterJob(Messages.TeamFilter_COMPUTING_CATEGORIES) {
		
		// Results of one background pass, handed from runInBackground to runInUI of the same run.
		Set<String> fNewCategories;
		boolean fIsNew;
		
		public IStatus runInBackground(IProgressMonitor monitor) {
			fNewCategories = new HashSet<String>();
			// A repository that is not logged in, or that has an error, contributes nothing to
			// this pass and is watched so that the job runs again later.
			for (ITeamRepository repository : TeamPlatform.getTeamRepositoryService().getTeamRepositories()) {
				if (repository.loggedIn() && repository.getErrorState() == 0) {
					List<IProcessArea> processAreasOfUser = getProcessAreasBelongingToUser(repository, monitor);
					
					for (IProcessArea area : processAreasOfUser) {
						fNewCategories.addAll(getCategoriesOfProcessArea(area, repository, monitor));
					}
				} else {
					repository.addGenericListener("state", fStateListener); //$NON-NLS-1$
					repository.addGenericListener("error_state", fStateListener); //$NON-NLS-1$
				}
			}
			
			// Names are only ever added here, never removed. Example: fCategories {A,B} and new
			// {B,C} fail containsAll, so fIsNew is true and fCategories becomes {A,B,C}. New {B}
			// alone would leave fIsNew false and skip the refresh.
			fIsNew = fCategories == null || !fCategories.containsAll(fNewCategories);
			if (fIsNew) {
				if (fCategories == null) {
					fCategories = fNewCategories;
				} else {
					fCategories.addAll(fNewCategories);
				}
			}
			
			return super.runInBackground(monitor);
		}

		public IStatus runInUI(final IProgressMonitor monitor) {
			// Refreshes only when the set grew, a viewer has been seen by select, and its control
			// still exists. The refresh reruns select against the new set.
			if (fIsNew && fViewer != null && !fViewer.getControl().isDisposed()) {
				fViewer.refresh();
			}
			return super.runInUI(monitor);
		}		
	};
	
	/**
	 * Create a new team filter based on the provided type.
	 * Must be one of: 
	 * WorkItemTypesItemViewUIAdvisor.TEAM_FILTER_CREATOR
	 * WorkItemTypesItemViewUIAdvisor.TEAM_FILTER_SUBSCRIBER
	 * WorkItemTypesItemViewUIAdvisor.TEAM_FILTER_OWNER
	 * WorkItemTypesItemViewUIAdvisor.TEAM_FILTER_TEAM
	 */
	public TeamFilter(int type) {
		fType = type;
		fIsUpdating = false;
		
		// Repositories added later get the state listener, so their login can trigger a
		// recomputation. Removed repositories are detached from it.
		TeamPlatform.getTeamRepositoryService().addRepositoryServiceListener(new ITeamRepositoryService.IRepositoryServiceListener() {
			public void addedRepository(ITeamRepository repositiory) {
				repositiory.addGenericListener("state", fStateListener); //$NON-NLS-1$
				repositiory.addGenericListener("error_state", fStateListener); //$NON-NLS-1$
			}
			
			public void removedRepository(ITeamRepository repository) {
				repository.removeGenericListener("state", fStateListener); //$NON-NLS-1$
				repository.removeGenericListener("error_state", fStateListener); //$NON-NLS-1$
			}	
		});
	}
	
	/*
	 * @see ViewerFilter#select(Viewer, Object, Object)
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// Remembered so that the background job knows which viewer to refresh.
		fViewer = viewer;
		
		// Until the first computation fills fCategories, every element passes.
		if (fCategories == null) {
			if (!fIsUpdating) {
				fIsUpdating = true;
				fComputeCategoriesJob.schedule();
			}
			return true;
		}
		
		// An aggregation bin is judged by its most recent item.
		if (element instanceof GenericAggregationBin) {
			element = ((GenericAggregationBin) element).getMostRecent();
		}
		
		if (element instanceof NewsItem) {
			NewsItem item = (NewsItem) element;
			String relationLiteral = ClientFeedUtils.getInstance().getRelation(item);
						
			// For the team type, an item that carries a category attribute matches only if that
			// name is in the set. If the attribute is null or the set is empty, none of the later
			// type checks fit, so the item ends at the owner test below.
			if (fType == WorkItemTypesItemViewUIAdvisor.TEAM_FILTER_TEAM) {
				String categoriesString = item.getCustomAttribute("http://www.ibm.com/team/Feed", "workitemCategory"); //$NON-NLS-1$ //$NON-NLS-2$
				if (categoriesString != null && !fCategories.isEmpty()) {
					return fCategories.contains(categoriesString);
				}
			}
			
			if (fType == WorkItemTypesItemViewUIAdvisor.TEAM_FILTER_SUBSCRIBER) {
				return "subscriber".equals(relationLiteral); //$NON-NLS-1$
			}
			
			if (fType == WorkItemTypesItemViewUIAdvisor.TEAM_FILTER_CREATOR) {
				return ClientFeedUtils.getInstance().isCreator(item);
			}
			
			// Reached for the owner type, and for team-type items that have no usable category.
			return Mappings.isOwner(relationLiteral);
		}
		
		return true; // unknown element, match everything
	}
	
	private IProcessItemService getProcessItemService(ITeamRepository itrepo) {
		return (IProcessItemService) itrepo.getClientLibrary(IProcessItemService.class);
	}
	
	/**
	 * Asks for the process areas of the logged-in contributor, for any activity and with all
	 * properties. On a repository error it logs and returns an empty list, so the job goes on with
	 * the other repositories.
	 */
	private List<IProcessArea> getProcessAreasBelongingToUser(ITeamRepository itrepo, IProgressMonitor monitor) {
		try {
			IProcessItemService processItemService = getProcessItemService(itrepo);
			List<IProcessArea> list = processItemService.findProcessAreas(itrepo.loggedInContributor(), null /* any activity */, IProcessClientService.ALL_PROPERTIES, monitor);
			return list;

		} catch (TeamRepositoryException e) {
			WorkItemRCPUIPlugin.getDefault().log(Messages.TeamFilter_ERROR_RESOLVING_TEAM_AREAS, e);
		}
		return new ArrayList<IProcessArea>();
	}
	
	/**
	 * Resolves each category to its hierarchical name. If a lookup fails, the error is logged and
	 * the names resolved before the failure are still returned.
	 */
	private Collection<String> getCategoriesOfProcessArea(IProcessArea area, ITeamRepository itrepo, IProgressMonitor monitor) {
		IWorkItemClient workItemClient = (IWorkItemClient) itrepo.getClientLibrary(IWorkItemClient.class);
		List<String> names = new ArrayList<String>();
		List<ICategory> categories = null;
		try {
			categories = workItemClient.findCategoriesOfProcessArea(area, ICategory.DEFAULT_PROFILE, monitor);
			for (Iterator<ICategory> iterator = categories.iterator(); iterator.hasNext();) {
				ICategory category = iterator.next();
				names.add(workItemClient.resolveHierarchicalName(category, monitor));
			}
		} catch (TeamRepositoryException e) {
			WorkItemRCPUIPlugin.getDefault().log(Messages.TeamFilter_ERROR_RESOLVING_CATEGORIES, e);
		}
		
		return names;
	}
	
}
