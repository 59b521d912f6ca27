/*
 * Polls a feed on a java.util.Timer and turns its project-area and team-area entries into change
 * events. handleLpaInit schedules the poll unless a POST appears in the triggering event's causal
 * chain. Each run fetches the feed, reads every entry with JazzSyndData, builds a ProjectArea or
 * TeamArea for each process entry and sends a ProcessEvent through the EventDispatcher of the
 * application's HttpContext. That context can also hold the poller itself under
 * FEED_POLLER_ATTRIBUTE, through setInstance and getInstance.
 */
package com.ibm.team.lpa.feeds;

import com.ibm.team.lpa.clients.FeedClient;
import com.ibm.team.lpa.common.util.ILog;
import com.ibm.team.lpa.events.IEvent;
import com.ibm.team.lpa.events.IEventHandler;
import com.ibm.team.lpa.events.IVerb;
import com.ibm.team.lpa.events.process.IProcessArea;
import com.ibm.team.lpa.events.process.IProcessAreaHandle;
import com.ibm.team.lpa.events.process.ProcessEvent;
import com.ibm.team.lpa.events.process.ProjectArea;
import com.ibm.team.lpa.events.process.TeamArea;
import com.ibm.team.lpa.resources.Component;
import com.ibm.team.lpa.resources.IApplication;
import com.ibm.team.lpa.resources.IResourceHandle;

import java.io.IOException;
import java.text.ParseException;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.HttpContext;
import unnamed.HttpParams;
import unnamed.RootServicesUtil;
import unnamed.SyndEntry;
import unnamed.SyndFeed;

/**
 * Periodically polls a feed and generates events based on its content
 * 
 */
public class FeedPoller extends Component implements IEventHandler {

	protected static ILog _logger = app.CommonActivator.getDefault().getLogger();

	public static final String FEED_POLLER_ATTRIBUTE = "com.ibm.team.lpa.feedPoller"; //$NON-NLS-1$ // Name of the attribute used to track the instance

	protected FeedClient _feedClient;
	protected Timer _timer;
	protected TimerTask _timerTask;

	/**
	 * Resolves the entry's repository URL against the application's root services to get the
	 * resource URI. Anything that is not a project area becomes a TeamArea, so callers filter with
	 * isProcessEntry first.
	 */
	protected IProcessArea getProcessObject(IApplication application, JazzSyndData jazzData) throws ParseException {
		String uri = RootServicesUtil.combineUri(application.getRootServices(), jazzData.getRepositoryURL());
		String modified = jazzData.getModified();
		if (isProjectArea(jazzData)) {
			return new ProjectArea(uri, modified);
		} else { // isTeamArea(jazzData)
			return new TeamArea(uri, modified);
		}
	}

	private boolean isProcessEntry(JazzSyndData jazzData) {
		return isProjectArea(jazzData) || isTeamArea(jazzData);
	}

	/**
	 * Both the namespace and the local name must match. A null field just yields false, because
	 * the constants are the receivers of equals.
	 */
	private boolean isProjectArea(JazzSyndData jazzData) {
		return Constants.URI_IDS_VOCAB.equals(jazzData.getTypeNamespace()) &&
				Constants.PROJECT_AREA_LOCAL_NAME.equals(jazzData.getTypeName());
	}

	private boolean isTeamArea(JazzSyndData jazzData) {
		return Constants.URI_IDS_VOCAB.equals(jazzData.getTypeNamespace()) &&
				Constants.TEAM_AREA_LOCAL_NAME.equals(jazzData.getTypeName());
	}

	/**
	 * Casts object to IProcessAreaHandle, so any other handle type throws ClassCastException.
	 */
	protected void dispatchEvent(IApplication app, IVerb verb, IResourceHandle object, IResourceHandle target) {
		ProcessEvent event = new ProcessEvent(app, verb, (IProcessAreaHandle)object);
		dispatchEvent(event);
	}

	protected void dispatchEvent(IEvent event) {
		app.EventDispatcher.getInstance(getApplication().getHttpContext()).dispatchEvent(event);
	}

	/**
	 * Returns whatever is stored under FEED_POLLER_ATTRIBUTE, cast to FeedPoller; pair it with
	 * setInstance on the same context.
	 */
	public static FeedPoller getInstance(HttpContext context) {
		return (FeedPoller) context.getAttribute(FEED_POLLER_ATTRIBUTE);
	}

	public static void setInstance(HttpContext context, FeedPoller poller) {
		context.setAttribute(FEED_POLLER_ATTRIBUTE, poller);
	}

	public FeedPoller(HttpParams params, HttpContext context) {
		super(params, context);

		if (app.InitProps.isFeedDebug()) {
			_logger.info(app.Messages.getDefault().FeedPoller_URI(params.getParameter(CoreConnectionPNames.CONN_URI)));
		}
	}

	@Override
	protected void handleLpaInit(IEvent event) throws IOException {
		// If the event was created in response to a POST event, ignore it
		IEvent causalEvent = event.getCausalEvent();
		// Walks the whole causal chain, not just the direct cause. For example, an init caused by
		// A, where A was caused by a POST, is still skipped and nothing is scheduled.
		while (causalEvent != null) {
			if (causalEvent.getVerb().getOperation().equals(OsgiService.IOperation.POST)) {
				return;
			}
			causalEvent = causalEvent.getCausalEvent();
		}

		// Schedule polling task
		_timer = new Timer();
		_timerTask = new TimerTask() {
			@Override
			public void run() {
				// Only RepositoryException and ParseException are caught below. Under
				// java.util.Timer, any other exception escaping run ends the timer thread, and no
				// further polls happen.
				try {
					UrlBase urlBase = UrlBase.parse(getApplication().getFrontsideUrl());
					SyndFeed feed = _feedClient.getFeed();
					if (_logger.isTraceEnabled()) {
						_logger.trace(FeedPoller.class.getName(), "Polled " + getFrontsideUrl() + " for recent changes");
					}
					for (Object obj : feed.getEntries()) {
						SyndEntry entry = (SyndEntry) obj;
						JazzSyndData jazzData = new JazzSyndData(entry);
						// Entries with no foreign-markup attributes, and entries of other types,
						// are skipped without an event.
						if (jazzData.hasJazzData()) {
							if (isProcessEntry(jazzData)) {
								IProcessArea processArea = FeedPoller.this.getProcessObject(FeedPoller.this.getApplication(), jazzData);
								dispatchEvent(FeedPoller.this.getApplication(), getVerb(entry.getLink(), urlBase), processArea, null);
							}
						}
					}
				} catch (RepositoryException e) {
					getLogger().error(e);
				} catch (ParseException e) {
					getLogger().error(e);
				}
			}

			// Every feed entry is treated as a change
			private IVerb getVerb(String entryLink, UrlBase urlBase) {
				return ProcessVerb.CHANGE;
			}
		}; // new TimerTask
		// Runs at once (delay 0) and then repeats every getFeedPeriod() seconds converted to
		// milliseconds; for example, 30 becomes 30000. This overload is fixed-delay, so a slow
		// poll pushes the next one back.
		_timer.schedule(_timerTask, 0, app.InitProps.getFeedPeriod() * 1000);
	}

}
