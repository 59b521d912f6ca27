/*
 * Contributes the built-in item-view options: two filters, one hiding items older than a day and
 * one hiding read items, plus title and date sorters, with the date sorter as the default.
 * Aggregation bins are judged by their most recent item wherever the code unwraps them. Each
 * sorter falls back to ViewerSorter's default comparison when an element lacks the date provider
 * or domain adapter it needs.
 */
package com.ibm.team.jface.internal;

import com.ibm.team.foundation.common.internal.util.Dates;
import com.ibm.team.foundation.rcp.core.IDateProvider;
import com.ibm.team.foundation.rcp.core.IReadStateTracker;
import com.ibm.team.jface.GenericAggregationBin;
import com.ibm.team.jface.itemview.IItemViewUIAdvisor;
import com.ibm.team.jface.itemview.ItemViewUIConfigurer;
import com.ibm.team.jface.itemview.ItemViewerFilter;
import com.ibm.team.jface.itemview.ItemViewerSorter;
import com.ibm.team.jface.itemview.MarkupItemView;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.IDomainAdapter;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;

public class ItemViewUIAdvisor implements IItemViewUIAdvisor {

	/**
	 * One day in milliseconds, 86,400,000. The int product stays below Integer.MAX_VALUE before it
	 * is widened to long.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000;

	/**
	 * Uses the default locale, and is shared by every title comparison this advisor makes.
	 */
	private final Collator fCollator = Collator.getInstance();

	public ItemViewUIAdvisor() {
	}

	@Override
	public void configure(ItemViewUIConfigurer configurer) {
		// Both filters hide items. NotFromTodayFilter drops anything older than a day or without a
		// date, and ReadItemsFilter drops anything marked read.
		configurer.addFilter(new ItemViewerFilter(new NotFromTodayFilter(), "com.ibm.team.jface.internal.TodayFilter", Messages.ItemViewUIAdvisor_FILTER_NEWS_OLDER_ONE_DAY, 1)); //$NON-NLS-1$
		configurer.addFilter(new ItemViewerFilter(new ReadItemsFilter(), "com.ibm.team.jface.internal.ReadFilter", Messages.ItemViewUIAdvisor_FILTER_READ_NEWS, 1)); //$NON-NLS-1$

		configurer.addSorter(new ItemViewerSorter(new TitleSorter(), "com.ibm.team.jface.internal.TitleSorter", Messages.ItemViewUIAdvisor_SORT_TITLE)); //$NON-NLS-1$
		ItemViewerSorter dateSorter = new ItemViewerSorter(new DateSorter(), "com.ibm.team.jface.internal.DateSorter", Messages.ItemViewUIAdvisor_SORT_DATE); //$NON-NLS-1$
		configurer.addSorter(dateSorter);
		// The date sorter is registered like the title sorter and also becomes the default, so
		// views start out ordered by date.
		configurer.setDefaultSorter(dateSorter);
	}

	class DateSorter extends ViewerSorter {

		public DateSorter() {
		}

		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			IDateProvider dateProvider1 = MarkupItemView.getDateProvider(e1);
			IDateProvider dateProvider2 = MarkupItemView.getDateProvider(e2);
			// If either side has no date provider, ViewerSorter's default comparison decides.
			if (dateProvider1 == null || dateProvider2 == null) {
				return super.compare(viewer, e1, e2);
			}
			Date date1 = dateProvider1.getDate();
			Date date2 = dateProvider2.getDate();

			if (date2 != null) {
				// The arguments are passed as date2 then date1, the reverse of the element order,
				// so the sort runs by descending date.
				return Dates.compareTo(date2, date1);
			}

			return super.compare(viewer, e1, e2);
		}
	}

	class TitleSorter extends ViewerSorter {
		public TitleSorter() {
		}

		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			IDomainAdapter domainAdapter1 = DomainAdapterUtils.getDomainAdapter(e1);
			IDomainAdapter domainAdapter2 = DomainAdapterUtils.getDomainAdapter(e2);
			return compare(viewer, e1, e2, domainAdapter1, domainAdapter2);
		}

		public int compare(Viewer viewer, Object e1, Object e2, IDomainAdapter adapter1, IDomainAdapter adapter2) {
			// Without an adapter on both sides, no titles can be generated, so the default
			// comparison decides.
			if (adapter1 == null || adapter2 == null) {
				return super.compare(viewer, e1, e2);
			}
			String title1 = adapter1.generateTitle(e1);
			String title2 = adapter2.generateTitle(e2);
			if (title1 != null) {
				// The locale's Collator orders titles by the user's language rules instead of raw
				// character codes.
				return fCollator.compare(title1, title2);
			}
			return super.compare(viewer, e1, e2);
		}

		/**
		 * Unwraps each bin to its most recent item and looks up each domain adapter once before
		 * sorting, instead of twice per comparison.
		 */
		@Override
		public void sort(final Viewer viewer, Object[] elements) {
			
			// look up each element's domain adapter only once
			final Map domainAdapters = new HashMap();
			for (int i = 0; i < elements.length; i++) {
				Object element = elements[i];
				if (element instanceof GenericAggregationBin) {
					element = ((GenericAggregationBin) element).getMostRecent();
				}
				// The map is keyed by the unwrapped element, so the comparator below has to unwrap
				// bins the same way or its lookups return null.
				domainAdapters.put(element, DomainAdapterUtils.getDomainAdapter(element));
			}

			Arrays.sort(elements, new Comparator() {
				
				@Override
				public int compare(Object a, Object b) {
					if (a instanceof GenericAggregationBin) {
						a = ((GenericAggregationBin)a).getMostRecent();
					}
					if (b instanceof GenericAggregationBin) {
						b = ((GenericAggregationBin)b).getMostRecent();
					}
					return TitleSorter.this.compare(viewer, a, b,
							(IDomainAdapter) domainAdapters.get(a),
							(IDomainAdapter) domainAdapters.get(b));
				}
			});
		}
	}

	/**
	 * Keeps only unread items. An element with no read state at all always stays visible.
	 */
	public class ReadItemsFilter extends ViewerFilter {

		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			
			if (element instanceof GenericAggregationBin) {
				element = ((GenericAggregationBin)element).getMostRecent();
			}
			
			if (element instanceof IReadStateTracker) {
				return ! ((IReadStateTracker) element).isMarkedRead();
			} else {
				// Elements that don't implement IReadStateTracker themselves are asked for one
				// through getAdapter.
				if (element instanceof IAdaptable) {
					IAdaptable adapter = (IAdaptable) element;
					IReadStateTracker tracker = (IReadStateTracker) adapter.getAdapter(IReadStateTracker.class);
					if (tracker != null) {
						return ! tracker.isMarkedRead();
					}
				}				
			}
			return true;
		}
	}

	/**
	 * Keeps only elements dated within 24 hours of the moment select runs. Elements without a date
	 * provider are hidden.
	 */
	class NotFromTodayFilter extends ViewerFilter {

		public NotFromTodayFilter() {
		}

		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			IDateProvider dateProvider = MarkupItemView.getDateProvider(element);
			if (dateProvider != null) {
				Date date = dateProvider.getDate();
				Date now = new Date();
				// For example, an item stamped 23 hours ago gives 82,800,000 ms, which is at most
				// DAY, so it stays. One from 25 hours ago gives 90,000,000 ms and is hidden.
				if ((now.getTime() - date.getTime()) <= DAY) {
					return true;
				} else {
					return false;
				}
			} else {
				// elements without a date are filtered out
				return false;
			}
		}
	}
}
