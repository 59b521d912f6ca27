/*
 * Serves a GET request as an RDF/XML list of menu items, one for each link of the project area
 * whose name is given in the "context" request parameter. perform_GET calls getProjectLinks, which
 * finds the project area by exact name, loads its project links and sorts them by label. It then
 * writes each link as a title and a resource reference, skipping any URL already written. Any
 * failure along the way is logged and answered with a 500 error. The class also offers static URL
 * encode and decode helpers, and builds absolute URLs from a frontside URL chosen by
 * getFrontsideUrl.
 */
package com.ibm.team.dashboard.service.internal.home;

import com.ibm.team.dashboard.common.internal.service.IHomeMenuRelatedService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectLink;
import com.ibm.team.process.common.IProjectLinkHandle;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.galbenia.ajax.BootstrapProperties;
import net.galbenia.ajax.internal.util.XmlNamespaceContext;
import net.galbenia.ensemble.catalog.internal.XmlWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HomeMenuRelatedService extends TeamRawService implements IHomeMenuRelatedService {

	private static final Log LOG = LogFactory.getLog(HomeMenuRelatedService.class);

	private static final String RdfNs = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
	private static final String DublinNs = "http://purl.org/dc/terms/";
	private static final String JazzUiNs = "http://galbenia.net/ns/ui#";
	/**
	 * Prefix and namespace URI pairs, in that order, giving rdf, dc and ju for the same three URIs
	 * held by the constants above; the map is handed to each XmlWriter, so a URI changed in one
	 * place must be changed in the other.
	 */
	private static final XmlNamespaceContext namespaces = new XmlNamespaceContext(new String[] { "rdf",
			"http://www.w3.org/1999/02/22-rdf-syntax-ns#", "dc", "http://purl.org/dc/terms/", "ju",
			"http://galbenia.net/ns/ui#" });

	public HomeMenuRelatedService() {
	}

	@SuppressWarnings("nls")
	@Override
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setContentType("application/rdf+xml");
		response.setCharacterEncoding("UTF-8");

		// A missing "context" parameter gives null, which getProjectLinks turns into an empty
		// list, so the response is an RDF element with no menu items.
		String projectName = request.getParameter("context");

		XmlWriter writer = new XmlWriter(response.getOutputStream(), namespaces);
		writer.startElement(RdfNs, "RDF");
		try {
			// URLs already written; because links arrive sorted by label, the link whose label
			// sorts first wins when two share a URL, e.g. links labelled "Wiki" and "Docs" with
			// the same target yield one item titled "Docs".
			HashSet<String> urls = new HashSet<String>();

			for (IProjectLink projectLink : getProjectLinks(projectName)) {
				String url = projectLink.getTargetUrl();

				if (urls.contains(url))
					continue;
				else
					urls.add(url);

				writer.startElement(JazzUiNs, "MenuItem");
				writer.writeSimpleElement(DublinNs, "title", projectLink.getLabel());
				writer.writeSimpleElement(JazzUiNs, "link", RdfNs, "resource", url);
				writer.endElement();
			}
			writer.endAll();
		} catch (Throwable t) {
			// Catching Throwable covers runtime errors as well; the error is logged with the
			// request uri, then a 500 response carries the exception's localized message, and a
			// failure to send that response is only logged.
			LOG.error("Exception:" + uri, t); //$NON-NLS-1$
			try {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, t.getLocalizedMessage());
			} catch (IOException e) {
				LOG.error("Embedded exception:" + uri, e); //$NON-NLS-1$
			}
			// ThreadDeath is passed on only after the error response has been attempted; every
			// other Throwable ends here.
			if (t instanceof ThreadDeath)
				throw (ThreadDeath) t; // try to avoid dirty threads
		}
	}

	/**
	 * Return a list of all project link items in a project area context.
	 */
	@SuppressWarnings("nls")
	private List<IProjectLink> getProjectLinks(String projectName) throws TeamRepositoryException {
		// Stays empty when projectName is null or when no project area has that exact name.
		List<IProjectLink> projectLinks = new ArrayList<IProjectLink>();
		if (projectName != null) {
			BaseProjectAreaQueryModel.ProjectAreaQueryModel model = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
			@SuppressWarnings("unchecked")
			IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
			query.filter(model.name()._eq(projectName));

			// Only one handle is requested, so if more than one area matched the name, only the
			// first one returned is used.
			IItemQueryPage page = ((IQueryService) getService(IQueryService.class)).queryItems(query,
					IQueryService.EMPTY_PARAMETERS, 1);

			@SuppressWarnings("unchecked")
			List<IItemHandle> itemHandles = page.getItemHandles();

			if (itemHandles.size() > 0) {
				// Fetches the area with only its projectLinks property, which is all that is read
				// from it here.
				IProjectArea projectArea = (IProjectArea) ((IRepositoryItemService) getService(IRepositoryItemService.class))
						.fetchItem(itemHandles.get(0), new String[] { ProcessCommon.getPropertyName(
								IProjectArea.class, "projectLinks") });

				IProjectLinkHandle[] linkHandles = projectArea.getProjectLinks();
				// A second fetch loads the link items behind the handles, passing null as the
				// property list.
				IItem[] links = ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItems(
						linkHandles, null);

				for (int i = 0; i < links.length; i++)
					projectLinks.add((IProjectLink) links[i]);

				//Use a comparator to alphabetically order the items list.
				if (links.length > 0) {
					// Orders by label with String.compareTo, so the order is case-sensitive and
					// null labels come first: labels "b", null, "Z", "a" sort as null, "Z", "a",
					// "b".
					Collections.sort(projectLinks, new Comparator<IProjectLink>() {
						public int compare(IProjectLink l1, IProjectLink l2) {
							String s1 = l1.getLabel();
							String s2 = l2.getLabel();

							if (s1 == null && s2 == null)
								return 0;
							else if (s1 == null)
								return -1;
							else if (s2 == null)
								return +1;

							return s1.compareTo(s2);
						}
					});
				}
			}
		}
		return projectLinks;
	}

	/**
	 * Returns an encoded string which can be usable in the URL.
	 * 
	 * @param name - the string to encode
	 * @return - the encoded string
	 * @throws TeamRepositoryException - if anything goes wrong with the
	 *         encoding
	 */
	public static String encodeString(String name) throws TeamRepositoryException {
		try {
			// URLEncoder writes a space as "+", which is then turned into "%20"; a literal "+" in
			// the input has already become "%2B", so it is untouched: "My Project+" gives
			// "My%20Project%2B".
			return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
		} catch (java.io.UnsupportedEncodingException exception) {
			throw new TeamRepositoryException(exception);
		}
	}

	/**
	 * Returns the decoded version of the string.
	 * 
	 * @param string - the string to decode
	 * @return - the decoded string
	 * @throws TeamRepositoryException - if anything goes wrong with the
	 *         decoding
	 */
	@SuppressWarnings("deprecation")
	public static String decodeString(String string) throws TeamRepositoryException {
		try {
			// A bare "+" in the input decodes to a space, so this is not an exact inverse of
			// encodeString for every input.
			return URLDecoder.decode(string, "UTF-8");
		} catch (java.io.UnsupportedEncodingException exception) {
			throw new TeamRepositoryException(exception);
		}
	}

	/**
	 * Returns the current repository's frontside URL with the given path
	 * appended to it.
	 */
	public String makeLocalUrl(String path) {
		// getFrontsideUrl always ends in "/", so a root of "/ccm" and path "web" give "/ccm/web",
		// while a path starting with "/" would give a doubled slash.
		return getFrontsideUrl() + path;
	}

	private String getFrontsideUrl() {
		// Falls back from the bootstrap property to the repository URL of the current request,
		// then to "/" after logging an error, so the result is never null.
		String rootUrl = BootstrapProperties.getFrontsideUrl();

		if (rootUrl == null)
			rootUrl = getRequestRepositoryURL();

		if (rootUrl == null) {
			LOG.error("unable to obtain a frontside URL"); //$NON-NLS-1$
			rootUrl = "/"; //$NON-NLS-1$
		}

		if (!rootUrl.endsWith("/")) //$NON-NLS-1$
			rootUrl += "/"; //$NON-NLS-1$

		return rootUrl;
	}
}
