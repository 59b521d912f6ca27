/*
 * Contract for splitting an activity feed into named sections: create takes the source feed and a
 * tick event and returns one descriptor per section.
 */
package com.ibm.team.workitem.viewlets.web.ui.internal.activities;

import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.rtc.foundation.web.model.IBindableList;
import com.ibm.team.workitem.web.client.internal.feed.Activity;

public interface IFeedGrouping {

	IList<SectionDescriptor> create(GroupingContext context);
	
	
	public static class GroupingContext {
		public IBindableList<Activity> feed;
		public EventSource<Void> onTick;
		
		/**
		 * The native setters return the same object so calls can be chained.
		 */
		public native GroupingContext feed(IBindableList<Activity> feed);
		public native GroupingContext onTick(EventSource<Void> onTick);
	}
	
	
	/**
	 * destroyable is left null when a section uses the source feed directly, as the single
	 * ungrouped section does.
	 */
	public static class SectionDescriptor {
		public String name;
		public IBindableList<Activity> feed;
		public IDestroyable destroyable;
		
		public native SectionDescriptor name(String name);
		public native SectionDescriptor feed(IBindableList<Activity> feed);
		public native SectionDescriptor destroyable(IDestroyable destroyable);
	}
}
