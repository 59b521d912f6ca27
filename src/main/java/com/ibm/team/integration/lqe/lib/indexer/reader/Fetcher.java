package com.ibm.team.integration.lqe.lib.indexer.reader;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.ibm.team.integration.lqe.lib.dataset.NamedModelReplace;
import com.ibm.team.integration.lqe.lib.dataset.NamedModelUpdate;
import com.ibm.team.integration.lqe.lib.dataset.util.DatasetConstants;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.httpclient.rdf.IModelResponseCallback;
import com.ibm.team.integration.lqe.lib.httpcontext.HttpContextConstants;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.indexer.error.IRetryOnErrorAdvisor;
import com.ibm.team.integration.lqe.lib.utils.RunningStat;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;

import java.text.MessageFormat;
import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Callable instance that knows how to fetch a resource and returns the corresponding NamedModelUpdate
 * or a TaskAbortedException if the operation is aborted.
 *
 */
public class Fetcher implements Callable<NamedModelUpdate> {
  private static final Log _logger = LogFactory.getLog(Fetcher.class);
  public static final long QUEUE_WAIT_TIMEOUT = 1;

  private String _uri;
  private HttpClient _httpClient;
  private IHttpContextFactory _httpContextFactory;
  private String _trsUrl;
  private ITaskController _taskController;
  private IRetryOnErrorAdvisor _retryAdvisor;
  private RunningStat _fetchStats;
  private boolean _strictSyntax;
  public Fetcher(String uri, HttpClient httpClient, IHttpContextFactory httpContextFactory, String trsUrl, ITaskController taskController,
      IRetryOnErrorAdvisor retryAdvisor, RunningStat fetchStats, boolean strictSyntax ) {
    if (uri == null)
      throw new IllegalArgumentException("Argument uri must not be null");
    if (httpClient == null)
      throw new IllegalArgumentException("Argument httpClient must not be null");
    if (httpContextFactory == null)
      throw new IllegalArgumentException("Argument httpContextFactory must not be null");
    if (trsUrl == null)
      throw new IllegalArgumentException("Argument trsUrl must not be null");
    if (taskController == null)
      throw new IllegalArgumentException("Argument taskController must not be null");
    _uri = uri;
    _httpClient = httpClient;
    _httpContextFactory = httpContextFactory;
    _trsUrl = trsUrl;
    _taskController = taskController;
    _retryAdvisor = retryAdvisor;
    _fetchStats = fetchStats;
    _strictSyntax = strictSyntax;
  }
  
  /*
   * Fetches a resource if possible and returns it in a model.
   *
   * Here's an example of the N3 we'll be fetching:
   *
   * @prefix trs: <http://galbenia.net/ns/trs#>.
   * @prefix conv: <http://www.w3.org/2000/10/swap/pim/ed#>.
   * <http://localhost:8080/rtcTRS/resources/changeRequest/_bXJpGSFjEeGcXabHGGl5BA> trs:TrackedResourceSetProvider <http://localhost:8080/rtcTRS/>;
   * <http://galbenia.net/xmlns/prod/jazz/foo/1.0/customAttribute2> "bleh";
   * trs:extraThing <http://localhost:8080/rtcTRS/resources/changeRequest/_thingId>;
   * conv:title "TestDoc1234" .
   *
   */

  public NamedModelUpdate call() throws FetchException, TaskAbortedException {
    try {
      _taskController.checkpoint();
      
      // A new context per call keeps the ETag callback tied to this URI; fetchResource looks it up
      // under the same "model-response-callback" key, so the two names must match.
      final HttpContext httpContext = _httpContextFactory.createContext(HttpContextConstants.CLIENT_CREDS_USER);
      
      //Add the etag response callback
      httpContext.setAttribute("model-response-callback", new EtagModelResponseCallback(_uri));
      
      // this will throw a FetchException if it can't fetch the resource.
      Model model = FetchUtils.fetchResource(_uri, _httpClient, httpContext, _taskController, _retryAdvisor, _fetchStats);
      
      //Validated the model
      if ( _strictSyntax == true ) {
        // Strict mode keeps the fetched model unchanged and only validates it; otherwise the
        // cleaned model replaces it.
        ModelUtil.validateSyntax(model);
      } else {
    	model = ModelUtil.cleanSyntax(model);
      }
      // Add the TrackedResourceSetProvider value
      Resource resource = model.createResource(_uri);
      // The provider triple is added after validation or cleaning, so it never goes through
      // either, and it is added even when the response held no triples for this URI.
      Property trsProvider = model.createProperty("http://galbenia.net/ns/trs#TrackedResourceSetProvider");
      RDFNode trsProviderValue = model.createResource(_trsUrl);
      resource.addProperty(trsProvider, trsProviderValue);
      return new NamedModelReplace(_uri, model, null);
    } catch (TaskAbortedException tae) {
      _logger.debug(MessageFormat.format("Abort requested. Fetcher aborting without fetching resource: {0}", _uri)); //$NON-NLS-1$
      // Rethrown unchanged so processFetchFuture can unwrap it from the ExecutionException as a
      // TaskAbortedException.
      throw tae;
    } catch (FetchException fe) {
      throw fe;
    } catch (Throwable t) {
      // Any other failure, including runtime errors from syntax checks, becomes a FetchException
      // with 0 retries so callers only see the two declared exception types.
      throw new FetchException(_uri, 0, t);
    }
  }
  /**
   * This is a response handling callback interface that is responsible for extracting additional information
   * from the Http Response and setting that on the Model
   */
  private static class EtagModelResponseCallback implements IModelResponseCallback {
	    final String _uri;
		public EtagModelResponseCallback(String uri) {
			_uri = uri;
		}
		@Override
		public void invoke(HttpResponse response, Model model) {
			   //Extract the etag header
		      if (response.containsHeader("ETag")) { //$NON-NLS-1$ 
		    	// Only the first ETag header is used, stored as a plain literal on the resource
		    	// URI; a response without one leaves the model unchanged.
		    	final Resource subject = model.createResource(_uri);
		    	model.add(subject, DatasetConstants.TRS_ETAG_PROPERTY, ResourceFactory.createPlainLiteral(response.getFirstHeader("ETag").getValue().toString())); //$NON-NLS-1$ 
		      }
		}  
  }
}
