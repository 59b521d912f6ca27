/*
 * Builds a feed subscription URL for the selected stream and opens it in the recent-items news
 * view. The workbench calls setActivePart and selectionChanged before run, and those calls store
 * the part and the structured selection that run and getSite later read. run passes an
 * AbstractPlaceWrapper first element to createChannel, which builds the URL from the repository's
 * base URI, the feed service path and the encoded item id. If building fails, createChannel shows
 * an error dialog, logs the failure and stops. Otherwise the overload turns the string into a URL
 * and opens the view with a title and status message naming the workspace.
 */
package com.ibm.team.filesystem.ui.changes;

import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.ui.FeedUI;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.foundation.common.IFeedConstants;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Shows the incoming events for a stream in the newsreader
 */
public class CreateStreamFeedAction implements IObjectActionDelegate {

    /**
     * Charset given to URLEncoder when encoding the stream's item id in the query string.
     */
    private static final String DFLT_ENCODING = "UTF-8"; //$NON-NLS-1$
    private final static String FEED_SERVICE = IFeedConstants.SERVICE_NAME;;

    private IStructuredSelection selection;
    /**
     * Set by setActivePart; getSite dereferences it, so the dialogs and the view need a part to
     * have been set first.
     */
    private IWorkbenchPart fWorkbenchPart;

    public void setActivePart(IAction action, IWorkbenchPart targetPart)  {
        fWorkbenchPart = targetPart;
    }
 
    public void run(IAction action) {
        // The selection field stays null until selectionChanged has received an
        // IStructuredSelection. A first element that is not an AbstractPlaceWrapper is ignored
        // without any message.
        Object object = (Object) selection.getFirstElement();
        if (object instanceof AbstractPlaceWrapper) {
            AbstractPlaceWrapper streamWrapper = (AbstractPlaceWrapper) object;
            createChannel(streamWrapper);
        } 
    }
    
  
    private void createChannel(AbstractPlaceWrapper stream) {
        FeedManager newsMgr = FeedManager.getDefault();
        
        String url = null;
        // Any exception from buildURL is caught here, including URISyntaxException,
        // UnsupportedEncodingException and runtime errors. It is shown in an untitled error dialog
        // and logged, and no view is opened.
        try {
            url = buildURL(stream);
        } catch (Exception ex) {
            MessageDialog.openError(getSite().getShell(), null, 
                    Messages.CreateStreamFeedAction_ErrorConstructingURLError);
            StatusUtil.log("Error Constructing Subscription URL", ex); //$NON-NLS-1$
            return;
        }
        createChannel(stream, newsMgr, url);
    }

    /**
     * Opens the RecentItemsView News page for the stream's feed URL.
     * @param stream the stream to show events
     * @param newsMgr the news manager
     * @param urlString the feed URL
     */
    protected void createChannel(AbstractPlaceWrapper stream, FeedManager newsMgr, String urlString) {
        
        // build configuration string to use for channel title
        String title = NLS.bind(Messages.CreateStreamFeedAction_RecentEventsTitle, stream.getWorkspace().getName()); 
       
        // build configuration string to use for status bar message 
        String status = NLS.bind(Messages.CreateStreamFeedAction_ShowingEventsStreamsStatus, stream.getWorkspace().getName()); //$NON-NLS-1$

        // A string without a known protocol, such as one starting with "null" because getBaseURI
        // returned null, makes new URL throw MalformedURLException. That lands in the error dialog
        // below.
        try {
            URL url = new URL(urlString);
            FeedUI.openRecentItemView(getSite().getPage(), url, title, status);
        } catch (MalformedURLException ex) {
            MessageDialog.openError(getSite().getShell(), Messages.CreateStreamFeedAction_ErrorShowingEventsTitle, 
                    NLS.bind(Messages.CreateStreamFeedAction_ErrorShowingEventsMessage, stream.getWorkspace().getName())); //$NON-NLS-1$
            StatusUtil.log(this, "Error showing events for stream", ex); //$NON-NLS-1$
        }
    }
 
    /**
     * Supplies the shell for the error dialogs and the page that the recent-items view opens in.
     */
    protected IWorkbenchPartSite getSite() {
        return fWorkbenchPart.getSite();
    }
 
    /**
     * A selection that is not structured leaves the previously stored selection in place.
     */
    public void selectionChanged(IAction action, ISelection aSelection) {
        if (aSelection instanceof IStructuredSelection) {
            this.selection =  (IStructuredSelection) aSelection;
        }
    }
    
    /**
     * The result is the base URI from getBaseURI, then "service/", the feed service name, a
     * provider parameter of streamHistory, and the stream's item id. For a repository path of
     * "/jazz/web", the prefix keeps only "/jazz/".
     */
    private String buildURL(AbstractPlaceWrapper stream) throws UnsupportedEncodingException, URISyntaxException {
        
        // Format the location as a URL containing the repository base URI
        // and the encoded itemId of the stream
        StringBuffer url = new StringBuffer();
        String repositoryURI = stream.getRepository().getRepositoryURI();
        url.append(getBaseURI(new URI(repositoryURI)));
        url.append("service/"); //$NON-NLS-1$
        url.append(FEED_SERVICE);
        url.append("?provider=streamHistory"); //$NON-NLS-1$
        url.append("&itemId="); //$NON-NLS-1$
        // Encoding the uuid keeps characters such as spaces or ampersands from breaking the query
        // string.
        url.append(URLEncoder.encode(stream.getWorkspace().getItemId().getUuidValue(), DFLT_ENCODING));
        return url.toString();
    }
    
    /**
     * Keeps the scheme, the authority and only the first non-empty path segment, always ending in
     * a slash. It returns null when the scheme, authority or path is null, as for an opaque URI.
     */
    public static String getBaseURI(URI uri) {
        String protocol = uri.getScheme();
        String authority = uri.getAuthority();
        String path = uri.getPath();

        if (protocol != null && authority != null && path != null) 
        {
            // For a path of "/jazz/web/x", split gives "", "jazz", "web" and "x". The loop stops
            // at index 1, so the new path is "/jazz/".
            String[] segments = path.split("/");  //$NON-NLS-1$
            
            int i;
            // Skips the empty segments produced by a leading slash or by doubled slashes.
            for (i = 0; i < segments.length; i++)
            {
                if (!segments[i].equals("")) //$NON-NLS-1$
                {
                    break;
                }
            }
            path = "/";  //$NON-NLS-1$
            // i equals segments.length when every segment is empty, as with a path of "" or "/";
            // the path then stays "/".
            if (i < segments.length) 
            {
                path += segments[i] + "/";  //$NON-NLS-1$
            }
            StringBuffer sb = new StringBuffer();
            sb.append(protocol);
            sb.append("://"); //$NON-NLS-1$
            sb.append(authority);
            sb.append(path);
            return sb.toString();
        }
        
        return null;
    }
}
