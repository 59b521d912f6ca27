/*
 * Tree gadget for an absence entry in the plan outline. It hands its drawing and layout to an
 * OutOfOfficeNodeContent and opts out of links and markers by returning null.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.OutOfOfficeItem;
import com.ibm.team.apt.internal.ide.ui.common.gadgets.GMarkerGadget;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.ContentOutlineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GLink;

import java.util.Collections;

import org.eclipse.swt.graphics.Image;

public class OutOfOfficeGadget extends PlanElementGadget<OutOfOfficeItem, OutOfOfficeNodeContent> {

	public OutOfOfficeGadget(ContentOutlineItem parentGadget, OutOfOfficeItem absence, Image iconImage) {
		super(parentGadget, absence, Collections.EMPTY_LIST, 128);
		// The content is set after super returns because it needs this gadget as its parent.
		setContent(new OutOfOfficeNodeContent(this, absence));
	}

	@Override
	public GLink getLink() {
		// Hyperlinks are not supported.
		return null;
	}

	@Override
	public GMarkerGadget getMarkerGadget() {
		// Markers are not supported.
		return null;
	}
}
