/*
 * Gives each row an image for the relation of its news item; a bin uses its most recent item.
 * ClientFeedUtils supplies the relation, FeedUIPlugin maps it to a descriptor, and the images come
 * from a local resource manager that dispose releases.
 */
package com.ibm.team.feed.ui.internal.dashboard;

import com.ibm.team.feed.core.ClientFeedUtils;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.feed.ui.internal.FeedUIPlugin;
import com.ibm.team.jface.GenericAggregationBin;
import com.ibm.team.jface.JazzResources;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class RelationShipLabelprovider extends LabelProvider {

	/**
	 * Images created through this manager belong to this provider and are released in dispose.
	 */
	private ResourceManager fResources = new LocalResourceManager(JFaceResources.getResources());

	public Image getImage(Object element) {
		if(element instanceof GenericAggregationBin) {
			element = ((GenericAggregationBin) element).getMostRecent();
		}
		// Non-news elements leave the relation null, and null still goes to the descriptor lookup
		// and getImageWithDefault.
		String relation = null;
		if(element instanceof NewsItem) {		
			final NewsItem newsItem = (NewsItem) element;
			relation = ClientFeedUtils.getInstance().getRelation(newsItem);
		}
		ImageDescriptor id = FeedUIPlugin.getSubjectRelationShipImageDescriptor(relation);
		return JazzResources.getImageWithDefault(fResources, id);
	}

	public void dispose() {
		super.dispose();
		fResources.dispose();
	}

}
