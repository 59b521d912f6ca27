package com.ibm.team.process.internal.ide.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.viewers.ViewerFilter;
import org.junit.Test;

import com.ibm.team.feed.core.model.FeedFactory;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.jface.itemview.ItemViewUIConfigurer;
import com.ibm.team.jface.itemview.ItemViewerFilter;

/**
 * The process filter of the item view hides the news of the process service's change events and
 * shows any other news.
 */
public class ProcessItemViewUIAdvisorTest {

	@Test
	public void processChangeEventsAreHidden() {
		ItemViewUIConfigurer configurer = new ItemViewUIConfigurer();
		new ProcessItemViewUIAdvisor().configure(configurer);
		assertEquals(1, configurer.getFilters().size());
		ViewerFilter filter = ((ItemViewerFilter) configurer.getFilters().get(0)).getViewerFilter();

		NewsItem processNews = FeedFactory.eINSTANCE.createNewsItem();
		processNews.setCategory("com.ibm.team.process.service.membershipChanged"); //$NON-NLS-1$
		NewsItem otherNews = FeedFactory.eINSTANCE.createNewsItem();
		otherNews.setCategory("com.ibm.team.workitem.workItemChanged"); //$NON-NLS-1$

		assertFalse(filter.select(null, null, processNews));
		assertTrue(filter.select(null, null, otherNews));
	}
}
