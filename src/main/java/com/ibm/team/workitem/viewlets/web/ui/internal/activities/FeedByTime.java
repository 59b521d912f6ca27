/*
 * Splits the feed into three time windows, each a filtered stream over the same feed: today,
 * earlier this week, and back to the first of the previous month. The windows never overlap,
 * because the week filter rejects what the today filter accepts and the month filter rejects both.
 * On each tick all three filters are rebuilt from a fresh current time, so items move between
 * sections as midnight and the week and month boundaries pass.
 */
package com.ibm.team.workitem.viewlets.web.ui.internal.activities;

import com.ibm.jdojo.dojo.date.Date;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.model.FilteredStream;
import com.ibm.team.workitem.web.client.internal.feed.Activity;

public class FeedByTime extends DojoObject implements IFeedGrouping {

	public IList<SectionDescriptor> create(GroupingContext context) {
		JSDate now = _now();
		final FilteredStream<Activity> todayFeed = new FilteredStream<Activity>(context.feed, _getTodayFilter(now));
		final FilteredStream<Activity> thisWeekFeed = new FilteredStream<Activity>(context.feed, _getThisWeekFilter(now));
		final FilteredStream<Activity> lastMonthsFeed = new FilteredStream<Activity>(context.feed, _getLastMonthFilter(now));
		
		// The tick listener is owned by todayFeed, so destroying that one stream stops updates for
		// all three sections.
		todayFeed.own(context.onTick.addListener(new CallBacks.ICallback<Void>() {

			public void invokeCallback(Void callbackArg) {
				JSDate tickTime = _now();
				todayFeed.setFilter(_getTodayFilter(tickTime));
				thisWeekFeed.setFilter(_getThisWeekFilter(tickTime));
				lastMonthsFeed.setFilter(_getLastMonthFilter(tickTime));
			}
		}));
		
		return new ArrayList<SectionDescriptor>()
				.add(new SectionDescriptor()
							.feed(todayFeed)
							.name(Messages.labelSectionToday)
							.destroyable(todayFeed))
				.add(new SectionDescriptor()
							.feed(thisWeekFeed)
							.name(Messages.labelSectionWeek)
							.destroyable(thisWeekFeed))
				.add(new SectionDescriptor()
							.feed(lastMonthsFeed)
							.name(Messages.labelSectionMonths)
							.destroyable(lastMonthsFeed));
	}



	private FilteredStream.IFilter<Activity> _getTodayFilter(JSDate now) {
		final JSDate yesterday = new JSDate(now.getTime());
		// Midnight at the start of now's day; anything published at or after it counts as today.
		yesterday.setHours(0, 0, 0, 0);
		
		return new FilteredStream.IFilter<Activity>() {
			
			public boolean accept(Activity e) {
				if (e.getPublished().getTime() >= yesterday.getTime())
					return true;
				
				return false;
			}
		};
	}



	private FilteredStream.IFilter<Activity> _getThisWeekFilter(JSDate now) {
		JSDate tmp = new JSDate(now.getTime());
		tmp.setHours(0, 0, 0, 0);
		// getDay is 0 for Sunday, so this steps back to Sunday midnight; for a Wednesday at 10:00
		// getDay is 3 and weekStart is the Sunday three days earlier at 00:00.
		final JSDate weekStart = Date.add(tmp, Date.Interval.DAY, -tmp.getDay());
		final FilteredStream.IFilter<Activity> todayFilter = _getTodayFilter(now);
		
		return new FilteredStream.IFilter<Activity>() {
			
			public boolean accept(Activity e) {
				if (!todayFilter.accept(e) && e.getPublished().getTime() >= weekStart.getTime())
					return true;
				
				return false;
			}
		};
	}


	private FilteredStream.IFilter<Activity> _getLastMonthFilter(JSDate now) {
		JSDate tmp = new JSDate(now.getTime());
		tmp.setDate(1);
		tmp.setHours(0, 0, 0, 0);
		// For now on 15 March, tmp becomes 1 March 00:00 and the cutoff 1 February 00:00; older
		// activities fall into no section.
		final JSDate last2Months = Date.add(tmp, Date.Interval.MONTH, -1);
		final FilteredStream.IFilter<Activity> todayFilter = _getTodayFilter(now);
		final FilteredStream.IFilter<Activity> weekFilter = _getThisWeekFilter(now);
				
		return new FilteredStream.IFilter<Activity>() {
			
			public boolean accept(Activity e) {
				if (!todayFilter.accept(e) && !weekFilter.accept(e) && e.getPublished().getTime() >= last2Months.getTime())
					return true;
				
				return false;
			}
		};
	}



	/**
	 * Overridable, so a subclass can supply a fixed clock for both the first build and each tick.
	 */
	protected JSDate _now() {
		return new JSDate();
	}

}
