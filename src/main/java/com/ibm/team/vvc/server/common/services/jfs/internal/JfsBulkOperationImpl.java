/*
 * Collects JFS create, read, update, delete and exists requests, each keyed by its target
 * location. They are sent as the parts of a single multipart "batch" POST to the configured bulk
 * operations service. The multipart reply is then split back into per-location responses and
 * exceptions. Each queued operation builds its own request through the shared JfsHttpServiceImpl.
 * Because the map keeps insertion order, the nth reply part can be paired with the nth queued
 * operation. Nothing clears the queue, so a second execute resends every operation.
 */
package com.ibm.team.vvc.server.common.services.jfs.internal;

import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.client.methods.JfsPost;
import com.ibm.team.jfs.app.http.client.methods.JfsPut;
import com.ibm.team.jfs.app.http.entity.multipart.HttpRequestPart;
import com.ibm.team.jfs.app.http.entity.multipart.HttpRequestPartBody;
import com.ibm.team.jfs.app.http.entity.multipart.IResponsePartDescriptor;
import com.ibm.team.jfs.app.http.entity.multipart.MultiRequestEntity;
import com.ibm.team.jfs.app.http.entity.multipart.MultiResponseEntityParser;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.util.ErrorUtils;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.jfs.JfsBulkOperation;
import com.ibm.team.vvc.server.common.services.jfs.JfsBulkOperationResult;
import com.ibm.team.vvc.server.common.util.HttpUtils;
import com.ibm.team.vvc.shared.common.util.UrlUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.eclipse.osgi.util.NLS;

/**
 * The controller for submitting a collection of requests to the bulk operation service.
 */
public final class JfsBulkOperationImpl implements JfsBulkOperation {

	/**
	 * One queued request. Its location is the request target; for reads, updates, deletes and
	 * exists checks it is also the key it is filed under.
	 */
	private static abstract class BulkOperation {

		final Header[] headers;

		final String location;

		BulkOperation(String location, Header... headers) {
			this.headers = headers;
			this.location = location;
		}

		/**
		 * By default no second operation may share a location. A subclass returning true lets a
		 * repeat be accepted and discarded in addOperation.
		 */
		boolean compatibleWith(BulkOperation otherOperation) {
			return false;
		}

		/**
		 * No-op hook, run on each reply part before the part is cloned; only reads override it.
		 */
		void convertResponseContent(HttpResponse response) {
		}

		abstract HttpUriRequest createRequest();
	}

	private final class CreateResourceOperation extends BulkOperation {

		private final String contentType;

		private final HttpEntity entity;

		private final String name;

		private final String securityContext;

		CreateResourceOperation(String location, String name, String securityContext, HttpEntity entity, String contentType,
				Header... headers) {
			super(location, headers);
			this.contentType = contentType;
			this.entity = entity;
			this.name = name;
			this.securityContext = securityContext;
		}

		@Override
		HttpUriRequest createRequest() {
			// The service builds a POST from the collection location and name. Its content is then
			// URL-converted regardless of any Options.
			JfsPost request = service.createCreateRequest(location, name, securityContext, entity, contentType, headers);
			HttpUtils.convertRequestContent(request);
			return request;
		}
	}

	private final class DeleteResourceOperation extends BulkOperation {

		private final String ifMatch;

		DeleteResourceOperation(String location, String ifMatch, Header... headers) {
			super(location, headers);
			this.ifMatch = ifMatch;
		}

		@Override
		HttpUriRequest createRequest() {
			return service.createDeleteRequest(location, ifMatch, headers);
		}
	}

	private final class ExistsResourceOperation extends BulkOperation {

		ExistsResourceOperation(String location, Header... headers) {
			super(location, headers);
		}

		@Override
		boolean compatibleWith(BulkOperation otherOperation) {
			return (otherOperation instanceof ExistsResourceOperation);
		}

		@Override
		HttpUriRequest createRequest() {
			return service.createExistsRequest(location);
		}

	}

	private final class ReadResourceOperation extends BulkOperation {

		private final String accept;

		ReadResourceOperation(String location, String accept, Header... headers) {
			super(location, headers);
			this.accept = accept;
		}

		@Override
		boolean compatibleWith(BulkOperation otherOperation) {
			return (otherOperation instanceof ReadResourceOperation);
		}

		@Override
		void convertResponseContent(HttpResponse response) {
			HttpUtils.convertResponseContent(location, response);
		}

		@Override
		HttpUriRequest createRequest() {
			return service.createReadRequest(location, accept, headers);
		}
	}

	private final class UpdateResourceOperation extends BulkOperation {

		private final String contentType;

		private final HttpEntity entity;

		private final String securityContext;

		UpdateResourceOperation(String location, String securityContext, HttpEntity entity, String contentType,
				Header... headers) {
			super(location, headers);
			this.contentType = contentType;
			this.entity = entity;
			this.securityContext = securityContext;
		}

		@Override
		HttpUriRequest createRequest() {
			JfsPut request = service.createUpdateRequest(location, securityContext, entity, contentType, headers);
			HttpUtils.convertRequestContent(request);
			return request;
		}
	}

	/**
	 * Keyed by location with any trailing slash removed. Insertion order is what parseResponse
	 * relies on to pair reply parts with operations.
	 */
	private final Map<String, BulkOperation> operations = new LinkedHashMap<String, BulkOperation>();

	private final JfsHttpServiceImpl service;

	public JfsBulkOperationImpl(JfsHttpServiceImpl service) {
		this.service = service;
	}

	/**
	 * Trimming makes "/a/b/" and "/a/b" a single key. A new key stores the operation. For an
	 * existing key, the new operation's compatibleWith decides: true keeps the first operation and
	 * drops the new one, while false throws IllegalArgumentException and leaves the queue
	 * unchanged.
	 */
	private JfsBulkOperation addOperation(String location, BulkOperation operation) {
		location = UriUtil.trimTrailingSlash(location);
		BulkOperation existingOperation = this.operations.get(location);
		if (existingOperation == null) {
			this.operations.put(location, operation);
		} else {
			if (!operation.compatibleWith(existingOperation)) {
				String message = "Multiple conflicting operations to the same location are not allowed. Location: {0}"; //$NON-NLS-1$
				throw new IllegalArgumentException(NLS.bind(message, location));
			}
		}
		return this;
	}

	private HttpUriRequest createBulkRequest() {
		// Each queued operation becomes one part of a UTF-8 "batch" multipart entity, in queue
		// order. An empty queue produces a POST with no parts.
		String bulkOperationsService = service.context.getConfigService().getBulkOperationsServiceUrl();
		HttpPost bulkRequest = new HttpPost(bulkOperationsService);
		MultiRequestEntity bulkRequestEntity = new MultiRequestEntity(Charset.forName("UTF-8"), "batch");
		bulkRequest.setEntity(bulkRequestEntity);
		for (Map.Entry<String, BulkOperation> entry : operations.entrySet()) {
			HttpUriRequest request = entry.getValue().createRequest();
			HttpRequestPartBody body = new HttpRequestPartBody(request);
			bulkRequestEntity.addPart(new HttpRequestPart(body));
		}
		return bulkRequest;
	}

	public JfsBulkOperation deleteResource(String url, String ifMatch, Header... headers) throws ServerRuntimeException {
		return addOperation(url, new DeleteResourceOperation(url, ifMatch, headers));
	}

	public JfsBulkOperationResult execute() throws ServerRuntimeException {
		try {
			HttpUriRequest bulkRequest = createBulkRequest();
			HttpResponse bulkResponse = null;
			try {
				// The bulk request is sent with null options.
				bulkResponse = service.execute(bulkRequest, null);
				if (MultiResponseEntityParser.isResponseMultipart(bulkResponse)) {
					return parseResponse(bulkResponse);
				}
			} finally {
				// Runs whether parsing returns or throws, and also when the reply is not
				// multipart. In that last case the code then falls through to the
				// ServerRuntimeException below.
				HttpResponseUtil.finalize(bulkResponse);
			}
			throw new ServerRuntimeException("Internal server error while processing a bulk request."); //$NON-NLS-1$
		} catch (IOException e) {
			// IOException from building, sending or parsing is wrapped, so callers only see
			// ServerRuntimeException.
			throw new ServerRuntimeException(e);
		}

	}

	public JfsBulkOperation exists(String url) throws ServerRuntimeException {
		return addOperation(url, new ExistsResourceOperation(url));
	}

	public JfsBulkOperation getResource(String resourcePath, String accept, Header... headers) throws ServerRuntimeException {
		return addOperation(resourcePath, new ReadResourceOperation(resourcePath, accept, headers));
	}

	/**
	 * Walks reply parts and queued operations in step. Extra parts, or operations left over after
	 * the last part, break the one-to-one pairing. Either case fails the whole batch with
	 * ServerRuntimeException and discards partial results. Example: three queued operations and
	 * two parts pass the loop, then fail at the leftover check.
	 */
	private JfsBulkOperationResultImpl parseResponse(HttpResponse bulkResponse) throws IOException {
		Map<String, Exception> exceptions = new HashMap<String, Exception>();
		Map<String, HttpResponse> responses = new HashMap<String, HttpResponse>();
		Iterator<Map.Entry<String, BulkOperation>> entryIterator = operations.entrySet().iterator();
		MultiResponseEntityParser parser = new MultiResponseEntityParser(bulkResponse);
		while (parser.hasNext()) {
			if (!entryIterator.hasNext()) {
				throw new ServerRuntimeException(
						"The bulk operation failed. JFS did not respond with a one-to-one mapping."); //$NON-NLS-1$
			}
			Map.Entry<String, BulkOperation> entry = entryIterator.next();
			String location = entry.getKey();
			try {
				IResponsePartDescriptor responsePart = parser.next();
				HttpResponse response = responsePart.getResponse();
				entry.getValue().convertResponseContent(response);
				HttpResponse duplicatedResponse = HttpUtils.cloneResponse(response);
				// The copy is stored before its status is checked. A part at 300 or above, such as
				// 404, therefore still has a response entry for its location.
				responses.put(location, duplicatedResponse);
				if (duplicatedResponse.getStatusLine().getStatusCode() >= HttpStatus.SC_MULTIPLE_CHOICES) {
					ErrorUtils.handleErrorResponse(duplicatedResponse, null);
				}
			} catch (HttpException e) {
				exceptions.put(location, e);
			} catch (JfsHttpException e) {
				exceptions.put(location, e);
			}
		}
		if (entryIterator.hasNext()) {
			throw new ServerRuntimeException("The bulk operation failed. JFS did not respond with a one-to-one mapping."); //$NON-NLS-1$
		}
		return new JfsBulkOperationResultImpl(responses, exceptions);

	}

	public JfsBulkOperation postResource(String collectionUrl, String name, String securityContext, HttpEntity entity,
			String contentType, Header... headers) throws ServerRuntimeException {
		// Creates are keyed by the collection URL with the name appended as a segment, while the
		// request itself targets the collection. Example: collection "/c" and name "x" give the
		// key "/c/x". Two creates of "x", or a create and a read of "/c/x", therefore conflict.
		String finalUrl = UrlUtils.appendSegmentToUrl(collectionUrl, name);
		return addOperation(finalUrl, new CreateResourceOperation(collectionUrl, name, securityContext, entity, contentType, headers));
	}

	public JfsBulkOperation putResource(String url, String securityContext, HttpEntity entity, String contentType, Header... headers)
			throws ServerRuntimeException {
		// Updates are keyed by their own URL, so any other operation on that location conflicts.
		return addOperation(url, new UpdateResourceOperation(url, securityContext, entity, contentType, headers));
	}

}
