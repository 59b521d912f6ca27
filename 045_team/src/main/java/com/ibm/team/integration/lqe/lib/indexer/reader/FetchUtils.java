/*
 * Fetches an RDF resource over HTTP into a Jena Model, retrying failed attempts with a growing
 * wait set by an optional retry advisor. fetchResource keeps a retry counter and the current
 * interval across loop passes, and calculateNextRetryInterval updates that interval on each retry.
 * Waits are split into short steps with controller checkpoints, so a task abort can end them.
 * processFetchFuture waits on a NamedModelUpdate future in the same abortable way, and
 * shutdownFetchers stops a fetcher pool.
 */
package com.ibm.team.integration.lqe.lib.indexer.reader;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.integration.lqe.lib.dataset.NamedModelUpdate;
import com.ibm.team.integration.lqe.lib.httpclient.rdf.IModelResponseCallback;
import com.ibm.team.integration.lqe.lib.httpclient.rdf.RDFModelResponseHandler;
import com.ibm.team.integration.lqe.lib.indexer.error.IRetryOnErrorAdvisor;
import com.ibm.team.integration.lqe.lib.indexer.error.IRetryParams;
import com.ibm.team.integration.lqe.lib.indexer.nls.Messages;
import com.ibm.team.integration.lqe.lib.utils.RunningStat;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;
import com.ibm.team.integration.lqe.lib.utils.thread.ThreadUtil;

import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HttpContext;

public class FetchUtils {

	/**
	 * Process-wide switch read on every attempt; when true it replaces any User-Agent passed in
	 * headersToAdd, because it is set after those headers.
	 */
	public static final AtomicBoolean USE_BACKLINK_AGENT_HEADER = new AtomicBoolean(false);

	private static final Log _logger = LogFactory.getLog(FetchUtils.class);

	/**
	 * Milliseconds per back-off sleep step; the controller is checked between steps, so an abort
	 * is noticed within about this long.
	 */
	private static final int SLEEP_TIME_INCREMENTS = 200;
	/**
	 * Read once at class load; any property value other than "true" (case ignored) limits Accept
	 * to RDF/XML.
	 */
	private static final boolean USE_ACCEPT_HEADER_20 = Boolean.valueOf(System
			.getProperty("lqe.http.useAcceptHeader20", "true")).booleanValue(); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Loops until the handler returns a result or failure is final. With no advisor, or null retry
	 * params, any IOException becomes a FetchException reporting zero retries. httpContext is read
	 * without a check, so callers must pass one.
	 */
	public static Model fetchResource(String uri, HttpClient httpClient,
			HttpContext httpContext, ITaskController controller,
			IRetryOnErrorAdvisor retryAdvisor, RunningStat fetchStats, Collection<Header> headersToAdd) throws TaskAbortedException,
			InterruptedException, FetchException, IOException {

		if (uri == null) {
			throw new IllegalArgumentException(
					"Argument uri must not be null"); //$NON-NLS-1$
		}
		if (httpClient == null) {
			throw new IllegalArgumentException(
					"Argument httpClient must not be null");//$NON-NLS-1$
		}
		if (controller == null) {
			throw new IllegalArgumentException(
					"Argument controller must not be null");//$NON-NLS-1$
		}
		
		controller.checkpoint();
		AtomicInteger retryCount = new AtomicInteger(0);
		AtomicLong nextRetryInterval = new AtomicLong(0);
		HttpGet get;
		ResponseHandler<Model> responseHandler;
		Model model = null;

		// Set on the client's own params, so it stays in force for later requests made with that
		// client, not just this GET.
		httpClient.getParams()
				.setParameter("http.protocol.allow-circular-redirects", true); //$NON-NLS-1$
		IModelResponseCallback modelCallback = (IModelResponseCallback) httpContext.getAttribute("model-response-callback"); //$NON-NLS-1$
		responseHandler = new RDFModelResponseHandler(uri, modelCallback); 
		get = null;
		while (true) {
			try {
				// validates the URI, a malformed one is handled like any other IOException
				new URL(uri);
				get = new HttpGet(uri);

				get.setHeader("Accept", //$NON-NLS-1$
						USE_ACCEPT_HEADER_20 ? "application/rdf+xml, text/turtle;q=0.9, application/turtle;q=0.9, application/x-turtle;q=0.9, application/n-triples;q=0.8,application/ld+json" : "application/rdf+xml"); //$NON-NLS-1$
				// we want the latest data
				get.addHeader("Cache-Control", "max-age=0");

				// Add headers that we got passed in, if any
				if (headersToAdd != null) {
					for (Header h : headersToAdd)
						get.addHeader(h);
				}

				if (USE_BACKLINK_AGENT_HEADER.get()) {
					get.setHeader("User-Agent", "LDX/1.0"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				
				long start = System.currentTimeMillis();
				model = (Model) httpClient.execute(get, responseHandler,
						httpContext);
				if (fetchStats != null)
					fetchStats.push(System.currentTimeMillis() - start);

				break;
			} catch (IOException e) {
				if (_logger.isDebugEnabled()) {
					_logger.error(
							MessageFormat.format(Messages
									.getServerString("fetchutils.error.fetching"), uri, retryCount.get()), e); //$NON-NLS-1$
				}

				IRetryParams retryParams = null;
				if (retryAdvisor != null) {
					retryParams = retryAdvisor.getRetryParams(e);
				}

				// if we have retry parameters we wait for the next retry interval and try again
				// until we reach the max number of retries. 
				if (retryParams != null) {
					// The short-circuit matters: with a negative limit retryCount never grows.
					// With a limit of 3, failures one to three raise it to 1, 2, 3 and retry; the
					// fourth raises it to 4 and gives up reporting 3 retries, hence the minus one
					// below.
					if ((retryParams.getNumberOfRetries() < 0)
							|| (retryCount.incrementAndGet() <= retryParams.getNumberOfRetries())) { // a negative number of retries means retry forever
						// The interval is computed inside this log argument, so this call also
						// advances the back-off used just below; removing or gating the log would
						// stop the wait from being set.
						_logger.info(MessageFormat.format(
								Messages.getServerString("fetchutils.info.retry"), uri, calculateNextRetryInterval(nextRetryInterval, retryParams))); //$NON-NLS-1$
						if (nextRetryInterval.get() > 0) {
							// Intervals are in seconds; a 4-second wait becomes 20 sleeps of 200
							// ms.
							long retrySleepPeriod = nextRetryInterval.get() * 1000; // convert to millis

							while (retrySleepPeriod > 0) {
								controller.checkpoint();
								Thread.sleep(SLEEP_TIME_INCREMENTS);
								retrySleepPeriod -= SLEEP_TIME_INCREMENTS;
							}
						}
					} else {
						_logger.error(MessageFormat.format(
								Messages.getServerString("fetchutils.error.fetching"), uri, retryCount.get() - 1)); //$NON-NLS-1$
						throw new FetchException(uri, retryCount.get() - 1, e);
					}
				} else {
					throw new FetchException(uri, 0, e);
				}
			}
		}

		return model;
	}

	/**
	 * Polls in two-second waits, checking the controller and pausing 100 ms after each timeout so
	 * the wait can be aborted. FetchException and TaskAbortedException causes are unwrapped so
	 * callers catch the same types fetchResource throws; other causes stay wrapped.
	 */
	public static NamedModelUpdate processFetchFuture(
			Future<NamedModelUpdate> future, ITaskController controller)
			throws TaskAbortedException, FetchException,
			InterruptedException, ExecutionException {
		
		if (future == null) {
			throw new IllegalArgumentException(
					"Argument future must not be null"); //$NON-NLS-1$
		}
		if (controller == null) {
			throw new IllegalArgumentException(
					"Argument controller must not be null"); //$NON-NLS-1$
		}
		NamedModelUpdate update = null;
		try {

			while (true) {
				try {
					update = future.get(2, TimeUnit.SECONDS);
					break;

				} catch (TimeoutException e) {
					controller.checkpoint();
					Thread.sleep(100);
				}
			}
		} catch (ExecutionException e) {
			if (e.getCause() instanceof FetchException) {
				throw (FetchException) e.getCause();
			} else if (e.getCause() instanceof TaskAbortedException) {
				throw (TaskAbortedException) e.getCause();
			} else {
				throw e;
			}
		}
		return update;
	}

	/**
	 * A null executor is ignored, and an interruption during shutdown is logged instead of thrown.
	 */
	public static void shutdownFetchers(ThreadPoolExecutor fetcherExecutor) {

		if (fetcherExecutor != null) {
			try {
				ThreadUtil.shutdownExecutor(fetcherExecutor, 2L, 300L,
						"Fetcher Executor"); //$NON-NLS-1$
			} catch (InterruptedException e) {
				_logger.error(
						"Interrupted Exception occurred when shutting down the Fetcher Executor", e);
			}
		}
	}

	/*
	 * This method returns the next retry interval. 
	 * 
	 * It multiplies the value stored in the current nextRetryInterval (0 means it wasn't 
	 * set yet) by the multiplier defined in the IRetryParams. 
	 * 
	 * If it is greater than the threshold value set in the same parameters, then we 
	 * replace the new value by the threshold.
	 * 
	 * The value is guaranteed to not go above the value set in the retryIntervalThreshold
	 * parameter.
	 *  
	 */
	private static long calculateNextRetryInterval(AtomicLong nextRetryInterval, IRetryParams retryPolicy) {

		long interval = 0;

		// A multiplier of zero keeps the stored value at zero, so the caller skips the sleep
		// altogether.
		if (nextRetryInterval.get() == 0)
			interval = retryPolicy.getRetryIntervalMultiplier();
		else
			interval = nextRetryInterval.get() * retryPolicy.getRetryIntervalMultiplier();

		// With multiplier 2 and threshold 10, successive calls give 2, 4, 8, 10, 10.
		if (interval > retryPolicy.getRetryIntervalThreshold())
			interval = retryPolicy.getRetryIntervalThreshold();

		nextRetryInterval.set(interval);

		return nextRetryInterval.get();

	}

}
