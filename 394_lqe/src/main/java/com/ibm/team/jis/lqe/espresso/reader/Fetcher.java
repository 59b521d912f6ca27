/*
 * Runs one resource fetch as a Callable. call fetches the resource through FetchUtils, using a
 * functional-user HTTP context for the TRS, then checks or cleans its RDF syntax and links the
 * resource to its TRS. The model is wrapped in a replace update keyed by the resource URI and
 * handed to the optional queue. Only then are the URI's skipped and error marks cleared in the TRS
 * state. Every failure except a task abort is recorded through the error reporter and thrown as a
 * FetchException.
 */
package com.ibm.team.jis.lqe.espresso.reader;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.config.ITRSState;
import com.ibm.team.jis.lqe.dataset.NamedModelReplace;
import com.ibm.team.jis.lqe.dataset.NamedModelUpdate;
import com.ibm.team.jis.lqe.espresso.error.IErrorReporter;
import com.ibm.team.jis.lqe.espresso.error.IRetryOnErrorAdvisor;
import com.ibm.team.jis.lqe.http.IHttpContextFactory;
import com.ibm.team.jis.lqe.util.ITaskController;
import com.ibm.team.jis.lqe.util.ModelUtil;
import com.ibm.team.jis.lqe.util.RunningStat;
import com.ibm.team.jis.lqe.util.TaskAbortedException;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpClient;

/**
 * A task that fetches a resource from the TRS, extracts its RDF data and creates a {@link NamedModelUpdate} that
 * replaces the named model keyed by the resource URI.
 */
public class Fetcher
    implements Callable<NamedModelUpdate>
{
    private static final Log                     _logger                   = LogFactory.getLog(Fetcher.class);

    /**
     * Seconds each queue offer waits before the task checks for cancellation and tries again.
     */
    public static final long QUEUE_WAIT_TIMEOUT = 1;

    private String                               _uri;

    /**
     * Optional; when null the update is only returned, not queued.
     */
    private BlockingQueue<NamedModelUpdate>      _target;

    private HttpClient                           _httpClient;

    private IHttpContextFactory                  _httpContextFactory;

    private ITaskController                      _taskController;

    private String                               _trsUrl;

    private ITRSState                            _trsStatus;

    private IErrorReporter                       _errorReporter;

    private IRetryOnErrorAdvisor                 _retryAdvisor;

    private RunningStat                          _fetchStats ;

    private boolean                              _strictSyntax;

    /**
     * Every argument is null-checked except target, errorReporter, retryAdvisor and fetchStats,
     * which may be null. Without an advisor a failed request is not retried, and without a
     * reporter errors are only thrown.
     */
    public Fetcher(String uri,
                   BlockingQueue<NamedModelUpdate> target,
                   HttpClient httpClient,
                   IHttpContextFactory httpContextFactory,
                   String trsUrl,
                   ITRSState trsStatus,
                   ITaskController taskController,
                   IErrorReporter errorReporter,
                   IRetryOnErrorAdvisor retryAdvisor,
                   RunningStat fetchStats,
                   boolean strictSyntax)
    {
        if (uri == null)
        {
            throw new IllegalArgumentException("Argument uri must not be null");
        }

        if (httpClient == null)
        {
            throw new IllegalArgumentException("Argument httpClient must not be null");
        }

        if (httpContextFactory == null)
        {
            throw new IllegalArgumentException("Argument httpContextFactory must not be null");
        }

        if (trsUrl == null)
        {
            throw new IllegalArgumentException("Argument trsUrl must not be null");
        }

        if (trsStatus == null)
        {
            throw new IllegalArgumentException("Argument trsStatus must not be null");
        }

        if (taskController == null)
        {
            throw new IllegalArgumentException("Argument taskController must not be null");
        }

        _uri = uri;
        _target = target;
        _httpClient = httpClient;
        _httpContextFactory = httpContextFactory;

        _trsUrl = trsUrl;
        _trsStatus = trsStatus;
        _taskController = taskController;
        _errorReporter = errorReporter;
        _retryAdvisor = retryAdvisor ;
        _fetchStats = fetchStats ;
        _strictSyntax = strictSyntax ;
    }

    @Override
    public NamedModelUpdate call() throws FetchException, TaskAbortedException
    {
        try
        {
            _taskController.checkpoint();

            // A new HTTP context is created on each call from the TRS URL.
            Model model = FetchUtils.fetchResource(_uri, _httpClient, _httpContextFactory.createFunctionalUserContext(_trsUrl), _taskController, _retryAdvisor, _fetchStats);

            // Strict mode passes the fetched model to validateSyntax unchanged; otherwise the
            // model returned by cleanSyntax replaces it.
            if (_strictSyntax)
            {
                ModelUtil.validateSyntax(model);
            }
            else
            {
                model = ModelUtil.cleanSyntax(model);
            }

            // Adds one statement tying the resource URI to the TRS URL, so the stored model
            // records which TRS provided it.
            Resource resource = model.createResource(_uri);
            resource.addProperty(model.createProperty("http://galbenia.net/ns/trs#TrackedResourceSetProvider"), model.createResource(_trsUrl));
            
            NamedModelUpdate modelUpdate = new NamedModelReplace(_uri, model, null);

            // put the parsed RDF data into the blocking queue for the aggregator to consume
            if (_target != null)
            {
                // Offers in one second attempts with a checkpoint before each, so a full queue
                // whose consumer has stopped cannot hold the task past cancellation.
                while (true)
                {
                    _taskController.checkpoint();
                    if (_target.offer(modelUpdate, QUEUE_WAIT_TIMEOUT,
                                      TimeUnit.SECONDS))
                    {
                        break;
                    }
                }
            }

            // Reached only after a successful fetch and, when a queue is given, a successful
            // enqueue, so a failed fetch leaves earlier skip and error marks in place.
            _trsStatus.removeSkippedResource(_uri);
            _trsStatus.removeMemberError(_uri);

            return modelUpdate;
        }
        catch (TaskAbortedException e)
        {
            // We don't throw FetchExceptions for task aborts.
            _logger.debug(MessageFormat.format("Abort requested. Fetcher aborting without fetching resource: {0}", _uri));

            // We want to bubble up TaskAbortedExceptions.
            // Normally the TaskAbortedException is thrown .. but other handlers within the Fetcher could come across a
            // FetchException or another exception and then log the error 
            throw e;
        }
        catch (FetchException e)
        {
            recordError(e);
            throw e;
        }
        catch (Throwable th)
        {
            // Any other failure, including runtime errors, is wrapped with zero retries, so
            // callers and the error reporter see one exception type.
            FetchException ex = new FetchException(_uri, Integer.valueOf(0), th);
            recordError(ex);
            throw ex;
        }
    }

    /**
     * Sends the underlying cause, URL and retry count to the reporter. An IOException while
     * recording is only logged, so the caller still receives the original FetchException.
     */
    private void recordError(FetchException ex) 
    {
        if ((_errorReporter != null) && (ex != null))
        {
            try
            {
                _errorReporter.recordError(ex.getCause(), ex.getUrl(), ex.getAfterRetries());
            }
            catch (IOException e)
            {
                _logger.error("An error occurred while trying to record the error. Likely a problem with DB:", e);
            }
        }
    }

}
