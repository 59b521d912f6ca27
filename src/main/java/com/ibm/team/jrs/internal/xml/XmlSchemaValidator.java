/*
 * Validates a resource's stored XML against the schemas it references: validate reads the content
 * by its id, parses it with a validating Xerces LSParser, and gathers every error into one
 * JRSException with status 400. The parser calls back into resolveResource for each referenced
 * schema. Paths under /jazz/resources/ are loaded from stored resources, and anything else is
 * fetched over HTTP. The local host names used to build those paths are cached on activate and
 * cleared on deactivate.
 */
package com.ibm.team.jrs.internal.xml;

import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jrs.IResource;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IResourceValidator;
import com.ibm.team.jrs.service.internal.JRSException;
import com.ibm.team.jrs.service.resource.IJRSResourceService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IContentService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.xerces.dom.DOMInputImpl;
import org.apache.xerces.parsers.DOMParserImpl;
import org.apache.xerces.parsers.XMLGrammarCachingConfiguration;
import org.apache.xerces.xni.parser.XMLParserConfiguration;
import org.w3c.dom.DOMError;
import org.w3c.dom.DOMErrorHandler;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSParser;
import org.w3c.dom.ls.LSResourceResolver;

public class XmlSchemaValidator extends AbstractService implements LSResourceResolver,
		IResourceValidator {

	/**
	 * Local host names used by resolveResource to turn system ids into paths; filled on activate,
	 * or lazily if still null, and reset to null on deactivate.
	 */
	private List<String> SYSTEM_LOCAL_NAMES;

	@Override
	protected void activate() {
		super.activate();
		SYSTEM_LOCAL_NAMES = getSystemLocalNames();
	}

	@Override
	protected void deactivate() {
		SYSTEM_LOCAL_NAMES = null;
		super.deactivate();
	}

	/**
	 * Returning true from handleError tells the parser to go on, so all errors in the document are
	 * collected rather than only the first; getErrors gives an empty list when none were reported.
	 */
	private class JRSErrorHandler implements DOMErrorHandler {

		List<DOMError> errors;

		public boolean handleError(DOMError error) {
			if (errors == null) {
					errors = new ArrayList<DOMError>();
			}
			errors.add(error);
			return true;
		}

		public List<DOMError> getErrors() {
			if (errors == null)
				return Collections.emptyList();
			return errors;
		}

	}

	public void validate(IResource resource, String configStr, HashMap<String,Object> context)
			throws IOException, TeamRepositoryException {

		IContentService contentService = (IContentService) getService(IContentService.class);
		TeamContent teamContent = contentService.get(resource.getContent().getContentId().getUuidValue());
		
		XMLParserConfiguration config = new XMLGrammarCachingConfiguration();
		LSParser parser = new DOMParserImpl(config);

		parser.getDomConfig().setParameter("namespaces", Boolean.TRUE);
		// Registering this object routes every schema or include lookup through resolveResource
		// below.
		parser.getDomConfig().setParameter("resource-resolver", this);
		parser.getDomConfig().setParameter("validate", Boolean.TRUE);
		parser.getDomConfig().setParameter("namespace-declarations", Boolean.TRUE);
		parser.getDomConfig().setParameter("element-content-whitespace", Boolean.FALSE);
		// With both entity features off, external entity declarations are not read in while
		// parsing.
		parser.getDomConfig().setParameter("http://xml.org/sax/features/external-general-entities", Boolean.FALSE);
		parser.getDomConfig().setParameter("http://xml.org/sax/features/external-parameter-entities", Boolean.FALSE);

		JRSErrorHandler errorHandler = new JRSErrorHandler();
		parser.getDomConfig().setParameter("error-handler", errorHandler);

        LSInput input = new DOMInputImpl();
        input.setByteStream(teamContent.getInputStream());
        // Relative schema locations are resolved against this base, which reaches resolveResource
        // as baseURI.
        input.setBaseURI(resource.getUri());
        parser.parse(input);

		// With two errors the message reads "XML Validation Errors:\n" followed by each message
		// and a newline; it is logged and then thrown as status 400.
		if (errorHandler.getErrors().size() > 0) {
			String message = "XML Validation Errors:\n";
			for (DOMError error : errorHandler.getErrors()) {
				message += error.getMessage() + "\n";
			}
			getLog().error(message);
			throw new JRSException(400, message);
		}
	}

	/**
	 * Returns null when the resource service reports HttpNotFoundException; other
	 * TeamRepositoryExceptions reach the caller.
	 */
	protected Resource getResource(String uri) throws TeamRepositoryException {
		IJRSResourceService resourceService = (IJRSResourceService)getService(IJRSResourceService.class);
		Resource resource = null;
		try {
			resource = (Resource) resourceService.getResourceByUri(uri);
		} catch (HttpNotFoundException e) {
			// do nothing
		}
		return resource;
	}

	private List<String> getSystemLocalNames() {
		// Only do this if not already done
		if (SYSTEM_LOCAL_NAMES == null) {
			SYSTEM_LOCAL_NAMES = Http.getSystemLocalNames();
		}
		return SYSTEM_LOCAL_NAMES;
	}

	/**
	 * Per the DOM LS contract, returning null leaves the parser to open the resource itself.
	 */
	public LSInput resolveResource(String type, String namespaceURI, String publicId,
			String systemId, String baseURI) {
		String absoluteUrl;
		try {
			URL absoluteBaseUri = Http.makeBaseURL(baseURI);
			// The result is checked against a local path prefix below; a MalformedURLException
			// from either step ends the lookup with null.
			absoluteUrl = Http.constructAbsoluteUrlPath(getSystemLocalNames(),
					absoluteBaseUri, systemId);
		} catch (MalformedURLException e1) {
			return null;
		}

		// See if the systemId URL refers to a JRS resource
		if (absoluteUrl.startsWith("/jazz/resources/")) {
			try {
				// For example "/jazz/resources/schemas/a.xsd" becomes "schemas/a.xsd", which is
				// then looked up by URI.
				String resourceUri = absoluteUrl.substring("/jazz/resources/".length());
				Resource resource = getResource(resourceUri);
				if (resource == null)
					return null;
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				IContentService contentService = (IContentService) getService(IContentService.class);
				// The whole stored content is copied into memory and handed to the parser with the
				// content's own character encoding.
				contentService.retrieveContent(resource.getContent(), os);
				DOMInputImpl input = new DOMInputImpl(publicId, systemId, baseURI,
						new ByteArrayInputStream(os.toByteArray()), resource
								.getContent().getCharacterEncoding());
				return input;
			} catch (TeamRepositoryException e) {
				return null;
			}
		} else {
			try {
				// Opens systemId as given, not absoluteUrl, so a relative systemId fails here and
				// yields null.
				URL url = new URL(systemId);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				InputStream is = connection.getInputStream();
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				// Copies the response in chunks of up to 4096 bytes until read returns -1, then
				// closes the connection before building the input.
				byte[] bytes = new byte[4096];
				int read = is.read(bytes);
				while (read != -1) {
					os.write(bytes, 0, read);
					read = is.read(bytes);
				}
				connection.disconnect();
				DOMInputImpl input = new DOMInputImpl(publicId, systemId, baseURI,
						new ByteArrayInputStream(os.toByteArray()), connection
								.getContentEncoding());
				return input;
			} catch (MalformedURLException e) {
				return null;
			} catch (IOException e) {
				return null;
			}
		}
	}
}
