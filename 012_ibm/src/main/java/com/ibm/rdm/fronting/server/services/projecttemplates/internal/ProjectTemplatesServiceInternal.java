/*
 * Serves the project-templates collection over HTTP: GET returns every template the caller can
 * reach as one RDF/XML document, POST either uploads a template archive or starts an asynchronous
 * template command, and DELETE, HEAD and PUT are refused with method-not-allowed. doGetInternal
 * runs the permission checks and then calls getProjectTemplates, which queries for template
 * resources, loads each one through ProjectTemplateUtil and merges their models. doPostInternal
 * picks its path from the request Content-Type via isTemplateUpload. It then hands a request
 * command to the ICommandRunnerService obtained from Activator, always calling preValidate first.
 * The multipart helpers wrap a stream as a MimeMultipart and read named form fields from it.
 */
package com.ibm.rdm.fronting.server.services.projecttemplates.internal;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMProjectTemplates;
import com.ibm.rdm.fronting.server.common.projecttemplates.ProjectTemplate;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.core.internal.InternalDomainServiceBase;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.RequestUtils;
import com.ibm.rdm.fronting.server.core.request.async.ICommandRunnerService;
import com.ibm.rdm.fronting.server.core.request.async.internal.IAsyncRRSCommandResult;
import com.ibm.rdm.fronting.server.exception.ForbiddenException;
import com.ibm.rdm.fronting.server.exception.NotFoundException;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.team.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;

import javax.activation.DataSource;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMultipart;

import org.apache.http.Header;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicStatusLine;

/**
 * The service class for POST and GET on project templates.
 * 
 */
public class ProjectTemplatesServiceInternal extends InternalDomainServiceBase {

	protected RRCConstants.Service getServiceInfo(String requestURI) {
		return RRCConstants.Service.ProjectTemplates;
	}

	@Override
	public boolean requiresLicenseCheck() {
		return true;
	}

	@Override
	public void doDeleteInternal(InternalHttpExecutionContext context)
			throws Exception {
		throw RRSException.newMethodNotAllowException();
	}

	@Override
	public void doGetInternal(InternalHttpExecutionContext context)
			throws Exception {
		// Permission and template security checks both run before the query is built, so the
		// response is only filled in once both have returned.
		this.checkPermissions(context, null, null);

		ProjectTemplateUtil.getInstance().checkSecurity(context);

		HttpRequest request = context.getRequest();
		HttpResponse response = context.getResponse();
		String requestURI = RequestUtils.getRequestURI(request);

		InputStream is = null;

		// The whole body is built in memory first, so its exact byte length can be sent as
		// Content-Length below.
		byte[] responseContents = getProjectTemplates(context);
		// ===setup the response
		String contentType = HttpContentTypes.RdfXml.getMimeType();
		is = new ByteArrayInputStream(responseContents);

		BasicHttpEntity outEntity = new BasicHttpEntity();
		response.setEntity(outEntity);
		outEntity.setContent(is);

		response.setHeader(HttpHeaders.CONTENT_LENGTH,
				String.valueOf(responseContents.length));
		// The charset parameter matches the UTF-8 encoding that getProjectTemplates uses when
		// turning the RDF text into bytes.
		response.setHeader(
				HttpHeaders.CONTENT_TYPE,
				contentType + ";charset="
						+ CharSet.Utf8.toString());

		// add Location
		int statusCode = HttpStatus.SC_OK;
		response.setStatusCode(statusCode);
		// Location echoes the request URI, since the collection itself is the resource being
		// returned.
		response.setHeader(HttpHeaders.LOCATION, requestURI);

	}

	@Override
	public void doHeadInternal(InternalHttpExecutionContext context)
			throws Exception {
		throw RRSException.newMethodNotAllowException();
	}

	@Override
	public void doPostInternal(InternalHttpExecutionContext context)
			throws Exception {
		// Jar or multipart-form bodies are uploads run synchronously; any other body becomes an
		// asynchronous command whose task URI is returned.
		boolean templateUpload = isTemplateUpload(context);
		if (templateUpload) {
			ICommandRunnerService svc = (ICommandRunnerService) Activator
					.getInstance()
					.getService(ICommandRunnerService.class);
			ProjectTemplatesUploadRequest reqCommand = (ProjectTemplatesUploadRequest) ProjectTemplatesUploadRequest
					.create(context, this);

			// Validation runs on this thread before the command is handed to the runner, so its
			// errors are raised before any work starts.
			reqCommand.preValidate();

			svc.runCommand(reqCommand);
			// When the upload yields no metadata URI, this method sets no Location, status or body
			// at all.
			if (reqCommand.getProjectTemplateMetadataUri() != null) {
				context.getResponse().removeHeaders(HttpHeaders.LOCATION);
				context.getResponse().addHeader(HttpHeaders.LOCATION,
						reqCommand.getProjectTemplateMetadataUri());

				// 201 Created
				BasicStatusLine statusLine = new BasicStatusLine(
						context.getRequest().getProtocolVersion(),
						HttpStatus.SC_CREATED, "Created");
				context.getResponse().setStatusLine(statusLine);

				//build json response
				JSONObject jsonResponse = new JSONObject();
				// The Location field repeats the header value, and the name field is added only
				// when the command reports one, so the JSON may hold just {"Location": ...}.
				if (reqCommand.getProjectTemplateMetadataUri() != null) {
					jsonResponse.put(HttpHeaders.LOCATION,
							reqCommand.getProjectTemplateMetadataUri());
				}
				if (reqCommand.getProjectTemplateName() != null) {
					jsonResponse.put("Project_Template_Name",
							reqCommand.getProjectTemplateName());
				}

				//return response as json 
				byte[] responseBytes = jsonResponse.toString().getBytes(
						CharSet.Utf8.getJavaNioCanonicalForm());
				HttpResponse response = context.getResponse();

				setResponseEntity(response, new ByteArrayInputStream(
						responseBytes));
				// Content-Length counts the UTF-8 bytes of the JSON text, not its characters, so
				// non-ASCII template names still match the body length.
				response.setHeader(HttpHeaders.CONTENT_LENGTH,
						responseBytes.length + "");
				response.removeHeaders(HttpHeaders.CONTENT_TYPE);
				// The JSON body is labelled text/plain; any Content-Type already on the response
				// is removed first so that only one is sent.
				response.addHeader(HttpHeaders.CONTENT_TYPE,
						HttpContentTypes.TextPlain.getMimeType());

			}

		} else {

			ICommandRunnerService svc = (ICommandRunnerService) Activator
					.getInstance()
					.getService(ICommandRunnerService.class);
			ProjectTemplatesPostRequest reqCommand = (ProjectTemplatesPostRequest) ProjectTemplatesPostRequest
					.create(context, this);

			reqCommand.preValidate();

			// runCommandAsync returns a status whose task URI the client can follow; the template
			// work need not be finished when this method returns.
			IAsyncRRSCommandResult status = svc.runCommandAsync(reqCommand);

			ProjectTemplateUtil.getInstance().addLastModifiedHeader(context,
					status);

			context.getResponse().removeHeaders(HttpHeaders.LOCATION);
			context.getResponse().addHeader(HttpHeaders.LOCATION,
					status.getTaskUri());

			// Unlike the upload path, this path sets no response body here, only headers and the
			// status line.
			ProjectTemplateUtil.getInstance()
					.setAcceptedStatusLineOnResponse(context);
		}
	}

	private boolean isTemplateUpload(InternalHttpExecutionContext context) {
		boolean isTemplateUpload = false;
		// Only the first Content-Type header is inspected, and startsWith lets values carrying
		// parameters, such as a multipart type followed by a boundary, still match.
		Header firstHeader = context.getRequest().getFirstHeader(HttpHeaders.CONTENT_TYPE);
		if (firstHeader != null
				&& firstHeader.getValue() != null
				&& (firstHeader.getValue().startsWith(
						HttpContentTypes.Jar.getMimeType()) || firstHeader
						.getValue().startsWith(
								HttpContentTypes.WWWMultipartForm.getMimeType()))) {
			isTemplateUpload = true;
		}
		return isTemplateUpload;
	}

	@Override
	public void doPutInternal(InternalHttpExecutionContext context)
			throws Exception {
		throw RRSException.newMethodNotAllowException();
	}

	public byte[] getProjectTemplates(InternalHttpExecutionContext context)
			throws Exception {
		// Selects resources that are part of the front-side project-templates collection and are
		// typed as project templates.
		String queryExpr = "dc:isPartOf=<"
				+ Config.getInstance().getRDMFrontSideURL()
				+ "/"
				+ RRCConstants.Service.ProjectTemplates.getName()
				+ "> and "
				+ "rdf:type=<" + RRMProjectTemplates.projectTemplateType + ">";
		QueryResults queryResults = QueryServiceUtil.query(queryExpr,
				new String[] { "etag" }, null, context, null, true);
		// ===create an empty model
		Model model = RRMProjectTemplates.initialiseRRMModel();

		// With no query results the loop is skipped, and the model is still serialised, holding
		// only what initialiseRRMModel put there.
		for (Result result : queryResults.getResults()) {

			// Each result is expected to bind the template's URI under the name resource.
			String frontSideUrl = result
					.getBindingByName("resource").getUri();

			try {
				ProjectTemplate projectTemplate = ProjectTemplateUtil
						.getInstance().doGetProjectTemplatePojo(
								frontSideUrl, context);


				// A template whose lookup or archive access check throws NotFoundException or
				// ForbiddenException is dropped, so one such template does not fail the whole
				// listing; any other exception propagates.
				ProjectTemplateUtil.getInstance().checkAccessToTemplateArchive(
						frontSideUrl, projectTemplate, context);

				// add the template's resource model to the result model
				model.add(projectTemplate
						.getResourceModel());
			} catch (NotFoundException e) {
				// templates that are missing are skipped
			} catch (ForbiddenException e) {
				// templates that are not accessible are skipped
			}
		}

		StringWriter bookmarkStringWriter = new StringWriter();

		// RDF/XML-ABBREV is Jena's abbreviated RDF/XML writer; the resulting string is then
		// encoded as UTF-8 to match the charset declared in doGetInternal.
		model.write(bookmarkStringWriter, "RDF/XML-ABBREV");

		String content = bookmarkStringWriter.toString();

		return content.getBytes(CharSet.Utf8
				.toString());
	}

	private MimeMultipart getMimeMultiPart(final String initialContentType,
			final InputStream contentStream) throws MessagingException {
		// The anonymous DataSource exposes the given stream and content type, and the content type
		// carries the boundary MimeMultipart needs to split the parts; asking it for an output
		// stream throws UnsupportedOperationException.
		MimeMultipart multiPart = new MimeMultipart(new DataSource() {

			public OutputStream getOutputStream() throws IOException {
				throw new UnsupportedOperationException(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).WrapperResourceChangeValidator_OuputStreams_Are_Not_Supported);
			}

			public String getName() {
				return null;
			}

			public InputStream getInputStream() throws IOException {
				return contentStream;
			}

			public String getContentType() {
				return initialContentType;
			}
		});
		return multiPart;
	}

	private String getMultipartFormParam(MimeMultipart mp, String paramName)
			throws MessagingException, IOException {
		String fileParamName = "Content-Disposition";
		String val = null;
		// Parts are scanned from index 1 onward; the first whose first Content-Disposition header
		// contains paramName as a substring and has non-null content gives the result, and null is
		// returned when none matches.
		for (int i = 1, n = mp.getCount(); i < n && val == null; i++) {

			BodyPart bp = mp.getBodyPart(i);
			String[] bp_headers = bp.getHeader(fileParamName);
			if (bp_headers != null && bp_headers.length > 0) {

				if (bp_headers[0].contains(paramName)) {
					Object content = bp.getContent();
					if (content != null) {
						val = content.toString();
						break;
					}
				}
			}
		}
		return val;
	}

	private String getUserMimeType(MimeMultipart mp) throws MessagingException,
			IOException {
		String fileParamName = "Content-Disposition";
		String userMimeType = null;

		try {
			// Same scan as getMultipartFormParam for the fixed field userMimeType, except that any
			// exception while reading is printed and null is returned instead of being thrown.
			for (int i = 1, n = mp.getCount(); i < n && userMimeType == null; i++) {

				BodyPart bp = mp.getBodyPart(i);
				String[] bp_headers = bp.getHeader(fileParamName);
				if (bp_headers != null && bp_headers.length > 0) {

					if (bp_headers[0].contains("userMimeType")) {
						Object content = bp.getContent();
						if (content != null) {
							userMimeType = content.toString();
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userMimeType;

	}
}
