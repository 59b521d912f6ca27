/*
 * Answers a GET with an RDF/XML home menu that lists project areas for the current user.
 * perform_GET checks and decodes the request parameters, then calls getProjectAreas to query and
 * fetch the areas, sorted by name, and writes one MenuItem per area. Each item's link is built by
 * makeProjectAreasURL on top of getFrontsideUrl. After the area items it can add an all-projects
 * item, and, when a related URI matched one of the listed areas, one item per project link of that
 * area, which getProjectLinks loads. The RDF root element is opened before the try block, and the
 * finally block always closes the writer, even after an error status has been sent.
 */
package com.ibm.team.dashboard.service.internal.home;

import com.ibm.icu.text.Collator;
import com.ibm.team.dashboard.common.internal.service.IHomeMenuProjectService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IProjectLink;
import com.ibm.team.process.common.IProjectLinkHandle;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.internal.common.query.BaseProcessAreaQueryModel;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.ClientMessages;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ItemServiceIteratorFactory;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.galbenia.ajax.BootstrapProperties;
import net.galbenia.ajax.internal.util.ServletUtil;
import net.galbenia.ajax.internal.util.URIUtil;
import net.galbenia.ajax.internal.util.XmlNamespaceContext;
import net.galbenia.ensemble.catalog.internal.XmlWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Returns home menu data as RDF for project areas.  The generated menu items
 * are lists of project areas the current user is a member of, or of all
 * project areas when requested.
 */
public class HomeMenuProjectService extends TeamRawService implements
		IHomeMenuProjectService {
	
	private static final Log LOG = LogFactory.getLog(HomeMenuProjectService.class);
	
	/**
	 * Relative, with no leading slash, because makeLocalUrl appends it to a frontside URL that
	 * getFrontsideUrl always ends with a slash.
	 */
	private static final String ICON_ALL_PROJECT = "web/jazz.app/graphics/HomeMenu/all-projects.png";
	
	private static final String MENU_USAGE_ALL     = "http://galbenia.net/ns/ui/menuUsage#all";
	private static final String MENU_USAGE_RELATED = "http://galbenia.net/ns/ui/menuUsage#related";
	
    // Prefix
    private final static String RdfNs   = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
    private final static String DublinNs= "http://purl.org/dc/terms/";
    private final static String JazzUiNs= "http://galbenia.net/ns/ui#";
    
    private final static XmlNamespaceContext namespaces = new XmlNamespaceContext(
    		new String[] {
    				"rdf", RdfNs,
    				"dc" , DublinNs,
    				"ju",  JazzUiNs
    		}
    );
    
    
    /**
     * Used when the request has no path parameter. It sits between the slash-terminated frontside
     * URL and the encoded project name, giving links of the form frontside + "web/projects/" +
     * encoded name.
     */
    private static final String DEFAULT_PATH = "web/projects/";

	public void perform_GET(String uri, HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// Get path
		String path = req.getParameter("path");
		// A missing path falls back to the default. A supplied path is used as given, but any
		// value containing a line feed ends the request with 400 before anything is written.
		if (path == null) {
			path = DEFAULT_PATH;
		} else {
			// Reject new lines
			if (path.indexOf('\n') != -1) {
				resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
		}

		// The suffix is optional and, when present, is URL-decoded and appended to every project
		// link. The same line-feed check applies, and a rejected value stops the request before
		// any output.
		String suffix = req.getParameter("suffix");
		if (suffix != null) {
			// Reject new lines
			if (suffix.indexOf('\n') != -1) {
				resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
		}

		// Set only after both parameter checks, so a 400 answer never follows a started RDF body.
		resp.setContentType("application/rdf+xml");
		resp.setCharacterEncoding("UTF-8");
		
		// Check for related resource
		String relatedUri = req.getParameter("relatedUri");
		if (relatedUri != null) {
			// The decoded form is what gets compared, case-insensitively, with each area's
			// process-area URI inside the loop.
			relatedUri = (String) URLDecoder.decode(relatedUri, "UTF-8");
		}

		// When given, the output is narrowed to the area whose URI matches it. The all-projects
		// item and the related-link items are then also left out.
		String matchingResourceUri = req.getParameter("resourceUri");
		if (matchingResourceUri != null) {
			matchingResourceUri = (String) URLDecoder.decode(matchingResourceUri, "UTF-8");
		}
		
		// Check for flag to force query of all areas
		boolean all = (relatedUri != null); 
	    String forceAll = req.getParameter("all");
	    if (forceAll != null && "true".equalsIgnoreCase(forceAll)) {
	    	all = true; 
	    }
	    
	    // Created outside the try so the finally block can close it. The RDF start element is also
	    // written here, before any query runs.
	    XmlWriter xmlWriter = new XmlWriter(ServletUtil.negotiateWriter(req, resp), namespaces);
    	xmlWriter.startElement(RdfNs, "RDF");	
	    try {
			// The first argument makes getProjectAreas also fetch the projectLinks property, which
			// getProjectLinks reads later. It is true only when a related URI was given.
			List<IProjectArea> projectAreas = getProjectAreas(relatedUri != null, all);
			IProjectArea relatedProjectArea = null;
			for (IProjectArea projectArea : projectAreas) {
				IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);

				String resourceURI = processService.getURIForProcessArea(projectArea);

				// Check for match to specific resource
				if ((matchingResourceUri != null) && !resourceURI.equalsIgnoreCase(matchingResourceUri))
					continue;

				xmlWriter.startElement(JazzUiNs, "MenuItem");

				xmlWriter.writeSimpleElement(DublinNs, "title", projectArea.getName());
				// The link uses the request's path and suffix. The resource element instead
				// carries the process-area URI used for matching.
				xmlWriter.writeSimpleElement(JazzUiNs, "link", RdfNs, "resource", makeProjectAreasURL(projectArea, path, suffix));
				xmlWriter.writeSimpleElement(JazzUiNs, "resource", RdfNs, "resource", resourceURI);

				// If we were passed a related resource URI then we need to search for the project
				// that corresponds to the resource URI and record it so we can query related links.
				if ((relatedProjectArea == null) && (relatedUri != null) && resourceURI.equalsIgnoreCase(relatedUri)) {
					// The null check keeps only the first matching area. The loop goes on so every
					// other area is still written as a menu item.
					relatedProjectArea = projectArea;
					// Do not break out of loop...
				}

				xmlWriter.endElement();
			}

			// Check if request contained an actual resource URI?
			if (matchingResourceUri == null) {
				// No, so return all-project menu option
				xmlWriter.startElement(JazzUiNs, "MenuItem");

				// Written only when no resourceUri filter was given, and always after the per-area
				// items.
				xmlWriter.writeSimpleElement(DublinNs, "title",     Messages.getClientString("HomeMenuService.allProjects"));
				xmlWriter.writeSimpleElement(JazzUiNs, "link",      RdfNs, "resource", makeAllProjectsURL());
				xmlWriter.writeSimpleElement(JazzUiNs, "icon",      RdfNs, "resource", makeLocalUrl(ICON_ALL_PROJECT));
				xmlWriter.writeSimpleElement(JazzUiNs, "usage",     RdfNs, "resource", MENU_USAGE_ALL);

				xmlWriter.endElement();
			}
			// Needs both an unfiltered request and a related area found in the loop. That area was
			// fetched with projectLinks because the related URI was non-null.
			if ((matchingResourceUri == null) && (relatedProjectArea != null)) {
				// Build menu hierarchy based on page relationship
				HashSet<String> urls = new HashSet<String>();
				for (IProjectLink projectLink : getProjectLinks(relatedProjectArea)) {
					String url = projectLink.getTargetUrl();
					// Target URLs already written are skipped, so after the label sort the first
					// label wins. For example, links "Alpha" and "Beta" to the same URL give one
					// item, titled "Alpha".
					if (urls.contains(url)) {
						continue;
					}

					urls.add(url);

					xmlWriter.startElement(JazzUiNs, "MenuItem");

					xmlWriter.writeSimpleElement(DublinNs, "title", projectLink.getLabel());
					xmlWriter.writeSimpleElement(JazzUiNs, "link",  RdfNs, "resource", url);
					xmlWriter.writeSimpleElement(JazzUiNs, "usage", RdfNs, "resource", MENU_USAGE_RELATED);

					xmlWriter.endElement();
				}
			}
	    } catch (Throwable e) {
				// Any failure is logged and reported as 500 with the exception's localized
				// message. If sending that error fails too, the second failure is only logged.
				final String message = "Exception:" + uri;
				LOG.error(message, e);
				try {
					  resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage());
				} catch (IOException ex) {
					  LOG.error("Embedded exception:"+uri, ex);
				}
				// ThreadDeath is rethrown so the thread can still stop. Every other Throwable ends
				// here after logging.
				if (e instanceof ThreadDeath) {
					  throw (ThreadDeath)e;
				}
		} finally {
	    	xmlWriter.close();
		}
	}

	/**
	 * Builds a project-area query with an exists condition on process areas in the same project.
	 * The condition is "not archived" when all is true, or "not archived and the current user is a
	 * contributor" otherwise.
	 */
	private List<IProjectArea> getProjectAreas(boolean includeLinks, boolean all) throws TeamRepositoryException {
		final IContributorHandle contributorHandle = getAuthenticatedContributor();

		BaseProjectAreaQueryModel.ProjectAreaQueryModel projectModel = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
		BaseProcessAreaQueryModel.ProcessAreaQueryModel processAreaModel = BaseProcessAreaQueryModel.ProcessAreaQueryModel.ROOT;

		IItemQuery query = IItemQuery.FACTORY.newInstance(projectModel);
		IPredicate processAreasWithMember = all ?
				processAreaModel.archived()._isFalse() :
				processAreaModel.contributors().itemId()
				._eq(contributorHandle.getItemId())._and(processAreaModel.archived()._isFalse());

		final IPredicate projectsWithProcessAreaWithMember = projectModel._exists(processAreaModel,
				projectModel.itemId(), processAreaModel.projectArea().itemId(), processAreasWithMember);

		query.filter(projectsWithProcessAreaWithMember);
		// One project can hold several matching process areas, so distinct keeps each project
		// handle once.
		query.distinct();

		// Reads handles in pages of 512. The loop below follows each page's token and next start
		// position until hasNext is false. An empty first page skips the loop and leaves the list
		// empty.
		IItemQueryPage page = ((IQueryService)getService(IQueryService.class)).queryItems(query, IQueryService.EMPTY_PARAMETERS, 512);
		final List<IProjectAreaHandle> projectAreaHandles = new ArrayList<IProjectAreaHandle>();
		if (page.getResultSize() > 0) {
			projectAreaHandles.addAll(page.getItemHandles());
			while (page.hasNext()) {
				page = (IItemQueryPage) ((IQueryService)getService(IQueryService.class)).fetchPage(page.getToken(), page.getNextStartPosition(), 512);
				projectAreaHandles.addAll(page.getItemHandles());
			}
		}

		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);

		IProjectAreaHandle[] phlist = projectAreaHandles.toArray(new IProjectAreaHandle[projectAreaHandles.size()]);

		// Fetch the items back
		List<String> properties = new ArrayList<String>();
		// Only the name, initialized and, if requested, projectLinks properties are fetched. Later
		// code should read no other property from these items.
		properties.add(ProcessCommon.getPropertyName(IProjectArea.class, "name"));
		if (includeLinks)
			properties.add(ProcessCommon.getPropertyName(IProjectArea.class, "projectLinks"));
		properties.add(ProcessCommon.getPropertyName(IProjectArea.class, "initialized"));
		List<IProjectArea> projectAreas = new ArrayList<IProjectArea>();

		IItemServiceIterator iterator = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(itemService, phlist, properties.toArray(new String[properties.size()]));
		while (iterator.hasNext()) {
			IProjectArea projectArea = (IProjectArea) iterator.next();
			// Areas that are not initialized are left out of the menu.
			if (projectArea.isInitialized()) {
				projectAreas.add(projectArea);
			}
		}

		if (projectAreas.size() > 0) {
			// Sorting uses a collator for the first locale from ClientMessages.getLocales(). A
			// null name sorts before any non-null name, and two nulls compare equal.
			final Collator collator = Collator.getInstance((Locale) ClientMessages.getLocales().nextElement());
			Collections.sort(projectAreas, new Comparator<IProjectArea>() {
				public int compare(IProjectArea p1, IProjectArea p2) {
					final String s1 = p1.getName();
					final String s2 = p2.getName();
					if (s1 == null && s2 == null) return 0;
					if (s1 == null) return -1;
					if (s2 == null) return 1;

					return collator.compare(s1, s2);
				}
			});
		}
		return projectAreas;
	}

	/**
	 * Loads the full link items behind the area's link handles and returns them sorted by label,
	 * with the same null-first collator rule as the area sort.
	 */
	private List<IProjectLink> getProjectLinks(IProjectArea projectArea) throws TeamRepositoryException {
		final List<IProjectLink> projectLinks = new ArrayList<IProjectLink>();
		final IProjectLinkHandle[] linkHandles = projectArea.getProjectLinks();

		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);

		IItem[] links = itemService.fetchItems(linkHandles, null);
		for (int i = 0; i < links.length; i++) {
			IProjectLink link = (IProjectLink) links[i];

			projectLinks.add(link);
		}

		// The sort and collator lookup are skipped when the area has no links, and the empty list
		// is returned.
		if (links.length > 0) {
			final Collator collator = Collator.getInstance((Locale) ClientMessages.getLocales().nextElement());
			Collections.sort(projectLinks, new Comparator<IProjectLink>() {
				public int compare(IProjectLink l1, IProjectLink l2) {
					final String s1 = l1.getLabel();
					final String s2 = l2.getLabel();
					if (s1 == null && s2 == null) return 0;
					if (s1 == null) return -1;
					if (s2 == null) return 1;

					return collator.compare(s1, s2);
				}
			});
		}
		return projectLinks;
	}

	/**
	 * Returns a URL that takes the user to the specified project.
	 * 
	 * @param projectArea  the project area
	 * @return the URL
	 * @throws TeamRepositoryException
	 */
	private String makeProjectAreasURL(IProjectArea projectArea, String path, String suffix) throws TeamRepositoryException {
		// Joins the slash-terminated frontside URL, the path, the name encoded as one URL segment,
		// and the decoded suffix. For example, a null path parameter and a suffix of "%2Fdash"
		// give frontside + "web/projects/" + encoded name + "/dash".
		return(getFrontsideUrl() + path + URIUtil.encodeSegment(projectArea.getName())+(suffix==null?"":decodeString(suffix)));
	}

	/**
	 * Returns a URL that takes the user to the all projects list.
	 * 
	 * @return the URL
	 * @throws TeamRepositoryException
	 */
	private String makeAllProjectsURL() throws TeamRepositoryException {
		return makeLocalUrl("web#action=jazz.viewPage&id=com.ibm.team.process.projectAreaList");
	}

	/**
	 * URL-decodes with UTF-8. The checked UnsupportedEncodingException is wrapped in
	 * TeamRepositoryException, although Java always supports UTF-8.
	 */
	public static String decodeString(String string) throws TeamRepositoryException {
		try {
			return (URLDecoder.decode(string, "UTF-8"));
		}
		catch (UnsupportedEncodingException exception) {
			throw new TeamRepositoryException(exception);
		}
	}

	/**
	 * Make a fully qualified URL for this Jazz server
	 * 
	 * @param webPath
	 * @return
	 */
	public String makeLocalUrl(String webPath) {
		// The frontside URL already ends with a slash, so webPath should not start with one.
		// Otherwise the result contains a double slash.
		String frontsideUrl = getFrontsideUrl();

		return frontsideUrl + webPath;
	}

	/**
	 * Returns a frontside URL ending with a slash.  
	 * 
	 * @return the URL.  If none can be found then "/" is returned
	 *         but should this ever happen...that would be bad.
	 */
	private String getFrontsideUrl() {
		// Tries the bootstrap property first, then the request's repository URL. If both are null
		// it logs an error and uses "/".
		String frontsideUrl = BootstrapProperties.getFrontsideUrl();
		if (frontsideUrl == null) {
			frontsideUrl = getRequestRepositoryURL();
		}

		if (frontsideUrl == null) {
			LOG.error("unable to obtain a frontside URL");
			frontsideUrl = "/";
		}

		// Adds a trailing slash when missing, so a URL ending in "/ccm" becomes ".../ccm/" and
		// relative paths can be appended directly.
		if (!frontsideUrl.endsWith("/"))
			frontsideUrl += "/";

		return frontsideUrl;
	}
}
