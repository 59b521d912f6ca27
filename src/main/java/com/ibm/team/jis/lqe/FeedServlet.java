/*
 * Answers GET requests with an Atom feed of health metrics, or with an activity-stream style Atom
 * feed when the servlet path is "activity-stream". doGet negotiates the media type, reads metrics
 * through getMetrics, sorts the keys newest first with _keyComparator, filters them by enabled
 * type, datasource and status, and pages them with offset and limit. Each entry takes its title
 * and HTML content from a formatter chosen per metric; a total and paging links follow the
 * entries. getMetrics keeps a per-node cache that is reloaded after 60 seconds and covers the last
 * three days. The static since map is shared by every instance, while metricsCache belongs to each
 * instance. Subclasses decide which metric types appear by implementing getEnabledMetrics.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.health.IHealthMetricFormatter;
import com.ibm.team.integration.lqe.lib.indexer.metrics.ChangeLogTaskHealthMetricsFormatter;
import com.ibm.team.integration.lqe.lib.indexer.metrics.DeletionTaskHealthMetricsFormatter;
import com.ibm.team.integration.lqe.lib.indexer.metrics.InitialIndexHealthMetricsFormatter;
import com.ibm.team.integration.lqe.lib.indexer.metrics.ReIndexHealthMetricsFormatter;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.MetricsStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.utils.DateUtil;
import com.ibm.team.integration.lqe.lib.utils.XmlUtil;
import com.ibm.team.jis.lqe.auth.inbound.AuthConfigHelper;
import com.ibm.team.jis.lqe.backup.BackupTaskHealthMetricsFormatter;
import com.ibm.team.jis.lqe.backup.RestoreTasHealthkMetricsFormatter;
import com.ibm.team.jis.lqe.dataset.tdb.DiagnosticHealthMetricFormatter;
import com.ibm.team.jis.lqe.health.metrics.AllHealthMetricsKVReader;
import com.ibm.team.jis.lqe.health.metrics.HealthMetricFormatterFactory;
import com.ibm.team.jis.lqe.health.metrics.HealthMetricsKV;
import com.ibm.team.jis.lqe.health.metrics.IHealthMetricsKV;
import com.ibm.team.jis.lqe.http.HttpErrorWriter;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jfs.app.http.util.MediaRange;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.Conneg;
import com.ibm.team.jis.lqe.util.NodeUtil;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.security.Principal;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.Consts;
import org.apache.wink.json4j.JSONObject;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Servlet producing an Atom feed or activity stream of health metrics.
 */
public abstract class FeedServlet extends AbstractServlet  {
	
	
	/**
	 * Category scheme URIs for entry category elements; each EVENT_* value extends LQE_SCHEME_NS,
	 * so EVENT_TYPE_SCHEME is "x-lqe:feed/event/type".
	 */
	protected static final String LQE_SCHEME_NS = "x-lqe:feed/";
	protected static final String EVENT_SCHEME_NS = LQE_SCHEME_NS + "event/";
	protected static final String EVENT_TYPE_SCHEME = EVENT_SCHEME_NS + "type";
	protected static final String EVENT_SEVERITY_SCHEME = EVENT_SCHEME_NS + "severity";
	protected static final String EVENT_DATASOURCE_SCHEME = EVENT_SCHEME_NS + "datasource";
	
	/**
	 * Namespaces and local names for activity-stream entries; each ACTIVITY_VERB_* value is the
	 * registry namespace followed by a verb word.
	 */
	protected static final String ACTIVITY_JAZZ_NS = "http://galbenia.net/ns/wui/";
	protected static final String ACTIVITY_NS = "http://activitystrea.ms/spec/1.0/";
	protected static final String ACTIVITY_REGISTRY_NS = "http://activitystrea.ms/schema/1.0/";
	protected static final String ACTIVITY_VERB = "verb";
	protected static final String ACTIVITY_TITLE = "title";
	protected static final String ACTIVITY_OBJECT = "object";
	protected static final String ACTIVITY_OBJECT_TYPE = "object-type";
	protected static final String ACTIVITY_TARGET = "target";
	protected static final String ACTIVITY_ACTOR = "author";
	protected static final String ACTIVITY_CONTENT = "content";
	protected static final String ACTIVITY_LINK = "link";
	protected static final String ACTIVITY_DISPLAY_NAME = "name";
	protected static final String ACTIVITY_VERB_ADD = ACTIVITY_REGISTRY_NS + "add";
	protected static final String ACTIVITY_VERB_REMOVE = ACTIVITY_REGISTRY_NS + "remove";
	protected static final String ACTIVITY_VERB_UPDATE = ACTIVITY_REGISTRY_NS + "update";
	protected static final String ACTIVITY_VERB_REINDEX = ACTIVITY_REGISTRY_NS + "reindex";
	protected static final String ACTIVITY_VERB_SEND = ACTIVITY_REGISTRY_NS + "send";
	
	protected static final String ACTIVITY_OBJECT_TYPE_ALERT = ACTIVITY_REGISTRY_NS + "alert";
	protected static final String ACTIVITY_OBJECT_TYPE_APPLICATION = ACTIVITY_REGISTRY_NS + "application";
	protected static final String ACTIVITY_OBJECT_TYPE_DATASOURCE = "http://galbenia.net/ns/lqe#data-source";
	
	/**
	 * Namespace of the root feed element and of the entry children created with createElementNS.
	 */
	protected static final String ATOM_NS = "http://www.w3.org/2005/Atom";
	
	private static final long serialVersionUID = 1L;
	protected static final String ATOM_FEED = "feed";
	protected static final String ATOM_ID = "id";
	protected static final String ATOM_TITLE = "title";
	protected static final String ATOM_UPDATED = "updated";
	protected static final String ATOM_LINK = "link";
	protected static final String ATOM_HREF = "href";
	protected static final String ATOM_TYPE = "type";
	protected static final String ATOM_TYPE_HTML = "text/html";
	protected static final String ATOM_REL = "rel";
	protected static final String ATOM_SELF = "self";
	protected static final String ATOM_NEXT = "next";
	protected static final String ATOM_PREVIOUS = "previous";
	protected static final String ATOM_FIRST = "first";
	protected static final String ATOM_LAST = "last";
	protected static final String ATOM_AUTHOR = "author";
	protected static final String ATOM_NAME = "name";
	protected static final String ATOM_ENTRY = "entry";
	protected static final String ATOM_SUMMARY = "summary";
	protected static final String ATOM_CATEGORY = "category";
	protected static final String ATOM_SCHEME = "scheme";
	protected static final String ATOM_TERM = "term";
	protected static final String ATOM_LABEL = "label";
	protected static final String ATOM_CONTENT = "content";
	protected static final String ATOM_TOTAL = "total";
	protected static final String NODE = "node";
	protected static final String ATOM_PUBLISHED = "published";
	/**
	 * Static, so one map serves every instance of every subclass. It maps a cache key (a node id,
	 * or "%" for all nodes) to the millisecond time that key was last loaded in getMetrics.
	 */
	protected static Map<String, Long> since = new HashMap<String, Long>(); 

	/**
	 * Per-instance cache of loaded metrics, keyed the same way as since. resetCache clears it, and
	 * getMetrics drops an entry once it is 60 seconds old.
	 */
	protected Map<String, LinkedHashMap<String, Object>> metricsCache = new ConcurrentHashMap<String, LinkedHashMap<String,Object>>();
	
	/**
	 * Orders metric keys newest first. Null keys go last, then keys with no timestamp parameter,
	 * and the rest sort by descending numeric timestamp. A tie is broken by descending "order"
	 * parameter, so timestamp=200 comes before timestamp=100, and at equal timestamps order 2
	 * comes before order 1. A non-numeric value makes Long.valueOf throw.
	 */
	protected final Comparator<String> _keyComparator = new Comparator<String>() {

		@Override
		public int compare(String keyA, String keyB) {
			if (keyA == null && keyB == null) {
				return 0;
			}
			if (keyA == null || keyB == null) {
				// Returning 1 when keyA is null places the null key after the non-null one.
				return keyA == null ? 1 : -1;
			}
			String aTs = StorageKeyFactory.getParamFromKey(keyA, "timestamp"); //$NON-NLS-1$
			String bTs = StorageKeyFactory.getParamFromKey(keyB, "timestamp"); //$NON-NLS-1$
			if (aTs == null && bTs == null) {
				return 0;
			}
			if (aTs == null || bTs == null) {
				return aTs == null ? 1 : -1;
			}
			if (aTs.equals(bTs)) {
				// Subsort on order
				String aOrd = StorageKeyFactory.getParamFromKey(keyA, "order"); //$NON-NLS-1$
				String bOrd = StorageKeyFactory.getParamFromKey(keyB, "order"); //$NON-NLS-1$
				if (aOrd == null && bOrd == null) {
					return 0;
				}
				if (aOrd == null || bOrd == null) {
					return aOrd == null ? 1 : -1;
				}
				// Negating the natural comparison puts the larger order value first.
				return -1 * Long.valueOf(aOrd).compareTo(Long.valueOf(bOrd));
			}
			return -1 * Long.valueOf(aTs).compareTo(Long.valueOf(bTs));
		}
		
	};
	/**
	 * One factory is shared by all requests; doGet turns on secure processing before each
	 * newDocumentBuilder call.
	 */
	protected final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	
	@Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			ServletContext sc = this.getServletContext();
			String nodeId = request.getParameter("nodeId"); //$NON-NLS-1$
			IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
			IKeyValueStore<MetricsStoreId> lqeMetricsStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);
			// With no nodeId the reader spans the metrics of all nodes; otherwise it is scoped to
			// the given node.
			IHealthMetricsKV metricskv = (nodeId == null) ?
											new AllHealthMetricsKVReader(lqeMetricsStore) :
											new HealthMetricsKV(nodeId, lqeMetricsStore);

			// This replacement comes after the reader is chosen, so it changes only the key passed
			// to getMetrics.
			if (nodeId == null) {
				// SQL wildcard used as the cache key for all nodes
				nodeId = "%"; //$NON-NLS-1$
			}

			MediaRange[] accepts = MediaRange.parse(HttpParseUtil.getHeaderValue("Accept", request)); //$NON-NLS-1$
			if (accepts == null || accepts.length == 0) {
			   accepts = MediaRange.parse("*/*"); //$NON-NLS-1$
			}
			MediaRange[] offers = MediaRange.parse(Conneg.feedOutputTypes);
			MediaRange match = MediaRange.match(accepts, offers);
			if (match == null) {
				HttpErrorWriter.notAcceptable(request, response, ""); //$NON-NLS-1$
				return;
			}

			String pDatasource = request.getParameter("datasource"); //$NON-NLS-1$
			String paramStatus = request.getParameter("status"); //$NON-NLS-1$
			String pLimit = request.getParameter("limit"); //$NON-NLS-1$
			String pCount = request.getParameter("count"); //$NON-NLS-1$
			String pOffset = request.getParameter("offset"); //$NON-NLS-1$
			String nocache = request.getParameter("nocache"); //$NON-NLS-1$
			
			// Any value, even an empty one, clears this instance's cache for every key before
			// metrics are read.
			if (nocache != null) {
				resetCache();
			}
			// The page size comes from limit, then from count, then defaults to 20; offset
			// defaults to 0.
			int limit = pLimit != null ? Integer.valueOf(pLimit) : (pCount != null ? Integer.valueOf(pCount) : 20);
			int offset = pOffset != null ? Integer.valueOf(pOffset) : 0;

			String appRootUrl = HttpRequestUtil.getAppRootUrl(request);
			// Adds a trailing slash so every path suffix below joins cleanly: a root ending in
			// "/lqe" becomes "/lqe/".
			String baseUri = URI.create(appRootUrl.endsWith("/") ? appRootUrl : appRootUrl.concat("/")).toString();
			boolean activityStream = false;
			// Drops the leading slash. Only the exact path "activity-stream" selects the activity
			// format, and the same path forms the feed id and the entry id base.
			String servletPath = request.getServletPath().substring(1);
			if (servletPath.equals("activity-stream")) { //$NON-NLS-1$
				activityStream = true;
			}
			String feedUrl = baseUri + servletPath;
			String altUrl = baseUri + "web/admin/data-sources"; //$NON-NLS-1$
			String entryUriBase = baseUri + servletPath + "/entry/"; //$NON-NLS-1$
			// Filled with the URL-encoded datasource and node id to link an entry to its data
			// source details page.
			String altEntryUrlPattern = baseUri + "web/admin/data-source-details?url=%s&nodeId=%s"; //$NON-NLS-1$
			String backupAdminUrl = baseUri + "web/admin/backup"; //$NON-NLS-1$

			String homeAdminUrl = baseUri + "web/admin/home"; //$NON-NLS-1$

			// The prefix always ends in "?" or "&", so each paging link can append
			// "limit=…&offset=…". Non-empty datasource and status filters are carried into every
			// paging link.
			String pageUrlPrefix = feedUrl + "?"; //$NON-NLS-1$
			if (pDatasource != null && pDatasource.length() > 0) {
				pageUrlPrefix += "datasource=" + URLEncoder.encode(pDatasource, Consts.UTF_8.toString()) + "&"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (paramStatus != null && paramStatus.length() > 0) {
				pageUrlPrefix += "status=" + URLEncoder.encode(paramStatus, Consts.UTF_8.toString()) + "&"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			// Set on the shared factory on every request, before the builder is created.
			dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			DOMImplementation domImpl = db.getDOMImplementation();
			Document doc = domImpl.createDocument(ATOM_NS, ATOM_FEED, null);
			Element feed = doc.getDocumentElement();
			Element id = doc.createElement(ATOM_ID);
			id.setTextContent(feedUrl.toString());
			feed.appendChild(id);
			Element title = doc.createElement(ATOM_TITLE);
			title.setTextContent(Messages.getClientString("feed.title",request)); //$NON-NLS-1$
			feed.appendChild(title);
			Element alt_link = doc.createElement(ATOM_LINK);
			alt_link.setAttribute(ATOM_HREF, altUrl.toString());
			alt_link.setAttribute(ATOM_TYPE, ATOM_TYPE_HTML);
			feed.appendChild(alt_link);

			// Plain Atom gets one author for the whole feed; activity-stream entries each carry
			// their own author.
			if (!activityStream) {
				Element author = doc.createElement(ATOM_AUTHOR);
				Element name = doc.createElement(ATOM_NAME);
				name.setTextContent(Messages.getClientString("feed.author.name",request)); //$NON-NLS-1$
				author.appendChild(name);
				feed.appendChild(author);
			}

			// Counts every entry that passes the filters across all pages. It starts at -1, so
			// after the loop entry_index + 1 is the number of matches.
			int entry_index = -1;
			/*
			 * Only administrators get to see the (cached) metrics.
			 */
			Principal principal = request.getUserPrincipal();
			// Anonymous and non-admin users get an empty map. Their feed has no entries and a
			// total of 0, but still carries the paging links.
			Map<String, Object> metrics = (principal != null && AuthConfigHelper.isAdmin(principal)) ? getMetrics(nodeId, metricskv) : Collections.<String, Object> emptyMap();
			List<String> orderedKeys = new ArrayList<String>(metrics.keySet());
			Collections.sort(orderedKeys, _keyComparator);
			
			/*
			 * Compute feed's updated time, which is the newest metric key's associated timestamp.
			 */
			for (String key : orderedKeys) {
				String feed_updated_timestamp = StorageKeyFactory.getParamFromKey(key, "timestamp"); //$NON-NLS-1$
				if (feed_updated_timestamp == null) {
					continue;
				}
				
				long feed_updated = Long.parseLong(feed_updated_timestamp);
				Element updated = doc.createElement(ATOM_UPDATED);
				updated.setTextContent(DateUtil.formatTimeRFC3339(new Date(feed_updated)));
				feed.appendChild(updated);
				break;
			}
			
			/*
			 * Iterate metrics to generate feed entries.
			 */
			for (String key : orderedKeys) {
				// Values are expected to be JSON text. A null or unparsable value is skipped
				// before it is counted.
				String value = (String) metrics.get(key);
				if (value == null) {
					continue;
				}
				
				JSONObject json;
				try {
					json = new JSONObject(value);
				} catch (Exception e) {
					continue;
				}
				
				JSONObject base = json.optJSONObject("basemetric"); //$NON-NLS-1$
				String datasource = StorageKeyFactory.getParamFromKey(key, "datasource"); //$NON-NLS-1$
				String datasource_label = StorageKeyFactory.getParamFromKey(key, "datasource_label"); //$NON-NLS-1$
				// Status is read from the nested "basemetric" object when present, else from the
				// top level. A missing status counts as "success", so such entries match
				// status=success.
				String status = (base == null) ? (String) json.opt("status") : (String) base.opt("status"); //$NON-NLS-1$ //$NON-NLS-2$
				if (status == null) {
					status = "success"; //$NON-NLS-1$
				}

				String typeString = StorageKeyFactory.getTypeFromKey(key); 
				HealthMetricType type = HealthMetricType.valueOf(typeString);
				// The key's type must also be one of the subclass's enabled metric types.
				if (type == null || !getEnabledMetrics().contains(type)) {
					continue;
				}

				// Both filters are exact string matches against the key's datasource parameter and
				// the derived status. When a datasource filter is given, keys without a datasource
				// are excluded.
				if (pDatasource != null && !pDatasource.equals(datasource)) {
					continue;
				}
				if (paramStatus != null && !paramStatus.equals(status)) {
					continue;
				}
								
				// Every filtered match increments entry_index, but only matches numbered offset to
				// offset+limit-1 are written. With offset 20 and limit 20, matches 20 through 39
				// appear. The loop still visits every key so the total stays complete.
				if (++entry_index < offset) continue;
				if (entry_index >= offset + limit) continue;
				
				Element entry = doc.createElement(ATOM_ENTRY);
				
				Element entry_id = doc.createElement(ATOM_ID);
				// The entry id is the entry base URL followed by the URL-encoded storage key.
				entry_id.setTextContent(entryUriBase + URLEncoder.encode(key, Consts.UTF_8.toString()));
				entry.appendChild(entry_id);
				String timestamp = StorageKeyFactory.getParamFromKey(key, "timestamp"); //$NON-NLS-1$
				if (timestamp != null) {
					// The key's timestamp is in milliseconds; it becomes both published and
					// updated, formatted as RFC 3339.
					long updated = Long.parseLong(timestamp);
					String dateUpdated = DateUtil.formatTimeRFC3339(new Date(updated));
					Element entry_published = doc.createElementNS(ATOM_NS, ATOM_PUBLISHED);
					entry_published.setTextContent(dateUpdated);
					entry.appendChild(entry_published);
					Element entry_updated = doc.createElement(ATOM_UPDATED);
					entry_updated.setTextContent(dateUpdated);
					entry.appendChild(entry_updated);
				}
								
				// The formatter is chosen from the key and its JSON and localized to the request's
				// locales. It supplies the titles, the HTML details and, for change-log entries,
				// the metric JSON.
				IHealthMetricFormatter formatter = new HealthMetricFormatterFactory().getFormatter(key, json, request.getLocales());
				// When no formatter fits, the entry is dropped after entry_index has already
				// counted it.
				if (formatter == null) {
					continue;
				}

				String curNodeId = StorageKeyFactory.getParamFromKey(key, "nodeId"); //$NON-NLS-1$
				
				/*
				 * Set title if this feed is a Atom feed.  Otherwise defer this
				 * until the HTML part is being generated.
				 */
				if (!activityStream) {
					Element entry_title = doc.createElementNS(ATOM_NS, ATOM_TITLE);
					entry_title.setTextContent(formatter.titleAsText());
					entry.appendChild(entry_title);
				}

				// Holds the display name resolved from the config store for the key's nodeId
				// parameter.
				Element entry_node = doc.createElementNS("http://galbenia.net/ns/lqe#", NODE); //$NON-NLS-1$
				entry_node.setTextContent(NodeUtil.getNodeName(lqeConfigReader, curNodeId));
				entry.appendChild(entry_node);

				Element entry_type = doc.createElement(ATOM_CATEGORY);
				entry_type.setAttribute(ATOM_SCHEME, EVENT_TYPE_SCHEME);
				entry_type.setAttribute(ATOM_TERM, type.name());
				entry_type.setAttribute(ATOM_LABEL, formatter.titleAsText());
				entry.appendChild(entry_type);

				Element entry_severity = doc.createElement(ATOM_CATEGORY);
				entry_severity.setAttribute(ATOM_SCHEME, EVENT_SEVERITY_SCHEME);
				entry_severity.setAttribute(ATOM_TERM, status);
				// The label's message key is built from the status, so "success" looks up
				// "feed.category.severity.term.label.success".
				entry_severity.setAttribute(ATOM_LABEL, Messages.getClientString(MessageFormat.format("feed.category.severity.term.label.{0}", status),request)); //$NON-NLS-1$
				entry.appendChild(entry_severity);
				if (datasource != null) {
					Element entry_datasource = doc.createElement(ATOM_CATEGORY);
					entry_datasource.setAttribute(ATOM_SCHEME, EVENT_DATASOURCE_SCHEME);
					entry_datasource.setAttribute(ATOM_TERM, datasource);
					entry_datasource.setAttribute(ATOM_LABEL, datasource_label);
					entry.appendChild(entry_datasource);
				}


				Element activity_object = null;
				Element activity_object_type = null;
				// Each activity entry gets an author with a display name, the application object
				// type and a PNG photo link under the app root. The verb, object and target words
				// of the HTML title then depend on the formatter's class.
				if (activityStream) {
					Element actor = doc.createElement(ACTIVITY_ACTOR);
					String actor_name = Messages.getClientString("feed.author.name",request); //$NON-NLS-1$
					String actor_url = HttpRequestUtil.getAppRootUrl(request);
					createElement(doc, actor, ACTIVITY_DISPLAY_NAME, actor_name);
					createElement(doc, actor, ACTIVITY_OBJECT_TYPE, ACTIVITY_OBJECT_TYPE_APPLICATION);
					Element avatar = createElement(doc,ACTIVITY_LINK);
					avatar.setAttribute(ATOM_REL, "photo"); //$NON-NLS-1$
					avatar.setAttribute(ATOM_TYPE, "image/png"); //$NON-NLS-1$
					avatar.setAttribute(ATOM_HREF, actor_url + "/resources/images/LQE_bann52.png"); //$NON-NLS-1$
					actor.appendChild(avatar);
					entry.appendChild(actor);
					String verb = "";
					String object = "";
					String target_url = "#";
					String target_name = "";
					
					// These are independent ifs, so a formatter matching several classes keeps the
					// words of the last match. Without a match the verb and object stay empty and
					// the target is "#" with no name; a restore sets only the verb.
					if(formatter instanceof DiagnosticHealthMetricFormatter) {
						verb = Messages.getClientString("activity.detected",request); //$NON-NLS-1$
						object = Messages.getClientString("activity.problem",request); //$NON-NLS-1$
					}
					if(formatter instanceof BackupTaskHealthMetricsFormatter) {
						verb = Messages.getClientString("activity.backedup",request); //$NON-NLS-1$
						object = Messages.getClientString("activity.datasources",request); //$NON-NLS-1$
					}
					if(formatter instanceof InitialIndexHealthMetricsFormatter) {
						verb = Messages.getClientString("activity.added",request); //$NON-NLS-1$
						object = Messages.getClientString("activity.datasource",request); //$NON-NLS-1$
						if (datasource != null)
							target_url = String.format(altEntryUrlPattern,
								   URLEncoder.encode(datasource, Consts.UTF_8.toString()),
								   URLEncoder.encode(curNodeId, Consts.UTF_8.toString()));
						if (datasource_label != null)
							target_name = datasource_label;
					}

					if(formatter instanceof DeletionTaskHealthMetricsFormatter) {
						verb = Messages.getClientString("activity.removed",request); //$NON-NLS-1$
						object = Messages.getClientString("activity.datasource",request); //$NON-NLS-1$
						if (datasource != null)
							target_url = String.format(altEntryUrlPattern,
								   URLEncoder.encode(datasource, Consts.UTF_8.toString()),
								   URLEncoder.encode(curNodeId, Consts.UTF_8.toString()));
						if (datasource_label != null)
							target_name = datasource_label;
					}
					if(formatter instanceof RestoreTasHealthkMetricsFormatter) {
						verb = Messages.getClientString("activity.restored",request); //$NON-NLS-1$
					}
					if(formatter instanceof ReIndexHealthMetricsFormatter) {
						verb = Messages.getClientString("activity.reindexed",request); //$NON-NLS-1$
						object = Messages.getClientString("activity.datasource",request); //$NON-NLS-1$
						if (datasource != null)
							target_url = String.format(altEntryUrlPattern,
								   URLEncoder.encode(datasource, Consts.UTF_8.toString()),
								   URLEncoder.encode(curNodeId, Consts.UTF_8.toString()));
						if (datasource_label != null)
							target_name = datasource_label;
					}
					// A change-log verb reads "updated" when the metric JSON status is "success"
					// and "failed" for any other status. It stays empty when the JSON has no
					// status.
					if(formatter instanceof ChangeLogTaskHealthMetricsFormatter) {
						JSONObject metric = formatter.getMetricJson();
						if (metric.containsKey("status")) { //$NON-NLS-1$
							String metricStatus = String.valueOf(metric.get("status")); //$NON-NLS-1$
							verb = metricStatus.equals("success") ? //$NON-NLS-1$
									Messages.getClientString("activity.updated",request): //$NON-NLS-1$
										Messages.getClientString("activity.failed",request); //$NON-NLS-1$
						}
						object = Messages.getClientString("activity.datasource",request); //$NON-NLS-1$
						if (datasource != null)
							target_url = String.format(altEntryUrlPattern,
								   URLEncoder.encode(datasource, Consts.UTF_8.toString()),
								   URLEncoder.encode(curNodeId, Consts.UTF_8.toString()));
						if (datasource_label != null)
							target_name = datasource_label;
					}
					// Reuses the title variable; the feed's own title is already appended, so only
					// the entry gets this HTML title. With no target it renders as actor link,
					// verb, object, then an empty link to "#".
					String PATTERN = "<a href={0}>{1}</a> {2} {3} <a href={4}>{5}</a>";
					String htmlTitle = MessageFormat.format(PATTERN,actor_url,actor_name,verb,object,target_url,target_name);
					title = createElement(doc,ATOM_TITLE,htmlTitle);
					entry.appendChild(title);
					
					Element activity_verb = doc.createElementNS(ACTIVITY_NS, ACTIVITY_VERB);
					// By default the object title is the metric type text plus the severity label;
					// with a datasource it becomes the datasource scheme label plus the datasource
					// label. The verb is the registry namespace plus the lower-cased metric type
					// for datasource entries and "send" for backup, restore and diagnostic. Other
					// entries get an empty verb.
					String objTitle = formatter.metricTypeAsText()+ " " + Messages.getClientString(MessageFormat.format("feed.category.severity.term.label.{0}", status),request); //$NON-NLS-1$
					if (datasource != null) {						
						activity_verb.setTextContent(ACTIVITY_REGISTRY_NS + formatter.metricTypeAsText().toLowerCase());
						objTitle = Messages.getClientString("feed.category.datasource.scheme.label",request) + " " + datasource_label; //$NON-NLS-1$
					} else if (HealthMetricType.backup.equals(type) || HealthMetricType.restore.equals(type)) {
						activity_verb.setTextContent(ACTIVITY_VERB_SEND);
					} else if (HealthMetricType.diagnostic.equals(type)) {
						activity_verb.setTextContent(ACTIVITY_VERB_SEND);
					}
					entry.appendChild(activity_verb);

					activity_object = doc.createElementNS(ACTIVITY_NS, ACTIVITY_OBJECT);
					entry.appendChild(activity_object);

					activity_object_type = doc.createElementNS(ACTIVITY_NS, ACTIVITY_OBJECT_TYPE);
					activity_object.appendChild(activity_object_type);

					Element object_title_element = doc.createElementNS(ATOM_NS, ATOM_TITLE);
					object_title_element.setTextContent(objTitle);
					activity_object.appendChild(object_title_element);

					Element object_summary = doc.createElementNS(ATOM_NS, ATOM_SUMMARY);
					object_summary.setTextContent(formatter.titleAsText());
					activity_object.appendChild(object_summary);
				}
				// Created for every entry but appended only in the activity-stream branches below.
				Element object_alt_link = doc.createElementNS(ATOM_NS, ATOM_LINK);
				// The alternate link is chosen in order. A datasource links to its details page;
				// backup and restore link to the backup admin page; diagnostic entries get no
				// entry link but, in activity streams, an object link to the admin home page.
				if (datasource != null) {
					Element entry_alt_link = doc.createElementNS(ATOM_NS, ATOM_LINK);
					entry_alt_link.setAttribute(ATOM_HREF, String.format(altEntryUrlPattern,
																		 URLEncoder.encode(datasource, Consts.UTF_8.toString()),
																		 URLEncoder.encode(curNodeId, Consts.UTF_8.toString())));
					entry_alt_link.setAttribute(ATOM_TYPE, ATOM_TYPE_HTML);
					entry.appendChild(entry_alt_link);

					if (activityStream) {
						Element activity_object_id = doc.createElementNS(ATOM_NS, ATOM_ID);
						activity_object_id.setTextContent(datasource);
						activity_object.appendChild(activity_object_id);
						
						object_alt_link.setAttribute(ATOM_HREF, String.format(altEntryUrlPattern,
								 URLEncoder.encode(datasource, Consts.UTF_8.toString()),
								 URLEncoder.encode(curNodeId, Consts.UTF_8.toString())));
						object_alt_link.setAttribute(ATOM_TYPE, ATOM_TYPE_HTML);
						activity_object.appendChild(object_alt_link);
						
						// Set here and in the branches below; in any other case the object-type
						// element stays empty.
						activity_object_type.setTextContent(ACTIVITY_OBJECT_TYPE_DATASOURCE);
					}
				} else if (HealthMetricType.backup.equals(type) || HealthMetricType.restore.equals(type)) {
					Element entry_alt_link = doc.createElementNS(ATOM_NS, ATOM_LINK);
					entry_alt_link.setAttribute(ATOM_HREF, backupAdminUrl);
					entry_alt_link.setAttribute(ATOM_TYPE, ATOM_TYPE_HTML);
					entry.appendChild(entry_alt_link);

					if (activityStream) {
						// The object type is the node namespace used for the node element,
						// followed by the metric type name.
						activity_object_type.setTextContent("http://galbenia.net/ns/lqe#" + type); //$NON-NLS-1$
						object_alt_link.setAttribute(ATOM_HREF, backupAdminUrl);
						object_alt_link.setAttribute(ATOM_TYPE, ATOM_TYPE_HTML);
						activity_object.appendChild(object_alt_link);
					}
				} else if (HealthMetricType.diagnostic.equals(type)) {
					if (activityStream) {
						activity_object_type.setTextContent(ACTIVITY_OBJECT_TYPE_ALERT);
						object_alt_link.setAttribute(ATOM_HREF, homeAdminUrl);
						object_alt_link.setAttribute(ATOM_TYPE, ATOM_TYPE_HTML);
						activity_object.appendChild(object_alt_link);
					}
				}
				// The formatter's HTML is stored as escaped text, marked with type="html".
				Element entry_html = doc.createElementNS(ATOM_NS, ATOM_CONTENT);
				entry_html.setAttribute(ATOM_TYPE, "html"); //$NON-NLS-1$
				entry_html.setTextContent(formatter.detailsAsHtml());
				entry.appendChild(entry_html);

				feed.appendChild(entry);
			}
			
			// The total counts all matches, not just the entries on this page.
			Element total = doc.createElement(ATOM_TOTAL);
			total.setTextContent(Integer.toString(entry_index + 1));
			feed.appendChild(total);
			// Offset of the first entry on the last page
			int last_offset = entry_index / limit * limit;
			// With 45 matches, entry_index is 44 and limit 20 gives last_offset 40; from offset
			// 20, previous is 0 and next is 40. With no matches, -1 / 20 truncates to 0, so
			// last_offset is 0.
			int prev_offset = Math.max(offset - limit, 0);
			int next_offset = Math.min(offset + limit, last_offset);

			Element self_link = doc.createElement(ATOM_LINK);
			self_link.setAttribute(ATOM_HREF, MessageFormat.format("{0}limit={1}&offset={2}", pageUrlPrefix, limit, offset)); //$NON-NLS-1$
			self_link.setAttribute(ATOM_REL, ATOM_SELF);
			self_link.setAttribute(ATOM_TYPE, "application/atom+xml"); //$NON-NLS-1$
			feed.appendChild(self_link);

			Element first_link = doc.createElement(ATOM_LINK);
			first_link.setAttribute(ATOM_HREF, MessageFormat.format("{0}limit={1}&offset={2}", pageUrlPrefix, limit, 0)); //$NON-NLS-1$
			first_link.setAttribute(ATOM_TYPE, "application/atom+xml"); //$NON-NLS-1$
			first_link.setAttribute(ATOM_REL, ATOM_FIRST);
			feed.appendChild(first_link);

			// Previous appears only off the first page. Next appears whenever offset differs from
			// last_offset, and an offset past the last page makes next point back to last_offset.
			if (offset != 0) {
				Element prev_link = doc.createElement(ATOM_LINK);
				prev_link.setAttribute(ATOM_HREF, MessageFormat.format("{0}limit={1}&offset={2}", pageUrlPrefix, limit, prev_offset)); //$NON-NLS-1$
				prev_link.setAttribute(ATOM_TYPE, "application/atom+xml"); //$NON-NLS-1$
				prev_link.setAttribute(ATOM_REL, ATOM_PREVIOUS);
				feed.appendChild(prev_link);
			}
			if (offset != last_offset) {
				Element next_link = doc.createElement(ATOM_LINK);
				next_link.setAttribute(ATOM_HREF, MessageFormat.format("{0}limit={1}&offset={2}", pageUrlPrefix, limit, next_offset)); //$NON-NLS-1$
				next_link.setAttribute(ATOM_TYPE, "application/atom+xml"); //$NON-NLS-1$
				next_link.setAttribute(ATOM_REL, ATOM_NEXT);
				feed.appendChild(next_link);
			}
			Element last_link = doc.createElement(ATOM_LINK);

			last_link.setAttribute(ATOM_HREF, MessageFormat.format("{0}limit={1}&offset={2}", pageUrlPrefix, limit, last_offset)); //$NON-NLS-1$
			last_link.setAttribute(ATOM_TYPE, "application/atom+xml"); //$NON-NLS-1$
			last_link.setAttribute(ATOM_REL, ATOM_LAST);
			feed.appendChild(last_link);

			response.setStatus(HttpServletResponse.SC_OK);
			response.setContentType("application/atom+xml"); //$NON-NLS-1$
			XmlUtil.xmlDocToOutputStream(doc, response.getOutputStream());
			response.flushBuffer();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new ServletException(e);
		}		
	}

	/**
	 * Synchronized on this instance. A key older than 60 seconds is dropped and then reloaded from
	 * the reader, fetching metrics from three days ago onward with a null first argument. The
	 * returned map is the cached object itself, so later requests see the same instance until it
	 * expires.
	 */
	protected synchronized LinkedHashMap<String,Object> getMetrics(String nodeId, IHealthMetricsKV metrickv) {

		// A key never loaded counts as time 0, so it is always stale and gets loaded.
		long lastRefresh = since.containsKey(nodeId) ? since.get(nodeId) : 0l;
		if (System.currentTimeMillis() - lastRefresh >= 60 * 1000) {
			metricsCache.remove(nodeId);
		}

		LinkedHashMap<String,Object> mcache = metricsCache.get(nodeId); 
		if (mcache == null) {
			Calendar calendar = Calendar.getInstance();
			// Moves back three calendar days in the default time zone.
			calendar.add(Calendar.DATE, -3);
			Timestamp three_days_back = new Timestamp(calendar.getTimeInMillis());

			mcache = metrickv.getMetrics(null, three_days_back);
			metricsCache.put(nodeId, mcache);
			since.put(nodeId, System.currentTimeMillis());
		}
		return mcache; 
	}

	/**
	 * Called for every key in the entry loop; only the types in the returned set reach the feed.
	 */
	protected abstract Set<HealthMetricType> getEnabledMetrics();

	/**
	 * Only metricsCache is cleared. The entries left in since do not matter, because a missing
	 * cache entry is reloaded on the next getMetrics call.
	 */
	public void resetCache() {
		metricsCache.clear();
		return;
	}
	
	private Element createElement(Document doc, String node) {
		return createElement(doc, null, node, null);
	}
	private Element createElement(Document doc, String node, String content) {
		return createElement(doc, null, node, content);
	}

	/**
	 * Creates an element with no namespace, sets its text only when content is non-null, and
	 * appends it only when a parent is given.
	 */
	private Element createElement(Document doc, Element parent, String node, String content) {
		Element child = doc.createElement(node);
		if (content != null) {
			child.setTextContent(content);
		}
		if(parent != null) {
			parent.appendChild(child);
		}
		return child;
	}


	@Override
	protected String[] getAllowedMethods() {
		return new String[] {"GET"};
	}
}
