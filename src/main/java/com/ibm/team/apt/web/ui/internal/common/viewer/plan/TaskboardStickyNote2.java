/*
 * Builds the DOM for one plan item shown as a card on a taskboard, replacing the base sticky-note
 * content. doCreateContent computes the note colour first, because addHeader uses it for the
 * header background and for the drag gadget's light or dark choice. It then appends the header,
 * the summary and the attribute cells, in that order. Each summary or attribute cell gets
 * hideIfSmall, hideIfMedium and hideIfLarge classes, and setCardSize sets one display-size class
 * on the gadget node, so the card size controls which attributes show. Cell gadgets for the header
 * and the attribute area are recorded in fCells.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.base.dojo.Position;
import com.ibm.jdojo.dojox.color.Color;
import com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.jazz.ui.ResourceLink;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.TypedJSSet;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.common.planning.IColumnDescription;
import com.ibm.team.apt.shared.client.internal.model.attributes.DirtyAttribute;
import com.ibm.team.apt.shared.ui.internal.columns.PlanColumns;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.tags.PrimaryLocationTag;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseOverListener;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.INativeDragSource;

import java.util.List;

public class TaskboardStickyNote2 extends TaskboardStickyNote implements IMouseOverListener, INativeDragSource {

	private CardDisplaySize fCardSize;

	private HTMLElement fSummaryBlock;
	private HTMLElement fSummaryElement;

	private HTMLElement fAttributeContainer;
	protected JSMap<IPropertyColumn> fPropertyColumnMap = null;
	protected JSArray<String> fAddedAttributes = new JSArray<String>();
	protected String fComputedColor = null;
	
	public static final int SMALL_DEFAULT_SIZE = 3; 
	public static final int MEDIUM_DEFAULT_SIZE = 6; 
	
	public TaskboardStickyNote2(IViewEntry<? extends IMappable> viewEntry, IEntryColumn column,
			IViewModelReader readAccessor, IGridGadgetFactory gadgetFactory, GridViewer viewer, CardDisplaySize cardSize) {
		super(viewEntry, column, readAccessor, gadgetFactory, viewer);
		fCardSize = cardSize;
	}
	
	@Override
	protected HTMLElement doCreate() {
		HTMLElement result = super.doCreate();
		dojo.replaceClass(result, "stickyNote2", "stickyNote");
		return result;
	}
	
	@Override
	protected HTMLElement doCreateContent() {
		// Content is built only once per gadget, while fContentElement is still unset.
		assert (fContentElement == null);
		// Must run before addHeader, which reads fComputedColor for the header background and for
		// the drag gadget.
		fComputedColor = colorizeStickyNote(fGadgetNode);
		// With no property columns, no content element is made and null is returned, but the size
		// class is still applied below.
		if (fPropertyColumns != null) {
			fContentElement = (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElementAttrs(), fGadgetNode, Position.first);
			// The RESOLVED attribute is unboxed here, so it must hold a non-null Boolean.
			boolean isResolved = (Boolean)((IPlanElement)fViewEntry.getElement()).getAttributeValue(IPlanItem.RESOLVED);
			// An entry without the primary-location tag is shown out of place.
			boolean isOutplace = !fViewEntry.hasTag(PrimaryLocationTag.INSTANCE);

			dojo.toggleClass(fContentElement, "resolved", isResolved);
			dojo.toggleClass(fContentElement, "outplace", isOutplace);
			dojo.toggleClass(getGadgetNode(), "outofplan",isReadOnlyInPlan());
			dojo.addClass(fContentElement, "contentContainer");

			addHeader();
			addSummary();
			addAttributes();
			
			setReadOnly(isReadOnlyInPlan());
		}
		
		// Runs on both branches, so the gadget node always ends up with exactly one size class.
		setCardSize(fCardSize);

		return fContentElement;
	}
	
	private void addHeader() {
		// The header is inserted as the first child, so it sits above the summary and attribute
		// blocks that are appended afterwards.
		HTMLElement header = (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("header2").style(new CSS2Attrs().backgroundColor(fComputedColor)), fContentElement, Position.first);
		dojo.place(getStickyNoteDragGadgetElement(), header);
		dojo.place(getSignatureElement(), header);
		// There is no action element when the columns include no ACTION column.
		placeIfNotNull(getActionElement(), header);
		fHeaderElement = header;
	}
	
	private HTMLElement getStickyNoteDragGadgetElement() {
		Color tagColor = new Color(fComputedColor);
		// perceived brightness of the note colour, used to pick a light or dark drag gadget
	    int Y = (11*tagColor.r + 16*tagColor.g + 5*tagColor.b)/32;
		// Passes true for dark notes. For example, white (255,255,255) gives (2805+4080+1275)/32 =
		// 255, which yields false, and black gives 0, which yields true.
		StickyNoteDragGadget stickyNoteDragGadget = new StickyNoteDragGadget(Y < (128), fViewer);
	    // Registered as a child gadget of this note.
	    registerChild(stickyNoteDragGadget);
	    return stickyNoteDragGadget.createGadget();
	}

	private void placeIfNotNull(HTMLElement element, HTMLElement refNode) {
		if (element != null) dojo.place(element, refNode);
	}
	
	private JSMap<IPropertyColumn> getPropertyColumnMap() {
		if(fPropertyColumnMap != null) return fPropertyColumnMap;
		
		// Builds a lookup of the property columns keyed by column id. If two columns share an id,
		// the later one wins.
		JSMap<IPropertyColumn> fPropertyColumnMap = new JSMap<IPropertyColumn>();
		for(IPropertyColumn column : fPropertyColumns) {
			String columnId = column.getId();
			fPropertyColumnMap.put(columnId, column);
		}
		
		return fPropertyColumnMap;
	}

	/**
	 * A column parameter named after a size shows the cell at that size only if it equals "true",
	 * ignoring case; any other value hides it. Without the parameter, position decides: added
	 * values 0 to 2 show on small cards and 3 or more are hidden, 0 to 5 show on medium cards and
	 * 6 or more are hidden, and large cards show every cell.
	 */
	private void setAttributeVisibility(HTMLElement element, IPropertyColumn column, int added) {
		// The cast requires each column's descriptor to be a
		// PlanAttributeColumnPropertyDescriptor.
		IColumnDescription columnDesc =  ((PlanAttributeColumnPropertyDescriptor)column.getPropertyDescriptor()).getColumnDescription();
		
		String parameterValue = columnDesc.getParameter(CardDisplaySize.SMALL.name());
		
		if (parameterValue == null)
			dojo.toggleClass(element, "hideIfSmall", added >= SMALL_DEFAULT_SIZE);
		else
			dojo.toggleClass(element, "hideIfSmall", !parameterValue.toLowerCase().equals(Boolean.TRUE.toString()));

		parameterValue = columnDesc.getParameter(CardDisplaySize.MEDIUM.name());
		if (parameterValue == null)
			dojo.toggleClass(element, "hideIfMedium", added >= MEDIUM_DEFAULT_SIZE);
		else
			dojo.toggleClass(element, "hideIfMedium", !parameterValue.toLowerCase().equals(Boolean.TRUE.toString()));

		parameterValue = columnDesc.getParameter(CardDisplaySize.LARGE.name());
		
		if (parameterValue == null)
			dojo.toggleClass(element, "hideIfLarge", false);
		else
			dojo.toggleClass(element, "hideIfLarge", !parameterValue.toLowerCase().equals(Boolean.TRUE.toString()));
	}
	
	private void addSummary() {
		IPlanElement planElement = ((IPlanElement)fViewEntry.getElement());
		IPlanItem planItem = (IPlanItem)planElement.getAdapter(IPlanItem.class);
		// Elements that do not adapt to a plan item get no summary block.
		if (planItem == null) return;
		
		fSummaryElement = (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("summary"), fContentElement);
		fSummaryBlock = (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("summaryBlock"), fSummaryElement);
		// A null summary is shown as empty text.
		String summaryString = planItem.getSummary() == null ? "" : planItem.getSummary();
		fSummaryBlock.appendChild(dojo.doc.createTextNode(summaryString));
	}

	private void addAttributes() {
		fAttributeContainer = (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("attributes"), fContentElement);
		
		// Counts only the summary and the cells placed in the attribute area, so header and
		// signature columns do not push later attributes past the size limits.
		int added = 0;
		for(final IPropertyColumn column : fPropertyColumns) {
			String columnId = column.getId();
			if (fAddedAttributes.indexOf(columnId) != -1) continue; // already done
			
			HTMLElement container = null;
			if (columnId == PlanColumns.ACTION.getIdentifier() || columnId == PlanColumns.MARKER.getIdentifier()) {
				// these are placed in the header
				container = null;
			} else if (column.getId() == IPlanItem.SUMMARY.getId()) {
				// The summary column has no cell of its own; its visibility classes go on the
				// summary element built by addSummary.
				setAttributeVisibility(fSummaryElement, column, added++);
				container = null;
			} else if (column.getId() == IPlanItem.ID.getId() || column.getId() == IPlanItem.ITEM_TYPE.getId()) {
				container = null;
			} else {
				container = fAttributeContainer;
			}

			if (container != null) {
				final CellGadget cellGadget = fGadgetFactory.newCellGadget(column, fViewEntry);
				final HTMLElement cellGadgetElement = cellGadget.createGadget();
				dojo.place(cellGadgetElement, container);
				// Removes the grid viewer's per-column class from the cell node.
				dojo.removeClass(cellGadget.getGadgetNode(), fViewer.getColumnClassName(cellGadget.fColumn));
				// Post-increment passes the cell's position and then advances the counter; for
				// example, the fourth counted cell gets 3 and so hides on small cards by default.
				setAttributeVisibility(cellGadget.getGadgetNode(), column, added++);
				
				JSArrays.push(fCells, cellGadget);
			}
		}
	}
	
	@Override
	protected CSS2Attrs getDefaultColorizeCSS2Attrs() {
		// Supplies an empty set of CSS attributes to the base colourizing.
		return new CSS2Attrs();
	}

	@Override
	protected void doDestroy() {
		super.doDestroy();
	}
 
	/**
	 * Removes the two other size classes before adding the chosen one; any value other than SMALL
	 * or LARGE falls through to medium.
	 */
	public void setCardSize(CardDisplaySize cardSize) {
		fCardSize = cardSize;
		switch (cardSize) {
		case SMALL:
			dojo.removeClass(fGadgetNode, "stickyNote2DisplayLarge");
			dojo.removeClass(fGadgetNode, "stickyNote2DisplayMedium");
			dojo.addClass(fGadgetNode, "stickyNote2DisplaySmall");
			break;
		case LARGE:
			dojo.removeClass(fGadgetNode, "stickyNote2DisplayMedium");
			dojo.removeClass(fGadgetNode, "stickyNote2DisplaySmall");
			dojo.addClass(fGadgetNode, "stickyNote2DisplayLarge");
			break;
		case MEDIUM:
		default:
			dojo.removeClass(fGadgetNode, "stickyNote2DisplayLarge");
			dojo.removeClass(fGadgetNode, "stickyNote2DisplaySmall");
			dojo.addClass(fGadgetNode, "stickyNote2DisplayMedium");
		}
	}

	@Override
    protected void doCreateChildren(List<IViewEntry<?>> children, TypedJSSet<IViewEntry<?>> toExpand, IViewModelReader readAccessor) {
	}
	
	private HTMLElement getActionElement() {
		return getAttributeCellGadgetElement(PlanColumns.ACTION.getIdentifier());
	}
	
	private HTMLElement getMarkerElement() {
		return getAttributeCellGadgetElement(PlanColumns.MARKER.getIdentifier());
	}
	
	/**
	 * Returns null when no column has that id. Otherwise it creates the cell gadget, strips the
	 * grid column class and records the gadget in fCells, but does not place its element.
	 */
	private HTMLElement getAttributeCellGadgetElement(String id) {
		IPropertyColumn column = getPropertyColumnMap().get(id);
		if (column == null) return null;
		final CellGadget cellGadget = fGadgetFactory.newCellGadget(column, fViewEntry);
		final HTMLElement cellGadgetElement = cellGadget.createGadget();
		dojo.removeClass(cellGadgetElement, fViewer.getColumnClassName(cellGadget.fColumn));
		JSArrays.push(fCells, cellGadget);
		return cellGadgetElement;
	}

	private HTMLElement getSignatureElement() {
		// Created inside the content element, then moved into the header when addHeader places it.
		HTMLElement signatureContainer = (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("signature"), fContentElement);
		IPlanElement planElement = (IPlanElement)fViewEntry.getElement();
		IPlanItem planItem = (IPlanItem)planElement.getAdapter(IPlanItem.class);
		
		HTMLElement typeIcon = PlanCellUtils.getWorkItemTypeIcon(planItem);
		dojo.place(typeIcon, signatureContainer);

		HTMLElement container = null;
		// An item that is still new has no ID link yet, so fixed text is shown in its place.
		if (PlanCellUtils.isPlanItemNew(planItem)) {
			container = (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("idContainer"), signatureContainer);
			container.appendChild(dojo.doc.createTextNode("New Item"));
		} else {
			container = (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("idContainer"), signatureContainer);
			ResourceLink idLink = PlanCellUtils.getWorkItemIdResourceLink(planElement);
			dojo.addClass(idLink.domNode, "idAnchor");
			dojo.place(idLink.domNode, container);
		}
		
		// Only the marker's dirty and icon sub-elements are used; they are moved into the ID
		// container next to the ID.
		HTMLElement markerElement = getMarkerElement();
		if (markerElement != null) {
			// get(0) takes the first match inside the marker cell, which is expected to contain a
			// dirtyDiv.
			HTMLElement dirtyElement = dojo.query("."+"dirtyDiv", markerElement).get(0);
			dojo.addClass(dirtyElement,"headerDirtyDiv");
			
			DirtyAttribute.DirtyAttributes value = (DirtyAttribute.DirtyAttributes)planElement.getAttributeValue(IPlanItem.DIRTY);
			boolean dirty = value.isDirty();		
			
			// The dirty indicator stays in place but is hidden when the item has no unsaved
			// changes.
			if (!dirty)
				dojo.addClass(dirtyElement, "hidden");

			placeIfNotNull(dirtyElement, container);
			HTMLElement iconElement = dojo.query("."+"iconDiv", markerElement).get(0);
			dojo.addClass(iconElement,"headerIconDiv");
			placeIfNotNull(iconElement, container);
		}

		return signatureContainer;
	
	}

}
