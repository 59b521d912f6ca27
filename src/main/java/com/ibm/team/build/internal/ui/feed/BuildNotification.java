package com.ibm.team.build.internal.ui.feed;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.ui.BuildUI;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.foundation.rcp.core.notification.Notification;
import com.ibm.team.foundation.rcp.core.notification.NotificationInfo;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.osgi.util.NLS;

/**
 * 
 * Build news item to display as a notification
 *
 */
public class BuildNotification {

	private final ITeamRepository fTeamRepository;

	private final IBuildResultHandle fBuildResultHandle;
	private final BuildState fBuildState;
	private final BuildState fOldBuildState;
	private final BuildStatus fBuildStatus;
	private final String fBuildLabel;
	private final String fBuildDefinitionId;
	private final String fImageUrl;
	
	public static final String EVENT_CATEGORY_BUILD = "com.ibm.team.build.eventcategory.Build"; //$NON-NLS-1$

	public static final String EVENT_TYPE_BUILD_FINISHED = "com.ibm.team.build.eventtype.BuildFinished"; //$NON-NLS-1$
	public static final String EVENT_TYPE_BUILD_ABANDONED = "com.ibm.team.build.eventtype.BuildAbandoned"; //$NON-NLS-1$

	/**
	 * Represents a build news item that will display as a Build notification
	 * 
	 * @param newsItem the news item
	 */
	public BuildNotification(NewsItem newsItem) {
		// Construction fails with IllegalArgumentException whenever the repository, result ID,
		// definition ID or icon URL cannot be obtained. Any failure while resolving the
		// repository, checked or unchecked, is wrapped, so callers only see that one type.
		try {
			fTeamRepository = getTeamRepository(newsItem);
		} catch (Exception e) {
			throw new IllegalArgumentException(Messages.BuildNotification_NO_REPOSITORY, e);
		}
		fBuildResultHandle = getBuildResultHandle(newsItem);
		// The new state and status are required attributes; only the old state may be absent.
		fBuildState = getBuildState(newsItem);
		fOldBuildState = getOldBuildState(newsItem);
		fBuildStatus = getBuildStatus(newsItem);

		fBuildDefinitionId = getBuildDefinitionId(newsItem);
		// An empty definition ID is rejected the same way as a missing one.
		if (fBuildDefinitionId == null || fBuildDefinitionId.length() < 1) {
			throw new IllegalArgumentException(Messages.BuildNotification_NO_BUILD_DEFINITION);
		}
		// A failure to resolve the icon URL also aborts construction, wrapped as
		// IllegalArgumentException.
		try {
			fImageUrl = getImageUrl();
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}

		// A missing or empty label never fails construction; the unlabeled text is used instead.
		String label = getBuildLabel(newsItem);
		if (label == null || label.length() <= 0)
			fBuildLabel = Messages.BuildNotification_BUILD_UNLABELED;
		else
			fBuildLabel = label;
	}

	/**
	 * Displays the notification when the build has changed to the completed or
	 * incomplete state.
	 */
	public void displayPopup() {
		String eventType = null;
		NotificationInfo notification = null;

		// A popup is sent only for a real transition into COMPLETED or INCOMPLETE. With no old
		// state, an unchanged state or any other new state, notification stays null and nothing is
		// sent.
		if (fOldBuildState != null && fOldBuildState != fBuildState) {
			if (fBuildState == BuildState.COMPLETED) {
				eventType = EVENT_TYPE_BUILD_FINISHED;
				notification = getNotificationInfo();
			} else if (fBuildState == BuildState.INCOMPLETE) {
				eventType = EVENT_TYPE_BUILD_ABANDONED;
				notification = getNotificationInfo();
			}
		}

		if (notification != null) {
			// Activation runnable (opens the build result)
			notification.setRunnable(new NotificationActivator(fBuildResultHandle, fTeamRepository));
			sendNotification(eventType, notification);
		}
	}

	/**
	 * Send notification.
	 * 
	 * @param eventType the event type id
	 * @param notification the notification to send
	 */
	protected void sendNotification(String eventType, NotificationInfo notification) {
		// Every send from displayPopup goes through this protected method, so a subclass can
		// intercept or replace delivery.
		Notification.send(eventType, notification);
	}

	/**
	 * Gets the ITeamRepository instance that is associated with this news item.
	 * 
	 * @param newsItem the news item
	 * @return the associated ITeamRepository
	 * @throws URISyntaxException
	 * @throws TeamRepositoryException
	 */
	protected ITeamRepository getTeamRepository(NewsItem newsItem) throws TeamRepositoryException, URISyntaxException {
		String channelUrl = newsItem.getChannel().getUrl();

		// The URL might contain {$user} placeholder which allows the URL to
		// change. Before creating the Location instance,
		// we need to modify the URL.
		channelUrl = channelUrl.replace("{$user}", "x"); //$NON-NLS-1$ //$NON-NLS-2$

		// java.net.URI rejects '{' and '}', so the placeholder must be replaced before this parse.
		// Otherwise URISyntaxException is thrown.
		Location newsChannelLocation = Location.location(new URI(channelUrl));

		// Only the repository URI is read from the channel location.
		String repoUri = newsChannelLocation.getRepoUri();

		return TeamPlatform.getTeamRepositoryService().getTeamRepository(repoUri);
	}

	/**
	 * Build the IBuildResultHandle of the news item
	 * 
	 * @param newsItem the news item to query
	 * @return the IBuildResultHandle
	 */
	private IBuildResultHandle getBuildResultHandle(NewsItem newsItem) {
		String buildResultUuid = newsItem
				.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication", "itemId"); //$NON-NLS-1$ //$NON-NLS-2$
		// itemId is mandatory. Without it there is no result handle, and so nothing for the popup
		// to open.
		if (buildResultUuid == null) {
			throw new IllegalArgumentException(Messages.BuildNotification_NO_RESULT);
		}

		return (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(buildResultUuid), null);
	}

	/**
	 * Get the image associated to this news item
	 * 
	 * @return URL string
	 * @throws IOException
	 */
	protected String getImageUrl() throws IOException {
		URL uiPluginUrl = JazzResources.createImageURL(BuildUIPlugin.getUniqueIdentifier(), "icons/obj16/build.gif"); //$NON-NLS-1$

		return JazzResources.getConformingURL(uiPluginUrl);
	}

	/**
	 * Get the build state of the news item
	 * 
	 * @param newsItem item to query
	 * @return the build state
	 */
	private BuildState getBuildState(NewsItem newsItem) {
		String buildState = newsItem.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication", "build.IBuildResult.state"); //$NON-NLS-1$ //$NON-NLS-2$
		return BuildState.valueOf(buildState);
	}

	/**
	 * Get the old build state of the build state indicate via getBuildState
	 * 
	 * @param newsItem the news item to query
	 * @return the old build state, could be null
	 */
	private BuildState getOldBuildState(NewsItem newsItem) {
		String oldBuildState = newsItem.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication", "build.IBuildResult.state.old"); //$NON-NLS-1$ //$NON-NLS-2$
		// An absent old state yields null, which displayPopup treats as no transition.
		return (oldBuildState == null) ? null : BuildState.valueOf(oldBuildState);
	}

	/**
	 * Get the {@link BuildStatus} of the build result referenced by the news
	 * item
	 * 
	 * @param newsItem the news item to query
	 * @return the build status
	 */
	private BuildStatus getBuildStatus(NewsItem newsItem) {
		String buildStatus = newsItem.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication", "build.IBuildResult.status"); //$NON-NLS-1$ //$NON-NLS-2$
		return BuildStatus.valueOf(buildStatus);
	}

	/**
	 * Get the label off the resulting build
	 * 
	 * @param newsItem the news item to query
	 * @return the label
	 */
	private String getBuildLabel(NewsItem newsItem) {
		return newsItem
				.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication", "build.IBuildResult.label"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Get the build definition ID of the resulting build
	 * 
	 * @param newsItem the news item to query
	 * @return the build definition ID
	 */
	private String getBuildDefinitionId(NewsItem newsItem) {
		return newsItem
				.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication", "build.IBuildResult.buildDefinitionId"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Build the NotificationInfo
	 * 
	 * @return the NotificationInfo for the current build state
	 */
	private NotificationInfo getNotificationInfo() {
		// Construct the notification info
		NotificationInfo notification = new NotificationInfo();
		// These defaults are overwritten in both states this is called for. COMPLETED with ERROR
		// gives severity 0 and priority 4. With WARNING it gives severity 1 and priority 3. With
		// OK or another status it gives severity 2 and priority 3. INCOMPLETE gives severity 1 and
		// priority 2.
		int severity = 2;
		int priority = 3;
		String summary = null;

		if (fBuildState == BuildState.COMPLETED) {
			summary = getBuildFinishedTitle(fBuildStatus);
			severity = getBuildFinishedSeverity(fBuildStatus);
			if (fBuildStatus == BuildStatus.ERROR) {
				priority = 4;
			}
		} else if (fBuildState == BuildState.INCOMPLETE) {
			summary = Messages.BuildNotification_ABANDONED;
			severity = 1;
			priority = 2;
		}

		// The definition ID fills placeholder {0} and the label fills {1}.
		String treeLabel = NLS.bind(Messages.BuildNotification_DEFINITION_LABEL, fBuildDefinitionId, fBuildLabel);

		notification.setTitle(summary);
		notification.setSeverity(severity);
		notification.setPriority(priority);
		notification.setMessage(treeLabel);
		notification.setImageUrl(fImageUrl);

		return notification;
	}

	/**
	 * Return the build finished header based on the build status
	 * 
	 * @param buildStatus the build status
	 * @return the title
	 */
	private String getBuildFinishedTitle(BuildStatus buildStatus) {

		// Any status other than ERROR, WARNING or OK gets the generic completed title.
		if (buildStatus == BuildStatus.ERROR) {
			return Messages.BuildNotification_COMPLETE_ERRORS;
		} else if (buildStatus == BuildStatus.WARNING) {
			return Messages.BuildNotification_COMPLETE_WARNINGS;
		} else if (buildStatus == BuildStatus.OK) {
			return Messages.BuildNotification_COMPLETE_SUCCESS;
		} else {
			return Messages.BuildNotification_COMPLETE;
		}
	}

	/**
	 * Return the severity of the build finished
	 * 
	 * @param buildStatus the build status
	 * @return the severity
	 */
	private int getBuildFinishedSeverity(BuildStatus buildStatus) {

		// Statuses other than ERROR and WARNING share severity 2, the same value as the default in
		// getNotificationInfo.
		if (buildStatus == BuildStatus.ERROR) {
			return 0;
		} else if (buildStatus == BuildStatus.WARNING) {
			return 1;
		} else if (buildStatus == BuildStatus.OK) {
			return 2;
		} else {
			return 2;
		}
	}

	/**
	 * The runnable taking care of the notification activation click event.
	 */
	private static class NotificationActivator implements Runnable {
		/**
		 * The class is static, so the runnable keeps only the handle and repository and holds no
		 * reference to the BuildNotification.
		 */
		private IBuildResultHandle fBuildResultHandle;
		private ITeamRepository fTeamRepository;

		/**
		 * 
		 * @param buildResultHandle handle representing the build result
		 * @param teamRepository    repository containing the build result
		 */
		NotificationActivator(IBuildResultHandle buildResultHandle, ITeamRepository teamRepository) {
			fBuildResultHandle = buildResultHandle;
			fTeamRepository = teamRepository;
		}

		@Override
		public void run() {
			BuildUI.getDefault().open(fBuildResultHandle, fTeamRepository, null);
		}
	}
}
