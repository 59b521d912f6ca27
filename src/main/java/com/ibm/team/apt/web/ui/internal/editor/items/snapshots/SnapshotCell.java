/*
 * Renders one text cell of the snapshot grid. The column label is kept and matched against the
 * SnapshotColumns labels to choose which SnapshotElement field to show. The chosen text goes into
 * a "label" span.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dojo.date.locale.Stamp;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSDate;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.util.DateFormatUtil;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

public class SnapshotCell extends CellGadget {
	/**
	 * Holds the column's label, not its id, so the column must carry the same label as its
	 * SnapshotColumns constant.
	 */
	protected final String fAttribute;
	private HTMLElement fCellContent;

	public SnapshotCell(IPropertyColumn columnEntry, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(columnEntry, (IViewEntry<SnapshotElement>) rowEntry, viewer);
		fAttribute = columnEntry.getLabel();
	}

	@Override
	protected void doCreateCellContent(HTMLElement cellContainer) {
		fCellContent = dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("label"), cellContainer);
		// Inserted as a text node, so any markup in names or comments is shown literally.
		dojo.place(dojo.doc.createTextNode(getAttributeValue()), fCellContent);
	}

	/*
	 * Returns the appropriate String value for the attribute corresponding to the Snapshot Element
	 */
	protected String getAttributeValue() {
		SnapshotElement snapshotElement = (SnapshotElement) fRowEntry.getElement();
		// Stays empty when the label matches none of the five text columns, for example Actions.
		String value="";
		/*
		 * Set the cell label value
		 */
		if (fAttribute.compareTo(SnapshotColumns.NAME.getLabel())==0)
			value = snapshotElement.getName();
		else if (fAttribute.compareTo(SnapshotColumns.TYPE.getLabel())==0)
			value = snapshotElement.getType();
		else if (fAttribute.compareTo(SnapshotColumns.MODIFIEDDATE.getLabel())==0) {
			// Both null and undefined dates show the "--" placeholder so the date is never parsed
			// from a missing value.
			if(snapshotElement.getModifiedDate() == null || snapshotElement.getModifiedDate() == Undefined.VALUE()){
				value = SnapshotElement.UNSET_VALUE;
			}else{
				JSDate modifiedDate = Stamp.fromISOString(snapshotElement.getModifiedDate());
				// The ISO string is parsed, turned into a UTC string and then formatted for
				// display by DateFormatUtil.
				value = DateFormatUtil.formatDate(modifiedDate.toUTCString());
			}
		}
		else if (fAttribute.compareTo(SnapshotColumns.CREATEDBY.getLabel())==0)
			value = snapshotElement.getCreatedBy();
		else if (fAttribute.compareTo(SnapshotColumns.COMMENTS.getLabel())==0)
			value = snapshotElement.getComment();
		
		
		return value;
	}
}
