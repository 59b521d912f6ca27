/*
 * Accepts one POST that bundles many HTTP sub-requests and answers with one combined response. The
 * bundle can be a multipart HTTP body, a JSON array, or RDF/XML read by a SAX handler, chosen by
 * Content-Type. Each encoding is first turned into an ordered map from content id to HttpRequest.
 * processBulkHttpRequests then turns that map into content id to HttpResponse, keeping the same
 * key order. Inside it, sub-requests that a service can express as IServiceRequest objects are
 * batched through CoreServices.bulk. The rest are dispatched in parallel on a shared pool and
 * awaited with a latch before the batch runs, while ETags are rewritten around this step through
 * RRSRestServiceBase.
 */
package com.ibm.rdm.fronting.server.services.multiRequest;

import com.google.common.base.Charsets;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.Uninterruptibles;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.RMRestClientBridge;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.CommonMessages;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.modules.bulk.operations.BulkedRequestOperation;
import com.ibm.rdm.fronting.server.common.modules.bulk.operations.BulkedUpdateRequestDependencyAnalyser;
import com.ibm.rdm.fronting.server.common.util.SAXParserUtil;
import com.ibm.rdm.fronting.server.common.util.SecurityUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.concurrent.RRSConcurrency;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.ServiceParams;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.http.IRestClient;
import com.ibm.rdm.fronting.server.core.http.RMRestResponse;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.FakeContext;
import com.ibm.rdm.fronting.server.core.internal.FakeRequest;
import com.ibm.rdm.fronting.server.core.internal.IInternalDomainService;
import com.ibm.rdm.fronting.server.core.internal.RRSRestServiceBase;
import com.ibm.rdm.fronting.server.core.serviceInfo.IRRSResourceMapping;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.rdm.fronting.server.core.serviceInfo.ServiceInfo;
import com.ibm.rdm.fronting.server.core.spi.IServiceRequestFactory;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.modules.internal.CompositeETag;
import com.ibm.rdm.fronting.server.services.DispatchingRMRestService;
import com.ibm.rdm.fronting.server.services.RMRestService;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.multiRequest.internal.BulkHttpResponseBuilder;
import com.ibm.rdm.fronting.server.services.multiRequest.internal.BulkUpdateRequest;
import com.ibm.rdm.fronting.server.services.multiRequest.internal.TempMultiReqHandler;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.internal.app.servlet.IRestServiceDescriptor;
import com.ibm.team.jfs.internal.app.servlet.RestServiceRegistry;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.xml.parsers.SAXParser;

import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpMessage;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.eclipse.osgi.util.NLS;

public class MultiRequestService extends RMRestService {

	/**
	 * Methods the RDF/XML path accepts; buildHttpRequests rejects any other method with a
	 * bad-request error before any sub-request runs.
	 */
	private static final List<String> allowedMethods = Arrays.asList("HEAD", "DELETE", "GET", "PUT", "POST");

	/**
	 * Pool for parallel in-process HTTP dispatches, sized at twice the configured bulk maximum, so
	 * a setting of 5 gives 10 threads. It is an instance field, so each service instance owns its
	 * own pool registered with RRSConcurrency.
	 */
	private ListeningExecutorService executor = RRSConcurrency.registerExecutor(
			Executors.newFixedThreadPool(Config.getInstance().getRDMBulkRequestMaxThreads() * 2,
					RRSConcurrency.makeThreadFactory("MultiRequest-Executor")));

	/**
	 * Chooses the decoding by Content-Type prefix, so parameters such as a charset suffix still
	 * match. Every other type, including an unknown one, falls to the RDF/XML path, and a missing
	 * header is a bad request.
	 */
	@Override
	public IServiceResponse doPost(RestParams params) {
		String contentType = params.getContentType();
		// check for Content-Type header
		if (contentType == null)
			throw RRSException.newBadRequestException("Request must specify a Content-Type Header");

		if (contentType.startsWith("multipart/http")) {
			// the request was a HTTP MultiPart Request
			return processMultiPartHttpRequest(params);
		} else if (contentType.startsWith("application/json")) {
			// the request was a JSON Multipart Request
			return processJsonMultiPartRequest(params);
		} else
			return processRdfXmlRequest(params);
	}

	/**
	 * Handles a MultiPart MIME encoded HTTP request.
	 * 
	 * The MultiPartEntity in the request is parsed and individual HTTP requests
	 * are reconstructed and passed down the stack for processing. The resultant
	 * HTTP responses are then assembled into a MultiPart MIME HTTP response.
	 */
	private IServiceResponse processMultiPartHttpRequest(RestParams httpContext) {
		// Throwables.propagate rethrows runtime exceptions unchanged and wraps checked ones, so
		// parse or I/O failures reach the caller unchecked.
		try {
			// Build the BulkRequestMap from HTTP MultiPart entity
			BulkUpdateRequest bulkReq = BulkUpdateRequest.parse(httpContext);
			// Keys are content ids; their order is the order later used for the responses.
			Map<String, HttpRequest> subRequests = bulkReq.getRequestMap();

			// Process the request eTags
			for (HttpRequest req : subRequests.values())
				RRSRestServiceBase.processRequestEtags(req);

			// Process the bulked requests
			Map<String, HttpResponse> subResponses = processBulkHttpRequests(httpContext, subRequests);

			// Process the response eTags
			for (HttpResponse response : subResponses.values())
				RRSRestServiceBase.processResponseEtags(response);

			// The multipart reply lists responses in the key order returned by
			// processBulkHttpRequests, which matches the request order.
			return buildBulkResponseFrom(subResponses, httpContext);
		} catch (Exception e) {
			throw Throwables.propagate(e);
		}
	}

	/**
	 * Method to handle JSON Batch Bulk Requests
	 */
	private IServiceResponse processJsonMultiPartRequest(RestParams httpContext) {
		// Build the BulkRequestMap from HTTP JSON entity
		Map<String, HttpRequest> subRequests = parseJSONRequests(httpContext);

		// Process the bulked requests
		Map<String, HttpResponse> subResponses = processBulkHttpRequests(httpContext, subRequests);

		// Process the request eTags
		for (HttpRequest req : subRequests.values())
			RRSRestServiceBase.processRequestEtags(req);

		// Process the response eTags
		for (HttpResponse response : subResponses.values())
			RRSRestServiceBase.processResponseEtags(response);

		// The JSON reply lists responses in the iteration order of subResponses, which
		// processBulkHttpRequests aligns with request order.
		return buildJSONBulkResponseFrom(subResponses, httpContext);
	}

	/**
	 * Method to handle OSLC Multipart requests encoded as RDF/XML
	 */
	private IServiceResponse processRdfXmlRequest(RestParams context) {
		// Build the BulkRequestMap from request using MultiRequest Ontology
		Map<String, MultiRequestInfo> multiRequestMap = parseMultiRequest(context);
		// Converts each parsed entry to an HttpRequest, keeping the sequential content ids as
		// keys.
		Map<String, HttpRequest> bulkRequestMap = buildHttpRequests(context, multiRequestMap, allowedMethods);

		// Process the request eTags
		for (HttpRequest req : bulkRequestMap.values())
			RRSRestServiceBase.processRequestEtags(req);

		// Process the bulked requests
		Map<String, HttpResponse> bulkResponseMap = processBulkHttpRequests(context, bulkRequestMap);

		// Process the response eTags
		for (String key : bulkResponseMap.keySet()) {
			// Keys come from the response map, which shares the request map's content ids. A
			// response's ETags are rewritten only when the target service would build a service
			// request for that sub-request.
			HttpRequest req = bulkRequestMap.get(key);
			if (shouldProcessEtagOnResponse(context, req)) {
				RRSRestServiceBase.processResponseEtags(bulkResponseMap.get(key));
			}
		}

		// Build multi-response map from request and responses
		Map<String, MultiResponseInfo> multiResponseMap = buildMultiResponseMap(multiRequestMap, bulkResponseMap);

		// Return a MultiResponse encoded as RDF/XML
		StringBuilder responseManifestBuilder = buildMultiResponseManifest(multiResponseMap);
		// The manifest text is sent as UTF-8 bytes with the RDF/XML content type.
		RMRestResponse response = new RMRestResponse();
		response.setContentType(HttpContentTypes.RdfXml.getMimeType());
		response.setStream(StreamUtil.stringToUTFByteStream(responseManifestBuilder.toString()));
		return response;
	}

	/**
	 * Decides whether to rewrite a sub-request's response ETags by asking the target service
	 * whether it would build an IServiceRequest. No mapped service, an IllegalArgumentException
	 * from the mapping, or an unrecognised implementation type gives false. A non-null service
	 * request, or any exception while building one, gives true.
	 */
	private boolean shouldProcessEtagOnResponse(RestParams context, HttpRequest req) {
		boolean shouldProcessEtag = false;
		IServiceInfoRegistry serviceInfoRegistry = (IServiceInfoRegistry) Activator.getInstance()
				.getService(IServiceInfoRegistry.class);
		ServiceInfo serviceInfo = null;
		try {
			IRRSResourceMapping resourceMapping = serviceInfoRegistry
					.getResourceMapping(req.getRequestLine().getUri());
			serviceInfo = resourceMapping.getAssociatedServiceInfo();
			if (serviceInfo == null) {
				// do not process requests that map to no service
				return shouldProcessEtag;
			}
		} catch (IllegalArgumentException e) {
			// one such example is wrong url parameter that causes exception
			return false;
		}
		
		// A per-sub-request context lets the dispatcher and createISR see the sub-request's URI,
		// method and headers instead of the envelope's.
		RestParams subRequestContext = createContextForSubRequest(context, req);
		IRestServiceDescriptor serviceDescriptor = RestServiceRegistry.INSTANCE
				.getServiceDescriptor(serviceInfo.getServiceName());
		if (serviceDescriptor != null) {
			Object implementation = serviceDescriptor.getImplementation();
			if (implementation != null) {
				// A dispatching service picks the real handler per request; if it finds none, the
				// dispatcher itself is tested by the type checks below.
				if (implementation instanceof DispatchingRMRestService) {
					RMRestService real = ((DispatchingRMRestService) implementation).lookupService(subRequestContext);
					if (real != null) {
						implementation = real;
					}
				}

				if (implementation instanceof RRSRestServiceBase) {
					// native service
					try {
						IInternalDomainService domainService = ((RRSRestServiceBase) implementation).getDomainService();
						// The native path passes the method explicitly and attaches a fake request
						// built from the same context, unlike the domain-service path below.
						FakeContext fake = FakeContext.fakeContext(subRequestContext, subRequestContext.getMethod());
						fake.setRequest(FakeRequest.create(subRequestContext));
						IServiceRequest action = domainService.createISR(fake);
						if (action != null) {
							shouldProcessEtag = true;
						}
					} catch (Exception e) {
						// catch all exceptions, even runtime exception thrown
						// by createISR - do process eTags
						shouldProcessEtag = true;
					}
				} else if (implementation instanceof RMRestService) {
					// domain service...
					try {
						RMRestService service = (RMRestService) implementation;
						FakeContext c = FakeContext.fakeContext(subRequestContext);
						IServiceRequest action = service.createISR(c);
						if (action != null) {
							shouldProcessEtag = true;
						}
					} catch (Exception e) {
						// catch all exceptions, even runtime exception thrown
						// by createISR - do process eTags
						shouldProcessEtag = true;
					}
				}
			}
		}

		return shouldProcessEtag;
	}

	/*
	 * Drives bulk processing. Sub-requests that cannot be turned into service
	 * requests are dispatched in parallel.
	 * 
	 * The contract with relationship to HTTP requests and responses is kept.
	 */
	protected Map<String, HttpResponse> processBulkHttpRequests(RestParams httpContext,
			Map<String, HttpRequest> subRequests) {

		// Build the bulk response map
		Map<String, HttpResponse> subResponses = Maps.newConcurrentMap();

		// go through each request and map to service
		Map<IServiceRequest, String> actions = Maps.newLinkedHashMap();
		// Records which service requests came from an RMRestService, so their exchanges can be
		// serialized by that same service after the bulk call; other exchanges use passthru.
		// actions, declared just above, maps each service request back to its content id.
		Map<IServiceRequest, RMRestService> domainRMServices = Maps.newLinkedHashMap();

		// Process the bulk request sort mode header
		BulkedUpdateRequestDependencyAnalyser requestDependencyAnalyser = null;
		// The header selects the ordering of sub-requests. sequenceHeader sorts by a per-request
		// sequence header, auto lets the analyser detect dependencies, and an absent header uses
		// None.
		if (httpContext.getSortModeHeader() != null) {
			String sortMode = httpContext.getSortModeHeader();
			if (sortMode.equals("sequenceHeader"))
				requestDependencyAnalyser = new BulkedUpdateRequestDependencyAnalyser(
						BulkedUpdateRequestDependencyAnalyser.SortMode.SortBySequenceHeader);
			else if (sortMode.equals("auto")) {
				requestDependencyAnalyser = new BulkedUpdateRequestDependencyAnalyser(
						BulkedUpdateRequestDependencyAnalyser.SortMode.AutoDetectDependencies);
			} else {
				// the message is built but not reported
				StringBuilder msgBuilder = new StringBuilder();
				msgBuilder.append("Value for ").append("x-BulkRequest-SortMode")
						.append(" was not recognised (expected ").append("sequenceHeader")
						.append("or ").append("auto").append(").");
			}
		} else {
			// default if no sort mode header is provided
			requestDependencyAnalyser = new BulkedUpdateRequestDependencyAnalyser(
					BulkedUpdateRequestDependencyAnalyser.SortMode.None);
		}

		// Get base service URL
		IServiceInfoRegistry serviceInfoRegistry = (IServiceInfoRegistry) Activator.getInstance()
				.getService(IServiceInfoRegistry.class);
		// The MultiRequest service's own fronting URL is handed to sortRequests as the base for
		// resolving sub-request locations.
		IRRSResourceMapping resourceMapping = serviceInfoRegistry
				.getServiceMapping(RRCConstants.Service.MultiRequest.name());

		// Sort sub-requests into execution order
		List<BulkedRequestOperation> ops = requestDependencyAnalyser
				.sortRequests(resourceMapping.getRRSFrontingResourceUrl(), subRequests).toList();

		// index the operations by content id
		ImmutableMap<String, BulkedRequestOperation> opById = Maps.uniqueIndex(ops,
				new Function<BulkedRequestOperation, String>() {
					@Override
					public String apply(BulkedRequestOperation input) {
						// The content id keys the index built by Maps.uniqueIndex, which throws
						// IllegalArgumentException if two operations share an id. The index is
						// read only when reporting a failed service request.
						return input.getContentId();
					}
				});

		// Lists to manage state for requests that can be
		// executed in parallel
		List<Runnable> dispatches = Lists.newArrayList();
		// dispatches and callbacks are parallel lists: entry i of each belongs to the same
		// sub-request, and both are submitted together below.
		List<Runnable> callbacks = Lists.newArrayList();

		// Crude but quick we block behind a count to wait for all requests to
		// complete writing responses
		final CountDownLatch[] latch = new CountDownLatch[1];

		// Operations are visited in the analyser's order, and each takes one of three routes.
		// External URLs become REST client service requests. Front-side URLs whose service can
		// build an IServiceRequest join the bulk batch. The remaining front-side URLs are queued
		// for parallel in-process HTTP dispatch.
		for (BulkedRequestOperation op : ops) {
			HttpRequest subRequest = op.getRequest();
			final RestParams subRequestContext = createContextForSubRequest(httpContext, subRequest);
			final String location = subRequest.getRequestLine().getUri();

			// The prefix test against the configured front-side URL separates this server's own
			// resources from all others.
			if (!location.startsWith(Config.getInstance().getRDMFrontSideURL())) {
				// dispatch to external services
				IServiceRequest action = createRunner(subRequestContext, location);
				// createRunner gives null when the method has no REST client factory. Such a
				// sub-request stores no response and ends up with a null value in the returned
				// map.
				if (action == null) {
					// unable to map request
					continue;
				} else {
					actions.put(action, op.getContentId());
				}
			} else {
				// if the service can construct the ISR
				boolean ISRbased = false;
				final HttpRequest subHttpRequest;
				// The path is the location with the front-side prefix removed. For a prefix P and
				// a location P followed by /res/1, the path is /res/1, which is the key used to
				// find the service descriptor.
				String path = location.substring(Config.getInstance().getRDMFrontSideURL().length(), location.length());

				IRestServiceDescriptor serviceDescriptor = RestServiceRegistry.INSTANCE.getServiceDescriptor(path);
				if (serviceDescriptor != null) {
					Object implementation = serviceDescriptor.getImplementation();
					if (implementation != null) {
						if (implementation instanceof DispatchingRMRestService) {
							RMRestService real = ((DispatchingRMRestService) implementation)
									.lookupService(subRequestContext);
							if (real != null) {
								implementation = real;
							}
						}

						// A native service answers through its domain service; its service request
						// joins the batch, and its response is later copied with passthru.
						if (implementation instanceof RRSRestServiceBase) {
							// native service
							IInternalDomainService domainService = ((RRSRestServiceBase) implementation)
									.getDomainService();
							FakeContext context = FakeContext.fakeContext(subRequestContext);

							// If a domain service can provide
							// an ISR, use it
							IServiceRequest action = domainService.createISR(context);
							if (action != null) {
								actions.put(action, op.getContentId());
								ISRbased = true;
							}
						} else if (implementation instanceof RMRestService) {
							// domain service...
							RMRestService domainService = (RMRestService) implementation;
							FakeContext context = FakeContext.fakeContext(subRequestContext);

							// If a domain service can provide
							// an ISR, use it
							IServiceRequest action = domainService.createISR(context);
							if (action != null) {
								actions.put(action, op.getContentId());
								ISRbased = true;
								// Only this branch records the owning service, so these exchanges
								// are serialized by serializeISR instead of passthru.
								domainRMServices.put(action, domainService);
							}
						}
					}
				}

				// No service request could be built, so the sub-request goes through the
				// in-process HTTP dispatcher instead.
				if (!ISRbased) {

					// A concrete If-Match value is wrapped in a CompositeETag together with the
					// current JPI ETag before dispatch; the wildcard * and an absent header pass
					// unchanged. If-None-Match below gets the same treatment.
					String ifMatchHeader = subRequestContext.getIfMatches();
					if(ifMatchHeader != null && !"*".equals(ifMatchHeader)){
						String currentMappingEtag = RRSRestServiceBase.getJPIEtag();
						CompositeETag ifMatch = CompositeETag.create(currentMappingEtag, new String[]{ifMatchHeader});
						subRequestContext.setIfMatches(ifMatch.toString());
					}

					String ifNoneMatchHeader = subRequestContext.getIfDoesNotMatch();
					if(ifNoneMatchHeader != null && !"*".equals(ifNoneMatchHeader)){
						String currentMappingEtag = RRSRestServiceBase.getJPIEtag();
						CompositeETag ifMatch = CompositeETag.create(currentMappingEtag, new String[]{ifNoneMatchHeader});
						subRequestContext.setIfDoesNotMatch(ifMatch.toString());
					}

					// The fake request is built after the header rewrite, so it carries the
					// composite ETags.
					subHttpRequest = FakeRequest.create(subRequestContext);

					// Give some hint to the
					// produced request that we are
					// visible only to same VM
					// clients
					subHttpRequest.addHeader("DoorsRP-Request-Type", "private");

					// tobe filled in with
					// dispatcher
					final HttpResponse response = okResponse();

					// The dispatcher writes into the shared response object; a status of 0
					// afterwards marks a dispatch that returned nothing.
					Runnable dispatchable = createDispatcherRunner(subHttpRequest, response);
					// Runs when the dispatch future completes, whether the dispatch succeeded or
					// threw, since Guava listeners fire on any completion. A status of 0 on an
					// HttpUriRequest falls back to a REST client service request added to the
					// batch. Any other outcome stores the dispatched response under the content
					// id.
					Runnable callback = new Runnable() {
						@Override
						public void run() {
							// The finally block counts the latch down on every path, so the wait
							// below ends even if createRunner throws.
							try {
								if (response.getStatusLine().getStatusCode() == 0
										&& (subHttpRequest instanceof HttpUriRequest)) {

									IServiceRequest action = createRunner(subRequestContext, location);
									// The main thread reads actions only after the latch reaches
									// zero, so fallback entries added here are included in the
									// bulk call.
									actions.put(action, op.getContentId());

								} else {
									// was optimized via HTTP route,
									// terminate processing, leave
									// response as is.
									subResponses.put(op.getContentId(), response);
								}
							} finally {
								// signal done
								latch[0].countDown();
							}
						}
					};

					dispatches.add(dispatchable);
					callbacks.add(callback);
				}
			}
		}

		// The latch is created once the dispatch count is known and before any submission, so no
		// callback can see it unset. The one-element array lets the callbacks, built earlier,
		// reach it. With no dispatches the count is 0 and the wait returns at once.
		latch[0] = new CountDownLatch(dispatches.size());

		for (int i = 0; i < dispatches.size(); i++) {
			Runnable dispatcher = dispatches.get(i);
			Runnable callback = callbacks.get(i);

			// Each dispatch runs on the pool. Its callback is attached with sameThreadExecutor, so
			// it runs on the thread that completes the future, or at once here if the future has
			// already completed.
			ListenableFuture<?> submit = executor.submit(dispatcher);
			submit.addListener(callback, MoreExecutors.sameThreadExecutor());
		}

		// Blocks, ignoring interrupts, until every callback has counted down, so all HTTP results
		// and fallback service requests are in place before the batch runs.
		Uninterruptibles.awaitUninterruptibly(latch[0]);

		RestParams params = new RestParams();
		// A fresh copy of the envelope's parameters drives the bulk call, rather than any
		// sub-request context.
		httpContext.init(params);

		Collection<IServiceExchange> bulk = CoreServices.bulk(params, actions.keySet(), true);

		for (IServiceExchange br : bulk) {
			// Starts with status 0. It is replaced by a serialized response, or filled by passthru
			// or by the exception handler.
			HttpResponse httpResponse = new BasicHttpResponse(uninitialisedStatusLine());
			try {
				IServiceRequest request = br.getRequest();
				IServiceResponse response = br.getResponse();
				RMRestService domainRMService = domainRMServices.get(request);
				// Service requests from an RMRestService are serialized by that service into a
				// fake context built from the response's method property and URI. That context's
				// response replaces the placeholder.
				if (domainRMService != null) {
					CoreParams coreParams = (CoreParams) httpContext.init(new CoreParams());
					FakeContext fakeContext = FakeContext.fakeContext(coreParams,
							(String) response.getProperty("method"), response.getURI());
					domainRMService.serializeISR(br, fakeContext);
					httpResponse = fakeContext.getResponse();
				} else {
					RRSRestServiceBase.passthru(response, httpResponse);
				}
			} catch (RRSException e) {
				// If we processed a service request, log and handle
				String opId = actions.get(br.getRequest());
				// On failure, the content id leads back through opById to the original
				// sub-request, which the handler uses to write an error into httpResponse.
				BulkedRequestOperation bulkedRequestOperatio = opById.get(opId);

				RRSRestServiceBase.handleInternalServiceException(e, bulkedRequestOperatio.getRequest(), httpResponse,
						LogFactory.getLog(this.getClass()));
			}

			// nullpointer in this case indicates programmer and
			// framework error

			String contentId = actions.get(br.getRequest());
			// Each bulk result is stored under the content id its service request was registered
			// with, including fallbacks added by the callbacks.
			subResponses.put(contentId, httpResponse);
		}

		// Important! Reorder subResponses map to match our
		// subRequestsMap, as parallel processing may have
		// generated responses in a different order.
		Map<String, HttpResponse> sortedResponses = Maps.newLinkedHashMap();
		// Rebuilding from subRequests restores request order. Any content id that produced no
		// response, such as one skipped as unmappable, gets a null value.
		for (String requestContentId : subRequests.keySet())
			sortedResponses.put(requestContentId, subResponses.get(requestContentId));

		return sortedResponses;
	}

	/**
	 * Wraps one in-process dispatch in a Runnable. RMRestClientBridge.dispatch fills response, and
	 * a null return sets status 0, which the callback reads as a request to fall back to the REST
	 * client. Exceptions are rethrown unchecked, failing the future without skipping the callback.
	 */
	private Runnable createDispatcherRunner(final HttpRequest subHttpRequest, final HttpResponse response) {
		return new Runnable() {
			@Override
			public void run() {
				try {
					HttpResponse dispatchResponse = RMRestClientBridge.dispatch(subHttpRequest, response);
					if (dispatchResponse == null) {
						// something went wrong with dispatch mechanism
						response.setStatusCode(0);
					}
				} catch (Exception e) {
					throw Throwables.propagate(e);
				}
			}
		};
	}

	/**
	 * The envelope's parameters are copied first. They are then overlaid with the headers, OAuth
	 * token and body taken from the sub-request, and finally with its URI and method. One populate
	 * key is renamed to X-Jazz-Owning-Context before being stored; every other key keeps its name.
	 */
	private RestParams createContextForSubRequest(RestParams httpContext, HttpRequest subRequest) {
		RestParams newParams = new RestParams();
		httpContext.init(newParams);

		Map<String, Object> populate = populate(RestParams.class, subRequest);
		for (Map.Entry<String, Object> e : populate.entrySet())
			if ("net.galbenia.jfs.owning-context".equals(e.getKey()))
				newParams.internalSetParameter("X-Jazz-Owning-Context", e.getValue());
			else
				newParams.internalSetParameter(e.getKey(), e.getValue());

		newParams.setURI(subRequest.getRequestLine().getUri());
		newParams.setMethod(subRequest.getRequestLine().getMethod());

		return newParams;
	}

	/**
	 * Asks a fresh instance of clazz which header names it knows and keeps the first value of each
	 * that msg has, skipping absent or null values. An OAuthAccessToken under the message
	 * parameter accessToken is added as oauth, and an enclosing request's entity content as
	 * stream. Any failure, including instantiation, becomes a RuntimeException.
	 */
	private Map<String, Object> populate(Class<? extends ServiceParams> clazz, HttpMessage msg) {
		try {
			ServiceParams serviceParams = clazz.newInstance();
			Map<String, Object> result = Maps.newHashMap();

			Iterator<String> headers = serviceParams.internalHeaderNames();
			while (headers.hasNext()) {
				String headerName = headers.next();
				Header header = msg.getFirstHeader(headerName);
				if (header != null && header.getValue() != null) {
					result.put(headerName, header.getValue());
				}
			}

			Object object = msg.getParams().getParameter("accessToken");
			if (object instanceof OAuthAccessToken) {
				result.put("oauth", object);
			}

			if (msg instanceof HttpEntityEnclosingRequest) {
				HttpEntity entity = ((HttpEntityEnclosingRequest) msg).getEntity();
				if (entity != null) {
					result.put("stream", entity.getContent());
				}
			}

			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Placeholder that the HTTP dispatcher fills in; a dispatch returning null sets its status to
	 * 0.
	 */
	private HttpResponse okResponse() {
		HttpResponse httpResponse = new BasicHttpResponse(okStatusLine());
		return httpResponse;
	}

	private StatusLine okStatusLine() {
		StatusLine basicStatusLine = new BasicStatusLine(new ProtocolVersion("http", 1, 1), 200, "OK");
		return basicStatusLine;
	}

	/**
	 * Status 0 marks a bulk-result response that has not been written yet.
	 */
	private StatusLine uninitialisedStatusLine() {
		StatusLine basicStatusLine = new BasicStatusLine(new ProtocolVersion("http", 1, 1), 0,
				"Uninitialised Status");
		return basicStatusLine;
	}

	/**
	 * Builds a REST client service request for url, copying the context's parameters and its body
	 * stream. The method comes from context, and an unsupported method yields null, which callers
	 * treat as unmappable.
	 */
	private IServiceRequest createRunner(RestParams context, String url) {
		RestParams restparams = new RestParams();
		context.init(restparams);
		restparams.setURI(url);
		InputStream stream = context.getStream();
		if (stream != null) {
			restparams.setStream(stream);
		}

		IServiceRequestFactory<RestParams> action = getAction(context.getMethod());

		if (action == null) {
			return null;
		}

		IServiceRequest runner = action.create(restparams);

		return runner;
	}

	/**
	 * Case-sensitive mapping of an HTTP method name to a REST client factory; lower-case names and
	 * other methods give null.
	 */
	private IServiceRequestFactory<RestParams> getAction(String method) {
		if ("GET".equals(method)) {
			return IRestClient.GET;
		} else if ("HEAD".equals(method)) {
			return IRestClient.HEAD;
		} else if ("DELETE".equals(method)) {
			return IRestClient.DELETE;
		} else if ("PUT".equals(method)) {
			return IRestClient.PUT;
		} else if ("POST".equals(method)) {
			return IRestClient.POST;
		} else {
			return null;
		}
	}

	/**
	 * Builds an HTTP/1.1 status line from the exception's error code and message.
	 */
	private StatusLine errorStatusLine(RRSException e) {
		StatusLine basicStatusLine = new BasicStatusLine(new ProtocolVersion("http", 1, 1),
				e.getErrorCode(), e.getMessage());
		return basicStatusLine;
	}

	/**
	 * Create a MIME MultiPart HTTP Response from a collection of responses.
	 * This response is serialized across the internal REST APIs and returned
	 * back to the client.
	 */
	private IServiceResponse buildBulkResponseFrom(Map<String, HttpResponse> subResponses, RestParams httpContext) {
		// BulkHttpResponseBuilder turns the ordered responses into one multipart entity, whose
		// toString text becomes the UTF-8 body.
		HttpEntity entity = BulkHttpResponseBuilder.buildMultiPartResponseEntity(subResponses);
		RMRestResponse response = new RMRestResponse();
		response.setContentType(HttpContentTypes.RdfXml.getMimeType());
		response.setStream(StreamUtil.stringToUTFByteStream(entity.toString()));
		return response;
	}

	/**
	 * Parse a JSON request into a Map of HTTP Requests.
	 */
	private Map<String, HttpRequest> parseJSONRequests(RestParams context) {
		// Expects a UTF-8 JSON array such as
		// [{"method":"PUT","url":"...","contentID":"a","headers":[{"name":"Content-Type","value":"text/plain"}],"entity":"x"}].
		// Elements that are not objects are skipped. A later element with the same contentID
		// replaces the earlier request but keeps its first position in the map.
		try {
			Map<String, HttpRequest> requests = Maps.newLinkedHashMap();

			JSONArray jsonArray = JSONArray.parse(new InputStreamReader(context.getStream(), Charsets.UTF_8));

			for (int i = 0; i < jsonArray.size(); i++) {
				Object element = jsonArray.get(i);

				if (element instanceof JSONObject) {
					JSONObject req = (JSONObject) element;

					// method, url and contentID are required. A missing one throws
					// NullPointerException with the given message, and a non-string value fails
					// the cast.
					String method = (String) Preconditions.checkNotNull(req.get("method"), "method can not be null");
					String url = (String) Preconditions.checkNotNull(req.get("url"), "url can not be null");
					String contentID = (String) Preconditions.checkNotNull(req.get("contentID"),
							"contentID can not be null");

					// Only PUT and POST get an entity-enclosing request; method names are matched
					// case-sensitively.
					boolean entityRequest = false;
					if ("PUT".equals(method) || "POST".equals(method)) {
						entityRequest = true;
					}

					// PUT and POST carry an entity
					HttpRequest request = entityRequest ? new BasicHttpEntityEnclosingRequest(method, url)
							: new BasicHttpRequest(method, url);
					String contentType = null;

					Object headers = req.get("headers");
					if (headers instanceof JSONArray) {
						JSONArray headerArray = (JSONArray) headers;
						for (Object object : headerArray) {
							if ((object instanceof JSONObject)) {
								JSONObject nameValue = (JSONObject) object;
								// Each header name must be a string. A non-string value is
								// converted with toString, and a null value stays null. The last
								// Content-Type header seen becomes the entity's type.
								Preconditions.checkArgument((nameValue.get("name") instanceof String),
										"entity value must be string");
								String name = (String) nameValue.get("name");
								String value = nameValue.get("value") == null ? null
										: nameValue.get("value").toString();
								if (name != null) {
									// The cast below holds for both request kinds, since
									// BasicHttpEntityEnclosingRequest extends BasicHttpRequest.
									if ("Content-Type".equals(name)) {
										contentType = value;
									}
									((BasicHttpRequest) request).addHeader(name, value);
								}
							}
						}
					}

					if (entityRequest) {
						Object entity = req.get("entity");
						if (entity != null) {
							// A present entity must be a string; it is encoded as UTF-8 and tagged
							// with the collected Content-Type. An absent entity leaves the request
							// without a body.
							Preconditions.checkArgument((entity instanceof String), "entity value must be string");
							BasicHttpEntity e = new BasicHttpEntity();
							e.setContent(StreamUtil.stringToUTFByteStream(((String) entity)));
							e.setContentEncoding(CharSet.Utf8.getJavaCanonicalForm());
							if (contentType != null) {
								e.setContentType(contentType);
							}
							((BasicHttpEntityEnclosingRequest) request).setEntity(e);
						}
					}

					requests.put(contentID, request);
				}
			}

			return requests;
		} catch (Exception e) {
			throw Throwables.propagate(e);
		}
	}

	/**
	 * Construct a JSON Response from response Map
	 */
	private IServiceResponse buildJSONBulkResponseFrom(Map<String, HttpResponse> subResponses, RestParams httpContext) {
		// Produces one JSON object per response, in map order, holding contentID, a numeric
		// statusCode, a headers array of name/value objects and, when there is a body, the whole
		// body as entity. The envelope itself is always 200, whatever the sub-statuses.
		JSONArray jsonResponses = new JSONArray();

		for (Map.Entry<String, HttpResponse> entry : subResponses.entrySet()) {
			String contentID = entry.getKey();
			HttpResponse response = entry.getValue();

			JSONObject jsonResponse = new JSONObject();
			jsonResponse.put("contentID", contentID);
			jsonResponse.put("statusCode", response.getStatusLine().getStatusCode());

			JSONArray jsonHeaders = new JSONArray();
			jsonResponse.put("headers", jsonHeaders);

			for (Header header : response.getAllHeaders()) {
				JSONObject nameValue = new JSONObject();
				nameValue.put("name", header.getName());
				nameValue.put("value", header.getValue());
				jsonHeaders.add(nameValue);
			}

			if (response.getEntity() != null) {
				try {
					// Reading consumes the entity stream, and a read failure aborts the whole
					// reply.
					String entity = StreamUtil.readStream(response.getEntity().getContent());
					jsonResponse.put("entity", entity);
				} catch (Exception e) {
					throw Throwables.propagate(e);
				}
			}

			jsonResponses.add(jsonResponse);
		}

		RMRestResponse serviceresponse = new RMRestResponse();
		serviceresponse.setStream(StreamUtil.stringToUTFByteStream(jsonResponses.toString()));
		serviceresponse.setContentType(HttpContentTypes.Json.getMimeType());
		serviceresponse.setStatusCode(200);
		return serviceresponse;
	}

	/**
	 * Method to parse Request into a Map of MultiRequests, keyed by a
	 * sequential content id.
	 */
	private Map<String, MultiRequestInfo> parseMultiRequest(RestParams request) {
		// A request without a body yields an empty map, so nothing is dispatched.
		InputStream stream = request.getStream();
		if (stream == null) {
			return Collections.emptyMap();
		}

		List<MultiRequestInfo> multiRequests = Lists.newArrayList();
		Map<String, MultiRequestInfo> bulkRequestMap = Maps.newLinkedHashMap();

		SAXParser saxParser = SAXParserUtil.getSAXParser();
		try {
			TempMultiReqHandler reviewHandler = new TempMultiReqHandler();
			// TempMultiReqHandler collects the parsed requests. The pooled parser is returned in
			// the finally block even when parsing fails.
			saxParser.parse(stream, reviewHandler);
			multiRequests = reviewHandler.getMultiRequests();
		} catch (Exception e) {
			throw Throwables.propagate(e);
		} finally {
			SAXParserUtil.returnSAXParser(saxParser);
		}

		// Content ids are assigned 1, 2, 3 and so on in document order, so the third request
		// described gets id 3.
		int contentId = 1;

		// Process multi requests into map
		for (MultiRequestInfo multiRequestInfo : multiRequests) {
			String contentIdStr = String.valueOf(contentId++);
			bulkRequestMap.put(contentIdStr, multiRequestInfo);
		}

		return bulkRequestMap;
	}

	/**
	 * Convert MultiRequests into HTTP Methods using the provided method
	 * allow-list.
	 */
	protected Map<String, HttpRequest> buildHttpRequests(RestParams context,
			Map<String, MultiRequestInfo> multiRequestMap, List<String> allowedMethods) {
		// The result keeps the input key order.
		Map<String, HttpRequest> bulkRequestMap = Maps.newLinkedHashMap();

		for (String contentId : multiRequestMap.keySet()) {
			MultiRequestInfo requestInfo = multiRequestMap.get(contentId);

			// The method string is resolved through HttpMethod.valueOf and checked against
			// allowedMethods before the request is built. A method outside the list throws a
			// localized bad-request error, which ends the whole multi-request.
			if (!allowedMethods
					.contains(HttpConstants.HttpMethod.valueOf(requestInfo.getMethod()).toString())) {
				String msg = NLS.bind(RRSNLS
						.getNLS(CommonMessages.class).MultiRequestInvalidMethod, requestInfo.getMethod());
				throw RRSException.newBadRequestException(msg);
			}

			HttpRequest httpRequest;

			if (HttpConstants.HttpMethod.GET == HttpConstants.HttpMethod.valueOf(requestInfo.getMethod())) {
				httpRequest = new HttpGet(requestInfo.getLocation());
			} else if (HttpConstants.HttpMethod.HEAD == HttpConstants.HttpMethod.valueOf(requestInfo.getMethod())) {
				httpRequest = new HttpHead(requestInfo.getLocation());
			} else if (HttpConstants.HttpMethod.PUT == HttpConstants.HttpMethod.valueOf(requestInfo.getMethod())) {
				httpRequest = new HttpPut(requestInfo.getLocation());
			} else if (HttpConstants.HttpMethod.POST == HttpConstants.HttpMethod.valueOf(requestInfo.getMethod())) {
				// POST targets the fronting URL of the service that owns the location, not the
				// location itself; the other methods use the location unchanged.
				httpRequest = new HttpPost(getServiceFrontingUrl(context, requestInfo));
			} else if (HttpConstants.HttpMethod.DELETE == HttpConstants.HttpMethod.valueOf(requestInfo.getMethod())) {
				httpRequest = new HttpDelete(requestInfo.getLocation());
			} else {
				String msg = NLS.bind(RRSNLS
						.getNLS(CommonMessages.class).MultiRequestInvalidMethod, requestInfo.getMethod());
				throw RRSException.newBadRequestException(msg);
			}

			// Set headers, etc. on each request
			FakeRequest.setHeaders(httpRequest, context);

			// After the envelope context's headers are copied, Request-URI is set to the parsed
			// location. Content-Length and Accept-Encoding are then removed, so the envelope's
			// values do not carry over to the sub-request.
			URIUtil.ParsedURI uri = URIUtil.parse(requestInfo.getLocation());
			httpRequest.setHeader("Request-URI", uri.toString());
			// remove the Content-Length header
			httpRequest.removeHeaders("Content-Length");
			// remove the Accept-Encoding header
			httpRequest.removeHeaders("Accept-Encoding");

			// Add extra headers from MultiRequestInfo
			for (String headerName : requestInfo.getHeaders().keySet()) {
				// A header named in the request info replaces any copied header of the same name
				// rather than adding a second value.
				String headerValue = (String) requestInfo.getHeaders().get(headerName);
				httpRequest.removeHeaders(headerName);
				httpRequest.addHeader(headerName, headerValue);
			}

			// PUT and POST bodies come from the request info's content, encoded as UTF-8 with its
			// declared content type. The cast holds because HttpPut and HttpPost extend
			// HttpEntityEnclosingRequestBase.
			if (HttpConstants.HttpMethod.PUT == HttpConstants.HttpMethod.valueOf(requestInfo.getMethod())
					|| HttpConstants.HttpMethod.POST == HttpConstants.HttpMethod.valueOf(requestInfo.getMethod())) {
				BasicHttpEntity entity = new BasicHttpEntity();
				entity.setContent(StreamUtil.stringToUTFByteStream(requestInfo.getContent()));
				entity.setContentEncoding(Charsets.UTF_8.name());
				entity.setContentType(requestInfo.getContentType());
				((HttpEntityEnclosingRequestBase) httpRequest).setEntity(entity);
			}

			bulkRequestMap.put(contentId, httpRequest);
		}

		return bulkRequestMap;
	}

	/**
	 * Keeps only the text between the first question mark and any second one, as split on ? gives,
	 * and appends it to the owning service's fronting URL. For a location with query a=1, the
	 * result is the fronting URL plus ?a=1; with no query, it is the fronting URL plus a bare ?.
	 */
	private String getServiceFrontingUrl(RestParams context, MultiRequestInfo requestInfo) {

		String[] queryParamSplit = requestInfo.getLocation().split("\\?");
		String queryParamString = "";
		if (queryParamSplit.length > 1) {
			queryParamString = queryParamSplit[1];
		}

		IServiceInfoRegistry reg = (IServiceInfoRegistry) Activator.getInstance()
				.getService(IServiceInfoRegistry.class);
		// The location is mapped to find its owning service name, which is then mapped back to
		// that service's own fronting mapping.
		IRRSResourceMapping mapping = reg.getResourceMapping(requestInfo.getLocation());

		String serviceName = mapping.getAssociatedServiceInfo().getServiceName();

		IRRSResourceMapping serviceMapping = reg.getServiceMapping(serviceName);

		String serviceFrontingUrl = new StringBuilder(String.valueOf(serviceMapping.getRRSFrontingResourceUrl()))
				.append("?").append(queryParamString).toString();
		return serviceFrontingUrl;
	}

	/**
	 * Create a Multi Response Map from a Multi Request
	 */
	private Map<String, MultiResponseInfo> buildMultiResponseMap(Map<String, MultiRequestInfo> multiRequestMap,
			Map<String, HttpResponse> bulkResponseMap) {

		// Pairs each request with the response under the same content id, in request order; a
		// missing response is stored as null.
		Map<String, MultiResponseInfo> multiResponseMap = Maps.newLinkedHashMap();

		for (String contentId : multiRequestMap.keySet()) {
			MultiResponseInfo multiResponseInfo = new MultiResponseInfo(multiRequestMap.get(contentId));
			multiResponseInfo.setResponse(bulkResponseMap.get(contentId));
			multiResponseMap.put(contentId, multiResponseInfo);
		}

		return multiResponseMap;
	}

	/**
	 * Build the MultiRequest Manifest - we return this for the moment if the
	 * client requests a RDF/XML Multi-request.
	 */
	public static StringBuilder buildMultiResponseManifest(Map<String, MultiResponseInfo> multiResponseMap) {
		// Writes the XML declaration and an RDF root element declaring three namespaces, the
		// security one suffixed with a fresh random string on each call. Then each response's
		// RDF/XML is added in map order, and the root is closed.
		StringBuilder responseManifestBuilder = new StringBuilder();

		// for the moment, only support RDF/XML
		responseManifestBuilder.append("<?xml version=\"1.0\"?>").append(" \n")
				.append("<" + XmlNamespaces.Rdf.getPrefix() + ":RDF").append(" \n")
				.append("xmlns:" + XmlNamespaces.DngSecurity.getPrefix() + "=\"")
				.append(XmlNamespaces.DngSecurity.getURL() + "/" + SecurityUtil.getRandomString() + "#\"").append(" \n")
				.append("xmlns:" + XmlNamespaces.Rdf.getPrefix() + "=\"")
				.append(XmlNamespaces.Rdf.getURL() + "\"").append(" \n")
				.append("xmlns:" + XmlNamespaces.RRMMultiRequest.getPrefix() + "=\"")
				.append(XmlNamespaces.RRMMultiRequest.getURL() + "\"").append("> \n\n");

		for (String contentId : multiResponseMap.keySet()) {
			MultiResponseInfo responseInfo = multiResponseMap.get(contentId);
			String responseInfoRdf = responseInfo.toRdfXml();
			responseManifestBuilder.append(responseInfoRdf).append(" \n");
		}

		responseManifestBuilder.append("\n</" + XmlNamespaces.Rdf.getPrefix() + ":RDF>\n");
		return responseManifestBuilder;
	}

	/**
	 * Identifies this service as the MultiRequest entry, the same mapping processBulkHttpRequests
	 * uses to find its base URL.
	 */
	public RRCConstants.Service getServiceInfo() {
		return RRCConstants.Service.MultiRequest;
	}
}
