package com.ibm.team.jis.lqe.espresso.reader;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.jis.lqe.dataset.NamedModelUpdate;
import com.ibm.team.integration.lqe.lib.indexer.error.IRetryOnErrorAdvisor;
import com.ibm.team.integration.lqe.lib.indexer.error.IRetryParams;
import com.ibm.team.integration.lqe.lib.httpclient.rdf.RDFModelResponseHandler;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.ITaskController;
import com.ibm.team.jis.lqe.util.RunningStat;
import com.ibm.team.jis.lqe.util.TaskAbortedException;
import com.ibm.team.jis.lqe.util.ThreadUtil;

import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HttpContext;

public class FetchUtils
{
    private static final Log           _logger                 = LogFactory.getLog( FetchUtils.class );

    /**
     * Retry waits are slept in 200 ms slices so that an abort is noticed within one slice.
     */
    private static final int SLEEP_TIME_INCREMENTS = 200;

    /**
     * Any property value other than "true" (ignoring case) restricts the Accept header to RDF/XML
     * only.
     */
    private static final boolean USE_ACCEPT_HEADER_20 = Boolean.valueOf(System.getProperty( "lqe.http.useAcceptHeader20", "true" ));

    /**
     * GETs the URI and parses it into a Model, retrying only on IOException as the advisor allows.
     * httpContext, retryAdvisor and fetchStats may be null. fetchStats receives the elapsed
     * milliseconds of successful fetches only. Runtime exceptions from the client or handler
     * propagate unwrapped.
     */
    public static Model fetchResource(String uri,
                                      HttpClient httpClient,
                                      HttpContext httpContext,
                                      ITaskController controller,
                                      IRetryOnErrorAdvisor retryAdvisor,
                                      RunningStat fetchStats) throws TaskAbortedException, InterruptedException, FetchException, IOException
    {

        if (uri == null)
        {
            throw new IllegalArgumentException("Argument uri must not be null");
        }

        if (httpClient == null)
        {
            throw new IllegalArgumentException("Argument httpClient must not be null");
        }

        if (controller == null)
        {
            throw new IllegalArgumentException("Argument controller must not be null");
        }

        // Checks for abort before the first request is sent.
        controller.checkpoint();

        // These atomics are used only as mutable holders across loop iterations: the failure count
        // and the last interval in seconds.
        AtomicInteger retryCount = new AtomicInteger(0) ;
        AtomicLong nextRetryInterval = new AtomicLong(0l) ;
        Model model = null ;

        while(true)
        {
            try
            {
                // Validates the URI syntax. MalformedURLException is an IOException, so a bad URI
                // goes through the same retry decision as a network failure.
                @SuppressWarnings("unused")
                URL str = new URL(uri) ;
                HttpGet get = new HttpGet(uri);
                get.setHeader("Accept", USE_ACCEPT_HEADER_20?"application/rdf+xml, text/turtle;q=0.9, application/turtle;q=0.9, application/x-turtle;q=0.9, application/n-triples;q=0.8":"application/rdf+xml");
                get.addHeader("Cache-Control", "max-age=0");
                long start = System.currentTimeMillis();
                model = (Model)httpClient.execute(get, new RDFModelResponseHandler(uri), httpContext);
                if (fetchStats != null){
                    fetchStats.push(System.currentTimeMillis() - start);
                }
                return model;
            }
            catch(IOException e)
            {
                _logger.error(MessageFormat.format(Messages.getServerString("fetchutils.error.fetching"),
                                                   uri),
                              e);

                IRetryParams retryParams = null;
                if(retryAdvisor != null)
                {
                    retryParams = retryAdvisor.getRetryParams(e);
                }

                if (retryParams != null)
                {
                    // A negative retry count means retries are unlimited. With 2 allowed retries,
                    // the third failure makes the count 3, and the task gives up reporting 2
                    // retries.
                    if (retryParams.getNumberOfRetries() >= 0)
                    {
                        if (retryCount.incrementAndGet() > retryParams.getNumberOfRetries())
                        {
                            _logger.info(MessageFormat.format("Giving up on resource : {0} after re-trying for {1} times",
                                                              uri,
                                                              Integer.valueOf(retryCount.get() - 1)));
                            throw new FetchException(uri, Integer.valueOf(retryCount.get() - 1), e);
                        }
                    }

                    // The interval is computed inside the log call. It must stay unconditional,
                    // because this call is what advances the backoff.
                    _logger.info(MessageFormat.format("Will retry fetching {0} after {1} seconds",
                                                      uri,
                                                      calculateNextRetryInterval(nextRetryInterval, retryParams)));

                    // The interval is in seconds. An interval of 3 gives 3000 ms, slept as 15
                    // slices, with an abort check before each slice.
                    if(nextRetryInterval.get() > 0)
                    {
                        // Sleep for the next retry interval, but do it in small durations so that we
                        // can be aborted if the task is cancelled.
                        long retrySleepPeriod = nextRetryInterval.get() * 1000;
                        while (retrySleepPeriod > 0)
                        {
                            controller.checkpoint();
                            Thread.sleep(SLEEP_TIME_INCREMENTS);
                            retrySleepPeriod -= SLEEP_TIME_INCREMENTS;
                        }
                    }
                }
                else
                {
                    // With no advisor, or no retry parameters for this error, the fetch fails at
                    // once with 0 retries.
                    throw new FetchException(uri, Integer.valueOf(0) , e);
                }
            }
        }
    }


    /**
     * Tries to calculate the next retry interval and stores it in a supplied atomic variable that can be retrieved
     * by the caller. The next retry interval is calculated by multiplying the previous retry interval with 
     * retry interval multiplier but bounded by the retry interval threshold.
     *  
     *      previousInterval * retryIntervalMultiplier, previousInterval * retryIntervalMultiplier < retryIntervalThreshold
     *      retryIntervalThreshold, otherwise
     *      
     *  This value mustn't exceed the retry interval threshold mentioned in the retry policy.
     *  
     * @param nextRetryInterval
     *          Holder of the previous retry interval, updated with the new one
     * @param retryPolicy
     *          Retry policy
     * @return
     *      The next retry interval
     */
    private static long calculateNextRetryInterval(AtomicLong nextRetryInterval, IRetryParams retryPolicy) {

        // The first interval equals the multiplier; each later one is the previous one times the
        // multiplier, capped at the threshold. With multiplier 2 and threshold 30, this gives 2,
        // 4, 8, 16, 30, 30. A multiplier of 0 keeps the interval at 0, so retries run without
        // waiting.
        long interval = 0;
        if (nextRetryInterval.get() == 0) {
            interval = retryPolicy.getRetryIntervalMultiplier();
        } else {
            interval = nextRetryInterval.get() * retryPolicy.getRetryIntervalMultiplier();
        }

        if (interval > retryPolicy.getRetryIntervalThreshold()) {
            interval = retryPolicy.getRetryIntervalThreshold();
        }

        nextRetryInterval.set(interval);

        return nextRetryInterval.get();
    }

    /**
     * Waits for a fetch result in 2-second slices, checking for abort between them. FetchException
     * and TaskAbortedException are unwrapped from ExecutionException so callers see the original
     * type; any other cause stays wrapped.
     */
    public static NamedModelUpdate processFetchFuture(Future<NamedModelUpdate> future,
                                                      ITaskController controller) throws TaskAbortedException,
                                                                                        FetchException,
                                                                                        InterruptedException,
                                                                                        ExecutionException
    {
        if (future == null)
        {
            throw new IllegalArgumentException("Argument future must not be null");
        }

        if (controller == null)
        {
            throw new IllegalArgumentException("Argument controller must not be null");
        }

        // This loop is here so that we can abort properly on task cancelation
        while (true)
        {
            try
            {
                return future.get(2, TimeUnit.SECONDS);
            }
            catch (TimeoutException e)
            {
                controller.checkpoint();
                Thread.sleep(100);
            }
            catch (ExecutionException e)
            {
                if (e.getCause() instanceof FetchException)
                {
                    throw (FetchException)e.getCause();
                }
                else if (e.getCause() instanceof TaskAbortedException)
                {
                    throw (TaskAbortedException)e.getCause();
                }
                else
                {
                    throw e;
                }
            }
        }
    }

    /**
     * A null executor is ignored. An interruption during shutdown is logged, not rethrown.
     */
    public static void shutdownFetchers(ThreadPoolExecutor fetcherExecutor) {
        if (fetcherExecutor != null) {
            try {
                ThreadUtil.shutdownExecutor(fetcherExecutor, 2, 300, "Fetcher Executor");
            } catch (InterruptedException e1) {
                _logger.error("Interrupted Exception occurred when shutting down the Fetcher Executor", e1);
            }
        }
    }
}
