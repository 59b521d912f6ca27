/*
 * Editor page that gives the feed item view its three providers: an ItemViewerContentProvider
 * bound to the owning editor, a DefaultItemViewLabelProvider for labels and a
 * DefaultTimelineContentProvider for the timeline. Each create method returns a new instance.
 */
package com.ibm.team.feed.ui.internal.itemview;

import com.ibm.team.jface.itemview.AbstractMarkupItemViewPage;
import com.ibm.team.jface.itemview.IItemViewerLabelProvider;
import com.ibm.team.jface.timeline.ITimelineContentProvider;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.ui.forms.editor.FormEditor;

public class FeedItemViewPage extends AbstractMarkupItemViewPage {

	public FeedItemViewPage(FormEditor editor) {
		super(editor, "com.ibm.team.feed.ui.feed_item_view_page"); //$NON-NLS-1$
	}

	protected IStructuredContentProvider createItemViewerContentProvider() {
		return new ItemViewerContentProvider(getEditor());
	}

	protected IItemViewerLabelProvider createItemViewerLabelProvider() {
		return new DefaultItemViewLabelProvider();
	}

	protected ITimelineContentProvider createTimelineContentProvider() {
		return new DefaultTimelineContentProvider();
	}
}
