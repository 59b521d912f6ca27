/*
 * Renders a work item in a picker view as a lazily fetched resource link when it has a URL, and as
 * plain text otherwise; the link is kept in a field so later renders and destroy can dispose of
 * it.
 */
package com.ibm.team.workitem.web.mvvm.view;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.jazz.ui.ResourceLink;
import com.ibm.team.rtc.foundation.web.ui.views.PickerView;
import com.ibm.team.workitem.web.model.WorkItem;

/**
 * A {@link PickerView} for work items.
 *
 * @see PickerView
 */
public class WorkItemView extends PickerView<WorkItem> {

	public static class WorkItemViewParams extends PickerViewParams { }

	private ResourceLink _link;

	/**
	 * Creates a new WorkItemView.
	 *
	 * @param params the view parameters.
	 * @param node `null`.
	 */
	public WorkItemView(WorkItemViewParams params, HTMLElement node) {
		super(params, node);
	}

	/**
	 * @see PickerView#_render
	 */
	@Override()
	protected void _render(WorkItem value) {
		// Dispose of the prior link so repeated renders don't leave stale widgets behind.
		if (this._link != null) {
			this._link.destroy(false);
		}

		Node result = null;
		if (value != null && value.getUrl() != null) {
			this._link = new ResourceLink(new ResourceLink.ResourceLinkParameters()
							.label(value.getLabel())
							.uri(value.getUrl())
							.lazyFetch(true)
							.retainLinkText(true), null);
			result = this._link.domNode;
		} else {
			// A null value shows "Unassigned"; an item without a URL shows just its label.
			result = dojo.doc.createTextNode(value == null ? "Unassigned" : value.getLabel());
		}

		// Position only replaces whatever the value element held before.
		dojo.place(result, this._valueElement, dojo.Position.only);
	}

	/**
	 * @see AbstractView#destroy
	 */
	@Override()
	public void destroy(boolean preserveDom) {
		super.destroy(preserveDom);

		// The link follows the same preserveDom choice as the view.
		if (this._link != null) {
			this._link.destroy(preserveDom);
		}
	}
}
