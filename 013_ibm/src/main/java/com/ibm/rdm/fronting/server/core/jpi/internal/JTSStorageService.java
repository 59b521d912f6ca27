/*
 * Turns storage operations (create, retrieve, update, delete, iterate, history, and change-set
 * create, commit and rollback) into HTTP requests against a mapped storage area, and turns the
 * replies back into service responses. Each public operation method builds a request of one
 * StorageRequest type and executes it. createHttpRequest picks the HTTP method and target for that
 * type and builds the request through createRequest and getUri. processHttpResponse reads back the
 * StorageParams that createRequest stored in the request under "params", so it relies on that
 * request having been built here. As processor for RETRIEVE, processRequests rewrites
 * baseline-scoped retrieves to version URLs, and the change-set listeners kept here are attached
 * to new change sets by the adapter factory registered in the static block.
 */
package com.ibm.rdm.fronting.server.core.jpi.internal;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.base.Throwables;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.HttpContentType;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.DisposableManager;
import com.ibm.rdm.fronting.server.core.IRequestProcessor;
import com.ibm.rdm.fronting.server.core.IRequestType;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.ServiceParams;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.URIUtil.ParsedURI;
import com.ibm.rdm.fronting.server.core.internal.IInternalServiceProvider;
import com.ibm.rdm.fronting.server.core.internal.WrappedHttpEntityEnclosingRequest;
import com.ibm.rdm.fronting.server.core.internal.WrappedHttpRequest;
import com.ibm.rdm.fronting.server.core.serviceInfo.IRRSResourceMapping;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.rdm.fronting.server.core.serviceInfo.internal.RRSResourceMapping;
import com.ibm.rdm.fronting.server.core.spi.RequestSequence;
import com.ibm.rdm.fronting.server.core.storage.ChangeSet;
import com.ibm.rdm.fronting.server.core.storage.IChangeSetListener;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.core.storage.internal.StorageRequest;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.exception.ValidationException;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.DataTransformParams;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.DataTransformParams.ResultStyle;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.DataTransformResult;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.IDataTransformService;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.IDataTransformService.LinkStyle;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.IDataTransformService.URIStyle;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.IDataTransformService.ValidationPolicy;
import com.ibm.rdm.fronting.server.services.baselines.internal.BaselineVersionUtil;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.IConfig;
import com.ibm.team.repository.common.AdapterManagerFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.params.HttpConnectionParams;

public class JTSStorageService extends AbstractCoreService<StorageParams> 
		implements IStorageService, IRequestProcessor {

	
	/**
	 * A copy-on-write list lets listeners be added or removed while the adapter factory iterates
	 * it to attach them to a new change set.
	 */
	List<IChangeSetListener> changeListeners = new CopyOnWriteArrayList<IChangeSetListener>();
	
	static {
		// Registered once, when the class loads, so any ServiceResponse can be adapted to
		// ChangeSet, JFSChangeAPI or IExchangeHTTPSerializer.
		registerAdapters();
	}


	static final Log perfLogger = PerfLog.getPerfLogger(JTSStorageService.class);

	public JTSStorageService(IInternalServiceProvider serviceProvider) {
		super(serviceProvider);
		// Registering as a request processor is what makes select and processRequests take part in
		// batched request handling.
		InternalCoreServices.getInstance().addRequestProcessor(this);
	}

	private static void registerAdapters() {
		AdapterManagerFactory.getAdapterManager().registerAdapters(
				new ServiceResponseAdapterFactory(), ServiceResponse.class);

	}

	/**
	 * Chooses the HTTP method and target for each StorageRequest type; most cases hand the
	 * parameters straight to createRequest, while others either set a new URI on the StorageParams
	 * obtained through as() or store a "uriOverride" that getUri returns verbatim.
	 */
	public HttpRequest createHttpRequest(CoreServiceRequest<StorageParams> coreRequest, IOBuffer ioBuffer) {
		StorageParams tmpParams = coreRequest.getParameters();
		final StorageParams params = tmpParams;
		StorageRequest storageRequest = (StorageRequest) coreRequest.getRequestType();
		switch (storageRequest) {
			case CREATE_CS:
			{
				StorageParams cparams = (StorageParams) params.as(StorageParams.class);
				// The change set is created by POSTing to the changes URL from configuration, not
				// to the resource; with a null content type no Content-Type is set on the entity.
				String url = serviceProvider.getService(IConfig.class).getJFSChangesUrl();
				cparams.setURI(url);
				cparams.setContentType(null);
	            // create the changeset using an empty stream as body
	            cparams.setStream(new ByteArrayInputStream(new byte[0]));
	            HttpRequest req = createRequest("POST", cparams, ioBuffer);
				return req;
			}
			case CREATE:
				return createRequest("POST", params, ioBuffer);
			case ITERATE:
			{
				try {
					// Targets the storage-area URL mapped from the resource URI and adds iterate,
					// plus size only when positive, page only when zero or more, and token only
					// when an iterator id exists; for example size 50, page 0 and no id adds
					// iterate, size=50 and page=0.
					ParsedURI uri = URIUtil.parse(getJFSURL((CoreServiceRequest) coreRequest));
					StorageParams jfsParams =
						(StorageParams) params.as(StorageParams.class);
					uri = uri.addParam("iterate", "");
					if (params.getSize() > 0) {
						uri = uri.addParam("size", Integer.toString(params.getSize()));
					}
					if (params.getPage() > -1) {
						uri = uri.addParam("page", Integer.toString(params.getPage()));
					}
					if (params.getIteratorId() != null) {
						uri = uri.addParam("token", params.getIteratorId());
					}
					// As "uriOverride", this URL is used as is by getUri, with no revision or
					// change parameter added; stream and content type are cleared because a GET
					// has no body.
					jfsParams.internalSetParameter("uriOverride", uri.toString());
					jfsParams.setContentType(null);
					jfsParams.setStream(null);
					return createRequest("GET", jfsParams, ioBuffer);
				} catch (Exception e) {
					// Throwables.propagate always throws, so control never continues into the next
					// case from here.
					com.google.common.base.Throwables.propagate(e);
				}
				
			}
			case CHECK:
				// HEAD asks whether the resource exists without fetching its body.
				return createRequest("HEAD", params, ioBuffer);
			case UPDATE:
				// For PUT and DELETE, createRequest sets IfMatches to "*" when no conditional was
				// given.
				return createRequest("PUT", params, ioBuffer);
			case DELETE:
				return createRequest("DELETE", params, ioBuffer);
			case RETRIEVE:
				return createRequest("GET", params, ioBuffer);
			case RETRIEVE_HISTORY:
			{
				// History covers the whole resource, so a URI naming a revision is rejected with
				// IllegalArgumentException.
				String revision = ((StorageParams) coreRequest.getParameters())
						.getParsedURI().getFirstParamValue("revision");
				Preconditions.checkArgument(
						revision == null,
						"URI must not specify revision when querying history");
				StringBuilder requestUrl = new StringBuilder();
				requestUrl.append(Config.getInstance().getJFSRevisionsHistoryUrl()); //$NON-NLS-1$
				requestUrl.append("?url="); //$NON-NLS-1$
				try {
					String jfsUrl = getJFSURL((CoreServiceRequest) coreRequest);

					String url = URIUtil.parse(jfsUrl).stripFragment().stripQuery().toString();
					requestUrl.append(URLEncoder.encode(url, "UTF-8"));

				} catch (Exception scrapThis) {
					throw com.google.common.base.Throwables.propagate(scrapThis);
				}

				((StorageParams) coreRequest.getParameters())
						.internalSetParameter("uriOverride",
								requestUrl.toString());
				// The original params now carry the override, so getUri returns the history URL.
				return createRequest("GET", params, ioBuffer);
			}
			case COMMIT_CS:
			{
				// Pre-commit listeners run before the request is built.
				params.getChangeSet().firePreCommit(params);
				StorageParams cparams = (StorageParams) params.as(StorageParams.class);
				ChangeSet cs = cparams.getChangeSet();
				if (cs == null)
					throw new IllegalArgumentException("Changeset must not be null");
				// The commit is POSTed to the change set's own URL.
				cparams.setURI(cs.getUrl());
				// cleared so that no change parameter is added to the request URI
				cparams.setChangeSet(null);
				
				// The body is the COMMIT command literal, sent as plain text.
				cparams.setStream(StreamUtil.toStream(ChangeSet.Command.COMMIT.getLiteralAsBytes()));
				cparams.setContentType(HttpContentTypes.TextPlain.getMimeType());
				HttpRequest req = createRequest("POST",cparams, ioBuffer);
				// allow up to 30 minutes for change sets to commit
				HttpConnectionParams.setSoTimeout(
						req.getParams(),
						(int) TimeUnit.MILLISECONDS.convert(30,
								TimeUnit.MINUTES));
				return req;
			}
			case ROLLBACK_CS:
			{
				StorageParams cparams = (StorageParams) params.as(StorageParams.class);
				ChangeSet cs = cparams.getChangeSet();
				if (cs == null)
					throw new IllegalArgumentException("Changeset must not be null");
				cparams.setURI(cs.getUrl());
				// cleared so that no change parameter is added to the request URI
				cparams.setChangeSet(null);
				
				// Same shape as commit, but the body carries the ROLLBACK literal.
				cparams.setStream(StreamUtil.toStream(ChangeSet.Command.ROLLBACK.getLiteralAsBytes()));
				cparams.setContentType(HttpContentTypes.TextPlain.getMimeType());
				HttpRequest req = createRequest("POST",cparams, ioBuffer);
				// allow up to 30 minutes for change sets to roll back
				HttpConnectionParams.setSoTimeout(
						req.getParams(),
						(int) TimeUnit.MILLISECONDS.convert(30,
								TimeUnit.MINUTES));
				return req;
			}
			default:
				// Any request type not listed above is rejected here.
				throw new RuntimeException("Unknown action: "
						+ coreRequest);
		}
	}

	
	
	/**
	 * Resolves the caller's resource URI through the service info registry to the storage-area
	 * resource URL.
	 */
	private String getJFSURL(
			CoreServiceRequest<StorageParams> coreRequest)
			throws Exception {
		IServiceInfoRegistry infoRegistry =  (IServiceInfoRegistry) Activator
				.getInstance()
				.getService(IServiceInfoRegistry.class);
		IRRSResourceMapping rrsMapping = infoRegistry
				.getResourceMapping(
						((StorageParams) coreRequest
								.getParameters())
								.getURI());
		String jfsUrl = rrsMapping.getJFSStorageAreaResourceUrl();
		return jfsUrl;
	}

	/**
	 * Without an override, the mapped storage-area URL gets revision set from the mapping, or
	 * removed when the mapping has none, unless the mapping is unmapped; a change parameter with
	 * the change-set URL is added when params has one; e.g. mapping revision "3" and change set C
	 * give revision=3 and change=C, then the whole URI is encoded.
	 */
	private String getUri(StorageParams params, IRRSResourceMapping rrsMapping) {
		if (params.internalGetParameter("uriOverride") != null) {
			return (String) params
					.internalGetParameter("uriOverride");
		}
		String requestURI = rrsMapping.getJFSStorageAreaResourceUrl();
		ParsedURI theURI = URIUtil.parse(requestURI);
		ListMultimap<String, String> allParams = theURI.getAllParams();
		// This cast assumes the registry returns RRSResourceMapping instances.
		if (!((RRSResourceMapping)rrsMapping).getUnmapped()) {
			if (rrsMapping.getRevision() != null) {
				allParams.put("revision", rrsMapping.getRevision());
			} else {
				allParams.removeAll("revision");
			}
		}
		if (params.getChangeSet() != null) {
			allParams.put("change", params.getChangeSet().getUrl());
		}
		theURI = theURI.setParams(allParams);
		return theURI.toURIEncodedString();
	}

	/**
	 * Builds the request, copies the header entries from params, and keeps the params on the
	 * request for the response step.
	 */
	private HttpRequest createRequest(String method, StorageParams params, IOBuffer ioBuffer) {
		IRRSResourceMapping rrsMapping = ((IServiceInfoRegistry) Activator
				.getInstance().getService(IServiceInfoRegistry.class)).getResourceMapping(params
				.getURI());

		String requestURI = getUri(params, rrsMapping);

		HttpUriRequest req = createRequest(method, requestURI, params, ioBuffer);

		// Working on a separate set lets entries be removed while iterating.
		Set<Map.Entry<String, String>> headers = Sets.newHashSet();
		headers.addAll(params.internalToHeaders());
		for (Iterator<Map.Entry<String, String>> iterator = headers.iterator(); iterator.hasNext();) {
			Map.Entry<String, String> entry = iterator.next();
			// an X-Jazz-Current header with the value false is dropped instead of being sent
			if ("X-Jazz-Current".equals(entry.getKey())) {
				// Boolean.valueOf returns the shared Boolean.FALSE for any value other than "true"
				// (case-insensitive), so the identity test holds and null or "no" also drop the
				// header.
				if (Boolean.FALSE == Boolean.valueOf(entry.getValue())) {
					iterator.remove();
				}
			}
		}
		setHeaders(req, headers);
		// processHttpResponse reads these params back from the request under this key.
		req.getParams().setParameter("params", params);
		return req;
	}

	/**
	 * POST and PUT get an entity body; every other method gets a bare request.
	 */
	private HttpUriRequest createRequest(String method, String uri, StorageParams params, IOBuffer ioBuffer) {
		boolean raw = false;
		// Conditional defaults are applied before the body is built, for DELETE as well as PUT.
		if ("PUT".equals(method) || "DELETE".equals(method)) addDefaultConditional(params);
		
		if ("POST".equals(method) 
				|| "PUT".equals(method)) {
			WrappedHttpEntityEnclosingRequest req = new WrappedHttpEntityEnclosingRequest(new BasicHttpEntityEnclosingRequest(
					method, uri));
			byte[] bytes = null;
			if (raw) {
				if (params.getModel() != null) {
					bytes = RDFWriterUtil.serializeModelToUTF8(params.getModel(), "");
				}
				else {
					try {
						bytes = StreamUtil.toBytes(params.getStream());
					} catch (IOException e) {
						throw Throwables.propagate(e);
					}
				}
			}
			else {
				// processInput returns the stream bytes unchanged unless the content is RDF/XML.
				bytes = processInput(method, params);
			}
			
            // With no bytes the request is sent without an entity.
            if (bytes != null) {
            	try {
            		// The bytes are handed to ioBuffer, which supplies the stream the entity
            		// reads; the length comes from the array.
            		InputStream ioStream = ioBuffer.writeBytes(bytes);
					BasicHttpEntity entity = new BasicHttpEntity();
					entity.setContent(ioStream);
					entity.setContentLength(bytes.length);
					// only setting the content type if specified by the params - the dt should handle this
					if (params.getContentType() != null) {
						entity.setContentType(params.getContentType());
					}
					req.setEntity(entity);
				} catch (Exception e) {
					com.google.common.base.Throwables.propagate(e);
				} 
            }
			return req;
		}
		else {
			WrappedHttpRequest req = new WrappedHttpRequest(new BasicHttpRequest(method, uri));
			return req;
		}
	}

	private void addDefaultConditional(StorageParams parameters) {
		if (parameters.getIfDoesNotMatch() == null && parameters.getIfMatches() == null) {
			parameters.setIfMatches("*");
		}
	}

	/**
	 * Prepare the data for upload.
	 * 
	 * For RDF/XML content:
	 * 1.  Relativize URIs
	 * 2.  Add placeholder attributes where needed
	 * 3.  Schema validation 
	 * Other content is passed through unchanged.
	 * 
	 * @param method
	 * @param params
	 * @return the bytes to send
	 */
	private byte[] processInput(String method, StorageParams params) {
		PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, "processInput");
		try {
			// Any content type other than RDF/XML is sent byte for byte; an IOException is wrapped
			// unchecked.
			HttpContentType ct = HttpContentTypes.fromString(params.getContentType());
			
			// not transforming non-RDF/XML data
			if (!HttpContentTypes.RdfXml.equals(ct)) {
				try {
					return StreamUtil.toBytes(params.getStream());
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
			
			InputStream stream;
			// A model takes precedence over the stream and is serialized to UTF-8.
			if (params.getModel() != null) {
				perfLog.startTiming("toStream");
				stream = StreamUtil.toStream(RDFWriterUtil
						.serializeModelToUTF8(params.getModel(), ""));
			} else {
				stream = params.getStream();
				// Neither model nor stream yields an empty body.
				if (stream == null) {
					return new byte[0];
				}
			}

			String relativeTo;
			perfLog.startTiming("relativeTo");
			try {
				IServiceInfoRegistry infoReg = serviceProvider
						.getService(IServiceInfoRegistry.class);
				IRRSResourceMapping parsedInfo = infoReg
						.getResourceMapping(params.getURI());
				String rrsFrontingResourceUrl = parsedInfo
						.getRRSFrontingResourceUrl();
				// With no fronting URL, links are relativized against ""; a POST uses the fronting
				// URL plus "/placeholder", e.g. ".../res" becomes ".../res/placeholder", while
				// other methods use the fronting URL itself.
				if (rrsFrontingResourceUrl == null) {
					relativeTo = "";
				} else {
					if ("POST".equals(method)) {
						relativeTo = rrsFrontingResourceUrl + "/placeholder";
					} else {
						relativeTo = parsedInfo.getRRSFrontingResourceUrl();
					}
				}
			} catch (Exception e) {
				throw Throwables.propagate(e);
			}
		
			IDataTransformService service = serviceProvider
					.getService(IDataTransformService.class);
			
			DataTransformParams dtParams = new DataTransformParams();
			dtParams.setStream(stream);
			dtParams.setResultStyle(ResultStyle.BYTES);
			dtParams.setValidationPolicy(ValidationPolicy.RRC_XHTML_SCHEMA);
			dtParams.setIncludeErrors(false);
			dtParams.setLinkStyle(LinkStyle.RELATIVE);
			dtParams.setURIStyle(URIStyle.JPI);
			dtParams.setIncludeXMLHeader(false);
			
			// An explicit placeholder from params wins over relativeTo.
			if ("POST".equals(method) || "PUT".equals(method)) {
				if (params.getPlaceholder() == null) {
					dtParams.setPlaceholder(relativeTo);
				}
				else {
					dtParams.setPlaceholder(params.getPlaceholder());
				}
			}
			
			dtParams.setBaseURL(relativeTo);

	        perfLog.startTiming("transform");
			DataTransformResult transformXMLData = service.transformXMLData(dtParams);
			// Any transform error aborts the upload with a ValidationException carrying the
			// errors.
			if (transformXMLData.getErrors().isEmpty() == false) {
				throw new ValidationException(transformXMLData.getErrors());
			}
				
			perfLog.startTiming("getBytes");
			byte[] relativizedJTSbytes = transformXMLData.getBytes();

			return relativizedJTSbytes;
		} catch (RRSException e) {
			perfLog.endTiming(e);
			throw e;
		} finally {
			perfLog.endTiming();
		}	
	}

	/**
	 * Each operation method builds a request of its type from the parameters, executes it and
	 * returns the response.
	 */
	public IServiceResponse iterate(StorageParams parameters) {
		return IStorageService.ITERATE.create(parameters).execute();
	}

	public IServiceResponse createResource(StorageParams parameters) {
		return IStorageService.CREATE.create(parameters).execute();
	}

	public IServiceResponse updateResource(StorageParams parameters) {
		return IStorageService.UPDATE.create(parameters).execute();
	}

	public IServiceResponse mergeResource(StorageParams parameters) {
		return IStorageService.MERGE.create(parameters).execute();
	}

	@Override
	public IServiceResponse retrieveResource(StorageParams parameters) {
		return IStorageService.RETRIEVE.create(parameters).execute();
	}

	public IServiceResponse retrieveHistory(StorageParams parameters) {
		return IStorageService.RETRIEVE_HISTORY.create(parameters).execute();
	}

	public IServiceResponse deleteResource(StorageParams parameters) {
		return IStorageService.DELETE.create(parameters).execute();
	}

	public IServiceResponse checkForResource(StorageParams parameters) {
		return IStorageService.CHECK.create(parameters).execute();
	}
	
	@Override
	public IServiceResponse createChangeSet(StorageParams parameters) {
		return IStorageService.CREATE_CS.create(parameters).execute();
	}

	@Override
	public IServiceResponse commitChangeSet(StorageParams parameters) {
		return IStorageService.COMMIT_CS.create(parameters).execute();
	}

	@Override
	public IServiceResponse rollbackChangeSet(StorageParams parameters) {
		return IStorageService.ROLLBACK_CS.create(parameters).execute();
	}

	
	/**
	 * Wraps the HTTP reply, records per-type properties, fills in a URI when the response has
	 * none, and for commit or rollback finishes the change set.
	 */
	public IServiceResponse processHttpResponse(CoreServiceRequest<StorageParams> coreRequest, HttpRequest httpRequest,
			HttpResponse httpResponse) {
		
		PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, "processHttpResponse", httpRequest);
		
		// These are the params createRequest stored; for change-set operations they are the ones
		// obtained through as().
		StorageParams params = (StorageParams) httpRequest.getParams().getParameter("params");

		ServiceResponse sr = RESPONSEHANDLER.handleResponse(httpRequest, httpResponse);
		// makes the data transform parameters accessible via the IServiceResponse
		sr.setProperty("dtparams", coreRequest.getParameters().getDataTransformParams());
		StorageRequest storageRequest = (StorageRequest) coreRequest.getRequestType();
		// For commit and rollback the response URI becomes the change-set URL the request was sent
		// to.
		if(storageRequest == StorageRequest.COMMIT_CS)
		{
			sr.setProperty("method", "POST");
			sr.setURI(httpRequest.getRequestLine().getUri());
		}else if(storageRequest == StorageRequest.ROLLBACK_CS){
			sr.setProperty("method", "POST");
			sr.setURI(httpRequest.getRequestLine().getUri());
		}else if(storageRequest  == StorageRequest.RETRIEVE_HISTORY){
			sr.setProperty("retrieveHistory", Boolean.TRUE);
		}else if(storageRequest  == StorageRequest.ITERATE){
			// Iterate results are marked to skip JPI mapping.
			sr.setExcludeJPIMapping(true);
		}
		

		// With no server path, the fronting URL is used, or the storage-area URL when there is no
		// fronting URL.
		if (sr.getServerPathURI() == null) {
			IRRSResourceMapping parsedInfo = ((IServiceInfoRegistry) Activator.getInstance().getService(IServiceInfoRegistry.class))
					.getResourceMapping(params.getURI());
			if (parsedInfo.getRRSFrontingResourceUrl() == null) {
				try {
					sr.setURI(parsedInfo.getJFSStorageAreaResourceUrl());
				} catch (Exception e) {
					throw Throwables.propagate(e);
				}
			}
			else {
				sr.setURI(parsedInfo.getRRSFrontingResourceUrl());
			}
		}
		
		// The change set is read from the core request's own parameters, not from those stored in
		// the request.
		StorageParams original = (StorageParams) coreRequest.getParameters();
		
		if (storageRequest == StorageRequest.COMMIT_CS) {
			perfLog.startTiming("firePostCommit");
			ChangeSet changeSet = original.getChangeSet();
			// Order matters: the commit response is recorded, queued requests run in bulk,
			// post-commit listeners fire, and only then is the change set disposed.
			changeSet.setCommitResponse(sr);
			processPostCommitQueue(params, changeSet,sr);
			original.getChangeSet().firePostCommit(original, sr);
			DisposableManager.getDispableManager().disposeNow(original.getChangeSet());
		}
		else if (storageRequest == StorageRequest.ROLLBACK_CS) {
			perfLog.startTiming("fireRollback");
			original.getChangeSet().fireRollback(original, sr);
			DisposableManager.getDispableManager().disposeNow(original.getChangeSet());
		}

		perfLog.endTiming(httpResponse);
		return sr;
	}

	/**
	 * Drains the post-commit queue until it returns null, clears each request's "changeset"
	 * parameter, and runs them in one bulk call only when at least one was queued.
	 */
	private void processPostCommitQueue(CoreParams params, ChangeSet changeSet, IServiceResponse commitSr) {
		List<IServiceRequest> batchCmd = Lists.newArrayList();
		if (changeSet != null) {
			for (IServiceRequest req; (req = changeSet.removeFromPostCommitQueue()) != null; ) {
				ServiceParams reqParams = req.getParameters();
				reqParams.internalSetParameter("changeset", null);
				batchCmd.add(req);
			}
		}
		if (batchCmd.size() > 0) {
			CoreServices.bulk(params, batchCmd);
		}	
	}

	/**
	 * Only RETRIEVE requests are routed to processRequests.
	 */
	public boolean select(IRequestType requestType) {
		if (requestType == IStorageService.RETRIEVE.getRequestType()) {
			return true;
		}
		return false;
	}

	public boolean shouldPreRequestFailureStopExecution(IServiceExchange exchange) {
		return false;
	}

	/**
	 * For RETRIEVE requests with a baseline and no revision in the URI, groups them by baseline,
	 * asks for the version URL of each URI in that baseline, and rewrites the matching request's
	 * URI; e.g. two requests for baseline B with u1 and u2 make one lookup, and u1 mapped to v1
	 * sets that request's URI to v1.
	 */
	public void processRequests(CoreParams coreParameters,
			Multimap<IRequestType, IServiceRequest> requestsByType) {
		Collection<IServiceRequest> reqs = requestsByType.get(IStorageService.RETRIEVE.getRequestType());
		if (!reqs.isEmpty()) {
			ArrayListMultimap<String, IServiceRequest> baseline2isr = null;
			for (IServiceRequest isr : reqs) {
				StorageParams p = (StorageParams) isr.getParameters();
				if (p.getBaseline() != null) {
					ParsedURI uri = URIUtil.parse(p.getURI());
					String revision = uri.getFirstParamValue("revision");
					if (revision == null) {
						if (baseline2isr == null) {
							baseline2isr = ArrayListMultimap.<String, IServiceRequest>create();
						}
						baseline2isr.put(p.getBaseline(), isr);
					}
				}
			}
			// No baseline-scoped request means nothing to rewrite.
			if (baseline2isr == null) return;
			
			final Function<IServiceRequest, String> isr2uri = new Function<IServiceRequest, String>() {
				@Override
				public String apply(IServiceRequest isr) {
					return ((StorageParams) isr.getParameters()).getURI();
				}
			};
			// Maps.uniqueIndex throws IllegalArgumentException if two requests share a URI;
			// requests without a URI are left out.
			ImmutableMap<String, IServiceRequest> uri2ReqMap = Maps.uniqueIndex(
					Collections2.filter(reqs,new Predicate<IServiceRequest>() {
						public boolean apply(IServiceRequest isr) {
							if (((StorageParams) isr.getParameters()).getURI() != null)
								return true;
							return false;
						}}), isr2uri); 
			
			Iterator<Entry<String, Collection<IServiceRequest>>> iterator = baseline2isr.asMap().entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<String, Collection<IServiceRequest>> entry = iterator.next();

				// The cast holds because ArrayListMultimap stores its values as lists; null URIs
				// are dropped before the lookup.
				Collection<String> uris = Collections2.filter(
					Lists.transform(
						(List<IServiceRequest>) entry.getValue(),
						isr2uri),
					Predicates.notNull());
				Map<String,String> uri2versionUrls = BaselineVersionUtil.getInstance().getVersionUrlsInBaseline(coreParameters.getOauthToken(), uris, entry.getKey());
				for (Entry<String,String> entry2 : uri2versionUrls.entrySet()) {
					StorageParams params = (StorageParams) ((IServiceRequest) uri2ReqMap.get(entry2.getKey())).getParameters();
					params.setURI(entry2.getValue());
				}
			}
		}
	}

	public RequestSequence createPreRequestSequence(CoreParams coreParameters,
			Multimap<IRequestType, IServiceRequest> requestsByType) {
		// No pre-request sequence is needed.
		return null;
	}

	/**
	 * The adapter factory copies this list only when it creates a change set, so a listener added
	 * later does not reach change sets that already exist.
	 */
	public void addChangeSetListener(IChangeSetListener changeSetListener) {
		changeListeners.add(changeSetListener);
	}
	
	public void removeChangeSetListener(IChangeSetListener changeSetListener) {
		changeListeners.remove(changeSetListener);
	}

	protected String getServiceName() {
		return IStorageService.class.getName();
	}

}
