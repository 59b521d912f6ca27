/*
 * Runs one history metric query. It looks up the metric configuration and the dataset named by the
 * execution configuration's query partition, then runs the configuration's SPARQL against that
 * dataset as the internal user. The resulting RDF model is pushed as a HistoryMetric to the
 * advisor's dispatcher. call returns a HistoryJobHealthMetric with status success, warnings or
 * failed and stores it, so getMetrics can report it later; before that, getMetrics reports
 * SCHEDULED or INPROGRESS. Each handled failure goes through error, which stamps the end time.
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
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFDataMgr;

/**
 * Runs the SPARQL CONSTRUCT query of a single {@link IHistoryMetricConfig} and dispatches the resulting model as a
 * {@link HistoryMetric}.
 */
class HistoryMetricJob implements Callable<HistoryJobHealthMetric> {
  private static final String SPARQL_CONSTRUCT = "SPARQL CONSTRUCT";
  private static final Log logger = LogFactory.getLog(HistoryMetricJob.class);

  private final IHistoryAdvisor advisor;
  private final String configId;
  private final IHistoryMetricExecutionConfig executionConfig;
  /**
   * Zero means call has not started yet; getMetrics uses this to choose between SCHEDULED and
   * INPROGRESS.
   */
  private long startTime = 0;
  private long endTime;
  /**
   * Holds the final result once call finishes, so getMetrics can be asked from another thread and
   * still see it.
   */
  private final AtomicReference<HistoryJobHealthMetric> _metricsReference =
      new AtomicReference<HistoryJobHealthMetric>();
  /**
   * When non-empty, its entries are joined with spaces into the detail of a warnings result.
   */
  private final List<String> warnings = new ArrayList<String>(3);
  /**
   * Set fresh on each run and reported in the success or warnings metric; failed metrics carry
   * null instead.
   */
  private String graphUri;

  /**
   * Create a new task to run a {@link IHistoryMetricConfig}
   * 
   * @param advisor
   *          - the advisor that should be used to retrieve the {@link IHistoryMetricConfig}, {@link IDatasetProvider}
   *          and dispatcher
   * @param configId
   *          - the ID of the {@link IHistoryMetricConfig} to run
   * @param executionConfig
   *          - the {@link IHistoryMetricExecutionConfig} the job belongs to
   */
  HistoryMetricJob(IHistoryAdvisor advisor, String configId, IHistoryMetricExecutionConfig executionConfig) {
    // Rejects a null advisor, a null execution configuration and a null or empty config id; no
    // lookups happen until call.
    super();

    if (advisor == null) {
      throw new IllegalArgumentException("advisor can not be null");
    }

    if (configId == null || configId.isEmpty()) {
      throw new IllegalArgumentException("config can not be null or empty");
    }

    if (executionConfig == null) {
      throw new IllegalArgumentException("execution config can not be null");
    }

    this.advisor = advisor;
    this.configId = configId;
    this.executionConfig = executionConfig;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.util.concurrent.Callable#call()
   */
  @Override
  public HistoryJobHealthMetric call() {
    startTime = System.currentTimeMillis();

    final IHistoryMetricConfig config = advisor.getMetricConfig(configId);
    final String name = executionConfig.getQueryPartition();
    final IDatasetProvider ds = advisor.getDataset(name);

    if (ds == null) {
      return error(MessageFormat.format(Messages.getServerString("HistoryJob.err.ds"), config.getName(), name), false,
          null);
    }

    // Of all the failures, only a dataset that exists but is not open is marked retryable.
    if (!ds.isOpen()) {
      return error(MessageFormat.format(Messages.getServerString("HistoryJob.err.ds.open"), config.getName(), name),
          true, null);
    }

    final IDispatcher<HistoryMetric> dispatcher = advisor.getDispatcher();

    if (dispatcher == null || !dispatcher.isAvailable()) {
      return error(MessageFormat.format(Messages.getServerString("HistoryJob.err.save"), config.getName(), name),
          false, null);
    }

    // Full-text search and the result cache are both turned off, so every run queries the current
    // data.
    final QueryExchange exchange = ds.createQueryExchange();
    exchange.setQueryString(config.getSparql());
    exchange.setFTS(false);
    exchange.setUseResultCache(false);
    // A random UUID under the history root gives each run its own graph URI, for example root plus
    // a new UUID on every call.
    graphUri = advisor.getHistoryRootUrl() + UUID.randomUUID().toString();
    final String dateUri = advisor.getHistoryRootUrl() + MetricVocab.formatDate(System.currentTimeMillis());
    exchange.setMetricUri(graphUri);
    exchange.setMetricDateUri(dateUri);
    final String globalConfiguration = executionConfig.getGlobalConfiguration();
    // Scope is only set for a real global configuration; null or GC_NONE query without one.
    if (globalConfiguration != null && !globalConfiguration.equals(IHistoryMetricConfig.GC_NONE)) {
      exchange.setGlobalConfigScope(globalConfiguration);
    }
    exchange.setUser(DatasetConstants.INTERNAL_USER);
    final ByteArrayOutputStream outBuffer;

    try {
      ds.execute(exchange);

      // Only a model result is accepted, so a query that returns bindings or a boolean is reported
      // as an error instead of being stored.
      if (!exchange.isModel()) {
        return error(MessageFormat.format(Messages.getServerString("HistoryJob.err.model"), config.getName(),
            SPARQL_CONSTRUCT), false, null);
      }

      final Model model = exchange.getModel();
      // The model is serialised while the exchange is still open, because the finally block closes
      // the exchange on every path, including the early returns.
      outBuffer = new ByteArrayOutputStream();
      model.write(outBuffer);
    } catch (MissingQueryStringException e) {
      return error(
          MessageFormat.format(Messages.getServerString("HistoryJob.err.miss"), config.getName(), SPARQL_CONSTRUCT),
          false, e);
    } catch (QueryParseException e) {
      return error(
          MessageFormat.format(Messages.getServerString("HistoryJob.err.parse"), config.getName(), SPARQL_CONSTRUCT),
          false, e);
    } catch (QueryCancelledException e) {
      return error(MessageFormat.format(Messages.getServerString("HistoryJob.err.timeout"), config.getName()), false, e);
    } catch (QueryProviderException e) {
      // A timeout can arrive wrapped in a provider exception, so the cause is checked to report it
      // as a timeout rather than a general execution error.
      if (e.getCause() instanceof QueryCancelledException) {
        return error(MessageFormat.format(Messages.getServerString("HistoryJob.err.timeout"), config.getName()), false,
            e);
      } else {
        return error(MessageFormat.format(Messages.getServerString("HistoryJob.err.exe"), config.getName()), false, e);
      }
    } catch (DatasetProviderException e) {
      return error(MessageFormat.format(Messages.getServerString("HistoryJob.err.exe"), config.getName()), false, e);
    } finally {
      exchange.close();
    }
    Model model;
    // The end time is taken before the model is re-read and dispatched, so the recorded duration
    // covers only the query.
    endTime = System.currentTimeMillis();
    try {
      model = ModelFactory.createDefaultModel();
      // Re-reads the bytes into a new default model, using Jena's default RDF/XML format for both
      // write and read, so the dispatched model does not depend on the closed exchange.
      final ByteArrayInputStream contentBuffer = new ByteArrayInputStream(outBuffer.toByteArray());
      model.read(contentBuffer, null);
      traceModel("Construced Model", model);

      dispatcher.push(new HistoryMetric(graphUri, model, config, executionConfig));
    } catch (ResultSetException e) {
      return error(
          MessageFormat.format(Messages.getServerString("HistoryJob.err.sparql"), config.getName(), SPARQL_CONSTRUCT,
              config.getId()), false, e);
    }

    HistoryJobHealthMetric metric =
        new HistoryJobHealthMetric(configId, globalConfiguration, "success", startTime, endTime, null, null, false,
            graphUri);
    // Any collected warning replaces the success result with a warnings result carrying the same
    // times and graph URI.
    if (!warnings.isEmpty()) {
      metric =
          new HistoryJobHealthMetric(configId, globalConfiguration, "warnings", startTime, endTime,
              Messages.getServerString("HistoryJob.warn"), StringUtils.join(warnings, " "), false, graphUri);
    }

    _metricsReference.set(metric);
    return metric;
  }

  private void traceModel(String message, Model model) {
    // Returning early when trace is off avoids serialising the whole model to N-Triples for
    // nothing.
    if (!logger.isTraceEnabled()) {
      return;
    }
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
   * Builds and stores a failed result: the explanation comes from the caller, the detail is the
   * throwable's message or null, and the graph URI is null because nothing was stored.
   */
  private HistoryJobHealthMetric error(String explanation, boolean retry, Throwable error) {
    endTime = System.currentTimeMillis();
    HistoryJobHealthMetric metric =
        new HistoryJobHealthMetric(configId, executionConfig.getGlobalConfiguration(), "failed", startTime, endTime,
            explanation, error == null ? null : error.getMessage(), retry, null);
    _metricsReference.set(metric);
    return metric;
  }

  /**
   * Returns the stored outcome when call has finished. Otherwise it returns a placeholder whose
   * end time is 0, marked INPROGRESS once startTime is set and SCHEDULED before that.
   */
  public HistoryJobHealthMetric getMetrics() {
    if (_metricsReference.get() != null) {
      return _metricsReference.get();
    }
    return new HistoryJobHealthMetric(configId, executionConfig.getGlobalConfiguration(), (startTime != 0
        ? "INPROGRESS" : "SCHEDULED"), startTime, 0L, null, null, false, null);
  }

}
