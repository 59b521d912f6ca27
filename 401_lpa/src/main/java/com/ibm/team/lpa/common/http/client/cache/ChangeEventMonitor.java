/*
 * Polls server change feeds on a timer and invalidates the HTTP client cache entries that feed
 * entries name, so cached responses are dropped when the server reports a change. One shared
 * instance is stored by create and returned by get; the constructor registers the instance as a
 * configuration-state listener, and a daemon timer is started when the state first reaches
 * READY_FOR_BUSINESS with a positive period. Each tick runs one runnable, chosen once per
 * instance. The node that first sets the shared hasMaster value fetches feeds, notifies listeners,
 * invalidates, and publishes the url/reason pairs to distributed maps keyed by feed URL. Other
 * nodes replay those pairs into their own cache.
 */
package com.ibm.team.lpa.common.http.client.cache;

import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.jfs.app.distributed.IDistributedValue;
import com.ibm.team.jfs.app.distributed.SerializeableSerializer;
import com.ibm.team.jfs.app.distributed.StringValueSerializer;
import com.ibm.team.lpa.clients.ProjectArea;
import com.ibm.team.lpa.clients.ProjectAreaClient;
import com.ibm.team.lpa.common.CommonContextUtil;
import com.ibm.team.lpa.common.ConfigurationState;
import com.ibm.team.lpa.common.Constants;
import com.ibm.team.lpa.common.LpaParams;
import com.ibm.team.lpa.common.SharedDataManager;
import com.ibm.team.lpa.common.internal.nls.Messages;
import com.ibm.team.lpa.common.util.AppHelper;
import com.ibm.team.lpa.common.util.ILog;
import com.ibm.team.lpa.common.util.LoggingConcerns;
import com.ibm.team.lpa.common.util.NLS;
import com.ibm.team.lpa.common.util.resources.Application;
import com.sun.syndication.feed.synd.SyndCategory;
import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.feed.synd.SyndLink;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;

import org.apache.http.HttpException;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * Implements the configuration-state listener so polling starts only once the configuration
 * reports it is ready.
 */
@SuppressWarnings("restriction")
public class ChangeEventMonitor implements ConfigurationState.ConfigurationStateListener {

	protected final static ILog _logEvents = LoggingConcerns.EVENTS;

	/**
	 * Appended to a service root URL to form each feed URL that is polled.
	 */
	protected final static String IFEEDSERVICE = "com.ibm.team.repository.common.internal.IFeedService";

	protected final ChangeEventClient _changeEventClient;
	protected final ProjectAreaClient _projectAreaClient;
	protected final Timer _timer;
	protected final HttpParams _params;
	protected final HttpContext _context;

	/**
	 * Guards create and get; each call to create stores a new instance in place of the previous
	 * one.
	 */
	protected final static Object _instanceLock = new Object();
	protected static ChangeEventMonitor _instance = null;

	public static ChangeEventMonitor get() {
		synchronized (_instanceLock) {
			return _instance;
		}
	}

	public static ChangeEventMonitor create(final HttpParams params, final HttpContext context) {
		synchronized (_instanceLock) {
			return _instance = new ChangeEventMonitor(params, context);
		}
	}

	/**
	 * The timer thread is a daemon, so it does not keep the JVM alive.
	 */
	protected ChangeEventMonitor(final HttpParams params, final HttpContext context) {
		_params = params;
		_context = context;
		_changeEventClient = new ChangeEventClient();
		_projectAreaClient = new ProjectAreaClient();
		_timer = new Timer("LPA Change Event Monitor", true /* daemon */);
		ConfigurationState.INSTANCE.addConfigurationStateListener(this);
	}

	/**
	 * Nothing happens unless the state is READY_FOR_BUSINESS and the period is positive. In that
	 * case one refresh runs on the calling thread, then the task is scheduled at a fixed rate with
	 * the period as both delay and interval, at most once per instance. With a period of 60000 ms,
	 * the first refresh is immediate and ticks follow at 60 s, 120 s and so on. A period of 0 or
	 * less disables polling.
	 */
	public void configurationStateChanged(final ConfigurationState.State previous, final ConfigurationState.State current,
		final ConfigurationState.Message message) {
		final int period = LpaParams.getChangeEventMonitorPeriod(_params);
		if (period > 0 && current.equals(ConfigurationState.State.READY_FOR_BUSINESS)) {
			refresh();
			if (!_timerRunning) {
				_timerRunning = true;
				_timer.scheduleAtFixedRate(_timerTask, period, period);
			}
		}
	}

	/**
	 * Iteration in executeChangeEventListeners locks this set explicitly, because the synchronized
	 * wrapper does not lock iteration itself.
	 */
	protected final Set<ChangeEventListener> _eventListeners = Collections.synchronizedSet(new HashSet<ChangeEventListener>());

	public void addChangeEventListener(final ChangeEventListener listener) {
		_eventListeners.add(listener);
	}

	public void removeChangeEventListener(final ChangeEventListener listener) {
		_eventListeners.remove(listener);
	}

	/**
	 * Runs on the polling thread for each entry before that entry's categories are handled. An
	 * exception from a listener ends processing of the rest of that feed and leaves its shared map
	 * entry unchanged.
	 */
	protected void executeChangeEventListeners(final SyndEntry entry, final JazzSyndData jazzData) {
		synchronized (_eventListeners) {
			for (final ChangeEventListener listener : _eventListeners) {
				listener.onChangeEvent(entry, jazzData);
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		shutdown();
	}

	/**
	 * Once set, runnables return at their next check and project-area lookups are skipped.
	 */
	final AtomicBoolean _shutdown = new AtomicBoolean(false);

	/**
	 * A cancelled Timer rejects further scheduling, so this instance cannot be restarted. Clearing
	 * _instance makes get return null until create runs again.
	 */
	public void shutdown() {
		_shutdown.compareAndSet(false, true);
		_timer.cancel();
		_instance = null;
	}

	/**
	 * Runs a poll on the caller's thread through the same task the timer uses, so it shares the
	 * _running guard and returns at once if a poll is already in progress.
	 */
	public void refresh() {
		_timerTask.run();
	}

	/**
	 * _timerRunning keeps scheduleAtFixedRate to a single call; _timerTaskRunnable caches the
	 * master or slave runnable after first use.
	 */
	private boolean _timerRunning;
	private Runnable _timerTaskRunnable;

	/**
	 * Holds the poll sequence shared by both roles; subclasses decide whether each feed is fetched
	 * and published, or replayed from shared data.
	 */
	private abstract class AbstractRunnable implements Runnable{
		/**
		 * Only one run proceeds at a time: overlapping calls from the timer and refresh are
		 * dropped, not queued. The flag is reset in finally, so a failure or early return does not
		 * block later runs.
		 */
		final AtomicBoolean _running = new AtomicBoolean(false);

		@Override
		public void run() {
			if (_running.compareAndSet(false, true)) {
				if (_shutdown.get()) {
					return;
				}
				_logEvents.debug("Fetching change events");

				IHttpClientCache cache = null;
				try {
					cache = CommonContextUtil.getHttpCache(_context);
					final RootServicesUtil jtsRsu = CommonContextUtil.getJfsRootServicesUtil(_context);
					// With no cache or root services there is nothing to invalidate; finally still
					// resets _running.
					if (cache == null || jtsRsu == null) {
						return;
					}
					// Outside a cluster the poll is skipped while the cache reports no application
					// entries; inside a cluster it always continues.
					if (!SharedDataManager.getInstance().isInCluster()) {
						if (!cache.mayHaveAppEntries()) {
							return;
						}
					}
					// Builds the service root by replacing the first match of
					// SERVICE_MATCH_PATTERN with /service/. If nothing matches, the root feed is
					// skipped but applications are still polled.
					final Matcher matcher = Constants.SERVICE_MATCH_PATTERN.matcher(jtsRsu.getUrl());
					final String jtsServiceUrl = matcher.find() ? matcher.replaceFirst("/service/") : null;
					final String jtsFeedUrl = jtsServiceUrl == null ? null : jtsServiceUrl + IFEEDSERVICE;
					if (jtsFeedUrl != null) {
						processChangeEvents(jtsFeedUrl, cache);
					}
					// An HttpException purges the cache without logging, and an IOException logs a
					// warning before purging. In both cases the application and user feeds are not
					// polled in this run.
					AppHelper ah = null;
					try {
						ah = AppHelper.instance(jtsRsu);
					} catch (final HttpException e) {
						cache.purge();
						return;
					} catch (final IOException e) {
						_logEvents.warn(NLS.bind(Messages.getServerString("ChangeEventMonitor.AppError"), //$NON-NLS-1$
							CommonContextUtil.getJfsRootServicesUtil(_context)), e);
						cache.purge();
						return;
					}
					// Because && binds tighter than ||, an application needs version 3 or later
					// and must be CCM, QM or DM, or RM at version 5 or later. For example, RM 4 is
					// skipped and QM 4 is polled. Shutdown is checked again before each
					// application.
					for (final Application app : ah.getSupportedApplications()) {
						if (!_shutdown.get() &&
							app.getVersion().getVersion() >= 3 &&
							(app.isJazzCCM() || app.isJazzQM() || app.isJazzDM() || app.isJazzRM() && app.getVersion().getVersion() >= 5)) {
							final String serviceUrl = app.getServiceUrl();
							final String feedUrl = serviceUrl == null ? null : serviceUrl + IFEEDSERVICE;
							if (feedUrl == null) {
								continue;
							}
							processChangeEvents(feedUrl, cache);
						}
					}
					// The user feed is always handled last, after every application feed.
					final String usersService = jtsRsu.getUsersService();

					processUserChangeEvents(usersService, cache);
				} catch (final Exception e) {
					if (cache != null) {
						cache.purge();
					}
					_logEvents.error(NLS.bind(Messages.getServerString("ChangeEventMonitor.AppError"), CommonContextUtil.getJfsRootServicesUtil(_context)), e); //$NON-NLS-1$
					// Any failure to fetch or parse will force the cache to self-purge
				} finally {
					_running.set(false);
				}
			}
		}

		/**
		 * The master fetches the user feed at this URL; the slave reads the pairs stored under it.
		 */
		protected abstract void processUserChangeEvents(String userFeedUrl, IHttpClientCache cache);

		protected abstract void processChangeEvents(String jtsFeedUrl, IHttpClientCache cache);

	}

	/**
	 * Used when this instance won the hasMaster value, or when the shared value could not be read.
	 */
	private class MasterRunnable extends AbstractRunnable {
		@Override
		protected void processUserChangeEvents(final String userFeedUrl, final IHttpClientCache cache) {
			try {
				_logEvents.debug("Fetching user change events");
				if (_shutdown.get()) {
					return;
				}
				final SyndFeed userFeed = _changeEventClient.getUserFeed(userFeedUrl, _params, _context);
				final List<String> urlsToPurge = new ArrayList<String>();

				doProcessUserChangeEvents(userFeed, cache, urlsToPurge);

				final String[] urlsToPurgeArray = urlsToPurge.toArray(new String[urlsToPurge.size()]);
				// putIfAbsent inserts the array when the URL is new. Otherwise replace swaps it in
				// only if the stored array is still oldValue, so slaves see the latest poll rather
				// than an accumulated history.
				final String[] oldValue = getUserFeedsDistributed().putIfAbsent(userFeedUrl, urlsToPurgeArray);
				if (oldValue != null) {
					getUserFeedsDistributed().replace(userFeedUrl, oldValue, urlsToPurgeArray);
				}
			} catch (final Throwable t) {
				_logEvents.debug("Error invalidating user change event", t);
			}
		}

		/**
		 * A null feed purges the whole cache. A feed with at least getMaxUserChangeEvents entries
		 * invalidates nothing; with a limit of 100, 99 entries are processed and 100 are ignored.
		 * Each entry's self link is invalidated with the entry title as the reason.
		 */
		private void doProcessUserChangeEvents(final SyndFeed userFeed, final IHttpClientCache cache, final List<String> urlsToPurge) {
			if (userFeed != null) {
				final List<SyndEntry> userEntries = userFeed.getEntries();
				if (userEntries.size() < LpaParams.getMaxUserChangeEvents(_params)) {
					for (final SyndEntry userEntry : userEntries) {
						for (final Object objLink : userEntry.getLinks()) {
							final SyndLink link = (SyndLink)objLink;
							if ("self".equals(link.getRel())) {
								invalidateEntry(cache, link.getHref(), userEntry.getTitle(), urlsToPurge);
							}
						}
					}
				}
				// Otherwise, don't invalidate.
			} else {
				cache.purge();
			}
		}

		@Override
		protected void processChangeEvents(final String jtsFeedUrl, final IHttpClientCache cache) {
			if (_shutdown.get()) {
				return;
			}
			if (_logEvents.isDebugEnabled()) {
				_logEvents.debug("Fetching feed: " + jtsFeedUrl);
			}

			try {
				final SyndFeed feed = _changeEventClient.getFeed(jtsFeedUrl, _params, _context);
				final List<String> urlsToPurge = new ArrayList<String>();

				doProcessChangeEvents(feed, cache, urlsToPurge);

				final String[] urlsToPurgeArray = urlsToPurge.toArray(new String[urlsToPurge.size()]);
				final String[] oldValue = getFeedsDistributed().putIfAbsent(jtsFeedUrl, urlsToPurgeArray);
				if (oldValue != null) {
					getFeedsDistributed().replace(jtsFeedUrl, oldValue, urlsToPurgeArray);
				}
			} catch (final Exception e) {
				_logEvents.error(NLS.bind(Messages.getServerString("ChangeEventMonitor.FetchError"), jtsFeedUrl), e); //$NON-NLS-1$
			}
		}

		/**
		 * Url and reason are stored as adjacent elements, so two calls give [u1, r1, u2, r2]. The
		 * slave reads the published array in pairs using this layout.
		 */
		private void invalidateEntry(final IHttpClientCache cache, final String url, final String reason, final List<String> urlsToPurge) {
			cache.invalidate(url, _context, reason);
			urlsToPurge.add(url);
			urlsToPurge.add(reason);
		}

		@SuppressWarnings("unchecked")
		public void doProcessChangeEvents(final SyndFeed feed, final IHttpClientCache cache, final List<String> urlsToPurge) {
			if (feed != null) {
				final List<SyndEntry> entries = (List<SyndEntry>)feed.getEntries();
				if (entries.size() < LpaParams.getMaxChangeEvents(_params)) {
					for (final SyndEntry entry : entries) {
						final JazzSyndData jazzData = new JazzSyndData(entry);

						if (_logEvents.isDebugEnabled()) {
							for (final Object objCategory : entry.getCategories()) {
								final SyndCategory category = (SyndCategory)objCategory;
								_logEvents.debug("Feed category uri=" + category.getTaxonomyUri() + " name=" + category.getName());
							}
						}
						if (_logEvents.isDebugEnabled()) {
							_logEvents.debug("Jazz event data" + jazzData.toString());
						}

						executeChangeEventListeners(entry, jazzData);
						// Every category of an entry is handled, so the same resource may be
						// invalidated more than once per entry.
						for (final JazzSyndCategory category : jazzData.getJazzCategories()) {
							if (category != null) {
								switch (category) {
									// These categories invalidate only the resource URL named by
									// the entry.
									case CUSTOMIZATION_CHANGE_EVENT_CATEGORY :
									case PROJECTAREA_CREATED_EVENT_CATEGORY :
									case PROJECTAREA_DELETED_EVENT_CATEGORY :
									case ACCESS_CONTROL_MODE_CHANGED_EVENT_CATEGORY :
									case COMMON_PROPERTIES_CHANGED_EVENT_CATEGORY :
									case PROCESS_AREA_ARCHIVED_CHANGED_EVENT_CATEGORY :
										try {
											invalidateEntry(cache, jazzData.getResourceURL(), entry.getTitle(), urlsToPurge);
										} catch (final Throwable t) {
											_logEvents.debug("Error invalidating change event", t);
										}
										break;
									// The project area is fetched so its roles resource is
									// invalidated too; after shutdown the lookup is skipped and
									// only the resource URL is invalidated.
									case SPECIFICATION_CHANGE_EVENT_CATEGORY :
										try {
											invalidateEntry(cache, jazzData.getResourceURL(), entry.getTitle(), urlsToPurge);
											final ProjectArea pa = _shutdown.get() ? null : _projectAreaClient.getProjectArea(jazzData.getResourceURL(), _context);
											if (pa != null) {
												invalidateEntry(cache, pa.getRolesUrl(), entry.getTitle(), urlsToPurge);
											}
										} catch (final Throwable t) {
											_logEvents.debug("Error invalidating change event", t);
										}
										break;
									// Membership changes also invalidate the project area's
									// members resource.
									case MEMBERSHIP_CHANGED_EVENT_CATEGORY :
										try {
											invalidateEntry(cache, jazzData.getResourceURL(), entry.getTitle(), urlsToPurge);
											final ProjectArea pa = _shutdown.get() ? null : _projectAreaClient.getProjectArea(jazzData.getResourceURL(), _context);
											if (pa != null) {
												invalidateEntry(cache, pa.getMembersUrl(), entry.getTitle(), urlsToPurge);
											}
										} catch (final Throwable t) {
											_logEvents.debug("Error invalidating change event", t);
										}
										break;
									// ACL changes also invalidate the project area's ACL resource.
									case ACCESS_CONTROL_LIST_CHANGED_EVENT_CATEGORY :
										try {
											invalidateEntry(cache, jazzData.getResourceURL(), entry.getTitle(), urlsToPurge);
											final ProjectArea pa = _shutdown.get() ? null : _projectAreaClient.getProjectArea(jazzData.getResourceURL(), _context);
											if (pa != null) {
												invalidateEntry(cache, pa.getAclUrl(), entry.getTitle(), urlsToPurge);
											}
										} catch (final Throwable t) {
											_logEvents.debug("Error invalidating change event", t);
										}
										break;
									case SERVICE_PROVIDER_CHANGED_EVENT_CATEGORY :
										try {
											invalidateEntry(cache, jazzData.getResourceURL(), entry.getTitle(), urlsToPurge);
											/**
											 * Fetch the project to learn the URL of the links resource and then invalidate that.
											 */
											final ProjectArea pa = _shutdown.get() ? null : _projectAreaClient.getProjectArea(jazzData.getResourceURL(), _context);
											if (pa != null) {
												invalidateEntry(cache, pa.getLinksUrl(), entry.getTitle(), urlsToPurge);
											}
										} catch (final Throwable t) {
											_logEvents.debug("Error invalidating change event", t);
										}
										break;
									// Any other category leaves the cache untouched.
									default :
										break;
								}
							}
						}
					}
				} else {
					_logEvents.debug("Maximum change events exceeded. Purging cache.");
					cache.purge();
				}
			}
		}
	}

	/**
	 * Never contacts the feeds and never notifies listeners; it replays the url/reason pairs the
	 * master last stored for the same feed URL. A missing entry means nothing is invalidated.
	 */
	private class SlaveRunnable extends AbstractRunnable {
		@Override
		protected void processChangeEvents(final String jtsFeedUrl, final IHttpClientCache cache) {
			try {
				final String[] urlsToPurge = getFeedsDistributed().get(jtsFeedUrl);
				if (urlsToPurge != null) {
					for (int i = 0; i < urlsToPurge.length; i = i + 2) {
						cache.invalidate(urlsToPurge[i], _context, urlsToPurge[i + 1]);
					}
				}
			} catch (final DistributedOperationException e) {
				// Rethrown unchecked so the outer run logs it and purges the cache.
				throw new RuntimeException("Error accessing distributed data", e);
			}
		}

		@Override
		protected void processUserChangeEvents(final String userFeedUrl, final IHttpClientCache cache) {
			try {
				final String[] urlsToPurge = getUserFeedsDistributed().get(userFeedUrl);
				if (urlsToPurge != null) {
					for (int i = 0; i < urlsToPurge.length; i = i + 2) {
						cache.invalidate(urlsToPurge[i], _context, urlsToPurge[i + 1]);
					}
				}
			} catch (final DistributedOperationException e) {
				throw new RuntimeException("Error accessing distributed data", e);
			}
		}
	}

	/**
	 * Shared value whose first successful compareAndSet from null marks this instance as master.
	 */
	private static final SharedDataManager.Token<String> TOKEN_HAS_MASTER = SharedDataManager.getInstance().registerName(ChangeEventMonitor.class.getName() + ".hasMaster", new StringValueSerializer()); //$NON-NLS-1$

	/**
	 * The role is chosen on first call and then cached for the life of this instance.
	 */
	private Runnable getTimerTaskRunnable() {
		if (_timerTaskRunnable == null) {
			try {
				final IDistributedValue<String, DistributedOperationException> hasMasterValueHolder = SharedDataManager.getInstance().getValueHolder(TOKEN_HAS_MASTER);
				if (hasMasterValueHolder.compareAndSet(null, Boolean.TRUE.toString())) {
					_timerTaskRunnable = new MasterRunnable();
				} else {
					_timerTaskRunnable = new SlaveRunnable();

				}
			} catch (DistributedOperationException e) {
				_timerTaskRunnable = new MasterRunnable();
			}
		}
		return _timerTaskRunnable;
	}

	/**
	 * One task serves both the timer and refresh, so both use the same runnable and its _running
	 * guard.
	 */
	protected final TimerTask _timerTask = new TimerTask() {

		@Override
		public void run() {
			getTimerTaskRunnable().run();
		}
	};

	/**
	 * Distributed map from user feed URL to the master's url/reason array, read by slaves.
	 */
	private static final SharedDataManager.Token<String[]> TOKEN_USER_FEEDS_DISTRIBUTED = SharedDataManager.getInstance()
								.registerName(ChangeEventMonitor.class.getName() + ".userFeedsDistributed", new SerializeableSerializer(ChangeEventMonitor.class.getClassLoader())); //$NON-NLS-1$

	private static IDistributedMap<String, String[], DistributedOperationException> userFeedsDistributed;

	/**
	 * The handle is created lazily; the static synchronized getter makes sure it is fetched only
	 * once per class.
	 */
	private synchronized static IDistributedMap<String, String[], DistributedOperationException> getUserFeedsDistributed() {
		if (userFeedsDistributed == null) {
			userFeedsDistributed = SharedDataManager.getInstance().getMap(TOKEN_USER_FEEDS_DISTRIBUTED);
		}
		return userFeedsDistributed;
	}

	/**
	 * Distributed map from application or root feed URL to the master's url/reason array.
	 */
	private static final SharedDataManager.Token<String[]> TOKEN_FEEDS_DISTRIBUTED = SharedDataManager.getInstance().registerName(
		ChangeEventMonitor.class.getName() + ".feedsDistributed", new SerializeableSerializer(ChangeEventMonitor.class.getClassLoader())); //$NON-NLS-1$

	private static IDistributedMap<String, String[], DistributedOperationException> feedsDistributed;

	private synchronized static IDistributedMap<String, String[], DistributedOperationException> getFeedsDistributed() {
		if (feedsDistributed == null) {
			feedsDistributed = SharedDataManager.getInstance().getMap(TOKEN_FEEDS_DISTRIBUTED);
		}
		return feedsDistributed;
	}
}
