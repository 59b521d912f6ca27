/*
 * Lists project areas and the email addresses of users with read access to a project, using the
 * reportable REST foundation resource. Two nested iterators built on
 * AbstractReportableRestIterator each supply a query URL and parse the XML responses into project
 * areas or contributor item IDs. getReadAccessList turns item IDs into emails through an
 * instance-wide cache. The cache is filled in batches by ContributorIteratorSelected and is kept
 * across calls, so later calls only query item IDs not yet seen.
 */
package com.ibm.team.integration.lqe.lib.acsync.reportablerest;

import com.ibm.team.integration.lqe.lib.acsync.nls.Messages;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;

import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ClmReportableRestHelper implements IReportableRestHelper {
	private static final Log logger = LogFactory.getLog(ClmReportableRestHelper.class);	
	/**
	 * The pattern expects millisecond precision and a numeric zone offset such as -0500. It is
	 * shared by every ProjectAreaIterator.
	 */
	private static final DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

	private final String baseUri;
	private final HttpClient httpClient;
	private final IHttpContextFactory httpContextFactory;
	/**
	 * The cache is never cleared and is only written in fetchEmailsForItemIds. Item IDs for which
	 * the server returns no contributor are never stored, so they are queried again on each later
	 * call.
	 */
	private final Map<String, String> userItemIdToEmailMap = new HashMap<String, String>();
	private final ITaskController taskController;
	/**
	 * When false, contributor lookups POST the filter as a form body. When true, they send it in a
	 * GET query string.
	 */
	private boolean useGet = false;

	public ClmReportableRestHelper(String baseUri, HttpClient httpClient, IHttpContextFactory httpContextFactory, ITaskController taskController) {
		this.baseUri = baseUri;
		this.httpClient = httpClient;						
		this.httpContextFactory = httpContextFactory;
		this.taskController = taskController;
	}
	
	/**
	 * Testing hook
	 * @param baseUri
	 * @param httpClient
	 * @param httpContextFactory
	 * @param taskController
	 */
	ClmReportableRestHelper(String baseUri, HttpClient httpClient, IHttpContextFactory httpContextFactory, ITaskController taskController, boolean useGet) {
		this(baseUri, httpClient, httpContextFactory, taskController);
		// This package-private constructor is the only way to set useGet to true.
		this.useGet = useGet;
	}
	
	
	@Override
	public Map<String, ProjectArea> getProjectAreas() throws IOException, TaskAbortedException, InterruptedException {
		// The map is keyed by item ID, so a duplicate ID in the response keeps the last project
		// area read.
		Map<String, ProjectArea> projectAreas = new HashMap<String, ProjectArea>();		
		
		AbstractReportableRestIterator<ProjectArea> paIterator = new ProjectAreaIterator(httpClient, httpContextFactory, baseUri, taskController);
		while (paIterator.hasNext()) {
			ProjectArea pa = paIterator.next();
			projectAreas.put(pa.getItemId(), pa);
		}
		return projectAreas;
	}

	@Override
	public Set<String> getReadAccessList(ProjectArea project)
			throws IOException, TaskAbortedException, InterruptedException {		
		// The query URL restricts readAccess entries to those whose contributorContextId equals
		// this project's item ID.
		AbstractReportableRestIterator<String> itemIdIterator = new ReadAccessItemIdIterator(httpClient, httpContextFactory, baseUri, project.getItemId(), taskController);
		Set<String> itemIdsToFetch = new HashSet<String>();
		Set<String> emails = new HashSet<String>();

		// Each item ID is either resolved from the cache now or deferred to a single batched
		// fetch.
		while (itemIdIterator.hasNext()) {
			String itemId = itemIdIterator.next();
			String email = userItemIdToEmailMap.get(itemId);
			if (email != null) {
				emails.add(email);
			} else {
				itemIdsToFetch.add(itemId);
			}
		}
		

		if (itemIdsToFetch.size() > 0) {
			logger.trace(MessageFormat.format("{0} item IDs not found in cache", itemIdsToFetch.size()));
			
			// After the fetch, the cache is read again for each missed ID. IDs still absent are
			// logged, and they reduce the result rather than failing the call.
			fetchEmailsForItemIds(itemIdsToFetch);

			for (String itemId : itemIdsToFetch) {
				String email = userItemIdToEmailMap.get(itemId);								
				if (email != null) {
					emails.add(email);
				} else {
					logger.warn(MessageFormat.format(Messages.getString("ClmReportableRestHelper.noMailForItemId"), itemId));
				}
			}			
			
			// The set holds unique emails, so it can be smaller than the number of item IDs, and
			// it is empty if none resolve.
			return emails;
		} else {			
			return emails;
		}
	}
	
	

	/**
	 * This method is synchronized so concurrent callers take turns filling the cache. It also
	 * removes already cached IDs from the caller's set in place before querying.
	 */
	private synchronized void fetchEmailsForItemIds(Set<String> itemIds) throws TaskAbortedException, InterruptedException {
		long startTime = 0;
		if (logger.isTraceEnabled()) { 
			startTime = System.currentTimeMillis(); 
		}
		
		itemIds.removeAll(userItemIdToEmailMap.keySet());
		Iterator<ContributorIteratorSelected.Contributor> contribIterator = new ContributorIteratorSelected(httpClient, httpContextFactory, baseUri, itemIds, "itemId", useGet);
		
		while (contribIterator.hasNext()) {
			// The checkpoint runs once per contributor, so an abort stops the fetch midway. Emails
			// cached before the abort remain cached.
			taskController.checkpoint();
			ContributorIteratorSelected.Contributor contrib = contribIterator.next();
			userItemIdToEmailMap.put(contrib.getItemId(), contrib.getEmail());
		}
		
		if (logger.isTraceEnabled()) {
			long endTime = System.currentTimeMillis();
			// The count is taken after removeAll, so it covers only the IDs actually queried.
			String message = MessageFormat.format("Total time to fetch emails for {0} users was {1} ms.", itemIds.size(), (endTime-startTime));
			logger.trace(message);			
		}
	}
	
	private static class ProjectAreaIterator extends AbstractReportableRestIterator<ProjectArea> {
		public ProjectAreaIterator(HttpClient httpClient, IHttpContextFactory httpContextFactory,	String baseUri, ITaskController taskController) {
			// The doubled percent signs survive String.format as single escapes, so the fields
			// selector decodes to foundation/projectArea/(name|itemId|modified).
			super(httpClient, httpContextFactory,
					String.format("%s/rpt/repository/foundation?fields=foundation%%2FprojectArea%%2F%%28name%%7CitemId%%7Cmodified%%29", baseUri),
					taskController);
		}
		
		/**
		 * Extract project areas from an XML document.  Entries missing the item ID, name or modified time are skipped.
		 * @param document the document to extract
		 * @return the project areas that were extracted
		 */
		public Collection<ProjectArea> getElementsFromDocument(Document document) {
			NodeList projectAreaNodes = document.getElementsByTagName("projectArea");
			List<ProjectArea> projectAreas = new ArrayList<ProjectArea>(projectAreaNodes.getLength());
			for (int i=0; i < projectAreaNodes.getLength(); i++) {
				Element projectAreaElem = (Element) projectAreaNodes.item(i);
				
				NodeList itemIdNodes = projectAreaElem.getElementsByTagName("itemId");
				NodeList nameNodes = projectAreaElem.getElementsByTagName("name");
				NodeList modifiedNodes = projectAreaElem.getElementsByTagName("modified");
				
				// getElementsByTagName searches all descendants, so an entry is used only if
				// exactly one matching element of each kind appears anywhere beneath it.
				if (itemIdNodes.getLength() == 1 && nameNodes.getLength() == 1 && modifiedNodes.getLength() == 1) {
					String itemId = itemIdNodes.item(0).getTextContent();
					String name = nameNodes.item(0).getTextContent();
					try {
						// A parse failure skips only this entry; the loop continues with the rest.
						long modified = df.parse(modifiedNodes.item(0).getTextContent()).getTime();					
						projectAreas.add(new ProjectArea(itemId, name, modified));
					} catch (ParseException e) {
						logger.warn(Messages.getString("ClmReportableRestHelper.skipProblemParsingModTime"), e);
					}
					
				} else {
					logger.warn(MessageFormat.format(Messages.getString("ClmReportableRestHelper.skipMissingField"), projectAreaElem.getTextContent()));
				}
				
			}
			return projectAreas;
		}		
	}	
	
	private static class ReadAccessItemIdIterator extends AbstractReportableRestIterator<String> {

		public ReadAccessItemIdIterator(HttpClient httpClient,
				IHttpContextFactory httpContextFactory, String baseUri, String projectAreaItemId, ITaskController taskController) {
			// The fields selector decodes to foundation/readAccess[contributorContextId=<project
			// item ID>]/contributorItemId, with the item ID inserted unescaped.
			super(httpClient, httpContextFactory, String.format("%s/rpt/repository/foundation?fields=foundation%%2FreadAccess%%5BcontributorContextId%%3D%s%%5D%%2FcontributorItemId", baseUri, projectAreaItemId), 
					taskController);
		}
		
		public Collection<String> getElementsFromDocument(Document document) {
			NodeList readAccessNodes = document.getElementsByTagName("readAccess");
			List<String> contribItemIds = new ArrayList<String>(readAccessNodes.getLength());
			for (int i=0; i < readAccessNodes.getLength(); i++) {
				Element readAccessElem = (Element) readAccessNodes.item(i);
				NodeList contributorItemIdNodes = readAccessElem.getElementsByTagName("contributorItemId");				
				// Every contributorItemId under each readAccess element is collected, including
				// duplicates. getReadAccessList removes those through its sets.
				for (int j=0; j < contributorItemIdNodes.getLength(); j++) {
					contribItemIds.add(contributorItemIdNodes.item(j).getTextContent());
				}				
			}
			return contribItemIds;
		}
		
	}

	
}
