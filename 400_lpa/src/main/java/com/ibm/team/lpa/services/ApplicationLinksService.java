/*
 * Links every supported application to every other one as friends, in both directions, and skips
 * links that already exist. doPost collects the distinct root services URLs and fetches each
 * application's friends document once through getFriendsDocs. For each unordered pair it then
 * checks both directions with friendLinkExists. For each missing link it queues an input-building
 * task followed by a monitored FullCreateFriendTask. The queued tasks run together at the end of
 * the request, so nothing is created until every pair has been checked.
 */
package com.ibm.team.lpa.services;

import com.ibm.team.jfs.app.InitializationException;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.BasicExecutionContext;
import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.CommonContextUtil;
import com.ibm.team.lpa.common.services.AbstractLpaRestHandler;
import com.ibm.team.lpa.common.services.RequireAdminAuthority;
import com.ibm.team.lpa.common.tasks.FullCreateFriendTask;
import com.ibm.team.lpa.common.tasks.LoggingCompositeTask;
import com.ibm.team.lpa.common.tasks.io.FullCreateFriendTaskInput;
import com.ibm.team.lpa.common.util.AppHelper;
import com.ibm.team.lpa.common.util.LoggingConcerns;
import com.ibm.team.lpa.common.util.XmlUtil;
import com.ibm.team.lpa.common.util.resources.Application;
import com.ibm.team.lpa.internal.nls.Messages;

import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Create Friend connections between all supported Applications
 * 
 */
public class ApplicationLinksService extends AbstractLpaRestHandler {

	/**
	 * Nothing to set up here; the handler has no fields and keeps no state between requests.
	 */
	@Override
	public void init(HttpParams params, HttpContext context) throws InitializationException, IOException {
	
	}
	
	/**
	 * Responds 200 with no body once the composite task finishes. A TaskException from any queued
	 * task becomes an HttpException with a localized message. An IOException from fetching the
	 * friends documents propagates unchanged.
	 */
	@RequireAdminAuthority
	public void doPost(HttpRequest request, final HttpResponse response, HttpContext context) throws HttpException, IOException {
		// The set drops duplicate root services URLs, so two applications sharing one root are
		// handled once; its iteration order, and so the order of the pairs, is unspecified.
		Set<String> appUrlSet = new HashSet<String>();
		
		AppHelper ah = AppHelper.instance(CommonContextUtil.getJfsRootServicesUtil(context));
		for (Application curApp : ah.getSupportedApplications()) {
			appUrlSet.add(curApp.getRootServicesUrl());
		}
		
		// getFriendsDocs is given this same array, so friendsDocs[i] always belongs to appUrls[i].
		final String[] appUrls = appUrlSet.toArray(new String[appUrlSet.size()]);
		
		//get docs for all friends
		Document[] friendsDocs = getFriendsDocs(appUrls, getAdminContext(context));
		final HttpContext adminContext = getAdminContext(context);
		// Tasks are only collected here; they run after both pair loops have finished.
		final LoggingCompositeTask task = new LoggingCompositeTask(LoggingConcerns.CONFIG);
	
		try {
			for (int i = 0; i < appUrls.length; i++) {
				// Refreshes every root services URL before the pair loop reads friends and OAuth
				// consumer URLs from RootServicesUtil.
				RootServicesUtil.refresh(appUrls[i]);
			}
			
			// Visits each unordered pair once: with three URLs the pairs are (0,1), (0,2) and
			// (1,2), giving at most six links, one per direction.
			for (int i = 0; i < appUrls.length; i++){
				for (int j = i + 1; j < appUrls.length; j++){
					final String iRootServicesUrl = appUrls[i];
					final String jRootServicesUrl = appUrls[j];
					String iFriendServiceUrl = RootServicesUtil.instance(iRootServicesUrl).getFriendsService();
					String jFriendServiceUrl = RootServicesUtil.instance(jRootServicesUrl).getFriendsService();
					String iOauthRequestConsumerKeyUrl = RootServicesUtil.instance(iRootServicesUrl).getOauthRequestConsumerKeyUrl();
					String jOauthRequestConsumerKeyUrl = RootServicesUtil.instance(jRootServicesUrl).getOauthRequestConsumerKeyUrl();
					
					final String iBaseFriendsUrl = iFriendServiceUrl.substring(0, iFriendServiceUrl.lastIndexOf("/"));
					final String jBaseFriendsUrl = jFriendServiceUrl.substring(0, jFriendServiceUrl.lastIndexOf("/"));
					final String iBaseConsumersUrl = iOauthRequestConsumerKeyUrl.substring(0, iOauthRequestConsumerKeyUrl.lastIndexOf("/"));
					final String jBaseConsumersUrl = jOauthRequestConsumerKeyUrl.substring(0, jOauthRequestConsumerKeyUrl.lastIndexOf("/"));
					
					
					

					// The link from i to j is needed only if i's friends document has no Friend
					// entry whose rootServices names j's URL.
					if (!friendLinkExists(friendsDocs[i], jRootServicesUrl)) {
						((CompositeTask) task).addTask(new ITask(){
							@Override
							public void run(IExecutionContext context) throws TaskException {
								// Builds the input for the i-to-j link. i's root URL is the
								// consumer name, the source base comes from i's friends service,
								// and the target base comes from j's OAuth consumer key URL. This
								// task is added just before the FullCreateFriendTask for the same
								// link.
								FullCreateFriendTaskInput input = new FullCreateFriendTaskInput(context);
								input.setHttpContext(adminContext);
								input.setConsumerName(iRootServicesUrl);
								input.setFriendRootServices(jRootServicesUrl);
								input.setInternal(false);
								input.setSourceBaseUrl(iBaseFriendsUrl);
								input.setTargetBaseUrl(jBaseConsumersUrl);

								RootServicesUtil jRsu = RootServicesUtil.instance(jRootServicesUrl);
								String friendPath = FullCreateFriendTask.getFriendPath(URI.create(iRootServicesUrl), URI.create(jRootServicesUrl));
								// When j's root services document loads and has a title, the name
								// is "Title (path)"; otherwise it is just the path from
								// getFriendPath.
								if (jRsu.initRootServicesDoc().isOK() && jRsu.getTitle() != null) {
									input.setFriendName(MessageFormat.format("{0} ({1})", jRsu.getTitle(), friendPath));
								} else {
									input.setFriendName(friendPath);
								}

							}
						});	
					  ((CompositeTask) task).addMonitoredTask("Creating friend link from " + iRootServicesUrl + " to " + jRootServicesUrl,  new FullCreateFriendTask(getHttpClient(context)));
						
					}
					// Mirrors the block above with i and j swapped, for the link from j back to i.
					if (!friendLinkExists(friendsDocs[j], iRootServicesUrl)) {

						((CompositeTask) task).addTask(new ITask(){
							@Override
							public void run(IExecutionContext context) throws TaskException {
								FullCreateFriendTaskInput input = new FullCreateFriendTaskInput(context);
								input.setHttpContext(adminContext);
								input.setConsumerName(jRootServicesUrl);
								input.setFriendRootServices(iRootServicesUrl);
								input.setInternal(false);
								input.setSourceBaseUrl(jBaseFriendsUrl);
								input.setTargetBaseUrl(iBaseConsumersUrl);

								RootServicesUtil iRsu = RootServicesUtil.instance(iRootServicesUrl);
								String friendPath = FullCreateFriendTask.getFriendPath(URI.create(jRootServicesUrl), URI.create(iRootServicesUrl));
								if (iRsu.initRootServicesDoc().isOK() && iRsu.getTitle() != null) {
									input.setFriendName(MessageFormat.format("{0} ({1})", iRsu.getTitle(), friendPath));
								} else {	
									input.setFriendName(friendPath);
								}							   
							}
						});        					
						((CompositeTask) task).addMonitoredTask("Creating friend link from " + jRootServicesUrl + " to " + iRootServicesUrl,  new FullCreateFriendTask(getHttpClient(context)));
						
					}
				}

			}
			((CompositeTask) task).run(new BasicExecutionContext());
		} catch (TaskException te) {
			// Any task failure aborts the whole request, and the 200 status below is then never
			// set.
			throw new HttpException(Messages.getClientString("ApplicationLinksService.ErrorRunningTasks", request), te);
		}

		response.setStatusCode(HttpStatus.SC_OK);
	}
	

	
	/**
	 * Sends a GET to each application's friends service and parses the body as XML, returning the
	 * documents in the same order as the given URLs. The first failure aborts the whole call, and
	 * other exceptions are wrapped in an IOException with the original as its cause.
	 */
	private Document[] getFriendsDocs(String[] rootServicesUrls, HttpContext context) throws IOException {
		Document[] friendsDocs = new Document[rootServicesUrls.length];
		for (int i = 0; i < rootServicesUrls.length; i++) {
			URI friendsUri = URI.create(RootServicesUtil.instance(rootServicesUrls[i]).getFriendsService());
			
			// A URI without an explicit port gives -1 from getPort, which HttpHost treats as the
			// scheme's default port.
			HttpHost friendsHost = new HttpHost(friendsUri.getHost(), friendsUri.getPort(), friendsUri.getScheme());
			HttpRequest friendsReq = new BasicHttpRequest(HttpConstants.HttpMethod.GET.toString(), friendsUri.toString(), HttpVersion.HTTP_1_1);	
			
			HttpResponse friendsResponse = null;
			try {
				friendsResponse = getHttpClient(context).execute(friendsHost, friendsReq, context);
				
				friendsDocs[i] = XmlUtil.parse(friendsResponse.getEntity().getContent());
			} catch (Exception e) {
				if (e instanceof IOException) {
					throw (IOException) e;
				} else {
					IOException ioe = new IOException();
					ioe.initCause(e);
					throw ioe;
				}
			} finally {
				// Runs after every request, including when execute threw and friendsResponse is
				// still null.
				HttpResponseUtil.finalize(friendsResponse);
			}
		}
		return friendsDocs;
	}
	
	/**
	 * Returns true when some Friend element has exactly one rootServices child whose RDF resource
	 * attribute equals targetRootServices; Friend elements with zero or several rootServices
	 * children are skipped. A document with no Friend elements gives false. The match is plain
	 * string equality, so the same URL with and without a trailing slash counts as different.
	 */
	private boolean friendLinkExists(Document friendsDoc, String targetRootServices) throws IOException {
		
		NodeList friendNodes = friendsDoc.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", "Friend");
		
		for (int i = 0; i < friendNodes.getLength(); i++) {
			Element friendElem = (Element)friendNodes.item(i);
			NodeList friendRootServicesNodes = friendElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", "rootServices");
			if (friendRootServicesNodes.getLength() == 1) {//ensure that there is exactly one 
				Element rootServicesElem = (Element)friendRootServicesNodes.item(0);
				if (targetRootServices.equals(rootServicesElem.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource"))) {
					return true;
				}
			}
		}
				
		return false;
	}
	
}
