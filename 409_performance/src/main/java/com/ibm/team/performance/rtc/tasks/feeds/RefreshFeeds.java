package com.ibm.team.performance.rtc.tasks.feeds;

import com.ibm.team.feed.core.internal.dao.FeedCreator;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.FeedFactory;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;

import java.util.Date;

/**
 * Parses every feed in the user state, running FeedsSetup first when no feeds exist yet, then adds
 * a backdated news item to each channel.
 */
public class RefreshFeeds extends RTCBaseTask {

	public static final Integer FEED_MINUTES = 30;

	@Override
	protected String run(String[] args) throws Exception {
		
		// The FeedsSetup should have been called BEFORE this RefreshFeeds task.
		if( userState.feeds == null ) {
			infoLog(LogLevel.ALWAYS, "RefreshFeeds calling FeedsSetup with Relogin");
			// With unshared repositories the session is closed and opened again before the feeds
			// are built.
			if( Configuration.getBoolean("SCM_UNSHARED_REPOS")) {
				userState.teamRepository.logout();
				login(userState.details);
			}
			FeedsSetup setup = new FeedsSetup();
			setup.setUserState(baseUserState);
			setup.clearCustomSetupCache();
			setup.init(userState, args);
		}
        
		for( FeedCreator feed : userState.feeds ) {
          	feed.parseFeed(m_monitor);
		}
		
        // Test fake - add a NewsItem to each channel with a publish date
        // FEED_MINUTES back in time, as if it had just come over on the feed.
		Date sinceDate = new Date();
        long now = System.currentTimeMillis();
        // 30 * 60 * 1000 = 1,800,000 ms, computed in int after unboxing; this fits easily.
        sinceDate.setTime(now - FEED_MINUTES * 60 * 1000);  
        
        // feedChannels is filled by FeedsSetup together with feeds, so it is set whenever feeds
        // is.
        for (Channel channel : userState.feedChannels) {
        	NewsItem newsitem = FeedFactory.eINSTANCE.createNewsItem();
        	newsitem.setPublishDate(sinceDate);
			channel.addNewsItem(newsitem);
        }
        
        // Fake exception, disabled
        boolean fakeException = false;
        if (fakeException) {
            throw new Exception("This is a fake TeamServiceException exception for RefreshFeeds");
        }
		return null;  // no task response
	}

}
