/*
 * Reports the status of data sources as JSON, chosen by the type request parameter. With
 * type=summaryall it lists every data source known to a DataSources monitor, sorted by label, each
 * with its URL, its encoded URL, a summary and the indexer state. With summary or details it looks
 * up one data source by the url parameter. Shared objects are read from servlet context attributes
 * on each request, and DataSourceUtil builds the JSON.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.ITRSDescription;
import com.ibm.team.jis.lqe.config.ITRSState;
import com.ibm.team.jis.lqe.config.impl.DataSources;
import com.ibm.team.jis.lqe.config.impl.TRSDescription;
import com.ibm.team.jis.lqe.config.impl.TRSState;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.espresso.IIndexer;
import com.ibm.team.jis.lqe.metrics.IMetricsStore;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resource.json.JSONArray;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.DataSourceUtil;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

import javax.management.MBeanServer;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataSourceStatusServlet extends AbstractServlet {

    private static final Log _logger = LogFactory.getLog(DataSourceStatusServlet.class);

	private static final long serialVersionUID = 1L;

	/**
	 * These are the values accepted for the type parameter; any other non-null type with a known
	 * url gets a 400.
	 */
	private static final String SUMMARYALL = "summaryall";

	private static final String SUMMARY = "summary";

	private static final String DETAILS = "details";

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		String type = request.getParameter("type");
		String url =  request.getParameter("url");
		String graphType = request.getParameter("graphType");
		String since = request.getParameter("since");

		ServletContext sc = getServletContext();
		// indexerStatus stays null when no indexer is registered, or when it is shut down and not
		// terminating. A terminating indexer reports "preparing" without isShutdown being checked,
		// and a running one reports "ok".
		String indexerStatus = null;
		IIndexer indexer = (IIndexer)sc.getAttribute("lqe.indexer");
		if (indexer != null) {
			if (indexer.isTerminating()) {
				indexerStatus = "preparing";
			} else {
				if (!indexer.isShutdown()) {
					indexerStatus = "ok";
				}
			}
		}
		ILQEDatabaseConfiguration dbconfig = SCUtil.lookupConfigByName(sc, "lqe.config");

		@SuppressWarnings("unchecked")
		ICache<String, String> hashCache = (ICache<String, String>) sc
				.getAttribute("lqe.hashCache");
		@SuppressWarnings("unchecked")
		ICache<String, byte[]> blobCache = (ICache<String, byte[]>) sc
				.getAttribute("lqe.blobCache");

		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();

		if (SUMMARYALL.equals(type)) {
			DataSources dataSourcesMonitor = new DataSources(dbconfig,
					hashCache, blobCache);
			Map<ITRSDescription, ITRSState> trsMap = dataSourcesMonitor
					.getDataSources();

			JSONArray allStatuses = new JSONArray(trsMap.size());

			ITRSDescription[] trsDescArray = trsMap.keySet().toArray(
					new ITRSDescription[trsMap.keySet().size()]);
			// Sorting by label gives a fixed display order. A null description compares equal to
			// anything, so the comparator itself never dereferences it.
			Arrays.sort(trsDescArray, new Comparator<ITRSDescription>() {
				public int compare(ITRSDescription object1,
						ITRSDescription object2) {
					if (object1 != null && object2 != null) {
						return object1.getLabel()
								.compareTo(object2.getLabel());
					} else {
						return 0;
					}
				}
			});

			for (int tc = 0; tc < trsDescArray.length; tc++) {
				ITRSDescription trsDesc = trsDescArray[tc];
				String trsURL = trsDesc.getUrl();
				JSONObject dsObject = new JSONObject();
				dsObject.put("url", trsURL);
				dsObject.put("urlEncoded", URLEncoder.encode(trsURL,"UTF-8"));
				JSONObject status = DataSourceUtil.getDataSourceStatusSummary(trsDesc,
						trsMap.get(trsDesc), true, request, mbs);
				dsObject.put("summary", status);
				dsObject.put("indexer",indexerStatus);
				allStatuses.add(dsObject);
			}

			// The debug dump walks both arrays in step, relying on allStatuses holding one entry
			// per sorted description in the same order.
			if (_logger.isDebugEnabled()) {
				_logger.debug("GET:SUMMARYALL:Datasources=" + trsDescArray.length
						+ ", Statuses=" + allStatuses.size());
				for (int tc = 0; tc < trsDescArray.length; tc++) {
					Object status = allStatuses.get(tc);
					String statusString = (status == null) ? null : status.toString();
					_logger.debug("GET:SUMMARYALL:\t\tDatasource[" + trsDescArray[tc].getLabel() + "] status=[" + statusString + "]");
				}
			}

			response.setStatus(HttpServletResponse.SC_OK);
			response.setContentType("text/json");
			response.getWriter().write(allStatuses.toString(false));
			response.flushBuffer();
		} else if (type != null || url != null) {
			ITRSDescription trsDesc = TRSDescription.instance(url, dbconfig,
					hashCache, blobCache);
			ITRSState trsState = TRSState.instance(url, dbconfig, hashCache,
					blobCache);
			if (trsDesc != null && trsState != null) {
				if (SUMMARY.equals(type)) {
					response.setStatus(HttpServletResponse.SC_OK);
					response.setContentType("text/json");
					response.getWriter().write(DataSourceUtil.
							getDataSourceStatusSummary(trsDesc, trsState, true, request, mbs).toString(false));
				} else if (DETAILS.equals(type)) {
					response.setStatus(HttpServletResponse.SC_OK);
					response.setContentType("text/json");
					// Details also need the metrics store and pass on graphType and since, which
					// the summary does not use.
					response.getWriter().write(
							DataSourceUtil.getDataSourceStatusDetails(
									trsDesc,
									trsState,
									(IMetricsStore) sc.getAttribute("lqe.config.metrics"),
									graphType, since, request, mbs).toString(
									false));
				} else {
					response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					response.setContentType("text/json");
					response.getWriter().write(Messages.getClientString("TRSConfigServlet.invalidParams", request));
				}
			} else {
				// A 404 is sent when either the description or the state for the url could not be
				// loaded.
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				response.setContentType("text/json");
				response.getWriter().write(Messages.getClientString("TRSConfigServlet.trsError", request));
			}
			// This single flush covers all three single-source outcomes.
			response.flushBuffer();
		}
	}

	@Override
	protected String[] getAllowedMethods() {
		return new String[]{"GET"};
	}
}
