package com.ibm.team.process.internal.authoring.jfs.resources;

import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.app.util.ServiceException;
import com.ibm.team.process.internal.authoring.app.util.XMLHelper;
import com.ibm.team.process.internal.authoring.jfs.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.jfs.IJfsClientFactory;
import com.ibm.team.process.internal.authoring.jfs.util.QueryHelper;
import com.ibm.team.process.internal.authoring.jfs.views.ElementView;
import com.ibm.team.process.internal.authoring.jfs.views.ProcessDescriptionView;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Collection resource that lists process descriptions as RDF/XML. Only GET is served here; DELETE
 * and HEAD answer 405, and all other methods fall through to BaseResource.
 */
public class ProcessDescriptionsResource extends BaseResource {

	/**
	 * Every list response starts with this header and must end with "</ProcessDescriptions>" to be
	 * well formed.
	 */
	private static final String RESPONSE_XML_HEAD = //
	"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + //$NON-NLS-1$
			"<ProcessDescriptions xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" + //$NON-NLS-1$
			"xmlns:dc=\"http://purl.org/dc/terms/\"\n" + //$NON-NLS-1$
			"xmlns=\"http://galbenia.net/xmlns/prod/jazz/jtp/0.6/\">\n"; //$NON-NLS-1$

	/**
	 * Request parameter names. Both are read with Boolean.parseBoolean, so only "true", in any
	 * case, switches them on; an absent or other value means false.
	 */
	public static final String IS_PRIVATE = "private";
	public static final String INCLUDE_PRIVATE = "includePrivate";

	public ProcessDescriptionsResource(IJfsClientFactory jfsClientFactory) {
		super(jfsClientFactory);
	}

	@Override
	public void get(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context)
			throws ProcessAuthoringException {
		// URI for listing all process descriptions
		try {

			// Retrieve the process descriptions
			String descriptions = getProcessDescriptions(request, response, context);
			response.setStatus(HttpServletResponse.SC_OK);
			// Cache-Control is set only when the client sent dojo.preventCache.
			preventCache(request, response);
			writeXmlResponse(response, descriptions);
		} catch (ServiceException e) {
			BaseResource.handleException(e, response);
		}
	}

	protected String getProcessDescriptions(HttpServletRequest request, HttpServletResponse response, Object context)
			throws ProcessAuthoringException {
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
		String searchString = request.getParameter("searchString"); //$NON-NLS-1$
		// Any searchString parameter, even an empty one, switches to title search and ignores the
		// private and includePrivate flags.
		if (searchString == null)
			return getProcessDescriptions(request, response, context, jfsClient);

		return searchByTitle(searchString, jfsClient);
	}

	private String searchByTitle(String searchString, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {

		// Enforce licensing policies
		jfsClient.getLicenseHelper().assertLicense("com.ibm.team.processauthoring.readShared"); //$NON-NLS-1$

		// get all process descriptions, using the search string
		// to filter on titles.
		List<ElementView> list = QueryHelper.searchProcessDescriptions(searchString, jfsClient);

		// Generate the response XML
		StringBuffer response = new StringBuffer(RESPONSE_XML_HEAD);

		// An empty result still yields a well-formed, empty ProcessDescriptions element.
		if (!list.isEmpty()) {
			for (ElementView view : list) {
				// Each entry carries the front-side URI as rdf:about, with language, title and
				// description XML-escaped.
				response.append('<').append("ProcessDescription").append(' ') //$NON-NLS-1$
						.append("rdf:about").append("=\"") //$NON-NLS-1$ //$NON-NLS-2$
						.append(jfsClient.getURIConverter().toFrontSideURI(view.getUri())).append("\">\n") //$NON-NLS-1$
						// element language
						.append('<').append("dc:language").append('>') //$NON-NLS-1$
						.append(XMLHelper.escapeXML(view.getLanguage())).append("</").append("dc:language") //$NON-NLS-1$ //$NON-NLS-2$
						.append(">\n") //$NON-NLS-1$
						// element title
						.append('<').append("dc:title").append('>') //$NON-NLS-1$
						.append(XMLHelper.escapeXML(view.getTitle())).append("</") //$NON-NLS-1$
						.append("dc:title").append(">\n") //$NON-NLS-1$ //$NON-NLS-2$
						// element description
						.append('<').append("dc:description").append('>') //$NON-NLS-1$
						.append(XMLHelper.escapeXML(view.getDescription())).append("</") //$NON-NLS-1$
						.append("dc:description").append(">\n") //$NON-NLS-1$ //$NON-NLS-2$
						.append("</").append("ProcessDescription").append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			}
		}
		response.append("</ProcessDescriptions>"); //$NON-NLS-1$
		return response.toString();
	}

	protected String getProcessDescriptions(HttpServletRequest request, HttpServletResponse response, Object context,
			AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {

		// Determine if the request is for shared or private process descriptions
		String strPrivate = request.getParameter(IS_PRIVATE);
		boolean isPrivate = Boolean.parseBoolean(strPrivate);
		// The read-shared license is checked only when private descriptions are not requested, and
		// this check also applies when includePrivate is set.
		if (!isPrivate) {
			// Enforce licensing policies for shared process descriptions
			jfsClient.getLicenseHelper().assertLicense("com.ibm.team.processauthoring.readShared"); //$NON-NLS-1$
		}

		String includePrivateStr = request.getParameter(INCLUDE_PRIVATE);
		boolean includePrivate = Boolean.parseBoolean(includePrivateStr);
		// includePrivate takes precedence over the private flag in choosing which list is queried.
		// Entries report owner as an rdf:resource attribute and shared as "true" or "false".
		// If-Modified-Since is passed to the query as given, or as null when absent.
		if (includePrivate) {
			String modifiedSince = request.getHeader("If-Modified-Since"); //$NON-NLS-1$
			List<ProcessDescriptionView> list = QueryHelper.getLibraryProcessDescriptionViews(jfsClient,
					modifiedSince);
			StringBuffer responseXml = new StringBuffer(RESPONSE_XML_HEAD);
			if (!list.isEmpty()) {
				for (ProcessDescriptionView view : list) {
					responseXml.append('<').append("ProcessDescription").append(' ') //$NON-NLS-1$
							.append("rdf:about").append("=\"") //$NON-NLS-1$ //$NON-NLS-2$
							.append(jfsClient.getURIConverter().toFrontSideURI(view.getUri())).append("\">\n") //$NON-NLS-1$
							// element title
							.append('<').append("dc:title").append('>') //$NON-NLS-1$
							.append(XMLHelper.escapeXML(view.getTitle())).append("</") //$NON-NLS-1$
							.append("dc:title").append(">\n") //$NON-NLS-1$ //$NON-NLS-2$
							// element description
							.append('<').append("dc:description").append('>') //$NON-NLS-1$
							.append(XMLHelper.escapeXML(view.getDescription())).append("</") //$NON-NLS-1$
							.append("dc:description").append(">\n") //$NON-NLS-1$ //$NON-NLS-2$
							// element owner and shared
							.append('<').append("owner").append(' ') //$NON-NLS-1$
							.append("rdf:resource").append("=\"") //$NON-NLS-1$ //$NON-NLS-2$
							.append(view.getOwnerURL()).append("\"/>\n") //$NON-NLS-1$
							.append('<').append("shared").append('>') //$NON-NLS-1$
							.append(view.isShared()).append("</").append("shared") //$NON-NLS-1$ //$NON-NLS-2$
							.append(">\n") //$NON-NLS-1$
							.append("</").append("ProcessDescription").append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
			responseXml.append("</ProcessDescriptions>"); //$NON-NLS-1$
			return responseXml.toString();
		}
		
		String modifiedSince = request.getHeader("If-Modified-Since"); //$NON-NLS-1$
		return retrieveAllProcessDescriptions(jfsClient, modifiedSince, isPrivate);
	}

	/**
	 * Get the owner names of process descriptions in the list. By default it returns an empty map.
	 * Override this method and return a map from owner UUIDs to owner names, to support private process descriptions.
	 * 
	 * @param list - process description list
	 * @param jfsClient - the client used for the lookup
	 * @return map
	 */
	protected Map<String, String> getOwnerNameMap(List<ProcessDescriptionView> list, AbstractProcessAuthoringJfsClient jfsClient) {
		return Collections.emptyMap();
	}

	private void generateXml(List<ProcessDescriptionView> list,
			AbstractProcessAuthoringJfsClient jfsClient) {
		StringBuffer responseXml = new StringBuffer(RESPONSE_XML_HEAD);
		if (!list.isEmpty()) {
			for (ProcessDescriptionView view : list) {
				responseXml.append('<').append("ProcessDescription").append(' ') //$NON-NLS-1$
						.append("rdf:about").append("=\"") //$NON-NLS-1$ //$NON-NLS-2$
						.append(jfsClient.getURIConverter().toFrontSideURI(view.getUri())).append("\">\n") //$NON-NLS-1$
						// element title
						.append('<').append("dc:title").append('>') //$NON-NLS-1$
						.append(XMLHelper.escapeXML(view.getTitle())).append("</") //$NON-NLS-1$
						.append("dc:title").append(">\n") //$NON-NLS-1$ //$NON-NLS-2$
						// element description
						.append('<').append("dc:description").append('>') //$NON-NLS-1$
						.append(XMLHelper.escapeXML(view.getDescription())).append("</") //$NON-NLS-1$
						.append("dc:description").append(">\n") //$NON-NLS-1$ //$NON-NLS-2$
						// element owner and shared
						.append('<').append("owner").append(' ') //$NON-NLS-1$
						.append("rdf:resource").append("=\"") //$NON-NLS-1$ //$NON-NLS-2$
						.append(view.getOwnerURL()).append("\"/>\n") //$NON-NLS-1$
						.append('<').append("shared").append('>') //$NON-NLS-1$
						.append(view.isShared()).append("</").append("shared") //$NON-NLS-1$ //$NON-NLS-2$
						.append(">\n").append("</") //$NON-NLS-1$ //$NON-NLS-2$
						.append("ProcessDescription").append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		responseXml.append("</ProcessDescriptions>"); //$NON-NLS-1$
	}

	/**
	 * Lists shared or private descriptions, passing modifiedSince to the query. Owner labels are
	 * written only for private lists. An empty result gives an empty root element.
	 */
	protected String retrieveAllProcessDescriptions(AbstractProcessAuthoringJfsClient jfsClient,
			String modifiedSince, boolean isPrivate) throws ProcessAuthoringException {
		List<ProcessDescriptionView> list = QueryHelper.getProcessDescriptionViews(jfsClient, modifiedSince, isPrivate);
		StringBuffer response = new StringBuffer(RESPONSE_XML_HEAD);
		if (!list.isEmpty()) {
			Map<String, String> uuidToNameMap = null;
			// Owner names are looked up once per response, and only for private lists.
			if (isPrivate)
				uuidToNameMap = getOwnerNameMap(list, jfsClient);
			for (ProcessDescriptionView view : list) {
				response.append('<').append("ProcessDescription").append(' ') //$NON-NLS-1$
						.append("rdf:about").append("=\"") //$NON-NLS-1$ //$NON-NLS-2$
						.append(jfsClient.getURIConverter().toFrontSideURI(view.getUri())).append("\">\n") //$NON-NLS-1$
						// element title
						.append('<').append("dc:title").append('>') //$NON-NLS-1$
						.append(XMLHelper.escapeXML(view.getTitle())).append("</") //$NON-NLS-1$
						.append("dc:title").append(">\n") //$NON-NLS-1$ //$NON-NLS-2$
						// element description
						.append('<').append("dc:description").append('>') //$NON-NLS-1$
						.append(XMLHelper.escapeXML(view.getDescription())).append("</") //$NON-NLS-1$
						.append("dc:description").append(">\n") //$NON-NLS-1$ //$NON-NLS-2$
						// element owner and shared
						.append('<').append("owner").append(' '); //$NON-NLS-1$
				// The owner's UUID is the last segment of its URL, e.g. ".../u7" looks up "u7". A
				// UUID missing from the map falls back to the full owner URL as the label, so
				// every private entry gets a label.
				if (uuidToNameMap != null) {
					String url = view.getOwnerURL();
					String uuid = url.substring(url.lastIndexOf('/') + 1);
					String label = uuidToNameMap.get(uuid);
					if (label == null)
						label = view.getOwnerURL();
					response.append("label").append("=\"").append(XMLHelper.escapeXML(label)).append("\" "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				response.append("rdf:resource").append("=\"") //$NON-NLS-1$ //$NON-NLS-2$
						.append(view.getOwnerURL()).append("\"/>\n") //$NON-NLS-1$
						.append('<').append("shared").append('>') //$NON-NLS-1$
						.append(view.isShared()).append("</").append("shared") //$NON-NLS-1$ //$NON-NLS-2$
						.append(">\n") //$NON-NLS-1$
						.append("</").append("ProcessDescription").append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		response.append("</ProcessDescriptions>"); //$NON-NLS-1$
		return response.toString();
	}

	@Override
	public void delete(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		// DELETE is not supported on the descriptions collection
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	@Override
	public void head(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context)
			throws ProcessAuthoringException {
		// HEAD is not supported on the descriptions collection
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}	
}
