package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.client.OutOfOfficeItem;
import com.ibm.team.apt.internal.ide.ui.common.gadgets.GMarkerGadget;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.ContentOutlineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GLink;

import java.util.Collections;

/**
 * The grouping gadget that represents an out of office time span.
 */
public class MyWorkOutOfOfficeGadget extends GExpandableTreeNode<OutOfOfficeItem, MyWorkOutOfOfficeNodeContent> {
	public MyWorkOutOfOfficeGadget(ContentOutlineItem item, OutOfOfficeItem absence) {
		// Out of office groups have no children; content is set only after super has stored the
		// item.
		super(item, absence, Collections.EMPTY_LIST);
		setContent(new MyWorkOutOfOfficeNodeContent(this, absence));
	}

	/**
	 * We don't have a link for groupings.
	 */
	@Override
	public GLink getLink() {
		return null;
	}

	/**
	 * We don't need a marker.
	 */
	@Override
	public GMarkerGadget getMarkerGadget() {
		return null;
	}
}
