/*
 * Stores one event log per receiver URL in a relational store and pushes scope events to those
 * receivers over HTTP. notifyEventReceivers captures the request's skip-callback headers and
 * schedules a background job. The job loads every log, picks each receiver's events by its
 * configuration-space restrictions or global-configuration flag, appends and saves them, and posts
 * the whole log. The reply names the event ids the receiver rejected: those stay queued until they
 * reach the failure limit, and all other events are removed. A failed post is recorded in a static
 * map so later jobs skip that receiver for sixty seconds.
 */
package com.ibm.team.vvc.server.core.services.events;

import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.SetupService;
import com.ibm.team.vvc.server.common.services.UsesRequestContext;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService;
import com.ibm.team.vvc.server.common.services.query.Optimized;
import com.ibm.team.vvc.server.common.services.query.QResult;
import com.ibm.team.vvc.server.common.services.query.QResults;
import com.ibm.team.vvc.server.common.services.query.QTemplate;
import com.ibm.team.vvc.server.common.services.query.Query;
import com.ibm.team.vvc.server.common.util.QueryTemplateLoader;
import com.ibm.team.vvc.server.common.util.ServerLog;
import com.ibm.team.vvc.server.core.internal.globalConfiguration.GlobalConfigurationUtil;
import com.ibm.team.vvc.server.core.rdb.RdbService;
import com.ibm.team.vvc.server.core.services.internal.ChangesetService;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationResourceService;
import com.ibm.team.vvc.server.core.services.internal.CounterService;
import com.ibm.team.vvc.server.core.util.Util;
import com.ibm.team.vvc.shared.common.util.UrlUtils;
import com.ibm.team.vvc.shared.core.models.ModelInfo;
import com.ibm.team.vvc.shared.core.models.events.ConfigurationEvent;
import com.ibm.team.vvc.shared.core.models.events.ScopeEvent;
import com.ibm.team.vvc.shared.core.models.events.ScopeEventLog;
import com.ibm.team.vvc.shared.core.models.events.ScopeEventRestriction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.apache.ibatis.session.SqlSession;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

public class EventLogService implements SetupService, UsesRequestContext
{
	/**
	 * Rows from this query carry the "eventLog" URI and the "globalConfigurationListener" flag, as
	 * read by the job and by deleteAllLogs.
	 */
	@Optimized(workItems="41125")
	public static QTemplate getAllEventLogs;
	
	/**
	 * Both lookups return an "eventLog" value for getLogUri: the first matches on
	 * "eventReceiverUrl", the second also on "confSpace".
	 */
	@Optimized(workItems="41125")
	public static QTemplate findEventLog;
	public static QTemplate findEventLog_forSpace;

	 static {
		 // Runs at class initialization, so the template fields are loaded before any method
		 // builds a query from them.
		 QueryTemplateLoader.load(EventLogService.class);
	 }
	
	
 	/**
 	 * Conflicts only with itself, so jobs sharing INSTANCE run one at a time under the Eclipse job
 	 * manager. This keeps two deliveries from reading and rewriting the same stored log at once.
 	 */
 	private static class NotifyReceiversRule implements ISchedulingRule {
 		static final NotifyReceiversRule INSTANCE = new NotifyReceiversRule(); 
 		public boolean contains(ISchedulingRule rule) {
 			if (this == rule) return true;
 			return false;
 		}
 		public boolean isConflicting(ISchedulingRule rule) {
 			if (this == rule) return true;
 			return false;
 		}
 	}

	/**
	 * Carries the events and skip headers captured on the request thread; it runs later under the
	 * system context it is given.
	 */
	private static final class NotifyReceiversJob extends Job
	{
		private final RequestContext context;
		private final Collection<? extends ScopeEvent> events;
		/**
		 * May be null when there was no current request; each value is a receiver URL that must
		 * not be called back.
		 */
		private final Header[] headers;

		NotifyReceiversJob(RequestContext context, Collection<? extends ScopeEvent> events, Header[] headers)
		{
			super("Notify Event Receivers");
			this.context = context;
			this.events = events;
			this.headers = headers;
			setRule(NotifyReceiversRule.INSTANCE);
		}

		protected IStatus run(IProgressMonitor monitor)
		{
			// Nothing to deliver, so no logs are queried, updated or posted.
			if (events.isEmpty())
			{
				return Status.OK_STATUS;
			}
			EventLogService scopeEventLogService = (EventLogService) context.getService(EventLogService.class);
			// Values are lowercased and trimmed with UriUtil.trimSlashes, the same steps applied
			// to receiver URLs below, so the match ignores letter case.
			Set<String> noCallbacks = new HashSet<String>();
			if(headers != null) {
				for(Header header : headers) {
					String nocallback = header.getValue();
					if(nocallback != null) {
						nocallback = nocallback.toLowerCase();
						nocallback = UriUtil.trimSlashes(nocallback);
						noCallbacks.add(nocallback);
					}
				}
			}
			
			QResults qResults = context.getQueryService().query(Query.of(getAllEventLogs));
			// Filtered once for all receivers; only this subset goes to receivers flagged as
			// global-configuration listeners.
			List<ScopeEvent> globalConfigurationEvents = GlobalConfigurationUtil.filterGlobalConfigurationEvents(events);
			for(QResult result : qResults)
			{
				String eventLogUrl = result.get("eventLog");
				boolean globalConfigurationEventReceiver = result.getBoolean("globalConfigurationListener", false);
				
				// Loaded fresh from the store, so events still queued from earlier failed posts
				// are sent again with the new ones.
				ScopeEventLog scopeEventLog = scopeEventLogService.load(eventLogUrl);
				
				String eventReceiverUrl = scopeEventLog.getEventReceiverUrl().toLowerCase();
				eventReceiverUrl = UriUtil.trimSlashes(eventReceiverUrl);
				if(noCallbacks.contains(eventReceiverUrl)) {
					continue;
				}
				
				if(!globalConfigurationEventReceiver) {
					Collection<ScopeEvent> scoped = new ArrayList<ScopeEvent>();
					Collection<ScopeEventRestriction> restrictions = scopeEventLog.getRestrictions();
					// With no restrictions the receiver gets every event. Otherwise it gets only
					// events whose configuration space equals some restriction's confSpace; for
					// example, restrictions for A and B with events in A and C pass only the A
					// event.
					if(!restrictions.isEmpty()) {
					
						// Only whether a space is present matters, so duplicate confSpace values
						// collapsing into one key changes nothing.
						Map<String,ScopeEventRestriction> restrictionMap = new HashMap<String,ScopeEventRestriction>();
						for(ScopeEventRestriction r : restrictions) {
							restrictionMap.put(r.confSpace, r);
						}
						for(ScopeEvent e : events) {
							String eventSpace = e.getConfiguraitonSpace();
							ScopeEventRestriction restriction = restrictionMap.get(eventSpace);
							if(restriction != null) {
								scoped.add(e);
							}
						}
					} else {
						scoped.addAll(events);
					}
					// Skipping here avoids an empty update and post for this receiver.
					if(scoped.isEmpty()) {
						continue;
					}
					notifyEventReceiver(scopeEventLogService, scopeEventLog, scoped);
				} else {
					// In case this is a listener on global configuration events make sure we pass only global configuration event to the listener
					if(globalConfigurationEvents.size() > 0) {
						notifyEventReceiver(scopeEventLogService, scopeEventLog, globalConfigurationEvents );
					}
				}
			}
			return Status.OK_STATUS;
		}

		/**
		 * Saves the new events before posting, so they survive a failed or skipped post. The post
		 * sends the whole stored log, older undelivered events included.
		 */
		private void notifyEventReceiver(EventLogService eventLogService,
				ScopeEventLog eventLog, Iterable<? extends ScopeEvent> events)
		{
			// Lets each event fill in derived content (LazyConfigurationEvent resolves its
			// mappings here) before the log is stored and serialized.
			for(ScopeEvent event : events) {
				event.prepareData();
			}
			eventLog.add(events);
			// update checks the stored ETag and throws a 409 ServerRuntimeException if another
			// writer changed the log; on success the log holds the new ETag.
			eventLogService.update(eventLog);
			
			// A receiver that failed within the last sixty seconds is not called; its events stay
			// queued in the saved log for a later job.
			if(eventLogService.hasFailedRecently(eventLog)) {
				LOG.warn(String.format("Ignoring event receiver %s because it failed recently.",
									   eventLog.getEventReceiverUrl()));
				return;
			}
			
			String eventReceiverUrl = eventLog.getEventReceiverUrl();
			JfsHttpService httpService = context.getHttpService();
			HttpResponse response = null;
			try {
				response = httpService.postResource(eventReceiverUrl, null, null, eventLog.serializeToEntity(),
									       "application/rdf+xml", JfsHttpService.Options.NO_CONVERSION);
				
				
				// A missing or empty body means every event was accepted. Otherwise the body is
				// space-separated ids of rejected events, so "e1 e7" gives failedIds [e1, e7].
				List<String> failedIds = Collections.emptyList();
				HttpEntity entity = response.getEntity();
				if(entity != null) {
					try {
						String s = EntityUtils.toString(entity);
						if(!s.isEmpty()) {
							String[] ids = s.split(" ");
							failedIds = Arrays.asList(ids);
						}
					} catch (Exception e) {
						// Wrapped so the catch below handles an unreadable body like a failed
						// post.
						throw new ServerRuntimeException(e);
					}
				}
				List<ScopeEvent> undeliverableEvents = new LinkedList<ScopeEvent>();
				
				// Each rejected id raises the failure count of the matching event. An event that
				// reaches MAX_NUMBER_OF_FAILED_DELIVERIES is logged and marked for removal.
				for(String id : failedIds) {
					for(ScopeEvent event : eventLog.getAllEvents()) {
						if(id.equals(event.getId())) {
							event.incrementNumberOfFailedDeliveries();
							if(event.getNumberOfFailedDeliveries() >= MAX_NUMBER_OF_FAILED_DELIVERIES) {
								LOG.warn(String.format("Giving up on event %s because it failed to get delivered %d times.",
										event, MAX_NUMBER_OF_FAILED_DELIVERIES));
								undeliverableEvents.add(event);
							}
						}
					}
				}
				
				// First drops events that hit the limit, then drops every event not named in the
				// reply. For example, with e1, e2 and e3 queued and the reply "e2" where e2 is at
				// nine failures, e2 reaches ten and all three are removed.
				eventLog.remove(undeliverableEvents);
				List<ScopeEvent> successful = new LinkedList<ScopeEvent>();
				for(ScopeEvent event : eventLog.getAllEvents()) {
					if(!failedIds.contains(event.getId())) {
						successful.add(event);
					}
				}
				eventLog.remove(successful);
				
				// Uses the ETag set by the first update, so it succeeds only if nothing else wrote
				// the log in between.
				eventLogService.update(eventLog);
				
			} catch (ServerRuntimeException e) {
				// A post or body-read failure leaves all events queued in the saved log. Only the
				// first MAX_NUMBER_OF_FAILED_DELIVERIES events are printed, and the failure time
				// starts the sixty-second skip window.
				LOG.error(e, String.format("An error occurred while posting a scope event to the URL %s : %d %s", 
								eventReceiverUrl, e.getStatusCode(), e.getMessage()));
				List<ScopeEvent> allEvents = eventLog.getAllEvents();
				LOG.warn(String.format("%d events have not been delivered:", allEvents.size()));
				for(ScopeEvent event : Iterables.limit(allEvents, MAX_NUMBER_OF_FAILED_DELIVERIES))
				{
					LOG.warn("    " + event);
				}
				logToLastFailureTimeMap.put(eventLog.getUri(), System.currentTimeMillis());
			}
			finally {
				// Runs on success and on failure; response is still null if postResource threw.
				httpService.cleanup(response);
			}
		}
	}

	protected static final ServerLog LOG = ServerLog.getLog(EventLogService.class);
	
	/**
	 * Also caps how many undelivered events are printed after a failed post.
	 */
	protected static final int MAX_NUMBER_OF_FAILED_DELIVERIES = 10;
	
	/**
	 * Static and concurrent, so every job and service instance shares it. Keys are event log URIs
	 * and values are times in milliseconds of the last failed post.
	 */
	protected static final Map<String, Long> logToLastFailureTimeMap = Maps.newConcurrentMap();
	
	protected final static int TIME_TO_IGNORE_RECEIVER_AFTER_IT_FAILS = 60; // in seconds

	private RequestContext context;


	/**
	 * True only while fewer than TIME_TO_IGNORE_RECEIVER_AFTER_IT_FAILS whole seconds have passed.
	 * Integer division truncates, so a failure 59,999 ms ago gives 59 (skipped) and one 60,000 ms
	 * ago gives 60 (called again).
	 */
	public boolean hasFailedRecently(ScopeEventLog scopeEventLog)
	{
		Long lastFailureTime = logToLastFailureTimeMap.get(scopeEventLog.getUri());
		if(lastFailureTime == null) {
			return false;
		} else {
			if((System.currentTimeMillis() - lastFailureTime) / 1000 < TIME_TO_IGNORE_RECEIVER_AFTER_IT_FAILS) {
				return true;
			}
		}
		return false;
	}

	public ScopeEventLog load(String eventLogUrl)
	{
		return (ScopeEventLog) RdbService.instance.readAccess(new RdbService.SqlSessionAccessor() {
			public ScopeEventLog access(SqlSession session)
			{
				// Restrictions come back with the serialized row and are copied into the model,
				// which load does not fill from the log itself.
				SerializedEventLog log = session.selectOne("EventLogService.select", eventLogUrl);
				ScopeEventLog scopeEventLog = log.toScopeEventLog();
				scopeEventLog.getRestrictions().addAll(log.getRestrictions());
				return scopeEventLog;
			}
		});
	}

	/**
	 * Writes with an ETag check: anything other than exactly one updated row becomes a 409. On
	 * success the model takes the new ETag so the next update from the same object can match.
	 */
	public void update(final ScopeEventLog scopeEventLog)
	{
		RdbService.instance.writeAccess(new RdbService.SqlSessionAccessor() {
			public Object access(SqlSession session)
			{
				SerializedEventLog serializedEventLog;
				try
				{
					serializedEventLog = SerializedEventLog.fromScopeEventLog(scopeEventLog);
					if (1 != session.update("EventLogService.update", serializedEventLog))
					{
						throw new ServerRuntimeException(409, "ETag does not match for resource " + scopeEventLog.getUri());
					}
					scopeEventLog.setETag(serializedEventLog.newETag);
				} catch (Exception e)
				{
					// Rethrows the failure, including the 409 above, through
					// ServerRuntimeException.
					ServerRuntimeException.propagate(e);
				}
				return null;
			}
		});		
	}

	/**
	 * Deletes queued configuration events for one configuration from a receiver's log. It returns
	 * silently when no log is registered, the row is gone or nothing matches, and writes only when
	 * at least one event was removed.
	 */
	public void removeEvents(String eventReceiverUri, String configurationUri)
	{
		final String eventLogUri = getLogUri(eventReceiverUri);
		if (eventLogUri == null)
		{
			return;
		}
		RdbService.instance.writeAccess(new RdbService.SqlSessionAccessor() {
			
			public Object access(SqlSession session)
			{
				try
				{
					SerializedEventLog log = session.selectOne("EventLogService.select", eventLogUri);
					if(log == null) {
						return null;
					}
					ScopeEventLog scopeEventLog = log.toScopeEventLog();
					scopeEventLog.getRestrictions().addAll(log.getRestrictions());
					
					List<ConfigurationEvent> events = scopeEventLog.getConfigurationEvents();
					if(events.isEmpty()) {
						return null;
					}
					
					int initialSize = events.size();
					Iterator<ConfigurationEvent> iterator = scopeEventLog.getConfigurationEvents().iterator();
					while(iterator.hasNext()) {
						ConfigurationEvent event = iterator.next();
						if(event.getConfiguration().equals(configurationUri)) {
							iterator.remove();
						}
					}
					// Unchanged size means no event matched, so the stored row and its ETag stay
					// as they were.
					if(events.size() == initialSize) {
						return null;
					}
					SerializedEventLog serializedEventLog = SerializedEventLog.fromScopeEventLog(scopeEventLog);
					if(1 != session.update("EventLogService.update", serializedEventLog)) {
						throw new ServerRuntimeException(409, "ETag does not match for resource " + scopeEventLog.getUri());
					}
					scopeEventLog.setETag(serializedEventLog.newETag);
				}catch(Exception e) {
					ServerRuntimeException.propagate(e);
				}
				return null;
			}
		});
	}

	@Override
	public void setRequestContext(RequestContext context)
	{
		// Every method that uses context needs this call first.
		this.context = context;
	}
	
	/**
	 * 
	 * @param eventReceiverUrl
	 * @return the uri or null
	 */
	public String getLogUri(String eventReceiverUrl) {
		// Returns null when no log is registered for the URL.
		String log = context.getQueryService().queryForSingleOptionalValue(Query.of(findEventLog,"eventReceiverUrl", eventReceiverUrl),
								"eventLog");
		return log;
	}

	/**
	 * 
	 * @param eventReceiverUrl
	 * @param space
	 * @return this uri or null
	 */
	public String getLogUri(String eventReceiverUrl, String space)
	{
		String log = context.getQueryService().queryForSingleOptionalValue(Query.of(findEventLog_forSpace,
				"eventReceiverUrl", eventReceiverUrl, "confSpace", space), "eventLog");
		return log;
	}

	public void notifyEventReceivers(ScopeEvent event)
	{
		notifyEventReceivers(Collections.singletonList(event));
	}

	/**
	 * Returns at once and delivers in the background. While the IMPORT_IN_PROGRESS property is
	 * true, events are dropped, not queued.
	 */
	public void notifyEventReceivers(Collection<? extends ScopeEvent> events)
	{
		// skip notifications while an import is in progress
		Boolean bool = (Boolean)context.getProperties().get("IMPORT_IN_PROGRESS");
		if (bool != null && bool)
		{
			return;
		}
		Header[] headers = (Header[]) null;
		HttpRequest request = context.getRequest();
		if(request != null) {
			// Read now because the job runs after the request may have finished.
			headers = request.getHeaders("X-No-Scope-Callback");
		}
		// The system context is passed, not this request's context, because the job outlives the
		// request.
		NotifyReceiversJob job = new NotifyReceiversJob(RequestContext.SYSTEM_CONTEXT, events, headers);
		job.schedule();
	}

	public String getFrontingUri() {
		// Same base URL that create uses when building new log URIs.
		return UrlUtils.appendSegmentToUrl(context.getConfigService().getAppFrontSideUrl(),
			"scopeEvents");
	}
	
	public String getFrontingUri(String resourceName) {
		return UrlUtils.appendSegmentToUrl(getFrontingUri(), resourceName);
	}

	public ModelInfo getInfo(String uri)
	{
		return RdbService.instance.getInfo(context, ScopeEventLog.class, "scopeEvents");
	}

	public void deleteAllLogs()
	{
		// Each log is deleted in its own write access, so a failure partway leaves the earlier
		// deletions in place.
		QResults qResults = context.getQueryService().query(Query.of(getAllEventLogs));
		for(QResult result : qResults)
		{
			String eventLog = result.get("eventLog");
			delete(eventLog);
		}
	}

	/**
	 * Mutates the given log: gives it a URI from a counter-generated id and a fresh ETag. The log
	 * row and one row per restriction, linked by "eventLog", are inserted in the same write
	 * access.
	 */
	public void create(final ScopeEventLog eventLog)
	{
		RdbService.instance.writeAccess(new RdbService.SqlSessionAccessor() {
			public Object access(SqlSession session)
			{
				CounterService counter = (CounterService) context.getService(CounterService.class);
				String id = counter.genStringIds("scopeEvents", 1)[0];
				String uri = UrlUtils.appendSegmentToUrl(context.getConfigService().getAppFrontSideUrl(), 
										        "scopeEvents");
				uri = UrlUtils.appendSegmentToUrl(uri, id);
				eventLog.setUri(uri);			
				eventLog.setETag(Util.genETag());
				SerializedEventLog serializedEventLog = SerializedEventLog.fromScopeEventLog(eventLog);
				session.insert("EventLogService.insert", serializedEventLog);

				Collection<ScopeEventRestriction> restrictions = eventLog.getRestrictions();
				if(!restrictions.isEmpty()) {
					for(ScopeEventRestriction restriction : restrictions) {
						Map<String,String> params = restriction.toMap();
						params.put("eventLog", uri);
						session.insert("ScopeEventRestriction.insert", params);
					}
				}
				return null;
			}
		});		
	}
	
	public void insertRestriction(final ScopeEventRestriction restriction, final String eventLogUri)
	{
		RdbService.instance.writeAccess(new RdbService.SqlSessionAccessor() {
			public Object access(SqlSession session)
			{
				Map<String,String> params = restriction.toMap();
				params.put("eventLog", eventLogUri);
				session.insert("ScopeEventRestriction.insert", params);
				return null;
			}

		});		
	}
	
	private void deleteRestriction(final Map<String,String> params)
	{
		RdbService.instance.writeAccess(new RdbService.SqlSessionAccessor() {
			public Object access(SqlSession session)
			{
				session.insert("ScopeEventRestriction.delete", params);
				return null;
			}

		});		
	}

	/**
	 * A null space deletes the whole log. Otherwise it deletes only the restriction for that space
	 * and leaves the log. Either lookup failing is reported as a not-found error.
	 */
	public void removeEventReceiver(String eventReceiverUrl, String space)
	{
		String logUri = getLogUri(eventReceiverUrl);
		if(logUri == null) {
			HttpNotFoundException notFound = new HttpNotFoundException("An event receiver with the URL " + eventReceiverUrl + " is not registered.");
				throw new ServerRuntimeException(notFound);
		}
		if(space == null) {
			delete(logUri);
		} else {
			logUri = getLogUri(eventReceiverUrl, space);
			if(logUri != null) {
				Map<String,String> params = new HashMap<String,String>();
				params.put("confSpace", space);
				params.put("eventLog", logUri);
				deleteRestriction(params);
			} else {
				HttpNotFoundException notFound = new HttpNotFoundException("The event receiver " + eventReceiverUrl + 
										" does not have any restrictions for configuration space " + space);
					throw new ServerRuntimeException(notFound);
			}
		}
	}

	private void delete(final String eventLog)
	{
		RdbService.instance.writeAccess(new RdbService.SqlSessionAccessor() {
			public Object access(SqlSession session)
			{
				session.delete("EventLogService.delete", eventLog);
				return null;
			}
		});
	}

	@Override
	public void onSetup()
	{
		// Setup and init both register the same listener instances.
		onInit();
	}

	@Override
	public void onInit()
	{
		ConfigurationResourceService configService =(ConfigurationResourceService)context.getService(ConfigurationResourceService.class);
		configService.addListener(ConfigurationResourceEventListener.INSTANCE);
		
		ChangesetService changesetService = (ChangesetService)context.getService(ChangesetService.class);
		changesetService.addListener(ChangesetEventListener.INSTANCE);
		
	}
	
}
