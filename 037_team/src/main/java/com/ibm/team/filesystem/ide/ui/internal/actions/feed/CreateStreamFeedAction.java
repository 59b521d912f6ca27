/*
 * Opens a recent-items view on the stream-history event feed of the selected stream. The first
 * selected element is adapted to AbstractPlaceWrapper, and a query is appended to the feed service
 * base URL derived from the repository URI. The view title and part name are bound with the
 * workspace name, and the view opens in the page passed to run. Any of the three URL-building
 * failures is reported in an error dialog and logged; nothing is thrown to the caller.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.feed;

import com.ibm.team.feed.ui.FeedUI;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.ui.changes.FeedManagerConfigurer;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class CreateStreamFeedAction extends AbstractActionDelegate {

	// UTF-8 encoding
	public static final String DEFAULT_ENCODING = "UTF-8";

	/**
	 * Opens a recent item view on the event feed of the selected stream.
	 */
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		Object object = selection.getFirstElement();
		// An empty selection, or an element without this adapter, falls through with no message.
		if (object != null && Adapters.hasAdapter(object, AbstractPlaceWrapper.class)) {
			AbstractPlaceWrapper stream = (AbstractPlaceWrapper) Adapters.getAdapter(object, AbstractPlaceWrapper.class);
			//Create URL to retrieve the feed
			try {
				// The parameters below are appended directly to whatever text this builder already
				// holds, with no separator added here.
				StringBuilder feedURLBase = FeedManagerConfigurer.getFeedServiceURL(stream.getRepository().getRepositoryURI());
				feedURLBase.append("provider=streamHistory");
				feedURLBase.append("&itemId=");
				// The workspace UUID is URL-encoded as UTF-8, giving a query tail of the form
				// provider=streamHistory&itemId=<encoded id>.
				feedURLBase.append(URLEncoder.encode(stream.getWorkspace().getItemId().getUuidValue(), DEFAULT_ENCODING));
				
				String streamName = stream.getWorkspace().getName();
				String feedURL = feedURLBase.toString();
				// Create a title for the recent item view
				String viewTitle = NLS.bind(Messages.CreateStreamFeedAction_RecentEventsTitle, streamName);
				String viewPartName = NLS.bind(Messages.CreateStreamFeedAction_ShowingEventsStreamsStatus, streamName);
				
				// Open a view on the feed
				URL recentURL = new URL(feedURL);
				// The feed view is opened in the page handed to run, not in a page looked up
				// separately.
				FeedUI.openRecentItemView(page, recentURL, viewTitle, viewPartName);

			} catch (URISyntaxException e) {
				// All three catch blocks build the same error status with the same message, show
				// it in a dialog and log it; only the exception type differs.
				IStatus status = FileSystemStatusUtil.getStatusFor(
						IStatus.ERROR, 
						Messages.CreateStreamFeedAction_ErrorConstructingURLError,
						e);
				JFaceUtils.showError(null, null, status);
				StatusUtil.log(status);
			} catch (UnsupportedEncodingException e) {
				IStatus status = FileSystemStatusUtil.getStatusFor(
						IStatus.ERROR, 
						Messages.CreateStreamFeedAction_ErrorConstructingURLError,
						e);
				JFaceUtils.showError(null, null, status);
				StatusUtil.log(status);
			} catch (MalformedURLException e) {
				IStatus status = FileSystemStatusUtil.getStatusFor(
						IStatus.ERROR, 
						Messages.CreateStreamFeedAction_ErrorConstructingURLError,
						e);
				JFaceUtils.showError(null, null, status);
				StatusUtil.log(status);
			}
		}
	}
}
