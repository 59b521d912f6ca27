package com.ibm.team.process.internal.authoring.service.resources;

import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.service.utils.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.service.utils.JfsClientFactory;
import com.ibm.team.process.internal.authoring.service.utils.PracticeElement;
import com.ibm.team.process.internal.authoring.service.utils.PracticeLibrary;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

/**
 * Collection resource for practice libraries: GET lists the library storage, POST creates a new
 * library.
 */
public class PracticeLibrariesResource extends BaseResource {

	public PracticeLibrariesResource() {
		super(JfsClientFactory.INSTANCE);
	}

	/**
	 * Returns the practice library storage content as XML for non-JSON requests.
	 * Any deeper URI yields SC_NOT_FOUND.
	 */
	@Override
	public void doGet(String relativeUri, HttpServletRequest request,
			HttpServletResponse response, Object context)
	throws ProcessAuthoringException {
		
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
		// split drops trailing empty strings. So "", "x" and "x/" all give length 1, while "x/y"
		// gives 2 and is answered with 404.
		String[] split = relativeUri.split("/"); 
		if(split.length == 1){
			String resourceUrl = jfsClient.getPracticeLibraryStorageURL();	
			String content = jfsClient.getResource(resourceUrl);
			response.setStatus(HttpServletResponse.SC_OK);
			preventCache(request, response);
			// JSON requests get status 200 and no-cache headers, but no body.
			if(!isJSONRequest(request)){
				doWriteXmlResponse(response, content);
			}
		} else {			
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
		
	}

	/**
	 * Adds a new practice library and answers with its location.
	 */
	@Override
	public void doPost(String relativeUri, HttpServletRequest request,
			HttpServletResponse response, Object context)
	throws ProcessAuthoringException {
		
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);

		List<ResourceInfo> generatedResourceInfos = doPost(relativeUri, request, response, context, jfsClient);
		
		// A null result means nothing was created, and the response is left as the base doPost set
		// it.
		if (generatedResourceInfos != null) {
			/* access resource locations for response */
			response.setStatus(HttpServletResponse.SC_CREATED);
			// Only the first generated resource is reported in Location.
			response.setHeader("Location", jfsClient.getURIConverter().toFrontSideURI(generatedResourceInfos.get(0).getUrl())); //$NON-NLS-1$
			try {
				// Closing ends the reply with an empty body. An IOException is ignored because
				// status and header are already set.
				response.getOutputStream().close();
			} catch (IOException e) {
				// ignored
			}
		}

	}


	/**
	 * Create practice element instance suitable for POST requests.
	 * 
	 * @param doc Document parsed from request content.
	 * @param jfsClient The {@link AbstractProcessAuthoringJfsClient} to be used in further
	 *            processing.
	 * @throws ProcessAuthoringException
	 */
	@Override
	protected PracticeElement createPracticeElementForPOST(Document doc, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		return new PracticeLibrary(doc, jfsClient);
	}

}
