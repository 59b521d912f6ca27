/*
 * Labels a description record with its change-set link summary as text and a change icon, using
 * the completed variant when the record is complete. The icon is then decorated with a bit set
 * built by getFlagsFor, which sets bits from the work item type, the completion state and the
 * change set's original change set.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.client.internal.namespace.impl.DescriptionRecord;
import com.ibm.team.filesystem.ui.changes.views.DecorationImageDescriptor;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.BitSet;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ViewerLabel;

public class ChangeSetToWorkItemSummaryLabelProvider extends BaseLabelProvider {

	

	public void updateLabel(ViewerLabel label, Object element) {
		// The element must be a DescriptionRecord; any other type fails on this cast.
		DescriptionRecord e = (DescriptionRecord) element;
		label.setText(e.getChangeSetLinkSummary().getSummary());
		ImageDescriptor imageDescriptor = e.isComplete() ? ImagePool.CHANGE_COMPLETED : ImagePool.CHANGE;
		BitSet flags = getFlagsFor(e);
		imageDescriptor = new DecorationImageDescriptor(imageDescriptor, flags, 0);
		label.setImage(getImage(imageDescriptor));
	}

	// Builds the decoration flags for the work item type, completion and original change set
	public static BitSet getFlagsFor(DescriptionRecord record) {
		// Types other than 1 and 2 set no type bit. For example, type 2 on a complete record whose
		// change set's original has the same id yields bits 17, 3 and 26.
		int type = record.getWorkItemType();
		BitSet flags = new BitSet();
		switch (type) {
		case 1:
			flags.set(16);
			break;
		case 2:
			flags.set(17);
			break;
		}
		if (record.isComplete()) flags.set(3);
		IChangeSet changeSet = record.getChangeSet();
		// A record without a change set, or a change set without an original, gets neither bit 26
		// nor bit 28.
		if (changeSet != null) {
			IChangeSetHandle original = changeSet.getOriginalChangeSet();
			if (original != null) {
				if (original.sameItemId(changeSet))
					flags.set(26);
				else
					flags.set(28);
			}
		}
		return flags;
	}

}
