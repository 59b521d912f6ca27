/*
 * Runs one configured SPARQL CONSTRUCT query against the dataset named by the job config's query
 * partition, and hands the resulting RDF model to the advisor's history dispatcher. The call
 * method checks the dataset and the dispatcher first, then runs the query as the internal user. It
 * copies the model into a byte buffer before the exchange is closed, then rebuilds the model and
 * pushes it under a fresh graph URI. Every exit path produces a HistoryJobHealthMetric, and that
 * outcome is also stored in an atomic reference so getMetrics can report it from another thread.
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
 * The fields hold the timing and result of a single run; call resets startTime on entry, so a
 * second call on the same instance overwrites the earlier values.
 */
class HistoryJob implements Callable<HistoryJobHealthMetric> {

    private static final String SPARQL_CONSTRUCT = "SPARQL CONSTRUCT"; //$NON-NLS-1$ 
    private static final Log logger = LogFactory.getLog(HistoryJob.class);

    private final IHistoryAdvisor advisor;
    private final String configId;
    /**
     * Zero means call has not started yet; getMetrics uses this to choose between reporting
     * SCHEDULED and INPROGRESS.
     */
    private long startTime = 0;
    private long endTime;
    /**
     * Null until call returns, then holds the final success, warnings or failed metric; getMetrics
     * treats null as not yet finished.
     */
    private final AtomicReference<HistoryJobHealthMetric> _metricsReference = new AtomicReference<>();
    /**
     * If this list is non-empty at the end of a successful run, the status becomes warnings and
     * the entries are joined with single spaces into the metric's detail text.
     */
    private final List<String> warnings = new ArrayList<>(3);

    /**
     * Named graph for this run, built from the history root URL plus a random UUID so each run
     * gets a distinct URI; it is also placed in the success metric.
     */
    private String graphUri;

    HistoryJob(IHistoryAdvisor advisor, String configId) {
        if (advisor == null) {
            throw new IllegalArgumentException("advisor can not be null"); //$NON-NLS-1$
        }
        if (configId == null || configId.isEmpty()) {
            throw new IllegalArgumentException("config can not be null or empty"); //$NON-NLS-1$
        }
        this.advisor = advisor;
        this.configId = configId;
    }

    /**
     * Checks run in order, and each failure returns at once through error: a missing dataset, a
     * closed dataset (the only case marked retryable), then a missing or unavailable dispatcher.
     * All of them come before the query, so no query runs when its result could not be stored.
     */
    @Override
    public HistoryJobHealthMetric call() {
        startTime = System.currentTimeMillis();
        IHistoryJobConfig config = advisor.getJobConfig(configId);
        // get the dataset that supports the query partition
        final String name = config.getQueryPartition();

        IDatasetProvider ds = this.advisor.getDataset(name);
        if (ds == null) {
            final String message = MessageFormat.format(Messages.getServerString("HistoryJob.err.ds"), //$NON-NLS-1$
                    config.getName(), name
            );
            return error(message, false, null);
        }
        if (!ds.isOpen()) {
            final String message = MessageFormat.format(Messages.getServerString("HistoryJob.err.ds.open"), //$NON-NLS-1$
                    config.getName(), name
            );
            return error(message, true, null);
        }
        IDispatcher<HistoryMetric> dispatcher = this.advisor.getDispatcher();
        if (dispatcher == null || !dispatcher.isAvailable()) {
            final String message = MessageFormat.format(
                Messages.getServerString("HistoryJob.err.save"), //$NON-NLS-1$
                config.getName(), name
            );
            return error(message, false, null);
        }


        // Execute the SPARQL query
        QueryExchange exchange = ds.createQueryExchange();
        exchange.setQueryString(config.getSparql());
        exchange.setFTS(false);
        // With the result cache off, each run computes the query again instead of reusing a cached
        // answer.
        exchange.setUseResultCache(false);
        graphUri = this.advisor.getHistoryRootUrl() + UUID.randomUUID().toString();
        // The date URI is the history root plus the formatted current time, computed separately
        // from the random graph URI.
        final String dateUri = this.advisor.getHistoryRootUrl() + MetricVocab.formatDate(System.currentTimeMillis());
        exchange.setMetricUri(graphUri);
        exchange.setMetricDateUri(dateUri);

        // A global configuration scope is set only when the config names one; with null, the
        // exchange's scope is left untouched.
        final String gc = config.getGlobalConfiguration();
        if (gc != null) {
            exchange.setGlobalConfigScope(gc);
        }

        // run the query as the internal user
        exchange.setUser(DatasetConstants.INTERNAL_USER);

        ByteArrayOutputStream outBuffer;

        try {
            ds.execute(exchange);
            // Only a model result is accepted; any other result kind fails with the message that
            // names the CONSTRUCT form.
            if (!exchange.isModel()) {
                final String message = MessageFormat.format(Messages.getServerString("HistoryJob.err.model"), //$NON-NLS-1$
                        config.getName(), SPARQL_CONSTRUCT
                );
                return error(message, false, null);
            }
            final Model model = exchange.getModel();
            // The model is copied to bytes in Jena's default RDF/XML while the exchange is still
            // open; the finally block closes the exchange before this copy is read back below.
            outBuffer = new ByteArrayOutputStream();
            model.write(outBuffer);
        }
        catch (MissingQueryStringException e) {
            final String message = MessageFormat.format(Messages.getServerString("HistoryJob.err.miss"), //$NON-NLS-1$
                    config.getName(), SPARQL_CONSTRUCT
            );
            return error(message, false, e);
        }
        catch (QueryParseException e) {
            final String message = MessageFormat.format(Messages.getServerString("HistoryJob.err.parse"), //$NON-NLS-1$
                    config.getName(), SPARQL_CONSTRUCT
            );
            return error(message, false, e);
        }
        catch (QueryCancelledException e) {
            final String message = MessageFormat.format(Messages.getServerString("HistoryJob.err.timeout"), //$NON-NLS-1$
                    config.getName()
            );
            return error(message, false, e);
        }
        catch (QueryProviderException e) {
            // A provider exception that wraps a query cancellation gets the same timeout message
            // as a direct cancellation; any other cause gets the generic execution message.
            if (e.getCause() instanceof QueryCancelledException) {
                final String message = MessageFormat.format(Messages.getServerString("HistoryJob.err.timeout"), //$NON-NLS-1$
                        config.getName()
                );
                return error(message, false, e);
            }
            final String message = MessageFormat.format(Messages.getServerString("HistoryJob.err.exe"), //$NON-NLS-1$
                    config.getName()
            );
            return error(message, false, e);
        }
        catch (DatasetProviderException e) {
            final String message = MessageFormat.format(Messages.getServerString("HistoryJob.err.exe"), //$NON-NLS-1$
                    config.getName()
            );
            return error(message, false, e);
        }
        finally {
            exchange.close();
        }

        // endTime marks the end of query execution, so the rebuild and push that follow are not
        // counted in the success metric's duration.
        endTime = System.currentTimeMillis();

        // rebuild the constructed model and push it to the history dispatcher
        try {
            Model model = ModelFactory.createDefaultModel();
            ByteArrayInputStream contentBuffer = new ByteArrayInputStream(outBuffer.toByteArray());
            // Reads the bytes back with a null base URI into a fresh default model, which does not
            // depend on the closed exchange.
            model.read(contentBuffer, null);

            traceModel("Construced Model", model);
            dispatcher.push(new HistoryMetric(graphUri, model, config));
        }
        catch (ResultSetException e) {
            final String message = MessageFormat.format(Messages.getServerString("HistoryJob.err.sparql"), //$NON-NLS-1$
                    config.getName(), SPARQL_CONSTRUCT, config.getId()
            );
            return error(message, false, e);
        }
        
        // Starts as success with no explanation or detail, and is replaced by a warnings metric
        // when warnings were recorded; both carry the graph URI and retry false.
        HistoryJobHealthMetric metric = new HistoryJobHealthMetric(configId, "success", startTime, endTime, null, null, false, graphUri); //$NON-NLS-1$
        if (!warnings.isEmpty()) {
            metric = new HistoryJobHealthMetric(configId, "warnings", startTime, endTime, //$NON-NLS-1$
                    Messages.getServerString("HistoryJob.warn"), StringUtils.join(warnings, " "), false, graphUri); //$NON-NLS-1$ //$NON-NLS-2$
        }
        _metricsReference.set(metric);
        return metric;
    }

    /**
     * Returns early when trace logging is off, so the model is serialized to N-Triples only when
     * that trace output will actually be written.
     */
    private void traceModel(String m, Model model) {
        if (!logger.isTraceEnabled()) {
            return;
        }
        logger.trace(m);
        ByteArrayOutputStream outBuffer = null;
        try {
            outBuffer = new ByteArrayOutputStream();
            RDFDataMgr.write(outBuffer, model, Lang.NTRIPLES);
            logger.trace(outBuffer.toString());
        }
        finally {
            if (outBuffer != null) {
                try {
                    outBuffer.close();
                }
                catch (IOException e) {
                    logger.debug("", e); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Records a failed metric holding the explanation, the cause's message when a cause is given,
     * and no graph URI; endTime becomes the failure time.
     */
    private HistoryJobHealthMetric error(String explanation, boolean retry, Throwable error) {
        endTime = System.currentTimeMillis();
        HistoryJobHealthMetric metric = new HistoryJobHealthMetric(configId, "failed", startTime, endTime, explanation, error == null ? null : error.getMessage(), retry, null); //$NON-NLS-1$
        _metricsReference.set(metric);
        return metric;
    }

    /**
     * Returns the stored result once call has finished; otherwise it builds INPROGRESS if
     * startTime was set, or SCHEDULED if call has not begun, both with end time 0.
     */
    public HistoryJobHealthMetric getMetrics() {
        if (_metricsReference.get() != null) {
            return _metricsReference.get();
        }
        return new HistoryJobHealthMetric(configId, startTime != 0 ? "INPROGRESS" : "SCHEDULED", startTime, 0, null, null, false, null); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
