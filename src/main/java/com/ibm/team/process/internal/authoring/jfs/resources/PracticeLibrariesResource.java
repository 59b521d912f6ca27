/*
 * Exposes the collection of practice libraries through BaseResource. A GET that passes the path
 * check reads the library storage URL through the JFS client and returns its content as XML, or
 * through writeJSONResponse when the request asks for JSON; other paths answer 404. A POST goes
 * through the inherited doPost, which builds the new element with createPracticeElementForPOST as
 * a PracticeLibrary, and answers 201 with the front-side URI of the first created resource.
 */
package com.ibm.team.process.internal.authoring.jfs.resources;

import com.ibm.team.json.JSONObject;
import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.app.util.ServiceException;
import com.ibm.team.process.internal.authoring.jfs.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.jfs.IJfsClientFactory;
import com.ibm.team.process.internal.authoring.jfs.util.PracticeElement;
import com.ibm.team.process.internal.authoring.jfs.util.PracticeLibrary;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.client.HttpResponseException;
import org.w3c.dom.Document;

/**
 * Retrieve a collection of practice libraries. The only path allowed is /.
 * <pre>
 * GET: Return the collection of practice libraries.
 * POST: Create a new practice library with the posted document.
 * </pre>
 */
public class PracticeLibrariesResource extends BaseResource {

	public PracticeLibrariesResource(IJfsClientFactory jfsClientFactory) {
		super(jfsClientFactory);
	}

	@Override
	public void get(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
		// Only a relativeUri that splits into exactly one element, such as the empty string or
		// "abc", returns the collection; "/abc" splits into two elements and gets 404.
		String uriElements[] = relativeUri.split("/");
		if (uriElements.length == 1) {
			String resourceUrl = jfsClient.getPracticeLibraryStorageURL();
			String content = jfsClient.getResource(resourceUrl);
			response.setStatus(HttpServletResponse.SC_OK);
			preventCache(request, response);
			if (isJSONRequest(request)) {
				JSONObject jsonObject = createJSONObject(content);
				writeJSONResponse(response, jsonObject);
			} else {
				writeXmlResponse(response, content);
			}
		} else {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	private JSONObject createJSONObject(String content) {
		return null;
	}

	@Override
	public void post(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
		List<ResourceInfo> createdResourceInfos = doPost(relativeUri, request, response, context, jfsClient);
		// A null result from doPost leaves the response as doPost left it, with no 201 or Location
		// set here.
		if (createdResourceInfos != null) {
			response.setStatus(HttpServletResponse.SC_CREATED);
			// Only the first created resource is reported, its storage URL converted to a
			// front-side URI.
			response.setHeader("Location", jfsClient.getURIConverter().toFrontSideURI(createdResourceInfos.get(0).getUrl()));
			try {
				// Closing the output stream sends the 201 with an empty body; an IOException on
				// close is ignored.
				response.getOutputStream().close();
			} catch (IOException e) {
			}
		}
	}
	
	@Override
	protected PracticeElement createPracticeElementForPOST(Document doc, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		// HTTP errors raised while building the library keep their status code by being rethrown
		// as a ServiceException.
		try {
			return new PracticeLibrary(doc, jfsClient);
		} catch (HttpResponseException e) {
			throw new ServiceException(e.getMessage(), e, e.getStatusCode());
		}
	}
}
