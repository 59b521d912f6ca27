/*
 * Renders a div holding two flat buttons that collapse or expand one grid column through the
 * viewer. A "hide" class leaves only one of them showing, chosen at creation from the viewer's
 * collapsed state for the column. Each click forwards to the viewer and then swaps which button is
 * hidden.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.web.ui.widgets.AbstractFormWidget;
import com.ibm.team.rtc.foundation.web.ui.widgets.FlatButton;

public class CollapsibleColumnGadget extends GridGadget {

	private final IColumn fColumn;
	private FlatButton fCollapseButton;
	private FlatButton fExpandButton;

	public CollapsibleColumnGadget(IColumn column, GridViewer viewer) {
		super(viewer);
		fColumn = column;
	}

	@Override
	protected HTMLElement doCreate() {
		HTMLElement div = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs());
		fCollapseButton = createCollapseButton();
		dojo.place(fCollapseButton.domNode, div);
		fExpandButton = createExpandButton();
		dojo.place(fExpandButton.domNode, div);

		// A collapsed column shows only the expand button; an expanded one shows only the collapse
		// button.
		if (fViewer.isColumnCollapsed(fColumn)) {
			dojo.addClass(fCollapseButton.domNode, "hide");
		} else {
			dojo.addClass(fExpandButton.domNode, "hide");
		}
		
		return div;
	}

	private FlatButton createCollapseButton() {
		AbstractFormWidget.IClickHandler collapseHandler = new AbstractFormWidget.IClickHandler() {
			public boolean handleClick(MouseEvent evt) {
				collapseColumn();
				return true;
			}
		};
		
		FlatButton.FlatButtonParameters params = new FlatButton.FlatButtonParameters("Collapse Column", GridViewerImagePool.COLLAPSE_COLUMN.toUri(), collapseHandler);
		FlatButton button = new FlatButton(params);
		dojo.addClass(button.domNode, "collapse");
		return button;
	}
	
	private FlatButton createExpandButton() {
		AbstractFormWidget.IClickHandler handler = new AbstractFormWidget.IClickHandler() {
			public boolean handleClick(MouseEvent evt) {
				expandColumn();
				return true;
			}
		};
		
		// The expand button's label names the column, while the collapse label is fixed text.
		FlatButton.FlatButtonParameters params = new FlatButton.FlatButtonParameters(NLS.bind("Expand Column: ${0}", fColumn.getLabel()), GridViewerImagePool.EXPAND_COLUMN.toUri(), handler);
		FlatButton button = new FlatButton(params);
		dojo.addClass(button.domNode, "expand");
		return button;
	}

	/**
	 * The buttons are swapped right after the viewer call, without reading the column state back
	 * from the viewer.
	 */
	private void collapseColumn() {
		fViewer.collapseColumn(fColumn);
		dojo.addClass(fCollapseButton.domNode, "hide");
		dojo.removeClass(fExpandButton.domNode, "hide");
	}
	
	private void expandColumn() {
		fViewer.expandColumn(fColumn);
		dojo.removeClass(fCollapseButton.domNode, "hide");
		dojo.addClass(fExpandButton.domNode, "hide");
	}
}
