/*
 * Supplies a team-navigator domain that shows one news feed channel under each team area.
 * supportsCategory accepts only process-area categories that are team-area categories. When the
 * viewer asks for the children of a DomainSubtreeRoot, the content provider calls createChannel.
 * createChannel builds the feed URL from the repository URI, the team area id and the logged-in
 * user, then starts loading news. One label provider instance lives as long as the domain and is
 * disposed in dispose, whereas getContentProvider returns a new provider on every call.
 */
package com.ibm.team.process.internal.definitions.ide.ui;

import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.FeedFactory;
import com.ibm.team.feed.ui.internal.OpenFeedAction;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.rcp.ui.teamnavigator.Category;
import com.ibm.team.process.rcp.ui.teamnavigator.Domain;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.process.rcp.ui.teamnavigator.IProcessAreaCategory;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFeedServiceConstants;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * A domain of feeds
 */
public class FeedDomain extends Domain {

    private static final String DFLT_ENCODING = "UTF-8";	//$NON-NLS-1$
    private static final String FEED_SERVICE = IFeedServiceConstants.SERVICE_NAME;

    /**
     * Created once in the constructor and returned by every getLabelProvider call, so its image
     * resources are released only in dispose.
     */
    private FeedLabelProvider fFeedLabelProvider;

    /**
     * Constructor
     */
    public FeedDomain() {
        fFeedLabelProvider = new FeedLabelProvider();
    }

    /**
     * {@inheritDoc}
     */
    public boolean supportsCategory(Category category) {
        // Any category that is not an IProcessAreaCategory is rejected, as is a project-area
        // category.
        if (category instanceof IProcessAreaCategory) {
            return ((IProcessAreaCategory) category).isTeamAreaCategory();
        }
        return false;
    }
    /**
     * {@inheritDoc}
     */
    public boolean confineToSupportedCategories()
    {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public boolean contains(Object element) {
        // Only Channel objects count as elements of this domain, so the domain's subtree roots are
        // not included.
        return element instanceof Channel;
    }

    /**
     * {@inheritDoc}
     */
    public ITreePathContentProvider getContentProvider() {
        return new FeedContentProvider();
    }

    /**
     * {@inheritDoc}
     */
    public ITreePathLabelProvider getLabelProvider() {
        return fFeedLabelProvider;
    }

    /**
     * {@inheritDoc}
     */
    public boolean open(IWorkbenchPartSite site, IStructuredSelection selection) {
        Object element = selection.getFirstElement();
		// Selecting the domain's own root opens nothing and returns false; any other first element
		// sends the whole selection to OpenFeedAction.
		if (element == getRoot()) {
            return false;
        }
        
        OpenFeedAction action = new OpenFeedAction(selection, site.getPage());
        action.run(null);

        return true;
    }
    /**
     * Create a channel element 
     * @param teamArea
     * @return
     */
    private Channel createChannel(ITeamArea teamArea)
    {
        String url = null;
        // Any exception is caught here, including a ClassCastException when the origin is not an
        // ITeamRepository and the URI or encoding exceptions from buildURL. It is logged and null
        // is returned, so getChildren then shows no child.
        try {
	        ITeamRepository teamRepository = (ITeamRepository) teamArea.getOrigin();
	        url = buildURL(teamRepository, teamArea);
        } catch (Exception e) {
            DefinitionsIdeUIPlugin.getDefault().log(e);
            return null;
        }

        // A new Channel is built and loaded on every call, so each expansion of a team area
        // creates a fresh channel rather than reusing one.
        Channel channel = FeedFactory.eINSTANCE.createChannel();
        channel.setUrl(url);             
        channel.setTitle(Messages.FeedDomain_2); 
        channel.setDescription(NLS.bind(Messages.FeedDomain_3, teamArea.getName())); 
        // The channel is forced to download and tagged with the system feed category before
        // loadNews is called.
        channel.setForceDownload(true);
        channel.setCategory("com.ibm.team.feed.core.SystemFeed"); //$NON-NLS-1$

        FeedManager.getDefault().loadNews(channel);

        return channel;
    }
    /**
     * Build the URL for the feed
     * @param repo
     * @param teamArea
     * @return
     * @throws UnsupportedEncodingException
     * @throws URISyntaxException
     */
    private String buildURL(ITeamRepository repo, ITeamArea teamArea)
                throws UnsupportedEncodingException, URISyntaxException {
    
	    StringBuffer url = new StringBuffer();
	    url.append(getBaseURI(new URI(repo.getRepositoryURI())));
	    url.append("service/"); //$NON-NLS-1$
	    url.append(FEED_SERVICE);
	    url.append("?provider=team&team_area="); //$NON-NLS-1$
	    url.append(teamArea.getItemId().getUuidValue());
	    url.append("&user="); //$NON-NLS-1$
	    // The user id is form-encoded as UTF-8, so "jo smith" becomes "jo+smith" and "a@b" becomes
	    // "a%40b", while the team area UUID is appended raw.
	    url.append(URLEncoder.encode(repo.loggedInContributor().getUserId(), DFLT_ENCODING));
	        
	    return url.toString();
    }
    
    public static String getBaseURI(URI uri) {
        String scheme = uri.getScheme();
        String auth = uri.getAuthority();
        String path = uri.getPath();
    
        if (scheme == null || auth == null || path == null) {
            return null;
        }
        
        String[] pathArray = path.split("/"); //$NON-NLS-1$
    
        int i = 0;
        
        while (i < pathArray.length && pathArray[i].equals("")) { //$NON-NLS-1$
            i++;
        }
        
        path = "/"; //$NON-NLS-1$
        
        if (i < pathArray.length)
             path += pathArray[i] + "/"; //$NON-NLS-1$
       
        StringBuffer key = new StringBuffer();
        key.append(scheme);
        key.append("://"); //$NON-NLS-1$
        key.append(auth);
        key.append(path);
        
        return key.toString();
    }

    /**
     * Dispose this domain
     */
    public void dispose() {

        fFeedLabelProvider.dispose();
        super.dispose();
    }

    /**
     * Content provider for the domain, to display the feed
     *
     */
    private class FeedContentProvider implements ITreePathContentProvider {
        
        /**
         * Construct a new feed provider
         */
        public FeedContentProvider() {
            super();
        }

        /**
         * {@inheritDoc}
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // Not used
        }

        /**
         * {@inheritDoc}
         */
        public void dispose() {
            // Not used
        }

        /**
         * {@inheritDoc}
         */
        public Object[] getElements(Object inputElement) {
            return new Object[]{};
        }

        /**
         * {@inheritDoc}
         */
        public boolean hasChildren(TreePath path) {
            // This matches getChildren, which only produces a child, at most one channel, for a
            // DomainSubtreeRoot; even then the list is empty if createChannel fails.
            return (path.getLastSegment() instanceof DomainSubtreeRoot);
        }

        public TreePath[] getParents(Object element)
        {
            // No parents are reported, and getElements returns none either, so this provider only
            // supplies content through getChildren on tree paths.
            return new TreePath[] {};
        }

        /**
         * {@inheritDoc}
         */
        public Object[] getChildren(TreePath parentPath) {
            // Retrieve the channel
            Object parentElement = parentPath.getLastSegment();
            if (parentElement instanceof DomainSubtreeRoot) {
                // The cast relies on the category element being a team area, which
                // supportsCategory limits this domain to.
                ITeamArea area = (ITeamArea) ((DomainSubtreeRoot) parentElement).getCategoryElement();
                Channel channel = createChannel(area);
                if (channel != null) {
                    return new Object[] { channel };
                }
            }    	
            // Return no children
            return new Object[] {};
        }
    }

    /**
     * Label provider for the domain, to display the feed
     *
     */
    private static class FeedLabelProvider extends TypeLabelProvider 
        implements ITreePathLabelProvider {

        /**
         * Construct a new feed label provider
         */
        public FeedLabelProvider() {
            super();
        }

        /**
         * {@inheritDoc}
         */
        public void updateLabel(ViewerLabel label, Object element) {
            // Elements that are not Channels leave the label untouched. Channels get the feed
            // icon, with createImageWithDefault supplying a fallback image, and the channel title
            // as text.
            if (element instanceof Channel) {
                ImageDescriptor descriptor = DefinitionsIdeUIPlugin.getImageDescriptor("icons/obj16/feeds_evnt_etern_obj.gif"); //$NON-NLS-1$
                Image image = getResources().createImageWithDefault(descriptor);
                label.setImage(image);

                Channel channel = (Channel) element;
                label.setText(channel.getTitle());
            }
        }

        /**
         * {@inheritDoc}
         */
        public void updateLabel(ViewerLabel label, TreePath elementPath) {
            updateLabel(label, elementPath.getLastSegment());
        }
    }
}
