/*
 * Serves a GET request as an RDF/XML menu of project areas, printed by hand to the response
 * writer. performRDF writes the opening of the RDF element and loads, through getProjectAreas, the
 * non-archived project areas the authenticated user belongs to. It sorts them by name and writes
 * one item per area with its escaped name and a URL built from the repository URL, a path and an
 * optional suffix, followed by an entry for the page listing all project areas. The closing tag is
 * written in a finally block, so the document is closed even when a repository error stops it
 * midway.
 */
package com.ibm.team.dashboard.service.internal.home;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ItemServiceIteratorFactory;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Return a list of projects.
 */
public class HomeMenuService extends TeamRawService implements IHomeMenuService {

	/**
	 * Number of handles asked for in the first query and in each later page fetch.
	 */
	protected static final int QUERY_PAGE_SIZE = 100;

	/**
	 * Path placed between the repository URL and the encoded project area name when the request
	 * has no "path" parameter.
	 */
	protected static final String DEFAULT_PATH = "web/projects/";	//$NON-NLS-1$

	public HomeMenuService() {
	}

	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// A uri of "icon" gets a response with no body; every other uri gets the RDF menu.
		if (!uri.equals("icon")) //$NON-NLS-1$
			performRDF(request, response);
	}

	private void performRDF(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setContentType("application/rdf+xml"); //$NON-NLS-1$
		response.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
		PrintWriter writer = response.getWriter();
		writeHeading(writer);

		// Parameters are used as given: path is not checked, and suffix is URL-decoded again by
		// makeProjectAreasURL.
		String path = request.getParameter("path"); //$NON-NLS-1$
		if (path == null)
			path = DEFAULT_PATH;

		String suffix = request.getParameter("suffix"); //$NON-NLS-1$
		try {
			List<IProjectArea> projectAreas = getProjectAreas(writer);
			if (projectAreas.size() > 0) {
				// Case-sensitive by name with null names first, so "Beta" sorts before "alpha" and
				// a null name before both.
				Collections.sort(projectAreas, new Comparator<IProjectArea>() {
					public int compare(IProjectArea p1, IProjectArea p2) {
						String s1 = p1.getName();
						String s2 = p2.getName();

						if (s1 == null && s2 == null)
							return 0;
						else if (s1 == null)
							return -1;
						else if (s2 == null)
							return +1;

						return s1.compareTo(s2);
					}
				});
				for (int i = 0; i < projectAreas.size(); i++) {
					IProjectArea projectArea = projectAreas.get(i);
					writeProjectEntry(writer, projectArea, path, suffix);
				}
			}
			// Written after the items even when there are no project areas, so the menu always
			// ends with this entry unless an exception came first.
			writeAllProjectsEntry(writer);
		} catch (TeamRepositoryException e) {
			// On a repository error the stack trace goes into the response body, between the
			// opening element and the closing tag written by finally.
			e.printStackTrace(writer);
		} finally {
			writer.println("</rdf:RDF>"); //$NON-NLS-1$
		}
	}

	private void writeHeading(PrintWriter writer) {
		writer.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>"); //$NON-NLS-1$
		writer.println("<rdf:RDF"); //$NON-NLS-1$
		writer.println("   xmlns:dc =\"http://purl.org/dc/terms/\""); //$NON-NLS-1$
		writer.println("   xmlns:hm =\"http://galbenia.net/xmlns/prod/jazz/homeMenuService/1.0/\""); //$NON-NLS-1$
		writer.println("   xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"); //$NON-NLS-1$
	}

	private void writeProjectEntry(PrintWriter writer, IProjectArea projectArea, String path, String suffix) throws TeamRepositoryException {
		writer.println("   <hm:item>"); //$NON-NLS-1$
		writer.print("      <dc:title>"); //$NON-NLS-1$
		// Names are escaped because they are free text; the URL is escaped too, so an "&" from a
		// decoded suffix appears as "&amp;".
		writer.print(escapeXml(projectArea.getName()));
		writer.println("</dc:title>"); //$NON-NLS-1$
		writer.print("      <hm:url>"); //$NON-NLS-1$
		writer.print(escapeXml(makeProjectAreasURL(projectArea, path, suffix)));
		writer.println("</hm:url>"); //$NON-NLS-1$
		writer.println("   </hm:item>"); //$NON-NLS-1$
	}

	/**
	 * Escapes text for use as XML element content; null stays null.
	 */
	@SuppressWarnings("nls")
	private static String escapeXml(String text) {
		if (text == null)
			return null;
		// "&" is replaced first so the entities added by the later replacements are not escaped a
		// second time: "a<b&c" becomes "a&lt;b&amp;c".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@SuppressWarnings("nls")
	private void writeAllProjectsEntry(PrintWriter writer) throws TeamRepositoryException {
		writer.println("   <hm:all-items>");
		writer.print("      <dc:title>");
		// The title is written as returned, without escapeXml; a missing key shows as
		// "!HomeMenuService.allProjects!".
		writer.print(Messages.getClientString("HomeMenuService.allProjects"));
		writer.println("</dc:title>");
		writer.print("      <hm:url>");
		// Not passed through escapeXml. The URL literal already holds "&amp;", so it must stay
		// pre-escaped.
		writer.print(makeAllProjectsURL());
		writer.println("</hm:url>");
		writer.println("   </hm:all-items>");
	}

	@SuppressWarnings("unchecked")
	private List<IProjectArea> getProjectAreas(PrintWriter writer) throws TeamRepositoryException {
		IQueryService queryService = (IQueryService) getService(IQueryService.class);

		List<IProjectArea> projectAreas = new ArrayList<IProjectArea>();
				
		BaseProjectAreaQueryModel.ProjectAreaQueryModel queryModel = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);

		// non-archived project areas, limited to those the authenticated user is a member of
		IPredicate includeArchivedPredicate = queryModel.archived()._isFalse();	
		IContributorHandle contributorHandle = getAuthenticatedContributor();
		IPredicate filter = includeArchivedPredicate;

		// With no authenticated contributor the membership condition is dropped and every
		// non-archived project area is returned.
		if(contributorHandle != null){
			IPredicate contributorPredicate = queryModel.contributors().itemId()._eq(contributorHandle.getItemId());
			filter = (filter == null) ? contributorPredicate : filter._and(contributorPredicate);
		}
		
		if(filter != null){
			query.filter(filter);
		}

		// Results come in pages of QUERY_PAGE_SIZE: 250 matching areas arrive as pages of 100, 100
		// and 50, each fetched as complete items before the next page is requested.
		IItemQueryPage page = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, QUERY_PAGE_SIZE);
		if (page.getResultSize() > 0) {
			IRepositoryItemService service = (IRepositoryItemService) getService(IRepositoryItemService.class);
			List<IItemHandle> handles = page.getItemHandles();

			IItemServiceIterator iterator = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(
					service, handles.toArray(new IItemHandle[handles.size()]), IRepositoryItemService.COMPLETE);
			while (iterator.hasNext()) {
			    projectAreas.add((IProjectArea) iterator.next());
			}

			while (page.hasNext()) {
				// Each later page is requested with the token and next start position of the
				// previous page, until hasNext is false.
				page = (IItemQueryPage) queryService.fetchPage(page.getToken(), page.getNextStartPosition(), QUERY_PAGE_SIZE);
				handles = page.getItemHandles();
				
				iterator = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(
						service, handles.toArray(new IItemHandle[handles.size()]), IRepositoryItemService.COMPLETE);
				while (iterator.hasNext()) {
				    projectAreas.add((IProjectArea) iterator.next());
				}
			}
		}

		return projectAreas;
	}

	private String makeProjectAreasURL(IProjectArea projectArea, String path, String suffix) throws TeamRepositoryException {
		return makeProjectAreasURL(projectArea, getRequestRepositoryURL(), path, suffix);
	}

	private static String makeProjectAreasURL(IProjectArea projectArea, String repoURL, String path, String suffix) throws TeamRepositoryException {
		// Only the name is encoded; repoURL and path are joined as they are, so path needs its own
		// trailing slash. With path "web/projects/", name "My Team" and no suffix, the URL ends in
		// "web/projects/My%20Team".
		String url = repoURL + path + encodeString(projectArea.getName());
		if (suffix != null)
			return (url + decodeString(suffix));
		else
			return url;
	}

	@SuppressWarnings("nls")
	private String makeAllProjectsURL() throws TeamRepositoryException {
		return getRequestRepositoryURL() + "web#action=jazz.viewPage&amp;id=com.ibm.team.process.projectAreaList";
	}

	/**
	 * Returns an encoded string which can be usable in the URL.
	 * 
	 * @param name - the string to encode
	 * @return - the encoded string
	 * @throws TeamRepositoryException - if anything goes wrong with the encoding
	 */
	public static String encodeString(String name) throws TeamRepositoryException {
		try {
			// Spaces become "%20" while a literal "+" has already become "%2B", so "a b+" gives
			// "a%20b%2B".
			return URLEncoder.encode(name, "UTF-8").replace("+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (java.io.UnsupportedEncodingException exception) {
			throw new TeamRepositoryException(exception);
		}
	}

	/**
	 * Returns the decoded version of the string.
	 * 
	 * @param string - the string to decode
	 * @return - the decoded string
	 * @throws TeamRepositoryException - if anything goes wrong with the decoding
	 */
	@SuppressWarnings("deprecation")
	public static String decodeString(String string) throws TeamRepositoryException {
		try {
			// A "+" in the input decodes to a space, and a malformed "%" sequence makes URLDecoder
			// throw IllegalArgumentException, which is not caught here.
			return URLDecoder.decode(string, "UTF-8"); //$NON-NLS-1$
		} catch (java.io.UnsupportedEncodingException exception) {
			throw new TeamRepositoryException(exception);
		}
	}
}
