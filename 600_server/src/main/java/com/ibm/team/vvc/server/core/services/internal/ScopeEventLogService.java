/*
 * Stores one event log per registered receiver URL and pushes scope events to those receivers.
 * notifyEventReceivers captures the X-No-Scope-Callback header values from the current request and
 * schedules a NotifyReceiversJob under the system context. Every such job holds the same
 * scheduling rule, so deliveries run one after another. The job appends the events to each
 * receiver's log, persists it and posts the whole log, then prunes delivered events and those that
 * failed too often, leaving the rest for the next post. onInit registers the scope listeners.
 */
package com.ibm.team.vvc.server.core.services.internal;

import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService;
import com.ibm.team.vvc.server.common.services.query.QOption;
import com.ibm.team.vvc.server.common.services.query.QResult;
import com.ibm.team.vvc.server.common.services.query.QResults;
import com.ibm.team.vvc.server.common.services.query.Query;
import com.ibm.team.vvc.server.common.util.ServerLog;
import com.ibm.team.vvc.server.core.AbstractModelCrudService;
import com.ibm.team.vvc.server.core.util.Queries;
import com.ibm.team.vvc.shared.core.models.events.ScopeEvent;
import com.ibm.team.vvc.shared.core.models.events.ScopeEventLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

@AbstractModelCrudService.Handles(ScopeEventLog.class)
public class ScopeEventLogService extends AbstractModelCrudService<ScopeEventLog>
{

	private static final ServerLog log = ServerLog.getLog(ScopeEventLogService.class);

	/**
	 * Conflicts only with itself, so the job manager never runs two NotifyReceiversJobs at once
	 * and updates to the same log do not interleave.
	 */
	private static class NotifyReceiversRule implements ISchedulingRule
	{

		static final NotifyReceiversRule INSTANCE = new NotifyReceiversRule();

		/**
		 * private, intentionally
		 */
		private NotifyReceiversRule()
		{

		}

		public boolean contains(ISchedulingRule rule)
		{
			if (this == rule)
			{
				return true;
			}
			return false;
		}

		public boolean isConflicting(ISchedulingRule rule)
		{
			if (this == rule)
			{
				return true;
			}
			return false;
		}

	}

	private static final class NotifyReceiversJob extends Job
	{
		private final RequestContext context;
		private final ScopeEvent[] events;
		/**
		 * X-No-Scope-Callback headers copied from the originating request; null when there was no
		 * request.
		 */
		private final Header[] headers;

		NotifyReceiversJob(RequestContext context, ScopeEvent[] events, Header[] headers)
		{
			super("Notify Scope Receivers");
			this.context = context;
			this.events = events;
			this.headers = headers;
			setRule(NotifyReceiversRule.INSTANCE);
		}

		@Override
		protected IStatus run(final IProgressMonitor monitor)
		{
			if (events == null || events.length == 0)
			{
				//null or empty event array
				return Status.OK_STATUS;
			}
			ScopeEventLogService scopeEventLogService = (ScopeEventLogService) context
					.getService(ScopeEventLogService.class);
			Set<String> noCallbacks = new HashSet<String>();
			context.getRequest();
			if( headers != null )
			{
				for( Header header : headers )
				{
					String nocallback = header.getValue();
					if( nocallback != null )
					{
						// Header values and receiver URLs go through the same lower-casing and
						// UriUtil.trimSlashes, so a receiver whose URL matches a header value up
						// to case and slashes is not notified.
						nocallback = nocallback.toLowerCase();
						nocallback = UriUtil.trimSlashes(nocallback);
						noCallbacks.add(nocallback);
					}
				}
			}
			//Notify each event receiver synchronously
			QResults qResults = context.getQueryService().query(Query.of(Queries.getAllScopeEventLogs),
					new QOption[0]);
			// Each log found is loaded and notified in turn within this job; a
			// ServerRuntimeException for one receiver is caught in notifyEventReceiver, so the
			// loop moves on to the next.
			for (QResult result : qResults)
			{
				String scopeEventLogUrl = (String) result.get("scopeEventLog");
				if (scopeEventLogUrl != null)
				{
					ScopeEventLog scopeEventLog = (ScopeEventLog) scopeEventLogService.get(scopeEventLogUrl).get(0);
					String eventReceiverUrl = scopeEventLog.getEventReceiverUrl().toLowerCase();
					eventReceiverUrl = UriUtil.trimSlashes(eventReceiverUrl);
					if( !noCallbacks.contains(eventReceiverUrl ) )
					{
						notifyEventReceiver(scopeEventLogService, scopeEventLog, events);
					}
				}
			}
			return Status.OK_STATUS;
		}

		/**
		 * Synchronously notifies the event receiver about the events.
		 * 
		 * @param scopeEventLogService
		 * @param scopeEventLog
		 * @param events
		 */
		private void notifyEventReceiver(ScopeEventLogService scopeEventLogService, ScopeEventLog scopeEventLog,
				ScopeEvent[] events)
		{
			// prepareData runs on the same event objects once for each receiver, before they are
			// added to that receiver's log.
			for (ScopeEvent event : events)
			{
				event.prepareData();
			}
			scopeEventLog.add(events);

			// The log is persisted with the new events before posting, so they stay stored if the
			// post fails.
			scopeEventLogService.update(null, scopeEventLog);

			String eventReceiverUrl = scopeEventLog.getEventReceiverUrl();

			JfsHttpService httpService = context.getHttpService();
			HttpResponse response = null;
			try
			{
				// The whole log is posted, including events left over from earlier failed posts,
				// not only the new ones.
				response = httpService.postResource(eventReceiverUrl, null, null, scopeEventLog.serializeToEntity(),
						"application/rdf+xml", JfsHttpService.Options.NO_CONVERSION);

				List<String> failedIds = Collections.emptyList();
				HttpEntity entity = response.getEntity();
				if (entity != null)
				{
					try
					{
						// The response body lists undelivered event IDs separated by single
						// spaces; an empty body or no entity means every posted event was
						// delivered.
						String s = EntityUtils.toString(entity);
						if (!s.isEmpty())
						{
							String[] ids = s.split(" ");
							failedIds = Arrays.asList(ids);
						}

					}
					catch (Exception e)
					{
						throw new ServerRuntimeException(e);
					}
				}

				//update list of failed deliveries
				List<ScopeEvent> undeliverableEvents = new LinkedList<ScopeEvent>();
				// Each listed ID raises the matching event's failure count; e.g. an event going
				// from 9 to 10 reaches MAX_NUMBER_OF_FAILED_DELIVERIES and is removed with a
				// warning, while one going from 3 to 4 stays for the next post.
				for (String id : failedIds)
				{
					for (ScopeEvent event : scopeEventLog.getAllEvents())
					{
						if (id.equals(event.getId()))
						{
							event.incrementNumberOfFailedDeliveries();

							if (event.getNumberOfFailedDeliveries() >= MAX_NUMBER_OF_FAILED_DELIVERIES)
							{
								scopeEventLogService.LOG.warn(String.format(
										"Giving up on event %s because it failed to get delivered %d times.", event,
										MAX_NUMBER_OF_FAILED_DELIVERIES));
								undeliverableEvents.add(event);
							}
						}
					}
				}
				scopeEventLog.remove(undeliverableEvents);

				//remove sent events
				List<ScopeEvent> successful = new LinkedList<ScopeEvent>();
				// Every event not named in the response counts as delivered and is removed, so
				// after the second update the log holds only failed events below the limit.
				for (ScopeEvent event : scopeEventLog.getAllEvents())
				{
					if (!failedIds.contains(event.getId()))
					{
						successful.add(event);
					}
				}
				scopeEventLog.remove(successful);

				scopeEventLogService.update(null, scopeEventLog);
			}
			catch (ServerRuntimeException e)
			{
				// A failed post leaves the counters untouched and the log keeps all its events,
				// including the ones just added, so they are posted again with the next
				// notification.
				scopeEventLogService.LOG.error(e,
						"An error occurred while posting a scope event to the URL " + eventReceiverUrl);
				scopeEventLogService.LOG.warn("The following events are not delivered:");
				for (ScopeEvent event : scopeEventLog.getAllEvents())
				{
					scopeEventLogService.LOG.warn("    " + event);
				}
			}
			finally
			{
				httpService.cleanup(response);
			}
		}
	}

	/**
	 * Failure count at which an event is dropped from a log instead of being posted again.
	 */
	protected static final int MAX_NUMBER_OF_FAILED_DELIVERIES = 10;

	/**
	 * Counts the logs stored for a receiver URL: none gives false, one gives true, and more than
	 * one still gives true after a warning. A null query result counts as none.
	 */
	public boolean doesExist(String eventReceiverUrl)
	{
		List<String> values = context.getQueryService().queryForValue(
				Query.of(Queries.getScopeEventLogFromReceiver, "$eventReceiverUrl", eventReceiverUrl), "scopeEventLog",
				new QOption[0]);
		if (values != null && values.size() > 1)
		{
			log.warn("Found more than one scope event log receiver with the same URL: " + eventReceiverUrl);
		}
		return (values != null && !values.isEmpty());
	}

	/**
	 * Notifies all event receivers about the given events.
	 * 
	 * @param events
	 */
	public void notifyEventReceivers(ScopeEvent... events)
	{
		// Headers are read here on the calling thread because the job runs later with the system
		// context; with no current request, headers stays null and no receiver is excluded.
		Header[] headers = null;
		HttpRequest request = context.getRequest();
		if( request != null )
		{
			headers = request.getHeaders("X-No-Scope-Callback");
		}
		new NotifyReceiversJob(RequestContext.SYSTEM_CONTEXT, events, headers).schedule();
	}

	/**
	 * Setup also performs the listener registration that onInit does.
	 */
	@Override
	public void onSetup()
	{
		super.onSetup();
		onInit();
	}

	@Override
	public void onInit()
	{
		// ConfigurationResourceService receives two listeners below, and ChangesetScopeListener is
		// attached to both ChangesetService and ChangesetHelperService.
		super.onInit();

		//register listener for configuration resource updates
		((ConfigurationResourceService) context.getService(ConfigurationResourceService.class))
				.addListener(ConfigurationResourceScopeListener.INSTANCE);

		//register listener for changeset updates
		((ChangesetService) context.getService(ChangesetService.class)).addListener(ChangesetScopeListener.INSTANCE);
		((ChangesetHelperService) context.getService(ChangesetHelperService.class))
				.addListener(ChangesetScopeListener.INSTANCE);

		//register listener for mapping updates
		((MappingService) context.getService(MappingService.class)).addListener(MappingScopeListener.INSTANCE);

		//register listener for snapshot updates
		((ConfigurationResourceService) context.getService(ConfigurationResourceService.class))
				.addListener(SnapshotScopeListener.INSTANCE);
	}

}
