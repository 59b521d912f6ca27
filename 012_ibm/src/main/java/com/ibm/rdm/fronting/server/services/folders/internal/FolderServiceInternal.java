/*
 * Serves folder resources by HTTP verb, with GET handled in two ways. A GET with a
 * containedResources query parameter lists the folder's members through the contained-resources
 * service, optionally limited to a baseline. Any other GET either runs the team-ownership command
 * or reads the stored folder RDF and rewrites it relative to the request URI. POST first sends a
 * HEAD to storage to confirm the folder exists, then runs the folder post command, asynchronously
 * when it is a recursive update. PUT and DELETE are handed entirely to command objects.
 */
package com.ibm.rdm.fronting.server.services.folders.internal;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.HttpStatusMessages;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.folder.ContainedResources;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRS30;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.internal.IHttpClientWrapperService;
import com.ibm.rdm.fronting.server.core.internal.InternalDomainServiceBase;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.RequestUtils;
import com.ibm.rdm.fronting.server.core.internal.request.IRRSServiceCommand;
import com.ibm.rdm.fronting.server.core.nav.ContainedResourceParams;
import com.ibm.rdm.fronting.server.core.nav.IContainedResourcesService;
import com.ibm.rdm.fronting.server.core.request.async.ICommandRunnerService;
import com.ibm.rdm.fronting.server.core.request.async.internal.IAsyncRRSCommandResult;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.util.HttpClientUtil;
import com.ibm.rdm.fronting.server.util.UriUtil;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.repository.common.util.NLS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicStatusLine;

public class FolderServiceInternal extends InternalDomainServiceBase {
	private static Log logger = LogFactory.getLog(FolderServiceInternal.class);
	
	public static Log getLogger() {
		return logger;
	}

	/**
	 * Every request URI maps to the Folders service; the argument is not consulted.
	 */
	protected RRCConstants.Service getServiceInfo(String requestURI){
		return RRCConstants.Service.Folders;
	}
	
	
	public void doDeleteInternal(InternalHttpExecutionContext context) throws Exception {
		
		IRRSServiceCommand deleteRequest;
		deleteRequest = FolderDeleteRequest.create(context);
		deleteRequest.call();

	}

	/**
	 * Returns null when inBaseline is absent, so callers treat null as "no baseline"; a present
	 * but empty value such as "?inBaseline=" is rejected as a bad request rather than read as
	 * absent.
	 */
	static String getInBaseline(InternalHttpExecutionContext context) throws Exception {
		String inBaseline = RequestUtils.getFirstParameterValue(context.getRequest(), "inBaseline");
		if(inBaseline != null && inBaseline.length() == 0)
			throw RRSException.newBadRequestException(RRSNLS.getNLS(ServerMessages.class).FolderServiceInternal_5);
		return inBaseline;
	}

	public void doGetInternal(InternalHttpExecutionContext context) throws Exception {
		// The contained-resources branch is chosen only when the query carries a
		// containedResources parameter; see isFolderGet.
		boolean containedResources = !isFolderGet(context.getRequest());
		String requestURI = RequestUtils.getRequestURI(context.getRequest());
		String storageUri = null;
		String inBaseline = getInBaseline(context);
		if (containedResources) {
			String strippedRequestURI = requestURI;
			// The query is cut off so the target is the bare folder URI, e.g.
			// ".../f1?containedResources=x" becomes ".../f1".
			if (strippedRequestURI.indexOf("?") > -1) {
				strippedRequestURI = strippedRequestURI.substring(0, strippedRequestURI.indexOf("?"));
			}
			IContainedResourcesService crs = Activator.getInstance().getService(IContainedResourcesService.class);
			ContainedResourceParams params = context.getStorageParams().as(ContainedResourceParams.class);
			params.setTargetURI(strippedRequestURI);
			
			if(inBaseline != null) {
				// A null revision means the folder has no revision in that baseline, so the
				// request fails with 404 before any listing is attempted.
				String revisionStorageUrl = QueryServiceUtil.getResourceRevisionForBaseLine(strippedRequestURI, inBaseline, context);
				if (revisionStorageUrl == null)
					throw new RRSException(NLS.bind(RRSNLS.getNLS(ServerMessages.class).FolderServiceInternal_1,  new String[] { strippedRequestURI }), 404);
				params.setBaseline(inBaseline);
			}
				
			IServiceResponse sr = crs.getContainedResources(params);
			ContainedResources cr = (ContainedResources) sr.getAdapter(ContainedResources.class);
			BasicHttpEntity outEntity = new BasicHttpEntity();
			context.getResponse().setEntity(outEntity);
			// The body is encoded as UTF-8 to match the charset declared in the Content-Type
			// header set just below.
			outEntity.setContent(new ByteArrayInputStream(cr.toRDFString().getBytes(CharSet.Utf8.getJavaNioCanonicalForm())));
			context.getResponse().setHeader("Content-Type", HttpContentTypes.ApplicationXml.getMimeType() + ";charset=UTF-8");
			String sval;
			// The raw XSD time goes out as X-Last-Modified-XSD; if it cannot be parsed, only the
			// stack trace is printed and the response still succeeds, just without Last-Modified.
			if ((sval =sr.getLastModifiedTime()) != null) {
				context.getResponse().setHeader("X-Last-Modified-XSD", sval);
				try {
					Timestamp time = DateFormatterUtil.parseTimeXSD(sval);
					context.getResponse().setHeader("Last-Modified", DateFormatterUtil.formatTimeRFC822(time));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			// This branch builds its whole response here and returns, so it never reaches the
			// storage call below.
			context.getResponse().setStatusLine(context.getResponse().getProtocolVersion(), HttpStatus.SC_OK, RRSNLS.getNLS(HttpStatusMessages.class).SC_OK);
			return;
		} else {
			// Requests whose base URI ends in "/teamOwnership" are handled entirely by the
			// team-ownership command.
			if (getIsTeamOwnership(context)) {
				IRRSServiceCommand getRequest = FolderTeamOwnershipGetRequest.create(context, this);
				getRequest.call();
				return;
			}
			// storageUri is assigned only on this path; the other paths return earlier, so it is
			// set when the storage call below runs.
			storageUri = getStorageLocation(requestURI);
		}
				
		IHttpClientWrapperService httpClient = context.getClientWrapper();
		
		HttpResponse jfsResponse = httpClient.getResource(storageUri, context.getRequest());
		
		// The finally block finalizes the storage response on every path, including the
		// RRSException thrown for unexpected statuses.
		try {
			
			if (HttpStatus.SC_OK == jfsResponse.getStatusLine().getStatusCode()) {
				InputStream content = jfsResponse.getEntity().getContent();
				
				String aboutUri = RequestUtils.getBaseUri(context.getRequest().getRequestLine().getUri(),false);	
				
				//re-serialize the stored folder RDF relative to the request's base URI
				Model folderModel = RRS30.createModel().read(content, aboutUri);
				RDFWriter writer = folderModel.getWriter("RDF/XML-ABBREV");
				// Sets the writer so that references within the same document are written as
				// relative URIs against aboutUri.
				writer.setProperty("relativeURIs","same-document");
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				writer.write(folderModel, bos, aboutUri);
				
				BasicHttpEntity outEntity = new BasicHttpEntity();
				context.getResponse().setEntity(outEntity);
				outEntity.setContent(new ByteArrayInputStream(bos.toByteArray()));
				
				// Headers are copied from the storage response, using aboutUri for any that must
				// point at the fronting URI.
				HttpClientUtil.setResponseHeaders(context.getResponse(), jfsResponse, aboutUri);				
				context.getResponse().setStatusLine(jfsResponse.getStatusLine());
			} else if (HttpStatus.SC_NOT_MODIFIED == jfsResponse.getStatusLine().getStatusCode()) {
				HttpClientUtil.setResponseHeaders(context.getResponse(), jfsResponse, requestURI);
				context.getResponse().setStatusLine(jfsResponse.getStatusLine());
			} else {
				throw new RRSException(jfsResponse);
			}
		} finally {
			httpClient.finalizeResponse(jfsResponse);
		}

	}
	
	public void doHeadInternal(InternalHttpExecutionContext context) throws Exception {
		
			super.doHeadInternal(context);
		
	}
	
	public void doPostInternal(InternalHttpExecutionContext context) throws Exception {
		// The query is removed before the URI is mapped to its storage location.
		String requestURI = UriUtil.stripQuery(RequestUtils.getRequestURI(context.getRequest()));
		IHttpClientWrapperService httpClient = context.getClientWrapper();
		String folderStorageUri = getStorageLocation(requestURI);
		// A HEAD against storage confirms the target folder exists before any post command runs.
		HttpResponse jfsResponse = httpClient.headResource(folderStorageUri, context.getRequest());
		
		int rc;
		try {
			// A null or non-200 response aborts the request, so rc below is assigned only after
			// the status is known to be 200.
			if (jfsResponse == null || jfsResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				throw new RRSException(jfsResponse);
			rc = jfsResponse.getStatusLine().getStatusCode();
			context.getResponse().setStatusLine(jfsResponse.getStatusLine());
			// Storage headers are copied only when storage reports a Content-Location;
			// Content-Length is then forced to 0 because no body is forwarded.
			Header header = jfsResponse.getFirstHeader("Content-Location");
			if (header != null) {
				HttpClientUtil.setResponseHeaders(context.getResponse(), jfsResponse, requestURI);
				context.getResponse().setHeader("Content-Length", "0");
			}
		} finally {
			httpClient.finalizeResponse(jfsResponse);
		}
		if (HttpStatus.SC_OK == rc){					
			ICommandRunnerService commandRunner = Activator.getInstance().getService(ICommandRunnerService.class);
			IRRSServiceCommand request = FolderPostRequest.create(context);
			// A recursive update runs asynchronously: any existing Location is removed so the
			// response carries only the task URI, and the status becomes 202 so the client polls
			// that task. Any other post command runs synchronously.
			if(request instanceof UpdateRecursivePostRequest){
				IAsyncRRSCommandResult status = commandRunner.runCommandAsync(request);
				context.getResponse().removeHeaders("Location");
				String taskUri = status.getTaskUri();
				context.getResponse().addHeader("Location", taskUri);
				BasicStatusLine statusLine = new BasicStatusLine(context.getRequest().getProtocolVersion(), HttpStatus.SC_ACCEPTED,
						RRSNLS.getNLS(HttpStatusMessages.class).SC_ACCEPTED);
				context.getResponse().setStatusLine(statusLine);
			}else
			commandRunner.runCommand(request);
		}
	}
	
	public void doPutInternal(InternalHttpExecutionContext context) throws Exception {
		IRRSServiceCommand putRequest;
		putRequest = FolderPutRequest.create(context, this);
		putRequest.call();
	}
	
	private boolean getIsTeamOwnership(InternalHttpExecutionContext context) throws Exception{
		// The suffix is tested on the base URI returned by RequestUtils.getBaseUri, not on the raw
		// request URI with its query.
		String baseUri = RequestUtils.getBaseUri(context.getRequest().getRequestLine().getUri(),false);
		return baseUri.endsWith("/teamOwnership");
	}
	
	@Override
	public boolean requiresLicenseCheck() {
		return true;
	}
	
	
	
	/**
	 * Returns false only when the query map has a containedResources key; the value is ignored, so
	 * any containedResources parameter selects the listing branch in doGetInternal.
	 */
	public static boolean isFolderGet(HttpRequest request) {
		String requestURIString = RequestUtils.getRequestURI(request);
		Map<String, String> params = RequestUtils.buildQueryParamsMap(requestURIString);
		boolean containedResources = false;
		if (params.containsKey("containedResources")) {
			containedResources = true;
		}
		return !(containedResources);
	}
}
