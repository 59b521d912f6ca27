/*
 * Renders the header cell of one grid column and, when that column has a sorter, lets a click sort
 * the grid by it. The sorter is taken from the column's property descriptor. When it is present,
 * the header shows a tooltip and a sort twistie and toggles a hover class. It also listens for
 * comparator changes so it can mark ascending or descending. doCreate fills the element fields
 * that setFinalHeight and onColumnComparatorChanged use. doDestroy removes the listener.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.team.rtc.foundation.api.ui.essentials.IColumnPropertyDescriptor;
import com.ibm.team.rtc.foundation.api.ui.essentials.IColumnViewEntryComparator;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.AvatarGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDragData;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDragSource;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDropResponse;

public class ColumnHeaderGadget extends GridGadget implements IDragSource, IMouseOverListener, IMouseClickHandler, IColumnComparatorListener {
	
	public static final String DEFAULT_HEIGHT = "25px";
	/**
	 * Pixel form of DEFAULT_HEIGHT; setFinalHeight subtracts it to get the label's top padding.
	 */
	private static final int DEFAULT_HEIGHT_PX = MeasureUtil.INSTANCE.convertToPixels(DEFAULT_HEIGHT);
	protected final IColumn fColumn;
	private final IColumnViewEntryComparator fComparator;
	private HTMLElement fComparatorTwistie;
	protected HTMLElement fFillContainer;
	protected ColumnResizeGadget fResizeGadget;
	protected HTMLElement fLabelContainer;
	protected static final String HOVER_CLASS = "hover";

	/**
	 * Holds this gadget so doCreate and doDestroy add and remove the same listener reference with
	 * the viewer.
	 */
	private IColumnComparatorListener listener = this;

	/**
	 * A comparator is found only for an IPropertyColumn whose descriptor is an
	 * IColumnPropertyDescriptor. In every other case fComparator stays null, which turns off
	 * sorting, hover, tooltip and twistie for this header.
	 */
	public ColumnHeaderGadget(IColumn column, GridViewer viewer) {
		super(viewer);
		this.fColumn = column;
		IColumnViewEntryComparator comparator = null;
		if (fColumn instanceof IPropertyColumn) {
			Object propertyDescriptor = ((IPropertyColumn) fColumn).getPropertyDescriptor();
			if (propertyDescriptor instanceof IColumnPropertyDescriptor) {
				comparator = ((IColumnPropertyDescriptor)propertyDescriptor).getSorter();
			}
		}
		fComparator = comparator;

	}
	
	public String getMinimalHeight(){
		return DEFAULT_HEIGHT;
	}
	
	/**
	 * Does nothing for elements doCreate has not built. Example: if DEFAULT_HEIGHT converts to 25
	 * pixels, 40 sets the grip and fill heights to "37px" and the label's top padding to "15px".
	 */
	public void setFinalHeight(int pixels)
	{
		String innerHeight = (pixels-3)+"px";
		if (fResizeGadget != null) {
			fResizeGadget.setHeight(innerHeight);
		}
		if (fFillContainer != null && fLabelContainer != null) {
			fFillContainer.style.height = innerHeight;
			fLabelContainer.style.paddingTop = ""+(pixels-DEFAULT_HEIGHT_PX)+"px";
		}
	}

	@Override
	protected HTMLElement doCreate() {
		final String classNames = "column " + fViewer.getColumnClassName(fColumn);
		HTMLElement result = dojo.create(HTMLTags.TD, new HTMLElement.HTMLElementAttrs().className(classNames));
		if (fColumn.isCollapsible()) {
			doCreateCollapsibleHandle(result);
		}
		
		// A collapsed column gets at most the collapsible handle, with no resize grip, label or
		// comparator listener, so fFillContainer and fComparatorTwistie stay null.
		if (!fViewer.isColumnCollapsed(fColumn)) {
			doCreateResizeHandle(result);
			doCreateCellContent(result);
			if (fComparator != null) {
				fViewer.addColumnComparatorListener(listener);
			}
		}
		return result;
	}

	@Override
	protected void doDestroy() {
		if (fComparator != null){
			fViewer.removeColumnComparatorListener(listener);
		}
	}

	protected void doCreateCellContent(HTMLElement cellContainer) {
		fFillContainer = dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("fill"), cellContainer);
		if (fColumn.getIconUri() != null) {
			dojo.create(HTMLTags.IMG, new HTMLImageElement.HTMLImageElementAttrs().src(fColumn.getIconUri()).className("icon"), fFillContainer);
		}
		fLabelContainer = dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("labelContainer"), fFillContainer);
		HTMLElement labelElement = dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("label"), fLabelContainer);
		String labelText = fColumn.getLabel();
		dojo.place(dojo.doc.createTextNode(labelText != null ? labelText : ""), labelElement);
		// Only sortable columns get the tooltip and the twistie span; others mark the label
		// "unsorted".
		if (fComparator != null){
			fFillContainer.title = labelText+" - Click to order table using this column";
		
			this.fComparatorTwistie = dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("sort-twistie"), fLabelContainer);
		} else {
			dojo.addClass(labelElement, "unsorted");
		}
	}

	protected void doCreateResizeHandle(HTMLElement parent) {
		this.fResizeGadget = registerChild(new ColumnResizeGadget(fColumn, fViewer));
		dojo.place(fResizeGadget.createGadget(), parent);
	}

	private void doCreateCollapsibleHandle(HTMLElement parent) {
		HTMLElement collapsibleColumn = dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("collapsible"), parent);
		CollapsibleColumnGadget collapsibleColumnGadget = registerChild(new CollapsibleColumnGadget(fColumn, fViewer));
		dojo.place(collapsibleColumnGadget.createGadget(), collapsibleColumn);
	}

	/**
	 * Every sortable, uncollapsed header registers, so each one clears asc and desc and resets its
	 * tooltip on any change. Only the header whose column id matches source is then marked. The
	 * twistie exists here because registration happens only after doCreateCellContent has run with
	 * a comparator.
	 */
	public void onColumnComparatorChanged(IColumn source, IColumnViewEntryComparator comparator) {
		dojo.removeClass(fComparatorTwistie, "asc");
		dojo.removeClass(fComparatorTwistie, "desc");
		this.fFillContainer.title = fColumn.getLabel()+" - Click to order table using this column";
		if (source != null && comparator != null && source.getId() == fColumn.getId()){
			String mode = comparator.isAscending() ? "asc" : "desc";
			String dixnTooltip = comparator.isAscending() ? " - Ordered ascending" : " - Ordered descending";
			this.fFillContainer.title = fColumn.getLabel()+dixnTooltip;
			dojo.addClass(fComparatorTwistie, mode);
			
		}
	}

	
	public IDragData createDragData() {
		return null;
	}

	public void notifyDragCompleted(IDragData dragShadowGadget, IDropResponse dropResponse) {
	}

	public void notifyDragCancelled(IDragData dragShadowGadget) {
	}

	public AvatarGadget createDragAvatar(IDragData dragShadowGadget, dijit.Position clickPosition) {
		return null;
	}

	/**
	 * A click hands this column's own sorter to the viewer; false is returned in every case.
	 */
	public boolean onMouseClick(MouseEvent event) {
		if (fComparator != null){
			fViewer.setColumnComparator(fColumn, fComparator);
		}
		return false;
	}

	/**
	 * The hover class is added only on sortable headers; true is returned either way.
	 */
	public boolean onMouseEnter(HTMLElement target) {
		if (fComparator != null){
			dojo.addClass(this.fGadgetNode, HOVER_CLASS);
		}
		return true;
	}

	public boolean onMouseLeave(HTMLElement target) {
		if (fComparator != null){
			dojo.removeClass(this.fGadgetNode, HOVER_CLASS);
		}
		return true;
	}

}
