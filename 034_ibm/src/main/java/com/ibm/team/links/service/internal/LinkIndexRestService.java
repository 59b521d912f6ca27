/*
 * Exposes the link index service over REST under /linkIndex. Each handler looks up
 * ILinkIndexService, or the counter or server-mode service, through getService and forwards the
 * call, returning the result for the framework to serialize. The signal, signal2 and query
 * handlers turn a TeamRepositoryException whose cause is a RestCallException into a RestException
 * with that cause's response code and message, so callers see the remote status. Handlers keep no
 * state of their own between calls.
 */
package com.ibm.team.links.service.internal;

import com.ibm.juno.client.RestCallException;
import com.ibm.juno.core.json.JsonSerializer;
import com.ibm.juno.server.ReaderResource;
import com.ibm.juno.server.RestException;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.annotation.Content;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.labels.ResourceDescription;
import com.ibm.team.links.common.service.ILinkIndexService;
import com.ibm.team.repository.common.BadInputException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IServerModeService;
import com.ibm.team.repository.service.JazzDefaultRestResource;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IScenarioCounter;
import com.ibm.team.repository.service.internal.counters.rest.CounterGroup;
import com.ibm.team.repository.service.internal.counters.rest.CountersRestService;
import com.ibm.team.repository.service.rest.dto.StatusDto;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.MultiStatus;

/**
 * REST resource exposing the link index service.
 *
 */
@RestResource(
		path="/linkIndex",
		messages="nls/messages",
		properties={
				// Specify required HTML property so we can have links to the parent resource.
				@Property(name="HtmlDocSerializer.links",
					value="{up:'$R{requestParentURI}', options:'?method=OPTIONS', flushCache:'$R{servletURI}/cache?method=DELETE', signal:'$R{servletURI}/signal?method=POST', registerTrsFeeds:'$R{servletURI}/registerTrsFeeds?method=POST', debugOn:'$R{servletURI}/debug?method=PUT&content=DEBUG',debugOff:'$R{servletURI}/debug?method=PUT&content=INFO'}"
				),
							
			   // Turn on the HTML method=POST,PUT,TRACE... parameter.
		        @Property(name="RestServlet.allowMethodParam", value="*"),
		        
		        @Property(name="BeanContext.beanClassVisibility",   value="DEFAULT"),
		},
		filters={
			 StatusDto.class,
			 CountersRestService.LongFilter.class,
			 CountersRestService.DoubleFilter.class           
	    }
)
@Service(requiredServices={ILinkIndexService.class, ICounterService.class, IServerModeService.class})
public class LinkIndexRestService extends JazzDefaultRestResource implements ILinkIndexRestService {

	@RestMethod(name = "GET", path = "/")
	public ResourceDescription[] getMainPage(RestRequest req) {
		// Each entry pairs a child path of this resource with a label looked up by message key
		// through the request.
		return new ResourceDescription[] {
			new ResourceDescription(req, "status", req.getMessage("getStatus")),
			new ResourceDescription(req, "settings", req.getMessage("getSettings")),
			new ResourceDescription(req, "query", req.getMessage("getQueryFormPage")),
			new ResourceDescription(req, "cache", req.getMessage("viewCache")),
			new ResourceDescription(req, "counters", req.getMessage("counters")),
			new ResourceDescription(req, "log", req.getMessage("getLogEntries")),
		};
	}
	
	@RestMethod(name = "GET", path = "/status")
	public MultiStatus getStatus() {
		// Returns the service's MultiStatus as-is.
		return getLinkIndexService().getStatus();
	}
	
	@RestMethod(name = "GET", path = "/settings")
	public Map<String,Object> getSettings() throws Exception {
		return getLinkIndexService().getSettings();
	}
	
	@RestMethod(name = "GET", path = "/query")
	public ReaderResource getQueryFormPage(RestRequest req) throws IOException {
		// Serves the named HTML resource as the query form page; the query itself is run by the
		// POST handler on the same path.
		return req.getReaderResource("LinkIndexRestService_queryForm.html", true);
	}
	
	@RestMethod(name = "POST", path = "/signal")
	public String signal() throws Exception {
		// Only a RestCallException cause is translated: for example, a remote 404 becomes a
		// RestException with code 404 and the remote message. Any other TeamRepositoryException is
		// rethrown unchanged.
		try {
			return getLinkIndexService().signalLinkIndexProvider();
		} catch (TeamRepositoryException e) {
			if (e.getCause() instanceof RestCallException) {
				RestCallException cause = (RestCallException)e.getCause();
				throw new RestException(cause.getResponseCode(), cause.getResponseMessage());
			}
			throw e;
		}
	}
	
	// The {trsFeedUri} path segment is bound to the URI parameter.
	@RestMethod(name = "POST", path = "/signal/{trsFeedUri}")
	public String signal2(URI trsFeedUri) throws Exception {
		try {
			// Same error translation as signal, but for a single given feed.
			return getLinkIndexService().signalLinkIndexProvider2(trsFeedUri);
		} catch (TeamRepositoryException e) {
			if (e.getCause() instanceof RestCallException) {
				RestCallException cause = (RestCallException)e.getCause();
				throw new RestException(cause.getResponseCode(), cause.getResponseMessage());
			}
			throw e;
		}
	}
	
	@RestMethod(name = "GET", path = "/counters")
	public CounterGroup counters() throws Exception {
	    // The same group name selects the counters and titles the returned group, so it must match
	    // the group the counters are registered under.
	    IScenarioCounter [] counters = getCounterService().getScenarioCountersByGroup("Link index service statistics");
	    return new CounterGroup("Link index service statistics", counters, getCounterService().getScenarios());
	}
	
	/**
	 * JSON representation of a link query request
	 *
	 */
	public static class QueryBean {
		/**
		 * The public fields let the framework bind the request content to this bean.
		 */
		public List<String> targetURLs;
		public List<String> linkTypes;
		/**
		 * Passed as the middle argument of queryForLinks, between the target URLs and the link
		 * types.
		 */
		public String gcURL;
		
		@Override
		public String toString() {
			// Renders the bean as JSON so the debug log in query shows the request content.
			return JsonSerializer.DEFAULT.toString(this);
		}
	}
	
	/**
	 * 
	 * @param in
	 * @return transposition of {@link ILinkIndexService#queryForLinks(String[], String, String[])}
	 * @throws Exception 
	 */
	@RestMethod(name = "POST", path = "/query")
	public ILinkIndexService.LinkQueryResults query(@Content QueryBean in) throws Exception {	
		getLog().debug("QueryBean={0}", in); //$NON-NLS-1$
		try {
			// Both lists are read directly here, so a request must supply targetURLs and
			// linkTypes. Each list becomes an array in its own order.
			return getLinkIndexService().queryForLinks(in.targetURLs.toArray(new String[in.targetURLs.size()]), in.gcURL, in.linkTypes.toArray(new String[in.linkTypes.size()]));
		} catch (BadInputException e) {
			// Converts BadInputException to 400 Bad Request
			throw new RestException(400, e.getLocalizedMessage());
		} catch (TeamRepositoryException e) {
			// Same translation as in signal; a BadInputException has already been mapped to 400
			// above.
			if (e.getCause() instanceof RestCallException) {
				RestCallException cause = (RestCallException)e.getCause();
				throw new RestException(cause.getResponseCode(), cause.getResponseMessage());
			}
			throw e;
		}
	}
	
	/**
	 * Same as {@link #query(QueryBean)}, with the request given as expanded URL-encoded parameters.
	 * @throws Exception 
	 */
	@RestMethod(name = "POST", path = "/query2", properties = @Property(name = "UrlEncoding.expandedParams", value = "true"))
	public ILinkIndexService.LinkQueryResults query2(@Content QueryBean in) throws Exception {
		// The only difference from query is the annotation property that makes the framework read
		// the bean from expanded URL-encoded parameters.
		return query(in);
	}
	
	@RestMethod(name = "POST", path = "/cache")
	public String addCache(@Content ILinkIndexService.LinkUpdateEvent[] events) throws Exception {
		// The guard skips serializing the whole events array when debug logging is off.
		if (getLog().isDebugEnabled()) {
			getLog().debug("addCache events={0}", JsonSerializer.DEFAULT_LAX_READABLE.toString(events)); //$NON-NLS-1$
		}
		// Returns the literal OK only after the service accepts the events without throwing.
		getLinkIndexService().cacheLinkUpdateEvents(events);
		return "OK"; //$NON-NLS-1$
	}
	
	@RestMethod(name = "GET", path = "/cache")
	public ILinkIndexService.LinkQueryResults viewCache() {
		// Paired with DELETE /cache, which the flushCache link in the HTML page issues via
		// method=DELETE.
		return getLinkIndexService().debugGetCache();
	}
	
	@RestMethod(name = "DELETE", path = "/cache")
	public String flushCache() {
		// Works through the method parameter because allowMethodParam is set to all methods.
		getLinkIndexService().debugFlushCache();
		return "OK"; //$NON-NLS-1$
	}
	
	@RestMethod(name = "GET", path = "/localTrsFeedUri")
	public URI getLocalTrsFeedUrl() throws Exception{
		return getLinkIndexService().getLocalTrsFeedUri();
	}
	
	@RestMethod(name = "PUT", path = "/localTrsFeedUri")
	public String setLocalTrsFeedUrl(@Content URI localTrsFeedUri) throws Exception {
		// Returns OK once the service has stored the new URI.
		getLinkIndexService().setLocalTrsFeedUri(localTrsFeedUri);
		return "OK"; //$NON-NLS-1$
	}
	
	@RestMethod(name = "POST", path = "/registerTrsFeeds")
	public String registerTrsFeeds() throws Exception {
			// Any server that is not the team server gets 501.
			if (!(getServerModeService().isThisJazzTeamServer())) {
				throw new RestException(501, "Method available on JTS only."); //$NON-NLS-1$
			}
			int rc = getLinkIndexService().registerAllConfigAwareTrsFeeds();
			// A zero result code maps to OK; any other value maps to PENDING.
			return (rc == 0 ? "OK" : "PENDING"); //$NON-NLS-1$  //$NON-NLS-2$
	}
	
	@RestMethod(name = "GET", path = "/linkIndexProviderUri")
	public URI getLinkIndexProviderUri() throws Exception{
		return getLinkIndexService().getLinkIndexProviderUri();
	}
	
	@RestMethod(name = "PUT", path = "/linkIndexProviderUri")
	public String setLinkIndexProviderUri(@Content URI uri) throws Exception {
		// Returns OK once the service has stored the new provider URI.
		getLinkIndexService().setLinkIndexProviderUri(uri);
		return "OK"; //$NON-NLS-1$
	}
	
	@Override
	protected Class[] getDebugClasses() {
		// Names the service implementation and this resource as the classes for debug handling.
		return new Class[] { LinkIndexService.class, LinkIndexRestService.class };
	}
	
	private ILinkIndexService getLinkIndexService() {
		// Looked up on each call; the @Service annotation declares this service as required.
		return getService(ILinkIndexService.class);
	}
	
	private ICounterService getCounterService() {
		// Looked up on each call; declared as a required service.
		return getService(ICounterService.class);
	}
	
	private IServerModeService getServerModeService() {
		// Looked up on each call; used only by registerTrsFeeds.
		return getService(IServerModeService.class);
	}
}
