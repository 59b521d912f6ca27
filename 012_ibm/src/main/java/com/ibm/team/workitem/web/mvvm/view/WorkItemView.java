/*
 * Renders a work item picker's value as a resource link when the work item has a URL, or as plain
 * text otherwise. The current link is kept in a field so each new render and each destroy can tear
 * it down.
 */
package com.ibm.team.workitem.web.mvvm.view;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.base.dojo.Position;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.jazz.ui.ResourceLink;
import com.ibm.jdojo.jazz.ui.ResourceLink.ResourceLinkParameters;
import com.ibm.team.rtc.foundation.web.ui.views.PickerView;
import com.ibm.team.workitem.web.model.WorkItem;

/**
 * Picker view for work items.
 *
 * A work item with a URL is rendered as a ResourceLink, otherwise as plain text.
 */
public class WorkItemView extends PickerView<WorkItem> {
    public static class WorkItemViewParams extends PickerView.PickerViewParams {

    }

    private ResourceLink _link;

    public WorkItemView(WorkItemViewParams params, HTMLElement domNode) {
        super(params, domNode);
    }

    /** Renders the value into the value element, replacing any previous link. */
    @Override
    @SuppressWarnings("nls")
    protected void _render(WorkItem value) {
        // The old link is destroyed before a new node is placed, so a link from an earlier render
        // is not left alive.
        if (_link != null) {
            _link.destroy(false);
        }
        Node pickerRenderValue = null;

        if (value != null && value.getUrl()!=null ) {
            _link = new ResourceLink(new ResourceLinkParameters().label(value.getLabel()).uri(value.getUrl()).lazyFetch(true).retainLinkText(true).isExternalContent(false), null);
            pickerRenderValue = _link.domNode;
        }
        else {
            // A null value shows as "Unassigned"; a value without a URL shows only its label.
            pickerRenderValue = dojo.doc.createTextNode(value==null?"Unassigned":value.getLabel());
        }
        // Position.only replaces every existing child of the value element, so just one rendered
        // node remains.
        dojo.place(pickerRenderValue, this._valueElement, Position.only);
    }

    @Override
    public void destroy(boolean preserveDom) {
        super.destroy(preserveDom);
        // The link is destroyed after the superclass teardown, with the same preserveDom flag.
        if(this._link != null) {
            _link.destroy(preserveDom);
        }
    }

}
