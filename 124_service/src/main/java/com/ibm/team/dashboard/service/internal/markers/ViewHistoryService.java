/*
 * Serves and records per-user view history markers over REST. A GET builds a HistoryFeed from a
 * newest-first query over Marker items, narrowed by optional request parameters and paged in
 * memory by size and startIndex, then hands it to a JSP as a request attribute that renders either
 * JSON or an Atom feed. A POST validates form-encoded parameters and, inside a transaction, either
 * updates the marker already stored for that uri and user or creates a new one. Only when a marker
 * is created are the oldest markers of that user and type deleted down to a configured limit.
 * While rendering, HistoryFeed caches email lookups per user.
 */
package com.ibm.team.dashboard.service.internal.markers;

import com.ibm.team.dashboard.service.internal.Messages;
import com.ibm.team.dashboard.service.markers.Marker;
import com.ibm.team.dashboard.service.markers.MarkersPackage;
import com.ibm.team.dashboard.service.markers.query.BaseMarkerQueryModel.MarkerQueryModel;
import com.ibm.team.jfs.app.servlet.util.ServletRequestUtil;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.galbenia.web.jsp.JspEngine;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ViewHistoryService extends TeamRawService  implements IViewHistoryService
{
	final static Log LOG = LogFactory.getLog(ViewHistoryService.class);
	
	/**
	 * Namespace URIs for the Atom format and its syndication extension elements.
	 */
	final static String AtomNs = "http://www.w3.org/2005/Atom";
	final static String SyndicationNs = "http://www.ibm.com/jazz/0.1.0/syndication";
	final static int ATOM_PAGE_UNAVAILABLE = -1;
	
    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        // Atom is rendered only when the request accepts application/atom+xml; any other request
        // gets JSON.
        boolean isJSON = !ServletRequestUtil.isMimeTypeAcceptable(request, "application/atom+xml", null); //$NON-NLS-1$

        // The query runs before rendering and swallows repository errors, so the JSP may receive a
        // feed with no entries.
        HistoryFeed feed = performQuery(request, isJSON);

        try
        {
            // The feed is stored under its class name, which is the key the rendering JSP reads it
            // back by.
            request.setAttribute(HistoryFeed.class.getName(), feed);
            if (isJSON)
            {
                JspEngine.service(request, response, "/WEB-INF/dashboard-internal/ViewHistoryJSON.jsp");
            }
            else
            {
                JspEngine.service(request, response, "/WEB-INF/dashboard-internal/ViewHistoryAtomFeed.jsp");
            }
        }
        catch (ServletException e)
        {

        }
        
    }

	/**
	 * Inner class tied to its service so email lookups can reach the repository services; entries
	 * holds only the requested page, while totalSize counts every matching marker.
	 */
	public class HistoryFeed
	{
		final ViewHistoryService service;
		final String author;
		final Map<String,String> userToEmail = new HashMap<String,String>();

		public final List<HistoryEntry> entries  = new ArrayList<HistoryEntry>();
	
		public int totalSize;
		
		public HistoryFeed(ViewHistoryService owner, String author)
		{
			service = owner;
			this.author = author;
		}

		public String getAuthor()
		{
			return author;
		}

		/**
		 * Each user is looked up once per feed; a later call for the same user reads the map. An
		 * unknown user yields "" and that is cached too.
		 */
		public String getEmail(String user)
		{
			String result = userToEmail.get(user);
			if (result == null)
			{
				userToEmail.put(user, result=service.userEmail(user));
			}
			return result;
		}

		public String getTitle()
		{
			return Messages.getServerString("ViewHistoryService_1"); //$NON-NLS-1$
		}

		public void setTotalSize(int size)
		{
			totalSize = size;
		}

	}

	/**
	 * Read-only view of one Marker for the JSPs; every getter delegates to the marker except
	 * getEmail, which goes through the owning feed's cache.
	 */
	public static class HistoryEntry
	{
		final Marker marker;
		final HistoryFeed feed;

		public HistoryEntry(HistoryFeed feed, Marker marker)
		{
			this.feed = feed;
			this.marker = marker;
		}

		public String getApplication()
		{
			return marker.getApplication();
		}
		
		public String getAuthor()
		{
			return marker.getUser();
		}

		public String getData()
		{
			return marker.getData();
		}

		public String getEmail()
		{
			return feed.getEmail(getAuthor());
		}

		public String getIcon()
		{
			return marker.getIconUri();
		}

		public String getLabel()
		{
			return marker.getLabel();
		}

		public String getProject()
		{
			return marker.getProject();
		}

		public String getType()
		{
			return marker.getType();
		}	
		
		
		public String getURI()
		{
			return marker.getUri();
		}
		
		/**
		 * Debug text that lists label, URI, icon, type, application and project, but not data or
		 * author.
		 */
		public String toString() 
		{
			StringBuilder builder = new StringBuilder();
			builder.append("History Marker");   //$NON-NLS-1$
		    builder.append("\n\tTitle: ").append(getLabel());   //$NON-NLS-1$
		    builder.append("\n\tURI: ").append(getURI());   //$NON-NLS-1$
		    builder.append("\n\tIcon Uri: ").append(getIcon());   //$NON-NLS-1$
		    builder.append("\n\tType: ").append(getType());   //$NON-NLS-1$
		    builder.append("\n\tApplication: ").append(getApplication());   //$NON-NLS-1$
		    builder.append("\n\tProject: ").append(getProject());   //$NON-NLS-1$
		    return(builder.toString());
		 }
		

			
	}

	/**
	 * Resolves the user id to a contributor and fetches only its email property; "" means no
	 * contributor exists for that id. Repository failures are rethrown wrapped in a
	 * RuntimeException.
	 */
	String userEmail(String user)
	{
		try
		{
			IContributorService contributorService = (IContributorService) getService(IContributorService.class);
			IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			IContributorHandle userHandle = contributorService.fetchContributorByUserId(user);
			if (userHandle == null)
				return ""; //$NON-NLS-1$
			return ((IContributor) itemService.fetchItem(userHandle, new String[] { IContributor.EMAIL_ADDRESS_PROPERTY })).getEmailAddress();
		}
		catch (TeamRepositoryException e)
		{
			throw new RuntimeException(e);
		}
	}

	
	/**
	 * Builds one predicate per supplied request parameter, ANDs them together, fetches every
	 * matching marker and copies only the requested page into the feed.
	 */
	private HistoryFeed performQuery(HttpServletRequest request, boolean isReturnJson)
		throws IOException
	{
        IServerQueryService queryService = (IServerQueryService) getService(IServerQueryService.class);

        MarkerQueryModel queryModel = MarkerQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);

        // Newest first, so startIndex 0 always begins with the most recent marker.
        query.orderByDsc(queryModel.timestamp());

        List<IPredicate> filters = new ArrayList<IPredicate>();

        // Parameter "exclude" lists marker URIs to leave out of the result
        String[] excludes = request.getParameterValues("exclude"); //$NON-NLS-1$

        if (excludes != null)
        {
            filters.add(queryModel.uri()._in(excludes)._not());
        }

        String user = request.getParameter("user"); //$NON-NLS-1$
        if (user != null)
        {
            filters.add(queryModel.user()._eq(user));
        }

        String application = request.getParameter("application"); //$NON-NLS-1$
        if (application != null)
        {
            filters.add(queryModel.application()._eq(application));
        }

        String project = request.getParameter("project"); //$NON-NLS-1$
        if (project != null)
        {
            filters.add(queryModel.project()._eq(project));
        }

        // Several type values may be given; a marker matches if its type is any of them.
        String[] types = request.getParameterValues("type"); //$NON-NLS-1$

        if (types != null)
        {
            filters.add(queryModel.type()._in(types));
        }

        // Missing or non-numeric values fall back to a page of 5 starting at 0.
        int size = getParameter(request, "size", 5); //$NON-NLS-1$
        int startIndex = getParameter(request, "startIndex", 0); //$NON-NLS-1$

        // Folds the filters left to right into a single conjunction; with no filtering parameters
        // the filter stays null.
        IPredicate filter = null;

        for (IPredicate predicate : filters) {
            if (filter == null) {
                filter = predicate;
                continue;
            }
            filter = filter._and(predicate);
        }

        query.filter(filter);
        HistoryFeed feed = new HistoryFeed(this,request.getRemoteUser());

		try
		{
            // All matching items are fetched in full; paging happens afterwards in memory rather
            // than in the query.
            IItemQueryResult queryResult= queryService.uncommittedQueryItems(query, IQueryService.EMPTY_PARAMETERS);
			IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);

            IItem[] items = itemService.fetchItems(queryResult.toHandleArray(), IRepositoryItemService.COMPLETE);

            // Example: 12 matches, startIndex 10, size 5 gives totalSize 12 and end = min(12, 15)
            // = 12, so the entries are items 10 and 11. A startIndex past the end adds nothing.
            feed.setTotalSize(items.length);
            int end = Math.min(items.length, startIndex + size);
 
            for (int i =startIndex; i < end; i++) {
                feed.entries.add(new HistoryEntry(feed,(Marker)items[i]));
            }
		}
		catch (TeamRepositoryException tre)
		{
			// Errors are logged only at debug level, and the feed is returned with whatever
			// entries were added before the failure.
			LOG.debug("Error performing resource marker item query", tre); //$NON-NLS-1$
		}
		return feed;
	}

	/**
	 * Returns defaultVal when the parameter is absent or not an integer; for example "abc" gives
	 * defaultVal.
	 */
	static int getParameter(HttpServletRequest request, String name, int defaultVal)
	{
		String result = request.getParameter(name);
		if (result != null)
			try
			{
				return Integer.valueOf(result);
			}
			catch (NumberFormatException e)
			{
			}
		return defaultVal;
	}

	/**
	 * Absent parameters become "", which lets the byte-length checks in perform_POST run without
	 * null checks.
	 */
	static String getParameter(HttpServletRequest request, String name)
	{
		String result = request.getParameter(name);
		return result==null ? "" : result;	//$NON-NLS-1$
	}







	/**
	 * Each check that fails sends 400 and returns before anything is stored. Limits, counted in
	 * bytes of the platform default charset: project, user, application, type and label 250;
	 * iconUri and uri 1000; data 32768. The project limit is checked before the content type.
	 */
	@Override
	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		String iconUri = request.getParameter("iconUri"); //$NON-NLS-1$
		final String urival = request.getParameter("uri"); //$NON-NLS-1$
		final String application = getParameter(request, "application"); //$NON-NLS-1$
		final String user = request.getRemoteUser();
		if (user == null)
		{
			LOG.error("A service requiring authentication was called without an authenticated user"); //$NON-NLS-1$
			throw new IllegalArgumentException("getRemoteUser() returned null"); //$NON-NLS-1$
		}
		final String type = getParameter(request, "type"); //$NON-NLS-1$
		final String label = getParameter(request, "label"); //$NON-NLS-1$
		
		final String project = getParameter(request, "project"); //$NON-NLS-1$
		final String data = getParameter(request, "data"); //$NON-NLS-1$
		
		if (project.getBytes().length > 250) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Project parameter exceeds byte limit."); //$NON-NLS-1$
            return;
		}
		// Only form-encoded bodies are accepted; any other content type, or a missing one, is
		// rejected.
		String ct = request.getContentType();
		if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) { //$NON-NLS-1$
		
		    if (user != null && user.getBytes().length > 250) {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, "User parameter exceeds byte limit."); //$NON-NLS-1$
                return;
            }
            
		    if (application.getBytes().length > 250) {
		        response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Application parameter exceeds byte limit."); //$NON-NLS-1$
	            return;
		    }
		    
		    if (type.getBytes().length > 250) {
		        response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Type parameter exceeds byte limit."); //$NON-NLS-1$
	            return;
		    }
		    
		    // iconUri is optional but must parse as a java.net.URL when present; when absent it is
		    // stored as "".
		    if (iconUri != null) {
    			try
    			{
    				new java.net.URL(iconUri) ;
    			}
    			catch (MalformedURLException e)
    			{
    				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "The provided iconUri is not a valid URI");	//$NON-NLS-1$
    				return;
    			}
    			if (iconUri.getBytes().length > 1000) {
    			    response.sendError(HttpServletResponse.SC_BAD_REQUEST, "IconURI parameter exceeds byte limit."); //$NON-NLS-1$
    	            return;
    			}
		    }
		    else {
		        iconUri = ""; //$NON-NLS-1$
		    }
			// uri is required and keys the stored marker; the label and data limits are only
			// checked once uri is present.
			if (urival != null)
			{
				try
				{
					new java.net.URL(urival) ;
				}
				catch (MalformedURLException e)
				{
					response.sendError(HttpServletResponse.SC_BAD_REQUEST, "The provided URI is not a valid URI");	//$NON-NLS-1$
					return;
				}
				if (urival.getBytes().length > 1000) {
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, "URI parameter exceeds byte limit."); //$NON-NLS-1$
                    return;
                }
				
				if (label.getBytes().length > 250) {
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Label parameter exceeds byte limit."); //$NON-NLS-1$
                    return;
                }
				
				if (data.getBytes().length > 32768) {
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Data parameter exceeds byte limit."); //$NON-NLS-1$
                    return;
                }
				
                // Server time at the moment of the request; it drives the newest-first ordering
                // and decides which markers scrubbing removes.
                final Timestamp timestamp = new Timestamp(System.currentTimeMillis());

                recordMarker(urival, iconUri, application, user, type, label, project, data, timestamp);
			}
			else
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Missing URL parameter");	//$NON-NLS-1$
		}
		else
			response.sendError(HttpServletResponse.SC_BAD_REQUEST,"Call to POST must have application/x-www-form-urlencoded Content Type");	//$NON-NLS-1$
		return;
	}

	/**
	 * Upserts the marker for (urival, user) in one transaction: a new marker gets public context,
	 * uri and user set once, and every other field plus the timestamp is overwritten either way.
	 * Any TeamRepositoryException is only logged at trace level, so the POST still completes
	 * normally.
	 */
	void recordMarker(final String urival, final String iconUri, final String application, final String user, final String type, 
	             final String label, final String project, final String data, final Timestamp timestamp)
	{
		ITransactionService transactionService = (ITransactionService) getService(ITransactionService.class);
		try
		{
		    Boolean created = (Boolean) transactionService.runInTransaction(false, new ITransactionRunnable<Boolean>() {
		        @Override
                public Boolean run() throws TeamRepositoryException {
                    IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
                    boolean isnew = false; 
                    Marker marker = queryForExistingMarker(urival,user);
                    if (marker == null) {
                        isnew = true;
                        IItemType markerType = IItemType.IRegistry.INSTANCE.getItemType(
                                                MarkersPackage.eINSTANCE.getMarker().getName(),
                                                "com.ibm.team.markers");			     //$NON-NLS-1$
                        marker = (Marker) markerType.createItem();
                        marker.setContextId(IContext.PUBLIC);
                        marker.setUri(urival);
                        marker.setUser(user);
                    }
                    marker.setApplication(application);
                    marker.setType(type);
                    marker.setIconUri(iconUri);
                    marker.setLabel(label);
                    marker.setProject(project);
                    marker.setData(data);
                    marker.setTimestamp(timestamp);
                    
                    repositoryItemService.saveItem(marker);
                    return isnew;

                }
            });
		 
		    // Scrubbing runs after the transaction and only when a marker was created, since an
		    // update does not change how many markers the user has of that type.
		    if (created) {
		        scrubMarkers(user,type);
		    }
		}
		catch (TeamRepositoryException e)
		{
			LOG.trace("recordMarker failed", e); //$NON-NLS-1$
		}
	}
	
	/**
	 * The arguments supplied to queryItems follow the order in which newStringArg was called, uri
	 * first and then user. If several markers match, only the first handle is used. A working copy
	 * is returned so the caller can modify and save it.
	 */
	private Marker queryForExistingMarker(String uri, String user) throws TeamRepositoryException {
        IServerQueryService queryService = (IServerQueryService) getService(IServerQueryService.class);
        MarkerQueryModel queryModel = MarkerQueryModel.ROOT;    
        IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
       
        IPredicate uriPred = queryModel.uri()._eq(itemQuery.newStringArg());
        IPredicate userPred = queryModel.user()._eq(itemQuery.newStringArg());
        itemQuery.filter(userPred._and(uriPred));
        
        // look up the marker already stored for this uri and user
        IItemQueryResult result = queryService.queryItems(itemQuery, new String[]{ uri, user});
        if(!result.hasNext()) {
            return null;
        } else {
            IItem item = ((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(result.nextHandle(), IRepositoryItemService.COMPLETE);
            return (Marker)item.getWorkingCopy();
        }
    }

    /**
     * Keeps only the newest limit markers of this user and type. The limit comes from the
     * "ResourcesMarkersScrub" configuration property and is at least 1. Example: limit 3 with 5
     * markers sorted newest first deletes indices 4 and then 3, leaving 0 to 2.
     */
    void scrubMarkers(String user, String type) throws TeamRepositoryException {
	    IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(MarkerQueryModel.ROOT);
	    itemQuery.filter(MarkerQueryModel.ROOT.user()._eq(itemQuery.newStringArg())._and(MarkerQueryModel.ROOT.type()._eq(itemQuery.newStringArg())));
	    itemQuery.orderByDsc(MarkerQueryModel.ROOT.timestamp());
	    IServerQueryService queryService = (IServerQueryService) getService(IServerQueryService.class);
	    
	    
	    int limit = Math.max(1,getIntegerConfigProperty("ResourcesMarkersScrub").intValue());
	    
	    // user and type are supplied in the same order as the two string arguments in the filter.
	    IItemQueryResult result = queryService.queryItems(itemQuery, new Object[] {user,type});
	    IItemHandle[] items = result.toHandleArray();
	    int size = items.length;
	    IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
	    // newest first, so everything past the limit is the oldest
	    while (size > limit) {
	        size--;
	        itemService.deleteItem(items[size]);
	    }
	}
}
