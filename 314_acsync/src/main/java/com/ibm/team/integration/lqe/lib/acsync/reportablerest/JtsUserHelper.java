package com.ibm.team.integration.lqe.lib.acsync.reportablerest;

import com.ibm.team.integration.lqe.lib.acsync.nls.Messages;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpClient;

/**
 * Gets unique user IDs for an email.
 */
public class JtsUserHelper implements IUserHelper {
	/**
	 * Caches email to user ID across calls. Emails that were looked up and not found are stored as
	 * NOT_FOUND so they are not requested again.
	 */
	private static final Log logger = LogFactory.getLog(JtsUserHelper.class);

	/**
	 * Sentinel stored for emails the server returned no contributor for.
	 */
	private static final String NOT_FOUND = "ID_NOT_FOUND";
	
	private final String baseUri;
	private final HttpClient httpClient;
	private final IHttpContextFactory httpContextFactory;
	/**
	 * Concurrent map, so getUserIdsFromEmails can read it without holding the lock while
	 * fetchIdsForEmails writes.
	 */
	final Map<String, String> userEmailToIdMap = new ConcurrentHashMap<String, String>();
	private final ITaskController taskController;
	private boolean useGet = false;
	
	public JtsUserHelper(String baseUri, HttpClient httpClient, IHttpContextFactory httpContextFactory, ITaskController taskController) {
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
	JtsUserHelper(String baseUri, HttpClient httpClient, IHttpContextFactory httpContextFactory, ITaskController taskController, boolean useGet) {
		this(baseUri, httpClient, httpContextFactory, taskController);
		this.useGet = useGet;
	}
	
	@Override
	public Set<String> getUserIdsFromEmails(Set<String> emails) throws TaskAbortedException, InterruptedException {
		Set<String> ids = new HashSet<String>();
		Set<String> emailsToLookup = new HashSet<String>();
		
		for (String email: emails) {			
			String id = userEmailToIdMap.get(email);
			if (id == null) {
				// haven't seen this mail yet, try to fetch the ID
				emailsToLookup.add(email);
			} else if (id.equals(NOT_FOUND)) {
				// A known miss is only logged. No request is made for it.
				logger.debug(MessageFormat.format(Messages.getString("JtsUserHelper.noIdForMail"), email)); //$NON-NLS-1$
			} else if (id != null) {							
				ids.add(id);
			}
		}				

		if (emailsToLookup.size() > 0) {
			logger.trace(MessageFormat.format("{0} emails not found in the cache.", emailsToLookup.size()));
			fetchIdsForEmails(emailsToLookup);
			
			// check emailsToLookup again
			for (String email : emailsToLookup) {
				String id = userEmailToIdMap.get(email);
				if (id != null) {
					ids.add(userEmailToIdMap.get(email));
				} else {
					// Misses are remembered for the life of this instance. An email that later
					// gains a user ID is not looked up again here.
					userEmailToIdMap.put(email, NOT_FOUND);
					logger.debug(MessageFormat.format(Messages.getString("JtsUserHelper.noIdForMail"), email)); //$NON-NLS-1$
				}
			}
			

			return ids;
		} else {
			return ids;
		}
	}
	

	/**
	 * Synchronized helper to fetch IDs for emails from JTS

	 * @param emails called both from the initial call to getUserIdsFromEmails (incl logic to avoid duplicate lookups)
	 * and repeat calls.  For repeat calls we may be fetching IDs for mails that had already been fetched concurrently by
	 * other requests, so to be safe we remove the ones that have already been found and add new IDs to the userEmailToIdMap
	 * store.  This synchronization avoids some extra work, and more importantly it ensures that any successful result
	 * will should be included in the returned mapping (to avoid returning null for an email that does have a user ID).
	 * 
	 * @throws InterruptedException 
	 */
	private synchronized void fetchIdsForEmails(Set<String> emails) throws TaskAbortedException, InterruptedException {
		// Modifies the caller's set: emails already in the cache, NOT_FOUND ones included, are
		// removed before the request.
		emails.removeAll(userEmailToIdMap.keySet());
		Iterator<ContributorIteratorSelected.Contributor> contribIterator = new ContributorIteratorSelected(httpClient, httpContextFactory, baseUri, emails, "emailAddress", useGet);
		
		long startTime = 0;
		if (logger.isTraceEnabled()) { 
			startTime = System.currentTimeMillis(); 
		}
		
		while (contribIterator.hasNext()) {
			// An abort stops between contributors. IDs already stored stay cached.
			taskController.checkpoint();
			ContributorIteratorSelected.Contributor contrib = contribIterator.next();
			// The email returned by the server becomes the key. The caller then looks up the email
			// it requested.
			userEmailToIdMap.put(contrib.getEmail(), contrib.getUserId());
		}		
		
		if (logger.isTraceEnabled()) {
			if (logger.isTraceEnabled()) {
				long endTime = System.currentTimeMillis();
				String message = MessageFormat.format("Total time to fetch userIds for {0} emails was {1} ms.", emails.size(), (endTime-startTime));
				logger.trace(message);			
			}
		}
	}
	
}
