/*
 * Serves an Atom feed of recent task metrics, such as change-log, indexing, removal, backup,
 * restore and diagnostic events, read from a metrics store held in the servlet context, and
 * renders the same data as an activity stream when the servlet path is "activity-stream". doGet
 * negotiates the response type, reads the paging and data-source filter parameters, and fetches
 * metrics through getMetrics, which keeps them for one minute. It sorts the metric keys newest
 * first with _keyComparator, adds one entry per enabled metric that falls inside the requested
 * page, and then appends the total and the first, previous, next and last links. Each entry's text
 * comes from an IMetricFormatter chosen per key, and only admin principals receive any entries.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.jis.lqe.auth.inbound.IExtendedPrincipal;
import com.ibm.team.jis.lqe.dataset.tdb.DiagnosticMetricFormatter;
import com.ibm.team.jis.lqe.espresso.metrics.ChangeLogTaskMetricsFormatter;
import com.ibm.team.jis.lqe.espresso.metrics.DeletionTaskMetricsFormatter;
import com.ibm.team.jis.lqe.espresso.metrics.InitialIndexMetricsFormatter;
import com.ibm.team.jis.lqe.espresso.metrics.ReIndexMetricsFormatter;
import com.ibm.team.jis.lqe.http.HttpErrorWriter;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jfs.app.http.util.MediaRange;
import com.ibm.team.jis.lqe.maintenance.BackupTaskMetricsFormatter;
import com.ibm.team.jis.lqe.maintenance.RestoreTaskMetricsFormatter;
import com.ibm.team.jis.lqe.metrics.IMetricFormatter;
import com.ibm.team.jis.lqe.metrics.IMetricsStore;
import com.ibm.team.jis.lqe.metrics.MetricFormatterFactory;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.util.Conneg;
import com.ibm.team.jis.lqe.util.DateUtil;
import com.ibm.team.jis.lqe.util.StorageKeyFactory;
import com.ibm.team.jis.lqe.util.XmlUtil;

import java.io.IOException;
import java.io.StringReader;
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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FeedServlet extends AbstractServlet
{
	private static final long serialVersionUID = 1L;

	/**
	 * Prefix shared by the category scheme URIs below, which build the scheme attribute of the
	 * type, severity and data-source category elements of each entry.
	 */
	protected static final String LQE_SCHEME_NS = "x-lqe:feed/";

	protected static final String EVENT_SCHEME_NS = LQE_SCHEME_NS
			+ "event/";

	protected static final String EVENT_TYPE_SCHEME = EVENT_SCHEME_NS
			+ "type";

	protected static final String EVENT_SEVERITY_SCHEME = EVENT_SCHEME_NS
			+ "severity";

	protected static final String EVENT_DATASOURCE_SCHEME = EVENT_SCHEME_NS
			+ "datasource";

	/**
	 * Namespaces and element names used only on the activity-stream path, where verbs and object
	 * types are the registry namespace followed by a short term.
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

	protected static final String ACTIVITY_VERB_ADD = ACTIVITY_REGISTRY_NS
			+ "add";

	protected static final String ACTIVITY_VERB_REMOVE = ACTIVITY_REGISTRY_NS
			+ "remove";

	protected static final String ACTIVITY_VERB_UPDATE = ACTIVITY_REGISTRY_NS
			+ "update";

	protected static final String ACTIVITY_VERB_REINDEX = ACTIVITY_REGISTRY_NS
			+ "reindex";

    protected static final String ACTIVITY_VERB_SEND = ACTIVITY_REGISTRY_NS
            + "send";

	protected static final String ACTIVITY_OBJECT_TYPE_ALERT = ACTIVITY_REGISTRY_NS
			+ "alert";

	protected static final String ACTIVITY_OBJECT_TYPE_APPLICATION = ACTIVITY_REGISTRY_NS
			+ "application";

	/**
	 * Object type written into activity:object-type when an activity entry concerns a data source.
	 */
	protected static final String ACTIVITY_OBJECT_TYPE_DATASOURCE = "http://galbenia.net/ns/lqe#data-source";

	/**
	 * Namespace given to the feed root element and to the entry elements created with
	 * createElementNS.
	 */
	protected static final String ATOM_NS = "http://www.w3.org/2005/Atom";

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

	/*
	 * Edit this set to add or remove feed entries
	 */
	protected static final Set<String> ENABLED_METRICS = new HashSet<String>();
	static {
		ENABLED_METRICS.add("changelog");
		ENABLED_METRICS.add("initialindex");
		ENABLED_METRICS.add("reindex");
		ENABLED_METRICS.add("remove");
		ENABLED_METRICS.add("backup");
		ENABLED_METRICS.add("restore");
		ENABLED_METRICS.add("diagnostic");
	}

	protected static final String ATOM_CATEGORY = "category";

	protected static final String ATOM_SCHEME = "scheme";

	protected static final String ATOM_TERM = "term";

	protected static final String ATOM_LABEL = "label";

	protected static final String ATOM_CONTENT = "content";

	/**
	 * Element carrying the number of entries that matched the type and data-source filters across
	 * all pages, not just the ones written on this page.
	 */
	protected static final String ATOM_TOTAL = "total";

	protected static final String ATOM_PUBLISHED = "published";

	/**
	 * Most recent metrics map fetched from the store, reused by getMetrics until it expires or
	 * resetCache clears it.
	 */
	protected LinkedHashMap<String, Object> metricsCache = null;

	/**
	 * Time in milliseconds of the last store fetch. Because the field is static, every instance of
	 * the servlet shares it, while metricsCache belongs to each instance. The starting value 0
	 * makes the first getMetrics call always fetch.
	 */
	protected static long since = 0;

	/**
	 * The Comparator function used to put keys into the sorted order like
	 * timestamp,order descending.
	 */
	protected final Comparator<String> _keyComparator = new Comparator<String>() {
		// Orders keys by descending numeric timestamp and breaks ties by descending numeric order,
		// so the newest entry comes first. For example, keys with timestamps 200 and 100 give -1 *
		// compare(200, 100) = -1, placing 200 first. Null keys, then keys missing a timestamp,
		// then keys missing an order sort after those that have one. Both values are parsed with
		// Long.valueOf, so a non-numeric value throws a NumberFormatException.
		public int compare(String first, String second) {
			if (first == null && second == null)
				return 0;
			if (first == null)
				return 1;
			if (second == null)
				return -1;
			String aTs = StorageKeyFactory.getParamFromKey(
					first, "timestamp"); //$NON-NLS-1$
			String bTs = StorageKeyFactory.getParamFromKey(
					second, "timestamp"); //$NON-NLS-1$
			if (aTs == null && bTs == null)
				return 0;
			if (aTs == null)
				return 1;
			if (bTs == null)
				return -1;
			if (aTs.equals(bTs)) {
				String aOrd = StorageKeyFactory.getParamFromKey(
						first, "order"); //$NON-NLS-1$
				String bOrd = StorageKeyFactory.getParamFromKey(
						second, "order"); //$NON-NLS-1$
				if (aOrd == null && bOrd == null)
					return 0;
				if (aOrd == null)
					return 1;
				if (bOrd == null)
					return -1;
				return -1
						* Long.valueOf(aOrd).compareTo(
								Long.valueOf(bOrd));
			} else {
				return -1
						* Long.valueOf(aTs).compareTo(
								Long.valueOf(bTs));
			}
		}
	};

	/**
	 * A DocumentBuilder is created from this factory on each request, and the builder's DOM
	 * implementation creates the feed document.
	 */
	protected final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

	@Override
	public void doGet(HttpServletRequest request,
					  HttpServletResponse response) throws ServletException, IOException
	{
		try {
			ServletContext sc = getServletContext();
			// The metrics store must already be registered as a context attribute. Without it the
			// request fails with 500 before any parsing takes place.
			IMetricsStore stringMetrics = (IMetricsStore) sc.getAttribute("lqe.config.metrics"); //$NON-NLS-1$
			if (stringMetrics == null) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return;
			}
			MediaRange[] accepts =
				MediaRange.parse(HttpParseUtil.getHeaderValue("Accept", request));
			if (null==accepts || accepts.length == 0)
				accepts = MediaRange.parse("*/*");
			MediaRange[] offers = MediaRange.parse(Conneg.feedOutputTypes);
			MediaRange match = MediaRange.match(accepts, offers);
			if (null==match) {
				HttpErrorWriter.notAcceptable(request, response, "");
				return;
			}
			String pDatasource = request.getParameter("datasource");
			String pLimit = request.getParameter("limit");
			String pCount = request.getParameter("count");
			String pOffset = request.getParameter("offset");
			String pNocache = request.getParameter("nocache");
			// Any value of nocache, even an empty one, drops the cached metrics, so the getMetrics
			// call below reads the store again.
			if (pNocache != null) {
				resetCache();
			}
			// The limit parameter wins over count, and both default to 20. A non-numeric value
			// throws, and the outer catch turns that into a ServletException.
			int limit = pLimit != null ? Integer
					.valueOf(pLimit) : pCount != null ? Integer
					.valueOf(pCount) : 20;
			// Zero-based index of the last entry that matched the filters. It starts at -1 so that
			// entry_index+1 is the match count, and it drives both the page window and the
			// last-page offset.
			int entry_index = -1;
			int offset = pOffset != null ? Integer.valueOf(pOffset) : 0;
			String appRootUrl = HttpRequestUtil.getAppRootUrl(request);
			// Ensures the base ends with a slash so that the relative paths appended below form
			// valid URLs.
			String baseUri = URI.create(appRootUrl.endsWith("/") ? appRootUrl : appRootUrl.concat("/")).toString(); 
			/* Default options */
			boolean activityStream = false;
			/* Feed path taken from the servlet path of the request */
			String servletPath = request.getServletPath().substring(1);
			/* Generate activity stream if that is the servlet path in the request */
			if (servletPath.equals("activity-stream"))
				activityStream = true;
			String feedUrl = baseUri+servletPath;
			String altUrl = baseUri + "web/admin/data-sources";
			String entryUriBase = baseUri + servletPath + "/entry/";
			String altEntryUrlPrefix = baseUri + "web/admin/data-source-details?url=";
			String backupAdminUrl = baseUri + "web/admin/backup";
			String pageUrlPrefix = feedUrl + "?";
			String homeAdminUrl = baseUri + "web/admin/home";
			// When a data-source filter is given, it is URL-encoded into the paging prefix so that
			// the self, first, previous, next and last links keep the same filter.
			if (null != pDatasource && pDatasource.length() > 0)
				pageUrlPrefix = pageUrlPrefix
						+ "datasource" + "="
						+ URLEncoder.encode(pDatasource, "UTF-8") + "&";
			DocumentBuilder db = dbf.newDocumentBuilder();
			DOMImplementation domImpl = db.getDOMImplementation();
			Document doc = domImpl.createDocument(ATOM_NS, ATOM_FEED, null);
			Element feed = doc.getDocumentElement();
			Element id = doc.createElement(ATOM_ID);
			id.setTextContent(feedUrl.toString());
			feed.appendChild(id);
			Element title = doc.createElement(ATOM_TITLE);
			title.setTextContent(Messages.getClientString("feed.title", request));
			feed.appendChild(title);
			Element alt_link = doc.createElement(ATOM_LINK);
			alt_link.setAttribute(ATOM_HREF, altUrl.toString());
			alt_link.setAttribute(ATOM_TYPE, ATOM_TYPE_HTML);
			feed.appendChild(alt_link);
			// In a plain feed the author is declared once at feed level. In an activity stream
			// each entry carries its own author instead.
			if (!activityStream) {
				Element author = doc.createElement(ATOM_AUTHOR);
				Element name = doc.createElement(ATOM_NAME);
				name.setTextContent(Messages.getClientString("feed.author.name", request));
				author.appendChild(name);
				feed.appendChild(author);
			}
			/* Only admin users get to see the metrics */
			final Principal p = request.getUserPrincipal();
			// Principals that are not an IExtendedPrincipal admin get an empty map, which yields a
			// feed with a total of 0 and the paging links but no entries.
			Map<String, Object> metrics = p instanceof IExtendedPrincipal && ((IExtendedPrincipal) p).isAdmin() ? getMetrics(stringMetrics) : Collections.emptyMap();
			final List<String> orderedKeys = new ArrayList<String>(metrics.keySet());
			Collections.sort(orderedKeys, _keyComparator);
			// After sorting, the first key holds the newest timestamp, which becomes the feed's
			// updated time in RFC 3339 form.
			if (!orderedKeys.isEmpty()) {
				final String feed_updated_timestamp = StorageKeyFactory.getParamFromKey(orderedKeys
						.get(0), "timestamp");
				long feed_updated = java.lang.Long.parseLong(feed_updated_timestamp);
				Element updated = doc.createElement(ATOM_UPDATED);
				updated.setTextContent(DateUtil.formatTimeRFC3339(new Date(feed_updated)));
				feed.appendChild(updated);
			}
			for (String key: orderedKeys) {
				// Store values are expected to be JSON strings. A null value, or one that does not
				// parse, is skipped without advancing entry_index.
				String value = (String) metrics.get(key);
				if (null != value) {
					JSONObject json = null;
					try {
						json = JSONObject.parse(new StringReader(value));
					} catch (Exception ignored) {
						continue; // skip unparseable values
					}
					// Some metric JSON nests its common fields under "basemetric". The status
					// lookup below reads from there when that object is present, and otherwise
					// reads the top level.
					JSONObject base = (JSONObject) json.get("basemetric");
					String datasource = StorageKeyFactory.getParamFromKey(key, "datasource");
					String datasource_label = StorageKeyFactory.getParamFromKey(key, "datasource_label");
					String type = StorageKeyFactory.getParamFromKey(key, "type");
					// The type, data source and label are all read from the storage key itself,
					// not from the JSON. A null filter accepts every data source.
					if (null != type && ENABLED_METRICS.contains(type)
							&& (pDatasource == null || pDatasource.equals(datasource))) {
						entry_index++;
						// Every matching entry advances the index, but only those in the range
						// [offset, offset+limit) are written. For example, offset 20 and limit 20
						// write the matches with indexes 20 to 39.
						if (entry_index >= offset && entry_index < offset + limit) {
							Element entry = doc.createElement(ATOM_ENTRY);
							Element entry_id = doc.createElement(ATOM_ID);
							// The entry id is the feed's entry path followed by the URL-encoded
							// storage key.
							entry_id.setTextContent(entryUriBase + URLEncoder.encode(key, "UTF-8"));
							entry.appendChild(entry_id);
							String timestamp = StorageKeyFactory.getParamFromKey(key,
									"timestamp");
							String dateUpdated = null;
							// Published and updated both carry the key's timestamp. A key without
							// a timestamp gets neither element.
							if (null != timestamp) {
								long updated = Long.parseLong(timestamp);
								dateUpdated = DateUtil.formatTimeRFC3339(new Date(updated));
								Element entry_published = doc.createElementNS(ATOM_NS, ATOM_PUBLISHED);
								entry_published.setTextContent(dateUpdated);
								entry.appendChild(entry_published);
								Element entry_updated = doc.createElement(ATOM_UPDATED);
								entry_updated.setTextContent(dateUpdated);
								entry.appendChild(entry_updated);
							}
							// A missing status defaults to "success". The status serves as the
							// severity term and also selects the localized label key, for example
							// feed.category.severity.term.label.success.
							String status = base == null ? (String) json.get("status") : (String) base.get("status");
							if (status == null) status = "success";
							IMetricFormatter formatter = MetricFormatterFactory.getFormatter(key, json, request.getLocales());
							// When no formatter exists for the key, the entry still counts toward
							// the total and the paging but produces no element.
							if (formatter != null) {
								if (!activityStream) {
									Element entry_title = doc.createElementNS(ATOM_NS, ATOM_TITLE);
									entry_title.setTextContent(formatter.titleAsText());
									entry.appendChild(entry_title);
								}
								Element entry_type = doc.createElement(ATOM_CATEGORY);
								entry_type.setAttribute(ATOM_SCHEME, EVENT_TYPE_SCHEME);
								entry_type.setAttribute(ATOM_TERM, type);
								entry_type.setAttribute(ATOM_LABEL, formatter.titleAsText());
								entry.appendChild(entry_type);
								Element entry_severity = doc.createElement(ATOM_CATEGORY);
								entry_severity.setAttribute(ATOM_SCHEME, EVENT_SEVERITY_SCHEME);
								entry_severity.setAttribute(ATOM_TERM, status);
								entry_severity.setAttribute(ATOM_LABEL, Messages.getClientString(MessageFormat.format("feed.category.severity.term.label.{0}", status), request));
								entry.appendChild(entry_severity);
								// The data-source category is written only when the key names a
								// data source. Its label comes from the key's datasource_label
								// parameter and may be null.
								if (null != datasource) {
									Element entry_datasource = doc.createElement(ATOM_CATEGORY);
									entry_datasource.setAttribute(ATOM_SCHEME, EVENT_DATASOURCE_SCHEME);
									entry_datasource.setAttribute(ATOM_TERM, datasource);
									entry_datasource.setAttribute(ATOM_LABEL, datasource_label);
									entry.appendChild(entry_datasource);
								}
								Element activity_verb = null;
								Element activity_object_type = null;
								Element activity_object = null;
								// Each activity entry gets its own author block, naming the
								// application and linking a PNG avatar under the application root.
								if (activityStream) {
									Element actor = doc.createElement(ATOM_AUTHOR);
									String actor_name = Messages.getClientString("feed.author.name", request);
									String actor_url = HttpRequestUtil.getAppRootUrl(request);
									createElement(doc, actor, ATOM_NAME, actor_name);
									createElement(doc, actor, ACTIVITY_OBJECT_TYPE, ACTIVITY_OBJECT_TYPE_APPLICATION);
									Element avatar = createElement(doc, ATOM_LINK);
									avatar.setAttribute(ATOM_REL, "photo");
									avatar.setAttribute(ATOM_TYPE, "image/png");
									avatar.setAttribute(ATOM_HREF, actor_url + "/resources/images/LQE_bann52.png");
									actor.appendChild(avatar);
									entry.appendChild(actor);
									String verb = "";
									String object = "";
									String target_url = "#";
									String target_name = "";
									// These checks are independent, so the verb and object start
									// empty and stay empty when no formatter class matches.
									// Data-source-related formatters also point the target link at
									// the data-source details page.
									if (formatter instanceof DiagnosticMetricFormatter) {
										verb = Messages.getClientString("activity.detected", request);
										object = Messages.getClientString("activity.problem", request);
									}
									if (formatter instanceof BackupTaskMetricsFormatter) {
										verb = Messages.getClientString("activity.backedup", request);
										object = Messages.getClientString("activity.datasources", request);
									}
									if (formatter instanceof InitialIndexMetricsFormatter) {
										verb = Messages.getClientString("activity.added", request);
										object = Messages.getClientString("activity.datasource", request);
										if (null != datasource)
											target_url = altEntryUrlPrefix + URLEncoder.encode(datasource, "UTF-8");
										if (null != datasource_label)
											target_name = datasource_label;
									}
									if (formatter instanceof  DeletionTaskMetricsFormatter) {
										verb = Messages.getClientString("activity.removed", request);
										object = Messages.getClientString("activity.datasource", request);
										if (null != datasource)
											target_url = altEntryUrlPrefix + URLEncoder.encode(datasource, "UTF-8");
										if (null != datasource_label)
											target_name = datasource_label;
									}
									if (formatter instanceof  RestoreTaskMetricsFormatter) {
										verb = Messages.getClientString("activity.restored", request);
									}
									if (formatter instanceof ReIndexMetricsFormatter) {
										verb = Messages.getClientString("activity.reindexed", request);
										object = Messages.getClientString("activity.datasource", request);
										if (null != datasource)
											target_url = altEntryUrlPrefix + URLEncoder.encode(datasource, "UTF-8");
										if (null != datasource_label)
											target_name = datasource_label;
									}
									// For change-log metrics, the verb reflects the formatter's
									// metric JSON: "updated" when its status is "success",
									// "failed" for any other status, and empty when the JSON has
									// no status key.
									if (formatter instanceof ChangeLogTaskMetricsFormatter) {
										JSONObject metric = formatter.getMetricJson();
										if (metric.containsKey("status")) {
											final String metricStatus = String.valueOf((Object) metric.get("status"));
											verb = metricStatus.equals("success") ? Messages.getClientString("activity.updated", request) : Messages.getClientString("activity.failed", request);
										}
										object = Messages.getClientString("activity.datasource", request);
										if (null != datasource)
											target_url = altEntryUrlPrefix + URLEncoder.encode(datasource, "UTF-8");
										if (null != datasource_label)
											target_name = datasource_label;
									}
									// Produces HTML like "<a href=root>author</a> verb object <a
									// href=target>label</a>". The target defaults to "#" and an
									// empty name when the metric has no data source.
									final String PATTERN = "<a href={0}>{1}</a> {2} {3} <a href={4}>{5}</a>";
									final String htmlTitle = MessageFormat.format(PATTERN, actor_url, actor_name, verb, object, target_url, target_name);
									// Reassigns the local title variable. The feed-level title was
									// appended earlier and is unaffected, and this new element
									// becomes the entry's activity title.
									title = createElement(doc, ATOM_TITLE, htmlTitle);
									entry.appendChild(title);
									// For data-source metrics, the verb is the registry namespace
									// plus the lowercased metric type text, and the object title
									// switches to the data-source label. Backup, restore and
									// diagnostic metrics use the send verb. Any other case leaves
									// the verb element empty.
									activity_verb = doc.createElementNS(ACTIVITY_NS, ACTIVITY_VERB);
									String objTitle = formatter.metricTypeAsText()+" "+Messages.getClientString(MessageFormat.format("feed.category.severity.term.label.{0}", status), request);
									if (datasource != null) {
										activity_verb.setTextContent(ACTIVITY_REGISTRY_NS+formatter.metricTypeAsText().toLowerCase());
										objTitle = Messages.getClientString("feed.category.datasource.scheme.label",request)+" "+datasource_label;
									}
									else if ("backup".equals(type) || "restore".equals(type)) {
										activity_verb.setTextContent(ACTIVITY_VERB_SEND);
									}
									else if ("diagnostic".equals(type)) {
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
								// The object link is always created, but it is only attached to
								// the activity object in the data-source, backup/restore and
								// diagnostic branches below.
								Element object_alt_link = doc.createElementNS(ATOM_NS, ATOM_LINK);
								// activity_object and activity_object_type are non-null only when
								// activityStream is true, which is why every use of them below
								// sits under that check.
								if (null != datasource) {
									Element entry_alt_link = doc.createElementNS(ATOM_NS, ATOM_LINK);
									entry_alt_link.setAttribute(ATOM_HREF, altEntryUrlPrefix + URLEncoder.encode(datasource, "UTF-8"));
									entry_alt_link.setAttribute(ATOM_TYPE, ATOM_TYPE_HTML);
									entry.appendChild(entry_alt_link);
									if (activityStream) {
										Element activity_object_id = doc.createElementNS(ATOM_NS, ATOM_ID);
										activity_object_id.setTextContent(datasource);
										activity_object.appendChild(activity_object_id);
										object_alt_link.setAttribute(ATOM_HREF, altEntryUrlPrefix + URLEncoder.encode(datasource, "UTF-8"));
										object_alt_link.setAttribute(ATOM_TYPE, ATOM_TYPE_HTML);
										activity_object.appendChild(object_alt_link);
										activity_object_type.setTextContent(ACTIVITY_OBJECT_TYPE_DATASOURCE);
									}
								} else {
									// Backup and restore metrics have no data source, so their
									// alternate link goes to the backup admin page. Their activity
									// object type is the data-source namespace base followed by
									// the type name.
									if ("backup".equals(type) || "restore".equals(type)) {
										Element entry_alt_link = doc.createElementNS(ATOM_NS, ATOM_LINK);
										entry_alt_link.setAttribute(ATOM_HREF, backupAdminUrl);
										entry_alt_link.setAttribute(ATOM_TYPE, ATOM_TYPE_HTML);
										entry.appendChild(entry_alt_link);
										if (activityStream) {
											activity_object_type.setTextContent("http://galbenia.net/ns/lqe#" + type);
											object_alt_link.setAttribute(ATOM_HREF, backupAdminUrl);
											object_alt_link.setAttribute(ATOM_TYPE, ATOM_TYPE_HTML);
											activity_object.appendChild(object_alt_link);
										}
									}
									else if ("diagnostic".equals(type)) {
										// Diagnostic entries get no feed-level alternate link. In
										// an activity stream they are typed as alerts and linked
										// to the admin home page.
										if (activityStream) {
											activity_object_type.setTextContent(ACTIVITY_OBJECT_TYPE_ALERT);
											object_alt_link.setAttribute(ATOM_HREF, homeAdminUrl);
											object_alt_link.setAttribute(ATOM_TYPE, ATOM_TYPE_HTML);
											activity_object.appendChild(object_alt_link);
										}
									}
								}
								// The formatter's HTML details are set as text content, so the
								// serializer escapes them, as Atom expects for content of type
								// "html".
								Element entry_html = doc.createElementNS(ATOM_NS, ATOM_CONTENT);
								entry_html.setAttribute(ATOM_TYPE, "html");
								entry_html.setTextContent(formatter.detailsAsHtml());
								entry.appendChild(entry_html);
								feed.appendChild(entry);
							}
						}
					}
				}
			}
			// The count covers all matches, not just this page. With no matches, entry_index+1
			// gives 0.
			Element total = doc.createElement(ATOM_TOTAL);
			total.setTextContent(Integer.toString(entry_index+1));
			feed.appendChild(total);
			// This is super-dodgy unless the entries we're fetching are in a stable order
			int firstOffset = 0;
			// Offset of the page that holds the last match. For example, 45 matches give
			// entry_index 44 and limit 20 gives (44/20)*20 = 40. With offset 20, previous is
			// max(0, 0) = 0 and next is min(40, 40) = 40. With no matches, Java's truncating
			// division gives 0.
			int lastOffset = (entry_index/limit)*limit;
			int prevOffset = java.lang.Math.max(offset-limit,0);
			int nextOffset = java.lang.Math.min(offset+limit,lastOffset);

			Element self_link = doc.createElement(ATOM_LINK);
			self_link.setAttribute(ATOM_HREF, MessageFormat.format("{0}limit={1}&offset={2}", pageUrlPrefix, limit, offset));
			self_link.setAttribute(ATOM_REL, ATOM_SELF);
			self_link.setAttribute(ATOM_TYPE, "application/atom+xml");
			feed.appendChild(self_link);
			Element first_link = doc.createElement(ATOM_LINK);
			first_link.setAttribute(ATOM_HREF, MessageFormat.format("{0}limit={1}&offset={2}", pageUrlPrefix, limit, firstOffset));
			first_link.setAttribute(ATOM_TYPE, "application/atom+xml");
			first_link.setAttribute(ATOM_REL, ATOM_FIRST);
			feed.appendChild(first_link);
			// The previous link is omitted on the first page, and the next link is omitted when
			// the current offset equals the last page's offset.
			if (offset != firstOffset) {
				Element prev_link = doc.createElement(ATOM_LINK);
				prev_link.setAttribute(ATOM_HREF, MessageFormat.format("{0}limit={1}&offset={2}", pageUrlPrefix, limit, prevOffset));
				prev_link.setAttribute(ATOM_TYPE, "application/atom+xml");
				prev_link.setAttribute(ATOM_REL, ATOM_PREVIOUS);
				feed.appendChild(prev_link);
			}
			if (offset != lastOffset) {
				Element next_link = doc.createElement(ATOM_LINK);
				next_link.setAttribute(ATOM_HREF, MessageFormat.format("{0}limit={1}&offset={2}", pageUrlPrefix, limit, nextOffset));
				next_link.setAttribute(ATOM_TYPE, "application/atom+xml");
				next_link.setAttribute(ATOM_REL, ATOM_NEXT);
				feed.appendChild(next_link);
			}
			Element last_link = doc.createElement(ATOM_LINK);
			last_link.setAttribute(ATOM_HREF, MessageFormat.format("{0}limit={1}&offset={2}", pageUrlPrefix, limit, lastOffset));
			last_link.setAttribute(ATOM_TYPE, "application/atom+xml");
			last_link.setAttribute(ATOM_REL, ATOM_LAST);
			feed.appendChild(last_link);
			// The document is serialized straight to the response stream. IOExceptions propagate
			// unchanged, and every other failure during building is wrapped in a ServletException.
			response.setStatus(HttpServletResponse.SC_OK);
			response.setContentType("application/atom+xml");
			XmlUtil.xmlDocToOutputStream(doc, response.getOutputStream());
			response.flushBuffer();
		} catch (IOException e) { throw e; }
		catch (Exception e) { throw new ServletException(e); }
	}

	/**
	 * Synchronized on the servlet, so concurrent requests wait for a single fetch. The cache is
	 * discarded when at least 60,000 ms have passed since the last fetch, and a refetch passes the
	 * store a cutoff three days before now and records the fetch time.
	 */
	protected synchronized LinkedHashMap<String, Object> getMetrics(IMetricsStore metric) {
		if ((System.currentTimeMillis()-since) >= TimeUnit.MINUTES.toMillis(1)) {
			metricsCache = null;
		}
		LinkedHashMap<String, Object> metrics = metricsCache;
		if (metrics == null) {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_MONTH, -3);
			Timestamp three_days_back = new Timestamp(calendar.getTimeInMillis());
			metrics = metricsCache = metric.getMetrics("metric", null, three_days_back);
			since = System.currentTimeMillis();
		}
		return metrics;
	}

	/**
	 * Clears only this instance's cache and leaves the shared timestamp alone, so the next
	 * getMetrics call refetches because the cache is null.
	 */
	public void resetCache() {
		metricsCache=null;
	}

	private Element createElement(Document doc, String node) {
		return createElement(doc, null, node, null);
	}

	private Element createElement(Document doc, String node, String content) {
		return createElement(doc, null, node, content);
	}

	/**
	 * A null content leaves the element without text, and a null parent leaves the element
	 * detached. The element is returned either way so callers can add attributes or append it
	 * later.
	 */
	private Element createElement(Document doc, Element parent, String node, String content) {
		Element child = doc.createElement(node);
		if (null != content) child.setTextContent(content);
		if (null != parent) parent.appendChild(child);
		return child;
	}

	/**
	 * GET is the only method this servlet declares as allowed.
	 */
	@Override
	protected String[] getAllowedMethods() {
		return new String[] {"GET"};
	}
}
