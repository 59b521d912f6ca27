/*
 * Registers four feed filters, each a TeamFilter that receives one of the type constants below,
 * plus a sorter. The sorter orders items by the user's relation value and puts the newest first
 * within equal values.
 */
package com.ibm.team.workitem.rcp.ui.internal.feed.section;

import com.ibm.team.feed.core.ClientFeedUtils;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.feed.ui.internal.itemview.Mappings;
import com.ibm.team.foundation.common.internal.util.Dates;
import com.ibm.team.foundation.rcp.core.IDateProvider;
import com.ibm.team.jface.GenericAggregationBin;
import com.ibm.team.jface.itemview.IItemViewUIAdvisor;
import com.ibm.team.jface.itemview.ItemViewUIConfigurer;
import com.ibm.team.jface.itemview.ItemViewerFilter;
import com.ibm.team.jface.itemview.ItemViewerSorter;
import com.ibm.team.jface.itemview.MarkupItemView;

import java.util.Date;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * UI advisor for filtering and sorting Feed data.
 * 
 */
public class WorkItemTypesItemViewUIAdvisor implements IItemViewUIAdvisor {
	/**
	 * TeamFilter compares its type against these values to choose its rule. configure also passes
	 * each one as its filter's order.
	 */
	final static int TEAM_FILTER_TEAM = 0;
	final static int TEAM_FILTER_OWNER = 1;
	final static int TEAM_FILTER_CREATOR = 2;
	final static int TEAM_FILTER_SUBSCRIBER = 3;
	
	public void configure(final ItemViewUIConfigurer configurer) {
		configurer.addFilter(createTeamFilter(
				"com.ibm.team.feed.ui.internal.itemview.TeamFilter", Messages.WorkItemTypesItemViewUIAdvisor_TEAM, TEAM_FILTER_TEAM, TEAM_FILTER_TEAM)); //$NON-NLS-1$
		configurer.addFilter(createTeamFilter(
				"com.ibm.team.feed.ui.internal.itemview.OwnerFilter", Messages.WorkItemTypesItemViewUIAdvisor_OWNER, TEAM_FILTER_OWNER, TEAM_FILTER_OWNER)); //$NON-NLS-1$
		configurer.addFilter(createTeamFilter(
				"com.ibm.team.feed.ui.internal.itemview.CreatorFilter", Messages.WorkItemTypesItemViewUIAdvisor_CREATOR, TEAM_FILTER_CREATOR, TEAM_FILTER_CREATOR)); //$NON-NLS-1$
		configurer.addFilter(createTeamFilter(
				"com.ibm.team.feed.ui.internal.itemview.SubscriberFilter", Messages.WorkItemTypesItemViewUIAdvisor_SUBSCRIBER, TEAM_FILTER_SUBSCRIBER, TEAM_FILTER_SUBSCRIBER)); //$NON-NLS-1$
	
		configurer.addSorter(createRelationSorter(
				"com.ibm.team.feed.ui.internal.itemview.RelationSorter", Messages.WorkItemTypesItemViewUIAdvisor_RELATION)); //$NON-NLS-1$
	}
	
	private ItemViewerFilter createTeamFilter(final String id, final String name, int type, int order) {
		ViewerFilter filter = new TeamFilter(type);
		return new ItemViewerFilter(filter, id, name, 2, order);
	}

	private ItemViewerSorter createRelationSorter(final String id, final String name) {
		ViewerSorter sorter = new ViewerSorter() {
			public int compare(Viewer viewer, Object e1, Object e2) {
				// Bins are compared through their most recent item, matching how TeamFilter treats
				// them.
				if (e1 instanceof GenericAggregationBin) {
					e1 = ((GenericAggregationBin)e1).getMostRecent();
				}
				if (e2 instanceof GenericAggregationBin) {
					e2 = ((GenericAggregationBin)e2).getMostRecent();
				}
				
				if (e1 instanceof NewsItem && e2 instanceof NewsItem) {
					NewsItem i1 = (NewsItem)e1;
					NewsItem i2 = (NewsItem)e2;
					
					// Equal relation values fall back to date order. Otherwise a first item with
					// value -1 goes after, and the smaller value goes first. Example: rel1 0 and
					// rel2 2 return -1, so e1 sorts ahead.
					int rel1 = Mappings.getSubjectRelationshipValue(ClientFeedUtils.getInstance().getRelation(i1));
					int rel2 = Mappings.getSubjectRelationshipValue(ClientFeedUtils.getInstance().getRelation(i2));
					
					if (rel1 == rel2) {
						return compareByDate(viewer, e1, e2);
					} else if (rel1 == -1) {
						return 1;
					}
					if (rel1 < rel2) {
						return -1;
					}
					return 1;
				}
				// Elements that are not news items use ViewerSorter's default comparison.
				return super.compare(viewer, e1, e2);
			}
			// The arguments to Dates.compareTo are swapped, so the later date sorts first. If
			// either provider is missing, or d2 is null, the default comparison is used.
			private int compareByDate(Viewer viewer, Object e1, Object e2) {
				IDateProvider date1 = MarkupItemView.getDateProvider(e1);
				IDateProvider date2 = MarkupItemView.getDateProvider(e2);
				
				if (date1 != null && date2 != null) {
					Date d1 = date1.getDate();
					Date d2 = date2.getDate();
					if (d2 != null) {
						// opposite order to get most recent first
						return Dates.compareTo(d2, d1);
					}
				}
				return super.compare(viewer, e1, e2);
			}
		};
		return new ItemViewerSorter(sorter, id, name);
	}
	
}
