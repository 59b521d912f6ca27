package com.ibm.team.jrs.service.internal;

import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.internal.http.Formatter;
import com.ibm.team.jrs.IResourceHandle;
import com.ibm.team.jrs.service.IJRSHistoryService;
import com.ibm.team.jrs.service.internal.util.Atom;
import com.ibm.team.jrs.service.internal.util.JRSConstants;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Provides the functionality to return history feeds for resources, given
 * directly or through the collections that contain them.
 * 
 * Response:<br/>
 * 200 : OK<br/>
 * 400 : Bad request, missing parameter<br/>
 * 500 : Error retrieving the resources
 */
public class JRSHistoryService extends AbstractTimeService implements IJRSHistoryService {
    
    /**
     * A comparator for sorting by the modified date.
     * 
     * @param <T> The type to compare.
     */
    private static class CompareByModified<T extends IItem> implements Comparator<T> {
        /**
         * Compare two objects using their modified data.
         * 
         * @param o1 An object to compare.
         * @param o2 An object to compare.
         * @return 'int' The comparison of the modified dates of the two objects.
         */
        public int compare(T o1, T o2) {
            // The arguments are swapped so the newest state sorts first.
            return o2.modified().compareTo(o1.modified());
        }
    }
    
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
        String [] resourceUris = getResourceUris(request);
        String [] collectionUris = getCollectionUris(request);
        // If no queryString or no parameters for urls then consider there being a malformed request
        if (request.getQueryString() == null ||
                ( request.getQueryString().length() > 0 &&
                        resourceUris.length == 0 &&
                        collectionUris.length == 0 ) ) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        // Both lookups fill one map, so a resource reached directly and through a collection is
        // kept once per key.
        HashMap<String, IResourceHandle> resourceHandles = new HashMap<String, IResourceHandle>();
        SortedSet<IAuditable> orderedSates = null;
        try {
            retrieveResourcesByUri(resourceUris, resourceHandles);

            retrieveReourcesByCollection(collectionUris, resourceHandles);
            
            // States are fetched only after both lookups have finished, so each collected resource
            // is read exactly once.
            orderedSates = fetchAllStates(resourceHandles.values());
            
            //Finally create the feed from the states

            buildFeed(orderedSates, response, request.getRequestURI() + "?" + request.getQueryString());
            
            response.getOutputStream().flush();
            response.setStatus(HttpServletResponse.SC_OK);
        } catch (TeamRepositoryException e) {
            getLog().error("An error occurred retrieving resources by their parent collections",e); //$NON-NLS-1$
            // Repository failures are logged and answered with 500.
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Build the feed of events.
     * 
     * @param states The states to include in the feed.
     * @param response The response to write the feed to.
     * @param originalUri The original URI requested.
     * @throws IOException
     * @throws TeamRepositoryException
     */
    private void buildFeed(SortedSet<IAuditable> states, HttpServletResponse response, String originalUri) throws IOException, TeamRepositoryException {
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        
        // Content type and encoding are set before the output stream is used, so they are part of
        // the headers.
        response.setContentType(ContentTypes.CT_APP_ATOM_FEED);
        response.setCharacterEncoding(JRSConstants.DEFAULT_ENCODING);
        
        ServletOutputStream os = response.getOutputStream();
        // The feed title and id come from the request URI and query string, which the client
        // controls, so they are escaped before going into the XML.
        Atom.buildFeedHeader(
                    os,
                    escapeXml(originalUri),
                    new Date(System.currentTimeMillis()),
                    escapeXml(originalUri));
        
            for (IAuditable state : states) {
                buildEventEntry(
                        os,
                        state,
                        itemService);
            }
            
        Atom.buildFeedFooter(os);
    }
    
    /**
     * Build an event entry.
     * 
     * @param os The output stream to write the entry to.
     * @param state The state of the event.
     * @param itemService The repository item service to use.
     * @throws IOException
     * @throws TeamRepositoryException
     */
    private void buildEventEntry(
            ServletOutputStream os,
            IAuditable state,
            IRepositoryItemService itemService) throws IOException, TeamRepositoryException {
        // Retrieve the author of this state
        IContributor author = Atom.getAuthor(state, itemService);
        // TODO Doesn't atom support the e-mail address for author?
        String authorName = escapeXml(author.getName());
        //TODO better title, content and summary
        os.write(Atom.bytes(
                "<entry>\n" +   //$NON-NLS-1$
                "  <id>" + Atom.getJazzIdIRI(state.getStateId()) + "</id>\n" +   //$NON-NLS-1$ //$NON-NLS-2$
                "  <title></title>\n" +   //$NON-NLS-1$
                "  <updated>" + Formatter.toXmlString((Date)state.modified()) + "</updated>\n" +   //$NON-NLS-1$ //$NON-NLS-2$
                "  <author><name>" +  authorName + "</name></author>\n" +    //$NON-NLS-1$ //$NON-NLS-2$
                "  <content />\n" +   //$NON-NLS-1$
                "  <summary />\n" +   //$NON-NLS-1$
                "</entry>\n"));    //$NON-NLS-1$
    }

    /**
     * Escape the XML markup characters of a text value.
     * 
     * @param text The text to escape, may be null.
     * @return The escaped text, or null if the text was null.
     */
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        // "&" is replaced first so the entities added by the later replacements are not escaped
        // again. For example, "a<b&c" becomes "a&lt;b&amp;c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
        
    /**
     * Fetch all states of the resources and sort them by modified date, with
     * most recent first.
     * 
     * @param resourceHandles The list of handles.
     * @return The sorted set of states for the handles.
     * @throws TeamRepositoryException
     */
    private SortedSet<IAuditable> fetchAllStates(Collection<IResourceHandle> resourceHandles) throws TeamRepositoryException {
        // The set orders states newest first using CompareByModified.
        TreeSet<IAuditable> ret = new TreeSet<IAuditable>(new CompareByModified<IAuditable>());
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        for (IResourceHandle handle : resourceHandles) {
            // Every historical state of each resource is read, with one state fetch per resource.
            IAuditableHandle[] stateHandles = itemService.fetchAllStates(handle);
            IAuditable[] states = itemService.fetchStates(stateHandles, IRepositoryItemService.COMPLETE);
            for (IAuditable state:states) {
                ret.add(state);
            }
        }
        return ret;
    }    
}
