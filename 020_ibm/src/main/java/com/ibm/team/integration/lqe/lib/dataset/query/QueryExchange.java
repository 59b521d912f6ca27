/*
 * Carries one SPARQL query from request to completion, holding its query text, user, scope flags,
 * execution, quad filter and result in one object. Callers set these inputs, call getQuery to
 * parse and cap the result size, store the outcome with setResult or setCachedResult, and may
 * publish an in-progress snapshot with setRunningMetrics. close must run last: it closes the
 * execution, stamps the stop times, stores the result in the cache and pushes final metrics.
 * Static counters and the static runningMetrics map are shared by every instance.
 */
package com.ibm.team.integration.lqe.lib.dataset.query;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetRewindable;
import com.hp.hpl.jena.query.Syntax;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.resultset.SPARQLResult;
import com.hp.hpl.jena.tdb.store.NodeId;
import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.tdb.QuadFilterMetrics;
import com.ibm.team.integration.lqe.lib.dataset.tdb.QueryLogEntry;
import com.ibm.team.integration.lqe.lib.dataset.tdb.QueryMetrics;
import com.ibm.team.integration.lqe.lib.dataset.util.DatasetConstants;
import com.ibm.team.integration.lqe.lib.metrics.IMetrics;
import com.ibm.team.integration.lqe.lib.metrics.Metric;
import com.ibm.team.integration.lqe.lib.metrics.load.LoadLevel;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroup;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupPermissions;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupPermissionsStore;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupProvider;
import com.ibm.team.integration.lqe.lib.resourcegroups.RGConstants;
import com.ibm.team.integration.lqe.lib.resourcegroups.RGUtil;
import com.ibm.team.integration.lqe.lib.resourcegroups.ResourceGroupException;
import com.ibm.team.integration.lqe.lib.usergroup.IUserGroupStore;
import com.ibm.team.integration.lqe.lib.usergroup.RestSet;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException;
import com.ibm.team.integration.lqe.lib.utils.ExceptionUtil;
import com.ibm.team.integration.lqe.lib.utils.IErrorIdProvider;

import java.security.Principal;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.jena.atlas.iterator.Filter;
import org.apache.jena.atlas.lib.Tuple;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Extending SPARQLResult means the inherited set calls store exactly one kind of result: a result
 * set, a model or a boolean.
 */
public class QueryExchange extends SPARQLResult {
	private static Log _log = LogFactory.getLog(QueryExchange.class);

	protected final IQueryConfig _config;
	protected final IMetrics _metrics;
	protected final IErrorIdProvider _errorIdProvider;
	protected String _sparql;
	protected Principal _user;
	protected String _globalConfigUri;
	protected Set<String> _groupIds;
	protected boolean _isFTS;
	protected volatile boolean _overdue = false;
	protected long _timeoutMs = 0;
	protected float _timeoutPadding = 1.01f;
	protected String _textQuery = null;
	protected QueryExecution _qexec = null;
	protected Filter<Tuple<NodeId>> _quadFilter = null;
	protected QuadFilterMetrics _quadFilterMetrics = null;
	protected long _queryStart;
	protected long _queryStartNanos;
	protected long _queryStop;
	protected long _queryStopNanos;

	protected Throwable _error = null;
	/**
	 * Volatile and set inside the synchronized close, so a second close returns at once and
	 * metrics are pushed at most once per exchange.
	 */
	protected volatile boolean _isClosed = false;
	/**
	 * Random per instance; it keys this exchange's entry in runningMetrics so that
	 * writeQueryMetrics removes exactly that entry.
	 */
	private final UUID _uuid;
	protected long _concurrentQueries = 0;
	protected long _maxConcurrentQueries = 0;
	protected boolean resultSetLimitModified = false;
	/**
	 * Shared by all instances: the constructor increments the query count, and close increments
	 * the failure count whenever an error was recorded.
	 */
	private static final AtomicLong _queryCount = new AtomicLong(0);
	private static final AtomicLong _queryFailureCount = new AtomicLong(0);

	private final IQueryResultCache _resultCache;
	/**
	 * Non-null means the result came from the cache; close then skips writing it back and reports
	 * the run as a cache hit.
	 */
	private IQueryResultCacheEntry _cachedResult = null;
	private final IResourceGroupProvider _rgProvider;
	private final IResourceGroupPermissionsStore _rgpStore;
	private final IUserGroupStore _userGroupStore;

	private LoadLevel load = LoadLevel.UNKNOWN;

	/**
	 * Maps each in-progress exchange to its latest snapshot; setRunningMetrics adds or replaces
	 * entries, and writeQueryMetrics removes them during close.
	 */
	public static final ConcurrentHashMap<UUID, JSONObject> runningMetrics = new ConcurrentHashMap<UUID, JSONObject>();

	public QueryExchange(IQueryConfig config, IMetrics metrics, IErrorIdProvider errorIdProvider,
			IQueryResultCache resultCache, IResourceGroupProvider rgProvider, IResourceGroupPermissionsStore rgpStore,
			IUserGroupStore userGroupStore) {
		_queryCount.incrementAndGet();
		_config = config;
		_metrics = metrics;
		_errorIdProvider = errorIdProvider;
		// Wall-clock time feeds the metric and cache timestamps, while nanoTime gives the elapsed
		// duration, which wall-clock adjustments do not affect.
		_queryStart = System.currentTimeMillis();
		_queryStartNanos = System.nanoTime();
		_uuid = UUID.randomUUID();
		
		_rgProvider = rgProvider;
		_rgpStore = rgpStore;
		_userGroupStore = userGroupStore;

		_resultCache = resultCache;
	}

	public void setQueryString(String sparql) {
		_sparql = sparql;
	}

	public String getQueryString() {
		return _sparql;
	}

	public void setUser(Principal user) {
		_user = user;
	}

	public Principal getUser() {
		return _user;
	}

	/**
	 * Merges provider groups with defaults, filters them by the permissions of the user and the
	 * user's groups, and then adds the vocabularies group. If either the provider or the
	 * permissions store is null, the result holds only the vocabularies group. A null user name
	 * passes null for both name and group ids to RGUtil.
	 */
	public Map<String, IResourceGroup> getPermittedResourceGroups(Map<String, IResourceGroup> defaultGroups)
			throws ResourceGroupException, UserGroupException.UserGroupStorageException
	{
		Map<String, IResourceGroup> permittedGroups = new HashMap<String, IResourceGroup>();

		// check security input
		if (_rgProvider != null && _rgpStore != null)
		{
			// get available resource groups
			Map<String, IResourceGroup> groups = _rgProvider.getResourceGroups(true);

			// add default groups if applicable
			if (defaultGroups != null && !defaultGroups.isEmpty())
			{
				for (String groupId : defaultGroups.keySet())
				{
					if (!groups.containsKey(groupId))
					{
						// A default group is added only when its id is absent, so a provider group
						// with the same id wins.
						groups.put(groupId, defaultGroups.get(groupId));
					}
				}
			}

			// get all available permissions
			Map<String, IResourceGroupPermissions> permissions = _rgpStore.getAllPermissions(true);

			// get user's identity from the Principal
			String userName = (getUser() == null ? null : getUser().getName());
			RestSet<String> userGroupIds = (userName == null ? null : _userGroupStore.getGroupsUserBelongsTo(userName));

			// generate Map of permitted IResourceGroup objects
			permittedGroups = RGUtil.getPermittedResourceGroups(userName, (userGroupIds == null ? null : userGroupIds
					.resources()), groups, permissions);
		}

		// ensure that the vocabularies group is always included!
		permittedGroups.put(RGConstants.VOCABULARIES_GROUP.getGroupId(), RGConstants.VOCABULARIES_GROUP);
		
		return permittedGroups;
	}

	public void setUserGroupIds(Set<String> groupIds) {
		_groupIds = groupIds;
	}
	
	public Set<String> getUserGroupIds() {
		return _groupIds;
	}

	public void setGlobalConfigScope(String globalConfigUri) {
		_globalConfigUri = globalConfigUri;
	}

	public String getGlobalConfigScope() {
		return _globalConfigUri;
	}
	
	public void setFTS(boolean isFTS) {
		_isFTS = isFTS;
	}
	
	public boolean isFTS() {
		return _isFTS;
	}

	public boolean isResultSetLimitModified() {
		return resultSetLimitModified;
	}

	public void setTimeout(long timeoutMs) {
		_timeoutMs = timeoutMs;
	}

	public void setQueryExcecution(QueryExecution qexec) {
		_qexec = qexec;
	}

	public QueryExecution getQueryExcecution() {
		return _qexec;
	}
	
	public void setTextQuery(String textQuery) {
		_textQuery = textQuery;
	}
	
	public String getTextQuery() {
		return _textQuery;
	}
	
	public void setQuadFilter(Filter<Tuple<NodeId>> quadFilter) {
		_quadFilter = quadFilter;
	}

	public Filter<Tuple<NodeId>> getQuadFilter() {
		return _quadFilter;
	}	
	
	public void setQuadFilterMetrics(QuadFilterMetrics quadFilterMetrics) {
		_quadFilterMetrics = quadFilterMetrics;
	}

	protected QuadFilterMetrics getQuadFilterMetrics() {
		return _quadFilterMetrics;
	}
	
	public Query getQuery() throws DatasetProviderException {
		String sparql = getQueryString();
		// The blank check trims, but the FTS check and the parser below read the untrimmed string
		// again.
		if (sparql == null || sparql.trim().length() == 0) {
			throw new MissingQueryStringException();
		} else {
			sparql = sparql.trim();
		}

		// analyze query for text queries
		if (isFTS()) {
			// The whole query must match FTS_QUERY_PATTERN; a mismatch throws before any parsing
			// is tried.
			setTextQuery(validateFTSQuery(getQueryString()));
		}
		
		Query query;
		try {
			query = QueryFactory.create(getQueryString(), Syntax.syntaxSPARQL_11);
		} catch (Exception e) {
			// Any parser failure becomes a QueryParseException, which close counts as a failure
			// but does not log as a warning.
			throw new QueryParseException(e.getMessage(), e);
		}

		// impose the configured result set limit on non-internal users
		if (getUser() != null && !DatasetConstants.INTERNAL_USER.equals(getUser())) {
			long resultSetLimit = _config.getResultSetLimit().intValue();
			if (!query.hasLimit() || query.getLimit() > resultSetLimit) {				
				query.setLimit(resultSetLimit);
				this.resultSetLimitModified = true;
			}
		}

		return query;
	}

	/**
	 * Whichever overload is used decides what isResultSet, isModel and isBoolean report when the
	 * cache entry is built.
	 */
	public void setResult(boolean result) {
		set(result);
	}

	public void setResult(Model result) {
		set(result);
	}

	public void setResult(ResultSet result) {
		set(result);
	}

	public void setError(Throwable t) {
		_error = t;
	}

	public Throwable getError() {
		return _error;
	}

	public static long getQueryCount() {
		return _queryCount.get();
	}

	public static long getQueryFailureCount() {
		return _queryFailureCount.get();
	}

	/**
	 * Takes the monitor so that concurrent calls cannot both pass the closed check. The finally
	 * block records the stop times and metrics even if closing the execution throws, and any
	 * exception from that bookkeeping is only logged.
	 */
	public synchronized void close() {
		if (_isClosed) {
			return;
		}

		_isClosed = true;

		if (_log.isDebugEnabled()) {
			_log.debug("Closing QueryExchange");
		}

		try {
			if (getQueryExcecution() != null) {
				getQueryExcecution().close();
			}
		} finally {
			_queryStopNanos = System.nanoTime();
			_queryStop = System.currentTimeMillis();

			String errorInfo = null;

			Throwable error = getError();

			try {
				if (error != null) {
					// Parse errors are counted here too, even though they are not logged as
					// warnings.
					_queryFailureCount.incrementAndGet();
					// don't log query parse errors as warnings
					if (!(error instanceof QueryParseException)) {
						_log.warn(error);
					}

					// The error is serialised to JSON together with an id from the error id
					// provider; the JSON text goes into the metrics.
					errorInfo = ExceptionUtil.toJsonObject(error, _errorIdProvider.toErrorId(error), true,
							_config.getQueryLogStringLimit()).toString();
				}

				// A null user or the internal user skips both the cache update and the metrics.
				if (getUser() != null && !DatasetConstants.INTERNAL_USER.getName().equals(getUser().getName())) {

					// update result cache
					if (_config.isResultCachingEnabled() && _cachedResult == null && _resultCache != null && error == null) {
						try {
							IQueryResultCacheEntry cacheEntry = createResultCacheEntry();
							_resultCache.updateCachedQueryResult(cacheEntry);
						} catch (Exception e) {
							_log.warn(e);
						}
					}

					// record query metrics
					int slowAcpThreshold = _config.getSlowAcpThreshold();
					int maxSlowAcpReports = _config.getMaxSlowAcpReports();
					int maxFailedAcpReports = _config.getMaxFailedAcpReports();
					// QueryLogEntry derives the query id; with no query string, both id and text
					// are null.
					QueryLogEntry queryLog = (getQueryString() == null ? null : new QueryLogEntry(getQueryString()));

					// The status is "success" or "failed", the duration comes from the nanosecond
					// clock, and the access-control flag is the inverse of ignoring access
					// control. The final argument marks a cache hit.
					QueryMetrics queryMetrics = new QueryMetrics((error == null ? "success" : "failed"), _queryStart,
							_queryStop, (_queryStopNanos - _queryStartNanos), getUser(), 
							isFTS(), getTextQuery(),
							(queryLog == null ? null : queryLog.getQueryId()),
							(queryLog == null ? null : queryLog.getQuery(_config.getQueryLogStringLimit().intValue())),
							errorInfo, !_config.isIgnoringAccessControl(), getQuadFilterMetrics(),
							slowAcpThreshold, maxSlowAcpReports, maxFailedAcpReports,
							_concurrentQueries, _maxConcurrentQueries, 
							(_cachedResult != null));

					// log metrics to a level consistent with error state
					if (error != null && !(error instanceof QueryParseException)) {
						_log.warn(queryMetrics.toString());
					} else {
						if (_log.isTraceEnabled()) {
							_log.trace(queryMetrics.toString());
						}
					}

					writeQueryMetrics(queryMetrics);
				}
			} catch (Exception e) {
				_log.warn(e);
			}
		}
	}

	/**
	 * Requires a non-null query string, user and quad filter metrics, or it throws. close catches
	 * that and logs it. The result type is picked in order: result set, then model, otherwise
	 * boolean.
	 */
	private IQueryResultCacheEntry createResultCacheEntry() {
		String queryString = getQueryString();
		// The entry keeps the query's String hash together with the full text.
		int queryHash = queryString.hashCode();
		String userId = getUser().getName();

		Set<String> prg = getQuadFilterMetrics().permittedRGIds;
		Set<String> urg = getQuadFilterMetrics().utilizedRGIds;
		Set<String> arg = getQuadFilterMetrics().attemptedRGIds;

		Timestamp startTime = new Timestamp(_queryStart);
		Timestamp endTime = new Timestamp(_queryStop);

		IQueryResultCacheEntry.ResultType resultType = (isResultSet() ? IQueryResultCacheEntry.ResultType.RESULT_SET
				: (isModel() ? IQueryResultCacheEntry.ResultType.MODEL : IQueryResultCacheEntry.ResultType.BOOLEAN));

		ResultSet resultSet = (isResultSet() ? getResultSet() : null);
		Model modelResult = (isModel() ? getModel() : null);
		Boolean booleanResult = (isBoolean() ? getBooleanResult() : null);

		String gcScope = getGlobalConfigScope();

		// return the result set to the beginning
		if (resultSet instanceof ResultSetRewindable) {
			((ResultSetRewindable) resultSet).reset();
		}

		return new QueryResultCacheEntry(queryHash, queryString, userId, prg, urg, arg, startTime, endTime, resultType, resultSet,
				modelResult, booleanResult, isFTS(), gcScope);
	}

	/**
	 * Only for a non-null, non-internal user does it keep the concurrency counts for the final
	 * metrics and publish an "INPROGRESS" snapshot with zero duration. A later call replaces the
	 * earlier snapshot for this exchange.
	 */
	public void setRunningMetrics(long concurrentQueries, long maxConcurrentQueries) {
		if (runningMetrics != null && getUser() != null && !DatasetConstants.INTERNAL_USER.getName().equals(getUser().getName())) {
			this._concurrentQueries = concurrentQueries;
			this._maxConcurrentQueries = maxConcurrentQueries;
			QueryMetrics metric = null;
			String query = getQueryString();
			// An empty id and empty text stand in when there is no query string yet.
			String queryId = "";
			if (query != null) {
				QueryLogEntry log = new QueryLogEntry(getQueryString());
				queryId = log.getQueryId();
			}
			else {
				query = "";
			}
			if (getUser() != null) {
				metric = new QueryMetrics("INPROGRESS", _queryStart, _queryStop,
						0l, getUser(), isFTS(), getTextQuery(), queryId, query, null,
						!_config.isIgnoringAccessControl(), getQuadFilterMetrics(), _config.getSlowAcpThreshold(),
						_config.getMaxSlowAcpReports(), _config.getMaxFailedAcpReports(),
						this._concurrentQueries, this._maxConcurrentQueries, false);
				try {
					// The query string is also stored under the "query" key; a JSONException is
					// rethrown unchecked.
					metric.put("query", getQueryString());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
			if (metric != null) {
				runningMetrics.put(this._uuid, metric);
			}
		} 
	}

	private void writeQueryMetrics(QueryMetrics metric) {
		if (runningMetrics != null) {
			// The running entry is removed before the final metric is pushed, so the exchange no
			// longer appears as in progress.
			runningMetrics.remove(_uuid);
		}
		if (metric != null && _metrics != null) {
			_log.trace(new StringBuilder("Adding query log ").append(_uuid.toString()).toString());
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("queryId", metric.getQueryId());
			// The metric is named "query", carries the metrics JSON and the end time, and has the
			// query id as its only parameter.
			Metric m = new Metric("query", metric.toString(false), Long.valueOf(metric.getEndTime()), params);
			_metrics.push(m);
		}	
	}
	
	private static String validateFTSQuery(String query) throws DatasetProviderException {
		Matcher matcher = DatasetConstants.FTS_QUERY_PATTERN.matcher(query);
		// matches requires the whole string to fit the pattern, and group 2 becomes the text
		// query.
		if (!matcher.matches()) {
			throw new InvalidTextQuerySyntax();
		}
		
		// get the text query
		return matcher.group(2);
	}

	/**
	 * Copies the cached value into this exchange through the matching setResult. Null only clears
	 * the marker and leaves any current result in place.
	 */
	public void setCachedResult(IQueryResultCacheEntry queryResultCacheEntry) {
		_cachedResult = queryResultCacheEntry;
		if (_cachedResult != null) {
			switch (queryResultCacheEntry.getResultType()) {
			case RESULT_SET:
				this.setResult(queryResultCacheEntry.getResultSet());
				break;
			case MODEL:
				this.setResult(queryResultCacheEntry.getModel());
				break;
			case BOOLEAN:
				this.setResult(queryResultCacheEntry.getBoolean());
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Defaults to UNKNOWN; this class stores the level but never reads it.
	 */
	public void setLoad(LoadLevel load) {
		this.load = load;
	}

	public LoadLevel getLoad() {
		return load;
	}
}
