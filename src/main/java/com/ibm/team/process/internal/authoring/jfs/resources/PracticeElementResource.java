/*
 * Serves HTTP requests for practice elements on top of BaseResource, supplying the storage URL,
 * front-side URL, icon URL, preview and compact rendering that the inherited handling uses. A GET
 * carrying an owner parameter skips the inherited handling. It either answers with a temporary
 * redirect to an editor location worked out by getResourcePresentation, or returns a small RDF
 * document naming the owning practice found through QueryHelper. Editor locations depend on the
 * element's HierarchyView: shared or library-owned elements point into the fronting application's
 * authoring page, while others follow the redirect that their description owner returns. PUT is
 * passed straight to the inherited doPut.
 */
package com.ibm.team.process.internal.authoring.jfs.resources;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.jfs.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.jfs.IJfsClientFactory;
import com.ibm.team.process.internal.authoring.jfs.compactrendering.CompactRenderingRepresentation;
import com.ibm.team.process.internal.authoring.jfs.util.PracticeElement;
import com.ibm.team.process.internal.authoring.jfs.util.PreviewBuilder;
import com.ibm.team.process.internal.authoring.jfs.util.QueryHelper;
import com.ibm.team.process.internal.authoring.jfs.views.HierarchyView;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Handle operations on Practice Elements.
 * <pre>
 * GET with an owner query parameter: redirect to the editor of the practice element if requested,
 *        otherwise return the practice owning the element as RDF.
 * PUT: Update the practice element with the posted document.
 * </pre>
 */
public class PracticeElementResource extends BaseResource {
	/**
	 * Path below the servlet context; the compact rendering prefixes it with the context path
	 * only, while getIconURL also puts the server domain in front.
	 */
	private static final String	PRACTICE_ELEMENT_GIF_PATH	= "/web/com.ibm.team.process.authoring.web/graphics/icons/practice-element_obj.gif"; //$NON-NLS-1$

	public PracticeElementResource(IJfsClientFactory jfsClientFactory) {
		super(jfsClientFactory);
	}

	protected String getStorageURL(AbstractProcessAuthoringJfsClient jfsClient) {
		return jfsClient.getPracticeElementStorageURL();
	}

	@Override
	protected String getCompactRenderingRepresentation(PracticeElement element, Object context, HttpServletRequest request) throws ProcessAuthoringException {
		String resourceId = element.getResourceId();
		// The about URL is the front-side collection URL, a slash and the element id, so a base B
		// and id abc give B/abc; String.valueOf turns a null base into the text "null" instead of
		// failing.
		String about = new StringBuilder(String.valueOf(element.getJfsClient().getPracticeElementFrontSideURL())).append('/').append(resourceId).toString();
		String title = (String) element.getContentPropertyMap().get("dc:title");
		String previewUrlPrefix = about;
		// Unlike getIconURL, this icon URL carries no server domain, so it is relative to the host
		// that served the request.
		String iconURL = new StringBuilder(String.valueOf(request.getContextPath())).append(PRACTICE_ELEMENT_GIF_PATH).toString();
		CompactRenderingRepresentation representation = createCompactRenderingRepresentation(about, title, previewUrlPrefix, iconURL);
		// The small preview size is fixed here and set as strings on the representation before it
		// is serialized.
		representation.smallPreview.preferred_width = "400";
		representation.smallPreview.preferred_height = "200";
		return representation.toXmlString();
	}

	@Override
	protected void renderPreview(HttpServletResponse response, PracticeElement element, String lang) throws ProcessAuthoringException {

		// The element's XML is rendered to HTML for the requested language and written with an
		// HTML content type, not XML.
		String renderedHTML = PreviewBuilder.renderPracticeElementPreview(element.toXML(), lang);
		writeXmlResponse(response, renderedHTML, "text/html;charset=UTF-8");
		response.setStatus(HttpServletResponse.SC_OK);
	}

	/**
	 * Without an owner parameter the request is handled entirely by BaseResource; with one, the
	 * element id is the last path segment of relativeUri, so "x/y/abc" gives "abc" and a URI with
	 * no slash is used whole.
	 */
	public void get(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		String owner = request.getParameter("owner");
		if (owner == null) {
			super.get(relativeUri, request, response, context);
			return;
		}
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
		String practiceElementId = relativeUri.substring(relativeUri.lastIndexOf('/') + 1);

		// A null location, from a missing hierarchy or a missing process description, answers 406
		// with no body; otherwise the answer is 307 with the location in the Location header.
		if (shouldRedirect(request)) {
			String location = getResourcePresentation(practiceElementId, jfsClient);
			if (location == null) {
				response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
			} else {
				response.setStatus(HttpServletResponse.SC_TEMPORARY_REDIRECT);
				response.setHeader("Location", location);
			}
			return;
		}
		// Without a redirect the owning practice's URI is looked up and returned as RDF, with
		// caching disabled before the body is written.
		String practiceElementPractice = QueryHelper.getPracticeElementPractice(practiceElementId, jfsClient);
		response.setStatus(HttpServletResponse.SC_OK);
		preventCache(request, response);
		writeXmlResponse(response, getOwnerXML(practiceElementPractice));
	}

	/**
	 * The practice URI is inserted as given, without XML escaping, as the rdf:resource of a single
	 * owner element.
	 */
	private String getOwnerXML(String practiceElementPractice) {
		StringBuilder sb = new StringBuilder("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">\n"); //$NON-NLS-1$
		sb.append("<owner rdf:resource=\"").append(practiceElementPractice).append("\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("</rdf:RDF>"); //$NON-NLS-1$
		return sb.toString();
	}

	@Override
	protected String getFrontSideURL(AbstractProcessAuthoringJfsClient jfsClient) {
		return jfsClient.getPracticeElementFrontSideURL();
	}

	@Override
	protected String getIconURL(HttpServletRequest request, Object context) {
		return new StringBuilder(String.valueOf(getServerDomain(request))).append(request.getContextPath()).append(PRACTICE_ELEMENT_GIF_PATH).toString();
	}

	@Override
	public void put(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		doPut(relativeUri, request, response, context);
	}

	/**
	 * Returns the editor URL that opens a practice element, or null when there is no hierarchy or
	 * nowhere to open it.
	 */
	@Override
	protected String getResourcePresentation(String resourceId, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		try {
			HierarchyView hierarchy = QueryHelper.getPracticeElementHierarchy(resourceId, jfsClient);
			if (hierarchy == null)
				return null;
			// Shared elements and elements whose description owner is a practice library open in
			// the fronting application, so its base URL must be configured or the call fails with
			// a localized message.
			if (hierarchy.isShared() || jfsClient.isPracticeLibrary(hierarchy.getDescriptionOwner())) {
				String frontingApplicationBaseURL = jfsClient.getFrontingApplicationBaseURL();
				if (frontingApplicationBaseURL == null) {
					throw new ProcessAuthoringException(Messages.getClientString("PracticeElementResource.0"));
				}
				// When the owning practice is shared, the location opens the practice editor on
				// base/process-authoring/elements/id.
				if (hierarchy.isPracticeShared()) {
					String practiceElementURL = new StringBuilder(String.valueOf(frontingApplicationBaseURL)).append('/').append("process-authoring").append('/').append("elements").toString();
					String location = new StringBuilder(String.valueOf(frontingApplicationBaseURL)).append("/authoring#action=com.ibm.team.process.authoring.editPractice&resource=").append(practiceElementURL).append('/').append(resourceId).toString();
					return location;
				}
				// Otherwise it opens the process description editor on the last path segment of
				// the hierarchy's process description and passes the element id; with no process
				// description the result stays null.
				String processDescriptionURL = new StringBuilder(String.valueOf(jfsClient.getURIConverter().getFrontSideBaseURL())).append("descriptions").toString();
				String location = null;
				if (hierarchy.getProcessDescription() != null) {
					String processDescriptionId = hierarchy.getProcessDescription().substring(hierarchy.getProcessDescription().lastIndexOf('/') + 1);
					location = new StringBuilder(String.valueOf(frontingApplicationBaseURL)).append("/authoring#action=com.ibm.team.process.authoring.editProcessDescription&resource=").append(processDescriptionURL).append('/').append(processDescriptionId).append(
							"&practiceElementId=").append(resourceId).toString();
				}
				return location;
			} else {
				// Other owners are fetched with GET; only a 307 answer is used, and its Location
				// gets the description editor tab, the practice id and the element id appended,
				// while any other status gives null.
				HttpResponse response = jfsClient.getOrHeadResource(hierarchy.getDescriptionOwner(), "*/*", null, HttpConstants.HttpMethod.GET);
				if (response.getStatusLine().getStatusCode() == HttpServletResponse.SC_TEMPORARY_REDIRECT) {
					String practiceId = getResourceId(hierarchy.getPractice(), jfsClient);
					Header header = response.getFirstHeader("Location");
					String location = new StringBuilder(String.valueOf(header.getValue())).append("&tabId=com.ibm.team.process.authoring.jfs.web.ProcessDescriptionEditor&practiceId=").append(practiceId).append("&practiceElementId=").append(resourceId).toString();
					return location;
				}
				return null;
			}
		} catch (Exception e) {
			throw new ProcessAuthoringException(e);
		}
	}
}
