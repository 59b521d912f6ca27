package com.ibm.team.build.internal.ui.feed;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.client.BuildRecordEventManager;
import com.ibm.team.build.internal.client.ITeamBuildRecordClient;
import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.feed.core.INewsListener;
import com.ibm.team.feed.core.NewsEvent;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Listens for build news items, displays a notification for each build result news item
 * and retrieves the updated build records in the background.
 */
public class BuildNewsListener implements INewsListener {
	
	/**
	 * Collect the build news from the added news, sort it by publish date and process it.
	 * The build news handled is anything from the build provider with the build result changed category.
	 * @param event
	 */
	public void newsReceived(NewsEvent event) {
		List<NewsItem> buildNews = new ArrayList<NewsItem>();
		
		//get all build news
		for (NewsItem newsItem : event.getAddedNews()) {
			if (isNewsItemFromBuildProvider(newsItem))
				buildNews.add(newsItem);
		}
		// Sorted oldest first, because processBuildNews puts items into maps in this order. A
		// later item then replaces an earlier one with the same key, and the newest news per
		// result or definition wins. A null publish date throws here.
		Collections.sort(buildNews, new Comparator<NewsItem>(){
			//The news items may arrive out of order, keep them in order of their publish date
			public int compare(NewsItem newsItem1, NewsItem newsItem2) {
				return newsItem1.getPublishDate().compareTo(newsItem2.getPublishDate());
			}
		});
		processBuildNews(buildNews);
	}
	
	/**
	 * The news is grouped into two maps: one keyed by build result UUID for popups and result
	 * fetching, one keyed by build definition id for status fetching. An item lacking an attribute
	 * is left out of that map only.
	 */
	private void processBuildNews(List<NewsItem> sortedBuildNews) {
		
		//now group by build result and build definition
		Map<String,NewsItem> resultUuidToNewsItem = new HashMap<String,NewsItem>();
		Map<String,NewsItem> definitionIdToNewsItem = new HashMap<String,NewsItem>();
		for (NewsItem newsItem : sortedBuildNews) {
			String resultUuid = newsItem.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication", "itemId"); //$NON-NLS-1$ //$NON-NLS-2$
			if (resultUuid != null) {
				// Duplicate UUIDs collapse to one entry, so each build result gets at most one
				// popup and one fetch.
				resultUuidToNewsItem.put(resultUuid, newsItem);
			}
			String definitionid = newsItem.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication", "build.IBuildResult.buildDefinitionId"); //$NON-NLS-1$ //$NON-NLS-2$
			if (definitionid != null) {
				// Many results can share one definition, but each definition id is fetched once.
				definitionIdToNewsItem.put(definitionid, newsItem);				
			}
		}

		if (!resultUuidToNewsItem.isEmpty()) {
			// The popups follow HashMap order, not publish order.
			displayPopups(resultUuidToNewsItem.values());
			//retrieve any latest build results in the background.  These will come back asynchronously for any api that 
			//wishes to immediately retrieve the latest build results.
			fetchBuildResultRecords(resultUuidToNewsItem);
		}
		if (!definitionIdToNewsItem.isEmpty()) { 
			fetchBuildDefinitionStatusRecords(definitionIdToNewsItem);
		}
	}
	
	protected void displayPopups(Collection<NewsItem> newsItems) {
		// Only NullPointerException and IllegalArgumentException are caught per item, so one
		// malformed item is logged and the rest still show. Any other exception ends the loop.
		for (NewsItem newsItem : newsItems) {
			//create a notification and display it
			try {
				BuildNotification buildNotification = getBuildNotification(newsItem);
				buildNotification.displayPopup();
			} catch (NullPointerException e) {
				handleException(newsItem, e);
			} catch (IllegalArgumentException e) {
				handleException(newsItem, e);
			}
		}
	}
	
	/**
	 * The log entry holds the channel URL, the category and every custom field, so the offending
	 * news item can be identified.
	 */
	private void handleException(NewsItem newsItem, Exception e) {
		//log the exception
		String newline = System.getProperty("line.separator"); //$NON-NLS-1$
		StringBuffer buffer = new StringBuffer();
			//there was data integrity problem
			buffer.append(Messages.BuildNewsListener_INVALID_NEWS);
			buffer.append(newline);
			buffer.append(newsItem.getChannel() != null ? newsItem.getChannel().getUrl() : Messages.BuildNewsListener_NULL_CHANNEL);
			buffer.append(newline);
			buffer.append(newsItem.getCategory());
			buffer.append(newline);
			//log the custom fields
			@SuppressWarnings("unchecked")
			Set<Map.Entry<String, String>> customFields = newsItem.getCustomFields().entrySet();
			for (Iterator<Map.Entry<String, String>> iter = customFields.iterator(); iter.hasNext();) {
				Map.Entry<String, String> entry = iter.next();
				buffer.append(entry.getKey() + " = " + entry.getValue()); //$NON-NLS-1$
				buffer.append(newline);
			}
			buffer.append(newline);
		
		Status status = new Status(IStatus.ERROR, BuildUIPlugin.getUniqueIdentifier(), buffer.toString(), e);
		BuildUIPlugin.log(status);
	}
		

	/**
	 * Retrieve the build results in the background.  If anyone is listening for build results, they will also receive an event when 
	 * the results are retrieved.
	 * @param resultUuidToNewsItem
	 */
	private void fetchBuildResultRecords(final Map<String,NewsItem> resultUuidToNewsItem) {
		String jobName = Messages.BuildNewsListener_JOB_LABEL_FETCHING_RESULT_RECORDS ;
		Job job = new TeamBuildJob(jobName, false) {
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				// The repository comes from the first item only, so all results are assumed to
				// share one repository. The caller only schedules this with a non-empty map, so
				// next() does not throw.
				NewsItem newsItem = resultUuidToNewsItem.values().iterator().next();
				ITeamRepository teamRepository = getTeamRepository(newsItem);
				List<IBuildResultHandle> handles = new LinkedList<IBuildResultHandle>();
				for (String resultUuid : resultUuidToNewsItem .keySet()) {
					// A UUID string that does not parse fails the whole job, not just that entry.
					handles.add((IBuildResultHandle)IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(resultUuid), null));
				}
				// When nothing would receive the records, they are not fetched at all.
				if (anyoneInterestedInBuildResults(teamRepository)) {
					fetchBuildResultRecords(teamRepository, handles, monitor);
				}
				return Status.OK_STATUS;
			}
			
			//override this method if you want to add additional processing to process the results of the job whether or not the job fails or succeeds.
			//Note that this method is only called if the job isn't cancelled, 
			//see org.eclipse.core.runtime.jobs.Job#done(org.eclipse.core.runtime.IStatus)
			protected void jobFinished(IStatus result) {
				handleResultJobDone(result);
			}
		};
		// A system job, so the background fetch stays out of the regular progress views.
		job.setSystem(true);
		job.schedule();
	}
	
	/**
	 * Clients can override this method if they wish to process the results of the job whether or not the job fails or succeeds.
	 * @param result - {@link IStatus#OK} if the job succeeded
	 */
	protected void handleResultJobDone(IStatus result) {};
	
	/**
	 * Listener objects will get an event whenever fetchBuildResultRecords is called,
	 * thus we can determine whether anyone is interested
	 * @return true if there are build result listeners or known shared build results
	 */
	private boolean anyoneInterestedInBuildResults(ITeamRepository teamRepository) {
		// True if either build result listeners are registered or build results are already cached
		// as shared items.
		if (BuildRecordEventManager.getInstance().getBuildResultListenerCount() <= 0 
				&& teamRepository.itemManager().getKnownSharedItems(IBuildResult.ITEM_TYPE).size() <= 0)
			return false;
		return true;
	}
	
	/**
	 * Retrieve the latest build results, one page of handles at a time.
	 * The handles are removed from the given list as they are processed.
	 * @param teamRepository
	 * @param resultHandlesList
	 * @param monitor
	 * @throws TeamRepositoryException
	 */
	protected void fetchBuildResultRecords(ITeamRepository teamRepository, List<IBuildResultHandle> resultHandlesList, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamBuildRecordClient buildClient = (ITeamBuildRecordClient)teamRepository.getClientLibrary(ITeamBuildRecordClient.class);
		IBuildResultHandle[] resultHandles = null;
		// This drains the caller's list. For example 1100 handles go out as pages of 512, 512 and
		// 76. The returned records are not used here.
		while (!resultHandlesList.isEmpty()){
			resultHandles = getPageOfHandles(resultHandlesList);
			buildClient.getBuildResultRecords(resultHandles, IBuildResult.PROPERTIES_COMPLETE, monitor);
		}
	}
	private IBuildResultHandle[] getPageOfHandles(List<IBuildResultHandle> resultHandlesList ) {
		//get next page (at most 512 handles) from the list
		List<IBuildResultHandle> page = new LinkedList<IBuildResultHandle>();
		// The iterator's remove() drains the list from the front, so each page starts where the
		// previous one stopped.
		for (Iterator<IBuildResultHandle> iter = resultHandlesList.iterator(); iter.hasNext() && page.size() < 512;) {
			IBuildResultHandle resultHandle = iter.next();
			page.add(resultHandle);
			iter.remove();
		}
		return (IBuildResultHandle[])page.toArray(new IBuildResultHandle[page.size()]);
	}
	
	private void fetchBuildDefinitionStatusRecords(final Map<String,NewsItem> definitionIdToNewsItem) {
		// With no build definition listener registered, no job is scheduled and nothing is
		// fetched.
		if (BuildRecordEventManager.getInstance().getBuildDefinitionListenerCount() > 0) {
			String jobName = Messages.BuildNewsListener_JOB_LABEL_FETCHING_DEFINITION_RECORDS;
			Job job = new TeamBuildJob(jobName, false) {
				@Override
				protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
					
					// As with results, the repository of the first item stands for all definition
					// ids.
					NewsItem newsItem = definitionIdToNewsItem.values().iterator().next();
					ITeamRepository teamRepository = getTeamRepository(newsItem);
					String[] definitionIds = definitionIdToNewsItem.keySet().toArray(new String[definitionIdToNewsItem.keySet().size()]);
					fetchBuildDefinitionStatusRecords(teamRepository, definitionIds, monitor);
					return Status.OK_STATUS;
				}
				
				//override this method if you want to add additional processing to process the results of the job whether or not the job fails or succeeds.
				//Note that this method is only called if the job isn't cancelled, 
				//see org.eclipse.core.runtime.jobs.Job#done(org.eclipse.core.runtime.IStatus)
				protected void jobFinished(IStatus result) {
					handleDefinitionJobDone(result);
				}

			};
			job.setSystem(true);
			job.schedule();			
		}
	}

	/**
	 * Clients can override this method if they wish to process the results of the job whether or not the job fails or succeeds.
	 * @param result - {@link IStatus#OK} if the job succeeded
	 */
	protected void handleDefinitionJobDone(IStatus result) {};
	
	
	/**
	 * Retrieve the build definition status records for the given build definition ids.
	 * @param teamRepository
	 * @param definitionIds
	 * @param monitor
	 * @return the build definition status records
	 * @throws TeamRepositoryException
	 */
	protected IBuildDefinitionStatusRecord[] fetchBuildDefinitionStatusRecords(ITeamRepository teamRepository, String[] definitionIds, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamBuildRecordClient buildClient = (ITeamBuildRecordClient)teamRepository.getClientLibrary(ITeamBuildRecordClient.class);		 
		return buildClient.getBuildDefinitionStatusRecords(definitionIds, monitor);
	}

	/**
	 * Client can override this method to create their own build notification
	 * @param newsItem
	 * @return the build notification for the news item
	 */
	protected BuildNotification getBuildNotification(NewsItem newsItem) {
		return new BuildNotification(newsItem);
	}
	
	/**
	 * @return true if and only if this news item is an event of interest to the build listeners
	 */
	private boolean isNewsItemFromBuildProvider(NewsItem newsItem) {
		// A channel with no URL or no channel would throw here, outside the popup error handling.
		String url = newsItem.getChannel().getUrl();
		String buildProvider = "provider=build"; //$NON-NLS-1$
		if (url.contains(buildProvider)) {
			return "com.ibm.team.build.category.BuildResultChanged".equals(newsItem.getCategory()); //$NON-NLS-1$
		}
		else {
			return false;
		}
	}
	
	/**
	 * Only newly added news is tracked, not removed news
	 */
	public void newsRemoved(NewsEvent event) {
	}
	
	public void newsStateChanged(NewsEvent event) {
	}
	

	/**
	 * subclasses should override this method to use their own ways get which repository owns this news item.
	 * For example, retrieve by repository id stored in the news item.
	 * @return teamRepository
	 */
	protected ITeamRepository getTeamRepository(NewsItem newsItem) throws TeamRepositoryException, URISyntaxException {
		//hack: replace user name with an invalid username so the URI can be created
		String url = newsItem.getChannel().getUrl();
		// The placeholder is replaced so the URL parses. A URISyntaxException propagates to the
		// calling job.
		url = url.replace("{$user}", "x"); //$NON-NLS-1$ //$NON-NLS-2$ 
		Location location = Location.location(new URI(url));
		String repositoryUri = location.getRepoUri();
		return TeamPlatform.getTeamRepositoryService().getTeamRepository(repositoryUri);		
	}
}
