/*
 * Builds RSS-style feed channels for the project area in userState: one project feed, plus one
 * feed for each of its team areas. Each channel is wrapped in a FeedCreator. customSetup stores
 * the list of FeedCreators in userState.feeds, and the raw channels are collected in
 * userState.feedChannels. init must store the state before calling the inherited run, because the
 * feed code reads the repository and project area from it.
 */
package com.ibm.team.performance.rtc.tasks.feeds;

import com.ibm.team.feed.core.internal.dao.FeedCreator;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.FeedFactory;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseSetupTask;
import com.ibm.team.performance.rtc.tasks.base.RTCUserState;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.util.NLS;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class FeedsSetup extends RTCBaseSetupTask {
	
	/**
	 * NLS.bind fills the numbered placeholders in order. {0} is always the repository URI with its
	 * trailing slash removed, so the result has a single slash before "service".
	 */
	public static final String PROJECT_FEED = "{0}/service/com.ibm.team.repository.common.internal.IFeedService?provider=team&project_area={1}&project_area_id={2}&user={3}";
	public static final String USER_WORKITEM_FEED = "{0}/service/com.ibm.team.repository.common.internal.IFeedService?itemType=WorkItem&user={1}";
	public static final String TEAM_FEED = "{0}/service/com.ibm.team.repository.common.internal.IFeedService?provider=team&team_area={1}&user={2}";
	
	public void init(RTCUserState state, String [] args) throws Exception {
		this.userState = state;
		run(args);

	}

	@Override
	protected void customSetup() throws Exception {
		userState.feeds = createTeamAndProjectFeeds(userState.teamRepository);
	}

	/**
	 * The list holds only userState.projectArea, so the outer loop runs once.
	 */
	private List<FeedCreator> createTeamAndProjectFeeds(ITeamRepository repo) throws Exception {
		List<IProjectArea> projectAreas = new ArrayList<IProjectArea>();
		projectAreas.add(userState.projectArea);

		List<FeedCreator> feeds = new ArrayList<FeedCreator>();
		// The channel list is replaced on each call, so running setup again does not append to
		// earlier channels.
		userState.feedChannels = new ArrayList<Channel>();
		
		for( IProjectArea pa : projectAreas ) {
			Channel channel = FeedFactory.eINSTANCE.createChannel();
			// The project name is URL-encoded as UTF-8, so for example a space becomes "+" in the
			// query string.
			channel.setUrl(NLS.bind(PROJECT_FEED, normalizeRepoUrl(repo.getRepositoryURI()), 
					URLEncoder.encode(pa.getName(), "UTF-8"), pa.getItemId().getUuidValue(),       //$NON-NLS-1$
					repo.loggedInContributor().getUserId()));
			channel.setTitle("project feed for " + pa.getName());
			channel.setDescription("project feed for " + pa.getName());
			channel.setForceDownload(true);
			channel.setUpdateInterval(10);
			channel.setColor(0);
			channel.setCategory("com.ibm.team.feed.core.SystemFeed");

			feeds.add(new FeedCreator(channel));

			userState.feedChannels.add(channel);

			// Only the handles' item ids are used, so team areas are not fetched.
			List<ITeamAreaHandle> teams = pa.getTeamAreas();
			for(ITeamAreaHandle ta : teams) {
				channel = FeedFactory.eINSTANCE.createChannel();
				channel.setUrl(NLS.bind(TEAM_FEED, normalizeRepoUrl(repo.getRepositoryURI()), 
						ta.getItemId().getUuidValue(),
						repo.loggedInContributor().getUserId()));
				channel.setTitle("team feed");
				channel.setDescription("team feed");
				channel.setForceDownload(true);
				channel.setUpdateInterval(10);
				channel.setColor(0);
				channel.setCategory("com.ibm.team.feed.core.SystemFeed");
				
				feeds.add(new FeedCreator(channel));
				userState.feedChannels.add(channel);
			}

			// The count is cumulative and includes the project channel; a project with 3 team
			// areas logs 4.
			int feedChannelsCount = userState.feedChannels.size();
			infoLog(LogLevel.ALWAYS, "FEEDS_CHANNELS_COUNT=" + feedChannelsCount);
		}

		return feeds;
	}
	
	/**
	 * Strips at most one trailing slash: "x//" becomes "x/".
	 */
	private String normalizeRepoUrl(String url) {
		if (url.endsWith("/")) //$NON-NLS-1$
			url = url.substring(0, url.length() - 1);
		return url;
	}


}
