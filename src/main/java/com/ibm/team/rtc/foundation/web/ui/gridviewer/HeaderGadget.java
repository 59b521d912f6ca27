/*
 * Renders the grid's header as a one-row table with one ColumnHeaderGadget per column and keeps
 * every header cell at one shared height. doCreate builds the cells, takes the largest minimal
 * height among them and applies it. updateHeight repeats that measurement later and acts only when
 * the pixel height changed: it resizes the cells, the placeholder and the node, then asks the
 * viewer to refresh virtualization. Hit testing is delegated to the header gadgets along the
 * horizontal axis, and as a drop target it accepts nothing.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTableCellElement;
import com.ibm.jdojo.dom.HTMLTableElement;
import com.ibm.jdojo.dom.HTMLTableRowElement;
import com.ibm.jdojo.dom.HTMLTableSectionElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.DropEvent;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDropResponse;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDropTarget;

public class HeaderGadget extends GridGadget implements IDropTarget {
	public HeaderGadget(IColumnList headerColumns, IViewEntry<? extends IMappable> viewEntry, IEntryColumn thisColumn, IViewModelReader readAccessor, IGridGadgetFactory gadgetFactory, final GridViewer gridViewer) {
		super(gridViewer);
		fThisColumn = thisColumn;
		fGadgetFactory = gadgetFactory;
		fViewEntry = viewEntry;
		// Columns are resolved once, here; doCreate and updateHeight work from this array, so
		// later changes to the column list do not reach this gadget.
		fColumns = headerColumns.getColumns(readAccessor);
	}

	@Override
	protected GridGadget findGadget(int windowX, int windowY) {
		// Searches only the header gadgets built by doCreate, scanning along the horizontal axis.
		return Utils.find(fHeaders, windowX, windowY, Utils.Direction.Horizontal);
	}

	@Override
	protected HTMLElement doCreate() {
		// The table becomes the first child of fGadgetNode; its class joins "headerTable" with the
		// column's class name plus a "_resize" suffix.
		HTMLElement headerElement = (HTMLElement) dojo.create(HTMLTags.TABLE, new HTMLTableElement.HTMLTableElementAttrs().className("headerTable  "+fViewer.getColumnClassName(fThisColumn)+"_resize"), fGadgetNode, dojo.Position.first);
		// Older Internet Explorer versions get zero cell spacing and padding through attributes.
		if(dojo.isIE < 8){
			headerElement.setAttribute("cellSpacing", "0");
			headerElement.setAttribute("cellPadding", "0");
		}
		HTMLTableSectionElement body = (HTMLTableSectionElement) dojo.create(HTMLTags.TBODY, null, headerElement);
		HTMLTableRowElement headerRow = (HTMLTableRowElement) dojo.create(HTMLTags.TR, new HTMLElement.HTMLElementAttrs().className("header"), body);
		String minHeight = null;
		// Starts from an empty list so that each build collects only the headers it creates.
		fHeaders = new ColumnHeaderGadget[0];
		for(int i=0; i<fColumns.length; i++){
			// Each header is registered as a child gadget before its node is placed in the row.
			ColumnHeaderGadget headerGadget = registerChild(fGadgetFactory.newHeaderGadget(fColumns[i], fViewEntry));
			dojo.place(headerGadget.createGadget(), headerRow);
			JSArrays.push(fHeaders, headerGadget);

			String currentHeight = headerGadget.getMinimalHeight();
			// Running maximum: the first header seeds minHeight, and MeasureUtil.max keeps the
			// larger value from then on.
			minHeight = (minHeight!=null)?MeasureUtil.INSTANCE.max(minHeight, currentHeight):currentHeight;
		}
		// The pixel height is stored in fHeight so updateHeight can tell later whether it changed.
		int finalSize = fHeight = MeasureUtil.INSTANCE.convertToPixels(minHeight);
		for (ColumnHeaderGadget header : fHeaders) {
			header.setFinalHeight(finalSize);
		}
		
		// With a virtual table, a placeholder cell goes in front of all headers, 3 pixels shorter
		// than the header: a 30px header gives a 27px placeholder.
		if (fViewer.fVirtualTableContext != null) {
			fVirtualPlaceholder = (HTMLTableCellElement) dojo.create(HTMLTags.TD, new HTMLElement.HTMLElementAttrs().className("virtualPlaceholder").style(new CSS2Properties.CSS2Attrs().height((finalSize-3)+"px")), headerRow, dojo.Position.first);

		}
		headerElement.style.height = fHeight+"px";

		return headerElement;
	}
	
	/**
	 * Relies on fHeaders, so it can only run after doCreate has built the headers.
	 */
	public void updateHeight() {
		String minHeight = null;
		for(ColumnHeaderGadget header : fHeaders) {
			String currentHeight = header.getMinimalHeight();
			minHeight = (minHeight!=null)?MeasureUtil.INSTANCE.max(minHeight, currentHeight):currentHeight;
		}

		int finalSize = MeasureUtil.INSTANCE.convertToPixels(minHeight);
		// If the new pixel height equals the stored one, nothing is restyled and virtualization is
		// not refreshed.
		if( finalSize != fHeight) {
			fHeight = finalSize;
			for (ColumnHeaderGadget header : fHeaders) {
				header.setFinalHeight(finalSize);
			}
			if(fViewer.fVirtualTableContext != null){
				// The placeholder exists only if the viewer had a virtual table context when
				// doCreate ran.
				fVirtualPlaceholder.style.height = (fHeight - 3) + "px";
			}
			fGadgetNode.style.height = fHeight+"px";
			// The viewer refreshes its virtualization state only after all the new heights are
			// applied.
			fViewer.refreshVirtualizationState();
		}
	}
	
	private final IGridGadgetFactory fGadgetFactory;
	private final IEntryColumn fThisColumn;
	private ColumnHeaderGadget[] fHeaders;
	private IViewEntry<? extends IMappable> fViewEntry;
	private IColumn[] fColumns;
	/**
	 * Package-visible; it is 0 until doCreate runs and then holds the last pixel height applied.
	 */
	int fHeight = 0;
	/**
	 * Created only when the viewer has a virtual table context.
	 */
	private HTMLTableCellElement fVirtualPlaceholder;

	@Override
	public IDropResponse canDrop(DropEvent event) {
		return null;
	}

	@Override
	public boolean drop(IDropResponse dropResponse) {
		return false;
	}
}
