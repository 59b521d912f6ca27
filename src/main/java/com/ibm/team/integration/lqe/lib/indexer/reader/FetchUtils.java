package com.ibm.team.integration.lqe.lib.indexer.reader;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.integration.lqe.lib.dataset.NamedModelUpdate;
import com.ibm.team.integration.lqe.lib.httpclient.rdf.IModelResponseCallback;
import com.ibm.team.integration.lqe.lib.httpclient.rdf.RDFModelResponseHandler;
import com.ibm.team.integration.lqe.lib.indexer.error.IRetryOnErrorAdvisor;
import com.ibm.team.integration.lqe.lib.indexer.error.IRetryParams;
import com.ibm.team.integration.lqe.lib.indexer.nls.Messages;
import com.ibm.team.integration.lqe.lib.utils.RunningStat;
import com.ibm.team.integration.lqe.lib.utils.ThreadUtil;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;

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
import org.apache.http.HttpHeaders;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.protocol.HttpContext;

/**
 * Utility methods for fetching resources
 *
 */
public class FetchUtils {
  private static final Log _logger = LogFactory.getLog(FetchUtils.class);
  
  private static final int SLEEP_TIME_INCREMENTS = 200;
  /**
   * Read once when the class loads, so changing lqe.http.useAcceptHeader20 later has no effect;
   * only "false" narrows the Accept header to RDF/XML.
   */
  private static final boolean USE_ACCEPT_HEADER_20 = Boolean.valueOf(System.getProperty("lqe.http.useAcceptHeader20", "true"));
  
  /**
   * Fetch the resource at the given URI and return it. This method should check with the controller
   * for aborts, but can block for however long the target server takes to generate a response.
   * 
   * @param uri
   * @param httpClient
   * @param httpContext
   * @param controller
   * @param retryAdvisor
   * @param fetchStats 
   * @return
   * @throws TaskAbortedException
   * @throws InterruptedException
   * @throws FetchException
   * @throws IOException
   */
  public static Model fetchResource(String uri,
      HttpClient httpClient,
      HttpContext httpContext,
      ITaskController controller,
      IRetryOnErrorAdvisor retryAdvisor, 
      RunningStat fetchStats) throws TaskAbortedException, InterruptedException, FetchException, IOException
  {
    if (uri == null)
      throw new IllegalArgumentException("Argument uri must not be null");
    if (httpClient == null)
      throw new IllegalArgumentException("Argument httpClient must not be null");
    if (controller == null)
      throw new IllegalArgumentException("Argument controller must not be null");
    // Checking before any setup means an already-aborted task never sends a request.
    controller.checkpoint();
    Model model = null;
    // Holders let calculateNextRetryInterval update the interval in place; both start at zero on
    // every call, so retry state never carries over between resources.
    final AtomicInteger retryCount= new AtomicInteger(0);
    final AtomicLong nextRetryInterval = new AtomicLong(0L);
    // This sets a parameter on the client's shared params, so it applies to every later request
    // made with this client, not only this fetch.
    httpClient.getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
    
    //Get the callback object for passing to the Response Handler defined in the HTTP context 
    IModelResponseCallback modelCallback = (IModelResponseCallback)httpContext.getAttribute("model-response-callback");
    // Built once and reused across retries, so the same callback sees every attempt's response.
    RDFModelResponseHandler rdfModelResponseHandler = new RDFModelResponseHandler(uri, modelCallback);
    while(true) {
      try {
        // validates the uri; a MalformedURLException is handled like any other IOException
        new URL(uri);
        final HttpGet get = new HttpGet(uri);
        get.setHeader(HttpHeaders.ACCEPT, USE_ACCEPT_HEADER_20 ? "application/rdf+xml, text/turtle;q=0.9, application/turtle;q=0.9, application/x-turtle;q=0.9, application/n-triples;q=0.8,application/ld+json" : "application/rdf+xml");
        get.addHeader(HttpHeaders.CACHE_CONTROL, "max-age=0");
        
        final long beforeFetchTime = System.currentTimeMillis();
       
        // Any IOException from the request or from the response handler goes to the retry path
        // below; other exceptions leave this method without a retry.
        model = (Model)httpClient.execute(get, rdfModelResponseHandler, httpContext);
          
        if (fetchStats != null) {
          // Only successful attempts are recorded, and the time includes the handler's processing
          // of the response.
          fetchStats.push(System.currentTimeMillis() - beforeFetchTime);
        }
        break;
      } catch (IOException e) {
        if (_logger.isDebugEnabled()) {
          _logger.error(MessageFormat.format(Messages.getServerString("fetchutils.error.fetching"), new Object[]{uri}), e); //$NON-NLS-1$
        } else {
          _logger.error(MessageFormat.format(Messages.getServerString("fetchutils.error.fetching"), new Object[]{uri})); //$NON-NLS-1$
        }
        IRetryParams retryParams = null;
        //Check to see if re-try is configured for this error
        if ( retryAdvisor != null ) {
          retryParams = retryAdvisor.getRetryParams(e);
        }
        //retryParams will be null, if user has chosen not not re-try for this error
        if (retryParams != null) {
        	//Check for the max retry limit. A value < 0 for param 'maxRetries' means no limit for the number of times this resource can be re-tried.
        	if (retryParams.getNumberOfRetries() >= 0 && retryCount.incrementAndGet() > retryParams.getNumberOfRetries()) {
        		// With getNumberOfRetries() of 3, the fourth failure raises the count to 4 and the
        		// fetch gives up after 3 retries; a limit of 0 gives up on the first failure.
        		_logger.info(MessageFormat.format("Giving up on resource : {0} after re-trying for {1} times", uri, retryCount.get() - 1));  //$NON-NLS-1$
				//The first fetch in fetchRescource method call is not a retry, so (retryCount.get() - 1) is subtracted to report the correct number of retries. 
        		throw new FetchException(uri, retryCount.get() - 1, e);
        	}
	        //Calculate the next retry interval in seconds
 	        _logger.info(MessageFormat.format("Will retry fetching {0} after {1} seconds", uri, calculateNextRetryInterval(nextRetryInterval, retryParams))); //$NON-NLS-1$
 	        //Sleep in small increments so that an abort request is noticed while waiting
 	        if ( nextRetryInterval.get() > 0 ) {
 	          // The interval is in seconds and is slept in 200 ms steps with an abort check before
 	          // each step, e.g. 4 s is 20 steps; a remainder below 200 ms still costs one full
 	          // step.
 	          long retrySleepPeriod = (nextRetryInterval.get() * 1000);
 	          while( retrySleepPeriod > 0 ) {
 	            controller.checkpoint();
 	            Thread.sleep(SLEEP_TIME_INCREMENTS);
 	            retrySleepPeriod = retrySleepPeriod - SLEEP_TIME_INCREMENTS;
 	          }
 	        }	
 	        continue;
        } else {
         // Without an advisor, or with no params for this error, the first failure ends the fetch
         // and reports 0 retries.
         throw new FetchException(uri, 0 , e);
        }
      } 
    }
     return model;
  }

  /**
   * Block waiting for the fetch future to complete. Check with the controller on any aborts.
   * 
   * @param future
   *          cannot be <code>null</code>
   * @param controller
   *          cannot be <code>null</code>
   * @return
   * @throws TaskAbortedException
   * @throws FetchException
   * @throws InterruptedException
   * @throws ExecutionException
   */
  public static NamedModelUpdate processFetchFuture(Future<NamedModelUpdate> future, ITaskController controller)
      throws TaskAbortedException, FetchException, InterruptedException, ExecutionException {
    if (future == null)
      throw new IllegalArgumentException("Argument future must not be null");
    if (controller == null)
      throw new IllegalArgumentException("Argument controller must not be null");
    NamedModelUpdate ret = null;
    try {
    	while (true) {
    		try {
    			// Polls every 2 seconds so an abort is noticed while the fetch runs; on abort the
    			// future is left running, not cancelled.
    			ret = future.get(2, TimeUnit.SECONDS);
    			break;
    			
    		} catch (TimeoutException te) {
    	    // in case of a Timeout, Future was not completed. Check for abort request and wait for next result
    			controller.checkpoint();
    			Thread.sleep(100L);
    			
    		}
    	}
    } catch (ExecutionException e) {
      // if fetch threw a FetchException ro TaskAbortedException, we need to re-throw it here. Note that it is not wrapped inside
      // ExecutionException but instead added as the cause.
      if (e.getCause() instanceof FetchException) {
        // Unwrapping lets callers handle the same exceptions as a direct fetch; any other cause is
        // rethrown still wrapped.
        throw (FetchException)e.getCause();
      } else if (e.getCause() instanceof TaskAbortedException) {
        throw (TaskAbortedException)e.getCause();
      } else {
        throw e;
      }
    }
    return ret;
  }

  /**
   * Shutdown fetcher threads if not finished. This method uses {@link ThreadUtil#shutdownExecutor(java.util.concurrent.ExecutorService, long, long, String)} for the shutdown.
   *
   * @param fetcherExecutor
   */
  public static void shutdownFetchers(ThreadPoolExecutor fetcherExecutor) {
    if (fetcherExecutor != null) {
      try {
        ThreadUtil.shutdownExecutor(fetcherExecutor, 2, 300, "Fetcher Executor");
      } catch (InterruptedException e) {
        // Interruption during shutdown is logged, not rethrown, so callers never see it.
        _logger.error("Interrupted Exception occurred when shutting down the Fetcher Executor", e);
      }
    }
  } 
  /**
   * Multiplies the current retry interval by the policy's multiplier, capped at the policy's threshold,
   * stores it and returns it.
   *
   * @param nextRetryInterval
   * @param retryPolicy
   */
  private static long calculateNextRetryInterval(AtomicLong nextRetryInterval, final IRetryParams retryPolicy) {
	  // With multiplier 2 and threshold 30 the intervals are 2, 4, 8, 16, 30, 30 seconds; the
	  // first one is always the multiplier itself. A multiplier of 0 keeps the interval at 0, so
	  // retries do not sleep.
	  long interval = 0;
	  if (nextRetryInterval.get() == 0) {
		  interval =  retryPolicy.getRetryIntervalMultiplier();
	  } else {
		  interval =  ( nextRetryInterval.get() * retryPolicy.getRetryIntervalMultiplier());
	  }
	  if ( interval > retryPolicy.getRetryIntervalThreshold() ) {
		  interval = retryPolicy.getRetryIntervalThreshold();
	  }
		 nextRetryInterval.set(interval);
		 return nextRetryInterval.get();
	 }
}
