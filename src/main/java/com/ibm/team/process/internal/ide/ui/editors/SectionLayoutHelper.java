package com.ibm.team.process.internal.ide.ui.editors;

import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.ui.forms.widgets.Section;

/**
 * This class helps positioning sections which are using a form layout. It will update
 * there top/bottom attachment so they will be often able to use the full vertical space.
 */
public class SectionLayoutHelper {
	public static final String TOP_SECTION= SectionLayoutHelper.class.getName() + ".topSection"; //$NON-NLS-1$
	public static final String BOTTOM_SECTION= SectionLayoutHelper.class.getName() + ".bottomSection"; //$NON-NLS-1$
	
	/**
	 * Requires FormData as the layout data. Nested calls pass false for the collapse flag, so
	 * recursion with adaptBottomAttachment stops after one step.
	 */
	public static void adaptTopAttachment(Section section, boolean expansionState, boolean collapseTopAttachment) {
		Section topSection= (Section)section.getData(TOP_SECTION);
		if (topSection == null)
			// section below is not attached to another section
			return;

		FormData data= (FormData)section.getLayoutData();
		
		if (expansionState) {
			data.top= new FormAttachment(topSection);

			// Collapsing the upper section leaves this one its vertical space.
			if (collapseTopAttachment) {
				if (topSection.isExpanded()) {
					topSection.setExpanded(false);
					adaptBottomAttachment(topSection, false, false);
				}
			}
		} else {
			if (!topSection.isExpanded()) {
				topSection.setExpanded(true);
				adaptBottomAttachment(topSection, true, false);
			}
			// Cleared once the upper section's bottom points here, so the two edges never attach
			// to each other.
			data.top= null;
		}
	}

	/**
	 * Mirror of adaptTopAttachment for the section below.
	 */
	public static void adaptBottomAttachment(Section section, boolean expansionState, boolean collapseBottomAttachment) {
		Section bottomSection= (Section)section.getData(BOTTOM_SECTION);
		if (bottomSection == null)
			// section above is not attached to another section
			return;

		FormData data= (FormData)section.getLayoutData();
		
		if (expansionState) {
			data.bottom= new FormAttachment(bottomSection);
			if (collapseBottomAttachment) {
				if (bottomSection.isExpanded()) {
					bottomSection.setExpanded(false);
					adaptTopAttachment(bottomSection, false, false);
				}
			}
		} else {
			if (!bottomSection.isExpanded()) {
				bottomSection.setExpanded(true);
				adaptTopAttachment(bottomSection, true, false);
			}
			data.bottom= null;
		}
	}
}
