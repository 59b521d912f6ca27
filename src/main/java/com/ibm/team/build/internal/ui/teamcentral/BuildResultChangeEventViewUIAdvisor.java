/*
 * Plugs build result news into a generic item view: it adds a named filter that hides build result
 * changed and deleted news items, and registers a build result icon for the changed category. The
 * icon descriptor is loaded on first use and kept in a static field shared by every instance.
 */
package com.ibm.team.build.internal.ui.teamcentral;

import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.jface.GenericAggregationBin;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.itemview.IItemViewUIAdvisor;
import com.ibm.team.jface.itemview.ItemViewUIConfigurer;
import com.ibm.team.jface.itemview.ItemViewerFilter;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class BuildResultChangeEventViewUIAdvisor implements IItemViewUIAdvisor {
	private static ImageDescriptor fBuildImageDescriptor;

	/**
	 * The id of a IBM Team Build Item Viewer Filter
	 */
	protected final String fItemViewerFilterId = "com.ibm.team.build.internal.ui.dashboard.BuildResultChangeEventFilter"; //$NON-NLS-1$

	public void configure(ItemViewUIConfigurer configurer) {
		ItemViewerFilter itemViewerFilter = new ItemViewerFilter(
				new BuildItemViewerFilter(), fItemViewerFilterId,
				BuildSectionMessages.BuildResultChangeEventViewUIAdvisor_displayName, 0);
		configurer.addFilter(itemViewerFilter);

		configurer.registerItemImage(
				"com.ibm.team.build.category.BuildResultChanged", //$NON-NLS-1$
				getBuildImageDescriptor());
	}

	private static ImageDescriptor getBuildImageDescriptor() {
		// The first call loads the icon and registers its path with JazzResources under this
		// plug-in's id; later calls return the stored descriptor.
		if (fBuildImageDescriptor == null) {
			String iconPath = "icons/obj16/bld_rslt.gif"; //$NON-NLS-1$
			fBuildImageDescriptor = BuildUIPlugin.getImageDescriptor(iconPath);
			JazzResources.registerPath(fBuildImageDescriptor,
					BuildUIPlugin.getUniqueIdentifier(), iconPath);
		}
		return fBuildImageDescriptor;
	}

	public static class BuildItemViewerFilter extends ViewerFilter {

		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			// An aggregation bin is judged by its most recent item alone, so a bin whose latest
			// news is a build result change or deletion is hidden as a whole.
			if (element instanceof GenericAggregationBin) {
				element = ((GenericAggregationBin) element).getMostRecent();
			}
			if (element instanceof NewsItem) {
				NewsItem newsItem = (NewsItem) element;
				if ("com.ibm.team.build.category.BuildResultChanged" //$NON-NLS-1$
						.equals(newsItem.getCategory())) {
					return false;
				}
				if ("com.ibm.team.build.category.BuildResultDeleted" //$NON-NLS-1$
						.equals(newsItem.getCategory())) {
					return false;
				}
			}
			// Every other element, including news in other categories and non-news elements, stays
			// visible.
			return true;
		}
	}
}
