package com.ibm.team.jrs.service.internal;

import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jrs.service.IJRSContributorsService;
import com.ibm.team.jrs.service.contentcache.IJRSStaticContentCache;
import com.ibm.team.jrs.service.internal.util.Atom;
import com.ibm.team.jrs.service.internal.util.HttpResourceUtil;
import com.ibm.team.jrs.service.internal.util.JRSConstants;
import com.ibm.team.jrs.service.internal.util.Queries;
import com.ibm.team.jrs.service.internal.util.Stylesheet;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Provides the functionality to retrieve a list of contributors or an
 * individual contributor.</p>
 * 
 * <p>Handles the following methods:<br />
 * GET /jazz/users
 * GET /jazz/users/{userId}
 */
public class JRSContributorsService extends TeamRawService implements IJRSContributorsService {
    /**
     * An IItemQuery to retrieve all project areas.
     */
    private static final IItemQuery ALL_PROJECT_AREAS_QUERY = createAllProjectAreasQuery();

    /**
     * Perform a GET.
     *
     * Retrieve the resource.
     *
     * @param request Request to retrieve.  Used to determine the URI of the
     *                repository to check for the resource.
     * @param response Response object to write results, if any, to.
     */
    @Override
    public void perform_GET(
            String uri,
            HttpServletRequest request,
            HttpServletResponse response)
            throws IOException {
        // Conditional headers are validated before dispatching on the URI, so a request with
        // invalid preconditions is rejected for the list and stylesheet paths as well.
        Http.ValidationResponse valid = HttpResourceUtil.validateConditionalHeaders(request, false);
        if (!valid.isValid()) {
            response.sendError(valid.statusCode, valid.message);
            return;
        }
        // The stylesheet is built for every path: the stylesheet path serves its content, and the
        // single-contributor path writes its link ahead of the entry.
        Stylesheet style = new Stylesheet("user", request);
        // An empty URI is the collection itself (GET /jazz/users). Any URI other than
        // "stylesheet.xsl" is taken as a user id.
        if (uri.equals("")) {
            getListOfContributors(false, request, response);
            return;
        } else if (uri.equals("stylesheet.xsl")) {
            response.setContentType("text/xml");
            response.getOutputStream().write(
                    Atom.bytes(style.getContent((IJRSStaticContentCache) getService(IJRSStaticContentCache.class))));
            response.getOutputStream().flush();
            response.setStatus(HttpServletResponse.SC_OK);
            return;
        }

        // Perform a retrieval of a contributor
        IContributor contributor = null;
        try {
            // A lookup failure is answered with 404, the same as an unknown user id, so the two
            // cases look alike to the client.
            contributor = getContributor(uri);
            if (contributor == null) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
        } catch (TeamRepositoryException e1) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // The request is checked against the contributor's ETag. Only 200 and 304 from this check
        // continue; any other status is sent as the error.
        valid = HttpResourceUtil.validateConditionalMatch(
                request, 
                contributor, 
                false, 
                HttpResourceUtil.getETag(contributor));
        if (valid.statusCode != HttpServletResponse.SC_OK &&
            valid.statusCode != HttpServletResponse.SC_NOT_MODIFIED) {
            response.sendError(valid.statusCode, valid.message);
            return;
        }
        // ETag and Last-Modified are set before any body is written, so they go out with the
        // headers.
        HttpResourceUtil.setETag(response, contributor);
        HttpResourceUtil.setLastModified(response, contributor);

        // Which type to use and what to return.
        String contentType = request.getHeader("Accept");
        // The Accept header is matched by substring, so quality values are ignored. Atom is tested
        // first: a header naming both Atom and JSON gets Atom. A header naming neither, a missing
        // header or CT_ANY_ANY also gets Atom.
        if (contentType == null || ContentTypes.CT_ANY_ANY.equals(contentType)) {
            contentType = ContentTypes.CT_APP_ATOM;
        }
        if (contentType.contains(ContentTypes.CT_APP_ATOM)) {
            contentType = ContentTypes.CT_APP_ATOM;
        } else if (contentType.contains(ContentTypes.CT_APP_JSON)) {
            contentType = ContentTypes.CT_APP_JSON;
        } else {
            // Don't know what they want, they can have Atom
            contentType = ContentTypes.CT_APP_ATOM;
        }
        // Test if the client is a browser, if so then we need text/xml
        // so that FireFox knows to convert the XML to XHTML and run the XSL document against it.
        String client = request.getHeader("User-Agent");
        // Any User-Agent containing "Mozilla" counts as a browser. Only the Content-Type header
        // changes; contentType as chosen above is still what goes to writeOutContributor.
        if (client != null && client.contains("Mozilla")) {
            response.setContentType(ContentTypes.CT_TEXT_XML);
        } else {
            response.setContentType(contentType);
        }

        try {
            // All project areas are loaded once per request so the contributor's memberships can
            // be resolved from them.
            IItem[] projectAreas = getProjectAreas();
            writeOutContributor(projectAreas, contentType, contributor, style, response);
            response.setStatus(HttpServletResponse.SC_OK);
        } catch (IOException e) {
            // Repository and write failures that happen after the headers are set are answered
            // with 400.
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
        } catch (TeamRepositoryException e) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
        }
    }
    
    /**
     * Perform a HEAD.
     *
     * Retrieve the resource header information.
     *
     * @param request Request to retrieve.  Used to determine the URI of the
     *                repository to check for the resource.
     * @param response Response object to write results, if any, to.
     */
    @Override
    public void perform_HEAD(
            String uri,
            HttpServletRequest request,
            HttpServletResponse response)
            throws IOException {
        // Mirrors perform_GET step for step but writes no entity body. Changes to validation,
        // content negotiation or headers have to be made in both methods.
        Http.ValidationResponse valid = HttpResourceUtil.validateConditionalHeaders(request, false);
        if (!valid.isValid()) {
            response.sendError(valid.statusCode, valid.message);
            return;
        }
        Stylesheet style = new Stylesheet("user", request);
        if (uri.equals("")) {
            getListOfContributors(true, request, response);
            return;
        } else if (uri.equals("stylesheet.xsl")) {
            response.setContentType("text/xml");
            // The full stylesheet content is built only to obtain a length for the header.
            String content = style.getContent((IJRSStaticContentCache) getService(IJRSStaticContentCache.class));
            response.setContentLength(content.length());
            response.getOutputStream().flush();
            response.setStatus(HttpServletResponse.SC_OK);
            return;
        }

        // Perform a retrieval of a contributor
        IContributor contributor = null;
        try {
            contributor = getContributor(uri);
            if (contributor == null) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
        } catch (TeamRepositoryException e1) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        valid = HttpResourceUtil.validateConditionalMatch(
                request,
                contributor,
                false,
                HttpResourceUtil.getETag(contributor));
        if (valid.statusCode != HttpServletResponse.SC_OK &&
            valid.statusCode != HttpServletResponse.SC_NOT_MODIFIED) {
            response.sendError(valid.statusCode, valid.message);
            return;
        }
        HttpResourceUtil.setETag(response, contributor);
        HttpResourceUtil.setLastModified(response, contributor);

        // Which type to use and what to return.
        String contentType = request.getHeader("Accept");
        if (contentType == null || ContentTypes.CT_ANY_ANY.equals(contentType)) {
            contentType = ContentTypes.CT_APP_ATOM;
        }
        if (contentType.contains(ContentTypes.CT_APP_ATOM)) {
            contentType = ContentTypes.CT_APP_ATOM;
        } else if (contentType.contains(ContentTypes.CT_APP_JSON)) {
            contentType = ContentTypes.CT_APP_JSON;
        } else {
            // Don't know what they want, they can have Atom
            contentType = ContentTypes.CT_APP_ATOM;
        }
        // Test if the client is a browser, if so then we need text/xml
        // so that FireFox knows to convert the XML to XHTML and run the XSL document against it.
        String client = request.getHeader("User-Agent");
        if (client != null && client.contains("Mozilla")) {
            response.setContentType(ContentTypes.CT_TEXT_XML);
        } else {
            response.setContentType(contentType);
        }
        // No project areas are fetched here, because no entry is written for HEAD.
        response.setStatus(HttpServletResponse.SC_OK);
    }

    /**
     * Create a list of contributors.
     *
     * @param head Method type, GET or HEAD
     * @param request Request.
     * @param response Response to write result to.
     * @throws IOException An I/O error occurred.
     */
    private void getListOfContributors(
            boolean head,
            HttpServletRequest request,
            HttpServletResponse response)
            throws IOException {
        // JRS verifies that the user is authorized to retrieve a list of contributors
        IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
        // JazzAdmins is tried only when JazzUsers is denied. Only when both are denied is 403
        // sent.
        try {
            permissionService.assertPermission("JazzUsers");
        } catch (PermissionDeniedException e) {
            try {
                permissionService.assertPermission("JazzAdmins");
            } catch (PermissionDeniedException e1) {
                // The extended error header is set before sendError, because sendError commits the
                // response and later headers would be lost.
                response.setHeader(
                        "X-Extended-Error-Code",
                        "10000");
                response.sendError(HttpServletResponse.SC_FORBIDDEN);
                return;
            }
        }
        IQueryService queryService = (IQueryService) getService(IQueryService.class);
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IItemQuery getAllContributorIdsQuery = Queries.getAllContributorsQuery();
        try {
            // Results are fetched in pages of 100.
            IItemQueryPage page = queryService.queryItems(getAllContributorIdsQuery, new Object[0], 100);
            int resultSize = page.getResultSize();
            int count = page.getSize();
            int total = 0;
            // Content type and Last-Modified are set for both GET and HEAD, so HEAD returns the
            // same headers.
            response.setContentType(ContentTypes.CT_APP_ATOM_FEED);
            Http.setLastModified(response);
            if (!head) {
                ServletOutputStream os = response.getOutputStream();
                Atom.buildFeedHeader(
                        os,
                        "JRS Users",
                        new Date(System.currentTimeMillis()),
                        "/jazz/users");
                // Project areas are fetched once for the whole feed rather than once per
                // contributor.
                IItem[] projectAreas = getProjectAreas();
                while (total < resultSize) {
                    List<?> handles = page.getItemHandles();
                    IItem[] contributors = itemService.fetchItems(
                                    handles.toArray(new IItemHandle[handles.size()]),
                                    IRepositoryItemService.COMPLETE);
                    for (int i = 0; i < contributors.length; i += 1) {
                        IContributor contributor = (IContributor) contributors[i];
                        addEntryForContributor(os, contributor, projectAreas);
                    }
                    // total advances by the size of the first page. For 250 results with a first
                    // page of 100, pages are fetched at offsets 100 and 200, and the loop ends
                    // when total reaches 300.
                    total += count;
                    if (total < resultSize) {
                        page = (IItemQueryPage) queryService.fetchPage(page.getToken(), total, 100);
                    }
                }
                Atom.buildFeedFooter(os);
            }
            response.getOutputStream().flush();
            response.setStatus(HttpServletResponse.SC_OK);
        } catch (TeamRepositoryException e) {
            getLog().error("An error occurred getting a list of contributors.", e);
            // The failure is logged and only the status is set; no error body is written.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Get the contributor details from the repository via a query.
     *
     * @param uri The user id for the contributor.
     * @return The retrieved contributor or null, if one is not found.
     * @throws TeamRepositoryException
     */
    private IContributor getContributor(String uri) throws TeamRepositoryException {
        IQueryService queryService = (IQueryService) getService(IQueryService.class);
        IItemQuery contributorById = Queries.getContributorByIdQuery();
        // Only one result is requested. If several contributors matched, only the handles on this
        // page are fetched and the first item is returned.
        IItemQueryPage page = queryService.queryItems(
                contributorById,
                new Object[] { uri },
                1);
        List<?> handles = page.getItemHandles();
        // An unknown user id yields null, which callers turn into 404.
        if (handles.size() == 0) {
            return null;
        }
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IItem[] items = itemService.fetchItems(
                        handles.toArray(new IItemHandle[handles.size()]),
                        IRepositoryItemService.COMPLETE);
        return (IContributor) items[0];
    }

    /**
     * Write out the found contributor.
     *
     * @param projectAreas The project areas.
     * @param outputType The type of output required.
     * @param contributor The contributor details.
     * @param style The stylesheet to use.
     * @param response The respsonse to write the contributor details to.
     * @throws IOException
     * @throws TeamRepositoryException 
     */
    private void writeOutContributor(
            IItem[] projectAreas,
            String outputType,
            IContributor contributor,
            Stylesheet style,
            HttpServletResponse response)
    throws IOException, TeamRepositoryException {

        // Write the XML preamble, stylesheet link and contributor entry
        ServletOutputStream os = response.getOutputStream();
        // Order matters: the preamble, then the stylesheet link, then the entry, so the link
        // precedes the entry element in the document.
        os.write(Atom.bytes(JRSConstants.XML_PREAMBLE));
        os.write(Atom.bytes(style.getLink()));

        addEntryForContributor(os, contributor, projectAreas);
        os.flush();
    }

    /**
     * Add a entry for the found contributor.
     *
     * @param os Output stream to write to.
     * @param contributor The contributor details.
     * @param projectAreas The project areas.
     * @throws IOException 
     * @throws TeamRepositoryException
     */
    private void addEntryForContributor(
            ServletOutputStream os,
            IContributor contributor,
            IItem[] projectAreas)
    throws IOException, TeamRepositoryException {
        // These defaults are kept when the contributor has no details item or the details have no
        // photo.
        String photoURL = "/jazz/web/com.ibm.team.repository.web/ui/internal/admin/users/images/no-photo.png";
        String photoContentType = "image/png";

        // Update the photo URL and content type.
        IContributorDetailsHandle handle = contributor.getDetails();
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        if (handle != null) {
            
            // Details are fetched only when the handle is set, costing one extra fetch per
            // contributor.
            IContributorDetails details = (IContributorDetails) itemService.fetchItem(
                    handle, 
                    IRepositoryItemService.COMPLETE);
            
            if (details.getPhoto() != null) {
                // Build the URL for obtaining the photo.
                photoURL = "/jazz/service/com.ibm.team.repository.service.internal.IMemberPhotoService?contributorItemId=";
                // The photo URL identifies the contributor by item UUID, not by user id.
                photoURL += contributor.getItemId().getUuidValue();  
                
                photoContentType = details.getPhoto().getContentType();
            }
        }
        
        List<IProcessArea> processAreas = getUserProjectAreaHierarchy(
                projectAreas, 
                contributor);
        
        Atom.buildContributorEntry(
                os,
                ((Contributor) contributor).getModified(),
                contributor.getUserId(),
                contributor.getName(),
                contributor.getEmailAddress(),
                photoURL,
                photoContentType,
                processAreas,
                itemService);
    }

    /**
     * Find all the project areas and team areas that contain the members.
     *
     * @param projectAreas The project and team areas to search within.
     * @param user The user to look for
     * @return A list of project areas.
     * @throws TeamRepositoryException 
     */
    private List<IProcessArea> getUserProjectAreaHierarchy(
            IItem[] projectAreas,
            IContributor user)
    throws TeamRepositoryException {
        // Results follow the order of projectAreas. For each non-archived project area, the area
        // itself comes first if the user is a direct member, then the user's top-level
        // non-archived team areas. Team areas are added even when the user is not a direct member
        // of the project area.
        IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
        List<IProcessArea> processAreas = new ArrayList<IProcessArea>();

        for (int i = 0; i < projectAreas.length; i++) {
            IProjectArea projectArea = (IProjectArea) projectAreas[i];
            
            // We don't want archived project areas
            if (!projectArea.isArchived()) {
                // Team areas are looked up for every non-archived project area, independently of
                // direct project membership.
                ITeamArea[] usersTeamAreas = processService.findTeamAreas(
                        user, 
                        projectArea,
                        IRepositoryItemService.COMPLETE);
                
                IContributorHandle[] projectMembers = projectArea.getMembers();
                
                for (int j = 0; j < projectMembers.length; j++) {
                    // Membership is compared by item id because the member handles and the fetched
                    // contributor are different objects.
                    if (projectMembers[j].getItemId().equals(user.getItemId())) {
                        processAreas.add(projectArea);
                        // The break stops the project area from being added more than once.
                        break;
                    }
                }
                if (usersTeamAreas.length != 0) {
                    ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();
                    // Only add the user's non-archived team areas that have no parent team area.
                    for (int j = 0; j < usersTeamAreas.length; j++) {
                        ITeamArea currentTeamArea = usersTeamAreas[j];
                        
                        if (!currentTeamArea.isArchived()) {
                            ITeamAreaHandle parentTeamArea = hierarchy.getParent(currentTeamArea);
                            // A null parent means a top-level team area. Nested team areas the
                            // user belongs to are left out, even when the user is not in their
                            // parent.
                            if (parentTeamArea == null) {
                                processAreas.add(currentTeamArea);
                            }
                        }
                    }
                }
            }
        }
        return processAreas;
    }

    /**
     * Get All Project Areas.
     * 
     * @return The list of project areas.
     * @throws TeamRepositoryException 
     */
    public IItem[] getProjectAreas() throws TeamRepositoryException {
        // A page size of Integer.MAX_VALUE asks for everything at once. getAllItemsForPages still
        // follows any further pages the service returns.
        IItemQueryPage page = ((IQueryService) this.getService(IQueryService.class))
                .queryItems(
                    ALL_PROJECT_AREAS_QUERY, 
                    IQueryService.EMPTY_PARAMETERS, 
                    Integer.MAX_VALUE);
        IItem[] results = getAllItemsForPages(page);
        return results;
    }

    /**
     * Create an IItemQuery to retrieve all project areas.
     * 
     * @return An IItemQuery to retrieve all project areas.
     */
    private static IItemQuery createAllProjectAreasQuery() {
        // Built once in the static initializer and shared by all requests.
        BaseProjectAreaQueryModel.ProjectAreaQueryModel model = 
                BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
        
        IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(model);
        // distinct keeps each project area to a single result.
        query.distinct();
        
        return query;
    }
    
    /**
     * Get all items from a query page.
     * 
     * @param page The query page to get the items from.
     * @return The array of found items.
     * @throws TeamRepositoryException 
     */
    private IItem[] getAllItemsForPages(IItemQueryPage page) 
    throws TeamRepositoryException {
        // All handles from every page are collected first and then fetched in a single call.
        List<IItemHandle> results = new ArrayList<IItemHandle>(page.getResultSize());
        IQueryService queryService = (IQueryService) getService(IQueryService.class);
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        while(true) {
            results.addAll(page.getItemHandles());
            if (!page.hasNext()) {
                IItemHandle[] handles = new IItemHandle[results.size()];
                results.toArray(handles);
                return itemService.fetchItems(handles, IRepositoryItemService.COMPLETE);
            } else {
                // Each following page starts where the previous one ended.
                page = (IItemQueryPage) queryService.fetchPage(page.getToken(), page.getNextStartPosition(), Integer.MAX_VALUE);
            }
        }
    }
}
