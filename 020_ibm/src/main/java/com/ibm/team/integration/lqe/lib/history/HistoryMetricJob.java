/*
 * Runs one history metric as a Callable: it resolves the metric config and the query dataset,
 * waits for that dataset to open, checks the dispatcher and the advisor's preconditions, then runs
 * the config's SPARQL scoped to one global configuration and date. The resulting model is pushed
 * to the advisor's dispatcher under a graph URI built from root URL, config id, date and encoded
 * configuration. Every outcome becomes a HistoryJobHealthMetric. call, runMetric and error share
 * startTime, endTime and the last-result reference, which getMetrics reads so callers can see
 * whether the job is scheduled, running or done.
 */
package com.ibm.team.integration.lqe.lib.history;

import com.hp.hpl.jena.query.QueryCancelledException;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.sparql.resultset.ResultSetException;
import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.QueryProviderException;
import com.ibm.team.integration.lqe.lib.dataset.query.MissingQueryStringException;
import com.ibm.team.integration.lqe.lib.dataset.query.QueryExchange;
import com.ibm.team.integration.lqe.lib.dataset.query.QueryParseException;
import com.ibm.team.integration.lqe.lib.dataset.util.DatasetConstants;
import com.ibm.team.integration.lqe.lib.history.nls.Messages;
import com.ibm.team.integration.lqe.lib.history.util.ExecutionPreconditionFailedException;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFDataMgr;

class HistoryMetricJob implements Callable<HistoryJobHealthMetric> {

	/**
	 * Label put into error messages to name the query form the job needs.
	 */
	private static final String SPARQL_CONSTRUCT = "SPARQL CONSTRUCT"; //$NON-NLS-1$

	private static final Log logger = LogFactory.getLog(HistoryMetricJob.class);

	protected final IHistoryAdvisor advisor;

	protected final String configId;

	protected final IHistoryMetricExecutionConfig executionConfig;

	protected final String gc;

	/**
	 * Stays zero until call starts, which is how getMetrics tells a scheduled job from a running
	 * one.
	 */
	protected long startTime = 0;
	protected long endTime;

	/**
	 * Holds the final result, written by call or error; atomic so a result set on the worker
	 * thread is visible to getMetrics callers.
	 */
	private final AtomicReference<HistoryJobHealthMetric> _metricsReference = new AtomicReference<HistoryJobHealthMetric>();

	/**
	 * Non-empty warnings turn an otherwise successful run into a "warnings" result whose detail is
	 * the entries joined by spaces.
	 */
	protected final List<String> warnings = new ArrayList<String>(3);

	HistoryMetricJob(IHistoryAdvisor advisor, String configId, IHistoryMetricExecutionConfig executionConfig, String gc) {
		super();
		if (advisor == null)
			throw new IllegalArgumentException("advisor can not be null");
		if (configId == null || configId.isEmpty())
			throw new IllegalArgumentException("config can not be null or empty");
		if (executionConfig == null)
			throw new IllegalArgumentException("execution config can not be null");
		this.advisor = advisor;
		this.configId = configId;
		this.executionConfig = executionConfig;
		this.gc = gc;
	}

	@Override
	public HistoryJobHealthMetric call()  {
		startTime = System.currentTimeMillis();
		IHistoryMetricConfig config = advisor.getMetricConfig(this.configId);

		String name = this.executionConfig.getQueryPartition();
		IDatasetProvider ds = advisor.getDataset(name);
		if (ds == null) {
			return error(MessageFormat.format(Messages.getServerString("HistoryJob.err.ds"), config.getName(), name), false, null);
		} else { // wait until the dataset is open before running the metric.
		   // Polls every five seconds with no upper bound; an interrupt ends the wait with a
		   // failed result marked for retry.
		   while (!ds.isOpen()) {
			   try {
			       logger.trace(MessageFormat.format("Dataset {0} is not open yet,  waiting to run metric {1}", name, config.getName()));
			       Thread.sleep(5000);
			   } catch (InterruptedException e) {
				   return error(MessageFormat.format(Messages.getServerString("HistoryJob.err.ds.open"), config.getName(), name), true, null);
			   }
		   }
		}

		// Checked before querying so no query runs when its result could not be handed on.
		IDispatcher<HistoryMetric> dispatcher = advisor.getDispatcher();
		if (dispatcher == null || !dispatcher.isAvailable())
			return error(MessageFormat.format(Messages.getServerString("HistoryJob.err.save"), config.getName(), name), false, null); //$NON-NLS-1$

		QueryExchange exchange = ds.createQueryExchange();
		exchange.setQueryString(config.getSparql());
		exchange.setFTS(false);
		exchange.setUseResultCache(false);
		exchange.setLimitOverride(-1);

		// Only an Integer value is applied as the timeout override; a value of any other type, or
		// none, leaves the exchange default.
		Object timeout = advisor.getConfigurationPropertyValue("lqe.history.queryTimeout"); //$NON-NLS-1$
		if (timeout instanceof Integer)
		  exchange.setTimeoutOverride(((Number) timeout).longValue());

		// A null or the no-configuration marker leaves the query without a global configuration
		// scope.
		if (this.gc != null && !this.gc.equals(IHistoryMetricConfig.GC_NONE)) {
  		  exchange.setGlobalConfigScope(this.gc);
		}
		// The same formatted date feeds both the metric date URI here and the graph URI segment
		// built in runMetric.
		String dateString = MetricVocab.formatDate(advisor.getApplicableDateTime(this.configId));
	    String dateUri = advisor.getHistoryRootUrl() + dateString;
	    exchange.setMetricDateUri(dateUri);
	    exchange.setUser(DatasetConstants.INTERNAL_USER);

	    try {
	    	// The advisor decides whether the metric may be executed.
			advisor.checkPreconditionsForExecution(config, executionConfig);
		} catch (ExecutionPreconditionFailedException e) {
			return error(e.getMessage(), false, null);
		}

		HistoryJobHealthMetric metric = runMetric(config, ds, dispatcher, exchange, gc, dateString);
		_metricsReference.set(metric);
		return metric;
	}

	protected HistoryJobHealthMetric runMetric(IHistoryMetricConfig config, IDatasetProvider ds,
	                       IDispatcher<HistoryMetric> dispatcher, QueryExchange exchange, String globalConfiguration, String dateString) {
		String graphUri = null;
		try {
			// For example root R/, id m1, date d and configuration a b/c give R/m1/d/a+b%2Fc;
			// encoding keeps the configuration as one path segment. Java requires UTF-8 support,
			// so the catch only wraps a checked exception.
			graphUri = advisor.getHistoryRootUrl() + config.getId() + '/' + dateString + '/' + URLEncoder.encode(globalConfiguration, "UTF-8"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e1) {
			throw new RuntimeException(e1);
		}
		exchange.setMetricUri(graphUri);

		ByteArrayOutputStream outBuffer;
		try {
			ds.execute(exchange);
			// Only a result that is a model can be stored; any other result form fails the job.
			if (!exchange.isModel())
				return error(MessageFormat.format(Messages.getServerString("HistoryJob.err.model"), config.getName(), SPARQL_CONSTRUCT), false, null); //$NON-NLS-1$

			Model model = exchange.getModel();


			// The model is serialized here, before the finally block closes the exchange, and
			// rebuilt below from those bytes.
			outBuffer = new ByteArrayOutputStream();
			model.write(outBuffer);

		} catch (MissingQueryStringException e) {
			return error(MessageFormat.format(Messages.getServerString("HistoryJob.err.miss"), config.getName(), SPARQL_CONSTRUCT), false,e); //$NON-NLS-1$
		} catch (QueryParseException e) {
			return error(MessageFormat.format(Messages.getServerString("HistoryJob.err.parse"), config.getName(), SPARQL_CONSTRUCT), false, e); //$NON-NLS-1$
		} catch (QueryCancelledException e) {
			return error(MessageFormat.format(Messages.getServerString("HistoryJob.err.timeout"), config.getName()), false, e); //$NON-NLS-1$
		} catch (QueryProviderException e) {
			// A cancellation wrapped by the provider is reported as a timeout like a direct one;
			// other provider errors count as execution failures.
			if (e.getCause() instanceof QueryCancelledException) {
				return error(MessageFormat.format(Messages.getServerString("HistoryJob.err.timeout"), config.getName()), false, e); //$NON-NLS-1$
			} else {
				return error(MessageFormat.format(Messages.getServerString("HistoryJob.err.exe"), config.getName()), false, e); //$NON-NLS-1$
			}
		} catch (DatasetProviderException e) {
			return error(MessageFormat.format(Messages.getServerString("HistoryJob.err.exe"), config.getName()), false, e); //$NON-NLS-1$
		} finally {
			// Runs on every return inside the try as well, so each error path also closes the
			// exchange.
			exchange.close();
		}
		// Marks the end of the query, taken before the model is rebuilt and pushed.
		endTime = System.currentTimeMillis();
		try {
			Model model = ModelFactory.createDefaultModel();
			ByteArrayInputStream contentBuffer = new ByteArrayInputStream(outBuffer.toByteArray());
			// Jena's write and read both default to RDF/XML here, so the bytes written above read
			// back as the same triples.
			model.read(contentBuffer, null);
			traceModel("Construced Model", model);

			// Hands the rebuilt model, graph URI and both configs to the dispatcher.
			dispatcher.push(new HistoryMetric(graphUri, model, config, executionConfig));
		} catch (ResultSetException e) {
			return error(MessageFormat.format(Messages.getServerString("HistoryJob.err.sparql"), config.getName(),SPARQL_CONSTRUCT, config.getId()), false, e); //$NON-NLS-1$
		}

		if (!this.warnings.isEmpty())
			return new HistoryJobHealthMetric(configId, globalConfiguration, "warnings", startTime, endTime, //$NON-NLS-1$
					Messages.getServerString("HistoryJob.warn"), StringUtils.join(this.warnings, " "), false, graphUri);//$NON-NLS-1$

		return new HistoryJobHealthMetric(configId, globalConfiguration, "success", startTime, endTime, null, null, false, graphUri); //$NON-NLS-1$
	}


	/**
	 * Writes the whole model as N-Triples into memory and logs it as one trace message, so a large
	 * model gives a large log entry.
	 */
	protected void traceModel(String message, Model model) {
		// Serializing the model is only worth it when tracing is enabled.
		if (!logger.isTraceEnabled())
			return;
		logger.trace(message);
		ByteArrayOutputStream outBuffer = null;
		try {
			outBuffer = new ByteArrayOutputStream();
			RDFDataMgr.write(outBuffer, model, Lang.NTRIPLES);
			logger.trace(outBuffer.toString());
		} finally {
			if (outBuffer != null) {
				try {
					outBuffer.close();
				} catch (IOException e) {
					logger.debug("", e);
				}
			}
		}
	}

	/**
	 * Builds a "failed" result with the explanation and the cause's message if any, stamps endTime
	 * and records it for getMetrics; the graph URI is left null. The retry flag is true only for
	 * the interrupted wait in call.
	 */
	protected HistoryJobHealthMetric error(String explanation, boolean retry, Throwable error) {
		endTime = System.currentTimeMillis();
		HistoryJobHealthMetric metric = new HistoryJobHealthMetric(configId, gc, "failed", //$NON-NLS-1$
				startTime, endTime, explanation, error == null ? null : error.getMessage(), retry, null);

		_metricsReference.set(metric); // for bookkeeping.
		return metric;
	}

	/**
	 * For bookkeeping. Gives the last metrics received.
	 * @return if no metrics are known yet: INPROGRESS or SCHEDULED instead of null
	 */
	public HistoryJobHealthMetric getMetrics() {
		if (_metricsReference.get() != null)
			return _metricsReference.get();
		// endTime is reported as 0 because the job has not finished.
		return new HistoryJobHealthMetric(configId, gc, startTime!=0 ? "INPROGRESS" : "SCHEDULED", //$NON-NLS-1$ //$NON-NLS-2$
				startTime, 0, null, null, false, null);
	}
}
