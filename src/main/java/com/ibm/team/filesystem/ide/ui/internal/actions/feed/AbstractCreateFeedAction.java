/*
 * Builds a feed URL for one repository item and opens it in the feed UI's recent-item view. The
 * repository's feed service URL gets a provider identifier and the item's UUID as query parameters
 * before it is parsed into a URL. Any failure to build or parse that URL is shown to the user in
 * an error dialog and logged, and no view is opened. Subclasses supply the page, provider and
 * texts by calling showFeed.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.feed;

import com.ibm.team.feed.ui.FeedUI;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.ui.changes.FeedManagerConfigurer;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.IWorkbenchPage;

public abstract class AbstractCreateFeedAction extends AbstractActionDelegate {

    /**
     * Java platforms must support UTF-8, so the UnsupportedEncodingException branch of showFeed is
     * not expected to fire with this value.
     */
    public static final String DEFAULT_ENCODING = "UTF-8"; //$NON-NLS-1$

    /**
     * Reports failures itself rather than throwing, so callers get no signal of whether the view
     * opened.
     */
    protected void showFeed(IWorkbenchPage page, String repositoryURI, IItemHandle itemHandle, String providerIdentifier, String title, String description) {
        try {
            StringBuilder builder = FeedManagerConfigurer.getFeedServiceURL(repositoryURI);
            // The provider identifier is appended unencoded, so it must already be URL-safe.
            builder.append("provider=" + providerIdentifier); //$NON-NLS-1$
            builder.append("&itemId="); //$NON-NLS-1$
            // Only the item UUID passes through URLEncoder, which turns reserved characters into
            // percent-escapes.
            builder.append(URLEncoder.encode(itemHandle.getItemId().getUuidValue(), DEFAULT_ENCODING));
            String urlString = builder.toString();
            // Throws MalformedURLException if the assembled string has no known protocol or cannot
            // be parsed.
            URL url = new URL(urlString);
            FeedUI.openRecentItemView(page, url, title, description);
        } catch (URISyntaxException ex) {
            // Each of the three handlers reports under the same message, shows the error with no
            // parent shell, and then logs it.
            IStatus status = FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.CreateStreamFeedAction_ErrorConstructingURLError, ex);
            JFaceUtils.showError(null, null, status);
            StatusUtil.log(status);
        } catch (UnsupportedEncodingException ex) {
            IStatus status = FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.CreateStreamFeedAction_ErrorConstructingURLError, ex);
            JFaceUtils.showError(null, null, status);
            StatusUtil.log(status);
        } catch (MalformedURLException ex) {
            IStatus status = FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.CreateStreamFeedAction_ErrorConstructingURLError, ex);
            JFaceUtils.showError(null, null, status);
            StatusUtil.log(status);
        }
    }
}
