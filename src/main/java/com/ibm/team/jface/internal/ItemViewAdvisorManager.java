/*
 * Builds one shared ItemViewUIConfigurer when it is first requested. Construction first lets each
 * contributed item-view advisor configure it. It then adds an image for each client event type's
 * category, and a display filter for each event group that hides news items belonging to that
 * group's event types. getConfigurer creates the single instance on its first call and returns the
 * same configurer on every later call.
 */
package com.ibm.team.jface.internal;

import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.foundation.common.IEventGroup;
import com.ibm.team.foundation.common.IEventType;
import com.ibm.team.foundation.rcp.core.ClientEventTypeManager;
import com.ibm.team.foundation.rcp.core.extensionpoint.ExtensionPointHandler;
import com.ibm.team.foundation.rcp.core.extensionpoint.ExtensionPointManager;
import com.ibm.team.jface.GenericAggregationBin;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.itemview.IItemViewUIAdvisor;
import com.ibm.team.jface.itemview.ItemViewUIConfigurer;
import com.ibm.team.jface.itemview.ItemViewerFilter;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ItemViewAdvisorManager {
	private static final String ITEM_VIEWER_ADVISOR_EXTENSION_POINT = "itemViewUIAdvisor"; //$NON-NLS-1$

	/**
	 * Stays null until the first getConfigurer call.
	 */
	private static ItemViewAdvisorManager fgInstance;

	private ItemViewUIConfigurer fConfigurer = new ItemViewUIConfigurer();

	private ItemViewAdvisorManager() {
		ExtensionPointManager expManager = JFacePlugin.getDefault().getExtensionPointManager();
		ExtensionPointHandler itemViewAdvisorHandler = new ExtensionPointHandler(expManager, ITEM_VIEWER_ADVISOR_EXTENSION_POINT, ITEM_VIEWER_ADVISOR_EXTENSION_POINT) {

			@Override
			protected Object elementAdded(IConfigurationElement element) {
				try {
					// A contribution that throws CoreException while being instantiated is logged
					// and skipped, so the remaining advisors still configure fConfigurer.
					IItemViewUIAdvisor advisor = (IItemViewUIAdvisor) element.createExecutableExtension("class"); //$NON-NLS-1$
					advisor.configure(fConfigurer);
				} catch (CoreException e) {
					JFacePlugin.getDefault().log(e.getMessage(), e);
				}
				return element;
			}

			@Override
			protected void elementsRemoved(List removed) {
			}
		};

		itemViewAdvisorHandler.init();
		
		Collection<IEventType> eventTypes = ClientEventTypeManager.getDefault().getEventTypes();
		for (IEventType eventType : eventTypes) {
			ImageDescriptor eventTypeImageDescriptor = ImageDescriptor.createFromURL(eventType.getIconUrl());
			// When the icon URL yields the shared missing-image descriptor, the identity check
			// swaps in the NEWS icon, so every category still gets a drawable image.
			if (eventTypeImageDescriptor == ImageDescriptor.getMissingImageDescriptor()) {
				eventTypeImageDescriptor = ImagePool.NEWS;
			}
			fConfigurer.addItemImage(eventType.getCategoryId(), eventTypeImageDescriptor);
			// The URL is registered against whichever descriptor was chosen, including the NEWS
			// fallback.
			JazzResources.registerUrl(eventTypeImageDescriptor, eventType.getIconUrl());
		}
		
		Collection<IEventGroup> eventGroups = ClientEventTypeManager.getDefault().getEventGroups();
		for (IEventGroup eventGroup : eventGroups) {
			// The filter is enabled by default exactly when the group is not visible by default,
			// because an enabled filter hides that group's events.
			ItemViewerFilter displayFilter = createDisplayFilter(eventGroup.getId(), eventGroup.getName(), eventGroup.getEventTypeIds());
			displayFilter.setEnabledByDefault(! eventGroup.isVisibleByDefault());
			fConfigurer.addFilter(displayFilter);
		}
	}

	/**
	 * The returned filter rejects news items whose category appears in categoryIds and keeps
	 * everything else, including non-news elements. A bin is judged by its most recent item.
	 */
	private ItemViewerFilter createDisplayFilter(String id, String name, final Collection<String> categoryIds) {
		ViewerFilter filter = new ViewerFilter() {

			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if (element instanceof GenericAggregationBin) {
					element = ((GenericAggregationBin)element).getMostRecent();
				}
				if (element instanceof NewsItem) {
					NewsItem item = (NewsItem) element;
					String newsCategory = item.getCategory();
					for (String categoryId : categoryIds) {
						if(categoryId.equals(newsCategory)) {
							// One matching id is enough to hide the item. A null category never
							// matches, because equals is called on the id and not on the category.
							return false;
						}
					}
					return true;
				}
				return true;
			}
			
		};
		return new ItemViewerFilter(filter, id, name, 0);		
	}

	/**
	 * The first call runs all advisor and event-type setup; any later call skips it.
	 */
	public static ItemViewUIConfigurer getConfigurer() {
		if (fgInstance == null) {
			fgInstance = new ItemViewAdvisorManager();
		}
		return fgInstance.fConfigurer;
	}

}
