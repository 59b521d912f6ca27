/*
 * Renders one compare-grid cell. The cell chooses its text from the row's CompareElement by
 * matching its column id against the CompareColumnEnum ids. Attribute-column cells get row-header
 * styling. Sub-row headers whose identifier is "Not Accessible" also get two info links. The links
 * are kept in fields so they can be destroyed when the cell is rebuilt or disposed.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.compare;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.widgets.InfoLink;

public class CompareCell extends CellGadget {
	protected final String fAttributeId;
	private InfoLink fInfoLinkIcon;
	private InfoLink fInfoLinkContainer; 
	
	public CompareCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(column, (IViewEntry) rowEntry, viewer);
		// The column id, captured once, decides for the cell's whole life which value it shows.
		fAttributeId = column.getId();		
	}

	@Override
	protected void doCreateCellContent(HTMLElement cellContainer) {	
		HTMLElement cellContent = null;
		// Every row element in this grid must be a CompareElement, or this cast fails.
		CompareElement compareSnapshotElement = (CompareElement) fRowEntry.getElement();
		
		if ( fAttributeId.compareTo(CompareColumnEnum.ATTRIBUTE_ID.getId()) == 0) {
			cellContent = createHeaderSpan(cellContainer, compareSnapshotElement);			
		} else {
			cellContent= (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("label"), cellContainer);			
		}
		
		// The value is inserted as a text node, so the browser never parses it as markup.
		dojo.place(dojo.doc.createTextNode(getAttributeValue(cellContainer, compareSnapshotElement)), cellContent);
	}
	
	private HTMLElement createHeaderSpan(HTMLElement cellContainer,	CompareElement compareSnapshotElement) {
		
		HTMLElement container = cellContainer;
		
		dojo.addClass(cellContainer, "rowHeader");

		if( compareSnapshotElement.isSubRowHeaderAttribute() ) {			
			// Only the row with this identifier gets the explanatory info links, on both the icon
			// and the label span.
			boolean addInfoLink = (compareSnapshotElement.getIdentifier() == "Not Accessible");
			
			if (addInfoLink) {
				HTMLElement iconSpan = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("iconInfo"), cellContainer);
				// A previous link is destroyed before it is replaced, so rebuilding the cell
				// content doesn't leave the old widget alive.
				if(fInfoLinkIcon != null) {
					fInfoLinkIcon.destroy(false);
				}
				fInfoLinkIcon = new InfoLink(iconSpan, "Number of work items in the snapshot that have been deleted from the repository or that the user currently does not have permission to access");
			}			
				
			container = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("attributeSubRowHeader"), cellContainer);			
			if (addInfoLink) {
				if(fInfoLinkContainer != null) {
					fInfoLinkContainer.destroy(false);
				}
				fInfoLinkContainer = new InfoLink(container, "Number of work items in the snapshot that have been deleted from the repository or that the user currently does not have permission to access");				
			}
		} else { 
			container = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("attributeRowHeader"), cellContainer);
		}
		
		return container;
	}

	protected String getAttributeValue(HTMLElement cellContainer, CompareElement compareSnapshotElement) {
		// Columns that match none of the four branches, such as ADDED_ITEMS, show an empty string.
		String value = "";
		if ( fAttributeId.compareTo(CompareColumnEnum.ATTRIBUTE_ID.getId()) == 0) {
			value  = compareSnapshotElement.getAttributeName();
		} else if ( fAttributeId.compareTo(CompareColumnEnum.COMPARISON_ID.getId()) == 0) {
			// Besides returning a value, this branch gives the comparison column's container the
			// fillComparison style.
			dojo.addClass(cellContainer, "fillComparison");
			value = compareSnapshotElement.getAttributeDifference();
		} else if ( fAttributeId.compareTo(CompareColumnEnum.FIRST_SNAPSHOT_ID.getId()) == 0) {
			value = compareSnapshotElement.getFirstSnapshotAttribute();
		} else if ( fAttributeId.compareTo(CompareColumnEnum.SECOND_SNAPSHOT_ID.getId()) == 0) {
			value = compareSnapshotElement.getSecondSnapshotAttribute();
		}
		return value;
	}
	
	@Override
	protected void doDestroy() {
		
		// Both links are released and nulled, so a later rebuild or destroy does not destroy them
		// a second time.
		if (fInfoLinkIcon != null) {
			fInfoLinkIcon.destroy(false);
			fInfoLinkIcon = null;
		}
		if (fInfoLinkContainer != null) {
			fInfoLinkContainer.destroy(false);
			fInfoLinkContainer = null;
		}
		
		super.doDestroy();
	}	
}
