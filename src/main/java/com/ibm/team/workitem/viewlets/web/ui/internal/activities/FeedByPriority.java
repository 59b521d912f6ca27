/*
 * Splits the feed into three sections by each activity's group number (0, 1 and 2). Each section
 * is a filtered stream over the same source feed, labelled with the matching section message.
 */
package com.ibm.team.workitem.viewlets.web.ui.internal.activities;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.web.model.FilteredStream;
import com.ibm.team.workitem.web.client.internal.feed.Activity;

public class FeedByPriority extends DojoObject implements IFeedGrouping {

	public IList<SectionDescriptor> create(GroupingContext context) {
		// activity groups: 0 = my events, 1 = my subscriptions, 2 = project activity
		final FilteredStream<Activity> messageAtMeFeed = new FilteredStream<Activity>(context.feed, _getFilter(0));
		final FilteredStream<Activity> subscriberFeed = new FilteredStream<Activity>(context.feed, _getFilter(1));
		final FilteredStream<Activity> projectAreaFeed = new FilteredStream<Activity>(context.feed, _getFilter(2));
		
		// Each filtered stream is also given as the section's destroyable, so disposing of the
		// sections releases it.
		return new ArrayList<SectionDescriptor>()
			.add(new SectionDescriptor()
						.feed(messageAtMeFeed)
						.name(Messages.labelSectionMe)
						.destroyable(messageAtMeFeed))
			.add(new SectionDescriptor()
						.feed(subscriberFeed)
						.name(Messages.labelSectionSubscribed)
						.destroyable(subscriberFeed))
			.add(new SectionDescriptor()
						.feed(projectAreaFeed)
						.name(Messages.labelSectionProject)
						.destroyable(projectAreaFeed));
	}



	/**
	 * The filter accepts only an exact group match, so an activity whose group is not 0, 1 or 2
	 * appears in no section.
	 */
	private FilteredStream.IFilter<Activity> _getFilter(final int group) {
		return new FilteredStream.IFilter<Activity>() {
			
			public boolean accept(Activity e) {
				if (e.getGroup() == group)
					return true;
				
				return false;
			}
		};
	}

}
